/*
 * Shows the signed-in user's own dynamic items in a pull-to-refresh list and lets the user comment
 * on one through a bottom input panel with a smiley picker and @-mention selection. onCreate wires
 * the views, loads the first page and registers a broadcast receiver. getTrendList pages through
 * DynamicService, sharing the fields userDynamicIsRefreshing, userDynamicMaxId and
 * userDynamicHasNext with the pull and last-item callbacks. The adapter calls showCommentInput,
 * which records rid, tagetItem and tagetAdapter; the send button then posts the comment for rid
 * and raises that item's reply count on success.
 */
package com.soltelor.app.control.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.dynamic.DynamicBean.DynamicItem;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.onHideMainTabListener;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人动态历史展示列表.
 */
public class PersonDynamicActivity extends BaseActivity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener, OnItemCommentListener {

    /**
     * The activity itself, used as the Context for the adapter, the service calls and toasts,
     * including inside anonymous callbacks where this means something else.
     */
    private Context mContext = this;

    /**
     * Bottom comment panel (social_panel), hidden at start; onBackPressed checks its visibility to
     * decide whether Back closes the panel or the activity.
     */
    RelativeLayout mContainerGroup;

    /* 评论内容输入 */
    private EditText mContent;

    /** 表情选择 */
    private SmileyPicker mSmiley = null;

    /** 提供增加头部和脚部功能 */
    private ListView lvContainer = null;

    /** 动态列表适配器 */
    private DynamicAdapter mDynamicAdapter = null;

    /**
     * Starting list handed to DynamicAdapter at construction; later pages reach the adapter
     * through bindData, not through this field.
     */
    private List<DynamicItem> allUserDynamicList = new ArrayList<DynamicItem>();

    onHideMainTabListener mHideMainTabListener = null;

    // 个人历史动态
    private int userDynamicMaxId = 0;

    /**
     * True from onLoadingStart until onLoadingFinish or onLoadingNoNetWork; it blocks a second
     * load-more while one is in flight, but a fresh load ignores it.
     */
    public boolean userDynamicIsRefreshing = false;

    /**
     * Starts true so the first time the list end is reached a next page is requested; afterwards
     * it mirrors the server's next flag (1 means more).
     */
    public boolean userDynamicHasNext = true;

    /**
     * Footer row holding a progress bar and a failure view; it is only made visible while a
     * load-more request (not a fresh load) is running.
     */
    View mFootView;

    // 动态下拉刷新PullToRefeshListView控件
    private PullToRefreshListView pt_dynamic;

