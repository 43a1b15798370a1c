/*
 * Shows the signed-in user's collected trends and favorited topics as two pull-to-refresh lists,
 * switched by two radio buttons, with a shared panel for writing comments that has a smiley picker
 * and @-mention selection. onCreate finds the views, registers the broadcast receivers and loads
 * the first page of both lists. Trends page by a cursor (mMaxid, the id of the last loaded trend)
 * and topics by a page counter (mPageIndex). Like, collect, comment-delete, trend-send and forward
 * actions arrive as broadcasts that read shared state from soltelorApplication, call a server
 * protocol and apply the result through refreshUi. Comments are posted on worker threads and come
 * back through mHandler.
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolColletion;
import com.soltelor.app.model.protocol.ProtocolDeleteComments;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends;
import com.soltelor.app.model.protocol.ProtocolForward;
import com.soltelor.app.model.protocol.ProtocolLikeTrends;
import com.soltelor.app.model.protocol.ProtocolTrends;
import com.soltelor.app.model.protocol.ProtocolWeightTrends;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.adapter.TopicNewAdapter;
import com.soltelor.app.ui.adapter.TrendAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onTrendCommentListener because TrendAdapter is built with this activity as its
 * listener, so tapping comment or reply inside a trend row calls showCommentInput or
 * showCommentReplyInput here and opens the shared comment panel.
 */
public class CollectTrendListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, onTrendCommentListener{

    RadioButton rbTrend;
    RadioButton rbTopic;
    TextView mTitleView;
    private ListView lvContainer = null;
    private TrendAdapter mTrendsListAdapter = null;
    private RelativeLayout rllNothingTrendsContainer = null;
    private RelativeLayout rllFailedTrendsContainer = null;
    /**
     * Working list for locally sent trends and forwards: placeholders are inserted at index 0 and
     * later swapped for the server's model, matched by send.localId. coll and like also look up
     * models here by id.
     */
    private ArrayList<TrendsModel> allTrendsTeamListData = new ArrayList<TrendsModel>();
    /**
     * Paging cursor for the trend list: 0 asks for the newest page, and after each non-empty page
     * it holds the id of that page's last trend, which is passed as maxid to fetch the next one.
     */
    private int mMaxid = 0;
    /**
     * The server's next flag from the last trend page; mTrendsVisibleListener fetches more only
     * when it equals 1.
     */
    private int mTrendNext = 0;
    private ImageView ivTrendsSend = null;
    /**
     * Passed unchanged as the view argument of both team-trend send protocols.
     */
    private int view = 0;
    int mViewType = 1;
    /**
     * Values for Message.what, set by the comment and reply worker threads; error codes carry a
     * String in obj and success codes carry the parsed TrendsComment.
     */
    private final int SEND_COMMENT_ERROR = 6;
    private final int SEND_COMMENT_SUCCESS = 7;
    private final int SEND_COMMENT_REPLY_ERROR = 8;
    private final int SEND_COMMENT_REPLY_SUCCESS = 9;

