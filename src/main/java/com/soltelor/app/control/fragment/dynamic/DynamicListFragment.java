/*
 * Shows three paged feeds (hot, followed and all) as pull-to-refresh lists in a view pager, each
 * with its own data list, adapter, has-next flag and in-flight flag. A page's first load starts
 * when the pager builds it while its list is empty, and later loads come from pulling down or
 * reaching the last row. On refresh each loader binds its cached response first, then binds the
 * network result and caches it again, and all three loaders share the start and type fields. A
 * comment bar opened through the adapters' callback posts comments, and receivers registered in
 * initView react to login, posting, deletion, message and @ events.
 */
package com.soltelor.app.control.fragment.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorCacheKey;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.activity.dynamic.DynamicTagListActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.view.customview.GustureControlViewPager;
import com.soltelor.faceutils.FaceRelativeLayout;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the radio-group listener for tab switching, the refresh listener for all three lists,
 * the click listener for the header tags and toolbar buttons, the adapters' comment callback and
 * the item-click listener for all three lists.
 */
public class DynamicListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener, OnItemCommentListener, AdapterView.OnItemClickListener {


    private PullToRefreshListView ptDynamicHot;     //热门
    private PullToRefreshListView ptDynamicFriends; //关注
    private PullToRefreshListView ptDynamicAll;     //全部
    private List<DynamicBean.DynamicItem> dynamicHostList = new ArrayList<DynamicBean.DynamicItem>();   //热门数据
    private List<DynamicBean.DynamicItem> dynamicFirendsList = new ArrayList<DynamicBean.DynamicItem>();    //关注数据
    private List<DynamicBean.DynamicItem> dynamicAllList = new ArrayList<DynamicBean.DynamicItem>();    //全部数据
    private boolean dynamicHostHasNext = true;      //热门是否有下一页
    private boolean dynamicFriendsHasNext = true;   //关注是否有下一页
    private boolean dynamicAllHasNext = true;       //全部是否有下一页
    private boolean dynamicHostRefreing = false;    //热门刷新标记
    private boolean dynamicFriendsRefreing = false; //关注刷新标记
    private boolean dynamicAllRefreing = false;     //全部刷新标记
    private RadioGroup rgDynamicType;

    private View layout;
    private List<View> pageViewList = new ArrayList<View>();
    private DynamicAdapter dynamicHotAdapter;
    private DynamicAdapter dynamicFriendsAdapter;
    private DynamicAdapter dynamicAllAdapter;
    private GustureControlViewPager vp_dynamic;
    private MyViewPagerAdater pagerAdater;


    private View mHeaderView;
    private View mFootView;

    /**
     * Paging cursors sent with each request. friendsMaxId and allMaxId take the id of the last
     * item of a page that reports a next page. hotMaxId is only ever reset to 0, because the hot
     * feed pages by start instead.
     */
    int hotMaxId = 0;
    int friendsMaxId = 0;
    int allMaxId = 0;
    /**
     * Passed unchanged as the offset argument of every feed request.
     */
    int offset = 10;
    /**
     * Page counter for the hot feed: it is reset to 0 on refresh and incremented after each hot
     * page that reports a next page. The friends and all loaders also send its current value
     * without changing it.
     */
    int start = 0;
    /**
     * Feed kind sent with the request, written by each loader just before it: 1 for hot, 2 for
     * followed, 0 for all.
     */
    int type = 0;

    private ListView lvDynamicHot;
    private ListView lvDynamicFriends;
    private ListView lvDynamicAll;

    private TextView tv_dynamic_type_1;
    private TextView tv_dynamic_type_2;
    private TextView tv_dynamic_type_3;
    private TextView tv_dynamic_type_more;

    /**
     * Set from the tapped item's id in showCommentInput and sent by commentDynamic. It keeps its
     * last value if the tapped row is not a DynamicItem.
     */
    public int rid;//帖子ID

    //------------发现列表输入框开始------------------------
    private EditText mEditTextContent;  //输入框
    private Button btn_camera; // image
    private Button btn_link; //@
    private ImageView btn_send; //发送键

