/*
 * Shows sport entries in rows of layout_add_food, each with the name, the duration in minutes, the
 * current calorie value in kilocalories and an image loaded through Universal Image Loader.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SportRecordAdapter extends BaseAdapter {
	private List<SportsEntity> sportsList = new ArrayList<SportsEntity>();
	private Context context;
	public SportRecordAdapter(Context context) {
		this.context = context;

	}

	/**
	 * A fresh value of 1 clears the rows before adding; any other value appends. Either way the
	 * list is told to redraw.
	 */
	public void bindData(List<SportsEntity> sports, int fresh) {
		if (fresh == 1) {
			sportsList.clear();
		}
		sportsList.addAll(sports);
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
		// Reuses a recycled row when one is given, and refills all four views each time so no old
		// values remain.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_add_food, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
		TextView tvEnergy = (TextView) convertView.findViewById(R.id.tvEnergy);
		ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivImg);

		SportsEntity sportEntity = sportsList.get(position);
		tvName.setText("" + sportEntity.name);
		tvWeight.setText(sportEntity.duration + "分钟");
		tvEnergy.setText(sportEntity.currCalorie+"千卡");
		ImageLoader.getInstance().displayImage(sportEntity.img,
				ivImg);
		return convertView;
	}

}
