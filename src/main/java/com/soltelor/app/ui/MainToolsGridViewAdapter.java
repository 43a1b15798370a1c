/*
 * Feeds the tool grid: each position shows one model's icon and name string resource, taken from
 * the list passed in, and the item id is just the position.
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
import com.soltelor.app.model.data.tools.MainToolsGridModel;

import java.util.ArrayList;

public class MainToolsGridViewAdapter extends BaseAdapter
{
	private final String Tag=MainToolsGridViewAdapter.class.getSimpleName();
	
	private Context context=null;
	private LayoutInflater inflager=null;
	private ArrayList<MainToolsGridModel> list=null;

	public MainToolsGridViewAdapter(Context context, ArrayList<MainToolsGridModel> list)
	{
		
		// Both arguments are required; a null list or a null context throws
		// IllegalArgumentException before any field is set.
		if(null==list || null==context)
		{
			throw new IllegalArgumentException("参数不能为null");
		}
		
		this.context=context;
		inflager=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(null==convertView)
		{
			// A recycled view is reused as it is and only rebound below; inflating with a null
			// parent means the item root's layout params are not resolved against the grid.
			convertView=inflager.inflate(R.layout.tools_grid_item, null);
		}
		
		if(null!=list && 0!=list.size())
		{
			ImageView icon=(ImageView) convertView.findViewById(R.id.toos_gtid_item_icon);
			TextView textView=(TextView) convertView.findViewById(R.id.toos_gtid_item_text);
			
			MainToolsGridModel model=list.get(position);
			
			icon.setImageResource(model.getmIconResId());
			// The name is held as a string resource id, so the int overload of setText looks up
			// the text.
			textView.setText(model.getmNameResId().intValue());
		}

		
		return convertView;
	}

}
