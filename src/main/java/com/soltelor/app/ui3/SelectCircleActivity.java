/*
 * Shows a bottom sheet with a wheel of five circle labels and, on confirm, opens the publishing
 * screen for the chosen circle. onChanged keeps currentWeightInteger equal to the wheel's selected
 * index. The record button turns that index into a circle id, picks the ask or topic form of
 * PublishTopicActivity, then closes this screen. The screen enters sliding up from below, and
 * finish makes it slide out downward.
 */
package com.soltelor.app.ui3;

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

public class SelectCircleActivity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener {
	private WheelView mWeightIntegerWheelView = null;
	private WeightAdapter mWeightIntegerWheelAdapter = null;
	Button mRecordBtn;

	/**
	 * Selected wheel index, written only from onChanged; it stays 0 until the wheel reports a
	 * change.
	 */
	int currentWeightInteger = 0;
	ArrayList<String> mWeightArray = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_select_circle);
		
		mWeightIntegerWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		mWeightIntegerWheelView.addChangingListener(this);
		mWeightIntegerWheelAdapter = new WeightAdapter(this, 0);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);
		// The changing listener is registered before this initial selection of index 2.
		mWeightIntegerWheelView.setCurrentItem(2);
		mRecordBtn = (Button) findViewById(R.id.activity_food_weight_record_btn);
		mRecordBtn.setOnClickListener(this);
		ViewGroup vg = (ViewGroup) findViewById(R.id.activity_food_weight_record_root);
		vg.setOnClickListener(this);
	}

	/**
	 * Both launchers take an Activity because the enter animation is applied with
	 * overridePendingTransition right after starting.
	 */
	public static void LaunchSelfForResult(Activity context,int requestCode) {
		Intent it = new Intent();
		it.setClass(context, SelectCircleActivity.class);
		context.startActivityForResult(it,requestCode);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}
	public static void LaunchSelf(Activity context) {
		Intent it = new Intent();
		it.setClass(context, SelectCircleActivity.class);
		context.startActivity(it);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}

	/**
	 * Setting the downward exit animation after super.finish() makes it apply to every close path,
	 * including the one in onClick.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.aishou_down_out);
	}

	@Override
	public void onClick(View v) {
		int Id = v.getId();
		switch (Id) {
		case R.id.activity_food_weight_record_btn:
			// circle ids start at 2, which is the Q&A circle
			int circleId=currentWeightInteger+2;
			// For example, wheel index 0 gives circle id 2 and the ask form, while index 3 gives
			// id 5 and the topic form.
			if(circleId==2){
				PublishTopicActivity.launchToAsk(this, circleId);
			}else{
				PublishTopicActivity.launchToTopic(this, circleId);
			}
			finish();
			break;
		}
	}

	/**
	 * Text adapter whose item count and labels come from the weights list. The list order fixes
	 * the index of each label and so the circle id computed in onClick.
	 */
	private class WeightAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> weights = null;

		protected WeightAdapter(Context context, int weight_type) {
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

		/**
		 * Appends the five labels. It runs once, from the constructor; another call would append
		 * duplicates and lengthen the wheel.
		 */
		public void setData() {
			weights.add("减肥问答");
			weights.add("女生团");
			weights.add("辣妈帮");
			weights.add("学生党");
			weights.add("减肥课堂");
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the circle wheel is handled; changes from any other wheel sharing this listener are
		// ignored.
		int idx = wheel.getId();
		switch (idx) {
		case R.id.weight_loss_present_weight_wheel_1:
			currentWeightInteger = newValue;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
