/*
 * Shows one circle's topics in three switchable pull-to-refresh lists: latest comments (request
 * type 0), latest topics (type 1) and essence (type 3). On creation each list is set refreshing,
 * and a background thread replays cached pages into any list that is still empty. Every network or
 * cache page goes through getTopicsList and an update method into a shared backing list. The
 * update method then signals the Handler, which pushes that list into its adapter and saves the
 * page under a per-circle cache key. The title opens a popup whose entries call back into onClick,
 * and onClick picks which of the three layouts is visible.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.PopupWindowCircleMenu;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the title, the publish button and the popup menu
 * entries, all dispatched by view id in onClick.
 */
public class Circle3DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by launch and onCreate; a missing extra falls back to circle 1.
     */
    private static final String CIRCLE_ID = "CIRCLE_ID";
    private soltelorApplication mApp;
    /**
     * Also steers publishing: circle 1 sends the user to circle selection first, any other id
     * publishes straight into this circle.
     */
    private int mCircleId = 1;

    private PopupWindowCircleMenu mPopupCircleMenu;
    private TopicAdapter mCommentNewAdapter;
    private TopicAdapter mTopicNewAdapter;
    private TopicAdapter mTopicEssenceAdapter;
    PullToRefreshListView mPtCommentNew;

    PullToRefreshListView mPtTopicNew;

    PullToRefreshListView mPtEssence;

    private TextView mTitleText;
    /**评论最新 */
	ViewGroup mCommentNewLayout;

    /**话题最新 */
	ViewGroup mTopicNewLayout;
    /**话题精华 */
	 ViewGroup mTopicEssenceLayout;
	 
	/**
	 * Handler message codes, which differ from request types: type 0 maps to message 1, type 1 to
	 * message 2 and type 3 to message 3.
	 */
	private static final int MESSAGE_COMMENT_NEW = 1;
	private static final int MESSAGE_TOPIC_NEW = 2;
	private static final int MESSAGE_ESSENCE_NEW = 3;
	
	private ListView mCommentNewLv = null;
	/**
	 * Set from the response's "next" on each non-empty successful page; only the value 1 lets
	 * load-more request another page. It starts at 0 and cache replay never sets it, so a list
	 * filled only from cache just shows the no-more toast at its end.
	 */
	private int mCommentNewNext = 0;
	private int mCommentNewIndex = 0;// 分页索引，每次请求成功后加一
	/**
	 * Backing list handed to the adapter through setData; cleared or appended by
	 * updateCommentNewTopic, and indexed by the click listener.
	 */
	private List<Topic> mCommentNewTopicList = new ArrayList<Topic>();
	/**
	 * Footer holding a progress bar and a failure text; it sits after the topics in the ListView,
	 * so taps on it reach the click listener's else branch.
	 */
	View mCommentNewFooterView;
	
	private ListView mTopicNewLv = null;
	private int mTopicNewNext = 0;
	private int mTopicNewIndex = 0;// 分页索引，每次请求成功后加一
	private List<Topic> mTopicNewTopicList = new ArrayList<Topic>();
	View mTopicNewFooterView;
	 
	private ListView mTopicEssenceLv = null;
	private int mTopicEssenceNext = 0;
	private int mTopicEssenceIndex = 0;// 分页索引，每次请求成功后加一
	private List<Topic> mTopicEssenceTopicList = new ArrayList<Topic>();
	View mEssenceFooterView;

	/**
	 * Created with the activity on the main thread, so setData always runs on the UI thread. This
	 * holds for lists filled from the cache as well.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Picks the adapter by message code; unknown codes are ignored.
			switch (msg.what) {
			case MESSAGE_COMMENT_NEW:
				mCommentNewAdapter.setData(mCommentNewTopicList);
				break;
			case MESSAGE_TOPIC_NEW:
				mTopicNewAdapter.setData(mTopicNewTopicList);
				break;
			case MESSAGE_ESSENCE_NEW:
				mTopicEssenceAdapter.setData(mTopicEssenceTopicList);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A pull-down always asks for page 0 with pRefresh true, so a successful reply replaces the
	 * list instead of appending.
	 */
	PullToRefreshBase.OnRefreshListener mCommentNewRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			getTopicsList(mCircleId, 0, true);
		}
	};
	PullToRefreshBase.OnLastItemVisibleListener mCommentNewItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			LogUtils.d("last comment new");
			// Does nothing while the list is empty, so an empty list never triggers load-more.
			if (mCommentNewTopicList.size() > 0) {
				if (1 == mCommentNewNext) {// 有更多时加载更多
					// Spinner shows before the request; success hides the footer and failure
					// switches it to the error text.
					showFooterView(0);
					getTopicsList(mCircleId, 0, false);
				} else {// 没有更多数据
					showToast("没有更多了");
					mPtCommentNew.onRefreshComplete();
				}
			}
		}
	};
	AdapterView.OnItemClickListener mCommentNewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// ListView positions count header rows, so the header count is subtracted: with 1
			// header and 10 topics, positions 1 to 10 open topics 0 to 9, while position 11 (the
			// footer) falls through to the else branch.
			if (position - mCommentNewLv.getHeaderViewsCount() < mCommentNewTopicList
					.size()
					&& position >= mCommentNewLv.getHeaderViewsCount())
				TopicAskDetailActivity.launch(Circle3DetailActivity.this,
						mCommentNewTopicList.get(position
								- mCommentNewLv.getHeaderViewsCount()));
			else {
				// A footer tap retries the next page from the current page index, without clearing
				// the list.
				getTopicsList(mCircleId, 0, false);
			}
		}
	};
	/**
	 * Same pull-down behaviour as the comment list, for request type 3.
	 */
	PullToRefreshBase.OnRefreshListener mEssenceRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			getTopicsList(mCircleId, 3, true);
		}
	};
	PullToRefreshBase.OnLastItemVisibleListener mEssenceItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			LogUtils.d("last");
			// Same end-of-list rule as the comment list, applied to the essence backing list and
			// next flag.
			if (mTopicEssenceTopicList.size() > 0) {
				if (1 == mTopicEssenceNext) {// 有更多时加载更多
					getTopicsList(mCircleId, 3, false);
				} else {// 没有更多数据
					showToast("没有更多了");
					mPtEssence.onRefreshComplete();
				}
			}
		}
	};
	AdapterView.OnItemClickListener mEssenceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Same header-offset check as the comment list; taps outside the topic range request
			// the next essence page.
			if (position - mTopicEssenceLv.getHeaderViewsCount() < mTopicEssenceTopicList
					.size() && position >= mTopicEssenceLv.getHeaderViewsCount())
				TopicAskDetailActivity.launch(Circle3DetailActivity.this,
						mTopicEssenceTopicList.get(position
								- mTopicEssenceLv.getHeaderViewsCount()));
			else {
				getTopicsList(mCircleId, 3, false);
			}
		}
	};
	PullToRefreshBase.OnRefreshListener mTopicNewRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Page 0 with pRefresh true for request type 1, replacing the latest-topics list on
			// success.
			getTopicsList(mCircleId, 1, true);
		}
	};
	PullToRefreshBase.OnLastItemVisibleListener mTopicNewItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Load-more for type 1 runs only with a non-empty list and a next flag of 1.
			if (mTopicNewTopicList.size() > 0) {
				if (1 == mTopicNewNext) {// 有更多时加载更多
					getTopicsList(mCircleId, 1, false);
				} else {// 没有更多数据
					showToast("没有更多了");
					mPtTopicNew.onRefreshComplete();
				}
			}
		}
	};
	AdapterView.OnItemClickListener mTopicNewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Header-offset mapping as in the comment list; a footer tap loads the next
			// latest-topics page.
			if (position - mTopicNewLv.getHeaderViewsCount() < mTopicNewTopicList
					.size()
					&& position >= mTopicNewLv.getHeaderViewsCount())
				TopicAskDetailActivity.launch(Circle3DetailActivity.this,
						mTopicNewTopicList.get(position
								- mTopicNewLv.getHeaderViewsCount()));
			else {
				getTopicsList(mCircleId, 1, false);
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initView looks up its views.
        setContentView(R.layout.activity_circle3_detail);

        mApp = (soltelorApplication) getApplication();
        // Read before initView, because the circle header lookup and the three adapters use the
        // id.
        mCircleId = getIntent().getIntExtra(CIRCLE_ID, 1);

        // initView builds the title view that bindData then wires, so this order is required.
        initView();
        bindData();
        // The comment list is the visible one at start; the other two still load while hidden.
        showCommentNewLayout();

		// Runs after the adapters exist, since replayed cache pages end in adapter.setData via the
		// Handler.
		getCacheData(mCircleId);
    }

    /**
     * Casts the context to Activity for the transition animation, so a non-Activity context throws
     * ClassCastException after the start.
     */
    public static void launch(Context context, int cid) {
        Intent intent = new Intent();
        intent.setClass(context, Circle3DetailActivity.class);
        intent.putExtra(CIRCLE_ID, cid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
        LogUtils.d("launch all");
    }

	/**
	 * Reads all three caches off the main thread and posts each hit to the Handler. The isEmpty
	 * check on the main thread means a network page that arrived first is not overwritten by
	 * cached data.
	 */
	private void getCacheData(final int cid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cache key is the list's constant followed by the circle id, so each circle
				// and list keeps its own entry.
				final TopicsList cacheCommentNewList = (TopicsList) mApp
						.readObject(soltelorApplication.Comment_New
								+ cid);
				if (cacheCommentNewList != null) {
					LogUtils.d("cache Comment_New size:"+ cacheCommentNewList.getTopicslist().size());
					// Posted rather than applied here, so the backing lists are only changed on
					// the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Applied as a refresh, so it also writes the same page back to the
							// cache.
							if (mCommentNewTopicList.isEmpty())
								updateCommentNewTopic(cacheCommentNewList, true);
						}
					});
				}
				
				final TopicsList cacheTopicNewList = (TopicsList) mApp
						.readObject(soltelorApplication.Topic_New
								+ cid);
				if (cacheTopicNewList != null) {
					LogUtils.d("cache Topic_New size:"+ cacheTopicNewList.getTopicslist().size());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mTopicNewTopicList.isEmpty())
								updateTopicNewTopic(cacheTopicNewList, true);
						}
					});
				}
				
				final TopicsList cacheEssenceList = (TopicsList) mApp
						.readObject(soltelorApplication.ESSENCE_Topic
								+ cid);
				if (cacheEssenceList != null) {
					LogUtils.d("cache ESSENCE_Topic size:"+ cacheEssenceList.getTopicslist().size());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mTopicEssenceTopicList.isEmpty())
								updateTopicEssenceTopic(cacheEssenceList, true);
						}
					});
				}
			}
		}).start();
	}

    private void initView() {
        mTitleText = (TextView) findViewById(R.id.title);
        // The popup gets this activity as listener, which is how its entries reach onClick.
        mPopupCircleMenu = new PopupWindowCircleMenu(this, mTitleText, this);

        mCommentNewLayout = (ViewGroup) findViewById(R.id.layout_comment_new);
        mTopicNewLayout = (ViewGroup) findViewById(R.id.layout_topic_new);
        mTopicEssenceLayout = (ViewGroup) findViewById(R.id.layout_topic_essence);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.publishTopicBtn).setOnClickListener(this);

        // When no circle info is found, the name, icon, info text and the ivTogether listener keep
        // their layout defaults.
        Circle circle = MainActivity.getCircleInfo(mCircleId);
        if (circle != null) {
            TextView circleNameView = (TextView) findViewById(R.id.tvCircleName);
            circleNameView.setText(circle.name);
            Drawable left = getResources().getDrawable(circle.resourceId);
            // setCompoundDrawables uses the drawable's own bounds, so they are set from its
            // minimum size first.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            circleNameView.setCompoundDrawables(left, null, null, null);

            TextView circleInfoView = (TextView) findViewById(R.id.tvCircleInfo);
            circleInfoView.setText(circle.info);

            findViewById(R.id.ivTogether).setOnClickListener(this);
        }

        // Each list init creates its footer, adapter and listeners and then starts that list's
        // first load.
        initCommentNewView();
        initTopicNewView();
        initTopicEssenceView();
    }
    
    private void initCommentNewView() {
    	mPtCommentNew = (PullToRefreshListView) findViewById(R.id.ptCommentNew);
    	mPtCommentNew.setOnRefreshListener(mCommentNewRefreshListener);
    	mPtCommentNew.setOnLastItemVisibleListener(mCommentNewItemVisibleListener);

    	mCommentNewLv = mPtCommentNew.getRefreshableView();
    	mCommentNewLv.setOnItemClickListener(mCommentNewClickListener);

		LayoutInflater inflater = LayoutInflater.from(this);
		mCommentNewFooterView = inflater.inflate(
				R.layout.listview_footer_layout, null);
		// The footer is added before setAdapter, which older Android versions require for footers
		// to show.
		mCommentNewLv.addFooterView(mCommentNewFooterView);
		
		// Footer starts with both spinner and error text hidden.
		dismissFooterView(0);
		
		if (mCircleId != 2) {
	 	}
		
		mCommentNewAdapter = new TopicAdapter(this, mCircleId);
    	mCommentNewAdapter.setTop(true);
    	mCommentNewLv.setAdapter(mCommentNewAdapter);
    	// In this pull-to-refresh library, entering the refreshing state calls the refresh
    	// listener, which requests page 0 for this list.
    	mPtCommentNew.setRefreshing();
	}

	/**
	 * Maps a request type to its footer: 0, 1 and 3 get their own, and any other value falls back
	 * to the comment footer, e.g. type 2.
	 */
	private View getFootView(int type) {
		return type == 0 ? mCommentNewFooterView
				: (type == 1 ? mTopicNewFooterView
						: (type == 3 ? mEssenceFooterView
								: mCommentNewFooterView));
	}

	/**
	 * Loading state: progress visible, failure text hidden.
	 */
	protected void showFooterView(int type) {
		View footView = getFootView(type);
		footView.findViewById(R.id.loading_progressbar).setVisibility(
				View.VISIBLE);
		footView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Idle state: both children hidden, leaving an empty footer row.
	 */
	protected void dismissFooterView(int type) {
		View footView = getFootView(type);
		View progressbar = footView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		footView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Failure state; a tap on the footer then retries through the click listener.
	 */
	protected void showErrorFooterView(int type) {
		View footView = getFootView(type);
		footView.findViewById(R.id.loading_progressbar).setVisibility(
				View.GONE);
		((TextView) footView.findViewById(R.id.laod_failed))
				.setVisibility(View.VISIBLE);
	}
	
    /**
     * Mirrors initCommentNewView for the essence list, with footer type 3.
     */
    private void initTopicEssenceView() {
    	mPtEssence = (PullToRefreshListView) findViewById(R.id.ptEssence);
    	mPtEssence.setOnRefreshListener(mEssenceRefreshListener);
    	mPtEssence.setOnLastItemVisibleListener(mEssenceItemVisibleListener);

    	mTopicEssenceLv = mPtEssence.getRefreshableView();
    	mTopicEssenceLv.setOnItemClickListener(mEssenceClickListener);

		LayoutInflater inflater = LayoutInflater.from(this);
		mEssenceFooterView = inflater.inflate(
				R.layout.listview_footer_layout, null);
		mTopicEssenceLv.addFooterView(mEssenceFooterView);
		
		dismissFooterView(3);
		
		if (mCircleId != 2) {
	 	}
		
		mTopicEssenceAdapter = new TopicAdapter(this, mCircleId);
		mTopicEssenceAdapter.setTop(true);
		mTopicEssenceLv.setAdapter(mTopicEssenceAdapter);
		mPtEssence.setRefreshing();
	}

	/**
	 * Mirrors initCommentNewView for the latest-topics list, with footer type 1.
	 */
	private void initTopicNewView() {
    	mPtTopicNew = (PullToRefreshListView) findViewById(R.id.ptTopicNew);
    	mPtTopicNew.setOnRefreshListener(mTopicNewRefreshListener);
    	mPtTopicNew.setOnLastItemVisibleListener(mTopicNewItemVisibleListener);

    	mTopicNewLv = mPtTopicNew.getRefreshableView();
    	mTopicNewLv.setOnItemClickListener(mTopicNewClickListener);

		LayoutInflater inflater = LayoutInflater.from(this);
		mTopicNewFooterView = inflater.inflate(
				R.layout.listview_footer_layout, null);
		mTopicNewLv.addFooterView(mTopicNewFooterView);
		
		dismissFooterView(1);
		
		if (mCircleId != 2) {
	 	}
		
		
		mTopicNewAdapter = new TopicAdapter(this, mCircleId);
    	mTopicNewAdapter.setTop(true);
    	mTopicNewLv.setAdapter(mTopicNewAdapter);
    	mPtTopicNew.setRefreshing();
	}

    private void bindData() {
        // Tapping the title opens the list-switching popup.
        mTitleText.setOnClickListener(this);
    }

    /**
     * Exactly one of the three layouts is visible after each show method, and the title text names
     * it.
     */
    private void showCommentNewLayout() {
        mTitleText.setText(getResources().getString(R.string.comment_new));
        mCommentNewLayout.setVisibility(View.VISIBLE);
        mTopicNewLayout.setVisibility(View.GONE);
        mTopicEssenceLayout.setVisibility(View.GONE);
    }

    private void showTopicNewLayout() {
        mTitleText.setText(getResources().getString(R.string.topic_new));
        mCommentNewLayout.setVisibility(View.GONE);
        mTopicNewLayout.setVisibility(View.VISIBLE);
        mTopicEssenceLayout.setVisibility(View.GONE);
    }

    private void showTopicEssenceLayout() {
        mTitleText.setText(getResources().getString(R.string.topic_essence));
        mCommentNewLayout.setVisibility(View.GONE);
        mTopicNewLayout.setVisibility(View.GONE);
        mTopicEssenceLayout.setVisibility(View.VISIBLE);
    }
    
	/**
	 * A refresh clears before appending, while load-more appends. The cache receives only the page
	 * passed in, so after loading page 2 the stored entry holds page 2's topics alone.
	 */
	private void updateCommentNewTopic(TopicsList list, boolean pRefresh) {
		if (pRefresh) {
			mCommentNewTopicList.clear();
		}
		mCommentNewTopicList.addAll(list.getTopicslist());

		// The adapter is updated when the Handler processes the message, after this method
		// returns.
		handler.sendEmptyMessage(MESSAGE_COMMENT_NEW);

		mApp.saveObject(list, soltelorApplication.Comment_New
				+ mCircleId);
	}
	
	/**
	 * Same clear-or-append, signal and save steps for the latest-topics list and its cache key.
	 */
	private void updateTopicNewTopic(TopicsList list, boolean pRefresh) {
		if (pRefresh) {
			mTopicNewTopicList.clear();
		}
		mTopicNewTopicList.addAll(list.getTopicslist());

		handler.sendEmptyMessage(MESSAGE_TOPIC_NEW);

		mApp.saveObject(list, soltelorApplication.Topic_New
				+ mCircleId);
	}
	
	/**
	 * Same steps for the essence list, signalling message 3 and saving under the essence key.
	 */
	private void updateTopicEssenceTopic(TopicsList list,
			boolean pRefresh) {
		if (pRefresh) {
			mTopicEssenceTopicList.clear();
		}
		mTopicEssenceTopicList.addAll(list.getTopicslist());

		handler.sendEmptyMessage(MESSAGE_ESSENCE_NEW);

		mApp.saveObject(list, soltelorApplication.ESSENCE_Topic
				+ mCircleId);
	}
	
	/**
	 * Chooses the page index from the type: a refresh always asks for 0, load-more uses that
	 * list's counter. With mTopicNewIndex at 2 and pRefresh false, type 1 requests index 2; an
	 * unknown type asks for index 0.
	 */
	private void getTopicsList(int cid, final int type,
			final boolean pRefresh) {
		int index = 0;
		if (type == 0) {
			if (pRefresh)
				index = 0;
			else
				index = mCommentNewIndex;
		} else if (type == 1) {
			if (pRefresh)
				index = 0;
			else
				index = mTopicNewIndex;
		} else if (type == 3) {
			if (pRefresh)
				index = 0;
			else
				index = mTopicEssenceIndex;
		}
		LogUtils.d("getTopicsList type:" + type);
		ApiClient.getCircleTopicList(this,
				cid, type, index,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(arg1.equals(getResources().getString(R.string.net_error))){
							showToast(arg1);
						
						}else{
							showToast(getResources().getString(R.string.load_error));
						
							}
						 if (type == 0) {
							mPtCommentNew.onRefreshComplete();
						} else if (type == 1) {
							mPtTopicNew.onRefreshComplete();
						} else if (type == 3) {
							mPtEssence.onRefreshComplete();
						}
						// The matching footer switches to its error text, so a tap can retry.
						showErrorFooterView(type);
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						TopicsList list = new TopicsList();
						// The footer is reset before parsing, so it ends idle on an error body or
						// an empty page and shows an error only if parsing throws.
						dismissFooterView(type);
						LogUtils.d("topiclist:" + arg0.result);
						try {
							JSONObject obj = new JSONObject(arg0.result);
							String errormsg = ApiClient.dealwithError(obj);
							// A server error shows its message and stops the spinner. Next flag,
							// page counter and list keep their old values.
							if (errormsg != null) {
								
								showToast(errormsg);
								if (type == 0) {
									mPtCommentNew.onRefreshComplete();
								} else if (type == 1) {
									mPtTopicNew.onRefreshComplete();
								} else if (type == 3) {
									mPtEssence.onRefreshComplete();
								}
							} else {
								
								JSONArray topicslist = obj.optJSONArray("list");
								// An empty page only stops the spinner; the list, next flag and
								// page counter stay as they were.
								if (topicslist.length() <= 0) {
									if (type == 0) {
										mPtCommentNew.onRefreshComplete();
									} else if (type == 1) {
										mPtTopicNew.onRefreshComplete();
									} else if (type == 3) {
										mPtEssence.onRefreshComplete();
									}
								} else {
									for (int i = 0; i < topicslist.length(); i++) {
										Topic topic = Topic
												.getTopicData(topicslist
														.getJSONObject(i));
										// Topics collect in a fresh TopicsList, so nothing reaches
										// the backing list until the whole array has parsed.
										list.getTopicslist().add(topic);
									}
									// optInt returns 0 when "next" is missing, which load-more
									// treats as no more pages. For example, a refresh sets the
									// counter to 1, and the following load-more requests 1 and
									// leaves it at 2.
									int next = obj.optInt("next");
									if (type == 0) {
										mPtCommentNew.onRefreshComplete();
										mCommentNewNext = next;
										// The counter is bumped before the list update. On a
										// refresh, pRefresh clears the list and the counter
										// restarts after page 0.
										mCommentNewIndex = pRefresh ? 1 : mCommentNewIndex + 1;
										updateCommentNewTopic(list, pRefresh);
									} else if (type == 1) {
										mPtTopicNew.onRefreshComplete();
										mTopicNewNext = next;
										mTopicNewIndex = pRefresh ? 1 : mTopicNewIndex + 1;
										updateTopicNewTopic(list, pRefresh);
									} else if (type == 3) {
										mPtEssence.onRefreshComplete();
										mTopicEssenceNext = next;
										mTopicEssenceIndex = pRefresh ? 1 : mTopicEssenceIndex + 1;
										updateTopicEssenceTopic(list,
												pRefresh);
									}
									
								}
							}

						} catch (JSONException e) {
							// Topics parsed before the exception are dropped, and the list and
							// counters are left unchanged.
							e.printStackTrace();
							showToast(getResources().getString(R.string.load_error));
							if (type == 0) {
								mPtCommentNew.onRefreshComplete();
							} else if (type == 1) {
								mPtTopicNew.onRefreshComplete();
							} else if (type == 3) {
								mPtEssence.onRefreshComplete();
							}
							showErrorFooterView(type);
						}
					}
				});
	}
	
    @Override
    public void onClick(View view) {
        // One handler for every wired view, dispatched by view id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.title:
                mPopupCircleMenu.showPopupWindow();
                break;
            // Each popup entry switches the visible layout, then calls showPopupWindow again.
            case R.id.popup_comment_new:
                showCommentNewLayout();

                mPopupCircleMenu.showPopupWindow();
                break;
            case R.id.popup_topic_new:
                showTopicNewLayout();

                mPopupCircleMenu.showPopupWindow();
                break;
            case R.id.popup_topic_essence:
                showTopicEssenceLayout();

                mPopupCircleMenu.showPopupWindow();
                break;
            case R.id.publishTopicBtn:
                // Without a login, the login selection screen opens instead of publishing.
                if (soltelorApplication.getInstance().isLogin()) {
					if (mCircleId == 1) {
						SelectCircleActivity.LaunchSelf(this);
					} else {
						PublishTopicActivity.launchToTopic(this, mCircleId);
					}
				} else {
					ActivityLoginSelect.Launch(this);
				}
                break;
            default:
                break;
        }

    }
}
