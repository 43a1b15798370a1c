/*
 * Shows a fixed profile sheet of up to five rows (group, gender, location, profession, birthday)
 * whose values come from a map keyed by the row position as a decimal string. setListData supplies
 * that map, getCount takes its size, and getView pairs each position with a string-resource title
 * and the map's value. Each row's arrow follows the showArraw flag, except the group row, which
 * always shows it and has its value in red.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;

import java.util.HashMap;

/**
 * 亲友馆界面详细资料项子项列表适配器
 * 
 * 
 */
public class FriendRoomDetailsViewAdapter extends BaseAdapter {
	private final String Tag = FriendRoomDetailsViewAdapter.class.getSimpleName();
	protected Context context = null;
	protected LayoutInflater inflager = null;
	/**
	 * Keyed by position text, e.g. "0" for the group row and "4" for birthday; it starts null, so
	 * setListData must run before the list asks for the count.
	 */
	protected HashMap<String, String> list = null;
	/**
	 * Default value color; red is used only for the group row's value.
	 */
	public static final int gray = Color.rgb(0x99, 0x99, 0x99);
	public static final int red = Color.rgb(0xef, 0x5e, 0x5b);

	/**
	 * These constants are row positions that getView switches on, so the map keys must use the
	 * same numbers.
	 */
	public static final int BELONG_TEAM = 0;// 所属小组
	public static final int GENDER = 1;// 性别

	public static final int ADDRESS = 2;// 地址
	public static final int JOB = 3;// 工作
	public static final int BIRTHDAY = 4;// 生日
	private boolean showArraw = true;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            ：需要创建此BaseAdapter的Activity
	 * @param pShowArraw
	 *            ：是否显示箭头
	 */
	public FriendRoomDetailsViewAdapter(Context context, boolean pShowArraw) {
		this.context = context;
		inflager = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showArraw = pShowArraw;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Converts the position to its string key, so position 2 reads list.get("2").
		return list.get(position + "");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflager.inflate(
					R.layout.friend_room_details_data_list_item, null);
		}
		// With no data the row is returned inflated but unbound.
		if (list != null && list.size() != 0) {
			TextView title = (TextView) convertView
					.findViewById(R.id.personal_data_listitem2_key_text);
			TextView content = (TextView) convertView
					.findViewById(R.id.personal_data_listitem2_value_text);
			ImageView ivArraw = (ImageView) convertView
					.findViewById(R.id.personal_data_listitem2_arror_icon);
			// Color and arrow are reset on every bind because the row may be recycled from the
			// group row, which changes both.
			content.setTextColor(gray);
			if (showArraw)
				ivArraw.setVisibility(View.VISIBLE);
			else
				ivArraw.setVisibility(View.INVISIBLE);
			switch (position) {
			case BELONG_TEAM:// 所属小组
				// Overrides the showArraw setting for this row only.
				ivArraw.setVisibility(View.VISIBLE);
				title.setText(context.getString(R.string.belong_team));
				content.setText(list.get(position + ""));
				content.setTextColor(red);
				break;
			case GENDER:
				title.setText(context.getString(R.string.gender));
				content.setText(list.get(position + ""));
				break;
			case ADDRESS:
				title.setText(context.getString(R.string.location));
				content.setText(list.get(position + ""));
				break;
			case JOB:
				title.setText(context.getString(R.string.profession));
				content.setText(list.get(position + ""));
				break;
			case BIRTHDAY:
				title.setText(context.getString(R.string.birthday));
				content.setText(list.get(position + ""));
				break;
			}

		}

		return convertView;
	}

	/**
	 * 设置要显示的数据
	 * 
	 * @param pList
	 *            ： 以项位置为键的数据
	 */
	public void setListData(HashMap<String, String> pList) {
		// Does not notify the list; the new values show on the next redraw.
		this.list = pList;
	}

}
