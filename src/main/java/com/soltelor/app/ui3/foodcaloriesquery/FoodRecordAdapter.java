/*
 * Adapter for food record rows, each showing a name, a weight in grams, a calorie count in
 * kilocalories and an image. allFoods holds every bound entry and foodsList the entries on screen.
 * bindData fills both. The filter from getFilter matches against allFoods, and its publishResults
 * swaps foodsList for the matches, so clearing the keyword restores the full list.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物热量评估记录的adapter 
 *
 */
public class FoodRecordAdapter extends BaseAdapter {
	/**
	 * publishResults replaces this list with the filtered one. Later filters search allFoods, and
	 * bindData adds to both lists.
	 */
	private List<FoodsEntity> foodsList = new ArrayList<FoodsEntity>();
	private List<FoodsEntity> allFoods = new ArrayList<FoodsEntity>();
	private Context context;
	private String filterStr;

	public FoodRecordAdapter(Context context) {
		this.context = context;
	}
	/**
	 * 绑定数据 
	 * @param list
	 * @param fresh 1表示刷新 否则加载新的
	 */
	public void bindData(List<FoodsEntity> list, int fresh) {

		// fresh equal to 1 empties both lists first; any other value appends. list must be
		// non-null because addAll is called on it.
		if (fresh == 1) {
			foodsList.clear();
			allFoods.clear();
		}
		foodsList.addAll(list);
		allFoods.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return foodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return foodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 复用convertview以提升效率
	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		// Rows are reused without a holder, so the four views are looked up again on every call.
		if (convertview == null) {
			convertview = View.inflate(context, R.layout.layout_add_food, null);
		}
		TextView tvName=(TextView) convertview.findViewById(R.id.tvName);
		TextView tvWeight=(TextView) convertview.findViewById(R.id.tvWeight);
		TextView tvEnergy=(TextView) convertview.findViewById(R.id.tvEnergy);
		ImageView ivImg=(ImageView) convertview.findViewById(R.id.ivImg);
		FoodsEntity foodsEntity = foodsList.get(position);
		tvName.setText(foodsEntity.name+"");
		tvWeight.setText(foodsEntity.weight+"克");
		tvEnergy.setText(foodsEntity.currCalorie+"千卡");
		ImageLoader.getInstance().displayImage(foodsEntity.img, ivImg);
		return convertview;
	}

	/**
	 * 过滤搜索本地加载数据的listview
	 */
	public Filter getFilter() {
		return new Filter() {
			/**
			 * 具体执行过滤工作
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// constraint must be non-null since toString is called on it directly.
				String str = constraint.toString();
				filterStr=str;// 保存关键词字符串
				FilterResults results = new FilterResults();
				List<FoodsEntity> foodsEntities = new ArrayList<FoodsEntity>();
				FoodsEntity entity = null;
				// An empty allFoods yields zero results, and publishResults then shows an empty
				// list through notifyDataSetInvalidated.
				if (allFoods == null || allFoods.size() == 0) {// 列表为空时不进行过滤
					
				} else {
					for (int i = 0; i < allFoods.size(); i++) {// 过滤判断原理
																// 就是查看各个元素的主关键词是否有包含共同的子字符串即符合搜索条件
						entity = allFoods.get(i);
						// A name matches on the keyword as typed or on its uppercase form.
						// Example: "kfc" finds a name containing "KFC" through the second test.
						// For a keyword such as "123" both tests hit, and the contains check keeps
						// the entry single. An empty keyword matches every entry because
						// indexOf("") returns 0.
						if (entity.getFoodName().indexOf(str) >= 0) {// indexof方法用于判断字符串是否存在,是返回其所在下标,否返回-1
							foodsEntities.add(entity);
						}
						String upperStr=str.toUpperCase();
						//英文要转大写去判断
						if(entity.getFoodName().indexOf(upperStr)>=0&&!foodsEntities.contains(entity)){
							foodsEntities.add(entity);
						}
					}
				}
				results.values = foodsEntities;
				results.count = foodsEntities.size();
				LogUtils.d("filter foodsList size2:" + foodsList.size());
				return results;
			}
			/**
			 * 这里将符合要求的新数据更新到adapter的bean容器中，同时更新主线程界面
			 */
			@Override
			protected void publishResults(CharSequence constraint,FilterResults result) {
				if (result != null && result.values != null) {
					foodsList = (List<FoodsEntity>) result.values;
					LogUtils.d("filter foodsList size:" + foodsList.size());
					// A non-empty result redraws the rows; zero matches invalidates the list
					// instead.
					if (result.count > 0) {
						notifyDataSetChanged();// 主线程更新页面
					} else {
						notifyDataSetInvalidated();
					}
				}
			}
		};
	}

}
