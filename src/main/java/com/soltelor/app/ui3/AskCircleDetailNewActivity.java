/*
 * Shows one circle's topics in three tabs (all, new, essence), each a pull-to-refresh list with
 * its own adapter, backing list, page index, more-pages flag, loaded flag and in-flight flag.
 * Cached pages are shown first. getTopic then fetches a page on a worker thread and posts a
 * message to mHandler, which on the main thread hides the loading UI and passes the parsed
 * TopicsList to the matching update method. The radio buttons switch the visible list and load a
 * tab the first time it is shown. Pulling refreshes from page 0, and reaching the last row or
 * tapping the footer loads the next page. A broadcast of a newly sent topic inserts it at the top
 * of the all list, and a context-menu item deletes a topic through ApiClient.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicNewAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskCircleDetailNewActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Intent extra key that carries the circle id from launch to onCreate.
	 */
	private static final String CIRCLE_ID = "CIRCLE_ID";

	/**
	 * Starts this screen for circle cid and plays a slide transition; context must be an Activity,
	 * since it is cast to one to set the transition.
	 */
	public static void launch(Context context, int cid) {
		Intent intent = new Intent();
		intent.setClass(context, AskCircleDetailNewActivity.class);
		intent.putExtra(CIRCLE_ID, cid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	private soltelorApplication mApp;

	/**
	 * Header for the all list only; each list needs its own header instance because a view can be
	 * attached to only one parent, so the other two lists get theirs from inflateHeadView.
	 */
	View mHeadView;

	PullToRefreshListView ptTopicAll;
	
	PullToRefreshListView ptTopicNew;
	
	PullToRefreshListView ptTopicEssence;
	
	TopicNewAdapter mTopicaAllAdapter;
	
	TopicNewAdapter mTopicaNewAdapter;
	
	TopicNewAdapter mTopicaEssenceAdapter;

	/**
	 * Backing list for the all tab; it is handed to the adapter via setData, and the click, delete
	 * and broadcast code read and change it directly.
	 */
	private List<Topic> mTopicAllList = new ArrayList<Topic>();
	
	private List<Topic> mTopicNewList = new ArrayList<Topic>();
	
	private List<Topic> mTopicEssenceList = new ArrayList<Topic>();

	// 0 = all, 3 = new, 2 = essence
	private int mViewType = 0;

	/**
	 * Page number the next all-tab request asks for; it is reset to 0 on refresh and raised by one
	 * after each successful page, so it is 1 after a refresh succeeds.
	 */
	private int mTopicAllIndex = 0;
	/**
	 * Holds the server's next field from the last all-tab page; 1 means more pages exist, and only
	 * then does reaching the last row load another.
	 */
	private int mTopicAllNext = 0;
	
	private int mTopicNewIndex = 0;
	private int mTopicNewNext = 0;
	
	private int mTopicEssenceIndex = 0;
	private int mTopicEssenceNext = 0;

	/**
	 * Set after the first successful all-tab fetch so that switching back to the tab does not
	 * fetch again; loading from the cache does not set it.
	 */
	private boolean mbTopicAllLoaded = false;
	private boolean mbTopicNewLoaded = false;
	private boolean mbTopicEssenceLoaded = false;
	
	/**
	 * Circle being shown, 1 when the intent has no extra; it also picks the cache keys and, when
	 * 3, the detail screen opened on a click.
	 */
	private int mCircleId = 1;

	/**
	 * Adds the topic_data extra of a sent-topic broadcast to the top of the all list; it is
	 * registered in bindData and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS".equals(intent.getAction())) {
				Topic topic = (Topic) intent.getExtras().get("topic_data");
				addTopic(topic);
			}
		}
	};

	/**
	 * Each FAIL code is one less than its SUCCESS code; getTopic starts a message with the FAIL
	 * code and swaps in SUCCESS only once a page has parsed.
	 */
	private final int GET_ALL_TOPIC_FAIL = 0;
	private final int GET_ALL_TOPIC_SUCCESS = 1;
	
	private final int GET_NEW_TOPIC_FAIL = 2;
	private final int GET_NEW_TOPIC_SUCCESS = 3;
	
	private final int GET_ESSENCE_TOPIC_FAIL = 4;
	private final int GET_ESSENCE_TOPIC_SUCCESS = 5;

	/**
	 * Created on the main thread while the activity is built, so messages sent from getTopic's
	 * worker thread are handled here, where views may be touched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();
			// arg1 is 1 for a pull-to-refresh request and 0 for a next-page request; it decides
			// whether to stop the pull animation or hide the footer spinner.
			boolean bRefresh = msg.arg1 == 0 ? false : true;
			LogUtils.d("get msg:" + msg.what);
			switch (msg.what) {
			// On failure obj is an error String; it is toasted, and if the tab still has no rows
			// the loading panel is replaced by that message.
			case GET_ALL_TOPIC_FAIL:
				if (!bRefresh) {
					disTopicAllFoot();
				} else {
					ptTopicAll.onRefreshComplete();
				}
				showToast((String) msg.obj);
				if (mTopicAllList.size() <= 0)
					setTopicAllEmptyView((String) msg.obj);
				break;
			case GET_NEW_TOPIC_FAIL:
				if (!bRefresh) {
					disTopicNewFoot();
				} else {
					ptTopicNew.onRefreshComplete();
				}
				showToast((String) msg.obj);
				if (mTopicNewList.size() <= 0)
					setTopicNewEmptyView((String) msg.obj);
				break;
			case GET_ESSENCE_TOPIC_FAIL:
				if (!bRefresh) {
					disTopicEssenceFoot();
				} else {
					ptTopicEssence.onRefreshComplete();
				}
				showToast((String) msg.obj);
				if (mTopicEssenceList.size() <= 0)
					setTopicEssenceEmptyView((String) msg.obj);
				break;
			// On success obj is the parsed page, which the update method uses to replace the rows
			// on refresh or append to them otherwise.
			case GET_ALL_TOPIC_SUCCESS:
				if (!bRefresh) {
					disTopicAllFoot();
				} else {
					ptTopicAll.onRefreshComplete();
				}
				TopicsList actualList1 = (TopicsList) msg.obj;
				updateTopicAll(actualList1, bRefresh);
				break;
			case GET_NEW_TOPIC_SUCCESS:
				if (!bRefresh) {
					disTopicNewFoot();
				} else {
					ptTopicNew.onRefreshComplete();
				}
				TopicsList actualList2 = (TopicsList) msg.obj;
				updateTopicNew(actualList2, bRefresh);
				break;
			case GET_ESSENCE_TOPIC_SUCCESS:
				if (!bRefresh) {
					disTopicEssenceFoot();
				} else {
					ptTopicEssence.onRefreshComplete();
				}
				TopicsList actualList3 = (TopicsList) msg.obj;
				updateTopicEssence(actualList3, bRefresh);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_circle_detail_new);
		showLoadingDialog();
		mApp = (soltelorApplication) getApplication();
		// Read before the lists are built because inflateHeadView uses mCircleId to fill the new
		// and essence headers.
		mCircleId = getIntent().getIntExtra(CIRCLE_ID, 1);
		
		mHeadView = View.inflate(this, R.layout.layout_circle_detail_head, null);
		
		// The three lists must exist before initView, which checks the all button and so can reach
		// onCheckedChanged, which reads all three.
		initTopicAllListView();
		initTopicNewListView();
		initTopicEssenceListView();
		initView();
		bindData();
		// Runs after the first fetch has started. Since mHandler runs on this thread, the network
		// result is always applied after onCreate returns, and as a refresh it replaces the cached
		// rows.
		getCacheData(mCircleId);
	}
	
	/**
	 * Footer state while a next page loads: spinner shown, failure text hidden.
	 */
	protected void showTopicAllFoot() {
		mTopicAllFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Hides both spinner and failure text once a next-page request ends or no more pages exist.
	 */
	protected void disTopicAllFoot() {
		View progressbar = mTopicAllFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}
	
	protected void showTopicNewFoot() {
		mTopicNewFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void disTopicNewFoot() {
		View progressbar = mTopicNewFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}
	
	protected void showTopicEssenceFoot() {
		mTopicEssenceFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void disTopicEssenceFoot() {
		View progressbar = mTopicEssenceFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	View mTopicAllFootView;
	View mTopicAllLoadingView;
	
	View mTopicNewFootView;
	View mTopicNewLoadingView;
	
	View mTopicEssenceFootView;
	View mTopicEssenceLoadingView;
	
	private void initTopicAllListView() {
		ptTopicAll = (PullToRefreshListView) findViewById(R.id.ptTopicAll);
		// Final so that the click listener below can read its header count.
		final ListView lvTopicAll = ptTopicAll.getRefreshableView();
		lvTopicAll.addHeaderView(mHeadView);
		mTopicaAllAdapter = new TopicNewAdapter(this);
		lvTopicAll.setAdapter(mTopicaAllAdapter);
		// A pull reloads page 0 of the tab held in mViewType.
		ptTopicAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTopic(mViewType, true);
			}
		});

		ptTopicAll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Another page is requested only when the last page reported next equal to 1;
				// otherwise a no-more toast is shown and the footer hidden.
				if (1 == mTopicAllNext) {
					showTopicAllFoot();
					getTopic(mViewType, false);
				} else {
					showToast("没有更多了");
					disTopicAllFoot();
				}
			}
		});

		mTopicAllFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		lvTopicAll.addFooterView(mTopicAllFootView);

		lvTopicAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d("arg2:" + position + " head size:" + lvTopicAll.getHeaderViewsCount());
				// Positions count the header view, so the list index is position minus the
				// header count. For example, with one header, position 1 is list item 0. Positions
				// past the end of the list are the footer view, and a click there loads the next
				// page.
				if (position + 1 > lvTopicAll.getHeaderViewsCount()) {
					if ((position - lvTopicAll.getHeaderViewsCount()) < mTopicAllList.size()) {
						// Circle 3 opens AskTopicDetailActivity with the clicked topic; any other
						// circle opens TopicAskDetailActivity.
						if (mCircleId == 3) {
							// 问答详情
							AskTopicDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicAllList.get(position - lvTopicAll.getHeaderViewsCount()));

						} else {
							// 默认詳情
							TopicAskDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicAllList.get(position - lvTopicAll.getHeaderViewsCount()));
						}
					} else {
						getTopic(mViewType, false);
					}
				}
			}
		});
		// The pull list shows this view when it has nothing to display; it starts as a spinning
		// loading indicator and becomes an error panel via setTopicAllEmptyView.
		setupTopicAllLoadingView(ptTopicAll);
	}
	
	private void setupTopicAllLoadingView(PullToRefreshListView ptLv) {
		mTopicAllLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicAllLoadingView.findViewById(R.id.infoOperating);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}
		ptLv.setEmptyView(mTopicAllLoadingView);
		// Tapping the error panel goes to onClick, which retries the current tab.
		mTopicAllLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}

	/**
	 * Swaps the loading indicator for the error panel and shows err in it; the null check covers
	 * calls before the panel is set up.
	 */
	private void setTopicAllEmptyView(String err) {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mTopicAllLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}
	
	private void initTopicNewListView() {
		ptTopicNew = (PullToRefreshListView) findViewById(R.id.ptTopicNew);
		final ListView lvTopicNew = ptTopicNew.getRefreshableView();
		// Own header instance with the same circle details, since mHeadView already belongs to the
		// all list.
		lvTopicNew.addHeaderView(inflateHeadView());
		mTopicaNewAdapter = new TopicNewAdapter(this);
		lvTopicNew.setAdapter(mTopicaNewAdapter);
		ptTopicNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTopic(mViewType, true);
			}
		});

		ptTopicNew.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (1 == mTopicNewNext) {
					showTopicNewFoot();
					getTopic(mViewType, false);
				} else {
					showToast("没有更多了");
					disTopicNewFoot();
				}
			}
		});

		mTopicNewFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		lvTopicNew.addFooterView(mTopicNewFootView);

		lvTopicNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same position arithmetic as the all list: subtract the header count, open a
				// topic when in range, otherwise the footer was tapped and the next page loads.
				if (position + 1 > lvTopicNew.getHeaderViewsCount()) {
					if ((position - lvTopicNew.getHeaderViewsCount()) < mTopicNewList.size()) {
						if (mCircleId == 3) {
							// 问答详情
							AskTopicDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicNewList.get(position - lvTopicNew.getHeaderViewsCount()));

						} else {
							// 默认詳情
							TopicAskDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicNewList.get(position - lvTopicNew.getHeaderViewsCount()));
						}
					} else {
						getTopic(mViewType, false);
					}
				}
			}
		});
		setupTopicNewLoadingView(ptTopicNew);
	}
	
	private void setupTopicNewLoadingView(PullToRefreshListView ptLv) {
		mTopicNewLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicNewLoadingView.findViewById(R.id.infoOperating);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}
		ptLv.setEmptyView(mTopicNewLoadingView);
		mTopicNewLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}

	private void setTopicNewEmptyView(String err) {
		if (mTopicNewLoadingView != null) {
			mTopicNewLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mTopicNewLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}
	
	private void initTopicEssenceListView() {
		ptTopicEssence = (PullToRefreshListView) findViewById(R.id.ptTopicEssence);
		final ListView lvTopicEssence = ptTopicEssence.getRefreshableView();
		lvTopicEssence.addHeaderView(inflateHeadView());
		mTopicaEssenceAdapter = new TopicNewAdapter(this);
		lvTopicEssence.setAdapter(mTopicaEssenceAdapter);
		ptTopicEssence.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTopic(mViewType, true);
			}
		});

		ptTopicEssence.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (1 == mTopicEssenceNext) {
					showTopicEssenceFoot();
					getTopic(mViewType, false);
				} else {
					showToast("没有更多了");
					disTopicEssenceFoot();
				}
			}
		});

		mTopicEssenceFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		lvTopicEssence.addFooterView(mTopicEssenceFootView);

		lvTopicEssence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position + 1 > lvTopicEssence.getHeaderViewsCount()) {
					if ((position - lvTopicEssence.getHeaderViewsCount()) < mTopicEssenceList.size()) {
						if (mCircleId == 3) {
							// 问答详情
							AskTopicDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicEssenceList.get(position - lvTopicEssence.getHeaderViewsCount()));

						} else {
							// 默认詳情
							TopicAskDetailActivity.launch(AskCircleDetailNewActivity.this,
									mTopicEssenceList.get(position - lvTopicEssence.getHeaderViewsCount()));
						}
					} else {
						getTopic(mViewType, false);
					}
				}
			}
		});
		setupTopicEssenceLoadingView(ptTopicEssence);
	}
	
	/**
	 * Builds a header like mHeadView for the new and essence lists; when MainActivity has no
	 * circle for mCircleId the fields keep their layout defaults.
	 */
	private View inflateHeadView() {
		View head = View.inflate(this, R.layout.layout_circle_detail_head, null);
		Circle circle = MainActivity.getCircleInfo(mCircleId);
		if (circle != null) {
			((TextView) head.findViewById(R.id.circleName)).setText("" + circle.name);
			((TextView) head.findViewById(R.id.circleInfo)).setText("" + circle.info);
			head.findViewById(R.id.circleImg).setBackgroundResource(circle.resourceId);
		}
		return head;
	}

	private void setupTopicEssenceLoadingView(PullToRefreshListView ptLv) {
		mTopicEssenceLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicEssenceLoadingView.findViewById(R.id.infoOperating);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}
		ptLv.setEmptyView(mTopicEssenceLoadingView);
		mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}
	
	private void setTopicEssenceEmptyView(String err) {
		if (mTopicEssenceLoadingView != null) {
			mTopicEssenceLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mTopicEssenceLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}

	/**
	 * Shows each tab's saved page for circle cid as a refresh, so any rows are cleared first; a
	 * tab with nothing cached is left unchanged.
	 */
	private void getCacheData(int cid) {
		TopicsList cacheAllList = (TopicsList) mApp.readObject(soltelorApplication.ALL_Topic + cid);
		if (cacheAllList != null) {
			LogUtils.d("cache cacheAllList size:" + cacheAllList.getTopicslist().size());
			// The update method also writes this same list back under the same key.
			updateTopicAll(cacheAllList, true);
		}
		
		TopicsList cacheNewList = (TopicsList) mApp.readObject(soltelorApplication.Topic_New + cid);
		if (cacheNewList != null) {
			LogUtils.d("cache essence size:" + cacheNewList.getTopicslist().size());
			updateTopicNew(cacheNewList, true);
		}
		
		TopicsList cacheEssenceList = (TopicsList) mApp.readObject(soltelorApplication.ESSENCE_Topic + cid);
		if (cacheEssenceList != null) {
			LogUtils.d("cache essence size:" + cacheEssenceList.getTopicslist().size());
			updateTopicEssence(cacheEssenceList, true);
		}
	}

	/**
	 * Only the all list receives the new topic; the new and essence lists are left as they are.
	 */
	private void addTopic(Topic pTopic) {
		mTopicAllList.add(0, pTopic);
		mTopicaAllAdapter.notifyDataSetChanged();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		
		TextView circleName = (TextView) mHeadView.findViewById(R.id.circleName);
		TextView circleInfo = (TextView) mHeadView.findViewById(R.id.circleInfo);
		ImageView circleImg = (ImageView) mHeadView.findViewById(R.id.circleImg);
		
		LogUtils.d("circleid:" + mCircleId);
		
		Circle circle = MainActivity.getCircleInfo(mCircleId);
		if (circle!=null) {
			circleName.setText(""+circle.name);
			circleInfo.setText(""+circle.info);
			circleImg.setBackgroundResource(circle.resourceId);
		}
		
		ImageView publish = (ImageView) findViewById(R.id.publishTopicBtn);
		publish.setOnClickListener(this);
		
		RadioButton rbTopicAll = (RadioButton) findViewById(R.id.rbTopicAll);
		rbTopicAll.setOnCheckedChangeListener(this);
		// Checking all after its listener is set lets onCheckedChanged show the all list and start
		// its first fetch, provided the button was not already checked in the layout.
		rbTopicAll.setChecked(true);
		
		RadioButton rbTopicNew = (RadioButton) findViewById(R.id.rbTopicNew);
		rbTopicNew.setOnCheckedChangeListener(this);
		RadioButton rbTopicEssence = (RadioButton) findViewById(R.id.rbTopicEssence);
		rbTopicEssence.setOnCheckedChangeListener(this);
		
	}

	/**
	 * 注册广播
	 */
	private void bindData() {
		// Removes any earlier registration so the receiver is never registered twice; the
		// exception thrown when it was not registered yet is ignored.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		try {
			IntentFilter filter = new IntentFilter("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.publishTopicBtn:
			// Opens topic creation for this circle only after MainActivity's nickname check
			// passes.
			if (MainActivity.checkUserHasNickname(this))
				CreateTopicActivity.launchToTopic(this, mCircleId);
			break;
		case R.id.vgEmpty:
			// A retry from the empty panel asks for the page at the tab's current index, which
			// stays 0 until a page has loaded.
			getTopic(mViewType, false);
			break;
		default:
			break;
		}

	}

	// Loads a page of topics in the background; the result goes to mHandler.
	private void getTopic(final int type, final boolean pRefresh) {
		// The message starts as a failure carrying the network error text, so any path that does
		// not reach a parsed page reports failure.
		final Message msg = Message.obtain();
		msg.arg1 = pRefresh ? 1 : 0;
		msg.obj = "网络异常，请检查网络重试哦～";

		int index = 0;
		// Type 0 is the all tab, 3 the new tab, and any other value the essence tab, matching the
		// values mViewType takes.
		if (type == 0) {
			// Only one request per tab runs at a time; a second call just ends the pull animation,
			// when it is a refresh, and returns.
			if (mTopicAllLoading) {
				if (pRefresh)
					ptTopicAll.onRefreshComplete();
				return;
			}
			mTopicAllLoading = true;
			// A refresh restarts at page 0; a next-page request keeps the current index.
			mTopicAllIndex = pRefresh ? 0 : mTopicAllIndex;
			index = mTopicAllIndex;
			msg.what = GET_ALL_TOPIC_FAIL;
		} else if (type == 3) {
			if (mTopicNewLoading) {
				if (pRefresh)
					ptTopicNew.onRefreshComplete();
				return;
			}
			mTopicNewLoading = true;
			mTopicNewIndex = pRefresh ? 0 : mTopicNewIndex;
			index = mTopicNewIndex;
			msg.what = GET_NEW_TOPIC_FAIL;
		} else {
			if (mTopicEssenceLoading) {
				if (pRefresh)
					ptTopicEssence.onRefreshComplete();
				return;
			}
			mTopicEssenceLoading = true;
			mTopicEssenceIndex = pRefresh ? 0 : mTopicEssenceIndex;
			index = mTopicEssenceIndex;
			msg.what = GET_ESSENCE_TOPIC_FAIL;
		}

		// Final copy for the worker thread, since index is not final.
		final int requestIndex = index;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking call, which is why the whole request runs on a new thread instead
					// of the main thread.
					ResponseStream rs = ApiClient.getTopicListSync2(AskCircleDetailNewActivity.this, mCircleId, type,
							requestIndex);
					LogUtils.d("get topic2:" + rs.readString());

					// Any status other than 200 leaves the message as a failure with the network
					// text.
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						// As used here, a null result means the response carries no error;
						// otherwise the returned text is what the user sees.
						String e = ApiClient.dealwithError2(root);
						if (e == null) {
							TopicsList list = new TopicsList();
							root = root.optJSONObject("result");
							// Items are converted one at a time, in server order, into a fresh
							// TopicsList.
							JSONArray array = root.optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Topic topic = Topic.getTopicData2(array.getJSONObject(i));
								list.getTopicslist().add(topic);
							}

							// optInt gives 0 when next is missing, so a missing field counts as no
							// more pages.
							int next = root.optInt("next");
							if (type == 0) {
								AskCircleDetailNewActivity.this.mTopicAllNext = next;
								// The index moves only on success, so a failed next-page request
								// retries the same page. For example, a refresh asks for page 0
								// and leaves the index at 1, and the next load asks for 1 and
								// leaves 2.
								AskCircleDetailNewActivity.this.mTopicAllIndex++;
								mbTopicAllLoaded = true;
								msg.what = GET_ALL_TOPIC_SUCCESS;
							} else if (type == 3) {
								AskCircleDetailNewActivity.this.mTopicNewNext = next;
								AskCircleDetailNewActivity.this.mTopicNewIndex++;
								mbTopicNewLoaded = true;
								msg.what = GET_NEW_TOPIC_SUCCESS;
							} else {
								AskCircleDetailNewActivity.this.mTopicEssenceNext = next;
								AskCircleDetailNewActivity.this.mTopicEssenceIndex++;
								mbTopicEssenceLoaded = true;
								msg.what = GET_ESSENCE_TOPIC_SUCCESS;
							}

							LogUtils.d("succ list size:" + list.getTopicslist().size() + " type:" + type);
							msg.obj = list;
							// The message is posted below, after the finally block has cleared
							// the loading flag.
						} else {
							msg.obj = e;
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSON parse error, is reported with the network
					// error text.
					msg.obj = "网络异常，请检查网络重试哦～";
					e.printStackTrace();
				} finally {
					// Runs on every path, so the tab's in-flight flag is cleared before the
					// message is posted; the handler, and any request it starts, then sees the tab
					// idle.
					if (type == 0) {
						mTopicAllLoading = false;
					} else if (type == 3) {
						mTopicNewLoading = false;
					} else {
						mTopicEssenceLoading = false;
					}
					LogUtils.d("finally");
				}
				LogUtils.d("send err");
				// Sent on every path so that the loading dialog, the footer and the pull state are
				// always reset on the main thread.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Written on the worker thread and read on the main thread, hence volatile.
	 */
	volatile boolean mTopicAllLoading = false;
	
	volatile boolean mTopicNewLoading = false;
	
	volatile boolean mTopicEssenceLoading = false;

	/**
	 * Replaces the rows on refresh and appends otherwise, then hands the backing list to the
	 * adapter. For example, 20 rows plus an appended page of 10 gives 30.
	 */
	private void updateTopicAll(TopicsList list, boolean pRefresh) {

		if (pRefresh) {
			mTopicAllList.clear();
		}
		mTopicAllList.addAll(list.getTopicslist());
		mTopicaAllAdapter.setData(mTopicAllList);
		mTopicaAllAdapter.notifyDataSetChanged();

		// An empty tab after the update shows the error panel with the empty-data text.
		if (mTopicAllList.size() <= 0) {
			setTopicAllEmptyView("数据为空");
		}
		// Caches only the page just received under the circle's key; that page is what
		// getCacheData shows the next time this circle opens.
		mApp.saveObject(list, soltelorApplication.ALL_Topic + mCircleId);
	}
	
	private void updateTopicNew(TopicsList list, boolean pRefresh) {

		if (pRefresh) {
			mTopicNewList.clear();
		}
		
		mTopicNewList.addAll(list.getTopicslist());
		mTopicaNewAdapter.setData(mTopicNewList);
		mTopicaNewAdapter.notifyDataSetChanged();

		if (mTopicNewList.size() <= 0) {
			setTopicNewEmptyView("数据为空");
		}
		mApp.saveObject(list, soltelorApplication.Topic_New + mCircleId);
	}
	
	private void updateTopicEssence(TopicsList list, boolean pRefresh) {

		if (pRefresh) {
			mTopicEssenceList.clear();
		}
		
		mTopicEssenceList.addAll(list.getTopicslist());
		mTopicaEssenceAdapter.setData(mTopicEssenceList);
		mTopicaEssenceAdapter.notifyDataSetChanged();

		if (mTopicEssenceList.size() <= 0) {
			setTopicEssenceEmptyView("数据为空");
		}
		mApp.saveObject(list, soltelorApplication.ESSENCE_Topic + mCircleId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The exception thrown when the receiver is not registered is ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Menu item 0 deletes the long-pressed topic, taking info.position as an index into
		// mTopicAllList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();// 获取当前长按项的相关信息
		final int pos = info.position;// 获取当前项的位置，即点击的是列表中的哪一项
		switch (item.getItemId()) {
		case 0:
			deleteTopic(mTopicAllList.get(pos).id);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void deleteTopic(final int tid) {
		ApiClient.deleteTopic(this, tid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				LogUtils.d("deleteTopic err:" + errMsg);
				// A network-error message is toasted as it stands; any other failure is replaced
				// by the generic load-error string.
				if (errMsg.equals(getResources().getString(R.string.net_error)))
					showToast(errMsg);
				else
					showToast(getResources().getString(R.string.load_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("deleteTopic:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					// A null result means the delete succeeded; the first topic with id tid is
					// then removed from the all list only.
					String e = ApiClient.dealwithError(root);
					if (e == null) {
						for (int i = 0; i < mTopicAllList.size(); i++) {
							if (mTopicAllList.get(i).id == tid) {
								mTopicAllList.remove(i);
								mTopicaAllAdapter.notifyDataSetChanged();
								break;
							}
						}
						showToast("删除成功");
					} else {
						showToast(e);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the button losing its check also calls here with
		// false, which is ignored. For example, tapping new sets mViewType to 3, fetches the tab
		// if it was never loaded, and shows only ptTopicNew.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbTopicAll:
				mViewType = 0;
				
				if (!mbTopicAllLoaded) {
					getTopic(mViewType, true);
				}
				
				ptTopicAll.setVisibility(View.VISIBLE);
				ptTopicNew.setVisibility(View.GONE);
				ptTopicEssence.setVisibility(View.GONE);
				
				break;
			case R.id.rbTopicEssence:
				mViewType = 2;
				
				if (!mbTopicEssenceLoaded) {
					getTopic(mViewType, true);
				}
				
				ptTopicAll.setVisibility(View.GONE);
				ptTopicNew.setVisibility(View.GONE);
				ptTopicEssence.setVisibility(View.VISIBLE);
				LogUtils.d("check essence");
				break;
			case R.id.rbTopicNew:
				mViewType = 3;
				
				if (!mbTopicNewLoaded) {
					getTopic(mViewType, true);
				}
				
				ptTopicAll.setVisibility(View.GONE);
				ptTopicNew.setVisibility(View.VISIBLE);
				ptTopicEssence.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
