/*
 * Shows one film's detail screen from the map passed as the "film" extra: it fills text views and
 * language grids from that map's fields and loads a grid of suggested films from the web service.
 * The Player field holds one ExoPlayer at a time; the trailer button and the delayed ShowBA task
 * each release it and build a new one, and onPause and onDestroy stop or release it. The btLaunch
 * flag ties these paths together, so the automatic trailer after five seconds starts only if
 * neither the trailer nor the film was launched first. Picking a suggestion or launching the film
 * finishes this screen.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFilm extends Activity {
    ListPaysAdapter lstChainesAdpater;
    TextView txDescription,txTitre,txDuree,txClassification,txGenre,txSortie,txHD;
    Button btLancer,btBA,btFermer;
    ImageView imLogo;
    SimpleAdapter mSchedule,mScheduleAudio;
    /**
     * Rows for the subtitle and audio grids, one map per language with its text under "NOM".
     */
    ArrayList<HashMap<String, Object>> vost,audio;
    LinearLayout lnSousTitre,lnLangue;
    /**
     * The film being shown, read from the "film" extra; the views below read its string fields by
     * key.
     */
    HashMap<String, Object> films;
    StyledPlayerView Video;
    GridView gridFilms,gridVOST,gridAudio;
    ScrollView scrollFilms;
    /**
     * Suggested films, bound to gridFilms through lstChainesAdpater; each entry carries the same
     * keys as films so it can be passed on as another screen's "film" extra.
     */
    ArrayList<HashMap<String, Object>> filmsuggest;
    /**
     * Only one player is held; starting a trailer releases it and replaces it with a new instance.
     */
    ExoPlayer Player;
    ShowBA myTask;
    /**
     * True once the user starts the trailer or the film, so ShowBA does not autoplay over it; the
     * manual trailer's end listener clears it again.
     */
    Boolean btLaunch;
    LinearLayout layoutDetailFilm,layoutVideoBA;
    private Timer myTimerMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_film);
        btLaunch=false;
        Bundle extras = getIntent().getExtras();
        gridFilms=findViewById(R.id.gridViewFilms);
        scrollFilms=findViewById(R.id.scroolFilms);
        Video=findViewById(R.id.vbBA);
        gridVOST=findViewById(R.id.gdrVOST);
        gridAudio=findViewById(R.id.gridaudio);
        layoutDetailFilm=findViewById(R.id.layoutDetailFilms);
        layoutVideoBA =findViewById(R.id.layoutBA);
        // The detail layout and the trailer layout are toggled as a pair everywhere in this class,
        // one visible and the other gone; the trailer one starts hidden.
        layoutVideoBA.setVisibility(View.GONE);
        layoutDetailFilm.setVisibility(View.VISIBLE);
        vost=new ArrayList<>();
        audio=new ArrayList<>();
        scrollFilms.fullScroll(View.FOCUS_UP);
        if (extras != null) {
            films=(HashMap<String, Object>) extras.get("film");
        }else{
            films=(HashMap<String, Object>) (Object) "";
        }
        filmsuggest =new ArrayList<>();
        txDescription=findViewById(R.id.txDescription);
        imLogo=findViewById(R.id.imAffiche);
        btLancer=findViewById(R.id.btLancer);
        txTitre=findViewById(R.id.txTitre);
        btBA=findViewById(R.id.btBA);
        // With no trailer URL the button is hidden, and neither it nor ShowBA will play anything.
        if (films.get("BA").toString().equals("")){
            btBA.setVisibility(View.GONE);
        }
        lnSousTitre=findViewById(R.id.lnSousTitre);
        lnLangue=findViewById(R.id.lnLangue);
        txDuree=findViewById(R.id.txDuree);
        txHD=findViewById(R.id.txHD);
        txGenre=findViewById(R.id.txGenre);
        txSortie=findViewById(R.id.txSortie);
        txClassification=findViewById(R.id.txClassification);
        txSortie.setVisibility(View.GONE);
        // The field is checked against both the text "null" and an empty string; either one hides
        // the release date.
        if (!films.get("DATESORTIE").equals("null") && !films.get("DATESORTIE").equals("")){
            txSortie.setVisibility(View.VISIBLE);
            txSortie.setText(films.get("DATESORTIE").toString());
        }else{
            txSortie.setVisibility(View.GONE);
        }
        if (!films.get("CLASSIFICATION").equals("null") && !films.get("CLASSIFICATION").equals("")){
            txClassification.setVisibility(View.VISIBLE);
            // For example a CLASSIFICATION of "12" reads "+ 12 ans"; "null" or an empty value
            // falls back to "Tout public".
            txClassification.setText("+ "+films.get("CLASSIFICATION").toString()+" ans");
        }else{
            txClassification.setText("Tout public");
        }
        if (films.get("VOST").toString().equals("null") || films.get("VOST").equals("")) {
            lnSousTitre.setVisibility(View.GONE);
        }else{
            // Languages arrive as one ';'-separated string, so "FR;EN" becomes two rows, "FR" and
            // "EN"; a trailing ';' adds no empty row because split drops trailing empty strings.
            for (String opt : films.get("VOST").toString().split(";")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("NOM", opt);
                vost.add(map);

            }
            mSchedule = new SimpleAdapter(this, vost, R.layout.lignevost, new String[]{"NOM"},
                    new int[]{R.id.Nom});
            gridVOST.setAdapter(mSchedule);
        }
        // A player is built up front so the button handler, onPause and onDestroy can call it
        // before any trailer has started.
        Player = new ExoPlayer.Builder(getApplicationContext()).build();
        if (films.get("AUDIOLANG").toString().equals("null") || films.get("AUDIOLANG").equals("")) {
            lnLangue.setVisibility(View.GONE);
        }else{
            for (String opt : films.get("AUDIOLANG").toString().split(";")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("NOM", opt);
                audio.add(map);

            }
            mScheduleAudio = new SimpleAdapter(this, audio, R.layout.lignevost, new String[]{"NOM"},
                    new int[]{R.id.Nom});
            gridAudio.setAdapter(mScheduleAudio);
        }
        btBA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click starts the trailer when there is a URL and nothing is playing;
                // otherwise, including while ShowBA's trailer plays, it closes the trailer layout
                // and stops playback.
                if (!films.get("BA").toString().equals("") && !Player.isPlaying()) {
                    btLaunch=true;
                    // Each start releases the previous player and builds a fresh one with its own
                    // end listener, which replaces the field.
                    Player.release();
                    Player = new ExoPlayer.Builder(getApplicationContext()).build();
                    Video.setControllerShowTimeoutMs(1000);
                    Video.setPlayer(Player);
                    Video.setVisibility(View.VISIBLE);
                    MediaItem media = new MediaItem.Builder().setUri(films.get("BA").toString()).setMimeType("application/mp4").build();
                    Player.setMediaItem(media);
                    Player.prepare();
                    Player.setPlayWhenReady(true);
                    Video.hideController();
                    Player.addListener(new Player.Listener() {

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                            if (playbackState == Player.STATE_ENDED) {
                                btLaunch=false;
                                layoutVideoBA.setVisibility(View.GONE);
                                layoutDetailFilm.setVisibility(View.VISIBLE);
                                btBA.setText("Bande annonce");
                            }
                        }
                    });
                    layoutVideoBA.setVisibility(View.VISIBLE);
                    btBA.setText("Fermer");
                    layoutDetailFilm.setVisibility(View.GONE);
                } else {
                    layoutVideoBA.setVisibility(View.GONE);
                    layoutDetailFilm.setVisibility(View.VISIBLE);
                    btBA.setText("Bande annonce");
                    if (Player.isPlaying()) {
                        Player.stop();
                    }

                }

            }
        });
        // Only the exact value "1" shows the HD badge.
        if (films.get("HD").equals("1")){
            txHD.setText("HD");
        }else{
            txHD.setVisibility(View.GONE);
        }
        // Only the text "null" hides the genre; an empty string is shown as an empty label.
        if (films.get("GENRE").equals("null")){
            txGenre.setVisibility(View.GONE);
        }else{
            txGenre.setText(films.get("GENRE").toString());
        }
        txTitre.setText(films.get("NOM").toString());
        txDescription.setText(films.get("DESCRIPTION").toString());
        // Picasso loads the poster asynchronously from the "Url" key.
        Picasso.with(this).load((String) films.get("Url")).into(imLogo);

        btLancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting btLaunch keeps a pending ShowBA from starting the trailer before this
                // screen finishes.
                btLaunch=true;
                if (Player.isPlaying()){
                    Player.stop();
                }
                Intent VisionnerFilm = new Intent(DetailFilm.this, LectureChaineLive.class);
                // The player screen gets the film link, the fixed type "films" and the film ID;
                // finish() takes this screen off the back stack.
                VisionnerFilm.putExtra("lien", films.get("Lien").toString());
                VisionnerFilm.putExtra("typefilm", "films");
                VisionnerFilm.putExtra("ID",(String) films.get("ID"));
                startActivity(VisionnerFilm);
                finish();
            }
        });
        lstChainesAdpater=new ListPaysAdapter(DetailFilm.this,filmsuggest ,true,false,false,false);
        gridFilms.setAdapter(lstChainesAdpater);
        gridFilms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (Player!=null){
                    if (Player.isPlaying()){
                        Player.stop();
                    }
                }
                // The clicked entry is the full suggestion map, passed as "film" so the new
                // DetailFilm reads it in onCreate just as this one read its own.
                HashMap<String, Object> item = filmsuggest.get(i);
                Intent VisionnerFilm = new Intent(DetailFilm.this, DetailFilm.class);
                VisionnerFilm.putExtra("lien", item.get("Lien").toString());
                VisionnerFilm.putExtra("ID",(String) item.get("ID"));
                VisionnerFilm.putExtra("film",item);
                startActivity(VisionnerFilm);
                finish();
            }
        });
        // Runs on the thread pool so the five-second wait is not queued behind other AsyncTasks on
        // the default serial executor.
        myTask=new ShowBA();
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Suggestions are fetched for this film's ID; a null result leaves the grid empty.
        JSONArray myJson = new WebService().ListFilmsSuggestions((String) films.get("ID"));
        if (myJson != null) {
            //process the JSON here
            for (int i = 0; i < myJson.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    JSONObject jsonObj = myJson.getJSONObject(i);
                    // Each suggestion is stored under the same keys onCreate reads from films, so
                    // it can be opened as a detail screen itself; the FILMS name fills both
                    // "Chaine" and "NOM".
                    map.put("Chaine", jsonObj.getString("FILMS"));
                    map.put("NOM", jsonObj.getString("FILMS"));
                    map.put("DESCRIPTION", jsonObj.getString("DESCRIPTION"));
                    map.put("DATESORTIE", jsonObj.getString("DATE_SORTIE"));
                    map.put("CLASSIFICATION", jsonObj.getString("CLASSIFICATION"));
                    map.put("VOST",jsonObj.getString("VOST"));
                    map.put("HD",jsonObj.getString("HD"));
                    map.put("BA",jsonObj.getString("BA"));
                    map.put("AUDIOLANG",jsonObj.getString("AUDIOLANG"));
                    map.put("GENRE",jsonObj.getString("GENRE"));
                    map.put("ID",jsonObj.getString("ID"));
                    map.put("Lien", jsonObj.getString("LIEN"));
                    // The logo path becomes a URL path: "./img/a b.jpg" turns into
                    // "/img/a%20b.jpg", with every match replaced.
                    map.put("Url", jsonObj.getString("LOGO").replace("./","/").replace(" ","%20"));
                    // A suggestion whose row lacks a field is left out.
                    filmsuggest.add(map);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // Redraws the grid once all rows are in, then scrolls to the top again.
        lstChainesAdpater.notifyDataSetChanged();
        scrollFilms.fullScroll(View.FOCUS_UP);
        scrollFilms.smoothScrollTo(0,0);
        // Initial focus goes to the launch button.
        btLancer.setFocusableInTouchMode(true);
        btLancer.setSelected(true);
        btLancer.requestFocus();
    }
    public static String formatDuration(long durationInSeconds) {
        // Splits the absolute seconds into hours, minutes and seconds, then restores the sign:
        // 3725 gives "1h:02m:05s" and -90 gives "-0h:01m:30s".
        long absSeconds = Math.abs(durationInSeconds);
        String positive = String.format(
                "%dh:%02dm:%02ds",
                absSeconds / 3600,
                (absSeconds % 3600) / 60,
                absSeconds % 60);
        return durationInSeconds < 0 ? "-" + positive : positive;
    }
    /**
     * Fetches suggestions in the background with fewer fields than onCreate's loop, then publishes
     * once so the grid is redrawn on the UI thread.
     */
    private class GetListSuggestion extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            lstChainesAdpater.notifyDataSetChanged();
           scrollFilms.fullScroll(View.FOCUS_UP);
            scrollFilms.smoothScrollTo(0,0);
            btLancer.setFocusableInTouchMode(true);
            btLancer.setSelected(true);

        }


        @Override
        protected Void doInBackground(Void... coms) {
            JSONArray myJson = new WebService().ListFilmsSuggestions((String) films.get("ID"));
            if (myJson != null) {
                //process the JSON here
                for (int i = 0; i < myJson.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject jsonObj = myJson.getJSONObject(i);
                        map.put("Chaine", jsonObj.getString("FILMS"));
                        map.put("NOM", jsonObj.getString("FILMS"));
                        map.put("DESCRIPTION", jsonObj.getString("DESCRIPTION"));
                        map.put("ID",jsonObj.getString("ID"));
                        map.put("Lien", jsonObj.getString("LIEN"));
                        map.put("Url", jsonObj.getString("LOGO").replace("./","/").replace(" ","%20"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here a row is added even when reading it throws, holding only the keys put
                    // before the failure.
                    filmsuggest.add(map);
                }

            }
            // One progress update after the loop runs onProgressUpdate on the UI thread.
            publishProgress(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (Player!=null){
            if (Player.isPlaying()){
                Player.stop();
            }
        }
        if (myTask!=null){
            myTask.cancel(true);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trailer player is released with the screen.
        Player.release();
    }
    // Waits a few seconds, then plays the trailer automatically unless playback was already started
    private class ShowBA extends AsyncTask<Void, Integer, Void> {


        Boolean NewMess=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            layoutVideoBA.setVisibility(View.GONE);
            layoutDetailFilm.setVisibility(View.VISIBLE);
        }


        @Override
        protected Void doInBackground(Void... coms) {
            try {
                // Five seconds is the wait before autoplay.
                Thread.sleep(5000);
                return null;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Autoplays only when there is a trailer URL and btLaunch is still false, meaning the
            // user has launched neither the trailer nor the film.
            if (!films.get("BA").toString().equals("") && !btLaunch)  {
                Player.release();
                Player = new ExoPlayer.Builder(getApplicationContext()).build();
                Video.setControllerShowTimeoutMs(1000);
                Video.setPlayer(Player);
                Video.setVisibility(View.VISIBLE);
                MediaItem media = new MediaItem.Builder().setUri(films.get("BA").toString()).setMimeType("application/mp4").build();
                // This path plays the trailer through a ProgressiveMediaSource built with a
                // DefaultDataSource factory, while the button sets a MediaItem directly.
                DefaultDataSource.Factory factory = new DefaultDataSource.Factory(getApplicationContext());
                ProgressiveMediaSource mediaSource= new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(films.get("BA").toString()));
                Player.setMediaSource(mediaSource);
                Player.prepare();
                Player.setPlayWhenReady(true);
                Video.hideController();
                // This end listener restores the details and the button label but leaves btLaunch
                // alone, since it was false when autoplay began.
                Player.addListener(new Player.Listener() {

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                        if (playbackState == Player.STATE_ENDED) {
                            layoutVideoBA.setVisibility(View.GONE);
                            layoutDetailFilm.setVisibility(View.VISIBLE);
                            btBA.setText("Bande annonce");
                        }
                    }
                });
                layoutVideoBA.setVisibility(View.VISIBLE);
                layoutDetailFilm.setVisibility(View.GONE);
                // The label switches to "Fermer" to match the close action the button handler
                // takes while the trailer plays.
                btBA.setText("Fermer");
            }
        }
    }

}
