/*
 * Shows a fixed list of three language names. When one is tapped, it sets the default Locale and
 * the base context's resource configuration to that language's code, then closes with a toast
 * asking for a restart. Each list entry is a map with a single NOM key, bound to txLangue in
 * ligne_langue through SimpleAdapter.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ListLangue extends Activity {
    ListView lstLangue;
    SimpleAdapter mSchedule;
    /**
     * Insertion order is display order: English, French, Portuguese.
     */
    ArrayList<HashMap<String, Object>> listLangue;
    WebService WS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langue);
        lstLangue = (ListView) findViewById(R.id.lstLangue);

        listLangue = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map = null; // Servira à stocker une liste de donnée

         map = new HashMap<String, Object>();
        map.put("NOM", "English");

        listLangue.add(map);

        map = new HashMap<String, Object>();
        map.put("NOM", "French");

        listLangue.add(map);

        map = new HashMap<String, Object>();
        map.put("NOM", "Portuguese");

        listLangue.add(map);



        // Maps the NOM key to the txLangue view of each ligne_langue row.
        mSchedule = new SimpleAdapter (this, listLangue,R.layout.ligne_langue,
                new String[] {"NOM"}, new int[] {R.id.txLangue});

        mSchedule.setViewBinder(new MyViewBinder());
        lstLangue.setAdapter(mSchedule);

        lstLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter hands back its data items, so this is the same map that was added
                // to listLangue.
                HashMap<String, Object> map = (HashMap<String, Object>) lstLangue.getItemAtPosition(position);
                // The == test matches because the map holds the same literal, and identical string
                // literals in Java share one instance.
                if (map.get("NOM")=="French") {
                    // fr, en and pt are ISO 639 language codes; no country is set.
                    Locale locale = new Locale("fr");
                    Locale.setDefault(locale);

                    Configuration configuration = new Configuration();
                    configuration.locale = locale;

                    // Only the resources of this activity's base context are updated, while
                    // Locale.setDefault changes the process-wide default used by later formatting.
                    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                } else if (map.get("NOM")=="English") {


                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);

                    Configuration configuration = new Configuration();
                    configuration.locale = locale;

                    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                }
                else if (map.get("NOM")=="Portuguese") {


                    Locale locale = new Locale("pt");
                    Locale.setDefault(locale);

                    Configuration configuration = new Configuration();
                    configuration.locale = locale;

                    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
                }
                // Shown after any tap; finish then closes this activity.
                Toast.makeText(ListLangue.this,"Close click-tv for apply language !!",Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
