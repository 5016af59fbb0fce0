/*
 * Binds a list of film maps to itemfilm rows in a RecyclerView: each row shows the map's "NOM"
 * text, loads its "Url" image with Picasso, and gets a button that opens DetailFilm for that film.
 * The film map travels from the list into the button's tag at bind time, and from the tag into the
 * intent on click, together with a detail link built from its "Lien" value.
 */
package renmerex.click_tv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

// ADAPTER CUSTOMISE
//STYLISTE UN RECYCLERVIEW
public class AdapterFilm extends RecyclerView.Adapter<AdapterFilm.ViewHolder> {
    ArrayList<HashMap<String,Object>> lstFilms;
    /**
     * Set from the first inflated row in onCreateViewHolder and then used by onBindViewHolder and
     * the click handler, which relies on a holder being created before any bind.
     */
    Context mContext;
    // lstFilms = LES FILMS
    public AdapterFilm(ArrayList<HashMap<String,Object>> lstFilms ) {
        this.lstFilms = lstFilms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // CREE UNE LIGNE 'itemfilm' POUR VOIR CE QUE CONTIENT LA CLASS 'ViewHolder'
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemfilm, parent, false);
        mContext = v.getContext();
        return new ViewHolder(v);

    }

    // SETTING TEXTVIEW AND IMAGEVIEW DATA
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        //SETTING DATA
        holder.mTitreCat.setText(lstFilms.get(position).get("NOM").toString());
        Picasso.with(mContext).load((String) lstFilms.get(position).get("Url")).into(holder.imgFilms);

        // Tagging the button with the map lets the click handler read the film of the current
        // binding, even after the holder is reused for another position.
        holder.btFilms.setTag(lstFilms.get(position));

        //QUAND ON CLIQUE SUR LE BOUTON ON AFFICHE DETAILS
        holder.btFilms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> ch = new HashMap<String,Object>();
                // The empty map made on the line above is replaced at once by the tag.
                ch=(HashMap<String,Object>) v.getTag();
                Intent intent = new Intent(mContext, DetailFilm.class);
                // For example a "Lien" of "abc" gives the fixed films address followed by "abc"; a
                // map without "Lien" throws a NullPointerException here.
                String url ="https://media-host.example/films/"+ch.get("Lien").toString();
                intent.putExtra("lien",url);
                intent.putExtra("typefilm","1");
                // The HashMap is added as a Serializable extra, so each of its values must be
                // serializable for the intent to be delivered.
                intent.putExtra("film",ch);
                // NEW_TASK lets startActivity run from a context that is not an Activity; with
                // MULTIPLE_TASK each click can open a new task.
                intent.setFlags(intent.FLAG_ACTIVITY_MULTIPLE_TASK | intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount()
    {
        return lstFilms.size();
    }

    // CLASSE POUR STOCKER LE STYLE DE L IHM
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTitreCat;
        public ImageView imgFilms;
        public Button btFilms;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitreCat = (TextView) itemView.findViewById(R.id.txTitreFilms);
            imgFilms = (ImageView)itemView.findViewById(R.id.imgFilms);
            btFilms=  (Button)itemView.findViewById(R.id.btLauchFilms);
        }
    }
}