    private RelativeLayout facechooseLayout; //ll_facechoose 表情
    private LinearLayout showPicLayout;
    private ArrayList<String> photoPathList;
    //------------发现列表输入框结束------------------------

    private ImageView publishTopicBtn;  //发帖
    private ImageView iv_back; //返回
    ViewGroup vgInput;

    /**
     * Remembered together with its adapter so that a successful comment can increment the item's
     * comment count and redraw the row.
     */
    private DynamicBean.DynamicItem tagetItem; //点击的item
    private BaseAdapter tagetAdapter; //adapter

    /**
     * Last parsed hot response. The header tag labels and tag clicks read its recommended tags
     * through hasRecommendTag.
     */
    private DynamicBean hotBean;  //热门数据

    private TextView mTvMessageCount; //消息数目
    private ImageView iv_Message_remind; //消息点

    public static DynamicListFragment newInstance() {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the field. When the fragment's view is created again, the
        // same views are returned, so initView and its receiver registrations run only once per
        // instance.
        if (layout == null) {
            layout = View.inflate(getActivity(), R.layout.activity_dynmic_list_new, null);
            initView();
        }
        return layout;
    }


    private void initView() {
        // All three pages come from one layout, so each list is found by the same id inside its
        // own page. Page index 0, 1 and 2 maps to hot, followed and all throughout the fragment.
        View page0 = View.inflate(getActivity(), R.layout.view_with_pulltorefreshlistview, null);
        View page1 = View.inflate(getActivity(), R.layout.view_with_pulltorefreshlistview, null);
        View page2 = View.inflate(getActivity(), R.layout.view_with_pulltorefreshlistview, null);


        pageViewList.add(page0);
        pageViewList.add(page1);
        pageViewList.add(page2);

        ptDynamicHot = (PullToRefreshListView) page0.findViewById(R.id.pt_one);
        ptDynamicFriends = (PullToRefreshListView) page1.findViewById(R.id.pt_one);
        ptDynamicAll = (PullToRefreshListView) page2.findViewById(R.id.pt_one);

        lvDynamicHot = ptDynamicHot.getRefreshableView();
        lvDynamicFriends = ptDynamicFriends.getRefreshableView();
        lvDynamicAll = ptDynamicAll.getRefreshableView();


        mHeaderView = View.inflate(getActivity(), R.layout.header_dynamic_hot_list, null);
        tv_dynamic_type_1 = (TextView) mHeaderView.findViewById(R.id.tv_dynamic_type_1);
        tv_dynamic_type_2 = (TextView) mHeaderView.findViewById(R.id.tv_dynamic_type_2);
        tv_dynamic_type_3 = (TextView) mHeaderView.findViewById(R.id.tv_dynamic_type_3);
        tv_dynamic_type_more = (TextView) mHeaderView.findViewById(R.id.tv_dynamic_type_more);
        tv_dynamic_type_1.setOnClickListener(this);
        tv_dynamic_type_2.setOnClickListener(this);
        tv_dynamic_type_3.setOnClickListener(this);
        tv_dynamic_type_more.setOnClickListener(this);
        // Only the hot list has the recommended-tag header. It is added with null data and is not
        // selectable, so an item lookup on its position yields null, which onItemClick drops.
        // Headers and footers are attached before the adapters are set further down, which older
        // Android list views require.
        lvDynamicHot.addHeaderView(mHeaderView, null, false);


        ptDynamicHot.setOnRefreshListener(this);
        // Reaching the end loads the next page only while the last response reported one.
        // Otherwise the spinner is stopped and the user is told there is nothing more.
        ptDynamicHot.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (dynamicHostHasNext) {
                    getHotDynamic(false);
                } else {
                    ptDynamicHot.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the pull-to-refresh handling still
        // receives it.
        ptDynamicHot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        ptDynamicFriends.setOnRefreshListener(this);
        ptDynamicFriends.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (dynamicFriendsHasNext) {
                    getFriendsDynamic(false);
                } else {
                    ptDynamicFriends.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });
        ptDynamicAll.setOnRefreshListener(this);
        ptDynamicAll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (dynamicAllHasNext) {
                    getAllDynamic(false);
                } else {
                    ptDynamicAll.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });

