/*
 * Shows a pull-to-refresh list of posts, loaded in pages from one of three feeds chosen by the
 * launching intent's action: all posts of a type, one group's posts, or friends' posts. It also
 * lets the user comment on or reply to posts through an inline input bar. Each load and each
 * comment send runs on its own thread, which posts a Message to mHandler; the handler then updates
 * the adapter, footer, input bar and toasts on the main thread. Paging state lives in mMaxid,
 * mTrendNext and isLoading. Type 7 uses a TrendDiaryAdapter and other types a TrendAdapter, so
 * every list access branches on mType.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.adapter.TrendAdapter;
import com.soltelor.app.ui.adapter.TrendDiaryAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.faceutils.FaceRelativeLayout;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that holds this activity. As
 * an onTrendCommentListener, this activity is passed to whichever adapter is built, and its
 * showCommentInput and showCommentReplyInput open the comment bar.
 */
@SuppressLint("HandlerLeak")
public class TrendListActivity extends BaseActivity implements OnClickListener, OnItemClickListener,onTrendCommentListener {

    private static final int ALBUM_RESULT = 1;

    private static final int CAMERA_RESULT = 0;
	TextView mTitleView;
	/**
	 * Message codes for mHandler. Load results (ERROR and the three GET_*_SUCCESS codes) all sit
	 * below SEND_COMMENT_ERROR, and the handler relies on that to clear isLoading for loads alone,
	 * so new load codes must stay below 6 and comment codes at 6 or above.
	 */
	private final int ERROR = -1;
	private final int GET_ALL_TREND_SUCCESS = 1;
	private final int GET_GROUP_TREND_SUCCESS = 2;
	private final int GET_FRIENDS_TREND_SUCCESS = 3;
	private final int SEND_COMMENT_ERROR = 6;
	private final int SEND_COMMENT_SUCCESS = 7;
	private final int SEND_COMMENT_REPLY_ERROR = 8;
	private final int SEND_COMMENT_REPLY_SUCCESS = 9;
	
