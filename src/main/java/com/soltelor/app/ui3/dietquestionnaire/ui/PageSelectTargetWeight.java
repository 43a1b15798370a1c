/*
 * Lets the user pick a target weight on two wheels, one for the whole part from 0 to 199 and one
 * for the tenths digit, and keeps the value cached as opt_targetWeight. initData fills both wheels
 * and hooks listeners that rebuild the static defaultWeight from the changed digit and cache it.
 * It then restores the cached value, or caches 50.0 when there is none, and moves both wheels to
 * match.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PageSelectTargetWeight extends BasePager {

	@ViewInject(R.id.pv_weight0)
	private XuanPickerView pickerView0;

	@ViewInject(R.id.pv_weight1)
	private XuanPickerView pickerView1;

	private int maxWeight = 200;
	private int minWeight = 30;
	/**
	 * Static, so every instance shares the current value; initData resets it to 50 before reading
	 * the cache.
	 */
	private static double defaultWeight = 50;
	private List<String> optionsList0, optionsList1;
	
	@ViewInject(R.id.iv_body)
	private ImageView iv_body;
	
	@ViewInject(R.id.iv_head_img)
	private ImageView iv_head_img;

	@ViewInject(R.id.iv_bithday_hat)
	private ImageView iv_bithday_hat;

	DecimalFormat df;

	public PageSelectTargetWeight(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		pageView = View.inflate(context, R.layout.page_select_targetweight, null);
		ViewUtils.inject(this, pageView);
		df = new DecimalFormat("0.0");
	
		return pageView;
	}

	@Override
	public void initData() {
		// The head image follows the cached gender: "1" and "0" pick different images, and any
		// other value leaves the layout's image.
		if (getCacheOptionValue("opt_gender").equals("1")) {
			iv_head_img.setImageResource(R.drawable.ic_gender_man);
		} else if(getCacheOptionValue("opt_gender").equals("0")) {
			iv_head_img.setImageResource(R.drawable.ic_curr_height);
		}
		defaultWeight = 50;
		if (optionsList0 == null) {
			optionsList0 = new ArrayList<String>();
		}
		optionsList0.clear();
		for (int i = 0; i < 200; i++) {
			optionsList0.add(i + "");
		}
		pickerView0.setData(optionsList0);
		pickerView0.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				LogUtils.d("--->target onSelect 3 ");
				// Keeps the tenths and swaps the whole part. Example: 50.3 with "62" selected
				// gives 0.3 + 62 = 62.3, and rounding to one decimal removes floating error from
				// the subtraction.
				defaultWeight = Math.round((defaultWeight - (int) defaultWeight + Integer.valueOf(text)) * 10) / 10.0;
				cacheOptionValue("opt_targetWeight", "" + defaultWeight);
				LogUtils.d("----->save data3:" + defaultWeight);

			}
		});
		if (optionsList1 == null) {
			optionsList1 = new ArrayList<String>();
		}
		optionsList1.clear();
		for (int j = 0; j < 10; j++) {
			optionsList1.add("." + j);
		}
		pickerView1.setData(optionsList1);
		pickerView1.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				LogUtils.d("--->target onSelect 4 ");
				// Keeps the whole part and adds the tenths parsed from text such as ".7", so 62.3
				// becomes 62.7.
				defaultWeight = (int) defaultWeight + Double.valueOf(text);
				cacheOptionValue("opt_targetWeight", "" + defaultWeight);
				LogUtils.d("----->save data4:" + defaultWeight);
			}
		});
		String lastStr = getCacheOptionValue("opt_targetWeight");
		LogUtils.d("---->target  last:" + lastStr);
		if (!TextUtils.isEmpty(lastStr)) {
			try {
				// An unparsable cached string is ignored, and the value stays 50.
				defaultWeight = Double.valueOf(lastStr);
				LogUtils.d("----> target  defaultWeight 1: " + defaultWeight);
			} catch (Exception e) {
			}
		} else {
			try {
				cacheOptionValue("opt_targetWeight", "" + defaultWeight);
				LogUtils.d("----> target  defaultWeight 2 : " + defaultWeight);
			} catch (Exception e) {
			}
		}
		// The wheel's index equals its value, since entry i is the text of i.
		pickerView0.setSelected((int) defaultWeight);
		// A fraction of .95 or more rounds to 10 and matches no entry, which leaves the tenths
		// wheel where it was.
		for (int j = 0; j < 10; j++) {
			// round so that e.g. 50.3 selects ".3" despite floating-point error
			if ((int) Math.round((defaultWeight - (int) defaultWeight) * 10) == j) {
				pickerView1.setSelected(j);
				break;
			}
		}

	}

	@Override
	public void startSelfAniamtionm() {

	}

	@Override
	public void destoryView() {

	}

}
