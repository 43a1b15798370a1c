/*
 * Two-wheel picker in which the second wheel's list depends on the first: each entry of the first
 * list owns a sub-list in dataset2, and that sub-list is shown on the second wheel. The first
 * wheel's changing and scrolling listeners feed updateCities, which swaps the second wheel's
 * adapter; changes during a drag are skipped and one update runs when scrolling ends.
 * setCurrentItem must be called before the dialog is first shown, because onCreate reads the
 * default indexes then. On confirm, both indexes go to the observer joined by a pipe.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.OnWheelScrollListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

public class CustomWheel2LocationDialog extends CustomWheelDialog implements OnWheelScrollListener{
	protected WheelView mWheel2 = null;
	protected ArrayList<ArrayList<String>> mDataSet2 = null;

	public CustomWheel2LocationDialog(Context context, TYPE type,ICustomWheelDialogDataCallBack observer, ArrayList<String> dataset1, ArrayList<ArrayList<String>> dataset2) {
		super(context, type, observer, dataset1);
		mDataSet2 = dataset2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_wheel_dialog_layout_style2);
		getWindow().setGravity(Gravity.BOTTOM);
		mTitle = (TextView) findViewById(R.id.custom_wheel_dialog_style2_title_text);
		mWheel = (WheelView) findViewById(R.id.custom_wheel_dialog_style2_wheel1);
		mWheel2 = (WheelView) findViewById(R.id.custom_wheel_dialog_style2_wheel2);
		mSureBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style2_sure_field);
		mCancelBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style2_cancel_field);

		mCancelBtnField.setOnClickListener(this);
		mSureBtnField.setOnClickListener(this);

		mAdapter = new WheelTextAdapter(mContext, mDataSet);
		mWheel.setViewAdapter(mAdapter);
		mWheel.setVisibleItems(5);
		// The size check avoids a modulo by zero; an out-of-range default wraps around, e.g.
		// defaultIndex 12 on a list of 10 selects 2.
		if (mDataSet.size() > 0)
			mWheel.setCurrentItem(defaultIndex % mDataSet.size());
		mWheel.addChangingListener(this);
		mWheel.addScrollingListener(this);
		// Fills the second wheel for the first wheel's starting position, so it has entries before
		// any scroll.
		updateCities(mWheel2, mDataSet2, mWheel.getCurrentItem());
	}
	/**
	 * 用于设置默认的省、市位置
	 * @param pro
	 * @param city
	 */
	public void setCurrentItem(int pro,int city){
		// Only stores the values; onCreate and later updateCities calls apply them.
		defaultIndex=pro;
		defaultIndex2=city;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_wheel_dialog_style2_cancel_field:
			this.dismiss();
			break;
		case R.id.custom_wheel_dialog_style2_sure_field:
			if (mObserver != null) {
				// Reports indexes, not texts: first wheel at 4 and second at 1 give "4|1".
				String data = mWheel.getCurrentItem() + "|" + mWheel2.getCurrentItem();
				mObserver.onCustomWheelDialogDataCallBack(mType, data);
			}
			this.dismiss();
			break;
		}
	}

	/**
	 * 滚动的wheelView的更新，以滚动后的位置为依据
	 * 
	 * @param city
	 * @param cities
	 * @param index
	 */
	private void updateCities(WheelView city, ArrayList<ArrayList<String>> cities, int index) {

		try {
			if (cities.size() > 0) {
				// The adapter shows the sub-list at index modulo the outer size, e.g. index 5 with
				// 3 sub-lists shows sub-list 2.
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, cities.get(index % cities.size()));
				city.setViewAdapter(adapter);

				if (cities.get(index) != null && cities.get(index).size() > 0) {
					// Each time the first wheel settles, the second wheel is reset to the stored
					// default index, wrapped to the new sub-list's length, so an earlier
					// second-wheel choice is not kept.
					city.setCurrentItem(defaultIndex2 % cities.get(index).size());
				}
			}
		} catch (Exception e) {
			// Any exception while rebuilding is printed and swallowed, so the dialog stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// During a drag the update is left to onScrollingFinished, so the second wheel is rebuilt
		// once per gesture rather than for every item passed.
		if (!scrolling) {
			updateCities(mWheel2, mDataSet2, newValue);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		scrolling = false;
		updateCities(mWheel2, mDataSet2, mWheel.getCurrentItem());
	}

	/**
	 * True only between onScrollingStarted and onScrollingFinished.
	 */
	private boolean scrolling = false;

	private int defaultIndex = 0;
	private int defaultIndex2 = 0;
	

}
