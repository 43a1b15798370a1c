/*
 * Binds a fixed list of personal-profile rows. The caller passes a map keyed by row position as a
 * string, "0" to "6", through setListData. getView pairs each position with a label string
 * resource and shows the map's value beside it. The arrow icon on every row is shown or hidden
 * according to the flag given to the constructor.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;

import java.util.HashMap;

public class PersonalDataListViewAdapter extends BaseAdapter{

	protected Context context = null;
	protected LayoutInflater inflager = null;
	protected HashMap<String ,String> list = null;
	/**
	 * Fixed at construction; getView turns it into VISIBLE or INVISIBLE, so a hidden arrow still
	 * keeps its space in the row.
	 */
	private boolean showArraw=true;
	public PersonalDataListViewAdapter(Context context,boolean showArraw) {
		this.context = context;
		// The inflater is fetched once from the context's system service and reused for every row
		// inflation.
		inflager = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showArraw=showArraw;
	}

	@Override
	public int getCount() {
		// There are no rows if setListData was never called, because list starts null. The row count is
		// the map size, so extra keys add rows past position 6 that get no label.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// entries are keyed by the position as a string
		return list.get(""+position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; no holder is kept, so
		// findViewById runs on every bind.
		if (convertView == null) {
			convertView = inflager.inflate(R.layout.personal_data_list_item2,
					null);
		}

		// Guards direct calls made before any data is set; the row is returned without being
		// filled.
		if (list == null || list.size() == 0)
			return convertView;

		TextView keyTextView=(TextView)convertView.findViewById(R.id.personal_data_listitem2_key_text);
		TextView	valueTextView = (TextView) convertView
				.findViewById(R.id.personal_data_listitem2_value_text);
		ImageView ivArraw=(ImageView) convertView.findViewById(R.id.personal_data_listitem2_arror_icon);
		if(showArraw){
			ivArraw.setVisibility(View.VISIBLE);
		}else{
			ivArraw.setVisibility(View.INVISIBLE);
		}
		// Each position has one label resource, and the value uses the same key scheme as getItem:
		// position 3 reads key "3" under the height label. Positions above 6 match no case and
		// keep whatever text the row already had.
		switch (position) {
		case 0:
			keyTextView.setText(context
					.getString(R.string.nickname));
			valueTextView.setText(list.get(""+position));
			break;
		case 1:
			keyTextView.setText(context
					.getString(R.string.gender));
			valueTextView.setText(list.get(""+position));
			break;
		case 2:
			keyTextView.setText(context
					.getString(R.string.location));
			valueTextView.setText(list.get(""+position));
			break;
		case 3:
			keyTextView.setText(context
					.getString(R.string.height));
			valueTextView.setText(list.get(""+position));
			break;
		case 4:
			keyTextView.setText(context
					.getString(R.string.profession));
			valueTextView.setText(list.get(""+position));
			break;
		case 5:
			keyTextView.setText(context
					.getString(R.string.weightloss_oath));
			valueTextView.setText(list.get(""+position));
			break;
		case 6:
			keyTextView.setText(context
					.getString(R.string.birthday));
			valueTextView.setText(list.get(""+position));
			break;
		}
		return convertView;
	}
	

	
	/**
	 * Only stores the map reference; the caller must call notifyDataSetChanged for the list to
	 * redraw with it.
	 */
	public void setListData(HashMap<String,String> list) {
		this.list = list;
	}
}
