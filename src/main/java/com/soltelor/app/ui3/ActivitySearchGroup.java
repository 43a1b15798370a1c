/*
 * Shows a pull-to-refresh list of groups filtered by four drop-down choices and loads further
 * pages from the server as the user reaches the end of the list. A chosen option is written as
 * text into one of four labels. One shared TextWatcher maps that text back into the static
 * mOptionValues map and reloads the list. When the second city option is chosen, it first runs a
 * location lookup whose address becomes the city filter before reloading. getGroupList posts
 * mOptionValues as JSON and does nothing while isFreshing is set; processData binds the returned
 * groups and advances mIndex for each non-empty page. The spinners are built only after a post on
 * the root view delivers INIT_SPINER to mHandler.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.model.data.group.GroupInfoEntity;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.GroupInfoAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomDialog;
import com.soltelor.app.ui3.view.MySpinner;
import com.soltelor.app.ui3.view.jumpingbeanstext.JumpingBeans;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发现小组的界面
 * 
 */
public class ActivitySearchGroup extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to this activity in onCreate before initView and initListView, which use it to inflate
     * views and start other screens.
     */
    private Context context;
    private ListView lvContainer = null;
    private GroupInfoEntity groupInfoEntity;
    private GroupInfoAdapter mGrouInfoAdapter = null;
    /**
     * Page index sent as "index". It is reset to 0 on pull-down refresh and on filter changes, and
     * processData adds 1 for each page that holds groups. For example, after the first page
     * arrives it is 1, so reaching the list end asks for index 1.
     */
    private int mIndex = 0;
    /**
     * Holds the caller's application context, stored by lauchSelf.
     */
    private static Context fromContext;
    /**
     * Message code that mHandler turns into building the four filter spinners.
     */
    public static final int INIT_SPINER = 101;
    TextView mTitleView;
    View mFootView;
    PullToRefreshListView mPtTrend;
    private int mTrendNext = 0;
    private View headSearchView;
    /**
     * Each filter uses a CheckBox as its open/close toggle, a TextView label for the chosen option
     * and an arrow ImageView; cb_location shows the located address while a location filter is
     * being resolved.
     */
    private CheckBox sl_people,sl_weight,sl_city,sl_active,cb_location;
    private TextView tv_people,tv_weight,tv_city,tv_active;
    private ViewGroup view_search_box;

    /**
     * Arrow rotations, created lazily and shared by all four arrows.
     */
    private RotateAnimation clockwiseDownAnimation,clockwiseUpAnimation;
    private ImageView iv_people,iv_weight,iv_city,iv_active;

    /**
     * Option texts in resource order; a text's position in its list is what gets sent to the
     * server.
     */
    private List<String> optionIdentityList,optionWeightList,optionCityList,optionRankList;

    /**
     * Static, so it is shared by every instance of this screen and survives between launches;
     * initView resets it to defaults on each onCreate. Its keys are the constants below, and the
     * whole map becomes the JSON body of each query.
     */
    public static Map<String, Object> mOptionValues =  new HashMap<String, Object>();
    public static final String IDENTITYOPTION = "identity";
    public static final String WEIGHTRANGEOPTION = "weightRange";
    public static final String CITYOPTION = "city";
    public static final String RANKOPTION = "rank";
    public static final String INDEX = "index";

    public static final String USERID= "userId";

    int mViewType = 1;
    int mTagId = 0;

    private String keyWord = "";

    /**
     * Created while the activity is constructed, so it runs on the main thread; it carries
     * INIT_SPINER and the delayed tasks that hide cb_location after a location result.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each spinner is bound to its own option list, toggle, label and arrow, so
                // choosing an item updates only that filter's label.
                case INIT_SPINER:
                    initSpinner(optionIdentityList,sl_people,tv_people,iv_people);
                    initSpinner(optionWeightList,sl_weight,tv_weight,iv_weight);
                    initSpinner(optionCityList,sl_city,tv_city,iv_city);
                    initSpinner(optionRankList,sl_active,tv_active,iv_active);
            }
        };
    };

    /**
     * Recreated by initLoaction whenever the located-city option is chosen; it is stopped when a
     * location arrives, when the first city option is chosen, and in onDestroy.
     */
    public LocationClient mLocationClient = null;
    /**
     * A single listener instance is registered on every LocationClient that initLoaction creates.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Animated dots on cb_location while a location is pending; it is only built above API 11, so
     * every use checks it for null.
     */
    private  JumpingBeans jumpingBeans;
    /**
     * The caller must be an Activity, because it is cast to one to set the slide transition. With
     * FLAG_ACTIVITY_SINGLE_TOP, no second copy is started when this screen is already on top.
     */
    public static void lauchSelf(final Context ctx) {
        fromContext = ctx.getApplicationContext();
        Intent intent = new Intent(ctx, ActivitySearchGroup.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * context must be set before initView and initListView, which inflate with it; initListView
     * also sends the first query using the defaults initView puts into mOptionValues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);
        ViewUtils.inject(this);
        context = this;
        initView();
        initListView();
        // Building the spinners is deferred until the root view has been attached and its queue
        // reaches this task; the result goes through mHandler as INIT_SPINER.
        View LocationView = getRootView(this) ;
        LocationView.post(new Runnable(){
            public void run() {
                mHandler.sendEmptyMessage(INIT_SPINER);
            }
        });
    }

    /**
     * Returns the first child of the content frame, which is the layout that setContentView
     * inflated.
     */
    private static View getRootView(Activity context)

    {

        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);

    }

    private void initView() {
        findViewById(R.id.tv_create_group).setOnClickListener(this);
        mTitleView = (TextView)findViewById(R.id.tvTitle);
        findViewById(R.id.ivBack).setOnClickListener(this);

        sl_people = (CheckBox)findViewById(R.id.sl_people);
        tv_people = (TextView)findViewById(R.id.tv_people);
        iv_people = (ImageView)findViewById(R.id.iv_people_arrow);

        sl_weight = (CheckBox)findViewById(R.id.sl_weight);
        tv_weight = (TextView)findViewById(R.id.tv_weight);
        iv_weight = (ImageView)findViewById(R.id.iv_weight_arrow);

        sl_city = (CheckBox)findViewById(R.id.sl_address);
        tv_city = (TextView)findViewById(R.id.tv_address);
        iv_city = (ImageView)findViewById(R.id.iv_address_arrow);

        sl_active = (CheckBox)findViewById(R.id.sl_active);
        tv_active = (TextView)findViewById(R.id.tv_active);
        iv_active = (ImageView)findViewById(R.id.iv_active_arrow);

        // List positions carry meaning: identity and weight send their 0-based position, rank
        // sends position plus 1, and city positions 0 and 1 trigger clearing the city or locating.
        String[] peopleOption = getResources().getStringArray(R.array.group_filter_people_option);
        String[] weightOption = getResources().getStringArray(R.array.group_filter_weight_option);
        String[] cityOption = getResources().getStringArray(R.array.group_filter_city_option);
        String[] activeOption = getResources().getStringArray(R.array.group_filter_active_option);

        optionIdentityList = Arrays.asList(peopleOption);
        optionWeightList = Arrays.asList(weightOption);
        optionCityList = Arrays.asList(cityOption);
        optionRankList = Arrays.asList(activeOption);




        // All four labels share mTextWatcher, so a new selection in any spinner saves its value
        // and reloads the list.
        tv_people.addTextChangedListener(mTextWatcher);
        tv_weight.addTextChangedListener(mTextWatcher);
        tv_city.addTextChangedListener(mTextWatcher);
        tv_active.addTextChangedListener(mTextWatcher);
        cb_location = (CheckBox)findViewById(R.id.cb_location);


        /** 初始化默认参数  */
        mOptionValues.put(IDENTITYOPTION,0);
        // Identity and weight default to position 0, city to empty text, and rank to 1, which is
        // the first rank option because rank stores position plus 1. userId stays 0 unless
        // getGroupList finds a logged-in user.
        mOptionValues.put(WEIGHTRANGEOPTION,0);
        mOptionValues.put(CITYOPTION,"");
        mOptionValues.put(RANKOPTION,1);
        mOptionValues.put(INDEX,0);
        mOptionValues.put(USERID,0);



    }


    /**
     * The list is disabled while locating and re-enabled here on every result. A null location
     * clears the city, hides cb_location and shows a toast, without reloading.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            lvContainer.setEnabled(true);
            if (location == null){
                mOptionValues.put(CITYOPTION,"");
                cb_location.setVisibility(View.GONE);
                showToast("" + getResources().getString(R.string.locationFailure));
            }
            else{
                if (jumpingBeans != null)
                    jumpingBeans.stopJumping();
                // The client scans every 1000 ms, so it is stopped before handling the fix;
                // otherwise further fixes would keep rewriting the city and queuing reloads.
                mLocationClient.stop();
                saveSpecialAddress(location);
            }
        }


        @Override
        public void onReceivePoi(BDLocation poiLocation) {}
    }

    /**
     * Stops any earlier client, so only the newest one delivers results to myListener;
     * setLocationOption then configures and starts it.
     */
    private void initLoaction() {
        if (mLocationClient != null) mLocationClient.stop();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.setAccessKey("YOUR_BAIDU_ACCESS_KEY");
        mLocationClient.registerLocationListener(myListener);


        setLocationOption();

    }

    /**
     * An address is requested so that province, city and district are filled in for
     * saveSpecialAddress. Coordinates come as bd09ll, fixes repeat every 1000 ms and caching is
     * off.
     */
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                                 //是否打开GPS
        option.setIsNeedAddress(true);                           //是否在返回的结果中包含地址
        option.setAddrType("all");                               //返回的定位结果包含地址信息
        option.setCoorType("bd09ll");                            //返回的定位结果是百度经纬度
        option.setScanSpan(1000);
        option.disableCache(true);
        option.setPoiNumber(5);
        option.setPoiDistance(1000);
        option.setPoiExtraInfo(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
    /**
     * The checkbox acts as the open/close toggle. Checking it shows the popup under the box and
     * turns the arrow from 0 to 180 degrees; unchecking dismisses the popup and turns the arrow
     * from 180 to 360.
     */
    private  MySpinner initSpinner(final List<String> data,final CheckBox cb,final TextView tvShowText,final ImageView ivArrow) {
        final MySpinner spinner = new MySpinner(soltelorApplication.getInstance(), data, View.inflate(context, R.layout.view_myspiner, null));

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                // Drops the previous rotation so the new one starts cleanly; both animations keep
                // their end angle through fillAfter.
                ivArrow.clearAnimation();
                if (isChecked) {
                    // Shows the popup on a later turn of the message loop instead of inside the
                    // check-change callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            spinner.showAsDropDown(buttonView);
                            ivArrow.startAnimation(getClockwiseDownAnimation());
                        }
                    });

                } else {
                    spinner.dismiss();
                    ivArrow.startAnimation(getClockwiseUpAnimation());
                }

            }
        });

        spinner.setOnItemClickListener(new MySpinner.OnItemClickListener() {
            @Override
            public void onItemClick(View view, List<String> optionList, final int position) {

                // Unchecking runs the listener above, which dismisses the popup and turns the
                // arrow back before the label changes.
                cb.setChecked(false);
                // Writing the label fires mTextWatcher even when the text is the same; the watcher
                // compares it with the previous text and skips the reload if nothing changed.
                tvShowText.setText( "" + optionList.get(position));

            }

            @Override
            public void onDoNothing() {
                // Closing without a choice only unchecks the box, which dismisses the popup and
                // leaves the label and filters as they were.
                cb.setChecked(false);
            }

        });
        return spinner;

    }



    /**
     * Paging state: shows the spinner and hides the failure text. dismissFooterView hides both.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * The header holds a search box that stays hidden until a downward drag in dispatchTouchEvent;
     * the footer shows paging progress or a load failure. The adapter starts empty and fills from
     * the first query.
     */
    private void initListView() {

        mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
        mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
        lvContainer = mPtTrend.getRefreshableView();
        headSearchView = View.inflate(context, R.layout.item_search_boxlayout, null);
        // The header is added before setAdapter, as older ListView versions require. Its
        // isSelectable argument is false, so taps on the header do not reach onItemClick.
        lvContainer.addHeaderView(headSearchView, "", false);
        lvContainer.setHeaderDividersEnabled(false);
        view_search_box = (ViewGroup)headSearchView.findViewById(R.id.view_search_box);
        view_search_box.setOnClickListener(this);
        view_search_box.setVisibility(View.GONE);


        mFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        lvContainer.addFooterView(mFootView);
        dismissFooterView();

        if (mGrouInfoAdapter == null) {
            mGrouInfoAdapter = new GroupInfoAdapter(context, new ArrayList<GroupInfoEntity.Groups>());
            lvContainer.setAdapter(mGrouInfoAdapter);
        }else {
            mGrouInfoAdapter.notifyDataSetChanged();
        }
        lvContainer.setOnItemClickListener(this);

        // The initial load asks for page 0 with refresh set, using the default filters.
        getGroupList(0, true);
        mPtTrend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });

    }

    /**
     * Pull-down restarts at page 0 with refresh set, so the adapter receives a fresh first page.
     */
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh(PullToRefreshBase refreshView) {
            mIndex = 0;
            getGroupList(mIndex, true);
        }
    };
    /**
     * Loads the next page only when the list is not empty, the last response reported next == 1
     * and no request is running; otherwise it just hides the footer.
     */
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (mGrouInfoAdapter.getCount() > 0) {
                if ((groupInfoEntity != null
                        && groupInfoEntity.getResult() != null
                        && groupInfoEntity.getResult().getNext() == 1)
                        && !isFreshing) {
                        getGroupList(mIndex, false);

                } else {
                    dismissFooterView();
                }

            }
        }
    };

    /**
     * Set when a request is sent and cleared in onLoadingFinish or onLoadingNoNetWork; while it is
     * true, getGroupList sends nothing.
     */
    private boolean isFreshing = false;

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvCreateGroup:
                GroupCreateActivity.launchToCreate(this);
                break;

            case R.id.tv_create_group:

                // A guest is sent to login, and a user without a group (gid <= 0) goes to group
                // creation. Otherwise a user with utype 1 gets a toast saying only one group is
                // allowed, and anyone else gets a dialog whose left button leaves the current
                // group.
                if(!soltelorApplication.getInstance().isLogin())
                    ActivityLoginSelect.Launch(context);
                else if(soltelorApplication.getInstance().getGid() <= 0) {
                    UmengUtil.onEvent(context,"id_group_create_group");
                    GroupCreateActivity.launchToCreate(context);
                }
                else {

                    if(soltelorApplication.getInstance().getAccountBean().utype == 1)
                        showToast("只能创建一个小组哦");
                    else {
                        GroupService.getInstance().exitGroupWithDialog(context, new CustomDialog.ICustomDialogCallBack() {
                            @Override
                            public void onClickRight() {

                            }

                            @Override
                            public void onClickLeft() {
                                exitGroup();
                            }
                        });
                    }
                }

                break;

            // The header search box and etSearch both open GroupSearchActivity with no extra
            // argument.
            case R.id.view_search_box:
                GroupSearchActivity.launch(context,null);
                break;

            case R.id.etSearch:
                GroupSearchActivity.launch(context,null);
                break;
        }
    }

    /**
     * Without network it closes every loading indicator, shows a toast and sends nothing. A
     * non-zero index means paging, so the footer spinner is shown.
     */
    private synchronized  void getGroupList(int index, final boolean refresh) {
        if (!NetUtils.isNetworkAvailable(this)) {
            dismissFooterView();
            dismissLoadingDialog();
            mPtTrend.onRefreshComplete();
            showToast(R.string.net_error);
            return;
        }
        if (index != 0) {
            showFooterView();
        }

        if (!isFreshing) {
            isFreshing = true;

            // "index" is the same key as INDEX, so this overwrites the default page number in the
            // shared map.
            mOptionValues.put("index", index);
            if(soltelorApplication.getInstance().isLogin()){
                LogUtils.d("--->isLogin ");
                // Only logged-in users replace userId; otherwise the key keeps whatever value the
                // map already holds.
                mOptionValues.put("userId",soltelorApplication.getInstance().getUid());
            }
            JSONObject json = new JSONObject(mOptionValues);

            LogUtils.d("------>api:" + HConst.QUERY_GROUP_WITH_FILTER);
            LogUtils.d("------>param:" + json);
            NetUtils.post(this, HConst.QUERY_GROUP_WITH_FILTER, json, new NetUtils.ILoadingListener() {

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    // Only HTTP 200 responses reach processData; other success statuses are
                    // ignored here.
                    if (statusCode == 200) {
                        LogUtils.d("------>res:" + response);

                        processData(response,refresh);
                    }
                }

                @Override
                public void onLoadingStart() {
                    showLoadingDialog();
                }

                @Override
                public void onLoadingNoNetWork() {
                    isFreshing = false;
                }

                @Override
                public void onLoadingFinish() {
                    dismissLoadingDialog();
                    mPtTrend.onRefreshComplete();
                    isFreshing = false;
                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    LogUtils.d("----->error:" + statusCode + "  " + e);
                    // Swaps the footer spinner for the failure view. Tapping the footer then lands
                    // in onItemClick's else branch, which retries the same page.
                    mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
                    mFootView.findViewById(R.id.laod_failed).setVisibility(View.VISIBLE);

                }

            });
        }
    }

    /**
     * A non-success code only closes the dialog and footer, leaving the list unchanged. On
     * success, a non-empty page adds 1 to mIndex and passes a copy of the groups to bindData with
     * isRefresh. An empty page clears the list only on refresh and shows a "no matching group"
     * toast.
     */
    private void processData(JSONObject json, boolean isRefresh) {
        if(json !=null) {
            int code = json.optInt("code");
            if (code != SoltelorResponceCode.CODE_SUCCESS.value) {
                dismissLoadingDialog();
                dismissFooterView();
            } else {
                groupInfoEntity = new GroupInfoEntity(json);

                if (groupInfoEntity == null) {
                    Toast.makeText(this, "NULLL", Toast.LENGTH_SHORT).show();
                    LogUtils.d("---->组装GroupInfoEntity失败");
                } else {
                    if (groupInfoEntity.getResult() != null) {
                        if (groupInfoEntity.getResult().getGroups() != null && groupInfoEntity.getResult().getGroups().size() > 0) {
                            mIndex = mIndex + 1;
                            List<GroupInfoEntity.Groups> groups = new ArrayList<GroupInfoEntity.Groups>();
                            groups.addAll(groupInfoEntity.getResult().getGroups());
                            mGrouInfoAdapter.bindData(groups,isRefresh);
                        } else {
                            if (isRefresh) {
                                mGrouInfoAdapter.bindData(new ArrayList<GroupInfoEntity.Groups>(), true);
                            }
                            showToast("没有小组符合您的选择!");
                            LogUtils.d("------->没有小组符合您的选择!");
                        }
                    }
                    // Reached for every successfully parsed response, whether or not it contained
                    // groups.
                    dismissLoadingDialog();
                    dismissFooterView();
                }
            }



        }
    }

    /**
     * Adapter rows are offset by the header count. With one header, position 1 maps to adapter
     * item 0. A position past the last adapter item is the footer, and tapping it requests the
     * current page again without refresh.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if((position - lvContainer.getHeaderViewsCount()) < mGrouInfoAdapter.getCount()  && position >= lvContainer.getHeaderViewsCount() ) {
            GroupInfoEntity.Groups group = (GroupInfoEntity.Groups) mGrouInfoAdapter.getItem((position - lvContainer.getHeaderViewsCount()));
                /* 进入小组的详情 */
            GroupInfoDetailsActivity.lauchSelf(this, group.getId());
        }
        else
        {
            getGroupList(mIndex,false);
        }


    }
    /**
     * Raw Y of the last ACTION_DOWN, used to measure how far a drag has moved.
     */
    private int startY = 0;
    /**
     * Sees every touch before the child views do. A drag more than 20 dp below its starting point
     * shows the header search box, and nothing shown here hides it again. The event is always
     * passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int endY = (int) ev.getRawY();
                if(endY - startY > DensityUtil.dip2px(this,20))
                    view_search_box.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);

    }




    /**
     * Shared by the four filter labels, so it cannot tell which spinner changed; it finds out
     * through saveOptionValue and the city list checks.
     */
    private TextWatcher  mTextWatcher = new TextWatcher() {

        private CharSequence beforeText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            // Keeps the label text from before the change so afterTextChanged can tell a repeated
            // choice from a new one.
            beforeText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {


                // A repeated choice does nothing; any other text is saved and either starts
                // locating or reloads page 0.
                if (TextUtils.equals(beforeText, editable))
                    LogUtils.d("----->选中与上次相同");
            else {
                LogUtils.d("----->选中与上次不相同");
                // Stores identity, weight or rank positions only; city texts match none of those
                // lists, so the city is handled by the branches below.
                saveOptionValue(editable.toString());

                // For the second city option: cb_location appears with a "locating" text and dots,
                // and the list is disabled until MyLocationListener re-enables it. No reload
                // happens here; saveSpecialAddress reloads after a successful fix.
                if(optionCityList.get(1).contains(editable)){

                    cb_location.setVisibility(View.VISIBLE);
                    cb_location.setChecked(false);
                    cb_location.setText("" + getResources().getString(R.string.locationing));
                    // JumpingBeans is only built on SDK versions above 11; older devices show the
                    // static text.
                    if (Build.VERSION.SDK_INT > 11) {
                        jumpingBeans = new JumpingBeans.Builder().appendJumpingDots(cb_location).build();
                    }
                    lvContainer.setEnabled(false);
                    initLoaction();

                    // initLoaction has already started the client; this also asks for an immediate
                    // fix rather than waiting for the first scan interval.
                    mLocationClient.start();
                    mLocationClient.requestLocation();
                    LogUtils.d("--------->d1");
                    }
                else{

                    // Any selection other than the located city stops the dots.
                    if(jumpingBeans != null)
                        jumpingBeans.stopJumping();
                    // The first city option stops locating, hides cb_location and sends an empty
                    // city.
                    if(optionCityList.get(0).contains(editable)){
                        if (mLocationClient != null) mLocationClient.stop();
                        cb_location.setVisibility(View.GONE);
                        mOptionValues.put(CITYOPTION,"");
                    }
                // Every selection except the located city restarts paging and replaces the list
                // with page 0.
                mIndex = 0;
                getGroupList(0,true);

                }

            }

        }
    };



    /**
     * Built once and reused: it turns the view 180 degrees around its centre in 300 ms and keeps
     * the final angle.
     */
    private RotateAnimation getClockwiseDownAnimation() {
        if (clockwiseDownAnimation == null) {
            clockwiseDownAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            clockwiseDownAnimation.setDuration(300);
            clockwiseDownAnimation.setFillAfter(true);

        }
        return clockwiseDownAnimation;
    }

    /**
     * Continues from 180 to 360 degrees, so the arrow returns to its starting orientation after
     * the down rotation.
     */
    private RotateAnimation getClockwiseUpAnimation() {
        if (clockwiseUpAnimation == null) {
            clockwiseUpAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            clockwiseUpAnimation.setDuration(300);
            clockwiseUpAnimation.setFillAfter(true);
        }
        return clockwiseUpAnimation;
    }

    public ActivitySearchGroup () {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the dots animation when the screen is paused.
        if(jumpingBeans != null)
            jumpingBeans.stopJumping();
    }

    /**
     * Searches the identity, weight and rank lists in that order and stops at the first match, so
     * a text found in more than one list sets only the first. Identity and weight store the
     * 0-based position; rank stores position plus 1, so the third rank option sends 3. Empty text
     * returns at once, and text that matches no list changes nothing.
     */
    protected void saveOptionValue(String optionValue) {

        if( TextUtils.isEmpty(optionValue) || (optionIdentityList == null && optionCityList == null && optionWeightList == null && optionRankList ==null))
            return;

        for(int i=0;i < optionIdentityList.size();i++) {
            if(TextUtils.equals(optionValue,optionIdentityList.get(i))){
                mOptionValues.put(IDENTITYOPTION,i);
                LogUtils.d("------>" + IDENTITYOPTION +":"+ optionValue);
                return;
            }
        }

        for(int i=0;i < optionWeightList.size();i++) {
            if(TextUtils.equals(optionValue,optionWeightList.get(i))){
                mOptionValues.put(WEIGHTRANGEOPTION,i);
                LogUtils.d("------>" + WEIGHTRANGEOPTION +":"+ optionValue);
                return;
            }
        }
        for(int i=0;i < optionRankList.size();i++) {
            if(TextUtils.equals(optionValue,optionRankList.get(i))){
                mOptionValues.put(RANKOPTION,i+1);
                LogUtils.d("------>" + RANKOPTION +":"+ optionValue);
                return;
            }
        }
    }

    /**
     * Without a province, the city is cleared, a failure text shows, cb_location hides after 1000
     * ms and nothing reloads. Otherwise the label is built from the address parts, stored as the
     * city, and page 0 is reloaded after 1000 ms.
     */
    public void saveSpecialAddress(final BDLocation location){
        if( TextUtils.isEmpty(location.getProvince())) {
            mOptionValues.put(CITYOPTION, "");
            cb_location.setText("" + getResources().getString(R.string.locationFailure));
            LogUtils.d("------->cityotion is null:" + "p:" +location.getProvince() +" c:"+ location.getCity() + " d:" + location.getDistrict());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cb_location.setVisibility(View.GONE);

                }
            }, 1000);
            return;
        }

        else{
            cb_location.setText("");
            cb_location.append(""+location.getProvince());
                // When city equals province, the label becomes only the district. For example,
                // province P, city P and district D gives "D".
                if(!TextUtils.isEmpty(location.getCity()) && TextUtils.equals(location.getCity(),location.getProvince())) {
                    // This value is replaced further down by the label text, which in this branch
                    // is the same district.
                    mOptionValues.put(CITYOPTION,""+location.getDistrict());
                    LogUtils.d("---->location.getDistrict() 1 "+location.getDistrict());
                    cb_location.setText(""+location.getDistrict());
                }
                // When city differs from province, city and then a non-empty district are
                // appended. For example, province P, city C and district D gives "PCD".
                if(!TextUtils.isEmpty(location.getCity()) && !TextUtils.equals(location.getCity(),location.getProvince())) {
                    cb_location.append(""+location.getCity());
                    if(!TextUtils.isEmpty(location.getDistrict())) {
                        LogUtils.d("----location.getDistrict()  2 " + location.getDistrict());
                        cb_location.append("" + location.getDistrict() );
                    }
                }

                cb_location.setChecked(true);
            LogUtils.d("------>当前地址:" + cb_location.getText());
                // The city filter sent to the server is exactly the label text built above.
                mOptionValues.put(CITYOPTION,""+cb_location.getText());


                // The delay leaves the resolved address visible for 1000 ms before it is hidden
                // and the filtered list reloads.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cb_location.setVisibility(View.GONE);
                        mIndex = 0;
                        getGroupList(0, true);
                    }
                }, 1000);
            }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client so it does not keep delivering fixes to this listener after the screen
        // is destroyed.
        if(mLocationClient != null) mLocationClient.stop();
    }
    /*** 退出小组 */
    public void exitGroup() {
        // Asks GroupService to leave the current group. On HTTP 200 with a body, it broadcasts
        // "exit_group_success", clears the stored user's gid and group name, and shows a toast;
        // failures are only logged.
        GroupService.getInstance().exitGroup(context, soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingStart() {


            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {

                if (statusCode != 200 || response == null) return;
                LogUtils.d("---->res:" + response);

                Intent intent = new Intent("exit_group_success");
                context.sendBroadcast(intent);
                UserBase user = soltelorApplication.getInstance().getAccountBean();
                // With gid at 0, the next create-group tap in onClick goes straight to group
                // creation.
                user.gid = 0;
                user.groupname = "";
                soltelorApplication.getInstance().updateUser(user);
                showToast("退出成功");

            }

            @Override
            public void onLoadingNoNetWork() {
            }

            @Override
            public void onLoadingFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + error);
            }
        });
    }
}
