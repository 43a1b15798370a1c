/*
 * Shows one circle's topics in three tabs (All, New, Essence), each backed by its own
 * pull-to-refresh list, adapter, topic list, page counter, has-more flag, loaded flag and
 * in-flight flag. On create, lists cached per circle id are shown at once, and then the checked
 * tab is fetched. getTopic runs the request on a worker thread and posts one Message whose what
 * code names the tab and the outcome. mHandler applies that Message on the main thread through the
 * matching updateTopic method, which also writes the cache. A broadcast adds newly published
 * topics to the top of the All list, and a context menu item deletes a topic on the server.
 */
package com.soltelor.app.ui3;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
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

/**
 * Handles the back, publish and retry clicks itself, and the three tab radio buttons report their
 * checked state to it.
 */
public class CircleDetailNewActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Intent extra key that launch writes and onCreate reads, using 1 as the default.
	 */
	private static final String CIRCLE_ID = "CIRCLE_ID";
	private soltelorApplication mApp;

	private View mHeadView;

	/**
	 * Topics shown by each tab. Each list is passed to its adapter through setData, and positions
	 * in it match the list rows once the header rows are subtracted.
	 */
	private List<Topic> mTopicAllList = new ArrayList<Topic>();
	private List<Topic> mTopicNewList = new ArrayList<Topic>();
	private List<Topic> mTopicEssenceList = new ArrayList<Topic>();

	/**
	 * Selected tab: 0 is All, 1 is New and 2 is Essence. The same number is sent to the server as
	 * the list type in getTopic.
	 */
	private int mViewType = 0;

	/**
	 * Each Index field is the next page to request; it is reset to 0 by a refresh and goes up by
	 * one on each successful page. Each Next field is the server's "next" value, and only 1 lets a
	 * scroll to the bottom load another page.
	 */
	private int mTopicAllIndex = 0;
	private int mTopicAllNext = 0;
	private int mTopicNewIndex = 0;
	private int mTopicNewNext = 0;
	private int mTopicEssenceIndex = 0;
	private int mTopicEssenceNext = 0;

	/**
	 * Set after the first successful fetch of a tab, so selecting that tab again later does not
	 * reload it.
	 */
	private boolean mbTopicAllLoaded = false;
	private boolean mbTopicNewLoaded = false;
	private boolean mbTopicEssenceLoaded = false;

	/**
	 * Circle whose topics are shown. It chooses the header content, the cache keys and the
	 * request, and circle 3 opens the Ask detail screens.
	 */
	private int mCircleId = 1;

	TopicNewAdapter mTopicaAllAdapter;
	TopicNewAdapter mTopicaNewAdapter;
	TopicNewAdapter mTopicaEssenceAdapter;
	PullToRefreshListView ptTopicAll;
	PullToRefreshListView ptTopicNew;
	PullToRefreshListView ptTopicEssence;
	/**
	 * Footer rows holding a progress bar and a failure label, toggled by the show/dis Foot methods
	 * while a further page loads.
	 */
	View mTopicAllFootView;
	View mTopicNewFootView;
	View mTopicEssenceFootView;

	/**
	 * Empty views of the three lists, each with a loading group and an error group, shown by the
	 * list while its adapter has no rows.
	 */
	View mTopicAllLoadingView;
	View mTopicNewLoadingView;
	View mTopicEssenceLoadingView;

	/**
	 * Set on the main thread when a request starts and cleared on the worker thread, so volatile
	 * makes the clear visible to the next getTopic guard check.
	 */
	volatile boolean mTopicAllLoading = false;
	volatile boolean mTopicNewLoading = false;
	volatile boolean mTopicEssenceLoading = false;

	/**
	 * Opens the detail screen for circle cid. Circle 3 goes to AskCircleDetailNewActivity and
	 * every other id comes here. The cast to Activity for the transition requires that context be
	 * an Activity.
	 */
	public static void launch(Context context, int cid) {
		Intent intent = new Intent();
		if (3 == cid) {
			intent.setClass(context, AskCircleDetailNewActivity.class);
		} else {			
			intent.setClass(context, CircleDetailNewActivity.class);
		}
		intent.putExtra(CIRCLE_ID, cid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}

	/**
	 * Setup order matters here: the three lists are built first, then initView fills the header
	 * and checks the All tab, then the broadcast receiver is registered. The cache is shown last,
	 * behind a loading dialog that the first handler message dismisses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail_new);
		mApp = (soltelorApplication) getApplication();

		// A missing extra falls back to circle 1.
		mCircleId = getIntent().getIntExtra(CIRCLE_ID, 1);

		// The header must exist before the list views are built, because the All list adds it as a
		// header row.
		mHeadView = View.inflate(this, R.layout.layout_circle_detail_head, null);
		initTopicAllListView();
		initTopicNewListView();
		initTopicEssenceListView();

		// initView checks the All radio button after its listener is attached, so a change of
		// checked state reaches onCheckedChanged, which starts the first fetch of the All tab.
		initView();
		bindData();

		showLoadingDialog();
		// Cached lists replace the tab contents right away, and the network result replaces them
		// again when it arrives.
		getCacheData(mCircleId);
	}

	/**
	 * Shows the progress bar in the All footer and hides the failure label. It is used just before
	 * a next-page request.
	 */
	protected void showTopicAllFoot() {
		View progressbar = mTopicAllFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.VISIBLE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Hides both the progress bar and the failure label, either when a page request finishes or
	 * when no more pages exist.
	 */
	protected void disTopicAllFoot() {
		View progressbar = mTopicAllFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void showTopicNewFoot() {
		View progressbar = mTopicNewFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.VISIBLE);
		mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void disTopicNewFoot() {
		View progressbar = mTopicNewFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void showTopicEssenceFoot() {
		View progressbar = mTopicEssenceFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.VISIBLE);
		mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void disTopicEssenceFoot() {
		View progressbar = mTopicEssenceFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Builds the All list. The same pattern of header, adapter, pull-to-refresh, back-to-top
	 * popup, load-more at the bottom, footer, item clicks and empty view is repeated for the New
	 * and Essence lists.
	 */
	private void initTopicAllListView() {
		ptTopicAll = (PullToRefreshListView) findViewById(R.id.ptTopicAll);
		final ListView lvTopicAll = ptTopicAll.getRefreshableView();
		// The shared mHeadView is used here only. The other two lists get their own inflated
		// header from newHeadView, because a view can only be attached to one parent.
		lvTopicAll.addHeaderView(mHeadView);

		mTopicaAllAdapter = new TopicNewAdapter(this, mCircleId);
		lvTopicAll.setAdapter(mTopicaAllAdapter);

		ptTopicAll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down always refreshes the selected tab from page 0, using
						// mViewType rather than a fixed type.
						getTopic(mViewType, true);
					}
				});

		ptTopicAll.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once more than five rows have scrolled above the top, the popup from
				// showBackFirstPop is shown over the list; scrolling back up hides it.
				if (firstVisibleItem > 5) {
					CircleDetailNewActivity.this.showBackFirstPop(
							CircleDetailNewActivity.this,
							lvTopicAll,
							View.inflate(CircleDetailNewActivity.this,
									R.layout.comm_backfirstpop_layout, null),
							lvTopicAll);
				} else {
					CircleDetailNewActivity.this.hiddenBackFirstPop();
				}
			}
		});

		ptTopicAll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				LogUtils.d("mTopicAllNext:" + mTopicAllNext);
				// A value of 1 means the last response reported more pages, so the footer spinner
				// is shown and page mTopicAllIndex is requested. Any other value, including 0
				// before the first load, shows a toast and clears the footer.
				if (1 == mTopicAllNext) {
					showTopicAllFoot();
					getTopic(mViewType, false);
				} else {
					showToast("没有更多了");
					disTopicAllFoot();
				}
			}
		});

		mTopicAllFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		// The footer has to be added while the header is in place, so click positions run header,
		// topics, then footer.
		lvTopicAll.addFooterView(mTopicAllFootView);
		lvTopicAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LogUtils.d("arg2:" + arg2 + " head size:" + lvTopicAll.getHeaderViewsCount());
				// Positions count header rows first. With one header, position 0 is the header and
				// is ignored, and position 1 opens topic 0.
				if (arg2 + 1 > lvTopicAll.getHeaderViewsCount()) {
					// A position past the last topic is the footer row. In the All list, tapping
					// it requests the next page.
					if (arg2 - lvTopicAll.getHeaderViewsCount() < mTopicAllList
							.size()) {
						// Circle 3 opens AskTopicDetailActivity and every other circle opens
						// TopicAskDetailActivity, which matches the routing in launch.
						if (CircleDetailNewActivity.this.mCircleId == 3) {
							AskTopicDetailActivity.launch(
									CircleDetailNewActivity.this,
									mTopicAllList.get(arg2
											- lvTopicAll.getHeaderViewsCount()));
						} else {
							TopicAskDetailActivity.launch(
									CircleDetailNewActivity.this,
									mTopicAllList.get(arg2
											- lvTopicAll.getHeaderViewsCount()));
						}

					} else {
						getTopic(mViewType, false);
					}
				}
			}
		});

		setupTopicAllLoadingView(ptTopicAll);
	}

	/**
	 * Inflates the loading/empty layout, starts its spinning animation and sets it as the list's
	 * empty view. Its error group doubles as a retry button that goes through onClick.
	 */
	private void setupTopicAllLoadingView(PullToRefreshListView ptLv) {
		mTopicAllLoadingView = View.inflate(this,
				R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicAllLoadingView
				.findViewById(R.id.infoOperating);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}
		ptLv.setEmptyView(mTopicAllLoadingView);
		mTopicAllLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}

	/**
	 * Switches the empty view from loading to error and shows err. It is used when the list has no
	 * topics after a load, either with the server or exception message or with a fixed empty text.
	 */
	private void setTopicAllEmptyView(String err) {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.VISIBLE);
			((TextView) mTopicAllLoadingView.findViewById(R.id.tvError))
					.setText(err);
		}
	}

	/**
	 * Hides the error group before a retry or a first load, so an old message is not shown while
	 * the request runs.
	 */
	private void setTopicAllLoadingView() {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgEmpty)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Same construction as the All list, with its own header. Tapping the footer here does
	 * nothing, and only reaching the last row loads more.
	 */
	private void initTopicNewListView() {
		ptTopicNew = (PullToRefreshListView) findViewById(R.id.ptTopicNew);
		final ListView lvTopicNew = ptTopicNew.getRefreshableView();
		lvTopicNew.addHeaderView(newHeadView());

		mTopicaNewAdapter = new TopicNewAdapter(this, mCircleId);
		lvTopicNew.setAdapter(mTopicaNewAdapter);

		ptTopicNew
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getTopic(mViewType, true);
					}
				});

		ptTopicNew.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 5) {
					CircleDetailNewActivity.this.showBackFirstPop(
							CircleDetailNewActivity.this,
							ptTopicNew.getRefreshableView(),
							View.inflate(CircleDetailNewActivity.this,
									R.layout.comm_backfirstpop_layout, null),
							ptTopicNew.getRefreshableView());
				} else {
					CircleDetailNewActivity.this.hiddenBackFirstPop();
				}
			}
		});

		ptTopicNew
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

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

		mTopicNewFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		lvTopicNew.addFooterView(mTopicNewFootView);
		lvTopicNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Both bounds are checked in one condition, so header and footer taps fall through
				// silently.
				if (arg2 + 1 > lvTopicNew.getHeaderViewsCount()
						&& arg2 - lvTopicNew.getHeaderViewsCount() < mTopicNewList
								.size()) {
					if (CircleDetailNewActivity.this.mCircleId == 3) {
						AskTopicDetailActivity.launch(
								CircleDetailNewActivity.this,
								mTopicNewList.get(arg2
										- lvTopicNew.getHeaderViewsCount()));
					} else {
						TopicAskDetailActivity.launch(
								CircleDetailNewActivity.this,
								mTopicNewList.get(arg2
										- lvTopicNew.getHeaderViewsCount()));
					}

				}
			}
		});

		setupTopicNewLoadingView(ptTopicNew);
	}

	private void setupTopicNewLoadingView(PullToRefreshListView ptLv) {
		mTopicNewLoadingView = View.inflate(this,
				R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicNewLoadingView
				.findViewById(R.id.infoOperating);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_page_loading);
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
			mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.VISIBLE);
			((TextView) mTopicNewLoadingView.findViewById(R.id.tvError))
					.setText(err);
		}
	}

	private void setTopicNewLoadingView() {
		if (mTopicNewLoadingView != null) {
			mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
		}
	}

	/**
	 * Same construction as the New list, backed by mTopicEssenceList and the Essence counters.
	 */
	private void initTopicEssenceListView() {
		ptTopicEssence = (PullToRefreshListView) findViewById(R.id.ptTopicEssence);
		final ListView lvTopicEssence = ptTopicEssence.getRefreshableView();
		lvTopicEssence.addHeaderView(newHeadView());

		mTopicaEssenceAdapter = new TopicNewAdapter(this, mCircleId);
		lvTopicEssence.setAdapter(mTopicaEssenceAdapter);

		ptTopicEssence
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getTopic(mViewType, true);
					}
				});

		ptTopicEssence.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 5) {
					CircleDetailNewActivity.this.showBackFirstPop(
							CircleDetailNewActivity.this,
							ptTopicEssence.getRefreshableView(),
							View.inflate(CircleDetailNewActivity.this,
									R.layout.comm_backfirstpop_layout, null),
							ptTopicEssence.getRefreshableView());
				} else {
					CircleDetailNewActivity.this.hiddenBackFirstPop();
				}
			}
		});

		ptTopicEssence
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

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

		mTopicEssenceFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		lvTopicEssence.addFooterView(mTopicEssenceFootView);
		lvTopicEssence
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position minus header count must fall inside mTopicEssenceList, which
						// excludes the header and footer rows.
						if (arg2 + 1 > lvTopicEssence.getHeaderViewsCount()
								&& arg2 - lvTopicEssence.getHeaderViewsCount() < mTopicEssenceList
										.size()) {
							if (CircleDetailNewActivity.this.mCircleId == 3) {
								AskTopicDetailActivity
										.launch(CircleDetailNewActivity.this,
												mTopicEssenceList.get(arg2
														- lvTopicEssence
																.getHeaderViewsCount()));
							} else {
								TopicAskDetailActivity
										.launch(CircleDetailNewActivity.this,
												mTopicEssenceList.get(arg2
														- lvTopicEssence
																.getHeaderViewsCount()));
							}
						}
					}
				});

		setupTopicEssenceLoadingView(ptTopicEssence);
	}

	private void setupTopicEssenceLoadingView(PullToRefreshListView ptLv) {
		mTopicEssenceLoadingView = View.inflate(this,
				R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicEssenceLoadingView
				.findViewById(R.id.infoOperating);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_page_loading);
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
			mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.VISIBLE);
			((TextView) mTopicEssenceLoadingView.findViewById(R.id.tvError))
					.setText(err);
		}
	}

	private void setTopicEssenceLoadingView() {
		if (mTopicEssenceLoadingView != null) {
			mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the three tab lists saved by the updateTopic methods, keyed by a tab constant plus the
	 * circle id, and shows any that exist as a refresh. This writes them straight back to the same
	 * keys.
	 */
	private void getCacheData(int cid) {
		TopicsList cacheAllList = (TopicsList) mApp
				.readObject(soltelorApplication.ALL_Topic + cid);
		// A missing entry, a value of another type, or a null inner list leaves that tab empty and
		// showing its loading view.
		if (cacheAllList != null && cacheAllList.getTopicslist() != null) {
			LogUtils.d("cache cacheAllList size:"
					+ cacheAllList.getTopicslist().size());
			updateTopicAll(cacheAllList, true);
		}

		TopicsList cacheNewList = (TopicsList) mApp
				.readObject(soltelorApplication.Topic_New + cid);
		if (cacheNewList != null && cacheNewList.getTopicslist() != null) {
			LogUtils.d("cache essence size:"
					+ cacheNewList.getTopicslist().size());
			updateTopicNew(cacheNewList, true);
		}

		TopicsList cacheEssenceList = (TopicsList) mApp
				.readObject(soltelorApplication.ESSENCE_Topic + cid);
		if (cacheEssenceList != null && cacheEssenceList.getTopicslist() != null) {
			LogUtils.d("cache essence size:"
					+ cacheEssenceList.getTopicslist().size());
			updateTopicEssence(cacheEssenceList, true);
		}
	}

	/**
	 * Puts a newly published topic at the top of the All list only. The New and Essence lists are
	 * left unchanged until they are refreshed.
	 */
	private void addTopic(Topic pTopic) {
		mTopicAllList.add(0, pTopic);
		mTopicaAllAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a separate header for the New or Essence list from the circle's name, info and image,
	 * the same content initView puts into mHeadView.
	 */
	private View newHeadView() {
		View head = View.inflate(this, R.layout.layout_circle_detail_head, null);
		Circle circle = MainActivity.getCircleInfo(mCircleId);
		((TextView) head.findViewById(R.id.circleName)).setText(circle.name);
		((TextView) head.findViewById(R.id.circleInfo)).setText(circle.info);
		head.findViewById(R.id.circleImg).setBackgroundResource(circle.resourceId);
		return head;
	}

	/**
	 * Wires the back and publish buttons, fills the shared All header, and hooks up the three tab
	 * buttons.
	 */
	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);

		TextView circleName = (TextView) mHeadView
				.findViewById(R.id.circleName);
		TextView circleInfo = (TextView) mHeadView
				.findViewById(R.id.circleInfo);
		ImageView circleImg = (ImageView) mHeadView
				.findViewById(R.id.circleImg);

		LogUtils.d("circleid:" + mCircleId);
		Circle circle = MainActivity.getCircleInfo(mCircleId);
		circleName.setText(circle.name);
		circleInfo.setText(circle.info);
		circleImg.setBackgroundResource(circle.resourceId);

		ImageView publish = (ImageView) findViewById(R.id.publishTopicBtn);
		publish.setOnClickListener(this);

		RadioButton rbTopicAll = (RadioButton) findViewById(R.id.rbTopicAll);
		rbTopicAll.setOnCheckedChangeListener(this);
		// Checking All last, after its listener is set, makes All the starting tab. The other two
		// buttons only report changes.
		rbTopicAll.setChecked(true);
		RadioButton rbTopicNew = (RadioButton) findViewById(R.id.rbTopicNew);
		rbTopicNew.setOnCheckedChangeListener(this);
		RadioButton rbTopicEssence = (RadioButton) findViewById(R.id.rbTopicEssence);
		rbTopicEssence.setOnCheckedChangeListener(this);
	}

	/**
	 * Unregisters first so that calling it twice does not leave the receiver registered twice. The
	 * exception thrown for a receiver that was never registered is ignored.
	 */
	private void bindData() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter = new IntentFilter(
					"com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	/**
	 * Listens for the topic-sent action and inserts the topic carried in the "topic_data" extra
	 * into the All list. It is registered in bindData and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS".equals(action)) {
				Topic topic = (Topic) intent.getExtras().get(
						"topic_data");
				addTopic(topic);
			}
		}
	};

	/**
	 * Back closes the screen. Publish opens topic creation only when MainActivity confirms the
	 * user has a nickname. The empty-view retry reloads the selected tab.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.publishTopicBtn:
			if (MainActivity.checkUserHasNickname(this)) {
				CreateTopicActivity.launchToTopic(this, mCircleId);
			}
			break;
		// Retry keeps the current page index (refresh is false), so after a failed first load it
		// asks for page 0 again, and the result is appended to the list.
		case R.id.vgEmpty:
			showLoadingDialog();
			if (mViewType == 0) {
				setTopicAllLoadingView();
			}else if(mViewType == 1){
				setTopicNewLoadingView();
			}else{
				setTopicEssenceLoadingView();
			}
			getTopic(mViewType, false);
			break;
		}

	}

	/**
	 * Message.what codes posted by getTopic, one failure and one success code for each tab.
	 * getTopic starts with the failure code and switches to the success code only after a page has
	 * been parsed.
	 */
	private final int GET_ALL_TOPIC_FAIL = 0;
	private final int GET_ALL_TOPIC_SUCCESS = 1;
	private final int GET_NEW_TOPIC_FAIL = 2;
	private final int GET_NEW_TOPIC_SUCCESS = 3;
	private final int GET_ESSENCE_TOPIC_FAIL = 4;
	private final int GET_ESSENCE_TOPIC_SUCCESS = 5;

	/**
	 * Fetches one page for tab type on a new thread. pRefresh restarts at page 0 and, once back on
	 * the main thread, makes the result replace the list instead of being appended to it. A second
	 * call for a tab whose request is still running returns at once and posts nothing.
	 */
	private void getTopic(final int type, boolean pRefresh) {
		LogUtils.d("------->getdata:" + mCircleId);
		final Message msg = Message.obtain();
		// arg1 carries the refresh flag to the handler. It decides whether the footer or the
		// pull-to-refresh indicator is reset, and whether the list is replaced.
		msg.arg1 = (pRefresh ? 1 : 0);
		// Default error text, used when the request fails or the status is not 200.
		msg.obj = "网络异常，请检查网络重试哦～";
		int index;
		if (type == 0) {
			if (mTopicAllLoading) {
				return;
			}
			mTopicAllLoading = true;
			// For example, a refresh sets the index to 0. A later scroll to the bottom then asks
			// for page 1, because a successful page raises the index by one.
			mTopicAllIndex = (pRefresh ? 0 : mTopicAllIndex);
			index = mTopicAllIndex;
			msg.what = GET_ALL_TOPIC_FAIL;
		} else if (type == 1) {
			if (mTopicNewLoading) {
				return;
			}
			mTopicNewLoading = true;
			mTopicNewIndex = (pRefresh ? 0 : mTopicNewIndex);
			index = mTopicNewIndex;
			msg.what = GET_NEW_TOPIC_FAIL;
		} else {
			if (mTopicEssenceLoading) {
				return;
			}
			mTopicEssenceLoading = true;
			mTopicEssenceIndex = (pRefresh ? 0 : mTopicEssenceIndex);
			LogUtils.d("---->mTopicEssenceIndex " + mTopicEssenceIndex);
			index = mTopicEssenceIndex;
			msg.what = GET_ESSENCE_TOPIC_FAIL;
		}
		// The page number is copied into a final local so the worker thread uses the value chosen
		// here, even if the field changes later.
		final int pageIndex = index;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseStream rs = ApiClient
							.getTopicListSync2(
									CircleDetailNewActivity.this,
									mCircleId, type, pageIndex);
					LogUtils.d("----->get topic2:" + rs.readString());
					// Any status other than 200 leaves the failure code and the default text in
					// place.
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						// A non-null value is the server's error text. It replaces the default
						// message, and the failure code stays.
						String e = ApiClient.dealwithError2(root);
						if(e!=null){
							msg.obj = e;
						}else{
							TopicsList list = new TopicsList();
							// Topics are read from result.list and the has-more flag from
							// result.next. A missing "next" gives 0, which stops further paging.
							root = root.optJSONObject("result");
							JSONArray array = root.optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Topic topic = Topic.getTopicData2(array
										.getJSONObject(i));
								list.getTopicslist().add(topic);
							}
							int next = root.optInt("next");
							// Counters and flags are written from this worker thread. The page
							// index only advances after a page has been fully parsed, so a failed
							// page is requested again next time.
							if (type == 0) {
								mTopicAllNext = next;
								mTopicAllIndex++;
								mbTopicAllLoaded = true;
								msg.what = GET_ALL_TOPIC_SUCCESS;
							} else if (type == 1) {
								mTopicNewNext = next;
								mTopicNewIndex++;
								mbTopicNewLoaded = true;
								msg.what = GET_NEW_TOPIC_SUCCESS;
							} else {
								mTopicEssenceNext = next;
								mTopicEssenceIndex++;
								mbTopicEssenceLoaded = true;
								msg.what = GET_ESSENCE_TOPIC_SUCCESS;
							}
							LogUtils.d("---->succ list size:"
									+ list.getTopicslist().size() + " type:"
									+ type + " next:" + mTopicAllNext);
							msg.obj = list;
							// The message is posted below, after the finally block has cleared
							// the flag, so each request that passed the guard posts exactly one
							// message.
						}
					}
				} catch (Exception e) {
					msg.obj = "网络异常，请检查网络重试哦～";
					e.printStackTrace();
				}finally{
					// The flag is cleared on every path, success included, before the message is
					// posted.
					if (type == 0) {
						mTopicAllLoading = false;
					}else if(type == 1){
						mTopicNewLoading = false;
					}else{
						mTopicEssenceLoading = false;
					}
					LogUtils.d("finally");
				}
				// reached on every path: report the result
				LogUtils.d("send err");
				// Reached on success, an exception, a server error, or a status other than 200.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Replaces (refresh) or extends the All list with the page and re-binds the adapter. It shows
	 * the empty text when nothing is left, then saves this page's TopicsList under the All cache
	 * key for the circle.
	 */
	private void updateTopicAll(TopicsList list, boolean pRefresh) {
		if (pRefresh) {
			mTopicAllList.clear();
		}
		mTopicAllList.addAll(list.getTopicslist());
		mTopicaAllAdapter.setData(mTopicAllList);
		mTopicaAllAdapter.notifyDataSetChanged();
		if (mTopicAllList.size() <= 0) {
			setTopicAllEmptyView("数据为空");
		}
		mApp.saveObject(list, soltelorApplication.ALL_Topic + mCircleId);
	}

	/**
	 * Same steps as updateTopicAll, applied to the New tab's list, adapter, empty view and cache
	 * key.
	 */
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

	/**
	 * Same steps as updateTopicAll, applied to the Essence tab's list, adapter, empty view and
	 * cache key.
	 */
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

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and can touch
	 * views and the lists posted from getTopic.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result, for any tab and outcome, closes the loading dialog that was opened by
			// onCreate, retry or a tab switch.
			dismissLoadingDialog();
			int fresh = msg.arg1;
			LogUtils.d("get msg:" + msg.what);
			switch (msg.what) {
			case GET_ALL_TOPIC_FAIL:
				// arg1 is 0 for a page or retry request, which finishes at the footer, and 1 for a
				// pull-to-refresh, whose indicator must be ended.
				if (fresh == 0) {
					disTopicAllFoot();
				} else {
					ptTopicAll.onRefreshComplete();
				}
				showToast((String) msg.obj);
				// A failure replaces the empty view with the error only when no topics are shown.
				// Otherwise the topics already shown stay and only the toast appears.
				if (mTopicAllList.size()<=0) {
					setTopicAllEmptyView((String) msg.obj);
				}
				break;
			case GET_ALL_TOPIC_SUCCESS:
				if (fresh == 0) {
					disTopicAllFoot();
				} else {
					ptTopicAll.onRefreshComplete();
				}
				TopicsList list = (TopicsList) msg.obj;
				// A nonzero arg1 makes updateTopicAll clear the list before adding the page.
				updateTopicAll(list, fresh != 0);
				break;
			case GET_NEW_TOPIC_FAIL:
				if (fresh == 0) {
					disTopicNewFoot();
				} else {
					ptTopicNew.onRefreshComplete();
				}
				showToast((String) msg.obj);
				if (mTopicNewList.size()<=0) {
					setTopicNewEmptyView((String) msg.obj);
				}
				break;
			case GET_NEW_TOPIC_SUCCESS:
				if (fresh == 0) {
					disTopicNewFoot();
				} else {
					ptTopicNew.onRefreshComplete();
				}
				TopicsList list2 = (TopicsList) msg.obj;
				updateTopicNew(list2, fresh != 0);
				break;
			case GET_ESSENCE_TOPIC_FAIL:
				if (fresh == 0) {
					disTopicEssenceFoot();
				} else {
					ptTopicEssence.onRefreshComplete();
				}
				showToast((String) msg.obj);
				if (mTopicEssenceList.size()<=0) {
					setTopicEssenceEmptyView((String) msg.obj);
				}
				break;
			case GET_ESSENCE_TOPIC_SUCCESS:
				if (fresh == 0) {
					disTopicEssenceFoot();
				} else {
					ptTopicEssence.onRefreshComplete();
				}
				TopicsList list3 = (TopicsList) msg.obj;
				updateTopicEssence(list3, fresh != 0);
				break;
			}
		}
	};

	/**
	 * Unregistering may throw if registration failed in bindData, so the exception is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Menu item 0 deletes the topic at the menu's adapter position, read as an index into the All
	 * list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;

		switch (item.getItemId()) {
		case 0:
			deleteTopic(mTopicAllList.get(pos).id);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Asks the server to delete topic tid. Only after a reply without an error is the first topic
	 * with that id removed from the All list and the adapter refreshed.
	 */
	private void deleteTopic(final int tid) {
		ApiClient.deleteTopic(this, tid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("deleteTopic err:" + arg1);
				// A failure message equal to the network-error string is shown as is. Any other
				// failure shows the generic load-error string.
				if (arg1.equals(getResources().getString(R.string.net_error))) {
					showToast(arg1);
				} else {
					showToast(getResources().getString(
							R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("deleteTopic:" + arg0.result);
				try {
					JSONObject root = new JSONObject(arg0.result);
					String e = ApiClient.dealwithError(root);
					// A server error text is shown and the list is left unchanged.
					if (e != null) {
						showToast(e);
						return;
					}
					for (int i = 0; i < mTopicAllList.size(); i++) {
						if (mTopicAllList.get(i).id == tid) {
							mTopicAllList.remove(i);
							mTopicaAllAdapter.notifyDataSetChanged();
							break;
						}
					}
					showToast("删除成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each checked tab becomes mViewType, is fetched with a refresh the first time it is chosen,
	 * and becomes the only visible list. Unchecked events are ignored, so each switch acts once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbTopicAll:
				mViewType = 0;
				// The All tab starts without the loading dialog here because onCreate has already
				// opened one. The other two tabs open it themselves before their first fetch.
				if (!mbTopicAllLoaded) {
					setTopicAllLoadingView();
					getTopic(mViewType, true);
				}
				ptTopicAll.setVisibility(View.VISIBLE);
				ptTopicNew.setVisibility(View.GONE);
				ptTopicEssence.setVisibility(View.GONE);
				break;
			case R.id.rbTopicNew:
				mViewType = 1;
				if (!mbTopicNewLoaded) {
					showLoadingDialog();
					setTopicNewLoadingView();
					getTopic(mViewType, true);
				}
				ptTopicAll.setVisibility(View.GONE);
				ptTopicNew.setVisibility(View.VISIBLE);
				ptTopicEssence.setVisibility(View.GONE);
				break;
			case R.id.rbTopicEssence:
				mViewType = 2;
				if (!mbTopicEssenceLoaded) {
					showLoadingDialog();
					setTopicEssenceLoadingView();
					getTopic(mViewType, true);
				}
				ptTopicAll.setVisibility(View.GONE);
				ptTopicNew.setVisibility(View.GONE);
				ptTopicEssence.setVisibility(View.VISIBLE);
				LogUtils.d("check essence");
				break;
			}
		}
	}

}
