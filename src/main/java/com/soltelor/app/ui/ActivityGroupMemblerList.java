/*
 * Lists a group's members with paging, taking the group id from a GroupInfo2Model extra or from a
 * bare int extra. A header pull reloads from page 0 and a footer pull asks for the next page while
 * the server's last reply reported more. Replies are merged into mListData, which the adapter
 * shares, inside a Runnable posted to refreshUi. When the full group info is present, the member
 * whose uid equals its suid is marked with type 1 before display. Tapping a row opens that
 * member's home page.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.weightloss.GroupInfo2Model;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.UserHomePageActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 小组成员列表
 *
 */
public class ActivityGroupMemblerList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Extra keys: each LaunchSelf overload writes one of them, and onCreate reads the info key
	 * first.
	 */
	private static final String GroupId_Data_Falg = "group_id";
	private static final String GroupInfo_Data_Falg = "group_info";
	
	private Context mContext = null;
	private TextView mMemberNum = null;
	private PullToRefreshView mPullToRefreshView = null;
	private ListView mListview = null;
	private GroupMemberItemAdapter mAdapter = null;
	private ArrayList<GroupMemberList.MemberData> mListData = null;
	/**
	 * Last mHasNext from the server; nonzero means a footer pull may request another page.
	 */
	private int mHasNext = 0;
	/**
	 * Zero-based page number sent with each request; raised for further pages and reset to 0 on a
	 * refresh.
	 */
	private int mNextPageIndex = 0;
	private  GroupInfo2Model mGroupInfo = null;
	private int mGroupId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		
		mContext = this;
		
		mGroupInfo = (GroupInfo2Model)getIntent().getSerializableExtra(GroupInfo_Data_Falg);
		
		//reset group id 
		if(mGroupInfo != null) {
			// Group info, when present, takes precedence over any int extra.
			mGroupId = mGroupInfo.id;
		} else {
			// Defaults to 0, which the refresh listeners treat as no group and only stop the
			// animations.
			mGroupId = getIntent().getIntExtra(GroupId_Data_Falg, 0);
		}
		
		//返回按键
		ImageView backImg = (ImageView) findViewById(R.id.group_member_list_back_field);
		backImg.setOnClickListener(this);
		
		//成员总数
		mMemberNum = (TextView) findViewById(R.id.group_member_count_text);
		
		//pulltorefresh
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_member_pull_to_refresh_listview);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				//发送网络请求刷新
				if(mGroupId != 0) {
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
				
				// With no more pages, a toast is shown and the footer animation stopped instead of
				// sending a request.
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
		mAdapter = new GroupMemberItemAdapter(mContext, refreshUi, mListData);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		
		//启动网络请求
		mPullToRefreshView.headerRefreshing();
	}

	public static void LaunchSelf(Context context, GroupInfo2Model model) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupMemblerList.class);
		intent.putExtra(GroupInfo_Data_Falg, model);
		context.startActivity(intent);
	}
	
	/**
	 * This overload casts context to Activity for the slide transition, so callers must pass an
	 * Activity; the model overload has no such need.
	 */
	public static void LaunchSelf(Context context, int gid) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupMemblerList.class);
		intent.putExtra(GroupId_Data_Falg, gid);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.group_member_list_back_field:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions outside the loaded data.
		if (position>=0 && position<mListData.size()) {
			GroupMemberList.MemberData info = mListData.get(position);
			DataUserInfo userInfo = new DataUserInfo();
			userInfo.mUid = info.mUid;
			userInfo.mNickname = info.mNickname;
			userInfo.mIconUrl = info.mIconurl;
			userInfo.mFaceurl = info.mFaceurl;
			userInfo.mInfo = info.mInfo;
			userInfo.mUtype = info.mType;

			// Only the uid and nickname are passed on to the home page.
			UserHomePageActivity.lauchSelf(mContext, userInfo.mUid, userInfo.mNickname);
		}
	}

	//=================================================================
	/**
	 * 获取小组成员列表
	 * 
	 * @param gid
	 * @param fresh
	 */
	private void GetMemberList(final int gid, final boolean fresh) {
		// Example: after a first load of 300 rows with mHasNext 1, a footer pull sees advanced
		// true and asks for page 1; a fresh load may also raise the index here, but the reset
		// below sets it back to 0.
		final boolean advanced = mListData.size() > 0 && mHasNext > 0;
		if (advanced) {
			mNextPageIndex++;
		} 
		
		if(fresh) {
			mHasNext = 0;
			mNextPageIndex = 0;
		}
		
		// Requests up to 300 members per page; the fresh flag comes back in onFinish and decides
		// replace or append.
		ProtocolGroupMemberListGet.ActionGetGroupMemberList(mContext, gid, null, mNextPageIndex, 300,
				fresh, new ProtocolGroupMemberListGet.GroupMemberListGetListener() {
			
			@Override
			public void onFinish(Serializable body, boolean fresh) {
				final GroupMemberList data = (GroupMemberList)body;
				
				// Without refreshUi no update is posted, so the list and animations are left as
				// they were.
				if(refreshUi != null) {
					//成功获取到数据，取消动画
					refreshUi.post(new Runnable() {
						
						@Override
						public void run() {
							mHasNext = data.mHasNext;
							mMemberNum.setText("小组成员" + data.mTotalNum + "人");
							// A refresh replaces the rows; a further page is appended after the
							// existing ones.
							if(fresh) { mListData.clear(); }
							if(mGroupInfo != null) {//则判断组长，并且显示为组长
								for (int i = 0; i < data.mMemList.size(); i++) {
									GroupMemberList.MemberData member = data.mMemList.get(i);
									// A suid of 0 is skipped so members with uid 0 are not marked.
									if(member.mUid == mGroupInfo.suid && mGroupInfo.suid != 0) {
										member.mType = 1;
									}
								}
							}
							mListData.addAll(data.mMemList);
							mAdapter.notifyDataSetChanged();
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
		// Stops both animations whichever one started the load, ignoring any exception from either
		// call.
		try{mPullToRefreshView.onHeaderRefreshComplete();} catch(Exception e){}
		try{mPullToRefreshView.onFooterRefreshComplete();} catch(Exception e){}
	}

}
