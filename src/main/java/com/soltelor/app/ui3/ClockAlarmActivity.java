/*
 * Shows two alarm rows, each a checkbox and a time label, filled from alarms read through DbHelper
 * under the keys 1 and 2. initView must run after setContentView, since it looks up the rows and
 * the back button in the inflated layout and routes their clicks to onClick here. A row whose
 * alarm lookup returns null keeps the checkbox and text from the layout. Tapping the first row
 * saves two new AlarmModel records, with ids 100 and 101, reads each back and logs its id.
 */
package com.soltelor.app.ui3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.alarm.AlarmModel;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.util.LogUtils;

public class ClockAlarmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Keys passed to DbHelper.getAlarm to find the alarm shown in the first and second row.
	 */
	private static final int WEIGHT_ITEM1 = 1;
	private static final int WEIGHT_ITEM2 = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_alarm);
		initView();
	}

	/**
	 * Starts this screen with an explicit Intent and no extras.
	 */
	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, ClockAlarmActivity.class);
		context.startActivity(i);
	}

	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		View weightItem1 = findViewById(R.id.ll_weight_item1);
		weightItem1.setOnClickListener(this);
		CheckBox weightCheckBox1 = (CheckBox) weightItem1.findViewById(R.id.cb_alarm_clock);
		weightCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		TextView weightTime1 = (TextView) weightItem1.findViewById(R.id.tv_alarm_time);

		// The checkbox state and time label change only when a stored alarm exists for key 1.
		AlarmModel weightAlarmModel1 = DbHelper.getInstance().getAlarm(WEIGHT_ITEM1);
		if (weightAlarmModel1 != null) {
			weightCheckBox1.setChecked(weightAlarmModel1.item.isEnabled);
			// Both fields are zero-padded to two digits, so hour 7 and minute 5 show as "07 : 05".
			weightTime1
					.setText(String.format("%02d : %02d", weightAlarmModel1.item.timeHour, weightAlarmModel1.item.timeMinute));
		}

		View weightItem2 = findViewById(R.id.ll_weight_item2);
		weightItem2.setOnClickListener(this);
		CheckBox weightCheckBox2 = (CheckBox) weightItem2.findViewById(R.id.cb_alarm_clock);
		weightCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		TextView weightTime2 = (TextView) weightItem2.findViewById(R.id.tv_alarm_time);

		AlarmModel weightAlarmModel2 = DbHelper.getInstance().getAlarm(WEIGHT_ITEM2);
		if (weightAlarmModel2 != null) {
			weightCheckBox2.setChecked(weightAlarmModel2.item.isEnabled);
			weightTime2
					.setText(String.format("%02d : %02d", weightAlarmModel2.item.timeHour, weightAlarmModel2.item.timeMinute));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ll_weight_item1:
			// Each model is saved and then read back by the same id. The getAlarm result is
			// dereferenced without a null check, so the save must make the record readable at
			// once.
			AlarmModel model = new AlarmModel();
			model.id = 100;
			DbHelper.getInstance().saveAlarm(model);
			DbHelper.getInstance().getAlarms();
			AlarmModel m = DbHelper.getInstance().getAlarm(100);
			LogUtils.d("m id:" + m.id);
			DbHelper.getInstance().getAlarms();

			AlarmModel model2 = new AlarmModel();
			model2.id = 101;
			DbHelper.getInstance().saveAlarm(model2);
			AlarmModel m2 = DbHelper.getInstance().getAlarm(101);
			LogUtils.d("m2 id:" + m2.id);
			DbHelper.getInstance().getAlarms();
			break;
		default:
			break;
		}
	}
}
