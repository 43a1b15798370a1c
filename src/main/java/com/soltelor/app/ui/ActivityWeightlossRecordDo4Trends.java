/*
 * Lets the user pick a weight on two wheels, one with whole numbers from 40 to 200 and one with
 * tenths, both preset from the weight in the shared profile. Once picked, the weight is recorded
 * for today and the trends sending screen opens. The adapters' setData runs inside the
 * WeightAdapter constructor calls in onCreate and writes the outer currentWeightIndex and
 * currentWeightDecIndex, which onCreate then applies with setCurrentItem, so the adapters must be
 * built before those calls. onChanged keeps currentWeightInteger and currentWeightDecimal in step
 * with the wheels. onClick adds the two parts, saves a WeightModel, updates the profile weight and
 * launches the team or personal send screen according to the intent action.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityWeightlossRecordDo4Trends extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Also passed to WeightAdapter as the flag that picks which list setData builds.
	 */
	private static final int INTEGER_NUM = 0;// 整数部分滚轮
	private static final int DECIMAL_NUM = 1;// 小数部分滚轮

	private Context mContext = null;

	/*
	 * 体重选择部分
	 */
	private WheelView mWeightIntegerWheelView = null;// 体重整数部分滚动选择器
	private WheelView mWeightDecimalWheelView = null;// 体重小数部分滚动选择器

	private WeightAdapter mWeightIntegerWheelAdapter = null;// 体重整数部分数据适配器
	private WeightAdapter mWeightDecimalWheelAdapter = null;// 体重小数部分数据适配器

	/**
	 * Set by onChanged from the integer wheel's item text; onClick adds it to currentWeightDecimal
	 * to get the recorded weight.
	 */
	private double currentWeightInteger = 45;// 当前显示的体重整数部分
	private double currentWeightDecimal = 0d;// 当前显示的体重小数部分

	/**
	 * Written by the integer adapter's setData while it is constructed, so it already holds the
	 * profile-based position when onCreate calls setCurrentItem.
	 */
	private int currentWeightIndex = 0;// 当前体重默认位置
	private int currentWeightDecIndex = 0;// 当前体重小数部分位置

	/**
	 * Replaced in onCreate by the intent action; the launchers set "trends" or "teamtrends", and
	 * onClick only tests for "teamtrends", so any other action takes the personal path.
	 */
	private String action="trends";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_weight_loss_record_do4trends);
		action=getIntent().getAction();
		mContext = this;
		hasEnterAnimi=true;
		hasExitAnimi=true;
		mWeightIntegerWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel4trends_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		mWeightIntegerWheelView.addChangingListener(this);
		mWeightIntegerWheelAdapter = new WeightAdapter(this, INTEGER_NUM);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);

		mWeightDecimalWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel4trends_2);
		mWeightDecimalWheelView.setVisibleItems(3);
		mWeightDecimalWheelView.addChangingListener(this);
		mWeightDecimalWheelAdapter = new WeightAdapter(this, DECIMAL_NUM);
		mWeightDecimalWheelView.setViewAdapter(mWeightDecimalWheelAdapter);

		// Both adapters are built by now, so these indexes reflect the profile weight.
		mWeightIntegerWheelView.setCurrentItem(currentWeightIndex);
		mWeightDecimalWheelView.setCurrentItem(currentWeightDecIndex);

		Button doneBtn = (Button) findViewById(R.id.weight_loss_record_done_btn4trends);
		doneBtn.setOnClickListener(this);
	}

	/**
	 * Starts the picker with action "trends"; the transition set right after startActivity makes
	 * it slide in.
	 */
	public static void LaunchSelfForTrends(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossRecordDo4Trends.class);
		intent.setAction("trends");
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}
	public static void LaunchSelfForTeamTrends(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossRecordDo4Trends.class);
		intent.setAction("teamtrends");
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this exit animation pair applies to this activity closing.
		overridePendingTransition(R.anim.aishou_down_in, R.anim.aishou_down_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weight_loss_record_done_btn4trends:
			// For example, wheels at 62 and .5 give 62.0 + 0.5 = 62.5.
			double currentWeight = currentWeightInteger + currentWeightDecimal;
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is stored as 0.
			int month = Calendar.getInstance().get(Calendar.MONTH);
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			// Default owner of the record; it is replaced below only when the configured uid
			// parses to a number greater than 1.
			String uid = SystemUtils.getLocalMacAddressFromIp(mContext);

			ConfigSolteLorSystem cfg = InitAppManager.getInstance(this).getSolteLorSysConfig();
			if (null != cfg && !TextUtils.isEmpty(cfg.getUid())) {
				int iUid = Integer.parseInt(cfg.getUid());
				if (1 < iUid) {
					uid = cfg.getUid();
				}
			}
			WeightModel wm = new WeightModel();

			wm.uid = uid;
			wm.day = day;
			wm.month = month;
			wm.weight = currentWeight;
			wm.year = year;
			RecordDbManager.getInstance().recordWeight(wm);
			// Writes the new weight into the profile object from ToolsDataManager, the same source
			// setData reads to preselect the wheels.
			DataMeProfile userinfo=ToolsDataManager.getInstance().getMeProfile();
			userinfo.mWeight=currentWeight;
			Staticstics.weightRecord(getApplicationContext());
			if("teamtrends".equals(action)){
				TrendsSendActivity.lauchSelftForTeamTrendsSendWeight(this);
			}else{
				TrendsSendActivity.lauchSelftForTrendsSendWeight(this);
			}
			// Closes the picker after the send screen is launched, so the user lands on that
			// screen.
			finish();
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.weight_loss_present_weight_wheel4trends_1:
			// Integer items are plain numbers such as "62", so the text parses directly.
			currentWeightInteger = Integer.valueOf(mWeightIntegerWheelAdapter.getItemText(newValue).toString());
			break;

		case R.id.weight_loss_present_weight_wheel4trends_2:
			String sel = mWeightDecimalWheelAdapter.getItemText(newValue).toString();
			// Decimal items look like ".5", which Double.valueOf reads as 0.5.
			currentWeightDecimal = Double.valueOf(sel);
			break;
		}
	}

	/*
	 * 体重选择滚轮数据适配器
	 */
	private class WeightAdapter extends AbstractWheelTextAdapter {

		/**
		 * One string per wheel row; getItem splits an entry on '|', but setData only adds entries
		 * without '|', so only the main text view is filled.
		 */
		private ArrayList<String> weights = null;

		/**
		 * Constructor
		 */
		protected WeightAdapter(Context context, int aFlag) {
			super(context, R.layout.wheel_item_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_item_text);

			weights = new ArrayList<String>();

			// Fills weights and sets the outer preselect index before the wheel asks for counts or
			// items.
			setData(aFlag);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			// The first part goes to the main text, a second part to the text after it and a third
			// to the text before it.
			String[] text = weights.get(index).split("\\|");

			TextView tv = (TextView) view.findViewById(R.id.wheel_item_text);
			tv.setText(text[0]);

			if (text.length > 1 && text[1] != null) {
				TextView tp = (TextView) view.findViewById(R.id.wheel_item_text_end);
				tp.setText(text[1]);
			}

			if (text.length > 2 && text[2] != null) {
				TextView tp = (TextView) view.findViewById(R.id.wheel_item_text_before);
				tp.setText(text[2]);
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			// 161 for the integer wheel, 10 for the decimal wheel.
			return weights.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			// The raw entry, which onChanged parses into the current weight parts.
			return weights.get(index);
		}

		public void setData(int aFlag) {

			DataMeProfile userinfo=ToolsDataManager.getInstance().getMeProfile();
			switch (aFlag) {
			case INTEGER_NUM:
				int index=0;
				// 161 items, 40 to 200. Preselects the i where 0 <= weight - i < 1, e.g. 62.5
				// selects 62 at index 22. A weight outside this range leaves the index at 0.
				for (int i = 40; i <= 200; i++) {
					weights.add(i + "");
					if(1>userinfo.mWeight-i&&0<=userinfo.mWeight-i){
						currentWeightIndex=index;
					}
					index++;
				}
				break;
			case DECIMAL_NUM:
				// The first decimal digit is taken by rounding the tenths, e.g. 62.5 gives max 5.
				int tmp=(int)userinfo.mWeight;
				double ret=(userinfo.mWeight-tmp)*10;
				// At 62.96 the tenths are about 9.6 and round to 10, which matches no i in 0 to 9,
				// so currentWeightDecIndex keeps its prior value.
				int max=(int)Math.round(ret);
				for(int i=0;i<10;i++){
					weights.add("."+i );
					if(max==i){
						currentWeightDecIndex=i;
					}
				}
				break;
			}
		}
	}

}
