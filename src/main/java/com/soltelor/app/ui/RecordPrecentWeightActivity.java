/*
 * Lets the user pick a weight on two wheels, whole units from 45 to 200 and tenths from .0 to .9.
 * On confirm it builds a WeightModel for the current account with today's date, then closes. The
 * activity is the change listener for both wheels: onChanged parses the selected item's text into
 * currentWeightInteger or currentWeightDecimal, and the confirm handler adds the two. Both wheels
 * start at index 0, which matches the fields' initial values of 45 and 0.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class RecordPrecentWeightActivity extends BaseActivity implements
		OnWheelChangedListener {


	private WheelView mWeightIntegerWheelView = null;
	private WheelView mWeightDecimalWheelView = null;

	private WeightAdapter mWeightIntegerWheelAdapter = null;
	private WeightAdapter mWeightDecimalWheelAdapter = null;

	/**
	 * These start values must equal item 0 of each wheel's data. onChanged only updates them once
	 * a wheel moves, so a confirm without scrolling uses these values as they are.
	 */
	private double currentWeightInteger = 45;
	private double currentWeightDecimal = 0;

	private int currentWeightIndex = 0;
	private int currentWeightDecIndex = 0;

	private TextView tvHeaderTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_precent_weight);
		initView();
	}

	private void initView() {
		Button btnOk = (Button) findViewById(R.id.header_two_wheel_btn_field);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, 72 and 0.5 give 72.5.
				double weight = currentWeightInteger + currentWeightDecimal;
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so January is stored as 0.
				int month = Calendar.getInstance().get(Calendar.MONTH);
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// Concatenating with "" turns the account's uid into the string form WeightModel
				// holds.
				String uid = soltelorApplication.getInstance().getAccountBean().uid+"";
				WeightModel wm = new WeightModel();
				wm.uid = uid;
				wm.day = day;
				wm.month = month;
				wm.weight = weight;
				wm.year = year;

				finish();
			}

		});

		mWeightIntegerWheelView = (WheelView) findViewById(R.id.header_two_wheel_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		mWeightIntegerWheelView.addChangingListener(this);
		mWeightIntegerWheelAdapter = new WeightAdapter(this, 0);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);

		mWeightDecimalWheelView = (WheelView) findViewById(R.id.header_two_wheel_2);
		mWeightDecimalWheelView.setVisibleItems(3);
		mWeightDecimalWheelView.addChangingListener(this);
		mWeightDecimalWheelAdapter = new WeightAdapter(this, 1);
		mWeightDecimalWheelView.setViewAdapter(mWeightDecimalWheelAdapter);

		// Index 0 selects 45 and .0, in step with the initial field values.
		mWeightIntegerWheelView.setCurrentItem(currentWeightIndex);
		mWeightDecimalWheelView.setCurrentItem(currentWeightDecIndex);

		tvHeaderTitle = (TextView) findViewById(R.id.list_header_question_text);
		tvHeaderTitle.setText(R.string.record_weight_metion_title);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass handler
		// afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by view id, since one listener serves both.
		switch (wheel.getId()) {
		case R.id.header_two_wheel_1:
			String sel = mWeightIntegerWheelAdapter.getItemText(newValue)
					.toString();
			try {
				// For example, "72" becomes 72.0. If parsing throws, the previous value stays.
				currentWeightInteger = Integer.valueOf(sel);
			} catch (Exception e) {
			}

			break;
		case R.id.header_two_wheel_2:

			// The decimal items carry a leading dot, so ".5" parses to 0.5.
			double selDec = Double.valueOf(mWeightDecimalWheelAdapter
					.getItemText(newValue).toString());
			currentWeightDecimal = selDec;
			break;
		default:
			break;
		}
	}

	/**
	 * Holds wheel items as strings. getItem splits each string on "|": the first part goes to the
	 * main label, the second to the end label and the third to the label before. The data built
	 * here has no "|", so only the main label is set.
	 */
	private class WeightAdapter extends AbstractWheelTextAdapter {

		private ArrayList<String> weights = null;

		protected WeightAdapter(Context context, int aFlag) {
			// No item text resource id is given here; the next line sets it.
			super(context, R.layout.wheel_item_layout, 0);

			setItemTextResource(R.id.wheel_item_text);
			weights = new ArrayList<String>();

			setData(aFlag);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// The pipe is escaped because split takes a regular expression. For example, "72|kg"
			// would show 72 with kg in wheel_item_text_end.
			String[] text = weights.get(index).split("\\|");
			TextView tv = (TextView) view.findViewById(R.id.wheel_item_text);
			tv.setText(text[0]);
			if (text.length > 1 && text[1] != null) {
				TextView tp = (TextView) view
						.findViewById(R.id.wheel_item_text_end);
				tp.setText(text[1]);
			}
			if (text.length > 2 && text[2] != null) {
				TextView tp = (TextView) view
						.findViewById(R.id.wheel_item_text_before);
				tp.setText(text[2]);
			}
			return view;
		}

		public void setData(int totalTime) {
			// totalTime is the wheel flag: 0 fills the integer wheel, 1 the decimal wheel. The
			// integer wheel starts at 45, so item 0 matches the starting value 45 + 0.
			switch (totalTime) {
			case 0:
				for (int i = 45; i <= 200; i++) {
					weights.add(i + "");
				}
				break;
			case 1:
				for (int i = 0; i < 10; i++) {
					weights.add("." + i);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public int getItemsCount() {
			// Gives 156 items for the integer wheel, 45 through 200, and 10 for the decimal wheel.
			return weights.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			return weights.get(index);
		}
	}
}
