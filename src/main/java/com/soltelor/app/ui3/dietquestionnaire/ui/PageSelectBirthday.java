/*
 * Birthday page. Pickers for year (1950 to 2005), month and day edit the shared v_birthday, and
 * each selection writes it back to the cache as yyyy-MM-dd text. initView either restores the
 * cached birthday or applies a default of year 1990, month index 5, day 15, and then registers the
 * listeners. updateDays rebuilds the day list for the chosen year and month, resets the day and
 * refreshes the age label, so it runs after every year or month change. initData picks the head
 * icon from the cached gender, and startSelfAniamtionm drops the head image and then fades in the
 * hat.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.soltelor.app.ui3.dietquestionnaire.utils.MyAnimationUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PageSelectBirthday extends BasePager {

	@ViewInject(R.id.pv_year)
	private XuanPickerView pv_year;

	@ViewInject(R.id.pv_month)
	private XuanPickerView pv_month;

	@ViewInject(R.id.pv_day)
	private XuanPickerView pv_day;

	@ViewInject(R.id.iv_head_img)
	private ImageView iv_head_img;

	@ViewInject(R.id.iv_bithday_hat)
	private ImageView iv_bithday_hat;

	@ViewInject(R.id.tv_age)
	private TextView tv_age;

	private int headImgDuration = 500;
	private int headHatDuration = 500;

	public static final int MINYEAR = 1950;
	public static final int MAXEAR = 2005;
	public static final int YEARDIVIDER = 1900;

	/**
	 * These have no initializers, so the lists built in initView (which runs inside the super
	 * constructor) are not reset after it returns.
	 */
	private List<String> monthData;
	private List<String> yearData;
	private List<String> dayData;

	public PageSelectBirthday(Context context){
		super(context);
	}

	@Override
	public View initView() {
		//初始化布局
		pageView = View.inflate(context, R.layout.page_select_birthday, null);
		ViewUtils.inject(this, pageView);

		//初始化月份，大部分不变的数据
		initYearData();
		initMonthData();

		//判断有无缓存
		String cacheTimeStr = getCacheOptionValue(OPTION_BIRTHDAY);
		if (!TextUtils.isEmpty(cacheTimeStr)) {
			//如果有就解析缓存数据
			try {
				v_birthday = format.parse(cacheTimeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//设置默认选择年
			pv_year.setData(yearData);
			// Converts the Date year (years since 1900) into a picker index. A cached year of 1990
			// gives 90 + 1900 - 1950 = 40.
			int newYear = (v_birthday.getYear() + YEARDIVIDER) - MINYEAR;
			pv_year.setSelected(newYear);
			//设置默认选择月
			pv_month.setData(monthData);
			// Date months are zero-based, which matches the positions of "01" to "12" in
			// monthData.
			pv_month.setSelected(v_birthday.getMonth());
			//设置默认选择日
			pv_day.setData(getData(v_birthday.getDay()));
			// updateDays() replaces the day list with the month's real length. It also moves the
			// day selection to index 15 and the date to 16, so the cached day is put back after it.
			final int cachedDay = v_birthday.getDate();
			updateDays(pv_year, pv_month);
			v_birthday.setDate(cachedDay);

			//添加延时后再设置天
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pv_day.setSelected(v_birthday.getDate()-1);
				}
			},200);
		} else {
			//默认初始日期
			v_birthday = new Date(1990 - 1900, 5, 15);
			getData(v_birthday.getDay());
			//设置数据源
			pv_year.setData(yearData);
			//设置默认选择年
			pv_year.setSelected(40);
			//设置默认选择月
			pv_month.setData(monthData);
			pv_month.setSelected(5);
			//设置默认选择日
			pv_day.setData(dayData);
			// updateDays moves the day to index 15 and the date to 16, so the default day is set
			// again right after this call.
			updateDays(pv_year, pv_month);
			pv_day.setSelected(14);
			v_birthday.setDate(15);
		}

		//监听数据改变
		changeDataListen();
		return pageView;
	}

	/**
	 * A cached gender of "1" shows the male icon and "0" the female one. Any other value keeps the
	 * icon from the layout.
	 */
	@Override
	public void initData() {
		//记录上次选择的性别，用作于图标显示
		if(getCacheOptionValue(OPTION_GENDER).equals("1")){
			iv_head_img.setImageResource(R.drawable.ic_gender_man);
		}else if(getCacheOptionValue(OPTION_GENDER).equals("0")){
			iv_head_img.setImageResource(R.drawable.ic_gender_woman);
		}
	}

	/**
	 * 监听年月日的选择并更新缓存
	 */
	private void changeDataListen() {
		// Each listener updates one field of v_birthday and then caches the whole date. A year or
		// month change also calls updateDays, which sets the day to 16, so the stored date carries
		// day 16 until the day picker is moved.
		pv_year.setOnSelectListener(new XuanPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				//更新最新年份
				v_birthday.setYear(Integer.valueOf(text) - YEARDIVIDER);
				//更新天数
				updateDays(pv_year, pv_month);
				//保存最新缓存数据
				cacheOptionValue(OPTION_BIRTHDAY, ""+format.format(v_birthday));
			}
		});
		pv_month.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				//更新最新月份
				v_birthday.setMonth(Integer.valueOf(text) - 1);
				//更新该月天数
				updateDays(pv_year, pv_month);
				//保存最新缓存数据
				cacheOptionValue(OPTION_BIRTHDAY, ""+format.format(v_birthday));
			}
		});
		// Day text runs "01" to "31", and Integer.valueOf drops the leading zero.
		pv_day.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				//更新日期
				v_birthday.setDate(Integer.valueOf(text));
				//保存最新缓存数据
				cacheOptionValue(OPTION_BIRTHDAY, ""+format.format(v_birthday));
			}
		});
	}

	@Override
	public void destoryView() {
		// Hides the hat so the next startSelfAniamtionm can fade it in from invisible.
		iv_bithday_hat.setVisibility(View.INVISIBLE);
	}

	private void initMonthData() {
		if (monthData == null) {
			monthData = new ArrayList<String>();
		}
		monthData.clear();
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				monthData.add("0" + i);
			} else {
				monthData.add(i + "");
			}
		}
	}

	/**
	 * 初始化年数据源
	 */
	private void initYearData() {
		if (yearData == null) {
			yearData = new ArrayList<String>();
		}
		yearData.clear();
		for (int i = MINYEAR; i <= MAXEAR; i++) {
			yearData.add(i + "");
		}
	}

	/**
	 * Refills the shared dayData list in place with zero-padded "01" up to count and returns that
	 * same list. A count of zero or less leaves it empty.
	 */
	private List<String> getData(int count) {
		if (dayData == null) {
			dayData = new ArrayList<String>();
		}
		dayData.clear();
		for (int i = 1; i <= count; i++) {
			if (i < 10) {
				dayData.add("0" + i);
			} else {
				dayData.add(i + "");
			}
		}
		return dayData;

	}

	/**
	 * 获取year这一年month那个月有多少天
	 *
	 * @param yearPic
	 * @param month
	 */
	private void updateDays(XuanPickerView yearPic, XuanPickerView month) {
		// The calendar year is set to the Date-style value (years since 1900), and the new
		// Date(...) below adds 1900 back, so getAge gets the real year. Day 1 is set first so a
		// lenient calendar is not pushed into the next month by a day the new month lacks.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.YEAR, v_birthday.getYear());
		calendar.set(Calendar.MONTH, v_birthday.getMonth());
		// This is the length of the chosen month, for example 30 for month index 5, and it becomes
		// the size of the day list.
		int day = calendar.getActualMaximum(Calendar.DATE);
		dayData = getData(day);

		pv_day.setSelected(15);
		v_birthday.setDate(16);

		// The age is computed from day 1 of the chosen month, not from the chosen day.
		int age = getAge(new Date(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
		tv_age.setText("" + age);
		pv_day.postInvalidate();
	}

	/**
	 * The head image slides down from 20% of its own height above its place over headImgDuration,
	 * accelerating.
	 */
	@Override
	public void startSelfAniamtionm() {
		//第一个动画
		TranslateAnimation headImganimation = MyAnimationUtils.getTransLateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -20 / 100f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				headImgDuration, false, new AccelerateInterpolator());

		//给动画设置监听器
		headImganimation.setAnimationListener(new MyAnimationListener() {
			// The hat starts only after the head's drop ends. It slides down 30% of its height
			// while fading in, each part taking half of headHatDuration.
			@Override
			public void onAnimationEnd(Animation animation) {

				// 第二个动画
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(MyAnimationUtils.getTransLateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -30 / 100f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						headHatDuration / 2, false, null));
				animationSet.addAnimation(MyAnimationUtils.getMyAlphaAniamtion(0.0f, 1.0f,
						headHatDuration / 2, false, null));
				animationSet.setInterpolator(new AccelerateInterpolator());

				iv_bithday_hat.startAnimation(animationSet);
				iv_bithday_hat.setVisibility(View.VISIBLE);
			}
		});
		iv_head_img.startAnimation(headImganimation);
	}

	/**
	 * Counts whole years: the year difference, minus one if the current month is before the birth
	 * month, or is the same month with an earlier day. For example, a 30-year difference, born
	 * month 6 day 15 and checked month 6 day 10, gives 29.
	 */
	public static int getAge(Date birthDay) {
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException("出生时间大于当前时间!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDay);

		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}


		return age;
	}
}
