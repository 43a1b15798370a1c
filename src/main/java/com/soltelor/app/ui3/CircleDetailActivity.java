/*
 * Shows one circle's detail screen with three switchable lists: all topics in three sort orders,
 * essence topics, and active users, each inside a pull-to-refresh view. Each list loads pages
 * through ApiClient, parses the JSON into beans, merges them into an in-memory list that feeds its
 * adapter, and saves the whole list to the application's object cache under a key built from the
 * circle id. onCreate reads those caches first, so content appears before any network answer. A
 * header pull reloads from page 0, and a footer pull fetches the next page only while the server's
 * "next" value is 1. A broadcast receiver inserts newly published topics below the pinned ones, a
 * context menu lets a user delete their own topic, and touch dispatch slides the title bar away or
 * back on vertical drags.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.bean.User;
import com.soltelor.app.bean.UserList;
import com.soltelor.app.ui.adapter.ActiveUserAdapter;
import com.soltelor.app.ui.adapter.TopicAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Intent extra key that carries the circle id from launch to onCreate.
	 */
	private static final String CIRCLE_ID = "CIRCLE_ID";
	private soltelorApplication mApp;

	private ListView mAllListView;
	private TopicAdapter mTopicAdapter;
	private List<Topic> mTopicList = new ArrayList<Topic>();

	private ListView mEssenceListView;
	private TopicAdapter mEssenceAdapter;
	private List<Topic> mEssenceList = new ArrayList<Topic>();

	private ListView mActiveListView;
	private ActiveUserAdapter mActiveUserAdapter;
	private UserList mUserList = new UserList();

	/**
	 * Sort order of the all-topics list, sent as the request type. The three sort buttons set it
	 * to 0, 1 or 2; getTopicsList treats type 3 as the essence list.
	 */
	private int mViewType = 0;

	/**
	 * Paging state per list. Each *Next field holds the server's "next" value, where 1 means
	 * another page exists. Each *PageIndex field is the page the next footer pull requests: it is
	 * set to 1 after a refresh and incremented after each appended page.
	 */
	private int mTopicNext = 0;
	private int mTopicPageIndex = 0;
	private int mEssenceNext = 0;
	private int mEssencePageIndex = 0;
	private int mCircleId = 1;

	private int mActiveUserNext = 0;
	private int mActivePageIndex = 0;

	/**
	 * mBoot and mBoot2 make the essence and active tabs start a refresh only the first time they
	 * are selected. mBoot3 lets the first header refresh of the all list pass without showing the
	 * search button.
	 */
	private boolean mBoot = true;
	private boolean mBoot2 = true;
	private boolean mBoot3 = true;

	PullToRefreshView mAllPullRefreshListView;
	PullToRefreshView mEssencePullRefreshListView;
	PullToRefreshView mActivePullRefreshListView;
	/**
	 * Rank of the last user loaded into the active list, sent with the next active-user request as
	 * a cursor. A header refresh resets it to 0.
	 */
	int mMaxRank = 0;

	TextView mSearchBtn;

	private ViewGroup mRuleLayout;
	private TextView mTitleText;
	
	//上滑隐藏
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * mIsTitleHide is the target state of the title bar and flips as soon as an animation starts.
	 * mIsAnim blocks new gestures until onAnimationEnd clears it.
	 */
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;
	View mTitleView;
	ScrollView mScrollView;
	
	
	/**
	 * 接收发表话题成功的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新列表
			if("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS".equals(intent.getAction())){
				// The published topic arrives in the extra "topic_data" and goes into the all list
				// only; the cache is not rewritten here.
				Topic topic = (Topic) intent.getExtras().get("topic_data");
				addTopic(topic);
			}

		}
	};
	
	
	/**
	 * Opens the screen for circle pId with a slide transition. pContext must be an Activity,
	 * because it is cast to call overridePendingTransition after startActivity.
	 */
	public static void launch(Context pContext, int pId) {
		Intent intent = new Intent();
		intent.setClass(pContext, CircleDetailActivity.class);
		intent.putExtra(CIRCLE_ID, pId);
		pContext.startActivity(intent);
		((Activity) pContext).overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws. After that come
		// views, then adapters and the receiver, then cached data, since the cache loaders need
		// the adapters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_circle_detail);
		mApp = (soltelorApplication) getApplication();
		// Falls back to circle 1 when the extra is missing.
		mCircleId = getIntent().getIntExtra(CIRCLE_ID, 1);
		initView();
		bindData();
		// Cached lists are shown at once; a later successful refresh clears and replaces them.
		getCacheData(mCircleId);
	}

	/**
	 * Restores the three lists from the cache keys ALL_Topic, ESSENCE_Topic and ACTIVE_USER plus
	 * the circle id. It passes true so each restored list replaces rather than appends, and a
	 * missing entry leaves that list as it is.
	 */
	private void getCacheData(int pCircleId) {
		// 读取缓存 allList
		TopicsList localAllList = (TopicsList) mApp.readObject(soltelorApplication.ALL_Topic + pCircleId);
		if (localAllList != null) {
			LogUtils.d("cache cacheAllList size:" + localAllList.getTopicslist().size());
			updateTopic(localAllList, true);
		}

		// 读取缓存 essenceList
		TopicsList localEssenceList = (TopicsList) mApp.readObject(soltelorApplication.ESSENCE_Topic + pCircleId);
		if (localEssenceList != null) {
			LogUtils.d("cache essence size:" + localEssenceList.getTopicslist().size());
			updateEssence(localEssenceList, true);
		}

		// 读本地用户
		UserList localUserList = (UserList) mApp.readObject(soltelorApplication.ACTIVE_USER + pCircleId);
		if (localUserList != null) {
			LogUtils.d("cache user size:" + localUserList.getUserlist().size());
			// An empty manager list is passed, so restoring from cache hides the manager row until
			// a network refresh supplies managers.
			updateUser(localUserList, new UserList(), true);
		}
	}
	
	/**
	 * Inserts a new topic after the pinned entries. In circle 1 an item counts as pinned when its
	 * top is nonzero; elsewhere it is pinned when its pos is nonzero. The count runs over the
	 * whole list, so it equals the insertion point only while pinned topics sit at the front. For
	 * example, top values 1,1,0,0 give pos 2, and the new topic becomes the third row.
	 */
	private void addTopic(Topic pTopic) {
		int pos = 0;
		if (mCircleId == 1) {
			for (int i = 0; i < mTopicList.size(); i++) {
				if (mTopicList.get(i).top != 0) {
					pos++;
				}
			}
		} else {
			for (int i = 0; i < mTopicList.size(); i++) {
				if (mTopicList.get(i).pos != 0) {
					pos++;
				}
			}
		}
		mTopicList.add(pos, pTopic);
		mTopicAdapter.notifyDataSetChanged();
	}
	
	private void showSearchBtn() {
		mSearchBtn.setVisibility(View.VISIBLE);
	}

	private void initView() {
		mTitleView = findViewById(R.id.titleLayout);
		mAllListView = (ListView) findViewById(R.id.allList);
		mEssenceListView = (ListView) findViewById(R.id.essenceList);
		mActiveListView = (ListView) findViewById(R.id.activeList);
		// The delete menu is attached only if the user is logged in when the screen is built;
		// logging in later does not add it.
		if (soltelorApplication.getInstance().isLogin()) {
			mAllListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu pMenu, View pV, ContextMenu.ContextMenuInfo pMenuInfo) {
					int pos = ((AdapterView.AdapterContextMenuInfo) pMenuInfo).position;
					// Offers deletion only on the user's own topics. Item id 0 is the one
					// onContextItemSelected handles.
					if (soltelorApplication.getInstance().getAccountBean().uid == mTopicList.get(pos).uid) {
						pMenu.add(0, 0, 0, "删除话题");
					}
				}
			});
		}
		mAllPullRefreshListView = (PullToRefreshView) findViewById(R.id.allPullList);
		mAllPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView pView) {
				// A footer pull loads more only while the last response said next == 1; otherwise
				// it shows a toast and just ends the spinner.
				if (1 == mTopicNext) {
					getTopicsList(mCircleId, mViewType, false);
				} else {
					showToast("没有更多了");
					resetAllRefresh();
				}
			}
		});
		mAllPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView pView) {
				// The refresh uses the current mViewType, so after a sort change the reload
				// fetches the new order.
				getTopicsList(mCircleId, mViewType, true);
				// The first header refresh leaves the search button hidden; every later one shows
				// it.
				if (mBoot3) {
					mBoot3 = false;
				} else {
					showSearchBtn();
				}
			}
		});

		mEssencePullRefreshListView = (PullToRefreshView) findViewById(R.id.essencePullList);
		mEssencePullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView pView) {
				if (1 == mEssenceNext) {
					// 3 = 精华
					getTopicsList(mCircleId, 3, false);
				} else {
					showToast("没有更多了");
					resetEssenceRefresh();
				}
			}
		});
		mEssencePullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView pView) {
				getTopicsList(mCircleId, 3, true);
			}
		});

		mActivePullRefreshListView = (PullToRefreshView) findViewById(R.id.activePullList);
		mActivePullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView pView) {
				if (1 == mActiveUserNext) {
					getActiveUserList(mCircleId, false);
				} else {
					showToast("没有更多了");
					resetActiveRefresh();
				}
			}
		});
		mActivePullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView pView) {
				// Resetting the rank cursor makes the reload start from the top of the ranking.
				mMaxRank = 0;
				getActiveUserList(mCircleId, true);
			}
		});

		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(this);

		mSearchBtn = (TextView) findViewById(R.id.search);
		mSearchBtn.setOnClickListener(this);

		TextView circleName = (TextView) findViewById(R.id.circleName);
		TextView circleInfo = (TextView) findViewById(R.id.circleInfo);
		ImageView circleImg = (ImageView) findViewById(R.id.circleImg);
		LogUtils.d("circleid:" + mCircleId);

		// The header name, info and image come from MainActivity's circle info for this id.
		Circle pp = MainActivity.getCircleInfo(mCircleId);
		circleName.setText(pp.name);
		circleInfo.setText(pp.info);
		circleImg.setBackgroundResource(pp.resourceId);

		RadioButton all = (RadioButton) findViewById(R.id.allBtn);
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				if (pIsChecked) {
					mAllPullRefreshListView.setVisibility(View.VISIBLE);
					mEssencePullRefreshListView.setVisibility(View.GONE);
					mActivePullRefreshListView.setVisibility(View.GONE);
				}
			}
		});
		// Checking "all" first shows the all-topics view and hides the other two.
		all.setChecked(true);

		RadioButton essence = (RadioButton) findViewById(R.id.essenceBtn);
		essence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				if (pIsChecked) {
					mAllPullRefreshListView.setVisibility(View.GONE);
					mEssencePullRefreshListView.setVisibility(View.VISIBLE);
					mActivePullRefreshListView.setVisibility(View.GONE);
					// The first time essence is selected it starts a header refresh. Later
					// selections keep the list already loaded, and the active tab below follows
					// the same rule with mBoot2.
					if (mBoot) {
						mEssencePullRefreshListView.headerRefreshing();
						mBoot = false;
					}
				}
			}
		});

		RadioButton active = (RadioButton) findViewById(R.id.activeBtn);
		active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				if (pIsChecked) {
					mAllPullRefreshListView.setVisibility(View.GONE);
					mEssencePullRefreshListView.setVisibility(View.GONE);
					mActivePullRefreshListView.setVisibility(View.VISIBLE);
					if (mBoot2) {
						mActivePullRefreshListView.headerRefreshing();
						mBoot2 = false;
					}
				}
			}
		});
		
		mRuleLayout = (ViewGroup) findViewById(R.id.rootLayout);
		// Tapping the rule overlay anywhere closes it, while tapping the title text toggles it.
		mRuleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				mRuleLayout.setVisibility(View.GONE);
			}
		});
		
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				updateRuleLayout();
			}
		});
		
		RadioButton commentNew = (RadioButton) findViewById(R.id.commentNewBtn);
		commentNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				// Each sort button sets the title text, toggles the rule layout, stores its order
				// in mViewType and reloads the all list from page 0 through a header refresh.
				if (pIsChecked) {
					mTitleText.setText(getResources().getString(R.string.comment_new));
					updateRuleLayout();
					mTopicPageIndex = 0;
					mViewType = 0;
					mAllPullRefreshListView.headerRefreshing();
				}
			}
		});
		// setChecked fires the listener only when the state changes. When it does, the all list
		// loads in sort order 0.
		commentNew.setChecked(true);

		RadioButton topicNew = (RadioButton) findViewById(R.id.topicNewBtn);
		topicNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				if (pIsChecked) {
					mTitleText.setText(getResources().getString(R.string.topic_new));
					updateRuleLayout();
					mTopicPageIndex = 0;
					mViewType = 1;
					mAllPullRefreshListView.headerRefreshing();
				}
			}
		});

		RadioButton topicHot = (RadioButton) findViewById(R.id.topicHotBtn);
		topicHot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton pBtn, boolean pIsChecked) {
				if (pIsChecked) {
					mTitleText.setText(getResources().getString(R.string.topic_hot));
					updateRuleLayout();
					mTopicPageIndex = 0;
					mViewType = 2;
					mAllPullRefreshListView.headerRefreshing();
				}
			}
		});

		ImageView publish = (ImageView) findViewById(R.id.publishTopicBtn);
		publish.setOnClickListener(this);
	}

	private void resetAllRefresh() {
		// Completion is posted to refreshUi rather than run inline. Both header and footer states
		// are closed because either may be active. Each call has its own try, so a failure in one
		// does not skip the other.
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mAllPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mAllPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Same as resetAllRefresh, for the essence view.
	 */
	private void resetEssenceRefresh() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mEssencePullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mEssencePullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Same as resetAllRefresh, for the active-user view.
	 */
	private void resetActiveRefresh() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mActivePullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mActivePullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}

			}
		});
	}

	private void bindData() {
		// Unregistering first avoids a double registration if bindData runs again.
		// unregisterReceiver throws when the receiver is not registered, and that exception is
		// swallowed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter intentf = new IntentFilter();
			intentf.addAction("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
			
			registerReceiver(receiver, intentf);
		} catch (Exception e) {
		}
		
		
		// Circle 1 builds its adapters with the extra argument 1; other circles use the plain
		// constructor.
		if (mCircleId == 1) {
			mTopicAdapter = new TopicAdapter(CircleDetailActivity.this, 1);
		} else {
			mTopicAdapter = new TopicAdapter(CircleDetailActivity.this);
		}
		mTopicAdapter.setTop(true);
		mAllListView.setAdapter(mTopicAdapter);
		mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The click position indexes straight into mTopicList, so the adapter must show
				// exactly that list in the same order.
				TopicAskDetailActivity.launch(CircleDetailActivity.this, mTopicList.get(pos));
			}
		});

		if (mCircleId == 1) {
			mEssenceAdapter = new TopicAdapter(CircleDetailActivity.this, 1);
		} else {
			mEssenceAdapter = new TopicAdapter(CircleDetailActivity.this);
		}
		mEssenceListView.setAdapter(mEssenceAdapter);
		mEssenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				TopicAskDetailActivity.launch(CircleDetailActivity.this, mEssenceList.get(pos));
			}
		});

		mActiveUserAdapter = new ActiveUserAdapter(CircleDetailActivity.this);
		mActiveListView.setAdapter(mActiveUserAdapter);
		mActiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The position indexes mUserList, the same list handed to the adapter in
				// updateUser.
				UserHomePageActivity.lauchSelf(CircleDetailActivity.this, mUserList.getUserlist().get(pos).uid, mUserList.getUserlist().get(pos).name);
			}
		});
	}
	
	private void updateRuleLayout(){
		// INVISIBLE counts as not visible here, so it becomes VISIBLE.
		mRuleLayout.setVisibility(mRuleLayout.getVisibility()==View.VISIBLE? View.GONE: View.VISIBLE);
	}

	@Override
	public void onClick(View pV) {
		switch (pV.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.publishTopicBtn:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				break;
			}

			// Routes publishing by circle: circle 1 first picks a circle, circle 2 opens the ask
			// form, and any other circle opens the topic form for its own id.
			if (mCircleId == 1) {
				SelectCircleActivity.LaunchSelf(this);
			} else if (mCircleId == 2) {
				PublishTopicActivity.launchToAsk(this, mCircleId);
			} else {
				PublishTopicActivity.launchToTopic(this, mCircleId);
			}
			break;
		case R.id.search:
			SearchTopicActivity.launch(this);
			break;
		}
	}

	/**
	 * Fetches one page of topics for circle pCid. Type 3 uses the essence paging state and list;
	 * any other type uses the all list's. A refresh always asks for page 0. For example, a refresh
	 * requests 0 and sets the index to 1; the next footer pull requests 1 and sets 2.
	 */
	private void getTopicsList(int pCid, final int pType, final boolean isRefresh) {
		int index = 0;
		if (pType == 3) {
			index = isRefresh ? 0 : mEssencePageIndex;
		} else {
			index = isRefresh ? 0 : mTopicPageIndex;
		}
		ApiClient.getCircleTopicList(this, pCid, pType, index, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException pArg0, String pArg1) {
				// When the failure message equals net_error, that text is shown itself; otherwise
				// the generic load_error is shown. Then the spinner of the list that made the
				// request is closed.
				if (pArg1.equals(getResources().getString(R.string.net_error))) {
					showToast(pArg1);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				if (pType == 3) {
					resetEssenceRefresh();
				} else {
					resetAllRefresh();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> pArg0) {
				TopicsList tList = new TopicsList();
				LogUtils.d("topiclist:" + pArg0.result);

				try {
					JSONObject root = new JSONObject(pArg0.result);
					// A null result means the response carries no error; otherwise it is the
					// message to show.
					String error = ApiClient.dealwithError(root);
					if (error == null) {

						// 话题List
						JSONArray listArray = root.optJSONArray("list");
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject temp = listArray.getJSONObject(i);
							Topic t = Topic.getTopicData(temp);

							tList.getTopicslist().add(t);
						}

						// optInt gives 0 when "next" is missing, which stops further footer loads.
						int next = root.optInt("next");
						if (pType == 3) {
							updateEssence(tList, isRefresh);
							mEssenceNext = next;
							mEssencePageIndex = isRefresh ? 1 : mEssencePageIndex + 1;
							resetEssenceRefresh();
						} else {
							updateTopic(tList, isRefresh);
							mTopicNext = next;
							mTopicPageIndex = isRefresh ? 1 : mTopicPageIndex + 1;

							resetAllRefresh();
						}

					} else {
						showToast(error);
						if (pType == 3) {
							resetEssenceRefresh();
						} else {
							resetAllRefresh();
						}
					}
				} catch (JSONException pE) {
					// All parsing happens before updateTopic or updateEssence is called, so a JSON
					// error leaves the list unchanged and only shows a toast and ends the spinner.
					pE.printStackTrace();
					showToast(getResources().getString(R.string.load_error));
					if (pType == 3) {
						resetEssenceRefresh();
					} else {
						resetAllRefresh();
					}
				}

			}
		});
	}

	/**
	 * Clears on refresh, otherwise appends, then hands the list to the adapter. It saves a copy of
	 * the whole accumulated list under ALL_Topic plus the circle id, so the cache grows with each
	 * page loaded.
	 */
	private void updateTopic(TopicsList pList, boolean pIsRefresh) {
		if (pIsRefresh) {
			mTopicList.clear();
		}
		mTopicList.addAll(pList.getTopicslist());
		mTopicAdapter.setData(mTopicList);
		mTopicAdapter.notifyDataSetChanged();
		TopicsList cacheList = new TopicsList();
		cacheList.getTopicslist().addAll(mTopicList);
		mApp.saveObject(cacheList, soltelorApplication.ALL_Topic + mCircleId);
	}

	/**
	 * Same as updateTopic, for the essence list and the ESSENCE_Topic cache key.
	 */
	private void updateEssence(TopicsList pList, boolean pIsRefresh) {
		if (pIsRefresh) {
			mEssenceList.clear();
		}
		mEssenceList.addAll(pList.getTopicslist());
		mEssenceAdapter.setData(mEssenceList);
		mEssenceAdapter.notifyDataSetChanged();
		TopicsList cacheList = new TopicsList();
		cacheList.getTopicslist().addAll(mEssenceList);
		mApp.saveObject(cacheList, soltelorApplication.ESSENCE_Topic + mCircleId);
	}

	private void getActiveUserList(int pCid, final boolean isRefresh) {
		int index = 0;
		index = isRefresh ? 0 : mActivePageIndex;
		LogUtils.d("activelist index:" + index);
		// Sends both the page index and the mMaxRank cursor taken from the last loaded user.
		ApiClient.getActiveUserList(this, pCid, mMaxRank, index, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException pArg0, String pArg1) {
				if (pArg1.equals(getResources().getString(R.string.net_error))) {
					showToast(pArg1);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetActiveRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> pArg0) {
				UserList tList = new UserList();
				UserList managerList = new UserList();
				LogUtils.d("activelist:" + pArg0.result);

				try {
					JSONObject root = new JSONObject(pArg0.result);
					String error = ApiClient.dealwithError(root);
					if (error == null) {

						JSONArray listArray = root.optJSONArray("list");
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject temp = listArray.getJSONObject(i);
							User t = User.getUserData(temp);
							tList.getUserlist().add(t);
						}

						// Managers are parsed on every page, but updateUser uses them only on a
						// refresh.
						JSONArray manageArray = root.optJSONArray("managerList");
						for (int i = 0; i < manageArray.length(); i++) {
							JSONObject temp = manageArray.getJSONObject(i);
							User m = User.getUserData(temp);
							managerList.getUserlist().add(m);
						}

						int next = root.optInt("next");
						mActiveUserNext = next;

						updateUser(tList, managerList, isRefresh);
						// Advanced only after updateUser, so a failed page is requested again on
						// the next footer pull.
						mActivePageIndex = isRefresh ? 1 : mActivePageIndex + 1;

						resetActiveRefresh();

					} else {
						showToast(error);
						resetActiveRefresh();
					}
				} catch (JSONException pE) {
					pE.printStackTrace();
					showToast(getResources().getString(R.string.load_error));
					resetActiveRefresh();
				}

			}
		});
	}

	/**
	 * On refresh it clears the users and rebuilds the manager avatar row, hiding that row when
	 * there are no managers. It then appends the new users. mMaxRank is set to the rank of the
	 * last user, e.g. 37, so the next request sends 37; with no users, mMaxRank keeps its old
	 * value. Finally the whole list is copied into the ACTIVE_USER cache.
	 */
	private void updateUser(UserList pList, UserList pManagerList, boolean pIsRefresh) {
		if (pIsRefresh) {
			mUserList.getUserlist().clear();

			// 圈主显示
			final ViewGroup managerRootLayout = (ViewGroup) findViewById(R.id.managerRootLayout);
			if (pManagerList.getUserlist().size() > 0) {
				// 显示
				managerRootLayout.setVisibility(View.VISIBLE);

				// 清空
				ViewGroup cLayout = (ViewGroup) findViewById(R.id.managerLayout);
				cLayout.removeAllViews();

				for (int i = 0; i < pManagerList.getUserlist().size(); i++) {
					final User user = pManagerList.getUserlist().get(i);
					ImageView circleImg = new ImageView(CircleDetailActivity.this);
					ImageLoader.getInstance().displayImage(pManagerList.getUserlist().get(i).icon, circleImg);
					circleImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							UserHomePageActivity.lauchSelf(CircleDetailActivity.this, user.uid, user.name);
						}
					});

					// Each avatar is a square user_head_height pixels wide, with side margins of 5
					// raw pixels rather than dp.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.user_head_height), getResources().getDimensionPixelSize(R.dimen.user_head_height)));
					params.leftMargin = 5;
					params.rightMargin = 5;
					cLayout.addView(circleImg, params);
				}
			} else {
				managerRootLayout.setVisibility(View.GONE);
			}
		}

		mUserList.getUserlist().addAll(pList.getUserlist());

		if (mUserList.getUserlist().size() > 0) {
			mMaxRank = mUserList.getUserlist().get(mUserList.getUserlist().size() - 1).rank;
		}

		mActiveUserAdapter.setData(mUserList);
		mActiveUserAdapter.notifyDataSetChanged();
		UserList cacheList = new UserList();
		cacheList.getUserlist().addAll(mUserList.getUserlist());
		mApp.saveObject(cacheList, soltelorApplication.ACTIVE_USER + mCircleId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swallows the exception thrown when the receiver was never registered.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem pItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) pItem.getMenuInfo();
		// The position refers to mTopicList, because only the all list has a context menu.
		int pos = menuInfo.position;
		switch (pItem.getItemId()) {
		case 0:
			deleteTopic(mTopicList.get(pos).id);
			break;
		}
		return super.onContextItemSelected(pItem);
	}

	/**
	 * Deletes a topic on the server. On success it removes the entry by id rather than by
	 * position, so the right row goes even if the list changed while the request was pending. The
	 * cache is not rewritten.
	 */
	private void deleteTopic(final int pTid) {
		ApiClient.deleteTopic(this, pTid, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException pArg0, String pArg1) {
				LogUtils.d("deleteTopic err:" + pArg1);
				if (pArg1.equals(getResources().getString(R.string.net_error))) {
					showToast(pArg1);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> pArg0) {
				LogUtils.d("deleteTopic:" + pArg0.result);

				try {
					JSONObject root = new JSONObject(pArg0.result);
					String error = ApiClient.dealwithError(root);
					if (error == null) {

						for (int i = 0; i < mTopicList.size(); i++) {
							if (mTopicList.get(i).id == pTid) {
								mTopicList.remove(i);
								mTopicAdapter.notifyDataSetChanged();
								break;
							}
						}
						showToast("删除成功");
					} else {
						showToast(error);
					}
				} catch (JSONException pE) {
					pE.printStackTrace();
				}

			}
		});
	}
	
	//------------------------上滑隐藏
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// super runs first so child views still receive every event; this method always returns
		// false.
		super.dispatchTouchEvent(pEvent);
		// Gestures are ignored while a title animation runs.
		if (mIsAnim) {
			return false;
		}
		final int action = pEvent.getAction();
		final float x = pEvent.getX();
		final float y = pEvent.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean gotUp = false;
			final float OFFSET_Y = Math.abs(y - lastY);
			final float OFFSET_X = Math.abs(x - lastX);
			// gotUp is true when the finger moves down the screen (y grows), which shows the
			// title; moving up hides it.
			if (y > lastY) {
				gotUp = true;
			}
			lastY = y;
			lastX = x;

			// 隐藏顶部
			if (OFFSET_X < 8 && OFFSET_Y > 8 && !mIsTitleHide && !gotUp) {
				// Hides the title when one step moves more than 8 px vertically and less than 8 px
				// sideways. For example, y going from 300 to 285 gives a step of 15, so an up-move
				// hides a visible title.
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
				animation.setAnimationListener(this);
				mTitleView.startAnimation(animation);
			}

			// 显示顶部
			else if (OFFSET_X < 8 && OFFSET_Y > 8 && mIsTitleHide && gotUp) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
				animation.setAnimationListener(this);
				mTitleView.startAnimation(animation);
			}

			else {
				// Small or sideways moves skip the toggle below.
				break;
			}

			// The state flips before the animation ends, so onAnimationEnd knows which visibility
			// to apply.
			mIsTitleHide = !mIsTitleHide;
			mIsAnim = true;

			break;
		}
		return false;
	}
	
	@Override
	public void onAnimationEnd(Animation pAnimation) {
		// Applies the final visibility, since the view animation alone does not change it, then
		// unblocks gestures.
		if (mIsTitleHide) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation pAnimation) {
	}

	@Override
	public void onAnimationStart(Animation pAnimation) {
		// Making the title visible at the start lets the slide-in be seen even when the view was
		// GONE.
		mTitleView.setVisibility(View.VISIBLE);
	}
}
