/*
 * Lists trend notifications of one kind, chosen by the "type" extra, which also sets the title for
 * values 2 and 3. Pages come from ProtocolTrendsMyListGet, and the rows live in an ArrayList
 * shared with TrendsListAdapter. A pull-down or reload sends start id 0 and replaces the rows, and
 * a pull-up sends the last row's mId and appends. Results are applied in a Runnable posted to
 * refreshUi, and FreshComplete then posts the adapter notify and dialog dismissal. Tapping a row
 * opens TrendsDetailActivity with a copy whose id is taken from the item's mPid.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolTrendsMyListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageNoticeTrends extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private Context mContext = null;
	
	private ArrayList<TrendsModel> mTrendsListData = null;
	private TextView mTrendsTitle = null;
	
	private PullToRefreshView mPullRefreshListView = null;
	private TrendsListAdapter mTrendsListAdapter = null;
	private ListView lvContainer = null;
	private int hasNext = 0;//是否有搞来更多的文章
	private RelativeLayout freshBtnLayout = null;
	/**
	 * Shown after a successful load leaves no rows, and hidden as soon as any row exists.
	 */
	RelativeLayout rllNothingTrendsContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_message_notice_trends);
		
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
		// Read once and captured by both refresh listeners. A missing extra gives 0, and any value
		// other than 2 or 3 keeps the title from the layout.
		final int type = this.getIntent().getIntExtra("type", 0);
		
		mTrendsTitle = (TextView) findViewById(R.id.msg_notice_trends_title_textview);
		switch(type)
		{
		case 2:
			mTrendsTitle.setText("评论我的");
			break;
		case 3:
			mTrendsTitle.setText("转发我的");
			break;
		}
		
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.msg_notice_trends_pull_refresh_list);
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				GetTrendsList(type,true);
			}
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The toast does not stop the pull-up. GetTrendsList is still called with the last
				// row's mId.
				if (hasNext == 0){
					refreshUi.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					});
				}
				GetTrendsList(type,false);
			}
		});
		
		
		// This list is shared with the adapter, so it must be mutated in place and never
		// reassigned.
		mTrendsListData = new ArrayList<TrendsModel>();
		mTrendsListAdapter = new TrendsListAdapter(mContext,refreshUi,mTrendsListData);
		
		lvContainer = (ListView) findViewById(R.id.msg_notice_trends_trends_container);
		lvContainer.setAdapter(mTrendsListAdapter);
		lvContainer.setOnItemClickListener(this);
		
		freshBtnLayout = (RelativeLayout) findViewById(R.id.reload_field);
		Button realodBtn = (Button)findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		
		
		// onCreate makes no direct GetTrendsList call. The dialog shown here is dismissed only
		// through FreshComplete.
		showLoadingDialog();
		mPullRefreshListView.headerRefreshing();
	}
	
	public static void LaunchSelf(Context context,int type) {
		Intent intent = new Intent();
		intent.setClass(context, MessageNoticeTrends.class);
		// "type" is the key that onCreate and the reload button read back.
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	public static void LaunchNewTask(Context context,int type) {
		Intent intent = new Intent();
		intent.setClass(context, MessageNoticeTrends.class);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.realod_btn){
			// Reads the type again from the launch intent, which gives the same value the refresh
			// listeners captured.
			int type = getIntent().getIntExtra("type", 0);
			GetTrendsList(type,true);
		}else if(v.getId() == R.id.iv_back){
			finish();
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(position);
		
		// The detail screen gets a new model, not the list item. Its mId comes from the item's
		// mPid, the listed fields are copied, and every other field keeps TrendsModel's defaults.
		TrendsModel nModel = new TrendsModel();
		nModel.mId = model.mPid;
		nModel.mContent = model.mContent;
		nModel.mUser = model.mUser;
		nModel.mFCount = model.mFCount;
		nModel.mIconUrl = model.mIconUrl;
		nModel.mImgUrl = model.mImgUrl;
		nModel.mRCount = model.mRCount;
		nModel.mTime = model.mTime;
		nModel.mTrendsForward = model.mTrendsForward;
		
		TrendsDetailActivity.LaunchSelf(this, nModel);
	}
	
	/**
	 * Sets up the paging cursor and fixed page size. For example, if the last row has mId 812, a
	 * pull-up requests start 812 with count 300, while a fresh load requests start 0 with count
	 * 300.
	 */
	private void GetTrendsList(final int type, boolean fresh){
		freshBtnLayout.setVisibility(View.GONE);
		int startId = 0;
		int count = 300;
		if (mTrendsListData.size() > 0 && fresh == false){
			startId = mTrendsListData.get(mTrendsListData.size()-1).mId;
		}
		
		final int tStartId = startId;
		final int tCount = count;
		
		// fresh goes to the protocol call and comes back in onFinish, so whether to clear depends
		// on the request this reply belongs to.
		ProtocolTrendsMyListGet.ActionTrendsMyListGet(mContext, type, tStartId, tCount, fresh, new ProtocolTrendsMyListGet.TrendsMyListGetListener() {
			
			@Override
			public void onFinish(final Serializable body,final boolean fresh) {
				// The list is changed inside this posted Runnable, and FreshComplete is called
				// only after the post. Its notifyDataSetChanged is therefore queued after the
				// change.
				MessageNoticeTrends.this.refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						if (fresh){
							mTrendsListData.clear();
						}
						// The body is cast to DataTrends. Its next value replaces hasNext, and its
						// mTrendsList rows are appended.
						DataTrends trendsList = (DataTrends) body;
						hasNext = trendsList.next;
						mTrendsListData.addAll(trendsList.mTrendsList);
						// A fresh reply with no items clears the list, so both the reload area and
						// the empty-state container become visible.
						if (mTrendsListData.size() != 0) {
							freshBtnLayout.setVisibility(View.GONE);
						} else {
							freshBtnLayout.setVisibility(View.VISIBLE);
						}
						if (mTrendsListData.size() > 0) {
							rllNothingTrendsContainer.setVisibility(View.GONE);
						}else{
							rllNothingTrendsContainer.setVisibility(View.VISIBLE);
						}
					}
				});
				FreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// The error goes to BaseActivity's handler. The reload area appears only if there
				// are no rows, so a failed pull-up keeps the rows already shown.
				handleError(errorCode, errorMsg);
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						if (mTrendsListData.size() == 0) {
							freshBtnLayout.setVisibility(View.VISIBLE);
						}
					}
				});
				FreshComplete();
			}
		});
	}

	/**
	 * Each complete call is guarded on its own, so an exception from either one still lets the
	 * adapter refresh and the dialog close.
	 */
	private void FreshComplete(){
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
				mTrendsListAdapter.notifyDataSetChanged();
				dismissLoadingDialog();
			}
		});
	}
	
}
