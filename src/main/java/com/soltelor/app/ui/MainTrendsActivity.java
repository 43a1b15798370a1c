/*
 * Runs a community feed screen with four tabs: latest, my posts, collections and followed people,
 * selected by mCurrentMenuId 0, 1, 2 and 3. Each tab keeps six cached lists, one per watchType
 * category. switchCaheData points the single shared TrendsListAdapter at the list for the current
 * tab and category, filling it from TrendsDBManager when that list is empty. Pull-to-refresh calls
 * GetTrendsList, which asks the server for a page and merges the reply into the list for the
 * category that the reply echoes back. Local broadcasts drain the application's send and forward
 * queues, or delete a post. Each outgoing post first shows a placeholder keyed by send.localId,
 * which is replaced or removed when the server answers.
 */
package com.soltelor.app.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.trends.DataTrends.TrendsSend;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.TrendsDBManager;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends.DeleteTrendsListener;
import com.soltelor.app.model.protocol.ProtocolForward;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet.SurveryInfoSetListener;
import com.soltelor.app.model.protocol.ProtocolTrends;
import com.soltelor.app.model.protocol.ProtocolTrends.SendTrendsListener;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet.TrendsListGetListener;
import com.soltelor.app.model.protocol.ProtocolWeightTrends;
import com.soltelor.app.model.protocol.ProtocolWeightTrends.SendWeightTrendsListener;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.soltelor.app.ui.view.PullToRefreshView.OnHeaderRefreshListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

/**
 * The activity handles its own clicks. Both popups are built with this activity as their listener,
 * so their item ids, such as ll_trends_send_weight or ll_trends_watch_food, also arrive in onClick
 * next to the tab and overlay ids found in onCreate.
 */
