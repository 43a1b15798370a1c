/*
 * Shows three paged, pull-to-refresh lists of tasks, one each for food, sport and life types, and
 * lets the user add a task with a daily reminder time. Each list load runs ApiClient on a new
 * worker thread, which updates that type's page counter and "next" flag and posts a Message to
 * mHandler, so the adapters are only changed on the main thread. A row's add button opens
 * DialogSetRemindTime; confirming it stores remindTime, starts userAddTask and finishes the
 * activity at once without waiting. On a successful add, the worker caches the task's alarm data,
 * then either schedules a daily repeating alarm through setTaskAlarm or clears the old one,
 * depending on isOpen.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.control.broadcast.TaskAlarmReceiver;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddTaskActivity extends BaseActivity implements OnClickListener {
	public static final String SET_TASK_ALARM = "set_task_alarm";
	
	/**
	 * The activity itself, kept so the worker thread in userAddTask can pass a Context to
	 * TaskService.
	 */
	private Context context = this;
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;
	private List<View> mViews;
	private DialogSetRemindTime dialogSetRemindTime;
	private String time;
	MyViewPagerAdapter myViewPagerAdapter;
	private View mView1;
	PullToRefreshListView ptFoodTask;
	ListView mFoodLv;
	/**
	 * Scratch page number written by getTaskList on the calling thread; each call copies it into a
	 * local before its worker thread starts.
	 */
	int mIndex=0;
	/**
	 * Next food page to request: 0 after a refresh, and the worker increments it only after a page
	 * loads without error.
	 */
	int mFoodIndex=0;
	/**
	 * The "next" field of the last food response; only the value 1 lets scrolling to the end load
	 * another page.
	 */
	int mFoodNext=0;
	/**
	 * Set on the main thread when a food load-more starts and cleared by the worker thread, so
	 * scrolling to the end again cannot start a second request meanwhile.
	 */
	volatile boolean mFoodLoading=false;
	AddTaskAdapter  mFoodAdapter;
	View mFoodFootView;
	
	private View mView2;
	PullToRefreshListView ptSportTask;
	ListView mSportsLv;
	int mSportIndex=0;
	int mSportNext=0;
	AddTaskAdapter  mSportsAdapter;
	View mSportFootView;
	
	private View mView3;
	PullToRefreshListView ptLifeTask;
	ListView mLifeLv;
	int mLifeIndex=0;
	int mLifeNext=0;
	AddTaskAdapter  mLifeAdapter;
	View mLifeFootView;
	/**
	 * Tab titles in page order; the order must match the views that initViews adds: food, sport,
	 * life.
	 */
	private static final String[] mTitleStrings = { "饮食", "运动", "生活习惯" };
	/**
	 * Type codes sent to ApiClient.getTaskList; they also choose which tab's counters and adapter
	 * a response updates.
	 */
	private final int TYPE_FOOD=1;
	private final int TYPE_SPORT=2;
	private final int TYPE_LIFE=3;
	/**
	 * Message codes read by mHandler; each worker message starts as ERROR and changes to a success
	 * code only when the response parses without an API error.
	 */
	private final int ERROR=-1;
	private final int GET_FOOD_TASK_SUCCESS=1;
	private final int GET_SPORT_TASK_SUCCESS=2;
	private final int GET_LIFE_TASK_SUCCESS=3;
	private final int ADD_TASK_SUCCESS=4;
	private SharedPreferences sp;
	/**
	 * One day in milliseconds: 1000*24*60*60 = 86,400,000, which fits in an int; it moves a
	 * reminder time that has already passed today to tomorrow.
	 */
	private int INTERVAL_TIME=1000*24*60*60;
	/**
	 * Remembers the reminder switch across dialogs, starting true; the worker in userAddTask reads
	 * it to choose between scheduling and clearing the alarm.
	 */
	private boolean isOpen=true;
	private Task.TaskItem taskItem;
	/**
	 * Reminder as "hour:minute" text, set from the dialog before userAddTask starts so the worker
	 * thread can send it.
	 */
	private String remindTime;
	private String taskTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task);
		mViews = new ArrayList<View>();
		initViews();
		bindData();
		ptFoodTask.setRefreshing();
		getTaskList(TYPE_FOOD,true);
		getTaskList(TYPE_SPORT,true);
		getTaskList(TYPE_LIFE,true);
	}

	/**
	 * The cast requires an Activity context; any other Context throws ClassCastException after the
	 * activity has been started.
	 */
	public static void launchSelf(Context context) {
		Intent intent = new Intent(context, AddTaskActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * Inflates the same page layout three times; findViewById on each inflated page finds that
	 * page's own list, so the three tabs share nothing but the handler.
	 */
	private void initViews() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvAddTask).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		mView1 = mLayoutInflater.inflate(R.layout.view_task_food, null);
		ptFoodTask=(PullToRefreshListView) mView1.findViewById(R.id.ptFoodTask);
		mFoodLv=ptFoodTask.getRefreshableView();
		mFoodFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		mFoodLv.addFooterView(mFoodFootView);
		// Hidden until a load-more begins; mHandler hides it again after every response.
		dismissFoodFooterView();
		ptFoodTask.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTaskList(TYPE_FOOD,true);
			}
			});
		ptFoodTask.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Pages further only when the last response said there is more. Otherwise the
				// toast is shown each time the end is reached.
				if(mFoodNext==1){
					if(mFoodLoading){
						return;
					}
					mFoodLoading=true;
					LogUtils.d("last visible");	
					showFoodFooterView(true, false);
					// fresh=false keeps mFoodIndex, so the next page is requested and its rows are
					// appended rather than replacing the list.
					getTaskList(TYPE_FOOD,false);
				}else {
					showToast("没有更多了");
				}
				
			}
		});
		mFoodAdapter=new AddTaskAdapter(this);
		mFoodLv.setAdapter(mFoodAdapter);
		mFoodLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // Positions count header views, and the footer sits after the last task: with h
				 // headers and n tasks, h..h+n-1 are tasks and h+n is the footer, which is ignored
				 // here.
				 if(arg2-mFoodLv.getHeaderViewsCount()>=mFoodAdapter.getCount()){
					 return;
				 }
				 // Rows hold bean Task objects from setData, not the model Task type imported at
				 // the top of the file.
				 com.soltelor.app.bean.Task task =(com.soltelor.app.bean.Task) mFoodAdapter.getItem(arg2-mFoodLv.getHeaderViewsCount());
				 LogUtils.d("click task id:"+task.tid);
				 TaskDetailActivity.launchSelf(AddTaskActivity.this, task.tid);
				
			}
		});
		mViews.add(mView1);
		
		mView2 = mLayoutInflater.inflate(R.layout.view_task_food, null);
		ptSportTask=(PullToRefreshListView) mView2.findViewById(R.id.ptFoodTask);
		mSportsLv=ptSportTask.getRefreshableView();
		mSportFootView =  LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		mSportsLv.addFooterView(mSportFootView);
		dismissSportFooterView();
		ptSportTask.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTaskList(TYPE_SPORT,true);
			}
			});
		ptSportTask.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(mSportNext==1){
					LogUtils.d("last visible");	
					showSportFooterView(true, false);
					getTaskList(TYPE_SPORT,false);
				}else {
					showToast("没有更多了");
				}
				
			}
		});
		mSportsAdapter=new AddTaskAdapter(this);
		mSportsLv.setAdapter(mSportsAdapter);
		mSportsLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Subtracting the header count turns the list position into the adapter index.
				com.soltelor.app.bean.Task task =(com.soltelor.app.bean.Task) mSportsAdapter.getItem(arg2-mSportsLv.getHeaderViewsCount());
				 LogUtils.d("click task id:"+task.tid);
				 TaskDetailActivity.launchSelf(AddTaskActivity.this, task.tid);
				
			}
		});
		
		mViews.add(mView2);
		
		mView3 = mLayoutInflater.inflate(R.layout.view_task_food, null);
		ptLifeTask=(PullToRefreshListView) mView3.findViewById(R.id.ptFoodTask);
		mLifeLv=ptLifeTask.getRefreshableView();
		mLifeFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		mLifeLv.addFooterView(mLifeFootView);
		dismissLifeFooterView();
		ptLifeTask.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTaskList(TYPE_LIFE,true);
			}
			});
		ptLifeTask.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(mLifeNext==1){
					LogUtils.d("last visible");	
					showLifeFooterView(true, false);
					getTaskList(TYPE_LIFE,false);
				}else {
					showToast("没有更多了");
				}
				
			}
		});
		mLifeAdapter=new AddTaskAdapter(this);
		mLifeLv.setAdapter(mLifeAdapter);
		mLifeLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				com.soltelor.app.bean.Task task =(com.soltelor.app.bean.Task) mLifeAdapter.getItem(arg2-mLifeLv.getHeaderViewsCount());
				LogUtils.d("click task id:"+task.tid);
				 TaskDetailActivity.launchSelf(AddTaskActivity.this, task.tid);
				
			}
		});
		
		mViews.add(mView3);
	}
	
	
	
	/**
	 * isLoad shows the spinner and loadError shows the failure text; if both are true the error
	 * state wins because it is applied last, and if both are false the children keep their
	 * previous state.
	 */
	protected void showFoodFooterView(boolean isLoad, boolean loadError) {
		mFoodFootView.setVisibility(View.VISIBLE);
		final View progress = mFoodFootView.findViewById(R.id.loading_progressbar);
		final View text = mFoodFootView.findViewById(R.id.laod_failed);
		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}
	protected void dismissFoodFooterView() {
		mFoodFootView.setVisibility(View.GONE);
	}
	protected void showSportFooterView(boolean isLoad, boolean loadError) {
		mSportFootView.setVisibility(View.VISIBLE);
		final View progress = mSportFootView.findViewById(R.id.loading_progressbar);
		final View text = mSportFootView.findViewById(R.id.laod_failed);
		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}
	protected void dismissSportFooterView() {
		mSportFootView.setVisibility(View.GONE);
	}
	protected void showLifeFooterView(boolean isLoad, boolean loadError) {
		mLifeFootView.setVisibility(View.VISIBLE);
		final View progress = mLifeFootView.findViewById(R.id.loading_progressbar);
		final View text = mLifeFootView.findViewById(R.id.laod_failed);
		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}
	protected void dismissLifeFooterView() {
		mLifeFootView.setVisibility(View.GONE);
	}

	/**
	 * TabPageIndicator builds its tabs from the pager adapter's titles, so the adapter is set
	 * before the indicator is bound.
	 */
	private void bindData() {
		myViewPagerAdapter = new MyViewPagerAdapter(mViews);
		mViewPager.setAdapter(myViewPagerAdapter);

		mPageIndicator.setViewPager(mViewPager);
	}

	/**
	 * Serves the three prebuilt page views: instantiateItem adds a view and returns it as its own
	 * key, which isViewFromObject matches by identity. destroyItem only detaches it, so the same
	 * view can be added again later.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing with Locale.US leaves these Chinese titles unchanged; the modulo keeps
			// any position inside the three titles.
			return mTitleStrings[position % mTitleStrings.length].toUpperCase(Locale.US);
		}
	}

	/**
	 * Holds one tab's tasks; the three tabs each get their own instance.
	 */
	class AddTaskAdapter extends BaseAdapter {

		private ArrayList<com.soltelor.app.bean.Task> mTaskArray=new ArrayList<com.soltelor.app.bean.Task>();
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView tvName;
			TextView tvNum;
			Button btAdd;
		}

		public AddTaskAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		/**
		 * fresh==1 replaces the list and anything else appends: a refresh of 10 rows followed by
		 * one load-more of 10 leaves 20. A refresh that returns an empty list clears the tab.
		 */
		public void setData(ArrayList<com.soltelor.app.bean.Task> list,int fresh){
			if(fresh==1){
				mTaskArray.clear();
			}
			mTaskArray.addAll(list);
			notifyDataSetChanged();
			
		}

		@Override
		public int getCount() {
			return mTaskArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return mTaskArray.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the click handlers work from positions, not ids.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_add_task, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				holder.btAdd = (Button) convertView.findViewById(R.id.btAdd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final com.soltelor.app.bean.Task task = mTaskArray.get(position);
			// String concatenation turns a null title into the text "null" instead of passing null
			// to setText.
			holder.tvName.setText(""+task.title);
			holder.tvNum.setText(task.ucount+"人");
			holder.btAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 启动时间选择对话框
					dialogSetRemindTime = new DialogSetRemindTime(AddTaskActivity.this);
					Window window = dialogSetRemindTime.getWindow();
					window.setBackgroundDrawable(new BitmapDrawable());
					dialogSetRemindTime.show();
					CheckBox switch_set_time = dialogSetRemindTime.getSwitch_set_time();
					// Restores the last switch position, so the user's choice carries over to the
					// next task they add.
					switch_set_time.setChecked(isOpen);
					switch_set_time.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							isOpen=isChecked;//记录当前开关的状态 
						}
					});
					dialogSetRemindTime.getBtn_start_task().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Stored before userAddTask starts, because the worker thread reads
							// remindTime when it sends the request and builds the TaskItem.
							remindTime=dialogSetRemindTime.getHour()+":"+dialogSetRemindTime.getMinuter();
							userAddTask(task.tid,task.title);
							dialogSetRemindTime.dismiss();
							// The activity finishes right after the request thread starts; the
							// outcome still reaches mHandler, which shows the toast and
							// broadcasts.
							finish();
						}
					});
				}
			});

			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvAddTask:
			CreateTaskActivity.launchSelf(this);
			break;
		}
	}
	/**
	 * Runs the add request on a new thread and reports back through mHandler. The message stays
	 * ERROR unless the status is 200 and the API reports no error; a thrown exception sets the
	 * network-error text.
	 */
	private void userAddTask(final int tid,final String title) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg=Message.obtain();
				msg.what=ERROR;
				try {
					ResponseStream rs=ApiClient.userAddTaskSetRemindTime(AddTaskActivity.this,
							soltelorApplication.getInstance().getUid(), tid,remindTime );
					LogUtils.d("--->uid:"+soltelorApplication.getInstance().getUid());
					LogUtils.d("--->tid:"+tid);
					LogUtils.d("---->addtask:"+rs.readString());
					if(rs.getStatusCode()==200){
						JSONObject root=new JSONObject(rs.readString());
						String e=ApiClient.dealwithError(root);
						if(e!=null){
							msg.obj=e;
						}else{
							msg.what=ADD_TASK_SUCCESS;
							msg.obj="添加任务成功";
							taskItem = new Task.TaskItem();
							taskItem.setId(tid);
							taskItem.setTitle(title + "");
							LogUtils.d("------remindTime" + remindTime);
							taskItem.setRemindTime(remindTime);
							    TaskService.getInstance().setCacheAlarmData(context, taskItem);
							    // Reads isOpen as the dialog's switch left it when the request
							    // finished.
							    if (isOpen) {
								// 设置闹钟服务
							   setTaskAlarm(taskItem);
								// 把任务添加已开闹钟集合
								TaskService.getInstance().setCacheAlarmData(context, taskItem);
							} else {
								// 清除旧闹钟
								TaskService.getInstance().clearCacheAlarmData(context, taskItem, true);
							}
							// Sent from the worker thread after either branch, so listeners
							// refresh task state whether or not an alarm was set.
							Intent intent = new Intent("update_task_state");
							sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
				     e.printStackTrace();
				     LogUtils.d("---->error:"+e);
					 msg.obj="网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there. Every message ends the refresh spinner on all three lists and hides all three
	 * footers, whichever type it came from, before dispatching on what.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ptFoodTask.onRefreshComplete();
			ptSportTask.onRefreshComplete();
			ptLifeTask.onRefreshComplete();
			dismissFoodFooterView();
			dismissSportFooterView();
			dismissLifeFooterView();
			
			switch (msg.what) {
			case ERROR:
				showToast((String) msg.obj);
				break;
			case GET_FOOD_TASK_SUCCESS:
				// arg1 carries the fresh flag as 1 or 0, which setData uses to replace or append.
				mFoodAdapter.setData((ArrayList<com.soltelor.app.bean.Task>) msg.obj, msg.arg1);				
				break;
			case GET_SPORT_TASK_SUCCESS:
				mSportsAdapter.setData((ArrayList<com.soltelor.app.bean.Task>) msg.obj, msg.arg1);
				break;
			case GET_LIFE_TASK_SUCCESS:
				 mLifeAdapter.setData((ArrayList<com.soltelor.app.bean.Task>) msg.obj, msg.arg1);
				break;
			case ADD_TASK_SUCCESS:
				 showToast((String) msg.obj);
				 // A successful add also tells listeners that today's tasks changed.
				 Intent intent = new Intent("update_today_task");
				 sendBroadcast(intent);
				break;
			default:
				break;
			}
			;
		}
		
	};
	/**
	 * Chooses the page for a type: a refresh resets that type's counter to 0, and otherwise the
	 * counter left by the last success is used. For example, after the first food page loads,
	 * mFoodIndex is 1, so a load-more asks for page 1.
	 */
	private void getTaskList(final int type,final boolean fresh){
		switch (type) {
		case TYPE_FOOD:
			if(fresh){
				mFoodIndex=0;
			}
			// The page to request is copied into the shared mIndex, and a copy of it is taken
			// before the worker thread starts.
			mIndex=mFoodIndex;
			break;
		case TYPE_SPORT:
		    if(fresh){
		    	mSportIndex=0;
			}
		    mIndex=mSportIndex;
			break;
		case TYPE_LIFE:
		    if(fresh){
		    	mLifeIndex=0;
			}
		    mIndex=mLifeIndex;
			break;
		}
		// The local copy fixes the page for this request even if another call overwrites mIndex
		// before the thread runs.
		final int index=mIndex;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg=Message.obtain();
				msg.what=ERROR;
				try {

					ResponseStream rs=ApiClient.getTaskList(AddTaskActivity.this, type, index);
					LogUtils.d("----->tasks:"+rs.readString());
					if(rs.getStatusCode()==200){
						JSONObject root=new JSONObject(rs.readString());
						String e=ApiClient.dealwithError(root);
						if(e!=null){
							msg.obj=e;
						}else {
						   ArrayList<com.soltelor.app.bean.Task> tasks=	com.soltelor.app.bean.Task.getData(root);
						   if(type==TYPE_FOOD){
							   msg.arg1=fresh?1:0;
							   msg.what=GET_FOOD_TASK_SUCCESS;
							   // optInt returns 0 when "next" is missing, which stops further
							   // load-more for this type.
							   mFoodNext=root.optInt("next");
							   // Incremented only on success, so a failed page is requested again
							   // the next time the end of the list is reached.
							   mFoodIndex++;
							   
						   }else if (type==TYPE_SPORT) {
							   msg.arg1=fresh?1:0;
							   msg.what=GET_SPORT_TASK_SUCCESS;
							   mSportNext=root.optInt("next");
							   mSportIndex++;
						   }else {
							   msg.arg1=fresh?1:0;
							   msg.what=GET_LIFE_TASK_SUCCESS;
							   mLifeNext=root.optInt("next");
							   mLifeIndex++;
						   }
						   msg.obj=tasks;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj="网络异常，请检查网络重试哦～";
				}
				// Cleared after success and after failure alike, but only for food load-more
				// calls, the only ones that set the flag.
				if(type==TYPE_FOOD&&!fresh){
					mFoodLoading=false;
				}
				mHandler.sendMessage(msg);
				
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode:"+requestCode+" resultCode:"+resultCode);
		// A result code of 100 reloads the first page of all three tabs.
		if(resultCode==100){
			getTaskList(TYPE_FOOD,true);
			getTaskList(TYPE_SPORT,true);
			getTaskList(TYPE_LIFE,true);
		}
		
	}
	/**
	 * 设置重复闹钟  
	 */
	private void setTaskAlarm(Task.TaskItem item) {
		if (item != null) {
			Intent intent = new Intent(this, TaskAlarmReceiver.class);
			intent.putExtra("task_item", item);
			intent.setAction("repeating");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), item.getId(), intent, 0);
			// Uses today's date with the chosen hour and minute, keeping the current seconds. At
			// 20:30, choosing 8:00 gives a negative ranktime, so the first alarm is moved
			// 86,400,000 ms ahead to tomorrow at 8:00; choosing 21:00 fires today and then every
			// day.
			String time=dialogSetRemindTime.getHour()+":"+dialogSetRemindTime.getMinuter();
			LogUtils.d("--->time"+time);
			String[] times=time.split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
			calendar.set(Calendar.MINUTE,Integer.valueOf(times[1]));
			LogUtils.d("---hour:"+calendar.get(Calendar.HOUR_OF_DAY)+"---minute:"+calendar.get(Calendar.MINUTE));
			long firstime=new Date().getTime();
			long ranktime=calendar.getTimeInMillis()-firstime;
			LogUtils.d("------ranktime"+ranktime);
			AlarmManager manager=(AlarmManager) getSystemService(ALARM_SERVICE);
			//设置重复闹钟
			if(ranktime<0){
				manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+INTERVAL_TIME, AlarmManager.INTERVAL_DAY, pendingIntent);
			}else {
				manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			}
			LogUtils.d("----->time rank:"+(new Date().getTime()+ranktime));
		}
	}

}
