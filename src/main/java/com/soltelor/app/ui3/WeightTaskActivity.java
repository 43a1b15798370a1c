/*
 * Shows a month calendar above a swipeable list of the tasks for one chosen day, and loads both
 * from the server. Opening the screen or tapping a day calls getTaskByDate. It runs the request on
 * a worker thread and posts the task list, then the marked days, to mHandler on the main thread,
 * where a sequence number drops lists from superseded requests. Flings or arrow taps build a fresh
 * grid and CalendarAdapter for the new month offset and swap it into the ViewFlipper.
 * reverseSelectedPage steps back to the selected month, then crops the grid to one row or restores
 * it, using the shared static CalendarAdapter.SelectedDate and the line field.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Task;
import com.soltelor.app.ui.adapter.PackageAdapter;
import com.soltelor.app.ui.adapter.SettingsManager;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.xuan.calendar.CalendarAdapter;
import com.xuan.calendar.MyCalenderGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务
 */
public class WeightTaskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built in onCreate with MyGestureListener; every calendar grid forwards its touches here so a
	 * horizontal fling changes month.
	 */
	private GestureDetector gestureDetector = null;
	
	/**
	 * Passed to every new CalendarAdapter with year_c and month_c; only this month offset changes,
	 * jumpYear is never reassigned in this class.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

	private Calendar currentCalendar;

	/** 滑动的日历控件 */
	private CalendarAdapter calV = null;
	/**
	 * After each month move it holds a single grid: the new grid is added at index 1, shown, and
	 * the old one at index 0 removed.
	 */
	private ViewFlipper flipper = null;
	private MyCalenderGridView gridView = null;
	/** 任务提示容器 */
	private ViewGroup vgTaskTip;
	private ImageView ivTaskTipClose;

	/** 当前的年月 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";

	/** Task */
	private SwipeListView swipeListView;
	/**
	 * Never reassigned, so new grids are always inserted at index 1 of the flipper.
	 */
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
	private int selectedPageTag = 0; // 每次选择具体的一天时给的标记
	/**
	 * Row (1 to 6) of the selected day in the grid; 0 means not yet known, which lets the first
	 * current-day-line callback set it and collapse the calendar.
	 */
	private int line = 0;

	private TextView currentMonth; // 显示当前的月份

	private ImageView iv_drag_calender; // 下拉拽拽日历
	private ImageView nextMonth;
	private ImageView prevMonth;

	private PackageAdapter adapter;

	/**
	 * True when the grid is cropped to the row given by line; reverseSelectedPage reads it after
	 * moving months.
	 */
	private boolean isClosedClender = false;
	
	/**
	 * Marked day strings; the same list object is given to each CalendarAdapter, so it is refilled
	 * in place rather than replaced.
	 */
	private List<String> taskDateList = new ArrayList<String>();
	
	ArrayList<Date> mHasDateList = new ArrayList<Date>();
	
	private int listScrollPos = 0;
	
	private ImageView ivTaskEmpty;
	
	/**
	 * Day whose tasks are shown; null until getTodayTask runs, which keeps setSwipeMode from
	 * acting before then.
	 */
	private String mSelectDate;

	/**
	 * Incremented by each getTaskByDate; a task-list reply is applied only if it carries the
	 * latest value, so a slow reply for an earlier tapped day cannot overwrite a later one.
	 */
	private int mTaskRequestSeq = 0;

	/** ============Handler============= */
	private final int GET_TODAY_TASK_SUCCESS = 0;
	private final int GET_TODAY_MARK_SUCCESS = 1;
	private final int UPDATE_TASK_CYCLE_SUCCESS = 2;
	/**
	 * Created on the main thread, so worker-thread results are applied here where views may be
	 * touched. Every message, including the delayed marks message, dismisses the loading dialog
	 * first.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissLoadingDialog();
			switch (msg.what) {
			// Failures from either worker; obj holds the server's error text or the network
			// message.
			case -1:
				Toast.makeText(WeightTaskActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case GET_TODAY_TASK_SUCCESS:
				if (msg.arg1 != mTaskRequestSeq) {
					break;
				}
				ArrayList<Task> list = (ArrayList<Task>) msg.obj;
				adapter.setData(list);
				LogUtils.d("list:" + list.size());

				if(list.size() > 0){
					ivTaskEmpty.setVisibility(View.GONE);
				}else{
					ivTaskEmpty.setVisibility(View.VISIBLE);
				}
				break;
			case GET_TODAY_MARK_SUCCESS: // 获取原来的标记
				// Only the current adapter is refreshed; adapters built later receive taskDateList
				// when they are created.
				mHasDateList = (ArrayList<Date>) msg.obj;
				taskDateList.clear();
				taskDateList.addAll(convertDateListToStringList(mHasDateList));
				calV.notifyDataSetChanged();
				break;
			case UPDATE_TASK_CYCLE_SUCCESS:
				Toast.makeText(WeightTaskActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The context must be an Activity, since it is cast to one to set the slide transition.
	 */
	public static void lauchSeflt(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WeightTaskActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * Reads today as unpadded year-month-day text, so splitting on "-" yields three integers; the
	 * same text becomes the static CalendarAdapter.SelectedDate that reverseSelectedPage later
	 * splits into year and month.
	 */
	public WeightTaskActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		CalendarAdapter.SelectedDate = currentDate;
	}

	/**
	 * Unregistering first keeps the receiver from being registered twice; unregisterReceiver
	 * throws when nothing is registered, which the empty catch absorbs on first use.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_task_state");
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_task);
		
		ivTaskEmpty = (ImageView) findViewById(R.id.ivTaskEmpty);
		Bitmap bitmap = BitmapUtil.loadBigImage(this.getResources(), R.drawable.ic_task_empty, 2);
		ivTaskEmpty.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if(bitmap != null){
			ivTaskEmpty.setImageBitmap(bitmap);
		}
		
		ivTaskTipClose = (ImageView)findViewById(R.id.ivTaskTipClose);
		ivTaskTipClose.setOnClickListener(this);
		
		vgTaskTip = (ViewGroup)findViewById(R.id.vgTaskTip);
		// Defaults to false, so the tip shows until the user closes it.
		boolean bTip = (Boolean)SharedPreferencesUtils.getParam(this, "task_close_tip",false);
		if(bTip)
		{
			vgTaskTip.setVisibility(View.GONE);
		}else{
			vgTaskTip.setVisibility(View.VISIBLE);
		}
		
		currentMonth = (TextView) findViewById(R.id.tvDate);
		prevMonth = (ImageView) findViewById(R.id.ivLeftMonth);
		nextMonth = (ImageView) findViewById(R.id.ivRightMonth);
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tvPlan).setOnClickListener(this);
		findViewById(R.id.btViewStar).setOnClickListener(this);
		findViewById(R.id.btAddTask).setOnClickListener(this);

		iv_drag_calender = (ImageView) findViewById(R.id.iv_drag_calender);
		iv_drag_calender.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new MyGestureListener());
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Clears the flipper so it starts with only the grid added below.
		flipper.removeAllViews();
		
		// The adapter is built before addGridView so the new grid can take it at once; offsets of
		// 0 give the current month.
		calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		addGridView(); // 添加一个gridView
		
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth);
		
		initTaskDayData();
		
		// Acts only while line is still 0, so just the first reported row collapses the calendar
		// onto the current day's row.
		calV.setSetCurrentDayLineListener(new CalendarAdapter.setGetCurrentDayLineListener() {
			@Override
			public void getCurrentDayLine(int lineNum) {
				if (line == 0) {
					line = lineNum;
					isClosedClender = true;
					reverseSelectedPage();
				}
			}
		});

		// Creates the list adapter before any fetch, since the handler writes task replies into
		// it, then loads today's tasks.
		initSwipeListView();
		
		initReceiver();
	}

	
	private void initTaskDayData(){
		taskDateList.clear();
		calV.setTaskDateList(taskDateList);
		calV.notifyDataSetChanged();
	}
	
	

	private void initSwipeListView() {

		swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
		
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		SettingsManager.getInstance();
		float right = getResources().getDimension(R.dimen.task_slip_length);
		swipeListView.setOffsetLeft(screenWidth - right);
		swipeListView.setSwipeCloseAllItemsWhenMoveList(true);
		List<Task> data = new ArrayList<Task>();
		adapter = new PackageAdapter(this, data);
		swipeListView.setAdapter(adapter);
		// 滑动监听
		swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listScrollPos = firstVisibleItem;
	
			}
		});

		// mSelectDate is still null here, so this call does nothing; getTodayTask applies the mode
		// once the date is set.
		setSwipeMode();
		getTodayTask();
	}

	/**
	 * Compares the selected day's text with today's text: equal gives swipe mode 3, earlier or
	 * later gives mode 0, and the raw comparison result also goes to the adapter. Being a string
	 * comparison, it orders days only while both sides share one fixed-width format.
	 */
	private void setSwipeMode(){
		if(mSelectDate != null){
			
			LogUtils.d("mSelectDate" + mSelectDate);
			LogUtils.d("DateFormatUtil.getCurrentData():" + DateFormatUtil.getCurrentData());
			int comp = mSelectDate.compareToIgnoreCase(DateFormatUtil.getCurrentData());
			if(comp > 0){
				swipeListView.setSwipeMode(0);
			}else if(comp == 0){
				swipeListView.setSwipeMode(3);		
			}else{
				swipeListView.setSwipeMode(0);
			}
			
			adapter.setIsToday(comp);
			
		}
	}
	/**
	 * 获得今天任务
	 */
	private void getTodayTask() {
		// The selected date is set before setSwipeMode so today's mode applies, then today's tasks
		// are fetched.
		currentCalendar = Calendar.getInstance(Locale.getDefault());
		mSelectDate = DateFormatUtil.getString(currentCalendar.getTime());
		setSwipeMode();
		String d = DateFormatUtil.getString(currentCalendar.getTime());
		getTaskByDate(d);
	}
	
	/**
	 * 根据日期返回任务
	 */
	private void getTaskByDate(final String date) {
		showLoadingDialog();
		// Taking the sequence number on the main thread, before the worker starts, ties this
		// request to the value the handler later checks.
		final int requestSeq = ++mTaskRequestSeq;
		// Emptied at once so the previous day's tasks do not stay visible while the request runs.
		adapter.setData(new ArrayList<Task>());
		LogUtils.d("get date:" + date);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					// Runs on the worker thread because the network call blocks.
					ResponseStream rs = ApiClient.getTaskByDate(WeightTaskActivity.this, date, soltelorApplication.getInstance().getUid(),0,30);
					LogUtils.d("getTaskByDate:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e == null) {
							// 列表
							ArrayList<Task> tasks = Task.getData(root);
							msg.what = GET_TODAY_TASK_SUCCESS;
							msg.arg1 = requestSeq;
							msg.obj = tasks;
							mHandler.sendMessage(msg);
							
							// 标记
							try {
								ArrayList<Date> dates = new ArrayList<Date>();
								// If AllDateList is absent, optJSONArray gives null and length()
								// throws. The inner catch then drops the marks, and the task list
								// already sent stays shown.
								JSONArray array = root.optJSONArray("AllDateList");
								int n = array.length();
								for (int i = 0; i < n; i++) {
									String dateStr = array.optString(i);

									Date date1 = DateFormatUtil.getDate(dateStr);
									dates.add(date1);
								}
								Message dateMsg = Message.obtain();
								dateMsg.what = GET_TODAY_MARK_SUCCESS;
								dateMsg.obj = dates;
								// The marks are collected on this worker thread and handed to the
								// handler on the main thread. The delay posts the marks after the task list.
								mHandler.sendMessageDelayed(dateMsg, 100);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							
							// Returning skips the final send, since the success messages were
							// already sent.
							return;
						} else {
							msg.what = -1;
							msg.obj = e;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * A null list gives an empty result, so the marks are cleared instead of failing.
	 */
	private List<String> convertDateListToStringList(ArrayList<Date> DateList) {

		List<String> dateStringList = new ArrayList<String>();
		if (DateList != null) {
			for (Date d : DateList) {
				String dateStr = DateFormatUtil.getSimpleString(d);
				dateStringList.add(dateStr);
			}
		}
		return dateStringList;
	}

	/**
	 * 关闭已展开的列表项
	 */
	public void closeOpenItem() {
		swipeListView.closeOpenedItems();
		
	}

	/**
	 * 向左滑动
	 * 
	 * @param gvFlag
	 */
	private void enterNextMonth(int gvFlag) {
		// Each move builds a new grid and a new adapter for the new offset rather than reusing
		// them, hands over the mark list, updates the title, then slides the new grid in and drops
		// the old one, so calV and gridView always refer to the visible month.
		addGridView(); // 添加一个gridView
		jumpMonth++; // 下一个月

		calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(calV);
		calV.setTaskDateList(taskDateList);
		addTextToTopTextView(currentMonth); // 移动到下一月后，将当月显示在头标题中

		flipper.addView(gridView, gvFlag + 1);

		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);

	}

	/**
	 * 向右滑动
	 * 
	 * @param gvFlag
	 */
	private void enterPrevMonth(int gvFlag) {
		// Mirror of enterNextMonth with the offset decreased and the right-slide animations.
		addGridView(); // 添加一个gridView
		jumpMonth--; // 上一个月

		calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(calV);
		calV.setTaskDateList(taskDateList);
		addTextToTopTextView(currentMonth); // 移动到上一月后，将当月显示在头标题中

		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);

	}

	/**
	 * 添加头部的时间显示
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Year and month come from calV, so this must run after calV is replaced.
		StringBuffer textDate = new StringBuffer();
		String showYear = calV.getShowYear();
		String showMonth = calV.getShowMonth();

		textDate.append(showYear).append("年").append(showMonth).append("月")
				.append("\t");

		view.setText(textDate);
	}

	/**
	 * 添加gridview
	 */
	private void addGridView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// 取得屏幕的宽度和高度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();

		// Each call replaces the gridView field; the old grid stays in the flipper until the move
		// removes it.
		gridView = new MyCalenderGridView(this);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);

		if (Width == 720 && Height == 1280) {
			gridView.setColumnWidth(40);
		}

		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(10);
		gridView.setHorizontalSpacing(10);

		// Touches go to the shared gestureDetector so flings on the grid change month.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return WeightTaskActivity.this.gestureDetector.onTouchEvent(event);

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();

				// Only taps within seven cells of the adapter's start and end range count; with
				// start 3 and end 33, position 0 passes (3 <= 7) and position 30 fails (30 > 26).
				if (startPosition <= position + 7
						&& position <= endPosition - 7) {

					// Only the part before the first dot of the cell text is kept as the day
					// number.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历

					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					String clickDay = formatDate(scheduleYear , scheduleMonth , scheduleDay);
					LogUtils.d("clickDay:" + clickDay);
					LogUtils.d("click date:" + calV.getDateByClickItem(endPosition));
					// The date and swipe mode are set before the fetch, so the tapped day's list
					// gets the matching mode.
					mSelectDate = clickDay;
					setSwipeMode();
					getTaskByDate(clickDay);
					// Row from the cell position: position 20 gives 20 / 7 + 1 = 3; capped at 6
					// rows.
					line = position / 7 + 1;
					if (line > 6) {
						line = 6;
					}
					// Stored unpadded, unlike clickDay, in the same form the constructor uses and
					// reverseSelectedPage splits.
					CalendarAdapter.SelectedDate = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;

					calV.notifyDataSetChanged(); // 刷新
					selectedPageTag = gvFlag;
				}
			}
		});
		
		gridView.setLayoutParams(params);

	}
	
	/**
	 * Pads month and day to two digits: year text Y, month 3, day 12 gives Y-03-12; longer values
	 * pass unchanged.
	 */
	private String formatDate(String year, String month, String day)
	{
		if(month.length() < 2){
			month = "0" +  month;
		}
		if(day.length() < 2){
			day = "0" + day;
		}
		return year + "-" + month + "-" + day;
	}

	/**
	 * 手势监听
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean bv = false;
			// A fling counts only past 120 pixels of horizontal travel: starting at x 400 and
			// ending at 250 gives 150, so the next month opens. Returning false for shorter flings
			// leaves the event unclaimed.
			if (e1.getX() - e2.getX() > 120) { // 像左滑动
				enterNextMonth(gvFlag);
				bv = true;
			} else if (e1.getX() - e2.getX() < -120) { // 向右滑动
				enterPrevMonth(gvFlag);
				bv = true;
			}
			return bv;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			WeightTaskActivity.this.finish();
			break;
		case R.id.ivLeftMonth:
			// Arrow taps clear the collapsed flag before moving one month.
			isClosedClender = false;
			enterPrevMonth(gvFlag);
			break;
		case R.id.ivRightMonth:
			isClosedClender = false;
			enterNextMonth(gvFlag);
			break;
		case R.id.tvPlan:
			WeightPlanActivity.lauchSefltWidthSlidAnim(WeightTaskActivity.this);
			break;
		case R.id.iv_drag_calender:
			dragCalender();
			break;
		case R.id.ivTaskTipClose:
			vgTaskTip.setVisibility(View.GONE);
			// Persisting the flag keeps the tip hidden on later launches, since onCreate reads it.
			SharedPreferencesUtils.setParam(this, "task_close_tip", true);
			break;
		case R.id.btViewStar:
			WeightStarActivity.lauchSeflt(WeightTaskActivity.this);
			break;
		case R.id.btAddTask:
			AddTaskActivity.launchSelf(WeightTaskActivity.this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拖动
	 */
	private void dragCalender() {

		// Toggles the collapsed state; reverseSelectedPage then returns to the selected month and
		// applies or removes the row crop.
		isClosedClender = !isClosedClender;
		reverseSelectedPage();
	}
		

	/**
	 * 点击日期或者拖拽日历后,会自动移动到该日期
	 */
	public void reverseSelectedPage() {

		// dy is shown year minus selected year. In the same year the month difference gives the
		// steps directly. When the shown year is later, the backward steps are the full years
		// between, plus the months after the selected one, plus the shown month: shown month 2 one
		// year after selected month 11 gives 0 + (12 - 11) + 2 = 3 previous moves. The
		// earlier-year case mirrors this with forward moves.
		int dy = Integer.valueOf(calV.getShowYear())
				- Integer.valueOf(CalendarAdapter.SelectedDate.split("-")[0]);
		int dm = 0;

		if (dy == 0) {
			dm += Integer.valueOf(CalendarAdapter.SelectedDate.split("-")[1])
					- Integer.valueOf(calV.getShowMonth());

			if (dm > 0) {
				for (int i = 0; i < dm; i++) {
					enterNextMonth(gvFlag);
				}
			} else {
				for (int i = 0; i < Math.abs(dm); i++) {
					enterPrevMonth(gvFlag);
				}
			}
		} else if (dy > 0) {
			dm = (dy - 1) * 12;

			dm += 12 - Integer.valueOf(CalendarAdapter.SelectedDate.split("-")[1]);
			dm += Integer.valueOf(calV.getShowMonth());

			for (int i = 0; i < dm; i++) {
				enterPrevMonth(gvFlag);
			}

		} else {
			dm = (Math.abs(dy) - 1) * 12;

			dm += Integer.valueOf(CalendarAdapter.SelectedDate.split("-")[1]);
			dm += 12 - Integer.valueOf(calV.getShowMonth());

			for (int i = 0; i < dm; i++) {
				enterNextMonth(gvFlag);
			}
		}

		if (isClosedClender) {

			// 延迟100毫秒 调整页面到具体的某一行
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					int paddingTop = (line - 1) * (gridView.getHeight() / 6);
					int paddingBottom = (6 - line) * (gridView.getHeight() / 6);

					gridView.setPadding(0, -paddingTop, 0, -paddingBottom);

					iv_drag_calender.setImageResource(R.drawable.calender_drag_down);
				}

			}, 100);

		} else { // 回到最初
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					gridView.setPadding(0, 0, 0, 0);
					iv_drag_calender.setImageResource(R.drawable.calender_drag_up);
				}

			}, 100);
		}
	}



	/**
	 * 获取ListView对应的Item的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Measures every row unconstrained and adds dividers between rows plus 5 pixels: three
		// rows of 50 with divider 2 give 150 + 4 + 5 = 159. With zero rows the divider term turns
		// negative.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height += 5;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}


	/**
	 * Handles only request 10 with data present. The cycle code becomes a weekday index or a day
	 * count: code 2 gives the weekday of mSelectDate, code 7 gives 21 days, and codes outside 2 to
	 * 8 leave both 0. The adapter shows the new cycle before the server replies.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 10 && arg2 != null)
		{
			int w = DateFormatUtil.getWeekIndexByDate(mSelectDate);
			LogUtils.d("w:" + w  + " date:" + mSelectDate);
			int cycle = arg2.getIntExtra("cycle", 0);
			LogUtils.d("cycle:" + cycle);
			int id = arg2.getIntExtra("id", 0);
			LogUtils.d("id:" + id);
			int days = 0;
			int week = 0;
			
			switch(cycle){
			case 2:
				week = w;
				break;
			case 3:
				days = 1;
				break;
			case 4:
				days = 3;
				break;
			case 5:
				days = 5;
				break;
			case 6:
				days = 7;
				break;
			case 7:
				days = 7 * 3;
				break;
			case 8:
				days = 30;
				break;
			}
			
			LogUtils.d("days:" + days + " week:" + week);
			
			adapter.setCycle(id,days ,week);
			userUpdateTaskCycle(id , days , week);
			
		}
	}
		
	/**
	 * 修改任务周期
	 */
	private void userUpdateTaskCycle(final int id , final int days , final int week) {
		// The reply is reported through mHandler as a toast only; the task list is not reloaded
		// here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					ResponseStream rs = ApiClient.userUpdateTaskCycle(WeightTaskActivity.this, id , days , week);
					LogUtils.d("delete task:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e == null) {
							msg.arg1 = id;
							msg.what = UPDATE_TASK_CYCLE_SUCCESS;
							msg.obj = "任务周期已更新";
						} else {
							msg.what = -1;
							msg.obj = e;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	
	/** ============广播============= */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the day still selected, so the list reflects the state change this broadcast
			// announces.
			if (intent.getAction().equals("update_task_state")) {
				getTaskByDate(mSelectDate);
			}
		}
	};
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Wrapped like initReceiver, since unregistering a receiver that is not registered throws.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
}
