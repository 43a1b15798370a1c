/*
 * Shows a circle's topics in three tabs: hot (type 4), new (type 1) and essence (type 2, or any
 * type other than 4 and 1). Each tab has its own pull-to-refresh list, adapter, footer, empty
 * view, page index, next flag, and loaded and loading flags. onCreateView builds the three lists
 * before initView checks the hot tab, so the check can start the first fetch; it then registers a
 * broadcast receiver and fills the lists from cached first pages. getTopic fetches one page on a
 * background thread and posts a Message to mHandler, which updates the tab's state and passes the
 * page to updateTopicAll, updateTopicNew or updateTopicEssence to replace or append it. Broadcasts
 * put a newly sent topic at the top of the new tab and refresh the message badge.
 */
package com.soltelor.app.control.fragment.topic;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.ui.adapter.TopicNewAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.AskTopicDetailActivity;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;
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
 * onClick serves the publish button, the message icon and the retry area of each tab's empty view;
 * onCheckedChanged serves the three tab radio buttons.
 */
public class TopicFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private static final String CIRCLE_ID = "CIRCLE_ID";
    
    
    private View rootView;
    
    /**
     * Backing lists for the hot, new and essence adapters. A refresh clears a list before
     * appending, and a load-more appends to it.
     */
    private List<Topic> mTopicAllList = new ArrayList<Topic>();
    private List<Topic> mTopicNewList = new ArrayList<Topic>();
    private List<Topic> mTopicEssenceList = new ArrayList<Topic>();
    
    // 4: hot topics, 1: new topics, any other value: essence topics
    private int mViewType = 4;
    
    /**
     * Page index sent with the next request for the hot tab. getTopic resets it to 0 on a refresh,
     * and mHandler increments it only on success, so a failed page is requested again on retry.
     */
    private int mTopicAllIndex = 0;
    /**
     * Copy of the server's "next" value for the hot tab. onLastItemVisible loads more only when it
     * equals 1; it stays 0 until the first successful fetch.
     */
    private int mTopicAllNext = 0;
    
    private int mTopicNewIndex = 0;
    private int mTopicNewNext = 0;
    
    private int mTopicEssenceIndex = 0;
    private int mTopicEssenceNext = 0;
    
        
    /**
     * Set only by a successful fetch, not by cached data, so onCheckedChanged refetches a tab
     * until the server has answered it once.
     */
    private boolean mbTopicAllLoaded = false;
    private boolean mbTopicNewLoaded = false;
    private boolean mbTopicEssenceLoaded = false;
    
    
    
    
    /**
     * Circle id sent with every request and used in every cache key. Id 3 opens
     * AskTopicDetailActivity and other ids open TopicAskDetailActivity. It is passed to each
     * adapter when the adapter is built, so a later change to this field does not reach the
     * adapters.
     */
    private int mCircleId = 0;
    
    /**
     * This guards against overlapping requests per tab. It is set on the main thread in getTopic
     * and cleared in mHandler on the main thread.
     */
    boolean mTopicAllLoading = false;
    boolean mTopicNewLoading = false;
    boolean mTopicEssenceLoading = false;
    
    /**
     * Footer rows added below each list. Each one holds a progress bar and a load-failed view that
     * the show and dis foot methods toggle.
     */
    View mTopicAllFootView;
    View mTopicNewFootView;
    View mTopicEssenceFootView;
    

    
    
    
    /**
     * The three tab lists. Only the list of the checked tab is visible, and onCheckedChanged
     * switches which one that is.
     */
    PullToRefreshListView ptTopicAll;
    PullToRefreshListView ptTopicNew;
    PullToRefreshListView ptTopicEssence;
    
    
    
    /**
     * Adapters for the three lists. updateTopicAll, updateTopicNew and updateTopicEssence pass
     * them their list through setData.
     */
    TopicNewAdapter mTopicaAllAdapter;
    TopicNewAdapter mTopicaNewAdapter;
    TopicNewAdapter mTopicaEssenceAdapter;
    
    
    /**
     * Empty views set on each list. Each holds a vgLoading group with a spinning image and a
     * vgEmpty group with an error text that the user can tap to retry.
     */
    View mTopicAllLoadingView;
    View mTopicNewLoadingView;
    View mTopicEssenceLoadingView;
    
    
    /**
     * Application object that provides readObject and saveObject for the cached first pages.
     */
    private soltelorApplication mApp;
    /**
     * Tab group that the receiver checks to switch to the new tab after a topic is sent.
     */
    private RadioGroup rgCircleType;

    
    
    
 
    
    /**
     * Badge text and remind dot next to the message icon. initView and the receiver set them from
     * the counts in soltelorApplication.sNotice.
     */
    private TextView mTvMessageCount;
    private ImageView iv_Message_remind;
    
    
    /**
     * Puts an empty arguments bundle on the fragment; the shown code reads no arguments back from
     * it.
     */
    public static TopicFragment newInstance() {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        // The inflated root is kept, so a later onCreateView returns the same view and the lists,
        // listeners, receiver and first fetch are set up only once per fragment instance.
        if(rootView == null){
            rootView = View.inflate(getActivity(), R.layout.activity_circle_detail_new, null);
            
            mApp = ((soltelorApplication) getActivity().getApplication());
            // The lists must exist before initView runs, because checking the hot tab calls
            // onCheckedChanged, which sets list visibility and may call getTopic.
            initTopicAllListView();
            initTopicNewListView();
            initTopicEssenceListView();
            initView();
            bindData();
            // mHandler hides this popup on the first fetch result, whether it succeeds or fails.
            showLoadingPopup();
            // Runs after the first fetch is started. The network result reaches mHandler only
            // after this main-thread work ends, so the cached pages show first and the server's
            // page then replaces them.
            getCacheData(mCircleId);
        }

        return rootView;
    }
    
    /**
     * Shows the footer spinner while a next page loads and keeps the load-failed view hidden.
     */
    protected void showTopicAllFoot() {
        mTopicAllFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    /**
     * Hides both the footer spinner and the load-failed view; it is used after each load-more
     * result and when there are no more pages.
     */
    protected void disTopicAllFoot() {
        View progressbar = mTopicAllFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    protected void showTopicNewFoot() {
        mTopicNewFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    protected void disTopicNewFoot() {
        View progressbar = mTopicNewFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    protected void showTopicEssenceFoot() {
        mTopicEssenceFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    protected void disTopicEssenceFoot() {
        View progressbar = mTopicEssenceFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicEssenceFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    
    /**
     * Sets up the hot tab. A pull refresh requests page 0, and reaching the last row requests the
     * next page when mTopicAllNext is 1. The list also gets a footer, row clicks that open the
     * topic detail, and an empty view.
     */
    private void initTopicAllListView(){
        ptTopicAll = (PullToRefreshListView)rootView.findViewById(R.id.ptTopicAll);
        final ListView lvTopicAll = ptTopicAll.getRefreshableView();
        
        // The adapter gets mCircleId as it is at this moment, which is 0 unless it was set
        // earlier.
        mTopicaAllAdapter = new TopicNewAdapter(getActivity(), mCircleId);
        lvTopicAll.setAdapter(mTopicaAllAdapter);
        
        // Passes mViewType rather than 4, so the request is for the checked tab; that is this tab,
        // because only the checked tab's list is visible.
        ptTopicAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTopic(mViewType, true);
            }
        });
        
        ptTopicAll.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Past the sixth visible row, the back-to-top popup is shown with lvTopicAll as
                // its target; at row 5 or above, it is hidden.
                if( firstVisibleItem > 5){
                    BaseFragment.showBackFirstPop(getActivity(), lvTopicAll, View.inflate(getActivity(), R.layout.comm_backfirstpop_layout, null), lvTopicAll);
                }   else {
                    BaseFragment.hiddenBackFirstPop();
                }
            }
        });

        
        // getTopic may return at once if a request is already running; the footer shown here is
        // then hidden by that running request's result.
        ptTopicAll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                LogUtils.d("mTopicAllNext:" + mTopicAllNext);
                if(1 == mTopicAllNext){
                    showTopicAllFoot();
                    getTopic(mViewType, false);
                } else {
                    showToast("没有更多了");
                    disTopicAllFoot();
                }
            }
        });
    
        // Inflated with a null parent and added after setAdapter; the footer's position comes
        // after all topic rows, which the item click handler uses.
        mTopicAllFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_layout, null);
        lvTopicAll.addFooterView(mTopicAllFootView);
    
        lvTopicAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("---arg2:" + position + " head size:" + lvTopicAll.getHeaderViewsCount());
               // position includes header views, so position minus the header count is the row in
               // mTopicAllList. Positions at or past the list size belong to the footer, and a
               // click there loads the next page without checking mTopicAllNext. Circle id 3 opens
               // AskTopicDetailActivity; other ids open TopicAskDetailActivity.
               if ((position + 1) > lvTopicAll.getHeaderViewsCount()) {
                    if ((position - lvTopicAll.getHeaderViewsCount()) < mTopicAllList.size()) {
                        if(mCircleId == 3){
                            AskTopicDetailActivity.launch(getActivity(),
                               mTopicAllList.get(position - lvTopicAll.getHeaderViewsCount()));
                        } else {
                            TopicAskDetailActivity.launch(getActivity(),
                               mTopicAllList.get(position - lvTopicAll.getHeaderViewsCount()));
                        }
                    } else {
                        // footer clicked: load the next page
                        getTopic(mViewType, false);
                    }
                }
            }
        });
        
        // Sets the loading and empty view after the listeners, so the spinner shows while the
        // adapter is still empty.
        setupTopicAllLoadingView(ptTopicAll);
    }
    
    /**
     * Starts the spinning animation on the image before the view is attached, then sets the view
     * as the list's empty view. Its vgEmpty group uses this fragment's onClick as a retry button.
     */
    private void setupTopicAllLoadingView(PullToRefreshListView ptLv){
        mTopicAllLoadingView = View.inflate(getActivity(), R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicAllLoadingView.findViewById(R.id.infoOperating);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        // PullToRefreshListView shows this view whenever the adapter has no rows, so it covers the
        // time before the first page and any empty result.
        ptLv.setEmptyView(mTopicAllLoadingView);
        // A tap on the error group reaches onClick under R.id.vgEmpty, which retries the checked
        // tab with a load-more request.
        mTopicAllLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }
    
    /**
     * Hides the spinner group and shows the error group with err. mHandler calls this on a failure
     * with an empty list, and updateTopicAll calls it when a page leaves the list empty.
     */
    private void setTopicAllEmptyView(String err){
        if(mTopicAllLoadingView != null){
            mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
            mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView)mTopicAllLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    /**
     * Hides only the error group and leaves the visibility of vgLoading as it was.
     */
    private void setTopicAllLoadingView(){
        if(mTopicAllLoadingView != null){
            mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Same setup as the hot tab for the new tab, with one difference: a click on the footer does
     * nothing here, because the row check below excludes it.
     */
    private void initTopicNewListView(){
        ptTopicNew = (PullToRefreshListView)rootView.findViewById(R.id.ptTopicNew);
        final ListView lvTopicNew = ptTopicNew.getRefreshableView();
        
        mTopicaNewAdapter = new TopicNewAdapter(getActivity(), mCircleId);
        lvTopicNew.setAdapter(mTopicaNewAdapter);
        
        ptTopicNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTopic(mViewType, true);
            }
        });
        
        ptTopicNew.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if( firstVisibleItem > 5){
                    BaseActivity.showBackFirstPop(getActivity(), ptTopicNew.getRefreshableView(), View.inflate(getActivity(), R.layout.comm_backfirstpop_layout, null), ptTopicNew.getRefreshableView());
                }   else {
                    BaseActivity.hiddenBackFirstPop();
                }
            }
        });
        
        ptTopicNew.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(1 == mTopicNewNext){
                    showTopicNewFoot();
                    getTopic(mViewType, false);
                } else {
                    showToast("没有更多了");
                    disTopicNewFoot();
                }
                
                
            }
        });
    
        mTopicNewFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_layout, null);
        lvTopicNew.addFooterView(mTopicNewFootView);
    
        lvTopicNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Accepts only positions from the header count up to the header count plus the list
               // size minus one. For example, with 1 header and 3 topics, positions 1 to 3 map to
               // rows 0 to 2, and position 4, the footer, is ignored.
               if ((position + 1) > lvTopicNew.getHeaderViewsCount()
                       && (position - lvTopicNew.getHeaderViewsCount()) < mTopicNewList.size()) {
                   if(mCircleId == 3){
                       AskTopicDetailActivity.launch(getActivity(),
                               mTopicNewList.get(position - lvTopicNew.getHeaderViewsCount()));
                   } else {
                       TopicAskDetailActivity.launch(getActivity(),
                               mTopicNewList.get(position - lvTopicNew.getHeaderViewsCount()));
                   }
                }
            }
        });
        
        setupTopicNewLoadingView(ptTopicNew);
    }
    
    /**
     * Same as setupTopicAllLoadingView, but for the new tab's empty view.
     */
    private void setupTopicNewLoadingView(PullToRefreshListView ptLv){
        mTopicNewLoadingView = View.inflate(getActivity(), R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicNewLoadingView.findViewById(R.id.infoOperating);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        
        ptLv.setEmptyView(mTopicNewLoadingView);
        mTopicNewLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
        
    }
    
    private void setTopicNewEmptyView(String err){
        if(mTopicNewLoadingView != null){
            mTopicNewLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
            mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView)mTopicNewLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    private void setTopicNewLoadingView(){
        if(mTopicNewLoadingView != null){
            mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Same setup as the new tab for the essence tab, also ignoring clicks on the footer.
     */
    private void initTopicEssenceListView(){
        ptTopicEssence = (PullToRefreshListView)rootView.findViewById(R.id.ptTopicEssence);
        final ListView lvTopicEssence = ptTopicEssence.getRefreshableView();
        
        mTopicaEssenceAdapter = new TopicNewAdapter(getActivity(), mCircleId);
        lvTopicEssence.setAdapter(mTopicaEssenceAdapter);
        
        ptTopicEssence.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTopic(mViewType, true);
            }
        });
        
        ptTopicEssence.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if( firstVisibleItem > 5){
                    BaseActivity.showBackFirstPop(getActivity(), ptTopicEssence.getRefreshableView(), View.inflate(getActivity(), R.layout.comm_backfirstpop_layout, null), ptTopicEssence.getRefreshableView());
                }   else {
                    BaseActivity.hiddenBackFirstPop();
                }
            }
        });
        ptTopicEssence.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(1 == mTopicEssenceNext){
                    showTopicEssenceFoot();
                    getTopic(mViewType, false);
                } else {
                    showToast("没有更多了");
                    disTopicEssenceFoot();
                }
            }
        });
    
        mTopicEssenceFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_layout, null);
        lvTopicEssence.addFooterView(mTopicEssenceFootView);
    
        lvTopicEssence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Same header and size bounds as the new tab, applied to mTopicEssenceList.
               if ((position + 1) > lvTopicEssence.getHeaderViewsCount()
                       && (position - lvTopicEssence.getHeaderViewsCount()) < mTopicEssenceList.size()) {
                   if(mCircleId == 3){
                       AskTopicDetailActivity.launch(getActivity(),
                               mTopicEssenceList.get(position - lvTopicEssence.getHeaderViewsCount()));
                   } else {
                       TopicAskDetailActivity.launch(getActivity(),
                               mTopicEssenceList.get(position - lvTopicEssence.getHeaderViewsCount()));
                   }
                }
            }
        });
        setupTopicEssenceLoadingView(ptTopicEssence);
    }
    
    private void setupTopicEssenceLoadingView(PullToRefreshListView ptLv){
        mTopicEssenceLoadingView = View.inflate(getActivity(), R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicEssenceLoadingView.findViewById(R.id.infoOperating);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        
        ptLv.setEmptyView(mTopicEssenceLoadingView);
        mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }
    
    private void setTopicEssenceEmptyView(String err){
        if(mTopicEssenceLoadingView != null){
            mTopicEssenceLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
            mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView)mTopicEssenceLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    private void setTopicEssenceLoadingView(){
        if(mTopicEssenceLoadingView != null){
            mTopicEssenceLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
        }
    }
    

    
    
    /**
     * Reads the saved first page of each tab for circle cid. A null object or a null topic list
     * skips that tab, which stays empty until its own fetch returns.
     */
    private void getCacheData(int cid){
        // The cast assumes readObject returns a TopicsList, or null when nothing is cached under
        // the key made from ALL_Topic and cid.
        TopicsList cacheAllList = (TopicsList)mApp.readObject(soltelorApplication.ALL_Topic + cid);
        if(cacheAllList != null && cacheAllList.getTopicslist() != null){
            LogUtils.d("--->cache cacheAllList size:" + cacheAllList.getTopicslist().size());
            // Cached pages are applied as a refresh, so the list is replaced and the same page is
            // written back under its key. The page index and next flag stay 0.
            updateTopicAll(cacheAllList, true);
        }
        
        TopicsList cacheNewList = (TopicsList)mApp.readObject(soltelorApplication.Topic_New + cid);
        if(cacheNewList != null && cacheNewList.getTopicslist() != null){
            LogUtils.d("--->cache essence size:" + cacheNewList.getTopicslist().size());
            updateTopicNew(cacheNewList, true);
        }
        
        TopicsList cacheEssenceList = (TopicsList)mApp.readObject(soltelorApplication.ESSENCE_Topic + cid);
        if(cacheEssenceList != null && cacheEssenceList.getTopicslist() != null){
            LogUtils.d("--->cache essence size:" + cacheEssenceList.getTopicslist().size());
            updateTopicEssence(cacheEssenceList, true);
        }
    }
    
    /**
     * Puts a just-sent topic at index 0 of the new tab's list without a network request.
     */
    private void addTopic(Topic pTopic){
        mTopicNewList.add(0, pTopic);
        mTopicaNewAdapter.notifyDataSetChanged();
      
    }
    
    
    /**
     * Finds the tab group, publish button, tab buttons and message views, and sets the badge from
     * the current notice counts.
     */
    private void initView(){
        rgCircleType = (RadioGroup) rootView.findViewById(R.id.rgCircleType);


        LogUtils.d("circleid:" + mCircleId);
        MainActivity.getCircleInfo(mCircleId);
        
        ImageView publish = (ImageView) rootView.findViewById(R.id.publishTopicBtn);
        publish.setOnClickListener(this);
        
        RadioButton rbTopicAll = (RadioButton) rootView.findViewById(R.id.rbTopicAll);
        rbTopicAll.setOnCheckedChangeListener(this);
        // The listener is attached first, so if the button was not already checked, this call runs
        // onCheckedChanged for the hot tab and starts its first fetch.
        rbTopicAll.setChecked(true);
        
        
        RadioButton rbTopicNew = (RadioButton) rootView.findViewById(R.id.rbTopicNew);
        rbTopicNew.setOnCheckedChangeListener(this);
        
        
        
        RadioButton rbTopicEssence = (RadioButton) rootView.findViewById(R.id.rbTopicEssence);
        rbTopicEssence.setOnCheckedChangeListener(this);
        
        
        
        
        rootView.findViewById(R.id.iv_Message).setOnClickListener(this);
        mTvMessageCount = (TextView) rootView.findViewById(R.id.tvMessageCount);
        iv_Message_remind = (ImageView) rootView.findViewById(R.id.iv_Message_remind);

        // The sum of the apply, circle, group and letter counts decides the remind dot. With a sum
        // of 0, the count text is cleared and hidden, and the dot shows only when sysNews is above
        // 0. With a sum above 0, the count text is left as it is.
        int totalCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews +
                soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
        if (totalCount > 0) {
            iv_Message_remind.setVisibility(View.VISIBLE);
        } else {
            mTvMessageCount.setText("");
            mTvMessageCount.setVisibility(View.GONE);
            if (soltelorApplication.sNotice.sysNews > 0) {
                iv_Message_remind.setVisibility(View.VISIBLE);
            } else {
                iv_Message_remind.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Registers the receiver for the topic-sent and message-count actions. The exceptions from
     * each step are swallowed.
     */
    private void bindData(){
        try{
            // Unregistering first means a repeated call does not leave two registrations. Android
            // throws if the receiver was not registered, and that exception is ignored here.
            getActivity().unregisterReceiver(receiver);
        }catch(Exception e){
            
        }
        
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
            filter.addAction("update_message_count");
            getActivity().registerReceiver(receiver, filter);
        } catch(Exception e){
            
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the create screen for mCircleId only when MainActivity.checkUserHasNickname
            // returns true.
            case R.id.publishTopicBtn:
                // Code here executes on main thread after user presses button
                if(MainActivity.checkUserHasNickname(getActivity())){
                    CreateTopicActivity.launchToTopic(getActivity(), mCircleId);
                }
                break;
                
            case R.id.iv_Message:
                MessageActivity.launch(getActivity());
                break;
                
            // Retry from an empty view: shows the popup, hides the error group of the checked tab,
            // then requests with pRefresh false. The current page index is therefore reused, and
            // mHandler ends the footer instead of the pull refresh.
            case R.id.vgEmpty:
                showLoadingPopup();
                if(mViewType == 4){
                    setTopicAllLoadingView();
                } else if(mViewType == 1){
                    setTopicNewLoadingView();
                } else {
                    setTopicEssenceLoadingView();
                }
                getTopic(mViewType, false);
                break;
        }
    }
    
    
    /**
     * Receives both registered actions on the main thread, so it can change views and the new-tab
     * list directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
 
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS".equals(intent.getAction())) {
                // Checking the new tab runs onCheckedChanged. If the tab has never loaded, that
                // starts a refresh whose later result clears the list, and the inserted topic then
                // stays only if the server returns it.
                rgCircleType.check(R.id.rbTopicNew);
                Topic topc = (Topic) intent.getExtras().get("topic_data");
                // The "topic_data" extra is cast to Topic and added at the top of the new tab.
                addTopic(topc);
            } else if (intent.getAction().equals("update_message_count")) {
                // Same badge rule as initView, applied again whenever the notice counts change.
                int totalCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews +
                        soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
                if (totalCount > 0) {
                    iv_Message_remind.setVisibility(View.VISIBLE);
                } else {
                    mTvMessageCount.setText("");
                    mTvMessageCount.setVisibility(View.GONE);
                    if (soltelorApplication.sNotice.sysNews > 0) {
                        iv_Message_remind.setVisibility(View.VISIBLE);
                    } else {
                        iv_Message_remind.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    
    
    /**
     * Starts one page request for tab type unless that tab already has one running. With pRefresh
     * true the page index is reset to 0 before the request. The result, success or failure, always
     * reaches mHandler as one Message whose what names the tab and outcome.
     */
    private void getTopic(int type, boolean pRefresh) {
        final Message msg = Message.obtain();
        // arg1 carries the refresh flag to mHandler: 1 for a pull refresh, 0 for a load-more or
        // retry.
        msg.arg1 = pRefresh ? 1 : 0;
        int index;
        // The branches use the same type test as the server request: 4 for hot, 1 for new, and any
        // other value for essence.
        if(type == 4){
            if(mTopicAllLoading){
                return;
            }
            mTopicAllLoading = true;
            // For example, after two successful pages the index is 2. A load-more sends 2, while a
            // refresh sends 0, and success moves the index to 3 or to 1.
            mTopicAllIndex = pRefresh ? 0 : mTopicAllIndex;
            index = mTopicAllIndex;
            // what starts as the tab's failure code, so each error path only needs to set obj
            // before sending; the success path overwrites it.
            msg.what = GET_ALL_TOPIC_FAIL;
        } else if(type == 1){
            if(mTopicNewLoading){
                return;
            }
            mTopicNewLoading = true;
            mTopicNewIndex = pRefresh ? 0 : mTopicNewIndex;
            index = mTopicNewIndex;
            msg.what = GET_NEW_TOPIC_FAIL;
        } else {
            if(mTopicEssenceLoading){
                return;
            }
            mTopicEssenceLoading = true;
            mTopicEssenceIndex = pRefresh ? 0 : mTopicEssenceIndex;
            LogUtils.d("---->mTopicEssenceIndex " + mTopicEssenceIndex);
            index = mTopicEssenceIndex;
            msg.what = GET_ESSENCE_TOPIC_FAIL;
        }
        // The index is copied into a final local on the main thread, so the worker sends the value
        // chosen here even if the field changes later.
        final int requestIndex = index;
        // The request runs synchronously on a new thread; the UI is touched only through mHandler.
        new Thread(new Runnable()
        {
            public void run() 
            {
                try
                {
                    // Sends the circle id, the tab type and the page index. type is captured by
                    // the runnable, and its value is fixed when getTopic is called.
                    ResponseStream rs = ApiClient.getTopicListSync2(getActivity(), mCircleId, type, requestIndex);
                    LogUtils.d("----->get topic2:" + rs.readString());
                    // A status other than 200 posts the failure message with no obj set.
                    if(rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        // A null return means the body reports no error; otherwise the returned
                        // text becomes the toast and the empty-view message.
                        String error = ApiClient.dealwithError2(root);
                        if(error == null) {
                            TopicsList list = new TopicsList();
                            JSONObject resultObj = root.optJSONObject("result");
                            JSONArray array = resultObj.optJSONArray("list");
                            // Each element of result.list becomes a Topic through
                            // Topic.getTopicData2. A missing result or list throws here and goes
                            // to the network-error branch.
                            for (int i = 0; i < array.length(); i++) {
                                Topic topic = Topic.getTopicData2(array.getJSONObject(i));
                                list.getTopicslist().add(topic);
                            }
                            // optInt returns 0 when "next" is absent, which the list listeners
                            // read as no more pages.
                            int next = resultObj.optInt("next");
                            // The handler applies next, the page index and the loaded flag on the
                            // main thread.
                            msg.arg2 = next;
                            
                            // Switches what to the tab's success code with the same type test used
                            // when the request started.
                            if(type == 4){
                                LogUtils.d("----> 热门");
                                msg.what = GET_ALL_TOPIC_SUCCESS;
                            } else if(type == 1){
                                LogUtils.d("----> 新鲜");
                                msg.what = GET_NEW_TOPIC_SUCCESS;
                            } else {
                                LogUtils.d("----> 精华");
                                msg.what = GET_ESSENCE_TOPIC_SUCCESS;
                            }
                            
                            LogUtils.d("---->succ list size:" + list.getTopicslist().size() + " type:" + type + " next:" + next + " mCircleId: " + mCircleId);

                            // The parsed page travels as obj; mHandler casts it back to
                            // TopicsList.
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        } else {
                            // The error text from dealwithError2 is sent as obj under the failure
                            // code preset in getTopic.
                            msg.obj = error;
                            LogUtils.d("send err");
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // No obj is set on this path, so mHandler receives null as the message
                        // text.
                        LogUtils.d("send err");
                        mHandler.sendMessage(msg);
                    }
                } catch(Exception e){
                    // Any exception, including a JSON parse error, is reported with this
                    // network-error text under the failure code.
                    msg.obj = "网络异常，请检查网络重试哦～";
                    e.printStackTrace();
                    LogUtils.d("send err");
                    mHandler.sendMessage(msg);
                } finally{
                    // Every path posts a message, and the handler clears the loading flag, so a
                    // request that fails or throws never blocks later fetches for the same tab.
                    LogUtils.d("finally");
                }
            }
        }).start();
    }
    
    
    
    
    
    
    
    

    /**
     * Message codes in pairs: failure and success for hot, new and essence. getTopic presets the
     * failure code and switches to success only after a page parses.
     */
    private final int GET_ALL_TOPIC_FAIL = 0;
    private final int GET_ALL_TOPIC_SUCCESS = 1;
    private final int GET_NEW_TOPIC_FAIL = 2;
    private final int GET_NEW_TOPIC_SUCCESS = 3;
    private final int GET_ESSENCE_TOPIC_FAIL = 4;
    private final int GET_ESSENCE_TOPIC_SUCCESS = 5;
    
    /**
     * Created with no looper argument, so it dispatches on the thread that built the fragment. The
     * loading flags, indexes and lists are therefore changed only on that thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Any result hides the popup, even one for a tab that is not being shown.
            hideLoadingPopup();
            
            // 0 means a load-more or retry, so the footer is hidden; 1 means a pull refresh, so
            // the refresh header is completed.
            int fresh = msg.arg1;
            LogUtils.d("--->get msg:" +msg.what);
            switch (msg.what)
            {
                // Clears the loading flag so the next fetch can start. Index, next flag and list
                // are kept, and the error view appears only if nothing is shown yet.
                case GET_ALL_TOPIC_FAIL:
                    mTopicAllLoading = false;
                    if(fresh == 0){
                        disTopicAllFoot();
                    } else {
                        ptTopicAll.onRefreshComplete();
                    }
                    showToast((String)msg.obj);
                    // Keeps a list that already has rows on screen after a failed load; only an
                    // empty list switches to the error view.
                    if(mTopicAllList.size() <= 0){
                        setTopicAllEmptyView((String)msg.obj);
                    }
                    break;
                    
                // Stores next, moves the page index forward and marks the tab as loaded before the
                // page is shown.
                case GET_ALL_TOPIC_SUCCESS:
                    mTopicAllLoading = false;
                    mTopicAllNext = msg.arg2;
                    // After a refresh sends index 0, success leaves the index at 1, so the
                    // following load-more asks for page 1.
                    mTopicAllIndex++;
                    mbTopicAllLoaded = true;
                    if(fresh == 0){
                        disTopicAllFoot();
                    } else {
                        ptTopicAll.onRefreshComplete();
                    }
                    TopicsList allList = (TopicsList)msg.obj;
                    // A refresh (fresh 1) replaces the list and is cached; a load-more (fresh 0)
                    // appends and is not cached.
                    updateTopicAll(allList, fresh == 0 ? false : true);
                    break;
                    
                case GET_NEW_TOPIC_FAIL:
                    mTopicNewLoading = false;
                    if(fresh == 0){
                        disTopicNewFoot();
                    } else {
                        ptTopicNew.onRefreshComplete();
                    }
                    showToast((String)msg.obj);
                    if(mTopicNewList.size() <= 0){
                        setTopicNewEmptyView((String)msg.obj);
                    }
                    break;
                    
                case GET_NEW_TOPIC_SUCCESS:
                    mTopicNewLoading = false;
                    mTopicNewNext = msg.arg2;
                    mTopicNewIndex++;
                    mbTopicNewLoaded = true;
                    if(fresh == 0){
                        disTopicNewFoot();
                    } else {
                        ptTopicNew.onRefreshComplete();
                    }
                    TopicsList newList = (TopicsList)msg.obj;
                    updateTopicNew(newList, fresh == 0 ? false : true);
                    break;
                    
                case GET_ESSENCE_TOPIC_FAIL:
                    mTopicEssenceLoading = false;
                    if(fresh == 0){
                        disTopicEssenceFoot();
                    } else {
                        ptTopicEssence.onRefreshComplete();
                    }
                    showToast((String)msg.obj);
                    if(mTopicEssenceList.size() <= 0){
                        setTopicEssenceEmptyView((String)msg.obj);
                    }
                    break;
                    
                case GET_ESSENCE_TOPIC_SUCCESS:
                    mTopicEssenceLoading = false;
                    mTopicEssenceNext = msg.arg2;
                    mTopicEssenceIndex++;
                    mbTopicEssenceLoaded = true;
                    if(fresh == 0){
                        disTopicEssenceFoot();
                    } else {
                        ptTopicEssence.onRefreshComplete();
                    }
                    TopicsList essenceList = (TopicsList)msg.obj;
                    updateTopicEssence(essenceList, fresh == 0 ? false : true);
                    break;
                    
                default:
                    break;
            }
        }
 
    };
    
    /**
     * pRefresh true clears the list before appending. The cache stores list only on a refresh,
     * so it holds the first page, not the pages appended later. The key is ALL_Topic plus the
     * circle id. An empty list after the update switches the empty view to its message.
     */
    private void updateTopicAll(TopicsList list, boolean pRefresh ){
        if(pRefresh){
            mTopicAllList.clear();
        }
        mTopicAllList.addAll(list.getTopicslist());
        mTopicaAllAdapter.setData(mTopicAllList);
        mTopicaAllAdapter.notifyDataSetChanged();
        if(mTopicAllList.size() <= 0){
            setTopicAllEmptyView("数据为空");
        }
        if(pRefresh){
            mApp.saveObject(list, soltelorApplication.ALL_Topic + mCircleId);
        }
        

    }
    
    /**
     * Same rules as updateTopicAll. The cache key is Topic_New plus the circle id, and only the
     * first page is saved.
     */
    private void updateTopicNew(TopicsList list, boolean pRefresh ){
        if(pRefresh){
            mTopicNewList.clear();
        }
        mTopicNewList.addAll(list.getTopicslist());
        mTopicaNewAdapter.setData(mTopicNewList);
        mTopicaNewAdapter.notifyDataSetChanged();
        if(mTopicNewList.size() <= 0){
            setTopicNewEmptyView("数据为空");
        }
        
        if(pRefresh){
            mApp.saveObject(list, soltelorApplication.Topic_New + mCircleId);
        }
        

    }
    
    /**
     * Same rules as updateTopicAll. The cache key is ESSENCE_Topic plus the circle id, and only
     * the first page is saved.
     */
    private void updateTopicEssence(TopicsList list, boolean pRefresh ){
        if(pRefresh){
            mTopicEssenceList.clear();
        }
        mTopicEssenceList.addAll(list.getTopicslist());
        mTopicaEssenceAdapter.setData(mTopicEssenceList);
        mTopicaEssenceAdapter.notifyDataSetChanged();
        if(mTopicEssenceList.size() <= 0){
            setTopicEssenceEmptyView("数据为空");
        }
        if(pRefresh){
            mApp.saveObject(list, soltelorApplication.ESSENCE_Topic + mCircleId);
        }
    }
    
    /**
     * Unregisters the receiver when the fragment is destroyed. The exception thrown if it is not
     * registered, or if no activity is attached, is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(receiver);
        } catch(Exception e){
            
        }
    }
    
    
    /**
     * Context-menu item id 0 passes the id of the topic at info.position in mTopicAllList to
     * deleteTopic, and the event is then handed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        int pos = info.position;
        switch (item.getItemId()) {
            case 0:
                // The hot-tab list is used whichever tab is visible.
                deleteTopic(mTopicAllList.get(pos).id);
                break;
        }
    
        return super.onContextItemSelected(item);
    }
    
    /**
     * Asks the server to delete topic tid. On success it removes the first matching topic from the
     * hot-tab list only. tid is final because the callback reads it.
     */
    private void deleteTopic(final int tid){
        ApiClient.deleteTopic(getActivity(), tid, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                LogUtils.d("deleteTopic err:" + message);
                // A message equal to the net_error string is shown as it is; any other failure
                // shows the generic load_error text.
                if (message.equals(getResources().getString(R.string.net_error))) {
                    showToast(message);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                
                LogUtils.d("deleteTopic:" + responseInfo.result);
                
                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String error = ApiClient.dealwithError(root);
                    // A null from dealwithError means success; otherwise the returned error text
                    // is shown as the toast.
                    if (error == null) {
                        // Stops at the first topic with the same id, so only one row is removed.
                        for(int i = 0; i < mTopicAllList.size(); i++){
                            if(mTopicAllList.get(i).id == tid){
                                mTopicAllList.remove(i);
                                mTopicaAllAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        showToast("删除成功");
                        return;
                    }
                    showToast(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    

    /**
     * A RadioGroup change calls this once for the button losing its check and once for the button
     * gaining it; only the gaining call does anything.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            
            switch (buttonView.getId()) {  
            case R.id.rbTopicAll:
                mViewType = 4;
                // Fetches a tab only if it has never loaded successfully, so switching back to a
                // loaded tab reuses its list. No popup is shown here, since onCreateView already
                // shows one for the first hot fetch.
                if(!mbTopicAllLoaded){
                    setTopicAllLoadingView();
                    getTopic(mViewType, true);
                }
                // Only the checked tab's list is visible, which lets each list's listeners pass
                // mViewType as their own type.
                ptTopicAll.setVisibility(View.VISIBLE);
                ptTopicNew.setVisibility(View.GONE);
                ptTopicEssence.setVisibility(View.GONE);
                break;     
            case R.id.rbTopicEssence:
                // 2 is the essence type sent to the server; getTopic treats any type other than 4
                // and 1 as essence.
                mViewType = 2;
                
                // Shows the popup, hides any earlier error group and refreshes from page 0 until
                // this tab has loaded once.
                if(!mbTopicEssenceLoaded){
                    showLoadingPopup();
                    setTopicEssenceLoadingView();
                    getTopic(mViewType, true);
                }
                ptTopicAll.setVisibility(View.GONE);
                ptTopicNew.setVisibility(View.GONE);
                ptTopicEssence.setVisibility(View.VISIBLE);
                LogUtils.d("----check ESSENCE");
                break;     
            case R.id.rbTopicNew:
                mViewType = 1;
                
                // Same first-load rule for the new tab. When the receiver checks this tab, the
                // refresh starts before addTopic inserts the sent topic.
                if(!mbTopicNewLoaded){
                    showLoadingPopup();
                    setTopicNewLoadingView();
                    getTopic(mViewType, true);
                }
                ptTopicAll.setVisibility(View.GONE);
                ptTopicNew.setVisibility(View.VISIBLE);
                ptTopicEssence.setVisibility(View.GONE);
                LogUtils.d("----check New");
                break;     
            default:     
                break;     
            }
        }
    }
    
    
    

}
