/*
 * Shows four paged topic lists for one circle (mCirceId) as tabs in a ViewPager, each with
 * pull-down refresh and pull-up paging through ApiClient.getCircleTopicList. onCreate builds the
 * pages in initViews and wires adapters and listeners in bindData. It then sets each refresh view
 * refreshing and fills any list that is still empty from the application's object cache on a
 * worker thread. Each list has its own list, adapter, refresh view, page index and has-next flag,
 * and both server pages and cache reads go through the matching update*Topic method. A broadcast
 * inserts a newly posted topic into the new list, and a context menu lets the signed-in author
 * delete a topic from whichever list was long-pressed.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back and publish clicks, and builds the per-row context menu for all four list
 * views.
 */
public class AskCircleActivity extends BaseActivity implements
		View.OnClickListener, View.OnCreateContextMenuListener {

	private ViewPager mViewPager;

	private TabPageIndicator mPageIndicator;

	/**
	 * Page roots inflated from the same layout: mView1 is hot, mView2 new, mView3 reward and
	 * mView4 answer, while the pager shows them in the order new, reward, hot, answer.
	 */
	private View mView1, mView2, mView3, mView4;

	private soltelorApplication mApp;

	/**
	 * Pages in pager order; MyViewPagerAdapter keeps this same list object, so its order must
	 * match mTitleStrings.
	 */
	private List<View> mViews;

	// 问号圈新内容
	private ArrayList<Topic> mNewQuestionArrayList = new ArrayList<Topic>();
	ViewGroup mNewNothinGroup;
	ListView mNewListview;
	private TopicAdapter mNewQuestionAdapter;
	private PullToRefreshView mNewRefreshView;
	/**
	 * Page number the next footer load will request for the new list; a pull-down sets it to 1 and
	 * each footer load raises it by one.
	 */
	private int mNewIndex = 0;
	/**
	 * The next value from the last successful new-list response; footer loads reach the server
	 * only while it is 1, and optInt gives 0 when the key is missing.
	 */
	private int mNewHasNext = 0;

	// 问号圈热门内容
	private ArrayList<Topic> mHotQuestionArrayList = new ArrayList<Topic>();
	ViewGroup mHotNothingGroup;
	ListView mHotListview;
	private TopicAdapter mHotQuestionAdapter;
	private PullToRefreshView mHotRefreshView;
	/**
	 * Same paging state as mNewIndex and mNewHasNext, kept for the hot list.
	 */
	private int mHotIndex = 0;
	private int mHotHasNext = 0;

	// 悬赏
	private ArrayList<Topic> mRewardArrayList = new ArrayList<Topic>();
	ViewGroup mAwardNothinGroup;
	ListView mRewardListview;
	private TopicAdapter mRewardAdapter;
	private PullToRefreshView mRewardRefreshView;
	/**
	 * Same paging state as mNewIndex and mNewHasNext, kept for the reward list.
	 */
	private int mRewardIndex = 0;
	private int mRewardHasNext = 0;
	
	//抢答
	private ArrayList<Topic> mAnswerArrayList = new ArrayList<Topic>();
	ListView mAnswerListview;
	private TopicAdapter mAnswerAdapter;
	private PullToRefreshView mAnswerRefreshView;
	ViewGroup mAnswerNothinGroup;
	/**
	 * Same paging state as mNewIndex and mNewHasNext, kept for the answer list.
	 */
	private int mAnswerIndex = 0;
	private int mAnswerHasNext = 0;

	RadioButton mCrowdMother;
	RadioButton mCrowdStudent;
	RadioButton mCrowdOfficer;
	RadioButton mCrowdLimit;
	RadioButton mCrowdLarge;

	ViewGroup mPartLayout;
	RadioButton mPartArm;
	RadioButton mPartWhole;
	RadioButton mPartLeg;
	RadioButton mPartPart;
	RadioButton mPartWaist;
	RadioButton mPartStomach;
	RadioButton mPartPygal;

	/**
	 * Circle id sent with every list request and handed to the publish screen.
	 */
	int mCirceId = 2;

	/**
	 * Entry i titles page i of mViews, so the four entries label the new, reward, hot and answer
	 * pages in that order.
	 */
	private static final String[] mTitleStrings = new String[] { "最新", "悬赏",
			"最热", "抢答" };

	/**
	 * Adapters are refreshed only through this handler, on the thread that created it, which is the
	 * main thread for an activity field. The cache thread posts its update*Topic calls here too.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what picks the list to hand to its adapter; the field is passed as it stands
			// when the message runs, not when it was sent, so several queued messages all show the
			// latest contents.
			switch (msg.what) {
			case MSG_NEW:
				mNewQuestionAdapter.setData(mNewQuestionArrayList);
				break;
			case MSG_REWARD:
				mRewardAdapter.setData(mRewardArrayList);
				break;
			case MSG_HOT:
				mHotQuestionAdapter.setData(mHotQuestionArrayList);
				break;
			case MSG_ANSWER:
				mAnswerAdapter.setData(mAnswerArrayList);
				break;
			}
		}
	};

	/**
	 * Message codes sent by the update*Topic methods; each maps to one list in handleMessage.
	 */
	private static final int MSG_NEW = 1;
	private static final int MSG_REWARD = 2;
	private static final int MSG_HOT = 3;
	private static final int MSG_ANSWER = 4;

	/**
	 * Opens this screen from ctx with a slide transition; ctx must be an Activity, or the cast
	 * throws ClassCastException.
	 */
	public static void launchSelf(Context ctx) {
		Intent intent = new Intent(ctx, AskCircleActivity.class);
		ctx.startActivity(intent);
		((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}

	/**
	 * Inserts pTopic at the index equal to the number of entries whose pos is not 0, counted over
	 * the whole list. With pos values [3, 1, 0, 0] the count is 2, so the new topic becomes the
	 * third row; with an empty list it goes in at 0. It runs from onReceive on the main thread and
	 * notifies the adapter directly instead of going through handler, and it does not update the
	 * cache.
	 */
	private void addQuestion(Topic pTopic) {
		int pos = 0;
		for (int i = 0; i < mNewQuestionArrayList.size(); i++) {
			if (mNewQuestionArrayList.get(i).pos != 0) {
				pos++;
			}
		}
		mNewQuestionArrayList.add(pos, pTopic);
		mNewQuestionAdapter.notifyDataSetChanged();
	}

	/**
	 * Registered in bindData for the send-question-success action; the posted topic is read from
	 * the question_data extra and added to the new list only.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_ACTION_SEND_QUESTION_SUCCESS".equals(action)) {
				Topic topic = ((Topic) intent.getExtras().get("question_data"));
				addQuestion(topic);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_circle);
		mApp = (soltelorApplication) getApplication();
		mViews = new ArrayList<View>();
		// initViews must come first, because bindData attaches adapters and listeners to the views
		// it looks up.
		initViews();
		bindData();

		// These run after bindData, so each adapter and handler target exists before any load or
		// cache result reaches update*Topic.
		mHotRefreshView.headerRefreshing();
		mNewRefreshView.headerRefreshing();
		mRewardRefreshView.headerRefreshing();
		mAnswerRefreshView.headerRefreshing();
		getCacheData();

	}

	/**
	 * Reads the four cached lists on a worker thread. Each one found replaces its list (pRefresh
	 * true) on the main thread while that list is still empty, so a list the server already sent
	 * stays. A missing cache entry leaves that list untouched.
	 */
	private void getCacheData() {

		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				final TopicsList cacheNewList = (TopicsList) mApp
						.readObject(soltelorApplication.ASK_NEW);
				if (cacheNewList != null) {
					LogUtils.d("cache cacheNewList size:"
							+ cacheNewList.getTopicslist().size());
					// The isEmpty check inside the posted Runnable is made on the main thread when
					// the Runnable runs, not when the cache was read on this thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mNewQuestionArrayList.isEmpty())
								updateNewTopic(cacheNewList, true);
						}
					});
				}

				final TopicsList cacheRewardList = (TopicsList) mApp
						.readObject(soltelorApplication.ASK_REWARD);
				if (cacheRewardList != null) {
					LogUtils.d("cache cacheRewardList size:"
							+ cacheRewardList.getTopicslist().size());

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mRewardArrayList.isEmpty())
								updateRewardTopic(cacheRewardList, true);
						}
					});
				}

				final TopicsList cacheHotList = (TopicsList) mApp
						.readObject(soltelorApplication.ASK_HOT);
				if (cacheHotList != null) {
					LogUtils.d("cache cacheHotList size:"
							+ cacheHotList.getTopicslist().size());

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mHotQuestionArrayList.isEmpty())
								updateHotTopic(cacheHotList, true);
						}
					});
				}
				
				final TopicsList cacheAnswerList = (TopicsList) mApp
						.readObject(soltelorApplication.ASK_ANSWER);
				if (cacheAnswerList != null) {
					LogUtils.d("cache cacheAnswerList size:"
							+ cacheAnswerList.getTopicslist().size());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mAnswerArrayList.isEmpty())
								updateAnswerTopic(cacheAnswerList, true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Inflates view_question_list once per list and looks up each copy's refresh view, list view
	 * and rll_nothing_trends group. Searching from each inflated root keeps the four copies, which
	 * share ids, apart.
	 */
	private void initViews() {

		// Both buttons go to onClick, which tells them apart by view id.
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		ImageView publishBtn = (ImageView) findViewById(R.id.publishTopicBtn);
		publishBtn.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		LayoutInflater mLayoutInflater = getLayoutInflater();

		mView1 = mLayoutInflater.inflate(R.layout.view_question_list, null);
		mHotRefreshView = (PullToRefreshView) mView1
				.findViewById(R.id.view_question_list_refreshview);
		mHotListview = (ListView) mView1
				.findViewById(R.id.view_question_list_listview);
		mHotNothingGroup = (ViewGroup) mView1.findViewById(R.id.rll_nothing_trends);
		// onCreateContextMenu finds the list by comparing this tag object by reference, so each
		// list needs its own distinct tag object.
		mHotListview.setTag("hot");

		mView2 = mLayoutInflater.inflate(R.layout.view_question_list, null);
		mNewRefreshView = (PullToRefreshView) mView2
				.findViewById(R.id.view_question_list_refreshview);
		mNewListview = (ListView) mView2
				.findViewById(R.id.view_question_list_listview);
		mNewNothinGroup = (ViewGroup ) mView2.findViewById(R.id.rll_nothing_trends);
		mNewListview.setTag("new");

		mView3 = mLayoutInflater.inflate(R.layout.view_question_list, null);
		mRewardRefreshView = (PullToRefreshView) mView3
				.findViewById(R.id.view_question_list_refreshview);
		mRewardListview = (ListView) mView3
				.findViewById(R.id.view_question_list_listview);
		mAwardNothinGroup = (ViewGroup) mView3.findViewById(R.id.rll_nothing_trends);
		mRewardListview.setTag("reward");

		mView4 = mLayoutInflater.inflate(R.layout.view_question_list, null);
		mAnswerRefreshView = (PullToRefreshView) mView4
				.findViewById(R.id.view_question_list_refreshview);
		mAnswerListview = (ListView) mView4
				.findViewById(R.id.view_question_list_listview);
		mAnswerNothinGroup = (ViewGroup) mView4.findViewById(R.id.rll_nothing_trends);
		mAnswerListview.setTag("answer");
		
		// Context menus are attached only if the user is logged in when the screen is created; a
		// later login does not add them to this instance.
		if (soltelorApplication.getInstance().isLogin()) {
			mNewListview.setOnCreateContextMenuListener(this);
			mRewardListview.setOnCreateContextMenuListener(this);
			mHotListview.setOnCreateContextMenuListener(this);
			mAnswerListview.setOnCreateContextMenuListener(this);

		}
	}

	/**
	 * Registers the receiver, sets up the pager and tab indicator, and gives each list its
	 * adapter, header and footer refresh listeners, and row click. Unregistering first, ignoring
	 * the exception when nothing was registered, keeps a repeated call from registering the
	 * receiver twice.
	 */
	private void bindData() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_QUESTION_SUCCESS");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		// The pager order is new, reward, hot, answer, matching mTitleStrings; changing one
		// without the other mislabels the tabs.
		mViews.add(mView2);
		mViews.add(mView3);
		mViews.add(mView1);
		mViews.add(mView4);
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(mViews);
		mViewPager.setAdapter(myViewPagerAdapter);
		// The indicator takes its tab titles from the adapter's getPageTitle, so it is attached
		// only after the adapter has been set on the pager.
		mPageIndicator.setViewPager(mViewPager);

		mHotQuestionAdapter = new TopicAdapter(this);
		mHotListview.setAdapter(mHotQuestionAdapter);
		mHotRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getHotTopicsList(true);
					}
				});
		mHotRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {

						// mHotHasNext is 0 until the first successful response, so a footer pull
						// before then only shows the toast and closes the footer.
						if (1 == mHotHasNext) {
							getHotTopicsList(false);
						} else {
							showToast("没有更多了");
							hideHotHeader();
						}
					}
				});
		// The clicked row position indexes mHotQuestionArrayList directly, so the list and its
		// adapter must hold the same rows in the same order.
		mHotListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicAskDetailActivity.launch(AskCircleActivity.this,
						mHotQuestionArrayList.get(position));
			}
		});

		mNewQuestionAdapter = new TopicAdapter(this);
		// Only the new list's adapter is built with setTop(true).
		mNewQuestionAdapter.setTop(true);
		mNewListview.setAdapter(mNewQuestionAdapter);
		mNewRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getNewTopicsList(true);
					}
				});
		mNewRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Same footer rule as the hot list: the server is asked only while
						// mNewHasNext is 1, otherwise the footer is closed with a toast.
						if (1 == mNewHasNext) {
							getNewTopicsList(false);
						} else {
							showToast("没有更多了");
							hideNewHeader();
						}
					}
				});
		mNewListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicAskDetailActivity.launch(AskCircleActivity.this,
						mNewQuestionArrayList.get(position));
			}
		});

		mRewardAdapter = new TopicAdapter(this);
		mRewardListview.setAdapter(mRewardAdapter);
		mRewardRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getRewardTopicsList(true);
					}
				});
		mRewardRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if (1 == mRewardHasNext) {
							getRewardTopicsList(false);
						} else {
							showToast("没有更多了");
							hideRewardHeader();
						}
					}
				});
		mRewardListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicAskDetailActivity.launch(AskCircleActivity.this,
						mRewardArrayList.get(position));
			}
		});
		
		mAnswerAdapter = new TopicAdapter(this);
		mAnswerListview.setAdapter(mAnswerAdapter);
		mAnswerRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getAnswerTopicsList(true);
					}
				});
		mAnswerRefreshView
		.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (1 == mAnswerHasNext) {
					getAnswerTopicsList(false);
				} else {
					showToast("没有更多了");
					hideAnswerHeader();
				}
			}
		});
		mAnswerListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicAskDetailActivity.launch(AskCircleActivity.this,
						mAnswerArrayList.get(position));
			}
		});

	}

	/**
	 * Requests one page of list type 2 for mCirceId: page 0 on a pull-down (pRefresh true),
	 * otherwise page mHotIndex. Every outcome, whether failure, server error, JSON error or
	 * success, ends with hideHotHeader, so the refresh view's header and footer are always
	 * completed.
	 */
	private void getHotTopicsList(final boolean pRefresh) {
		int index;
		if (pRefresh) {
			index = 0;
		} else {
			index = mHotIndex;
		}
		ApiClient.getCircleTopicList(this, mCirceId, 2,
				index, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						// A failure message equal to the net_error resource is shown as it is; any
						// other message is replaced by the load_error text.
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources()
									.getString(R.string.load_error));
						}
						hideHotHeader();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						TopicsList tl = new TopicsList();
						LogUtils.d("topiclist:" + responseInfo.result);
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							// A non-null result from dealwithError is shown and ends the load
							// without touching the list or the paging fields.
							String err = ApiClient.dealwithError(jo);
							if (err != null) {
								showToast(err);
								hideHotHeader();
							} else {
								JSONArray ja = jo.optJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									Topic topic = Topic.getTopicData(ja
											.getJSONObject(i));
									tl.getTopicslist().add(topic);
								}
								// The list is updated before mHotHasNext and mHotIndex change, and
								// both change only on success, so a failed footer load asks for
								// the same page again next time.
								int next = jo.optInt("next");
								updateHotTopic(tl, pRefresh);
								mHotHasNext = next;
								// The index is the page a footer load asks for: a pull-down asks
								// for page 0, so the next is 1; each footer load moves it on by one.
								mHotIndex = pRefresh ? 1 : mHotIndex + 1;
								hideHotHeader();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							hideHotHeader();
						}

					}
				});
	}

	/**
	 * Completes both header and footer, because this one method ends either kind of load. Each
	 * call has its own try, so one throwing does not skip the other, and the work is posted
	 * through refreshUi rather than run inline.
	 */
	private void hideHotHeader() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mHotRefreshView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}

				try {
					mHotRefreshView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Same flow as getHotTopicsList, with list type 1, feeding updateNewTopic and the new list's
	 * paging fields.
	 */
	private void getNewTopicsList(final boolean pRefresh) {
		int index;
		if (pRefresh) {
			index = 0;
		} else {
			index = mNewIndex;
		}
		ApiClient.getCircleTopicList(this, mCirceId, 1, index,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources()
									.getString(R.string.load_error));
						}
						hideNewHeader();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						TopicsList tl = new TopicsList();
						LogUtils.d("topiclist:" + responseInfo.result);
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							String err = ApiClient.dealwithError(jo);
							if (err != null) {
								showToast(err);
								hideNewHeader();
							} else {
								JSONArray ja = jo.optJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									Topic topic = Topic.getTopicData(ja
											.getJSONObject(i));
									tl.getTopicslist().add(topic);
								}
								int next = jo.optInt("next");
								updateNewTopic(tl, pRefresh);
								mNewHasNext = next;
								mNewIndex = pRefresh ? 1 : mNewIndex + 1;
								hideNewHeader();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							hideNewHeader();
						}

					}
				});

	}

	/**
	 * Same flow as getHotTopicsList, with list type 5, feeding updateAnswerTopic and the answer
	 * list's paging fields.
	 */
	private void getAnswerTopicsList(final boolean pRefresh) {
		int index;
		if (pRefresh) {
			index = 0;
		} else {
			index = mAnswerIndex;
		}
		ApiClient.getCircleTopicList(this, mCirceId, 5, index,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources()
									.getString(R.string.load_error));
						}
						hideAnswerHeader();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						TopicsList tl = new TopicsList();
						LogUtils.d("topiclist:" + responseInfo.result);
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							String err = ApiClient.dealwithError(jo);
							if (err != null) {
								showToast(err);
								hideAnswerHeader();
							} else {
								JSONArray ja = jo.optJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									Topic topic = Topic.getTopicData(ja
											.getJSONObject(i));
									tl.getTopicslist().add(topic);
								}
								int next = jo.optInt("next");
								updateAnswerTopic(tl, pRefresh);
								mAnswerHasNext = next;
								mAnswerIndex = pRefresh ? 1 : mAnswerIndex + 1;
								hideAnswerHeader();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							hideAnswerHeader();
						}

					}
				});

	}
	
	
	/**
	 * On refresh the list is cleared first, so page 0 replaces it; otherwise the page is appended.
	 * MSG_NEW hands the list to its adapter, and tl, the page just received, is saved under
	 * ASK_NEW. After a footer load the cache therefore holds that last page alone, and an empty
	 * page on refresh leaves the list empty. The cache thread also calls this, saving the cached
	 * page back under the same key.
	 */
	private void updateNewTopic(TopicsList tl, boolean pRefresh) {
		if (pRefresh) {
			mNewQuestionArrayList.clear();
		}
		mNewQuestionArrayList.addAll(tl.getTopicslist());
		handler.sendEmptyMessage(MSG_NEW);
		mApp.saveObject(tl, soltelorApplication.ASK_NEW);

	}

	/**
	 * Same as updateNewTopic for the hot list: clear on refresh, append, send MSG_HOT, and save
	 * the page under ASK_HOT.
	 */
	private void updateHotTopic(TopicsList tl, boolean pRefresh) {
		if (pRefresh) {
			mHotQuestionArrayList.clear();
		}
		mHotQuestionArrayList.addAll(tl.getTopicslist());
		handler.sendEmptyMessage(MSG_HOT);
		mApp.saveObject(tl, soltelorApplication.ASK_HOT);

	}
	
	/**
	 * Same as updateNewTopic for the answer list: clear on refresh, append, send MSG_ANSWER, and
	 * save the page under ASK_ANSWER.
	 */
	private void updateAnswerTopic(TopicsList tl, boolean pRefresh) {
		if (pRefresh) {
			mAnswerArrayList.clear();
		}
		mAnswerArrayList.addAll(tl.getTopicslist());
		handler.sendEmptyMessage(MSG_ANSWER);
		mApp.saveObject(tl, soltelorApplication.ASK_ANSWER);

	}

	/**
	 * Same as updateNewTopic for the reward list: clear on refresh, append, send MSG_REWARD, and
	 * save the page under ASK_REWARD.
	 */
	private void updateRewardTopic(TopicsList tl, boolean pRefresh) {
		if (pRefresh) {
			mRewardArrayList.clear();
		}
		mRewardArrayList.addAll(tl.getTopicslist());
		handler.sendEmptyMessage(MSG_REWARD);
		mApp.saveObject(tl, soltelorApplication.ASK_REWARD);

	}

	/**
	 * Same as hideHotHeader, applied to the new list's refresh view.
	 */
	private void hideNewHeader() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mNewRefreshView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}

				try {
					mNewRefreshView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Same as hideHotHeader, applied to the answer list's refresh view.
	 */
	private void hideAnswerHeader() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mAnswerRefreshView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}

				try {
					mAnswerRefreshView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Same as hideHotHeader, applied to the reward list's refresh view.
	 */
	private void hideRewardHeader() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mRewardRefreshView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}

				try {
					mRewardRefreshView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Same flow as getHotTopicsList, with list type 4, for the reward list. For example, a
	 * pull-down loads page 0 and sets mRewardIndex to 1, then two footer loads fetch pages 1 and 2
	 * and leave it at 3.
	 */
	private void getRewardTopicsList(final boolean pRefresh) {
		int index;
		if (pRefresh) {
			index = 0;
		} else {
			index = mRewardIndex;
		}
		ApiClient.getCircleTopicList(this, mCirceId, 4,
				index, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources()
									.getString(R.string.load_error));
						}
						hideRewardHeader();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						TopicsList tl = new TopicsList();
						LogUtils.d("topiclist:" + responseInfo.result);
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							String err = ApiClient.dealwithError(jo);
							if (err != null) {
								showToast(err);
								hideRewardHeader();
							} else {
								JSONArray ja = jo.optJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									Topic topic = Topic.getTopicData(ja
											.getJSONObject(i));
									tl.getTopicslist().add(topic);
								}
								int next = jo.optInt("next");
								updateRewardTopic(tl, pRefresh);
								mRewardHasNext = next;
								mRewardIndex = pRefresh ? 1 : mRewardIndex + 1;
								hideRewardHeader();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							hideRewardHeader();
						}

					}
				});
	}

	/**
	 * Publishing needs a logged-in user; otherwise the login selection screen opens instead of the
	 * publish screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.publishTopicBtn:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				PublishTopicActivity.launchToAsk(this, mCirceId);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	 * swallowed here.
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
	 * Serves the fixed page views from mListViews; each page's key object is the view itself,
	 * which isViewFromObject matches by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the container but stays in mListViews, so instantiateItem
			// can add the same view again when the page comes back.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Added at child index 0; position only chooses which view is added, not where it sits
			// among the container's children.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps a position past the last title inside the array; with four pages
			// and four titles, each page gets its own title.
			return mTitleStrings[position % mTitleStrings.length]
					.toUpperCase();
		}

	}

	/**
	 * Item ids 0 to 3 are the ones onCreateContextMenu gives the new, reward, hot and answer
	 * lists, and the same number is passed to deleteTopic as its type. pos is the row position
	 * recorded when the menu was built.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = contextInfo.position;
		switch (item.getItemId()) {
		case 0: {
			deleteTopic(mNewQuestionArrayList.get(pos).id, 0);
		}
			break;
		case 1: {
			deleteTopic(mRewardArrayList.get(pos).id, 1);
		}
			break;
		case 2:
			deleteTopic(mHotQuestionArrayList.get(pos).id, 2);
			break;
		case 3:
			deleteTopic(mAnswerArrayList.get(pos).id, 3);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Asks the server to delete topic tid. On success it removes the first row with that id from
	 * the list chosen by type (0 new, 1 reward, 2 hot, 3 answer) and notifies that list's adapter.
	 * Other lists holding the same topic, and the saved caches, are left unchanged, and the
	 * success toast appears even when no row matched.
	 */
	private void deleteTopic(final int tid, final int type) {
		ApiClient.deleteTopic(this, tid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				LogUtils.d("deleteTopic err:" + arg1);
				if (arg1.equals(getResources().getString(R.string.net_error))) {
					showToast(arg1);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("deleteTopic:" + responseInfo.result);
				JSONObject jo;
				try {
					jo = new JSONObject(responseInfo.result);
					String err = ApiClient.dealwithError(jo);
					if (err != null) {
						showToast(err);
					} else {
						switch (type) {
						case 0:
							for (int i = 0; i < mNewQuestionArrayList.size(); i++) {
								if (mNewQuestionArrayList.get(i).id == tid) {
									mNewQuestionArrayList.remove(i);
									mNewQuestionAdapter.notifyDataSetChanged();
									break;
								}
							}
							break;
						case 1:
							for (int i = 0; i < mRewardArrayList.size(); i++) {
								if (mRewardArrayList.get(i).id == tid) {
									mRewardArrayList.remove(i);
									mRewardAdapter.notifyDataSetChanged();
									break;
								}
							}
							break;
						case 2:
							for (int i = 0; i < mHotQuestionArrayList.size(); i++) {
								if (mHotQuestionArrayList.get(i).id == tid) {
									mHotQuestionArrayList.remove(i);
									mHotQuestionAdapter.notifyDataSetChanged();
									break;
								}
							}
							break;
						case 3:
							for (int i = 0; i < mAnswerArrayList.size(); i++) {
								if (mAnswerArrayList.get(i).id == tid) {
									mAnswerArrayList.remove(i);
									mAnswerAdapter.notifyDataSetChanged();
									break;
								}
							}
							break;

						}

						showToast("删除成功");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Finds the long-pressed list by its tag and adds one delete item, using the id that
	 * onContextItemSelected maps back to that list. The item is added only when the signed-in
	 * account's uid equals the row topic's uid, so rows owned by anyone else get no item.
	 * Comparing tags with == works because v is the list view itself and returns the same tag
	 * object set in initViews.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos;
		if (v.getTag() == mNewListview.getTag()) {
			pos = info.position;
			if (soltelorApplication.getInstance().getAccountBean().uid == mNewQuestionArrayList
					.get(pos).uid) {
				menu.add(Menu.NONE, 0, Menu.NONE, "删除话题");
			}
		} else if (v.getTag() == mRewardListview.getTag()) {
			pos = info.position;
			if (soltelorApplication.getInstance().getAccountBean().uid == mRewardArrayList
					.get(pos).uid) {
				menu.add(Menu.NONE, 1, Menu.NONE, "删除话题");
			}
		} else if (v.getTag() == mHotListview.getTag()) {
			pos = info.position;
			if (soltelorApplication.getInstance().getAccountBean().uid == mHotQuestionArrayList
					.get(pos).uid) {
				menu.add(Menu.NONE, 2, Menu.NONE, "删除话题");
			}
		}else if (v.getTag() == mAnswerListview.getTag()) {
			pos = info.position;
			if (soltelorApplication.getInstance().getAccountBean().uid == mAnswerArrayList
					.get(pos).uid) {
				menu.add(Menu.NONE, 3, Menu.NONE, "删除话题");
			}
		}
	}

}
