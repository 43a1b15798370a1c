/*
 * Shows a user's profile page, opened with either a serialized DataUserInfo under "info" or a uid
 * string under "uid". onCreate decides whether the profile is the signed-in user's own, builds
 * four fragments (trends, details, attention, fans) that each get the uid, and shows only trends.
 * It then requests the profile from the server and renders it through updateUserInfo on the main
 * thread. The "more" control toggles a bottom menu whose last chosen sub-tab is kept in
 * detailsIndex. Follow and unfollow go through AttentionAction, whose result codes reach
 * MyHandler, which updates mInfo and the fans count.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.protocol.ProtocolAttentionOperation;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;

/**
 * 个人档案
 */
public class PersonalArchiveActivity extends FragmentActivity implements TabHost.OnTabChangeListener,View.OnClickListener {
	
	/**
	 * 主线程消息处理
	 */
	protected Handler refreshUi = new Handler();
	private Context mContext = null;
	// 头像
	private ImageView mHeadImg = null;
	// 昵称
	private TextView mNickNameText = null;
	// 誓言
	private TextView mOathText = null;
	// 关注
	private TextView mAttentionText = null;
	// 粉丝
	private TextView mFansText = null;
	// 用户信息对象
	private DataUserInfo mInfo = null;
	/**
	 * String form of the profile owner's id; it is passed to Integer.parseInt for the fragment
	 * arguments and the upset menu, so it must hold a decimal integer.
	 */
	private String      mUid   = null;
	/**
	 * Built in onCreate on the main thread; it receives the follow result codes and runs the
	 * profile-info callback's posted Runnable.
	 */
	private MyHandler   mHandler=null;
	/**
	 * True when mUid matches the uid in the system config; it hides the controls for acting on
	 * another user.
	 */
	private boolean     isMe   = false;
    // 下部分菜单容器
	private LinearLayout llDetailsMenu=null;
	// 更多
	private LinearLayout llMore=null;
	private TextView tvMore=null;
	// 右箭头
	private ImageView ivMore=null;
	private ImageView   ivUpset=null;
	private LinearLayout llUpset=null;
	// 私信
	private ImageView ivPriMsg=null;
	// 关注
	private ImageView ivAttetion=null;
	// 减重信息
	private MarqueeTextView mtvWeightInfo=null;
	private MarqueeTextView mtvCurrentWeight=null;
	// 详细信息 0, 关注 1, 粉丝 2,
	private int detailsIndex=-1;
	private TextView tvDetails=null;
	
