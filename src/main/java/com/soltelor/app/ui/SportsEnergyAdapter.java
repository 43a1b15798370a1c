/*
 * Lists sports records in the food-energy row layout, putting each record's name, duration and
 * energy into the name, weight and energy text views.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataSportsRecord;

import java.util.ArrayList;

class SportsEnergyAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context mContext;
	ArrayList<DataSportsRecord> mData;
	public SportsEnergyAdapter(Context context, ArrayList<DataSportsRecord> data) {
		mContext = context;
		mInflater =  LayoutInflater.from(mContext);
		mData = data;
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
		// A new row is inflated on every call and convertView is ignored. A record with time 0
		// shows only its name. Otherwise time 30 and energy 120 appear as "30分钟" (minutes) and
		// "120千卡" (kcal).
		View view = mInflater.inflate(R.layout.view_food_energy,
				null);
		TextView foodname = (TextView) view.findViewById(R.id.food_name);
		
		TextView foodweight = (TextView) view
				.findViewById(R.id.food_weight);
		TextView foodenergy = (TextView) view
				.findViewById(R.id.food_energy);
		foodname.setText(mData.get(position).sportsname);
		
		if(mData.get(position).time == 0){
			foodweight.setVisibility(View.GONE);
			foodenergy.setVisibility(View.GONE);
			
		}else{
			foodweight.setVisibility(View.VISIBLE);
			foodenergy.setVisibility(View.VISIBLE);
			foodweight.setText(mData.get(position).time+"分钟");
			foodenergy.setText(mData.get(position).energy+"千卡");
		}
		return view;
	}

}
