/*
 * Shows the friend-trends list for the configured user. On creation it reads cached trends from
 * the local database on a background thread and shows them if there are any; if there are none it
 * starts a pull-down refresh. Pull-down asks ProtocolTrendsListGet for the first page, and pull-up
 * asks for the page after the last loaded item's maxid, 20 items at a time. Each protocol callback
 * applies its list changes on the UI thread by posting to refreshUi. PullRefreshListViewComplete
 * ends both refresh indicators, shows the reload panel only when the list is empty, and dismisses
 * the loading dialog.
 */
package com.soltelor.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.TrendsDBManager;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendTrendsActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private Context mContext = null;
	/**
	 * Passed to mTrendsListAdapter at construction and never reassigned. It is only cleared and
	 * refilled, and every change is followed by notifyDataSetChanged, either directly or through
	 * PullRefreshListViewComplete.
	 */
	private ArrayList<TrendsModel> friendTrendsData = null;
	private ImageView mTrendsFreshBtn = null;
	private PullToRefreshView mPullRefreshListView = null;
	private TrendsListAdapter mTrendsListAdapter = null;
	private ListView lvContainer = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Reload panel. It becomes visible only when a refresh finishes with an empty list, and it is
	 * hidden when cached rows arrive or a request starts.
	 */
	private RelativeLayout freshBtnLayout = null;
	
	private ConfigSolteLorSystem cfg = null;

	/**
	 * Starts this screen from any context with no extras.
	 */
	public static void lauchSelft(Context context) {
		Intent intent = new Intent(context, FriendTrendsActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_trends);
		// The config supplies the uid used both for the cache query and for every network request.
		this.cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		mContext = this;
		mTrendsFreshBtn = (ImageView)this.findViewById(R.id.activity_main_trends_fresh_icon);
		mTrendsFreshBtn.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshView) this.findViewById(R.id.main_trends_pull_refresh_list);
		// 下拉刷新执行的方法
		// 设置下拉刷新的监听
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down passes fresh=true, so the request starts from id 0 and a non-empty
				// reply replaces the list.
				GetTrendsList(true);
			}
		});
		// 上拉加载更多执行的方法
		// 设置上拉刷新的监听
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up passes fresh=false, so the next page is requested after the last item's
				// maxid.
				GetTrendsList(false);
			}
		});
		// The dialog stays up until the cache load finds rows or a refresh completes. Touching
		// outside it cancels it early.
		progressDialog = ProgressDialog.show(mContext, null, mContext
				.getString(R.string.loading_dialog_tips));
		progressDialog.setCanceledOnTouchOutside(true);
		freshBtnLayout = (RelativeLayout) this.findViewById(R.id.reload_field);
		Button realodBtn = (Button) this.findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		friendTrendsData = new ArrayList<TrendsModel>();
		mTrendsListAdapter = new TrendsListAdapter(mContext, refreshUi,
				friendTrendsData);
		lvContainer = (ListView) this
				.findViewById(R.id.lv_trends_container);
		lvContainer.setAdapter(mTrendsListAdapter);
		//	给listview设置点击事件.
		lvContainer.setOnItemClickListener(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_TRENDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_DELETE_TRENDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS");
		if(null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		getCache();
	}
	
	/**
	 * Runs the database query off the main thread, then posts the UI work to refreshUi. If cached
	 * rows exist, they replace the list and no network request is made here. If there are none, a
	 * header refresh is started on the pull view, the same trigger the refresh icon and reload
	 * button use.
	 */
	private void getCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<TrendsModel> trends = TrendsDBManager.getInstance(
						).getFriendTrends(Integer.valueOf(cfg.getUid()));
				//展示缓存
				if (trends.size() > 0) {
					//处理缓存
					refreshUi.post(new Runnable() {

						@Override
						public void run() {
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							freshBtnLayout.setVisibility(View.GONE);
							friendTrendsData.clear();
							friendTrendsData.addAll(trends);
							mTrendsListAdapter.notifyDataSetChanged();
						}
					});

				} else {
					refreshUi.post(new Runnable() {
						@Override
						public void run() {
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// With an empty cache, a pull-down refresh is the only way the first
							// page gets loaded.
							mPullRefreshListView.headerRefreshing();
						}
					});
				}
			}
		}).start();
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
	public void onClick(View v) {
		// The top refresh icon and the reload button behave the same: each starts a header
		// refresh.
		switch (v.getId()) {
		case R.id.activity_main_trends_fresh_icon:
			mPullRefreshListView.headerRefreshing();
			break;
			case R.id.realod_btn:
				mPullRefreshListView.headerRefreshing();
				break;
		default:
			break;
		}
		
	}

	/**
	 * Users who are not logged in are sent to the login screen. Otherwise an item whose send is
	 * non-null with a nonzero status only shows a toast, and any other item opens its detail
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!ActivityLogin.isLogin(mContext))
			ActivityLogin.LaunchSelf(mContext);
		else{

			TrendsModel model = (TrendsModel) mTrendsListAdapter
					.getItem(position);
			//如果是正在发送中则显示toast
			if(model.send != null && model.send.status != 0){
				showToast("帖子还在发送中..请稍后再操作...");
				return;
			}
			TrendsDetailActivity.LaunchSelf(this, model);
		}
	}

	/**
	 * Requests 20 trends. For load-more, the cursor is the maxid of the last item in the list, or
	 * 0 if the list is empty; fresh forces 0. Example: with 20 items whose last has maxid 345,
	 * pull-up requests startId 345 and count 20, while pull-down requests startId 0.
	 */
	private void GetTrendsList(boolean fresh) {
		freshBtnLayout.setVisibility(View.GONE);
		int startId = 0;
		int count = 20;
		if (friendTrendsData.size() > 0) {
			TrendsModel model = friendTrendsData.get(friendTrendsData
					.size() - 1);
			startId = model.maxid;
		}
		if(fresh)
			startId = 0;
		final int tStartId = startId;
		final int tCount = count;
		ProtocolTrendsListGet.ActionFriendTrendsListGet(mContext,
				Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh,
				1, new ProtocolTrendsListGet.TrendsListGetListener() {

					@Override
					public void onFinish(final Serializable body, int watchType,
							final boolean fresh) {
						// List edits from the callback are posted to refreshUi so the list and
						// adapter are touched on the UI thread.
						refreshUi.post(new Runnable() {
							
							@Override
							public void run() {
								DataTrends trendsList = (DataTrends) body;
								// 如果返回的为空，且是第一页的话不清除缓存
								if(trendsList != null && trendsList.mTrendsList.size() >0){
									if(fresh){
										friendTrendsData.clear();
									}
								}
								freshBtnLayout.setVisibility(View.GONE);
								if (trendsList != null) {
									// On load-more nothing is cleared, so the new page is appended
									// after the existing rows.
									friendTrendsData.addAll(trendsList.mTrendsList);
								}
								//下拉刷新的时候
								if (fresh
										&& mTrendsListAdapter.getCount() > 0)
									lvContainer.smoothScrollToPosition(0);
								PullRefreshListViewComplete();
							}
						});


					}

					@Override
					public void onError(int errorCode, String errorMsg, int returnType) {
						// handleError runs inside the callback itself; only the refresh completion
						// is posted.
						handleError(errorCode, errorMsg);
						refreshUi.post(new Runnable() {
							
							@Override
							public void run() {
								PullRefreshListViewComplete();
							}
						});
					}
				});
	}
	
	/**
	 * Ends both header and footer refresh states whichever one started, ignoring any exception
	 * from either call so the steps after it still run.
	 */
	private void PullRefreshListViewComplete() {
		try {
			mPullRefreshListView.onHeaderRefreshComplete();
		} catch (Exception e) {
		}
		try {
			mPullRefreshListView.onFooterRefreshComplete();
		} catch (Exception e) {
		}
		freshBtnLayout.setVisibility(friendTrendsData.isEmpty() ? View.VISIBLE : View.GONE);
		mTrendsListAdapter.notifyDataSetChanged();
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
