/*
 * Abstract base for the questionnaire pages. Each subclass builds its view in initView, which the
 * constructor calls, and stores its answers as strings under the opt_* keys in one private
 * SharedPreferences file. The preferences object, the birthday Date, the date format and the
 * gender flag are static, so every page instance shares them. The host context is expected to be
 * CustomizedSolutionsActivity, whose view pager supplies the current page index.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BasePager {

	/**
	 * Shared by all pages. PageSelectBirthday fills it and keeps it in step with its year, month
	 * and day pickers.
	 */
	protected static Date v_birthday;
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	//是否是女人
	protected static boolean isWoman = true;

	protected View pageView;

	protected Context context;

	public BasePager(Context context) {
		this.context = context;
		//只要建立实例就会执行初始化布局方法
		pageView = initView();

		// sp is static, so only the first pager opens the file and later pagers reuse it.
		if (sp == null) {
			sp =  this.context.getSharedPreferences(CACHGEFILE, Context.MODE_PRIVATE);
		}
	}

	public View getView() {
		return pageView;
	}

	public abstract View initView();
	protected static SharedPreferences sp;
	/**['OPTION_GENDER']=>'opt_gender',*/
	public static final String OPTION_GENDER = "opt_gender";
	/**['OPTION_ROLE']=>'opt_role',*/
	public static final String OPTION_ROLE = "opt_role";
	/**['OPTION_EXERCISEINTENSITY']=>'opt_exerciseIntensity',*/
	public static final String OPTION_EXERCISEINTENSITY = "opt_exerciseIntensity";
	/**['OPTION_FINISHTIME']=>'opt_finishTime',*/
	public static final String OPTION_FINISHTIME = "opt_finishTime";
	/**['OPTION_BIRTHDAY']=>'opt_birthday',*/
	public static final String OPTION_BIRTHDAY = "opt_birthday";
	/** ['OPTION_WIGHTLOSSNEEDS']=>'opt_weightLossNeeds',*/
	public static final String OPTION_WIGHTLOSSNEEDS = "opt_weightLossNeeds";
	/**['OPTION_BODYSINGS']=>'opt_bodySigns',*/
	public static final String OPTION_BODYSINGS = "opt_bodySigns";
	/**['OPTION_FATTYPE']=>'opt_fatType',*/
	public static final String OPTION_FATTYPE = "opt_fatType";
	/**['OPTION_CURRENTWEIGHT']=>'opt_currentWeight', */
	public static final String OPTION_CURRENTWEIGHT = "opt_currentWeight";
	/**['OPTION_HEIGHT']=>'opt_height',*/
	public static final String OPTION_HEIGHT = "opt_height";
	/**['OPTION_TARGETWEIGHT']=>'opt_targetWeight'*/
	public static final String OPTION_TARGETWEIGHT = "opt_targetWeight";
	public static final String CACHGEFILE = "share_date";

	/**初始化数据源*/
	public abstract void initData();
	/**销毁布局*/
	public abstract void destoryView();
	/**启动本地的进入动画*/
	public abstract void startSelfAniamtionm();

	/**
	 * 获取当前展示的页面
	 */
	public int getCurrentPageIndex(){
		// Throws ClassCastException unless the context is a CustomizedSolutionsActivity.
		return ((CustomizedSolutionsActivity)context).getViewPager().getCurrentItem();
	}

	/**
	 * 就是保存数据到xml
	 */
	public void cacheOptionValue(String key, String value ) {
		if (sp == null) {
			throw new RuntimeException("sp is null");
		}
		if (TextUtils.isEmpty(key)) {
			throw new RuntimeException("key not be null");
		}
		sp.edit().putString(key, value).commit();
	}

	//获取某个选项的缓存value
	public String getCacheOptionValue(String key) {
		if (TextUtils.isEmpty(key)) {
			throw new RuntimeException("key not be null");
		}
		if (sp == null) {
			throw new RuntimeException("sp is null");
		}
		// A key that was never stored returns an empty string, which callers treat as "no answer
		// yet".
		return sp.getString(key, "");
	}

	public void testPint(){
	}
}
