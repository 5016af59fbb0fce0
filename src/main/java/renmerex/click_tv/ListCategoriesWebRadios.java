/*
 * Loads web radio categories from WebService while the view is created, turns each JSON entry into
 * a row map and shows the rows in a grid through ListPaysAdapter. Each row goes into both
 * categories, the list the adapter displays, and categoriessauv, which only grows. A film search
 * runs on an AsyncTask that empties categories and refills it one result at a time. The rechFilm
 * flag, set by that search, decides whether a grid tap opens a channel list or plays a film.
 * onPause and onResume share the "disconnect" preference, so a session dropped while another app
 * is in front is re-established on return.
 */
package renmerex.click_tv;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows web radio categories in a grid. Tapping a tile opens ListChaines for that
 * category with typefilm "2". The search button swaps the grid contents for film results.
 */
public class ListCategoriesWebRadios extends Fragment {
    View view;

    ListView lsCat;
    VideoView Video;

    private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308"),  };


    GridView gridcategorie;
    /**
     * The adapter holds this same list object. It is assigned once and then changed in place, each
     * time followed by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> categories;
    ListPaysAdapter lstCatAdpater;
    /**
     * Receives every category row and every search result, and nothing in this class clears it.
     */
    ArrayList<HashMap<String, Object>> categoriessauv;
    String Pays;
    String TypePays;
    JSONArray ListCate;

