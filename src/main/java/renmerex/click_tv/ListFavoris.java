/*
 * Builds a home screen fragment with three horizontal rows: new films, the user's favourite
 * channels and new series. Each row is filled from its own Retrofit request started in
 * onCreateView, whose items are turned into maps with string keys for GridElementAdapter. Before
 * those requests, a synchronous account lookup hides the film, series or live sections the account
 * lacks and keeps the account object in the static User. onPause and onResume share the "CLICKTV"
 * preferences: onPause disconnects and sets "disconnect" when another app's activity is on top,
 * and onResume logs back in with the saved login and password only while that flag is set.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListFavoris extends Fragment {
    /**
     * Rows of the favourites grid, one map per channel with NOM, ID, IDEPG, PAYS, Replay and Url,
     * filled in the ListFavoris callback.
     */
    ArrayList<HashMap<String, Object>> favoris = null;
    View view;
    ListPaysAdapter lstPaysAdpater;
    WrappingGridView gridFavoris,gridFilms,gridSeries;
    ArrayList<HashMap<String, Object>> series = null;

    /**
     * Backs both gridFilms and the horizontal film row; each map carries the film fields and a
     * Url.
     */
    ArrayList<HashMap<String, Object>> filmsuggest;

    JSONArray ListFavoris;

    JSONArray ListSeries;
    private Timer myTimerConnect;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    EditText Recherche;
    ListPaysAdapter lstChainesAdpater;
    ApiService apiService;
    LinearLayout lnNewFilms,lnNewSeries,lnLive;
    private HorizontalGridView horizontalChaines,horizontalSeries,horizontalFilms;
    /**
     * Static, so the account read in the last onCreateView stays reachable through the class after
     * this fragment is gone.
     */
    public static JSONObject User;
    String device_id;
    private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308") };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.gridfavoris, container, false);
        gridFavoris = (WrappingGridView) view.findViewById(R.id.gridViewPays);
        gridFilms = (WrappingGridView) view.findViewById(R.id.gridFilms);
        gridSeries = (WrappingGridView) view.findViewById(R.id.gridSeries);


        filmsuggest = new ArrayList<HashMap<String, Object>>();

        series = new ArrayList<HashMap<String, Object>>();
        favoris = new ArrayList<HashMap<String, Object>>();
        lnNewFilms = (LinearLayout) view.findViewById(R.id.lnNewFilms);
        lnNewSeries = (LinearLayout) view.findViewById(R.id.lnNewSerie);
        lnLive = (LinearLayout) view.findViewById(R.id.lnLive);
        // Private store shared with onPause and onResume; its "loginconnect", "passconnect" and
        // "disconnect" keys drive the reconnect logic.
        preferences = getActivity().getSharedPreferences("CLICKTV", getActivity().MODE_PRIVATE);
        Recherche = (EditText) view.findViewById(R.id.edtRechPays);


        WebService WS = new WebService();
        device_id = Settings.Secure.getString(
                getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // boxandroid is committed true on every view creation; commit writes synchronously before
        // the code continues.
        editor = preferences.edit();
        editor.putBoolean("boxandroid", true);
        editor.commit();
        lstChainesAdpater = new ListPaysAdapter(getActivity(), filmsuggest, true, false, false, false);
        gridFilms.setAdapter(lstChainesAdpater);
        apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // GetCompte returns its result before the view is returned, and only its first object is
        // read; a missing key makes getString throw, which is rethrown and ends onCreateView.
        JSONArray Option = WS.GetCompte();
        if(Option!=null) {
            JSONObject One = null;
            try {
                One = Option.getJSONObject(0);
                User = One;
                // Hide the sections the account has no access to
                String Option1Data = One.getString("TOUTFILM");
                // Only the exact string "1" keeps a section; any other value, such as "0", hides
                // it with GONE so it takes no space.
                if (Option1Data.equals("1")) {
                } else {
                    lnNewFilms.setVisibility(View.GONE);
                }
                Option1Data = One.getString("SERIE");
                if (Option1Data.equals("1")) {
                } else {
                    lnNewSeries.setVisibility(View.GONE);
                }
                Option1Data = One.getString("ACCES_LIVE");
                if (Option1Data.equals("1")) {
                } else {
                    lnLive.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // The three requests are queued at once and can answer in any order; each callback fills
        // only its own list and row. They use Login.device_id, not the device_id field read above.
        Call<List<Film>> call = apiService.GetFilmsNouveautes(Login.device_id);

        call.enqueue(new Callback<List<Film>>() {

            @Override
            public void onResponse(Call<List<Film>> call, Response<List<Film>> response) {
                // Retrofit gives a null body for a non-success HTTP code, and then the film row
                // gets no adapter.
                List<Film> body = response.body();


                if (body != null) {
                    for(int i=0;i<body.size();i++)
                    {
                        Film P = body.get(i);


                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("Chaine", P.CHAINE);
                        // NOM is filled from CHAINE too, so both keys hold the same title.
                        map.put("NOM",P.CHAINE);
                        map.put("DESCRIPTION", P.DESCRIPTION);
                        map.put("DATESORTIE", P.DATE_SORTIE);
                        map.put("VOST", P.VOST);
                        map.put("AUDIOLANG", P.AUDIOLANG);
                        map.put("GENRE", P.GENRE);
                        map.put("BA", P.BA);
                        map.put("CLASSIFICATION", P.CLASSIFICATION);
                        map.put("HD", P.HD);
                        map.put("ID", P.ID);
                        map.put("Lien", P.LIEN);

                        String Url = P.LOGO != null ? P.LOGO : "";
                        // Example: "./img/a b.png" becomes "/img/a%20b.png". No host is prepended
                        // for films, unlike the other two rows. A film without LOGO gets an empty
                        // Url, which the adapter does not load.
                        Url = Url.replace("./", "/");
                        Url = Url.replace(" ", "%20");
                        map.put("Url", Url);
                        filmsuggest.add(map);

                    }

                    // The adapter is attached only after the loop, so it sees the complete list
                    // and needs no change notification.
                    horizontalFilms = (HorizontalGridView) view.findViewById(R.id.gridFilmsHorizontal);
                    GridElementAdapter adapter = new GridElementAdapter(getActivity(), filmsuggest, true, false);
                    horizontalFilms.setAdapter(adapter);
                }
            }

            // A network or parse failure is ignored, and the film row stays empty.
            @Override
            public void onFailure(Call<List<Film>> call, Throwable t) {

            }
        });

        // Favourites are requested for the login held in MainActivity.login.
        Call<List<CFavoris>> call2 = apiService.ListFavoris(Login.device_id, MainActivity.login);

        call2.enqueue(new Callback<List<CFavoris>>() {

            @Override
            public void onResponse(Call<List<CFavoris>> call2, Response<List<CFavoris>> response) {
                List<CFavoris> body = response.body();


                if (body != null) {
                    for(int i=0;i<body.size();i++)
                    {
                        CFavoris P = body.get(i);


                        HashMap<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("NOM", P.NOM);
                            map.put("ID", P.ID);
                            map.put("IDEPG", P.IDEPG);
                            map.put("PAYS", P.PAYS);
                            // Replay is never negative: a REPLAY of 3 is stored as 3, while 0 or
                            // -1 becomes 0.
                            if (P.REPLAY > 0) {
                                map.put("Replay", P.REPLAY);
                            } else {
                                map.put("Replay", 0);
                            }

                            // A favourite without LOGO is kept, with only the host as its Url.
                            String Url = P.LOGO != null ? P.LOGO : "";
                            Url = Url.replace("./", "/");
                            Url = "https://www.streamhub.example" + Url;
                            map.put("Url", Url);
                            // The URL object is built only to check Url; if it throws, the map is
                            // still added at the end of the loop with the keys put so far, without
                            // LOGO.
                            URL url = new URL(Url);
                            // The image address is carried in Url; LOGO is kept as a key with a
                            // null value.
                            map.put("LOGO", null);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        favoris.add(map);
                    }

                    horizontalChaines = (HorizontalGridView) view.findViewById(R.id.gridChaines);
                    GridElementAdapter adapter = new GridElementAdapter(getActivity(), favoris, false, false);
                    horizontalChaines.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<CFavoris>> call, Throwable t) {

            }
        });
        // New series use the same device id and login as the favourites request.
        Call<List<CSerie>> call3 = apiService.ListSerieNew(Login.device_id, MainActivity.login);

        call3.enqueue(new Callback<List<CSerie>>() {

            @Override
            public void onResponse(Call<List<CSerie>> call2, Response<List<CSerie>> response) {
                List<CSerie> body = response.body();


                if (body != null) {
                    for(int i=0;i<body.size();i++)
                    {
                        CSerie P = body.get(i);


                        HashMap<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("NOM", P.NOM);
                            map.put("ID", P.ID);

                            String Url = P.LOGO != null ? P.LOGO : "";
                            Url = Url.replace("./", "/");
                            Url = "https://www.streamhub.example" + Url;
                            map.put("Url", Url);
                            URL url = new URL(Url);
                            map.put("LOGO", null);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        series.add(map);
                    }

                }
                // Unlike the film and favourite rows, this adapter is set outside the null check,
                // so a response without a body still gives the row an empty adapter.
                horizontalSeries = (HorizontalGridView) view.findViewById(R.id.gridSeriesHorizontal);
                GridElementAdapter adapter = new GridElementAdapter(getActivity(), series, false, true);
                horizontalSeries.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<List<CSerie>> call, Throwable t) {

            }
        });


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one currently at the front.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            // Disconnect when another application comes to the foreground
            if (taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName())) {
            } else {
                // The saved login, empty if never stored, is passed to Disconnect; the
                // "disconnect" flag then tells onResume to log back in.
                String Login = preferences.getString("loginconnect", "");
                WebService WS = new WebService();
                WS.Disconnect(Login);
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                editor.commit();


            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens unless onPause set the flag, so coming back from a screen inside the app
        // makes no server call.
        if (preferences.getBoolean("disconnect", false)) {
            WebService WS = new WebService();
            String Log = preferences.getString("loginconnect", "");
            String pass = preferences.getString("passconnect", "");
            // Connect receives the stored credentials, this fragment's device_id and
            // Login.verCode.
            JSONArray connect = WS.Connect(Log, pass, device_id, Login.verCode);
            // optJSONObject returns null instead of throwing, so this check ensures
            // getJSONObject(0) below finds an object.
            if (connect != null && connect.optJSONObject(0) != null) {

                JSONObject oneObject = null;
                try {
                    oneObject = connect.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // If statut or message is missing, the JSONException is only printed and
                    // "disconnect" stays true, so the next onResume tries again.
                    int Statut = oneObject.getInt("statut");
                    if (Statut != 1) {
                        Toast.makeText(getActivity(), Html.fromHtml(oneObject.getString("message")), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(getActivity(), Login.class);
                        // The host activity is finished before Login starts, and the flag is not
                        // cleared on this path.
                        getActivity().finish();
                        startActivity(intent);
                    } else {
                        // With status 1 the session is restored and the flag cleared, so later
                        // resumes skip this block.
                        WS.Reconnect(Log);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply, or one without an object first, is handled like success:
                // Reconnect is called and the flag is cleared without checking any status.
                WS.Reconnect(Log);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();

            }
        }
    }
}
