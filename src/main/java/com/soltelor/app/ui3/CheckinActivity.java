/*
 * Runs a daily check-in screen: a header shows the signed-in user's streak days, total check-in
 * count and an egg picture for the streak, above a paged ranking list of other users. Background
 * threads call ApiClient and post results to mHandler, which updates the header and
 * CheckinUserAdapter on the UI thread. Tapping check-in first animates the local counter and
 * recent-rows stack, then sends the request. On success it swaps the egg image, may open a
 * milestone dialog and reports the task finished once. A screenshot of the header can be written
 * to the ShareSDK cache path for sharing.
 */
package com.soltelor.app.ui3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.User;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.PopupFinishRecipe;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CheckinEggDialog;
import com.soltelor.app.ui.dialog.CheckinEggTipDialog;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class CheckinActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivHead;
	TextView tvName;
	ImageView ivEgg;
	TextView tvCheckinDays;
	TextView tvCheckinCountUnit;
	TextView tvCheckinCount;

	PullToRefreshListView mPtTrend;
	View mFootView;
	int mIndex = 0;
	/**
	 * Message codes for mHandler. GET_CHECKIN_LIST_FAIL, CHECKIN_LIST_FAIL and ERROR have no case
	 * of their own, so the handler's default branch shows them as a toast when they carry a
	 * String.
	 */
	private static final int ERROR = 0;
	private static final int GET_CHECKIN_LIST_SUCCESS = 1;
	private static final int GET_CHECKIN_LIST_FAIL = 2;
	private static final int CHECKIN_SUCCESS = 3;
	private static final int CHECKIN_LIST_FAIL = 4;
	private static final int CHECKIN_USER = 5;
	private static final int SECOND_DELAY = 6;

	/**
	 * Set once the finish-task call returns the success code, so further check-ins in this same
	 * screen do not report the task again.
	 */
	private boolean isFinished = false;

	CheckinUserAdapter mCheckinUserAdapter;

	private PopupFinishRecipe popupFinishRecipe;
	private View rootView;
	private Task.TaskItem taskItem;
	/**
	 * Read from the "taskId" extra; it is 0 when the screen was opened by launch() or the
	 * launchSelf overload that takes no id.
	 */
	private int taskId;
	private SoundPool soundPool;
	/** 滚动文字大小（中间层） */
	private float scroll_number_textSize;

	/**
	 * Duration in milliseconds of the counter remove and insert animations, and also the delay
	 * before the counter text is replaced, so the swap happens when the old number has faded out.
	 */
	private int duration = 300;

	/**
	 * Holds up to three recent check-in rows (number and time), newest at index 0, and is padded
	 * up by one row's height.
	 */
	private LinearLayout ll_container;

	/**
	 * The row above the stack that shows the next check-in number and the live clock.
	 */
	private LinearLayout top_laLayout;

	private TextView tvTopIndex;

	private TextView tvTopTime;

	private TextView tvCheckinCountTop;

	/**
	 * Local running total of check-ins. It is seeded from the server in setUser and bumped by one
	 * on every tap before the server answers.
	 */
	private int mCheckinCount = 0;
	private User user;

	/**
	 * Measured height of one row in ll_container; used as the negative top padding.
	 */
	private int itemLayoutHeight = 0;

	/**
	 * Last capture of the whole window, taken when the list is scrolled to its top and shortly
	 * after a successful check-in.
	 */
	private Bitmap scrrenBitmap;
	// 广播接收者，接收登陆成功后刷新自己
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any login refreshes the list from page 0, so the header is rebuilt for the newly
			// signed-in user through the CHECKIN_USER message.
			if (intent.getAction().equals("login_success")) {
				getCheckinList(true);
			}
		}
	};

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so the first call is guarded. This keeps a repeated call from registering
		// the receiver twice.
		try {
			// 先取消在注册广播
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_check_in, null);
		setContentView(rootView);

		// Allows at most 10 simultaneous streams on the system stream; the one clip loaded next is
		// played by checkin().
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.checkin, 1);
		taskId = getIntent().getIntExtra("taskId", 0);
		taskItem = (Task.TaskItem) getIntent().getSerializableExtra("taskItem");
		initReceiver();
		// initView must run before initListView, because it creates mHeadView, which the list then
		// adds as its header.
		initView();
		initListView();
		// The loading dialog is dismissed by the first message the handler receives, whatever its
		// code.
		showLoadingDialog();
		getCheckinList(true);
	}

	/**
	 * isLoad shows the spinner and hides the error text; loadError does the reverse. If both are
	 * true the error state wins, because it is applied last. If neither is true the footer becomes
	 * visible with its children unchanged.
	 */
	protected void showFooterView(boolean isLoad, boolean loadError) {
		LogUtils.d("set isLoad:" + isLoad + " loadError:" + loadError);
		mFootView.setVisibility(View.VISIBLE);
		View progress = mFootView.findViewById(R.id.loading_progressbar);
		View text = mFootView.findViewById(R.id.laod_failed);
		if (isLoad) {
			LogUtils.d("set visible");
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every message, including the one-second clock tick, first dismisses the loading dialog and
	 * ends any pull-to-refresh, then acts on msg.what.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			mPtTrend.onRefreshComplete();
			switch (msg.what) {
			case GET_CHECKIN_LIST_SUCCESS:
				ArrayList<User> users = (ArrayList<User>) msg.obj;
				// arg1 == 1 marks a first-page load, so the adapter replaces its list instead of
				// appending.
				mCheckinUserAdapter.setData(users, msg.arg1 == 1 ? true : false);
				break;
			case SECOND_DELAY:
				// Re-posts itself each second, so the clock in the top row keeps ticking until
				// onDestroy removes pending SECOND_DELAY messages.
				mHandler.sendEmptyMessageDelayed(SECOND_DELAY, 1000);
				setCurrentTime();
				break;
			case CHECKIN_SUCCESS:
				CheckinData checkinData = (CheckinData) msg.obj;
				// show=true lets getReplacePic open the milestone dialog when the new streak lands
				// on a milestone day.
				ivEgg.setImageResource(getReplacePic(checkinData.days, true));
				tvCheckinDays.setText("" + checkinData.days);
				// The capture waits 500 ms so it can include the new egg image and day count set
				// just above.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 保存图片
						saveScrrenPic();
					}
				}, 500);
				LogUtils.d("--->isFinished" + isFinished);
				if (!isFinished) {
					userFinishTask(taskId);
				}
				break;
			case CHECKIN_USER:
				User user = (User) msg.obj;
				setUser(user);
				break;
			// Posted by clickShare so the share sheet opens from the handler.
			case 111:
				showShare();
				break;
			default:
				if (msg.obj instanceof String) {
					showToast((String) msg.obj);
				}
				break;
			}
		}
	};

	PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(final PullToRefreshBase refreshView) {
			getCheckinList(true);
		}
	};
	/**
	 * Paging relies on mNext, the "next" field of the last list response. Only the value 1 loads
	 * another page, so before any response (mNext is 0) reaching the end only shows the no-more
	 * toast.
	 */
	PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			LogUtils.d("visible");
			if (1 == mNext) {
				showFooterView(true, false);
				getCheckinList(false);
			} else {
				showToast("没有更多了");
				dismissFooterView();
			}
		}
	};

	private ListView lvContainer = null;

	/**
	 * The list's header is mHeadView and its footer is the loading row. Footer visibility is
	 * toggled by showFooterView and dismissFooterView rather than by adding and removing the view.
	 */
	private void initListView() {
		mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);

		mPtTrend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 可见item的第一个item的index为0，即显示第一个item时获得头部背景图高度
				if (0 == firstVisibleItem) {
					// With the header on screen, the window is captured and the header's bottom
					// edge in window coordinates is stored in headViewY. For example, a header at
					// y=200 that is 600 px tall gives headViewY = 800, the crop height later used
					// for the share image.
					saveScrrenPic();
					int[] location = new int[2];
					mHeadView.getLocationInWindow(location);
					headViewY = location[1] + mHeadView.getHeight();
				}
			}
		});

		lvContainer = mPtTrend.getRefreshableView();
		lvContainer.addHeaderView(mHeadView);
		lvContainer.setHeaderDividersEnabled(false);
		mCheckinUserAdapter = new CheckinUserAdapter(this);
		lvContainer.setAdapter(mCheckinUserAdapter);
		mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
		mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
		// The footer is added once and hidden at once; onLastItemVisible shows it only while
		// another page is loading.
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		lvContainer.addFooterView(mFootView);
		dismissFooterView();
	}

	protected void dismissFooterView() {
		mFootView.setVisibility(View.GONE);
	}

	View mHeadView;
	TextView tv_dialog_content;
	Button bt_ok;

	/**
	 * Builds the header. It also seeds the three-row recent stack from two saved strings and
	 * starts the one-second clock.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivShare).setOnClickListener(this);

		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_checkin_header, null);
		llUser = (ViewGroup) mHeadView.findViewById(R.id.llUser);
		llUser.setVisibility(View.GONE);
		ivHead = (ImageView) mHeadView.findViewById(R.id.ivHead);
		tvName = (TextView) mHeadView.findViewById(R.id.tvName);
		// A guest sees a login prompt in the user row, and tapping it runs the nickname check.
		if (!soltelorApplication.getInstance().isLogin()) {
			tvName.setText("先登录，后打卡哦~");
			llUser.setVisibility(View.VISIBLE);
			llUser.setOnClickListener(this);
		}
		ivEgg = (ImageView) mHeadView.findViewById(R.id.ivEgg);
		tvCheckinDays = (TextView) mHeadView.findViewById(R.id.tvCheckinDays);
		findViewById(R.id.btCheckin).setOnClickListener(this);
		tvCheckinCountUnit = (TextView) mHeadView
				.findViewById(R.id.tvCheckinCountUnit);
		tvCheckinCount = (TextView) mHeadView.findViewById(R.id.tvCheckinCount);
		tvCheckinCountTop = (TextView) mHeadView
				.findViewById(R.id.tvCheckinCountTop);
		tvCheckinCountTop.setVisibility(View.INVISIBLE);
		// The size is read before the custom typeface is applied.
		scroll_number_textSize = tvCheckinCount.getTextSize();
		Typeface typeface = Typeface.createFromAsset(
				getAssets(), "Estrangelo Edessa.ttf");
		tvCheckinCount.setTypeface(typeface);
		tvCheckinCountTop.setTypeface(typeface);
		tvCheckinDays.setTypeface(typeface);
		ll_container = (LinearLayout) mHeadView.findViewById(R.id.addLayout);
		top_laLayout = (LinearLayout) mHeadView.findViewById(R.id.top);
		tvTopIndex = (TextView) top_laLayout.findViewById(R.id.tv_number);
		tvTopTime = (TextView) top_laLayout.findViewById(R.id.tv_time);
		// Starts at "0" and becomes count+1 once setUser or a check-in animation runs.
		tvTopIndex.setText("0");
		tvTopIndex.setBackgroundResource(R.drawable.bg_red_corner);
		mHandler.sendEmptyMessageDelayed(SECOND_DELAY, 1000);
		setCurrentTime();
		// Each row is inserted at index 0, so the order is reversed: row i=2 ends first, i=1
		// second, and i=0 (from getCheckinData2) last. Rows i=1 and i=2 both read getCheckinData1.
		for (int i = 0; i < 3; i++) {
			// 初始化文字
			LinearLayout newLayout = (LinearLayout) View.inflate(CheckinActivity.this,
					R.layout.item_list, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 初始化文字设置
			TextView checkin_num = (TextView) newLayout
					.findViewById(R.id.tv_number);
			TextView checkin_time = (TextView) newLayout
					.findViewById(R.id.tv_time);
			if (i == 0) {
				LogUtils.d("data2:"+SharedPreferencesUtils.getCheckinData2(this,
						soltelorApplication.getInstance().getUid()));
				// Saved values have the form "count|time"; the pipe is escaped because split takes
				// a regex. A string with no pipe gives one element and the row stays blank and
				// fully opaque.
				String[] data2_arr = SharedPreferencesUtils.getCheckinData2(this,
						soltelorApplication.getInstance().getUid()).split("\\|");
				if (data2_arr.length >= 2) {
					if (!TextUtils.isEmpty(data2_arr[0])) {
						checkin_num.setText(data2_arr[0]);
						checkin_num.setBackgroundResource(R.drawable.bg_red_corner);
					}
					if (!TextUtils.isEmpty(data2_arr[1])) {
						checkin_time.setText(data2_arr[1]);
					}
					// The older saved entry is drawn at 0.5 alpha, while the data1 rows use 0.7.
					setAlpha(newLayout, (float) 0.5);
				}
			}
			if (i == 1) {
				LogUtils.d("data1:"+SharedPreferencesUtils.getCheckinData1(this,
						soltelorApplication.getInstance().getUid()));
				String[] data1_arr = SharedPreferencesUtils.getCheckinData1(this,
						soltelorApplication.getInstance().getUid()).split("\\|");
				if (data1_arr.length >= 2) {
					if (!TextUtils.isEmpty(data1_arr[0])) {
						checkin_num.setText(data1_arr[0]);
						checkin_num.setBackgroundResource(R.drawable.bg_red_corner);
					}
					if (!TextUtils.isEmpty(data1_arr[1])) {
						checkin_time.setText(data1_arr[1]);
					}
					setAlpha(newLayout, (float) 0.7);
				}
			}
			if (i == 2) {
				LogUtils.d("data1:"+SharedPreferencesUtils.getCheckinData1(this,
						soltelorApplication.getInstance().getUid()));
				String[] data1_arr = SharedPreferencesUtils.getCheckinData1(this,
						soltelorApplication.getInstance().getUid()).split("\\|");
				if (data1_arr.length >= 2) {
					if (!TextUtils.isEmpty(data1_arr[0])) {
						checkin_num.setText(data1_arr[0]);
						checkin_num.setBackgroundResource(R.drawable.bg_red_corner);
					}
					if (!TextUtils.isEmpty(data1_arr[1])) {
						checkin_time.setText(data1_arr[1]);
					}
					setAlpha(newLayout, (float) 0.7);
				}
			}
			ll_container.addView(newLayout, 0, params);
		}
		LogUtils.d("count:"+ll_container.getChildCount());
		if (ll_container.getChildCount() == 2) {
			setAlpha(ll_container.getChildAt(1), (float) 0.5);
		}
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height before any
		// layout pass has happened.
		if (ll_container.getChildCount() > 0) {
			ll_container.getChildAt(0).measure(0, 0);
			itemLayoutHeight = ll_container.getChildAt(0).getMeasuredHeight();
		}
		// Shifts the stack up by one row height, so index 0 sits above the visible area. For a 60
		// px row the padding is -60.
		ll_container.setPadding(0, -itemLayoutHeight, 0, 0);
	}

	/**
	 * View.setAlpha is only called when SDK_INT is above 11; on older versions the call does
	 * nothing.
	 */
	@SuppressLint("NewApi")
	private void setAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT > 11)
			v.setAlpha(alpha);
	}

	ViewGroup llUser;

	/**
	 * The context is cast to Activity, so callers must pass an Activity or the cast throws
	 * ClassCastException.
	 */
	public static void launchSelf(Context context) {
		Intent intent = new Intent(context, CheckinActivity.class);
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
	}

	public static void launchSelf(Context context, int taskId) {
		Intent intent = new Intent(context, CheckinActivity.class);
		intent.putExtra("taskId", taskId);
		// The Intent is built first, but for ids of 0 or below the method returns without starting
		// anything.
		if (taskId <= 0)
			return;
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
	}

	/**
	 * The task item travels as a Serializable extra under "taskItem", which onCreate reads back.
	 */
	public static void launch(Context context, Task.TaskItem taskItem) {
		Intent intent = new Intent(context, CheckinActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("taskItem", taskItem);
		intent.putExtras(bundle);
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			LogUtils.d("--->finish ");
			break;
		case R.id.ivShare:
			clickShare();
			break;
		case R.id.btCheckin:
			// The check-in runs only when checkUserHasNickname returns true. The scroll to the top
			// is posted so it is applied after any pending layout, bringing the header animation
			// into view.
			if (MainActivity.checkUserHasNickname(this)) {
				lvContainer.post(new Runnable() {
					@Override
					public void run() {
						lvContainer.setSelection(0);
					}
				});
				checkin();
			}
			break;
		case R.id.llUser:
			MainActivity.checkUserHasNickname(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Also used as the share action of the milestone dialog. Going through the handler means the
	 * share sheet opens after the current callback returns.
	 */
	private void clickShare() {
		LogUtils.d("2222");
		mHandler.sendEmptyMessageDelayed(111, 0);
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle("分享自爱瘦App");
		oks.setTitleUrl(getResources().getString(R.string.app_url));
		String content = "";
		// The share body text is left empty; the title, comment and links come from fixed strings
		// and resources.
		oks.setText(content);
		oks.setUrl(getResources().getString(R.string.app_url));
		oks.setComment("分享自爱瘦App");
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(getResources().getString(R.string.app_url));
		oks.setSilent(false);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Caching is forced on and the cache background set to 0 while the bitmap is taken; then the
	 * view's own willNotCacheDrawing flag and cache color are put back. Returns null when the view
	 * yields no drawing cache.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.destroyDrawingCache();
		v.buildDrawingCache();

		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * The canvas is RGB_565, which has no alpha channel. Any area neither bitmap covers stays at
	 * the zero-filled pixel value, and transparency in the logo is lost.
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
		// 结果宽度取两个bitmap中较宽的，高度为两者之和，second画在first下方
		int width = Math.max(first.getWidth(), second.getWidth());

		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		Bitmap sec = sacaleSecondBitmap(first, second);
		canvas.drawBitmap(sec, 0, first.getHeight(), null);
		return result;
	}

	/**
	 * Scales only the x axis; the height stays the same. With first 1080 wide and second 1440,
	 * scale = 1080/1440 = 0.75, so second becomes 1080 wide. With second 540 and first 1080, scale
	 * = 540/1080 = 0.5 and second becomes 270 wide. A first width of 0 throws before any division.
	 */
	private static Bitmap sacaleSecondBitmap(Bitmap first, Bitmap second) {
		if (first.getWidth() == 0)
			throw new RuntimeException("bitmap的宽度不能为0");
		Matrix matrix = new Matrix();
		float scale = 0;
		if (second.getWidth() >= first.getWidth()) {
			// first 比 second小
			scale = (0f + first.getWidth()) / second.getWidth();
		} else {
			scale = (0f + second.getWidth()) / first.getWidth();
		}
		matrix.postScale(scale, 1);
		Bitmap resizeBmp = Bitmap.createBitmap(second, 0, 0, second.getWidth(),
				second.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Crops the last window capture to full screen width and headViewY height, appends the share
	 * logo under it, and writes the result as a PNG. It then recycles both bitmaps, so
	 * scrrenBitmap must be captured again before the next call.
	 */
	private String GetandSaveCurrentImage() {
		String filepath = "";
		// 1.构建Bitmap
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();

		// createBitmap throws if headViewY is 0 or larger than the capture. The catch below does
		// not cover this line, so the exception reaches the caller.
		Bitmap Bmp = Bitmap.createBitmap(scrrenBitmap, 0, 0, w, headViewY);
		Bmp = add2Bitmap(Bmp,
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_logo));
		// Hides the on-screen logo view; the logo now exists only in the saved image.
		findViewById(R.id.ivShareLogo).setVisibility(View.GONE);
		// 以下是保存文件

		String SavePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
		// Any failure here is logged, and the path is still returned once it has been built. It is
		// an empty string only if the failure came before that.
		try {
			File path = new File(SavePath);
			// 文件
			filepath = SavePath + "checkin.png";
			File file = new File(filepath);

			if (!path.exists()) {
				path.mkdirs();
			}

			// An existing file is deleted; the FileOutputStream below creates it again, so the
			// write always starts from an empty file.
			if (!file.exists()) {
				file.createNewFile();
			}
			else{
				file.delete();
			}

			FileOutputStream fos = null;

			fos = new FileOutputStream(file);

			if (null != fos) {
				// PNG is lossless, so Android ignores the quality value of 90 for this format.
				Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			if (Bmp != null)
				Bmp.recycle();
			if(scrrenBitmap != null){
				scrrenBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("filepath:" + filepath);
		return filepath;
	}

	/**
	 * Returns the external storage root only when the state reports MEDIA_MOUNTED.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}

		return sdcardDir.toString();
	}

	/**
	 * Maps a streak length to an egg drawable; most images cover two consecutive days, so 9 and 10
	 * both give egg9. When show is true, days 1, 7, 14, 22, 30, 38, 46, 54 and 62 also call
	 * showDialog, using tip indexes 0, 0, 1, 2, 3, 4, 5, 6 and 8.
	 */
	public int getReplacePic(int checkinDays, boolean show) {
		String[] tips1 = getResources().getStringArray(R.array.dialog_checkin_tips1);
		String[] tips2 = getResources().getStringArray(R.array.dialog_checkin_tips2);
		int resId = 0;
		switch (checkinDays) {
		case 0:
			resId = R.drawable.egg1;
			break;
		case 1:
			resId = R.drawable.egg2;
			if (show)
				showDialog(checkinDays,R.drawable.egg_share2, tips1[0],tips2[0]);
			break;
		case 2:
			resId = R.drawable.egg3;
			break;
		case 3:
			resId = R.drawable.egg4;
			break;
		case 4:
			resId = R.drawable.egg5;
			break;
		case 5:
			resId = R.drawable.egg6;
			break;
		case 6:
			resId = R.drawable.egg7;
			break;
		case 7:
			resId = R.drawable.egg8;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share8, tips1[0],tips2[0]);
			break;
		case 8:
			resId = R.drawable.egg8;
			break;
		case 9:
			resId = R.drawable.egg9;
			break;
		case 10:
			resId = R.drawable.egg9;
			break;
		case 11:
			resId = R.drawable.egg10;
			break;
		case 12:
			resId = R.drawable.egg10;
			break;
		case 13:
			resId = R.drawable.egg11;
			break;
		case 14:
			resId = R.drawable.egg11;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share12, tips1[1],tips2[1]);
			break;
		case 15:
			resId = R.drawable.egg12;
			break;
		case 16:
			resId = R.drawable.egg12;
			break;
		case 17:
			resId = R.drawable.egg13;
			break;
		case 18:
			resId = R.drawable.egg13;
			break;
		case 19:
			resId = R.drawable.egg14;
			break;
		case 20:
			resId = R.drawable.egg14;
			break;
		case 21:
			resId = R.drawable.egg15;
			break;
		case 22:
			resId = R.drawable.egg15;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share16, tips1[2],tips2[2]);
			break;
		case 23:
			resId = R.drawable.egg16;
			break;
		case 24:
			resId = R.drawable.egg16;
			break;
		case 25:
			resId = R.drawable.egg17;
			break;
		case 26:
			resId = R.drawable.egg17;
			break;
		case 27:
			resId = R.drawable.egg18;
			break;
		case 28:
			resId = R.drawable.egg18;
			break;
		case 29:
			resId = R.drawable.egg19;
			break;
		case 30:
			resId = R.drawable.egg19;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share20, tips1[3],tips2[3]);
			break;
		case 31:
			resId = R.drawable.egg20;
			break;
		case 32:
			resId = R.drawable.egg20;
			break;
		case 33:
			resId = R.drawable.egg21;
			break;
		case 34:
			resId = R.drawable.egg21;
			break;
		case 35:
			resId = R.drawable.egg22;
			break;
		case 36:
			resId = R.drawable.egg22;
			break;
		case 37:
			resId = R.drawable.egg23;
			break;
		case 38:
			resId = R.drawable.egg23;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share24, tips1[4],tips2[4]);
			break;
		case 39:
			resId = R.drawable.egg24;
			break;
		case 40:
			resId = R.drawable.egg24;
			break;
		case 41:
			resId = R.drawable.egg25;
			break;
		case 42:
			resId = R.drawable.egg25;
			break;
		case 43:
			resId = R.drawable.egg26;
			break;
		case 44:
			resId = R.drawable.egg26;
			break;
		case 45:
			resId = R.drawable.egg27;
			break;
		case 46:
			resId = R.drawable.egg27;
			if (show)
				showDialog(checkinDays,R.drawable.egg_share28, tips1[5],tips2[5]);
			break;
		case 47:
			resId = R.drawable.egg28;
			break;
		case 48:
			resId = R.drawable.egg28;
			break;
		case 49:
			resId = R.drawable.egg29;
			break;
		case 50:
			resId = R.drawable.egg29;
			break;
		case 51:
			resId = R.drawable.egg30;
			break;
		case 52:
			resId = R.drawable.egg30;
			break;
		case 53:
			resId = R.drawable.egg31;
			break;
		case 54:
			resId = R.drawable.egg31;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share32, tips1[6],tips2[6]);
			break;
		case 55:
			resId = R.drawable.egg32;
			break;
		case 56:
			resId = R.drawable.egg32;
			break;
		case 57:
			resId = R.drawable.egg33;
			break;
		case 58:
			resId = R.drawable.egg33;
			break;
		case 59:
			resId = R.drawable.egg34;
			break;
		case 60:
			resId = R.drawable.egg34;
			break;
		case 61:
			resId = R.drawable.egg35;
			break;
		case 62:
			resId = R.drawable.egg35;
			if (show)
				showDialog(checkinDays, R.drawable.egg_share35, tips1[8],tips2[8]);
			break;
		// Streaks above 62 and negative values all fall back to the final image without a dialog.
		default:
			resId = R.drawable.egg35;
			break;
		}
		return resId;
	}

	
	
	/**
	 * The dialog opens only when the value saved under "checkin"+uid, written in setUser, is
	 * less than checkinDays. Before setUser has run the default of 0 is compared.
	 */
	public void showDialog(int checkinDays,int resId,String tips1,String tips2) {
		int days = (Integer) SharedPreferencesUtils.getParam(this,
				"checkin" + soltelorApplication.getInstance().getUid(), 0);
		// After a check-in the stored value still holds the streak from the last list load, which
		// is lower, so a milestone dialog opens once. The next list load stores the new value
		// through setUser and calls getReplacePic with show=false.
		if (checkinDays > days) {
			new CheckinEggDialog(this,resId,tips1,tips2,new CheckinEggDialog.ICustomTipsDialogCallBack2() {
						@Override
						public void onCustomTipsDialogSureCallBack2() {
							clickShare();
						}
					}).show();
		}
	}

	
	Context mContext = this;
	/**
	 * The checkinDays argument is not used, and the dialog is shown with a null callback.
	 */
	public void showDialogTip(int checkinDays,int resId,String tips1,String tips2) {
		new CheckinEggTipDialog(mContext,resId,tips1,tips2,
				null).show();
	}

	/**
	 * mIndex is the page number sent to the server. A fresh load resets it to 0 and each
	 * successful page adds one. Because the worker thread reads and writes mIndex, two loads
	 * started together can request the same page.
	 */
	private void getCheckinList(final boolean fresh) {
		if (fresh) {
			mIndex = 0;
		}
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				// Starts as a failure with no text. A non-200 status therefore reaches the default
				// branch with obj null, which only dismisses the loading dialog.
				msg.what = GET_CHECKIN_LIST_FAIL;
				try {
					ResponseStream rs = ApiClient.getCheckinList(
							CheckinActivity.this, mIndex);
					LogUtils.d("get checkin list:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							// The user message is sent before the list message on the same
							// handler, so the header is filled before the list is replaced.
							if (root.has("userMap")) {
								Message userMsg = Message.obtain();
								User user = User.getUserData(root
										.optJSONObject("userMap"));
								userMsg.what = CHECKIN_USER;
								userMsg.obj = user;
								mHandler.sendMessage(userMsg);
							}

							ArrayList<User> users = User.getUserList(root);
							msg.what = GET_CHECKIN_LIST_SUCCESS;
							msg.obj = users;
							msg.arg1 = fresh ? 1 : 0;
							// optInt gives 0 when "next" is absent, which ends paging.
							mNext = root.optInt("next");
							mIndex++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				// Exactly one result message is sent per request, on success or failure, so the
				// loading dialog and refresh state are always cleared.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	int mNext = 0;

	/**
	 * The sound and both animations run before the request is sent. On failure the local counter
	 * and recent rows stay advanced until the next list load resets them through setUser.
	 */
	private void checkin() {
		// Plays sound id 1 at full left and right volume, priority 0, no loop, normal rate.
		soundPool.play(1, 1, 1, 0, 0, 1);
		doPunchClock();
		PunchClock();
		// The current page index is also sent with the check-in request.
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = CHECKIN_LIST_FAIL;
				try {
					ResponseStream rs = ApiClient.checkin(CheckinActivity.this,
							mIndex);
					LogUtils.d("checkin:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							// Fields missing from the reply read as 0 through optInt.
							CheckinData checkinData = new CheckinData();
							checkinData.count = root.optInt("count");
							checkinData.days = root.optInt("days");
							msg.obj = checkinData;
							msg.what = CHECKIN_SUCCESS;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 打卡
	 */
	private void doPunchClock() {
		//原来打卡后的次数
		int lastPunchNumer = Integer.valueOf(tvCheckinCount.getText().toString());
		// 打卡之后的次数
		int currentPunchNumber = lastPunchNumer+1;
		
		// The unit label is shown when the new count has 3 digits and hidden at 4; other lengths
		// leave it as it was. For example 99 becomes 100, which shows the unit.
		int currentPunchNumberLength = Integer.toString(currentPunchNumber).length(); 
		switch (currentPunchNumberLength) {
		case 3:
			tvCheckinCountUnit.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvCheckinCountUnit.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// The old number slides down and fades while the top copy slides in. PunchClock runs right
		// after this method and sets the top copy and mCheckinCount to the new value. So by the
		// time the 300 ms runnable fires, tvCheckinCount receives the incremented count; for
		// example 41 shows 42.
		tvCheckinCount.startAnimation(getRemoveAnimation());
		tvCheckinCountTop.setVisibility(View.VISIBLE);
		tvCheckinCountTop.setText("" + mCheckinCount);
		tvCheckinCountTop.startAnimation(getInsertAnimation());
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 放动画
				tvCheckinCount.setText("" + mCheckinCount);
				tvCheckinCountTop.setVisibility(View.INVISIBLE);
				tvCheckinCount.startAnimation(getTD_1_Animation());
			}
		}, duration);
	}

	/**
	 * 移除动画(打卡后-->替换动画) 位移/透明度
	 */
	public Animation getRemoveAnimation() {
		// Moves the view down by 1.3 of its own height while fading from 1 to 0 over duration ms,
		// both accelerating. The translation is not kept after it ends.
		TranslateAnimation translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴结束位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，y轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 1.3f);// 相对自己，y轴结束位置（偏移位置）
		translateanimation.setDuration(duration); // 过度时间
		translateanimation.setFillAfter(false);// 滚动之后字符不在显示出来
		translateanimation.setInterpolator(new AccelerateInterpolator(1.2f));
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new AccelerateInterpolator(1.2f));

		// With false, each child animation keeps its own interpolator rather than sharing the
		// set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateanimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	/**
	 * 插入动画（打卡后显示动画）
	 */
	public Animation getInsertAnimation() {
		// Moves from 0.3 of the view's height above its place to one full height below, while
		// fading in over duration ms.
		TranslateAnimation translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴结束位置（偏移位置）
				Animation.RELATIVE_TO_SELF, -0.3f, // 相对自己，y轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 1f);// 相对自己，y轴结束位置（偏移位置）
		translateanimation.setDuration(duration); // 过度时间
		translateanimation.setFillAfter(true);// 滚动之后字符在显示出来
		translateanimation.setInterpolator(new AccelerateInterpolator(1.2f));
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);// 滚动之后字符在显示出来
		alphaAnimation.setInterpolator(new AccelerateInterpolator(1.2f));

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateanimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}
	
	
	/**
	 *  TD-1 动画（打卡后替换成功动画）
	 */
	private static Animation getTD_1_Animation(){
		// A short bounce settling from 0.1 of the height above into place over 500 ms, played once
		// the new number is set.
		TranslateAnimation translateanimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴结束位置（偏移位置）
				Animation.RELATIVE_TO_SELF, -0.1f, // 相对自己，y轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f);// 相对自己，y轴结束位置（偏移位置）
		translateanimation.setDuration(500); // 过度时间
		translateanimation.setFillAfter(true);// 滚动之后字符在显示出来
		translateanimation.setInterpolator(new BounceInterpolator());
		return translateanimation;
	}

	/**
	 * 个人打卡
	 */
	@SuppressLint("NewApi")
	public void PunchClock() {

		// Incremented before the animations so every view set below shows the new total.
		mCheckinCount++;

		Animation ani = getTopAnimation();
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// After the top row's half-height slide it shows the number the following check-in
				// would get.
				tvTopIndex.setText("" + (mCheckinCount + 1));
				tvTopIndex.setBackgroundResource(R.drawable.bg_red_corner);
			}
		});
		top_laLayout.startAnimation(ani);
		// The new row gets the new count and the current time. The same "count|time" string is
		// saved per user, in the format initView splits on the next launch.
		LinearLayout newLayout = (LinearLayout) View.inflate(CheckinActivity.this,
				R.layout.item_list, null);
		// 初始化文字设置
		TextView tv_number = (TextView) newLayout
				.findViewById(R.id.tv_number);
		TextView tv_time = (TextView) newLayout
				.findViewById(R.id.tv_time);
		tv_number.setText("" + mCheckinCount);
		tv_number.setBackgroundResource(R.drawable.bg_red_corner);
		String date = DateFormatUtil.getCurrentDataHasMin();
		tv_time.setText("" + date);
		SharedPreferencesUtils.setCheckinData(this,
				soltelorApplication.getInstance().getUid(),mCheckinCount+"|"+date);
		// Moves the user's own ranking entry to the top with the new count and time; nothing
		// changes if the uid is not in the loaded list.
		mCheckinUserAdapter.updateCheckin(soltelorApplication.getInstance()
				.getUid(), date, mCheckinCount);
		tvCheckinCountTop.setText("" + mCheckinCount);
		ll_container.addView(newLayout, 0);
		// After the insert, index 0 is the new row and index 1 the previous newest, which get 0.7
		// and 0.5.
		if(ll_container.getChildCount() > 2){
			setAlpha(ll_container.getChildAt(0), (float) 0.7);
			setAlpha(ll_container.getChildAt(1), (float) 0.5);
		}
		// Every row slides down one full height; the bottom row is also hidden, so it does not
		// show below the stack.
		for (int i = 0; i < ll_container.getChildCount(); i++) {

			ll_container.getChildAt(i).startAnimation(getAnimation());
			if (i == ll_container.getChildCount() - 1) {
				setAlpha(ll_container.getChildAt(i), (float) 0.0);
				ll_container.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
		// Keeps at most three rows. Starting from the three built in initView, the fourth, oldest
		// row is removed right after it is hidden.
		if (ll_container.getChildCount() > 3) {
			ll_container.removeViewAt(3);
		}
	}

	/**
	 * Slides a view down by its own height over 500 ms and keeps it there.
	 */
	public static Animation getAnimation() {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴结束位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，y轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 1f);// 相对自己，y轴结束位置（偏移位置）
		animation.setDuration(500); // 过度时间
		animation.setFillAfter(true);// 滚动之后字符在显示出来
		return animation;
	}

	/**
	 * Slides down by half the view's height over 500 ms, then snaps back, because fillAfter is
	 * false.
	 */
	public static Animation getTopAnimation() {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，x轴结束位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0f, // 相对自己，y轴起始位置（偏移位置）
				Animation.RELATIVE_TO_SELF, 0.5f);// 相对自己，y轴结束位置（偏移位置）
		animation.setDuration(500); // 过度时间
		animation.setFillAfter(false);
		return animation;
	}

	private void setEggState(CheckinData checkinData) {
	}

	/**
	 * Bottom edge of the header in window pixels; 0 until the list has been scrolled to its top
	 * once.
	 */
	private int headViewY = 0;

	/**
	 * Reports the linked task as done for the current user. Only a reply whose code equals
	 * CODE_SUCCESS sets isFinished, broadcasts "update_today_task" and clears the task's alarm.
	 * Failures and no-network are only logged, so the next successful check-in in this screen
	 * retries.
	 */
	private void userFinishTask(final int taskId){
		TaskService.getInstance().userFinishTask(mContext,
				soltelorApplication.getInstance().getUid(),
				taskId,
				new NetUtils.ILoadingListener() {
					
					@Override
					public void onLoadingStart() {
						LogUtils.d("--->Finish checkin start");
					}
					
					@Override
					public void onLoadingNoNetWork() {
					}
					
					@Override
					public void onLoadingFinish() {
						LogUtils.d("--->checkin Finish");
					}
					
					@Override
					public void onLoadingFailure(int statusCode, Throwable e,
							JSONObject errorResponse) {
						LogUtils.d("----->erro:"+statusCode+"   "+e);
					}
					
					@Override
					public void onLoadingSuccess(int statusCode, JSONObject response) {
						LogUtils.d("------>Finish checkin res:"+response);
						if(response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value){
							isFinished = true;
							Intent intent = new Intent("update_today_task");
							sendBroadcast(intent);
							LogUtils.d("------>send checkin Broadcast");
							TaskService.getInstance().clearTaskAlarmClockNew(mContext, taskId, soltelorApplication.getInstance().getUid(), true);
						}
					}
				});
	}
	/**
	 * Digit count decides the unit label as in doPunchClock, this time for the server's count: 250
	 * shows it, 1000 hides it.
	 */
	private void setCheckinData(CheckinData checkinData) {
		int currentPunchNumberLength = Integer.toString(checkinData.count).length(); 
		switch (currentPunchNumberLength) {
		case 3:
			tvCheckinCountUnit.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvCheckinCountUnit.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		tvCheckinDays.setText("" + checkinData.days);
		tvCheckinCount.setText("" + checkinData.count);
	}

	/**
	 * Rebuilds the header from server data and resets mCheckinCount, discarding any local
	 * increments made before the reply.
	 */
	private void setUser(User user) {
		ImageLoader.getInstance().displayImage(user.icon, ivHead,
				soltelorApplication.userDefaultOptions);
		mUser = user;
		tvName.setText(user.name);
		CheckinData checkinData = new CheckinData();
		checkinData.days = user.checkinDays;
		checkinData.count = user.checkinCount;
		setCheckinData(checkinData);
		tvTopIndex.setText("" + (checkinData.count + 1));
		tvTopIndex.setBackgroundResource(R.drawable.bg_red_corner);
		mCheckinCount = checkinData.count;
		llUser.setVisibility(View.VISIBLE);
		ivEgg.setImageResource(getReplacePic(user.checkinDays, false));
		// Stores the server streak under "checkin"+uid; showDialog compares milestone days against
		// this value.
		SharedPreferencesUtils.setParam(this,
				"checkin" + soltelorApplication.getInstance().getUid(),
				checkinData.days);
		// A zero streak with a non-zero total means the streak has reset. The tip is shown at most
		// once per calendar day, tracked by the date saved under "checkin_tip"+uid.
		if(user.checkinDays == 0 && user.checkinCount !=0){
			String sDate = (String) SharedPreferencesUtils.getParam(this,
					"checkin_tip" + soltelorApplication.getInstance().getUid(), "");
			if(TextUtils.isEmpty(sDate) ||  !sDate.equals(DateFormatUtil.getCurrentData())){
				showDialogTip(-1, R.drawable.egg_share1, "黄小宝！你肿么啦？", "木有连续打卡，黄小宝恢复原状了...");
				SharedPreferencesUtils.setParam(mContext,
						"checkin_tip" + soltelorApplication.getInstance().getUid(),
						DateFormatUtil.getCurrentData());
			}
		}
	}

	private void setCurrentTime() {
		tvTopTime.setText(DateFormatUtil.getCurrentDataHasMin());
	}

	/**
	 * Backs the ranking list. setData replaces or appends a page, and updateCheckin moves one user
	 * to the front after a local check-in.
	 */
	class CheckinUserAdapter extends BaseAdapter {

		private ArrayList<User> mUsers = new ArrayList<User>();
		private LayoutInflater mInflater;

		public CheckinUserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<User> list, boolean fresh) {
			if (fresh) {
				mUsers.clear();
			}
			mUsers.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Stops at the first entry with a matching uid, so at most one entry moves.
		 */
		public void updateCheckin(int uid, String time, int count) {
			for (int i = 0; i < mUsers.size(); i++) {
				if (mUsers.get(i).uid == uid) {
					User user = mUsers.get(i);
					user.checkinCount = count;
					user.lastTime = time;
					mUsers.remove(i);
					mUsers.add(0, user);
					notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused; the ViewHolder kept in the tag avoids repeating findViewById
			// for a recycled row. The holder is stored in the outer holder field on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_checkin_user,
						null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvCheckinDays = (TextView) convertView
						.findViewById(R.id.tvCheckinDays);
				holder.tvCheckinDaysUnit = (TextView) convertView
						.findViewById(R.id.tvCheckinDaysUnit);
				holder.tvCheckinCount = (TextView) convertView
						.findViewById(R.id.tvCheckinCount);
				holder.tvCheckinCountUnit = (TextView) convertView
						.findViewById(R.id.tvCheckinCountUnit);
				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.ivHead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final User user = mUsers.get(position);
			ImageLoader.getInstance().displayImage(user.icon, holder.ivHead,
					soltelorApplication.userDefaultOptions);
			holder.tvName.setText("" + user.name);
			holder.tvTime.setText(DateFormatUtil
					.getTime4TrendsList(user.lastTime));
			holder.tvCheckinDays.setText("" + user.checkinDays);
			holder.tvCheckinCount.setText("" + user.checkinCount);
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UserHomePage1Activity.lauchSelf(CheckinActivity.this, user.uid,"" + user.name,false);
				}
			});
			// The typeface is created from the asset again on every bind.
			Typeface typeface = Typeface.createFromAsset(
					getAssets(), "Estrangelo Edessa.ttf");
			holder.tvCheckinDays.setTypeface(typeface);
			holder.tvCheckinCount.setTypeface(typeface);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvCheckinDays;
		TextView tvCheckinDaysUnit;
		TextView tvCheckinCount;
		TextView tvCheckinCountUnit;
		ImageView ivHead;
	}

	ViewHolder holder;

	/**
	 * Streak days and total count, filled either from a check-in reply or from a User in setUser.
	 */
	class CheckinData {
		public int days;
		public int count;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling clock tick; without this the handler would keep posting
		// SECOND_DELAY after the screen is gone.
		mHandler.removeMessages(SECOND_DELAY);
		if (soundPool != null) {
			soundPool.release();
		}
		try {
			// Guarded like initReceiver, because unregistering a receiver that is not registered
			// throws.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Set by setUser to the last user loaded from the server.
	 */
	User mUser = null;
	int spareCounter = 0;

	/**
	 * Captures the whole window through the decor view's drawing cache at low quality.
	 * destroyDrawingCache runs first so the cache is rebuilt from what is on screen now. The
	 * bitmap created just before is replaced by the cache bitmap, which becomes the final value of
	 * scrrenBitmap.
	 */
	private void saveScrrenPic(){

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		
		if(scrrenBitmap != null && !scrrenBitmap.isRecycled()){
			scrrenBitmap = null;
		}
		scrrenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		View decorview = getWindow().getDecorView();
		decorview.destroyDrawingCache();
		decorview.setDrawingCacheEnabled(true);
		decorview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		scrrenBitmap = decorview.getDrawingCache();
	}
}
