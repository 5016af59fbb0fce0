package renmerex.click_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Affiche le message reçu du web service (extras "Message" et "ID") et se ferme quand
 * l'utilisateur le confirme.
 */
public class Message extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(Message.this);
        builder.setTitle("Message");
        builder.setMessage(getIntent().getStringExtra("Message"))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.show();
    }
}
