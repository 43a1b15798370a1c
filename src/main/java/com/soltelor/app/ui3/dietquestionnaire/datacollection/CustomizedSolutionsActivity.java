/*
 * Runs a twelve-step questionnaire in a ViewPager: onCreate inflates the layout and binds the
 * annotated view fields through xUtils, then initViews builds the pages in a fixed order and
 * attaches the adapter. Continue, back, reset and close clicks all route through onClick; forward
 * moves are gated by checkCanSelectNext, and each page change made here goes through switchPage,
 * which clamps the index and swaps the back and close icons. The isFinish flag, set when
 * continuing from page 10, changes what the system back key does.
 */
package com.soltelor.app.ui3.dietquestionnaire.datacollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightlossscheme.UserSolution;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.dietquestionnaire.ui.BasePager;
import com.soltelor.app.ui3.dietquestionnaire.ui.MyViewPager;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectBirthday;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectBodySigns;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectCurrentConstitution;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectCurrentWeight;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectExerciseIntensity;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectFinishTime;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectGender;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectHeight;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectPersonalScheme;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectRole;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectTargetWeight;
import com.soltelor.app.ui3.dietquestionnaire.ui.PageSelectWeightlossNeeds;
import com.soltelor.app.ui3.foodcaloriesquery.TitleManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制方案界面
 * 
 * 
 */
