/*
 * Shows a launcher screen with two image buttons: one starts the Login activity, the other opens a
 * password dialog that opens the system Settings screen when the typed text matches the string
 * resource loaded in onCreate. The resource is read into pass before any listener is set, so it is
 * in place by the time a dialog can be confirmed. Each press of the dialog's positive button first
 * copies the typed text into password and then compares.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ActitvityLauncher extends Activity {

    ImageButton imClick;
    ImageButton imSettings;
    /**
     * Holds the text typed in the last confirmed dialog; it is overwritten on every press of the
     * positive button.
     */
    String password;
    /**
     * The dialog text must equal this string exactly (String.equals, no trimming), so a trailing
     * space fails the match. It is the setting passparametres (res/values/settings.xml).
     */
    String pass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitvity_launcher);
        // Read before the click listeners are attached, so the comparison in the dialog always has
        // a value to compare against.
        pass = getString(R.string.passparametres);

        imClick = (ImageButton) findViewById(R.id.imClick);
        // The settings button is looked up by the id imParam, not by a name matching the field.
        imSettings = (ImageButton) findViewById(R.id.imParam);

        //***************BOUTON POUR AFFICHER LOGIN********************************
        imClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//***************** INTENT POUR APPEL VERS LOGIN**************************************
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);

            }
        });

        //***************BOUTOUN POUR AFFICHER LES PARAMETRES ANDROID*********************
        imSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActitvityLauncher.this);
                builder.setTitle("PASSWORD");
                builder.setMessage("Enter Password");
                // A new EditText is made on every click, so each dialog starts empty; it is final
                // so the positive-button listener can read it.
                final EditText input = new EditText(ActitvityLauncher.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);
                builder.setIcon(R.drawable.clicktv2020);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        password = input.getText().toString();
                        // On a mismatch only a toast is shown, and the dialog closes after this
                        // handler either way, so another try needs another click on the settings
                        // button.
                        if (pass.equals(password)) {
                            Toast.makeText(getApplicationContext(), "Password Matched", Toast.LENGTH_SHORT).show();
                            Intent intentsettings = new Intent(Settings.ACTION_SETTINGS);
                            // resolveActivity returns null when no activity handles
                            // ACTION_SETTINGS; then nothing is started, although the match toast
                            // has already been shown.
                            if (intentsettings.resolveActivity(getPackageManager()) != null) {
                                startActivity(intentsettings);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Password!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without reading the typed text.
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }
}
