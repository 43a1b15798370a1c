/*
 * Shows a wheel of eight repeat-cycle labels on a transparent screen and returns the choice to the
 * caller. launch passes an id, and the confirm button sends it back together with the selected
 * cycle number. Tapping outside the content closes the screen without a result.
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

public class SelectTaskCycleActivity extends Activity{
	private static final String SET_TYPE = "set_type";
	public static int sInitWeight = 1; // 设置初始体重
	public static int sCurrentWeight = 2; // 设置当前体重
	public static int sTargetWeight = 3; // 设置目标体重
	int mType;
	WheelView mWvWeight;
	/**
	 * Wheel order defines the returned cycle number: index 0 gives 1, and the last of the eight
	 * gives 8.
	 */
	String[] cycles = {"每天","每周","仅1天","仅3天","仅5天","仅7天","仅21天","仅30天"};
	protected Handler refreshUi = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_select_task_cycle);

		// mType and the split weight are only logged. For example, a weight of 65.5 logs left 65
		// and right 5, and the default 65.0 logs 65 and 0.
		mType = getIntent().getIntExtra(SET_TYPE, sCurrentWeight);
		float weight = getIntent().getFloatExtra("weight", 65.0f);

		int leftValue = (int) weight;
		int rightValue = (int) ((weight - leftValue) * 10);
		LogUtils.d("leftValue:"+leftValue+" rightValue:"+rightValue);
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(this, cycles);
		final WheelView wvType = (WheelView) findViewById(R.id.wvType);
		wvType.setViewAdapter(arrayWheelAdapter);
		wvType.setCyclic(false);
		wvType.setCurrentItem(0);
		wvType.setVisibleItems(5);

		arrayWheelAdapter.setItemResource(R.layout.wheel_text_item);
		arrayWheelAdapter.setItemTextResource(R.id.text);
		wvType.setWheelBackground(R.drawable.wheel_bg_holo);
		wvType.setWheelForeground(R.drawable.wheel_val_holo);
		wvType.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00F2F2F2);
		
		// Tapping a visible item scrolls the wheel to it with animation, making it the selection.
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
				// The result holds the 1-based cycle and the same "id" extra that launch put in,
				// which defaults to 0 if absent.
				i.putExtra("cycle", wvType.getCurrentItem() + 1);
				i.putExtra("id", getIntent().getIntExtra("id", 0));
				setResult(RESULT_OK, i);
				SelectTaskCycleActivity.this.finish();
			}
		});
		// Closing from the root sets no result, so the caller gets the default canceled result.
		findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTaskCycleActivity.this.finish();
			}
		});
		// Setting even a null listener makes the content clickable, so taps inside it are consumed
		// and do not reach the root's close handler.
		findViewById(R.id.llContent).setOnClickListener(null);
	}

	/**
	 * The context must be an Activity. Request code 10 is also used by SelectTaskTypeActivity,
	 * whose result carries "type" instead of "cycle".
	 */
	public static void launch(Context context,int cycle) {
		Intent i = new Intent();
		i.setClass(context, SelectTaskCycleActivity.class);
		i.putExtra("id", cycle);
		((Activity) context).startActivityForResult(i, 10);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
