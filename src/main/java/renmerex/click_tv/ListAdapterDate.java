/*
 * Shows a list of maps as rows that each hold one text view, set from the map's "Date" value. The
 * list passed in is kept by reference, so both addItem, which appends and refreshes, and outside
 * changes to that list reach the rows.
 */
package renmerex.click_tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterDate extends BaseAdapter {
	private Context context;
	public final  LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> lstdate;
	
	public ListAdapterDate(Context c, ArrayList<HashMap<String, Object>> lstch) {
		context = c;
		lstdate = lstch;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(final HashMap<String, Object> item) {
		lstdate.add(item);
	    notifyDataSetChanged();
	}
	     
	@Override
	public int getCount() {
		return lstdate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstdate.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		HashMap<String, Object> resultp = new HashMap<String, Object>();		
		resultp = lstdate.get(position);
		ViewHolder picView = new ViewHolder();
		// A new row is inflated on every call, whether or not convertView is given.
		convertView = mInflater.inflate(R.layout.lignedate, null);
		picView.txDate = (TextView) convertView.findViewById(R.id.txDate);
		// The value must be a CharSequence or null; any other type throws ClassCastException here.
		picView.txDate.setText((CharSequence) resultp.get("Date"));
		convertView.setTag(picView);
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView txDate;
	}
	
	
}
