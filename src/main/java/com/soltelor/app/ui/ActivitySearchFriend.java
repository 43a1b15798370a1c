/*
 * Searches for users by keyword and lists the results in pages. The search button stores keyWord
 * and starts a header refresh. A header pull loads the first page with maxid 0 and replaces the
 * list, and a footer pull appends a page using the mUid of the last result. Results live in
 * friends, which is shared with PeopleSearchAdapter, and tapping one opens UserHomePageActivity.
 * keyWord changes only when the search button is pressed, so later pulls reuse the last submitted
 * term.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolSearchAtNameListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.UserHomePageActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitySearchFriend extends BaseActivity  implements View.OnClickListener{

	private EditText mSearchEdit = null;
	private PullToRefreshView ptrContainer = null;
	private ListView lvContainer = null;
	private PeopleSearchAdapter adapter = null;
	/**
	 * Empty until the first search, so pulls before that only stop the indicators and show a
	 * toast.
	 */
	private String keyWord = "";
	/**
	 * Shared with the adapter; changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<DataAttention_Fans.FansSimpleInfo> friends = new ArrayList<DataAttention_Fans.FansSimpleInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySearchFriend.this.finish();
			}
		});
		ImageView searchBtn = (ImageView) findViewById(R.id.search_friend_btn_search);
		searchBtn.setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.search_friend_et_content);
		lvContainer = (ListView) findViewById(R.id.lv_searchfri_container);
		adapter = new PeopleSearchAdapter(this, refreshUi, friends);
		lvContainer.setAdapter(adapter);
		lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos is used directly as the adapter index.
				DataAttention_Fans.FansSimpleInfo info = (DataAttention_Fans.FansSimpleInfo) adapter.getItem(pos);
				UserHomePageActivity.lauchSelf(ActivitySearchFriend.this, info.mUid, info.mNickname);
			}
		});
		ptrContainer = (PullToRefreshView)findViewById(R.id.ptr_searchfri_pull_refresh_list);
		ptrContainer.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {	
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if(TextUtils.isEmpty(keyWord)) {
					resetPtr();
					showToast("请输入关键字");
				} else {
					// A fresh search always starts at maxid 0 and replaces the current results.
					getDateFromNetSynvc(0,true);
				}
			}
		});
		ptrContainer.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if(TextUtils.isEmpty(keyWord)) {
					resetPtr();
					showToast("请输入关键字");
				} else {
					// With no results yet there is nothing to page from, so the footer only stops
					// and sends no request.
					if(friends.size() > 0) {
						// The last entry's mUid is the paging value, e.g. if the last result has
						// uid 812 then 812 is sent as maxid.
						int maxId = friends.get(friends.size() - 1).mUid;
						getDateFromNetSynvc(maxId,false);
					} else {
						resetPtr();
					}
				}
			}
			});
	}

	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivitySearchFriend.class);
		context.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_friend_btn_search:
			// Not trimmed, and TextUtils.isEmpty treats "   " as non-empty, so spaces are searched
			// as typed.
			keyWord = mSearchEdit.getText().toString();
			if(TextUtils.isEmpty(keyWord)){
				showToast("请输入搜索关键词");
			}else{
				// The header listener performs the actual request, so a button search and a
				// pull-down follow the same path.
				ptrContainer.headerRefreshing();
			}
			break;
		}
	}
	private void getDateFromNetSynvc(int maxid,final boolean isfresh) {
		ProtocolSearchAtNameListGet.searchByName(getApplicationContext(), keyWord, maxid,300,new ProtocolSearchAtNameListGet.SearchByNameListGetListener() {
			@Override
			public void onFinish(final Serializable body) {
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						resetPtr();
						// A null body leaves the list unchanged and only shows a toast.
						if (body == null) {
							Toast.makeText(getApplicationContext(), "网络不给力!", Toast.LENGTH_SHORT).show();
						} else {
							DataAttention_Fans fans = (DataAttention_Fans) body;
							// friends is cleared only when the reply has entries, so a refresh
							// that finds nothing leaves the previous results on screen.
							if (fans.mFansList != null && fans.mFansList.size() > 0) {
								if(isfresh) {
									friends.clear();
								}
								friends.addAll(fans.mFansList);
								adapter.notifyDataSetChanged();
							} else {
								if(isfresh) {
									Toast.makeText(getApplicationContext(), "未搜索到任何数据,换关键词试试?", Toast.LENGTH_SHORT).show();
								} else {
									showToast("没有更多了");
								}
							}
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// resetPtr posts its own work, so it is safe to call straight from this callback;
				// handleError is called directly.
				resetPtr();
				handleError(errorCode, errorMsg);
			}
		});
	}
	/**
	 * The work is posted through refreshUi, and each complete call is wrapped in its own try so
	 * one failing does not skip the other.
	 */
	private void resetPtr() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					ptrContainer.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					ptrContainer.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}
	
}
