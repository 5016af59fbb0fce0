/*
 * Lists the episodes of one season, identified by the IDSERIE and IDSAISON extras. onResume
 * fetches the list synchronously each time the activity comes to the front, builds a new episodes
 * list and sets a new AdapterEpisode on the grid. The tap listener set in onCreate reads the
 * episodes field, so it indexes the list built by the latest onResume. GetListEpisodes builds rows
 * with fewer keys: it fetches in onPreExecute and adds rows in doInBackground.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of the episodes of one season. Tapping one plays it in LectureChaineLive with the series and
 * season IDs attached.
 */
public class ListEpisode extends Activity {
    GridView gridEpisode;
    ArrayList<HashMap<String, Object>> episodes = null;
    AdapterEpisode adapter;
    TextView txSaison;
    String IDSerie, IDSaison;
    JSONArray ListEpisodes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_episode);
        // Extras are required. A missing IDSAISON or IDSERIE gives null, which is passed on to the
        // service and to the player intent.
        IDSaison = getIntent().getExtras().getString("IDSAISON");
        IDSerie = getIntent().getExtras().getString("IDSERIE");

        episodes = new ArrayList<>();
        gridEpisode = findViewById(R.id.gridEpisode);
        txSaison = findViewById(R.id.txSaison);
        // The season name extra becomes the screen title.
        txSaison.setText(getIntent().getExtras().getString("NOMSAISON"));

        gridEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                                  // The position matches the current episodes field,
                                                  // because onResume replaces the list and the adapter
                                                  // together.
                                                  HashMap<String, Object> item = episodes.get(position);

                                                      Intent i = new Intent(ListEpisode.this, LectureChaineLive.class);
                                                      i.putExtra("typefilm", "3");
                                                      i.putExtra("ID", (String) item.get("ID"));
                                                      i.putExtra("SERIE", true);
                                                      i.putExtra("IDSERIE", IDSerie);
                                                      i.putExtra("IDSAISON", IDSaison);
                                                      // NUMEPISODE and LIEN come from rows built in
                                                      // onResume. Rows from GetListEpisodes have no
                                                      // NUMEPISODE key, so that extra would be null for
                                                      // them.
                                                      i.putExtra("NUMEPISODE", (String) item.get("NUMEPISODE"));
                                                      i.putExtra("lien", (String) item.get("LIEN"));
                                                      startActivity(i);

                                              }
                                          });

    }

    private class GetListEpisodes extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            WebService service = new WebService();

            // The web call runs here on the UI thread, and doInBackground only turns the array
            // into rows.
            ListEpisodes = service.GetListEpisodes(IDSerie, IDSaison);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {


            if (ListEpisodes != null) {

                for (int i = 0; i < ListEpisodes.length(); i++) {
                    // Rows get NOM, ID, LIEN and Url only.
                    final HashMap<String, Object> saison = new HashMap<>();

                    try {

                        saison.put("NOM", ListEpisodes.getJSONObject(i).getString("EPISODE"));
                        saison.put("ID", ListEpisodes.getJSONObject(i).getString("ID"));
                        saison.put("LIEN", ListEpisodes.getJSONObject(i).getString("LIEN"));

                        // Unlike in onResume, spaces in this logo path are not encoded.
                        String urlpays = "https://www.media-portal.example"+ListEpisodes.getJSONObject(i).getString("LOGO").replace("./", "/");
                        saison.put("Url", urlpays);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    episodes.add(saison);

                    publishProgress(0);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // adapter is created in onResume, and the grid is refreshed once here rather than
            // after each published row.
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        WebService service = new WebService();

        ListEpisodes = service.GetListEpisodes(IDSerie, IDSaison);
        // A new list each time, so coming back to the screen does not duplicate rows. The old
        // adapter keeps the old list until it is replaced below.
        episodes = new ArrayList<>();

        if (ListEpisodes != null) {

            for (int i = 0; i < ListEpisodes.length(); i++) {
                final HashMap<String, Object> categorie = new HashMap<>();

                try {

                    categorie.put("NOM", ListEpisodes.getJSONObject(i).getString("EPISODE"));
                    categorie.put("ID", ListEpisodes.getJSONObject(i).getString("ID"));
                    categorie.put("NUMEPISODE", ListEpisodes.getJSONObject(i).getString("NUMEPISODE"));
                    // POSITION and DURATION are stored in the row, and this class does not read
                    // them.
                    categorie.put("POSITION", ListEpisodes.getJSONObject(i).getString("POSITION"));
                    categorie.put("DURATION", ListEpisodes.getJSONObject(i).getString("DURATION"));
                    categorie.put("LIEN", ListEpisodes.getJSONObject(i).getString("LIEN"));

                    // Each "./" becomes "/" and each space becomes %20, then the path is prefixed
                    // with the portal host.
                    String urlpays = "https://www.media-portal.example" + ListEpisodes.getJSONObject(i).getString("LOGO").replace("./", "/").replace(" ", "%20");
                    categorie.put("Url", urlpays);

                } catch (JSONException e) {
                    // A failed read still adds the row, with only the keys read before it.
                    e.printStackTrace();
                }

                episodes.add(categorie);

            }
        }

        adapter = new AdapterEpisode(this, episodes);
        gridEpisode.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Focus is moved to the grid after the adapter is set, so key navigation starts on the
        // episodes.
        gridEpisode.requestFocus();

    }
}