public class CustomizedSolutionsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_CustomizedSolutionsActivity_back)
	private ImageView bt_back;


	@ViewInject(R.id.tv_CustomizedSolutionsActivity_reset)
	private TextView tv_reset;

	@ViewInject(R.id.tv_CustomizedSolutionsActivity_titleText)
	private TextView tv_titleText;

	@ViewInject(R.id.bt_continue)
	private Button bt_continue;

	@ViewInject(R.id.iv_title_divider)
	private ImageView iv_title_divider;


	@ViewInject(R.id.iv_close)
	private ImageView iv_close;

	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;


	@ViewInject(R.id.vp_mviewpager)
	private MyViewPager viewPager;

	@ViewInject(R.id.ll_bottom_layout)
	private LinearLayout ll_bottomLayout;

	/**
	 * Pages in questionnaire order; a page's list index is also its pager position, which is the
	 * key used by checkCanSelectNext and by the index 11 test in onBackPressed.
	 */
	private List<BasePager> pageviews;
	/**
	 * Step titles read from resources and indexed by pager position in instantiateItem, so it
	 * needs an entry for each page.
	 */
	private String[] titleArray;

	public ImageView getIv_title_divider() {
		return iv_title_divider;
	}

	public TextView getTv_reset() {
		return tv_reset;
	}

	public void setTv_reset(TextView tv_reset) {
		this.tv_reset = tv_reset;
	}


	private MyPaagerAdater paagerAdater;


	public LinearLayout getLl_bottomLayout() {
		return ll_bottomLayout;
	}


	public MyViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Set only when continuing from page 10 and never cleared here, so from then on system back
	 * closes the activity instead of stepping back a page.
	 */
	private boolean isFinish = false;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_solutions);
		// Runs after setContentView so the @ViewInject fields resolve against the inflated layout;
		// the title setup and initViews use those fields.
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, getClass());
		initViews();
	}

	private void initViews() {
		titleArray = getResources().getStringArray(R.array.customizedSolutionsTitles);
		pageviews = new ArrayList<BasePager>();
		pageviews.add(new PageSelectGender(context));
		pageviews.add(new PageSelectBirthday(context));
		pageviews.add(new PageSelectHeight(context));
		pageviews.add(new PageSelectCurrentWeight(context));
		pageviews.add(new PageSelectTargetWeight(context));
		pageviews.add(new PageSelectFinishTime(context));
		pageviews.add(new PageSelectWeightlossNeeds(context));
		pageviews.add(new PageSelectRole(context));
		pageviews.add(new PageSelectCurrentConstitution(context));
		pageviews.add(new PageSelectExerciseIntensity(context));
		pageviews.add(new PageSelectBodySigns(context));
		pageviews.add(new PageSelectPersonalScheme(context));
		paagerAdater = new MyPaagerAdater();
		viewPager.setAdapter(paagerAdater);

		bt_back.setOnClickListener(this);
		bt_continue.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		iv_close.setOnClickListener(this);

	}

	/**
	 * Indices outside 0..size-1 fall back to 0, e.g. -1 from back on page 0 lands on page 0. The
	 * last page swaps the back arrow for the close icon.
	 */
	public void switchPage(int pageNum, boolean isAnim) {
		if (pageNum < 0 || pageNum > (pageviews.size() - 1)) {
			pageNum = 0;
		}
		if (pageNum == (pageviews.size() - 1)) {
			iv_close.setVisibility(View.VISIBLE);
			bt_back.setVisibility(View.GONE);
		} else {
			iv_close.setVisibility(View.GONE);
			bt_back.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(pageNum, isAnim);
		pageviews.get(pageNum).testPint();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_close: {
			LogUtils.d("--->close  getCurrentItem()" + viewPager.getCurrentItem());
			MainActivity.LaunchSelf(context);
			this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
			finish();
			break;
		}

		case R.id.iv_CustomizedSolutionsActivity_back: {
			// On the first page this shows the toast, and the switchPage(-1) call that follows is
			// clamped back to 0 by switchPage, so the pager stays on page 0.
			if (viewPager.getCurrentItem() <= 0) {
				showToast("你真的要放弃吗？好可惜的哦，小爱恳请你继续哦~");
				switchPage(0, false);
			}
			switchPage(viewPager.getCurrentItem() - 1, false);
			break;
		}

		case R.id.tv_CustomizedSolutionsActivity_reset:
			// Restarts the questionnaire as a new activity with an empty bundle, clears the cached
			// UserSolution, then finishes this instance.
			CustomizedSolutionsActivity.lunch(context, new Bundle());
			UserSolution.clearCache(CustomizedSolutionsActivity.this);
			finish();
			break;

		case R.id.bt_continue:
			// Continue does nothing on the last page and advances one step only when the current
			// page passes validation.
			if (viewPager.getCurrentItem() < (pageviews.size() - 1)) {

				if (checkCanSelectNext(viewPager.getCurrentItem())) {
					switchPage(viewPager.getCurrentItem() + 1, false);
				}
			}
			break;


		}

	}

	/**
	 * Returns whether the page at pageIndex may be left going forward: page 4 compares weights,
	 * page 6 needs a selection, page 10 also sets isFinish, the other listed indices pass, and any
	 * index without a case returns false.
	 */
	public boolean checkCanSelectNext(int pageIndex) {

		switch (pageIndex) {
		case 0:
			return true;

		case 1:
			return true;

		case 2:
			return true;

		case 3:

			return true;

		case 4: {
			// Unparsable values fall back to start 1 and end 0, so if both fail the check passes;
			// both keys are read from page 4's cache and the comparison is strict, e.g. current 70
			// with target 60 passes, 70 with 70 fails with the toast.
			double startWeight = 1;
			double endWeight = 0;
			try {
				startWeight = Double
						.parseDouble(pageviews.get(pageIndex).getCacheOptionValue("opt_currentWeight"));
				LogUtils.d("--->startWeight" + startWeight);

			} catch (Exception e) {
				startWeight = 1;
			}

			try {
				endWeight = Double.parseDouble(pageviews.get(pageIndex).getCacheOptionValue("opt_targetWeight"));
				LogUtils.d("--->endWeight" + endWeight);

			} catch (Exception e) {
				endWeight = 0;
			}

			if (startWeight > endWeight) {
				return true;
			} else {
				Toast.makeText(context, "目标体重值不能比当前体重值大哦！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		case 5:

			return true;

		case 6:

			// TextUtils.isEmpty treats both null and an empty string as no selection.
			if (TextUtils.isEmpty(pageviews.get(pageIndex).getCacheOptionValue("opt_weightLossNeeds"))) {
				Toast.makeText(context, "亲，你没选择想瘦部位哦！", Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;

		case 7:
			return true;

		case 8:

			return true;

		case 9:

			return true;

		case 10:
			isFinish = true;
			return true;

		case 11:
			return true;

		case 12:
			return true;

		case 13:
			return true;




		}

		return false;

	}

	@Override
	public void onBackPressed() {
		// System back on page 0 only toasts and stays. Once isFinish is set, back on page 11 calls
		// MainActivity.LaunchToClearTop and then finishes, and on any other page just finishes;
		// before that, back steps one page.
		LogUtils.d("--->isFinish" + isFinish);

		if (viewPager.getCurrentItem() <= 0) {
			showToast("你真的要放弃吗？好可惜的哦，小爱恳请你继续哦~");
			switchPage(0, false);
		} else if (isFinish) {
			LogUtils.d("--->viewPager.getCurrentItem()" + viewPager.getCurrentItem());

			if (viewPager.getCurrentItem() == 11) {
				MainActivity.LaunchToClearTop(context);
				finish();
			} else {
				finish();
			}

		} else {
			switchPage(viewPager.getCurrentItem() - 1, false);
		}

	}

	/**
	 * 适配器::功能条目
	 * 
	 * 
	 */
	class MyPaagerAdater extends PagerAdapter {

		@Override
		public int getCount() {
			return pageviews.size();
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position != 0) {
				ll_bottomLayout.setVisibility(View.VISIBLE);
			} else {
				ll_bottomLayout.setVisibility(View.GONE);
			}
			if (titleArray != null && !TextUtils.isEmpty(titleArray[position])) {
				tv_titleText.setText("" + titleArray[position]);
			}

			pageviews.get(position).initData();
			pageviews.get(position).startSelfAniamtionm();

			container.addView(pageviews.get(position).getView());
			return pageviews.get(position).getView();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Calls the page's destoryView before removing its view from the container.
			pageviews.get(position).destoryView();
			container.removeView((View) object);
		}

	}

	/**
	 * Static and created once, so every lunch call reuses and re-targets the same Intent object.
	 */
	public static Intent intent;

	/**
	 * 启动自己
	 * 
	 * @param context
	 * @param bundleParams
	 *            需要传递的参数包
	 */
	public static void lunch(Context context, Bundle bundleParams) {
		// A null context throws RuntimeException before anything starts; a null bundle adds no
		// extras.
		if (intent == null) {
			intent = new Intent();
		}
		if (context != null) {
			intent.setClass(context, CustomizedSolutionsActivity.class);
		} else {
			throw new RuntimeException("非法参数异常");
		}

		if (bundleParams != null) {
			intent.putExtras(bundleParams);
		}
		context.startActivity(intent);
	}

}
