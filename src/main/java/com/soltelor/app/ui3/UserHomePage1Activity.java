/*
 * Shows one user's profile page: a pull-to-refresh list of that user's posts under a header with
 * the profile, plus a bottom comment bar with a smiley picker and @-mention. onCreate reads the
 * uid and nickname from the launching Intent and builds the views. It then starts two independent
 * loads: getTrendList for the first page of posts, and getUserInfo for the header, which
 * updateUser fills on the main thread. Pull-down refresh, last-item paging and the network
 * callbacks share the paging fields userDynamicMaxId, userDynamicHasNext and
 * userDynamicIsRefreshing. Sending a comment relies on showCommentInput having stored the target
 * post first, and two broadcast receivers bring background changes and selected mentions back into
 * the page.
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Result;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.common.UserInfoActivity;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.ActivityTweetSession;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.MessageFans_Attention;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.PopupWindowUserMenu;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class UserHomePage1Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener, OnItemCommentListener {

    PullToRefreshListView mPtAllTrend;
    View mHeadView;
    View mFootView;
    ViewGroup llEmpty;
    TextView tvEmpty;
    ImageView ivError;
    Button btSend;
    /**
     * Intent action names; lauchSelf puts ALL_TREND on the Intent it starts.
     */
    public final static String ALL_TREND = "all_trend";
    public final static String FRIDEND_TREND = "friend_trend";
    public final static String GROUP_TREND = "group_trend";
    /**
     * Post type codes; mType starts at TYPE_TREND_ALL and is what SendTrendActivity.launchToTrend
     * receives from the send buttons.
     */
    public static int TYPE_TREND_ALL = 0;
    public static int TYPE_TREND_DIARY = 7; // 日记
    public static int TYPE_TREND_SHARE = 8; // 分享
    public static int TYPE_TREND_ASK = 10; // 问题

    TextView tvName, tvAge, tvInfo, tvHeight, tvWeight, tvCity;
    DataPersonal mPersonalData = null;
    ImageView ivBg = null;
    /**
     * Filled from the "uid" extra in onCreate and left at 0 without extras. It selects whose posts
     * and profile are loaded, and it is the target of follow, report and letter actions.
     */
    public int mUid; // 要进入的个人的uid
    RelativeLayout mContainerGroup;

    private Context mContext = this;
    int mType = TYPE_TREND_ALL;
    private int gid = 0;
    private int authorId;

    private ListView lvContainer = null;
    private DynamicAdapter mDynamicAdapter = null;
    /**
     * List handed to DynamicAdapter at construction; pages arrive through the adapter's bindData.
     */
    private List<DynamicBean.DynamicItem> allUserDynamicList = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted to it
     * run there: profile results and the delayed keyboard show and hide.
     */
    protected Handler refreshUi = new Handler();
    /**
     * Paging cursor passed to getUserDynamic. It is 0 for the newest page, and after a page that
     * reports more it holds the id of that page's last item. onRefresh resets it to 0.
     */
    private int userDynamicMaxId = 0;
    /**
     * True between onLoadingStart and onLoadingFinish or onLoadingNoNetwork; while it is set,
     * getTrendList ignores load-more calls but still runs refreshes.
     */
    public boolean userDynamicIsRefreshing = false;
    /**
     * Whether the server reported a further page; onLastItemVisible reads it to decide between
     * loading and a "no more" toast.
     */
    public boolean userDynamicHasNext = true;
    private RelativeLayout rllNothingTrendsContainer = null;
    private RelativeLayout rllFailedTrendsContainer = null;

    /**
     * Built in updateUser, at the same time the menu icon gets its click listener, so it exists
     * whenever the menu can be opened.
     */
    PopupWindowUserMenu mPopupMenu;
    private SmileyPicker mSmiley = null;
    /**
     * Every use checks it for null before hiding or showing the main tab.
     */
    onHideMainTabListener mHideMainTabListener = null;

    /**
     * Defaults to "" and is replaced by the "nickname" extra; popup_at hands it to
     * SendTrendActivity to prefill a mention.
     */
    String mNickname = "";

    /**
     * Builds the Intent that onCreate reads. isLookSelf is not stored; onCreate passes it straight
     * to getUserInfo.
     */
    public static void lauchSelf(Context mContext, int attentionUid, String nickname, boolean isLookSelf) {
        Intent it = new Intent(mContext, UserHomePage1Activity.class);
        it.setAction(UserHomePage1Activity.ALL_TREND);
        it.putExtra("uid", attentionUid);
        it.putExtra("nickname", nickname);
        it.putExtra("isLookSelf", isLookSelf);
        mContext.startActivity(it);
    }

    /**
     * Order matters: views and the list adapter must exist before getTrendList and getUserInfo,
     * because their callbacks touch mPtAllTrend, the footer, the adapter and the header.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_home_page);

        // Without extras, mUid stays 0 and mNickname stays "".
        if (getIntent().getExtras() != null) {
            mUid = getIntent().getExtras().getInt("uid");
            mNickname = getIntent().getExtras().getString("nickname");
        }

        initView();
        initListView();

        getTrendList(true);
        // 获取用户资料
        getUserInfo(mUid, getIntent().getBooleanExtra("isLookSelf", false));

        initReceiver();
    }

    /**
     * Unregisters first so that a repeated call leaves one registration. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the empty catch absorbs
     * it.
     */
    private void initReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {
            // Of these actions, the receiver's onReceive acts on change_user_bg_success by
            // reloading the header background.
            IntentFilter filter = new IntentFilter(
                    "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2");
            filter.addAction("com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
            filter.addAction("com.soltelor.app.aishou_ACTION_DELETE_TRENDS");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
            filter.addAction("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
            filter.addAction("change_user_bg_success");
            filter.addAction("delete_trend_success");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the @ button just before AtSelectActivity opens; atReceiver unregisters itself
     * after one selection, so each tap listens for one result.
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
     * Wrapped in try because the receiver may already be gone, either removed by atReceiver after
     * a selection or never registered. onDestroy calls this too.
     */
    private void unRegisterAtReceiver() {
        try {
            unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
    }

    private void initView() {
        final View startedPage = this.findViewById(R.id.rll_trends_group_root);
        // Touching the page root closes the comment bar, the soft keyboard and the smiley picker.
        // Returning false lets the touch continue to normal handling.
        startedPage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);

                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });

        rllNothingTrendsContainer = (RelativeLayout) findViewById(R.id.rll_nothing_trends);
        findViewById(R.id.iv_nothing_trends).setOnClickListener(this);
        rllFailedTrendsContainer = (RelativeLayout) findViewById(R.id.rll_fails_trends);
        findViewById(R.id.iv_fails_trends).setOnClickListener(this);

        mContainerGroup = (RelativeLayout) findViewById(R.id.social_panel);
        // The comment text field; the smiley picker inserts into it and atReceiver adds mentions
        // to it.
        mContent = (EditText) findViewById(R.id.comment_content);
        mSmiley = (SmileyPicker) findViewById(R.id.smiley_picker);
        mSmiley.setEditText(this, mContent);
        // Tapping the text field closes the smiley picker so it and the keyboard are not both
        // shown; returning false keeps the EditText's own focus and cursor handling.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // The comment bar and the picker start hidden; only showCommentInput with isComment true
        // reveals the bar.
        mContainerGroup.setVisibility(View.GONE);
        mSmiley.setVisibility(View.GONE);
        findViewById(R.id.smiley).setOnClickListener(this);
        findViewById(R.id.social_at).setOnClickListener(this);
        findViewById(R.id.ivSendComment).setOnClickListener(this);

        // Empty-state panel, hidden at start; its btSend goes through the same onClick case as
        // social_send.
        llEmpty = (ViewGroup) findViewById(R.id.llEmpty);
        llEmpty.setVisibility(View.GONE);
        findViewById(R.id.btSend).setOnClickListener(this);
        btSend = (Button) findViewById(R.id.btSend);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ivError = (ImageView) findViewById(R.id.ivError);
    }


    /**
     * Called only for load-more requests (fresh false) from onLoadingStart, so pull-down refresh
     * never shows the footer spinner.
     */
    protected void showFooterView() {
        // 显示进度条
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Also hides the failure text. initListView calls it so the footer starts blank, and
     * onLoadingFinish calls it after every finished request.
     */
    protected void dismissFooterView() {
        // 隐藏进度条
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    private void initListView() {
        mPtAllTrend = (PullToRefreshListView) findViewById(R.id.ptAllTrend);
        mPtAllTrend.setOnItemClickListener(this);
        mPtAllTrend.setOnRefreshListener(this);
        mPtAllTrend.setOnLastItemVisibleListener(this);
        // The inner ListView takes the header and footer, so adapter positions are offset by
        // getHeaderViewsCount in onItemClick.
        lvContainer = mPtAllTrend.getRefreshableView();
        mPtAllTrend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts header rows too; past index 5 the back-to-top popup is
                // shown, and scrolling back hides it.
                if (firstVisibleItem > 5) {
                    showBackFirstPop(UserHomePage1Activity.this, lvContainer, View.inflate(UserHomePage1Activity.this, R.layout.comm_backfirstpop_layout, null), lvContainer);
                } else {
                    hiddenBackFirstPop();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mFootView = inflater.inflate(R.layout.listview_footer_layout, null);

        mHeadView = inflater.inflate(R.layout.layout_user_home_head, null);
        // Header and footer are added before setAdapter, because older Android versions reject
        // addHeaderView and addFooterView once an adapter is set.
        lvContainer.addHeaderView(mHeadView);
        lvContainer.addFooterView(mFootView);

        dismissFooterView();

        // The adapter also receives this activity, which implements OnItemCommentListener, and
        // with it showCommentInput.
        mDynamicAdapter = new DynamicAdapter(mContext, allUserDynamicList, UserHomePage1Activity.this, 0);
        lvContainer.setAdapter(mDynamicAdapter);

        mHeadView.findViewById(R.id.llAttention).setOnClickListener(this);
        mHeadView.findViewById(R.id.llFans).setOnClickListener(this);
        mHeadView.findViewById(R.id.llGroup).setOnClickListener(this);
        mHeadView.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * isComment true opens the bar, focuses the field and shows the keyboard 300 ms later. It
     * records the post only when the row is a DynamicItem; otherwise the previous target stays.
     * For example, tapping comment on post id 42 sets rid to 42, and a later successful send
     * raises that item's rcount from, say, 3 to 4. isComment false closes the bar and the picker.
     */
    @Override
    public void showCommentInput(boolean isComment, BaseAdapter adapter, int position, View v) {
        if (isComment) {
            mContainerGroup.setVisibility(View.VISIBLE);
            mContent.requestFocus();
            if (mHideMainTabListener != null) {
                mHideMainTabListener.hideMainTab();
            }

            refreshUi.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showSoftKeyBoard();
                }
            }, 300);
            if (adapter.getItem(position) instanceof DynamicBean.DynamicItem) {
                DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                rid = item.getId();
                tagetItem = item;
                tagetAdapter = adapter;
            }
            mContent.setHint("评论");
        } else {
            hideCommentInput(false);
            if (mSmiley.isShown()) {
                mSmiley.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onFinish posts to refreshUi, so mPersonalData is assigned and updateUser runs on the main
     * thread whatever thread delivers the callback. Errors go to BaseActivity.handleError. The uid
     * is sent as a string.
     */
    private void getUserInfo(int uid, boolean isLookSelf) {
        LogUtils.d("get user uid:" + uid);
        ProtocolUserInfoGet.ActionGetUserInfo(this, "" + uid, new ProtocolUserInfoGet.UserInfoGetListener() {

            @Override
            public void onFinish(Serializable body) {
                refreshUi.post(new Runnable() {

                    @Override
                    public void run() {
                        mPersonalData = (DataPersonal) body;
                        updateUser();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleError(errorCode, errorMsg);
            }
        }, isLookSelf);
    }

    /**
     * Fills the header from mPersonalData and does nothing before a profile arrives. When the
     * logged-in uid equals mUid, it hides the menu and makes the background, age, avatar and name
     * open editors; otherwise it shows the menu. A zero age, height or weight means unknown: age 0
     * shows "年龄未知", and 25 shows "25岁". Zero fan or attention counts and empty texts leave the
     * layout's own text.
     */
    private void updateUser() {
        if (mPersonalData == null) {
            return;
        }
        ImageView ivMenuMore = (ImageView) mHeadView.findViewById(R.id.ivMenuMore);
        ivMenuMore.setOnClickListener(this);
        mPopupMenu = new PopupWindowUserMenu(this, ivMenuMore, this);

        ivBg = (ImageView) mHeadView.findViewById(R.id.ivBg);
        if (!TextUtils.isEmpty(mPersonalData.bgUrl)) {
            LogUtils.d("----->net bg:" + mPersonalData.bgUrl);
            ImageLoader.getInstance().displayImage(mPersonalData.bgUrl, ivBg, soltelorApplication.userhomeDefaultOptions);
        }
        if (soltelorApplication.getInstance().getUid() == mUid) {
            ivBg.setOnClickListener(this);
            ivMenuMore.setVisibility(View.GONE);
            findViewById(R.id.llAge).setOnClickListener(this);
            findViewById(R.id.ivHead).setOnClickListener(this);
            findViewById(R.id.tvName).setOnClickListener(this);
        } else {
            ivMenuMore.setVisibility(View.VISIBLE);
        }
        ImageView ivHead = (ImageView) mHeadView.findViewById(R.id.ivHead);
        if (!TextUtils.isEmpty(mPersonalData.mFaceUrl)) {
            ImageLoader.getInstance().displayImage(mPersonalData.mFaceUrl, ivHead, soltelorApplication.userDefaultOptions);
        }

        tvName = (TextView) mHeadView.findViewById(R.id.tvName);
        if (!TextUtils.isEmpty(mPersonalData.mNickname)) {
            tvName.setText(mPersonalData.mNickname);
        }

        tvAge = (TextView) mHeadView.findViewById(R.id.tvAge);
        if (mPersonalData.age != 0) {
            tvAge.setText(mPersonalData.age + "岁");
        } else {
            tvAge.setText("年龄未知");
        }

        tvHeight = (TextView) mHeadView.findViewById(R.id.tvHeight);
        if (mPersonalData.height != 0) {
            tvHeight.setText(mPersonalData.height + "cm");
        } else {
            tvHeight.setText("身高未知");
        }

        tvWeight = (TextView) mHeadView.findViewById(R.id.tvWeight);
        if (0 != mPersonalData.weight) {
            tvWeight.setText(mPersonalData.weight + "kg");
        } else {
            tvWeight.setText("体重未知");
        }

        tvInfo = (TextView) mHeadView.findViewById(R.id.tvInfo);
        if (!TextUtils.isEmpty(mPersonalData.mOath)) {
            tvInfo.setText(mPersonalData.mOath);
        }

        // 设置fans,关注,加入的组数的数目
        TextView tvFans = (TextView) mHeadView.findViewById(R.id.tvFans);
        if (mPersonalData.fans != 0) {
            tvFans.setText(mPersonalData.fans + "");
        }
        TextView tvAttention = (TextView) mHeadView.findViewById(R.id.tvAttention);
        if (mPersonalData.attentions != 0) {
            tvAttention.setText(mPersonalData.attentions + "");
            LogUtils.d("-------->attention num:" + mPersonalData.attentions);
        }
        TextView tvGroup = (TextView) mHeadView.findViewById(R.id.tvGroup);
        if (!TextUtils.isEmpty(mPersonalData.gName)) {
            tvGroup.setText(mPersonalData.gName + "");
        } else {
            tvGroup.setText("未加入");
        }

        // 设置城市
        DataCities cities = PersonalDataManager.getInstance(this).getDataCities();
        SparseArray<DataCities.ProvinceItem> proMap = cities.mProvinceMap;
        String province = "";
        String city = "";
        for (int i = 0; i < proMap.size(); i++) {
            if (proMap.keyAt(i) == mPersonalData.mProvince.intValue()) {
                province = proMap.get(proMap.keyAt(i)).mName;
            }
        }
        for (int i = 0; i < proMap.size(); i++) {
            SparseArray<String> citiesMap = proMap.get(proMap.keyAt(i)).mCitiesArray;
            for (int j = 0; j < citiesMap.size(); j++) {
                if (citiesMap.keyAt(j) == mPersonalData.mCity.intValue()) {
                    city = citiesMap.get(citiesMap.keyAt(j));
                }
            }
        }
        LogUtils.d("province:" + province + " city:" + city);
        tvCity = (TextView) mHeadView.findViewById(R.id.tvCity);
        tvCity.setText(province + " " + city);

    }

    /**
     * Central click dispatcher for header, comment bar, empty-state and popup-menu views; the
     * popup items close the menu before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivMenuMore:
                if (mPersonalData != null) {
                    LogUtils.d("--->attention:" + mPersonalData.attention);
                    // Passes the stored follow flag so the menu can reflect the current follow
                    // state.
                    mPopupMenu.showPopupWindow(mPersonalData.attention);
                }
                break;
            case R.id.social_send:
            case R.id.btSend:
                if (MainActivity.checkUserHasNickname(this)) {
                    SendTrendActivity.launchToTrend(this, mType);
                }
                break;
            case R.id.iv_nothing_trends:
            case R.id.iv_fails_trends:
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);
                break;

            case R.id.smiley:
                // The picker is refused on SDK 12 and below. Otherwise it toggles: hiding it
                // brings the keyboard back, and showing it animates only when the keyboard is
                // currently up.
                if (Build.VERSION.SDK_INT <= 12) {
                    Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSmiley.isShown()) {
                    hideSmileyPicker(true);
                } else {
                    showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
                }
                break;
            case R.id.social_at:
                registerAtReceiver();
                AtSelectActivity.lauchSelf(this, 0);
                break;
            case R.id.ivSendComment:
                // Posts mContent's text as a comment on rid and closes the bar right away without
                // waiting for the reply. The text is cleared and the target's rcount raised only
                // on status 200, so after a failure the text is still in the field.
                DynamicService.getInstance().commentDynamic(mContext, rid, mContent, new NetUtils.ILoadingListener() {
                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if (statusCode == 200) {
                            Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                            mContent.setText("");
                            if (tagetItem != null && tagetAdapter != null) {
                                tagetItem.setRcount(tagetItem.getRcount() + 1);
                                tagetAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onLoadingStart() {
                    }

                    @Override
                    public void onLoadingFinish() {
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable error,
                                                 JSONObject errorResponse) {
                        Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingNoNetWork() {
                    }
                });
                hideCommentInput(false);
                break;
            case R.id.ivHead:
            case R.id.tvName:
            case R.id.llAge:
                // These three listeners are set only for the user's own profile in updateUser.
                UserInfoActivity.launch(this, new Bundle());
                break;
            case R.id.ivBg:
                LogUtils.d("set click");
                // The new background comes back through the change_user_bg_success broadcast
                // handled in receiver; onActivityResult here only calls super.
                ChangeUserHomeBgActivity.launchForResult(this);
                break;
            case R.id.llAttention:
                if (mUid != 0) {
                    // The attention row passes "1" and the fans row "0" to the same list screen;
                    // both require a known uid.
                    MessageFans_Attention.launch(this, mUid, "1");
                }
                break;
            case R.id.llFans:
                if (mUid != 0) {
                    MessageFans_Attention.launch(this, mUid, "0");
                }
                break;
            case R.id.llGroup:
                if (mPersonalData != null) {
                    // A group id of 0 means no group, so the group search opens instead of group
                    // details.
                    if (mPersonalData.gid == 0) {
                        ActivitySearchGroup.lauchSelf(this);
                    } else {
                        GroupInfoDetailsActivity.lauchSelf(this, mPersonalData.gid);
                    }
                }
                break;
            case R.id.popup_attention:
                mPopupMenu.dismiss();
                attentionUser(mUid);
                break;
            case R.id.popup_at:
                mPopupMenu.dismiss();
                if (MainActivity.checkUserHasNickname(this)) {
                    SendTrendActivity.launchToTrendForAt(this, mNickname);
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
     * Builds a chat target from mUid and the loaded profile's nickname and icon. It is reachable
     * only from the popup menu, which exists only after updateUser has run with profile data.
     */
    private void sendLetter() {
        if (MainActivity.checkUserHasNickname(this)) {
            DataTweet.UserModel user = new DataTweet.UserModel();
            user.mSuid = mUid;
            user.mNickName = mPersonalData.mNickname;
            user.mIconurl = mPersonalData.mIconUrl;
            ActivityTweetSession.LaunchSelf(this, user);
        }
    }

    private void reportUser(int uid) {
        // Any successful HTTP response shows the success toast; the body is only logged. A failure
        // shows the library's message.
        ApiClient.reportUser(this, 1, uid, 0, 0, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                LogUtils.d("report:" + result.result);
                showToast("举报成功");
            }
        });
    }

    /**
     * Sends the follow request after a login check; without a login it opens the login screen and
     * returns. On success, dealwithError returns a message to show or null. For code above 0, the
     * returned attention value is stored in mPersonalData for the next menu opening and picks the
     * toast: for example, 1 shows "成功关注" and 0 shows "取消关注". A JSON parse error is only printed.
     */
    private void attentionUser(int uid) {
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(this);
            return;
        }
        ApiClient.attentionUser(this, uid, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                LogUtils.d("attention:" + result.result);
                try {
                    JSONObject root = new JSONObject(result.result);
                    LogUtils.d("-------->res:" + root);

                    String e = ApiClient.dealwithError(root);
                    if (e != null) {
                        showToast(e);
                    } else {
                        Result attentionResult = Result.getData(root);
                        if (attentionResult.code > 0) {
                            mPersonalData.attention = attentionResult.attention;
                            if (attentionResult.attention > 0) {
                                showToast("成功关注");
                            } else {
                                showToast("取消关注");
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the bar, restores the main tab, hides the keyboard after 300 ms and hides the picker.
     * clear also empties the text; only the SEND_COMMENT_SUCCESS message passes true.
     */
    private void hideCommentInput(boolean clear) {
        mContainerGroup.setVisibility(View.GONE);
        if (mHideMainTabListener != null) {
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

    private EditText mContent;

    private void showSmileyPicker(boolean showAnimation) {
        mSmiley.show(this, showAnimation);
    }

    /**
     * With showKeyBoard true, the keyboard opens on mContent once the picker hides; with false,
     * only the container weight is reset.
     */
    public void hideSmileyPicker(boolean showKeyBoard) {
        if (mSmiley.isShown()) {
            if (showKeyBoard) {
                mSmiley.hide(this);
                SmileyPickerUtility.showKeyBoard(mContent);
                mContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            } else {
                mSmiley.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }

    /**
     * Sets the bar's layout weight to 0 by casting its LayoutParams, which requires
     * mContainerGroup to sit inside a LinearLayout.
     */
    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) mContainerGroup.getLayoutParams()).weight = 0.0f;
    }

    /**
     * Does nothing while the list is empty. Otherwise it loads the next page, or shows "no more"
     * and ends the refresh indicator when the last response reported no further page.
     */
    @Override
    public void onLastItemVisible() {
        if (mDynamicAdapter.getCount() > 0) {
            if (userDynamicHasNext) {
                getTrendList(false);
            } else {
                Toast.makeText(mContext, "没有更多啦", Toast.LENGTH_SHORT).show();
                mPtAllTrend.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Resetting the cursor makes getTrendList ask for the newest page. userDynamicHasNext
        // changes only when that response contains items.
        userDynamicMaxId = 0;
        LogUtils.d("---下拉刷新");
        getTrendList(true);
    }

    private void getTrendList(final boolean fresh) {
        // Load-more requests are dropped while one is running; a refresh always proceeds.
        if (!userDynamicIsRefreshing || fresh) {
            DynamicService.getInstance().getUserDynamic(mContext,
                    soltelorApplication.getInstance().getUid(), mUid,
                    userDynamicMaxId, new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingSuccess(int statusCode, JSONObject response) {
                            if (statusCode == 200 && response != null) {
                                LogUtils.d("---->user all daynamic res:" + response);
                                DynamicBean bean = DynamicService.getInstance().processData(response);
                                // A page is used only when the status is 200, the code is
                                // CODE_SUCCESS and the list is non-empty. An empty page leaves the
                                // list, the cursor and userDynamicHasNext unchanged.
                                if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value && bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                                    mDynamicAdapter.bindData(bean.getResult().getList(), fresh);
                                    if (bean.getResult().getNext() == 1) {
                                        // For example, a page ending with id 71 and next 1 sets
                                        // the cursor to 71, and the next load-more asks from 71.
                                        userDynamicMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                                        userDynamicHasNext = true;
                                    } else {
                                        userDynamicHasNext = false;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadingStart() {
                            // The footer spinner appears only for load-more; both kinds show the
                            // loading dialog.
                            userDynamicIsRefreshing = true;
                            if (!fresh) {
                                showFooterView();
                            }
                            showLoadingDialog();
                        }

                        @Override
                        public void onLoadingFinish() {
                            userDynamicIsRefreshing = false;
                            mPtAllTrend.onRefreshComplete();
                            dismissLoadingDialog();
                            dismissFooterView();
                        }

                        @Override
                        public void onLoadingNoNetWork() {
                            userDynamicIsRefreshing = false;
                            mPtAllTrend.onRefreshComplete();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadingFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment bar and leaves the activity only when the bar is
        // hidden.
        if (mContainerGroup.getVisibility() == View.VISIBLE) {
            hideCommentInput(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 进入某个帖子详情
        if (position - lvContainer.getHeaderViewsCount() < mDynamicAdapter.getCount() && position >= lvContainer.getHeaderViewsCount()) {
            DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) parent.getAdapter().getItem(position);
            // Items with id 0 have no detail page and are ignored.
            if (null == item || 0 == item.getId()) {
                return;
            }
            TrendsDetail3Activity.LaunchDetails(mContext, item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created on the main thread: message 6 shows the error text in msg.obj, and 7 closes and
     * clears the comment bar before the success toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_COMMENT_ERROR:
                    showToast((String) msg.obj);
                    break;
                case SEND_COMMENT_SUCCESS:
                    hideCommentInput(true);
                    showToast("发送成功");
                    break;
                default:
                    break;
            }
        }
    };

    private final int SEND_COMMENT_ERROR = 6;
    private final int SEND_COMMENT_SUCCESS = 7;

    private LinkedList<DataTrendsComment.TrendsCommentModel> mCommentListData = new LinkedList<DataTrendsComment.TrendsCommentModel>();

    /**
     * Inserts the mention selected in AtSelectActivity into mContent, after unregistering itself
     * so each @ tap handles one result.
     */
    private BroadcastReceiver atReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                unRegisterAtReceiver();
                StringUtil.addTextLinkAt(intent, mContent);
            }
        }

    };
    /**
     * Target of the next comment send: set together by showCommentInput and read by the
     * ivSendComment case and its success callback.
     */
    private DynamicBean.DynamicItem tagetItem;
    private BaseAdapter tagetAdapter;
    public int rid;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are removed here; the try covers a receiver whose registration failed or
        // was already removed.
        unRegisterAtReceiver();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Stores a non-empty new URL and redraws the header background. It uses the
            // mPersonalData and ivBg set when the profile loaded.
            if ("change_user_bg_success".equals(intent.getAction())) {
                String bgUrl = intent.getStringExtra("bgUrl");
                if (!TextUtils.isEmpty(bgUrl)) {
                    mPersonalData.bgUrl = bgUrl;
                }

                LogUtils.d("---->bgUrl:" + mPersonalData.bgUrl);
                ImageLoader.getInstance().displayImage(mPersonalData.bgUrl, ivBg);
            }
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                StringUtil.addTextLinkAt(intent, mContent);
            }
        }
    };

    private boolean isRefreshing = false;
}
