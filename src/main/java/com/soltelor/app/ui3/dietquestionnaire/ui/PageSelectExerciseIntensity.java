/*
 * Exercise-intensity page with three radio buttons, each mapped to a stored code under
 * "opt_exerciseIntensity": rb0 to "2", rb1 to "1", rb2 to "3". initView wires the change listener,
 * then restores the checked button from the cached code, or caches "2" if nothing is stored.
 * Because the listener is attached first, restoring a button fires onCheckedChanged, which writes
 * the same code back.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soltelor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PageSelectExerciseIntensity extends BasePager implements RadioGroup.OnCheckedChangeListener{

	public final static int DEFAULTSELECTINDEX=1;

	@ViewInject(value=R.id.rg_sports_option)
	private RadioGroup rg_sports_option;

	@ViewInject(value=R.id.rb0)
	private RadioButton rb0;
	@ViewInject(value=R.id.rb1)
	private RadioButton rb1;
	@ViewInject(value=R.id.rb2)
	private RadioButton rb2;

	private List<RadioButton> radioButtonList;

	/**
	 * Display labels, one per button. The restore loop uses only their count (3), so this list
	 * must stay as long as buttonCodes.
	 */
	private List<String> optionValues;

	public PageSelectExerciseIntensity(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		pageView=View.inflate(context, R.layout.page_select_exercise_intensity, null);
		ViewUtils.inject(this, pageView);

		// Registered before the restore below, so setChecked there also triggers a cache write of
		// the same code.
		rg_sports_option.setOnCheckedChangeListener(this);
		if (optionValues==null) {
			optionValues= new ArrayList<String>();
		}
		optionValues.clear();
		optionValues.add("30分钟-高强度-瘦身方案");
		optionValues.add("1小时-中低强度-瘦身方案");
		optionValues.add("都可以");

		if (radioButtonList==null) {
			radioButtonList= new ArrayList<RadioButton>();
		}
		radioButtonList.clear();
		radioButtonList.add(rb0);
		radioButtonList.add(rb1);
		radioButtonList.add(rb2);

		String lastOption=getCacheOptionValue("opt_exerciseIntensity");
		if(!TextUtils.isEmpty(lastOption)){
			// A cached code checks the button that stores it: "2" checks rb0, "1" checks rb1, "3" checks rb2.
			String[] buttonCodes={"2", "1", "3"};
			// A cached code matching none of the three codes checks nothing.
			for (int i = 0; i < optionValues.size(); i++) {
				if (TextUtils.equals(lastOption, buttonCodes[i])) {
					radioButtonList.get(i).setChecked(true);
					break;
				}
			}
		}else{
			// With no cached choice, "2" (rb0's code) is stored, but no button is checked here;
			// the layout's own state decides what shows.
			cacheOptionValue("opt_exerciseIntensity", "2");
		}

		return pageView;
	}

	@Override
	public void initData() {
	}

	@Override
	public void startSelfAniamtionm() {

	}

	@Override
	public void destoryView() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb0:
			// 30分钟-高强度-瘦身方案
			cacheOptionValue("opt_exerciseIntensity", "2");
			break;
		case R.id.rb1:
			// 1小时-中低强度-瘦身方案
			cacheOptionValue("opt_exerciseIntensity", "1");
			break;
		case R.id.rb2:
			// 都可以
			cacheOptionValue("opt_exerciseIntensity", "3");
			break;
		default:

			break;
		}
	}

}
