package renmerex.click_tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Seasons list adapter; each map must hold "NOM" and "Url".
 */
public class AdapterSaison extends BaseAdapter {

    private Context context;
    ArrayList<HashMap<String,Object>> lstsaisons;
    public final LayoutInflater mInflater;

    public AdapterSaison(Context context,
                         ArrayList<HashMap<String,Object>> saisons) {
        this.context = context;
        this.lstsaisons = saisons;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //RETOURNE LE NOMBRE ELEMENT DE LA LISTE
    @Override
    public int getCount() {
        return lstsaisons.size();
    }

    //RETOURNE L'ELEMENT DE LA LISTE SELON LA POSITION
    @Override
    public Object getItem(int position) {
        return lstsaisons.get(position);
    }

    //RETOURNE L'ID DE LA LISTE SELON LA POSITION
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable if the list changes.
        return position;
    }

    //CONFIGURATION DE CHAQUE CELLULE
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        HashMap<String,Object> ep = new HashMap<String,Object>();
        ep=lstsaisons.get(position);
        holder = new ViewHolder();
        // A new row is inflated every call with a null parent, so root layout_ attributes of
        // ligneseriesaison are ignored.
        convertView = mInflater.inflate(R.layout.ligneseriesaison, null);
        // The ids txpays and impays are the ones in ligneseriesaison.
        holder.txNomSaison = (TextView) convertView.findViewById(R.id.txpays);
        holder.txNomSaison.setText(ep.get("NOM").toString());
        holder.imLogo = (ImageView) convertView.findViewById(R.id.impays);
        // The URL is used as stored, with no space encoding; a non-String value throws
        // ClassCastException.
        Picasso.with(context).load((String) ep.get("Url")).into(holder.imLogo);


        return convertView;
    }

    //STYLISTE UNE LISTVIEW AVEC CETTE CLASS HODLER EN DEFINISSANT PAR CONTRE LE MODELE DE LA CELLULE
    //DANS CE CODE LA LIGNESERIESAISON.XML POUR L'AFFICHAGE DES SAISONS
    public static class ViewHolder {

        public TextView txNomSaison;
        public ImageView imLogo;

    }
}
