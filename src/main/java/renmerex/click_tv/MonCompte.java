/*
 * Account screen shown as the last tab of MainActivity. It sets its checkboxes from the CLICKTV
 * preferences, and each click writes the new state straight back with commit. Turning on delayed
 * live also asks for an hour offset, stored as valdecalage. It fills the login, mail, last
 * connection and contract end from the first GetCompte row. The buttons open store pages, the
 * language list, or clear the stored credentials and return to Login.
 */
package renmerex.click_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonCompte extends Fragment {
    TextView txLogin;
    TextView txDateConnexion;
    TextView txFinContrat;
    TextView txVersion;
    TextView txEmail;
    TextView txDecalage;

    LinearLayout lnLive;

    Button btDeconnect;
    Button btTeam;
    Button btLangue;
    Button btMAJ;

    CheckBox swChaines;
    CheckBox swPlayerNatif;
    CheckBox swPlayerReplay;
    CheckBox swEPG;
    CheckBox swBox;
    CheckBox swLiveDiff;
    CheckBox swNouveaute;

    /**
     * Assigned near the end of onCreateView, before the view is returned, so it is set before any
     * click listener can run.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.activity_mon_compte, container, false);
        txLogin = (TextView) view.findViewById(R.id.Txlogin);
        txDateConnexion = (TextView) view.findViewById(R.id.txConnexion);
        txFinContrat= (TextView) view.findViewById(R.id.txFinContrat);
        txVersion = (TextView) view.findViewById(R.id.txVersion);
        txEmail= (TextView) view.findViewById(R.id.txEmail);
        btDeconnect = (Button)view.findViewById(R.id.btDeconnecter);
        btTeam = (Button) view.findViewById(R.id.bTTeam);
        swChaines  = (CheckBox)view.findViewById(R.id.swChaines);
        swPlayerNatif = (CheckBox)view.findViewById(R.id.swVLC);
        swPlayerReplay = (CheckBox)view.findViewById(R.id.swVLCReplay);
        swBox = (CheckBox)view.findViewById(R.id.swBox);
        txDecalage =(TextView)view.findViewById(R.id.txDecalage);
        btLangue =(Button)view.findViewById(R.id.btLanguaga);
        swEPG = (CheckBox)view.findViewById(R.id.swEPG);
        swLiveDiff = (CheckBox)view.findViewById(R.id.swLIVEDIFF);
        swNouveaute = (CheckBox)view.findViewById(R.id.swNouveaute);
        btMAJ= (Button)view.findViewById(R.id.btMAJ);


        preferences = getActivity().getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);

        // Every flag defaults to false except playernatif and modeepg, which default to true when
        // the key has never been written.
        if (preferences.getBoolean("modegrille",false)) {
            swChaines.setChecked(true);
        }

        // This box is set in both branches because its default is true, unlike the boxes above and
        // below that are only ever switched on here.
        if (preferences.getBoolean("playernatif",true)) {
            swPlayerNatif.setChecked(true);
        } else {
            swPlayerNatif.setChecked(false);
        }

        if (preferences.getBoolean("playerreplay",false)) {
            swPlayerReplay.setChecked(true);
        } else {
            swPlayerReplay.setChecked(false);
        }

        if (preferences.getBoolean("nouveaute",false)) {
            swNouveaute.setChecked(true);
        }

        if (preferences.getBoolean("modeepg",true)) {
            swEPG.setChecked(true);
        }

        if (preferences.getBoolean("livediff",false)) {
            swLiveDiff.setChecked(true);
            // For example, a stored valdecalage of 3 shows "Décalage de 3 heures paramétré.".
            txDecalage.setText("Décalage de "+ String.valueOf(preferences.getInt("valdecalage",0))+ " heures paramétré.");
        } else
        {
            txDecalage.setText("");
        }

        if (preferences.getBoolean("boxandroid",false)) {
            swBox.setChecked(true);
        }


        // Each box writes its key on click from its new checked state. The stored value therefore
        // always follows the last click, whatever the earlier value was.
        swChaines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swChaines.isChecked()) {
                    editor.putBoolean("modegrille",true);
                    editor.commit();
                } else {
                    editor.putBoolean("modegrille",false);
                    editor.commit();
                }
            }
        });

        swPlayerNatif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPlayerNatif.isChecked()) {
                    editor.putBoolean("playernatif",true);
                    editor.commit();
                } else {
                    editor.putBoolean("playernatif",false);
                    editor.commit();
                }
            }
        });

        swPlayerReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swPlayerReplay.isChecked()) {
                    editor.putBoolean("playerreplay",true);
                    editor.commit();
                } else {
                    editor.putBoolean("playerreplay",false);
                    editor.commit();
                }
            }
        });

        swNouveaute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swNouveaute.isChecked()) {
                    editor.putBoolean("nouveaute",true);
                    editor.commit();
                } else {
                    editor.putBoolean("nouveaute",false);
                    editor.commit();
                }
            }
        });

        swEPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swEPG.isChecked()) {
                    editor.putBoolean("modeepg",true);
                    editor.commit();
                } else {
                    editor.putBoolean("modeepg",false);
                    editor.commit();
                }
            }
        });

        swLiveDiff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // livediff is committed before the offset is asked for. Closing the dialog or
                // entering nothing leaves delayed live on with the previous valdecalage.
                if (swLiveDiff.isChecked()) {
                    editor.putBoolean("livediff",true);
                    editor.commit();
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    final EditText edittext = new EditText(getActivity());
                    // The numeric input class brings up a digit keyboard for the hour offset.
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setMessage("Entrer le décalage horaire en heure par rapport à la France");
                    alert.setTitle("Décalage horaire");

                    alert.setView(edittext);

                    alert.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String YouEditTextValue = edittext.getText().toString();
                            // An empty entry only shows a toast, and no offset is written.
                            if(YouEditTextValue .equals(""))
                            {
                                YouEditTextValue = "Saisir une valeur numérique";
                                Toast.makeText(getActivity(),YouEditTextValue,Toast.LENGTH_LONG).show();
                            } else {
                                // parseInt turns the typed digits into the stored hour count, and
                                // the label is then redrawn from the stored value.
                                editor.putInt("valdecalage",Integer.parseInt(YouEditTextValue));
                                editor.commit();
                                txDecalage.setText("Décalage de "+ String.valueOf(preferences.getInt("valdecalage",0))+ " heures paramétré.");
                            }
                        }
                    });
                    alert.show();
                } else {
                    // Turning delayed live off also resets the offset to 0, so a later re-enable
                    // starts from zero until a new value is entered.
                    editor.putBoolean("livediff",false);
                    editor.putInt("valdecalage",0);
                    editor.commit();
                    txDecalage.setText("");
                }
            }
        });

        swBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swBox.isChecked()) {
                    editor.putBoolean("boxandroid",true);
                    editor.commit();
                } else {
                    editor.putBoolean("boxandroid",false);
                    editor.commit();
                }
            }
        });


        // The listeners above run only after this method has returned, so they always find editor
        // set.
        editor = preferences.edit();

        // The label is the "Version" string resource followed by Login.verCode.
        txVersion.setText(getResources().getString((getResources().getIdentifier("Version","string",getActivity().getPackageName()))) + " " + Login.verCode);


        // A missing key stops the filling at that field. A null reply leaves all four texts as the
        // layout sets them.
        JSONArray DATA =  new WebService().GetCompte();
        if (DATA != null) {
            try {
                JSONObject ligne = DATA.getJSONObject(0);
                txEmail.setText(ligne.getString("MAIL"));
                txLogin.setText(ligne.getString("LOGIN"));
                txDateConnexion.setText(ligne.getString("DATE_CONNECT"));
                txFinContrat.setText(ligne.getString("DATE_LIMITE"));



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        btMAJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store page for this app's own package.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        // download link for your app.
                        Uri.parse("https://play.google.com/store/apps/details?id="+"renmerex.click_tv"));
                startActivity(intent);

            }
        });

        btTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store page for another package that is needed for remote help.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+"com.teamviewer.host.market"));
                startActivity(intent);

            }
        });

        btDeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only login, password and loginpayant are blanked. Other stored keys, such as the
                // last channel, stay in place.
                Intent lg=new Intent(getActivity(),Login.class);
                editor.putString("login", "");
                editor.putString("password", "");
                editor.putString("loginpayant", "");
                editor.commit();
                getActivity().startActivity(lg);
                getActivity().finish();

            }
        });

        btLangue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListLangue is started as its own activity on top of the current screen.
                Intent lang=new Intent(getActivity(),ListLangue.class);
                getActivity().startActivity(lang);

            }
        });

        return view;
    }
}
