/*
 * Shows questionnaire answer options as rows with a numbered icon and the answer text. The icon
 * number comes from the row position and its style from the answer's mChecked flag. Changing
 * mChecked and refreshing the list is therefore enough to redraw a choice. Only positions 0 to 11
 * have icons.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey.AnswerItem;

import java.util.ArrayList;

/**
 * 项目名称：soltelor
 * 类名称：ListViewAdapter 
 * 类对象描述：问卷调查答案列表适配器
 */

public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater inflager = null;
	/**
	 * Held by reference; each bind reads mChecked and mText from these items.
	 */
	private ArrayList<AnswerItem> list = null;

	/**
	 * 初始化数据
	 * @param aContext
	 * @param aHandler
	 * @param aList
	 */
	public ListViewAdapter(Context aContext, Handler aHandler, ArrayList<AnswerItem> aList) {
		if (aList == null || aContext == null) {
			throw new IllegalArgumentException("参数不能为null");
		}
		inflager = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = aList;
	}

	/**
	 * 设置数据
	 * @param aList
	 */
	public void setListData(ArrayList<AnswerItem> aList) {
		// Only the reference is swapped; the ListView shows the new data only after the caller
		// calls notifyDataSetChanged.
		list = aList;
	}

	/**
	 * 得到子类数目
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 得到单个item 
	 * 
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 得到单个item id
	 * @param position 当前item索引
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView 获取 单个item 视图
	 * 
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row layout is inflated only when no recycled view is given; its child views are
		// looked up again on every bind since there is no ViewHolder.
		if (convertView == null) {
			convertView = inflager.inflate(R.layout.habit_list_item, null);
		}
		if(list != null && list.size() != 0){
			ImageView numView = (ImageView)convertView.findViewById(R.id.habit_listitem_num_icon);
			TextView textView = (TextView)convertView.findViewById(R.id.habit_listitem_text);
			AnswerItem model = list.get(position);
			// Checked rows use the ic_num_y set and others the ic_num_n set; for position 2 this
			// gives ic_num_y_3 or ic_num_n_3.
			if(model.mChecked){
				numView.setImageResource(getNumCheckedIconId(position));
			}else{
				numView.setImageResource(getNumIconId(position));
			}
			textView.setText(model.mText);
		}
		return convertView;
	}

	public void SetListLastFlag(boolean aFalg){
	}

	/**
	 * 获取未选中状态的序号图标资源id
	 * @param aIndex
	 * @return 图标资源id，无对应图标时为-1
	 */
	private int getNumIconId(int aIndex){
		// Positions 0 to 11 map to icons numbered 1 to 12; any other index leaves ret at -1, which
		// is returned and passed on to setImageResource.
		int ret = -1;
		switch(aIndex){
			case 0:
				ret = R.drawable.ic_num_n_1;
				break;
			case 1:
				ret = R.drawable.ic_num_n_2;
				break;
			case 2:
				ret = R.drawable.ic_num_n_3;
				break;
			case 3:
				ret = R.drawable.ic_num_n_4;
				break;
			case 4:
				ret = R.drawable.ic_num_n_5;
				break;
			case 5:
				ret = R.drawable.ic_num_n_6;
				break;
			case 6:
				ret = R.drawable.ic_num_n_7;
				break;
			case 7:
				ret = R.drawable.ic_num_n_8;
				break;
			case 8:
				ret = R.drawable.ic_num_n_9;
				break;
			case 9:
				ret = R.drawable.ic_num_n_10;
				break;
			case 10:
				ret = R.drawable.ic_num_n_11;
				break;
			case 11:
				ret = R.drawable.ic_num_n_12;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * 获取选中状态的序号图标资源id
	 * @param aIndex
	 * @return 图标资源id，无对应图标时为-1
	 */
	private int getNumCheckedIconId(int aIndex){
		// Same 0 to 11 mapping as getNumIconId, using the checked icon set.
		int ret = -1;
		switch(aIndex){
			case 0:
				ret = R.drawable.ic_num_y_1;
				break;
			case 1:
				ret = R.drawable.ic_num_y_2;
				break;
			case 2:
				ret = R.drawable.ic_num_y_3;
				break;
			case 3:
				ret = R.drawable.ic_num_y_4;
				break;
			case 4:
				ret = R.drawable.ic_num_y_5;
				break;
			case 5:
				ret = R.drawable.ic_num_y_6;
				break;
			case 6:
				ret = R.drawable.ic_num_y_7;
				break;
			case 7:
				ret = R.drawable.ic_num_y_8;
				break;
			case 8:
				ret = R.drawable.ic_num_y_9;
				break;
			case 9:
				ret = R.drawable.ic_num_y_10;
				break;
			case 10:
				ret = R.drawable.ic_num_y_11;
				break;
			case 11:
				ret = R.drawable.ic_num_y_12;
				break;
			default:
				break;
		}
		return ret;
	}
}
