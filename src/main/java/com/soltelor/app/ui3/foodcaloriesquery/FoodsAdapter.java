/*
 * Adapter for the food list. Each row shows the name with the last filter keyword in red, the
 * calorie with its unit, and an image. allList holds every bound item and foodsList the shown
 * ones. bindData writes both. The filter copies allList under its lock and keeps names containing
 * the keyword. publishResults then stores the keyword for getView and swaps in the matches.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
 * 食物热量评估界面的listview的适配器
 *
 */
public class FoodsAdapter extends BaseAdapter
{
	/**
	 * publishResults replaces this list with the filtered result. Later filters search allList,
	 * and bindData appends to both this list and allList.
	 */
	private List<FoodsEntity> foodsList=new ArrayList<FoodsEntity>();
	private final List<FoodsEntity> allList=new ArrayList<FoodsEntity>();
	private Context context;
	private String filterStr;
	public FoodsAdapter(Context context)
	{
		this.context = context;
	}
	/**
	 * 绑定数据 
	 * @param list 要绑定的数据列表
	 * @param fresh 1表示刷新 否则加载新的
	 */
	public void bindData(List<FoodsEntity> list, int fresh)
	{
		
			// fresh equal to 1 empties the list first. allList is changed under the same lock that
			// performFiltering takes, so the filter's worker thread always copies a whole
			// snapshot.
			if( fresh==1)
			{
				foodsList.clear();
			}
			foodsList.addAll(list); 
			synchronized (allList) {
				if (fresh == 1) {
					allList.clear();
				}
				allList.addAll(list);
			}
			notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return foodsList.size();
	}
	@Override
	public Object getItem(int position)
	{
		return foodsList.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	//用ViewHolder复用convertview以提升效率
	@Override
	public View getView(int position, View convertview, ViewGroup group)
	{
		// The ViewHolder stored as the row's tag lets a reused row skip the three findViewById
		// lookups.
		ViewHolder holder;
		if(convertview == null)
		{
			convertview = View.inflate(context,R.layout.item_foods_view,null);
			holder=new ViewHolder();
			holder.item_food_title=((TextView)convertview.findViewById(R.id.item_food_title));
			holder.item_food_calorie=((TextView)convertview.findViewById(R.id.item_food_calorie));
			holder.item_food_img=((ImageView)convertview.findViewById(R.id.item_food_img));
			convertview.setTag(holder);
		}else{
			holder=(ViewHolder)convertview.getTag();
		}
		FoodsEntity foodsEntity=foodsList.get(position);
		String name="";
		// filterStr is set by the last publishResults call, so highlighting follows the most
		// recent keyword. An empty or null keyword shows the plain name.
		if(TextUtils.isEmpty(filterStr)){
			holder.item_food_title.setText(foodsEntity.name+"");
		}else{
			// 将名称中的关键词标红显示
			name=foodsEntity.name+"";
			// Example: keyword "egg" turns "boiled egg" into "boiled <font
			// color='#cc0000'>egg</font>". Every occurrence is wrapped, and the match is
			// case-sensitive, so "Egg" stays plain.
			holder.item_food_title.setText(Html.fromHtml(name.replace(filterStr,"<font color='#cc0000'>"+filterStr+"</font>")));
		}
		// Value and unit are joined with no separator, e.g. 144 and "kcal" give "144kcal".
		holder.item_food_calorie.setText(foodsEntity.calorie+foodsEntity.calorieUnit);
		ImageLoader.getInstance().displayImage(foodsEntity.img, holder.item_food_img);
		return convertview;
	}
	/**
	 * 过滤搜索本地加载数据的listview
	 */
	public Filter getFilter(){
		return new Filter() {
			/**
			 * 具体执行过滤工作
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// constraint must be non-null because toString is called on it directly.
				String str=constraint.toString();
				List<FoodsEntity> source;
				synchronized (allList) {
					// The loop reads this copy, so bindData calls made during filtering do not
					// change the items being scanned.
					source=new ArrayList<FoodsEntity>(allList);
				}
				FilterResults results=new FilterResults();
				List<FoodsEntity> foodsEntities=new ArrayList<FoodsEntity>();
				FoodsEntity entity=null;
				if(source.size()==0){//列表为空时不进行过滤
					
				}else{
					for(int i=0;i<source.size();i++){//过滤判断原理  就是查看各个元素的主关键词是否有包含共同的子字符串即符合搜索条件
						entity=source.get(i);
						// Only the keyword as typed decides a match. An empty keyword matches
						// every item because indexOf("") returns 0.
						if(entity.getFoodName().indexOf(str)>=0){//indexof方法用于判断字符串是否存在,是返回其所在下标,否返回-1
							foodsEntities.add(entity);
						}
						String upperStr=str.toUpperCase();
						if(entity.getFoodName().indexOf(upperStr)>=0){
						}
					}
				}
				results.values=foodsEntities;//这里将符合搜索要求的新的bean容器保存到FilterResults中
				results.count=foodsEntities.size();
				LogUtils.d("filter foodsList size2:"+source.size());
				LogUtils.d("filter foodsEntities size:"+foodsEntities.size());
				return results;
			}
			/**
			 * 这里将符合要求的新数据更新到adapter的bean容器中，同时更新主线程界面
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults result) {
				if (result != null&&result.values!=null) {//如果是上面更新bean容器不为空
					// The keyword is saved here, on the UI side, together with the new list, so
					// highlighting and rows always come from the same filter run.
					filterStr=constraint.toString();//关键词字符串用于getView中对关键字的颜色显示
					foodsList = (List<FoodsEntity>) result.values;//将新数据的bean容器保存
					LogUtils.d("filter foodsList size:"+foodsList.size());
					// Zero matches invalidates the list, which leaves it empty.
					if (result.count > 0) {
						//因为adapter的bean容器数据变化了，重新走 getCount()更新listview行数,然后走getView对每个item行view的内容更新
						notifyDataSetChanged();//主线程更新页面
					} else {
						//由于bean容器里面都没有新数据的结果，因此刷新页面让页面为空的
						notifyDataSetInvalidated();
					}
				}
			}
		};
	}
	/**
	 * Caches one row's title, calorie and image views.
	 */
	static class ViewHolder{
		TextView item_food_title;
		TextView item_food_calorie;
		ImageView item_food_img;
	}
}
