/*
 * Lets the user choose the weekdays on which the alarm given by the intent extra repeats. The
 * stored repeat value is a "|"-separated list of "0"/"1" flags, where index 0 is the row labelled
 * 周一 and index 6 the row labelled 周日. onCreate splits it into mLoops and sets each row's check
 * state and numbered icon from it. Tapping a row flips its flag in mLoops and swaps the icon, and
 * nothing is stored until the confirm button joins the flags back together and saves them. The
 * back arrow discards the changes.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 闹钟日期选择
 * 
 */
public class AlarmClockActivityWeekChoose extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_one;
	private ImageView iv_two;
	private ImageView iv_three;
	private ImageView iv_four;
	private ImageView iv_five;
	private ImageView iv_six;
	private ImageView iv_seven;
	/**
	 * Alarm selector from the intent, 0 when missing.
	 */
	private int mType = 0;
	/**
	 * Working copy of the seven day flags, "1" for on; the click listeners edit it and the confirm
	 * button saves it.
	 */
	private String[] mLoops = null;
	private Button mSureBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmclock_repeat_choose);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmClockActivityWeekChoose.this.finish();
			}
		});
		mType = getIntent().getIntExtra("soltelor_broadcast_alarm_type", 0);
		TextView headerTextview = (TextView) findViewById(R.id.list_header_question_text);
		headerTextview.setText("选择提醒周期");
		RelativeLayout item1 = (RelativeLayout) findViewById(R.id.alm_week_choose_one);
		RelativeLayout item2 = (RelativeLayout) findViewById(R.id.alm_week_choose_two);
		RelativeLayout item3 = (RelativeLayout) findViewById(R.id.alm_week_choose_three);
		RelativeLayout item4 = (RelativeLayout) findViewById(R.id.alm_week_choose_four);
		RelativeLayout item5 = (RelativeLayout) findViewById(R.id.alm_week_choose_five);
		RelativeLayout item6 = (RelativeLayout) findViewById(R.id.alm_week_choose_six);
		RelativeLayout item7 = (RelativeLayout) findViewById(R.id.alm_week_choose_seven);
		mSureBtn = (Button) findViewById(R.id.alm_repeat_choose_week_sure_btn);
		mSureBtn.setOnClickListener(this);

		// Every row uses the same child ids, so each lookup is scoped to its row.
		CheckedTextView ck_one = (CheckedTextView) item1
				.findViewById(R.id.survery_listitem_checktext);
		ck_one.setText("周一");
		CheckedTextView ck_two = (CheckedTextView) item2
				.findViewById(R.id.survery_listitem_checktext);
		ck_two.setText("周二");
		CheckedTextView ck_three = (CheckedTextView) item3
				.findViewById(R.id.survery_listitem_checktext);
		ck_three.setText("周三");
		CheckedTextView ck_four = (CheckedTextView) item4
				.findViewById(R.id.survery_listitem_checktext);
		ck_four.setText("周四");
		CheckedTextView ck_five = (CheckedTextView) item5
				.findViewById(R.id.survery_listitem_checktext);
		ck_five.setText("周五");
		CheckedTextView ck_six = (CheckedTextView) item6
				.findViewById(R.id.survery_listitem_checktext);
		ck_six.setText("周六");
		CheckedTextView ck_seven = (CheckedTextView) item7
				.findViewById(R.id.survery_listitem_checktext);
		ck_seven.setText("周日");

		iv_one = (ImageView) item1.findViewById(R.id.survery_listitem_num_icon);

		iv_two = (ImageView) item2.findViewById(R.id.survery_listitem_num_icon);

		iv_three = (ImageView) item3
				.findViewById(R.id.survery_listitem_num_icon);

		iv_four = (ImageView) item4
				.findViewById(R.id.survery_listitem_num_icon);

		iv_five = (ImageView) item5
				.findViewById(R.id.survery_listitem_num_icon);
		iv_six = (ImageView) item6.findViewById(R.id.survery_listitem_num_icon);
		iv_seven = (ImageView) item7
				.findViewById(R.id.survery_listitem_num_icon);

		String loop = AlarmClockActivity.getSettingValue(mType).get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop);
		// String.split takes a regex, so "|" is escaped to match a literal bar; e.g.
		// "1|1|1|1|1|0|0" gives seven entries with the first five on. Indexes 0 to 6 are read
		// below, so the stored value needs at least seven entries.
		mLoops = loop.split("\\|");

		// Only the exact string "1" counts as on; it picks the ic_num_y icon, and anything else
		// picks ic_num_n.
		if (mLoops[0].equals("1")) {
			iv_one.setImageResource(R.drawable.ic_num_y_1);
			ck_one.setChecked(true);
		} else {
			iv_one.setImageResource(R.drawable.ic_num_n_1);
			ck_one.setChecked(false);
		}

		if (mLoops[1].equals("1")) {
			iv_two.setImageResource(R.drawable.ic_num_y_2);
			ck_two.setChecked(true);
		} else {
			iv_two.setImageResource(R.drawable.ic_num_n_2);
			ck_two.setChecked(false);
		}

		if (mLoops[2].equals("1")) {
			iv_three.setImageResource(R.drawable.ic_num_y_3);
			ck_three.setChecked(true);
		} else {
			iv_three.setImageResource(R.drawable.ic_num_n_3);
			ck_three.setChecked(false);
		}

		if (mLoops[3].equals("1")) {
			iv_four.setImageResource(R.drawable.ic_num_y_4);
			ck_four.setChecked(true);
		} else {
			iv_four.setImageResource(R.drawable.ic_num_n_4);
			ck_four.setChecked(false);
		}

		if (mLoops[4].equals("1")) {
			iv_five.setImageResource(R.drawable.ic_num_y_5);
			ck_five.setChecked(true);
		} else {
			iv_five.setImageResource(R.drawable.ic_num_n_5);
			ck_five.setChecked(false);
		}

		if (mLoops[5].equals("1")) {
			iv_six.setImageResource(R.drawable.ic_num_y_6);
			ck_six.setChecked(true);
		} else {
			iv_six.setImageResource(R.drawable.ic_num_n_6);
			ck_six.setChecked(false);
		}

		if (mLoops[6].equals("1")) {
			iv_seven.setImageResource(R.drawable.ic_num_y_7);
			ck_seven.setChecked(true);
		} else {
			iv_seven.setImageResource(R.drawable.ic_num_n_7);
			ck_seven.setChecked(false);
		}

		// The branch tests the state before the tap: unchecked means the day is being turned on.
		// toggle() runs last, so isChecked still shows the old state during the test. The other
		// six listeners differ only in their icon and index.
		ck_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_one.setImageResource(R.drawable.ic_num_y_1);
					mLoops[0] = "1";
				} else {
					iv_one.setImageResource(R.drawable.ic_num_n_1);
					mLoops[0] = "0";
				}

				((CheckedTextView) v).toggle();
			}
		});

		ck_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_two.setImageResource(R.drawable.ic_num_y_2);
					mLoops[1] = "1";
				} else {
					iv_two.setImageResource(R.drawable.ic_num_n_2);
					mLoops[1] = "0";
				}
				((CheckedTextView) v).toggle();
			}
		});

		ck_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_three.setImageResource(R.drawable.ic_num_y_3);
					mLoops[2] = "1";
				} else {
					iv_three.setImageResource(R.drawable.ic_num_n_3);
					mLoops[2] = "0";
				}

				((CheckedTextView) v).toggle();
			}
		});

		ck_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_four.setImageResource(R.drawable.ic_num_y_4);
					mLoops[3] = "1";
				} else {
					iv_four.setImageResource(R.drawable.ic_num_n_4);
					mLoops[3] = "0";
				}
				((CheckedTextView) v).toggle();
			}
		});

		ck_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_five.setImageResource(R.drawable.ic_num_y_5);
					mLoops[4] = "1";
				} else {
					iv_five.setImageResource(R.drawable.ic_num_n_5);
					mLoops[4] = "0";
				}
				((CheckedTextView) v).toggle();
			}
		});

		ck_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_six.setImageResource(R.drawable.ic_num_y_6);
					mLoops[5] = "1";
				} else {
					iv_six.setImageResource(R.drawable.ic_num_n_6);
					mLoops[5] = "0";
				}

				((CheckedTextView) v).toggle();
			}
		});

		ck_seven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((CheckedTextView) v).isChecked()) {
					iv_seven.setImageResource(R.drawable.ic_num_y_7);
					mLoops[6] = "1";
				} else {
					iv_seven.setImageResource(R.drawable.ic_num_n_7);
					mLoops[6] = "0";
				}

				((CheckedTextView) v).toggle();
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alm_repeat_choose_week_sure_btn) {
			String loop = "";

			// Rebuilds the same format by adding "|" after each flag and cutting the trailing one,
			// e.g. "1", "0" … "0" becomes "1|0|…|0|" and then "1|0|…|0". split always returns at
			// least one element, so the string is never empty when it is cut.
			for (int i = 0; i < mLoops.length; i++) {
				loop += mLoops[i] + "|";
			}
			// The statistics event is recorded before the repeat value is stored.
			Staticstics.toolClockSettingLife(getApplicationContext());
			AlarmClockActivity.setAlarmValue(this.getApplicationContext(), mType,
					HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop, loop.substring(0, loop.length() - 1));
			finish();
		}
	}

}
