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
 * Episode list adapter; each row shows "in progress" or "watched" from the POSITION and DURATION
 * values.
 */
public class AdapterEpisode extends BaseAdapter {

    private Context context;
    ArrayList<HashMap<String,Object>> lstEpisode;
    public final LayoutInflater mInflater;

    public AdapterEpisode(Context context,
                      ArrayList<HashMap<String,Object>> episode) {
        this.context = context;
        this.lstEpisode = episode;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //RETOURNE LE NOMBRE ELEMENT DE LA LISTE
    @Override
    public int getCount() {
        return lstEpisode.size();
    }

    //RETOURNE L'ELEMENT DE LA LISTE SELON LA POSITION
    @Override
    public Object getItem(int position) {
        return lstEpisode.get(position);
    }

    //RETOURNE L'ID DE LA LISTE SELON LA POSITION
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list changes.
        return position;
    }

    //CONFIGURATION DE CHAQUE CELLULE
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        HashMap<String,Object> ep = new HashMap<String,Object>();
        ep=lstEpisode.get(position);
        holder = new ViewHolder();
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout defaults.
        convertView = mInflater.inflate(R.layout.ligneepisode, null);
        holder.txNomSaison = (TextView) convertView.findViewById(R.id.txpays);
        holder.txVu = (TextView) convertView.findViewById(R.id.txDejaVu);
        holder.txEnCours = (TextView) convertView.findViewById(R.id.txEnCours);

        //LOGIQUE POUR AFFICHER SI DEJA VU - EN COURS - NON VU
        if (Integer.parseInt(ep.get("POSITION").toString())<= 0 || Integer.parseInt(ep.get("POSITION").toString())==Integer.parseInt(ep.get("DURATION").toString()))
        { holder.txEnCours.setVisibility(View.INVISIBLE);}
        else {holder.txEnCours.setVisibility(View.VISIBLE);}

        // Together with the check above: POSITION <= 0 shows neither label, POSITION == DURATION >
        // 0 shows "watched", and any other POSITION shows "in progress". E.g. 0/1200 shows none,
        // 300/1200 and 1300/1200 show in progress, 1200/1200 shows watched. Non-numeric values
        // throw NumberFormatException.
        if (Integer.parseInt(ep.get("POSITION").toString())==Integer.parseInt(ep.get("DURATION").toString()) && Integer.parseInt(ep.get("POSITION").toString())>0)
        { holder.txVu.setVisibility(View.VISIBLE);}
        else {holder.txVu.setVisibility(View.INVISIBLE);}

        //POSITION = TEMPS EN SECONDE , DURATION = TEMPS TOTAL , POSITION/DURATION*100 = % VU . SI
        //POSITION/DURATION*100=100 => DEJA VU OU SI POSITION=0 => NOUVEAUTE NON VU, SI 0<POSITION/DURATION*100 ET POSITION/DURATION*100<100 =>EN COURS

        holder.txNomSaison.setText(ep.get("NOM").toString());
        holder.imLogo = (ImageView) convertView.findViewById(R.id.impays);
        // Unlike AdapterChaine, the URL is passed as stored, with no space encoding; a non-String
        // value throws ClassCastException.
        Picasso.with(context).load((String) ep.get("Url")).into(holder.imLogo);


        return convertView;
    }

    //STYLISTE UNE LISTVIEW AVEC CETTE CLASS HODLER EN DEFINISSANT PAR CONTRE LE MODELE DE LA CELLULE
    //DANS CE CODE LA LIGNEEPISODE.XML POUR L'AFFICHAGE DES EPISODES
    public static class ViewHolder {

        public TextView txNomSaison;
        public ImageView imLogo;
        public TextView txVu;
        public TextView txEnCours;

    }
}
