/*
 * Shows the detail screen for one series. onCreate reads the series ID from the launching intent
 * and fetches the series as a JSONObject through WebService. It fills the title, description,
 * logo, genre, release date, age rating and the subtitle and audio language grids from that
 * object. Each entry of LISTESAISON becomes a row map in saison, which backs the season list.
 * Tapping a row opens ListEpisode with the series ID, season ID and season name. Fields are set
 * once in onCreate; after that only the click listener reads saison.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSerie extends Activity {
    ImageView imLogoSerie;
    TextView txNom,txDescription,txGenre,txSortie,txClassification;
    LinearLayout lnSousTitre,lnLangue;
    JSONObject JSSerie;
    SimpleAdapter mSchedule,mScheduleAudio;
    GridView gridVOST,gridAudio,gridSaison;
    AdapterSaison adapter;
    ListView ListSaison;
    /**
     * Season rows built from LISTESAISON. The season list adapter is given this list and the click
     * listener reads it by position, so both depend on the same order.
     */
    ArrayList<HashMap<String, Object>> saison= null;
    /**
     * One map per subtitle language, with the text under "NOM", bound into gridVOST through
     * mSchedule.
     */
    ArrayList<HashMap<String, Object>> vost;
    ArrayList<HashMap<String, Object>> audio;
    String IDSerie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_serie);
        Bundle b=getIntent().getExtras();
        // The key "ID" is the same one GridElementAdapter puts when it opens a series.
        IDSerie=b.getString("ID");
        // Every key read below comes from this one object: DATE_SORTIE, CLASSIFICATION, GENRE,
        // VOST, AUDIOLANG, LISTESAISON, ID, NOM, DESCRIPTION and LOGO.
        JSSerie=new WebService().GetDetailSeries(IDSerie);
        saison=new ArrayList<HashMap<String, Object>>();
        ListSaison=(ListView)findViewById(R.id.gridSaison);
        imLogoSerie=(ImageView)findViewById(R.id.imLogo);
        txDescription=(TextView)findViewById(R.id.txDescription);
        txNom=(TextView)findViewById(R.id.txNom);
        adapter=new AdapterSaison(DetailSerie.this,saison);
        gridVOST=(GridView)findViewById(R.id.gdrVOST);
        gridAudio=(GridView)findViewById(R.id.gridaudio);
        // Both grids start hidden; each is shown below once its language list is set.
        gridAudio.setVisibility(View.GONE);
        gridVOST.setVisibility(View.GONE);
        txGenre=(TextView)findViewById(R.id.txGenre);
        txSortie=(TextView)findViewById(R.id.txSortie);
        txClassification=(TextView)findViewById(R.id.txClassification);
        lnSousTitre=(LinearLayout)findViewById(R.id.lnSousTitre);
        lnLangue=(LinearLayout)findViewById(R.id.lnLangue);
        vost=new ArrayList<HashMap<String, Object>>();
        audio=new ArrayList<HashMap<String, Object>>();
        try {
            // getString returns a JSON null as the text "null", so both that and an empty string
            // count as absent. A missing key throws JSONException, which is rethrown unchecked, so
            // onCreate stops there.
            if(!JSSerie.getString("DATE_SORTIE").equals("null") && !JSSerie.getString("DATE_SORTIE").equals("")) {
                txSortie.setVisibility(View.VISIBLE);
                txSortie.setText(JSSerie.getString("DATE_SORTIE"));
            } else{
                txSortie.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            if(!JSSerie.getString("CLASSIFICATION").equals("null") && !JSSerie.getString("CLASSIFICATION").equals("")) {
                txClassification.setVisibility(View.VISIBLE);
                // For example, CLASSIFICATION "12" shows "+ 12 ans". When the value is absent, the
                // view keeps its layout visibility and shows "Tout public" instead of being
                // hidden.
                txClassification.setText("+ " + JSSerie.getString("CLASSIFICATION")+" ans");
            } else{
                txClassification.setText("Tout public");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            if(!JSSerie.getString("GENRE").equals("null") && !JSSerie.getString("GENRE").equals("")) {
                txGenre.setVisibility(View.VISIBLE);
                txGenre.setText(JSSerie.getString("GENRE") );
            } else{
                txGenre.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            if(!JSSerie.getString("VOST").toString().equals("null")  && !JSSerie.getString("VOST").equals("")  )
            {
                String  sous= JSSerie.getString("VOST").toString();
                // split drops trailing empty strings. So "A;B;" gives two rows, "A" and "B", while
                // "A;;B" keeps an empty row in the middle.
                String p[]= sous.split(";");
                for(String chaine:p){
                    HashMap<String,Object> item=new HashMap<String,Object>();
                    item.put("NOM",chaine );
                    vost.add(item);
                }
                mSchedule = new SimpleAdapter(DetailSerie.this, vost,
                        R.layout.lignevost,
                        new String[] {"NOM"}, new int[] {R.id.Nom});

                gridVOST.setAdapter(mSchedule);
                gridVOST.setVisibility(View.VISIBLE);
            }else{
                // Hides the whole subtitle block, the label included, not only the grid.
                lnSousTitre.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            if(!JSSerie.getString("AUDIOLANG").toString().equals("null")  && !JSSerie.getString("AUDIOLANG").equals("")  )
            {
                String  audios= JSSerie.getString("AUDIOLANG").toString();
                // Split the same way as the subtitles. Both grids use the lignevost row layout
                // bound on "NOM".
                String p[]= audios.split(";");
                for(String chaine:p){
                    HashMap<String,Object> item=new HashMap<String,Object>();
                    item.put("NOM",chaine );
                    audio.add(item);
                }
                mScheduleAudio = new SimpleAdapter(DetailSerie.this, audio,
                        R.layout.lignevost,
                        new String[] {"NOM"}, new int[] {R.id.Nom});

                gridAudio.setAdapter(mScheduleAudio);
                gridAudio.setVisibility(View.VISIBLE);
            }else{
                lnLangue.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        if(JSSerie!= null){
            JSONArray jsonArray = null;
            try {
                jsonArray = JSSerie.getJSONArray("LISTESAISON");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each season row copies the series-level fields next to its own name, IDs and logo.
            // Both ID and IDSAISON hold the season ID.
            for (int i = 0 ; i<jsonArray.length();i++){
                HashMap<String,Object> item=new HashMap<String,Object>();
                try {
                    item.put("NOM", jsonArray.getJSONObject(i).getString("SAISON"));
                    item.put("GENRE", JSSerie.getString("GENRE"));
                    item.put("VOST", JSSerie.getString("VOST") );
                    item.put("AUDIOLANG", JSSerie.getString("AUDIOLANG") );
                    item.put("DATESORTIE", JSSerie.getString("DATE_SORTIE") );
                    item.put("CLASSIFICATION", JSSerie.getString("CLASSIFICATION") );
                    item.put("ID", jsonArray.getJSONObject(i).getString("IDSAISON"));
                    item.put("IDSAISON", jsonArray.getJSONObject(i).getString("IDSAISON"));
                    item.put("IDSERIE", JSSerie.getString("ID"));
                    // For example, LOGO "./img/s 1.png" becomes the host followed by
                    // "/img/s%201.png". Every "./" is replaced, not just the leading one.
                    String Url="https://www.media-host.example"+ jsonArray.getJSONObject(i).getString("LOGO").replace("./","/").replace(" ", "%20");
                    item.put("Url",Url );
                    // Throws MalformedURLException for a malformed address. In that case, as on a
                    // JSON error, the row is still added with the keys put before the failure.
                    URL url = new URL(Url);
                    item.put("LOGO",null );
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                saison.add(item);

            }
        }
        if(JSSerie!=null){
            try {
                txNom.setText(JSSerie.getString("NOM"));
                txDescription.setText(JSSerie.getString("DESCRIPTION"));
                // Uses the same address rewrite as the season logos. Picasso loads the image
                // asynchronously into imLogoSerie.
                String Url="https://www.media-host.example"+ JSSerie.getString("LOGO").replace("./","/").replace(" ", "%20");
                Picasso.with(DetailSerie.this).load(Url).into(imLogoSerie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ListSaison.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras IDSERIE, IDSAISON and NOMSAISON passed to ListEpisode come from the
                // season row at the clicked position.
                HashMap<String, Object> lv = saison.get(position);
                Intent i=new Intent(DetailSerie.this,ListEpisode.class);
                i.putExtra("IDSERIE", lv.get("IDSERIE").toString());
                i.putExtra("IDSAISON", lv.get("IDSAISON").toString());
                i.putExtra("NOMSAISON",lv.get("NOM").toString());
                startActivity(i);
            }
        });

        // Set after saison is filled and the listener is attached.
        ListSaison.setAdapter(adapter);
    }
}
