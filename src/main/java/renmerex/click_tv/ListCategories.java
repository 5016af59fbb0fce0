/*
 * Loads the category list from WebService on a background task, and for each category adds a bold
 * title and then a horizontal RecyclerView to linearFilms, filling that row from a second task. A
 * search button cancels the category load and fills the grid with matching channels; a tap on one
 * opens DetailFilm. Both tasks write to the shared categories list and the ListCate field, and the
 * grid's adapter wraps categories. onPause and onResume share the "CLICKTV" preferences: leaving
 * for another app's activity disconnects the stored login and sets a flag, and the next resume
 * reconnects or sends the user to Login. Two static helpers read and write bitmaps at the root of
 * external storage.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCategories extends Activity {

    /**
     * Filled from the intent extras "pays", "typefilm" and "lang", or "" when the intent has no
     * extras; a missing key in a present Bundle gives null instead.
     */
    String Pays,device_id,TypePays,Langue;
    Button btRecherche;
    EditText Recherche;
    String recherche;
    GridView gridcategorie;
    /**
     * categories backs both adapters and the grid, so its contents are what the grid shows;
     * categoriessauv only accumulates every item either task publishes.
     */
    ArrayList<HashMap<String, Object>> categories,categoriessauv;
    ListView lsCat;
    VideoView Video;
    LinearLayout linearFilms;
    RecyclerView gridcategorie2,gridcategorie3;
    
    private int[] colors = new int[] {Color.parseColor("#242c39"),Color.parseColor("#000308")};
    
    ListPaysAdapter lstCatAdpater,lstFilmAdapter ;
    SimpleAdapter mSchedule;
    JSONArray ListCate;

    GetListFilms listFilmsTask;
    /**
     * Grid taps are ignored while this is false. It becomes true once a search reply is non-null,
     * even an empty one, and false again when the search box is emptied.
     */
    Boolean rechFilm;
    SharedPreferences preferences;
    SharedPreferences.Editor editor ;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listfilms);
        
        rechFilm=false;

        Bundle extras = getIntent().getExtras();
        if(extras !=null){
	        Pays =extras.getString("pays");
        }
        else
        	Pays="";
        
        // Sent with the stored login to WebService.Connect in onResume.
        device_id= Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if(extras !=null){
	        TypePays =extras.getString("typefilm");
        }
        else
        	TypePays="";
        
        if(extras !=null){
	        Langue =extras.getString("lang");
        }
        else
        	Langue="";
        
        linearFilms=(LinearLayout) findViewById(R.id.linearfilm);
        
        gridcategorie = (GridView) findViewById(R.id.gridViewFilms);
        categories=new ArrayList<HashMap<String, Object>>();
        categoriessauv=new ArrayList<HashMap<String, Object>>();
        
        Recherche = (EditText) findViewById(R.id.edtRechChaine);
        btRecherche= (Button) findViewById(R.id.btRecherche);
        
        // Holds loginconnect, passconnect and the disconnect flag that onPause sets and onResume
        // reads.
        preferences=getSharedPreferences("CLICKTV", MODE_PRIVATE);
        WebService ws=new WebService();

        Video = (VideoView)findViewById(R.id.videoTV);
        
        // Both adapters wrap the same categories list, so any change to it shows in whichever one
        // the grid holds; the grid starts with the film adapter.
        lstCatAdpater = new ListPaysAdapter(this, categories,false,false,true,false);
        lstFilmAdapter = new ListPaysAdapter(this, categories,true,false,false,false);
        gridcategorie.setAdapter(lstFilmAdapter);
                
        // Kept final so the search button can cancel it; the thread-pool executor lets it run
        // beside the per-category tasks, which use the default serial execute.
        final GetListCategories listCatTask = new GetListCategories();
        listCatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        
        gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // GetListFilms empties categories before adding results, so once rechFilm is set
                // the position indexes a search result; the whole map travels as the "film" extra.
                if(rechFilm){
                    HashMap<String, Object> Look = new HashMap<String, Object>();
                    Look = categories.get(position);
                    Intent detailFilm = new Intent(ListCategories.this, DetailFilm.class);
                    detailFilm.putExtra("lien", Look.get("Lien").toString());
                
                    detailFilm.putExtra("typefilm", TypePays);
                    detailFilm.putExtra("film", Look);
                                    
                    startActivity(detailFilm);
                }
            }
        });

        
        btRecherche.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling stops further categories from being shown; once the task has
                // finished, cancel does nothing. The button stays disabled until the search's
                // onPostExecute, so only one search runs at a time.
                listCatTask.cancel(true);
                btRecherche.setEnabled(false);
                recherche=Recherche.getText().toString();
                // A new task per click, since an AsyncTask instance can be executed only once.
                GetListFilms listFilmsTask = new GetListFilms();
                listFilmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Recherche.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only hides the grid and blocks taps; categories keeps the last results, and a
                // search still running makes the grid visible again with its next result.
                if(Recherche.length()==0){
                    rechFilm=false;
                    gridcategorie.setVisibility(View.GONE);
                }

            }
        });
        
    }

    /**
     * The name is resolved against the external storage root; decodeFile yields null when the file
     * is missing or can't be decoded.
     */
    public static Bitmap getbitmap(String imagename) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory()+File.separator+imagename);
        Bitmap bit = BitmapFactory.decodeFile(f.toString());
        return bit;
    }

    /**
     * PNG is chosen when the name contains "png" anywhere, ignoring case: "Logo.PNG" and
     * "png_cover.jpg" both give PNG, while "cover.jpg" gives JPEG at quality 60, which PNG
     * ignores. The whole image is compressed into memory before it is written.
     */
    public static File savebitmap(Bitmap bmp,String picName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if(picName.toLowerCase().contains("png"))
            bmp.compress(Bitmap.CompressFormat.PNG, 60, bytes);
        else
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);

        File f = new File(Environment.getExternalStorageDirectory()+ File.separator + picName);
        // Returns false for an existing file; the stream below truncates it either way.
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }
        return f;
    }

    @Override
    public void onPause() { // ----called when activity is paused
        super.onPause();


        // Only the topmost running task is checked: when its top activity belongs to another
        // package, the app is treated as left.
        ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);

        if (! taskInfo.isEmpty()){
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (! topActivity.getPackageName().equals(getPackageName()))
            {
                WebService ws = new WebService();
                ws.Disconnect(preferences.getString("loginconnect",""));
                editor = preferences.edit();
                // commit writes synchronously, so the flag is stored before onResume can read it.
                editor.putBoolean("disconnect", true);
                editor.commit();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after onPause has flagged a disconnect. It logs in again with the stored
        // credentials, device_id and Login.verCode: a "statut" of 1 in the reply's first object
        // reconnects and clears the flag, any other status finishes this activity and opens Login,
        // and a null reply reconnects and clears the flag without a check.
        Boolean disconnect=preferences.getBoolean("disconnect",false);
        if(disconnect) {
            WebService ws = new WebService();
            String UserNamemtn=preferences.getString("loginconnect","");
            String pass=preferences.getString("passconnect","");
            JSONArray Tests = ws.Connect(UserNamemtn,pass,device_id, Login.verCode);
            if(Tests!=null) {
                JSONObject c = null;
                try {
                    c = Tests.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int statut = c.getInt("statut");
                    if (statut == 1) {
                        ws.Reconnect(UserNamemtn);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();
                    }
                    else {
                        Intent in = new Intent(ListCategories.this, Login.class);
                        this.finish();
                        startActivity(in);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                ws.Reconnect(UserNamemtn);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }
    }

    /**
     * Parses the URL, attaches a MediaController anchored to the VideoView and starts playback; an
     * exception during setup is printed and start is still called.
     */
    void DemarrerVideo(String urlMux){

        final ProgressDialog progressBar = new ProgressDialog(ListCategories.this);
        progressBar.setMessage("Chargement en cours...");
        progressBar.setIndeterminate(false);
        progressBar.setCancelable(true);

        try{
            MediaController mediaController = new MediaController(ListCategories.this);
            mediaController.setAnchorView(Video);

            Uri video = Uri.parse(urlMux);

            Video.setMediaController(mediaController);
            Video.setVideoURI(video);
        }catch(Exception e){
            e.printStackTrace();
        }

        Video.requestFocus();
        Video.start();
    }

    

    /**
     * doInBackground fetches the categories for Langue and publishes them one at a time; each is
     * then shown on the UI thread as a title followed by its own row of channels.
     */
    private class GetListCategories extends AsyncTask<Void,HashMap<String, Object>,Void> {

        Boolean NewMess=false;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(HashMap<String, Object>... progress) {

            super.onProgressUpdate(progress);
            // A category published before a search cancelled this task is dropped: the list then
            // holds the search's films.
            if(isCancelled()) return;
            // Added here, on the UI thread that the adapters read the list on. categoriessauv keeps
            // every item from both tasks; nothing here clears it.
            HashMap<String, Object> map =progress[0];
            categoriessauv.add(map);
            categories.add(map);
            lstCatAdpater.notifyDataSetChanged();
            
            // Values read as null when the category's JSON entry lacked a field, because its map
            // is published with only the keys put before the failure.
            final String IDCat= (String) map.get("ID");
            final String NomCat = (String) map.get("NOM");
            TextView categorie = new TextView(ListCategories.this);
            categorie.setText(NomCat);
            categorie.setTextSize(25);
            categorie.setTypeface(categorie.getTypeface(), Typeface.BOLD);
            linearFilms.addView(categorie);
                        
            // Loads the channels of this category into a horizontal row
            AsyncTask<Void,Void,Void> taskFilms = new AsyncTask<Void, Void, Void>() {

                // execute runs onPreExecute on the calling UI thread at once, so this RecyclerView
                // is added directly below its title and each title-row pair keeps the categories'
                // order.
                RecyclerView mRecycler = new RecyclerView(ListCategories.this);
                
                ArrayList<HashMap<String, Object>> lstchaines = new ArrayList<HashMap<String, Object>>();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mRecycler.setMinimumHeight(500);
                    mRecycler.setHasFixedSize(true);
                    LinearLayoutManager linearlayout = new LinearLayoutManager(ListCategories.this,LinearLayoutManager.HORIZONTAL,false);
                    mRecycler.setLayoutManager(linearlayout);
                    linearFilms.addView(mRecycler);
                    
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The adapter is given lstchaines only after doInBackground has finished
                    // filling it, so the list is not read and written from two threads at once.
                    AdapterFilm df=new AdapterFilm(lstchaines);
                    mRecycler.setAdapter(df);
                    
                }
                
                @Override
                protected Void doInBackground(Void... voids) {
                    WebService ws=new WebService();
                    // The same channel query as the search, but with this category's ID and no
                    // search text.
                    JSONArray ListCate = ws.ListChaines("","1",IDCat,"",Langue,"0");

                    if (ListCate!=null)
                    {
                        for(int i=0;i<ListCate.length();i++){
                            HashMap<String, Object> item =new HashMap<String, Object>();
                            try {
                                JSONObject c = ListCate.getJSONObject(i);

                                item.put("Chaine", c.getString("CHAINE"));
                                item.put("NOM", c.getString("CHAINE"));
                                item.put("DESCRIPTION", c.getString("DESCRIPTION"));
                                item.put("ID", c.getString("ID"));
                                item.put("Lien", c.getString("LIEN"));
                                item.put("DATESORTIE", c.getString("DATE_SORTIE"));
                                item.put("CLASSIFICATION", c.getString("CLASSIFICATION"));
                                item.put("VOST", c.getString("VOST"));
                                item.put("HD", c.getString("HD"));
                                item.put("BA", c.getString("BA"));
                                item.put("AUDIOLANG", c.getString("AUDIOLANG"));
                                item.put("GENRE", c.getString("GENRE"));
                                // Logo paths are made URL-safe by simple replacement: "./logos/my
                                // tv.png" becomes "/logos/my%20tv.png".
                                item.put("Url", c.getString("LOGO").replace("./", "/").replace(" ", "%20"));

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                            // Added even when parsing failed partway, with only the keys put
                            // before the failing field.
                            lstchaines.add(item);
                        }

                    }
                    return null;
                }
            };
            // Default execute is serial, so the category rows load one after another in the order
            // they were published.
            taskFilms.execute();
                


        }

        @Override
        protected Void doInBackground(Void... voids) {

            WebService ws=new WebService();
            // Written from the background thread into a field that GetListFilms also overwrites.
            ListCate = ws.ListCategorie(Langue);

            if (ListCate!=null)
            {
                for(int i=0;i<ListCate.length();i++){
                    HashMap<String, Object> item =new HashMap<String, Object>();
                    try {
                        JSONObject c = ListCate.getJSONObject(i);

                        item.put("Categorie",c.getString("NOM") );
                        item.put("NOM",c.getString("NOM") );
                        item.put("ID",c.getString("ID") );
                        // Every category map also carries the activity's Pays and a TypeFilm of
                        // "1".
                        item.put("Pays",Pays);
                        item.put("TypeFilm","1");
                        item.put("Url",c.getString("LOGO").replace("./", "/").replace(" ", "%20"));

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                    this.publishProgress(item);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Replaces the grid's contents with channels whose search matches recherche, which the click
     * handler sets before execution.
     */
    private class GetListFilms extends AsyncTask<Void,HashMap<String, Object>,Void> {

        Boolean NewMess=false;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Emptied here, on the UI thread, so that setAdapter tells the grid; each film found
            // is added on the UI thread too, and the grid is told of it.
            categories.clear();
            gridcategorie.setAdapter(lstFilmAdapter);

        }

        @Override
        protected void onProgressUpdate(HashMap<String, Object>... progress) {

            super.onProgressUpdate(progress);
            categoriessauv.add(progress[0]);
            categories.add(progress[0]);
            gridcategorie.setVisibility(View.VISIBLE);
            lstFilmAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            WebService ws=new WebService();
            // No category ID and the user's text, with the other arguments as in the per-category
            // query.
            ListCate = ws.ListChaines("","1","",recherche,Langue,"0");

            if (ListCate!=null)
            {
                // Set from the background thread as soon as a reply arrives, before any result is
                // published.
                rechFilm=true;
                for(int i=0;i<ListCate.length();i++){
                    HashMap<String, Object> item =new HashMap<String, Object>();
                    try {
                        JSONObject c = ListCate.getJSONObject(i);

                        item.put("Chaine",c.getString("CHAINE") );
                        item.put("NOM",c.getString("CHAINE") );
                        item.put("DESCRIPTION",c.getString("DESCRIPTION") );
                        item.put("ID",c.getString("ID") );
                        item.put("Lien",c.getString("LIEN") );
                        item.put("DATESORTIE",c.getString("DATE_SORTIE") );
                        item.put("CLASSIFICATION",c.getString("CLASSIFICATION") );
                        item.put("VOST",c.getString("VOST") );
                        item.put("HD",c.getString("HD") );
                        item.put("BA",c.getString("BA") );
                        item.put("AUDIOLANG",c.getString("AUDIOLANG") );
                        item.put("GENRE",c.getString("GENRE") );
                        item.put("Url",c.getString("LOGO").replace("./", "/").replace(" ", "%20"));

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                    // Each call adds the film, shows the grid and refreshes it.
                    this.publishProgress(item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Re-enabled whatever the outcome; a null reply leaves categories empty and the grid
            // as it was.
            btRecherche.setEnabled(true);
            gridcategorie.requestFocus();

        }
    }
}
