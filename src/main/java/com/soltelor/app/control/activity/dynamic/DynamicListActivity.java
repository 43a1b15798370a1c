/*
 * Shows three pull-to-refresh lists of DynamicBean items (hot, friends and all) as pages of a
 * ViewPager, with a RadioGroup that selects the page. Each list loads through
 * DynamicService.getData, either as a refresh (cursor reset, cached first page shown at once,
 * response cached) or as a load-more when its last item becomes visible. The paging fields (start,
 * the three max ids, type, offset) are shared between the three loaders and rewritten before every
 * request. Per-list hasNext and in-flight flags gate load-more. A bottom input bar posts a comment
 * on the item chosen through showCommentInput, and two broadcast receivers insert @-names into
 * that input or refresh a list after login or after a post is sent.
 */
package com.soltelor.app.control.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorCacheKey;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.base.BaseActivity;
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

public class DynamicListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener,OnItemCommentListener,AdapterView.OnItemClickListener {

    /**
     * Set to this in onCreate and used by listeners and adapters that need a Context.
     */
    private Context context;

    /**
     * Page index 0 holds the hot list, 1 the friends list and 2 the all list; onCheckedChanged and
     * getData use the same numbering.
     */
    private GustureControlViewPager vp_dynamic;
    private MyViewPagerAdater pagerAdater;

    /**
     * Filled once in initView with three views inflated from the same layout, in page order. The
     * pager adapter adds and removes these same instances and never inflates new ones, so a page
     * keeps its list state when it is destroyed and instantiated again.
     */
    private List<View> pageViewList;

    /**
     * Footer of the hot list; the other two footers belong to the friends and all lists.
     */
    private View mFootView;
    private View mFootViewFriends;
    private View mFootViewAll;

    private RadioGroup rgDynamicType;


    /**
     * Each adapter is built over the list of the same tab and is the key setDataFromCache uses to
     * choose a cache entry.
     */
    private DynamicAdapter dynamicAllAdapter;
    private DynamicAdapter dynamicHotAdapter;
    private DynamicAdapter dynamicFriendsAdapter;

    /**
     * Backing lists for the three adapters. instantiateItem loads a page only when its list is
     * empty, and onLoadingStart shows the loading dialog only in that case.
     */
    private List<DynamicBean.DynamicItem> dynamicHostList = new ArrayList<>();
    private List<DynamicBean.DynamicItem> dynamicFirendsList = new ArrayList<>();
    private List<DynamicBean.DynamicItem> dynamicAllList = new ArrayList<>();

    /**
     * Only a successful, non-empty page changes these; next == 1 sets true, anything else sets
     * false. While false, reaching the last item shows a toast and loads nothing.
     */
    private boolean dynamicHostHasNext=true;
    private boolean dynamicFriendsHasNext=true;
    private boolean dynamicAllHasNext=true;

    /**
     * True while a request for that list is in flight. A load-more is dropped while it is set, but
     * a refresh is sent anyway.
     */
    private boolean dynamicHostRefreing=false;
    private boolean dynamicFriendsRefreing=false;
    private boolean dynamicAllRefreing=false;

    private ListView lvDynamicHot;
    private ListView lvDynamicFriends;
    private ListView lvDynamicAll;

    private ImageView iv_back;

    private EditText mEditTextContent;
    private Button btn_camera;
    private Button btn_link;
    private ImageView btn_send;
    private RelativeLayout facechooseLayout;
    private ImageView publishTopicBtn;

    private LinearLayout showPicLayout;
    /**
     * Comment input bar, hidden in initView and shown by showCommentInput.
     */
    ViewGroup vgInput;
    private ArrayList<String> photoPathList;

    private PullToRefreshListView ptDynamicHot;
    private PullToRefreshListView ptDynamicFriends;
    private PullToRefreshListView ptDynamicAll;


