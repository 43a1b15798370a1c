/*
 * Binds a list of DataFriendShipApp.AppItem entries to friendship_app_item rows, showing each
 * item's name, description and icon. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the row's tag, and on reuse clears the old contents before binding the item
 * at the requested position. Icons load asynchronously through the shared ImageLoader with
 * soltelorApplication.options.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.DataFriendShipApp;
import com.soltelor.app.ui.base.soltelorApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 应用界面列表适配器
 * 
 * 
 */
public class FriendRecommendItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private List<DataFriendShipApp.AppItem> mData = null;

	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is kept in the row's
	 * tag.
	 */
	public static class ViewHolder {
		ImageView logoImg = null; // 图标
		TextView appName = null; // 应用名称
		TextView info = null; // 介绍
		ImageView arrImg = null;
	}

	public FriendRecommendItemAdapter(Context context, List<DataFriendShipApp.AppItem> pAppDatas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The caller's list is kept by reference, and getCount and getItem read it directly.
		mData = pAppDatas;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mData == null || mData.size() == 0)
			return convertView;

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friendship_app_item, null);
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.friendship_app_item_header_field);
			holder.appName = (TextView) convertView.findViewById(R.id.friendship_app_item_name_text);
			holder.info = (TextView) convertView
					.findViewById(R.id.friendship_app_item_description_text);
			holder.arrImg = (ImageView) convertView.findViewById(R.id.friendship_app_item_arror_field);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still have a load running for the previous item's icon;
			// cancelling it keeps that icon from landing on this row, and the placeholder fills
			// the gap.
			ImageLoader.getInstance().cancelDisplayTask(holder.logoImg);
			holder.logoImg.setImageResource(R.drawable.ic_head_bg);
			holder.appName.setText("");
			holder.info.setText("");
		}

		DataFriendShipApp.AppItem appItem = mData.get(position);
		holder.appName.setText(appItem.mAppName);
		holder.info.setText(appItem.mInfo);
		// With no icon URL no load starts, so a reused row keeps the placeholder set above and a
		// new row keeps its layout default.
		if (!TextUtils.isEmpty(appItem.mIconUrl))
			ImageLoader.getInstance().displayImage(appItem.mIconUrl, 
					holder.logoImg, soltelorApplication.options, null);
		return convertView;
	}

}
