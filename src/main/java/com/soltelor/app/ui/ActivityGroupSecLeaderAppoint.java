/*
 * Lists group members for appointing a deputy leader, using the same paging as the member list: a
 * header pull reloads page 0, and a footer pull fetches the next page while the server reports
 * more. The group id comes only from the int extra, and 0 means no request is sent. When a reply
 * arrives while the page index is 0, the signed-in account's own entry is taken out before the
 * rows reach the shared list and adapter.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小组指定副组长
 *
 */
public class ActivityGroupSecLeaderAppoint extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * The int extra key written by LaunchSelf and read in onCreate.
	 */
	private static final String GroupId_Data_Falg = "group_id";
	
	private Context mContext = null;
	private PullToRefreshView mPullToRefreshView = null;
	private ListView mListview = null;
	private GroupSecLeaderAppointItemAdapter mAdapter = null;
	private ArrayList<GroupMemberList.MemberData> mListData = null;
	/**
	 * Last mHasNext from the server; nonzero allows a footer pull to request another page.
	 */
	private int mHasNext = 0;
	/**
	 * Zero-based page index; onFinish also checks it to decide whether to drop the current user's
	 * entry.
	 */
	private int mNextPageIndex = 0;
	private int mGroupId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_sec_leader_appoint);
		
		mContext = this;
		
		//reset group id 
		
			mGroupId = getIntent().getIntExtra(GroupId_Data_Falg, 0);
	
		
		//返回按键
		ImageView backImg = (ImageView) findViewById(R.id.group_sec_leader_back_field);
		backImg.setOnClickListener(this);
		
		//pulltorefresh
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_member_pull_to_refresh_listview);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				//发送网络请求刷新
				if(mGroupId != 0) {
					// Refresh is skipped when the id extra was missing and stayed 0.
					GetMemberList(mGroupId, true);
				} else {
					//没有小组id，消除刷新动画
					FinshLoading();
				}
			}
		});
		
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				
				// With no more pages, a toast is shown and loading stops without a request.
				if(mHasNext != 0) {
					//请求下一页数据
					if(mGroupId != 0) {
						GetMemberList(mGroupId, false);
					} else {
						//没有小组id，消除刷新动画
						FinshLoading();
					}
				} else {
					Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
					FinshLoading();
				}
			}
		});
		 
		//list
		mListview = (ListView) findViewById(R.id.group_member_listview);
		mListData = new ArrayList<GroupMemberList.MemberData>();
		// The adapter shares mListData, so changes to it are followed by notifyDataSetChanged.
		mAdapter = new GroupSecLeaderAppointItemAdapter(mContext, refreshUi, mListData);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		
		//启动网络请求
		mPullToRefreshView.headerRefreshing();
	}

	public static void LaunchSelf(Context context, int gid) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupSecLeaderAppoint.class);
		intent.putExtra(GroupId_Data_Falg, gid);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.group_sec_leader_back_field:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
	}

	//=================================================================
	/**
	 * 获取小组成员列表
	 * 
	 * @param gid
	 * @param fresh
	 */
	private void GetMemberList(final int gid, final boolean fresh) {
		// The index is raised only when rows exist and more pages were reported; a fresh load then
		// resets it to 0.
		final boolean advanced = mListData.size() > 0 && mHasNext > 0;
		if (advanced) {
			mNextPageIndex++;
		} 
		
		if(fresh) {
			mHasNext = 0;
			mNextPageIndex = 0;
		}
		
		ProtocolGroupMemberListGet.ActionGetGroupMemberList(mContext, gid, null, mNextPageIndex, 300,
				fresh, new ProtocolGroupMemberListGet.GroupMemberListGetListener() {
			
			@Override
			public void onFinish(Serializable body, boolean fresh) {
				final GroupMemberList data = (GroupMemberList)body;
				// The account uid and each member uid are compared as decimal strings.
				String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
				// Reads the page index at reply time, so only a reply that arrives while the index
				// is 0 has the user's entry removed.
				if(mNextPageIndex == 0) {  //第一次获取成员去掉自己
					// A null or empty member list skips the removal loop.
					if(data != null && data.mMemList.size() > 0) {
						for (int i = 0; i < data.mMemList.size(); i++) {
							GroupMemberList.MemberData member = data.mMemList.get(i);
							if(uid.equals(""+member.mUid)) {
								data.mMemList.remove(i);
							}
						}
					}
				}
				
				if(refreshUi != null) {
					//成功获取到数据，取消动画
					refreshUi.post(new Runnable() {
						
						@Override
						public void run() {
							// A null reply leaves the rows and mHasNext unchanged but still stops
							// the animations.
							if(data != null) {
								mHasNext = data.mHasNext;
								// A refresh replaces the rows; a further page is appended.
								if(fresh) { mListData.clear(); }
								mListData.addAll(data.mMemList);
								mAdapter.notifyDataSetChanged();
							}
							FinshLoading();
						}
					});
				}				
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				// A failed further page is requested again on the next footer pull.
				if (advanced && !fresh && mNextPageIndex > 0) {
					mNextPageIndex--;
				}
				// handleError runs before the animations are stopped on refreshUi.
				handleError(errorCode, errorMsg);
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						FinshLoading();	
					}
				});
			}
		});
	}

	//==================================
	private void FinshLoading() {
		// Ends both animations together, ignoring any exception from either call.
		try{mPullToRefreshView.onHeaderRefreshComplete();} catch(Exception e){}
		try{mPullToRefreshView.onFooterRefreshComplete();} catch(Exception e){}
	}

}
