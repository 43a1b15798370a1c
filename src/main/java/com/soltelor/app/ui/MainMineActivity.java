/*
 * Drives the "mine" tab screen. It shows either the logged-in user's profile summary or a login
 * prompt, plus badges for new friend activity and for unread notices and private messages. Counts
 * come from two network calls: a notice query and a private-message list fetch. Their results are
 * merged into the shared nmModel field on the UI thread through refreshUi. Receivers registered in
 * onCreate zero single counters, reload profile fields or re-run the login layout. The click
 * handler and the notice receiver broadcast a hide-red-flag action when the combined count is
 * zero, and updateStatus and GetTweetList broadcast a show action when it is positive.
 */
package com.soltelor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.news.NoticeModel;
import com.soltelor.app.model.db.DBTweetInfoList;
import com.soltelor.app.model.protocol.ProtocolMessageNotice;
import com.soltelor.app.model.protocol.ProtocolTweetNewInfoGet;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;

import java.io.Serializable;
import java.util.LinkedList;

public class MainMineActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Latest notice counts from updateStatus. It stays null until the first non-null response, so
	 * every reader null-checks it, and the click handler and receivers change its counters in
	 * place before recomputing getNewsCount.
	 */
	private NoticeModel nmModel = null;
	
	private ImageView mHeadImg = null;
	private TextView mNickNameText = null;
	private TextView mOathText = null;
	private Context mContext = null;
	
	private RelativeLayout friendsField = null;
	private LinearLayout llFriend = null;
	private TextView tvFriend = null;
	
	private RelativeLayout tweetField = null;
	private TextView tvTweet = null;
	private LinearLayout llTweet = null;
	
	/**
	 * Actions other screens broadcast when a particular counter has been read. Each maps to one
	 * counter zeroed in mNoticeCountChangeReceiver, except the tweet action, which recounts from
	 * the database instead.
	 */
	public static final String ActionNoticeSysNumChange_Text = "soltelor_action_notice_sys_num_change_text";
	public static final String ActionNoticeGroupNumChange_Text = "soltelor_action_notice_group_sys_num_change_text";
	public static final String ActionNoticeCommentNumChange_Text = "soltelor_action_notice__comment_num_change_text";
	public static final String ActionNoticeAtNumChange_Text = "soltelor_action_notice_at_num_change_text";
	public static final String ActionNoticeForwardNumChange_Text = "soltelor_action_notice_forward_num_change_text";
	public static final String ActionNoticeTweetNumChange_Text = "soltelor_action_notice_tweet_num_change_text";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_mine);
		mContext = this;
		
		mHeadImg = (ImageView)findViewById(R.id.activity_main_mine_head_fg);
		mNickNameText = (TextView)findViewById(R.id.activity_main_mine_nickname_text);
		mOathText = (TextView)findViewById(R.id.activity_main_mine_oath_text);
		// Registered here and unregistered in onDestroyEvent, so the receivers live as long as the
		// activity.
		registerReceiver(mHeadImgChangedReceiver, new IntentFilter("soltelor_broadcast_action_headimg_change"));
		registerReceiver(mPersonalInfoChangedReceiver, new IntentFilter("soltelor_broadcast_action_personalinfo_change"));
		registerReceiver(mLoginSucessReceiver, new IntentFilter("soltelor_broadcast_action_login_sucess"));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionNoticeSysNumChange_Text);
		filter.addAction(ActionNoticeGroupNumChange_Text);
		filter.addAction(ActionNoticeCommentNumChange_Text);
		filter.addAction(ActionNoticeAtNumChange_Text);
		filter.addAction(ActionNoticeForwardNumChange_Text);
		filter.addAction(ActionNoticeTweetNumChange_Text);
		registerReceiver(mNoticeCountChangeReceiver, filter);
		
		// The three menu rows reuse one list-item layout, so the icon and label are filled in per
		// row, and each row routes its click to onClick by view id.
		View loveaishouview = findViewById(R.id.activity_main_mine_loveaishou);
		TextView tv = (TextView) loveaishouview.findViewById(R.id.personal_data_listitem_key_text);
		ImageView iv = (ImageView) loveaishouview.findViewById(R.id.iv_personal_data_listitem_key);
		iv.setImageResource(R.drawable.loveaishou);
		tv.setText(R.string.love_aishou);
		loveaishouview.setOnClickListener(this);
		
		View settingview = findViewById(R.id.activity_main_mine_setting);
		TextView tv1 = (TextView) settingview.findViewById(R.id.personal_data_listitem_key_text);
		ImageView iv1 = (ImageView) settingview.findViewById(R.id.iv_personal_data_listitem_key);
		iv1.setImageResource(R.drawable.mine_setting);
		tv1.setText(R.string.mine_setting);
		settingview.setOnClickListener(this);
		
		View appview = findViewById(R.id.setting_friends_app);
		TextView tv2 = (TextView) appview.findViewById(R.id.personal_data_listitem_key_text);
		ImageView iv2 = (ImageView) appview.findViewById(R.id.iv_personal_data_listitem_key);
		iv2.setImageResource(R.drawable.app_suggest);
		tv2.setText(R.string.friends_recommend);
		appview.setOnClickListener(this);
		
		friendsField = (RelativeLayout) findViewById(R.id.activity_setting_message_friends_field);
		llFriend = (LinearLayout) findViewById(R.id.ll_friend_circle);
		tvFriend = (TextView) findViewById(R.id.activity_main_message_friends_count_text);
		// INVISIBLE rather than GONE keeps the badge's space in the layout until a positive count
		// is shown.
		llFriend.setVisibility(View.INVISIBLE);
		friendsField.setOnClickListener(this);
		
		tweetField = (RelativeLayout) findViewById(R.id.activity_main_message_tweet_field);
		tvTweet = (TextView) findViewById(R.id.activity_main_tweet_consultation_count);
		llTweet = (LinearLayout) findViewById(R.id.ll_tweet_circle);
		llTweet.setVisibility(View.INVISIBLE);
		tweetField.setOnClickListener(this);
		
		// Must run after friendsField and tweetField are assigned, because it toggles their
		// visibility.
		initLoginInfoView();

		// Notice counts are only requested while logged in; onDisplay repeats this check each time
		// the page is shown.
		if (InitAppManager.getInstance(mContext).getSolteLorSysConfig().isLogin()) {
			updateStatus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyEvent() {
		super.onDestroyEvent();
		// Each unregister is wrapped in its own try, so one failing call does not stop the
		// remaining receivers from being removed.
		try{unregisterReceiver(mHeadImgChangedReceiver);}catch(Exception e){}
		try{unregisterReceiver(mPersonalInfoChangedReceiver);}catch(Exception e){}
		try{unregisterReceiver(mLoginSucessReceiver);}catch(Exception e){}
		try{unregisterReceiver(mNoticeCountChangeReceiver);}catch(Exception e){}
	}
	
	/**
	 * Switches between the profile header and the login prompt based on the login flag; when
	 * logged out it also hides the friend and tweet rows so no badge can appear. Called from
	 * onCreate, onDisplay and the login receiver, so it runs repeatedly, and setting the same
	 * click listener again just replaces it.
	 */
	private void initLoginInfoView(){
		View dataView = findViewById(R.id.rrl_mine_my_details);
		dataView.setOnClickListener(this);
		View loginTips = findViewById(R.id.activity_main_mine_lgoin_field);
		loginTips.setOnClickListener(this);
		
		if (!InitAppManager.getInstance(mContext).getSolteLorSysConfig().isLogin()){
			dataView.setVisibility(View.GONE);
			loginTips.setVisibility(View.VISIBLE);
			friendsField.setVisibility(View.GONE);
			tweetField.setVisibility(View.GONE);
		}else{
			refreshData();
			dataView.setVisibility(View.VISIBLE);
			loginTips.setVisibility(View.GONE);
			friendsField.setVisibility(View.VISIBLE);
			tweetField.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows cached profile data when it looks complete, otherwise fetches it from the server. The
	 * loading text is set first, and the else branch only overwrites non-empty fields, so a cached
	 * profile with an empty nickname or oath keeps the loading text there.
	 */
	private void refreshData(){
		PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
		DataPersonal personalData = pDM.getPersonalData();
		mNickNameText.setText("载入中...");
		mOathText.setText("载入中...");
		// A refetch happens when there is no cached profile, its mUid equals 1, or it has no icon
		// URL.
		if(null==personalData || 1==personalData.mUid || TextUtils.isEmpty(personalData.mIconUrl)){
			ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
			// Both callbacks post to refreshUi before touching views, and they read the profile
			// back from PersonalDataManager instead of using the body argument.
			ProtocolUserInfoGet.ActionGetUserInfo(getApplicationContext(), cfg.getUid(), new ProtocolUserInfoGet.UserInfoGetListener() {
				@Override
				public void onFinish(Serializable body) {
					MainMineActivity.this.refreshUi.post(new Runnable() {
						@Override
						public void run() {
							PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
							DataPersonal personalData = pDM.getPersonalData();
							if(null!=personalData){
								mNickNameText.setText(personalData.mNickname);
								mOathText.setText(personalData.mOath);
								PersonalDataActivity.loadHeadImg(mContext, mHeadImg, true);
							}
						}
					});
				}
				@Override
				public void onError(int errorCode, String errorMsg) {
					// After reporting the error, the failure text is shown and then replaced by
					// any cached profile, so an existing cached copy wins over the failure
					// message.
					handleError(errorCode, errorMsg);
					MainMineActivity.this.refreshUi.post(new Runnable() {
						@Override
						public void run() {
							mNickNameText.setText("载入失败");
							mOathText.setText("载入失败");
							PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
							DataPersonal personalData = pDM.getPersonalData();
							if(null!=personalData){
								mNickNameText.setText(personalData.mNickname);
								mOathText.setText(personalData.mOath);
								PersonalDataActivity.loadHeadImg(mContext, mHeadImg, true);
							}
						}
					});
				}
			}, true);
		}else{
			if(!TextUtils.isEmpty(personalData.mNickname))
				mNickNameText.setText(personalData.mNickname);
			if(!TextUtils.isEmpty(personalData.mOath))
				mOathText.setText(personalData.mOath);
			PersonalDataActivity.loadHeadImg(mContext, mHeadImg, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch, including default, falls through to the zero-count check after the switch.
		switch(v.getId()){
		case R.id.rrl_mine_my_details:
			//开始个人详细界面
			PersonalDataActivity.LaunchSelf(mContext);
			break;
		case R.id.activity_main_mine_lgoin_field:
			//开始登陆界面
			ActivityLogin.LaunchSelf(mContext);
			break;
		case R.id.activity_setting_message_friends_field://点击进入好友动态
			// Opening the friend feed clears the local fans counter and its badge first, so the
			// friend object passed to MessageFriend already has fans set to 0.
			if(nmModel!=null && nmModel.friend!=null){
				nmModel.friend.fans = 0;
			}
			llFriend.setVisibility(View.INVISIBLE);
			tvFriend.setText("");
			//添加统计
			Staticstics.watchMsgFriendDetails(getApplicationContext());
			//打开好友界面
			MessageFriend.lauchSelf(this,nmModel!=null ? nmModel.friend : null);
			break;
		case R.id.activity_main_message_tweet_field://点击进入私信页面
			//添加统计
			Staticstics.watchPrivateMsg(getApplicationContext());
			//进入私信页面
			ActivityTweetNewInfoList.LaunchSelf(this,nmModel);
			break;
		case R.id.activity_main_mine_loveaishou:
			// Opens this app's store listing through the market URI scheme. If nothing can handle
			// it a thank-you toast is shown instead, and the statistic is recorded in both cases.
			Uri uri = Uri.parse("market://details?id="+getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
            	Toast.makeText(MainMineActivity.this, "在您的机器上没有安装任何市场,无法执行该操作,但还是由衷的感谢您!", Toast.LENGTH_SHORT).show();
            }
			//添加统计
			Staticstics.likeUs(getApplicationContext());
			break;
		case R.id.setting_friends_app:
			ActivityFriendshipRecommend.LauchSelf(MainMineActivity.this);
			Staticstics.appPushClick(getApplicationContext());
			break;
		case R.id.activity_main_mine_setting:
			SettingActivity.lauchSelft(this);
			break;
		default:
			break;
		}
		// After any click, a known model whose total is zero hides the main tab's red flag; a null
		// model leaves the flag as it is.
		if(nmModel!=null && nmModel.getNewsCount()==0){
			HideRedFlagInMainTabPage();
		}
	}
	
	private BroadcastReceiver mHeadImgChangedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent intent) {
			PersonalDataActivity.loadHeadImg(mContext, mHeadImg, true);
		}
	};
	
	private BroadcastReceiver mNoticeCountChangeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each notice action zeroes one counter of nmModel.notice; these actions change
			// nothing until updateStatus has stored a model.
			String action = intent.getAction();
			if(action.equals(ActionNoticeSysNumChange_Text)){
				if(nmModel!=null && nmModel.notice!=null){
					nmModel.notice.system = 0;
				}
			}else
			if(action.equals(ActionNoticeGroupNumChange_Text)){
				if(nmModel!=null && nmModel.notice!=null){
					nmModel.notice.group = 0;
				}
			}else
			if(action.equals(ActionNoticeCommentNumChange_Text)){
				if(nmModel!=null && nmModel.notice!=null){
					nmModel.notice.reply = 0;
				}
			}else
			if(action.equals(ActionNoticeAtNumChange_Text)){
				if(nmModel!=null && nmModel.notice!=null){
					nmModel.notice.atme = 0;
				}
			}else
			if(action.equals(ActionNoticeForwardNumChange_Text)){
				if(nmModel!=null && nmModel.notice!=null){
					nmModel.notice.forward = 0;
				}
			}else
			if(action.equals(ActionNoticeTweetNumChange_Text)){
				// The tweet action recomputes the private-message count as the sum of mNum over
				// every stored row for the current uid, rather than zeroing it. For example, rows
				// with 2 and 3 give 5.
				ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
				LinkedList<DataTweet.NewTweetItemModel> list = DBTweetInfoList.getInstance().queryAll(cfg.getUid());
				int num = 0;
				if(list!=null){
					for (int i = 0; i < list.size(); i++) {
						DataTweet.NewTweetItemModel item = list.get(i);
						num=num+item.mNum;
					}
				}
				if(nmModel!=null && nmModel.privateMsg!=null){
					nmModel.privateMsg.count = num;
				}
			}
			// After any of these actions the tweet badge shows the combined count. When the count
			// is zero, or no model exists yet, the badge is GONE and the tab flag is hidden.
			if(nmModel!=null && nmModel.getNewsCount()>0){
				tvTweet.setText(""+nmModel.getNewsCount());
				llTweet.setVisibility(View.VISIBLE);
			}else{
				tvTweet.setText("");
				llTweet.setVisibility(View.GONE);
				HideRedFlagInMainTabPage();
			}
		}
	};
	
	private BroadcastReceiver mPersonalInfoChangedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Reads the nickname and oath back from the manager after another screen has changed
			// them.
			PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
			DataPersonal personalData = pDM.getPersonalData();
			mNickNameText.setText(personalData.mNickname);
			mOathText.setText(personalData.mOath);
		}
	};
	
	private BroadcastReceiver mLoginSucessReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Re-evaluates header visibility and reloads profile data once login succeeds.
			initLoginInfoView();
		}
	};
	
	/**
	 * Each time the page is displayed while logged in, it re-queries notice counts and the
	 * private-message list. It then re-applies the login layout, which also refreshes profile
	 * data.
	 */
	@Override
	public void onDisplay() {
		super.onDisplay();
		if (InitAppManager.getInstance(mContext).getSolteLorSysConfig().isLogin()){
			updateStatus();
			GetTweetList(true);
		}
		initLoginInfoView();
	}
	
	/**
	 * Replaces nmModel with the fetched counts on the UI thread; a null response is dropped, so
	 * the old model stays. The friend badge follows fans both ways, but here the tweet badge and
	 * tab flag are only turned on, never off. Hiding is left to the receiver, the click handler
	 * and GetTweetList.
	 */
	private void updateStatus() {
		ProtocolMessageNotice.getNoticeInfo(getApplicationContext(), new ProtocolMessageNotice.NoticeGetListener() {
			@Override
			public void onFinish(final NoticeModel nm) {
				if(nm==null)return;
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						nmModel = nm;
						if(nm.friend!=null){
							int count = nm.friend.fans;
							if (count>0) {
								llFriend.setVisibility(View.VISIBLE);
								tvFriend.setText(""+count);
							}
							else {
								llFriend.setVisibility(View.INVISIBLE);
								tvFriend.setText("");
							}
						}
						
						if(nm!=null && nm.getNewsCount()>0){
							llTweet.setVisibility(View.VISIBLE);
							tvTweet.setText(""+nm.getNewsCount());
							ShowRedFlagInMainTabPage();
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
			}
		});
	}
	
	/**
	 * Stores each received item after deleting any row with the same mSuid, so each sender keeps
	 * one row. It then sums only positive mNum over all rows for the current uid; for example,
	 * values 4, 0 and -1 give 4.
	 */
	private void GetTweetList(boolean fresh) {
		ProtocolTweetNewInfoGet.ActionGetTweetInfoList(getApplicationContext(), fresh, new ProtocolTweetNewInfoGet.NewTweetInfoGetListener() {
			@Override
			public void onFinish(Serializable body, boolean fresh) {
				final DataTweet.NewTweetInfoModel data = (DataTweet.NewTweetInfoModel) body;
				for (int i = 0; i < data.mTweetInfoList.size(); i++) {
					DataTweet.NewTweetItemModel item = data.mTweetInfoList.get(i);
					DBTweetInfoList.getInstance().delete(""+item.mSuid);
					DBTweetInfoList.getInstance().insert(item);
				}
				ConfigSolteLorSystem cfg = InitAppManager.getInstance(soltelorApplication.getIsApplicationContext()).getSolteLorSysConfig();
				LinkedList<DataTweet.NewTweetItemModel> listData = DBTweetInfoList.getInstance().queryAll(cfg.getUid());
				int count = 0;
				if(listData!=null && listData.size()>0){
					for (int i = 0; i < listData.size(); i++) {
						DataTweet.NewTweetItemModel item = listData.get(i);
						if(item.mNum>0){
							count=count+item.mNum;
						}
					}
				}
				final int unReadCount = count;
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						// A positive unread total replaces nmModel's private-message entry, while
						// a zero total leaves the old entry, so the shown number then comes from
						// getNewsCount. With no model yet, the raw total is used: a null nmModel
						// and 3 unread shows "3".
						if(unReadCount>0 && nmModel!=null){
							nmModel.privateMsg = new NoticeModel.PrivateMsg();
							nmModel.privateMsg.count = unReadCount;
						}
						
						int num = unReadCount;
						if(nmModel!=null){
							num = nmModel.getNewsCount();
						}
						if (num>0) {
							llTweet.setVisibility(View.VISIBLE);
							tvTweet.setText(""+num);
						}
						else {
							llTweet.setVisibility(View.INVISIBLE);
							tvTweet.setText("");
						}
						// Only a positive count shows the tab flag; a zero count hides the badge
						// here but sends no hide broadcast.
						if(num>0){
							ShowRedFlagInMainTabPage();
						}
					}
				});
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
			}
		});
	}
	
	/**
	 * The main tab page is reached only through these two broadcast actions, not through any
	 * direct reference.
	 */
	private void ShowRedFlagInMainTabPage(){
		Intent intent = new Intent("soltelor_broadcast_action_show_red_flag");
		sendBroadcast(intent);
	}
	private void HideRedFlagInMainTabPage(){
		Intent intent = new Intent("soltelor_broadcast_action_hiden_red_flag");
		sendBroadcast(intent);
	}
}
