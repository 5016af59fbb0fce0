/*
 * Shows up to four live HLS channels at once in a mosaic, with one channel's sound on and the rest
 * muted. On creation it fetches the user's channel list from a web service and fills a grid where
 * the user checks at most four channels. The launch button builds one ExoPlayer per checked
 * channel, in list order, and binds it to the matching tile. A tap or a left key press then opens
 * menus to change the selection or choose which tile is heard. The check flags stored in the
 * shared channel list drive the grid highlight, the players started and the sound list.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureMosaique extends Activity {
    /**
     * Video tiles paired by index with mp1 to mp4; a tile is shown only when LaunchStreams gives
     * it a player.
     */
    StyledPlayerView vd1;
    StyledPlayerView vd2;
    StyledPlayerView vd3;
    StyledPlayerView vd4;
    /**
     * Players for the tiles, null until the first launch. The sound list maps its position k to
     * the k-th player, so this order must match the order in which checked channels are read from
     * chaines.
     */
    ExoPlayer mp1;
    ExoPlayer mp2;
    ExoPlayer mp3;
    ExoPlayer mp4;
    GridView lstChaines;
    GridView lstChaineSon;
    /**
     * One map per channel with the keys Chaine, NOM, ID, Lien, Cocher, IDEPG and Url. Cocher is a
     * mutable Boolean shared by the grid adapter, the click handler, LaunchStreams and the sound
     * lists.
     */
    ArrayList<HashMap<String, Object>> chaines;
    /**
     * Checked subset of chaines, rebuilt each time the sound list opens. It keeps chaines order,
     * so its position k is the k-th launched stream.
     */
    ArrayList<HashMap<String, Object>> chainesselect;
    SimpleAdapter mSchedule;
    SimpleAdapter mScheduleSelect;
    LinearLayout lnChaine1;
    LinearLayout lnChaine2;
    LinearLayout lnCheckChaines;
    LinearLayout lnChoix;
    LinearLayout lnSonChaine;
    Button btLancer;
    Button btChangeChaines;
    Button btSonChaine;
    /**
     * Links of checked channels, rebuilt from the Cocher flags both when counting selections and
     * when launching.
     */
    List<String> Urls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.lecturemosaique));
        // The channel list is fetched synchronously here, so onCreate waits for the web service
        // before the views are filled.
        WebService ws = new WebService();
        lstChaines = (GridView) findViewById(R.id.gridViewChaines);
        lnChoix=(LinearLayout) findViewById(R.id.lnChoix);
        btChangeChaines=(Button) findViewById(R.id.btChangeChaine);
        btSonChaine=(Button) findViewById(R.id.btChangeSon);
        // Query built from the Pays extra of the launching intent (empty string if absent), the
        // login and the device id held on MainActivity.
        JSONArray jsonlist = ws.callArrayWS("WS_ListChainesByUser.php", "pays=" + getIntent().getExtras().getString("Pays","") + "&user=" +MainActivity.login+"&UUID="+MainActivity.device_id);
        chaines = new ArrayList<HashMap<String, Object>>();
        chainesselect=new ArrayList<HashMap<String, Object>>();
        vd1 = (StyledPlayerView) findViewById(R.id.vd1);
        vd2 = (StyledPlayerView) findViewById(R.id.vd2);
        vd3 = (StyledPlayerView) findViewById(R.id.vd3);
        vd4 = (StyledPlayerView) findViewById(R.id.vd4);
        lnChaine1=(LinearLayout)findViewById(R.id.lnchaine1);
        lnChaine2=(LinearLayout)findViewById(R.id.lnchaine2);
        lstChaineSon=(GridView) findViewById(R.id.gridSoundChaine);
        lnSonChaine=(LinearLayout) findViewById(R.id.lnSonChaine);
        // The sound list starts hidden and the channel picker visible, so the first screen is
        // channel selection.
        lnSonChaine.setVisibility(View.GONE);
        btLancer=(Button)findViewById(R.id.btLancer);
        lnCheckChaines=(LinearLayout) findViewById(R.id.lnCheckChaines);
        lnCheckChaines.setVisibility(View.VISIBLE);
        // A null reply leaves chaines empty, which gives an empty grid and nothing to launch.
        if (jsonlist != null) {
            for (int i = 0; i < jsonlist.length(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                try {
                    JSONObject json_data = jsonlist.getJSONObject(i);
                    item.put("Chaine", json_data.getString("CHAINE"));
                    item.put("NOM",  json_data.getString("CHAINE"));
                    item.put("ID",  json_data.getString("ID"));
                    item.put("Lien",  json_data.getString("LIEN"));
                    item.put("Cocher",  false);
                    item.put("IDEPG",  json_data.getString("IDEPG"));
                    // The LOGO path is made absolute on the portal host: "./" becomes "/" and
                    // spaces become %20, so "./logos/a b.png" is appended as "/logos/a%20b.png".
                    item.put("Url",   "https://www.media-portal.example"+json_data.getString("LOGO").replace("./","/").replace(" ","%20"));
                    // A channel whose record lacks a field is left out.
                    chaines.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

         // Grid adapter binding each channel's name, logo and check state; getView reads chaines
         // directly, so notifyDataSetChanged must follow any change to a Cocher flag.
         mSchedule = new SimpleAdapter(this, chaines,
                R.layout.lignechainemosaique, new String[]{"NOM"}, new int[]{
                R.id.txChaine}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                HashMap<String, Object> map2 = new HashMap<String, Object>();
                // The row's map is read by position from chaines, which backs this adapter, so
                // positions line up.
                map2 = chaines.get(position);
                ImageView cocher=(ImageView) v.findViewById(R.id.imcocher);
                ImageView imLogo=(ImageView) v.findViewById(R.id.imLogo);
                TextView txChaine=(TextView) v.findViewById(R.id.txChaine);
                // Logo loaded asynchronously into the row; the space replacement repeats the one
                // done when the URL was built.
                Picasso.with(getApplicationContext())
                        .load(map2.get("Url").toString().replace(" ", "%20")).into(imLogo);
                // The check icon is never shown; the selection is shown only by the row colour.
                cocher.setVisibility(View.GONE);
                txChaine.setText(map2.get("NOM").toString());
                // Checked rows turn yellow, unchecked rows white; both branches set the text
                // colour so recycled views do not keep a stale colour.
                if ((Boolean)map2.get("Cocher")) {
                    v.setBackgroundColor(getResources().getColor(R.color.yellow));
                    txChaine.setTextColor(getResources().getColor(R.color.noir));
                }
                else
                {
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                    txChaine.setTextColor(getResources().getColor(R.color.noir));

                }

                return v;
            }
        };
        // Hides the picker and starts the streams for whatever is checked at that moment.
        btLancer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                lnCheckChaines.setVisibility(View.GONE);
                LaunchStreams();
            }
        });
        // Opens the sound list: hides the menu, then lists only the checked channels so each
        // position matches a running player.
        btSonChaine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
              lnChoix.setVisibility(View.INVISIBLE);
                lnSonChaine.setVisibility(View.VISIBLE);
                // Cleared first so that repeated openings do not stack duplicates.
                chainesselect.clear();
                for (int i = 0; i < chaines.size(); i++) {
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2 = chaines.get(i);

                    if ((Boolean)map2.get("Cocher")) {
                        chainesselect.add(map2);
                    }


                }
                 // This list has no highlight, since every row here is already a checked channel.
                 mScheduleSelect = new SimpleAdapter(getApplicationContext(), chainesselect,
                        R.layout.lignechainemosaique, new String[]{"NOM"}, new int[]{
                        R.id.txChaine}) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);

                        HashMap<String, Object> map2 = new HashMap<String, Object>();
                        map2 = chainesselect.get(position);
                        ImageView cocher=(ImageView) v.findViewById(R.id.imcocher);
                        ImageView imLogo=(ImageView) v.findViewById(R.id.imLogo);
                        TextView txChaine=(TextView) v.findViewById(R.id.txChaine);
                        Picasso.with(getApplicationContext())
                                .load(map2.get("Url").toString().replace(" ", "%20")).into(imLogo);
                        cocher.setVisibility(View.GONE);
                        txChaine.setText(map2.get("NOM").toString());

                        return v;
                    }
                };
                lstChaineSon.setAdapter(mScheduleSelect);
                lstChaineSon.requestFocus();
                // Position k unmutes player k and mutes the others; e.g. a tap on the third row
                // sets mp3 to 1 and mp1, mp2 and mp4 to 0. Null checks skip tiles that were never
                // started.
                lstChaineSon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Only positions 0 to 3 are handled, matching the four-channel limit.
                        switch(position) {
                            case 0 :
                                if (mp1!= null)
                                    mp1.setVolume(1);
                                if (mp2!= null)
                                    mp2.setVolume(0);
                                if (mp3!= null)
                                    mp3.setVolume(0);
                                if (mp4!= null)
                                    mp4.setVolume(0);
                                break;
                            case 1 :
                                if (mp1!= null)
                                    mp1.setVolume(0);
                                if (mp2!= null)
                                    mp2.setVolume(1);
                                if (mp3!= null)
                                    mp3.setVolume(0);
                                if (mp4!= null)
                                    mp4.setVolume(0);
                                break;
                            case 2 :
                                if (mp1!= null)
                                    mp1.setVolume(0);
                                if (mp2!= null)
                                    mp2.setVolume(0);
                                if (mp3!= null)
                                    mp3.setVolume(1);
                                if (mp4!= null)
                                    mp4.setVolume(0);
                                break;
                            case 3 :
                                if (mp1!= null)
                                    mp1.setVolume(0);
                                if (mp2!= null)
                                    mp2.setVolume(0);
                                if (mp3!= null)
                                    mp3.setVolume(0);
                                if (mp4!= null)
                                    mp4.setVolume(1);
                                break;
                        }
                        // The list closes after a choice, which lets a tap or the left key reopen
                        // the menus.
                        lnSonChaine.setVisibility(View.GONE);

                    }
                });

            }
        });
        // Restarts selection from scratch: every check is cleared and the picker is shown again,
        // while the current players keep running until the next launch.
        btChangeChaines.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                lnChoix.setVisibility(View.INVISIBLE);
                lnCheckChaines.setVisibility(View.VISIBLE);
                for (int i = 0; i < chaines.size(); i++) {
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2 = chaines.get(i);
                    // The same map objects are modified in place, so the grid adapter sees the
                    // reset.
                    map2.put("Cocher", false);


                }
                // Required so the grid repaints the rows white after the flags are cleared.
                mSchedule.notifyDataSetChanged();
                lstChaines.requestFocus();
                // Focus and selection move to the first channel for remote-control navigation.
                lstChaines.setSelection(0);
            }
        });


        lstChaines.setAdapter(mSchedule);
        lstChaines.requestFocus();
        // A click toggles the channel's check; checking is refused once four are already checked.
        lstChaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2 = chaines.get(position);
                // Counts the currently checked channels before the toggle is applied.
                Urls = new ArrayList<String>();
                for (int i = 0; i < chaines.size(); i++)
                {
                    HashMap<String, Object> map3 = new HashMap<String, Object>();
                    map3 = chaines.get(i);
                     if ((Boolean) map3.get("Cocher") == true){Urls.add(map3.get("Lien").toString());}
                }
                map2=chaines.get(position);
                // Example: with three checked, Urls.size() is 3, so a fourth is accepted; with
                // four checked, a click on an unchecked channel changes nothing. Unchecking is
                // always allowed.
                if (!((Boolean)map2.get("Cocher"))) {
                    if (Urls.size()<4) {
                        map2.put("Cocher", true);
                    }
                }
                else
                {
                    map2.put("Cocher", false);
                }
                // Repaints the grid so the new highlight appears.
                mSchedule.notifyDataSetChanged();



            }
        });
    }

    /**
     * Stops and releases any running players, reads the checked links in chaines order, then picks
     * the layout by count. With fewer than three it hides lnChaine2 and fills vd1 and vd2. With
     * three or four it shows lnChaine2 and fills vd1 up to vd4. Link i goes to player i+1, and
     * only the first tile is given sound.
     */
    public void LaunchStreams()
    {
        // Rebuilt from the flags so that the launch reflects the current check state.
        Urls = new ArrayList<String>();
        if (mp1 != null) {
            mp1.stop();
            mp1.release();
            // Each tile that held a player is hidden here. The branch below shows again just the
            // tiles it fills.
            vd1.setVisibility(View.GONE);
        }
        if (mp2 != null) {
            mp2.stop();
            mp2.release();
            vd2.setVisibility(View.GONE);
        }
        if (mp3 != null) {
            mp3.stop();
            mp3.release();
            vd3.setVisibility(View.GONE);
        }
        if (mp4 != null) {
            mp4.stop();
            mp4.release();
            vd4.setVisibility(View.GONE);
        }
        for (int i = 0; i < chaines.size(); i++)
        {
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2 = chaines.get(i);
            if ((Boolean) map2.get("Cocher") == true){Urls.add(map2.get("Lien").toString());}
        }
        // Example: two checked gives vd1 with sound and vd2 muted, with the second row hidden;
        // three checked shows the second row and fills vd1 to vd3. With zero checked the row is
        // hidden and no player starts.
        if(Urls.size()<3)
        {
            lnChaine2.setVisibility(View.GONE);
            for (int i = 0; i < Urls.size(); i++)
            {
                switch(i)
                {
                    case 0:
                        Uri videoUri = Uri.parse(Urls.get(i));
                        DefaultHttpDataSource.Factory dataSourceFactory =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        // Each stream is read as HLS over an HTTP data source that follows
                        // redirects between http and https.
                        MediaSource hlsMediaSource =
                                new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        // Built on the application context, so the player is not tied to the view
                        // hierarchy; onDestroy releases it.
                        mp1 = new ExoPlayer.Builder(getApplicationContext()).build();
                        vd1.setControllerShowTimeoutMs(2000);
                        vd1.setPlayer(mp1);
                        mp1.setMediaSource(hlsMediaSource);
                        vd1.postInvalidateDelayed(100L);
                        vd1.requestFocus();
                        vd1.setVisibility(View.VISIBLE);
                        // Controls are disabled and never auto-shown, so the tiles show video
                        // only; touch and key handling is done by the activity.
                        vd1.setUseController(false);
                        vd1.setShowShuffleButton(false);
                        vd1.setShowSubtitleButton(false);
                        vd1.setControllerAutoShow(false);

                        mp1.setMediaSource(hlsMediaSource);
                        // prepare must come after the media source is set; play then starts as
                        // soon as the stream has buffered.
                        mp1.prepare();
                        mp1.play();
                        break;

                    case 1:
                        DefaultHttpDataSource.Factory dataSourceFactory2 =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        MediaSource hlsMediaSource2 =
                                new HlsMediaSource.Factory(dataSourceFactory2).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        mp2 = new ExoPlayer.Builder(getApplicationContext()).build();
                        vd2.setControllerShowTimeoutMs(2000);
                        vd2.setPlayer(mp2);
                        mp2.setMediaSource(hlsMediaSource2);
                        // Only the first tile starts with sound; the sound list can move it later.
                        mp2.setVolume(0f);
                        vd2.postInvalidateDelayed(100L);
                        vd2.requestFocus();
                        vd2.setVisibility(View.VISIBLE);
                        vd2.setUseController(false);
                        vd2.setShowShuffleButton(false);
                        vd2.setShowSubtitleButton(false);
                        vd2.setControllerAutoShow(false);

                        mp2.setMediaSource(hlsMediaSource2);
                        mp2.prepare();
                        mp2.play();
                        break;

                }



            }

        }
        else
        {
            // Three or more streams need the second row, so it is shown before filling the tiles.
            lnChaine2.setVisibility(View.VISIBLE);
            for (int i = 0; i < Urls.size(); i++)
            {
                switch(i) {
                    case 0:
                        Uri videoUri = Uri.parse(Urls.get(i));
                        DefaultHttpDataSource.Factory dataSourceFactory =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        MediaSource hlsMediaSource =
                                new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        mp1 = new ExoPlayer.Builder(getApplicationContext()).build();
                        // Sound is set explicitly on the first tile so that a relaunch starts with
                        // it audible.
                        mp1.setVolume(1f);
                        vd1.setControllerShowTimeoutMs(2000);
                        vd1.setPlayer(mp1);
                        mp1.setMediaSource(hlsMediaSource);
                        vd1.postInvalidateDelayed(100L);
                        vd1.requestFocus();
                        vd1.setVisibility(View.VISIBLE);
                        vd1.setUseController(false);
                        vd1.setShowShuffleButton(false);
                        vd1.setShowSubtitleButton(false);
                        vd1.setControllerAutoShow(false);

                        mp1.setMediaSource(hlsMediaSource);
                        mp1.prepare();
                        mp1.play();
                        break;

                    case 1:
                        DefaultHttpDataSource.Factory dataSourceFactory2 =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        MediaSource hlsMediaSource2 =
                                new HlsMediaSource.Factory(dataSourceFactory2).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        mp2 = new ExoPlayer.Builder(getApplicationContext()).build();
                        mp2.setVolume(0f);
                        vd2.setControllerShowTimeoutMs(2000);
                        vd2.setPlayer(mp2);
                        mp2.setMediaSource(hlsMediaSource2);
                        vd2.postInvalidateDelayed(100L);
                        vd2.requestFocus();
                        vd2.setVisibility(View.VISIBLE);
                        vd2.setUseController(false);
                        vd2.setShowShuffleButton(false);
                        vd2.setShowSubtitleButton(false);
                        vd2.setControllerAutoShow(false);

                        mp2.setMediaSource(hlsMediaSource2);
                        mp2.prepare();
                        mp2.play();
                        break;

                    case 2:
                        DefaultHttpDataSource.Factory dataSourceFactory3 =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        MediaSource hlsMediaSource3 =
                                new HlsMediaSource.Factory(dataSourceFactory3).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        mp3 = new ExoPlayer.Builder(getApplicationContext()).build();
                        // Tiles three and four start muted, like tile two.
                        mp3.setVolume(0f);
                        vd3.setControllerShowTimeoutMs(2000);
                        vd3.setPlayer(mp3);
                        mp3.setMediaSource(hlsMediaSource3);
                        vd3.postInvalidateDelayed(100L);
                        vd3.requestFocus();
                        vd3.setVisibility(View.VISIBLE);
                        vd3.setUseController(false);
                        vd3.setShowShuffleButton(false);
                        vd3.setShowSubtitleButton(false);
                        vd3.setControllerAutoShow(false);

                        mp3.setMediaSource(hlsMediaSource3);
                        mp3.prepare();
                        mp3.play();
                        break;
                    case 3:
                        DefaultHttpDataSource.Factory dataSourceFactory4 =
                                new DefaultHttpDataSource.Factory()
                                        .setAllowCrossProtocolRedirects(true);
                        MediaSource hlsMediaSource4 =
                                new HlsMediaSource.Factory(dataSourceFactory4).createMediaSource(MediaItem.fromUri(Urls.get(i)));
                        mp4 = new ExoPlayer.Builder(getApplicationContext()).build();
                        mp4.setVolume(0f);
                        vd4.setControllerShowTimeoutMs(2000);
                        vd4.setPlayer(mp4);
                        mp4.setMediaSource(hlsMediaSource4);
                        vd4.postInvalidateDelayed(100L);
                        vd4.requestFocus();
                        vd4.setVisibility(View.VISIBLE);
                        vd4.setUseController(false);
                        vd4.setShowShuffleButton(false);
                        vd4.setShowSubtitleButton(false);
                        vd4.setControllerAutoShow(false);

                        mp4.setMediaSource(hlsMediaSource4);
                        mp4.prepare();
                        mp4.play();
                        break;

                }



            }
        }
    }
    /**
     * A touch release while the mosaic is playing, with both pickers closed, shows the option menu
     * and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:


                // The check on lnChoix keeps a release from acting again when the menu is already
                // open.
                if ((lnCheckChaines.getVisibility()==View.GONE) && (lnSonChaine.getVisibility()==View.GONE) && (lnChoix.getVisibility()!=View.VISIBLE))
                {

                    lnChoix.setVisibility(View.VISIBLE);;
                    return true;
                }
            // When the condition fails, the release falls through to the default handling.
            default:
                return super.onTouchEvent(event);
        }
    }
    /**
     * Handles remote keys over the mosaic: the center key is swallowed on release, and the left
     * key opens the sound list directly.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Only applies while both pickers are closed, so the center key still selects items in
            // the grids.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Only the release is consumed; with no break, any other center event continues
                // into the left-key case below.
                if ((lnCheckChaines.getVisibility()==View.GONE) && (lnSonChaine.getVisibility()==View.GONE))
                    if (event.getAction() ==
                            KeyEvent.ACTION_UP) {
                        return true;
                    }
            // Builds the same sound list as the sound button, skipping the menu; only acts on
            // release and only while both pickers are closed.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ((lnSonChaine.getVisibility()==View.GONE) && (lnCheckChaines.getVisibility()==View.GONE))
                    if (event.getAction() ==
                            KeyEvent.ACTION_UP) {
                        lnSonChaine.setVisibility(View.VISIBLE);
                        // Cleared before refilling so that positions stay aligned with the
                        // players.
                        chainesselect.clear();
                        for (int i = 0; i < chaines.size(); i++) {
                            HashMap<String, Object> map2 = new HashMap<String, Object>();
                            map2 = chaines.get(i);

                            if ((Boolean)map2.get("Cocher")) {
                                chainesselect.add(map2);
                            }


                        }
                        // The activity itself is passed as the context here, while the button path
                        // passes the application context; the row binding is the same.
                        mScheduleSelect = new SimpleAdapter(this, chainesselect,
                                R.layout.lignechainemosaique, new String[]{"NOM"}, new int[]{
                                R.id.txChaine}) {
                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);

                                HashMap<String, Object> map2 = new HashMap<String, Object>();
                                map2 = chainesselect.get(position);
                                ImageView cocher=(ImageView) v.findViewById(R.id.imcocher);
                                ImageView imLogo=(ImageView) v.findViewById(R.id.imLogo);
                                TextView txChaine=(TextView) v.findViewById(R.id.txChaine);
                                Picasso.with(getApplicationContext())
                                        .load(map2.get("Url").toString().replace(" ", "%20")).into(imLogo);
                                cocher.setVisibility(View.GONE);
                                txChaine.setText(map2.get("NOM").toString());

                                return v;
                            }
                        };
                        lstChaineSon.setAdapter(mScheduleSelect);
                        lstChaineSon.requestFocus();
                        // Same position-to-player volume mapping as the sound button's list.
                        lstChaineSon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                switch(position) {
                                    case 0 :
                                        if (mp1!= null)
                                            mp1.setVolume(1);
                                        if (mp2!= null)
                                            mp2.setVolume(0);
                                        if (mp3!= null)
                                            mp3.setVolume(0);
                                        if (mp4!= null)
                                            mp4.setVolume(0);
                                        break;
                                    case 1 :
                                        if (mp1!= null)
                                            mp1.setVolume(0);
                                        if (mp2!= null)
                                            mp2.setVolume(1);
                                        if (mp3!= null)
                                            mp3.setVolume(0);
                                        if (mp4!= null)
                                            mp4.setVolume(0);
                                        break;
                                    case 2 :
                                        if (mp1!= null)
                                            mp1.setVolume(0);
                                        if (mp2!= null)
                                            mp2.setVolume(0);
                                        if (mp3!= null)
                                            mp3.setVolume(1);
                                        if (mp4!= null)
                                            mp4.setVolume(0);
                                        break;
                                    case 3 :
                                        if (mp1!= null)
                                            mp1.setVolume(0);
                                        if (mp2!= null)
                                            mp2.setVolume(0);
                                        if (mp3!= null)
                                            mp3.setVolume(0);
                                        if (mp4!= null)
                                            mp4.setVolume(1);
                                        break;
                                }
                                lnSonChaine.setVisibility(View.GONE);

                            }
                        });

                        // Consumed so the left key does not also move focus.
                        return true;
                    }
        }
        // All other keys, and events not consumed above, go to normal dispatch.
        return super.dispatchKeyEvent(event);
    }
    /**
     * Releases every player that was created so that decoders and network connections are freed
     * when the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp1 != null) {
            mp1.stop();
            mp1.release();
        }
        if (mp2 != null) {
            mp2.stop();
            mp2.release();
        }
        if (mp3 != null) {
            mp3.stop();
            mp3.release();
        }
        if (mp4!= null) {
            mp4.stop();
            mp4.release();
        }
    }
}
