/*
 * Binds a list of row maps to RecyclerView cells, each showing a name and a logo button. The
 * adapter works in one of three modes fixed at construction: film, series, or channel when both
 * flags are false. onCreateViewHolder picks the cell layout from the flags. onBindViewHolder fills
 * the name, loads the logo with Glide and stores the position as the button's tag. A click reads
 * the item back by that tag and starts DetailFilm, DetailSerie or LectureChaineLive with extras
 * taken from the map.
 */
package renmerex.click_tv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridElementAdapter
        extends RecyclerView.Adapter<GridElementAdapter.SimpleViewHolder> {

    private Context context;
    /**
     * Together with isSerie this picks the mode. The click handler checks isFilm first, so if both
     * flags are true the film screen opens.
     */
    private boolean isFilm;
    private boolean isSerie;
    /**
     * The caller's list, held by reference with no copy. getItemCount, binding and clicks all read
     * it as it is at that moment.
     */
    ArrayList<HashMap<String, Object>> lstchaines;
    private List<String> elements;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView txNomPays;
        public final ImageButton imLogo;

        public SimpleViewHolder(View view) {
            super(view);
            txNomPays = (TextView)view.findViewById(R.id.txpays);
            imLogo = (ImageButton)view. findViewById(R.id.impays);
        }
    }

    public GridElementAdapter(Context context,ArrayList<HashMap<String, Object>> lsChaines,boolean isFilm,boolean isSerie) {
        this.context = context;
        this.lstchaines=lsChaines;
        this.isSerie=isSerie;
        this.isFilm=isFilm;
    }

    @Override
    public GridElementAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {

        View v ;
        // Film and series cells share one layout; only channels use the plain one.
        if(isFilm==false && isSerie==false){
            v = LayoutInflater.from(context).inflate(R.layout.customcellhorizontalgrid, parent, false);
            return new SimpleViewHolder(v);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.customcellhorizontalgridfilm, parent, false);
            return new SimpleViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder( SimpleViewHolder holder, int position) {

        HashMap<String, Object> map = new HashMap<>();
         // Every item must hold non-null "NOM" and "Url", or binding throws. An empty Url clears
         // the logo that a recycled holder showed.
         map = this.lstchaines.get(position);

        holder.txNomPays.setText(map.get("NOM").toString());
            if(!map.get("Url").toString().isEmpty()){
                Glide.with(context).load(map.get("Url").toString().replace(" ", "%20")).into(holder.imLogo);
            } else {
                Glide.with(context).clear(holder.imLogo);
            }

        // The tag is rewritten on every bind, so a recycled button always resolves to the position
        // it currently shows.
        holder.imLogo
                .setTag(position);
        holder.imLogo
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(isFilm){
                            HashMap<String, Object> lv = lstchaines.get(Integer.parseInt(v.getTag().toString()));
                            Intent i=new Intent(context,DetailFilm.class);
                            // Film rows must carry "Lien" with a capital L and "ID". The whole map
                            // also travels as the serializable extra "film".
                            i.putExtra("lien", lv.get("Lien").toString());
                            String id=(String)lv.get("ID");
                            i.putExtra("ID",id);
                            i.putExtra("film",lv);
                            context.startActivity(i);
                        }else if(isSerie){
                            HashMap<String, Object> lv = lstchaines.get(Integer.parseInt(v.getTag().toString()));
                            Intent i=new Intent(context,DetailSerie.class);
                            // DetailSerie reads this ID under "ID" and fetches the rest of the
                            // series itself.
                            i.putExtra("ID", lv.get("ID").toString());
                            context.startActivity(i);
                        }else{
                            HashMap<String, Object> lv = lstchaines.get(Integer.parseInt(v.getTag().toString()));
                            Intent i=new Intent(context,LectureChaineLive.class);
                            i.putExtra("ID", lv.get("ID").toString());
                            // Channel rows need "Replay" as an Integer, since any other type
                            // throws ClassCastException here. They also need "Url", "IDEPG" and
                            // "PAYS", each read with toString.
                            i.putExtra("REPLAY", (Integer) lv.get("Replay"));
                            i.putExtra("LOGO", lv.get("Url").toString());
                            i.putExtra("IDEPG",lv.get("IDEPG").toString());
                            i.putExtra("Pays",lv.get("PAYS").toString());
                            context.startActivity(i);

                        }
                    }
                });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so changes to it only appear after the adapter is
        // notified.
        return this.lstchaines.size();
    }

    @Override
    public long getItemId(int position) {
        // The item ID is simply the position.
        return position;
    }
}
