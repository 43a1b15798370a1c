/*
 * Hosts the app's four main screens as embedded activities in a TabHost backed by a
 * LocalActivityManager, with a right-side sliding menu, and keeps them in step with login state.
 * Login, logout, credential-rejection and badge broadcasts all arrive at one receiver, which
 * toggles the badge icons on the tab indicators and rebuilds the tabs through LoadTabHost; login
 * also starts the socket service and logout stops it. onCreate initialises the database, registers
 * that receiver, checks the stored login and starts the survey, weight, socket and update-check
 * requests. Update-check replies and download progress come back to MyHandler, which shows an
 * update dialog, a progress notification or an install prompt. Back presses go through a two-step
 * exit that tears down the tab activities and shared managers before leaving.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.tools.DataWeightRecord;
import com.soltelor.app.model.db.DBManager;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.VideoDBManager;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoGet;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.model.protocol.ProtocolUpdate;
import com.soltelor.app.model.protocol.ProtocolVeriLoginInfo;
import com.soltelor.app.model.protocol.ProtocolWeightRecordListGet;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.MD5Util;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.service.DownloadVideoService;
import com.soltelor.app.service.SocketWorkService;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.BaseSlideFragmentActivity;
import com.soltelor.app.ui.base.DisplayEvent;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("CutPasteId")
public class MainTabActivity extends BaseSlideFragmentActivity  implements TabHost.OnTabChangeListener{

	/**
	 * Set to this activity in onCreate. The receiver, the key handler and MyHandler use it as
	 * their context, so it is null until onCreate has run.
	 */
	public static Activity mContext = null;

	/**
	 * Request codes for picking or shooting a body or food photo for the square or for a team,
	 * which onActivityResult tells apart. The derived values are 4920 and 4921 for square camera,
	 * 4104 and 4105 for team album, and 9016 and 9017 for team camera, so all eight differ.
	 */
	public static final int SQUARE_FROM_ALBUM_SEND_BODY = 8;
	public static final int SQUARE_FROM_ALBUM_SEND_FOOD = 9;
	public static final int SQUARE_FROM_CAMERA_SEND_BODY = SQUARE_FROM_ALBUM_SEND_BODY +4912;
	public static final int SQUARE_FROM_CAMERA_SEND_FOOD = SQUARE_FROM_ALBUM_SEND_BODY +4913;
	public static final int TEAM_FROM_ALBUM_SEND_BODY = SQUARE_FROM_ALBUM_SEND_BODY +4096;
	public static final int TEAM_FROM_ALBUM_SEND_FOOD = SQUARE_FROM_ALBUM_SEND_BODY +4097;
	public static final int TEAM_FROM_CAMERA_SEND_BODY = SQUARE_FROM_ALBUM_SEND_BODY +8888+120;
	public static final int TEAM_FROM_CAMERA_SEND_FOOD = SQUARE_FROM_ALBUM_SEND_BODY +8888+121;

	/**
	 * Camera output location read back by the camera cases of onActivityResult. It must be
	 * assigned before the camera is started, otherwise those cases show a storage-failure toast.
	 */
	public static Uri mUri = null;
	/**
	 * Last resolved image path, overwritten by each successful case in onActivityResult before it
	 * is handed to TrendsSendActivity.
	 */
	public static String mImagePath = null;

	/**
	 * Owns the embedded tab activities. Its getActivity lookups use the tab tags given in initTab.
	 */
	private LocalActivityManager mActivityGroup = null;
	private TabHost mTabHost = null;
	private LayoutInflater mInflater = null;

	/**
	 * Badge on the mine indicator and badge on the lose-weight-together indicator. Both are
	 * reassigned each time getTabItemView rebuilds the indicators, so the null checks cover calls
	 * made before the first build.
	 */
	private ImageView mLoginIcon = null;
	private ImageView mNewTrendsIcon = null;

	/**
	 * Tag of the tab last reported as selected. onTabChanged and the indicator click listeners
	 * compare against it to tell a repeat tap, which calls onTwiceClick, from a switch.
	 */
	private String currentTab = "";
	/**
	 * Back-key exit state. isExit is true during the three-second window after the exit toast, and
	 * keyTimes counts the back-key events seen by dispatchKeyEvent.
	 */
	private boolean isExit = false;
	private int keyTimes = 0;
 
	/**
	 * Receives update-check replies from UpdateCheck and also download progress messages, both
	 * handled in MyHandler.
	 */
	private MyHandler updataHandler = new MyHandler();

	/**
	 * Indicator labels kept so onTabChanged can recolour them. Each is null until its indicator is
	 * built.
	 */
	private TextView tvLoseWeightTogether = null;
	private TextView tvTools = null;
	private TextView tvTrends = null;
	private TextView tvMine = null;

	/**
	 * Handles the six actions registered in onCreate. Every branch that changes login state ends
	 * by rebuilding the tabs through LoadTabHost, because LoadTabHost behaves differently for
	 * logged-in and logged-out users.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("soltelor_broadcast_action_verifylogininfo")) {
				// The stored credentials were rejected, which verifyLoginInfo reports through this
				// broadcast. The branch wipes and persists the login, tells the user to log in
				// again, shows the badge and rebuilds the tabs.
				ConfigSolteLorSystem cfg = InitAppManager
						.getInstance(mContext).getSolteLorSysConfig();
				cfg.clearLoginInfo();
				InitAppManager.getInstance(getApplicationContext()).getSolteLorSysConfig().SaveEx();
				showToast("发现登录信息有误，请重新登录!");
				if (mLoginIcon !=  null) {
					mLoginIcon.setVisibility(View.VISIBLE);
				}
				LoadTabHost();
			}else if (action.equals("soltelor_broadcast_action_login_sucess")) {
				if (mLoginIcon !=  null) {
					mLoginIcon.setVisibility(View.GONE);
				}
				LoadTabHost();
				ConfigSolteLorSystem cfg = InitAppManager.getInstance(
						getApplicationContext()).getSolteLorSysConfig();
				// A missing or non-numeric uid leaves uid at 0 instead of aborting the login
				// handling.
				int uid = 0;
				try {
					uid = Integer.parseInt(cfg.getUid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After login, this refreshes the attention list for this uid, pulls survey
				// answers and starts the socket service; startSocketWork's login check now passes.
				ProtocolAttentionListGet.ActionGetAttentionList(getApplicationContext(),uid, 0, 20,-1,true,null);
				getSurveryInfoFromServer(mContext);
				startSocketWork();	
			}else if(action.equals("soltelor_broadcast_action_logout")){
				if (mLoginIcon !=  null) {
					mLoginIcon.setVisibility(View.VISIBLE);
				}
				// Asks the trends tab activity to reset. Any failure, such as that tab not
				// existing or not being a BaseActivity, is swallowed so the logout continues.
				try{ ((BaseActivity) mActivityGroup.getActivity("trends_square")).needReset(); }catch (Exception e) {}
				LoadTabHost();
				stopSocketWork();
			}else if (action.equals("soltelor_broadcast_action_show_red_flag")) {
				if (mLoginIcon !=  null) {
					mLoginIcon.setVisibility(View.VISIBLE);
				}
			}else if (action.equals("soltelor_broadcast_action_hiden_red_flag")) {
				// The mine badge is hidden only for a logged-in user. When logged out it stays
				// visible as a login prompt.
				ConfigSolteLorSystem cfg = InitAppManager.getInstance(
						mContext).getSolteLorSysConfig();
				if (mLoginIcon !=  null && cfg != null && cfg.isLogin()) {
					mLoginIcon.setVisibility(View.GONE);
				}
			}else if (action.equals("soltelor_broadcast_action_new_trends_msg")) {
				if (mNewTrendsIcon !=  null) {
					mNewTrendsIcon.setVisibility(View.VISIBLE);
				}
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before LoadTabHost, which reads the saved page from DBManager's preferences.
		DBManager.init(getApplicationContext());// 初始化DB
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		mInflater = LayoutInflater.from(mContext);
		mTabHost = (TabHost) findViewById(R.id.activity_main_tabHost);
		mTabHost.setup();
		// The second setup call gives the TabHost this manager, so tabs whose content is an Intent
		// run as embedded activities. dispatchCreate passes the saved state on to them.
		mActivityGroup = new LocalActivityManager(this, true);
		mActivityGroup.dispatchCreate(savedInstanceState);
		mTabHost.setup(mActivityGroup);
		mTabHost.setOnTabChangedListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("soltelor_broadcast_action_verifylogininfo");
		filter.addAction("soltelor_broadcast_action_login_sucess");
		filter.addAction("soltelor_broadcast_action_logout");
		filter.addAction("soltelor_broadcast_action_show_red_flag");
		filter.addAction("soltelor_broadcast_action_hiden_red_flag");
		filter.addAction("soltelor_broadcast_action_new_trends_msg");
		// Unregistering first avoids registering the receiver twice. The exception thrown when
		// nothing is registered yet is ignored.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e1) {
		}
		registerReceiver(mBroadcastReceiver, filter);//注册登录校验广播
		// Starts an asynchronous check of the stored credentials. A 202 error comes back as the
		// verifylogininfo broadcast handled above.
		verifyLoginInfo();
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig(); 
		// Survey answers are uploaded only when this is not the first launch and no upload has
		// been recorded. The first-init flag is read here, before it is cleared and saved just
		// below. Both listener callbacks are empty, so the outcome is not acted on.
		if (!cfg.getmIsFristInit() && !SharedUtil.getSurveryResultUpload(mContext)) {
			ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext, new ProtocolSurveryInfoSet.SurveryInfoSetListener() {
				@Override
				public void onFinish() {
				}
				@Override
				public void onError(int errorCode, String errorMsg) {
				}
			});
		}
		InitAppManager.getInstance(mContext).setIsFristInit(false);
		InitAppManager.getInstance(mContext).getSolteLorSysConfig().SaveEx();
		// 发送广播，更新定时器设置。
		Intent intent2 = new Intent("soltelor_broadcast_action_alarm_set");
		mContext.sendBroadcast(intent2);
	
		/******************** 统计代码 *******************/
		Staticstics.login(getApplicationContext());
		Staticstics.beginUseTime(getApplicationContext());
		
		// The tabs are built after the receiver is registered. Survey sync, weight sync and the
		// socket service each check login state themselves, while the update check runs regardless
		// and reports to updataHandler.
		LoadTabHost();
		
		getSurveryInfoFromServer(mContext);
		getWeightInfoFromServer(mContext);
		startSocketWork();
		UpdateCheck(mContext, updataHandler);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);    //好像如果不加上这句的话，下面取出TYPE的代码不能执行
		// The tab order from initTab is 0 lose weight together, 1 trends, 2 tools and 3 mine.
		// Selecting tab 0 fires onTabChanged, which hides the new-trends badge, and the line after
		// it shows the badge again, so it ends visible. The extra is removed so a later read does
		// not select the tab again.
		if(this.getIntent().hasExtra("type")){
			int index = this.getIntent().getIntExtra("type",3);
			mTabHost.setCurrentTab(index);//选中tab
			if (index == 0 && mNewTrendsIcon !=  null) {
				mNewTrendsIcon.setVisibility(View.VISIBLE);
			}
			this.getIntent().removeExtra("type");
		}
	}


	@Override
	protected void onPause() {
		// Sets the animation for the transition that is pausing this activity.
		overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
		Staticstics.onPause(this);
		super.onPause();
	}


	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainTabActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The tabType extra is read by LoadTabHost only for a logged-in user, and removed after use.
	 * onNewIntent reads a different key, type.
	 */
	public static void LaunchSelf(Context context,int type) {
		Intent intent = new Intent();
		intent.setClass(context, MainTabActivity.class);
		intent.putExtra("tabType", type);
		context.startActivity(intent);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exception is ignored when the receiver is no longer registered, for example after
		// the back-key exit path has already unregistered it.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e1) {
		}
	}
	  
	/**
	 * Rebuilds all four tabs from scratch. This re-creates the indicator views and so refreshes
	 * the badge and label fields. Called from onCreate and from each login-state broadcast.
	 */
	private void LoadTabHost(){
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		initTab();
		
		if (!ActivityLogin.isLogin(mContext)) {
			if (mLoginIcon != null){
				mLoginIcon.setVisibility(View.VISIBLE);
			}
		}else{
			
			/******************** 统计代码 *******************/
			try {
				// If the config is not loaded yet, LoadEx loads it first. An empty loginType falls
				// back to the first third-party login's type, or to a fixed default when there is
				// none, before it goes to statistics. Any exception just skips the report.
				ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
				if(cfg == null){
					InitAppManager.getInstance(getApplicationContext()).LoadEx();
					cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
				}
				if(cfg.isLogin()){
					if(TextUtils.isEmpty(cfg.loginType)){
						if(cfg.thirdPartInfos.size()>0){
							cfg.loginType =  cfg.thirdPartInfos.get(0).type;
						}else{
							cfg.loginType = "aishou";
						}
					}
					Staticstics.loginType(getApplicationContext(), cfg.loginType);/******************** 统计代码 *******************/
				}
			} catch (Exception e) {} 

			// 恢复保存的页面，否则按 tabType 选中tab
			int page = DBManager.getInstance().getSp().getInt("page", 0);
			// A saved page index takes priority and is reset to 0, so it is used only once. 0
			// itself means nothing was saved, which is why tab 0 is never restored this way.
			// Otherwise tabType selects the tab; its default of 3 is the mine tab.
			if(page > 0){
				DBManager.getInstance().getSp().edit().putInt("page", 0).commit();
				mTabHost.setCurrentTab(page);
			}else{
				if(this.getIntent().hasExtra("tabType")){
					int index = this.getIntent().getIntExtra("tabType",3);
					mTabHost.setCurrentTab(index);//选中tab
					if (index == 0 && mNewTrendsIcon !=  null) {
						mNewTrendsIcon.setVisibility(View.VISIBLE);
					}
					this.getIntent().removeExtra("tabType");
				}
			}
			
		}
	}

	/**
	 * Fixes the tab order and tags: index 0 lose_weight_together, 1 trends_square, 2 tools, 3
	 * mine. getActivity and setCurrentTabByTag calls elsewhere use these tags, so renaming one
	 * means changing every lookup. currentTab is reset to the first tag.
	 */
	private void initTab() {
		currentTab = "lose_weight_together";
		TabHost.TabSpec spec_lose_weight_together = mTabHost
				.newTabSpec("lose_weight_together").setIndicator(getTabItemView(6))
				.setContent(
						new Intent().setClass(this,
								MainWeightlossTogetherFragmentActivity.class));
		mTabHost.addTab(spec_lose_weight_together);
		TabHost.TabSpec spec_trends = mTabHost
				.newTabSpec("trends_square").setIndicator(getTabItemView(5))
				.setContent(new Intent().setClass(this, MainTrendsActivity.class));
		mTabHost.addTab(spec_trends);

		TabHost.TabSpec spec_tools = mTabHost
				.newTabSpec("tools").setIndicator(getTabItemView(1))
				.setContent(new Intent().setClass(this, MainToolsActivity.class));
		mTabHost.addTab(spec_tools);

		TabHost.TabSpec spec_mine = mTabHost
				.newTabSpec("mine").setIndicator(getTabItemView(4))
				.setContent(new Intent().setClass(this, MainMineActivity.class));
		mTabHost.addTab(spec_mine);
	}

	/**
	 * Inflates one indicator. The index only chooses the icon selector, the label and which fields
	 * to capture: 1 tools, 4 mine with the login badge, 5 trends, 6 lose weight together with the
	 * new-trends badge. Any other index gives an indicator with no label set.
	 */
	private View getTabItemView(int index) { 
		View view = mInflater.inflate(R.layout.tabhost_item_layout, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.tabhost_item_image);
		switch (index) {
		case 1:
			imageView
					.setBackgroundResource(R.drawable.tabhost_main_tools_tab_selector);
			tvTools = (TextView) view.findViewById(R.id.tabhost_item_textview);
			tvTools.setText(R.string.tools_text);
			break;
		case 4:
			imageView
					.setBackgroundResource(R.drawable.tabhost_main_mine_tab_selector);
			tvMine = (TextView) view.findViewById(R.id.tabhost_item_textview);
			tvMine.setText(R.string.mine_text);

			mLoginIcon = (ImageView) view
					.findViewById(R.id.tabhost_item_icon);
			break;
		case 5:
			imageView
					.setBackgroundResource(R.drawable.tabhost_main_trends_tab_selector);
			tvTrends = (TextView) view.findViewById(R.id.tabhost_item_textview);
			tvTrends.setText(R.string.trends_square);
			
			// Taps on the trends icon are handled here. A tap on the tab that is already current
			// calls onTwiceClick on its activity; otherwise the tab is switched by tag, which goes
			// through onTabChanged.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("mTabHost", "onClick");
					if("trends_square".equals(currentTab)){
						DisplayEvent activity = (DisplayEvent)mActivityGroup.getCurrentActivity();
						activity.onTwiceClick();
					}else{
						mTabHost.setCurrentTabByTag("trends_square");
					}
					}
			});
			
			break;
		case 6:
			tvLoseWeightTogether = (TextView) view.findViewById(R.id.tabhost_item_textview);
			imageView
					.setBackgroundResource(R.drawable.tabhost_main_weightloss_tab_selector);
			tvLoseWeightTogether.setText(R.string.lose_weight_together);
			mNewTrendsIcon = (ImageView) view.findViewById(R.id.tabhost_item_icon);
			
			// Same repeat-tap rule as the trends icon, and any tap also clears the new-trends
			// badge.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Log.d("mTabHost", "onClick");
					if("lose_weight_together".equals(currentTab)){
						DisplayEvent activity = (DisplayEvent)mActivityGroup.getCurrentActivity();
						activity.onTwiceClick();
					}else{
						mTabHost.setCurrentTabByTag("lose_weight_together");
					}
					
					if (mNewTrendsIcon !=  null) {
						mNewTrendsIcon.setVisibility(View.GONE);
					}
					
					}
			});
			break;
		default:
			break;
		}
		return view;
	}

	// 标签切换事件处理，setOnTabChangedListener 切换标签时自动触发
	public void onTabChanged(String tabId) {
		
		// Every label is first reset to grey, then the label for tabId is coloured blue.
		int unColor = Color.argb(255, 102, 102, 102);//未选中
		if(tvMine != null)
			tvMine.setTextColor(unColor);
		
		if(tvTools != null)
			tvTools.setTextColor(unColor);
		
		if(tvLoseWeightTogether != null)
			tvLoseWeightTogether.setTextColor(unColor);

		
		if(tvTrends != null)
			tvTrends.setTextColor(unColor);
		
		int selColor = Color.argb(255, 14, 134, 255);
		if(tabId.equals("tools")){
			if(tvTools != null)
				tvTools.setTextColor(selColor);
		}else if(tabId.equals("mine")){ 
			if(tvMine != null)
				tvMine.setTextColor(selColor);
		}else if(tabId.equals("lose_weight_together")){ 
			if(tvLoseWeightTogether != null)
				tvLoseWeightTogether.setTextColor(selColor);
			
			// Opening the lose-weight tab clears its new-trends badge.
			if (mNewTrendsIcon !=  null) {
				mNewTrendsIcon.setVisibility(View.GONE);
			}
			
		}else if(tabId.equals("trends_square")){ 
			if(tvTrends != null)
				tvTrends.setTextColor(selColor);
		} 


		// The current embedded activity is cast to DisplayEvent, so each tab activity has to
		// implement it. A repeat of currentTab calls onTwiceClick before onDisplay, and currentTab
		// is updated between the two calls.
		DisplayEvent activity = (DisplayEvent)mActivityGroup.getCurrentActivity();
	
		if(tabId.equals(currentTab)){
			
			activity.onTwiceClick();
		}
		currentTab = tabId;
		activity.onDisplay();
	 
		 
	}

	/**
	 * dispatchKeyEvent consumes back-key events before they reach the superclass, so the back key
	 * itself does not lead here.
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The key action is not checked, so one press arrives twice, as a down event and then an up
	 * event. Starting from keyTimes 0: the first down makes 1, shows the toast and sets isExit;
	 * its up hits the first branch and makes 2; the next down makes 3 with isExit still true and
	 * runs the exit. After three seconds the posted Runnable resets both fields.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (keyTimes == 1 && isExit) {
				keyTimes++;
				
			} else {
				keyTimes++;
				// If the sliding menu is open, the press only closes it and sets keyTimes to -1.
				// In Java -1 % 2 is -1, so no toast is shown. The up event then brings keyTimes to
				// 0, and the next press starts the toast step.
				SlidingFragmentActivity instance = (SlidingFragmentActivity)mContext;
				if (instance.getSlidingMenu().isMenuShowing()) {
					instance.toggle();
					isExit = false;
					keyTimes = -1;
				}
				if (!isExit && 1 == keyTimes % 2) {
					isExit = true;
					Toast.makeText(mContext, "再按一次退出爱瘦", Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							isExit = false;
							keyTimes = 0;
						}
					}, 3000);
				} else if (isExit) {
					// Exit path: unregister the receiver, let each tab activity release its
					// resources, broadcast the trends unregister action locally, reset video
					// status and release the database, stop downloads, then uninitialise the app
					// manager. Each group of steps has its own catch, so one failure does not stop
					// the rest.
					try {
						unregisterReceiver(mBroadcastReceiver);
					} catch (Exception e1) {
					}
					try {
						
						MainWeightlossTogetherFragmentActivity group = (MainWeightlossTogetherFragmentActivity) mActivityGroup.getActivity("lose_weight_together");
						if (group != null) {
							group.onDestroyEvent();
						}
						MainTrendsActivity square = (MainTrendsActivity) mActivityGroup.getActivity("trends_square");
						if (square != null) {
							square.onDestroyEvent();
						}
						MainToolsActivity tools = (MainToolsActivity) mActivityGroup.getActivity("tools");
						if (tools != null) {
							tools.onDestroyEvent();
						}
						MainMineActivity mine = (MainMineActivity) mActivityGroup.getActivity("mine");
						if (mine != null) {
							mine.onDestroyEvent();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intentb = new Intent("com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentb);
					try { 
						VideoDBManager.getInstance().resetStatus();
						DBManager.getInstance().release();
					} catch (Exception e1) {
					}  
					try { 
						 DownloadVideoService.manager.stopAllDownload();
					} catch (Exception e1) {
					}   
					
					InitAppManager.getInstance(getApplicationContext()).unInit();
					// The task's base activity is compared with this one. If this activity is the
					// base, it just finishes. Otherwise the base activity is brought back with
					// CLEAR_TOP and exit set to 1, leaving that activity to act on the extra.
					ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					ComponentName currentTopActivity = manager.getRunningTasks(1).get(0).baseActivity; 
					if (this.getComponentName().compareTo(currentTopActivity) == 0) {
						this.finish();
					} else {
						Intent intent = new Intent();
						intent.setComponent(currentTopActivity);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exit", "1");
						mContext.startActivity(intent);
					} 
					/******************** 统计代码 *******************/
					Staticstics.useTotalTime(getApplicationContext());
				}
			}
		}
		// Returns true for every back-key event, so the superclass never sees one. Other keys are
		// passed on normally.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	/**
	 * Any message sent to this handler clears isExit. The Runnable posted from dispatchKeyEvent
	 * runs its own reset and does not reach handleMessage.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	/**
	 * Pulls survey answers only for a logged-in user whose survey sync is not yet marked done. On
	 * success a confirmation toast is posted through refreshUi, and errors are ignored.
	 */
	private void getSurveryInfoFromServer(Context context){
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(context).getSolteLorSysConfig();
		if (cfg.isLogin() && !SharedUtil.getSurveryActionDone(context)) {
			ProtocolSurveryInfoGet.ActionGetSurveryInfo(context,new ProtocolSurveryInfoGet.SurveryInfoGetListener() {
						@Override
						public void onFinish() {
							refreshUi.post(new Runnable() {
								public void run() {
									Toast.makeText(context,"已从服务器同步问卷调查数据", Toast.LENGTH_SHORT).show();
								}
							});
						}
							@Override
							public void onError(int errorCode, String errorMsg) {
							}
						});
		}
	}
	
	/**
	 * Seeds local weight records from the server only when none exist for the current uid, passing
	 * 0 and 1000 to the request. Each returned entry is stored under that uid. An empty reply
	 * stores nothing, so the fetch runs again on the next onCreate.
	 */
	private void getWeightInfoFromServer(Context context){
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(context).getSolteLorSysConfig();
		//本地DB中该UID没有体重记录时，从服务器同步体重数据过来。
		String uid =cfg.getUid();
		List<WeightModel> weightModels = RecordDbManager.getInstance().queryByUid(uid);
		if(weightModels.size() == 0){
			ProtocolWeightRecordListGet.ActionGetWeightRecordList(mContext, 0, 1000, new ProtocolWeightRecordListGet.WeightRecordListGetListener() { 
				public void onFinish(Serializable body) { 
					//保存到本地DB
					DataWeightRecord data = (DataWeightRecord) body;
					for(int i=0;i<data.mWeightRecordList.size();i++){
						DataWeightRecord.WeightRecordModel item = data.mWeightRecordList.get(i);
						RecordDbManager.getInstance().recordWeight(WeightModel.GetFromWeightRecord(item.mTime, item.mWeight, uid));
					}
				} 
				@Override
				public void onError(int errorCode, String errorMsg) {

				}
			});
		}
	}
	
	/**
	 * Only error code 202 is acted on. It becomes the verifylogininfo broadcast, which the
	 * receiver above handles by clearing the login. Success and other errors leave the login
	 * unchanged.
	 */
	private void verifyLoginInfo() {
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		if(cfg.isLogin()){
			ProtocolVeriLoginInfo.ActionVericodeGet(mContext,new ProtocolVeriLoginInfo.VeriLoginInfoListener() {
				@Override
				public void onFinish() {	
					//登陆信息验证OK，无需处理
				}
				@Override
				public void onError(int errorCode, String errorMsg) {
					if (errorCode == 202) {
						refreshUi.post(new Runnable() {
							public void run() {
								Intent intent = new Intent(
										"soltelor_broadcast_action_verifylogininfo");
								mContext.sendBroadcast(intent);
							}
						});

					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume is forwarded through onSubResume only when the lose-weight tab activity is the
		// current one.
		Activity activity = mActivityGroup.getCurrentActivity();
		if(activity != null && activity instanceof MainWeightlossTogetherFragmentActivity){
			((MainWeightlossTogetherFragmentActivity)activity).onSubResume();
		}
		Staticstics.onResume(this);
	}

	/**
	 * Only RESULT_OK results are handled. Album cases resolve the returned content Uri to a file
	 * path; a null data intent throws inside the try and shows the failure toast, while a null Uri
	 * or an unresolved path does nothing. Camera cases use the static mUri instead and show a
	 * storage toast when it is missing. super runs in every case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case SQUARE_FROM_ALBUM_SEND_BODY:
				try { 
					Uri uri = data.getData();
					if (uri != null) {
						mImagePath =  SystemUtils.getImageRealPathFromURI(uri, this.getContentResolver());
						if (mImagePath != null) {
							TrendsSendActivity.lauchSelftForTrendsSendBody(this, mImagePath);
						}
					}
				} catch (Exception e) {
					showToast("获取文件失败!");
				}
				break;
			case SQUARE_FROM_ALBUM_SEND_FOOD:
				try {
					Uri uri = data.getData();
					if(uri!=null){
						mImagePath = SystemUtils.getImageRealPathFromURI(uri, this.getContentResolver());
						if (mImagePath != null) {
							TrendsSendActivity.lauchSelftForTrendsSendFood(this, mImagePath);
						}
					}
				} catch (Exception e) {
					showToast("获取文件失败!");
				}
				break;
			case TEAM_FROM_ALBUM_SEND_BODY:
				try { 
					Uri uri = data.getData();
					if (uri != null) {
						mImagePath = SystemUtils.getImageRealPathFromURI(uri, this.getContentResolver());
						if (mImagePath != null) {
							TrendsSendActivity.lauchSelftForTeamTrendsSendBody(this,mImagePath);
						}
					}
				} catch (Exception e) {
					showToast("获取文件失败!");
				}
				break;
			case TEAM_FROM_ALBUM_SEND_FOOD:
				try {
					Uri uri = data.getData();
					if(uri!=null){
						mImagePath = SystemUtils.getImageRealPathFromURI(uri, this.getContentResolver());
						if (mImagePath != null) {
							TrendsSendActivity.lauchSelftForTeamTrendsSendFood(this, mImagePath);
						}
					}
				} catch (Exception e) {
					showToast("获取文件失败!");
				}
				break;
			case SQUARE_FROM_CAMERA_SEND_BODY:
				try {
					if(mUri != null && mUri.getPath()!=null){
						mImagePath = mUri.getPath();
						TrendsSendActivity.lauchSelftForTrendsSendBody(this, mImagePath);
					}else{
						showToast("获取文件失败!检查sdcard空间是否足够!");
					}
				} catch (Exception e) {
				}
				break;	
			case SQUARE_FROM_CAMERA_SEND_FOOD:
				try {
					if(mUri != null && mUri.getPath()!=null){
						mImagePath = mUri.getPath();
						TrendsSendActivity.lauchSelftForTrendsSendFood(this, mImagePath);
					}else{
						showToast("获取文件失败!检查sdcard空间是否足够!");
					}
				} catch (Exception e) {
				}
				break;
			case TEAM_FROM_CAMERA_SEND_BODY:
				try {
					if(mUri != null && mUri.getPath()!=null){
						mImagePath = mUri.getPath();
						TrendsSendActivity.lauchSelftForTeamTrendsSendBody(this, mImagePath);
					}else{
						showToast("获取文件失败!检查sdcard空间是否足够!");
					}
				} catch (Exception e) {
				}
				break;
			case TEAM_FROM_CAMERA_SEND_FOOD:
				try {
					if(mUri != null && mUri.getPath()!=null){
						mImagePath = mUri.getPath();
						TrendsSendActivity.lauchSelftForTeamTrendsSendFood(this, mImagePath);
					}else{
						showToast("获取文件失败!检查sdcard空间是否足够!");
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the socket service only for a logged-in user, while stopSocketWork stops it
	 * unconditionally.
	 */
	private void startSocketWork(){
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		if(cfg.isLogin()){
			Intent service = new Intent(this, SocketWorkService.class);
			startService(service);
		}
	}
	
	private void stopSocketWork(){
		Intent service = new Intent(this, SocketWorkService.class);
		stopService(service);
	}
	
	/**
	 * Sends the installed version to the update check. A successful reply reaches the given
	 * handler as a Network_Action_UpdateCheck message, with the reply stored under body. A null
	 * handler drops the reply, and errors are ignored.
	 */
	public static void UpdateCheck(Context context,final Handler handler){
		String version = SystemUtils.getVersion(context);
		ProtocolUpdate.ActionUpdateCheck(context, version, new ProtocolUpdate.UpdateCheckListener() {
			@Override
			public void onFinish(Serializable body) {
				if(handler !=null){
					Message msg = handler.obtainMessage();
					msg.what = HConst.Network_Action_UpdateCheck;
					msg.getData().putSerializable("body", body);
					msg.sendToTarget();
				}
			}
			@Override
			public void onError(int errorCode, String errorMsg) { 
			}
			});
	}
	
	 private class MyHandler extends Handler { 
		 @SuppressLint({ "NewApi", "InlinedApi" })
		@Override
		 public void handleMessage(Message msg) {
			switch(msg.what){
			case HConst.Network_Action_UpdateCheck:
				ResponseUpdateInfo info = (ResponseUpdateInfo)msg.getData().getSerializable("body");
				// Code 302 opens the update dialog and passes it updataHandler, the same handler
				// that processes flag_what_download_pro below. 301 and every other code do
				// nothing.
				if(info.code == 301){
					//不提示
				}else if(info.code == 302){
					//强制更新
					SettingActivity.ShowUpdateDialog(mContext, updataHandler,info);
				}
				break;
			// Each progress message rebuilds the notification from the file_len, file_done and
			// file_path values and posts it under one id, so it replaces the previous
			// notification.
			case HConst.flag_what_download_pro:{
					int file_len = msg.getData().getInt("file_len");
					int done_len = msg.getData().getInt("file_done");
					String urlStr = msg.getData().getString("file_path");
					NotificationManager mNotificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification mNotification = new Notification();
					mNotification.icon = R.drawable.ic_launcher;
					mNotification.tickerText = "程序更新";
					mNotification.vibrate = new long[] { 0, 0, 0, 0 };
					
					mNotification.contentIntent = PendingIntent.getBroadcast(
							mContext, 0, new Intent(),PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.contentView = new RemoteViews(mContext
							.getPackageName(), R.layout.update_progressbar_layout);
					if (done_len < file_len) {
						DecimalFormat df = new DecimalFormat();
						df.setMaximumFractionDigits(1);
						df.setMinimumFractionDigits(1);
						// The cast to float happens before the multiply by 100, so large lengths
						// do not overflow int. For example, 512 of 2048 gives 25.0, shown as 25.0%
						// with exactly one decimal. The notification cannot be swiped away while
						// the download runs.
						float result = (float) done_len * 100 / file_len;
						String str = df.format(result);
						mNotification.flags = Notification.FLAG_NO_CLEAR;
						mNotification.contentView.setTextViewText(R.id.content_view_text1, str + "%");
						mNotification.contentView.setProgressBar(R.id.content_view_progress, file_len, done_len, false);
					} else if (done_len == file_len){
						final String targetFileName = MD5Util.md5To16(urlStr);// 目标文件名
						File file = new File(new File(HConst.DOWNLOAD_PATH),targetFileName);
						Uri data = Uri.fromFile(file);
						Intent mInstallIntent = new Intent(Intent.ACTION_VIEW);
						mInstallIntent.setDataAndType(data,"application/vnd.android.package-archive");
						// On one specific device brand and model at API level 16, the install is
						// offered through a dialog. The break leaves the switch before notify, so
						// the last progress notification stays unchanged.
						if(Build.BRAND.equals("htccn_chs_ct") && Build.MODEL.equals("HTC T528d") 
								&& Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){
							CustomTipsSureCancelDialog  customDlg = new CustomTipsSureCancelDialog(
									mContext,CustomTipsSureCancelDialog.TYPE.TipsType_InstallNewApkVersion,null,
									new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
								@Override
								public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
									mContext.startActivity(mInstallIntent);  
								}
								@Override
								public void onCustomTipsDialogCancelCallBack(
										CustomTipsSureCancelDialog.TYPE type) {
								}
							});		
							customDlg.show(); 
							// 弹框安装时不再发通知
							break;
					    }else{
					    	PendingIntent updatePendingIntent =  PendingIntent.getActivity(mContext, 0,  mInstallIntent, 0);
					    	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
							mNotification.defaults = Notification.DEFAULT_SOUND; 
							// From API 24 the existing notification is recovered into a builder to
							// add the title, the text and the install intent. Older versions build
							// a fresh notification with the same icon, ticker, vibration,
							// auto-cancel and sound settings.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								mNotification = Notification.Builder.recoverBuilder(mContext, mNotification).setContentTitle("爱瘦").setContentText("新版本下载完成,点击安装。").setContentIntent(updatePendingIntent).build();
							} else {
								mNotification = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_launcher).setTicker("程序更新").setVibrate(new long[] { 0, 0, 0, 0 }).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setContentTitle("爱瘦").setContentText("新版本下载完成,点击安装。").setContentIntent(updatePendingIntent).getNotification();
							}
					    }
					}
					// A fixed id, so progress and completion updates replace one notification and
					// do not stack.
					mNotificationManager.notify(0x64, mNotification);
				}
				break;
			}
		 }	 
	 }
	

	/**
	 * Sets up the right-side menu. One FragmentWeightlossGroupSlideMenu fills the behind view and
	 * also receives all four open and close callbacks. Touch mode NONE above means the content
	 * cannot be swiped to open the menu, so it opens only through code such as toggle.
	 */
	@Override
	protected void initSlidingMenu(Bundle savedInstanceState) {
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		FragmentWeightlossGroupSlideMenu slideMenu = new  FragmentWeightlossGroupSlideMenu();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, slideMenu).commit(); 
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu(); 
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); 
		sm.setMode(SlidingMenu.RIGHT);

		sm.setOnOpenListener(slideMenu);
		sm.setOnOpenedListener(slideMenu);
		sm.setOnCloseListener(slideMenu);
		sm.setOnClosedListener(slideMenu); 
	}

	 
}
