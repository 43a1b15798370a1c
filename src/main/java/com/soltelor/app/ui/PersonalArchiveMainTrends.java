/*
 * Shows a paged list of one user's trends, with the user chosen by the "uid" intent extra. Tapping
 * a row opens TrendsDetailActivity for that row's model. A header pull reloads from id 0 and
 * replaces the rows. A footer pull continues from the last row's mId unless the last response's
 * next flag was 0. Network callbacks post their work to refreshUi, where the list is changed, the
 * adapter is notified and both refresh indicators are stopped.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonalArchiveMainTrends extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String Tag = PersonalArchiveMainTrends.class.getSimpleName();
	private Context mContext = null;
	private PullToRefreshView mPullRefreshListView = null; 
	private ArrayList<TrendsModel> mListData = null; 
	private ListView mListView = null; 
	private TrendsListAdapter mAdapter = null; 
	/**
	 * Next-page flag from the last successful response; 0 (also its starting value) makes a footer
	 * pull show "no more" instead of loading.
	 */
	private int mHasNext = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_archive_main_trends);
		mContext = this;
		
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.archive_trends_pull_refresh_list);
       mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
       {
				public void onFooterRefresh(PullToRefreshView view) {
				// No request is made in this branch, so the indicators must be stopped here or
				// they would keep spinning.
				if(mHasNext == 0){
					Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
					
					try {
						mPullRefreshListView.onHeaderRefreshComplete();
					} catch (Exception excep) {
						
					}
					try {
						mPullRefreshListView.onFooterRefreshComplete();
					} catch (Exception excep) {
						
					}
				}
				else{
					GetTrendsList(false);
				}
			}

		});
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			public void onHeaderRefresh(PullToRefreshView view) {
				GetTrendsList(true);
			}
        });
		mListData = new ArrayList<TrendsModel>();
		mAdapter = new TrendsListAdapter(mContext, refreshUi,mListData);
		mListView = (ListView) findViewById(R.id.archive_trends_container);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		this.GetTrendsList(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position, used to fetch the matching TrendsModel from the adapter.
		TrendsModel model = (TrendsModel) mAdapter.getItem(arg2);
		TrendsDetailActivity.LaunchSelf(this, model);
	}
	private void GetTrendsList(boolean fresh) {
		// The start id is the last row's mId, or 0 for an empty list, and fresh always forces it
		// to 0. Example: rows whose last mId is 512 give a footer request from 512 and a header
		// request from 0.
		int startId = 0;
		if (mListData.size() > 0) {
			TrendsModel modelLast = mListData.get(mListData.size() - 1);
			startId = modelLast.mId;
		}
		if (fresh) {
			startId = 0;
		}
		Intent it = PersonalArchiveMainTrends.this.getIntent();
		int uid = it.getIntExtra("uid", 0);
		// The request asks for 20 items, and fresh is handed back in onFinish to decide between
		// replacing and appending.
		ProtocolTrendsListGet.ActionPersonalTrendsListGet(mContext, uid, startId, 20, fresh, -1, 
				new ProtocolTrendsListGet.TrendsListGetListener() {
					
					@Override
					public void onFinish(Serializable body, int when ,boolean fresh) {
						// The callback body is posted to refreshUi so that list changes and
						// notifyDataSetChanged happen together on that handler's thread.
						refreshUi.post(new Runnable()
						{
							public void run() {
								// The clear runs before the null checks, so a fresh response
								// without a trends list leaves the list empty.
								if(fresh){
									mListData.clear();
								}
								DataTrends trendsList = (DataTrends)body;
								
								if(mListData != null && trendsList != null && trendsList.mTrendsList != null)
								{
									mListData.addAll(trendsList.mTrendsList);
									// mHasNext changes only when the response carries a list;
									// otherwise the previous flag stays in force.
									mHasNext = trendsList.next;
									mAdapter.notifyDataSetChanged();
								}
								try {
									mPullRefreshListView.onHeaderRefreshComplete();
								} catch (Exception excep) {
									
								}
								try {
									mPullRefreshListView.onFooterRefreshComplete();
								} catch (Exception excep) {
									
								}
							}
						});
					}
					
					@Override
					public void onError(int errorCode,String errorMsg,int when) {
						handleError(errorCode,errorMsg);
						// The error path only stops the indicators; rows already loaded stay as
						// they are.
						refreshUi.post(new Runnable()
						{
							public void run() {
								try {
									mPullRefreshListView.onHeaderRefreshComplete();
								} catch (Exception excep) {
									
								}
								try {
									mPullRefreshListView.onFooterRefreshComplete();
								} catch (Exception excep) {
									
								}
							}
						});
					}
				});
		
	}
}
