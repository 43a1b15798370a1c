/*
 * Three-wheel picker fed by three string lists, shown at the bottom of the screen with a slide
 * animation. setDefaultItem stores start indexes that onCreate applies, wrapping each by its list
 * size, so it must be called before the dialog is first shown. The wheels are independent, and
 * none updates another. On confirm, the three selected indexes are joined with pipes and passed to
 * the inherited observer, then the dialog closes.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;

import java.util.ArrayList;

public class CustomWheel3Dialog extends CustomWheelDialog implements OnWheelChangedListener, android.view.View.OnClickListener{
	protected WheelView mWheel2 = null;
	protected ArrayList<String> mDataSet2 = null;
	protected WheelTextAdapter mAdapter2 = null;
	
	protected WheelView mWheel3 = null; 
	protected ArrayList<String> mDataSet3 = null;
	protected WheelTextAdapter mAdapter3 = null;
	
	public CustomWheel3Dialog(Context context, TYPE type, ICustomWheelDialogDataCallBack observer, ArrayList<String> dataset1, ArrayList<String> dataset2, ArrayList<String> dataset3) {
		super(context, type, observer, dataset1);
		mDataSet2 = dataset2;
		mDataSet3 = dataset3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited view fields are rebound after this layout is set, so they refer to views
		// of the three-wheel layout.
		setContentView(R.layout.custom_wheel_dialog_layout_style3);
		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.anim_menu_bottombar); // 添加动画
		mTitle = (TextView) findViewById(R.id.custom_wheel_dialog_style3_title_text);
		mWheel = (WheelView) findViewById(R.id.custom_wheel_dialog_style3_wheel1);
		mWheel2 = (WheelView) findViewById(R.id.custom_wheel_dialog_style3_wheel2);
		mWheel3 = (WheelView) findViewById(R.id.custom_wheel_dialog_style3_wheel3);
		mSureBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style3_sure_field);
		mCancelBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style3_cancel_field);

		mCancelBtnField.setOnClickListener(this);
		mSureBtnField.setOnClickListener(this);

		mAdapter = new WheelTextAdapter(mContext, mDataSet);
		mWheel.setViewAdapter(mAdapter);
		mWheel.setVisibleItems(5);
		// Each default wraps around its list and empty lists are skipped: yearIndex 105 on 100
		// entries starts the wheel at 5.
		if(mDataSet.size() > 0) {
			mWheel.setCurrentItem(yearIndex % mDataSet.size());
		}
		
		mAdapter2 = new WheelTextAdapter(mContext, mDataSet2);
		mWheel2.setViewAdapter(mAdapter2);
		mWheel2.setVisibleItems(5);
		if(mDataSet2.size() > 0) {
			mWheel2.setCurrentItem(monthIndex % mDataSet2.size());
		}
		
		mAdapter3 = new WheelTextAdapter(mContext, mDataSet3);
		mWheel3.setViewAdapter(mAdapter3);
		mWheel3.setVisibleItems(5);
		if(mDataSet3.size() > 0) {
			mWheel3.setCurrentItem(dayIndex % mDataSet3.size());
		}
	}
	
	/**
	 * Only stores the indexes; onCreate reads them, so a call after the first show does not move
	 * the wheels.
	 */
	public void setDefaultItem(int year, int month, int day) {
		yearIndex = year;
		monthIndex = month;
		dayIndex = day;
	}
	/**
	 * All three start at 0, so without setDefaultItem each wheel opens on its first entry.
	 */
	protected int yearIndex = 0;
	protected int monthIndex = 0;
	protected int dayIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId())  {
		case R.id.custom_wheel_dialog_style3_cancel_field:
			this.dismiss();
			break;
		case R.id.custom_wheel_dialog_style3_sure_field:
			if(mObserver != null) {
				// Wheels at 3, 0 and 14 give "3|0|14"; indexes are sent, not texts, so the
				// receiver maps them back through its own lists.
				String data = mWheel.getCurrentItem() + "|" + mWheel2.getCurrentItem() + "|" + mWheel3.getCurrentItem();
				mObserver.onCustomWheelDialogDataCallBack(mType, data);
			}
			this.dismiss();
			break;
		}
	}
}