	  /**
	   * Intent actions that onCreate maps to mBootType: ALL_TREND gives 0, GROUP_TREND gives 1 and
	   * FRIDEND_TREND gives 2.
	   */
	  public static final String ALL_TREND = "all_trend";
	    public static final String GROUP_TREND = "group_trend";
	    public static final String FRIDEND_TREND = "friend_trend";
	/**
	 * Hands a page to the adapter matching mType, with fresh taken from the message's arg1. Once
	 * the adapter is updated, an empty adapter switches the loading view to its empty state with a
	 * no-posts message.
	 */
	private void updateAllTrends(ArrayList<TrendsModel> data,boolean fresh) {
		if (mType == 7){
			mTrendDiaryAdapter.setList(data,fresh);
			if (mTrendDiaryAdapter.getCount()<=0){
				setEmptyView("暂无动态");}
		}	
		else {
				mTrendsListAdapter.setList(data,fresh);
				if (mTrendsListAdapter.getCount()<=0){
					setEmptyView("暂无动态");}
			}				
	}
	/**
	 * Opens the all-posts feed for one type, such as 6, 7 or 10, which setTrendTitle names. The
	 * context must be an Activity, because it is cast to one for the slide transition after the
	 * activity has already been started.
	 */
	public static void lauchSelf(Context context,int type){
		Intent intent = new Intent(context,TrendListActivity.class);
		intent.setAction(ALL_TREND);
		intent.putExtra("type", type);
		context.startActivity(intent);
		 ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
                 R.drawable.aishou_left_out);
	}
	
	/**
	 * Opens one group's feed. The gid also decides in initView whether the send button is shown.
	 */
	public static void launchByGid(Context context,int gid) {
		Intent intent = new Intent(context,TrendListActivity.class);
		intent.setAction(GROUP_TREND);
		intent.putExtra("gid", gid);
		context.startActivity(intent);
    }
	
	 /**
	  * Opens the friends feed; no extras are set, so mType and mGid stay 0.
	  */
	 public static void launchFriendTrend(Context context) {
	        Intent intent = new Intent(context, TrendListActivity.class);
	        intent.setAction(FRIDEND_TREND);
	        context.startActivity(intent);
	    }
	
    /**
     * One input serves both comments and replies; mTrend4Comment and mTrendComment4Reply decide
     * which request a send makes.
     */
    private EditText mEditTextContent;
    
    /**
     * 拍摄的照片存放的路径
     */
    private File mPhotoFile;
    /**
     * 拍摄的照片存放的路径
     */
    private String mPhotoPath;
    InputMethodManager inputMethodManager;
    private RelativeLayout facechooseLayout;
    private LinearLayout showPicLayout;
    private Button upfilePhotoButton;
    private Button btn_camera;
    private ImageView btn_send;
    private Button btn_link;
    private ArrayList<String> photoPathList;
    PullToRefreshListView mPtTrend;
    ViewGroup vgInput;
    private int screenWidth;
    /**
     * Receiver that handles a single selection: on the at-selected broadcast it unregisters
     * itself, then inserts the chosen user into the input.
     */
    private BroadcastReceiver atReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                //移除已注册的@广播
                unRegisterAtReceiver();
                StringUtil.addTextLinkAt(intent, mEditTextContent);
            }
        }
    };
	/**
	 * Registered in initReceiver and removed in finish or onDestroy. Of the actions in its filter
	 * it acts on three: a sent post is added to the current adapter, and a deleted post is removed
	 * by id, which is 0 when the extra is missing. An at-selection is inserted into the input.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {   
        @Override   
        public void onReceive(Context context, Intent intent) {
            if ("send_trend_success".equals(intent.getAction())) {
                LogUtils.d("reciev SEND_TREND_SUCCESS");
                TrendsModel model = (TrendsModel) intent.getExtras().get("trend_data");
                if (mType == 7) {
                    mTrendDiaryAdapter.addTrend(model);
                } else {
                    mTrendsListAdapter.addTrend(model);
                }
            } else if ("delete_trend_success".equals(intent.getAction())) {
            	int id = intent.getIntExtra("id", 0);
            	LogUtils.d("DELETE_TREND_SUCCESS: id:"+id);
            	if (mType == 7) {
                    mTrendDiaryAdapter.delete(id);
                } else {
                    mTrendsListAdapter.delete(id);
                }
            }
            else if("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())){
				StringUtil.addTextLinkAt(intent,mEditTextContent);
			}
        }   
    };
    View mFootView;
    View mLoadingView;
    private ListView lvContainer = null;
	private TrendAdapter mTrendsListAdapter = null;	
	private TrendDiaryAdapter mTrendDiaryAdapter = null;
	/**
	 * Set before a load thread starts and cleared by mHandler when a load message arrives, so
	 * requests from refresh, scrolling or footer clicks made meanwhile are dropped.
	 */
	boolean isLoading = false;
    private RelativeLayout rllNothingTrendsContainer = null;
    private RelativeLayout rllFailedTrendsContainer = null;
    /**
     * Paging cursor: the id of the last post in the latest non-empty page, sent as maxid on the
     * next load. A pull refresh resets it to 0. It is written from the load threads.
     */
    private int mMaxid = 0;
    /**
     * The next value from the latest page; 1 lets onLastItemVisible ask for another page, and any
     * other value gives the no-more toast.
     */
    private int mTrendNext = 0;
    private ImageView ivTrendsSend = null;
    int mViewType = 1;
    onHideMainTabListener mHideMainTabListener = null; 
    /**
     * At most one of these two is non-null. showCommentInput sets the post and clears the reply
     * target, showCommentReplyInput does the reverse, and a send clears whichever was set.
     */
    TrendsModel mTrend4Comment = null;
    TrendsComment mTrendComment4Reply = null;
    /**
     * Post type from the launch extras; 7 selects the diary adapter. It stays 0 for the group and
     * friends feeds.
     */
    int mType = 0;
    /**
     * 0 all posts, 1 group, 2 friends; refresh, paging and item clicks use it to choose the
     * loader.
     */
    int mBootType =0;
    /**
     * Group id, 0 unless the activity was opened with launchByGid.
     */
    int mGid = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_list);
		
		 // getAction is dereferenced without a null check, so the activity expects to be started
		 // by one of the three launch methods.
		 String action = getIntent().getAction();
	        if (action.equals(ALL_TREND)) {
	            mBootType = 0;
	            if (getIntent().getExtras() != null) {
	                mType = getIntent().getExtras().getInt("type");
	            }
	        } else if (action.equals(GROUP_TREND)) {
	            mBootType = 1;
	            if (getIntent().getExtras() != null) {
	                mGid = getIntent().getExtras().getInt("gid");
	            }
	        } else if (action.equals(FRIDEND_TREND)) {
	            mBootType = 2;
	        }
		// The action must be read first: mGid decides the send button in initView, and mType
		// decides which adapter initListView creates. Views and the receiver must exist before the
		// first load, because mHandler uses them.
		initView();
		initListView();
		initReceiver();
		showLoadingDialog();
		// Each feed shows the refresh header and asks for the first page with maxid 0 and fresh
		// true; mHandler dismisses the loading dialog when the result arrives.
		if (mBootType == 0) {
			setTrendTitle(mType);
			mPtTrend.setRefreshing();
			getTrendList(mMaxid,true);
		}else if(mBootType == 1){
        	mTitleView.setText("小组动态");
        	mPtTrend.setRefreshing();
            getGroupTrendList(mMaxid,true);
		}else if(mBootType == 2){
        	mTitleView.setText("好友动态");
        	mPtTrend.setRefreshing();
        	getFriendsTrendList(mMaxid,true);
        }
	}
	
	/**
	 * Only types 10, 6 and 7 get a title; any other type keeps the title from the layout.
	 */
	private void setTrendTitle(int type) {
		switch (type) {
		case 10:
			mTitleView.setText("减肥问答");
			break;
		case 6:
			mTitleView.setText("经验分享");
			break;
		case 7:
			mTitleView.setText("减肥日记");
			break;

		default:
			break;
		}
	}
	@SuppressLint("InflateParams")
	private void initView() {
		mTitleView = (TextView)findViewById(R.id.tvTitle);
		findViewById(R.id.iv_back).setOnClickListener(this);
        // Touching the root closes the comment bar and the soft keyboard; returning false lets the
        // touch still reach the views below.
        findViewById(R.id.rll_trends_group_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null && getCurrentFocus() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
        findViewById(R.id.iv_nothing_trends).setOnClickListener(this);
        rllFailedTrendsContainer = (RelativeLayout) findViewById(R.id.rll_fails_trends);
        findViewById(R.id.iv_fails_trends).setOnClickListener(this);
        ivTrendsSend = (ImageView) findViewById(R.id.social_send);
        LogUtils.d("--->mGid"+mGid);
        // The send button shows only when mGid equals the application's gid. In the all-posts and
        // friends feeds mGid is 0, so there it depends on whether the stored gid is also 0.
        if (mGid == soltelorApplication.getInstance().getGid()) {
        	ivTrendsSend.setVisibility(View.VISIBLE);
		}else {
			ivTrendsSend.setVisibility(View.GONE);
		}
        ivTrendsSend.setOnClickListener(this);
        
      //表情，键盘等
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden when the screen opens; showCommentInput opens it on demand.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
      
        vgInput = (ViewGroup)findViewById(R.id.vgInput);
        vgInput.setVisibility(View.GONE);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        
        btn_link = (Button) findViewById(R.id.btn_link);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        facechooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
        showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
        upfilePhotoButton = (Button) findViewById(R.id.bt_upfile_pic);
        btn_camera.setOnClickListener(this);
        btn_link.setOnClickListener(this);
        upfilePhotoButton.setOnClickListener(this);
        
        photoPathList = new ArrayList<String>();
        
        // The upload button is a square a fifth of the screen wide, so a 1080 px wide display
        // gives 216 x 216 px, with a 20 px left margin.
        android.widget.LinearLayout.LayoutParams mParams =  new android.widget.LinearLayout.LayoutParams(screenWidth / 5,screenWidth / 5);
        mParams.leftMargin = 20;
        upfilePhotoButton.setLayoutParams(mParams);
	}
	
	 /**
	  * isload shows the progress bar and lderr shows the failure view. lderr is applied second, so
	  * it wins when both are true. With both false the footer becomes visible and its children
	  * keep their previous state.
	  */
	 protected void showFooterView(boolean isload, boolean lderr) {
	    	LogUtils.d("set isLoad:"+isload+" loadError:"+lderr);
	    	mFootView.setVisibility(View.VISIBLE);
	    	View ldp = mFootView.findViewById(R.id.loading_progressbar);
	    	View lde = mFootView.findViewById(R.id.laod_failed);
	    	if (isload) {
	    		LogUtils.d("set visible");
	    		ldp.setVisibility(View.VISIBLE);
	    		lde.setVisibility(View.GONE);
			}
	    	if (lderr) {
				ldp.setVisibility(View.GONE);
	    		lde.setVisibility(View.VISIBLE);
			}
	    }

	    protected void dismissFooterView() {
	    	   mFootView.setVisibility(View.GONE);
		}

	    /**
	     * 初始化listview
	     */
	   
		private void initListView() {
			// The list is the refreshable view inside the pull-to-refresh wrapper; listeners for
			// refresh and last-item are set on the wrapper, while adapter, footer, touches and
			// clicks go on the inner list.
			mPtTrend = (PullToRefreshListView)findViewById(R.id.ptTopic);
			lvContainer = mPtTrend.getRefreshableView();
		
	        mPtTrend.setOnScrollListener(new OnScrollListener() {
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            }
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                // Once the first visible row index exceeds 5, so from the seventh row on, the
	                // back-to-top popup is shown; otherwise it is hidden. This check runs on every
	                // scroll callback.
	                if (firstVisibleItem > 5) {
	                    showBackFirstPop(TrendListActivity.this, lvContainer, 
	                    		View.inflate(TrendListActivity.this, R.layout.comm_backfirstpop_layout, null), lvContainer);
	                } else {
	                    hiddenBackFirstPop();
	                }
	            }
	        });
	        // mType must already be set from the intent, because only the adapter created here is
	        // ever used.
	        if (mType == 7){
	        	mTrendDiaryAdapter = new TrendDiaryAdapter(this,this);
		        lvContainer.setAdapter(mTrendDiaryAdapter);
	        }			
	        else {
	        		mTrendsListAdapter = new TrendAdapter(this,this);
	        		lvContainer.setAdapter(mTrendsListAdapter);
				
			}
			
			
			mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
			mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
			// The footer is added to the list and hidden straight away; it appears while a next
			// page loads or after a failed load.
			mFootView =LayoutInflater.from(this).inflate(R.layout.listview_footer_layout,null);
			lvContainer.addFooterView(mFootView);
			dismissFooterView();
			// Returning false keeps scrolling and item clicks working while touches close the
			// comment bar.
			lvContainer.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 hideCommentInput(false);
					return false;
				}
			});
			lvContainer.setOnItemClickListener(this);
			setupLoadingView(mPtTrend);
		}

		/**
		 * The animated loading view becomes the list's empty view, so it shows until the adapter
		 * has rows; setEmptyView later swaps its spinner for a message.
		 */
		private void setupLoadingView(PullToRefreshListView ptLv) {
			mLoadingView = View.inflate(this,
					R.layout.layout_loading_empty, null);
			ImageView iv = (ImageView) mLoadingView
					.findViewById(R.id.infoOperating);
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.anim_page_loading);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				iv.startAnimation(operatingAnim);
			}

			ptLv.setEmptyView(mLoadingView);
			mLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
		}

		/**
		 * Does nothing before setupLoadingView has run; afterwards it hides the spinner group and
		 * shows err in the empty group.
		 */
		private void setEmptyView(String err) {
			if (mLoadingView != null) {
				mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
				mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
				TextView tv = (TextView) mLoadingView.findViewById(R.id.tvError);
				tv.setText(err);
			}
		}

		/**
		 * Unregisters first so repeated calls do not register the receiver twice; the exception
		 * thrown when it is not registered is ignored.
		 */
		private void initReceiver() {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            try {
                // The filter lists thirteen actions, and onReceive reacts to three of them:
                // send_trend_success, delete_trend_success and the at-selected action.
                IntentFilter filter = new IntentFilter("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT");
                filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2");
                filter.addAction("com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED");
                filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU");
                filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT");
                filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                filter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
                filter.addAction("com.soltelor.app.aishou_ACTION_DELETE_TRENDS");
                filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
                filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                filter.addAction("send_trend_success");
                filter.addAction("delete_trend_success");
                filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
                registerReceiver(receiver, filter);
            } catch (Exception e) {
            }
	    }

		/**
		 * Removes any earlier registration before adding atReceiver, so it is registered at most
		 * once.
		 */
		private void registerAtReceiver() {
			IntentFilter atFilter = new IntentFilter();
			atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			try {
				unregisterReceiver(atReceiver);
			} catch (Exception e) {
			}
			registerReceiver(atReceiver, atFilter);
		}

		/**
		 * Called by atReceiver itself after it handles a selection; the error for a receiver that
		 * is not registered is ignored.
		 */
		private void unRegisterAtReceiver() {
			try {
				unregisterReceiver(atReceiver);
			} catch (Exception e) {
			}
		}

		@Override
		public void onClick(View view) {
			 switch (view.getId()) {
             case R.id.iv_back:
                 finish();
                 break;
             case R.id.FaceRelativeLayout:
                 hideKeyboard();
                 break;
             // Closes the picture and emoji panels before opening the at-user picker; the chosen
             // user comes back as the at-selected broadcast.
             case R.id.btn_link:
                 showPicLayout.setVisibility(View.GONE);
                 facechooseLayout.setVisibility(View.GONE);
                 AtSelectActivity.lauchSelf(TrendListActivity.this, 0);
                 break;
             // An empty input is rejected with a toast. Otherwise the text goes to the post or
             // comment chosen by the last show call, and the target is cleared at once, so a
             // second tap sends nothing. The text itself is cleared only when mHandler receives a
             // success.
             case R.id.btn_send:
             case R.id.ivSendComment:{
                 String content = mEditTextContent.getText().toString();
                 if (content.length() <= 0) {
                     showToast("内容不能为空");
                     return;
                 }
                 if (mTrend4Comment != null) {
                     sendComment(mTrend4Comment.mId, content);
                     mTrend4Comment = null;
                 }
                 if (mTrendComment4Reply != null) {
                     sendCommentReply(mTrendComment4Reply.id, content);
                     mTrendComment4Reply = null;
                 }
                 break;
             }
             // The editor opens only for a user who passes MainActivity.checkUserHasNickname;
             // mType is passed along to it.
             case R.id.social_send:
                 if (MainActivity.checkUserHasNickname(this)) {
                     SendTrendActivity.launchToTrend(this,mType);
                 }

                 break;
             // Either icon closes both the empty overlay and the failure overlay.
             case R.id.iv_nothing_trends:
                 rllFailedTrendsContainer.setVisibility(View.GONE);
                 rllNothingTrendsContainer.setVisibility(View.GONE);
                 break;
             case R.id.iv_fails_trends:
                 rllFailedTrendsContainer.setVisibility(View.GONE);
                 rllNothingTrendsContainer.setVisibility(View.GONE);
                 break;
         }
		}  
		
		
    /**
     * Closes the emoji panel, the picture strip and the soft keyboard together.
     */
    private void hideKeyboard() {
        ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView();
        showPicLayout.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(this.mEditTextContent.getWindowToken(), 0);
    }
    
    /**
     * Posts a comment on post pid off the main thread and reports to mHandler. The message starts
     * as SEND_COMMENT_ERROR with no text, and an API error replaces that text with the server's
     * message. A pr object parsed after a 200 status turns it into SEND_COMMENT_SUCCESS carrying a
     * TrendsComment.
     */
    private void sendComment(final int pid, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentSync(TrendListActivity.this, pid, content);
					LogUtils.d("send comment:"+rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						}else {
							// The pr field holds the new comment as JSON text.
							// CommentUserInfo.newInstance reads its user fields, and uid is copied
							// from that user when one is built.
							JSONObject job = new JSONObject(root.optString("pr"));
							TrendsComment tcmComment = new TrendsComment();
							tcmComment.content = job.optString("content");
							tcmComment.id = job.optInt("id");
							tcmComment.pid = job.optInt("pid");
							tcmComment.ctime = job.optString("ctime");
							tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
							if (tcmComment.user != null) {
								tcmComment.uid = tcmComment.user.uid;
							}							
							msg.obj = tcmComment;
							msg.what = SEND_COMMENT_SUCCESS;
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "发送失败，请稍后重试";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
    
    /**
     * Same flow as sendComment, but it replies to comment rid and uses the REPLY codes. The result
     * is parsed into a TrendsComment the same way, so addComment places it by its pid.
     */
    private void sendCommentReply(final int rid,final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_REPLY_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentReplySync(TrendListActivity.this,rid,content);
					LogUtils.d("send reply:"+rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						}else {
							JSONObject job = new JSONObject(root.optString("pr"));
							TrendsComment tcmComment = new TrendsComment();
							tcmComment.content = job.optString("content");
							tcmComment.id = job.optInt("id");
							tcmComment.pid = job.optInt("pid");
							tcmComment.ctime = job.optString("ctime");
							tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
							if (tcmComment.user != null) {
								tcmComment.uid = tcmComment.user.uid;
							}							
							msg.obj = tcmComment;
							msg.what = SEND_COMMENT_REPLY_SUCCESS;
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "发送失败，请稍后重试";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
   
   	/**
   	 * clear true empties the text; mHandler passes true after a successful send, while touches and
   	 * back pass false and keep the draft.
   	 */
   	private void hideCommentInput(boolean clear) {
   		vgInput.setVisibility(View.GONE);
   		if (mHideMainTabListener != null) {
			mHideMainTabListener.showMainTab();
		}
   		// The keyboard is hidden 300 ms after the bar is gone, posted through refreshUi.
   		refreshUi.postDelayed(new Runnable() {			
			@Override
			public void run() {
				hideSoftKeyBoard();				
			}
		}, 300);
   		if (clear) {
			mEditTextContent.setText("");
		}
   		
	}
   	
   	/**
   	 * Inserts the new comment at index 0 of the comments of each loaded post whose mId equals its
   	 * pid, then redraws. If no loaded post matches, the lists stay as they were.
   	 */
   	private void addComment(TrendsComment tcm){
   		if (mType == 7){
   			for (TrendsModel tm : mTrendDiaryAdapter.getList()) {
   				if (tcm.pid == tm.mId) {
   					tm.comments.add(0, tcm);
   				}
   			}
   			mTrendDiaryAdapter.notifyDataSetChanged();
   		}
   		else {
   			for (TrendsModel tm : mTrendsListAdapter.getList()) {
   				if (tcm.pid == tm.mId) {
   					tm.comments.add(0, tcm);
   				}
   			}
   			mTrendsListAdapter.notifyDataSetChanged();
   		}
   	}
   	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
				super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Handles every worker result on the main thread. For each message it dismisses the loading
	 * dialog and ends the pull refresh before acting on the code.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            // Clears isLoading for load codes alone (-1, 1, 2 and 3); comment results leave a
            // running load marked as busy.
            if (msg.what < SEND_COMMENT_ERROR) {
                isLoading = false;
            }
            mPtTrend.onRefreshComplete();
            switch (msg.what) {
                // A failed load shows the footer's failure view and a toast; rows already in the
                // list stay.
                case  ERROR:{
                	showFooterView(false,true);
                    showToast((String) msg.obj);
                    break;
                }
                case  GET_ALL_TREND_SUCCESS:
                case  GET_GROUP_TREND_SUCCESS:
                case  GET_FRIENDS_TREND_SUCCESS:
                {
                	dismissFooterView();
                	@SuppressWarnings("unchecked")
					ArrayList<TrendsModel> data = (ArrayList<TrendsModel>) msg.obj;
                	// arg1 carries the loader's fresh flag: 1 for a first page or a refresh, 0 for
                	// a later page.
                	updateAllTrends(data,msg.arg1 == 1?true:false);
                }
                    break;
                case SEND_COMMENT_ERROR:
				case SEND_COMMENT_REPLY_ERROR:
					showToast((String)msg.obj);
					break;
				// On success the comment is added to its post and the bar closes with its text
				// cleared.
				case SEND_COMMENT_SUCCESS:
					addComment((TrendsComment)msg.obj);
					hideCommentInput(true);
					showToast("发送成功");
					break;
				case SEND_COMMENT_REPLY_SUCCESS:
					addComment((TrendsComment)msg.obj);
					hideCommentInput(true);
					showToast("发送成功");
					break;

            }
        }
    };
  //go to get trend list task
  	private void getTrendList(final int maxid, final boolean fresh) {
  		// Loads one page of all posts of type mType after maxid and ignores calls made while
  		// another load runs. On a 200 with no API error it stores next and moves mMaxid to the
  		// page's last id: a page ending in post 41 makes the next call send 41. An empty page
  		// leaves mMaxid unchanged, and any other outcome sends ERROR.
  		if (!isLoading) {
  			isLoading = true;
  			new Thread(new Runnable() {
  				@Override
  				public void run() {
  					Message msg = Message.obtain();
  					msg.what = ERROR;
				try {
					ResponseStream rs = ApiClient.getAllTrendsSync(
							TrendListActivity.this, maxid, mType);
					LogUtils.d("all trends:"+rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							DataTrends trends = DataTrends.getObj(root);
							if (trends.mTrendsList.size() > 0) {
								mMaxid = trends.mTrendsList.get(trends.mTrendsList.size() - 1).mId;
							}
							mTrendNext = trends.next;
							msg.what = GET_ALL_TREND_SUCCESS;
							msg.arg1 = fresh?1:0;
							msg.obj = trends.mTrendsList;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
  					mHandler.sendMessage(msg);
  			}
  			}).start();
  		}
  	}
  	/**
  	 * Same paging as getTrendList, for the friends feed, which takes no type.
  	 */
  	private void getFriendsTrendList(final int maxid, final boolean fresh) {
        if (!isLoading) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    try {
                        ResponseStream rs = ApiClient.getFriendsTrendsSync(TrendListActivity.this, maxid);
                        LogUtils.d("friends trends:" + rs.readString());
                        if (rs.getStatusCode() == 200) {
                            JSONObject root = new JSONObject(rs.readString());
                            String e = ApiClient.dealwithError(root);
                            if (e != null) {
                                msg.obj = e;
                            } else {
                                DataTrends trends = DataTrends.getObj(root);
                                if (trends.mTrendsList.size() > 0) {
                                    mMaxid = trends.mTrendsList.get(trends.mTrendsList.size() - 1).mId;
                                }
                                mTrendNext = trends.next;
                                msg.what = GET_FRIENDS_TREND_SUCCESS;
                                msg.arg1 = fresh ? 1 : 0;
                                msg.obj = trends.mTrendsList;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.obj = "网络异常，请检查网络重试哦～";
                    }
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }
  	
  	/**
  	 * Same paging for group mGid; the last argument is fixed at 0.
  	 */
  	private void getGroupTrendList(final int maxid, final boolean fresh) {
        if (!isLoading) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = ERROR;
                    try {
                        ResponseStream rs = ApiClient.getGroupTrendsSync(TrendListActivity.this, maxid, mGid, 0);
                        LogUtils.d("group trends:" + rs.readString());
                        if (rs.getStatusCode() == 200) {
                            JSONObject root = new JSONObject(rs.readString());
                            String e = ApiClient.dealwithError(root);
                            if (e != null) {
                                msg.obj = e;
                            } else {
                                DataTrends trends = DataTrends.getObj(root);
                                if (trends.mTrendsList.size() > 0) {
                                    mMaxid = trends.mTrendsList.get(trends.mTrendsList.size() - 1).mId;
                                }
                                mTrendNext = trends.next;
                                msg.what = GET_GROUP_TREND_SUCCESS;
                                msg.arg1 = fresh ? 1 : 0;
                                msg.obj = trends.mTrendsList;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.obj = "网络异常，请检查网络重试哦～";
                    }
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }
	/**
	 * Back first closes an open comment bar and stays; a second back leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		 if (vgInput.getVisibility() == View.VISIBLE) {
			hideCommentInput(false);
		}else {
			super.onBackPressed();
		}
	}

	 /**
	  * The receiver is unregistered both here and in onDestroy; the second attempt throws because
	  * it is no longer registered, and that exception is swallowed.
	  */
	 @Override
	    public void finish() {
	        try {
	            unregisterReceiver(receiver);
	        } catch (Exception e) {
	        }
	        super.finish();
	    }

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	
	/**
	 * The header count is subtracted from position to index the adapter. A click outside the
	 * adapter's rows, such as on the footer, asks the current feed for the next page instead, so a
	 * footer showing a failure can be tapped to retry. A post whose send is set with a status
	 * other than 0 cannot be opened yet.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mType == 7){
			if ((position-lvContainer.getHeaderViewsCount()) < mTrendDiaryAdapter.getCount() && (position >= lvContainer.getHeaderViewsCount())) {
				TrendsModel model = (TrendsModel)mTrendDiaryAdapter.getItem(position-lvContainer.getHeaderViewsCount());
				if ( model.send == null || model.send.status == 0) {
					TrendsDetail3Activity.LaunchSelf(this, model);
				} else {
					showToast("帖子还在发送中...请稍后再操作...");
				}
			}else {
				if (mBootType == 0) {
					LogUtils.d("getTrendList 5");
					getTrendList(mMaxid,false);
				}else if(mBootType == 1){
					getGroupTrendList(mMaxid,false);
				}else {
					getFriendsTrendList(mMaxid,false);
				}
			}
		}
		else {
			if ((position-lvContainer.getHeaderViewsCount()) < mTrendsListAdapter.getCount() && (position >= lvContainer.getHeaderViewsCount())) {
				TrendsModel model = (TrendsModel)mTrendsListAdapter.getItem(position-lvContainer.getHeaderViewsCount());
				if (model.send == null || model.send.status == 0) {
					// Post type 11 opens TopicAskDetailActivity and type 12 opens
					// AskTopicDetailActivity, each with a Topic built from the post's mQid; other
					// posts open the post detail.
					if (model.ptype == 11) {
						Topic topic = new Topic();
						topic.id = model.mQid;
						TopicAskDetailActivity.launch(this, topic);
					}else if (model.ptype == 12){
						Topic topic = new Topic();
						topic.id = model.mQid;
						AskTopicDetailActivity.launch(this, topic);
					}
					else {
						TrendsDetail3Activity.LaunchSelf(this, model);
					}			
				} else {
					showToast("帖子还在发送中...请稍后再操作...");
				}
			}else {
				if (mBootType == 0) {
					LogUtils.d("getTrendList 6");
					getTrendList(mMaxid,false);
				}else if(mBootType == 1){
					getGroupTrendList(mMaxid,false);
				}else {
					getFriendsTrendList(mMaxid,false);
				}
			}
		}
		
	}

	/**
	 * A pull resets mMaxid to 0 and reloads the first page with fresh true for the current feed.
	 * If a load is already running, the reset still happens but the new request is dropped.
	 */
	OnRefreshListener mRecommendRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
				if (mBootType == 0) {
					mMaxid = 0;
					LogUtils.d("getTrendList 2");
					getTrendList(mMaxid,true);
				}else if(mBootType == 1){
					mMaxid = 0;
					getGroupTrendList(mMaxid,true);
				}else {
					mMaxid = 0;
					getFriendsTrendList(mMaxid,true);
				}
		}
	};

	/**
	 * Pages only when the list already has rows and the last page reported next as 1; it then
	 * shows the footer spinner and loads the page after mMaxid. Otherwise it toasts that there is
	 * no more and hides the footer. An empty list does nothing here.
	 */
	OnLastItemVisibleListener mTrendsVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			LogUtils.d("visible");
			if (mType == 7){
				if (mTrendDiaryAdapter.getCount() > 0) {
					if (1 == mTrendNext) {
						showFooterView(true,false);
						if (mBootType == 0) {
							LogUtils.d("getTrendList 3");
							getTrendList(mMaxid,false);
						}else if(mBootType == 1){
							getGroupTrendList(mMaxid,false);
						}else {
							getFriendsTrendList(mMaxid,false);
						}
					}else {
						showToast("没有更多了");
						dismissFooterView();
					}
				}				
			}
			else {
				    if (mTrendsListAdapter.getCount() > 0) {
						if (1 == mTrendNext) {
							showFooterView(true,false);
							if (mBootType == 0) {
								LogUtils.d("getTrendList 4");
								getTrendList(mMaxid,false);
							}else if(mBootType == 1){
								getGroupTrendList(mMaxid,false);
							}else {
								getFriendsTrendList(mMaxid,false);
							}
						
						} else {
							showToast("没有更多了");
							dismissFooterView();
						}
					}
				
		}
		}			
	};
	/**
	 * Opens the bar to comment on trend. It focuses the input, opens the keyboard after 300 ms and
	 * makes trend the target, clearing any reply target, so the next send calls sendComment.
	 */
	@Override
	public void showCommentInput(TrendsModel trend) {
		vgInput.setVisibility(View.VISIBLE);
		mEditTextContent.requestFocus();
		if (mHideMainTabListener != null) {
			mHideMainTabListener.hideMainTab();
		}
		refreshUi.postDelayed(new Runnable() {			
			@Override
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrend4Comment = trend;
		mTrendComment4Reply = null;
		mEditTextContent.setHint("评论");		
    }

	/**
	 * Opens the bar to reply to comment, so the next send calls sendCommentReply. The hint is
	 * built from comment.user.nickname, so comment.user must not be null.
	 */
	@Override
	public void showCommentReplyInput(TrendsComment comment) {
		vgInput.setVisibility(View.VISIBLE);
		mEditTextContent.requestFocus();
		if (mHideMainTabListener != null) {
			mHideMainTabListener.hideMainTab();
		}
		refreshUi.postDelayed(new Runnable() {			
			@Override
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrendComment4Reply = comment;
		mTrend4Comment = null;
		mEditTextContent.setHint("回复"+mTrendComment4Reply.user.nickname+":");		
	}

}
