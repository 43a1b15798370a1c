/*
 * Runs a three-page sports lookup screen: a category page with a fixed category list and a paged
 * sports list, a page of common sports, and a page of the user's collected sports. Each paged list
 * is fetched on its own worker thread, which posts a Message to mHandler, and the handler rebinds
 * adapters on the UI thread. Paging state (page index, "next" flag, loading flag) is shared
 * between the UI thread and those workers. onCreate must build views before binding the pager or
 * starting any fetch, because footers, adapters and the category list are created in initViews.
 * Tapping a sport on any page opens SportsDetailsInfoActivity with that entity and the record
 * date.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SportsQueryActivity extends BaseActivity implements
        View.OnClickListener, Observer {
    /**
     * Shared by every launch; putExtras merges into the extras it already holds, so keys from an
     * earlier bundle stay unless the new bundle overwrites them.
     */
    public static Intent intent;
    /**
     * Extra key used both to read the date from the incoming intent and to pass it on to the
     * screens opened from here.
     */
    public static String RECORD_DATE="record_date";

    @ViewInject(R.id.searchLayout)
    private ViewGroup searchLayout;//搜索布局

    /**
     * ViewPager的适配器
     */
    MyViewPagerAdapter myViewPagerAdapter;

    /**
     * 装载每个页面对应的ViewPager的view
     */
    private List<View> mViews;
    private ViewPager mViewPager;// viewpager
    private TabPageIndicator mPageIndicator;
    /**
     * Order must match the order pages are appended to mViews in initViews: category, common,
     * collected.
     */
    private static final String[] mTitleStrings = { "运动分类","常见运动", "收藏" };

    private View mSportClassView;
    PullToRefreshListView ptSportsClass;
    ListView mSportClassLv;//运动分类
    private View mSportCommenView;
    PullToRefreshListView ptSportsCommen;
    ListView mSportCommenLv;//常见运动
    private FoodsCategoryAdapter sportCategoryAdapter;
    private List<CategoryType> sportCategoryList = new ArrayList<CategoryType>();
    private View mCollectView;
    PullToRefreshListView ptSportsCollect;
    ListView mColletSportsLv;

    private SportsAdapter classSportsAdapter;
    private List<SportsEntity>classSportsList;

    private SportsAdapter commenSportsAdapter;
    private List<SportsEntity>commenSportsList;

    private SportsAdapter sportsCollectAdapter;
    private List<SportsEntity>sportsCollectList;
    /**
     * Replaced in onCreate by the intent extra, which is null when the caller put no date in the
     * bundle.
     */
    private String recordDate="";
    /**
     * Opens QueryFoodsActivity with type 1 and the record date, registering this activity in
     * historyClass first.
     */
    public void openQueryFoodActivity (View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        historyClass.add(this);
        bundle.putString(RECORD_DATE,recordDate);
        QueryFoodsActivity.lunch(SportsQueryActivity.this, bundle);
    }

    /**
     * Lets other code post to this screen; a message whose what is GET_COLLECT_SPORTS makes the
     * handler reload the collected list.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_sports);
        // Read before initViews so the item click listeners, which read the field when tapped,
        // always pass the date on.
        recordDate=getIntent().getStringExtra(RECORD_DATE);
        LogUtils.d("recordDate:"+recordDate);
        // Must exist before initViews, which appends the three pages, and before bindData, which
        // hands it to the pager adapter.
        mViews=new ArrayList<View>();
        initViews();
        bindData();
        // Closed by the first handler message, so whichever of the two threaded fetches finishes
        // first hides it; the collected-list request does not go through the handler.
        showLoadingDialog();
        getCommenSportList(true);//获取常见运动
        // initViews has already filled sportCategoryList with 15 fixed entries, so index 0 exists.
        // The id must be set before the fetch, because the worker thread reads mSportCategoryId.
        CategoryType sportType=sportCategoryList.get(0);
        mSportCategoryId=sportType.id;
        mCategorySportIndex=0;
        sportCategoryAdapter.setSelectedPos(0);
        getSportByCategory(true);//默认运动分类列表
        getSportsCollect(true);//获取收藏列表
    }

    /**
     * ctx must be an Activity, since it is cast for the transition; a null ctx throws before any
     * navigation starts.
     */
    public static void launch(Context ctx, Bundle bundle) {
        if (intent == null) {
            intent = new Intent();
        }
        if (ctx == null) throw new RuntimeException("非法参数异常");
        intent.setClass(ctx, SportsQueryActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);

    }

    /**
     * Builds the three pages in pager order; each ListView gets its footer before its adapter and
     * its click listener after, and mViews receives the category page, then common, then
     * collected.
     */
    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);

        mViewPager=(ViewPager)findViewById(R.id.pager);
        mPageIndicator=(TabPageIndicator) findViewById(R.id.indicator);

        LayoutInflater mLayoutInflater = getLayoutInflater();
        mSportClassView = mLayoutInflater.inflate(R.layout.view_food_class, null);
        ptSportsClass = (PullToRefreshListView) mSportClassView.findViewById(R.id.ptFoodClass);
        mSportClassLv = ptSportsClass.getRefreshableView();
        // A footer view added to each paged list shows a progress bar while loading more, or a
        // failure text; it starts hidden.
        mClassSportFootView = (LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null));
        mSportClassLv.addFooterView(mClassSportFootView);
        dismissClassFooterView();
        // Pull-down reloads the current category from page 0.
        ptSportsClass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getSportByCategory(true);
            }
        });
        // Loads the next page only when the last response reported next == 1 and no load-more is
        // running; the flag set here is cleared by the worker thread before it posts its result,
        // so fast scrolling cannot start two page loads at once.
        ptSportsClass.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mCategorySportNext == 1) {
                    if (!mCategorySportLoading) {
                        mCategorySportLoading=true;
                        showClassFooterView(true, false);
                        getSportByCategory(false);
                    }
                } else {
                    showToast("没有更多了");
                }
            }
        });

        ListView lvCategory = (ListView) mSportClassView.findViewById(R.id.lvCategory);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions match sportCategoryList order. Changing category restarts paging at 0
                // and moves the highlight before the fetch.
                CategoryType sportType=sportCategoryList.get(arg2);
                mSportCategoryId=sportType.id;
                mCategorySportIndex=0;
                sportCategoryAdapter.setSelectedPos(arg2);
                getSportByCategory(true);

            }
        });
        // Fifteen fixed categories whose ids run 1 to 15 in display order, so list position p maps
        // to id p + 1, e.g. position 4 is "球类运动" with id 5.
        sportCategoryList.clear();
        CategoryType sportType=new CategoryType();
        sportType.name="走路";
        sportType.id=1;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="跑步";
        sportType.id=2;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="健身操和舞蹈";
        sportType.id=3;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="自行车运动";
        sportType.id=4;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="球类运动";
        sportType.id=5;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="健身器械类";
        sportType.id=6;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="瑜伽和普拉提";
        sportType.id=7;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="水上运动";
        sportType.id=8;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="其它体育运动";
        sportType.id=9;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="家务";
        sportType.id=10;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="工作";
        sportType.id=11;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="休闲娱乐";
        sportType.id=12;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="日常活动";
        sportType.id=13;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="乐器演奏类";
        sportType.id=14;
        sportCategoryList.add(sportType);
        sportType=new CategoryType();
        sportType.name="园艺活动";
        sportType.id=15;
        sportCategoryList.add(sportType);

        // Each adapter starts on an empty list and is rebound by the handler with the list that a
        // fetch returns.
        classSportsList=new ArrayList<SportsEntity>();
        classSportsAdapter=new SportsAdapter(this);
        classSportsAdapter.bindData(classSportsList,1);
        mSportClassLv.setAdapter(classSportsAdapter);

        sportCategoryAdapter = new FoodsCategoryAdapter(this, sportCategoryList);
        lvCategory.setAdapter(sportCategoryAdapter);
        mSportClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
                // ListView positions count header rows, so subtracting getHeaderViewsCount gives
                // the index into the adapter's data.
                SportsEntity slectedEntity = (SportsEntity) classSportsAdapter.getItem(arg2-mSportClassLv.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(RECORD_DATE,recordDate);
                // The contains check keeps at most one entry for this activity in historyClass;
                // onDestroy removes it.
                if (!historyClass.contains(SportsQueryActivity.this)) {
                    historyClass.add(SportsQueryActivity.this);
                }
                SportsDetailsInfoActivity.lunch(SportsQueryActivity.this, bundle);
            }
        });
        mViews.add(mSportClassView);

        // Common-sports page: same pull-to-refresh plus load-more pattern as the category page,
        // but driven by mSportNext and mCommenSportLoading.
        mSportCommenView = mLayoutInflater.inflate(R.layout.view_food_commen, null);
        ptSportsCommen = (PullToRefreshListView) mSportCommenView
                .findViewById(R.id.ptFoodCommen);
        mSportCommenLv = ptSportsCommen.getRefreshableView();
        mSportCommenFootView = (LayoutInflater.from(this).inflate(
                R.layout.listview_footer_layout, null));
        mSportCommenLv.addFooterView(mSportCommenFootView);
        dismissSportFooterView();
        ptSportsCommen
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        getCommenSportList(true);
                    }

                });
        // Same guard as the category list: requires next == 1 and no load-more already in flight.
        ptSportsCommen.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (mSportNext==1) {
                    if (!mCommenSportLoading) {
                        mCommenSportLoading=true;
                        showSportFooterView(true, false);
                        getCommenSportList(false);
                    }
                } else {
                    showToast("没有更多了");
                }

            }
        });
        commenSportsList=new ArrayList<SportsEntity>();
        commenSportsAdapter=new SportsAdapter(this);
        commenSportsAdapter.bindData(commenSportsList,1);
        mSportCommenLv.setAdapter(commenSportsAdapter);
        mSportCommenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
                SportsEntity slectedEntity = (SportsEntity) commenSportsAdapter.getItem(arg2 - mSportCommenLv
                        .getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(RECORD_DATE,recordDate);
                if (!historyClass.contains(SportsQueryActivity.this)) {
                    historyClass.add(SportsQueryActivity.this);
                }
                SportsDetailsInfoActivity.lunch(SportsQueryActivity.this, bundle);
            }
        });
        mViews.add(mSportCommenView);

        // Collected-sports page has no paging; its footer is local and hidden at once, and the
        // list is only refreshed through getSportsCollect.
        mCollectView = View.inflate(this, R.layout.sport_collect_view, null);
        ptSportsCollect=(PullToRefreshListView) mCollectView.findViewById(R.id.ptSportsCollect);
        mColletSportsLv = ptSportsCollect.getRefreshableView();
        View collectFootView = View.inflate(this,
                R.layout.listview_footer_layout, null);
        mColletSportsLv.addFooterView(collectFootView);
        collectFootView.setVisibility(View.GONE);
        dismissSportFooterView();
        sportsCollectList=new ArrayList<SportsEntity>();
        sportsCollectAdapter=new SportsAdapter(this);
        sportsCollectAdapter.bindData(sportsCollectList,1);
        mColletSportsLv.setAdapter(sportsCollectAdapter);
        mColletSportsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                SportsEntity slectedEntity = (SportsEntity) sportsCollectAdapter.getItem(arg2 - mColletSportsLv
                        .getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(RECORD_DATE,recordDate);
                if (!historyClass.contains(SportsQueryActivity.this)) {
                    historyClass.add(SportsQueryActivity.this);
                }
                SportsDetailsInfoActivity.lunch(SportsQueryActivity.this, bundle);
            }
        });

        mViews.add(mCollectView);
    }

    /**
     * Paging state written by worker threads and read on the UI thread; a "next" value of 1 means
     * the server has another page.
     */
    int mCommenSportIndex=0;
    int mSportNext=0;
    /**
     * Volatile so a value cleared on a worker thread is seen by the scroll listener on the UI
     * thread.
     */
    volatile boolean mCommenSportLoading=false;
    int mCategorySportIndex=0;
    int mSportCategoryId=0;
    int mCategorySportNext=0;
    volatile boolean mCategorySportLoading=false;
    /**
     * Loads one page of sports for the current category; fresh resets the page to 0, while
     * load-more uses the page after the last successful one.
     */
    private void getSportByCategory(final boolean fresh){
         if (fresh){
            mCategorySportIndex=0;
        }
        // Category and page are copied before the thread starts, so the request reflects the
        // selection at call time even if the user taps another category meanwhile.
        final int categoryId=mSportCategoryId;
        final int pageIndex=mCategorySportIndex;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg=Message.obtain();
                // Starts as the failure code, so any non-200 status, server error or exception
                // reaches the handler with only its shared cleanup, which has no case for this
                // code.
                msg.what=GET_COMMEN_SPORT_FAIL;
                try {
                    ResponseStream rs=ApiClient.getSportByCategory(SportsQueryActivity.this, ""+categoryId, pageIndex);
                    LogUtils.d("sport by category:" + rs.readString());
                    if (rs.getStatusCode()==200) {
                        JSONObject root=new JSONObject(rs.readString());
                        // A non-null string is the server's error message; it is stored in obj and
                        // the message stays a failure.
                        String err=ApiClient.dealwithError2(root);
                        if (err!=null) {
                            msg.obj=err;
                        } else {
                            root=root.optJSONObject("result");
                            List<SportsEntity> list =SportsEntity.getSports(root);
                            LogUtils.d("list size:"+list.size());
                            // arg1 tells the adapter whether this is a fresh load (1) or a further
                            // page (0); arg2 carries the category so the handler can discard stale
                            // results.
                            msg.arg1= fresh ? 1:0;
                            msg.what=GET_CLASS_SPORT_SUCC;
                            msg.arg2=categoryId;
                            // Paging advances only if the category is still selected. Example:
                            // page 0 of id 2 is in flight, the user picks id 5 (index reset to 0);
                            // when id 2 answers, this check fails and id 5's index stays 0.
                            if (categoryId==mSportCategoryId) {
                                mCategorySportNext=root.optInt("next");
                                mCategorySportIndex=pageIndex+1;
                            }
                            msg.obj=list;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj="网络异常，请检查网络重试哦～";
                }
                // Only load-more sets the loading flag, so only load-more clears it, and it is
                // cleared before the result is posted.
                if (!fresh) {
                    mCategorySportLoading=false;
                }
                mHandler.sendMessage(msg);

            }
        }).start();

    }
    View mSportCommenFootView;
    View mClassSportFootView;
    /**
     * isLoad shows the spinner and hides the failure text; loadError does the reverse and, being
     * applied second, wins when both are true.
     */
    protected void showSportFooterView(boolean isLoad, boolean loadError) {
        mSportCommenFootView.setVisibility(View.VISIBLE);
        View progress = mSportCommenFootView.findViewById(R.id.loading_progressbar);
        View text = mSportCommenFootView.findViewById(R.id.laod_failed);
        if (isLoad) {
            progress.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }
        if (loadError) {
            progress.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissSportFooterView() {
        mSportCommenFootView.setVisibility(View.GONE);
    }
    //显示分类底部
    protected void showClassFooterView(boolean isLoad, boolean loadError) {
        mClassSportFootView.setVisibility(View.VISIBLE);
        View progress = mClassSportFootView.findViewById(R.id.loading_progressbar);
        View text = mClassSportFootView.findViewById(R.id.laod_failed);
        if (isLoad) {
            progress.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }
        if (loadError) {
            progress.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }
    //隐藏分类底部
    protected void dismissClassFooterView() {
        mClassSportFootView.setVisibility(View.GONE);
    }
    /**
     * The indicator must be attached after the pager has its adapter, since it reads pages and
     * titles from it.
     */
    private void bindData() {

        myViewPagerAdapter=new MyViewPagerAdapter(mViews);
        mViewPager.setAdapter(myViewPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);//一定要写在setAdapter后面
        // Index 1 is the "常见运动" page, so the screen opens on common sports.
        mPageIndicator.setCurrentItem(1);//默认显示常见运动

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the same three prebuilt views for the whole activity; pages are attached and detached
     * rather than recreated, so list contents and scroll state survive page switches.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public  MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return  mListViews.size();//页卡数
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are Chinese, so upper-casing leaves them unchanged.
            return mTitleStrings[position % mTitleStrings.length].toUpperCase(Locale.US);
        }
    }

    /**
     * Values of Message.what exchanged between the worker threads and mHandler;
     * GET_COMMEN_SPORT_FAIL is the starting value for both paged fetches.
     */
    public static final int GET_COMMEN_SPORT_SUCC = 1;
    public static final int GET_COMMEN_SPORT_FAIL = 2;
    public static final int GET_CLASS_SPORT_SUCC = 3;
    public static final int GET_CLASS_SPORT_FAIL = 4;
    public static final int GET_COLLECT_SPORTS = 5;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages from worker threads run on the UI thread.
     */
    Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message, success or failure, first ends the loading dialog, both
            // pull-to-refresh animations and both footers, whichever fetch it came from.
            super.handleMessage(msg);
            dismissLoadingDialog();
            ptSportsCommen.onRefreshComplete();
            ptSportsClass.onRefreshComplete();
            dismissSportFooterView();
            dismissClassFooterView();
            switch (msg.what) {
                case GET_COMMEN_SPORT_SUCC:
                    // arg1 is 1 for a fresh load and 0 for a further page, as set by the worker.
                    commenSportsAdapter.bindData((List<SportsEntity>) msg.obj, msg.arg1);
                    commenSportsAdapter.notifyDataSetChanged();
                    break;
                case GET_CLASS_SPORT_SUCC:
                    // Drops a page whose category is no longer selected, so a slow reply cannot
                    // overwrite the list of the category now shown.
                    if (msg.arg2 != mSportCategoryId) {
                        break;
                    }
                    classSportsAdapter.bindData((List<SportsEntity>) msg.obj, msg.arg1);
                    classSportsAdapter.notifyDataSetChanged();
                    break;
                case GET_COLLECT_SPORTS:
                    // Reloads the collected list on request from other code holding this handler.
                    getSportsCollect(true);
                    break;
                default:
                    break;
            }
        }


    };



    /**
     * Loads common sports with an empty search keyword; unlike the category fetch, the page index
     * is read inside the worker when the request runs, and is advanced there only after a
     * successful parse.
     */
    private  void getCommenSportList(final boolean fresh) {
        if (fresh) {
            mCommenSportIndex=0;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg=Message.obtain();
                msg.what=GET_COMMEN_SPORT_FAIL;
                try {
                    ResponseStream rs=ApiClient.searchSport(SportsQueryActivity.this, "",mCommenSportIndex);
                    LogUtils.d("-----search sport:" + rs.readString());
                    if (rs.getStatusCode()==200) {
                        JSONObject root=new JSONObject(rs.readString());
                        String err=ApiClient.dealwithError2(root);
                        if (err!=null) {
                            msg.obj=err;
                        } else {
                            root=root.optJSONObject("result");
                            List<SportsEntity> list =SportsEntity.getSports(root);
                            msg.arg1= fresh ? 1:0;
                            msg.what=GET_COMMEN_SPORT_SUCC;
                            // next == 1 is what the scroll listener checks before asking for
                            // another page.
                            mSportNext=root.optInt("next");
                            ++mCommenSportIndex;
                            msg.obj=list;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj="网络异常，请检查网络重试哦～";
                }
                if (!fresh) {
                    mCommenSportLoading=false;
                }
                mHandler.sendMessage(msg);

            }
        }).start();
    }


    /**
     * Posts the user's id to the collected-sports endpoint and fills the third page directly from
     * the callback; nothing happens when no network is available.
     */
    private void getSportsCollect(final boolean fresh) {

        if (NetUtils.isNetworkAvailable(this)) {
            Map<String, String> content = new HashMap<>();
            content.put("userId", soltelorApplication.getInstance().getUid()+"");
            JSONObject json = new JSONObject(content);
            NetUtils.post(this, HConst.COLLECTSPORTSLIST, json, new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingStart() {

                }

                @Override
                public void onLoadingFinish() {

                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        int code = response.optInt("code");
                        // A success code with a non-empty list hides the empty view and rebinds;
                        // an empty list, error code, null response or failure shows the empty view
                        // and leaves the adapter's previous rows in place.
                        if (SoltelorResponceCode.CODE_SUCCESS.value == code) {
                            JSONObject root=response.optJSONObject("result");
                            List<SportsEntity> list =SportsEntity.getSports(root);
                            if (list != null && list.size()>0) {
                                mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.INVISIBLE);
                                sportsCollectAdapter.bindData(list,1);
                                sportsCollectAdapter.notifyDataSetChanged();
                            } else {
                                LogUtils.d("---->数据为空!");
                                mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
                            }
                        } else {
                            mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
                        }
                    } else {
                        mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onLoadingNoNetWork() {

                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                    mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyClass.contains(this)) {
            historyClass.remove(this);
        }
    }

}