    private SmileyPicker mSmiley = null;
    View mFootView;
    View mLoadingView;
    private EditText mContent;
    onHideMainTabListener mHideMainTabListener = null;
    /**
     * Trend the open comment panel will comment on; showCommentInput sets it and clears
     * mTrendComment4Reply, so at most one of the two targets is set after the panel opens.
     */
    TrendsModel mTrend4Comment = null;
    /**
     * Comment the open panel will reply to; showCommentReplyInput sets it and clears
     * mTrend4Comment.
     */
    TrendsComment mTrendComment4Reply = null;
    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper and
     * handleMessage runs there, where touching the lists and the input box is allowed. Each
     * sendComment or sendCommentReply thread posts exactly one message here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPtTopic.onRefreshComplete();
            switch (msg.what){
                case SEND_COMMENT_ERROR:
                    showToast((String)msg.obj);
                    break;
                case SEND_COMMENT_REPLY_ERROR:
                    showToast((String)msg.obj);
                    break;
                case SEND_COMMENT_SUCCESS:
                    // On success the new comment is prepended to its trend, and the panel closes
                    // with clear set to true so the sent text is erased; on error the draft stays
                    // in the box.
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


    /**
     * Passed as the group id to getGroupTrends and to both send protocols.
     */
    private int gid = 0;
    /**
     * One-shot receiver for the @-selection screen: registerAtReceiver installs it just before
     * AtSelectActivity opens, and it unregisters itself on the first matching broadcast so later
     * selections do not write into this box. Each non-empty name in the dataList array is inserted
     * into mContent; only when that array is absent is the single data extra used.
     */
    private BroadcastReceiver atReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                unRegisterAtReceiver();
                if (intent.getStringArrayExtra("dataList") != null) {
                    String[] dataStr = intent.getStringArrayExtra("dataList");
                    for (int i = 0; i < dataStr.length; i++) {
                        if(!TextUtils.isEmpty(dataStr[i])){
                            StringUtil.insertAtToEditText(dataStr[i], mContent);
                        }
                    }
                } else if(!TextUtils.isEmpty(intent.getStringExtra("data"))){
                    StringUtil.insertAtToEditText(intent.getStringExtra("data"), mContent);
                }
            }
        }
    };

    /**
     * Main receiver for the actions registered in initReceiver. Shared inputs such as the model to
     * like, collect or delete come from static fields on soltelorApplication, so whoever sends the
     * broadcast must set them first.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
                if (intent.getStringArrayExtra("dataList") != null) {
                    String[] dataStr = intent.getStringArrayExtra("dataList");
                    for (int i = 0; i < dataStr.length; i++) {
                        if(!TextUtils.isEmpty(dataStr[i])){
                            StringUtil.insertAtToEditText(dataStr[i], mContent);
                        }
                    }
                } else if(!TextUtils.isEmpty(intent.getStringExtra("data"))){
                    StringUtil.insertAtToEditText(intent.getStringExtra("data"), mContent);
                }
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT".equals(intent.getAction())){
                // Cancelling clears the pending comment-delete pair, so a later confirm broadcast
                // finds them null and does nothing.
                setDeleteCommentsNone();
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU".equals(intent.getAction())){
                // the delete menu broadcast needs no handling here
            }
            else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT".equals(intent.getAction())){
                //delete comments
                if(soltelorApplication.model4DeleteCommentSub != null && soltelorApplication.model4DeleteComment != null){
                    // Runs only when both the parent trend and the comment to delete have been
                    // stored in soltelorApplication.
                    deleteComments();
                }
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW".equals(intent.getAction())){
                // The three like actions are handled the same way; like reads ispraise on
                // model4Like to decide between liking and unliking.
                like(soltelorApplication.model4Like);
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL".equals(intent.getAction())){
                like(soltelorApplication.model4Like);
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS".equals(intent.getAction())){
                like(soltelorApplication.model4Like);
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW".equals(intent.getAction())){
                // The three collect actions are handled the same way; coll toggles model4Coll's
                // favorite state and ignores a null model.
                coll(soltelorApplication.model4Coll);
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL".equals(intent.getAction())){
                coll(soltelorApplication.model4Coll);
            }else if("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS".equals(intent.getAction())){
                coll(soltelorApplication.model4Coll);
            }else if("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS".equals(intent.getAction())){
                sendTrends();
            }else if("com.soltelor.app.aishou_ACTION_DELETE_TRENDS".equals(intent.getAction())){
                // A missing id extra reads as 0, which delete treats as nothing to delete.
                final int id = intent.getIntExtra("id",0);
                // Deferred through refreshUi so the delete request starts after onReceive has
                // returned.
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        delete(id);
                    }
                });
            }else if("com.soltelor.app.aishou_ACTION_SEND_FORWARDS".equals(intent.getAction())){
                // Deferred the same way; sendForwards drains the application's forward queue.
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        sendForwards();
                    }
                });
            }
        }
    };




    /**
     * Starts this screen from any context; no extras are needed.
     */
    public static void lauchSelf(Context context){
        Intent intent = new Intent(context,CollectTrendListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: the views must exist before the receivers can touch them, and the radio
        // listeners read both mPtTrend and mPtTopic, so initListView and initTopicListview must
        // run before rbTrend is checked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_trend_list);
        initView();
        initListView();
        initTopicListview();
        initReceiver();
        // Checking this fires the listener set in initView, which shows the trend list and hides
        // the topic list.
        rbTrend.setChecked(true);
        // Both lists start in the refreshing state and request their first page with fresh set to
        // true, so the topic list is loaded in the background while the trend list is the one
        // shown.
        mPtTrend.setRefreshing();
        getCollectTrends(mMaxid,true);
        mPtTopic.setRefreshing();
        getFavoriteList(true);
    }

    RelativeLayout mContainerGroup;

    private void initView(){
        mTitleView = (TextView)findViewById(R.id.tvTitle);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Touching the screen root closes the comment panel without clearing the draft and hides
        // the smiley picker; returning false lets the touch keep flowing to the views underneath.
        findViewById(R.id.rll_trends_group_root).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // 点击与 fail view 都隐藏
        rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
        findViewById(R.id.iv_nothing_trends).setOnClickListener(this);
        rllFailedTrendsContainer = (RelativeLayout) findViewById(R.id.rll_fails_trends);
        findViewById(R.id.iv_fails_trends).setOnClickListener(this);

        ivTrendsSend = (ImageView) findViewById(R.id.social_send);
        ivTrendsSend.setOnClickListener(this);

        // Comment panel holding the input box, smiley button, @ button and send button; it stays
        // hidden until showCommentInput or showCommentReplyInput opens it.
        mContainerGroup = (RelativeLayout)findViewById(R.id.social_panel);
        mContent = (EditText)findViewById(R.id.comment_content);
        mSmiley = (SmileyPicker)findViewById(R.id.smiley_picker);
        // Binds the picker to mContent so a chosen smiley is written into that box.
        mSmiley.setEditText(this, mContent);
        // Touching the input box hides the smiley picker so the keyboard can take its place; false
        // keeps normal focus and cursor handling.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mContainerGroup.setVisibility(View.GONE);
        mSmiley.setVisibility(View.GONE);
        findViewById(R.id.smiley).setOnClickListener(this);
        findViewById(R.id.social_at).setOnClickListener(this);
        findViewById(R.id.ivSendComment).setOnClickListener(this);
        rbTrend = (RadioButton)findViewById(R.id.rbTrend);
        // Each radio listener acts only on isChecked true, so when the selection moves, the button
        // being unchecked changes nothing and the checked one sets visibility once.
        rbTrend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPtTrend.setVisibility(View.VISIBLE);
                    mPtTopic.setVisibility(View.GONE);
                }
            }
        });
        rbTopic = (RadioButton)findViewById(R.id.rbTopic);
        rbTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mPtTrend.setVisibility(View.GONE);
                    mPtTopic.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Footer states for the trend list: loading shows the progress bar, and both methods hide the
     * failure text.
     */
    protected void showFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    /**
     * Same footer states for the topic list's own footer view.
     */
    protected void showTopicFooterView() {
        View progressbar = mTopicFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.VISIBLE);
        mTopicFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissTopicFooterView() {
        View progressbar = mTopicFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    PullToRefreshListView mPtTrend;
    View mTopicFootView;
    /**
     * Builds the trend list: pull-down refresh, a last-item listener for paging, a loading footer,
     * a touch handler that closes the comment panel and an item click that opens the detail
     * screen.
     */
    private void initListView(){
        mPtTrend = (PullToRefreshListView)findViewById(R.id.ptTrend);
        mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
        lvContainer = mPtTrend.getRefreshableView();
        mFootView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer_layout, null);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        lvContainer.addFooterView(mFootView);
        dismissFooterView();
        lvContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // The adapter gets this activity both as its context and as its comment listener.
        mTrendsListAdapter = new TrendAdapter(this,this);
        lvContainer.setAdapter(mTrendsListAdapter);
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // ListView positions include the pull-to-refresh header views, so the header count
                // is subtracted to get the adapter index. With 1 header and 10 trends, position 11
                // gives index 10, which is not below 10, so it counts as the footer and loads the
                // next page instead of opening a trend.
                if (((position - lvContainer.getHeaderViewsCount()) < mTrendsListAdapter.getCount())
                        && (position >= lvContainer.getHeaderViewsCount())) {
                    TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
                    // A trend whose send record has a non-zero status is a local placeholder still
                    // being uploaded, so opening its detail is blocked with a toast.
                    if(model.send != null && model.send.status != 0){
                        showToast("帖子还在发送中...请稍后再操作...");
                    }else{
                        TrendsDetail3Activity.LaunchSelf(CollectTrendListActivity.this, model);
                    }
                } else {
                    // mBootType 0 (the field's default) pages the collected trends; any other
                    // value pages the group trends.
                    if(mBootType == 0) {
                        getCollectTrends(mMaxid, false);
                    }else{
                        getGroupTrendList(mMaxid,false);
                    }
                }
            }
        });
        setupLoadingView(mPtTrend);
    }

    /**
     * The library shows this view in place of the list while the adapter is empty; setEmptyView
     * later fills in its error text.
     */
    private void setupLoadingView(PullToRefreshListView ptLv){
        mLoadingView = View.inflate(this,R.layout.layout_empty,null);
        ptLv.setEmptyView(mLoadingView);
    }

    /**
     * Shows the empty group and its message on the trend list's empty view; does nothing if
     * setupLoadingView has not run.
     */
    private void setEmptyView(String err){
        if(mLoadingView != null) {
            mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }


    PullToRefreshListView mPtTopic;
    private TopicNewAdapter mTopicAdapter;
    private List<Topic> mTopicList = new ArrayList<Topic>();
    private ListView mTopicListview = null;
    private int mTopicNext = 0;
    private int mPageIndex = 0;
    View mTopicLoadingView;
    /**
     * Builds the topic list the same way as the trend list, paging by page index through
     * getFavoriteList.
     */
    private void initTopicListview(){
        mPtTopic = (PullToRefreshListView)findViewById(R.id.ptTopic);
        mPtTopic.setOnRefreshListener(mTopicRefreshListener);
        mPtTopic.setOnLastItemVisibleListener(mTopicVisibleListener);
        mTopicListview = mPtTopic.getRefreshableView();
        mTopicFootView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer_layout, null);
        mTopicListview.addFooterView(mTopicFootView);
        dismissTopicFooterView();
        mTopicAdapter = new TopicNewAdapter(this);
        mTopicListview.setAdapter(mTopicAdapter);
        mTopicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                LogUtils.d("pos:" + position + " mTopicListview.getHeaderViewsCount():" + mTopicListview.getHeaderViewsCount() + " mTopicAdapter.getCount():" + mTopicAdapter.getCount());

                // Same header arithmetic as the trend list. The topic is read from mTopicList
                // directly, which is valid because updateTopic hands that same list to the
                // adapter.
                if ((position - mTopicListview.getHeaderViewsCount()) < mTopicAdapter.getCount()
                        && (position >= mTopicListview.getHeaderViewsCount())) {
                    Topic model = mTopicList.get(position - mTopicListview.getHeaderViewsCount());
                    if (model != null) {
                        TopicAskDetailActivity.launch(CollectTrendListActivity.this, model);
                    }
                } else {
                    // A tap on the footer or outside the data range loads the next page of topics.
                    getFavoriteList(false);
                }
            }
        });
        setupTopicLoadingView(mPtTopic);
    }

    private void setupTopicLoadingView(PullToRefreshListView ptLv){
        mTopicLoadingView = View.inflate(this,R.layout.layout_empty,null);
        ptLv.setEmptyView(mTopicLoadingView);
    }

    /**
     * Topic-list counterpart of setEmptyView.
     */
    private void setTopicEmptyView(String err){
        if(mTopicLoadingView != null) {
            mTopicLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView) mTopicLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }

    /**
     * Unregisters first so a repeated call does not register the receiver twice.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, which is why that call is wrapped.
     */
    private void initReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {
            IntentFilter filter = new IntentFilter("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2");
            filter.addAction("com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
            // Most actions are registered on the system-wide context, while the delete action is
            // registered only on LocalBroadcastManager; the same receiver object serves both.
            registerReceiver(receiver, filter);
            // 删除帖子只收本应用内的广播
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.soltelor.app.aishou_ACTION_DELETE_TRENDS"));
        } catch (Exception e) {
        }
    }

    /**
     * mType is passed to SendTrendActivity; mBootType picks which trend source paging and refresh
     * use.
     */
    int mType;
    int mBootType;
    int mGid;
    /**
     * Pull-down on the trend list resets the cursor to 0 and reloads with fresh set to true, so
     * the adapter's list is replaced rather than extended.
     */
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            mMaxid = 0;
            if(mBootType == 0) {
                getCollectTrends(mMaxid, true);
            }else{
                getGroupTrendList(mMaxid,true);
            }
        }
    };
    /**
     * Runs only when the list already has items; with next equal to 1 it fetches the page after
     * mMaxid, otherwise it reports that there is no more and hides the footer.
     */
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible() {
            if (mTrendsListAdapter.getCount() > 0) {
                if (1 == mTrendNext) {
                    if(mBootType == 0) {
                        getCollectTrends(mMaxid, false);
                    }else{
                        getGroupTrendList(mMaxid,false);
                    }
                } else {
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        }
    };

    /**
     * Pull-down on the topic list requests page 0 with refresh set, which clears mTopicList on
     * success.
     */
    PullToRefreshBase.OnRefreshListener mTopicRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            getFavoriteList(true);

        }
    };
    /**
     * Same paging rule for topics, driven by mTopicNext; the footer progress bar is shown before
     * the request starts.
     */
    PullToRefreshBase.OnLastItemVisibleListener mTopicVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible() {
            if (mTopicList.size() > 0) {
                if (1 == mTopicNext) {
                    showTopicFooterView();
                    getFavoriteList(false);
                } else {
                    showToast("没有更多了");
                    dismissTopicFooterView();
                }
            }
        }
    };


    /**
     * Toggles the collected state: a model with favorite equal to 1 is sent with type 0 to remove
     * it, and any other value is sent with type 1 to add it. For example, favorite 1 gives type 0,
     * the server answers type 0, the remove toast appears and favorite becomes 0. A null model
     * does nothing.
     */
    private void coll(final TrendsModel tm){
        if (tm != null){
            int type = 1;
            if(1 == tm.favorite){
                type = 0;
            }
            Staticstics.trendsColl(getApplicationContext());
            // The server echoes the trend id and applied type; the UI changes are posted through
            // refreshUi.
            ProtocolColletion.colletion(getApplicationContext(), tm.mId, type, new ProtocolColletion.CollentionListener() {
                @Override
                public void onFinish(final int pid, final int type) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 0) {
                                Toast.makeText(getApplicationContext(), "取消收藏成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "收藏成功!", Toast.LENGTH_SHORT).show();
                            }

                            // The passed model and the list entry found by pid may be different
                            // objects, so both are updated to keep the list and the model's other
                            // holders in step.
                            tm.favorite = type;
                            //refresh detail
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");
                            sendBroadcast(intent);

                            TrendsModel tm = findModel(allTrendsTeamListData, pid);
                            if (tm != null) {
                                tm.favorite = type;
                            }
                            mTrendsListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(int errorCode,String errorMsg) {
                    handleError(errorCode,errorMsg);
                }
            });
        }
    }

    /**
     * Toggles the like: ispraise 1 sends sign 1 to unlike, anything else sends sign 0 to like, and
     * only a new like is counted in the statistics.
     */
    private void like(final TrendsModel tm){

        int sign = 0;
        if(1 == tm.ispraise){
            sign = 1;
        }else{
            Staticstics.trendsLike(getApplicationContext());
        }
        ProtocolLikeTrends.likeTrends(getApplicationContext(), tm.mId, sign, new ProtocolLikeTrends.LikeTrendsListener() {
            @Override
            public void onFinish(final int pid, final int sign,final int score) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                            //refresh detail
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");
                            sendBroadcast(intent);

                            // The list entry is updated from the server's echoed sign. A like sets
                            // ispraise to 1, lifts a negative count to 0 and then adds one, so a
                            // pcount of -1 becomes 1; an unlike sets ispraise to 0 and subtracts
                            // one with no lower bound.
                            TrendsModel tm = findModel(allTrendsTeamListData, pid);
                            if (tm != null) {
                                if (0 == sign) {
                                    tm.ispraise = 1;
                                    if (tm.pcount < 0) {
                                        tm.pcount = 0;
                                    }
                                    tm.pcount++;
                                } else {
                                    tm.ispraise = 0;
                                    tm.pcount--;
                                }
                            }
                            // A positive score from the server is shown as points earned.
                            if(score > 0){
                                showToast("增加积分 " + score);
                            }
                            mTrendsListAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int errorCode,String msg) {
                handleError(errorCode,msg);
            }
        });
    }

    /**
     * The trend and comment ids are read from the shared statics and the statics are cleared
     * before the request, so a repeated confirm broadcast finds them null and cannot delete twice.
     */
    private void deleteComments(){

        final int pid = soltelorApplication.model4DeleteComment.mId;
        final int rid = soltelorApplication.model4DeleteCommentSub.id;

        setDeleteCommentsNone();

        ProtocolDeleteComments.deleteComments(getApplicationContext(), pid,rid, new ProtocolDeleteComments.DeleteCommentsListener() {
            @Override
            public void onFinish(final int pid, final int rid) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        // The trend is looked up in the adapter's own list; if it is no longer
                        // loaded, the list is only refreshed.
                        TrendsModel tm = findModel(mTrendsListAdapter.getList(), pid);
                        if (tm != null) {
                            deleteCommentsSub(tm, rid);
                        }
                        mTrendsListAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int errorCode,String msg) {
                handleError(errorCode,msg);
            }
        });
    }

    /**
     * Linear search that returns the first trend whose mId equals pid, or null when none matches.
     */
    private TrendsModel findModel(ArrayList<TrendsModel> list,int pid){
        TrendsModel model = null;
        for(TrendsModel tm : list){
            if(tm.mId == pid){
                model = tm;
                break;
            }
        }
        return model;
    }

    /**
     * Removes the first comment with the given id. The break right after remove is needed:
     * continuing a for-each loop over a list changed this way would throw
     * ConcurrentModificationException.
     */
    private void deleteCommentsSub(TrendsModel tm,int rid){
        for(TrendsComment tc : tm.comments){
            if(tc.id == rid){
                tm.comments.remove(tc);
                break;
            }
        }
    }

    /**
     * Unregistering before registering keeps a single registration when the @ button is tapped
     * more than once.
     */
    private void registerAtReceiver() {
        // 注册由 at 按钮显示 at界面后，返回时的广播
        IntentFilter atFilter = new IntentFilter();
        atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        try {
            unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
        registerReceiver(atReceiver, atFilter);
    }

    /**
     * Called by atReceiver itself after its first use.
     */
    private void unRegisterAtReceiver() {
        try {
            unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.social_send:
                // Composing a new trend needs a login; otherwise the login chooser opens instead.
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(this);
                } else {
                    SendTrendActivity.launchToTrend(this,mType);
                }
                break;

            case R.id.iv_nothing_trends:
            case R.id.iv_fails_trends:
                // 点击隐藏显示的布局
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);
                break;
            case R.id.smiley:
                // On API level 12 or lower the smiley picker is refused with a toast.
                if(Build.VERSION.SDK_INT <= 12){
                    Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
                }else if(mSmiley.isShown()){
                    // An open picker is swapped back for the keyboard; a closed one opens,
                    // animated only when the keyboard is currently showing.
                    hideSmileyPicker(true);
                } else{
                    showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
                }
                break;
            case R.id.social_at:
                // The receiver must be registered before the picker opens so the selection
                // broadcast is caught.
                registerAtReceiver();
                AtSelectActivity.lauchSelf(this, 0);
                break;
            case R.id.ivSendComment:
                String content = mContent.getText().toString();
                // Only an empty string is rejected; text made only of spaces is sent.
                if(content.length() <= 0){
                    showToast("内容不能为空");
                }else{
                    // Each target is cleared once its send starts, so pressing send again without
                    // reopening the panel sends nothing.
                    if(mTrend4Comment != null) {
                        sendComment(mTrend4Comment.mId, content);
                        mTrend4Comment = null;
                    }
                    if(mTrendComment4Reply != null){
                        sendCommentReply(mTrendComment4Reply.id,content);
                        mTrendComment4Reply = null;
                    }
                }
                break;
        }
    }

    /**
     * Posts the comment on a new thread with the blocking API call. The message starts as an
     * error, becomes a success only after a 200 status and no server error, and any exception
     * replaces obj with a generic failure text.
     */
    private void sendComment(final int pid, final String content){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = SEND_COMMENT_ERROR;
                try {
                    ResponseStream rs = ApiClient.sendCommentSync(CollectTrendListActivity.this, pid, content);
                    LogUtils.d("send comment:" + rs.readString());
                    if(rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        // dealwithError returns a message when the response reports a server error
                        // and null otherwise.
                        String e = ApiClient.dealwithError(root);
                        if(e != null){
                            msg.obj = e;
                        }else{
                            // On success the pr field holds the new comment as a JSON string; it
                            // is parsed again and copied field by field into a TrendsComment.
                            JSONObject job = new JSONObject(root.optString("pr"));
                            TrendsComment tcmComment = new TrendsComment();
                            tcmComment.content = job.optString("content");
                            tcmComment.id = job.optInt("id");
                            tcmComment.pid = job.optInt("pid");
                            tcmComment.ctime = job.optString("ctime");
                            // The user is built from the same comment object, and uid is copied
                            // only when a user was produced.
                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
                            if(tcmComment.user != null){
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
                // Outside the try, so exactly one message reaches mHandler for every send,
                // whatever happened.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same flow as sendComment, but it replies to comment rid through the reply API and uses the
     * reply message codes.
     */
    private void sendCommentReply(final int rid, final String content){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = SEND_COMMENT_REPLY_ERROR;
                try {
                    ResponseStream rs = ApiClient.sendCommentReplySync(CollectTrendListActivity.this, rid, content);
                    LogUtils.d("send reply:" + rs.readString());
                    if(rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if(e != null){
                            msg.obj = e;
                        }else{
                            JSONObject job = new JSONObject(root.optString("pr"));
                            TrendsComment tcmComment = new TrendsComment();
                            tcmComment.content = job.optString("content");
                            tcmComment.id = job.optInt("id");
                            tcmComment.pid = job.optInt("pid");
                            tcmComment.ctime = job.optString("ctime");
                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
                            if(tcmComment.user != null){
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
     * Prepends the comment at index 0 of the first trend in the adapter list whose mId equals the
     * comment's pid; if no loaded trend matches, the comment is not shown.
     */
    private void addComment(TrendsComment tcm){
        for(TrendsModel tm : mTrendsListAdapter.getList()){
            if(tcm.pid == tm.mId){
                tm.comments.add(0, tcm);
                break;
            }
        }

        mTrendsListAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the comment panel and gives the main tab back when a listener is set. The keyboard is
     * hidden 300 ms later through refreshUi, and clear is true only after a successful send, so
     * other dismissals keep the draft.
     */
    private void hideCommentInput(boolean clear) {
        mContainerGroup.setVisibility(View.GONE);
        if(mHideMainTabListener != null){
            mHideMainTabListener.showMainTab();
        }
        refreshUi.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyBoard();
            }
        }, 300);
        mSmiley.setVisibility(View.GONE);
        if (clear) {
            mContent.setText("");
        }

    }

    /**
     * showAnimation comes from whether the keyboard is showing when the picker opens.
     */
    private void showSmileyPicker(boolean showAnimation) {
        mSmiley.show(this, showAnimation);
    }

    /**
     * Fixes the panel's height and drops its weight; the cast requires the panel's parent to be a
     * LinearLayout.
     */
    private void lockContainerHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContainerGroup.getLayoutParams();
        layoutParams.height = height;
        layoutParams.weight = 0.0f;
    }

    /**
     * Does nothing when the picker is hidden. With showKeyBoard it hides the picker and raises the
     * keyboard on mContent; without it, it hides the picker and resets the panel weight.
     */
    public void hideSmileyPicker(boolean showKeyBoard) {
        if (mSmiley.isShown()) {
            if (showKeyBoard) {
                mSmiley.hide(this);
                SmileyPickerUtility.showKeyBoard(mContent);
                mContent.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 200L);
            } else {
                mSmiley.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }

    /**
     * Sets the panel's LinearLayout weight to 0 at once; the same parent-type rule as
     * lockContainerHeight applies.
     */
    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) mContainerGroup.getLayoutParams()).weight = 0.0f;
    }

    /**
     * Loads one page of the user's collected trends after maxid. fresh decides whether setList
     * replaces or extends the adapter's data, and the empty message appears when the adapter ends
     * up with no items.
     */
    private void getCollectTrends(int maxid,final boolean fresh) {
        int uid = soltelorApplication.getInstance().getUid();
        // With a uid of 1 no request is made, so neither callback runs.
        if(uid != 1) {
            ApiClient.getCollectTrends(this, uid, maxid, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mPtTrend.onRefreshComplete();
                    LogUtils.d("trend:" + responseInfo.result);
                    try {
                        JSONObject root = new JSONObject(responseInfo.result);
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            showToast(e);
                        } else {
                            DataTrends trends = DataTrends.getObj(root);
                            if (trends.mTrendsList.size() > 0) {
                                // The cursor moves only when the page has trends. For example, a
                                // page with ids 90, 85 and 80 sets mMaxid to 80, and the next page
                                // is requested with maxid 80.
                                mMaxid = trends.mTrendsList.get(trends.mTrendsList.size() - 1).mId;
                            }
                            // mTrendNext is taken from every successful page, including an empty
                            // one, which stops further paging when next is not 1.
                            mTrendNext = trends.next;
                            mTrendsListAdapter.setList(trends.mTrendsList, fresh);
                            if (mTrendsListAdapter.getCount() <= 0) {
                                setEmptyView("暂无收藏");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    mPtTrend.onRefreshComplete();
                    // The network-error text is shown as it is; any other failure shows the
                    // generic load error.
                    if (message.equals(getResources().getString(R.string.net_error))) {
                        showToast(message);
                    } else {
                        showToast(getResources().getString(R.string.load_error));
                    }
                }
            });
        }
    }

    /**
     * Group-trend variant: the cursor, next flag and list are updated only when the page is
     * non-empty, and no empty message is set.
     */
    private void getGroupTrendList(int maxid,final boolean fresh) {
        ApiClient.getGroupTrends(CollectTrendListActivity.this, maxid, gid, 0, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                LogUtils.d(message);
                mPtTrend.onRefreshComplete();
                if (message.equals(getResources().getString(R.string.net_error))) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mPtTrend.onRefreshComplete();


                LogUtils.d("group trend:" + responseInfo.result);

                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String e = ApiClient.dealwithError(root);
                    if(e != null){
                        showToast(e);
                    }else{
                        DataTrends trends = DataTrends.getObj(root);
                        if(trends.mTrendsList.size() > 0){
                            mMaxid = trends.mTrendsList.get(trends.mTrendsList.size() - 1).mId;
                            mTrendNext = trends.next;
                            mTrendsListAdapter.setList(trends.mTrendsList, fresh);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Topics page by index: a refresh requests page 0 and paging requests mPageIndex. On success a
     * refresh resets the counter to 0 before adding one, so after the first page mPageIndex is 1
     * and the next scroll asks for page 1, then 2, and so on.
     */
    private void getFavoriteList(boolean pRefresh) {
        int index = 0;
        if(pRefresh){
            index = 0;
        }else{
            index = mPageIndex;
        }
        LogUtils.d("index:" + index);
        ApiClient.getFavoriteList(CollectTrendListActivity.this,index, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                mPtTopic.onRefreshComplete();
                if(message.equals(getResources().getString(R.string.net_error))) {
                    showToast(message);
                }else{
                    showToast(getResources().getString(R.string.load_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mPtTopic.onRefreshComplete();
                TopicsList list = new TopicsList();
                LogUtils.d("favoritelist:" + responseInfo.result);
                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String e = ApiClient.dealwithError(root);
                    if(e != null){
                        showToast(e);
                    }else{
                        // Each entry of the list array becomes a Topic collected into a new
                        // TopicsList before updateTopic merges it.
                        JSONArray array = root.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            Topic topic = Topic.getTopicData(array.getJSONObject(i));
                            list.getTopicslist().add(topic);
                        }
                        int next = root.optInt("next");
                        mTopicNext = next;
                        if (pRefresh) {
                            mPageIndex = 0;
                        }
                        mPageIndex++;
                        updateTopic(list, pRefresh);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Clears the shared topic list on refresh, appends the new page, hands the whole list to the
     * adapter and shows the empty message when nothing is there.
     */
    private void updateTopic(TopicsList list,boolean pRefresh) {
        if (pRefresh) {
            mTopicList.clear();
        }
        mTopicList.addAll(list.getTopicslist());
        mTopicAdapter.setData(mTopicList);
        mTopicAdapter.notifyDataSetChanged();
        if (mTopicAdapter.getCount() <= 0) {
            setTopicEmptyView("暂无收藏");
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open comment panel, keeping the draft; only a second back leaves
        // the screen.
        if(mContainerGroup.getVisibility() == View.VISIBLE){
            hideCommentInput(false);
        }else {
            super.onBackPressed();
        }
    }



    /**
     * Clears the shared pending comment-delete pair; deleteComments and the cancel broadcast both
     * rely on this.
     */
    private void setDeleteCommentsNone(){
        soltelorApplication.model4DeleteComment = null;
        soltelorApplication.model4DeleteCommentSub = null;
    }

    @Override
    public void finish() {
        // Both finish and onDestroy unregister. LocalBroadcastManager ignores a receiver it does
        // not hold, and the system call's exception for an already removed receiver is swallowed,
        // so running both is harmless.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (((position - lvContainer.getHeaderViewsCount()) < mTrendsListAdapter.getCount())
                && (position >= lvContainer.getHeaderViewsCount())) {
            TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
            if(model.send != null && model.send.status != 0){
                showToast("帖子还在发送中...请稍后再操作...");
           }else {
                TrendsDetail3Activity.LaunchSelf(this, model);
            }
        } else {
            if(mBootType == 0) {
                getCollectTrends(mMaxid, false);
            }else{
                getGroupTrendList(mMaxid,false);
            }
        }
    }

    /**
     * Drains the application's queue of pending team trends. Each one becomes a placeholder at the
     * top of allTrendsTeamListData and is uploaded; on success the placeholder, matched by
     * localId, is replaced by the server's model, and on error it is removed.
     */
    private void sendTrends(){

        LinkedBlockingQueue<DataTrends.TrendsSend> sends = ((soltelorApplication)getApplication()).getSendTeamTrendsQueue();
        // Holds the localId of the most recent send taken from the queue, so the catch block can
        // remove that placeholder if setting it up throws.
        long tempId = Long.MIN_VALUE;
        while(!sends.isEmpty()){
            try {
                final DataTrends.TrendsSend send = sends.poll();

                // Any nothing-to-show or failed placeholder views are hidden once a trend is
                // queued for display.
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);

                TrendsModel tmDisplay = new TrendsModel();
                // The placeholder copies the send record, so its send field carries the localId
                // used later for matching and removal.
                tmDisplay.addTrendsSend(send, this);
                tempId = send.localId;

                allTrendsTeamListData.add(0, tmDisplay);
                final int sendType = 1;
                Staticstics.trendsPublish(getApplicationContext());
                mTrendsListAdapter.notifyDataSetChanged();
                if(2 != sendType){



                    ProtocolTrends.sendTeamTrends(this, send.files, send.content, send.localId, send.lat,send.lon,sendType, view, gid, new ProtocolTrends.SendTrendsListener() {
                        @Override
                        public void onFinish(final TrendsModel tm, final long localId,final int score) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {

                                    removeTempData(allTrendsTeamListData,localId);
                                    allTrendsTeamListData.add(0,tm);
                                    if(score > 0){
                                        showToast("增加积分 " + score);
                                    }
                                    mTrendsListAdapter.notifyDataSetChanged();

                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode,String msg,final long localId) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData, localId);
                                    mTrendsListAdapter.notifyDataSetChanged();
                                }
                            });
                            // The error is reported right away, while the placeholder removal
                            // waits for refreshUi.
                            handleError(errorCode,msg);
                        }
                    });
                }else{
                    ProtocolWeightTrends.sendTeamTrends(this, send.files, send.content, send.localId, send.lat,send.lon, 65.0, view, gid, new ProtocolWeightTrends.SendWeightTrendsListener() {
                        @Override
                        public void onFinish(final TrendsModel ts,final long localId,final int score) {

                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {

                                    removeTempData(allTrendsTeamListData, localId);

                                    allTrendsTeamListData.add(0,ts);
                                    mTrendsListAdapter.notifyDataSetChanged();
                                    if (score > 0) {
                                        showToast("增加积分 " + score);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode,String errorMsg,final long localId) {
                            handleError(errorCode,errorMsg);
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData, localId);
                                    mTrendsListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // Copied into a final local so the posted runnable can use it; the matching
                // placeholder is removed and a send-failure toast is shown.
                final long searchId = tempId;
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                            TrendsModel tmp = allTrendsTeamListData.get(i);
                            if (tmp.send != null && tmp.send.localId == searchId) {
                                allTrendsTeamListData.remove(i);
                                mTrendsListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(CollectTrendListActivity.this, "发送失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Removes the first entry whose send record has the given localId; entries without a send
     * record are skipped, and the break stops the loop once the list has shifted.
     */
    private void removeTempData(ArrayList<TrendsModel> trends,long localId){
        for(int i = 0;i < trends.size();i++){
            TrendsModel tmp = trends.get(i);
            if(tmp.send != null && tmp.send.localId == localId){
                trends.remove(i);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An id of 0 is ignored. A JSONException from building the request and a server error both end
     * in the same delete-failed toast.
     */
    private void delete(final int id){
        if (id != 0) {
            try {
                ProtocolDeleteTrends.deleteTrends(getApplicationContext(), id, new ProtocolDeleteTrends.DeleteTrendsListener() {
                    @Override
                    public void onFinish(final int id) {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                // The trend is removed from the adapter's own list by the id the
                                // server confirmed.
                                deleteNewsTrends(mTrendsListAdapter.getList(),id);
                            }
                        });

                    }

                    @Override
                    public void onError(int errorCode,String msg) {
                        showToast("对不起!删除失败!");
                    }
                });
            } catch (JSONException e) {
                showToast("对不起!删除失败!");
            }
        }
    }

    /**
     * Removes the first trend with that id and refreshes the list only when one was found.
     */
    private void deleteNewsTrends(ArrayList<TrendsModel> trends,int id){
        for (int i = 0;i < trends.size();i++){
            if (trends.get(i).mId == id){
                trends.remove(i);
                mTrendsListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Drains the application's queue of trends to forward. Each trend gets a send record keyed by
     * the current time in milliseconds and is shown at the top as a placeholder. On success the
     * placeholder is swapped for the server's model; on error or exception it is removed.
     */
    private void sendForwards(){
        LinkedBlockingQueue<TrendsModel> sends = ((soltelorApplication)getApplication()).getSendForwardsQueue();
        long localID = Long.MIN_VALUE;
        while(!sends.isEmpty()){


            try {
                final TrendsModel send = sends.poll();

                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);

                DataTrends.TrendsSend ts = new DataTrends.TrendsSend();

                ts.localId = System.currentTimeMillis();
                localID = ts.localId;
                // A non-zero status marks the entry as still sending, so the item click refuses to
                // open its detail until the server model replaces it.
                ts.status = 2;
                ts.content = send.mContent;
                ts.type = send.ptype;
                Staticstics.trendsForward(getApplicationContext());


                // The forwarded model itself carries the send record, so its localId is what the
                // callbacks search for.
                send.addTrendsSend(ts, this);
                allTrendsTeamListData.add(0, send);

                mTrendsListAdapter.notifyDataSetChanged();

                ProtocolForward.sendForward(getApplicationContext(), ts.localId, send, new ProtocolForward.ForwardListener() {
                    @Override
                    public void onFinish(final TrendsModel tm, final long localId) {

                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {

                                for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                    TrendsModel tmp = allTrendsTeamListData.get(i);
                                    if (tmp.send != null && tmp.send.localId == localId) {
                                        allTrendsTeamListData.remove(i);
                                        break;
                                    }
                                }

                                allTrendsTeamListData.add(0,tm);

                                mTrendsListAdapter.notifyDataSetChanged();
                                showToast("转发成功");
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode,String msg, final long localId) {
                        handleError(errorCode,msg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {

                                for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                    TrendsModel tmp = allTrendsTeamListData.get(i);
                                    if (tmp.send != null && tmp.send.localId == localId) {
                                        allTrendsTeamListData.remove(i);
                                        break;
                                    }
                                }

                                mTrendsListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            } catch (Exception e) {
                final long localId = localID;
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                            TrendsModel tmp = allTrendsTeamListData.get(i);
                            if (tmp.send != null && tmp.send.localId == localId) {
                                allTrendsTeamListData.remove(i);
                                break;
                            }
                        }
                        mTrendsListAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "转发失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void showCommentInput(TrendsModel trend) {
        mContainerGroup.setVisibility(View.VISIBLE);
        mContent.requestFocus();
        if(mHideMainTabListener != null){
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
        mContent.setHint("评论");
    }

    @Override
    public void showCommentReplyInput(TrendsComment comment) {
        mContainerGroup.setVisibility(View.VISIBLE);
        mContent.requestFocus();
        if(mHideMainTabListener != null){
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
        mContent.setHint("回复" + mTrendComment4Reply.user.nickname+":");
    }
}
