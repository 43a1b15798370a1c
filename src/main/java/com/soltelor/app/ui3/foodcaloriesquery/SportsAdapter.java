/*
 * Lists sport search results for QueryFoodsActivity and can narrow them by keyword. bindData fills
 * both the shown list and allList. A Filter from getFilter searches allList on a worker thread
 * and, on the main thread, replaces the shown list with the matches. getView then highlights the
 * keyword in each row's name.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SportsAdapter extends BaseAdapter {
	private List<SportsEntity> sportsList = new ArrayList<SportsEntity>();
	/**
	 * Every row bound since the last fresh bind; filters search this list, not the shown one.
	 */
	private final List<SportsEntity> allList = new ArrayList<SportsEntity>();
	private Context context;
	/**
	 * Last filter keyword, set on the filter thread and read by getView to highlight names.
	 */
	private String filterStr;

	public SportsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * fresh 1 replaces the rows; any other value appends to whatever list is current, including a
	 * filtered one, and to allList.
	 */
	public void bindData(List<SportsEntity> sports, int fresh) {
		synchronized (this) {
			if (fresh == 1) {
				sportsList.clear();
				allList.clear();
			}
			sportsList.addAll(sports);
			allList.addAll(sports);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sportsList.size();
	}

	@Override
	public Object getItem(int position) {
		return sportsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_foods_view, null);
		}
		TextView item_food_title = (TextView) convertView
				.findViewById(R.id.item_food_title);
		TextView item_food_calorie = (TextView) convertView
				.findViewById(R.id.item_food_calorie);
		ImageView item_food_img = (ImageView) convertView
				.findViewById(R.id.item_food_img);
		SportsEntity sportsEntity = sportsList.get(position);
		if (TextUtils.isEmpty(filterStr)) {
			item_food_title.setText("" + sportsEntity.name);
		} else {
			String name = "" + sportsEntity.name;
			// Wraps every occurrence of the keyword in red HTML. For example, filtering "跑" turns
			// the name "跑步" into a red "跑" followed by "步".
			item_food_title
					.setText(Html.fromHtml(name.replace(filterStr,
							"<font color='#cc0000'>" + filterStr + "</font>")));

		}
		item_food_calorie.setText(sportsEntity.calorie
				+ sportsEntity.calorieUnit);

		ImageLoader.getInstance().displayImage(sportsEntity.img,
				item_food_img);
		return convertView;
	}

	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				String str = s.toString();
				filterStr = str;
				// 查找
				FilterResults results = new FilterResults();
				List<SportsEntity> sportsEntities = new ArrayList<SportsEntity>();
				// Holds the adapter lock while reading allList, so a concurrent bindData cannot
				// change it mid-loop.
				synchronized (SportsAdapter.this) {
					if (allList.size() == 0) {

					} else {
						for (SportsEntity entity : allList) {
							// A case-sensitive substring match; an empty keyword matches every
							// name.
							if (entity.name.indexOf(str) >= 0) {
								sportsEntities.add(entity);
							}
							String up = str.toUpperCase();
							if (entity.name.indexOf(up) >= 0) {
							}
						}
					}
				}
				results.values = sportsEntities;
				results.count = sportsEntities.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults result) {
				// A match list is never null here, so every finished filter replaces the shown
				// list, even with zero matches.
				if (result != null && result.values != null) {
					// The matches replace the shown list; allList keeps every row, so a later,
					// wider keyword finds the dropped rows again. A later fresh bindData clears both.
					sportsList = (List<SportsEntity>) result.values;
					if (result.count > 0) {
						notifyDataSetChanged(); // 有过滤结果，显示进过滤后的列表数据
					} else {
						notifyDataSetInvalidated(); // 无过滤结果，列表
													// 无数据
					}
				}
			}
		};
	}

}
