/*
 * Shows the signed-in user's weight-loss progress and manages a daily weight-recording reminder.
 * onCreate starts an asynchronous fetch of this month's weight figures, which fill the start and
 * target labels, the arc progress and the amount lost. It also loads a per-user graph page into a
 * WebView, and the WebViewClient callbacks switch between loading, success and failure layouts
 * through the shared loadPageFailure flag. An "update_today_task" broadcast repeats both loads and
 * reports the task as finished. The alarm icon opens a time dialog whose choice is saved in
 * SharedPreferences and either schedules or clears the task alarm.
 */
package com.soltelor.app.control.activity.weight;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.common.WeightRecordActivity;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.WeightData;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.PopupRecordWeight;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.opensourceview.circleprogress.ArcProgress;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RecordWeightNewActivity extends BaseActivity implements View.OnClickListener{
	Context mContext = this;
	private ImageView ivBack;	
	private ImageView iv_alarm;
	private ArcProgress weight_progress;
	private TextView tv_initial_weight,tv_target_weight;
	private Button btn_add_weight_record;
	private ImageView iv_erro_log,iv_record_initial_weight,iv_record_target_weight;
	private PopupRecordWeight popupRecordInitialWeight,popupRecordTargetWeight;//初始体重和目标体重弹窗
	private PullToRefreshScrollView ps_loading;
	private WebView wv_weight_graph;
	private int taskId;
	private int height;
	private float initWeight,targetWeight;
	private double loseWeight;
	private float tempo;
	private TextView tv_lose_weight;
	private WebViewClient client;
	private ScrollView sl_content;
	/**
	 * Reset to false just before each graph load; only onReceivedError sets it, and onPageFinished
	 * reads it to pick the final layout.
	 */
	private boolean loadPageFailure = false;
	private DialogSetRemindTime dialogSetRemindTime;
	public static final int SET_PROGRESS = 0;
	private final String WEIGHT_TASK_TITLE = "记录体重";
	private String weightTime;
	private SharedPreferences sp;
	private boolean isOpen = true;
	private Timer timer;
	private TimerTask timerTask1;
	
	public static void launch(Context context){
		Intent intent = new Intent();
		intent.setClass(context, RecordWeightNewActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Only starts the screen when taskId is positive; with zero or a negative id the intent is
	 * built but nothing is launched.
	 */
	public static void launch(Context context,int taskId){
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		if (taskId > 0) {
			intent.setClass(context, RecordWeightNewActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_weight_new);
		// The weight request is asynchronous, so the views bound in initView exist before its
		// callback writes to them.
		getWeightData();
		initView();
		initReceiver();
		initClient();
		wv_weight_graph.setWebViewClient(client);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen height must be stored before initPosition, which does nothing while height is 0.
		height = wm.getDefaultDisplay().getHeight();
		initPosition();
		getURL();
		// taskId is read after the loads start; the broadcast receiver and the alarm dialog read
		// it later, once it is set.
		taskId = getIntent().getIntExtra("taskId", 0);
		setProgress();
		// sp is first read in onClick, so assigning it last is enough, because clicks can only
		// come after onCreate returns.
		sp = mContext.getSharedPreferences("set_weight_task_alarm", Context.MODE_PRIVATE);
	}

	
	private void initView(){
		ivBack = (ImageView) findViewById(R.id.ivBack);
		iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
		weight_progress = (ArcProgress) findViewById(R.id.weight_progress);
		tv_initial_weight = (TextView) findViewById(R.id.tv_initial_weight);
		tv_target_weight = (TextView) findViewById(R.id.tv_target_weight);
		tv_lose_weight = (TextView) findViewById(R.id.tv_lose_weight);
		iv_erro_log = (ImageView) findViewById(R.id.iv_erro_log);
		ps_loading = (PullToRefreshScrollView) findViewById(R.id.ps_loading);
		wv_weight_graph = (WebView) findViewById(R.id.wv_weight_graph);
		btn_add_weight_record = (Button) findViewById(R.id.btn_add_weight_record);
		sl_content = (ScrollView) findViewById(R.id.sl_content);
		ps_loading = (PullToRefreshScrollView) findViewById(R.id.ps_loading);
		
		ivBack.setOnClickListener(this);
		iv_alarm.setOnClickListener(this);
		tv_initial_weight.setOnClickListener(this);
		tv_target_weight.setOnClickListener(this);
		btn_add_weight_record.setOnClickListener(this);
	}
	
	
	/**
	 * Turns on JavaScript and turns off caching, so each load fetches the graph afresh from the
	 * network.
	 */
	private void initClient(){
		WebSettings settings = wv_weight_graph.getSettings();
		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(false);
		client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigations from inside the graph page open in this same WebView rather than
				// being passed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onReceivedError runs before onPageFinished for a failed load, so by this point
				// the flag tells which layout to show.
				if (loadPageFailure){
					changeLoadingFailureState();
				}else{
					changeLoadingSuccessState();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadPageFailure = true;
			}

		};
		wv_weight_graph.setWebViewClient(client);
	}
	
	private void getURL() {
			// A user who is not signed in is sent to login and no graph is requested; with no
			// network the failure layout is shown straight away.
			if (!soltelorApplication.getInstance().isLogin()){
				ActivityLoginSelect.Launch(mContext);
			} else {
				if (!NetUtils.isNetworkAvailable(this)){
					changeLoadingFailureState();
				}else{
					initLoadingState();
					// Clears any failure left from an earlier load so that a successful reload can
					// reach the success layout.
					loadPageFailure = false;
					String weightUrl = HConst.WEIGHT_GRAPH_URL+soltelorApplication.getInstance().getUid(); 
					LogUtils.d("--->weight url:"+weightUrl);
					wv_weight_graph.clearView();
					// Loading an empty URL first, after clearing the view, drops the old page
					// before the user's graph URL is requested.
					wv_weight_graph.loadUrl("");
					wv_weight_graph.loadUrl(weightUrl);
				}
			}
	}
	
	/**
	 * Unregistering first stops the receiver from being registered twice; Android throws when it
	 * was not registered, and that exception is ignored here.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_today_task");
		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A task update refreshes the figures and the graph, then reports this screen's task
			// as done, which clears its alarm on success.
			if (intent.getAction().equals("update_today_task")) {
				getWeightData();
				getURL();
				userFinishTask(taskId);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			RecordWeightNewActivity.this.finish();
			break;
		case R.id.iv_alarm:
			 dialogSetRemindTime = new  DialogSetRemindTime(RecordWeightNewActivity.this);
			 Window window = dialogSetRemindTime.getWindow();
			 window.setBackgroundDrawable(new BitmapDrawable());
			 dialogSetRemindTime.show();
			 dialogSetRemindTime.getBtn_start_task().setText("确定");
			 dialogSetRemindTime.getTv_set_title().setText("体重记录提醒设置");
			 // The saved time is hour and minute joined by ":", as written by the confirm button
			 // below, so index 0 is the hour and index 1 the minute.
			 weightTime = sp.getString("weightTime", "");
			 LogUtils.d("---->weightTime:"+weightTime);
			 if (!weightTime.equals("")){
				 String [] weightTimes = weightTime.split(":");
				 LogUtils.d("---->hour"+weightTimes[0]);
				 LogUtils.d("---->minuter"+weightTimes[1]);
				 dialogSetRemindTime.getPvset_time_hour().setSelected(weightTimes[0]);
				 dialogSetRemindTime.getPvset_time_minuter().setSelected(weightTimes[1]);
			 } else {
				 LogUtils.d("---->默认");
				 // With no saved time, the pickers default to 08:00.
				 dialogSetRemindTime.getPvset_time_hour().setSelected("08");
				 dialogSetRemindTime.getPvset_time_minuter().setSelected("00");
			 }
			 CheckBox switch_set_time = dialogSetRemindTime.getSwitch_set_time();
			 // The switch defaults to on when nothing is stored; its changes only update isOpen,
			 // and they are saved when the user confirms.
			 isOpen = sp.getBoolean("weightAlarmOpen", true);
			 switch_set_time.setChecked(isOpen);
			 switch_set_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					isOpen = isChecked;
				}
			});
			 dialogSetRemindTime.getBtn_start_task().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					weightTime = (dialogSetRemindTime.getHour())+":"+(dialogSetRemindTime.getMinuter());
					LogUtils.d("------>get weightTime"+weightTime);
					// Time and on/off state are stored together, so the next opening of the dialog
					// shows what was last confirmed.
					sp.edit().putString("weightTime", weightTime).putBoolean("weightAlarmOpen", isOpen).commit();
					LogUtils.d("--->set Alarm");
					Task.TaskItem taskItem = new Task.TaskItem();
					taskItem.setId(taskId);
					taskItem.setTitle("记录体重");
					taskItem.setRemindTime(weightTime);
					// Switched on, the alarm is set through AlarmManager for a task item carrying
					// this screen's taskId and the chosen time; switched off, the alarm for that
					// taskId and user is cleared.
					if (isOpen) {
						AlarmManager alarmManager = (AlarmManager) RecordWeightNewActivity.this
								.getSystemService(Context.ALARM_SERVICE);
						TaskService.getInstance().setTaskAlarm(mContext, taskItem,
								dialogSetRemindTime, alarmManager);
					} else {
						                    TaskService.getInstance().clearTaskAlarmClockNew(mContext,taskId,soltelorApplication.getInstance().getUid(), true);
					}
					dialogSetRemindTime.dismiss();
				}
			});
			break;
		case R.id.tv_initial_weight:
			// The popup starts from the current start weight and passes the user's entry to
			// setInitWeight, which only updates the label text.
			popupRecordInitialWeight = new PopupRecordWeight(mContext, findViewById(R.id.tv_initial_weight),PopupRecordWeight.initWeight,initWeight,new PopupRecordWeight.OnWeightSetListener() {
				
				@Override
				public void onSetData(float weight) {
					setInitWeight(weight);
				}
			});
			// -2 and -1 are the WRAP_CONTENT and MATCH_PARENT constants, giving a full-width popup
			// as tall as its content, anchored at the bottom of rl_root.
			popupRecordInitialWeight.setHeight(-2);
			popupRecordInitialWeight.setWidth(-1);
			popupRecordInitialWeight.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_target_weight:
			popupRecordTargetWeight = new PopupRecordWeight(mContext, findViewById(R.id.rl_root),PopupRecordWeight.targetWeight,targetWeight,new PopupRecordWeight.OnWeightSetListener() {
				
				@Override
				public void onSetData(float weight) {
					setTargetWeight(weight);
				}
			});
			popupRecordTargetWeight.setHeight(-2);
			popupRecordTargetWeight.setWidth(-1);
			popupRecordTargetWeight.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_add_weight_record:
			// Current weight is the start weight minus the amount lost; for example start 70 and
			// lost 2.5 give 67.5, passed with 70 as the start weight.
			WeightRecordActivity.launchSelf(mContext, (float) (initWeight-loseWeight),initWeight);
			break;
		default:
			break;
		}
	}
	
	public void getWeightData(){
		// The request covers the current month only, given as a six-digit year-and-month string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String month = sdf.format(new Date());
		LogUtils.d("--->month:"+month);
		TaskService.getInstance().getUserWeightData(mContext, soltelorApplication.getInstance().getUid(), month, new NetUtils.ILoadingListener() {
			
			@Override
			public void onLoadingStart() {
			}
			
			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if (statusCode== 200 && response != null) {
					LogUtils.d("------>weightdata res:"+response);
					try {
						WeightData weightData = FastJsonUitls.parseJsonToBean(""+response, WeightData.class);
						// Fields are copied only when the body parses, the code equals the success
						// value and a result is present; otherwise the screen keeps its previous
						// values.
						if (weightData!=null && weightData.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
							if (weightData.getResult()!=null) {
								initWeight = weightData.getResult().getInitWeight();
								targetWeight = weightData.getResult().getTargetWeight();
								loseWeight = weightData.getResult().getLoseWeight();
								tempo = weightData.getResult().getTempo();
								
								LogUtils.d("--->initWeight:"+initWeight);
								LogUtils.d("--->targetWeight:"+targetWeight);
								LogUtils.d("--->loseWeight:"+loseWeight);
								LogUtils.d("--->tempo:"+tempo);
								setInitWeight(initWeight);
								setTargetWeight(targetWeight);
								// The check uses the truncated value: 130.5 becomes 130, which is
								// over 100, so tempo is set to 100 and the arc maximum to 100;
								// 100.7 truncates to 100, is not clamped, and shows 100.
								if ((int)tempo > 100){
									 tempo = 100;
									 weight_progress.setMax((int)tempo);
								}
								weight_progress.setProgress((int)tempo);
								// A loss of exactly zero hides the label; any other value,
								// negative included, is shown as "已减" followed by the number and
								// "kg".
								if (loseWeight == 0.00f){
									tv_lose_weight.setVisibility(View.GONE);
								}else{
								  tv_lose_weight.setVisibility(View.VISIBLE);
								  tv_lose_weight.setText("已减"+loseWeight+"kg");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.d("--->e:"+e);
					}
				}
			}
			
			@Override
			public void onLoadingNoNetWork() {
			}
			
			@Override
			public void onLoadingFinish() {
			}
			
			@Override
			public void onLoadingFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
			}
		});
	}
	/**
	 * 完成体重任务
	 * @param taskId
	 */
	private void userFinishTask(final int taskId){
		TaskService.getInstance().userFinishTask(mContext,soltelorApplication.getInstance().getUid(), taskId,new NetUtils.ILoadingListener() {
			@Override
			public void onLoadingStart() {
				LogUtils.d("--->Finish weight start");
			}
			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if (statusCode == 200 && response != null) {
					LogUtils.d("------>Finish weight res:" + response);
					if (response.has("code")){
						// The alarm is cleared only when the reply holds a "code" field equal to
						// the success value; a failed request leaves the reminder set.
						if (response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value){
							/**
							 * 取消闹钟
							 */
							TaskService.getInstance().clearTaskAlarmClockNew(mContext,taskId,soltelorApplication.getInstance().getUid(), true);
						}
					}
				}
			}
			
			@Override
			public void onLoadingNoNetWork() {
				showToast("网络未连接");
			}
			
			@Override
			public void onLoadingFinish() {
				LogUtils.d("--->weight Finish");
			}
			
			@Override
			public void onLoadingFailure(int statusCode,
					Throwable e, JSONObject errorResponse) {
				LogUtils.d("----->erro:" + statusCode + "   " + e);
			}
		});
	}
	public void setInitWeight(float weight){
		// Zero or a negative weight counts as not entered and shows the "请填写" (please fill in)
		// prompt instead of a number.
		if (weight>0){
			tv_initial_weight.setText("初始 "+weight+"kg  ");
		}else{
			tv_initial_weight.setText("初始 请填写  ");
		}
	}
	
	
	public void setTargetWeight(float weight){
		if (weight>0){
			tv_target_weight.setText("目标 "+weight+"kg  ");
		}else{
			tv_target_weight.setText("目标 请填写  ");
		}
	}
	
	public void setProgress(){
		// The animation is scheduled only when a Timer exists; the task runs once with no delay.
		if (timer != null) {
			timerTask1 = new MyTimerTask1();
			timer.schedule(timerTask1, 0);
		}
	}
	
	class MyTimerTask1 extends TimerTask{

		@Override
		public void run() {
			// Uses the same cap of 100 as the data callback, so the loop below sends at most 101
			// steps.
			if (tempo > 100) {
				tempo = 100;
				weight_progress.setMax((int)tempo);
			}
			// Runs on the timer thread, sleeping 20 ms per step; with tempo 50 it sends 51
			// messages, values 0 to 50, over about one second.
			for (int i = 0; i <= tempo; i++) {
				SystemClock.sleep(20);
				// 利用message机制通知UI更新进度，因为子线程中无法更新UI的
				Message msg = Message.obtain();
				msg.arg1 = i;
				msg.what = SET_PROGRESS;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Messages from the timer thread are handled here on the main thread, the thread where the
	 * progress view may be changed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PROGRESS:
				weight_progress.setProgress(msg.arg1);
			default:
				break;
			}
		}
	};

	
	private void initPosition(){
		if (height > 0){
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself on the first layout pass, so the margin
							// is set once, when the image's height is known.
							iv_erro_log.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// Centres the error image roughly vertically; with a 1920-pixel screen
							// and a 200-pixel image the top margin is 760.
							params.topMargin = (height / 2)- iv_erro_log.getHeight();
							// Replaces the image's layout params with new WRAP_CONTENT params that
							// carry only this top margin.
							iv_erro_log.setLayoutParams(params);
						}
					});
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Same guarded unregister as initReceiver, so a receiver that is not registered causes
			// no crash.
			mContext.unregisterReceiver(mBroadcastReceiver);
		}catch(Exception e){
			
		}
	}

	
	/**
	 * Ends any pull-to-refresh and closes the loading dialog, hides the graph and shows the error
	 * view, then centres its image again.
	 */
	private void changeLoadingFailureState(){
		ps_loading.onRefreshComplete();
		dismissLoadingDialog();
		wv_weight_graph.setVisibility(View.INVISIBLE);
		ps_loading.setVisibility(View.VISIBLE);
		initPosition();
	}
	
	private void changeLoadingSuccessState(){
		ps_loading.onRefreshComplete();
		dismissLoadingDialog();
		wv_weight_graph.setVisibility(View.VISIBLE);
		// The add-record button shows up one second after the page finishes loading, and the error
		// view is hidden.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				btn_add_weight_record.setVisibility(View.VISIBLE);
			}
		}, 1000);
		ps_loading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * While loading, the dialog is the only visible state: graph hidden, button and error view
	 * removed from the layout.
	 */
	private void initLoadingState(){
		showLoadingDialog();
		wv_weight_graph.setVisibility(View.INVISIBLE);
		btn_add_weight_record.setVisibility(View.GONE);
		ps_loading.setVisibility(View.GONE);
	}
}
