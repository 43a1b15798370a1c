/*
 * Lets the user pick an alarm time on two wheels, hours 0–23 and minutes 00–59, starting from the
 * stored "HH:MM" value of the alarm given by the intent extra. Every wheel movement rebuilds mTime
 * from both wheels' positions. The confirm button records a statistics event, stores mTime and
 * closes the screen, and the back arrow closes it without saving.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.WheelTextAdapter;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;

import java.util.ArrayList;

/**
 * 闹钟时间选择
 * 
 */
public class AlarmClockActivityTimeChoose extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {
	private Context mContext = null;
	protected WheelTextAdapter mAdapter2 = null;
	protected WheelTextAdapter mAdapter = null;
	private WheelView mWheel = null;
	private WheelView mWheel2 = null;
	protected ArrayList<String> mDataSet = null;
	protected ArrayList<String> mDataSet2 = null;
	/**
	 * Alarm selector from the intent, 0 when missing, used for both reading and saving the time.
	 */
	private int mType = 0;
	/**
	 * Last time shown on the wheels as "HH:MM"; onCreate replaces this initial value with the
	 * stored one.
	 */
	private String mTime = "07:30";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmclock_time_choose);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmClockActivityTimeChoose.this.finish();
			}
		});
		mContext = this;
		mType = getIntent().getIntExtra("soltelor_broadcast_alarm_type", 0);
		mWheel = (WheelView) findViewById(R.id.alarmclock_time_wheel_hour);
		mWheel2 = (WheelView) findViewById(R.id.alarmclock_time_wheel_minute);

		Button sureBtn = (Button) findViewById(R.id.alarmclock_time_sure_btn);
		sureBtn.setOnClickListener(this);

		TextView headerTextview = (TextView) findViewById(R.id.list_header_question_text);
		headerTextview.setText("请选择时间");

		mDataSet = new ArrayList<String>();

		// Hour labels are unpadded, "0" to "23", so a wheel position equals the hour.
		for (int i = 0; i < 24; i++) {
			mDataSet.add(i + "");
		}

		mDataSet2 = new ArrayList<String>();

		// Minute labels are padded to two digits, "00" to "59", so a position equals the minute.
		for (int i = 0; i < 10; i++) {
			mDataSet2.add("0" + i);
		}

		for (int i = 10; i < 60; i++) {
			mDataSet2.add(i + "");
		}

		// The wheels start from the alarm's stored time. It is also what gets saved if neither wheel is moved.
		mTime = AlarmClockActivity.getSettingValue(mType).get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time);
		// E.g. "07:30" splits into "07" and "30", and Integer.valueOf gives positions 7 and 30.
		String[] times = mTime.split(":");

		mAdapter = new WheelTextAdapter(mContext, mDataSet);
		mWheel.setViewAdapter(mAdapter);
		mWheel.setVisibleItems(3);

		// If a part is missing or not a number, the exception is dropped and the wheel keeps its
		// default position.
		try {
			mWheel.setCurrentItem(Integer.valueOf(times[0]));
		} catch (Exception e) {

		}

		// This listener is added only after setCurrentItem, so the initial positioning cannot
		// reach onChanged.
		mWheel.addChangingListener(this);

		mAdapter2 = new WheelTextAdapter(mContext, mDataSet2);
		mWheel2.setViewAdapter(mAdapter2);
		mWheel2.setVisibleItems(3);

		try {
			mWheel2.setCurrentItem(Integer.valueOf(times[1]));
		} catch (Exception e) {

		}

		mWheel2.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel.getId() == R.id.alarmclock_time_wheel_hour) {
		} else if (wheel.getId() == R.id.alarmclock_time_wheel_minute) {
		}

		// Both wheels are read on every change, whichever one moved, and values 0–9 get a leading
		// zero; e.g. hour 7 and minute 5 give "07:05".
		String hour = "" + mWheel.getCurrentItem();

		if (mWheel.getCurrentItem() <= 9) {
			hour = "0" + hour;
		}

		String sec = "" + mWheel2.getCurrentItem();

		if (mWheel2.getCurrentItem() <= 9) {
			sec = "0" + sec;
		}

		mTime = hour + ":" + sec;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alarmclock_time_sure_btn) {
			// The statistics event is recorded before the time is stored.
			Staticstics.toolClockSettingTime(getApplicationContext());
			AlarmClockActivity.setAlarmValue(mContext, mType,
					HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time, mTime);
			finish();
		}

	}
}
