/*
 * Adapter for food rows showing a name, a calorie text and a picture loaded by Universal Image
 * Loader from the entry's img value. setData either adopts the given list as the backing store
 * (fresh == 1) or appends its items to the current list, then redraws. getView reads straight from
 * that backing list.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltelor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物热量查询页面的正餐列表的适配器：名称、热量和图片
 */
public class FoodListAdapter extends BaseAdapter
{
	/**
	 * Held by reference after setData(list, 1), so the activity can fill that list and just call
	 * notifyDataSetChanged.
	 */
	private List<FoodsEntity> foods = new ArrayList<FoodsEntity>();
	private Context context;

	public FoodListAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * @param fresh 1表示换成这个列表，否则追加到当前列表后面
	 */
	public void setData(List<FoodsEntity> list, int fresh)
	{
		if (fresh == 1)
		{
			// From here on the adapter shares the caller's list, so a later append adds to that
			// same list.
			foods = list;
		}
		else
		{
			// Any fresh value other than 1, such as 0, appends to the current list.
			foods.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return foods.size();
	}
	@Override
	public Object getItem(int position)
	{
		return foods.get(position);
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
			convertview = View.inflate(context,R.layout.item_foods_view,null);
		}
		// Every field, including the image, is set again for each row, so a recycled row does not
		// show the previous entry's data.
		FoodsEntity food = foods.get(position);
		((TextView)convertview.findViewById(R.id.item_food_title)).setText(food.name+"");
		((TextView)convertview.findViewById(R.id.item_food_calorie)).setText(food.calorie+food.calorieUnit);
		ImageLoader.getInstance().displayImage(food.img, (ImageView)convertview.findViewById(R.id.item_food_img));
		return convertview;
	}
}