        // The hot list gets mFootView, which showFooterView and dismissFooterView act on. The other
        // two lists each get their own footer, kept hidden.
        mFootView = View.inflate(getActivity(), R.layout.listview_footer_layout, null);
        lvDynamicHot.addFooterView(mFootView, null, false);
        // Each list needs its own inflated footer because a view can have only one parent.
        lvDynamicFriends.addFooterView(newHiddenFooterView(), null, false);
        lvDynamicAll.addFooterView(newHiddenFooterView(), null, false);


        rgDynamicType = (RadioGroup) layout.findViewById(R.id.rgDynamicType);
        rgDynamicType.setOnCheckedChangeListener(this);
        vp_dynamic = (GustureControlViewPager) layout.findViewById(R.id.vp_dynamic);
        publishTopicBtn = (ImageView) layout.findViewById(R.id.publishTopicBtn);
        publishTopicBtn.setOnClickListener(this);
        iv_back = (ImageView) layout.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        vgInput = (ViewGroup) layout.findViewById(R.id.vgInput);
        vgInput.setVisibility(View.GONE);
        layout.findViewById(R.id.iv_Message).setOnClickListener(this);
        mTvMessageCount = (TextView) layout.findViewById(R.id.tvMessageCount);
        iv_Message_remind = (ImageView) layout.findViewById(R.id.iv_Message_remind);
        //消息提醒
        int activeCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews + soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
        if (activeCount > 0) {//true表示有未处理的消息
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
        mEditTextContent = (EditText) layout.findViewById(R.id.et_sendmessage);
        btn_camera = (Button) layout.findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        btn_link = (Button) layout.findViewById(R.id.btn_link);
        btn_send = (ImageView) layout.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        facechooseLayout = (RelativeLayout) layout.findViewById(R.id.ll_facechoose);
        showPicLayout = (LinearLayout) layout.findViewById(R.id.ll_showPic);
        btn_camera.setOnClickListener(this);
        btn_link.setOnClickListener(this);

        photoPathList = new ArrayList<String>();
        pagerAdater = new MyViewPagerAdater();
        vp_dynamic.setAdapter(pagerAdater);
        vp_dynamic.setOffscreenPageLimit(0);

        // Checking the hot button fires onCheckedChanged, which finds the pager already on page 0
        // and leaves it there.
        rgDynamicType.check(R.id.rbDynamicHot);
        // All three adapters use this fragment as their comment callback, which routes to
        // showCommentInput.
        dynamicHotAdapter = new DynamicAdapter(getActivity(), dynamicHostList, this, 1);
        dynamicFriendsAdapter = new DynamicAdapter(getActivity(), dynamicFirendsList, this, 1);
        dynamicAllAdapter = new DynamicAdapter(getActivity(), dynamicAllList, this, 1);
        lvDynamicHot.setAdapter(dynamicHotAdapter);
        lvDynamicFriends.setAdapter(dynamicFriendsAdapter);
        lvDynamicAll.setAdapter(dynamicAllAdapter);
        lvDynamicHot.setOnItemClickListener(this);
        lvDynamicFriends.setOnItemClickListener(this);
        lvDynamicAll.setOnItemClickListener(this);


        // unregisterReceiver throws when the receiver is not registered, so each unregister is
        // wrapped and its exception ignored. Unregistering before registering keeps a receiver
        // from being registered twice.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        getActivity().registerReceiver(receiver, filter);
        // Registers mBroadcastReceiver for the login, posting, message-count, deletion and
        // @-selection actions.
        initReceiver();
        
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each tab moves the pager only when it is not already on the matching page. The followed
        // tab switches page first and then opens the login screen when no user is logged in.
        switch (radioGroup.getCheckedRadioButtonId()) {//类型切换
            case R.id.rbDynamicHot:
                LogUtils.d("---->Hot");
                if (vp_dynamic.getCurrentItem() != 0) {
                    vp_dynamic.setCurrentItem(0);
                }
                break;
            case R.id.rbDaynamicFriends:
                LogUtils.d("---->Friend");
                if (vp_dynamic.getCurrentItem() != 1) {
                    vp_dynamic.setCurrentItem(1);
                }
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(getActivity());
                }
                break;
            case R.id.rbDaynamicAll:
                LogUtils.d("--->checked  rbDaynamicAll  ");
                if (vp_dynamic.getCurrentItem() != 2) {
                    vp_dynamic.setCurrentItem(2);
                }
                break;
        }
    }


    /**
     * The pages are the three prebuilt views in pageViewList, which are added and removed rather
     * than recreated, so each list keeps its data while off screen.
     */
    class MyViewPagerAdater extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViewList.get(position));
            // A page's first load starts only when its list is empty, so building the page again
            // after its data arrived does not refetch. The followed page loads only for a
            // logged-in user. For example, first swiping to page 2 with dynamicAllList empty calls
            // getData(2), which refreshes the all feed.
            if (position == 0 && dynamicHostList != null && dynamicHostList.size() == 0) {//热门
                getData(position);
            } else if (position == 1 && dynamicFirendsList != null && dynamicFirendsList.size() == 0) {//关注
                if (soltelorApplication.getInstance().isLogin()) {
                    getData(position);
                }
            } else if (position == 2 && dynamicAllList != null && dynamicAllList.size() == 0) {//全部
                getData(position);
            }

            return pageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * 更具传递进来的参数，判断是那个表格
     *
     * @param Viewpage
     */
    public void getData(int Viewpage) {
        // Values above 2 are clamped to 2, so getData(5) loads the all feed. A negative value
        // stays as it is, matches no case and loads nothing.
        int currPage = Viewpage;
        if (currPage < 0) {
            currPage = Viewpage;
        }
        if (currPage > 2) {
            currPage = 2;
        }
        switch (currPage) {
            case 0:
                getHotDynamic(true);
                break;
            case 1:
                getFriendsDynamic(true);
                break;
            case 2:
                getAllDynamic(true);
                break;
        }
    }

    /**
     * 获取热门数据
     *
     * @param isRefresh
     */
    public void getHotDynamic(final boolean isRefresh) {
        // A refresh restarts from the first page by zeroing start and hotMaxId.
        if (isRefresh) {
            start = 0;
            hotMaxId = 0;
        }
        type = 1;
        // A paging request is dropped while a hot load is in flight, but a refresh always goes
        // ahead, even on top of a running load.
        if (dynamicHostRefreing && !isRefresh) {
            return;
        }
        // On refresh the cached hot response is bound first, so the list has content before the
        // network answers. Paging requests skip the cache.
        setDataFromCache(dynamicHotAdapter, isRefresh);
        dynamicHostRefreing = true;

        DynamicService.getInstance().getData(getActivity(), soltelorApplication.getInstance().getUid(),
                hotMaxId, offset, start, type, new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingNoNetWork() {
                        dynamicHostRefreing = false;
                        dismissFooterView();
                        hideLoadingPopup();
                        ptDynamicHot.onRefreshComplete();
                    }

                    @Override
                    public void onLoadingStart() {
                        // The blocking popup appears only when the list has nothing to show, so a
                        // refresh over cached or existing items stays silent.
                        if (dynamicHostList != null && dynamicHostList.isEmpty()) {
                            showLoadingPopup();
                        }
                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        // A non-200 status, a rejected code or an empty list returns without
                        // touching the list, the cache or the has-next flag.
                        if (statusCode != 200) {
                            return;
                        }
                        LogUtils.d("---->hot res:" + response);
                        // hotBean is replaced before its code is checked, so later tag lookups
                        // read this response even if it is rejected below.
                        hotBean = DynamicService.getInstance().processData(response);
                        if (hotBean == null || hotBean.getCode() != SoltelorResponceCode.CODE_SUCCESS.value) {
                            return;
                        }

                        if (hotBean.getResult() == null || hotBean.getResult().getList() == null || hotBean.getResult().getList().size() <= 0) {
                            return;
                        }

                        // The first tag label is set whenever at least one tag exists. The second
                        // and third are blank unless present: for example, two tags fill labels 1
                        // and 2 and leave the third empty.
                        if (hotBean.getResult() != null && hotBean.getResult().getRecommendTags() != null && hotBean.getResult().getRecommendTags().size() > 0) {
                            tv_dynamic_type_1.setText(hotBean.getResult().getRecommendTags().get(0).getName() + "");
                            tv_dynamic_type_2.setText(hasRecommendTag(1) ? hotBean.getResult().getRecommendTags().get(1).getName() + "" : "");
                            tv_dynamic_type_3.setText(hasRecommendTag(2) ? hotBean.getResult().getRecommendTags().get(2).getName() + "" : "");
                            tv_dynamic_type_more.setText("更多");
                        }


                        dynamicHotAdapter.bindData(hotBean.getResult().getList(), isRefresh);
                        // The raw response is cached only after it has been accepted and bound, so
                        // the next refresh shows the last accepted hot page first.
                        DynamicService.getInstance().setChacheDataToSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_HOT, response);

                        // next == 1 means another page exists, and start is then advanced. A
                        // refresh answered with next 1 leaves start at 1, so the next scroll to
                        // the end asks for page 1.
                        if (hotBean.getResult().getNext() == 1) {
                            dynamicHostHasNext = true;
                            start++;
                        } else {
                            dynamicHostHasNext = false;
                        }
                    }


                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        // On failure, a refresh re-binds the cached response, while a failed
                        // paging request leaves the list as it is.
                        setDataFromCache(dynamicHotAdapter, isRefresh);
                    }

                    @Override
                    public void onLoadingFinish() {
                        ptDynamicHot.onRefreshComplete();
                        dismissFooterView();
                        hideLoadingPopup();
                        dynamicHostRefreing = false;
                    }
                });
    }


    /**
     * 获取关注数据
     *
     * @param isRefresh
     */
    public void getFriendsDynamic(final boolean isRefresh) {
        // Without a logged-in user, the login screen is opened and nothing is requested. This
        // check also runs for pull-to-refresh and end-of-list paging.
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(getActivity());
            return;
        }
        // A refresh resets only friendsMaxId. start is sent at whatever value the hot feed left
        // it.
        if (isRefresh) {
            friendsMaxId = 0;
        }
        type = 2;
        if (dynamicFriendsRefreing && !isRefresh) {
            return;
        }
        setDataFromCache(dynamicFriendsAdapter, isRefresh);
        dynamicFriendsRefreing = true;

        DynamicService.getInstance().getData(getActivity(), soltelorApplication.getInstance().getUid(), friendsMaxId,offset, start, type, new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingNoNetWork() {
                        dynamicFriendsRefreing = false;
                        ptDynamicFriends.onRefreshComplete();
                        hideLoadingPopup();
                        dismissFooterView();
                    }

                    @Override
                    public void onLoadingStart() {
                        if (dynamicFirendsList != null && dynamicFirendsList.isEmpty()) {
                            showLoadingPopup();
                        }
                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if (statusCode != 200) {
                            return;
                        }
                        LogUtils.d("---->friends res:" + response);
                        DynamicBean bean = DynamicService.getInstance().processData(response);
                        if (bean == null || bean.getCode() != SoltelorResponceCode.CODE_SUCCESS.value) {
                            return;
                        }
                        if (bean.getResult() == null || bean.getResult().getList() == null || bean.getResult().getList().size() <= 0) {
                            return;
                        }
                        dynamicFriendsAdapter.bindData(bean.getResult().getList(), isRefresh);
                        DynamicService.getInstance().setChacheDataToSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_FRIENDS, response);

                        if (bean.getResult().getNext() == 1) {
                            dynamicFriendsHasNext = true;
                            // The cursor becomes the id of the last item in this page. For
                            // example, a page ending with an item of id 842 makes the next request
                            // send 842.
                            friendsMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                        } else {
                            dynamicFriendsHasNext = false;
                        }

                    }


                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        setDataFromCache(dynamicFriendsAdapter, isRefresh);
                    }

                    @Override
                    public void onLoadingFinish() {
                        ptDynamicFriends.onRefreshComplete();
                        hideLoadingPopup();
                        dismissFooterView();
                        dynamicFriendsRefreing = false;
                    }
                }
        );
    }

    /**
     * 获取全站数据
     *
     * @param isRefresh
     */
    public void getAllDynamic(final boolean isRefresh) {
        if (isRefresh) {
            allMaxId = 0;
        }
        type = 0;
        if (dynamicAllRefreing && !isRefresh) {
            return;
        }
        setDataFromCache(dynamicAllAdapter, isRefresh);
        dynamicAllRefreing = true;

        DynamicService.getInstance().getData(getActivity(), soltelorApplication.getInstance().getUid(), allMaxId, offset, start, type, new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingNoNetWork() {
                        dynamicAllRefreing = false;
                        hideLoadingPopup();
                        ptDynamicAll.onRefreshComplete();
                        dismissFooterView();
                    }

                    @Override
                    public void onLoadingStart() {
                        // Also checks that an activity is attached before showing the popup.
                        if (dynamicAllList != null && dynamicAllList.isEmpty() && getActivity() != null) {
                            showLoadingPopup();
                        }
                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if (statusCode != 200) {
                            return;
                        }
                        LogUtils.d("---->all res:" + response);
                        DynamicBean bean = DynamicService.getInstance().processData(response);
                        if (bean == null || bean.getCode() != SoltelorResponceCode.CODE_SUCCESS.value) {
                            return;
                        }

                        if (bean.getResult() == null || bean.getResult().getList() == null || bean.getResult().getList().size() <= 0) {
                            return;
                        }
                        dynamicAllAdapter.bindData(bean.getResult().getList(), isRefresh);
                        DynamicService.getInstance().setChacheDataToSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_ALL, response);

                        if (bean.getResult().getNext() == 1) {
                            // Same cursor rule as the followed feed: the id of this page's last
                            // item becomes allMaxId.
                            allMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                            dynamicAllHasNext = true;
                        } else {
                            dynamicAllHasNext = false;
                        }

                    }


                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        setDataFromCache(dynamicAllAdapter, isRefresh);
                    }

                    @Override
                    public void onLoadingFinish() {
                        hideLoadingPopup();
                        dismissFooterView();
                        ptDynamicAll.onRefreshComplete();
                        dynamicAllRefreing = false;
                    }
                }
        );
    }


    /**
     * 从本地缓存拿数据
     *
     * @param adapter
     * @param isRefresh
     */
    public void setDataFromCache(DynamicAdapter adapter, boolean isRefresh) {
        // Acts only on refresh. The cache key is chosen by which of the three adapters is passed,
        // and any other adapter finds no cache, so nothing is bound.
        if (isRefresh) {
            JSONObject json = null;
            if (adapter == dynamicHotAdapter) {
                json = DynamicService.getInstance().getChacheDataFromSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_HOT);
            } else if (adapter == dynamicFriendsAdapter) {
                json = DynamicService.getInstance().getChacheDataFromSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_FRIENDS);
            } else if (adapter == dynamicAllAdapter) {
                json = DynamicService.getInstance().getChacheDataFromSharePreference(getActivity(), SoltelorCacheKey.CACHE_DYNAMIC_ALL);
            }
            if (json != null) {
                // The cached JSON is turned back into text and parsed as a DynamicBean. It is
                // bound only when it carries the success code and a non-empty list, and the
                // isRefresh passed along is always true here.
                DynamicBean bean = FastJsonUitls.parseJsonToBean("" + json, DynamicBean.class);
                if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                    if (bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                        adapter.bindData(bean.getResult().getList(), isRefresh);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The list is identified by reference. The cursor resets here are repeated inside the
        // loaders, which zero them again on refresh.
        if (listViewPullToRefreshBase == ptDynamicHot) {
            start = 0;
            getHotDynamic(true);
        } else if (listViewPullToRefreshBase == ptDynamicFriends) {
            friendsMaxId = 0;
            getFriendsDynamic(true);
        } else if (listViewPullToRefreshBase == ptDynamicAll) {
            allMaxId = 0;
            getAllDynamic(true);
        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        ((FaceRelativeLayout) layout.findViewById(R.id.FaceRelativeLayout)).hideFaceView();
        showPicLayout.setVisibility(View.GONE);
        SystemUtils.hideSoftKeyBoard(getActivity(), mEditTextContent);
    }

    /**
     * Guards every read of a recommended tag. It is true only when the last hot response has more
     * than index tags, so with two tags index 2 is false, and the third label stays blank and
     * ignores clicks.
     */
    private boolean hasRecommendTag(int index) {
        return hotBean != null && hotBean.getResult() != null && hotBean.getResult().getRecommendTags() != null
                && hotBean.getResult().getRecommendTags().size() > index;
    }

    private View newHiddenFooterView() {
        View footer = View.inflate(getActivity(), R.layout.listview_footer_layout, null);
        // Hides both the progress bar and the failure view of the new footer.
        footer.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        footer.findViewById(R.id.laod_failed).setVisibility(View.GONE);
        return footer;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FaceRelativeLayout:
                hideKeyboard();
                break;
            // The @ picker's result arrives as the @-selection broadcast, which mBroadcastReceiver
            // inserts into the comment box.
            case R.id.btn_link:
                //隐藏图片和表情选择
                showPicLayout.setVisibility(View.GONE);
                facechooseLayout.setVisibility(View.GONE);
                AtSelectActivity.lauchSelf(getActivity(), 0);
                break;
            case R.id.btn_send:
                commentDynamic(mEditTextContent);
                break;
            case R.id.publishTopicBtn://发帖
                // The posting screen opens only when checkUserHasNickname returns true.
                if (MainActivity.checkUserHasNickname(getActivity())) {
                    SendTrendActivity.launchToTrend(getActivity(), 0);
                }
                break;
            case R.id.iv_Message://消息
                MessageActivity.launch(getActivity());
                break;
            case R.id.tv_dynamic_type_1:
                // Tag clicks are ignored when that tag is absent, which also covers hotBean still
                // being null before the first hot response.
                if (!hasRecommendTag(0)) break;
                DynamicTagDetailActivity.lunch(getActivity(), hotBean.getResult().getRecommendTags().get(0).getId(), hotBean.getResult().getRecommendTags().get(0).getName());
                break;
            case R.id.tv_dynamic_type_2:
                if (!hasRecommendTag(1)) break;
                DynamicTagDetailActivity.lunch(getActivity(), hotBean.getResult().getRecommendTags().get(1).getId(), hotBean.getResult().getRecommendTags().get(1).getName());
                break;
            case R.id.tv_dynamic_type_3:
                if (!hasRecommendTag(2)) break;
                DynamicTagDetailActivity.lunch(getActivity(), hotBean.getResult().getRecommendTags().get(2).getId(), hotBean.getResult().getRecommendTags().get(2).getName());
                break;
            case R.id.tv_dynamic_type_more:
                DynamicTagListActivity.lunch(getActivity());
                break;
        }
    }

    /**
     * 评论
     *
     * @param mEditTextContent
     */
    private void commentDynamic(final EditText mEditTextContent) {
        // rid and tagetItem come from the last showCommentInput call, so the bar must have been
        // opened through it before sending.
        DynamicService.getInstance().commentDynamic(getActivity(), rid, mEditTextContent,
                new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingNoNetWork() {
                        showToast(R.string.net_error);
                    }

                    @Override
                    public void onLoadingStart() {

                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if (statusCode != 200) {
                            return;
                        }
                        if (response != null) {
                            LogUtils.d("----->res:" + response);
                        }

                        // Success is judged by the status code alone, and the response body is
                        // only logged. The text is cleared, the bar and keyboard are hidden, and
                        // the tracked item's comment count is raised by one so its row redraws
                        // without reloading.
                        mEditTextContent.setText("");
                        showToast("评论成功!");
                        vgInput.setVisibility(View.GONE);
                        hideSoftKeyBoard();

                        if (tagetItem != null) {
                            tagetItem.setRcount(tagetItem.getRcount() + 1);
                            tagetAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        // On failure the bar is hidden but the typed text is kept.
                        showToast("评论失败!请稍后重试");
                        vgInput.setVisibility(View.GONE);
                        hideSoftKeyBoard();
                    }

                    @Override
                    public void onLoadingFinish() {
                        hideLoadingPopup();
                    }
                });
    }

    /**
     * 评论接口回调
     *
     * @param isComment
     * @param adapter
     * @param position
     * @param v
     */
    @Override
    public void showCommentInput(boolean isComment, BaseAdapter adapter, int position, View v) {
        // Only the comment action is handled, and a false isComment does nothing. A user who is
        // not logged in is sent to login, and the bar stays hidden.
        if (isComment) {
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(getActivity());
                return;
            }
            vgInput.setVisibility(View.VISIBLE);
            mEditTextContent.requestFocus();
            // Only a DynamicItem row updates the target. Otherwise rid and the tracked item keep
            // their previous values.
            if (adapter.getItem(position) instanceof DynamicBean.DynamicItem) {
                DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                rid = item.getId();
                tagetItem = item;
                tagetAdapter = adapter;
            }
            LogUtils.d("----->rid:" + rid);
            // The keyboard is shown after a 100 ms delay, once the bar is visible and the edit
            // text has focus.
            refreshUi.postDelayed(new Runnable() {
                public void run() {
                    SystemUtils.showSoftKeyBoard(getActivity());
                }
            }, 100);
            mEditTextContent.setHint("评论");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Any tap on a row closes an open comment bar first.
        if (vgInput.isShown()) {
            vgInput.setVisibility(View.GONE);
        }
        // getAdapter returns the list's header-wrapping adapter, so positions include the hot
        // header and the footers. Their null data is dropped by the check below, along with items
        // whose id is 0.
        DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) adapterView.getAdapter().getItem(position);
        if (item == null || item.getId() == 0) {
            return;
        }
        TrendsDetail3Activity.LaunchDetails(getActivity(), item);
    }

    /**
     * Registered in initView for the @-selection action only and unregistered in onDestroy. The
     * text insertion for that action is done by mBroadcastReceiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED":
                    if (intent.getStringArrayExtra("dataList") != null) {
                        String[] dataStr = intent.getStringArrayExtra("dataList");
                        for (int i = 0; i < dataStr.length; i++) {
                            if (!TextUtils.isEmpty(dataStr[i])) {
                            }
                        }
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                getFriendsDynamic(true);
            } else if (action.equals("send_trend_success")) {
                // A newly posted trend switches to the all tab, whose check listener moves the
                // pager to page 2, and then refreshes that feed.
                rgDynamicType.check(R.id.rbDaynamicAll);
                getData(2);
            } else if (action.equals("update_message_count")) {//刷新消息数量
                // Recomputes the message dot with the same rule used in initView.
                int activeCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews + soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
                if (activeCount > 0) {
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
            } else if (action.equals("delete_trend_success")) {
                getAllDynamic(true);
            } else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {//从@列表页返回的时候，添加@文本内容
                // Adds the selected @ text to the comment box.
                StringUtil.addTextLinkAt(intent, mEditTextContent);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here. A receiver that is not registered makes
        // unregisterReceiver throw, and that exception is ignored.
        if (mBroadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }
        }
        if (receiver != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("login_success");
        filter.addAction("login_out");
        filter.addAction("send_trend_success");
        filter.addAction("update_message_count");
        filter.addAction("delete_trend_success");
        filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        try {
            // Unregistering first keeps a second call from registering the same receiver twice.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        getActivity().registerReceiver(mBroadcastReceiver, filter);

    }


    /**
     * 显示底部刷新 loadingview
     */
    protected void showFooterView() {
        // Acts only on the hot list's footer.
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * 隐藏底部 loadingview 和 loadFailedView
     */
    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Hides the comment bar and returns true in every case.
     */
    public boolean onBackPressedFragment() {
        vgInput.setVisibility(View.GONE);
        return true;
    }
}
