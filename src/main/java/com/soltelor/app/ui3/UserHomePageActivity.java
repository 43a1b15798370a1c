/*
 * Shows one user's profile page: a header with profile fields and post-type tabs above a
 * pull-to-refresh list of that user's posts, paged from the server by the id of the last post
 * received. onCreate reads the uid and nickname extras, builds the views, registers broadcast
 * receivers and requests the profile; tab changes and pull-down reset the paging cursor and
 * reload, while reaching the last row loads the next page when the server reported more. Other
 * screens drive liking, favoriting, comment deletion, new posts, forwards and post deletion by
 * leaving models on the application object or its queues and sending broadcasts, which the
 * receiver turns into network calls whose results are applied to the list shared with the adapter.
 * Comments and replies are sent on worker threads and reported back through a Handler by message
 * code, and the two show-input methods each set one comment target and clear the other.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.soltelor.app.bean.Result;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.control.activity.common.UserInfoActivity;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolColletion;
import com.soltelor.app.model.protocol.ProtocolDeleteComments;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends;
import com.soltelor.app.model.protocol.ProtocolForward;
import com.soltelor.app.model.protocol.ProtocolLikeTrends;
import com.soltelor.app.model.protocol.ProtocolTrends;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.model.protocol.ProtocolWeightTrends;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.ActivityTweetSession;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.MessageFans_Attention;
import com.soltelor.app.ui.adapter.NewTrendAdapter;
import com.soltelor.app.ui.adapter.TrendAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.PopupWindowUserMenu;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomePageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, onTrendCommentListener {

	/**
	 * Set as the intent action by lauchSelf; onCreate reads only the extras, not the action.
	 */
	public static final String ALL_TREND = "all_trend";
    public static final String FRIDEND_TREND = "friend_trend";
    public static final String GROUP_TREND = "group_trend";
    
    /**
     * Type filters sent to the server with the user's post list and to the post composer; the tabs
     * map all, diary, share and ask to 0, 7, 8 and 10.
     */
    public static int TYPE_TREND_ALL = 0;
    public static int TYPE_TREND_DIARY = 7;
    public static int TYPE_TREND_SHARE = 8;
    public static int TYPE_TREND_ASK = 10;
    
    /**
     * Current tab's type filter; each tab listener sets it before reloading, and the send button
     * passes it to SendTrendActivity.
     */
    int mType = TYPE_TREND_ALL;
    
    /**
     * Stays null until getUserInfo's result is posted back, so clicks that need profile data check
     * it first.
     */
    DataPersonal mPersonalData = null;
    
    TextView tvName;
    TextView tvAge;
    TextView tvHeight;
    TextView tvWeight;
    TextView tvInfo;
    TextView tvCity;
    RelativeLayout mContainerGroup;
    private EditText mContent;
    /**
     * Assigned in updateUser; the background-changed broadcast checks it for null because it can
     * arrive before the profile has loaded.
     */
    ImageView ivBg = null;
    
    
    
    /**
     * Starts this screen for a given user; onCreate reads the "uid" and "nickname" extras set
     * here.
     */
    static public void lauchSelf(Context con, int uid, String nickname) {
    	Intent intent = new Intent(con, UserHomePageActivity.class);
    	intent.setAction(ALL_TREND);
    	intent.putExtra("uid", uid);
    	intent.putExtra("nickname", nickname);
    	con.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home_page);
		
		// Without extras mUid stays 0 and mNickname stays empty, and the post list and profile are
		// then requested for uid 0.
		if(getIntent().getExtras()!=null){
			mUid = getIntent().getExtras().getInt("uid");
			mNickname = getIntent().getExtras().getString("nickname");
		}
		
		// mUid must be read before initListView, because checking the all tab there fires its
		// listener (when it was not already checked), which starts the first list request with
		// mUid. initView must run first too, since list callbacks use the empty-state views it
		// finds.
		initView();
		initListView();
		initReceiver();
		// The profile request runs alongside the first list request; the header is filled only
		// when its result arrives.
		getUserInfo(mUid);
	}


    private void initView(){
    	// Any touch on the root closes the comment panel without clearing the draft, hides the
    	// keyboard and the smiley picker; returning false lets the touch continue to the views
    	// underneath.
    	findViewById(R.id.rll_trends_group_root).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); //强制隐藏键盘
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Placeholders for no posts and load failure; clicking either image hides both in onClick.
        rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
        findViewById(R.id.iv_nothing_trends).setOnClickListener(this);
        rllFailedTrendsContainer = (RelativeLayout) findViewById(R.id.rll_fails_trends);
        findViewById(R.id.iv_fails_trends).setOnClickListener(this);
        
        mContainerGroup = (RelativeLayout) findViewById(R.id.social_panel);
        mContent = (EditText) findViewById(R.id.comment_content);
        mSmiley = (SmileyPicker) findViewById(R.id.smiley_picker);
        // Links the smiley picker to the comment field it edits.
        mSmiley.setEditText(this, mContent);
        // Touching the comment field closes the smiley picker so the keyboard can take its place;
        // returning false keeps the field's own focus and cursor handling.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (UserHomePageActivity.this.mSmiley.isShown()) {
                    UserHomePageActivity.this.mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // The comment panel and picker start hidden; only showCommentInput and
        // showCommentReplyInput make the panel visible.
        mContainerGroup.setVisibility(View.GONE);
        mSmiley.setVisibility(View.GONE);
        findViewById(R.id.smiley).setOnClickListener(this);
        findViewById(R.id.social_at).setOnClickListener(this);
        findViewById(R.id.ivSendComment).setOnClickListener(this);
        llEmpty = (ViewGroup) findViewById(R.id.llEmpty);
        llEmpty.setVisibility(View.GONE);
        findViewById(R.id.btSend).setOnClickListener(this);
        btSend = (Button) findViewById(R.id.btSend);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ivError = (ImageView) findViewById(R.id.ivError);
    }
    
    /**
     * Footer in its loading state: spinner shown, failure text hidden.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    /**
     * Footer with both spinner and failure text hidden; used once right after the footer is added.
     */
    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    
    private TrendAdapter mTrendsListAdapter = null;
    private NewTrendAdapter mNewTrendsListAdapter = null;
    private RelativeLayout rllNothingTrendsContainer = null;
    private RelativeLayout rllFailedTrendsContainer = null;
    /**
     * Replaced in initListView by the adapter's own list, so the like, favorite, comment, send,
     * forward and delete handlers edit what the adapter shows and then call notifyDataSetChanged;
     * they rely on this still being the adapter's backing list.
     */
    private ArrayList<TrendsModel> allTrendsTeamListData = new ArrayList<TrendsModel>();
    /**
     * Paging cursor: the id of the last post of the latest page, 0 for the newest page. If a page
     * returns posts with ids 120 down to 101, it becomes 101 and the next page request passes 101.
     */
    private int mMaxid = 0;
    /**
     * The server's "next" value from the latest page; only 1 lets reaching the last row request
     * another page.
     */
    private int mTrendNext = 0;
    /**
     * Passed as the view argument when posting; this private field is never reassigned in the
     * class, so it is always 0.
     */
    private int view = 0;
    int mViewType = 1;

	PullToRefreshListView mPtAllTrend;
    
    private SmileyPicker mSmiley = null;
    
    private void initListView() {
    	mPtAllTrend = (PullToRefreshListView) findViewById(R.id.ptAllTrend);
    	
    	mPtAllTrend.setOnRefreshListener(mRecommendRefreshListener);
    	mPtAllTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
    	mPtAllTrend.setOnItemClickListener(this);
        lvContainer = mPtAllTrend.getRefreshableView();
        // Shows the back-to-top popup once the first visible row index is above 5 (the header
        // counts as row 0) and hides it otherwise; it is called on every scroll event.
        mPtAllTrend.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 5)
                {
                    BaseActivity.showBackFirstPop(UserHomePageActivity.this,lvContainer,
                    		View.inflate(UserHomePageActivity.this, R.layout.comm_backfirstpop_layout, null), lvContainer);
                }
                else
                {
                    BaseActivity.hiddenBackFirstPop();
                }
            }});
        
        // Header carries the profile and tabs, footer carries the paging states; both are added
        // before setAdapter because older Android versions throw if a header is added after the
        // adapter is set.
        LayoutInflater inflater = LayoutInflater.from(this);
        mFootView = inflater.inflate(R.layout.listview_footer_layout, null);
        mHeadView = inflater.inflate(R.layout.layout_user_home_head, null);
        lvContainer.addHeaderView(mHeadView);
        lvContainer.addFooterView(mFootView);
        dismissFooterView();
        mNewTrendsListAdapter = new NewTrendAdapter(this, this);
        lvContainer.setAdapter(mNewTrendsListAdapter);
        // Keeps a reference to the adapter's list so later edits change the displayed rows.
        allTrendsTeamListData = mNewTrendsListAdapter.getList();
        // When a comment listener has been set, touching the list reopens the comment input for
        // the current target; returning false leaves scrolling and clicks intact.
        lvContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTrendCommentListener != null) {
                    mTrendCommentListener.showCommentInput(mTrend4Comment);
                }
                return false;
            }
        });
        
        // Every tab listener acts only on becoming checked, sets the type, resets the cursor to 0
        // and reloads from scratch; the unchecked tab's callback is ignored.
        RadioButton r = (RadioButton)mHeadView.findViewById(R.id.rbAllTrend);
        r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = TYPE_TREND_ALL;
					mMaxid = 0;
	            	getTrendList(mMaxid,true);
				}
			}
        	
        });
        // Checking the all tab here is what starts the first list load.
        r.setChecked(true);

        // 点击日志tab
        r = (RadioButton)mHeadView.findViewById(R.id.rbDiaryTrend);
        r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = TYPE_TREND_DIARY;
					mMaxid = 0;
	            	getTrendList(mMaxid,true);
				}
			}
        	
        });
        
        //点击分享tab
        r = (RadioButton)mHeadView.findViewById(R.id.rbShareTrend);
        r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = TYPE_TREND_SHARE;
					mMaxid = 0;
	            	getTrendList(mMaxid,true);
				}
			}
        	
        });
        
        r = (RadioButton)mHeadView.findViewById(R.id.rbAskTrend);
        r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = TYPE_TREND_ASK;
					mMaxid = 0;
	            	getTrendList(mMaxid,true);
				}
			}
        	
        });
        
        // Header links for following, fans, group and back go through onClick.
        mHeadView.findViewById(R.id.llAttention).setOnClickListener(this);
        
        mHeadView.findViewById(R.id.llFans).setOnClickListener(this);
        mHeadView.findViewById(R.id.llGroup).setOnClickListener(this);
        
        mHeadView.findViewById(R.id.ivBack).setOnClickListener(this);
        
        
    }
    
    private void getUserInfo(int uid){
    	LogUtils.d("get user uid:" + uid);
    	// The profile body is handed to refreshUi's queue rather than used inside the callback,
    	// and updateUser then fills the header; errors go to the shared handleError.
    	ProtocolUserInfoGet.ActionGetUserInfo(this, uid+"", new ProtocolUserInfoGet.UserInfoGetListener() {
			
			@Override
			public void onFinish(final Serializable body) {
				refreshUi.post(new Runnable(){
					public void run(){
						mPersonalData = (DataPersonal) body;
						updateUser();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
			}
		}, true);
    	
    }
    
    /**
     * 0 selects the user's own post list on refresh and paging, anything else the group list;
     * nothing in this class changes it.
     */
    int mBootType = 0;
    int mGid = 0;
    /**
     * Profile owner's id from the intent extras; compared with the logged-in uid to decide whether
     * header items become editable.
     */
    int mUid = 0;
    /**
     * Used as the @ target when the popup's mention item opens the composer.
     */
    String mNickname = "";
    
    /**
     * Fills the header from mPersonalData and wires owner-only actions; does nothing while the
     * profile is null.
     */
    private void updateUser(){
    	if(mPersonalData!=null){
    		ImageView ivMenuMore = (ImageView) mHeadView.findViewById(R.id.ivMenuMore);
    		ivMenuMore.setOnClickListener(this);
    		// The popup menu is created only here, after the profile exists, so the popup's
    		// actions in onClick can use mPersonalData.
    		mPopupMenu = new PopupWindowUserMenu(this, ivMenuMore, this);
    		ivBg = (ImageView) mHeadView.findViewById(R.id.ivBg);
    		if(!TextUtils.isEmpty(mPersonalData.bgUrl)){
                ImageLoader.getInstance().displayImage(mPersonalData.bgUrl, ivBg,soltelorApplication.userhomeDefaultOptions);
            }
    		
    		//自己需要更改
    		if(soltelorApplication.getInstance().getUid()==mUid){
    			ivBg.setOnClickListener(this);
    			ivMenuMore.setVisibility(View.GONE);
    			
    			findViewById(R.id.llAge).setOnClickListener(this);
    			findViewById(R.id.ivHead).setOnClickListener(this);
    			findViewById(R.id.tvName).setOnClickListener(this);
    		}else{
    			ivMenuMore.setVisibility(View.VISIBLE);
    		}
    		
    		ImageView ivHead = (ImageView) mHeadView.findViewById(R.id.ivHead);
    		if(!TextUtils.isEmpty(mPersonalData.mFaceUrl)){
				ImageLoader.getInstance().displayImage(mPersonalData.mFaceUrl, ivHead,soltelorApplication.userDefaultOptions);
			}
    		
    		tvName = (TextView) mHeadView.findViewById(R.id.tvName);
			if(!TextUtils.isEmpty(mPersonalData.mNickname)){
				tvName.setText(mPersonalData.mNickname);
			}
			
			tvAge = (TextView) mHeadView.findViewById(R.id.tvAge);
			// Zero means unknown for age, height and weight: age 25 shows "25岁", age 0 shows the
			// unknown text.
			if(mPersonalData.age!=0){
				tvAge.setText(mPersonalData.age+"岁");
			}else{
				tvAge.setText("年龄未知");
			}
			
			tvHeight = (TextView) mHeadView.findViewById(R.id.tvHeight);
			if(mPersonalData.height != 0){
				tvHeight.setText(mPersonalData.height+"cm");
			}else{
				tvHeight.setText("身高未知");
			}
			
			tvWeight = (TextView) mHeadView.findViewById(R.id.tvWeight);
			if(0!= mPersonalData.weight ){
				tvWeight.setText(mPersonalData.weight+"kg");
			}else{
				tvWeight.setText("体重未知");
			}
			
			tvInfo = (TextView) mHeadView.findViewById(R.id.tvInfo);
			if(!TextUtils.isEmpty(mPersonalData.mOath)){
				tvInfo.setText(mPersonalData.mOath);
			}
			
			TextView tvFans = (TextView) mHeadView.findViewById(R.id.tvFans);
			// A zero fan or follow count leaves whatever text the layout already has.
			if(mPersonalData.fans!=0){
				tvFans.setText(""+mPersonalData.fans);
			}
			
			TextView tvAttention = (TextView) mHeadView.findViewById(R.id.tvAttention);
			if(mPersonalData.attentions!=0){
				tvAttention.setText(""+mPersonalData.attentions);
				LogUtils.d("-------->attention num:" + mPersonalData.attentions);
			}
			
			// An empty group name means the user has no group and shows the not-joined text;
			// llGroup's click checks gid for the same case.
			TextView tvGroup = (TextView) mHeadView.findViewById(R.id.tvGroup);
			if(!TextUtils.isEmpty(mPersonalData.gName)){
				tvGroup.setText(""+mPersonalData.gName);
			}else{
				tvGroup.setText("未加入");
			}
			DataCities dc = PersonalDataManager.getInstance(this).getDataCities();
			SparseArray<DataCities.ProvinceItem> map = dc.mProvinceMap;
			String province = "";
			String city = "";
			// Finds the province name whose key equals the profile's province code; if none
			// matches it stays empty.
			for(int i=0;i<map.size();i++){
				if(map.keyAt(i)==mPersonalData.mProvince){
					province = map.get(map.keyAt(i)).mName;
				}
			}
			// Scans the city array of every province for the profile's city code; there is no
			// break, so the last match wins. With no match in either loop the label becomes a
			// single space.
			for(int i=0;i<map.size();i++){
				SparseArray<String> cities_array = map.get(map.keyAt(i)).mCitiesArray;
				for(int j=0;j<cities_array.size();j++){
					if(cities_array.keyAt(j)==mPersonalData.mCity){
						city = cities_array.get(cities_array.keyAt(j));
					}
				}
			}
			LogUtils.d("province:" + province +" city:" + city);
			tvCity = (TextView) mHeadView.findViewById(R.id.tvCity);
			tvCity.setText(province + " " + city);
    	}
    }
    /**
     * Pull-down always restarts from the newest page (cursor 0) and replaces the list.
     */
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
        	if(mBootType==0){
        		mMaxid = 0;
            	getTrendList(mMaxid,true);
        	}else{
        		mMaxid = 0;
            	getGroupTrendList(mMaxid, true);
        	}
        }
    };
    
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {


        @Override
        public void onLastItemVisible() {
            // Ignored while the list is empty. With next equal to 1 the page after mMaxid is
            // appended; otherwise the user is told there is no more and the pull indicator is
            // stopped.
            if (mNewTrendsListAdapter.getCount() > 0) {
                if (1 == mTrendNext) {
                	if(mBootType==0){
                		getTrendList(mMaxid,false);
                	}else{
                		getGroupTrendList(mMaxid, false);
                	}
                } else {
                    showToast("没有更多了");
                    mPtAllTrend.onRefreshComplete();
                }
            }
        }
    };
    
    /**
     * Unregisters first so calling this again does not register the same receiver twice; the
     * global unregister is in a try because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void initReceiver(){
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    	try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {

            IntentFilter dFilter = new IntentFilter("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
            dFilter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
            dFilter.addAction("change_user_bg_success");
            dFilter.addAction("delete_trend_success");
            // The same receiver is registered twice: globally for the listed actions and, below,
            // locally for post deletion.
            this.registerReceiver(receiver, dFilter);
            // 删除帖子只收本应用内的广播
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.soltelor.app.aishou_ACTION_DELETE_TRENDS"));
        } catch (Exception e) {
        }
    }
    
    /**
     * Dispatches by action: the background and deleted-post checks are independent ifs, the rest
     * form one else-if chain. Like, favorite and delete-comment actions act on models other
     * screens left in static fields of the application class.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
			if("change_user_bg_success".equals(intent.getAction())){
				String bgUrl = intent.getStringExtra("bgUrl");
				if(ivBg!=null){
					if(!TextUtils.isEmpty(bgUrl)){
						ImageLoader.getInstance().displayImage(bgUrl, ivBg);
		            }
				}
			}
			
			if("delete_trend_success".equals(intent.getAction())){
				int id = intent.getIntExtra("id", 0);
				LogUtils.d("DELETE_TREND_SUCCESS: id:" + id);
				// Removes the deleted post from the adapter's current list, if present.
				deleteNewsTrends(mNewTrendsListAdapter.getList(), id);
			}
			
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
                StringUtil.addTextLinkAt(intent,mContent);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT".equals(intent.getAction())) {
                setDeleteCommentsNone();
            }else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU".equals(intent.getAction())) {
                // the delete menu broadcast needs no handling here
            }else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT".equals(intent.getAction())) {
                // Deletion needs both the post and the comment chosen earlier; if either was
                // cleared, the confirmation does nothing.
                if ((soltelorApplication.model4DeleteCommentSub != null) && (soltelorApplication.model4DeleteComment != null)) {
                    deleteComments();
                }
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW".equals(intent.getAction())) {

                like(soltelorApplication.model4Like);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL".equals(intent.getAction())) {

                like(soltelorApplication.model4Like);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS".equals(intent.getAction())) {

                like(soltelorApplication.model4Like);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW".equals(intent.getAction())) {

                coll(soltelorApplication.model4Coll);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL".equals(intent.getAction())) {

                coll(soltelorApplication.model4Coll);
            } else if ("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS".equals(intent.getAction())) {

                coll(soltelorApplication.model4Coll);
            } else if ("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS".equals(intent.getAction())) {
                sendTrends();
            }
            else if ("com.soltelor.app.aishou_ACTION_DELETE_TRENDS".equals(intent.getAction())) {
                // An id of 0 means the extra was missing, and delete ignores it.
                final int id = intent.getIntExtra("id", 0);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        delete(id);
                    }
                });
            }
            else if ("com.soltelor.app.aishou_ACTION_SEND_FORWARDS".equals(intent.getAction())) {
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
     * Toggles a post's favorite state: favorite 1 sends type 0 to remove it, any other value sends
     * type 1 to add it.
     */
    private void coll(final TrendsModel tm) {
        if (tm != null) {
            int type = 1;
            if (1 == tm.favorite) {
                type = 0;
            }

            Staticstics.trendsColl(getApplicationContext());
            ProtocolColletion.colletion(getApplicationContext(),tm.mId,type, new ProtocolColletion.CollentionListener() {

                @Override
                public void onFinish(final int pid,final int type) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 0) {
                                Toast.makeText(getApplicationContext(), "取消收藏成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "收藏成功!", Toast.LENGTH_SHORT).show();
                            }

                            // The type echoed by the server becomes the new state on the passed
                            // model and on the list entry with the same id, which may be the same
                            // object.
                            tm.favorite = type;
                            // Announces the changed state with a broadcast before updating the
                            // list.
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");
                            sendBroadcast(intent);
                            TrendsModel tmTrendsModel1 = findModel(allTrendsTeamListData,pid);
                            if (tmTrendsModel1 != null) {
                                tmTrendsModel1.favorite = type;
                            }
                            mNewTrendsListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    handleError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Toggles a like: ispraise 1 sends sign 1 to remove the like; otherwise sign 0 adds one and
     * counts a like in the statistics.
     */
    private void like(TrendsModel tm) {
        int sign = 0;
        if (1 == tm.ispraise) {
            sign = 1;
        } else {

            Staticstics.trendsLike(getApplicationContext());
        }
        ProtocolLikeTrends.likeTrends(getApplicationContext(),tm.mId,sign, new ProtocolLikeTrends.LikeTrendsListener() {

            @Override
            public void onFinish(final int pid,final int sign,final int score) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                    	Intent intent = new Intent("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");
                        sendBroadcast(intent);
                        TrendsModel tm = findModel(allTrendsTeamListData,pid);
                        if (tm != null) {
                            // Applies the echoed sign to the list entry. A like raises the count
                            // after clamping negatives, so -1 becomes 0 and then 1; an unlike
                            // lowers it by one and sets ispraise to 0.
                            if (sign == 0) {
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
                        
                        // A positive score is reward points granted by the server and is shown as
                        // a toast.
                        if (score > 0) {
                            showToast("增加积分 " + score);
                        }
                        mNewTrendsListAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                handleError(errorCode, msg);
            }
        });
    }
    
    /**
     * Copies both ids before clearing the shared models, so a second confirmation arriving while
     * this request runs finds them null and is skipped by the receiver.
     */
    private void deleteComments() {
        final int pid = soltelorApplication.model4DeleteComment.mId;
        final int rid = soltelorApplication.model4DeleteCommentSub.id;
        setDeleteCommentsNone();
        ProtocolDeleteComments.deleteComments(getApplicationContext(),pid,rid, new ProtocolDeleteComments.DeleteCommentsListener() {

            @Override
            public void onFinish(final int pid,final int rid) {
            	refreshUi.post(new Runnable(){
            		@Override
            		public void run() {
            			// The post and comment are located by the ids echoed back by the server,
            			// not by the models the request started from.
            			TrendsModel tm = findModel(allTrendsTeamListData,pid);
                        if (tm != null) {
                            deleteCommentsSub(tm,rid);
                        }
                        mNewTrendsListAdapter.notifyDataSetChanged();
            			
            		}
            	});
                
            }

            @Override
            public void onError(int errorCode, String msg) {
                handleError(errorCode, msg);
            }
        });
    }
    
    /**
     * Linear search by post id; returns the first match or null when none.
     */
    private TrendsModel findModel(ArrayList<TrendsModel> arr,int pid) {
        TrendsModel model = null;
        for (TrendsModel tm:arr) {
            if (tm.mId == pid) {
                return tm;
            }
        }
        return model;
    }
    
    /**
     * Removes the first comment with the given id. The break is required: continuing a for-each
     * loop after remove would throw ConcurrentModificationException.
     */
    private void deleteCommentsSub(TrendsModel tw,int rid) {
        for (TrendsComment tm:tw.comments) {
            if (tm.id == rid) {
                tw.comments.remove(tm);
                break;
            }
        }
    }
    
    /**
     * One-shot receiver: unregisters itself on the first selection result, then inserts the chosen
     * user into the comment field.
     */
    private BroadcastReceiver atReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                unRegisterAtReceiver();
                StringUtil.addTextLinkAt(intent,mContent);
            }
        }
    };
    
    /**
     * Unregisters first, in a try since it may not be registered, so tapping @ repeatedly leaves
     * one registration.
     */
    private void registerAtReceiver() {
        IntentFilter atFilter = new IntentFilter();
        atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        try {
            unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
        registerReceiver(atReceiver,atFilter);
    }
    
    private void unRegisterAtReceiver() {
        try {
            unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
    }
    

	/**
	 * Created in updateUser; its item clicks come back to onClick with the popup ids.
	 */
	PopupWindowUserMenu mPopupMenu;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivMenuMore:
			// The menu shows whether the viewer already follows this user, from the profile's
			// attention value.
			if(mPersonalData!=null){
				mPopupMenu.showPopupWindow(mPersonalData.attention);
			}
			break;
		case R.id.social_send:
		case R.id.btSend:
			// Composer opens only if the user has a nickname, with the current tab's type.
			if(MainActivity.checkUserHasNickname(this)){
				SendTrendActivity.launchToTrend(this, mType);
			}
			break;
		case R.id.iv_nothing_trends:
		case R.id.iv_fails_trends:
			rllFailedTrendsContainer.setVisibility(View.GONE);
            rllNothingTrendsContainer.setVisibility(View.GONE);
        	break;
        case R.id.smiley:
            // The picker is refused on SDK level 12 and below.
            if (Build.VERSION.SDK_INT <= 12) {
                Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
                return;
            }
            // Toggles the picker; when opening, it animates only if the keyboard is currently up.
            if (mSmiley.isShown()) {
                hideSmileyPicker(true);
            } else {
                showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
            }
            break;
        case R.id.social_at:
            registerAtReceiver();
            AtSelectActivity.lauchSelf(this,0);
            break;
        case R.id.ivSendComment:
            // Blank content is rejected. Each target is cleared right after its request starts, so
            // another tap sends nothing until a new target is chosen.
            String content = mContent.getText().toString();
            if (content.length() <= 0) {
                showToast("内容不能为空");
                return;
            }
            if (mTrend4Comment != null) {
                sendComment(mTrend4Comment.mId,content);
                mTrend4Comment = null;
            }
            if (mTrendComment4Reply != null) {
                sendCommentReply(mTrendComment4Reply.id,content);
                mTrendComment4Reply = null;
            }

            break;
       	// These are wired only on the viewer's own profile (see updateUser).
       	case R.id.ivHead:
       	case R.id.tvName:
       	case R.id.llAge:
       		UserInfoActivity.launch(this, new Bundle());
       		break;
       	case R.id.ivBg:
       		LogUtils.d("set click");
       		ChangeUserHomeBgActivity.launchForResult(this);
       		break;
       	// Following and fans lists open only when a uid was supplied, with "1" for following and
       	// "0" for fans.
       	case R.id.llAttention:
       		if(mUid!=0)
       			MessageFans_Attention.launch(this, mUid, "1");
       		break;
       	case R.id.llFans:
       		if(mUid!=0)
       			MessageFans_Attention.launch(this, mUid, "0");
       		break;
       	case R.id.llGroup:
       		if(mPersonalData!=null){
               	// gid 0 means no group, so the group search opens instead of the details page.
               	if(mPersonalData.gid ==0){
                    ActivitySearchGroup.lauchSelf(this);
               	}else{
               		GroupInfoDetailsActivity.lauchSelf(this, mPersonalData.gid);
               	}
           	}
       		break;
       	// Popup actions close the menu before acting.
       	case R.id.popup_attention:
       		mPopupMenu.dismiss();
       		attentionUser(mUid);
       		break;
       	case R.id.popup_at:
       		mPopupMenu.dismiss();
       		if(MainActivity.checkUserHasNickname(this)){
        		SendTrendActivity.launchToTrendForAt(this,mNickname);
        	}
       		break;
       	case R.id.popup_letter:
       		mPopupMenu.dismiss();
       		sendLetter();
       		break;
       	case R.id.popup_report:
       		mPopupMenu.dismiss();
       		reportUser(mUid);
       		break;
		default:
			break;
		}
	}
	
	 /**
	  * Posts a comment on a worker thread because sendCommentSync blocks. The message starts as an
	  * error, so a non-200 status, a server error string or any exception all reach the Handler as
	  * a failure; only a parsed comment becomes a success.
	  */
	 private void sendComment(final int pid,final String content) {
	        new Thread(new Runnable() {

	            @Override
	            public void run() {
	                Message msg = Message.obtain();
	                msg.what = SEND_COMMENT_ERROR;
	                try {
	                    ResponseStream rs = ApiClient.sendCommentSync(UserHomePageActivity.this,pid,content);
	                    // The response text is read here for the log and again below for parsing.
	                    LogUtils.d("send comment:" + rs.readString());
	                    if(rs.getStatusCode() == 200){
	                    	JSONObject root = new JSONObject(rs.readString());
	                    	String e = ApiClient.dealwithError(root);
	                    	if(e!=null){
	                    		msg.obj = e;
	                    	}else{
	                    		// The new comment is in the "pr" object of the response; its user,
	                    		// when present, also supplies the comment's uid.
	                    		JSONObject job = new JSONObject(root.optString("pr"));
	                            TrendsComment tcmComment = new TrendsComment();
	                            tcmComment.content = job.optString("content");
	                            tcmComment.id = job.optInt("id");
	                            tcmComment.pid = job.optInt("pid");
	                            tcmComment.ctime = job.optString("ctime");
	                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
	                            if(tcmComment.user!=null){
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
	                // The Handler was created on the main thread, so the result is handled there.
	                mHandler.sendMessage(msg);
	            }
	        }).start();
	    }
	    
	    /**
	     * Same flow as sendComment but replies to comment rid, with its own message codes; the
	     * server's pid still decides which post gets the reply in addComment.
	     */
	    private void sendCommentReply(final int rid,final String content) {
	        new Thread(new Runnable() {

	            @Override
	            public void run() {
	                Message msg = Message.obtain();
	                msg.what = SEND_COMMENT_REPLY_ERROR;
	                try {
	                    ResponseStream rs = ApiClient.sendCommentReplySync(UserHomePageActivity.this,rid,content);
	                    LogUtils.d("send reply:" + rs.readString());
	                    if(rs.getStatusCode() == 200){
	                    	JSONObject root = new JSONObject(rs.readString());
	                    	String e = ApiClient.dealwithError(root);
	                    	if(e!=null){
	                    		msg.obj = e;
	                    	}else{
	                    		JSONObject job = new JSONObject(root.optString("pr"));
	                            TrendsComment tcmComment = new TrendsComment();
	                            tcmComment.content = job.optString("content");
	                            tcmComment.id = job.optInt("id");
	                            tcmComment.pid = job.optInt("pid");
	                            tcmComment.ctime = job.optString("ctime");
	                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
	                            if(tcmComment.user!=null){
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
	     * Opens a chat with this user; reached only from the popup, which exists only after the
	     * profile loaded, so mPersonalData is set.
	     */
	    private void sendLetter(){
	    	if(MainActivity.checkUserHasNickname(this)){
				DataTweet.UserModel user = new DataTweet.UserModel();
				user.mSuid = mUid ;
				user.mNickName = mPersonalData.mNickname;
				user.mIconurl = mPersonalData.mIconUrl;
				ActivityTweetSession.LaunchSelf(this, user);
			}
	    }
		
		/**
		 * Reports this user; the request's result only becomes a toast.
		 */
		private void reportUser(int uid){
			ApiClient.reportUser(this, 1, uid, 0, 0, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					showToast(message);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("report:" + responseInfo.result);
					showToast("举报成功");
					
				}
			});
		}
	    
	    /**
	     * Logged-out viewers go to login. Otherwise the follow request toggles, and a positive
	     * result code stores the returned attention flag so the next popup shows the new state;
	     * above zero means followed, otherwise unfollowed.
	     */
	    private void attentionUser(int uid){
			if(!soltelorApplication.getInstance().isLogin()){
				ActivityLoginSelect.Launch(this);
	        }else{
	        	ApiClient.attentionUser(this, uid, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						showToast(message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("attention:" + responseInfo.result);
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							LogUtils.d("-------->res:" + root);
							String e = ApiClient.dealwithError(root);
							if(e!=null){
								showToast(e);
							}else{
								Result result = Result.getData(root);
								if(result.code>0){
									mPersonalData.attention = result.attention;
									if(result.attention>0){
										showToast("成功关注");
									}else{
										showToast("取消关注");
									}
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}
				});
	        }
		 
		}
    
	
	/**
	 * Comment target and reply target; the show-input methods set one and clear the other, and
	 * both are null when no input is pending.
	 */
	TrendsModel mTrend4Comment = null;
    TrendsComment mTrendComment4Reply = null;
    onTrendCommentListener mTrendCommentListener = null;
    onHideMainTabListener mHideMainTabListener = null;
    /**
     * Closes the panel and picker; the keyboard is hidden 300 ms later. clear is true only after a
     * successful send, so dismissing by touch or back keeps the draft.
     */
    private void hideCommentInput(boolean clear) {
        mContainerGroup.setVisibility(View.GONE);
        if (mHideMainTabListener != null) {
            mHideMainTabListener.showMainTab();
        }
        refreshUi.postDelayed(new Runnable(){
            public void run(){
                hideSoftKeyBoard();
            }
        },300L);
        mSmiley.setVisibility(View.GONE);
        if (clear) {
            mContent.setText("");
        }
    }
    
    private void showSmileyPicker(boolean showAnimation) {
        mSmiley.show(this, showAnimation);
    }
    
    /**
     * With showKeyBoard the picker gives way to the keyboard; otherwise it closes and the panel's
     * weight is reset.
     */
    public void hideSmileyPicker(boolean showKeyBoard) {
        if (mSmiley.isShown()) {
            if (showKeyBoard) { // 需要显示键盘
                mSmiley.hide(this);
                SmileyPickerUtility.showKeyBoard(mContent);
                mContent.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        
                    }
                },200);
            } else {
                mSmiley.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }
    /**
     * Casts to LinearLayout params, so the panel's parent must be a LinearLayout, and sets its
     * weight to 0.
     */
    public void unlockContainerHeightDelayed() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainerGroup.getLayoutParams();
        lp.weight = 0.0F;
    }
    
    /**
     * Puts the new comment first in every post whose id matches its pid; the loop does not stop at
     * the first match.
     */
    private void addComment(TrendsComment tcm) {
        for (TrendsModel tm:mNewTrendsListAdapter.getList()) {
            if (tcm.pid == tm.mId) {
                tm.comments.add(0,tcm);
            }
        }
        mNewTrendsListAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Allows one user-list request at a time; every outcome (server error, parse error, failure,
	 * or the UI update after success) sets it back to false.
	 */
	private boolean isRefreshing = false;
	
	
	
	/**
	 * Message codes for the comment Handler; error messages carry a String and success messages a
	 * TrendsComment.
	 */
	private final int SEND_COMMENT_ERROR = 6;
    private final int SEND_COMMENT_SUCCESS = 7;
    
    private final int SEND_COMMENT_REPLY_ERROR = 8;
    private final int SEND_COMMENT_REPLY_SUCCESS = 9;
    
    /**
     * Built on the main thread with the activity, so worker-thread results run here and may touch
     * views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_COMMENT_ERROR:
                    showToast((String)msg.obj);
                    break;
                case SEND_COMMENT_SUCCESS:
                	addComment((TrendsComment) msg.obj);
                	hideCommentInput(true);
                    showToast("发送成功");
                    break;
                case SEND_COMMENT_REPLY_ERROR:
                    showToast((String)msg.obj);
                    break;
                case SEND_COMMENT_REPLY_SUCCESS:
                	addComment((TrendsComment) msg.obj);
                	hideCommentInput(true);
                    showToast("发送成功");
                    break;
            }
        }
    };
	/**
	 * fresh empties the list at once, before the in-flight check, so a tab switch during a running
	 * request clears the list without starting a new one.
	 */
	private void getTrendList(final int maxid,final boolean fresh){
		if(fresh){
			mNewTrendsListAdapter.setList(new ArrayList<TrendsModel>(), true);
		}
		if(!isRefreshing){
			isRefreshing = true;
			showLoadingDialog();
			ApiClient.getUserTrends(this, mUid, maxid, mType, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Stops the pull indicator whatever the response contains.
					mPtAllTrend.onRefreshComplete();
					LogUtils.d("trend:" + responseInfo.result);
					try {
						JSONObject root = new JSONObject(responseInfo.result);
						String e = ApiClient.dealwithError(root);
						if(e!=null){
							showToast(e);
							isRefreshing = false;
						}else{
							final DataTrends trends = DataTrends.getObj(root);
							// Only a non-empty page moves the cursor to its last post id; next is
							// taken from every page.
							if(trends.mTrendsList.size()>0){
								mMaxid = trends.mTrendsList.get(trends.mTrendsList.size()-1).mId;
							}
							mTrendNext = trends.next;
							LogUtils.d("----->id2:" + mMaxid);
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									// The empty state depends on whose page it is: the owner sees
									// a send button, other viewers see the error image and text.
									mNewTrendsListAdapter.setList(trends.mTrendsList, fresh);
									if(mNewTrendsListAdapter.getCount()<=0){
										llEmpty.setVisibility(View.VISIBLE);
										if(mUid==soltelorApplication.getInstance().getUid()){
											ivError.setVisibility(View.GONE);
											tvEmpty.setVisibility(View.GONE);
											btSend.setVisibility(View.VISIBLE);
										}else{
											ivError.setVisibility(View.VISIBLE);
											tvEmpty.setVisibility(View.VISIBLE);
											btSend.setVisibility(View.GONE);
										}
									}else{
										llEmpty.setVisibility(View.GONE);
									}
									isRefreshing = false;
								}
								
							});
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isRefreshing = false;
					} finally {
						// The loading dialog closes on every success-path outcome, including
						// server error and parse failure.
						dismissLoadingDialog();
					}
				}

				@Override
				public void onFailure(HttpException error, String message) {
					mPtAllTrend.onRefreshComplete();
                    // The network-error text is shown as is; any other failure message is replaced
                    // by the generic load error.
                    if (message.equals(getResources().getString(R.string.net_error))) {
                        showToast(message);
                    } else {
                        showToast(getResources().getString(R.string.load_error));
                    }
                    dismissLoadingDialog();
                    isRefreshing = false;
                    
					
				}
			});
		}
			    }
	
	/**
	 * Loads posts for the group in gid, which is set only at its declaration and so is 0; unlike
	 * getTrendList there is no overlap guard or loading dialog.
	 */
	private void getGroupTrendList(final int maxid,final boolean fresh){
		ApiClient.getGroupTrends(this, maxid, gid, 0, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				LogUtils.d(message);
				mPtAllTrend.onRefreshComplete();
				if (message.equals(getResources().getString(R.string.net_error))) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPtAllTrend.onRefreshComplete();
				LogUtils.d("group trend:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String e = ApiClient.dealwithError(root);
					if(e!=null){
						showToast(e);
					}else{
						DataTrends trends = DataTrends.getObj(root);
						// Only a non-empty page updates the cursor, the next flag and the list, so
						// an empty page leaves both the list and mTrendNext as they were.
						if(trends.mTrendsList.size()>0){
							mMaxid = trends.mTrendsList.get(trends.mTrendsList.size()-1).mId;
							mTrendNext = trends.next;
							mNewTrendsListAdapter.setList(trends.mTrendsList, fresh);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	 @Override
    public void onBackPressed() {
        // Back first closes an open comment panel, keeping the draft; only a second back leaves
        // the screen.
        if (mContainerGroup.getVisibility() == View.VISIBLE) {
            hideCommentInput(false);
        } else {
            super.onBackPressed();
        }
    }
	 private int gid = 0;
	 /**
	  * Clears the shared post and comment chosen for deletion so a later confirmation does
	  * nothing.
	  */
	 private void setDeleteCommentsNone() {
	        soltelorApplication.model4DeleteComment = null;
	        soltelorApplication.model4DeleteCommentSub = null;
	    }
 @Override
    public void finish() {
        // Unregisters as soon as the screen finishes so no more broadcasts are handled; onDestroy
        // repeats it, and the try absorbs the exception from the second global unregister.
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
        // Also drops the @ receiver in case no selection ever arrived.
        unRegisterAtReceiver();
        super.onDestroy();
    }
	private ListView lvContainer = null;
	View mFootView;
	View mHeadView;
	View mLoadingView;
	Button btSend;
	ImageView ivError;
	ViewGroup llEmpty;
	TextView tvEmpty;
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			long itemId) {
		// List positions include the header, so one header means position 1 is item 0. The first
		// check skips the footer (10 items put it at position 11, and 11 - 1 = 10 is not below
		// 10); the second skips the header.
		if(position-lvContainer.getHeaderViewsCount()<mNewTrendsListAdapter.getCount()){
			if(position>=lvContainer.getHeaderViewsCount()){
				TrendsModel model = (TrendsModel) mNewTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
				// Posts still being sent or forwarded carry a send record with non-zero status and
				// do not open the detail page.
				if(model.send!=null && model.send.status!=0){
					
				}else{
					TrendsDetail3Activity.LaunchSelf(this, model);
				}
				
				
			}
		}
	 }
	
	/**
	 * Drains the application's queue of pending posts: each becomes a placeholder at the top of
	 * the list, then is uploaded; success swaps the placeholder (found by local id) for the
	 * server's post and error removes it.
	 */
	private void sendTrends() {
        long LoTempId = Long.MIN_VALUE;
        LinkedBlockingQueue<DataTrends.TrendsSend> sends = ((soltelorApplication) getApplication()).getSendTeamTrendsQueue();
        
        while (!sends.isEmpty()) {
            try {
                DataTrends.TrendsSend send = sends.poll();
                
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);

                TrendsModel tmDisplay = new TrendsModel();
                tmDisplay.addTrendsSend(send,this);
                // Remembers the local id of the send being handled so the catch block can remove
                // its placeholder.
                LoTempId = send.localId;
                allTrendsTeamListData.add(0,tmDisplay);
                int sendType = 1;
                
                Staticstics.trendsPublish(getApplicationContext());
                mNewTrendsListAdapter.notifyDataSetChanged();
                if (2 == sendType) {
                	ProtocolWeightTrends.sendTeamTrends(this,send.files,send.content, send.localId, send.lat, send.lon,65.0,view,gid, new ProtocolWeightTrends.SendWeightTrendsListener() {

                        @Override
                        public void onFinish(final TrendsModel ts,final long localId,final int score) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData,localId);
                                    allTrendsTeamListData.add(0,ts);
                                    mNewTrendsListAdapter.notifyDataSetChanged();
                                    if (score > 0) {
                                        showToast("增加积分 " + score);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg,final long localId) {
                            handleError(errorCode, errorMsg);
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData,localId);
                                    mNewTrendsListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } else {
                    // Uploads with type sendType and the shared view and gid values; callbacks
                    // find the placeholder by the local id they echo back.
                    ProtocolTrends.sendTeamTrends(this,send.files,send.content, send.localId, send.lat, send.lon, sendType,view,gid, new ProtocolTrends.SendTrendsListener() {

                        @Override
                        public void onFinish(final TrendsModel tm,final long localId,final int score) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData,localId);
                                    allTrendsTeamListData.add(0,tm);
                                    if (score > 0) {
                                        showToast("增加积分 " + score);
                                    }
                                    mNewTrendsListAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String msg,final long localId) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeTempData(allTrendsTeamListData,localId);
                                    mNewTrendsListAdapter.notifyDataSetChanged();
                                }
                            });
                            handleError(errorCode, msg);

                        }
                    });
                }
            } catch (Exception e) {
                // On any exception the placeholder with the remembered local id is removed on
                // refreshUi's queue and a failure toast is shown; the loop then continues with the
                // next queued send.
                final long searchId = LoTempId;
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                            TrendsModel tmp = allTrendsTeamListData.get(i);
                            if (tmp.send != null && tmp.send.localId == searchId) {
                                allTrendsTeamListData.remove(i);
                                mNewTrendsListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        Toast.makeText(UserHomePageActivity.this,"发送失败!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
	
	/**
	 * Removes the first placeholder with the given local id; posts without a send record are
	 * skipped.
	 */
	private void removeTempData(ArrayList<TrendsModel> trends,long localId) {
        for (int i = 0; i < trends.size(); i++) {
            TrendsModel tmp = trends.get(i);
            if ((tmp.send != null) && (tmp.send.localId == localId)) {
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
	 * Id 0 is ignored. The post is removed from the list only after the server confirms; any
	 * failure just shows a toast.
	 */
	private void delete(int id) {
        if (id != 0) {

            try {
                ProtocolDeleteTrends.deleteTrends(getApplicationContext(),id, new ProtocolDeleteTrends.DeleteTrendsListener() {

                    @Override
                    public void onFinish(final int id) {
                       refreshUi.post(new Runnable(){
                    	   @Override
                    	   public void run(){
                    		   deleteNewsTrends(allTrendsTeamListData, id);
                    	   }
                       });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        showToast("对不起!删除失败!");
                    }
                });
            } catch (JSONException e1) {
                showToast("对不起!删除失败!");
            }
        }
    }
	
	/**
	 * Removes the first post with the given id and refreshes only when one was found.
	 */
	private void deleteNewsTrends(ArrayList<TrendsModel> trends, int id) {
        for (int i = 0; i < trends.size(); i++) {
            TrendsModel tmp = trends.get(i);
            if (tmp.mId == id) {
                trends.remove(i);
                mNewTrendsListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
	
	/**
	 * Drains the application's forward queue: each forwarded post gets a send record with a
	 * time-based local id and status 2, goes to the top as a placeholder, then is sent; status 2
	 * also keeps onItemClick from opening it.
	 */
	private void sendForwards() {

        LinkedBlockingQueue<TrendsModel> sends = ((soltelorApplication) getApplication()).getSendForwardsQueue();
        long localID = Long.MIN_VALUE;
        while (!sends.isEmpty()) {
            try {
            	TrendsModel send = sends.poll();
            	rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);
                DataTrends.TrendsSend ts = new DataTrends.TrendsSend();
                ts.localId = System.currentTimeMillis();
                localID = ts.localId;
                ts.status = 2;
                ts.content = send.mContent;
                ts.type = send.ptype;
                Staticstics.trendsForward(getApplicationContext());
                send.addTrendsSend(ts,this);
                
                allTrendsTeamListData.add(0,send);
                mNewTrendsListAdapter.notifyDataSetChanged();
                ProtocolForward.sendForward(getApplicationContext(), ts.localId, send, new ProtocolForward.ForwardListener() {

                    @Override
                    public void onFinish(final TrendsModel tm,final long localId) {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the placeholder is replaced by the server's post at
                                // the top of the list.
                                for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                    TrendsModel tmp = allTrendsTeamListData.get(i);
                                    if ((tmp.send != null) && (tmp.send.localId == localId)) {
                                        allTrendsTeamListData.remove(i);
                                        break;
                                    }
                                }
                                allTrendsTeamListData.add(0,tm);
                                mNewTrendsListAdapter.notifyDataSetChanged();
                                
                                showToast("转发成功");
                                
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg,final long localId) {
                        handleError(errorCode, msg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                    TrendsModel tmp = allTrendsTeamListData.get(i);
                                    if ((tmp.send != null) && (tmp.send.localId == localId)) {
                                        allTrendsTeamListData.remove(i);
                                        break;
                                    }
                                }
                                mNewTrendsListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            } catch (Exception e1) {
                // On any exception the placeholder with the last assigned local id is removed and
                // a failure toast is shown.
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

                        mNewTrendsListAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(),"转发失败!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

	/**
	 * Opens the panel for commenting on a post; the keyboard is raised 300 ms later and any reply
	 * target is dropped.
	 */
	@Override
	public void showCommentInput(TrendsModel trend) {
		 mContainerGroup.setVisibility(View.VISIBLE);
	        mContent.requestFocus();
	        if (mHideMainTabListener != null) {
	            mHideMainTabListener.hideMainTab();
	        }
	        refreshUi.postDelayed(new Runnable(){
	            public void run(){
	                showSoftKeyBoard();
	            }
	        },300L);
	        mTrend4Comment = trend;
	        mTrendComment4Reply = null;
	        mContent.setHint("评论");
	}

	@Override
	public void showCommentReplyInput(TrendsComment comment) {
		mContainerGroup.setVisibility(View.VISIBLE);
        mContent.requestFocus();
        if (mHideMainTabListener != null) {
            mHideMainTabListener.hideMainTab();
        }
        refreshUi.postDelayed(new Runnable(){
            public void run(){
                showSoftKeyBoard();
            }
        },300L);
        mTrend4Comment = null;
        mTrendComment4Reply = comment;
        mContent.setHint("回复" + mTrendComment4Reply.user.nickname + ":");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the viewer's own page refreshes here, and only the height.
		if(soltelorApplication.getInstance().getUid()==mUid){
			updateHeight();
		}
	}
	
	private void updateHeight(){
		// 自己的主页：身高可能刚在资料页改过，按账户里存的身高刷新
		int height = soltelorApplication.getInstance().getAccountBean().height;
		tvHeight = (TextView) mHeadView.findViewById(R.id.tvHeight);
		// Same rule as updateUser: 172 shows "172cm", 0 shows the unknown text.
		if(height != 0){
			tvHeight.setText(height+"cm");
		}else{
			tvHeight.setText("身高未知");
		}
	}
	
	
}
