/*
 * Drives a group sign-in screen: a list of members who have signed in, topped by a header that
 * shows either a sign-in button or a signed-in summary with the streak days and rate. Member lists
 * load page by page through ProtocolGroupSignInListGet, and each result is posted to refreshUi and
 * then sent to mHandler, which picks the header state from the server's ischeckin flag. Tapping
 * the sign-in button calls ProtocolGroupSignIn, caches the date, days and rate per account uid in
 * SharedUtil, reports the task through TaskService and reloads the list from the first page.
 * mMaxid and mTrendNext carry the paging cursor and the more-pages flag between loads.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.model.protocol.ProtocolGroupSignIn;
import com.soltelor.app.model.protocol.ProtocolGroupSignInListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityGroupMemberSignIn extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Intent extra key for the group id, read back in onCreate.
	 */
	private static final String GroupId_Data_Falg = "group_id";
	
	/**
	 * 启动小组签到界面
	 */
	public static void LaunchSelf(Context context,int gid)
	{
		// The context is cast to Activity for the transition, so callers must pass an Activity.
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupMemberSignIn.class);
		intent.putExtra(GroupId_Data_Falg, gid);
		
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	/**
	 * Paging cursor and flag: mMaxid is the id of the last loaded member (0 means first page), and
	 * mTrendNext equal to 1 means the server reported more pages.
	 */
	private Context mContext = null;
	private GroupMemberSignInItemAdapter mAdapter = null;
	private ArrayList<GroupSignInDataModel.SignDataModel> mListData = null;
	private int mGroupId = 0;
	private int taskId;
	
	private Button mSignBtn = null;
	private ListView lvContainer = null;
	View mHeadView;
	View mFootView;
	View mLoadingView;
	int mMaxid = 0;
	int mTrendNext = 0;
	
	GifView gf1;
	Button btCheckinSucc;
	TextView tvSign;
	ViewGroup vgEmpty,vgSign,vgSignSuc;
	/**
	 * Seconds left in the signed-in countdown driven by message 1.
	 */
	int mCheckinSec=0;
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
				// Sent after every list load, first page or not, so the header is re-chosen from
				// the latest server ischeckin; cached days and rate are used, not values from this
				// response.
				case  0:
					GroupSignInDataModel m = (GroupSignInDataModel) msg.obj;
					if(m!=null && m.ischeckin==1){
						LogUtils.d("ischeckin");
						showSignSucView(SharedUtil.getEverySignInDay(mContext, soltelorApplication.getInstance().getAccountBean().uid+""), SharedUtil.getEverySignInRate(mContext, soltelorApplication.getInstance().getAccountBean().uid+""),m.nowtime);
					}else{	
						LogUtils.d("not ischeckin");
						showSignView();
					}
					
					break;
					
				// Countdown tick: with mCheckinSec at 3 the label shows 3, 2 and 1 one second
				// apart, and on the next tick, at 0, the header switches back to the sign-in view.
				case 1:
					if(mCheckinSec==0){
						showSignView();
					}else{
						btCheckinSucc.setText("已签到 (" + mCheckinSec + "秒)");
						mCheckinSec--;
						mHandler.sendEmptyMessageDelayed(1, 1000);						
					}
					break;
			}
		};
	};
	

	public static void launch(Context context,int taskId) {

		Intent intent = new Intent(context,
				ActivityGroupMemberSignIn.class);
		intent.putExtra("taskId", taskId);
		// Nothing is started when taskId is 0 or less; this path sets no group id, so mGroupId
		// stays 0.
		if(taskId>0){
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.drawable.aishou_right_in, R.drawable.aishou_left_out);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_sign_in);
		mContext = this;
		
		// Either extra may be absent depending on which launcher was used; both default to 0.
		mGroupId = getIntent().getIntExtra(GroupId_Data_Falg, 0);
		taskId=getIntent().getIntExtra("taskId", 0);
		// Must run before showSignView or showSignSucView, which use the header views found here.
		initListView();		
		// A sign-in date cached for this uid that equals today shows the signed-in header at once,
		// before the server answers; an empty nowtime is passed since no server time is known yet.
		String lastSign = SharedUtil.getEverySignIn(mContext, soltelorApplication.getInstance().getAccountBean().uid+"");
		if(lastSign != null && lastSign.equals(DateFormatUtil.getCurrentData()))
		{
			showSignSucView(SharedUtil.getEverySignInDay(mContext, soltelorApplication.getInstance().getAccountBean().uid+""), SharedUtil.getEverySignInRate(mContext, soltelorApplication.getInstance().getAccountBean().uid+""),"");
		}
		else
		{
			showSignView();
		}		
		
		mPtTrend.setRefreshing();
		// mMaxid is still 0 here, so this loads the first page.
		GetSignInMemberList(mMaxid, true);		
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops pending countdown ticks so they do not touch views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void showSignView(){
		vgSign.setVisibility(View.VISIBLE);
		vgSignSuc.setVisibility(View.GONE);		
	}
	
	private void showSignSucView(int days,int rate,String nowtime){
		vgSign.setVisibility(View.GONE);
		vgSignSuc.setVisibility(View.VISIBLE);
		
		btCheckinSucc.setText("已签到");
		btCheckinSucc.setEnabled(false);
		String s = "你已经成功坚持了<font color='red'>" + days + "</font>天！超过了<font color='red'>" + rate +"%</font>的爱瘦姐妹";
		tvSign.setText(Html.fromHtml(s));
		
		// The countdown starts only when the returned seconds are nonzero and at most 300;
		// removing pending ticks first keeps a second call from running two countdowns at once.
		int sec=DateFormatUtil.getCheckinTime(nowtime);
		LogUtils.d("sec:"+sec);
		if (sec!=0&&sec<=300) {
			mCheckinSec=sec;
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(1);
		}
	}
	
	protected void showFooterView()
	{
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}
	
	protected void dismissFooterView()
	{
		// Hides both the progress bar and the failure label, leaving the footer empty.
		View progressbar = mFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);			
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}
	
	private void initListView()
	{
		mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
		lvContainer = mPtTrend.getRefreshableView();
		
		mHeadView = LayoutInflater.from(this).inflate(R.layout.view_group_checkin_header, null);
		// The header is added before setAdapter, and onItemClick subtracts its count from list
		// positions.
		lvContainer.addHeaderView(mHeadView);
		
		mListData = new ArrayList<GroupSignInDataModel.SignDataModel>();
		// The adapter shares mListData, so clearing or adding to that list followed by
		// notifyDataSetChanged updates the rows.
		mAdapter = new GroupMemberSignInItemAdapter(mContext, refreshUi,mListData);
		lvContainer.setAdapter(mAdapter);
		lvContainer.setOnItemClickListener(this);
		
		mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
		mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);	
		
		ImageView backImg = (ImageView) findViewById(R.id.group_member_sign_in_back_field);
		backImg.setOnClickListener(this);
		
		TextView signInPaper = (TextView) findViewById(R.id.group_member_sign_in_paper_btn);
		signInPaper.setOnClickListener(this);
		
		mSignBtn = (Button) mHeadView.findViewById(R.id.group_member_sign_in_pane_btn);
		mSignBtn.setOnClickListener(this);	
		vgSign = (ViewGroup) mHeadView.findViewById(R.id.vgSign);
		vgSignSuc = (ViewGroup) mHeadView.findViewById(R.id.vgSignSuc);
		tvSign = (TextView) mHeadView.findViewById(R.id.tvSign);
		btCheckinSucc = (Button) mHeadView.findViewById(R.id.btCheckinSucc);
		gf1 = (GifView) mHeadView.findViewById(R.id.iv_gif);
		
		mFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		lvContainer.addFooterView(mFootView);
		dismissFooterView();
		lvContainer.setOnItemClickListener(this);
		 
		vgEmpty=(ViewGroup) findViewById(R.id.vgEmpty);
	}
	
	private void setupLoadingView(PullToRefreshListView ptLv) {
		mLoadingView = View.inflate(this, R.layout.layout_sign_empty, null);
		ptLv.setEmptyView(mLoadingView);
	}
	
	private void setEmptyView(String err) {
		// Does nothing unless setupLoadingView has inflated mLoadingView.
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}
	
	PullToRefreshListView mPtTrend;
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.group_member_sign_in_back_field:
			finish();
			break;
			
		case R.id.group_member_sign_in_paper_btn:
			ActivityGroupMemberSignInPaper.LaunchSelf(mContext, mGroupId);
			break;
			
		case R.id.group_member_sign_in_pane_btn:
			// A uid above 0 is required; otherwise only a toast is shown.
			if(soltelorApplication.getInstance().getUid() > 0)
			{
				// The button is disabled until the request finishes, blocking repeat taps while it
				// runs.
				mSignBtn.setEnabled(false);
				showLoadingDialog();
				ProtocolGroupSignIn.ActionGroupSignIn(mContext, new ProtocolGroupSignIn.GroupSignInListener()
				{
					@Override
					public void onFinish(final Serializable body,int score) 
					{	
						refreshUi.post(new Runnable() {
							public void run() {
								dismissLoadingDialog();
								mSignBtn.setEnabled(true);
								GroupSignInDataModel.SignInResult result = (GroupSignInDataModel.SignInResult)body;
								// Caches today's date, total days and rate under the account uid,
								// which onCreate and message 0 read to rebuild the header.
								SharedUtil.setEverySignIn(mContext,DateFormatUtil.getCurrentData(), soltelorApplication.getInstance().getAccountBean().uid+"");
								SharedUtil.setEverySignInDay(mContext, result.mSumDay,soltelorApplication.getInstance().getAccountBean().uid+"");
								SharedUtil.setEverySignInRate(mContext, result.mRate,soltelorApplication.getInstance().getAccountBean().uid+"");
								
								showSignSucView(result.mSumDay, result.mRate,result.nowtime);
								
								userFinishTask(taskId);
								
								// Resetting the cursor to 0 reloads from the first page so the new
								// sign-in appears in the list.
								mMaxid = 0;
								GetSignInMemberList(mMaxid, true);
							}
						});
					}

					@Override
					public void onError(final int errorCode, final String errorMsg) 
					{
						LogUtils.d("errorCode:"+errorCode+" errorMsg:"+errorMsg);
						refreshUi.post(new Runnable() {
							public void run() {
								dismissLoadingDialog();
								mSignBtn.setEnabled(true);
							}
						});
						
						// Called on the callback's thread, not inside the posted runnable.
						handleError(errorCode, errorMsg);
					}
				});
			}
			else
			{
				Toast.makeText(this, "你暂时未加入小组", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions include the header views
		int index = position - lvContainer.getHeaderViewsCount();
		// The bound check also rejects footer clicks: with one header and three rows, the footer
		// is at position 4, giving index 3, which equals the size.
		if(index >= 0 && index < mListData.size()){
			UserHomePageActivity.lauchSelf(mContext, mListData.get(index).mUid, mListData.get(index).mName);
		}
		
	}
	
	PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Pull-to-refresh always restarts paging from the first page.
			mMaxid = 0;
			GetSignInMemberList(mMaxid, true);
		}
	};
	
	PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Paging is only tried once the list has rows, and only continues while the last
			// response set next to 1.
			if(mAdapter.getCount() > 0){
				if(1 == mTrendNext)
				{
					GetSignInMemberList(mMaxid, false);
				}
				else
				{
					showToast("没有更多了");
					dismissFooterView();
				}
			}
		}
	};
	
	private void GetSignInMemberList(int maxid,final boolean fresh) 
	{	
		ProtocolGroupSignInListGet.ActionGroupSignInListGet2(mContext, maxid, new ProtocolGroupSignInListGet.GroupSignInListGetListener() 
		{
			@Override
			public void onFinish(final Serializable body) 
			{	
				refreshUi.post(new Runnable() {
					public void run() {
						mPtTrend.onRefreshComplete();
						GroupSignInDataModel data = (GroupSignInDataModel)body;
						// A fresh load replaces the rows; a paging load appends to them.
						if(fresh)
						{
							mListData.clear();
						}
						
						mTrendNext = data.next;
						
						if(data.mList.size() > 0)
						{
							// The last row's id becomes the cursor for the next page request; an
							// empty page leaves the previous cursor unchanged.
							mMaxid = data.mList.get(data.mList.size()-1).mId;
						}
						
						mListData.addAll(data.mList);
						mAdapter.notifyDataSetChanged();
						// With no rows at all, the empty view and its message are shown.
						if(mListData.size()<=0){
							setEmptyView("哇塞，我可以成为第一个签到的人");
							vgEmpty.setVisibility(View.VISIBLE);
						}else{
							vgEmpty.setVisibility(View.GONE);
						}
						
						LogUtils.d("data.ischeckin:"+data.ischeckin);
						LogUtils.d("data.cnum:" + data.cnum);
						LogUtils.d("data.gnum:" + data.gnum);
						LogUtils.d("data.nowtime:" + data.nowtime);
						
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				});
				
			}

			@Override
			public void onError(int errorCode, final String errorMsg) 
			{
				LogUtils.d("errorCode:"+errorCode+" errorMsg:"+errorMsg);
				refreshUi.post(new Runnable() {
					public void run() {
						mPtTrend.onRefreshComplete();
					}
				});
				handleError(errorCode, errorMsg);
			}
		});
	}
	
	
	/**通知服务器用户完成了某个任务*/
	private void userFinishTask(final int taskId){
		TaskService.getInstance()
				.userFinishTask(mContext,soltelorApplication.getInstance().getUid(),taskId,
						new NetUtils.ILoadingListener() {
							@Override
							public void onLoadingStart() {
								LogUtils.d("--->Finish signIn start");
							}

							@Override
							public void onLoadingSuccess(int statusCode,
									JSONObject rawData) {
								// The task counts as done only on HTTP 200 with a body whose code
								// equals CODE_SUCCESS; then a broadcast with action
								// update_today_task is sent and the task's alarm is cleared.
								if (statusCode == 200 && rawData != null) {
									LogUtils.d("------>Finish signIn res:"+rawData);
									if (rawData.has("code")) {
										int code = rawData.optInt("code");
										if (code == SoltelorResponceCode.CODE_SUCCESS.value) {
											Intent intent = new Intent("update_today_task");
											sendBroadcast(intent);
											TaskService.getInstance().clearTaskAlarmClockNew(mContext, taskId, soltelorApplication.getInstance().getUid(), true);
										}
									}
								}

							}

							@Override
							public void onLoadingFailure(int statusCode,
									Throwable error, JSONObject rawData) {
								// Failures are only logged; the sign-in itself has already been
								// cached and shown.
								LogUtils.d("----->erro:"+statusCode+"   "+error);
								
							}

							@Override
							public void onLoadingFinish() {
								LogUtils.d("--->signIn Finish");
							}

							@Override
							public void onLoadingNoNetWork() {								
							}

						});
	}

}
