/*
 * Shows either a user's followers or the users they follow, and lets the owner of the list open
 * profiles or unfollow people. Each network load runs through GetAttentionList. Its callback posts
 * a Message to MyHandler, which stops the pull-to-refresh spinners, closes the loading dialog and
 * merges the page into mListData. mListData is the same list the MessageItemAdapter draws from, so
 * every change to it is followed by notifyDataSetChanged. The adapter reports a finished unfollow
 * back through the same handler with what set to 12.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolFansListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MessageFans_Attention extends BaseActivity implements  AdapterView.OnItemClickListener, View.OnClickListener{

	private Context mContext = null;
	private List<DataAttention_Fans.FansSimpleInfo> mListData = null;
	private PullToRefreshView mPullRefreshListView;
	private ListView mListView;
	private MessageItemAdapter mAdapter = null;
	
	/**
	 * True for the followers list; onCreate sets it to false for any other "type" extra, and it
	 * then picks which protocol GetAttentionList calls.
	 */
	private boolean mFansTag = true;
	
	private MyHandler mHandler = null;
	/**
	 * The mNext value of the last loaded page; 0 means the server has no further page, so the
	 * footer pull does not request one.
	 */
	private int mHasNext = 0;
	private ProgressDialog progressDialog = null;
	private RelativeLayout freshBtnLayout = null;
	private ImageView ivBack = null;
	/**
	 * The user whose list is shown, taken from the "uid" extra and defaulting to 1 when the extra
	 * is absent.
	 */
	int mUid = 1;
	RelativeLayout rllNothingTrendsContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new MyHandler();
		mUid = getIntent().getIntExtra("uid", 1);
		setContentView(R.layout.activity_message_myfans);
		this.rllNothingTrendsContainer = (RelativeLayout) this.findViewById(R.id.rll_nothing_trends);
		this.ivBack = (ImageView) findViewById(R.id.iv_back);
		this.ivBack.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.activity_message_myfans_title);
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.activity_message_myfans_pull_refresh_list);
		mPullRefreshListView.setOnFooterRefreshListener( new PullToRefreshView.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(PullToRefreshView view){
					// When there is nothing more to load, an empty message is still sent so the
					// handler stops the footer spinner and closes the dialog.
					if ( 0 == mHasNext ){
						Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
						Message msg = mHandler.obtainMessage();
						msg.sendToTarget();
					}else{
						// Paging uses the mId of the last row as the cursor: if the last item has
						// mId 57, the next request starts at 57 and the page is appended because
						// fresh is false.
						int startid = 0;
						if ( mListData.size() > 0 ){
							DataAttention_Fans.FansSimpleInfo lastItem = mListData.get(mListData.size()-1);
							startid = lastItem.mId ;
						}
						
						GetAttentionList(startid,false);
					}
				}
			});
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
		    @Override
		    public void onHeaderRefresh(PullToRefreshView view) {
		    	GetAttentionList(0,true);
		    }
		});
		String type = getIntent().getStringExtra("type");
		// A "type" of "0" selects the followers list; any other value selects the following list.
		if (type.equals("0")){
			titleText.setText("粉丝列表");
		}else{
			titleText.setText("关注列表");
			mFansTag = false;
		}
		
		mListData = new LinkedList<DataAttention_Fans.FansSimpleInfo> ();
		mAdapter = new MessageItemAdapter( mContext,mHandler,mListData);
		mAdapter.setFansType(mFansTag);
		// The unfollow icon is enabled only when the signed-in account is viewing its own list;
		// for another user's list it stays hidden.
		int uid = soltelorApplication.getInstance().getAccountBean().uid;
		if (uid == mUid){
			mAdapter.setAttentionType(true);
		}else{
			mAdapter.setAttentionType(false);
		}
		mListView = (ListView) findViewById(R.id.message_myfans_listview_container);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		

		progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading_dialog_tips));
		progressDialog.setCanceledOnTouchOutside(true);
		freshBtnLayout = (RelativeLayout)findViewById(R.id.reload_field);
		Button realodBtn = (Button)findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		
		// ProgressDialog.show has already displayed the dialog, so this only shows it again if it
		// is not showing.
		if ( progressDialog != null && ! progressDialog.isShowing() ){
			progressDialog.show();
		}
		GetAttentionList(0, true);
	}
	
	public static void launch(Context context, int uid, String type){
		Intent intent = new Intent();
		intent.setClass(context, MessageFans_Attention.class);
		intent.putExtra("uid", uid);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realod_btn:
			GetAttentionList(0, true); 
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Guards against a click on a position past the end of the data, such as a footer row,
		// which would make get throw.
		if (position < mListData.size() ){
			DataAttention_Fans.FansSimpleInfo model = mListData.get(position);
			UserHomePage1Activity.lauchSelf(mContext,model.mUid,model.mNickname,true);
		}
	}
	
	/**
	 * A startid of 0 with fresh true reloads from the top and replaces the list; a nonzero startid
	 * with fresh false appends the next page. Both branches ask for up to 300 items and hide the
	 * reload button before sending the request.
	 */
	private void GetAttentionList(int startid,final boolean fresh){
		this.freshBtnLayout.setVisibility(View.GONE);
		int uid = this.mUid;
		LogUtils.d("uid:" + this.mUid);
		if ( false == mFansTag ){
			ProtocolAttentionListGet.ActionGetAttentionList(mContext,uid,startid,300, -1,fresh,new ProtocolAttentionListGet.AttentionListGetListener() {
				@Override
				public void onFinish(Serializable body ,boolean fresh) {
					Message msg = mHandler.obtainMessage();
					msg.what = HConst.falg_what_net_work_response_ok;
					// The body and the fresh flag travel in the message bundle, so the list is
					// only changed on the handler's thread and not inside the network callback.
					msg.getData().putSerializable("body", body);
					msg.getData().putBoolean("fresh", fresh);
					msg.sendToTarget();
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					// The error message carries no what value, so the handler takes its default
					// branch.
					handleError(errorCode, errorMsg);
					Message msg = mHandler.obtainMessage();
					msg.sendToTarget();
				}
				
			});
		}else{
			ProtocolFansListGet.ActionGetFansList(mContext,uid,startid, 300,fresh,new ProtocolFansListGet.FansListGetListener() {
				
				@Override
				public void onFinish(Serializable body ,boolean fresh) {
					Message msg = mHandler.obtainMessage();
					msg.what = HConst.falg_what_net_work_response_ok;
					msg.getData().putSerializable("body", body);
					msg.getData().putBoolean("fresh", fresh);
					msg.sendToTarget();
					
					// After the followers list loads, this also broadcasts this action string, so
					// any receiver registered for it elsewhere in the app is told.
					Intent intent = new Intent("com.soltelor.app.aishou_ACTION_FRIENDS_CLEAR");
					mContext.sendBroadcast(intent);
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					handleError(errorCode, errorMsg);
					Message msg = mHandler.obtainMessage();
					msg.sendToTarget();
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Both spinners are stopped for every message, whichever pull started the load;
			// exceptions from the view are swallowed so the rest of the handling still runs.
			try {
				mPullRefreshListView.onHeaderRefreshComplete();
			} catch (Exception e) {
			}
			try {
				mPullRefreshListView.onFooterRefreshComplete();
			} catch (Exception e) {
			}
			if ( progressDialog != null && progressDialog.isShowing() ){
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case HConst.falg_what_net_work_response_ok:
				DataAttention_Fans attList = (DataAttention_Fans) msg.getData().getSerializable("body");
				boolean resh = msg.getData().getBoolean("fresh");
				// On a fresh load the old rows are cleared first, so a pull-down refresh replaces
				// the list instead of duplicating it.
				if ( resh ){
					mListData.clear();
				}
				mListData.addAll(attList.mFansList);
				mHasNext = attList.mNext;
				mAdapter.notifyDataSetChanged();
				if (mListData.size() != 0){
					freshBtnLayout.setVisibility(View.GONE);
					rllNothingTrendsContainer.setVisibility(View.GONE);
					
				}else{
					// An empty result shows the empty-state container instead of the reload
					// button.
					rllNothingTrendsContainer.setVisibility(View.VISIBLE);
				}
				break;
			// Sent by MessageItemAdapter after an unfollow succeeds; only the first row with a
			// matching mUid is removed, so a duplicated user keeps its later rows.
			case 12:
				Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
				int uid = msg.getData().getInt("uid");
				for (int i = 0; i < mListData.size();i++){
					DataAttention_Fans.FansSimpleInfo item = mListData.get(i);
					if (item.mUid == uid){
						mListData.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			default:
				//请求失败时将刷新按钮显示
				if (mListData.size() == 0){
					freshBtnLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

}