    /**
     * Set by showCommentInput to the adapter and item being commented on, then updated by
     * commentDynamic after a successful post.
     */
    private BaseAdapter tagetAdapter;
    private DynamicBean.DynamicItem tagetItem;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes Android reuse an instance already on top of the task instead
     * of creating a second one.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, DynamicListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is shown right after the views are wired; the first load's
        // onLoadingFinish or onLoadingNoNetWork dismisses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynmic_list_new);
        context = this;
        initView();
        showLoadingDialog();
    }

    /**
     * Builds the three pages, wires refresh, load-more and click listeners, attaches the pager
     * adapter and list adapters, and registers both broadcast receivers.
     */
    private void initView() {
        pageViewList = new ArrayList<>();
        View page0 = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
        View page1 = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
        View page2 = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);

        pageViewList.add(page0);
        pageViewList.add(page1);
        pageViewList.add(page2);

        ptDynamicHot= (PullToRefreshListView) page0.findViewById(R.id.pt_one);
        ptDynamicFriends= (PullToRefreshListView) page1.findViewById(R.id.pt_one);
        ptDynamicAll= (PullToRefreshListView) page2.findViewById(R.id.pt_one);

        ptDynamicHot.setOnRefreshListener(this);
        // Reaching the end of the list requests the next page if the server reported one;
        // otherwise it ends any refresh animation, shows a toast and hides the footers. The toast
        // appears again each time the end is reached.
        ptDynamicHot.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(dynamicHostHasNext){
                    getHotDynamic(false);
                }else{
                    ptDynamicHot.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });

        ptDynamicFriends.setOnRefreshListener(this);
        ptDynamicFriends.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(dynamicFriendsHasNext){
                    getFriendsDynamic(false);
                }else{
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
                if(dynamicAllHasNext){
                    getAllDynamic(false);
                }else{
                    ptDynamicAll.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });

        // getRefreshableView returns the inner ListView, which takes the footer, adapter and item
        // click listener.
        lvDynamicHot=ptDynamicHot.getRefreshableView();
        lvDynamicFriends=ptDynamicFriends.getRefreshableView();
        lvDynamicAll=ptDynamicAll.getRefreshableView();

        mFootView = View.inflate(context, R.layout.listview_footer_layout, null);
        mFootViewFriends = View.inflate(context, R.layout.listview_footer_layout, null);
        mFootViewAll = View.inflate(context, R.layout.listview_footer_layout, null);
        // Each list gets its own footer view, and showFooterView and dismissFooterView
        // affect all three. Passing false makes the footer
        // non-selectable.
        lvDynamicHot.addFooterView(mFootView, null, false);
        lvDynamicFriends.addFooterView(mFootViewFriends, null, false);
        lvDynamicAll.addFooterView(mFootViewAll, null, false);

        rgDynamicType = (RadioGroup) findViewById(R.id.rgDynamicType);
        rgDynamicType.setOnCheckedChangeListener(this);

        vp_dynamic = (GustureControlViewPager) findViewById(R.id.vp_dynamic);

        publishTopicBtn= (ImageView) findViewById(R.id.publishTopicBtn);
        publishTopicBtn.setOnClickListener(this);

        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);


        // The input bar starts hidden; only showCommentInput makes it visible.
        vgInput = (ViewGroup) findViewById(R.id.vgInput);
        vgInput.setVisibility(View.GONE);
        mEditTextContent= (EditText) findViewById(R.id.et_sendmessage);
        btn_camera= (Button) findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        btn_link= (Button) findViewById(R.id.btn_link);
        btn_send= (ImageView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        facechooseLayout= (RelativeLayout) findViewById(R.id.ll_facechoose);
        showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
        btn_camera.setOnClickListener(this);
        btn_link.setOnClickListener(this);
        photoPathList = new ArrayList<>();

        // Page views are added when the pager instantiates them, and instantiateItem starts the
        // first load of an empty page.
        pagerAdater = new MyViewPagerAdater();
        vp_dynamic.setAdapter(pagerAdater);
        vp_dynamic.setOffscreenPageLimit(0);

        // Checks the hot button so the radio state matches page 0. onCheckedChanged fires but
        // changes nothing, because the pager is already on page 0.
        rgDynamicType.check(R.id.rbDynamicHot);

        // Every adapter gets this activity as its OnItemCommentListener, so comment taps in any
        // list reach showCommentInput.
        dynamicHotAdapter=new DynamicAdapter(context,dynamicHostList,this,1);
        dynamicFriendsAdapter=new DynamicAdapter(context,dynamicFirendsList,this,1);
        dynamicAllAdapter=new DynamicAdapter(context,dynamicAllList,this,1);

        lvDynamicHot.setAdapter(dynamicHotAdapter);
        lvDynamicFriends.setAdapter(dynamicFriendsAdapter);
        lvDynamicAll.setAdapter(dynamicAllAdapter);

        lvDynamicHot.setOnItemClickListener(this);
        lvDynamicFriends.setOnItemClickListener(this);
        lvDynamicAll.setOnItemClickListener(this);

        // Unregistering a receiver that is not registered throws, and the exception is swallowed.
        // This removes any earlier registration so the receiver is not registered twice.
        try{
            unregisterReceiver(receiver);
        }catch (Exception e){}
        // Carries @-names that the receiver inserts into the comment input.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        registerReceiver(receiver, filter);

        initReceiver();

    }

    /**
     * Reads the checked id from the group rather than the argument. Choosing the friends tab still
     * switches to page 1 when no user is logged in, and then opens the login screen.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rbDynamicHot:
                if (vp_dynamic.getCurrentItem() != 0) {
                    vp_dynamic.setCurrentItem(0);
                }
                break;
            case R.id.rbDaynamicFriends:
                if(vp_dynamic.getCurrentItem()!=1){
                    vp_dynamic.setCurrentItem(1);
                }
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(context);

                }
                break;
            case R.id.rbDaynamicAll:
                if(vp_dynamic.getCurrentItem()!=2){
                    vp_dynamic.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a page index to that list's refresh. Values above 2 become 2, and a negative index
     * matches no case and loads nothing.
     */
    public void getData(int Viewpage) {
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
            default:
                break;
        }

    }

    /**
     * Paging state. The hot tab pages with the counter start and sends hotMaxId, which is only ever
     * reset to 0. The friends and all tabs send the id of the last item they received (friendsMaxId,
     * allMaxId). type is rewritten before every request: 1 hot, 2 friends, 0 all. offset is the page
     * size. start is shared by all three requests, but only a hot success increments it and only a
     * hot refresh resets it.
     */
    int friendsMaxId = 0;
    int allMaxId = 0;
    int hotMaxId = 0;
    int offset = 10;
    int start = 0;
    int type = 0;

    /**
     * Loads the hot list. A refresh resets start and hotMaxId to 0; a load-more reuses start,
     * which the previous successful page with next == 1 incremented. For example, after a refresh
     * whose reply has next == 1, start is 1, so the next load-more sends start 1.
     */
    public void getHotDynamic(final boolean isRefresh) {
        if (isRefresh) {
            start = 0;
            hotMaxId=0;
        }
        type = 1;
        // A refresh is sent even when a request is already in flight; a load-more is not.
        if(!dynamicHostRefreing || isRefresh) {
            // On a refresh, the cached first page is bound before the request so the list is not
            // empty while it loads; on a load-more this call does nothing.
            setDataFromCache(dynamicHotAdapter,isRefresh);
            dynamicHostRefreing=true;
            DynamicService.getInstance().getData(this, soltelorApplication.getInstance().getUid(), hotMaxId, offset, start, type, new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {
                    dynamicHostRefreing=false;
                    dismissFooterView();
                    dismissLoadingDialog();
                    ptDynamicHot.onRefreshComplete();
                }

                @Override
                public void onLoadingStart() {
                    // The dialog is shown only while the list has no items; otherwise only the
                    // footer spinner signals loading.
                    if (dynamicHostList != null && dynamicHostList.isEmpty()) {
                        showLoadingDialog();
                    }
                    showFooterView();
                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    // Nothing changes unless the HTTP status is 200, the parsed code is
                    // CODE_SUCCESS and the page has at least one item. An empty page therefore
                    // leaves hasNext and start unchanged.
                    if (statusCode == 200) {
                        LogUtils.d("---->hot res:" + response);
                        DynamicBean bean;

                        bean = DynamicService.getInstance().processData(response);
                        if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                            if (bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                                dynamicHotAdapter.bindData(bean.getResult().getList(), isRefresh);
                                // Only a successful non-empty refresh overwrites this cache key,
                                // so the cache holds the first page.
                                if (isRefresh)
                                DynamicService.getInstance().setChacheDataToSharePreference(DynamicListActivity.this, SoltelorCacheKey.CACHE_DYNAMIC_HOT, response);
                                // start advances only when the server says another page exists.
                                if(bean.getResult().getNext()==1) {
                                    dynamicHostHasNext = true;
                                    start++;
                                }else {
                                    dynamicHostHasNext = false;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    // On a failed refresh the cached first page is bound again; a failed load-more
                    // leaves the list as it is.
                    setDataFromCache(dynamicHotAdapter,isRefresh);
                }

                @Override
                public void onLoadingFinish() {
                    // Stops the refresh animation, hides footers and dialog, and clears the
                    // in-flight flag so the next load-more can be sent.
                    ptDynamicHot.onRefreshComplete();
                    dismissFooterView();
                    dismissLoadingDialog();
                    dynamicHostRefreing = false;
                }
            });
        }
    }

    /**
     * Loads the friends list, which requires a logged-in user; without one the login screen opens
     * and no state changes. It sends friendsMaxId as the cursor and the shared start without
     * resetting it.
     */
    public void getFriendsDynamic(final boolean isRefresh) {
        // This check runs before the cursor reset, so a refresh attempted while logged out keeps
        // the old friendsMaxId.
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(context);
            return;
        }
        if (isRefresh) {
            friendsMaxId = 0;
        }
        type = 2;
        // Same gate as the hot list: load-more is dropped while a request is in flight, refresh is
        // not.
        if(!dynamicFriendsRefreing || isRefresh) {
            setDataFromCache(dynamicFriendsAdapter,isRefresh);
            dynamicFriendsRefreing=true;
            DynamicService.getInstance().getData(this, soltelorApplication.getInstance().getUid(), friendsMaxId, offset, start, type, new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {
                    dynamicFriendsRefreing=false;
                    ptDynamicFriends.onRefreshComplete();
                    dismissLoadingDialog();
                    dismissFooterView();
                }

                @Override
                public void onLoadingStart() {
                    if (dynamicFirendsList != null && dynamicFirendsList.isEmpty()) {
                        showLoadingDialog();
                    }
                    showFooterView();
                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200) {
                        LogUtils.d("---->friends res:" + response);
                        DynamicBean bean = null;

                        bean = DynamicService.getInstance().processData(response);
                        if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                            // Only a non-empty page updates the adapter, the cache and the cursor.
                            if (bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                                dynamicFriendsAdapter.bindData(bean.getResult().getList(), isRefresh);
                                if (isRefresh)
                                DynamicService.getInstance().setChacheDataToSharePreference(DynamicListActivity.this, SoltelorCacheKey.CACHE_DYNAMIC_FRIENDS, response);
                                if(bean.getResult().getNext()==1) {
                                    dynamicFriendsHasNext = true;
                                    // The cursor is the id of the last item in this page. For
                                    // example, if the page ends with id 5230, the next load-more
                                    // sends friendsMaxId = 5230.
                                    friendsMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                                }else {
                                    dynamicFriendsHasNext = false;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    // Rebinds the cached first page on a failed refresh only.
                    setDataFromCache(dynamicFriendsAdapter,isRefresh);
                }

                @Override
                public void onLoadingFinish() {
                    ptDynamicFriends.onRefreshComplete();
                    dismissLoadingDialog();
                    dismissFooterView();
                    dynamicFriendsRefreing = false;
                }
            });
        }
    }

    /**
     * Loads the all list with allMaxId as the cursor and type 0. It does not check login, and it
     * sends the shared start without changing it.
     */
    public void getAllDynamic(final boolean isRefresh) {
        if (isRefresh) {
            allMaxId = 0;
        }
        type = 0;
        // Same in-flight gate as the other two lists.
        if(!dynamicAllRefreing || isRefresh) {
            setDataFromCache(dynamicAllAdapter,isRefresh);
            dynamicAllRefreing=true;
            DynamicService.getInstance().getData(this, soltelorApplication.getInstance().getUid(), allMaxId, offset, start, type, new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {
                    dynamicAllRefreing=false;
                    dismissLoadingDialog();
                    ptDynamicAll.onRefreshComplete();
                    dismissFooterView();
                }

                @Override
                public void onLoadingStart() {
                    if (dynamicAllList != null && dynamicAllList.isEmpty()) {
                        showLoadingDialog();
                    }
                    showFooterView();
                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200) {
                        LogUtils.d("---->all res:" + response);
                        DynamicBean bean = null;
                            bean = DynamicService.getInstance().processData(response);
                            if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                                if (bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                                    dynamicAllAdapter.bindData(bean.getResult().getList(), isRefresh);
                                    if (isRefresh)
                                    DynamicService.getInstance().setChacheDataToSharePreference(DynamicListActivity.this, SoltelorCacheKey.CACHE_DYNAMIC_ALL, response);
                                    if(bean.getResult().getNext()==1) {
                                        // As for friends, the cursor becomes the id of the last
                                        // item of this page, and it changes only when next == 1.
                                        allMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                                        dynamicAllHasNext = true;
                                    }else {
                                        dynamicAllHasNext =false;
                                    }
                                }
                            }
                    }
                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    setDataFromCache(dynamicAllAdapter,isRefresh);
                }

                @Override
                public void onLoadingFinish() {
                    dismissLoadingDialog();
                    dismissFooterView();
                    ptDynamicAll.onRefreshComplete();
                    dynamicAllRefreing=false;
                }
            });
        }
    }

    /**
     * Binds the cached first page of the list the adapter belongs to, only for a refresh. An
     * adapter that is none of the three matches no key, so json stays null and nothing is bound.
     */
    public void setDataFromCache(DynamicAdapter adapter,boolean isRefresh){
        if(isRefresh){
            JSONObject json=null;
            // Adapters are compared by identity to select the cache key that the same list's
            // refresh writes.
            if(adapter==dynamicHotAdapter)
                json= DynamicService.getInstance().getChacheDataFromSharePreference(this,SoltelorCacheKey.CACHE_DYNAMIC_HOT);
            else if(adapter==dynamicFriendsAdapter)
                json= DynamicService.getInstance().getChacheDataFromSharePreference(this,SoltelorCacheKey.CACHE_DYNAMIC_FRIENDS);
            else if(adapter==dynamicAllAdapter)
                json= DynamicService.getInstance().getChacheDataFromSharePreference(this,SoltelorCacheKey.CACHE_DYNAMIC_ALL);
            if(json!=null){
                // The cached JSONObject is turned back into text and parsed to DynamicBean. The
                // same code and non-empty list checks as a network reply apply before it is bound.
                DynamicBean bean= FastJsonUitls.parseJsonToBean(json+"", DynamicBean.class);
                if(bean!=null&&bean.getCode()==SoltelorResponceCode.CODE_SUCCESS.value){
                    if(bean.getResult()!=null&&bean.getResult().getList()!=null&&bean.getResult().getList().size()>0)
                    adapter.bindData(bean.getResult().getList(),isRefresh);
                }
            }
        }
    }
    /**
     * 刷新对应的列表
     *
     * @param refreshView 触发刷新的列表
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pulled view is matched by identity, and only that list's cursor is reset before its
        // refresh.
        if(refreshView==ptDynamicHot){
            start=0;
            getHotDynamic(true);
        }else if(refreshView==ptDynamicFriends){
            friendsMaxId=0;
            getFriendsDynamic(true);
        }else if(refreshView==ptDynamicAll){
            allMaxId=0;
            getAllDynamic(true);
        }
    }

    /**
     * Hides the face panel, the picture strip and the soft keyboard together.
     */
    private void hideKeyboard() {
        FaceRelativeLayout selectFaceHelper = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        selectFaceHelper.hideFaceView();
        showPicLayout.setVisibility(View.GONE);
        SystemUtils.hideSoftKeyBoard(this, mEditTextContent);
    }

    /**
     * Clicks on btn_camera reach this method but match no case, so they do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.FaceRelativeLayout:
                //触摸输入表情的时候需要隐藏表情面板和键盘
                hideKeyboard();
                break;
            // Closes the picture and face panels before opening the @-selection screen. Names
            // delivered by the AT_SELECTED broadcast are inserted into the input by the receiver.
            case R.id.btn_link:
                showPicLayout.setVisibility(View.GONE);
                facechooseLayout.setVisibility(View.GONE);
                AtSelectActivity.lauchSelf(this,0);
                break;
            case R.id.btn_send:
                commentDynamic(mEditTextContent);
                break;
            // Opens the post screen only when checkUserHasNickname returns true.
            case R.id.publishTopicBtn:
                if(MainActivity.checkUserHasNickname(this)){
                    SendTrendActivity.launchToTrend(this,0);
                }

                break;
        }
    }


    /**
     * Posts the text as a comment on the item whose id is in rid. rid is set by showCommentInput
     * and stays 0 until an item has been picked.
     */
    private void commentDynamic(final EditText mEditTextContent) {
        DynamicService.getInstance().commentDynamic(this,rid, mEditTextContent,new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                showToast(R.string.net_error);
            }

            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    if (response != null) {
                        LogUtils.d("----->res:" + response);
                    }
                    mEditTextContent.setText("");
                    showToast("评论成功!");
                    // After a successful post the item picked in showCommentInput is updated in
                    // place and its adapter redrawn, so rcount grows by one without a reload. For
                    // example, an item with rcount 4 shows 5.
                    if(tagetItem!=null){
                        tagetItem.setIsPraise(1);
                        tagetItem.setRcount(tagetItem.getRcount()+1);
                        tagetAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                showToast("评论失败!请稍后重试");
            }

            @Override
            public void onLoadingFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Id of the item the next comment is posted to. It keeps its previous value when
     * showCommentInput gets an item that is not a DynamicItem.
     */
    public int rid;

    /**
     * Does nothing when isComment is false. Otherwise it shows and focuses the input and records
     * the item, its id and its adapter as the comment target.
     */
    @Override
    public void showCommentInput(boolean isComment, BaseAdapter adapter, int position,View v) {
        if(isComment) {
            vgInput.setVisibility(View.VISIBLE);
            mEditTextContent.requestFocus();
            if (adapter.getItem(position) instanceof DynamicBean.DynamicItem) {
                DynamicBean.DynamicItem info = (DynamicBean.DynamicItem) adapter.getItem(position);
                if(info==null)return;
                rid = info.getId();
                tagetItem=info;
                tagetAdapter=adapter;
            }
            LogUtils.d("----->rid:" + rid);
            // The keyboard is requested 100 ms later through refreshUi, after the input bar has
            // been made visible and focused.
            refreshUi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.showSoftKeyBoard(DynamicListActivity.this);
                }
            }, 100);
            mEditTextContent.setHint("评论");
        }

    }

    /**
     * Because the lists have footers, getAdapter returns the wrapping adapter, so the position
     * already counts extra rows. A null item or one with id 0 opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DynamicBean.DynamicItem item= (DynamicBean.DynamicItem) adapterView.getAdapter().getItem(i);
        if(item!=null&&item.getId()!=0)
            TrendsDetail3Activity.LaunchDetails(DynamicListActivity.this,item);
    }

    /**
     * Hands the three pre-inflated page views to the pager. Each view serves as its own page key,
     * and the first load of a page starts when the page is instantiated.
     */
    class MyViewPagerAdater extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViewList.size();
        }

        /**
         * Adds the stored view and loads the page only while its list is empty. The friends page
         * loads only for a logged-in user; otherwise it stays empty until a login_success
         * broadcast refreshes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViewList.get(position));
            if (position == 0 && dynamicHostList != null && dynamicHostList.size() == 0) {
                getData(position);
            } else if (position == 1 && dynamicFirendsList != null && dynamicFirendsList.size() == 0) {
                if(soltelorApplication.getInstance().isLogin())
                getData(position);
            } else if(position==2&& dynamicAllList!=null&&dynamicAllList.size()==0){
                getData(position);
            }
            return pageViewList.get(position);
        }

        /**
         * instantiateItem returns the view itself, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Only detaches the view; it stays in pageViewList with its data for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Both unregister calls swallow the exception thrown for a receiver that is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null){
            try{unregisterReceiver(mBroadcastReceiver);}catch (Exception e){}
        }
        try{unregisterReceiver(receiver);}catch (Exception e){}
    }

    /**
     * Inserts @-names into the comment input when the AT_SELECTED action arrives; other actions
     * are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                switch (intent.getAction()) {
                    case "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED":
                        // The array extra dataList is preferred; each non-empty entry is inserted
                        // in order. Only when it is absent is the single data extra used.
                        if (intent.getStringArrayExtra("dataList") != null) {
                            String dataStr[] = intent.getStringArrayExtra("dataList");
                            for (int i = 0; i < dataStr.length; i++) {
                                if (!TextUtils.isEmpty(dataStr[i])) {
                                    StringUtil.insertAtToEditText(dataStr[i], mEditTextContent);
                                }
                            }

                        } else {
                            if (!TextUtils.isEmpty(intent.getStringExtra("data")))
                                StringUtil.insertAtToEditText(intent.getStringExtra("data"), mEditTextContent);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * Refreshes the friends list on login_success and the all list on send_trend_success.
     * login_out is also registered but matches neither branch, so it changes nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")){
                getFriendsDynamic(true);
            }else if (action.equals("send_trend_success")){
                getAllDynamic(true);
            }

        }
    };

    /**
     * Registers the login and post receiver; the unregister first removes any earlier registration
     * so it is not registered twice.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success");
        filter.addAction("login_out");// 退出登陆
        filter.addAction("send_trend_success");// 发送话题成功
        //注册广播
        try{unregisterReceiver(mBroadcastReceiver);}catch (Exception e){}
        // Registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Shows the spinner and hides the failure view. This applies to the footers of all three
     * lists.
     */
    protected void showFooterView() {
        for (View footView : new View[]{mFootView, mFootViewFriends, mFootViewAll}) {
            footView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
        }
    }

    /**
     * Hides both the spinner and the failure view on all three footers, whichever list finished
     * loading.
     */
    protected void dismissFooterView() {
        for (View footView : new View[]{mFootView, mFootViewFriends, mFootViewAll}) {
            View progressbar = footView.findViewById(R.id.loading_progressbar);
            progressbar.setVisibility(View.GONE);

            footView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
        }
    }

}
