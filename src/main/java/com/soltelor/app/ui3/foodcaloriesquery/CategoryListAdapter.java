/*
 * Adapter for the category column. Each row shows a category name; the row at selectedPosition
 * gets a light grey background (233,233,233) and every other row is reset to white.
 * setSelectedPosition stores the index and redraws all rows. CategoryFoodsTask reads
 * getSelectedPosition when it is constructed and sends that index as the category id.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltelor.app.R;

import java.util.List;

/**
 * 食物热量查询页面左边栏的分类列表的适配器，选中项灰色背景
 */
public class CategoryListAdapter extends BaseAdapter
{
	/**
	 * Held by reference: the activity refills the same list and calls notifyDataSetChanged.
	 */
	private List<String> categories;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any tap. The value is not checked
	 * against the list size.
	 */
	private int selectedPosition = 0;

	public CategoryListAdapter(Context context, List<String> categories)
	{
		this.context = context;
		this.categories = categories;
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	@Override
	public int getCount()
	{
		return categories.size();
	}
	@Override
	public Object getItem(int position)
	{
		return categories.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertview, ViewGroup group)
	{
		if(convertview == null)
		{
			convertview = View.inflate(context,R.layout.item_foods_category_view,null);
		}
		TextView tv_categoryname=((TextView)convertview.findViewById(R.id.item_category_name));
		tv_categoryname.setText(categories.get(position)+"");
		// Rows are recycled, so both branches set the background; otherwise a reused row could
		// keep an old highlight.
		if(selectedPosition==position){
			tv_categoryname.setBackgroundColor(Color.rgb(233, 233, 233));
		}else{
			tv_categoryname.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return convertview;
	}
}
