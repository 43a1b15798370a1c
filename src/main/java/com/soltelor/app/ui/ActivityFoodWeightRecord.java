/*
 * Shows a sliding weight picker and returns the chosen gram value to the activity that started it.
 * A wheel lists 10 to 250 grams, and onChanged keeps currentWeightInteger in step with the
 * selected index. The record button replies with result code 100 and a "weight" extra. Tapping the
 * background closes the picker without a result, and every close plays the slide-out animation.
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

public class ActivityFoodWeightRecord extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {
	
	private WheelView mWeightIntegerWheelView = null;
	private WeightAdapter mWeightIntegerWheelAdapter = null;
	/**
	 * Updated only through onChanged; it is the value returned when the record button is pressed.
	 */
	int currentWeightInteger = 10;
	ArrayList<Integer> mWeightArray = new ArrayList<Integer>();
	Button mRecordBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is built with the transparent
		// style.
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_food_weight_record);
		// Fills 241 values, 10 through 250, so wheel index i stands for i + 10 grams. This must
		// run before WeightAdapter is built, since the adapter copies the list.
		for(int i = 10;i<251;i++){
			mWeightArray.add(i);
		}
		
		mWeightIntegerWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		mWeightIntegerWheelView.addChangingListener(this);
		mWeightIntegerWheelAdapter = new WeightAdapter(this);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);
		// Index 90 maps to 100 grams in this list.
		mWeightIntegerWheelView.setCurrentItem(90);
		
		mRecordBtn = (Button) findViewById(R.id.activity_food_weight_record_btn);
		mRecordBtn.setOnClickListener(this);
		
		ViewGroup root = (ViewGroup) findViewById(R.id.activity_food_weight_record_root);
		root.setOnClickListener(this);
	}
	
	public static void LaunchSelfForResult(Activity context,int requestcode) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityFoodWeightRecord.class);
		context.startActivityForResult(intent,requestcode);
		// Slide-in animation, matched by the slide-out that finish applies.
		context.overridePendingTransition(R.anim.aishou_down_in,0);
	}
	
	public static void LaunchSelf(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityFoodWeightRecord.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in,0);
	}

	/**
	 * Overridden so every close path, including the root tap and the record button, ends with the
	 * slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,R.anim.aishou_down_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background finishes without setResult, so the caller does not receive code
		// 100.
		case R.id.activity_food_weight_record_root:
			finish();
			break;
		case R.id.activity_food_weight_record_btn:
			Intent intent = new Intent();
			intent.putExtra("weight", currentWeightInteger);
			// 100 is the code ActivityEnergyQuery checks for before reading "weight".
			setResult(100,intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	private class WeightAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> weights = null;

		protected WeightAdapter(Context context) {
			super(context, R.layout.wheel_item_layout,
					NO_RESOURCE);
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
			for (int i = 0; i < mWeightArray.size(); i++) {
				// Labels are the gram values with a unit suffix, in the same order as
				// mWeightArray, so indexes match.
				weights.add(String.valueOf(mWeightArray.get(i))+" 克");
			}
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.weight_loss_present_weight_wheel_1:
			// Converts the wheel index back to grams, e.g. index 90 gives 100.
			currentWeightInteger =  mWeightArray.get(newValue);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
