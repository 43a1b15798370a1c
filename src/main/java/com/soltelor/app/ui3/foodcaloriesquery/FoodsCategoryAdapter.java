/*
 * Adapter for the category sidebar. It shows each CategoryType's name and draws the row at
 * selectedPos on a gray background and every other row on white. setSelectedPos changes the
 * highlighted row and redraws the list.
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
 * 食物热量评估界面的左边栏的食物种类列表的适配器
 *
 */
public class FoodsCategoryAdapter extends BaseAdapter
{
	private List<CategoryType>foodsCategoryList;
	private Context context;
	
	/**
	 * The default of 0 highlights the first row. A position outside the list highlights nothing.
	 */
	private int selectedPos=0;//设置默认选项

    public void setSelectedPos(int pos){
        selectedPos=pos;
        notifyDataSetChanged();
    }
	
	public FoodsCategoryAdapter(Context context, List<CategoryType>foodsCategoryList)
	{
		// The list is kept by reference, so outside changes show after a redraw. A null list makes
		// getCount throw.
		this.foodsCategoryList = foodsCategoryList;
		this.context = context;
	}
	@Override
	public int getCount()
	{
		return foodsCategoryList.size();
	}
	@Override
	public Object getItem(int position)
	{
		return foodsCategoryList.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	//复用convertview以提升效率
	@Override
	public View getView(int position, View convertview, ViewGroup group)
	{
		if(convertview == null)
		{
			convertview = View.inflate(context,R.layout.item_foods_category_view,null);
		}
		TextView tv_categoryname=((TextView)convertview.findViewById(R.id.item_category_name));//获取显示食物种类名称的控件
		CategoryType foodType=foodsCategoryList.get(position);//获取列表的每个CategoryType，内容是由bean的name域
		tv_categoryname.setText(foodType.name+"");//将种类名称写入tv控件
		// Both branches set a color because rows are reused. Without the white case, a recycled
		// row would keep the gray background.
		if(selectedPos==position){
		    tv_categoryname.setBackgroundColor(Color.rgb(233, 233, 233));//选中项使用灰色背景
        }else{
		    tv_categoryname.setBackgroundColor(Color.rgb(255, 255, 255));
        }
		return convertview;
	}
}
