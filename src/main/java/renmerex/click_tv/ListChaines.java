/*
 * Shows a catalogue of live channels, radios, films or series loaded from the WebService, and
 * opens the matching detail, replay or player screen when an entry is picked. onCreate reads the
 * intent extras, picks a layout from the typefilm value, loads the JSON list and turns each object
 * into a HashMap. Each map goes into two lists: a full backup and the list the adapter shows,
 * which the search box rebuilds from the backup. It then attaches a click handler suited to the
 * content type. In the channel list modes, picking an entry fetches a per-user stream link in an
 * AsyncTask and previews it in a VideoView, fills an EPG panel with the current and next
 * programme, and a TacheAsynchrone hides that panel ten seconds later. onPause and onResume share
 * a disconnect flag in the CLICKTV preferences, so leaving the app logs the session out and coming
 * back reconnects it or returns to the Login screen.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChaines extends Activity {
    SharedPreferences.Editor editor;
    /**
     * Preference file CLICKTV holds the grid mode, the stored login and password, the boxandroid
     * setting and the disconnect flag written in onPause and read in onResume.
     */
    SharedPreferences preferences;
    private int[] colors = {Color.parseColor("#242c39"), Color.parseColor("#000308")};
    ListView lsChaines;
    GridView gridchaines;
    RecyclerView mRecyclerChaines;
    RecyclerView.Adapter mAdapter;
    /**
     * An empty Pays marks a radio list: click handlers then pass Radio true and NOM and never read
     * IDEPG. device_id receives the ANDROID_ID that onResume sends when reconnecting.
     */
    String Pays, device_id;
    ListPaysAdapter lstChainesAdpater;

    String Replay;
    /**
     * Stream link of the last fetched entry, written by every background lookup and read later by
     * onPostExecute, onPrepared and the full-screen buttons, so it holds whichever lookup finished
     * last.
     */
    String Url;
    ProgressDialog pDialog;
    /**
     * Every entry loaded from the server, never filtered; the search watchers rebuild chaines from
     * it.
     */
    ArrayList<HashMap<String, Object>> chainessauv;
    /**
     * Entries currently shown; the adapters are built on this list, the search code only clears
     * and refills it before notifyDataSetChanged, and click handlers index it by adapter position.
     */
    ArrayList<HashMap<String, Object>> chaines;
    SimpleAdapter mSchedule;
    JSONArray ListChaines;
    ImageButton btFullScreen;
    /**
     * Content type from the typefilm extra: 1 opens film details, 3 series details, 0 and 2
     * channel players. It is compared with equals everywhere, so the caller must supply it.
     */
    String TypePays = null;
    String IDCat;
    VideoView Video;
    Button btPleinEcran;
    ProgressBar pgLauchChaine, pgTime;
    LinearLayout lnEPG;
    ImageView imEmission;
    TextView txTitre, txDescription, txHeureDebut, txHeureFin, txCat, txASuivre;
    Button btVoirProg;
    /**
     * Entry last selected or clicked in the list modes; the full-screen buttons read its ID, so
     * they need an earlier selection.
     */
    HashMap<String, Object> video = null;
    EditText Recherche;
    String Langue;
    Boolean isTvBox = false;
    /**
     * Stays false until the first load ends in TV box list mode; while false, a click previews the
     * channel in place instead of opening the player.
     */
    boolean loadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null extras bundle is required, because pays, lang and replay are read from
        // getExtras() directly; each of these three falls back to an empty string when its key is
        // absent.
        Bundle extra = getIntent().getExtras();
        Pays = getIntent().getExtras().getString("pays", "");
        Langue = getIntent().getExtras().getString("lang", "");
        TypePays = extra != null ? extra.getString("typefilm") : "";
        Replay = getIntent().getExtras().getString("replay", "");
        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
        editor = preferences.edit();
        // Grid mode is stored as true and committed before any read, so every later modegrille
        // check in this method sees true.
        editor.putBoolean("modegrille", true);
        editor.commit();
        if (preferences.getBoolean("boxandroid", false)) {
            isTvBox = true;
        }
        // The TV box layout stays disabled whatever the preference says
        isTvBox = false;
        // Films: a grid with a search box whose hint comes from the searchfilms string resource,
        // looked up by name at run time.
        if (TypePays.equals("1")) {

            setContentView(R.layout.gridfilms);
            Recherche = findViewById(R.id.edtRechChaine);
            if (TypePays.equals("1")) {
                String name = "searchfilms";
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so
                // the named string resource must exist.
                int res = getResources().getIdentifier(name, "string", getPackageName());
                String nametva = getResources().getString(res);
                Recherche.setHint(nametva);
            }
            // Focus goes straight to the search box so typing filters at once.
            Recherche.requestFocus();

            Recherche.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on each change: an empty query restores the whole backup, otherwise
                    // it keeps entries whose NOM contains the query ignoring case. For example,
                    // "ra" matches "Radio X" because both become upper case, "RA" inside "RADIO
                    // X".
                    int nbCar = Recherche.getText().toString().length();
                    HashMap<String, Object> item;
                    if (nbCar <= 0) {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {

                            item = chainessauv.get(x);
                            chaines.add(item);
                        }

                    } else {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {
                            item = chainessauv.get(x);
                            // NOM holds the CHAINE value copied during parsing.
                            String val = item.get("NOM").toString();
                            if (val.toUpperCase().contains(Recherche.getText().toString().toUpperCase())) {
                                chaines.add(item);

                            }
                        }
                    }
                    // lstChainesAdpater is assigned later in onCreate, before any text can be
                    // typed, so it is set when this runs.
                    lstChainesAdpater.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else if (TypePays.equals("2"))
            setContentView(R.layout.gridchaines);
        else if (TypePays.equals("3")) {
            // Series: the same grid-and-search setup with the searchseries hint.
            setContentView(R.layout.gridseries);
            Recherche = findViewById(R.id.edtRechChaine);
            if (TypePays.equals("3")) {
                String name = "searchseries";
                int res = getResources().getIdentifier(name, "string", getPackageName());
                String nametva = getResources().getString(res);
                Recherche.setHint(nametva);
                Recherche.requestFocus();
            }
            // Rebuilds chaines from chainessauv on every change, exactly as the film search does.
            Recherche.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int nbCar = Recherche.getText().toString().length();
                    HashMap<String, Object> item;
                    if (nbCar <= 0) {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {

                            item = chainessauv.get(x);
                            chaines.add(item);
                        }

                    } else {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {
                            item = chainessauv.get(x);
                            String val = item.get("NOM").toString();
                            if (val.toUpperCase().contains(Recherche.getText().toString().toUpperCase())) {
                                chaines.add(item);

                            }
                        }
                    }
                    lstChainesAdpater.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (preferences.getBoolean("modegrille", false)) {
            // Other types while grid mode is set: the channel grid with its search box, hidden
            // when the type is films.
            setContentView(R.layout.gridchaines);
            Recherche = findViewById(R.id.edtRechChaine);
            if (TypePays.equals("1")) {
                String name = "searchfilms";
                int res = getResources().getIdentifier(name, "string", getPackageName());
                String nametva = getResources().getString(res);
                Recherche.setHint(nametva);
                Recherche.setVisibility(View.GONE);
            }
            // Same case-insensitive NOM filter as the film and series grids.
            Recherche.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int nbCar = Recherche.getText().toString().length();
                    HashMap<String, Object> item;
                    if (nbCar <= 0) {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {

                            item = chainessauv.get(x);
                            chaines.add(item);
                        }

                    } else {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {
                            item = chainessauv.get(x);
                            String val = item.get("NOM").toString();
                            if (val.toUpperCase().contains(Recherche.getText().toString().toUpperCase())) {
                                chaines.add(item);

                            }
                        }
                    }
                    lstChainesAdpater.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (isTvBox) {
            // TV box layout: a vertical channel list beside a preview VideoView and an EPG panel
            // with title, description, times, category, progress and the next programme.
            setContentView(R.layout.activity_newlistchaines);
            lnEPG = findViewById(R.id.lnepg);
            imEmission = findViewById(R.id.imEmission);
            txTitre = findViewById(R.id.txTitre);
            txDescription = findViewById(R.id.txDescription);
            txHeureDebut = findViewById(R.id.txHeudeDebut);
            txCat = findViewById(R.id.txCat);
            txHeureFin = findViewById(R.id.txHeudeFin);
            txASuivre = findViewById(R.id.txASuivre);
            btVoirProg = findViewById(R.id.btProgramme);
            pgTime = findViewById(R.id.pgTime);
            Recherche = findViewById(R.id.edtRechChaine);
            if (TypePays.equals("1")) {
                String name = "searchfilms";
                int res = getResources().getIdentifier(name, "string", getPackageName());
                String nametva = getResources().getString(res);
                Recherche.setHint(nametva);
                Recherche.setVisibility(View.GONE);
            }
            // Same filter; the list modes share the chaines list with their adapters too.
            Recherche.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int nbCar = Recherche.getText().toString().length();
                    HashMap<String, Object> item;
                    if (nbCar <= 0) {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {

                            item = chainessauv.get(x);
                            chaines.add(item);
                        }

                    } else {
                        chaines.clear();
                        for (int x = 0; x < chainessauv.size(); x++) {
                            item = chainessauv.get(x);
                            String val = item.get("NOM").toString();
                            if (val.toUpperCase().contains(Recherche.getText().toString().toUpperCase())) {
                                chaines.add(item);

                            }
                        }
                    }
                    lstChainesAdpater.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Mobile layout: a horizontal RecyclerView of channels with the same preview and EPG
            // views; no search box is bound in this mode.
            setContentView(R.layout.activity_chainemobiles);
            lnEPG = findViewById(R.id.lnepg);
            imEmission = findViewById(R.id.imEmission);
            txTitre = findViewById(R.id.txTitre);
            txDescription = findViewById(R.id.txDescription);
            txHeureDebut = findViewById(R.id.txHeudeDebut);
            txCat = findViewById(R.id.txCat);
            txHeureFin = findViewById(R.id.txHeudeFin);
            txASuivre = findViewById(R.id.txASuivre);
            btVoirProg = findViewById(R.id.btProgramme);
            pgTime = findViewById(R.id.pgTime);


        }

        // Device identifier sent with the login in onResume when the session is reopened.
        device_id = Settings.Secure.getString(this.getBaseContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // Category filter passed to ListChaines; it is null when the extras bundle has no idcat
        // key.
        IDCat = extra != null ? extra.getString("idcat") : "";
        // Picks the grid id that matches the layout chosen above. Series reach the modegrille test
        // and use gridViewChaines, so the gridseries layout must contain that id.
        if (TypePays.equals("1"))
            gridchaines = findViewById(R.id.gridViewFilms);
        else if (TypePays.equals("2"))
            gridchaines = findViewById(R.id.gridViewChaines);
        else if (preferences.getBoolean("modegrille", false))
            gridchaines = findViewById(R.id.gridViewChaines);

        else {
            // List modes: the TV box uses a ListView with its full-screen button hidden, while
            // mobile uses a horizontal RecyclerView whose full-screen button stays invisible until
            // a stream is prepared.
            if (isTvBox) {
                lsChaines = findViewById(R.id.lstChaines);
                btPleinEcran = findViewById(R.id.btPleinEcran);
                btPleinEcran.setVisibility(View.GONE);
            } else {

                mRecyclerChaines = findViewById(R.id.recyclerchaine);
                // Content changes don't resize the RecyclerView itself, letting it skip a full
                // relayout when items change.
                mRecyclerChaines.setHasFixedSize(true);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerChaines.setLayoutManager(layoutManager);

                btFullScreen = findViewById(R.id.btPleinEcran);
                btFullScreen.setVisibility(View.INVISIBLE);
            }
            pgLauchChaine = findViewById(R.id.pgLauchChaine);
            // Tints the indeterminate loading spinner red by multiplying its colours.
            pgLauchChaine.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        // Both lists receive the same HashMap instances; only which maps each list holds differs.
        chaines = new ArrayList<HashMap<String, Object>>();
        chainessauv = new ArrayList<HashMap<String, Object>>();
        WebService WS = new WebService();
        HashMap<String, Object> item;
        Video = (VideoView) findViewById(R.id.videoTV);
        // Series without replay use ListSeries. A replay value of 1 asks ListChaines for replay
        // entries (last argument 1); anything else asks for live ones (0). For example, typefilm 3
        // with replay 1 goes to ListChaines.
        if (TypePays.equals("3") && (Replay.equals("0") || Replay.equals("")))

            ListChaines = WS.ListSeries("");

        else if (Replay.equals("1"))
            ListChaines = WS.ListChaines(Pays, TypePays, IDCat, "", Langue, "1");
        else
            ListChaines = WS.ListChaines(Pays, TypePays, IDCat, "", Langue, "0");

        // A null response leaves both lists empty, so the screen shows no entries.
        if (ListChaines != null) {
            JSONArray array = ListChaines;
            for (int x = 0; x < array.length(); x++) {
                // Each JSON object becomes one map. On a JSONException the map is still added
                // below, holding only the keys set before the failing field.
                item = new HashMap<>();
                JSONObject object = null;
                try {
                    object = array.getJSONObject(x);
                    item.put("Chaine", object.getString("CHAINE"));
                    item.put("NOM", object.getString("CHAINE"));
                    String url;
                    // Films and series keep detail fields and use LOGO as a full address. Channels
                    // and radios get a REPLAY int (0 when the key is absent) and a logo built on a
                    // fixed host.
                    if (TypePays.equals("1") || TypePays.equals("3")) {
                        item.put("DESCRIPTION", object.getString("DESCRIPTION"));
                        item.put("Replay", 0);
                        item.put("DATESORTIE", object.getString("DATE_SORTIE"));
                        item.put("CLASSIFICATION", object.getString("CLASSIFICATION"));
                        item.put("BA", object.getString("BA"));
                        item.put("VOST", object.getString("VOST"));
                        item.put("HD", object.getString("HD"));
                        item.put("AUDIOLANG", object.getString("AUDIOLANG"));
                        item.put("GENRE", object.getString("GENRE"));
                        url = object.getString("LOGO");
                    } else {
                        if (object.has("REPLAY"))
                            item.put("REPLAY", object.getInt("REPLAY"));
                        else
                            item.put("REPLAY", 0);
                        // Relative logo paths become absolute: each "./" turns into "/" and each
                        // space into %20, so "./img/my logo.png" becomes the host followed by
                        // "/img/my%20logo.png".
                        url = "https://www.streamhost.example" + object.getString("LOGO").replace("./", "/").replace(" ", "%20");

                    }
                    item.put("ID", object.getString("ID"));
                    item.put("Lien", object.getString("LIEN"));
                    // IDEPG is read only for channels with a country; radios and films or series
                    // carry no IDEPG key, and the click handlers read it only when Pays is not
                    // empty.
                    if (!TypePays.equals("1") && !TypePays.equals("3") && !Pays.equals(""))
                        item.put("IDEPG", object.getString("IDEPG"));

                    // The Url key stores the logo address, which clicks pass on as the LOGO extra.
                    item.put("Url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chainessauv.add(item);
                chaines.add(item);

            }


        }
        // TV box list mode: focus the first row and mark loading as finished, so clicks open the
        // player directly.
        if (isTvBox && !preferences.getBoolean("modegrille", false) && !TypePays.equals("1") && !TypePays.equals("2")) {
            lsChaines.setSelection(0);
            lsChaines.requestFocus();
            loadFinish = true;
        }
        // Creates the adapter and click handler for each content type; films and series use the
        // searchable grid.
        if (TypePays.equals("1")) {
            lstChainesAdpater = new ListPaysAdapter(this, chaines, true, false, false, false);
            gridchaines.setAdapter(lstChainesAdpater);
            gridchaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the filtered chaines list, so it matches the entry the grid
                    // shows.
                    HashMap<String, Object> ch = chaines.get(position);
                    Intent intent;
                    if (TypePays.equals("1")) {
                        // Film details receive the whole map (HashMap is Serializable) plus its
                        // link and the type.
                        intent = new Intent(ListChaines.this, DetailFilm.class);
                        intent.putExtra("lien", ch.get("Lien").toString());
                        intent.putExtra("typefilm", TypePays);
                        intent.putExtra("film", ch);
                        startActivity(intent);
                    } else {
                        if (Pays.equals(""))
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        else {
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                            intent.putExtra("REPLAY", (Integer) ch.get("REPLAY"));
                        }
                        if (!Replay.equals("0") && !Replay.equals(""))
                            intent = new Intent(ListChaines.this, ListDateReplay.class);

                        intent.putExtra("lien", ch.get("Lien").toString());
                        if (Pays.equals("")) {
                            intent.putExtra("Radio", true);
                            intent.putExtra("NOM", ch.get("NOM").toString());
                        } else {
                            intent.putExtra("IDEPG", ch.get("IDEPG").toString());
                            intent.putExtra("Radio", false);
                        }
                        intent.putExtra("LOGO", ch.get("Url").toString());
                        intent.putExtra("ID", ch.get("ID").toString());
                        intent.putExtra("Pays", Pays);
                        startActivity(intent);
                    }
                }
            });
        } else if (TypePays.equals("3")) {
            // Series grid: a tap opens DetailSerie with the whole map and its ID.
            lstChainesAdpater = new ListPaysAdapter(this, chaines, true, false, false, true);
            gridchaines.setAdapter(lstChainesAdpater);
            gridchaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> ch = chaines.get(position);
                    Intent intent;
                    if (TypePays.equals("3")) {
                        intent = new Intent(ListChaines.this, DetailSerie.class);
                        intent.putExtra("typefilm", TypePays);
                        intent.putExtra("serie", ch);
                        intent.putExtra("ID", ch.get("ID").toString());
                        startActivity(intent);
                    }
                }
            });
        } else if ((TypePays.equals("0") || TypePays.equals("2")) && preferences.getBoolean("modegrille", false)) {
            lstChainesAdpater = new ListPaysAdapter(this, chaines, false, false, false, false);
            gridchaines.setAdapter(lstChainesAdpater);
            gridchaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the tapped entry from the filtered list.
                    HashMap<String, Object> ch = chaines.get(position);
                    Intent intent;
                    if (TypePays.equals("1")) {
                        intent = new Intent(ListChaines.this, DetailFilm.class);
                        intent.putExtra("lien", ch.get("Lien").toString());
                        intent.putExtra("typefilm", TypePays);
                        intent.putExtra("film", ch);
                        startActivity(intent);
                    } else {
                        // Both cases open LectureChaineLive; channels with a country also pass
                        // HASREPLAY from the parsed REPLAY int.
                        if (Pays.equals(""))
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        else {
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                            intent.putExtra("HASREPLAY", (Integer) ch.get("REPLAY"));
                        }
                        // With the replay extra set on a country list, the intent is replaced by a
                        // ListDateReplay one, which drops HASREPLAY; otherwise REPLAY is added to
                        // the player intent. For example, replay 1 with a non-empty pays opens
                        // ListDateReplay with lien, IDEPG, Radio false, LOGO, ID and Pays.
                        if (!Replay.equals("0") && !Replay.equals("") && !Pays.equals(""))
                            intent = new Intent(ListChaines.this, ListDateReplay.class);
                        else
                            intent.putExtra("REPLAY", (Integer) ch.get("REPLAY"));
                        intent.putExtra("lien", ch.get("Lien").toString());
                        // Radios pass their name, while channels pass the EPG id the player needs
                        // for its programme guide.
                        if (Pays.equals("")) {
                            intent.putExtra("Radio", true);
                            intent.putExtra("NOM", ch.get("NOM").toString());
                        } else {
                            intent.putExtra("IDEPG", ch.get("IDEPG").toString());
                            intent.putExtra("Radio", false);
                        }
                        intent.putExtra("LOGO", ch.get("Url").toString());
                        intent.putExtra("ID", ch.get("ID").toString());
                        intent.putExtra("Pays", Pays);
                        startActivity(intent);
                    }
                }
            });
        } else if (TypePays.equals("2")) {
            // Channel grid without grid mode: always opens the player, and adds REPLAY for country
            // channels.
            lstChainesAdpater = new ListPaysAdapter(this, chaines, false, false, false, false);
            gridchaines.setAdapter(lstChainesAdpater);
            gridchaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> ch = chaines.get(position);
                    Intent intent;
                    if (TypePays.equals("1")) {
                        intent = new Intent(ListChaines.this, DetailFilm.class);
                        intent.putExtra("lien", ch.get("Lien").toString());
                        intent.putExtra("typefilm", TypePays);
                        intent.putExtra("film", ch);
                        startActivity(intent);
                    } else {
                        if (Pays.equals(""))
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        else {
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                            intent.putExtra("HASREPLAY", (Integer) ch.get("REPLAY"));
                        }

                        intent.putExtra("lien", ch.get("Lien").toString());
                        if (Pays.equals("")) {
                            intent.putExtra("Radio", true);
                            intent.putExtra("NOM", ch.get("NOM").toString());
                        } else {
                            intent.putExtra("IDEPG", ch.get("IDEPG").toString());
                            intent.putExtra("REPLAY", (Integer) ch.get("REPLAY"));
                            intent.putExtra("Radio", false);
                        }
                        intent.putExtra("LOGO", ch.get("Url").toString());
                        intent.putExtra("ID", ch.get("ID").toString());
                        intent.putExtra("Pays", Pays);
                        startActivity(intent);
                    }
                }
            });
        } else if (isTvBox) {
            // TV box list: the adapter fills the ListView, and clicks depend on loadFinish.
            lstChainesAdpater = new ListPaysAdapter(this, chaines, false, true, false, false);
            lsChaines.setAdapter(lstChainesAdpater);
            lsChaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // After the first load, a click resolves the user's link on the calling thread
                    // and opens the full-screen player; before that, it previews the channel in
                    // place.
                    if (loadFinish) {
                        Intent intent;
                        if (Pays.equals(""))
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        else
                            intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        video = chaines.get(position);
                        WebService WS = new WebService();
                        // GetLienChaineUser takes the stored login and the entry ID; the link is
                        // the LIEN of the first returned object, or empty when the call returns
                        // null.
                        JSONArray array = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
                        if (array != null) {
                            try {
                                JSONObject objet = array.getJSONObject(0);
                                Url = objet.getString("LIEN");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            Url = "";
                        intent.putExtra("lien", Url);
                        if (Pays.equals("")) {

                            intent.putExtra("Radio", true);
                            intent.putExtra("NOM", video.get("NOM").toString());
                        } else
                            intent.putExtra("Radio", false);
                        intent.putExtra("ID", video.get("ID").toString());
                        intent.putExtra("LOGO", video.get("Url").toString());
                        startActivity(intent);
                    } else {
                        video = chaines.get(position);
                        // AsyncTask split: the link lookup runs in doInBackground off the UI
                        // thread, the spinner shows in onPreExecute, and the VideoView is updated
                        // in onPostExecute on the UI thread.
                        new AsyncTask<Void, Void, Void>() {
                            WebService WS = new WebService();

                            @Override
                            protected Void doInBackground(Void... strings) {
                                JSONArray array = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
                                if (array != null) {
                                    try {
                                        JSONObject objet = array.getJSONObject(0);
                                        Url = objet.getString("LIEN");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    Url = "";
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                pgLauchChaine.setVisibility(View.VISIBLE);

                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The new source replaces any running preview; preparation is
                                // asynchronous, so the prepared listener set just below is still
                                // called.
                                Uri uri = Uri.parse(Url);
                                Video.setVideoURI(uri);
                                // Asks for a redraw 100 ms later, so the view repaints after its
                                // source changes.
                                Video.postInvalidateDelayed(100);
                                Video.setVisibility(View.VISIBLE);
                                pgLauchChaine.setVisibility(View.INVISIBLE);
                                Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Playback starts only once the stream is prepared, and
                                        // only when a link was obtained.
                                        if (Url != "")
                                            Video.start();
                                    }
                                });
                                Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                        // Returning true marks the error as handled, so the
                                        // VideoView shows no error dialog of its own and the
                                        // preview just stays blank.
                                        return true;
                                    }
                                });
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            // Moving focus through the list (for example with a remote) previews each focused
            // channel and then shows its EPG.
            lsChaines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    video = chaines.get(position);
                    new AsyncTask<Void, Void, Void>() {
                        WebService WS = new WebService();

                        @Override
                        protected Void doInBackground(Void... strings) {
                            JSONArray array = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
                            if (array != null) {
                                try {
                                    JSONObject object = array.getJSONObject(0);
                                    Url = object.getString("LIEN");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else
                                Url = "";
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            pgLauchChaine.setVisibility(View.VISIBLE);

                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            Uri uri = Uri.parse(Url);
                            Video.setVideoURI(uri);
                            Video.postInvalidateDelayed(100);
                            Video.setVisibility(View.VISIBLE);
                            pgLauchChaine.setVisibility(View.INVISIBLE);
                            Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (Url != "") {
                                        Video.start();

                                        // The EPG panel is filled only after playback starts,
                                        // using the entry's IDEPG.
                                        String IdEPG = (String) video.get("IDEPG");
                                        if (!"".equals(IdEPG)) {
                                            WebService WS = new WebService();
                                            // The first two entries of the reply are taken as the
                                            // current and next programmes; a reply with fewer than
                                            // two makes getJSONObject throw before the panel is
                                            // shown, so it stays hidden.
                                            JSONArray array = WS.ListEPGChaine(IdEPG, false, "");

                                            if (array != null) {
                                                try {
                                                    JSONObject object = array.getJSONObject(0);
                                                    JSONObject object2 = array.getJSONObject(1);
                                                    lnEPG.setVisibility(View.VISIBLE);
                                                    txTitre.setText(object.getString("TITRE"));
                                                    txDescription.setText(object.getString("DESCRIPTION"));
                                                    txCat.setText(object.getString("CATEGORIE"));
                                                    txHeureDebut.setText(object.getString("HEUREDEBUT"));
                                                    txHeureFin.setText(object.getString("HEUREFIN"));
                                                    pgTime.setMax(object.getInt("TOTALTEMPS"));
                                                    // The bar spans the programme's total time, with
                                                    // RESTE as its progress; for example, TOTALTEMPS 60
                                                    // and RESTE 15 fill a quarter.
                                                    pgTime.setProgress(object.getInt("RESTE"));
                                                    txASuivre.setText("A suivre : " + object2.getString("TITRE"));
                                                    // Focus moves to the programme button so a remote
                                                    // can open the full schedule at once.
                                                    btVoirProg.requestFocus();
                                                    btVoirProg.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(ListChaines.this, ListProgrammeChaine.class);
                                                            intent.putExtra("IDCHAINE", IdEPG);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    try {
                                                        // Picasso failures, such as a missing ICON key, are
                                                        // swallowed so the rest of the panel still shows.
                                                        Picasso.with(getBaseContext()).load(object.getString("ICON")).into(imEmission);
                                                    } catch (Exception e) {

                                                    }
                                                    // Hides the panel after ten seconds; each prepared
                                                    // stream starts its own timer.
                                                    TacheAsynchrone tacheEnCours = new TacheAsynchrone();
                                                    tacheEnCours.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                }
                            });
                            Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    return true;
                                }
                            });
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Opens the player full screen with the last fetched Url and the selected entry's ID.
            btPleinEcran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Pays.equals("")) {
                        Intent intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        intent.putExtra("lien", Url);
                        intent.putExtra("Radio", true);
                        intent.putExtra("ID", video.get("ID").toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ListChaines.this, LectureChaineLive.class);
                        intent.putExtra("lien", Url);
                        intent.putExtra("Radio", false);
                        intent.putExtra("ID", video.get("ID").toString());
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Mobile mode: tapping a channel always previews it, and the full-screen button then
            // opens the player.
            mAdapter = new AdapterChaine(chaines, new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    video = chaines.get(position);
                    new AsyncTask<Void, Void, Void>() {
                        WebService WS = new WebService();

                        @Override
                        protected Void doInBackground(Void... strings) {
                            // Resolves the link for the tapped entry's ID with the stored login.
                            JSONArray array = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
                            try {
                                JSONObject object = array.getJSONObject(0);
                                Url = object.getString("LIEN");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            pgLauchChaine.setVisibility(View.VISIBLE);

                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The full-screen button is hidden while loading and shown again only
                            // from onPrepared, so it opens only a stream that prepared; onError
                            // hides it again.
                            btFullScreen.setVisibility(View.INVISIBLE);
                            Uri uri = Uri.parse(Url);
                            Video.setVideoURI(uri);
                            Video.postInvalidateDelayed(100);
                            Video.setVisibility(View.VISIBLE);
                            pgLauchChaine.setVisibility(View.INVISIBLE);
                            Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {

                                    // Unlike the TV box handlers, this branch starts playback
                                    // without checking the link.
                                    Video.start();
                                    String IdEPG = (String) video.get("IDEPG");
                                    if (!"".equals(IdEPG)) {
                                        WebService WS = new WebService();
                                        JSONArray array = WS.ListEPGChaine(IdEPG, false, "");

                                        if (array != null) {
                                            try {
                                                JSONObject object = array.getJSONObject(0);
                                                JSONObject object2 = array.getJSONObject(1);
                                                lnEPG.setVisibility(View.VISIBLE);
                                                txTitre.setText(object.getString("TITRE"));
                                                txDescription.setText(object.getString("DESCRIPTION"));
                                                txCat.setText(object.getString("CATEGORIE"));
                                                txHeureDebut.setText(object.getString("HEUREDEBUT"));
                                                txHeureFin.setText(object.getString("HEUREFIN"));
                                                pgTime.setMax(object.getInt("TOTALTEMPS"));
                                                pgTime.setProgress(object.getInt("RESTE"));
                                                txASuivre.setText("A suivre : " + object2.getString("TITRE"));
                                                btVoirProg.requestFocus();
                                                btVoirProg.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(ListChaines.this, ListProgrammeChaine.class);
                                                        intent.putExtra("IDCHAINE", IdEPG);
                                                        startActivity(intent);
                                                    }
                                                });
                                                try {
                                                    Picasso.with(getBaseContext()).load(object.getString("ICON")).into(imEmission);
                                                } catch (Exception e) {

                                                }
                                                TacheAsynchrone tacheEnCours = new TacheAsynchrone();
                                                tacheEnCours.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                    // Shows the full-screen button only after the stream has
                                    // prepared.
                                    btFullScreen.setVisibility(View.VISIBLE);
                                }
                            });
                            Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    btFullScreen.setVisibility(View.INVISIBLE);
                                    return true;
                                }
                            });
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            // Attaches the adapter to the horizontal RecyclerView.
            mRecyclerChaines.setAdapter(mAdapter);
            // Refreshes whichever adapter drives the view, by the same rule as
            // GetListChaines.onProgressUpdate.
            if (preferences.getBoolean("modegrille", false) || TypePays.equals("2"))
                lstChainesAdpater.notifyDataSetChanged();
            else if (isTvBox)
                lstChainesAdpater.notifyDataSetChanged();
            else
                mAdapter.notifyDataSetChanged();
            btFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (Pays.equals(""))
                        intent = new Intent(ListChaines.this, LectureChaineLive.class);
                    else
                        intent = new Intent(ListChaines.this, LectureChaineLive.class);
                    // Passes the link of the last previewed channel and whether the list holds
                    // radios.
                    intent.putExtra("lien", Url);
                    if (Pays.equals("")) {

                        intent.putExtra("Radio", true);

                    } else
                        intent.putExtra("Radio", false);
                    intent.putExtra("ID", video.get("ID").toString());
                    startActivity(intent);


                }
            });


        }


    }

    /**
     * True for large or extra-large screens, found by masking the size bits of screenLayout; for
     * example, a LARGE configuration gives true and a NORMAL one false.
     */
    public boolean isTablet(Context context) {
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isTabletLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTablet || isTabletLarge;
    }

    private boolean isTabletDevice() {
        Configuration configuration = getResources().getConfiguration();
        try {
            // Calls Configuration.isLayoutSizeAtLeast by reflection with the XLARGE size; any
            // exception from the lookup or the call gives false.
            return (Boolean) configuration.getClass().getMethod("isLayoutSizeAtLeast", null).invoke(configuration, Configuration.SCREENLAYOUT_SIZE_XLARGE);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isPhoneDevice() {
        // Treats any device that reports the telephony feature as a phone.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Background version of the list load: fills both lists entry by entry and publishes progress
     * after each, so the view refreshes as entries arrive.
     */
    private class GetListChaines extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, which is where adapter notifications must be made.
            if (preferences.getBoolean("modegrille", false) || TypePays.equals("2"))
                lstChainesAdpater.notifyDataSetChanged();
            else if (isTvBox)
                lstChainesAdpater.notifyDataSetChanged();
            else
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            WebService WS = new WebService();
            HashMap<String, Object> item;
            // Series use ListSeries; every other type asks ListChaines for live entries (last
            // argument 0) with no language.
            if (TypePays.equals("3"))
                ListChaines = WS.ListSeries("");
            else
                ListChaines = WS.ListChaines(Pays, TypePays, IDCat, "", "", "0");
            if (ListChaines != null) {
                JSONArray array = ListChaines;
                for (int x = 0; x < array.length(); x++) {
                    item = new HashMap<>();
                    JSONObject object = null;
                    try {
                        object = array.getJSONObject(x);
                        item.put("Chaine", object.getString("CHAINE"));
                        item.put("NOM", object.getString("CHAINE"));
                        // Films and series get fewer detail fields here than in onCreate (no BA,
                        // HD or Replay), and every logo goes through the host prefix.
                        if (TypePays.equals("1") || TypePays.equals("3")) {
                            item.put("DESCRIPTION", object.getString("DESCRIPTION"));
                            item.put("DATESORTIE", object.getString("DATE_SORTIE"));
                            item.put("CLASSIFICATION", object.getString("CLASSIFICATION"));
                            item.put("VOST", object.getString("VOST"));
                            item.put("AUDIOLANG", object.getString("AUDIOLANG"));
                            item.put("GENRE", object.getString("GENRE"));
                        }
                        item.put("ID", object.getString("ID"));
                        item.put("Lien", object.getString("LIEN"));
                        // IDEPG is also read for series here, unlike in onCreate, which excludes
                        // type 3.
                        if (!TypePays.equals("1") && !Pays.equals(""))
                            item.put("IDEPG", object.getString("IDEPG"));
                        item.put("Url", "https://www.streamhost.example" + object.getString("LOGO").replace("./", "/").replace(" ", "%20"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chainessauv.add(item);
                    chaines.add(item);
                    // One progress event per entry triggers one adapter refresh on the UI thread.
                    publishProgress(0);

                }


            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // In TV box list mode, selects and clicks row 0 while loadFinish is still false, so
            // that click takes the preview branch. loadFinish then becomes true, and later clicks
            // open the player.
            if (isTvBox && !preferences.getBoolean("modegrille", false) && !TypePays.equals("1") && !TypePays.equals("2")) {
                lsChaines.setSelection(0);
                // performItemClick needs a row view; one is built from the adapter without a
                // recycled view or parent.
                lsChaines.performItemClick(lsChaines.getAdapter().getView(0, null, null), 0, lsChaines.getAdapter().getItemId(0));
                lsChaines.requestFocus();
                loadFinish = true;
            }
        }
    }

    /**
     * Timer that hides the EPG panel: it sleeps in the background, then hides the panel on the UI
     * thread.
     */
    private class TacheAsynchrone extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // 10000 ms, so the panel stays visible ten seconds after the stream is prepared.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object montant) {
            super.onPostExecute(montant);
            // Hides the panel even if the user has since moved to another channel.
            lnEPG.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detects leaving the app: getRunningTasks(1) returns the front task, and its top activity
        // shows which package is in the foreground.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            // Only when another package is on top is the session logged out; moving to another
            // screen of this app keeps it.
            if (!topActivity.getPackageName().equals(getPackageName())) {
                WebService WS = new WebService();
                WS.Disconnect(preferences.getString("loginconnect", ""));
                editor = preferences.edit();
                // Saved so that onResume knows to reconnect.
                editor.putBoolean("disconnect", true);
                editor.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after onPause has logged the session out.
        if (preferences.getBoolean("disconnect", false)) {
            WebService WS = new WebService();
            String User = preferences.getString("loginconnect", "");
            String Mdp = preferences.getString("passconnect", "");
            // Connect sends the stored login, password, device_id and Login.verCode; a first
            // object whose statut is not 1 sends the user back to Login.
            JSONArray array = WS.Connect(User, Mdp, device_id, Login.verCode);
            JSONObject objet = null;
            // optJSONObject(0) avoids an exception on an empty or non-object reply; such replies
            // fall through to the reconnect branch below.
            if (array != null && array.optJSONObject(0) != null) {
                try {
                    objet = array.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (objet.getInt("statut") != 1) {
                        Intent i = new Intent(ListChaines.this, Login.class);
                        // The Login screen still starts after finish, since finish only schedules
                        // this activity's closing.
                        this.finish();
                        startActivity(i);
                    } else {
                        // Accepted login: the server session is reopened and the flag cleared, so
                        // the next resume doesn't reconnect again.
                        WS.Reconnect(User);
                        editor = preferences.edit();
                        editor.putBoolean("disconnect", false);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no usable reply, the session is reconnected and the flag cleared anyway, so
                // a failed check does not force a new login.
                WS.Reconnect(User);
                editor = preferences.edit();
                editor.putBoolean("disconnect", false);
                editor.commit();
            }
        }
    }
}