public class MainTrendsActivity extends BaseActivity implements View.OnClickListener,
		OnItemClickListener {
	/**
	 * Holds this activity and is assigned in onCreate. It is the context for the login checks, the
	 * dialogs, the popups and the list requests made through ProtocolTrendsListGet.
	 */
	private Context mContext = null;
	// 动态
	// 最新动态(全部)
	private ArrayList<TrendsModel> allNewTrendsListData = null;
	/**
	 * Lists for the latest tab by category, with watchType 2 to 6 in declaration order weight,
	 * sports, body, know and food. sendTrends puts a new post into allNewTrendsListData and into
	 * the one list here that matches its type.
	 */
	private ArrayList<TrendsModel> weightNewTrendsListData = null;
	private ArrayList<TrendsModel> sportsNewTrendsListData = null;
	private ArrayList<TrendsModel> bodyNewTrendsListData = null;
	private ArrayList<TrendsModel> knowNewTrendsListData = null;
	private ArrayList<TrendsModel> foodNewTrendsListData = null;
	// 我的动态
	private ArrayList<TrendsModel> myallNewTrendsListData = null;
	/**
	 * Lists for the my-posts tab (mCurrentMenuId 1). getMyPageList and switchMyPageData fill them,
	 * and delete() removes a post from all six.
	 */
	private ArrayList<TrendsModel> myweightNewTrendsListData = null;
	private ArrayList<TrendsModel> mysportsNewTrendsListData = null;
	private ArrayList<TrendsModel> mybodyNewTrendsListData = null;
	private ArrayList<TrendsModel> myknowNewTrendsListData = null;
	private ArrayList<TrendsModel> myfoodNewTrendsListData = null;
	// 我的收藏
	private ArrayList<TrendsModel> allTrendsCollectListData = null;
	/**
	 * Lists for the collections tab (mCurrentMenuId 2). getMyColletionList and switchColletions
	 * fill them. getCache can also append DB rows to allTrendsCollectListData at startup.
	 */
	private ArrayList<TrendsModel> weightTrendsCollectListData = null;
	private ArrayList<TrendsModel> sportsTrendsCollectListData = null;
	private ArrayList<TrendsModel> bodyTrendsCollectListData = null;
	private ArrayList<TrendsModel> knowTrendsCollectListData = null;
	private ArrayList<TrendsModel> foodTrendsCollectListData = null;
	// 我的朋友
	private ArrayList<TrendsModel> allTrendsFriendsListData = null;
	/**
	 * Lists for the followed-people tab (mCurrentMenuId 3). getMyFriendsList and
	 * switchFirendsCache fill them.
	 */
	private ArrayList<TrendsModel> weightTrendsFriendsListData = null;
	private ArrayList<TrendsModel> sportsTrendsFriendsListData = null;
	private ArrayList<TrendsModel> bodyTrendsFriendsListData = null;
	private ArrayList<TrendsModel> knowTrendsFriendsListData = null;
	private ArrayList<TrendsModel> foodTrendsFriendsListData = null;

	/**
	 * Write icon. After a login check it opens popupSend at the bottom centre of the screen.
	 */
	private ImageView mNewTrendsBtn = null;
	private ImageView mTrendsFreshBtn = null;

	/**
	 * Header refresh reloads the first page (fresh is true, so startId is 0). Footer refresh asks
	 * for the page after the last item of the current list.
	 */
	private PullToRefreshView mPullRefreshListView = null;

	/**
	 * Popup offering the post types. Its weight, sports, feel and others items are handled in
	 * onClick.
	 */
	private PopupSendTrendsMenu popupSend = null;
	/**
	 * Anchor view for both popups. Tapping it after login opens the category dropdown.
	 */
	private LinearLayout mTrendsPopupField = null;

	/**
	 * Selected tab: 0 latest, 1 my posts, 2 collections, 3 followed people. The loaders compare
	 * against it before they touch the overlays or notify the adapter.
	 */
	private int mCurrentMenuId = 0;
	/**
	 * The one adapter behind lvContainer. setList swaps the list it renders, so each loader
	 * re-targets it only when the reply's category is still the one selected.
	 */
	private TrendsListAdapter mTrendsListAdapter = null;

	private ListView lvContainer = null;
	/**
	 * Shown as soon as the activity is created. getCache or PullRefreshListViewComplete dismisses
	 * it once the first data or the first network reply arrives.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Reload area that holds realod_btn. It is hidden whenever a request starts or finishes.
	 */
	private RelativeLayout freshBtnLayout = null;
	/**
	 * Source of the user id, which is parsed with Integer.valueOf for every DB query and list
	 * request. A uid that is not numeric throws NumberFormatException there.
	 */
	private ConfigSolteLorSystem cfg = null;

	/**
	 * Dropdown for choosing the watchType category. Its items set watchType and then call
	 * switchCaheData.
	 */
	private PopupTrendsWatchTypeMenu popupWatchType = null;

	/**
	 * The value 1 is never assigned. watchType is shared by all four tabs, so switching tab keeps
	 * the category that was chosen before.
	 */
	private int watchType = 0; // 0：所有 2：体重 3：饮食 4：运动 5：身体 6：知识
	// 默认是0

	private TextView tvTrendsNews = null; // 最新动态
	private TextView tvTrendsFriends = null; // 关注人圈
	private TextView tvTrendsMy = null; // 我的
	private TextView tvTrendsMycoll = null; // 我的收藏

	/**
	 * Empty-state overlay, made visible by setNothingVisible when a successful load leaves the
	 * shown list empty. Tapping ivNothing restarts the header refresh.
	 */
	private RelativeLayout rllNothingTrendsContainer = null;
	private ImageView ivNothing = null;

	/**
	 * Failure overlay, made visible by setFailedVisible only when a failed load leaves the list
	 * empty. If the list already has rows, the error goes to handleError instead.
	 */
	private RelativeLayout rllFailedTrendsContainer = null;
	private ImageView ivFailed = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView. Calling it after content is
		// added makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_trends);
		cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
		mContext = this;
		mNewTrendsBtn = (ImageView) findViewById(R.id.activity_main_trends_write_icon);
		mNewTrendsBtn.setOnClickListener(this);

		mTrendsFreshBtn = (ImageView) findViewById(R.id.activity_main_trends_fresh_icon);
		mTrendsFreshBtn.setOnClickListener(this);

		mTrendsPopupField = (LinearLayout) findViewById(R.id.activity_main_trends_popup_field);
		mTrendsPopupField.setOnClickListener(this);

		tvTrendsFriends = (TextView) findViewById(R.id.tv_trends_friends);
		tvTrendsFriends.setOnClickListener(this);

		tvTrendsMy = (TextView) findViewById(R.id.tv_trends_my);
		tvTrendsMy.setOnClickListener(this);

		tvTrendsMycoll = (TextView) findViewById(R.id.tv_trends_mycoll);
		tvTrendsMycoll.setOnClickListener(this);

		tvTrendsNews = (TextView) findViewById(R.id.tv_trends_new);
		tvTrendsNews.setOnClickListener(this);

		rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
		ivNothing = (ImageView) findViewById(R.id.iv_nothing_trends);
		ivNothing.setOnClickListener(this);

		rllFailedTrendsContainer = (RelativeLayout) findViewById(R.id.rll_fails_trends);
		ivFailed = (ImageView) findViewById(R.id.iv_fails_trends);
		ivFailed.setOnClickListener(this);

		// Both refresh listeners clear the empty and failed overlays before requesting, so a stale
		// overlay does not stay over the new results.
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.main_trends_pull_refresh_list);
		mPullRefreshListView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						rllFailedTrendsContainer.setVisibility(View.GONE);
						rllNothingTrendsContainer.setVisibility(View.GONE);
						GetTrendsList(mCurrentMenuId, true);
					}

				});

		// A footer load passes fresh as false, so GetTrendsList keeps startId as the id of the
		// last loaded item and the reply is appended instead of replacing the list.
		mPullRefreshListView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						rllFailedTrendsContainer.setVisibility(View.GONE);
						rllNothingTrendsContainer.setVisibility(View.GONE);
						GetTrendsList(mCurrentMenuId, false);
					}

				});
		// The dialog is shown at once, and touching outside it cancels it. It is dismissed later
		// from getCache's posted runnables or from PullRefreshListViewComplete.
		progressDialog = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.loading_dialog_tips));
		progressDialog.setCanceledOnTouchOutside(true);
		freshBtnLayout = (RelativeLayout) findViewById(R.id.reload_field);
		Button realodBtn = (Button) findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		// Both popups receive this activity as their listener and share mTrendsPopupField as their
		// anchor.
		popupSend = new PopupSendTrendsMenu(mContext, mTrendsPopupField, 0,
				this);
		popupWatchType = new PopupTrendsWatchTypeMenu(mContext,
				mTrendsPopupField, 0, this);
		
		// All 24 lists are created before the adapter, the receiver and getCache, because each of
		// these reads or appends to them.
		allNewTrendsListData = new ArrayList<TrendsModel>();
		sportsNewTrendsListData = new ArrayList<TrendsModel>();
		foodNewTrendsListData = new ArrayList<TrendsModel>();
		knowNewTrendsListData = new ArrayList<TrendsModel>();
		weightNewTrendsListData = new ArrayList<TrendsModel>();
		bodyNewTrendsListData = new ArrayList<TrendsModel>();

		myallNewTrendsListData = new ArrayList<TrendsModel>();
		mybodyNewTrendsListData = new ArrayList<TrendsModel>();
		myfoodNewTrendsListData = new ArrayList<TrendsModel>();
		myknowNewTrendsListData = new ArrayList<TrendsModel>();
		mysportsNewTrendsListData = new ArrayList<TrendsModel>();
		myweightNewTrendsListData = new ArrayList<TrendsModel>();

		allTrendsCollectListData = new ArrayList<TrendsModel>();
		bodyTrendsCollectListData = new ArrayList<TrendsModel>();
		foodTrendsCollectListData = new ArrayList<TrendsModel>();
		knowTrendsCollectListData = new ArrayList<TrendsModel>();
		sportsTrendsCollectListData = new ArrayList<TrendsModel>();
		weightTrendsCollectListData = new ArrayList<TrendsModel>();

		allTrendsFriendsListData = new ArrayList<TrendsModel>();
		bodyTrendsFriendsListData = new ArrayList<TrendsModel>();
		foodTrendsFriendsListData = new ArrayList<TrendsModel>();
		knowTrendsFriendsListData = new ArrayList<TrendsModel>();
		sportsTrendsFriendsListData = new ArrayList<TrendsModel>();
		weightTrendsFriendsListData = new ArrayList<TrendsModel>();

		// The adapter starts on allNewTrendsListData, which matches the initial mCurrentMenuId 0
		// and watchType 0.
		mTrendsListAdapter = new TrendsListAdapter(mContext, refreshUi,
				allNewTrendsListData);

		lvContainer = (ListView) findViewById(R.id.lv_trends_container);
		lvContainer.setAdapter(mTrendsListAdapter);
		lvContainer.setOnItemClickListener(this);
		// These four actions are dispatched in mBroadcastReceiver: send queued posts, send queued
		// forwards, delete a post by id, or unregister.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_TRENDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_DELETE_TRENDS");
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS");
		// Removes any earlier registration of this same receiver before registering it. Any
		// exception from this call is ignored.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
		// Shows the dialog again if it is not currently showing, before the cache load that will
		// dismiss it starts.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Marks the latest tab as selected and the other three with the normal selector
		// background, to match mCurrentMenuId 0.
		tvTrendsNews.setBackgroundResource(R.drawable.trends_title_pressed);
		tvTrendsMy.setBackgroundResource(R.drawable.btn_trends_title_selector);
		tvTrendsFriends
				.setBackgroundResource(R.drawable.btn_trends_title_selector);
		tvTrendsMycoll
				.setBackgroundResource(R.drawable.btn_trends_title_selector);
		// Starts the background DB load for the latest tab. If that returns nothing, it triggers a
		// header refresh from the network.
		getCache();

	}

	/**
	 * Returns to the latest tab while keeping watchType. switchCaheData redoes the tab highlight,
	 * and switchMainPageData always starts a header refresh at its end.
	 */
	@Override
	public void needReset() {
		super.needReset();
		tvTrendsNews.setBackgroundResource(R.drawable.trends_title_pressed);
		tvTrendsMy.setBackgroundResource(R.drawable.btn_trends_title_selector);
		tvTrendsFriends
				.setBackgroundResource(R.drawable.btn_trends_title_selector);
		tvTrendsMycoll
				.setBackgroundResource(R.drawable.btn_trends_title_selector);
		mCurrentMenuId = 0;
		switchCaheData();
	}

	/**
	 * Asks the server to delete post id. An id of 0 is ignored, which is what the receiver passes
	 * when the delete intent has no "id" extra, because getIntExtra falls back to 0.
	 */
	private void delete(int id) {
		if (id != 0) {
			try {
				ProtocolDeleteTrends.deleteTrends(
						this.getApplicationContext(), id,
						new DeleteTrendsListener() {
							@Override
							public void onFinish(final int id) {
								// On success the removals are posted through refreshUi and applied
								// to 18 lists: every my-posts, latest and collection list.
								refreshUi.post(new Runnable() {
									@Override
									public void run() {
										deleteNewsTrends(myallNewTrendsListData,
												id);
										deleteNewsTrends(
												mybodyNewTrendsListData, id);
										deleteNewsTrends(
												myfoodNewTrendsListData, id);
										deleteNewsTrends(
												myknowNewTrendsListData, id);
										deleteNewsTrends(
												mysportsNewTrendsListData, id);
										deleteNewsTrends(
												myweightNewTrendsListData, id);

										deleteNewsTrends(allNewTrendsListData,
												id);
										deleteNewsTrends(
												sportsNewTrendsListData, id);
										deleteNewsTrends(
												foodNewTrendsListData, id);
										deleteNewsTrends(
												knowNewTrendsListData, id);
										deleteNewsTrends(
												weightNewTrendsListData, id);
										deleteNewsTrends(bodyNewTrendsListData,
												id);

										deleteNewsTrends(
												allTrendsCollectListData, id);
										deleteNewsTrends(
												sportsTrendsCollectListData, id);
										deleteNewsTrends(
												foodTrendsCollectListData, id);
										deleteNewsTrends(
												knowTrendsCollectListData, id);
										deleteNewsTrends(
												weightTrendsCollectListData, id);
										deleteNewsTrends(
												bodyTrendsCollectListData, id);

									}
								});
							}

							@Override
							public void onError(int errorCode, String errorMsg) {
								// A server error and a JSONException while building the request
								// both show the same failure toast, and no list is changed.
								showToast("对不起!删除失败!");
							}

						});
			} catch (JSONException e) {
				showToast("对不起!删除失败!");
			}
		}

	}

	/**
	 * Removes the first item whose mId equals id, then stops, so a duplicate id later in the list
	 * stays. The adapter is notified even when the list is not the one on screen.
	 */
	private void deleteNewsTrends(ArrayList<TrendsModel> trends, int id) {
		boolean isFind = false;
		for (int i = 0; i < trends.size(); i++) {
			if (trends.get(i).mId == id) {
				trends.remove(i);
				mTrendsListAdapter.notifyDataSetChanged();
				isFind = true;
				break;
			}
		}
		// 把数据保存到数据库
		if (isFind && trends == sportsNewTrendsListData) {
			TrendsDBManager.getInstance().insertMainPageTrendsSports(
					Integer.valueOf(cfg.getUid()), trends);
		}
	}

	/**
	 * Drains the application's forward queue. Each forward is shown at once as a placeholder at
	 * the top of allNewTrendsListData, then sent through ProtocolForward. The server's reply later
	 * replaces the placeholder, or an error removes it.
	 */
	private void sendForwards() {
		LinkedBlockingQueue<TrendsModel> sends = ((soltelorApplication) getApplication())
				.getSendForwardsQueue();
		// localID keeps the placeholder id most recently assigned in this loop, so the catch block
		// below can look up that placeholder.
		long localID = Long.MIN_VALUE;
		while (!sends.isEmpty()) {

			try {
				TrendsModel send = sends.poll();
				TrendsSend ts = new TrendsSend();
				// The placeholder's key is the current time in milliseconds. The callbacks and the
				// catch block find the placeholder by comparing tmp.send.localId with this value.
				ts.localId = System.currentTimeMillis();
				localID = ts.localId;
				// A status other than 0 marks the item as still sending, and onItemClick refuses
				// to open such an item.
				ts.status = 2;
				ts.content = send.mContent;
				ts.type = send.ptype;
				Staticstics.sendTrendsForward(this.getApplicationContext(),
						ts.type);
				// Attaching ts as the model's send field is what lets the later searches match
				// this entry by send.localId.
				send.addTrendsSend(ts, this);

				// Forwards are placed only in allNewTrendsListData, not in a category list.
				// Because of that, the success and error handlers only search that list.
				allNewTrendsListData.add(0, send);

				// The adapter is refreshed only while the latest tab is selected. Other tabs pick
				// up the change the next time they are shown.
				if (mCurrentMenuId == 0) {
					mTrendsListAdapter.notifyDataSetChanged();
				}

				ProtocolForward.sendForward(this.getApplicationContext(),
						ts.localId, send, new ProtocolForward.ForwardListener() {
							@Override
							public void onFinish(final TrendsModel tm,
									final long localId) {
								refreshUi.post(new Runnable() {

									@Override
									public void run() {
										// Removes the placeholder with the matching localId, then
										// puts the server's TrendsModel at index 0. If no
										// placeholder matches, the server model is simply added.
										for (int i = 0; i < allNewTrendsListData
												.size(); i++) {
											TrendsModel tmp = allNewTrendsListData
													.get(i);
											if (tmp.send != null
													&& tmp.send.localId == localId) {
												allNewTrendsListData.remove(i);
												break;
											}
										}
										allNewTrendsListData.add(0, tm);
										if (mCurrentMenuId == 0) {
											mTrendsListAdapter
													.notifyDataSetChanged();
										}
									}
								});

							}

							@Override
							public void onError(int errorCode,
									final String msg, final long localId) {
								// The error is reported first. The placeholder removal is then
								// posted through refreshUi.
								handleError(errorCode, msg);
								refreshUi.post(new Runnable() {

									@Override
									public void run() {
										for (int i = 0; i < allNewTrendsListData
												.size(); i++) {
											TrendsModel tmp = allNewTrendsListData
													.get(i);
											if (tmp.send != null
													&& tmp.send.localId == localId) {
												allNewTrendsListData.remove(i);
												break;
											}
										}
										if (mCurrentMenuId == 0) {
											mTrendsListAdapter
													.notifyDataSetChanged();
										}
									}
								});

							}
						});
			} catch (final Exception e) {
				// The exception may come from any step after poll, so removal uses the placeholder
				// id captured before the throw, and a failure toast follows.
				final long localId = localID;
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < allNewTrendsListData.size(); i++) {
							TrendsModel tmp = allNewTrendsListData.get(i);
							if (tmp.send != null && tmp.send.localId == localId) {
								allNewTrendsListData.remove(i);
								break;
							}
						}
						if (mCurrentMenuId == 0) {
							mTrendsListAdapter.notifyDataSetChanged();
						}
						Toast.makeText(MainTrendsActivity.this.getApplicationContext(), "转发失败!", Toast.LENGTH_SHORT).show();
					}
				});
				

			}
		}

	}

	/**
	 * Removes the first entry whose send field has this localId. Rows loaded from the server have
	 * no send field and are skipped, so only placeholders can match.
	 */
	private void removeTempData(ArrayList<TrendsModel> trends, long localId) {
		for (int i = 0; i < trends.size(); i++) {
			TrendsModel tmp = trends.get(i);
			if (tmp.send != null && tmp.send.localId == localId) {
				trends.remove(i);
				break;
			}
		}
	}

	/**
	 * Drains the application's queue of new posts. Each one is shown as a placeholder in
	 * allNewTrendsListData and in the category list for send.type, then uploaded. The server's
	 * model then replaces the placeholder.
	 */
	private void sendTrends() {
		LinkedBlockingQueue<TrendsSend> sends = ((soltelorApplication) getApplication())
				.getSendTrendsQueue();
		// Keeps the localId of the last post taken from the queue, so the catch block can find and
		// remove its placeholder.
		long LoTempId = Long.MIN_VALUE;
		while (!sends.isEmpty()) {
			try {
				final TrendsSend send = sends.poll();
				Staticstics.sendTrends(this.getApplicationContext(), send.type);

				TrendsModel tmDisplay = new TrendsModel();
				// Unlike sendForwards, the localId already comes with the queued TrendsSend and is
				// not set here.
				tmDisplay.addTrendsSend(send, this);
				LoTempId = send.localId;
				allNewTrendsListData.add(0, tmDisplay);
				// Example: a queued post with type 4 goes to index 0 of allNewTrendsListData and
				// of sportsNewTrendsListData. Type 6 goes to knowNewTrendsListData. Any other type
				// is added only to the all list.
				switch (send.type) {
				case 2:
					weightNewTrendsListData.add(0, tmDisplay);
					break;
				case 3:
					foodNewTrendsListData.add(0, tmDisplay);
					break;
				case 4:
					sportsNewTrendsListData.add(0, tmDisplay);
					break;
				case 5:
					bodyNewTrendsListData.add(0, tmDisplay);
					break;
				case 6:
					knowNewTrendsListData.add(0, tmDisplay);
				default:
					break;
				}
				if (mCurrentMenuId == 0) {
					mTrendsListAdapter.notifyDataSetChanged();
				}
				if (2 != send.type) { // 社区发图片
					// Non-weight posts are sent with their file path, text, location and type. The
					// callback returns the server's model together with the same localId.
					ProtocolTrends.sendTrends(this.getApplicationContext(),
							send.filePath, send.content, send.localId,
							send.lat, send.lon, send.type,
							new SendTrendsListener() {

								@Override
								public void onFinish(final TrendsModel tm,
										final long localId, int score) {
									refreshUi.post(new Runnable() {
										@Override
										public void run() {
											// The placeholder is removed from all six latest
											// lists, because only the sender knows which category
											// list received it. The server model is then inserted
											// by its own ptype.
											removeTempData(
													allNewTrendsListData,
													localId);
											removeTempData(
													bodyNewTrendsListData,
													localId);
											removeTempData(
													sportsNewTrendsListData,
													localId);
											removeTempData(
													foodNewTrendsListData,
													localId);
											removeTempData(
													knowNewTrendsListData,
													localId);
											removeTempData(
													weightNewTrendsListData,
													localId);

											allNewTrendsListData.add(0, tm);
											switch (tm.ptype) {
											case 2:
												weightNewTrendsListData.add(0,
														tm);
												break;
											case 3:
												foodNewTrendsListData.add(0, tm);
												break;
											case 4:
												sportsNewTrendsListData.add(0,
														tm);
												break;
											case 5:
												bodyNewTrendsListData
														.add(0, tm);
												break;
											case 6:
												knowNewTrendsListData
														.add(0, tm);
											default:
												break;
											}
											if (mCurrentMenuId == 0) {
												mTrendsListAdapter
														.notifyDataSetChanged();
											}
										}
									});
								}

								@Override
								public void onError(int errorCode,
										final String msg, final long localId) {
									// On failure the placeholder is removed from every latest
									// list, the adapter is refreshed if tab 0 is shown, and the
									// error is passed to handleError.
									refreshUi.post(new Runnable() {
										@Override
										public void run() {
											removeTempData(
													allNewTrendsListData,
													localId);
											removeTempData(
													bodyNewTrendsListData,
													localId);
											removeTempData(
													sportsNewTrendsListData,
													localId);
											removeTempData(
													foodNewTrendsListData,
													localId);
											removeTempData(
													knowNewTrendsListData,
													localId);
											removeTempData(
													weightNewTrendsListData,
													localId);
											if (mCurrentMenuId == 0) {
												mTrendsListAdapter
														.notifyDataSetChanged();
											}
										}
									});

									handleError(errorCode, msg);
								}
							});
				} else { // 社区发布体重照片
					// Weight posts also send the current weight read from RecordDbManager, and
					// they use mContext instead of the application context.
					ProtocolWeightTrends.sendTrends(mContext, send.filePath,
							send.content, send.localId, send.lat, send.lon,
							RecordDbManager.getInstance().getCurrentWeight(),
							new SendWeightTrendsListener() {

								@Override
								public void onFinish(final TrendsModel ts,
										final long localId, int score) {
									refreshUi.post(new Runnable() {

										@Override
										public void run() {
											// A weight placeholder was added only to the all and
											// weight lists, so these two are the only lists
											// cleaned and filled here.
											removeTempData(
													allNewTrendsListData,
													localId);
											removeTempData(
													weightNewTrendsListData,
													localId);

											allNewTrendsListData.add(0, ts);
											weightNewTrendsListData.add(0, ts);
											if (mCurrentMenuId == 0) {
												mTrendsListAdapter
														.notifyDataSetChanged();
											}
										}
									});

								}

								@Override
								public void onError(int errorCode,
										String errorMsg, final long localId) {
									handleError(errorCode, errorMsg);
									refreshUi.post(new Runnable() {

										@Override
										public void run() {
											removeTempData(
													allNewTrendsListData,
													localId);
											removeTempData(
													weightNewTrendsListData,
													localId);
											if (mCurrentMenuId == 0) {
												mTrendsListAdapter
														.notifyDataSetChanged();
											}

										}
									});

								}
							});
				}

			} catch (Exception e) {
				// searchId freezes LoTempId so the posted runnable removes that placeholder. This
				// one notifies the adapter whatever tab is selected, and then shows a failure
				// toast.
				final long searchId = LoTempId;
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						for(int i = 0; i < allNewTrendsListData.size(); i++){
							TrendsModel tmp = allNewTrendsListData.get(i);
							if(tmp.send!=null && tmp.send.localId == searchId){
								allNewTrendsListData.remove(i);
								mTrendsListAdapter.notifyDataSetChanged();
								break;
							}
						}
						Toast.makeText(MainTrendsActivity.this.getApplicationContext(),"发送失败!", Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

	}

	/**
	 * Maps each local broadcast to work. Sending and deleting are deferred through refreshUi.post
	 * and are not run inside onReceive. The unregister action takes effect at once.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action.equals("com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS")) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
			} else if (action.equals("com.soltelor.app.aishou_ACTION_SEND_TRENDS")) {
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						sendTrends();
					}
				});

			} else if ("com.soltelor.app.aishou_ACTION_SEND_FORWARDS".equals(action)) {
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						sendForwards();
					}
				});

			} else if ("com.soltelor.app.aishou_ACTION_DELETE_TRENDS".equals(action)) {
				// The id is read here and captured in a final variable for the posted runnable. A
				// missing extra yields 0, which delete() ignores.
				final int id = intent.getIntExtra("id", 0);
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						delete(id);
					}
				});
			}

		}

	};

	@Override
	public void onDisplay() {
		// Records a feed view in the statistics each time the screen is displayed, before the base
		// class handles onDisplay.
		Staticstics.watchTrends(this.getApplicationContext());
		super.onDisplay();
	}

	/**
	 * Loads the cached latest, my-posts and collection data only when tab 0 is selected; any other
	 * tab does nothing. The three DB reads run on a new thread, and every list change is posted
	 * back through refreshUi.
	 */
	private void getCache() {
		Staticstics.watchTrends(this.getApplicationContext());
		switch (mCurrentMenuId) {
		case 0:
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<TrendsModel> trends = TrendsDBManager
							.getInstance().getMainPageTrendsALL(
									Integer.valueOf(cfg.getUid()));
					final ArrayList<TrendsModel> myTrends = TrendsDBManager
							.getInstance().getMySelftTrends(
									Integer.valueOf(cfg.getUid()));
					final ArrayList<TrendsModel> myCollTrends = TrendsDBManager
							.getInstance().getMyCollTrends(
									Integer.valueOf(cfg.getUid()));

					// The my-posts and collection rows are appended without clearing the lists
					// first. Empty results post nothing.
					if (myTrends.size() > 0) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								myallNewTrendsListData.addAll(myTrends);
							}
						});
					}
					if (myCollTrends.size() > 0) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								allTrendsCollectListData.addAll(myCollTrends);
							}
						});
					}

					// When the DB has latest posts, they replace allNewTrendsListData. When it has
					// none, the header refresh is started so the first page comes from the
					// network. Both paths dismiss the dialog.
					if (trends.size() > 0) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								freshBtnLayout.setVisibility(View.GONE);
								allNewTrendsListData.clear();
								allNewTrendsListData.addAll(trends);
								mTrendsListAdapter.notifyDataSetChanged();
							}
						});

					} else {
						// request new data from network.
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								mPullRefreshListView.headerRefreshing();

							}
						});
					}

				}
			}).start();

			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unregisters the receiver when the base class reports its destroy event. finish() does the
	 * same, so either path stops further broadcasts.
	 */
	@Override
	public void onDestroyEvent() {
		super.onDestroyEvent();
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opening the category dropdown from the popup field needs a login. Without one, the login
		// screen is launched and nothing else happens.
		case R.id.activity_main_trends_popup_field:
			if (!ActivityLogin.isLogin(mContext)) {
				ActivityLogin.LaunchSelf(mContext);
			} else {
				if (popupWatchType != null) {
					popupWatchType.ShowWidgetAsDropDown(true);
				}
			}
			break;
		case R.id.activity_main_trends_write_icon:
			if (!ActivityLogin.isLogin(mContext)) {
				ActivityLogin.LaunchSelf(mContext);
			} else {
				popupSend.ShowWidgetAtLocation(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// This id opens the category dropdown without a login check, unlike the popup field above.
		case R.id.activity_main_trendssel_type_icon:
			if (popupWatchType != null) {
				popupWatchType.ShowWidgetAsDropDown(true);
			}
			break;
		// The latest tab is open without a login. The other three tabs first send the user to the
		// login screen.
		case R.id.tv_trends_new:
			mCurrentMenuId = 0;
			switchCaheData();
			break;
		case R.id.tv_trends_friends:
			if (!ActivityLogin.isLogin(mContext)) {
				ActivityLogin.LaunchSelf(mContext);
			} else {
				mCurrentMenuId = 3;
				switchCaheData();
			}
			break;
		case R.id.tv_trends_my:
			if (!ActivityLogin.isLogin(mContext)) {
				ActivityLogin.LaunchSelf(mContext);
			} else {
				mCurrentMenuId = 1;
				switchCaheData();
			}

			break;
		case R.id.tv_trends_mycoll:
			if (!ActivityLogin.isLogin(mContext)) {
				ActivityLogin.LaunchSelf(mContext);
			} else {
				mCurrentMenuId = 2;
				switchCaheData();
			}
			break;
		// Tapping the image of either overlay starts the header refresh. The refresh listener then
		// hides both overlays before it requests.
		case R.id.iv_nothing_trends:
			mPullRefreshListView.headerRefreshing();
			break;
		case R.id.iv_fails_trends:
			mPullRefreshListView.headerRefreshing();
			break;

		// Posting a weight photo first needs the survey to be done. If it is not done, a dialog
		// offers to open SurveryHabitActivity, and cancelling does nothing.
		case R.id.ll_trends_send_weight:
		case R.id.iv_trends_send_weight:
			if (!SharedUtil.getSurveryActionDone(mContext)) {
				new CustomTipsSureCancelDialog(
						mContext,
						TYPE.TipsType_MakeWeightLossPlan,
						null,
						new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
							@Override
							public void onCustomTipsDialogSureCallBack(
									TYPE tipsType) {
								SurveryHabitActivity.LaunchSelf(mContext);
							}

							@Override
							public void onCustomTipsDialogCancelCallBack(
									TYPE tipsType) {
							}
						}).show();
			} else {
				// If the survey is done but its result is not yet uploaded, it is uploaded first.
				// The record activity opens only after a successful upload, and on error a toast
				// is shown.
				if (!SharedUtil.getSurveryResultUpload(mContext)) {
					this.showToast("请稍后...");
					ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext,
							new SurveryInfoSetListener() {
								@Override
								public void onFinish() {
									refreshUi.post(new Runnable() {
										public void run() {
											ActivityWeightlossRecordDo4Trends
													.LaunchSelfForTrends(MainTrendsActivity.this);
										}
									});
								}

								@Override
								public void onError(int errorCode,
										String errorMsg) {
									showToast("对不起!网络不给力,不能做这个操作!");
								}
							});
				} else {
					ActivityWeightlossRecordDo4Trends
							.LaunchSelfForTrends(MainTrendsActivity.this);
				}
			}

			break;
		case R.id.ll_trends_send_sports:
		case R.id.iv_trends_send_sports:
			TrendsSendActivity.lauchSelftForTrendsSendSports(this);
			break;

		case R.id.ll_trends_send_myfeel:
		case R.id.iv_trends_send_myfeel:
			TrendsSendActivity.lauchSelftForTrendsSendMyFeel(this);
			break;

		case R.id.ll_trends_send_others:
		case R.id.iv_trends_send_others:
			TrendsSendActivity.lauchSelftForTrendsSendOthers(this);
			break;

		// The category buttons only set watchType. switchCaheData then shows the matching list of
		// the tab that is already selected.
		case R.id.ll_trends_watch_all:
		case R.id.iv_trends_watch_all:
			watchType = 0;
			switchCaheData();
			break;

		case R.id.ll_trends_watch_weight:
		case R.id.iv_trends_watch_weight:
			watchType = 2;
			switchCaheData();
			break;

		case R.id.ll_trends_watch_food:
		case R.id.iv_trends_watch_food:
			watchType = 3;
			switchCaheData();
			break;

		case R.id.ll_trends_watch_body:
		case R.id.iv_trends_watch_body:
			watchType = 5;
			switchCaheData();
			break;
		case R.id.ll_trends_watch_myfeel:
		case R.id.iv_trends_watch_myfeel:
			watchType = 6;
			switchCaheData();
			break;
		case R.id.ll_trends_watch_sports:
		case R.id.iv_trends_watch_sports:
			watchType = 4;
			switchCaheData();
			break;

		case R.id.realod_btn:
			GetTrendsList(mCurrentMenuId, true);
			break;
		// Each camera or album button passes its own request code, 4920, 8, 4921 or 9.
		case R.id.ll_trends_sendbody_camera:
			callCamera(4920);
			break;
		case R.id.ll_trends_sendbody_album:
			callAlbum(8);
			break;
		case R.id.ll_trends_sendfood_camera:
			callCamera(4921);
			break;
		case R.id.ll_trends_sendfood_album:
			callAlbum(9);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the latest-tab list for watchType. An empty list is filled from the DB on the calling
	 * thread first. Unlike the other tab switchers, it always ends by starting a header refresh,
	 * even when cached rows exist.
	 */
	private void switchMainPageData() {
		Staticstics.squartWatchTrends(this.getApplicationContext(), watchType);
		// A watchType without a case here leaves the adapter on its previous list, but the header
		// refresh still runs.
		switch (watchType) {
		case 0:
			if (allNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsALL(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					allNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(allNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (weightNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsWeight(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					weightNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(weightNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 3:
			if (foodNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsFood(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					foodNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(foodNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 4:
			if (sportsNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsSports(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					sportsNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(sportsNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;

		case 5:
			if (bodyNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsBody(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					bodyNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(bodyNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 6:
			if (knowNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMainPageTrendsKnow(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() > 0) {
					knowNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(knowNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		mPullRefreshListView.headerRefreshing();
	}

	/**
	 * Shows the my-posts list for watchType. A header refresh starts only when both the in-memory
	 * list and the DB are empty; otherwise the cached rows are shown with no network call.
	 */
	private void switchMyPageData() {
		Staticstics.squartWatchMine(this.getApplicationContext(), watchType);
		switch (watchType) {
		case 0:
			if (myallNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					myallNewTrendsListData.addAll(newsTrends);
				}

			}
			mTrendsListAdapter.setList(myallNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (myweightNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftWeightTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					myweightNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(myweightNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 3:
			if (myfoodNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftFoodTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					myfoodNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(myfoodNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 4:
			if (mysportsNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftSportsTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					mysportsNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(mysportsNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 5:
			if (mybodyNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftBodyTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					mybodyNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(mybodyNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 6:
			if (myknowNewTrendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMySelftKnowTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					myknowNewTrendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(myknowNewTrendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the collection list for watchType in the same way: DB rows fill an empty list, and a
	 * header refresh starts only when the DB also has none.
	 */
	private void switchColletions() {
		Staticstics.squartWatchColl(this.getApplicationContext(), watchType);
		switch (watchType) {
		case 0:
			if (allTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					allTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(allTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (weightTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollWeightTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					weightTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(weightTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 3:
			if (foodTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollFoodTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					foodTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(foodTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 4:
			if (sportsTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollSportsTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					sportsTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(sportsTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 5:
			if (bodyTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollBodyTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					bodyTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(bodyTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 6:
			if (knowTrendsCollectListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getMyCollKnowTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					knowTrendsCollectListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(knowTrendsCollectListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the followed-people list for watchType, falling back to the DB and then to a header
	 * refresh in the same way as the my-posts tab.
	 */
	private void switchFirendsCache() {
		Staticstics.squartWatchFriends(this.getApplicationContext(), watchType);
		switch (watchType) {
		case 0:
			if (allTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrends(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					allTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(allTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 2:
			if (weightTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrendsWeight(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					weightTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(weightTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 3:
			if (foodTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrendsFood(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					foodTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(foodTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 4:
			if (sportsTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrendsSports(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					sportsTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(sportsTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 5:
			if (bodyTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrendsBody(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					bodyTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(bodyTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		case 6:
			if (knowTrendsFriendsListData.size() == 0) {
				ArrayList<TrendsModel> newsTrends = TrendsDBManager
						.getInstance().getFriendTrendsKnow(
								Integer.valueOf(cfg.getUid()));
				if (newsTrends.size() == 0) {
					mPullRefreshListView.headerRefreshing();
				} else {
					knowTrendsFriendsListData.addAll(newsTrends);
				}
			}
			mTrendsListAdapter.setList(knowTrendsFriendsListData);
			mTrendsListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides both overlays, highlights the button of the selected tab, and hands over to that tab's
	 * switcher. An unknown mCurrentMenuId does nothing after hiding the overlays.
	 */
	private void switchCaheData() {
		rllFailedTrendsContainer.setVisibility(View.GONE);
		rllNothingTrendsContainer.setVisibility(View.GONE);
		switch (mCurrentMenuId) {
		case 0:
			tvTrendsNews.setBackgroundResource(R.drawable.trends_title_pressed);
			tvTrendsMy.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsFriends
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMycoll
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			// 最新动态
			switchMainPageData();

			break;
		case 1:
			tvTrendsNews.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMy.setBackgroundResource(R.drawable.trends_title_pressed);
			tvTrendsFriends
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMycoll
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			// 我的动态
			switchMyPageData();

			break;
		case 2:
			tvTrendsNews.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMy.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsFriends
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMycoll
					.setBackgroundResource(R.drawable.trends_title_pressed);
			// 我的收藏
			switchColletions();
			break;
		case 3:
			tvTrendsNews.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsMy.setBackgroundResource(R.drawable.btn_trends_title_selector);
			tvTrendsFriends
					.setBackgroundResource(R.drawable.trends_title_pressed);
			tvTrendsMycoll
					.setBackgroundResource(R.drawable.btn_trends_title_selector);
			// 社区好友(关注的人)
			switchFirendsCache();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!ActivityLogin.isLogin(mContext)) {
			ActivityLogin.LaunchSelf(mContext);
		} else {
			// Items with a send field and a status other than 0 are placeholders still being sent,
			// such as forwards with status 2, so they get a toast instead of the detail screen.
			TrendsModel model = (TrendsModel) mTrendsListAdapter
					.getItem(position);
			if (model.send != null && model.send.status != 0) {
				this.showToast("帖子还在发送中..请稍后再操作...");
			} else {
				TrendsDetailActivity.LaunchSelf(this, model);
			}

		}

	}

	/**
	 * Returns the mId of the list's last item, or 0 for an empty list. Example: ids [50, 48, 41]
	 * give 41, which GetTrendsList uses as the start of the next page.
	 */
	private int getMaxiId(ArrayList<TrendsModel> trends) {
		int startId = 0;
		if (trends.size() > 0) {
			TrendsModel model = trends.get(trends.size() - 1);
			startId = model.mId;
		}
		return startId;
	}

	/**
	 * Requests a page of the user's own posts for the watchType at call time. The callback reports
	 * which category the reply is for, so a reply that arrives after the user changed category
	 * still goes into its own list without being shown.
	 */
	private void getMyPageList(final int tStartId, final int tCount,
			final boolean fresh, final int type) {
		ProtocolTrendsListGet.ActionPersonalTrendsListGet(mContext,
				Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh,
				watchType, new TrendsListGetListener() {

					@Override
					public void onFinish(final Serializable body,
							final int watchTypeReturn, final boolean fresh) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								freshBtnLayout.setVisibility(View.GONE);
								DataTrends trendsList = (DataTrends) body;
								freshBtnLayout.setVisibility(View.GONE);
								// A fresh reply replaces the list, and a paging reply is appended.
								// The adapter and the empty overlay change only if the reply's
								// category is still the selected watchType.
								switch (watchTypeReturn) {
								case 0:
									if (fresh) {
										myallNewTrendsListData.clear();
									}
									myallNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(myallNewTrendsListData);
										setNothingVisible(
												myallNewTrendsListData, 1);
									}
									break;
								case 2:
									if (fresh) {
										myweightNewTrendsListData.clear();
									}
									myweightNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(myweightNewTrendsListData);
										setNothingVisible(
												myweightNewTrendsListData, 1);
									}
									break;
								case 3:
									if (fresh) {
										myfoodNewTrendsListData.clear();
									}
									myfoodNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(myfoodNewTrendsListData);
										setNothingVisible(
												myfoodNewTrendsListData, 1);
									}
									break;
								case 4:
									if (fresh) {
										mysportsNewTrendsListData.clear();
									}
									mysportsNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(mysportsNewTrendsListData);
										setNothingVisible(
												mysportsNewTrendsListData, 1);
									}
									break;
								case 5:
									if (fresh) {
										mybodyNewTrendsListData.clear();
									}
									mybodyNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(mybodyNewTrendsListData);
										setNothingVisible(
												mybodyNewTrendsListData, 1);
									}
									break;
								case 6:
									if (fresh) {
										myknowNewTrendsListData.clear();
									}
									myknowNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(myknowNewTrendsListData);
										setNothingVisible(
												myknowNewTrendsListData, 1);
									}
									break;
								default:
									break;
								}

								// After a fresh load the view scrolls to the first row.
								// setSelection is posted to the ListView so it runs after this
								// runnable, including the notify below, has finished.
								if (fresh && mTrendsListAdapter.getCount() > 0) {
									lvContainer.clearFocus();
									lvContainer.post(new Runnable() {
										@Override
										public void run() {
											lvContainer.setSelection(0);
										}
									});
								}

								if (mCurrentMenuId == 1) {
									mTrendsListAdapter.notifyDataSetChanged();
								}
								// This always ends the header or footer animation and dismisses
								// the loading dialog, whichever tab is selected.
								PullRefreshListViewComplete(type);
							}
						});

					}

					@Override
					public void onError(final int errorCode,
							final String errorMsg, final int watchTypeReturn) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								// On failure the refresh state is ended first. setFailedVisible
								// then shows the overlay for an empty list, or reports the error
								// when rows remain.
								PullRefreshListViewComplete(type);
								freshBtnLayout.setVisibility(View.GONE);

								switch (watchTypeReturn) {
								case 0:
									if (watchType == watchTypeReturn) {
										setFailedVisible(myallNewTrendsListData,
												1, errorCode, errorMsg);
									}
									break;
								case 2:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												myweightNewTrendsListData, 1,
												errorCode, errorMsg);
									}
									break;
								case 3:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												myfoodNewTrendsListData, 1,
												errorCode, errorMsg);
									}
									break;
								case 4:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												mysportsNewTrendsListData, 1,
												errorCode, errorMsg);
									}
									break;
								case 5:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												mybodyNewTrendsListData, 1,
												errorCode, errorMsg);
									}
									break;
								case 6:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												myknowNewTrendsListData, 1,
												errorCode, errorMsg);
									}
									break;
								default:
									break;
								}
							}
						});

					}
				});
	}

	/**
	 * currentType is the tab the caller loads for. Example: getMainPageList passes 0, so when the
	 * user is on tab 1 its reply does not change the overlays.
	 */
	private void setNothingVisible(ArrayList<TrendsModel> datas,
			int currentType) {
		if (currentType == mCurrentMenuId) {
			rllFailedTrendsContainer.setVisibility(View.GONE);
			if (datas.size() > 0) {
				rllNothingTrendsContainer.setVisibility(View.GONE);
			} else {
				rllNothingTrendsContainer.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * A failure over a list that has rows keeps the rows visible and only passes the error to
	 * handleError. An empty list shows the failed overlay, and no error is reported.
	 */
	private void setFailedVisible(ArrayList<TrendsModel> datas,
			int currentType, int errorCode, String errorMsg) {
		if (currentType == mCurrentMenuId) {
			rllNothingTrendsContainer.setVisibility(View.GONE);
			if (datas.size() > 0) {
				rllFailedTrendsContainer.setVisibility(View.GONE);
				handleError(errorCode, errorMsg);
			} else {
				rllFailedTrendsContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requests a page of the latest posts for the current watchType. It merges the reply into the
	 * latest list of the returned category and notifies the adapter only while tab 0 is selected.
	 */
	private void getMainPageList(final int tStartId, final int tCount,
			final boolean fresh, final int type) {
		ProtocolTrendsListGet.ActionNewTrendsListGet(mContext,
				Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh,
				watchType, new TrendsListGetListener() {

					@Override
					public void onFinish(final Serializable body,
							final int watchTypeReturn, final boolean fresh) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								DataTrends trendsList = (DataTrends) body;
								freshBtnLayout.setVisibility(View.GONE);
								switch (watchTypeReturn) {
								case 0:
									if (fresh) {
										allNewTrendsListData.clear();
									}
									allNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(allNewTrendsListData);
										setNothingVisible(allNewTrendsListData,
												0);
									}
									break;
								case 2:
									if (fresh) {
										weightNewTrendsListData.clear();
									}
									weightNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(weightNewTrendsListData);
										setNothingVisible(
												weightNewTrendsListData, 0);
									}
									break;
								case 3:
									if (fresh) {
										foodNewTrendsListData.clear();
									}
									foodNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(foodNewTrendsListData);
										setNothingVisible(
												foodNewTrendsListData, 0);
									}
									break;
								case 4:
									if (fresh) {
										sportsNewTrendsListData.clear();
									}
									sportsNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(sportsNewTrendsListData);
										setNothingVisible(
												sportsNewTrendsListData, 0);
									}
									break;
								case 5:
									if (fresh) {
										bodyNewTrendsListData.clear();
									}
									bodyNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(bodyNewTrendsListData);
										setNothingVisible(
												bodyNewTrendsListData, 0);
									}
									break;
								case 6:
									if (fresh) {
										knowNewTrendsListData.clear();
									}
									knowNewTrendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(knowNewTrendsListData);
										setNothingVisible(
												knowNewTrendsListData, 0);
									}
									break;
								default:
									break;
								}

								if (fresh && mTrendsListAdapter.getCount() > 0) {
									lvContainer.clearFocus();
									lvContainer.post(new Runnable() {
										@Override
										public void run() {
											lvContainer.setSelection(0);
										}
									});
								}
								if (mCurrentMenuId == 0) {
									mTrendsListAdapter.notifyDataSetChanged();
								}
								PullRefreshListViewComplete(type);
							}
						});

					}

					@Override
					public void onError(final int errorCode,
							final String errorMsg, final int watchTypeReturn) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								PullRefreshListViewComplete(type);
								freshBtnLayout.setVisibility(View.GONE);
								switch (watchTypeReturn) {
								case 0:
									if (watchType == watchTypeReturn) {
										setFailedVisible(allNewTrendsListData,
												0, errorCode, errorMsg);
									}
									break;
								case 2:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												weightNewTrendsListData, 0,
												errorCode, errorMsg);
									}
									break;
								case 3:
									if (watchType == watchTypeReturn) {
										setFailedVisible(foodNewTrendsListData,
												0, errorCode, errorMsg);
									}
									break;
								case 4:
									if (watchType == watchTypeReturn) {
										setFailedVisible(sportsNewTrendsListData,
												0, errorCode, errorMsg);
									}
									break;
								case 5:
									if (watchType == watchTypeReturn) {
										setFailedVisible(bodyNewTrendsListData,
												0, errorCode, errorMsg);
									}
									break;
								case 6:
									if (watchType == watchTypeReturn) {
										setFailedVisible(knowNewTrendsListData,
												0, errorCode, errorMsg);
									}
									break;
								default:
									break;
								}
							}
						});

					}
				});

	}

	/**
	 * Requests a page of collected posts, following the same pattern with tab id 2. Unlike the
	 * other loaders, a fresh reply here clears focus but does not scroll back to the first row.
	 */
	private void getMyColletionList(final int tStartId, final int tCount,
			final boolean fresh, final int type) {
		ProtocolTrendsListGet.ActionTrendsCollectListGet(mContext,
				Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh,
				watchType, new TrendsListGetListener() {

					@Override
					public void onFinish(final Serializable body,
							final int watchTypeReturn, final boolean fresh) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								freshBtnLayout.setVisibility(View.GONE);
								DataTrends trendsList = (DataTrends) body;
								switch (watchTypeReturn) {
								case 0:
									if (fresh) {
										allTrendsCollectListData.clear();
									}
									allTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(allTrendsCollectListData);
										setNothingVisible(
												allTrendsCollectListData, 2);
									}
									break;
								case 2:
									if (fresh) {
										weightTrendsCollectListData.clear();
									}
									weightTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(weightTrendsCollectListData);
										setNothingVisible(
												weightTrendsCollectListData, 2);
									}
									break;
								case 3:
									if (fresh) {
										foodTrendsCollectListData.clear();
									}
									foodTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(foodTrendsCollectListData);
										setNothingVisible(
												foodTrendsCollectListData, 2);
									}
									break;
								case 4:
									if (fresh) {
										sportsTrendsCollectListData.clear();
									}
									sportsTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(sportsTrendsCollectListData);
										setNothingVisible(
												sportsTrendsCollectListData, 2);
									}
									break;

								case 5:
									if (fresh) {
										bodyTrendsCollectListData.clear();
									}
									bodyTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(bodyTrendsCollectListData);
										setNothingVisible(
												bodyTrendsCollectListData, 2);
									}
									break;
								case 6:
									if (fresh) {
										knowTrendsCollectListData.clear();
									}
									knowTrendsCollectListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(knowTrendsCollectListData);
										setNothingVisible(
												knowTrendsCollectListData, 2);
									}
									break;
								default:
									break;
								}

								if (fresh && mTrendsListAdapter.getCount() > 0) {
									lvContainer.clearFocus();
								}
								if (mCurrentMenuId == 2) {
									mTrendsListAdapter.notifyDataSetChanged();
								}
								PullRefreshListViewComplete(type);
							}
						});

					}

					@Override
					public void onError(final int errorCode,
							final String errorMsg, final int watchTypeReturn) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								PullRefreshListViewComplete(type);
								freshBtnLayout.setVisibility(View.GONE);
								switch (watchTypeReturn) {
								case 0:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												allTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								case 2:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												weightTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								case 3:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												foodTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								case 4:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												sportsTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								case 5:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												bodyTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								case 6:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												knowTrendsCollectListData, 2,
												errorCode, errorMsg);
									}
									break;
								default:
									break;
								}
							}
						});
					}
				});
	}

	/**
	 * Requests a page of posts from followed people, following the same pattern with tab id 3.
	 */
	private void getMyFriendsList(final int tStartId, final int tCount,
			final boolean fresh, final int type) {
		ProtocolTrendsListGet.ActionFriendTrendsListGet(mContext,
				Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh,
				watchType, new TrendsListGetListener() {

					@Override
					public void onFinish(final Serializable body,
							final int watchTypeReturn, final boolean fresh) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								DataTrends trendsList = (DataTrends) body;
								freshBtnLayout.setVisibility(View.GONE);
								switch (watchTypeReturn) {
								case 0:
									if (fresh) {
										allTrendsFriendsListData.clear();
									}
									allTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(allTrendsFriendsListData);
										setNothingVisible(
												allTrendsFriendsListData, 3);
									}
									break;
								case 2:
									if (fresh) {
										weightTrendsFriendsListData.clear();
									}
									weightTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(weightTrendsFriendsListData);
										setNothingVisible(
												weightTrendsFriendsListData, 3);
									}
									break;
								case 3:
									if (fresh) {
										foodTrendsFriendsListData.clear();
									}
									foodTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(foodTrendsFriendsListData);
										setNothingVisible(
												foodTrendsFriendsListData, 3);
									}
									break;
								case 4:
									if (fresh) {
										sportsTrendsFriendsListData.clear();
									}
									sportsTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(sportsTrendsFriendsListData);
										setNothingVisible(
												sportsTrendsFriendsListData, 3);
									}
									break;
								case 5:
									if (fresh) {
										bodyTrendsFriendsListData.clear();
									}
									bodyTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(bodyTrendsFriendsListData);
										setNothingVisible(
												bodyTrendsFriendsListData, 3);
									}
									break;
								case 6:
									if (fresh) {
										knowTrendsFriendsListData.clear();
									}
									knowTrendsFriendsListData
											.addAll(trendsList.mTrendsList);
									if (watchType == watchTypeReturn) {
										mTrendsListAdapter
												.setList(knowTrendsFriendsListData);
										setNothingVisible(
												knowTrendsFriendsListData, 3);
									}
									break;
								default:
									break;
								}
								if (fresh && mTrendsListAdapter.getCount() > 0) {
									lvContainer.clearFocus();
									lvContainer.post(new Runnable() {
										@Override
										public void run() {
											lvContainer.setSelection(0);
										}
									});
								}

								if (mCurrentMenuId == 3) {
									mTrendsListAdapter.notifyDataSetChanged();
								}
								PullRefreshListViewComplete(type);
							}
						});

					}

					@Override
					public void onError(final int errorCode,
							final String errorMsg, final int watchTypeReturn) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								PullRefreshListViewComplete(type);
								freshBtnLayout.setVisibility(View.GONE);
								switch (watchTypeReturn) {
								case 0:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												allTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								case 2:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												weightTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								case 3:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												foodTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								case 4:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												sportsTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								case 5:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												bodyTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								case 6:
									if (watchType == watchTypeReturn) {
										setFailedVisible(
												knowTrendsFriendsListData, 3,
												errorCode, errorMsg);
									}
									break;
								default:
									break;
								}
							}
						});
					}
				});
	}

	/**
	 * Builds the paging arguments and sends them to the loader for tab type. count is always 20,
	 * and startId is the last id of the selected list, or 0 when fresh. Example: a footer pull on
	 * tab 2 with watchType 3 and a food collection list ending at id 120 calls
	 * getMyColletionList(120, 20, false, 2).
	 */
	private void GetTrendsList(final int type, boolean fresh) {
		freshBtnLayout.setVisibility(View.GONE);

		int startId = 0;
		int count = 20;
		switch (type) {
		case 0:
			count = 20;
			switch (watchType) {
			case 0:
				startId = getMaxiId(allNewTrendsListData);
				break;
			case 2:
				startId = getMaxiId(weightNewTrendsListData);
				break;
			case 3:
				startId = getMaxiId(foodNewTrendsListData);
				break;
			case 4:
				startId = getMaxiId(sportsNewTrendsListData);
				break;
			case 5:
				startId = getMaxiId(bodyNewTrendsListData);
				break;
			case 6:
				startId = getMaxiId(knowNewTrendsListData);
				break;
			default:
				break;
			}

			// Even after startId was computed, a fresh request forces it back to 0 so the first
			// page is loaded again.
			if (fresh) {
				startId = 0;
			}
			break;
		case 1:
			startId = 0;
			count = 20;
			switch (watchType) {
			case 0:
				startId = getMaxiId(myallNewTrendsListData);
				break;
			case 2:
				startId = getMaxiId(myweightNewTrendsListData);
				break;
			case 3:
				startId = getMaxiId(myfoodNewTrendsListData);
				break;
			case 4:
				startId = getMaxiId(mysportsNewTrendsListData);
				break;
			case 5:
				startId = getMaxiId(mybodyNewTrendsListData);
				break;
			case 6:
				startId = getMaxiId(myknowNewTrendsListData);
				break;
			default:
				break;
			}

			if (fresh) {
				startId = 0;
			}
			break;

		case 2:
			startId = 0;
			count = 20;
			switch (watchType) {
			case 0:
				startId = getMaxiId(allTrendsCollectListData);
				break;
			case 2:
				startId = getMaxiId(weightTrendsCollectListData);
				break;
			case 3:
				startId = getMaxiId(foodTrendsCollectListData);
				break;
			case 4:
				startId = getMaxiId(sportsTrendsCollectListData);
				break;
			case 5:
				startId = getMaxiId(bodyTrendsCollectListData);
				break;
			case 6:
				startId = getMaxiId(knowTrendsCollectListData);
				break;
			default:
				break;
			}

			if (fresh) {
				startId = 0;
			}

			break;

		case 3:
			startId = 0;
			count = 20;
			switch (watchType) {
			case 0:
				startId = getMaxiId(allTrendsFriendsListData);
				break;
			case 2:
				startId = getMaxiId(weightTrendsFriendsListData);
				break;
			case 3:
				startId = getMaxiId(foodTrendsFriendsListData);
				break;
			case 4:
				startId = getMaxiId(sportsTrendsFriendsListData);
				break;
			case 5:
				startId = getMaxiId(bodyTrendsFriendsListData);
				break;
			case 6:
				startId = getMaxiId(knowTrendsFriendsListData);
				break;
			default:
				break;
			}

			if (fresh) {
				startId = 0;
			}

			break;

		default:
			break;
		}

		final int tStartId = startId;
		final int tCount = count;
		// A type outside 0 to 3 sends no request, so neither loader callback runs
		// PullRefreshListViewComplete.
		switch (type) {
		case 0:
			getMainPageList(tStartId, tCount, fresh, type);
			break;
		case 1:
			getMyPageList(tStartId, tCount, fresh, type);
			break;

		case 2:
			getMyColletionList(tStartId, tCount, fresh, type);
			break;

		case 3:
			getMyFriendsList(tStartId, tCount, fresh, type);
			break;

		default:
			break;
		}
	}

	/**
	 * Ends both the header and the footer refresh, because the callers do not track which one is
	 * running. An exception from either call is ignored so the other call and the dialog dismissal
	 * still run.
	 */
	private void PullRefreshListViewComplete(int id) {
		try {
			mPullRefreshListView.onHeaderRefreshComplete();
		} catch (Exception e) {
		}
		try {
			mPullRefreshListView.onFooterRefreshComplete();
		} catch (Exception e) {
		}

		freshBtnLayout.setVisibility(View.GONE);
		mTrendsListAdapter.notifyDataSetChanged();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Unregisters the receiver before finishing, and ignores a receiver that is not registered.
	 */
	@Override
	public void finish() {
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		super.finish();
	}

	private void callAlbum(final int requestCode) {
		// The album is launched with MainTabActivity.mContext and not with this activity.
		SystemUtils.lauchAlbum(MainTabActivity.mContext, requestCode);
	}

	/**
	 * Looks for a writable place for the photo. It first tries HConst.CACHE_PATH with a
	 * time-stamped name, then a cache folder on external storage, and shows a toast if neither
	 * file can be created.
	 */
	private void callCamera(final int requestCode) {
		String fileName = HConst.CACHE_PATH + System.currentTimeMillis()
				+ "camera.jpg";
		File file = new File(fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!file.exists()) {
			file = new File(Environment.getExternalStorageDirectory()
					+ "/cache/" + System.currentTimeMillis() + "camera.jpg");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!file.exists()) {
			showToast("对不起!sdcard可能未插或者空间不足。");
		} else {
			// The Uri is kept in MainTabActivity.mUri. The empty file served only to check that
			// the path can be written, so it is deleted before the camera is started with that
			// Uri.
			MainTabActivity.mUri = Uri.fromFile(file);
			file.delete();
			SystemUtils.doTakePhotoAction(MainTabActivity.mContext,
					MainTabActivity.mUri, requestCode);
		}
	}

	/**
	 * Ends any refresh in progress and dismisses the dialog, then starts a new header refresh for
	 * the current tab. An exception from headerRefreshing is ignored.
	 */
	@Override
	public void onTwiceClick() {
		super.onTwiceClick();
		PullRefreshListViewComplete(1);
		try {
			mPullRefreshListView.headerRefreshing();
		} catch (Exception e) {
		}
	}
}
