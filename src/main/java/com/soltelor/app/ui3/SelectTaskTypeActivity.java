/*
 * Shows a wheel of three task-type labels on a transparent screen and returns the chosen type to
 * the caller as a 1-based number. Confirm sets RESULT_OK with the "type" extra and finishes.
 * Tapping outside the content finishes with no result.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.soltelor.app.R;
import com.lidroid.xutils.util.LogUtils;

import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

public class SelectTaskTypeActivity extends Activity {
	private static final String SET_TYPE = "set_type";

	public static int sInitWeight = 1; // 设置初始体重
	public static int sCurrentWeight = 2; // 设置当前体重
	public static int sTargetWeight = 3; // 设置目标体重
	int mType;
	WheelView mWvWeight;
	/**
	 * Index order maps to the returned type: index 0 gives 1, 1 gives 2 and 2 gives 3.
	 */
	String[] types = {"饮食","运动","生活习惯"};
	protected Handler refreshUi = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_select_task_type);

		// mType and the weight split are computed only for the log line.
		mType = getIntent().getIntExtra(SET_TYPE, sCurrentWeight);
		float weight = getIntent().getFloatExtra("weight", 65.0f);

		int leftValue = (int) weight;
		int rightValue = (int) ((weight - leftValue) * 10);
		LogUtils.d("leftValue:"+leftValue+" rightValue:"+rightValue);
		final WheelView wvType = (WheelView) findViewById(R.id.wvType);
		wvType.setViewAdapter(new ArrayWheelAdapter<String>(this, types));
		wvType.setCyclic(false);
		// Starts on the middle item, so confirming without scrolling returns type 2.
		wvType.setCurrentItem(1);

		// Tapping an item animates the wheel to it and makes it the selection.
		OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvType.addClickingListener(click);

		findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("type", wvType.getCurrentItem() + 1);
				setResult(RESULT_OK, i);
				SelectTaskTypeActivity.this.finish();
			}
		});
		findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTaskTypeActivity.this.finish();
			}
		});
		// Giving the content a click listener, even a null one, makes it clickable, so taps inside
		// it do not fall through to the root's close handler.
		findViewById(R.id.llContent).setOnClickListener(null);
	}

	/**
	 * The request code is fixed at 10, and the context must be an Activity.
	 */
	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, SelectTaskTypeActivity.class);
		((Activity) context).startActivityForResult(i, 10);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
