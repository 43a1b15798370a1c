/*
 * Shows a list of Circle entries, each with an image from a resource id, a name, an intro, and
 * reply and topic counts. Row views are reused through a ViewHolder kept in each row's tag, and
 * setData swaps in the caller's list and triggers a rebind.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;

import java.util.ArrayList;

public class CircleAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Circle> mDataArray = new ArrayList<Circle>();

	public CircleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list by reference; passing null would make getCount throw.
	 */
	public void setData(ArrayList<Circle> array) {
		mDataArray = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent without attaching gives the row the parent's layout params
			// while leaving the attaching to the list.
			convertView = inflater.inflate(R.layout.item_circle, parent, false);

			holder.vBottomSide = convertView.findViewById(R.id.vBottomSide);
			holder.vTopSide = convertView.findViewById(R.id.vTopSide);
			holder.ivCircleImg = (ImageView) convertView.findViewById(R.id.ivCircleImg);
			holder.tvTopicTitle = (TextView) convertView.findViewById(R.id.tvTopicTitle);
			holder.tvTopicIntro = (TextView) convertView.findViewById(R.id.tvTopicIntro);
			holder.tvTopicCount = (TextView) convertView.findViewById(R.id.tvTopicCount);
			holder.tvTopicComments = (TextView) convertView.findViewById(R.id.tvTopicComments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep their old visibility, so both separators are set on every bind: the
		// top one shows only at position 0, the bottom one only at positions 2 and 4.
		if(position == 0){
			holder.vTopSide.setVisibility(View.VISIBLE);
		}else{
			holder.vTopSide.setVisibility(View.GONE);
		}
		if(position == 2 || position == 4){
			holder.vBottomSide.setVisibility(View.VISIBLE);
		}else{
			holder.vBottomSide.setVisibility(View.GONE);
		}
		Circle circle = mDataArray.get(position);

		holder.ivCircleImg.setImageResource(circle.resourceId);
		holder.tvTopicTitle.setText(circle.name);
		holder.tvTopicIntro.setText(circle.info);
		// The counts are shown after fixed labels, e.g. a commentCount of 12 gives '回复 12'.
		holder.tvTopicComments.setText("回复 " + circle.commentCount);
		holder.tvTopicCount.setText("主题 " + circle.topicCount);
		return convertView;
	}

	class ViewHolder {
		View vBottomSide;
		View vTopSide;
		ImageView ivCircleImg;
		TextView tvTopicTitle;
		TextView tvTopicIntro;
		TextView tvTopicCount;
		TextView tvTopicComments;
	}

}
