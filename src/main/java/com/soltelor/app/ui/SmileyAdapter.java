/*
 * Shows the emoticon images held in the application-wide soltelorApplication.smileys list, one
 * ImageView per position. The count, the items and the images all read that shared list at call
 * time, so the grid follows whatever the list holds; the item id is the position.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.StringUtil;

public class SmileyAdapter extends BaseAdapter {
	private Context context;
	private float textSize = 0;

	public SmileyAdapter(Context context, float textSize) {
		this.context = context;
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		return soltelorApplication.smileys.size();
	}

	@Override
	public Object getItem(int position) {
		return soltelorApplication.smileys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Sizing happens only when a view is first inflated: the image is made square at the font
		// height for textSize. Recycled views keep that size and their ViewHolder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_smiley, null);
			holder = new ViewHolder();
			holder.ivSmiley = (ImageView) convertView
					.findViewById(R.id.iv_smiley);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivSmiley
					.getLayoutParams();
			int size = StringUtil.getFontHeight(this.textSize);
			params.width = size;
			params.height = size;
			holder.ivSmiley.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SmileyModel sm = soltelorApplication.smileys.get(position);
		holder.ivSmiley.setImageBitmap(sm.img);
		return convertView;
	}

	class ViewHolder {
		ImageView ivSmiley = null;
	}

}