	/**
	 * Lets onStart apply the enter transition only once per instance, not on every return to the
	 * foreground.
	 */
	private boolean doAnimi=false;
	// 动态
	private FriendsRoomTrendsFragment friendsTrendsFragment  = null;
	// 详细资料
	private FriendsRoomDetailsFragment friendsDetailsFragemnt= null;
	// 关注
	private FriendsRoomAttentionFragment friendsAttentionFragment   = null;
	// 粉丝
	private FriendsRoomFansFragment friendsFansFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_room_details);
		mContext=this;
		mHandler=new MyHandler();
		// Null when the caller used the uid overload of LaunchSelf; the uid is then read from the
		// "uid" extra instead.
		mInfo=(DataUserInfo)this.getIntent().getSerializableExtra("info");
		// 初始化下部菜单
		llDetailsMenu = (LinearLayout) findViewById(R.id.ll_friends_room_bottom_menu_bottom);
		llDetailsMenu.setVisibility(View.GONE);
		// 更多
		llMore=(LinearLayout) findViewById(R.id.ll_friend_topmenu_more);
		llMore.setOnClickListener(this);
		tvMore=(TextView) findViewById(R.id.tv_friend_topmenu_more);
		ivMore=(ImageView) findViewById(R.id.iv_friend_topmenu_more);
		ivUpset = (ImageView) findViewById(R.id.iv_friend_room_upset);
		ivUpset.setOnClickListener(this);
		llUpset = (LinearLayout) findViewById(R.id.ll_friend_room_upset);
		// 私信
		ivPriMsg=(ImageView) findViewById(R.id.iv_friend_room_primsg);
		ivPriMsg.setOnClickListener(this);
		// 关注
		ivAttetion=(ImageView) findViewById(R.id.iv_friend_attention);
		ivAttetion.setOnClickListener(this);
		
		// 头像
		mHeadImg=(ImageView) findViewById(R.id.iv_friend_room_header_container);
		// 昵称
		mNickNameText=(TextView) findViewById(R.id.tv_friend_room_nickname);
		// 誓言
		mOathText=(TextView) findViewById(R.id.tv_friends_weight_word);
		// 关注
		mAttentionText=(TextView) findViewById(R.id.tv_friends_room_bottom_menu_bottom_attetion);
		mAttentionText.setOnClickListener(this);
		// 粉丝
		mFansText= (TextView) findViewById(R.id.tv_friends_room_bottom_menu_bottom_fans);
		mFansText.setOnClickListener(this);
		// 减重信息
		mtvWeightInfo = (MarqueeTextView) findViewById(R.id.mtv_friends_room_st_weight);
		// 当前体重
		mtvCurrentWeight=(MarqueeTextView) findViewById(R.id.mtv_friends_room_current_weight);
		// 详细信息
		tvDetails=(TextView) findViewById(R.id.tv_friends_room_bottom_menu_bottom_details);
		tvDetails.setOnClickListener(this);
		//==判断是否自己
		if(mInfo!=null){
			mUid=""+mInfo.mUid;
		}else{
			mUid=this.getIntent().getStringExtra("uid");
		}
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		// The match is by string, so the ids must be formatted alike: a mUid of "123" matches a
		// config uid of "123".
		if(mUid.equals(cfg.getUid())){
			isMe=true;
		}
		if(isMe){
			llUpset.setVisibility(View.GONE);
			ivPriMsg.setVisibility(View.GONE);
			ivAttetion.setVisibility(View.GONE);
		}
		//==初始化fragment
		// 动态
		friendsTrendsFragment  = new FriendsRoomTrendsFragment();
		Bundle uidBundel=new Bundle();
		// Integer.parseInt throws NumberFormatException if mUid is not numeric, which would stop
		// onCreate here.
		uidBundel.putInt("uid", Integer.parseInt(mUid));
		friendsTrendsFragment.setArguments(uidBundel);
		// The replace is committed with state loss allowed, and the hide in the next transaction
		// is queued after it, so the fragment is added before it is hidden.
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_fragment_trends, friendsTrendsFragment).commitAllowingStateLoss();
		// 详细信息
		friendsDetailsFragemnt = new FriendsRoomDetailsFragment();
		Bundle uidBundel2=new Bundle();
		uidBundel2.putInt("uid", Integer.parseInt(mUid));
		friendsDetailsFragemnt.setArguments(uidBundel2);
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_fragment_details, friendsDetailsFragemnt).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().hide(friendsDetailsFragemnt).commit();
		// 关注
		friendsAttentionFragment = new FriendsRoomAttentionFragment();
		Bundle uidBundel3=new Bundle();
		uidBundel3.putInt("uid", Integer.parseInt(mUid));
		// type 1 tells the shared list fragment to load followed users; the fans fragment below
		// gets type 0.
		uidBundel3.putInt("type", 1);
		friendsAttentionFragment.setArguments(uidBundel3);
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_fragment_attention, friendsAttentionFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().hide(friendsAttentionFragment).commit();
		
		// 粉丝
		friendsFansFragment = new FriendsRoomFansFragment();
		Bundle uidBundel4=new Bundle();
		uidBundel4.putInt("uid", Integer.parseInt(mUid));
		uidBundel4.putInt("type", 0);
		friendsFansFragment.setArguments(uidBundel4);
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_fagment_fans, friendsFansFragment).commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().hide(friendsFansFragment).commit();
				
		// Leaves only the trends fragment visible at start, so the bottom menu begins closed.
		backToFriendTrrends();
		// 获取信息
		ProtocolUserInfoGet.ActionGetTrendsUserInfo(mContext, mUid, new ProtocolUserInfoGet.TrendsUserInfoGetListener(){
			@Override
			public void onFinish(final Serializable body) {
				mHandler. post(new Runnable(){
					@Override
					public void run() {
						// Replaces any intent-supplied info with the server copy, so
						// updateUserInfo reads the same object through both info and mInfo.
						mInfo=((DataUserInfo)body);
						updateUserInfo(mInfo);
					}});
			}
			@Override
			public void onError(final int errorCode, final String errorMsg) {
				handleError(errorCode,errorMsg);
			}});
	}
	
	/**
	 * 动态
	 */
	private void backToFriendTrrends(){
		getSupportFragmentManager().beginTransaction().hide(friendsFansFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsDetailsFragemnt).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsAttentionFragment).commit();
		getSupportFragmentManager().beginTransaction().show(friendsTrendsFragment).commit();
	}
	
	/**
	 * 详细信息
	 * 
	 */
	private void backToFriendDetails(){
		getSupportFragmentManager().beginTransaction().hide(friendsFansFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsAttentionFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsTrendsFragment).commit();
		getSupportFragmentManager().beginTransaction().show(friendsDetailsFragemnt).commit();
		// 上传行为分析
		Staticstics.watchUserDetails(this);
		
		mAttentionText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		mFansText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		tvDetails.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_pressed);
	}
	/**
	 * 关注
	 * 
	 */
	private void backToFriendAttetion(){
		getSupportFragmentManager().beginTransaction().hide(friendsFansFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsTrendsFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsDetailsFragemnt).commit();
		getSupportFragmentManager().beginTransaction().show(friendsAttentionFragment).commit();
		
		tvDetails.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		mFansText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		mAttentionText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_pressed);
	}
	/**
	 * 粉丝
	 * 
	 */
	private void backToFriendFans(){
		getSupportFragmentManager().beginTransaction().hide(friendsTrendsFragment).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsDetailsFragemnt).commit();
		getSupportFragmentManager().beginTransaction().hide(friendsAttentionFragment).commit();
		getSupportFragmentManager().beginTransaction().show(friendsFansFragment).commit();
		tvDetails.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		mAttentionText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_unpress);
		mFansText.setBackgroundResource(R.drawable.friends_room_topmenu_bottom_bg_pressed);
	}
	// 详细信息下部菜单的索引
	private void switchMenu() {
		switch (detailsIndex) {
		case 0:
			backToFriendDetails();
			break;
		case 1:
			backToFriendAttetion();
			break;
		case 2:
			backToFriendFans();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param info
	 */
	public static void LaunchSelf(Context context,DataUserInfo info){
		Intent intent=new Intent();
		intent.setClass(context, PersonalArchiveActivity.class);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}
	
	/**
	 * uid must be a numeric string; see mUid.
	 */
	public static void LaunchSelf(Context context,String uid){
		Intent intent=new Intent();
		intent.setClass(context,PersonalArchiveActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// All clicks are dropped while mInfo is null, i.e. until the profile request returns on a
		// uid launch.
		if(mInfo!=null){
			switch (v.getId()) {
			case R.id.iv_friend_room_primsg:
				// 私信
				DataTweet.UserModel user=new DataTweet.UserModel();
				user.mSuid=mInfo.mUid;
				user.mIconurl=mInfo.mIconUrl;
				user.mFaceurl=mInfo.mFaceurl;
				user.mNickName=mInfo.mNickname;
				ActivityTweetSession.LaunchSelf(mContext, user);
				break;
			case R.id.iv_friend_attention:
				// 关注
				if(0==mInfo.mAttention){
					AttentionAction(mContext,mHandler,mInfo.mUid,1,0);
					Staticstics.attention(getApplicationContext());
				}else{
					AttentionAction(mContext,mHandler,mInfo.mUid,0,0);
					Staticstics.cancelAttention(getApplicationContext());
				}
				break;
			case R.id.ll_friend_topmenu_more:
				// Opening the menu restores the last picked sub-tab through switchMenu; closing it
				// goes back to the trends pane without resetting detailsIndex.
				if(View.GONE==llDetailsMenu.getVisibility()){
					llDetailsMenu.setVisibility(View.VISIBLE);
					tvMore.setText("收起");
					ivMore.setImageResource(R.drawable.friend_room_more_down_arrow);
					switchMenu();
				}else{
					llDetailsMenu.setVisibility(View.GONE);
					tvMore.setText("更多");
					ivMore.setImageResource(R.drawable.friend_room_more_right_arrow);
					backToFriendTrrends();
				}
				break;
			case R.id.tv_friends_room_bottom_menu_bottom_details:
				detailsIndex=0;
				backToFriendDetails();
				break;
			case R.id.tv_friends_room_bottom_menu_bottom_attetion:
				detailsIndex=1;
				backToFriendAttetion();
				break;
			case R.id.tv_friends_room_bottom_menu_bottom_fans:
				detailsIndex=2;
				backToFriendFans();
				break;
			case R.id.iv_friend_room_upset:
				ActivityUpsetMenu.LaunchSelf(this,Integer.parseInt(mUid));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// 关注
		int acount=0;
		if(mInfo!=null){
			acount=mInfo.mAttenCount;
		}
		if(mAttentionText!=null){
			mAttentionText.setText("关注("+acount+")");
		}
		// 粉丝
		int i=0;
		if(mInfo!=null){
			i=mInfo.mFansCount;
		}
		if(mFansText!=null){
			mFansText.setText("粉丝("+i+")");
		}
		if(!doAnimi){
			doAnimi=true;
			overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
		}
	}
	
	@Override
	public void finish(){
		super.finish();
		// Plays the reverse of the enter transition from onStart.
		overridePendingTransition(R.drawable.aishou_left_in, R.drawable.aishou_right_out);
	}
	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Sends the follow request and turns its result into a message for handler. Type 1 with live 0
	 * gives 10, type 1 with any other live gives 11, and any other type gives 12. A null handler
	 * skips the message, and onError is empty, so a failed request leaves the UI unchanged.
	 */
	public void AttentionAction(Context context,final Handler handler,int uid,int type, int live){
		ProtocolAttentionOperation.ActionAttentionOperation(context, uid, type, live, new ProtocolAttentionOperation.AttentionOperationListener(){
			@Override
			public void onFinish(final int type, final int live, int score) {
				if(handler != null){
					Message msg = handler.obtainMessage();
					if(type == 1){
						// 关注
						if(live==0){
							// 未关注
							msg.what=10;
						}else{
							// 已经关注
							msg.what=11;
						}
					}else{
						// 取消关注
						msg.what=12;
					}
					msg.sendToTarget();
				}
			}
			@Override
			public void onError(int errorCode, String errorMsg,final int type, final int live) {
			}
		});
	}
	
	/**
	 * Runs on the main thread. Codes 10 and 11 fall through to one branch that marks the user as
	 * followed and adds one fan. Code 12 marks unfollowed and subtracts one. The stored count may
	 * go below zero, but the text clamps it: 0 fans and an unfollow store -1 and show 0.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 未关注
			case 11:
				// 已经关注
				mInfo.mAttention=1;
				ivAttetion.setImageResource(R.drawable.btn_attention_cancel_selector);
				int fcount=mInfo.mFansCount+1;
				mInfo.mFansCount=fcount;
				if(mFansText!=null){
					mFansText.setText("粉丝("+fcount+")");
					mFansText.invalidate();
				}
				
				break;
			case 12:
				// 取消
				mInfo.mAttention=0;
				ivAttetion.setImageResource(R.drawable.btn_attention_add_selector);
				int cCount=mInfo.mFansCount-1;
				mInfo.mFansCount=cCount;
				// The clamp affects only the displayed number; mInfo.mFansCount keeps the raw
				// result.
				if(cCount<=0){
					cCount=0;
				}
				if(mFansText!=null){
					mFansText.setText("粉丝("+cCount+")");
					mFansText.invalidate();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 更新用户信息
	 * @param info 用户信息
	 */
	private void updateUserInfo(DataUserInfo info){
		// 更新头像，从网络加载
		ImageLoader.getInstance().displayImage(info.mIconUrl, mHeadImg, soltelorApplication.options,new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				// The loader callback may not be on the main thread, so the bitmap is set through
				// refreshUi; a null bitmap leaves the current image.
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						if(loadedImage != null){
							mHeadImg.setImageBitmap(loadedImage);
						}
					}});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}});
		// 昵称
		mNickNameText.setText(info.mNickname);
		// 誓言
		mOathText.setText(info.mInfo==null?"还没有宣言":info.mInfo);
		// 关注
		if(info.mAttention==1){
			// 已经关注
			ivAttetion.setImageResource(R.drawable.btn_attention_cancel_selector);
		}else{
			// 未关注
			ivAttetion.setImageResource(R.drawable.btn_attention_add_selector);
		}
		// 关注
		int acount=0;
		// Reads mInfo rather than info; the two are the same object when called from the profile
		// callback in onCreate.
		if(mInfo!=null){
			acount=mInfo.mAttenCount;
		}
		if(mAttentionText!=null){
			mAttentionText.setText("关注("+acount+")");
		}
		// 粉丝
		int i=0;
		if(mInfo!=null){
			i=mInfo.mFansCount;
		}
		if(mFansText!=null){
			mFansText.setText("粉丝("+i+")");
		}
		if(mInfo!=null){
			// 设置体重信息
			if(0.0!=mInfo.initWeight && 0.0!=mInfo.targetWeight){
				mtvWeightInfo.setText(mInfo.initWeight+"KG-->"+mInfo.targetWeight+"KG");
			}
			if(0.0!=mInfo.currentWeight){
				mtvCurrentWeight.setText("当前体重:"+mInfo.currentWeight+"KG");
			}
		}
	}
	/**
	 * 错误处理
	 * @param errorCode 错误码
	 * @param errorMsg  错误消息
	 */
	protected void handleError(final int errorCode, final String errorMsg){
		// Posts to refreshUi so the toast is shown on the UI thread whatever thread the error
		// comes from. Response errors, server messages and unknown codes show the server's
		// errorMsg; the other codes show fixed text.
		refreshUi.post(new Runnable(){
			@Override
			public void run() {
				switch(errorCode){
				case HConst.falg_what_net_work_timeout:
					Toast.makeText(getApplicationContext(),"网络连接超时",Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_what_net_work_connect_err:
					Toast.makeText(getApplicationContext(),"网络连接错误",Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_what_net_work_response_err:
					Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_what_net_work_json_parse_err:
					Toast.makeText(getApplicationContext(),"数据解析错误",Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_what_net_work_exception:
					Toast.makeText(getApplicationContext(),"网络操作异常",Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_server_msg:
					Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_LONG).show();
					break;
				case HConst.falg_what_net_work_response_failed:
					Toast.makeText(getApplicationContext(),"网络不给力!",Toast.LENGTH_LONG).show();
					break;
				default:
					// 其他错误
					Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_LONG).show();
					break;
				}
			 }});
	}

}
