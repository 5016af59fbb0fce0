/*
 * Shows the guide entries for one channel on one replay date, fetched synchronously with
 * ListEPGChaine and mapped into HashMaps for AdapterProg. The IDCHAINE extra is the guide id for
 * the fetch, while the ID extra is forwarded as the channel id.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity listing guide entries for one channel on a replay date. Tapping an entry opens
 * LectureChaineLive in replay mode.
 */
public class ListProgrammeChaine extends Activity {
    AdapterProg mSchedule;
    ArrayList<HashMap<String, Object>>   progs;
    ListView lstProg;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_listprog);
         lstProg            = (ListView) findViewById(R.id.lstprog);
         progs = new ArrayList<>();
         JSONObject json_data = null;
         WebService Prog = new WebService();
         // The adapter is created over the empty list, and notifyDataSetChanged runs after the
         // list is filled.
         mSchedule = new  AdapterProg(getApplicationContext(), progs);
        // getExtras must be non-null. DateReplay is used for the fetch and then forwarded
        // unchanged to the player.
        String sDateReplay = getIntent().getExtras().getString("DateReplay");
        JSONArray jProg    = Prog.ListEPGChaine(getIntent().getExtras().getString("IDCHAINE", ""),true, sDateReplay);
         if (jProg != null){
            for (int i=0;i<jProg.length();i++){
                HashMap<String, Object> tab = new HashMap<String, Object>();
                try {
                    json_data = jProg.getJSONObject(i);
                    tab.put("Titre", json_data.getString("TITRE"));
                    tab.put("Description", json_data.getString("DESCRIPTION"));
                    tab.put("Categorie", json_data.getString("CATEGORIE"));
                    tab.put("DateDeb", json_data.getString("DATEDEBUT"));
                    tab.put("HeureDeb", json_data.getString("HEUREDEBUT"));
                    tab.put("TPSREPLAY", json_data.getString("TPSREPLAY"));
                    tab.put("Icon", json_data.getString("ICON"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The add happens outside the try, so a failed field leaves a partial map. A tap
                // on that entry can then forward null TPSREPLAY or HEUREDEBUT extras.
                progs.add(tab);

            }
            mSchedule.notifyDataSetChanged();
        }
         lstProg.setAdapter(mSchedule);
         lstProg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                 final HashMap<String, Object> TabNotif = progs.get(position);
                 Intent i = new Intent(ListProgrammeChaine.this, LectureChaineLive.class);
                 // The two ids cross over: this activity's ID extra becomes IDCHAINE, and its
                 // IDCHAINE extra, the guide id used above, becomes IDEPG.
                 i.putExtra("IDCHAINE", getIntent().getExtras().getString("ID", ""));
                 i.putExtra("IDEPG", getIntent().getExtras().getString("IDCHAINE", ""));
                 i.putExtra("TPSREPLAY", (String) TabNotif.get("TPSREPLAY"));
                 i.putExtra("HEUREDEBUT", (String) TabNotif.get("HeureDeb"));
                 i.putExtra("DATEREPLAY", sDateReplay);
                 // REPLAY true, together with TPSREPLAY, HEUREDEBUT and DATEREPLAY, asks
                 // LectureChaineLive to play the chosen entry as a replay.
                 i.putExtra("REPLAY", true);
                 ListProgrammeChaine.this.startActivity(i);
             }
         });
     }

}
