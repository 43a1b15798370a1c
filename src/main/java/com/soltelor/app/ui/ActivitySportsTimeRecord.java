/*
 * Presents a sheet with a wheel of durations from 10 to 120 minutes and returns the chosen value
 * to the activity that launched it. onCreate fills mWeightArray first, then builds the
 * WeightAdapter that turns those numbers into labels. onChanged maps the wheel index back to
 * minutes in currentWeightInteger. The record button returns that value under the key time with
 * result code 100, while tapping the root finishes without setting a result.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class ActivitySportsTimeRecord extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {


	private WheelView mWeightIntegerWheelView = null;
	
	private WeightAdapter mWeightIntegerWheelAdapter = null;
	
	Button	mRecordBtn;
	/**
	 * Holds the selected minutes, not a wheel index; it starts at 10, the value at index 0.
	 */
	int		currentWeightInteger = 10;
	
	ArrayList<Integer> mWeightArray = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_sports_time_record);
		
		// Must be filled before WeightAdapter is built, since its constructor copies these values
		// into labels; 10 to 120 inclusive gives 111 items.
		for(int i=10;i<121;i++) mWeightArray.add(i);
		
		mWeightIntegerWheelView = (WheelView) this
				.findViewById(R.id.weight_loss_present_weight_wheel_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		// Registered before setCurrentItem, so any change notice for the initial index 20 (value
		// 30) reaches onChanged.
		mWeightIntegerWheelView.addChangingListener(this);
		mWeightIntegerWheelAdapter = new WeightAdapter(this, 0);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);
		mWeightIntegerWheelView.setCurrentItem(20);
		
		mRecordBtn = (Button) findViewById(R.id.activity_food_weight_record_btn);
		mRecordBtn.setOnClickListener(this);
		
		ViewGroup root = (ViewGroup) findViewById(R.id.activity_sports_time_record_root);
				// The root is clickable so a tap outside the button dismisses the sheet; the
				// caller then gets no result code 100.
				root.setOnClickListener(this);
	}

	public static void LaunchSelfForResult(Activity context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySportsTimeRecord.class);
		context.startActivityForResult(intent, requestCode);
		// The entry animation is applied right after starting; the finish override applies the
		// matching exit animation.
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}

	public static void LaunchSelf(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySportsTimeRecord.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit animation replaces the default one for every path
		// that closes this screen through finish.
		overridePendingTransition(0, R.anim.aishou_down_out);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_sports_time_record_root:
			finish();
			break;
		case R.id.activity_food_weight_record_btn:// 记录
			Intent intent = new Intent();
			intent.putExtra("time", this.currentWeightInteger);
			// Result code 100 is the value ActivitySportsQuery switches on.
			setResult(100, intent);

			finish();
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.weight_loss_present_weight_wheel_1:
			// newValue is a wheel index; for example index 20 yields 30 minutes.
			currentWeightInteger = mWeightArray.get(newValue);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	
	}
	// 体重的适配器
		private class WeightAdapter extends AbstractWheelTextAdapter {

			private ArrayList<String> weights = null;

			protected WeightAdapter(Context context, int aFlag) {
				super(context, R.layout.wheel_item_layout, 0);
				setItemTextResource(R.id.wheel_item_text);
				weights = new ArrayList<String>();
				setData();
			}

			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				return super.getItem(index, cachedView, parent);
			}

			@Override
			public int getItemsCount() {
				return weights.size();
			}

			@Override
			public CharSequence getItemText(int index) {
				return weights.get(index);
			}

			public void setData() {
				for (int i = 0; i < mWeightArray.size(); ++i) {
					// Labels follow mWeightArray order, so label index i and mWeightArray index i
					// name the same number of minutes, each with a unit suffix.
					weights.add(String.valueOf(mWeightArray.get(i))+" 分钟");
				}
			}
		}
}
