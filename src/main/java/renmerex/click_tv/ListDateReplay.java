/*
 * Shows the days that have replays for one channel, fetched synchronously in onCreate from
 * WS_GetDateReplay.php with the channel ID from the intent. Each row keeps the raw yyyyMMdd
 * string, which is what gets sent on, plus a dd/MM/yyyy form for display. A tap asks WebService
 * for that day's programme guide using the IDEPG extra, then either lists the programmes or plays
 * the whole day.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ListDateReplay extends Activity {

    TextView txAlerte;
    ImageView imPhotoChaine;
    GridView lstDate;
    LinearLayout lnAlerte;
    BaseAdapter mSchedule;
    String IDChaine;

    ArrayList<HashMap<String, Object>> dateReplay=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        // The intent must carry extras, and a missing ID becomes an empty string sent to the
        // service.
        IDChaine = extra.getString("ID", "");
        setContentView(R.layout.activity_datereplay);
        imPhotoChaine = findViewById(R.id.imImage);
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        final WebService service =new WebService();

        extra = getIntent().getExtras();
        // Spaces in the logo address are encoded as %20 before Picasso loads it into the header
        // image.
        Picasso.with(this).load(extra.getString("LOGO", "").replace(" ", "%20")).into(imPhotoChaine);

        lstDate =  findViewById(R.id.lstDate);
        dateReplay=new ArrayList<>();
        HashMap<String, Object> Chaine = (HashMap<String, Object>) getIntent().getExtras().get("Chaine");

        // The adapter wraps dateReplay itself, so rows added in the loop show once it is attached
        // and notified.
        mSchedule = new ListAdapterDate(this, dateReplay);
        final JSONArray ListDate =service.callArrayWS("WS_GetDateReplay.php","IDCHAINE="+IDChaine);
        if (ListDate != null) {

            for (int i = 0; i < ListDate.length(); i++) {
                DateFormat originalFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                final HashMap<String, Object> dateR = new HashMap<>();
                try {
                    final String DateRep =(String) ListDate.getJSONObject(i).get("date");
                    dateR.put("DateReplay", DateRep);
                    // The raw string is parsed as yyyyMMdd and reformatted as dd/MM/yyyy for the
                    // Date key.
                    Date date = originalFormat.parse(DateRep);

                    DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String formattedDate = targetFormat.format(date);

                    dateR.put("Date", formattedDate);
                } catch (JSONException | ParseException e ) {
                    // A bad or missing date still adds the row. It then lacks Date, and also
                    // DateReplay if the JSON read itself failed.
                    e.printStackTrace();
                }

                dateReplay.add(dateR);

            }

        }
        lstDate.setAdapter(mSchedule);

        mSchedule.notifyDataSetChanged();

        lstDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                final WebService serviceEPG =new WebService();
                HashMap<String, Object> item = dateReplay.get(position);
                // A non-null array means a guide exists for that day. The raw yyyyMMdd string is
                // what the service receives.
                JSONArray ArEPG=serviceEPG.ListEPGChaine(getIntent().getExtras().getString("IDEPG",""),true, (String) item.get("DateReplay"));
                if(ArEPG!=null) {
                    Intent intent = new Intent(ListDateReplay.this, ListProgrammeChaine.class);
                    intent.putExtra("Replay", true);
                    intent.putExtra("DateReplay", (String) item.get("DateReplay"));
                    intent.putExtra("ID", IDChaine);
                    // ListProgrammeChaine gets the channel ID under ID and the IDEPG value under
                    // IDCHAINE.
                    intent.putExtra("IDCHAINE", getIntent().getExtras().getString("IDEPG", ""));
                    startActivity(intent);
                }else{
                    // No programme guide for this day: play the whole day
                    Intent intent = new Intent(ListDateReplay.this,LectureChaineLive.class);
                    intent.putExtra("IDCHAINE", getIntent().getExtras().getString("IDEPG",""));
                    intent.putExtra("IDEPG", getIntent().getExtras().getString("IDEPG",""));
                    // The whole-day request carries fixed TPSREPLAY and start-time values, and
                    // sends IDEPG as both IDCHAINE and IDEPG.
                    intent.putExtra("TPSREPLAY", "600");
                    intent.putExtra("JOURNEE", true);
                    intent.putExtra("HEUREDEBUT", "01:00:00");
                    intent.putExtra("DATEREPLAY", (String) item.get("DateReplay"));
                    intent.putExtra("REPLAY", true);
                    startActivity(intent);
                }
            }
        });


    }


}