    EditText Recherche;
    Button btRecherche;
    SimpleAdapter mSchedule;
    String recherche;
    /**
     * Starts false and becomes true once a search gets a non-null response. Nothing resets it, so
     * every later tap takes the film branch.
     */
    Boolean rechFilm;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    String device_id;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.gridcategorie, container,
                false);

        rechFilm = false;
        // Extras are read from the host activity's intent. With no extras, Pays and TypePays
        // become empty strings. If extras exist but lack a key, Bundle.getString gives null.
        Bundle lesExtras  = getActivity().getIntent().getExtras();

        Pays = lesExtras != null ? lesExtras.getString("pays") : "";
        // Kept so onResume can send it with the reconnect login.
        device_id = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        TypePays = lesExtras != null ? lesExtras.getString("typefilm") : "";

        gridcategorie= view.findViewById(R.id.gridViewCategorie);
        categories=new ArrayList<>();
        categoriessauv=new ArrayList<>();
        Recherche = view.findViewById(R.id.edtRechChaine);
        // The search field and button start invisible, and setVisibility is not called on them
        // again in this class.
        Recherche.setVisibility(View.INVISIBLE);
        btRecherche = view.findViewById(R.id.btRecherche);
        btRecherche.setVisibility(View.INVISIBLE);
        // The "CLICKTV" preferences hold the saved login, password and the disconnect flag that
        // onPause and onResume pass between them.
        preferences = getActivity().getSharedPreferences("CLICKTV", getActivity().MODE_PRIVATE);


        final WebService service = new WebService();
        // Looked up in the host activity's layout rather than this fragment's view. DemarrerVideo
        // plays into it.
        Video = getActivity().findViewById(R.id.videoTV);

        // The adapter gets the categories list itself, so rows added below reach the grid once
        // notifyDataSetChanged is called.
        lstCatAdpater=new ListPaysAdapter(getActivity(),categories,false,false, false, false);
        gridcategorie.setAdapter(lstCatAdpater);
        // Fetched on the thread running onCreateView, so the grid is filled before the view is
        // returned.
        ListCate=service.ListCategorieWebRadio();

        if (ListCate != null) {
            // urlpays is declared outside the loop. If a row's JSON read fails before LOGO, that
            // row's Url keeps the previous row's value, or null for the first row.
            String urlpays=null;
            for (int i = 0; i < ListCate.length(); i++) {
                final HashMap<String, Object> categorie = new HashMap<>();

                try {
                    JSONObject surcat = ListCate.getJSONObject(i);
                    // The category name is stored under both the Categorie and NOM keys.
                    categorie.put("Categorie", surcat.getString("NOM"));
                    categorie.put("NOM", surcat.getString("NOM"));
                    categorie.put("ID", surcat.getString("ID"));
                    categorie.put("Pays", Pays);
                    categorie.put("TypeFilm","0");

                    // The LOGO path is made absolute on the portal host. Each "./" becomes "/" and
                    // each space becomes %20, so "./img/Radio Pop.png" gives host +
                    // "/img/Radio%20Pop.png".
                    urlpays = "https://www.media-portal.example"+surcat.getString("LOGO").replace("./", "/").replace(" ", "%20");

                } catch (JSONException e) {
                    // A failed read leaves the row with only the keys put before it, and the row
                    // is still added to both lists.
                    e.printStackTrace();
                }
                categorie.put("Url", urlpays);

                // The same map object is placed in both lists, so changing one entry changes it in
                // both.
                categoriessauv.add(categorie);
                categories.add(categorie);
            }
        }
        lstCatAdpater.notifyDataSetChanged();

        gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position indexes categories, which after a search holds films rather than
                // categories: they have no "Pays" but their link under "Lien", and play as
                // DetailFilm starts a film.
                HashMap<String, Object> item = categories.get(position);
                if (rechFilm) {
                    Intent film = new Intent(getActivity(), LectureChaineLive.class);
                    film.putExtra("lien", item.get("Lien").toString());
                    film.putExtra("typefilm", "films");
                    film.putExtra("ID", item.get("ID").toString());
                    startActivity(film);
                    return;
                }
                // Category taps open ListChaines with the country from the host intent and the
                // row's ID as idcat.
                Intent i = new Intent(getActivity(), ListChaines.class);
                i.putExtra("pays", item.get("Pays").toString());
                i.putExtra("typefilm", "2");
                i.putExtra("idcat", item.get("ID").toString());
                startActivity(i);

            }
        });


        btRecherche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until GetListFilms.onPostExecute re-enables it, so this button
                // cannot start a second search while one is running.
                btRecherche.setEnabled(false);
                recherche=Recherche.getText().toString();
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
                // other AsyncTasks on the default serial executor.
                new GetListFilms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // All three callbacks are empty, so typing alone changes nothing. Only the button starts a
        // search.
        Recherche.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        return view;
    }


    /**
     * Decodes the file at imgUri, taken relative to the external storage root.
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap getbitmap(String imgUri) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(Environment
                .getExternalStorageDirectory() + File.separator
                + imgUri);
        return bitmap;
    }


    /**
     * Chooses PNG when the lowercased path contains "png" anywhere, so "pngs/a.jpg" is also saved
     * as PNG, and JPEG otherwise. Quality 60 only affects JPEG. The file is created if absent and
     * overwritten otherwise, and the stream is closed even if the write fails.
     */
    public static File savebitmap(Bitmap bmp, String imgUri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if(imgUri.toLowerCase().contains("png"))
        {
            bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);
        }
        else
        {
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        }

        File file = new File(Environment
                .getExternalStorageDirectory()
                + File.separator + imgUri);

        file.createNewFile();
        FileOutputStream fo = new FileOutputStream(file);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }
        return file;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Disconnect when another application comes to the foreground
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single top task, whose top activity's package is compared with this
        // app's.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            if(!taskInfo.get(0).topActivity.getPackageName().equals(getActivity().getPackageName())){
                WebService service = new WebService();
                // The server is told the saved login is disconnected, and the flag is set so
                // onResume knows to reconnect.
                service.Disconnect(preferences.getString("loginconnect", ""));
                editor = preferences.edit();
                editor.putBoolean("disconnect", true);
                // commit writes synchronously, so the flag is stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Acts only when onPause left the "disconnect" flag set. A statut other than 1 sends the user
     * back to Login. A null Connect response, or one without an object first, is handled like
     * success: Reconnect is called and the flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        Boolean disconnect = preferences.getBoolean("disconnect", false);
        if(disconnect){
            WebService service = new WebService();

            String login = preferences.getString("loginconnect", "");
            String pass = preferences.getString("passconnect", "");
            String deviceid = device_id;
            int verCode = Login.verCode;

            JSONArray ListConnect = service.Connect(login, pass, deviceid, verCode);
            if (ListConnect != null && ListConnect.optJSONObject(0) != null) {
                JSONObject serverResp = null;
                try {
                    serverResp = ListConnect.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // getInt throws if statut is missing or not numeric. Then neither branch runs,
                    // the flag stays set and the next onResume tries again.
                    if (serverResp.getInt("statut") != 1) {

                        Intent myintent = new Intent(getActivity(), Login.class);
                        // The host activity is finished, so leaving Login does not return to this
                        // grid.
                        getActivity().finish();
                        startActivity(myintent);

                    }else {
                        service.Reconnect(login);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                service.Reconnect(login);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }

    }

    /**
     * Attaches a MediaController anchored to the activity's VideoView, sets the parsed URL as the
     * source and starts playback. An error while setting the source is only logged, and
     * requestFocus and start still run.
     */
    void DemarrerVideo(String url)
    {

        final ProgressDialog progDailog = new ProgressDialog(getActivity());
        progDailog.setMessage("Chargement en cours...");
        progDailog.setIndeterminate(false);
        progDailog.setCancelable(true);

        try {
            MediaController mediaController= new MediaController(getActivity());
            mediaController.setAnchorView(Video);

            Uri video = Uri.parse(url);
            Video.setMediaController(mediaController);
            Video.setVideoURI(video);

        }catch(Exception e){
            e.printStackTrace();
        }
        Video.requestFocus();
        Video.start();

    }

    /**
     * Background variant of the category load in onCreateView. It also downloads each logo into
     * the row under LOGO, and publishProgress refreshes the grid after each row.
     */
    private class GetListCategories extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            lstCatAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            WebService service = new WebService();

            ListCate = service.ListCategorieWebRadio();
            if (ListCate != null) {
                String urlpays=null;
                for (int i = 0; i < ListCate.length(); i++) {
                    final HashMap<String, Object> categorie = new HashMap<>();

                    try {
                        JSONObject surcat = ListCate.getJSONObject(i);
                        categorie.put("Categorie", surcat.getString("NOM"));
                        categorie.put("NOM", surcat.getString("NOM"));
                        categorie.put("ID", surcat.getString("ID"));
                        categorie.put("Pays", Pays);
                        categorie.put("TypeFilm","0");

                        urlpays = "https://www.media-portal.example"+surcat.getString("LOGO").replace("./", "/").replace(" ", "%20");
                        URL url = null;
                        try {
                            url = new URL(urlpays);

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // openStream blocks on the network. An IOException from it is caught
                        // below, and the row then has no LOGO but still gets its Url.
                        categorie.put("LOGO", BitmapFactory.decodeStream(url.openStream()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    categorie.put("Url", urlpays);

                    categoriessauv.add(categorie);
                    categories.add(categorie);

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
     * Film search using the text in recherche. Results replace the grid contents, while
     * categoriessauv keeps growing.
     */
    private class GetListFilms extends AsyncTask<Void, HashMap<String, Object>, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied here, on the UI thread, and the grid is told, so a null or empty response
            // leaves the grid empty.
            categories.clear();
            lstCatAdpater.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(HashMap<String, Object>... values) {
            super.onProgressUpdate(values);
            // Each result joins the grid's list here, on the UI thread.
            categories.add(values[0]);
            lstCatAdpater.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            WebService service = new WebService();

            // Only the search text changes between calls, and the other arguments are fixed.
            ListCate = service.ListChaines("", "1", "", recherche, "", "0");
            if (ListCate != null) {
                // Set before any result is published, so taps made while results are still
                // arriving already take the film branch.
                rechFilm=true;
                for (int i = 0; i < ListCate.length(); i++) {
                    final HashMap<String, Object> categorie = new HashMap<>();

                    try {
                        JSONObject surcat = ListCate.getJSONObject(i);
                        categorie.put("Chaine", surcat.getString("CHAINE"));
                        categorie.put("NOM", surcat.getString("CHAINE"));
                        categorie.put("DESCRIPTION", surcat.getString("DESCRIPTION"));
                        categorie.put("ID", surcat.getString("ID"));
                        categorie.put("Lien", surcat.getString("LIEN"));

                        String urlpays = "https://www.media-portal.example"+surcat.getString("LOGO").replace("./", "/").replace(" ", "%20");
                        // The logo is not downloaded for search rows. LOGO stays null and only Url
                        // holds its address.
                        categorie.put("LOGO", null);
                        categorie.put("Url", urlpays);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    categoriessauv.add(categorie);

                    publishProgress(categorie);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Also runs after a null or empty response, so the button is usable again after any
            // search that returns normally.
            btRecherche.setEnabled(true);
        }

    }
}
