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
 * Programme guide list adapter; each row shows the title, category, start date, description and
 * icon.
 */
public class AdapterProg extends BaseAdapter {

	private Context context;
	ArrayList<HashMap<String,Object>> lstprog;
	public final LayoutInflater mInflater;

	public AdapterProg(Context context,
					   ArrayList<HashMap<String,Object>> epg) {
		this.context = context;
		this.lstprog = epg;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends to the same list the caller passed in and notifies, so the ListView redraws; adding
	 * to that list elsewhere needs its own notifyDataSetChanged.
	 */
	public void addItem(HashMap<String,Object> h) {
		this.lstprog.add(h);
		notifyDataSetChanged();
	}

	//RETOURNE LE NOMBRE ELEMENT DE LA LISTE
	@Override
	public int getCount() {
		return  lstprog.size();
	}

	//RETOURNE L'ELEMENT DE LA LISTE SELON LA POSITION
	@Override
	public Object getItem(int position) {
		return lstprog.get(position);
	}

	//RETOURNE L'ID DE LA LISTE SELON LA POSITION
	@Override
	public long getItemId(int position) {
		return position;
	}

	//CONFIGURATION DE CHAQUE CELLULE
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		HashMap<String,Object> ep = new HashMap<String,Object>();
		ep=lstprog.get(position);
		// With a null parent, layout_ attributes on the root of ligneprog are ignored; a new row
		// is inflated on every call.
		convertView = mInflater.inflate(R.layout.ligneprog, null);
		holder = new ViewHolder();
		holder.txTitre = (TextView) convertView.findViewById(R.id.txTitre);
		holder.txDescription= (TextView) convertView.findViewById(R.id.txDescription);
		holder.txCat = (TextView) convertView.findViewById(R.id.txCat);
		holder.txDate = (TextView) convertView.findViewById(R.id.txDate);

		// Titre, Categorie, DateDeb and Description must be non-null, or toString() throws; only
		// the icon load is guarded.
		holder.txTitre.setText(ep.get("Titre").toString());
		holder.txCat.setText(ep.get("Categorie").toString());

        holder.txDate.setText(ep.get("DateDeb").toString());
		holder.txDescription.setText(ep.get("Description").toString());
		holder.imLogo = (ImageView) convertView.findViewById(R.id.improg);

		// UNE ERREUR DE CHARGEMENT DU LOGO EST IGNOREE
		try {
			// Catches synchronous failures such as a non-String Icon (ClassCastException);
			// download errors happen later and never reach this catch.
			Picasso.with(context).load((String) ep.get("Icon")).into(holder.imLogo);
		} catch (Exception errorPicasso) {

		}
		convertView.setTag(holder);
		return convertView;
	}

	//STYLISTE UNE LISTVIEW AVEC CETTE CLASS HODLER EN DEFINISSANT PAR CONTRE LE MODELE DE LA CELLULE
	//DANS CE CODE LA LIGNEPROG.XML POUR L'AFFICHAGE DES PROGRAMMES
	public static class ViewHolder {

		public ImageView imLogo;
		public TextView txTitre;
		public TextView txDescription;
		public TextView txCat;
		public TextView txHeureDeb;
		public TextView txDate;
	}
}