    /**
     * Starts the screen with no extras, since the list always belongs to the application's current
     * uid.
     */
    public static void lauch(Context context) {
        Intent intent = new Intent(context, PersonDynamicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListView must run before getTrendList, because the load callbacks
        // touch pt_dynamic, mFootView and mDynamicAdapter.
        setContentView(R.layout.activity_person_dynamic);
        initView();
        initListView();
        getTrendList(true);
        initReceiver();
    }

    /**
     * Binds the comment panel controls; the panel and the smiley picker both start hidden until an
     * item asks for the comment input.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mContainerGroup = (RelativeLayout) findViewById(R.id.social_panel);
        mContent = (EditText) findViewById(R.id.comment_content);
        mSmiley = (SmileyPicker) findViewById(R.id.smiley_picker);
        mSmiley.setEditText(this, mContent);
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text box closes the smiley picker so the keyboard can take its
                // place; returning false lets the EditText still handle the touch for focus and
                // cursor.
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
    }

    /* 初始化控件 */
    private void initListView() {
        // Sets this activity as item-click, pull-to-refresh and last-item listener, then takes the
        // inner ListView to add the footer and adapter.
        pt_dynamic = (PullToRefreshListView) findViewById(R.id.pt_dynamic);
        pt_dynamic.setOnItemClickListener(this);
        pt_dynamic.setOnRefreshListener(this);
        pt_dynamic.setOnLastItemVisibleListener(this);
        lvContainer = pt_dynamic.getRefreshableView();

        // 监听滚动
        pt_dynamic.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view
                    , int firstVisibleItem
                    , int visibleItemCount
                    , int totalItemCount) {
                // Once the first visible row index is past 5, the back-to-top popup from
                // BaseActivity is shown; scrolling back to row 5 or above hides it again. This
                // runs on every scroll event.
                if (firstVisibleItem > 5) {
                    showBackFirstPop(PersonDynamicActivity.this
                            , lvContainer
                            , View.inflate(PersonDynamicActivity.this, R.layout.comm_backfirstpop_layout, null)
                            , lvContainer);
                } else {
                    hiddenBackFirstPop();
                }
            }
        });

        // 添加脚部视图
        mFootView = LayoutInflater.from(mContext).inflate(
                R.layout.listview_footer_layout, null);
        // The footer is added before setAdapter, as older ListView versions require; it then
        // counts as a list position after the data rows, which onItemClick has to exclude.
        lvContainer.addFooterView(mFootView);
        dismissFooterView();// 先隐藏脚部

        // Passing this as the comment listener is what routes the adapter's comment actions to
        // showCommentInput.
        mDynamicAdapter = new DynamicAdapter(mContext, allUserDynamicList,
                this, 0);
        lvContainer.setAdapter(mDynamicAdapter);
    }

    /**
     * Unregisters first so calling this again from the @ button never registers the receiver
     * twice; unregisterReceiver throws IllegalArgumentException when the receiver is not
     * registered, which the empty catch absorbs.
     */
    private void initReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
            filter.addAction("delete_trend_success");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the spinner and hides the failure view in the footer; called only from onLoadingStart
     * of a load-more.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar)
                .setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Hides both footer children, leaving an empty footer row; used at setup and after every load
     * finishes.
     */
    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Closes the comment panel and the smiley picker; the keyboard is hidden 300 ms later through
     * refreshUi, giving the panel time to go first. clear decides whether typed text is kept.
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
        if (clear)
            mContent.setText("");

    }

    /**
     * Adapter that owned the item chosen for commenting; set in showCommentInput and notified
     * after a successful comment so the new count is drawn.
     */
    private BaseAdapter tagetAdapter; // 点中内容的Adapter

    /**
     * Item chosen for commenting; its reply count is raised locally on success instead of
     * reloading the list. It keeps the last chosen item until another is chosen.
     */
    private DynamicItem tagetItem; // 点中的item

    // 显示表情选择面板
    private void showSmileyPicker(boolean showAnimation) {
        // The animation flag comes from whether the keyboard is up, so the picker animates in only
        // when it replaces a visible keyboard.
        mSmiley.show(this, showAnimation);
    }

    // 隐藏表情选择面板
    public void hideSmileyPicker(boolean showKeyBoard) {
        // Does nothing when the picker is already hidden. With showKeyBoard the picker gives way
        // to the keyboard on mContent; without it the panel height is released because no keyboard
        // will take the space.
        if (mSmiley.isShown()) {
            if (showKeyBoard) {
                // 隐藏表情选择面板，同时弹出软键盘
                mSmiley.hide(this);
                SmileyPickerUtility.showKeyBoard(mContent);
                mContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            } else {
                mSmiley.hide(this);
                // 如果没有软键盘弹出，直接把container的高度置为wrap content
                unlockContainerHeightDelayed();
            }
        }
    }

    /** Unlock the container height that was fixed after SoftKeyboard shown */
    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) mContainerGroup.getLayoutParams()).weight = 0.0F;
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, smiley toggle, @ selection and send buttons of this screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.smiley:
                // The smiley picker is only offered on API level 13 and above; older systems get a
                // toast instead.
                if (android.os.Build.VERSION.SDK_INT <= 12) {
                    Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
                } else {
                    if (mSmiley.isShown()) {
                        hideSmileyPicker(true);
                    } else {
                        showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
                    }
                }
                break;
            case R.id.social_at:
                // Re-registers the receiver before opening the @ picker so its selection broadcast
                // reaches this activity and is inserted into mContent.
                initReceiver();
                AtSelectActivity.lauchSelf(this, 0);
                break;
            case R.id.ivSendComment:

                // Posts the text for rid, the id stored by the last showCommentInput call; if no
                // item was ever chosen rid is still 0.
                DynamicService.getInstance().commentDynamic(mContext, rid, mContent, new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingNoNetWork() {

                    }

                    @Override
                    public void onLoadingStart() {

                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        // Only status 200 counts as success; e.g. an item showing 4 replies is set
                        // to 5 and the adapter redrawn, without a server reload.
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
                    public void onLoadingFailure(int statusCode, Throwable error, JSONObject response) {
                        Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingFinish() {

                    }
                });
                // The panel closes right away, before any response, and keeps its text (false);
                // the text is cleared only in the success callback, so a failed comment stays in
                // the box for another try.
                hideCommentInput(false);

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include ListView header rows, so the data index is position minus the header
        // count. With 1 header and 10 items, positions 1 to 10 open details, while position 11
        // (the footer) gives 11 - 1 = 10, which is not below 10 and is ignored.
        if ((position - lvContainer.getHeaderViewsCount()) < mDynamicAdapter.getCount()
                && position >= lvContainer.getHeaderViewsCount()) {
            // The parent's adapter is the header-wrapping one, so the raw position is passed to it
            // unchanged.
            DynamicItem item = (DynamicItem) parent.getAdapter().getItem(position);
            // Items with id 0 are not opened in the detail screen.
            if (item != null && item.getId() != 0) {
                TrendsDetail3Activity.LaunchDetails(mContext, item);
            }
        }
    }

    /**
     * Id of the item the next sent comment is for; written by showCommentInput, read by the send
     * button.
     */
    public int rid;

    @Override
    public void showCommentInput(boolean isComment, BaseAdapter adapter, int position, View mCommentBox) {
        // isComment true opens the panel, focuses the input and brings up the keyboard after 300
        // ms; false closes the panel and the picker.
        if (isComment) {
            mContainerGroup.setVisibility(View.VISIBLE);
            mContent.requestFocus();
            if (mHideMainTabListener != null)
                mHideMainTabListener.hideMainTab();
            refreshUi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard();
                }
            }, 300);
            // The target is recorded only when the adapter item is a DynamicItem; a null item
            // returns before the hint is set, leaving the previous target in place.
            if (adapter.getItem(position) instanceof DynamicItem) {
                DynamicItem item = (DynamicItem) adapter.getItem(position);
                if (item == null)
                    return;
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

    @Override
    public void onLastItemVisible() {
        // Nothing happens while the list is empty, so an empty first load never triggers paging or
        // the end-of-list toast.
        if (mDynamicAdapter.getCount() > 0) {
            if (userDynamicHasNext) {
                getTrendList(false);
            } else {
                Toast.makeText(mContext, "没有更多啦", Toast.LENGTH_SHORT).show();
                // Ends the refresh indicator even though no request was made, since this path
                // starts no load.
                pt_dynamic.onRefreshComplete();
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Resetting the max id to 0 makes the next request start again from the first page.
        userDynamicMaxId = 0;
        LogUtils.d("---下拉刷新");
        getTrendList(true);

    }

    private void getTrendList(final boolean fresh) {
        // A load-more is skipped while another load is running, but a fresh load always goes
        // ahead, so a pull refresh can overlap a pending load-more.
        if (!userDynamicIsRefreshing || fresh) {
            DynamicService
                    .getInstance()
                    .getUserDynamic(mContext,
                            soltelorApplication.getInstance().getUid(),
                            soltelorApplication.getInstance().getUid(),
                            userDynamicMaxId, new NetUtils.ILoadingListener() {

                                @Override
                                public void onLoadingNoNetWork() {
                                    // Without network onLoadingFinish may not arrive, so the flag,
                                    // refresh indicator and dialog are reset here too.
                                    userDynamicIsRefreshing = false;
                                    pt_dynamic.onRefreshComplete();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onLoadingStart() {
                                    userDynamicIsRefreshing = true;
                                    // The footer spinner is shown only for load-more; a fresh load
                                    // relies on the pull indicator and the loading dialog.
                                    if (!fresh) {
                                        showFooterView();
                                    }
                                    showLoadingDialog();
                                }

                                @Override
                                public void onLoadingSuccess(int statusCode,
                                                             JSONObject content) {
                                    // Only HTTP 200 with a parsed bean whose code is CODE_SUCCESS
                                    // and a non-empty list changes the data; any other reply
                                    // leaves the list, max id and next flag as they were.
                                    if (statusCode == 200) {
                                        if (content != null) {
                                            LogUtils.d("---->user all daynamic res:" + content);
                                            DynamicBean allUserDynamicRes = DynamicService
                                                    .getInstance().processData(
                                                            content);
                                            if (allUserDynamicRes != null
                                                    && allUserDynamicRes
                                                    .getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                                                if (allUserDynamicRes
                                                                .getResult() != null
                                                        && allUserDynamicRes
                                                                .getResult()
                                                                .getList() != null
                                                        && allUserDynamicRes
                                                                .getResult()
                                                                .getList()
                                                                .size() > 0) {
                                                    // The page goes to bindData together with fresh,
                                                    // which the adapter receives to tell a reload from
                                                    // an appended page.
                                                    mDynamicAdapter.bindData(
                                                            allUserDynamicRes
                                                                    .getResult()
                                                                    .getList(),
                                                            fresh);
                                                    // When the server reports more pages, the last
                                                    // item's id becomes the next cursor; e.g. a page
                                                    // with ids 90, 85, 80 makes the next request use 80.
                                                    if (allUserDynamicRes
                                                            .getResult()
                                                            .getNext() == 1) {
                                                        userDynamicMaxId = allUserDynamicRes
                                                                .getResult()
                                                                .getList()
                                                                .get(allUserDynamicRes
                                                                        .getResult()
                                                                        .getList()
                                                                        .size() - 1)
                                                                .getId();
                                                        userDynamicHasNext = true;
                                                    } else {
                                                        userDynamicHasNext = false;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                                // Failure does no cleanup here; the flag, indicator, dialog and
                                // footer are reset in onLoadingFinish.
                                @Override
                                public void onLoadingFailure(int statusCode,
                                                             Throwable error, JSONObject content) {

                                }

                                @Override
                                public void onLoadingFinish() {
                                    // Runs after success or failure, releasing the in-flight flag
                                    // so the next last-item event can load again.
                                    userDynamicIsRefreshing = false;
                                    pt_dynamic.onRefreshComplete();
                                    dismissLoadingDialog();
                                    dismissFooterView();// 隐藏脚部
                                }
                            });
        }

    }

    /**
     * Receives the @ selection, which is inserted as a link into mContent, and the delete notice,
     * which reloads the list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
                StringUtil.addTextLinkAt(intent, mContent);
            } else if ("delete_trend_success".equals(intent.getAction())) {
                // Like onRefresh, the reload starts again from the first page.
                userDynamicMaxId = 0;
                // Like onRefresh, the reload starts again from the first page.
                getTrendList(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With the comment panel open, Back only closes it; otherwise the activity finishes as
        // usual.
        if (mContainerGroup.getVisibility() == View.VISIBLE) {
            hideCommentInput(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the loading dialog dismissed so neither outlives the
        // activity; the catch absorbs the error when the receiver is not registered.
        super.onDestroy();
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        dismissLoadingDialog();
    }
}
