package renmerex.click_tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

// ADAPTER CUSTOMISE
//STYLISTE UN RECYCLERVIEW
public class AdapterChaine extends RecyclerView.Adapter<AdapterChaine.ViewHolder> {
    /**
     * Each row map must hold "NOM" and "Url"; if either is missing, toString() throws
     * NullPointerException in onBindViewHolder.
     */
    ArrayList<HashMap<String,Object>> lstChaines;
    // PERMET L'ECOUTE DES CLIKS
    CustomItemClickListener listener;
    Context mContext;
    VideoView video;

    // lstChaines = LES CHAINES
    // listener = POUR DES CLIKS
    public AdapterChaine(ArrayList<HashMap<String,Object>> lstChaines, CustomItemClickListener listener) {
        this.lstChaines = lstChaines;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // CREE UNE LIGNE 'customcellpays' POUR VOIR CE QUE CONTIENT LA CLASS 'ViewHolder'
        // CET IHM CONTIENT UN TEXTVIEW ET UN IMAGEVIEW.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customcellpays, parent, false);
        // LINITIALISATION DU HOLDER
        final ViewHolder viewHolder = new ViewHolder(v);
        // AFFECTATION DE l'ECOUTEUR
        v.setOnClickListener(new View.OnClickListener() {
            // The position is read when the click happens, not when the holder is created, because
            // RecyclerView reuses holders for other rows.
            @Override
            public void onClick(View view) {
                // ACTION EXECUTED
                listener.onItemClick(view,viewHolder.getPosition());
            }
        });
        // mContext comes from an inflated row and is reused by onBindViewHolder for Picasso;
        // RecyclerView always creates a holder before binding one.
        mContext = v.getContext();
        // RECUPERE LE VIDEOVIEW DANS LE PARENT
        video = (VideoView)parent.findViewById(R.id.videoTV);
        return viewHolder;
    }
    // SETTING TEXTVIEW AND IMAGEVIEW DATA
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        //SETTING DATA
        holder.mTitreChaine.setText(lstChaines.get(position).get("NOM").toString());
        // Spaces are encoded before loading, e.g. "logo chaine.png" becomes "logo%20chaine.png";
        // other characters are passed unchanged.
        Picasso.with(mContext).load(lstChaines.get(position).get("Url").toString().replace(" ", "%20")).into(holder.imgChaines);
    }

    @Override
    public int getItemCount()
    {
        return lstChaines.size();
    }

    // CLASSE POUR STOCKER LE STYLE DE L IHM
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTitreChaine;
        public ImageView imgChaines;

        /**
         * The ids txpays and impays are the ones in the customcellpays row layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTitreChaine = (TextView) itemView.findViewById(R.id.txpays);
            imgChaines = (ImageView)itemView.findViewById(R.id.impays);
        }
    }
}
