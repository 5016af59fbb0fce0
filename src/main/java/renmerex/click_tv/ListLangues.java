/*
 * Lists either languages or series categories, depending on the "SERIE" argument, and opens the
 * next listing when a tile is tapped. With "SERIE" equal to "1" it also fills a row of new series,
 * but only when the "nouveaute" preference is set; otherwise that row is hidden. All lists come
 * from WebService calls inside onCreateView that return their result directly, and their items
 * become maps with NOM, ID and Url keys for ListPaysAdapter. onPause and onResume share the
 * "CLICKTV" preferences: onPause sets "disconnect" when another app comes to the front, and
 * onResume logs back in only while it is set.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLangues extends Fragment {
    ArrayList<HashMap<String, Object>> langues = null;
    View view;
    ListPaysAdapter lstPaysAdpater;
    GridView gridLangues,gridSeries;
    /**
     * Holds languages or series categories, depending on Serie; its items become the langues maps.
     */
    JSONArray ListLangues;

    private Timer myTimerConnect;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    EditText Recherche;
    /**
     * The "SERIE" argument, "1" for series mode, read once in onCreateView and read again by the
     * click listener.
     */
    String Serie;ListPaysAdapter lstChainesAdpater;
    LinearLayout lnSeries;
    ArrayList<HashMap<String, Object>> series;
    String device_id;
    private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308") };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.gridlangues, container, false);
        gridLangues = (GridView) view.findViewById(R.id.gridViewPays);

        langues = new ArrayList<HashMap<String, Object>>();

        preferences = getActivity().getSharedPreferences("CLICKTV", getActivity().MODE_PRIVATE);
        Recherche = (EditText) view.findViewById(R.id.edtRechPays);
        WebService WS = new WebService();
        device_id = Settings.Secure.getString(
            getActivity().getBaseContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
        // getArguments must not be null, so the fragment has to be created with a Bundle; a Bundle
        // without SERIE falls back to "0", the language mode.
        Serie = getArguments().getString("SERIE","0");

        series = new ArrayList<HashMap<String, Object>>();

        lnSeries = (LinearLayout) view.findViewById(R.id.lnSeries);
        if(Serie.equals("1")) {
            gridSeries = (GridView) view.findViewById(R.id.gridSeries);
            // The new series row needs both series mode and "nouveaute" true; every other case
            // hides lnSeries.
            if (preferences.getBoolean("nouveaute", false)) {
                // The adapter is attached before the list is filled, which is why
                // notifyDataSetChanged follows the loop.
                lstChainesAdpater = new ListPaysAdapter(getActivity(), series, true, false, false, false);

                gridSeries.setAdapter(lstChainesAdpater);
                gridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes series directly, matching the adapter's order.
                        HashMap<String, Object> map = series.get(position);
                        Intent intent = new Intent(getActivity(), DetailSerie.class);
                        intent.putExtra("ID", map.get("ID").toString());
                        startActivity(intent);
                    }
                });
                WS = new WebService();
                JSONArray result = WS.callArrayWS("WS_GetSeriesNouveautes.php", "");


                if (result != null) {

                    for (int i = 0; i < result.length(); i++) {
                        // On a JSONException the partly filled map is left out, so every tile
                        // holds an ID to open.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject oneObject = null;
                        try {
                            oneObject = result.getJSONObject(i);
                            map.put("NOM", oneObject.getString("NOM"));
                            map.put("ID", oneObject.getString("ID"));

                            // Example: "./a b.png" becomes "/a%20b.png", and the host is then
                            // prepended with no added slash.
                            String Url = oneObject.getString("LOGO");
                            Url = Url.replace("./", "/");
                            Url = Url.replace(" ", "%20");
                            Url = "https://www.streamhub.example" + Url;
                            map.put("Url", Url);
                            series.add(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // gridSeries already holds this adapter, so it must be told the list changed; a
                // null result leaves an empty row that stays visible.
                lstChainesAdpater.notifyDataSetChanged();
                lnSeries.setVisibility(View.VISIBLE);
            } else {
                lnSeries.setVisibility(View.GONE);
            }
        }
        else
        {
            lnSeries.setVisibility(View.GONE);
        }
        // Attached to gridLangues only after the loop below, so it reads the filled list without a
        // notification.
        lstPaysAdpater = new ListPaysAdapter(getActivity(), langues, false, false, false, false);
        // boxandroid is committed true before the click listener is attached, so the listener
        // finds it true unless it changes after this write.
        editor = preferences.edit();
        editor.putBoolean("boxandroid", true);
        editor.commit();
        if(Serie.equals("1")) {
            // Series mode lists series categories, whose ID is later sent as "cat"; language mode
            // asks for the languages of the "loginpayant" login, whose ID is sent as "lang".
            ListLangues = WS.callArrayWS("WS_ListCatSerie.php", "");
        }
        else
        {
            ListLangues = WS.ListLangues(preferences.getString("loginpayant", ""));
        }


                if (ListLangues != null) {
                    for (int i = 0; i < ListLangues.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        JSONObject one = null;
                        try {
                            one = ListLangues.getJSONObject(i);
                            map.put("NOM", one.getString("NOM"));
                            map.put("ID", one.getString("ID"));

                            String Url = one.getString("LOGO");
                            Url = Url.replace("./", "/");
                            // Unlike the series row, spaces are kept and a slash is added after
                            // the host, so "./fr.png" becomes the host followed by "//fr.png".
                            Url = "https://www.streamhub.example/" + Url;
                            map.put("Url", Url);
                            // Built only to check Url; on either exception the map is still added
                            // below, holding only the keys put before the error.
                            URL url = new URL(Url);
                            map.put("LOGO", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        langues.add(map);

                    }
                }
                gridLangues.setAdapter(lstPaysAdpater);



       gridLangues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // position indexes langues, the list the adapter shows.
                HashMap<String, Object> map = langues.get(position);

                if (preferences.getBoolean("boxandroid", false)) {
                    // In series mode a category opens ListSeries; otherwise a language opens
                    // ListCategoriesFilms. ListCategories is used only when boxandroid is false.
                    if(Serie.equals("1")) {

                        intent = new Intent(getActivity(), ListSeries.class);
                        intent.putExtra("cat", map.get("ID").toString());
                        getActivity().startActivity(intent);
                    }
                    else
                    {
                        intent = new Intent(getActivity(), ListCategoriesFilms.class);
                        intent.putExtra("lang", map.get("ID").toString());
                        getActivity().startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), ListCategories.class);
                    intent.putExtra("lang", map.get("ID").toString());
                    getActivity().startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        // getRunningTasks(1) gives at most the front task; an empty list skips the check.
        if(!taskInfo.isEmpty()) {
            // Disconnect when another application comes to the foreground
            if (taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName())) {
            } else {
                // The saved login, empty if never stored, is passed to Disconnect, and the flag
                // set next makes onResume log back in.
                String Login = preferences.getString("loginconnect", "");
                WebService WS = new WebService();
                WS.Disconnect(Login);
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                editor.commit();


            }
        }
    }

    /**
     * Runs only after onPause saved "disconnect". Status 1, or a null reply or one without an
     * object first, clears the flag. Any other status shows the server message, finishes the host
     * activity and opens Login.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(preferences.getBoolean("disconnect", false)) {
            WebService WS = new WebService();
            String Log = preferences.getString("loginconnect", "");
            String pass = preferences.getString("passconnect", "");
            JSONArray connect = WS.Connect(Log,pass,device_id,Login.verCode);
            if(connect!=null && connect.optJSONObject(0)!=null) {

                JSONObject oneObject = null;
                try {
                    oneObject = connect.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A missing statut or message is only printed, leaving "disconnect" true so
                    // the next resume retries.
                    int Statut = oneObject.getInt("statut");
                    if (Statut != 1) {
                        Toast.makeText(getActivity(), Html.fromHtml(oneObject.getString("message")), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(getActivity(), Login.class);
                        // The host activity finishes before Login is started from this fragment.
                        getActivity().finish();
                        startActivity(intent);
                    } else {
                        WS.Reconnect(Log);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                WS.Reconnect(Log);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();

            }
        }
    }
    /**
     * Fetches new series in doInBackground, appends them to series and, through publishProgress,
     * refreshes lstChainesAdpater on the UI thread.
     */
    private class GetListSuggestion extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);


            // Runs on the UI thread, where adapter notifications belong, unlike doInBackground.
            lstChainesAdpater.notifyDataSetChanged();

        }


        protected Void doInBackground(Void... params) {
            WebService WS = new WebService();


            JSONArray ListSeries = WS.callArrayWS("WS_GetSeriesNouveautes.php", "");

            if (ListSeries != null) {
                for (int i = 0; i < ListSeries.length(); i++) {
                    JSONObject one = null;
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    try {
                        one = ListSeries.getJSONObject(i);

                        map.put("NOM", one.getString("NOM"));
                        map.put("ID", one.getString("ID"));
                        String Url = one.getString("LOGO");
                        Url = Url.replace("./", "/");
                        Url = Url.replace(" ", "%20");
                        map.put("Url", "https://www.streamhub.example" + Url);
                        // The map is added only when every field was read; a parse error leaves
                        // it out.
                        series.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
            // One progress call after the loop, so the grid refreshes once with all rows, even
            // when the request returned nothing.
            publishProgress(0);

            return null;
        }

        protected void onPostExecute(Void result) {
        }
    }

}
