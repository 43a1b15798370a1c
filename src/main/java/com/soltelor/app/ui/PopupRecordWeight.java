/*
 * Shows a popup with two wheels for picking a weight from 35.0 to 200.9 in steps of 0.1: one wheel
 * for the whole part and one for the digit after the point. The wheels start at the weight passed
 * in. The type picks the heading and which field gets saved. Tapping the record button closes the
 * popup, hands the picked value to the OnWeightSetListener and uploads it through
 * ApiClient.updateSurveyInfo, with the other weight passed as 0.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.NumericWheelAdapter;

public class PopupRecordWeight extends PopupWindow {

	TextView tv_record;
	TextView tv_WeightName;

	/**
	 * Type codes compared with mType. With any other type the heading stays unset and tapping
	 * record only closes the popup.
	 */
	public static int initWeight = 1;
	public static int targetWeight = 2;
	float mDefaultWeight = 55.5f;
	/**
	 * Must equal the first value of the whole-number adapter (35), since the wheel index is the
	 * whole weight minus minWeight.
	 */
	final int minWeight = 35;

	int mType;

	float leftWeight;
	float rightWeight;

	WheelView wvWeight;
	WheelView wvWeightPoint;

	private String title;
	private float weight;
	public OnWeightSetListener listener;

	public interface OnWeightSetListener {
		public void onSetData(float weight);
	}

	private Context context;

	@SuppressLint("InflateParams")
	public PopupRecordWeight(Context context, View view, int type, float weight,
							 OnWeightSetListener listener) {
		super(context);

		this.context = context;

		View contentView = View.inflate(context,
				R.layout.dialog_record_weight_new, null);

		this.context = context;
		this.listener = listener;
		this.mType = type;
		// Must be set before initView, because initWheel reads it to preselect the wheels.
		// initWheel also needs context, which is set above.
		this.mDefaultWeight = weight;

		setContentView(contentView);
		initView(contentView);

		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAddTask);
	}

	private void initView(View contentView) {

		tv_WeightName = (TextView) contentView.findViewById(R.id.tv_WeightName);
		wvWeight = (WheelView) contentView.findViewById(R.id.wvWeight);
		wvWeightPoint = (WheelView) contentView
				.findViewById(R.id.wvWeightPoint);
		tv_record = (TextView) contentView.findViewById(R.id.tv_record);

		if (mType == initWeight) {

			tv_WeightName.setText("初始体重");

		} else if (mType == targetWeight) {
			tv_WeightName.setText("目标体重");
		}

		initWheel();

		tv_record.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View arg0) {

				dismiss();

				// Example: the whole wheel at index 20 and the point wheel at 5 give 35 + 20 + 0.5
				// = 55.5.
				float recordWeight = minWeight + wvWeight.getCurrentItem()
						+ wvWeightPoint.getCurrentItem() / 10f;

				// Rounds to one decimal to drop float noise left by the division. The US symbols
				// keep the separator a dot, so parseFloat can read it back in any locale.
				float weight = Float.parseFloat(new DecimalFormat("#.0",
						DecimalFormatSymbols.getInstance(Locale.US)).format(recordWeight));
				LogUtils.d("--->weight:" + weight);
				record(weight);
			}
		});

	}

	private void initWheel() {

		int left = (int) mDefaultWeight;
		// Float.toString gives the shortest decimal form, so 60.3f reads as "60.3" and yields 603
		// % 10 = 3. A BigDecimal built from the float itself would see 60.2999… and yield 2. For
		// 55.5 this gives left 55 and right 5.
		int right = new BigDecimal(Float.toString(mDefaultWeight)).movePointRight(1).intValue() % 10;

		final NumericWheelAdapter leftAdapter = new NumericWheelAdapter(
				context, 35, 200);

		wvWeight.setViewAdapter(leftAdapter);
		wvWeight.setCyclic(false);
		// The index is the whole weight minus 35, e.g. 20 for 55.
		wvWeight.setCurrentItem(left - minWeight);
		wvWeight.setVisibleItems(5);

		leftAdapter.setItemResource(R.layout.wheel_text_item);
		leftAdapter.setItemTextResource(R.id.text);
		wvWeight.setWheelBackground(R.drawable.wheel_bg_holo);
		wvWeight.setWheelForeground(R.drawable.wheel_val_holo);
		wvWeight.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00F2F2F2);
		wvWeight.addChangingListener(new OnWheelChangedListener() {

			@SuppressWarnings("unused")
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				float aa = minWeight + wvWeight.getCurrentItem()
						+ wvWeightPoint.getCurrentItem() / 10f;
				float weight = Float.parseFloat(new DecimalFormat("#.0",
						DecimalFormatSymbols.getInstance(Locale.US)).format(aa));

			}
		});

		final NumericWheelAdapter rightAdapter = new NumericWheelAdapter(
				context, 0, 9, ".%d");

		wvWeightPoint.setViewAdapter(rightAdapter);
		wvWeightPoint.setCyclic(false);
		wvWeightPoint.setCurrentItem(right);
		wvWeightPoint.setVisibleItems(5);
		wvWeightPoint.addChangingListener(new OnWheelChangedListener() {

			@SuppressWarnings("unused")
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				float aa = minWeight + wvWeight.getCurrentItem()
						+ wvWeightPoint.getCurrentItem() / 10f;
				float weight = Float.parseFloat(new DecimalFormat("#.0",
						DecimalFormatSymbols.getInstance(Locale.US)).format(aa));

			}
		});

		rightAdapter.setItemResource(R.layout.wheel_text_item);
		rightAdapter.setItemTextResource(R.id.text);
		wvWeightPoint.setWheelBackground(R.drawable.wheel_bg_holo);
		wvWeightPoint.setWheelForeground(R.drawable.wheel_val_holo);
		wvWeightPoint.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00F2F2F2);

		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping a row scrolls that wheel to it with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		};

		wvWeight.addClickingListener(click);
		wvWeightPoint.addClickingListener(click);
	}

	@SuppressWarnings("unused")
	private void record(float weight) {

		if (mType == initWeight) {
			saveInitWeight(weight);

		} else if (mType == targetWeight) {
			saveTargetWeight(weight);
		}
	}

	private void saveInitWeight(float weight) {

		if (listener != null) {
			listener.onSetData(weight);
		}
		upDateWeight(weight, 0.0f, 0);

	}

	private void saveTargetWeight(float weight) {

		if (listener != null) {
			listener.onSetData(weight);
		}
		upDateWeight(0.0f, weight, 0);

	}

	/**
	 * Inside this method the parameters hide the static type codes of the same names. Callers pass
	 * 0 for the weight they are not setting, and height is always 0.
	 */
	private void upDateWeight(float initWeight, float targetWeight, int height) {

		ApiClient.updateSurveyInfo(context, initWeight,
				targetWeight, height, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.d("upload survey info:" + arg0.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Shows the failure message to the user, while success only logs the
						// response.
						Toast.makeText(context, arg1, Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

}
