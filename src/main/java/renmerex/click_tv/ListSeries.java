/*
 * Shows the series of one category in a grid, filters them by name as the user types, and opens
 * the detail screen for a tapped series. onCreate fetches the category's series once and builds
 * one map per entry. Each map goes into two lists: series, which the grid shows, and seriessauv,
 * which keeps the full set so that every filter starts from it. onPause and onResume share the
 * "disconnect" flag and the stored credentials in the CLICKTV preferences with Login. They call
 * Disconnect when another app comes to the front and sign in again on return.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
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

public class ListSeries extends Activity {

    GridView gridSeries;
    /**
     * Visible list, which the click handler indexes by grid position; filtering clears and refills
     * this same object rather than assigning a new list.
     */
    ArrayList<HashMap<String, Object>> series = null;
    /**
     * Unfiltered list in load order, holding the same map objects as series; filtering reads only
     * from it, so it must keep every loaded series.
     */
    ArrayList<HashMap<String, Object>> seriessauv;
    private Timer myTimerConnect;
    SimpleAdapter mSchedule;
    JSONArray ListSeries;
    ListView lsSeries;
    ListPaysAdapter lstPaysAdpater;
    EditText Recherche;
    String device_id;
    SharedPreferences preferences;

    SharedPreferences.Editor editor;
    /**
     * Category id from the launching intent's "cat" extra, empty if absent; it is passed to
     * ListSeries to choose which series are fetched.
     */
    String IDCAT;
    private int colors[] = new int[]{Color.parseColor("#242c39"), Color.parseColor("#000308")};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridseries);
        gridSeries = (GridView) findViewById(R.id.gridViewSeries);
        IDCAT = getIntent().getExtras().getString("cat", "");
        series = new ArrayList<HashMap<String, Object>>();
        seriessauv = new ArrayList<HashMap<String, Object>>();
        // Same preference file Login writes; the keys read in onPause and onResume come from
        // there.
        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
        Recherche = (EditText) findViewById(R.id.edtRechChaine);
        final WebService wc = new WebService();
        // Device identifier sent with the stored credentials when onResume signs in again.
        device_id = Settings.Secure.
                getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The adapter is built while series is still empty; the loop below fills the list before
        // setAdapter is called on the grid.
        lstPaysAdpater = new ListPaysAdapter(this, series, false, false, false, true);
        // A null result leaves both lists empty, so the grid shows nothing.
        ListSeries = wc.ListSeries(IDCAT);
        if (ListSeries != null) {
            for (int i = 0; i < ListSeries.length(); i++) {
                HashMap<String, Object> serie = new HashMap<String, Object>();
                try {
                    JSONObject json_data = ListSeries.getJSONObject(i);
                    serie.put("NOM", json_data.getString("NOM"));
                    serie.put("DESCRIPTION", json_data.getString("DESCRIPTION"));
                    serie.put("ID", json_data.getString("ID"));
                    // Example: a LOGO of "./logos/My Show.png" becomes "/logos/My%20Show.png"
                    // appended to the site root; every "./" and every space is replaced, not only
                    // the first.
                    String url = "https://www.mediaportal.example" + json_data.getString("LOGO").replace("./", "/").replace(" ", "%20");
                    serie.put("Url", url);
                    // A series with a missing field is left out.
                    series.add(serie);
                    seriessauv.add(serie);
                    // Validates the URL; the logo itself is loaded later by the adapter
                    new URL(url);
                    // The map is already in both lists, so this key is visible through both; a
                    // malformed URL throws before this line, leaving the entry listed without a
                    // LOGO key.
                    serie.put("LOGO", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        gridSeries.setAdapter(lstPaysAdpater);
        // Position indexes the filtered list, so a tap after filtering opens the series shown in
        // that cell; the detail screen receives only its ID.
        gridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {
                final HashMap<String, Object> serie;
                serie = series.get(position);
                Intent NewActivity = new Intent(ListSeries.this, DetailSerie.class);
                NewActivity.putExtra("ID", serie.get("ID").toString());
                startActivity(NewActivity);



            }
        });

        Recherche.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                HashMap<String, Object> serie = new HashMap<String, Object>();

                // Each change rebuilds series from seriessauv instead of narrowing the current
                // result, so deleting characters widens the match again.
                int textlength = Recherche.getText().toString().length();
                if (textlength <= 0) {
                    series.clear();
                    for (int i = 0; i < seriessauv.size(); i++) {
                        serie = seriessauv.get(i);
                        series.add(serie);

                    }
                } else {
                    series.clear();
                    for (int i = 0; i < seriessauv.size(); i++) {
                        serie = seriessauv.get(i);

                        // Case-insensitive substring test on NOM: typing "man" matches both
                        // "ROMANCE" and "Manga", because both sides are upper-cased before
                        // contains.
                        if (serie.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase())) {
                            series.add(serie);
                        }


                    }
                }

                // Notifies the adapter after the list has been rebuilt so the grid redraws from
                // it.
                lstPaysAdpater.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onPause() {

            super.onPause();
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most the front task; if its top activity belongs to another package, the
            // user has left the app rather than moved between its screens.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(this.getPackageName())) {
                    WebService wc = new WebService();
                    // Disconnect uses the login stored by Login; the flag set next is what makes
                    // onResume sign in again, and commit writes it synchronously before the
                    // activity is left.
                    wc.Disconnect(preferences.getString("loginconnect", ""));
                    editor = preferences.edit();
                    editor.putBoolean("disconnect", true);
                    editor.commit();
                }
            }



    }

    public static Bitmap getbitmap(String imageuri) throws IOException {
        // Path is the external storage root plus imageuri, e.g. "logos/a.png" gives
        // "<root>/logos/a.png"; decodeFile yields null when the file cannot be decoded.
        String fichier = Environment.getExternalStorageDirectory() + File.separator + imageuri;
        return BitmapFactory.decodeFile(fichier);
    }

    @Override
    public void onResume() {


            super.onResume();
            // Signs in again only after onPause recorded that the app was left; otherwise resuming
            // does nothing.
            if (preferences.getBoolean("disconnect", false) == true) {
                WebService wc = new WebService();
                String loginName = preferences.getString("loginconnect", "");
                JSONArray ValeurConnect;
                // Uses the credentials and version code Login stored; passconnect holds the
                // password even when the remember box was unchecked.
                ValeurConnect = wc.Connect(loginName, preferences.getString("passconnect", ""), device_id, Login.verCode);

                Object message = null;
                // Only a readable first object can refuse the sign-in; a null result or a
                // non-object first element takes the else branch, which calls Reconnect anyway.
                if (ValeurConnect != null && ValeurConnect.optJSONObject(0) != null) {
                    JSONObject Confirm;
                    try {
                        Confirm = ValeurConnect.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Confirm = null;
                    }
                    try {
                        // Any statut other than 1 counts as refused: the server's message,
                        // rendered as HTML, is shown and the user is sent back to Login with this
                        // screen finished.
                        if (Confirm.getInt("statut") != 1) {
                            message = Confirm.getString("message");
                            Toast.makeText(getApplicationContext(),
                                    Html.fromHtml((String) message), Toast.LENGTH_LONG)
                                    .show();
                            Intent NewActivity = new Intent(ListSeries.this, Login.class);
                            finish();
                            startActivity(NewActivity);
                        } else {

                            // Accepted: Reconnect is called and the flag is cleared so the next
                            // onResume does not sign in again.
                            wc.Reconnect(loginName);
                            editor = preferences.edit();
                            editor.putBoolean("disconnect", false);
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    wc.Reconnect(loginName);
                    editor = preferences.edit();
                    editor.putBoolean("disconnect", false);
                    editor.commit();
                }
            }


        }


}
