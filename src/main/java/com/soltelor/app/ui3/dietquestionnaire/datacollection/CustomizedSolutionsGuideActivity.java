/*
 * Shows a three-page swipeable image guide with a dot indicator. If the "isGuided" flag in the
 * "share_date" preferences is already set, it opens the main screen and closes instead. The pages
 * are ImageViews built in initView and served by the inner adapter, and each page change checks
 * the matching radio dot. The start button opens login selection while the guide stays open until
 * a "login_success" broadcast, registered in onCreate and removed in onDestroy, sends it to the
 * main screen; the finish text goes there at once.
 */
package com.soltelor.app.ui3.dietquestionnaire.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制方案流程启动引导页
 */
public class CustomizedSolutionsGuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{

	/**
	 * Preference key read by checkGuided; nothing in this class writes it.
	 */
	public static final String ISGUIDED = "isGuided";

	/**
	 * One static Intent is reused by every lunch call, and putExtras adds to what it already
	 * holds, so extras from earlier calls stay on it.
	 */
	public static Intent intent;

	@ViewInject(R.id.bt_start)
	private Button bt_start;

	@ViewInject(R.id.vp_guidePage)
	private ViewPager vp_guidePage;

	@ViewInject(R.id.rg_guidePoint)
	private RadioGroup rg_guidePoint;

	@ViewInject(R.id.tv_finish)
	private TextView bt_finish;

	private List<ImageView> imageList;

	private GuidePageAdapter guidePageAdapter;

	private SharedPreferences sp;

	/**
	 * 启动本页面
	 */
	public static void lunch(Context ctx, Bundle bundle)
	{
		// A null ctx reaches the throw below, so startActivity is only reached with a non-null
		// context.
		if (null == intent)
			intent = new Intent();
		if (ctx != null)
		{
			intent.setClass(ctx, CustomizedSolutionsGuideActivity.class);
			// If an instance of this guide is already in the task, the activities above it are
			// cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (null != bundle)
				intent.putExtras(bundle);
		}
		else
			throw new RuntimeException("非法参数异常");
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_solutions_guide);
		// 注入带注解的视图
		ViewUtils.inject(this);
		// finish() does not end onCreate, so initView and initReceiver still run for a guided user
		// before the activity closes.
		checkGuided();
		initView();
		initReceiver();
	}

	private void checkGuided()
	{
		if (sp == null)
			sp = getSharedPreferences("share_date", Context.MODE_PRIVATE);
		if (sp.getBoolean(ISGUIDED, false))
		{
			// 已经引导过
			MainActivity.LaunchSelf(this);
			finish();
		}
	}

	private void initView()
	{
		imageList = new ArrayList<ImageView>();
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.drawable.guide_content1);
		iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageList.add(iv1);

		ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.drawable.guide_content2);
		iv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageList.add(iv2);

		ImageView iv3 = new ImageView(this);
		iv3.setImageResource(R.drawable.guide_content3);
		iv3.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageList.add(iv3);

		// The adapter is created and attached only once; a repeat call just refreshes it against
		// the rebuilt list.
		if (guidePageAdapter == null)
		{
			guidePageAdapter = new GuidePageAdapter();
			vp_guidePage.setAdapter(guidePageAdapter);
		}
		else
			guidePageAdapter.notifyDataSetChanged();
		vp_guidePage.setOnPageChangeListener(this);

		bt_start.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Login selection opens on top, and this guide stays until the login_success broadcast
		// closes it.
		case R.id.bt_start:
			ActivityLoginSelect.Launch(this);
			break;
		case R.id.tv_finish:
			MainActivity.LaunchSelf(this);
			// Zero animations make the switch to the main screen instant.
			overridePendingTransition(0, 0);
			finish();
			break;
		}
	}

	private class GuidePageAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(imageList.get(position));
			return imageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removed views stay in imageList and are added back when their page returns.
			container.removeView((View) object);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Positions 0 to 2 match the three images, and each one checks the dot with the same
		// index.
		switch (position)
		{
		case 0:
			rg_guidePoint.check(R.id.rb_point0);
			break;
		case 1:
			rg_guidePoint.check(R.id.rb_point1);
			break;
		case 2:
			rg_guidePoint.check(R.id.rb_point2);
			break;
		}
	}

	private void initReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");

		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, as on the first call. The catch ignores this so the register below still
			// runs.
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{
		}
		registerReceiver(mBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// 响应登录成功
			if (action.equals("login_success"))
			{
				// Same exit as the finish text: open the main screen with no transition and close
				// the guide.
				MainActivity.LaunchSelf(CustomizedSolutionsGuideActivity.this);
				overridePendingTransition(0, 0);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Ignored if the receiver was never registered.
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{
		}
	}
}
