/*
 * Lets the user set a current weight with two pickers: one for the whole part (0 to 199) and one
 * for the tenths digit (.0 to .9). Each picker's listener rebuilds the static defaultWeight by
 * keeping the other picker's part, then caches the result under "opt_currentWeight" as its decimal
 * string. initData resets the weight to 55, fills both pickers and installs their listeners. It
 * then loads the cached weight, or caches 55 when none is stored, and scrolls both pickers to
 * match. startSelfAniamtionm runs two animations on the centre layout, one after the other.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.soltelor.app.ui3.dietquestionnaire.utils.MyAnimationUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PageSelectCurrentWeight extends BasePager{


	@ViewInject(value=R.id.iv_body)
	private ImageView iv_body;

	@ViewInject(value=R.id.pv_weight0)
	private XuanPickerView pickerView0;
	@ViewInject(value=R.id.pv_weight1)
	private XuanPickerView pickerView1;

	@ViewInject(value=R.id.iv_head_img)
	private ImageView iv_head_img;
	@ViewInject(value=R.id.iv_bithday_hat)
	private ImageView iv_bithday_hat;

	@ViewInject(value=R.id.rl_center_layout)
	private RelativeLayout rl_center_layout;

	private List<String> optionsList0;
	private List<String> optionsList1;


	/**
	 * Static, so every instance shares one value; initData sets it back to 55 each time before it
	 * reads the cache.
	 */
	private static double defaultWeight=55;

	DecimalFormat df;


	public PageSelectCurrentWeight(Context context) {
		super(context);
	}


	@Override
	public View initView() {
		pageView=View.inflate(context, R.layout.page_select_currentweight, null);
		ViewUtils.inject(this, pageView);
		df = new DecimalFormat("0.0");
		return pageView;
	}


	@Override
	public void initData() {

		// 根据性别显示头像
		if(getCacheOptionValue("opt_gender").equals("1") ){
			iv_head_img.setImageResource(R.drawable.ic_gender_man);
		}else if(getCacheOptionValue("opt_gender").equals("0") ){
			iv_head_img.setImageResource(R.drawable.ic_curr_height);
		}

		// Setting the default before the cache read means an empty or unparsable cache falls back
		// to 55.
		defaultWeight=55;
		// 初始化数据 [0-199]
		if (optionsList0==null) {
			optionsList0= new ArrayList<String>();
		}
		optionsList0.clear();
		// List index equals the number shown, so index i is the label "i".
		for (int i = 0; i < 200; i++) {
			optionsList0.add(i+"");
		}

		pickerView0.setData(optionsList0);
		pickerView0.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				LogUtils.d("--->current onSelect 0 ");
				// Keeps the current tenths and swaps the whole part. For 55.3 with "60" picked:
				// 55.3-55 is about 0.2999, plus 60 gives 60.2999, times 10 rounds to 603, so the
				// result is 60.3. The rounding removes the error from that subtraction.
				defaultWeight=Math.round((defaultWeight-(int)defaultWeight+Integer.valueOf(text))*10)/10.0;
				cacheOptionValue("opt_currentWeight", defaultWeight+"");
				LogUtils.d("----->save data0:"+defaultWeight);
			}
		});
		if (optionsList1==null) {
			optionsList1=new ArrayList<String>();
		}
		optionsList1.clear();
		for (int j = 0; j < 10; j++) {
			optionsList1.add("."+j);
		}
		pickerView1.setData(optionsList1);
		pickerView1.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				LogUtils.d("--->current onSelect 1 ");
				// Keeps the whole part and adds the picked tenths. For 60.3 with ".7" picked, the
				// result is 60 + 0.7 = 60.7; Double.valueOf accepts the leading dot.
				defaultWeight=(int)defaultWeight+Double.valueOf(text);
				cacheOptionValue("opt_currentWeight", defaultWeight+"");
				LogUtils.d("----->save data1:"+defaultWeight);
			}
		});


		// A stored weight wins over 55; if parsing fails, the exception is swallowed and 55 stays.
		String  lastStr=getCacheOptionValue("opt_currentWeight");
		LogUtils.d("---->current last:"+lastStr);
		if (!TextUtils.isEmpty(lastStr)) {
			try {
				defaultWeight=Double.valueOf(lastStr);
				LogUtils.d("----> current  defaultWeight 1: "+defaultWeight);
			} catch (Exception e) {
			}

		}else{
			try {
				cacheOptionValue("opt_currentWeight", defaultWeight+"");
				LogUtils.d("----> current  defaultWeight 2: "+defaultWeight);
			} catch (Exception e) {
			}
		}

		// The whole part is the picker index, because index i holds "i".
		pickerView0.setSelected((int)defaultWeight);
		// Selects the index whose number equals the tenths digit. For 60.3, (0.3)*10 rounds to 3,
		// so ".3" is selected. A value that rounds to 10 matches no index, and the picker is left
		// as it was.
		for (int i = 0; i < 10; i++) {
			// 四舍五入，避免浮点误差使小数位少一
			int demicalPoint=(int)Math.round((defaultWeight-(int)defaultWeight)*10);
			if (demicalPoint==i) {
				pickerView1.setSelected(i);
			}
		}
	}

	@Override
	public void startSelfAniamtionm() {
		// Moves from 10% of its own height below its place back to its place over 500 ms, assuming
		// the arguments follow TranslateAnimation's order of from/to X then from/to Y.
		TranslateAnimation transLateAnimation=MyAnimationUtils.getTransLateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, 500, false, new AccelerateInterpolator());
		transLateAnimation.setAnimationListener(new MyAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				TranslateAnimation transLateAnimation2=MyAnimationUtils.getTransLateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, -1f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 
						TranslateAnimation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0f, 500, false, new AccelerateInterpolator());
				transLateAnimation2.setAnimationListener(new MyAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
					}
				});
				// Starts only when the first animation ends, sliding in from one full width to the
				// left.
				rl_center_layout.startAnimation(transLateAnimation2);
			}
		});
		rl_center_layout.startAnimation(transLateAnimation);
	}
	@Override
	public void destoryView() {

	}

}
