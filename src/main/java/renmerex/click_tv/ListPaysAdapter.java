/*
 * Binds a list of maps to grid or list cells. The layout is chosen by constructor flags, and each
 * cell shows the "NOM" text and loads the "Url" image with Picasso. The adapter works on the
 * caller's list itself, so the caller's changes appear after notifyDataSetChanged. addItem adds an
 * item and notifies in one call. A private background task can fill a separate channel list for
 * IDCat.
 */
package renmerex.click_tv;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPaysAdapter extends BaseAdapter {
    /**
     * Checked in the order films, series, chaines, cat. The first true flag picks the layout, and
     * if none is true the default country cell is used.
     */
    boolean films,chaines,cat,series;
    ArrayList<HashMap<String, Object>>        lstpays;
    private Context context;
    ArrayList<HashMap<String, Object>> lstchaines;
    ListPaysAdapter lstChainesAdpater;
    public final LayoutInflater mInflater;
    String IDCat;
    public static class ViewHolder {
        public ImageView imLogo;
        public TextView  txNomPays;
        public RecyclerView  gridFilms;


    }
    /**
     * lstpays is kept as given, not copied, so additions by the caller change getCount.
     */
    public ListPaysAdapter(Context context,ArrayList<HashMap<String, Object>>        lstpays,boolean films,boolean Chaines,boolean cat,boolean series) {
        this.context = context;
        this.lstpays  =lstpays;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.films = films;
        this.chaines = Chaines;
        this.cat = cat;
        this.series = series;
        lstchaines = new ArrayList<HashMap<String,Object>>();
    }
    public void addItem(HashMap<String, Object> item) {
        lstpays.add(item);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return lstpays.size();
    }

    @Override
    public Object getItem(int position) {
        return lstpays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        HashMap<String, Object> TabChaine = new HashMap<String, Object>();
        // Every map needs non-null "NOM" and "Url" values, or toString throws.
        TabChaine = lstpays.get(position);
        // The layout is chosen only when a view is inflated. A recycled view keeps its layout,
        // which holds because the flags are set only in the constructor.
        if (convertView == null) {
            holder = new ViewHolder();

            if(films) {
                convertView = mInflater.inflate(R.layout.customcellfilms, null);
            }
            else if(series){
                convertView = mInflater.inflate(R.layout.cellseriesaison, null);
            }
            else if(chaines){
                convertView = mInflater.inflate(R.layout.customcellnewchaines, null);
            }
            else if(cat){
                convertView = mInflater.inflate(R.layout.rowlistfilms, null);
            }

            else {
                convertView = mInflater.inflate(R.layout.customcellpays, null);
            }
            holder.txNomPays = (TextView) convertView.findViewById(R.id.txpays);
            holder.txNomPays.setText(TabChaine.get("NOM").toString());
            holder.imLogo = (ImageView) convertView.findViewById(R.id.impays);
            if (!TabChaine.get("Url").toString().isEmpty()) {
                // Spaces are sent as %20.
                Picasso.with(context).load(TabChaine.get("Url").toString().replace(" ", "%20")).into(holder.imLogo);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled cells alike, so every row gets its own text and image.
        holder.txNomPays=(TextView)convertView.findViewById(R.id.txpays);
        holder.txNomPays.setText(TabChaine.get("NOM").toString());
        holder.imLogo=(ImageView) convertView.findViewById(R.id.impays);
        // An empty Url means there is no logo to load.
        if (!TabChaine.get("Url").toString().equals("")) {
            Picasso.with(context).load(TabChaine.get("Url").toString().replace(" ", "%20")).into(holder.imLogo);
        } else {
            // A recycled cell drops the previous row's logo.
            Picasso.with(context).cancelRequest(holder.imLogo);
            holder.imLogo.setImageDrawable(null);
        }
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * Fetches the channels of category IDCat and appends them to lstchaines, notifying
     * lstChainesAdpater after each entry. Spaces in Url are already encoded here.
     */
    private class GetListChaines extends AsyncTask<Void, Integer, Void> {
        Boolean NewMess = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... Id) {
            super.onProgressUpdate(Id);
            lstChainesAdpater.notifyDataSetChanged();
        }
        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            WebService WS = new WebService();

            JSONArray jChaine         = WS.ListChaines("", "1", IDCat, "", "","0");
            if (jChaine != null){
                for (int i=0;i<jChaine.length();i++){
                    HashMap<String, Object> tab = new HashMap<String, Object>();
                    JSONObject json_data = null;
                    try {
                        json_data = jChaine.getJSONObject(i);
                        tab.put("Chaine", json_data.getString("CHAINE"));
                        tab.put("NOM", json_data.getString("CHAINE"));

                        tab.put("DESCRIPTION", json_data.getString("DESCRIPTION"));
                        tab.put("ID", json_data.getString("ID"));
                        tab.put("Lien",  json_data.getString("LIEN"));
                        tab.put("Url", "https://www.media-portal.example" + json_data.getString("LOGO").replace("./", "/").replace(" ", "%20"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The add happens outside the try, so an entry with a missing field is still
                    // added with the keys read before the failure.
                    lstchaines.add(tab);
                    publishProgress(0);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
