/*
 * Hosts the group weight-loss page by placing one of three fragments in a single container: a
 * login fragment when signed out, a group intro when the stored personal gid is 0, or the group
 * feed otherwise. LoadingContentView makes that choice. It runs again whenever a registered
 * broadcast reports login, logout, joining, closing or a manager change, and whenever a user-info
 * refresh finds that the gid has changed. The receiver is registered in onCreate and removed in
 * onDestroyEvent.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBUserInfo;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.DestroyEvent;
import com.soltelor.app.ui.base.DisplayEvent;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.Serializable;

public class MainWeightlossTogetherFragmentActivity extends FragmentActivity implements
		DisplayEvent, DestroyEvent, View.OnClickListener
{
	private Context mContext = null;

	/**
	 * Created on the thread that builds the activity, so posted runnables run on the main thread,
	 * where the fragment transactions happen.
	 */
	private Handler refreshUi = new Handler();

	ConfigSolteLorSystem cfg = null;
	
	private FragmentWeightlossGroupIntro groupIntroFragment = null;
	private FragmentWeightlossTogether weightlossFragment = null;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if (action.equals("soltelor_broadcast_action_login_sucess")
					|| action.equals("soltelor_broadcast_action_logout"))
			{ // 退出登录，登录成功重启本页面
				LoadingContentView();
			}
			else if(action.equals("soltelor_broadcast_action_join_in_weightloss_group"))
			{
				LoadingContentView();
			}
			else if(action.equals("soltelor_broadcast_action_close_weightloss_group")
					|| action.equals("soltelor_broadcast_action_group_manager_changed"))
			{
				// For a closed group or a manager change, the main tab activity's sliding menu is
				// closed first if it is showing, and then the page is rebuilt.
				SlidingFragmentActivity instance = (SlidingFragmentActivity)MainTabActivity.mContext;
				if(instance.getSlidingMenu().isMenuShowing())
				{
					instance.toggle();
				}
				LoadingContentView();
			}
		}
	};
	
	/**
	 * Only a logged-in user triggers the server lookup; otherwise nothing happens.
	 */
	public void onSubResume()
	{
		if(ActivityLogin.isLogin(getApplicationContext())){
			GetUserInfo();
		}
	}
	
	private void GetUserInfo(){
		if (cfg == null)
		{
			cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		}
		if (cfg != null)
		{
			String uid = cfg.getUid();
			// The gid is read before the request is sent, so the reply is compared with the group
			// the user was in at that moment.
			final int oldGid = PersonalDataManager.getInstance(mContext).getPersonalData().gid;
			ProtocolUserInfoGet.ActionGetUserInfo(mContext, uid, new ProtocolUserInfoGet.UserInfoGetListener()
			{
				@Override
				public void onFinish(final Serializable body)
				{
					// The reply is handed to refreshUi so that the database writes and the
					// fragment swap below run on the main thread, whichever thread delivers the
					// reply.
					refreshUi.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(body != null)
							{
								DataPersonal personalData = (DataPersonal)body;
								// Nothing is rewritten when the gid is unchanged. On a change, the
								// stored user row is replaced, the manager reloads it by uid,
								// takes the new gid and saves. A gid of 0 also drops the locally
								// stored group info for this uid before the page is rebuilt.
								if(oldGid != personalData.gid){
								
									DBUserInfo.getInstance().delete("" + personalData.mUid);
									DBUserInfo.getInstance().insert(personalData);
									PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
									pDM.fitPersonalData(personalData.mUid);
									PersonalDataManager.getInstance(mContext).getPersonalData().gid = personalData.gid;
									pDM.SaveEx();
									
									if (personalData.gid == 0) 
									{// 被踢出圈子
										GroupDBManager.getInstance().deleteGroupInfo(cfg.getUid());
									}
									LoadingContentView();
									
								}
							}
						}
					});
				}

				// An error leaves the current page and the stored data as they are.
				@Override
				public void onError(final int errorCode, final String errorMsg)
				{

				}
			}, true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;

		// cfg must be set before LoadingContentView runs, because that method reads its login
		// state.
		cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		
		this.setContentView(R.layout.activity_main_weightloss_together);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("soltelor_broadcast_action_login_sucess"); // 登录成功
		filter.addAction("soltelor_broadcast_action_logout");	// 注销成功
		filter.addAction("soltelor_broadcast_action_join_in_weightloss_group");
		filter.addAction("soltelor_broadcast_action_close_weightloss_group");
		filter.addAction("soltelor_broadcast_action_group_manager_changed");
		registerReceiver(mBroadcastReceiver, filter);
		
		LoadingContentView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	
	
	
	private void LoadingContentView()
	{
		if(!getSupportFragmentManager().beginTransaction().isEmpty())
		{
			getSupportFragmentManager().popBackStack();
		}
		
		// Each branch calls replace on the same container, so the new fragment takes the previous
		// one's place. commitAllowingStateLoss lets the swap go through even when a broadcast
		// triggers it after the activity's state has been saved.
		if(!cfg.isLogin())
		{
			FragmentWeightlossLogin loginFragment = new FragmentWeightlossLogin();
			getSupportFragmentManager().beginTransaction().replace(R.id.main_weightloss_together_page, 
			loginFragment).commitAllowingStateLoss();
		}
		else 
		{
			Staticstics.togetherLogined(getApplicationContext());
			// A logged-in user with gid 0 counts as not being in a group and sees the intro; any
			// other gid shows the group feed.
			if(PersonalDataManager.getInstance(mContext).getPersonalData().gid == 0)
			{
				groupIntroFragment = new FragmentWeightlossGroupIntro();
				getSupportFragmentManager().beginTransaction().replace(R.id.main_weightloss_together_page, 
				        groupIntroFragment).commitAllowingStateLoss();
				Staticstics.togetherSquard(getApplicationContext());
			}
			else
			{
				Staticstics.togetherIntoTrends(getApplicationContext());
				weightlossFragment = new FragmentWeightlossTogether();
				getSupportFragmentManager().beginTransaction().replace(R.id.main_weightloss_together_page, 
						weightlossFragment).commitAllowingStateLoss();
			}
		}
		
	}
	
	
	@Override
	public void onDisplay()
	{
		
	}

	@Override
	public void onDestroyEvent()
	{
		// Exceptions from unregistering are ignored, such as the one thrown when the receiver is
		// not registered.
		try
		{
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override  
	protected void onPause()  
	{  
		super.onPause();  
		Staticstics.onPause(this);
	}  
	@Override  
	protected void onResume()  
	{  
		super.onResume();  
		Staticstics.onResume(this);
	}  
	@Override
	public void onTwiceClick()
	{
		// A repeated tap refreshes the feed only when that fragment exists and the user is still
		// logged in and in a group.
		if(null != weightlossFragment && mContext != null){
			if(cfg.isLogin() && PersonalDataManager.getInstance(mContext).getPersonalData().gid != 0)
		        weightlossFragment.refresh();
		}
	}
}
