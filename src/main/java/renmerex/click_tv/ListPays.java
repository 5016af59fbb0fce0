/*
 * Loads a list of countries or bouquets from WebService and shows them in a grid, blocking in
 * onCreateView until the list arrives. The REPLAY argument picks either the replay list or the
 * live list. Each JSON entry becomes a map that goes into both pays, which backs ListPaysAdapter,
 * and payssauv, which the click handler reads. A tap on a paid entry checks access with
 * ConnectPayant and either opens ListChaines or asks for a password in ShowBoxSMS. A tap on a free
 * entry opens ListCategories or ListChaines. onPause and onResume share a "disconnect" flag in the
 * CLICKTV preferences: onPause disconnects the session when another app is on top, and onResume
 * reconnects it.
 */
package renmerex.click_tv;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPays extends Fragment {

     SimpleAdapter                mSchedule;
     View                         view;
     /**
      * pays is the adapter's backing list. payssauv receives the same map objects in the same
      * order, so the click handler can index payssauv by grid position. Both lists must be changed
      * together.
      */
     ArrayList<HashMap<String, Object>>        pays = null;
     ListPaysAdapter          lstPaysAdpater;
     ArrayList<HashMap<String, Object>>        payssauv;
     WebService                   WS;
     private          int[]       colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308") };
     ListView lsPays;
     EditText Recherche;
     GridView gridPays;
     private KProgressHUD hud;
     SharedPreferences     preferences;
     String device_id;
    SharedPreferences.Editor editor;
     /**
      * Holds the REPLAY argument. "1" selects the replay list, and the value is forwarded as the
      * "replay" extra to ListChaines.
      */
     String Replay = "";
    /**
     * Last server response for the list. Written by onCreateView and by GetListPays.
     */
    JSONArray ListPays;
    private Timer       myTimerConnect;
    @SuppressLint("InlinedApi")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.gridpays, container, false);

        gridPays = view.findViewById(R.id.gridViewPays);
        WS   	 = new WebService();


        // Shown before the blocking fetch below and dismissed once the list has been built.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Chargement en cours")
                .setDetailsLabel("Veuillez patientez")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        pays  	     = new ArrayList<HashMap<String,Object>>();
        payssauv     = new ArrayList<HashMap<String,Object>>();

        // These preferences carry loginpayant, loginconnect, passconnect, passadulte and the
        // disconnect flag that the methods of this fragment read and write.
        preferences  = getActivity().getSharedPreferences("CLICKTV", getActivity().MODE_PRIVATE);
        Recherche =(EditText) view.findViewById(R.id.edtRechPays);
        // This local instance serves the list fetch. The field WS assigned above is the one
        // SendConnexion uses.
        WebService WS = new WebService();
        // The fragment must be created with a REPLAY argument. Without it Replay is null and the
        // equals check below throws.
        Replay = getArguments().getString("REPLAY");
        device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // All four flags are false, so the adapter inflates the default country cell. The adapter
        // keeps the pays list itself, so entries added below show once it is attached to the grid.
        lstPaysAdpater 	= new ListPaysAdapter(getActivity(), pays,false,false,false,false);
        if(Replay.equals("1")){
             ListPays =WS.ListPaysReplay(preferences.getString("loginpayant",""));
        } else{
             ListPays =WS.ListPays(preferences.getString("loginpayant",""));
        }

        // A null response leaves the grid empty. An entry with a missing field is left out.
        if (ListPays != null){
            for (int i=0;i<ListPays.length();i++){
                HashMap<String, Object> tab = new HashMap<String, Object>();
                JSONObject json_data = null;
                try {
                    json_data = ListPays.getJSONObject(i);
                    // NOM is stored twice. The adapter displays "NOM", while "Pays" is what gets
                    // sent to ConnectPayant and in the intent extras.
                    tab.put("Pays", json_data.getString("NOM"));
                    tab.put("NOM", json_data.getString("NOM"));
                    tab.put("type_film", json_data.getString("type_film"));
                    tab.put("Parental", json_data.getString("PARENTAL"));
                    tab.put("Payant", json_data.getString("PAYANT"));
                    // LOGO is a relative path. For example "./logos/fr.png" becomes
                    // "/logos/fr.png" and is appended to the host.
                    tab.put("Url", "https://www.media-portal.example" + json_data.getString("LOGO").replace("./", "/"));
                    // The map is added only after all fields were read. A JSONException on any
                    // field skips that entry in both lists, so they stay aligned.
                    pays.add(tab);
                    payssauv.add(tab);

                 } catch (JSONException e) {
                    e.printStackTrace();
                }
             }
        }
        hud.dismiss();
        gridPays.setAdapter(lstPaysAdpater);
        gridPays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // payssauv mirrors pays, so the grid position selects the same entry the adapter
                // drew.
                final HashMap<String, Object> map = payssauv.get(position);
                // For a paid entry, the stored adult password is tried first. A null response asks
                // for the password.
                if (map.get("Payant").toString().equals("1")) {
                    WebService Payant = new WebService();
                    JSONArray jChaine = Payant.ConnectPayant(preferences.getString("loginconnect", ""), preferences.getString("passadulte", ""), map.get("Pays").toString());
                    JSONObject json_dataChaine = null;
                    if (jChaine != null) {
                        try {
                            json_dataChaine = jChaine.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // statut 1 opens the channels only for Parental "0". A Parental entry
                            // with statut 1, or any statut other than 1 or 2, falls through to the
                            // password dialog.
                            if (json_dataChaine.getInt("statut") == 1 && map.get("Parental").toString().equals("0")) {
                                Intent b = new Intent(getActivity(), ListChaines.class);
                                b.putExtra("pays",  map.get("Pays").toString());
                                b.putExtra("typefilm", map.get("type_film").toString());
                                b.putExtra("replay", Replay);
                                startActivity(b);
                            } else if (json_dataChaine.getInt("statut") == 2) {
                                Toast.makeText(getActivity(), Html.fromHtml("Le bouquet n'est pas accessible dans votre offre."), Toast.LENGTH_LONG).show();
                            }else {
                                ShowBoxSMS( map.get("Pays").toString(), map.get("type_film").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        ShowBoxSMS(  map.get("Pays").toString(), map.get("type_film").toString());
                    }
                } else if (map.get("type_film").toString().equals("1")) {
                    Intent b = new Intent(getActivity(), ListCategories.class);
                    b.putExtra("pays", map.get("Pays").toString());
                    b.putExtra("typefilm", map.get("type_film").toString());
                    startActivity(b);
                } else {
                    Intent b = new Intent(getActivity(), ListChaines.class);
                    b.putExtra("pays",  map.get("Pays").toString());
                    b.putExtra("replay", Replay);
                    b.putExtra("typefilm", map.get("type_film").toString());

                    startActivity(b);
                }

            }
        });
        return view;
    }

    /**
     * Reloads the live list, never the replay list, on a background thread. Entries are appended
     * to pays and payssauv without clearing them first. publishProgress runs after every index,
     * including skipped ones, and the adapter refresh happens on the UI thread in
     * onProgressUpdate.
     */
    private class GetListPays extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... Id) {
            super.onProgressUpdate(Id);
            // Runs on the UI thread, which is where notifyDataSetChanged has to be called.
            lstPaysAdpater.notifyDataSetChanged();
        }
        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            WebService WS = new WebService();
            ListPays =WS.ListPays(preferences.getString("loginpayant",""));
            if (ListPays != null){
                for (int i=0;i<ListPays.length();i++){
                    HashMap<String, Object> tab = new HashMap<String, Object>();
                    JSONObject json_data = null;

                    try {
                        json_data = ListPays.getJSONObject(i);
                        tab.put("Pays", json_data.getString("NOM"));
                        tab.put("NOM", json_data.getString("NOM"));
                        tab.put("type_film", json_data.getString("type_film"));
                        tab.put("Parental",json_data.getString("PARENTAL"));
                        tab.put("Payant",json_data.getString("PAYANT"));
                        String Urlpays = "https://www.media-portal.example" + json_data.getString("LOGO").replace("./", "/");
                        tab.put("Url",Urlpays);
                        pays.add(tab);
                        payssauv.add(tab);
                        // Only checks that the URL parses. The map is already in both lists at
                        // this point, so an entry with a bad URL stays, and only its "LOGO" key
                        // stays unset.
                        new URL(Urlpays);
                        tab.put("LOGO", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    publishProgress(0);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Picks PNG when the filename contains "png" anywhere, in any case, and otherwise JPEG. The
     * quality of 60 only affects JPEG, since PNG is lossless. The file goes at the root of
     * external storage. If it already exists, createNewFile leaves it in place and the stream
     * overwrites it.
     */
    public static File savebitmap(Bitmap bmp, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (filename.toLowerCase().contains("png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        }

        File f = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            // Closing in finally releases the file even when the write throws.
            fo.close();
        }
        return f;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded. The
     * caller has to check for that.
     */
    public static Bitmap getbitmap(String filename) throws IOException {
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + filename);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task. If that task's top activity belongs to
        // another package, the app has gone to the background.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        if(!taskInfo.isEmpty()){
            if(!taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName()))
            {
                // The app left the foreground: disconnect the session
                WebService Disconnect = new WebService();
                Disconnect.Disconnect(preferences.getString("loginconnect", ""));
                // commit writes synchronously, so the flag is stored before onResume reads it.
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                editor.commit();
            }
        }
    }

    /**
     * Sends the stored connect credentials with the device id and Login.verCode through the field
     * WS. This requires onCreateView to have run first. It then posts Timer_Tick to the UI thread.
     */
    private void SendConnexion() throws JSONException {
        WS.SendConnect(preferences.getString("loginconnect",""),preferences.getString("passconnect",""),device_id,Login.verCode);
        getActivity().runOnUiThread(Timer_Tick);
    }
    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            //This method runs in the same thread as the UI.
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after onPause set the flag. A statut other than 1 shows the server message and
        // returns to Login. statut 1, or a null response or one without an object first,
        // reconnects and clears the flag.
        if(preferences.getBoolean("disconnect", false)== true)
        {
            WebService Connect = new WebService();
            JSONObject json_data = null;
            String Id = preferences.getString("loginconnect", "");
            JSONArray jConnect = Connect.Connect(Id.toString(), preferences.getString("passconnect", ""),  device_id, Login.verCode);
            // optJSONObject(0) is null for an empty array or a non-object first element. Such a
            // response takes the else branch and reconnects.
            if (jConnect != null && jConnect.optJSONObject(0) != null) {
                try {
                    json_data = jConnect.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (json_data.getInt("statut") != 1) {
                        Toast.makeText(getActivity(), Html.fromHtml(json_data.getString("message")), Toast.LENGTH_LONG).show();
                        Intent Pays = new Intent(getActivity(), Login.class);
                        // The activity is finished and Login is started, so the user has to sign
                        // in again. The flag stays set.
                        getActivity().finish();
                        startActivity(Pays);

                    } else {
                        // Access was confirmed, so the session is resumed and the flag is cleared
                        // so that later resumes skip this block.
                        Connect.Reconnect(Id.toString());
                        editor = preferences.edit();
                        editor.putBoolean("disconnect",false);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Connect.Reconnect(Id.toString());
                editor = preferences.edit();
                editor.putBoolean("disconnect",false);
                editor.commit();
            }
        }

    }
    /**
     * Asks for the bouquet password of one entry. On OK the typed password is checked with
     * ConnectPayant. statut 1 stores it as passadulte, so later taps on paid non-parental entries
     * pass without the dialog, and then opens ListChaines. Any other statut shows "not
     * accessible", and a null response shows "incorrect password".
     */
    public void ShowBoxSMS(final String pays , final String typeFilm){
        final View alertDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alertsmsview, null);
        EditText chkPass = (EditText) alertDialogView.findViewById(R.id.edtPass);
        // The hint is looked up by name at runtime. If "passbouquet" is absent, getIdentifier
        // returns 0 and getString throws Resources.NotFoundException.
        chkPass.setHint(getResources().getString(getResources().getIdentifier("passbouquet", "string", getActivity().getPackageName())));
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The field is read again from the dialog view when OK is pressed, so this is the
                // text at click time.
                EditText chkPass = (EditText) alertDialogView.findViewById(R.id.edtPass);
                WebService Payant = new WebService();
                JSONObject json_dataChaine  = null;
                JSONArray jChaine = Payant.ConnectPayant(preferences.getString("loginconnect", ""), chkPass.getText().toString(), pays);
                if (jChaine != null) {
                    try {
                        json_dataChaine = jChaine.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (json_dataChaine.getInt("statut") ==1 ) {
                            editor = preferences.edit();

                            editor.putString("passadulte", chkPass.getText().toString());
                            editor.commit();
                            Intent b = new Intent(getActivity(), ListChaines.class);
                            b.putExtra("pays", pays);
                            b.putExtra("replay", Replay);
                            b.putExtra("typefilm", typeFilm);

                            startActivity(b);

                        }else {
                            Toast.makeText(getActivity(), Html.fromHtml("Le bouquet n'est pas accessible dans votre offre."), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getActivity(), Html.fromHtml("Mot de passe incorrect."), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setView(alertDialogView);
        // The title shows the stored loginconnect value.
        builder.setTitle("Login : "+preferences.getString("loginconnect", "")+". Accès Bouquet");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}
