/*
 * Shows the signed-in user's team page: a team name bar, a notice strip that opens a popup, a
 * message badge, and a pull-to-refresh list of team posts under a header of shortcut buttons.
 * onCreateView builds the views once, caches the root and starts the notice and post loads.
 * CheckGroupInfo re-reads the user's profile from the server, copies the team id and related
 * fields into the application's account object, and calls updateView, which reloads the notice and
 * posts for a logged-in user. Posts are paged with groupDynamicMaxId as a cursor and
 * groupDynamicIsRefreshing as a guard against overlapping requests, and dynamicAllList is the
 * shared store the inner adapter draws from. A broadcast receiver registered from initView and
 * removed in onDestroy resets paging and reloads on login, logout and team membership events, and
 * it also redraws the message badge.
 */
package com.soltelor.app.control.fragment.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.iinterface.common.OnCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.dynamic.DynamicBean.DynamicItem;
import com.soltelor.app.model.data.group.GroupNoticeBean;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.task.WeekRecordRankRes;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.ui.ActivityGroupManager;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.ActivityGroupWeightlossRecord;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.PopupGroupNotice;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.UmengUtil;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.floatingactionbutton.FloatingActionButton;
import com.soltelor.app.view.opensourceview.floatingactionbutton.ShowHideOnScroll;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户所在团队页面
 */
public class UserGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener, OnItemClickListener, OnClickListener {

    /**
     * Arrow beside the notice title; onClick points it up when the notice popup opens, and the
     * popup's dismiss listener points it down again.
     */
    private ImageView group_notice_arrow;
    /**
     * Filled by getGroupNotice with the notice label, followed by the notice text when the server
     * returns one.
     */
    private TextView group_notice_title;
    /**
     * Tapping this bar opens the notice popup in onClick.
     */
    private RelativeLayout rl_rootview;

    /**
     * List header holding the weight list, sign-in, activity and team-data buttons; initListView
     * adds it as a non-selectable header.
     */
    private LinearLayout headerView;
    /**
     * Ranking block inflated on its own in initView; getRankList sets its visibility from the
     * login state and team id, and fills its avatar row.
     */
    private LinearLayout ll_ranking_List;
    private LinearLayout ll_ranklist_view;
    /**
     * Row of ranking avatars; it is emptied before each ranking response is drawn, so avatars
     * never pile up across reloads.
     */
    private LinearLayout ll_ranking_imgs;
    private LinearLayout ll_signin;
    private ImageView iv_signin_icon;
    /**
     * A new popup is built on every tap of the notice bar; this field only holds the latest one.
     */
    private PopupGroupNotice popupGroupNotice;

    private PullToRefreshListView ptrListView;
    /**
     * List footer whose progress bar is shown only while a next page of posts is loading.
     */
    private View mFootView;
    private FloatingActionButton floatingActionButton;
    /**
     * Message count text; the badge rule clears and hides it whenever none of the four active
     * counters is above zero.
     */
    private TextView mTvMessageCount;
    /**
     * Red dot beside the message icon, driven by the same badge rule in initView and in the
     * receiver.
     */
    private ImageView iv_Message_remind;

    /**
     * Adapter for the post list; it renders dynamicAllList, which the fragment also clears
     * directly.
     */
    private UserGroupDynamicAdapter dynamicAllAdapter;
    /**
     * Reset by ClearUserActivity together with the team post paging fields.
     */
    private boolean dynamicAllRefreing = false;
    int allMaxId = 0;
    int offset = 20;
    int start = 0;
    int type = 0;
    private boolean dynamicAllHasNext = true;

    /**
     * Backing list shared by the adapter and the fragment: setData replaces or appends pages, and
     * ClearUserActivity empties it.
     */
    private List<DynamicItem> dynamicAllList = new ArrayList<DynamicItem>();

    private TextView tv_groupName;


    /**
     * Creates the fragment with an empty arguments bundle; no argument is read back anywhere in
     * this class.
     */
    public static UserGroupFragment newInstance() {
        UserGroupFragment fragment = new UserGroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached root view; because it survives across onCreateView calls, the views, listeners and
     * first loads are set up only once per fragment instance.
     */
    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the page; later calls return the same root with its current
        // content and start no new loads.
        if (layout == null) {
            layout = View.inflate(getActivity(), R.layout.fragment_user_group, null);
            // The loading popup is hidden later by the post load's finish or no-network callback,
            // or by CheckGroupInfo when there is no network.
            showLoadingPopup();
            // initView must run before initListView, because initListView uses the list view,
            // header and footer that initView looks up or inflates.
            initView();

            initListView();
            // Shows the pull-to-refresh indicator; the loaders clear it by calling
            // onRefreshComplete in their finish callbacks.
            ptrListView.setRefreshing();
            getGroupNotice();
            // Loads the first page of posts. For a logged-in user with a team, updateView below
            // asks for the same page again; that second call returns early only if the first has
            // already set groupDynamicIsRefreshing in onLoadingStart.
            getGroupAllTrends(true);


            updateView(true);
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the host activity in initReceiver; the exception is
        // swallowed so that destroying the fragment while the receiver is not registered cannot
        // crash.
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the top bar, notice bar and list views, inflates the header, ranking block and
     * footer, and wires their clicks to this fragment. It then registers the receiver, starts the
     * profile check and draws the message badge from the application's notice counters.
     */
    private void initView() {
        layout.findViewById(R.id.iv_group_info).setOnClickListener(this);
        layout.findViewById(R.id.iv_group_squre).setOnClickListener(this);
        tv_groupName = (TextView) layout.findViewById(R.id.tv_groupName);
        LogUtils.d("----->grouName:  " + soltelorApplication.getInstance().getGroupName());
        // Shows the team name cached in the application; CheckGroupInfo and updateView overwrite
        // it once the server profile arrives.
        tv_groupName.setText("" + soltelorApplication.getInstance().getGroupName());
        rl_rootview = (RelativeLayout) layout.findViewById(R.id.rl_rootview);
        rl_rootview.setOnClickListener(this);
        group_notice_arrow = (ImageView) layout.findViewById(R.id.group_notice_arrow);
        group_notice_title = (TextView) layout.findViewById(R.id.group_notice_title);

        ptrListView = (PullToRefreshListView) layout.findViewById(R.id.ptrDynamic);
        // Inflated with no parent; its child views are looked up and given click listeners below.
        ll_ranking_List = (LinearLayout) View.inflate(getActivity(), R.layout.item_ranklist_view, null);
        headerView = (LinearLayout) (View.inflate(getActivity(), R.layout.user_group_header_view, null));
        headerView.findViewById(R.id.tv_loseWeightList).setOnClickListener(this);
        headerView.findViewById(R.id.tv_signin).setOnClickListener(this);
        headerView.findViewById(R.id.tv_activity).setOnClickListener(this);
        headerView.findViewById(R.id.tv_data).setOnClickListener(this);


        ll_ranklist_view = (LinearLayout) ll_ranking_List.findViewById(R.id.ll_ranklist_view);
        // Inflated here so that initListView can attach it as the list footer.
        mFootView = View.inflate(getActivity(), R.layout.listview_footer_layout, null);
        ll_ranklist_view.setOnClickListener(this);
        ll_ranking_imgs = (LinearLayout) ll_ranking_List.findViewById(R.id.ll_headimg_layout);
        ll_signin = (LinearLayout) ll_ranking_List.findViewById(R.id.ll_signin);
        ll_signin.setOnClickListener(this);
        iv_signin_icon = (ImageView) ll_ranking_List.findViewById(R.id.iv_signin_icon);
        initReceiver();
        // Starts the server profile check with a loading popup; its result arrives later through
        // refreshUi and ends in updateView.
        CheckGroupInfo(true);
        // A view can have only one parent, so the root is detached if it is still attached
        // somewhere else.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }

        //消息刷新
        layout.findViewById(R.id.iv_Message).setOnClickListener(this);
        mTvMessageCount = (TextView) layout.findViewById(R.id.tvMessageCount);
        iv_Message_remind = (ImageView) layout.findViewById(R.id.iv_Message_remind);
        // Badge rule, for example: applyNews 1 with the other three counters at 0 gives
        // activeCount 1 and shows the dot. With all four at 0, the count text is cleared and
        // hidden, and the dot shows only when sysNews is above 0, so sysNews 2 shows it and
        // sysNews 0 hides it.
        int activeCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews + soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
        LogUtils.d("---->activeCount 1 " + activeCount);
        if (activeCount > 0) {
            iv_Message_remind.setVisibility(View.VISIBLE);
        } else {
            mTvMessageCount.setText("");
            mTvMessageCount.setVisibility(View.GONE);
            LogUtils.d("---->message count 1 " + soltelorApplication.sNotice.sysNews);
            if (soltelorApplication.sNotice.sysNews > 0) {
                iv_Message_remind.setVisibility(View.VISIBLE);
            } else {
                iv_Message_remind.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Attaches the header and footer, sets the adapter, and connects the refresh, last-item and
     * item-click callbacks to this fragment.
     */
    private void initListView() {
        ListView lvGroupDynamic = ptrListView.getRefreshableView();
        // The false flag makes the header and footer non-selectable. Adding them before setAdapter
        // matters on older Android releases, which reject header or footer views added after an
        // adapter is set.
        lvGroupDynamic.addHeaderView(headerView, null, false);
        lvGroupDynamic.addFooterView(mFootView, null, false);

        dynamicAllAdapter = new UserGroupDynamicAdapter(getActivity());
        ptrListView.getRefreshableView().setAdapter(dynamicAllAdapter);
        ptrListView.setOnRefreshListener(this);
        ptrListView.setOnLastItemVisibleListener(this);
        ptrListView.setOnItemClickListener(this);
        floatingActionButton = (FloatingActionButton) layout.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(this);
        // Scrolling the list through this touch listener shows or hides the floating post button.
        ptrListView.setOnTouchListener(new ShowHideOnScroll(floatingActionButton));

    }


    /**
     * Subscribes to the app's account, team, message, notice and post broadcasts, all handled in
     * mBroadcastReceiver.
     */
    private void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("login_success");// 登录
        mFilter.addAction("login_out");// 退出登录
        mFilter.addAction("join_group_success");//加入群
        mFilter.addAction("exit_group_success");//退出群
        mFilter.addAction("close_group_success");
        mFilter.addAction("create_group_success");//创建群成功
        mFilter.addAction("update_my_group_list");//我的群列表更新
        mFilter.addAction("update_message_count");//消息数
        mFilter.addAction("delete_trend_success");
        mFilter.addAction("update_notice");
        mFilter.addAction("update_today_task");
        mFilter.addAction("update_notice");
        mFilter.addAction("send_trend_success");
        try {
            // Unregistering first keeps a repeated initReceiver call from registering the same
            // receiver twice; on the first call this throws, and the exception is ignored.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        // Registered on the activity, so the receiver stays live until onDestroy unregisters it.
        getActivity().registerReceiver(mBroadcastReceiver, mFilter);
    }


    /**
     * Resets every paging field and empties the post list before an account or team change.
     * Setting groupDynamicIsRefreshing to false here means the next getGroupAllTrends call is not
     * blocked, even if an earlier request has not yet finished.
     */
    private void ClearUserActivity() {
        dynamicAllRefreing = false;

        allMaxId = 0;
        offset = 10;
        start = 0;
        type = 0;
        dynamicAllHasNext = true;
        groupDynamicMaxId = 0;
        groupDynamicIsRefreshing = false;
        groupDynamicHasNext = true;
        dynamicAllList.clear();
        // Redraws at once so that the previous account's or team's posts disappear before the
        // reload starts.
        dynamicAllAdapter.notifyDataSetChanged();
    }

    /**
     * 检查并更新用户所在小组的信息
     */
    public void CheckGroupInfo(final boolean fresh) {
        if (!soltelorApplication.getInstance().isLogin()) {
            // When logged out, no request is made; updateView is still called, and it only acts
            // for a logged-in user.
            updateView(true);
            return;
        }
        // With no network the popup is hidden and the check ends without a retry, so the page
        // keeps the cached account values.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            hideLoadingPopup();
            return;
        }
        if (fresh)
            showLoadingPopup();

        String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
        LogUtils.d("----->check group");

        ProtocolUserInfoGet.ActionGetUserInfo(getActivity(), uid, new ProtocolUserInfoGet.UserInfoGetListener() {
            @Override
            public void onFinish(final Serializable body) {
                // The response is handled in a Runnable posted to refreshUi before any view or the
                // shared account object is touched.
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        DataPersonal personalData = (DataPersonal) body;

                        // Team change example: called with fresh false, a stored gid of 0 and a
                        // server gid of 42, isFresh becomes true; the same gid on both sides keeps
                        // the caller's value.
                        boolean isFresh = fresh;
                        int gid = personalData.gid;

                        UserBase user = soltelorApplication.getInstance().getAccountBean();
                        if (gid != user.gid) {
                            isFresh = true;
                        }
                        // The server values overwrite the cached account, and updateUser receives
                        // the changed object, so later getGid and getGroupName calls see the new
                        // team.
                        user.gid = gid;
                        user.groupname = personalData.gName;
                        user.score = personalData.nowScore;
                        user.level = personalData.level;
                        user.utype = personalData.mUtype;
                        soltelorApplication.getInstance().updateUser(user);
                        LogUtils.d("----->check group finish");
                        updateView(isFresh);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors go to handleError from the base class, and the view is not refreshed.
                handleError(errorCode, errorMsg);
                LogUtils.d("----->check group error");
            }
        }, true);
    }

    /**
     * 小组排行榜列表
     */
    private void getRankList() {

        // A team id of 0 always hides the block; a logged-in user with a positive team id shows it
        // and fetches the ranking. A logged-out user with a positive id matches no branch, so the
        // visibility is left as it was.
        if (!soltelorApplication.getInstance().isLogin() && soltelorApplication.getInstance().getGid() == 0) {
            ll_ranking_List.setVisibility(View.GONE);
        } else if (soltelorApplication.getInstance().getGid() == 0) {
            ll_ranking_List.setVisibility(View.GONE);
        } else if (soltelorApplication.getInstance().isLogin() && soltelorApplication.getInstance().getGid() > 0) {
            ll_ranking_List.setVisibility(View.VISIBLE);
            TaskService.getInstance().getRecordRanking(getActivity(), soltelorApplication.getInstance()
                    .getGid(), new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {

                }

                @Override
                public void onLoadingStart() {

                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    if (statusCode == 200 && response != null) {
                        LogUtils.d("----->rank res:" + response);
                        WeekRecordRankRes res = FastJsonUitls.parseJsonToBean(response
                                + "", WeekRecordRankRes.class);
                        // An empty, missing or unparsable list still clears the avatar row, so
                        // stale avatars are not left behind.
                        if (res != null && res.getList() != null && res.getList().size() > 0) {
                            ll_ranking_imgs.removeAllViews();
                            for (int i = 0; i < res.getList().size(); i++) {
                                WeekRecordRankRes.UserItem item = res.getList().get(i);
                                // Each avatar is 50dp square with 5dp margins on the left and
                                // right, so each one takes 60dp of row width; five users need
                                // 300dp, for example.
                                CircularImage cir = new CircularImage(getActivity());
                                cir.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                        DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(
                                        getActivity(), 50));
                                param.setMargins(
                                        DensityUtil.dip2px(getActivity(), 5), 0,
                                        DensityUtil.dip2px(getActivity(), 5), 0);
                                cir.setLayoutParams(param);
                                ll_ranking_imgs.addView(cir);
                                // Avatars load through the shared image loader with the
                                // application's default user image options.
                                ImageLoader.getInstance().displayImage(item.getIconurl(), cir,
                                        soltelorApplication.userDefaultOptions);
                            }

                        } else {
                            ll_ranking_imgs.removeAllViews();
                        }
                    } else {
                        LogUtils.d("------>server error");
                    }
                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    LogUtils.d("------>error");
                }

                @Override
                public void onLoadingFinish() {
                    // The refresh indicator is cleared on every outcome, because the finish
                    // callback runs whether the request succeeds or fails.
                    ptrListView.onRefreshComplete();
                }
            });
        }
    }


    /**
     * Guard set in onLoadingStart and cleared in onLoadingFinish; while it is true,
     * getGroupAllTrends returns without a request.
     */
    public boolean groupDynamicIsRefreshing = false;//团队动态刷新状态
    /**
     * Paging cursor: 0 asks for the newest page, otherwise it holds the id of the last post
     * already shown.
     */
    public int groupDynamicMaxId = 0;
    /**
     * Set false when the server reports no next page; onLastItemVisible then shows a no-more toast
     * instead of loading.
     */
    public boolean groupDynamicHasNext = true;


    /**
     * Loads team posts for the current user and team. isRefresh true starts again from the newest
     * page and replaces the list; false uses the cursor and appends the next page under a footer
     * spinner.
     */
    public void getGroupAllTrends(final boolean isRefresh) {
        if (isRefresh) {
            // The cursor is reset before the busy check, so a refresh made during a load-more
            // still clears it even though that call itself then returns.
            groupDynamicMaxId = 0;//刷新，maxId 重头开始
        }
        if (groupDynamicIsRefreshing) {
            return;
        }
        DynamicService.getInstance().getGroupAllDynamic(getActivity(), soltelorApplication.getInstance().getUid(), groupDynamicMaxId, soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                // Without a network the refresh indicator and loading popup are cleared, and no
                // list state changes.
                ptrListView.onRefreshComplete();
                hideLoadingPopup();
            }

            @Override
            public void onLoadingStart() {
                groupDynamicIsRefreshing = true;
                // The footer spinner appears only for load-more requests; a pull refresh already
                // shows the header indicator.
                if (!isRefresh) {
                    showFooterView();
                }
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    LogUtils.d("---->group all daynamic res:" + response);
                    DynamicBean bean = DynamicService.getInstance()
                            .processData(response);
                    // The list changes only when the server reports success with at least one
                    // post. An empty or failed page leaves both the list and groupDynamicHasNext
                    // as they were.
                    if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value
                            && bean.getResult() != null && bean.getResult().getList() != null && bean.getResult().getList().size() > 0) {
                        // setData clears dynamicAllList first when isRefresh is true, and
                        // otherwise appends the page.
                        dynamicAllAdapter.setData(bean.getResult().getList(), isRefresh);//设置新数据
                        if (bean.getResult().getNext() == 1) {
                            // Cursor example: a page whose posts run from id 100 down to id 91
                            // with next equal to 1 sets groupDynamicMaxId to 91, the id of the
                            // page's last item, and the next load-more sends 91.
                            groupDynamicMaxId = bean.getResult().getList().get(bean.getResult().getList().size() - 1).getId();
                            groupDynamicHasNext = true;
                        } else {
                            groupDynamicHasNext = false;
                        }
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }

            @Override
            public void onLoadingFinish() {
                // Clearing the guard here, after every outcome, is what allows the next page or
                // refresh to be requested.
                groupDynamicIsRefreshing = false;
                hideLoadingPopup();
                ptrListView.onRefreshComplete();
                hideLoadingPopup();
                dismissFooterView();
            }
        });
    }

    /***
     * 更新界面
     */
    private void updateView(boolean fresh) {
        if (soltelorApplication.getInstance().isLogin()) {
            soltelorApplication.getInstance().getGid();
        }

        if (soltelorApplication.getInstance().isLogin()) {
            getGroupNotice();
            ptrListView.setRefreshing();
            LogUtils.d("---->GROUPNAME  " + soltelorApplication.getInstance().getGroupName());
            tv_groupName.setText("" + soltelorApplication.getInstance().getGroupName());
            LogUtils.d("---->xx  login true");
            // A user without a team, whose gid is 0, still gets a notice request, but no post
            // request.
            if (soltelorApplication.getInstance().getGid() > 0) {
                getGroupAllTrends(true);
                LogUtils.d("---->xx  have group");
            }
        }
    }

    /****
     * 获取团队的公告
     */
    private String groupNoticeContent;

    /**
     * Fetches the current team's notice, keeps its text in groupNoticeContent for the popup, and
     * writes the label into the notice bar.
     */
    private void getGroupNotice() {

        GroupService.getInstance().getGroupNotice(getActivity(), soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("--->get groupnotice start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    LogUtils.d("---->get groupnotice res" + response);
                    // A parse failure is caught and logged, so a malformed response leaves the bar
                    // unchanged instead of crashing.
                    try {
                        GroupNoticeBean groupNoticeBean = FastJsonUitls.parseJsonToBean(response + "", GroupNoticeBean.class);
                        if (groupNoticeBean != null && groupNoticeBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value && groupNoticeBean.getResult() != null) {
                            groupNoticeContent = groupNoticeBean.getResult().getPost();
                            LogUtils.d("--->groupNoticeContent: " + groupNoticeContent);
                            // A missing notice text shows the bare label, while the popup still
                            // receives the null groupNoticeContent.
                            if (groupNoticeContent != null) {
                                group_notice_title.setText("小组公告:" + groupNoticeContent);//获取小组公告
                            } else {
                                group_notice_title.setText("小组公告");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {
                LogUtils.d("--->get groupnotice finish");
                // Clears the pull-to-refresh indicator, since updateView starts this request
                // together with a refresh.
                ptrListView.onRefreshComplete();
            }
        });
    }

    /**
     * Shows the footer's progress bar and hides its failure view while a next page loads.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Hides both footer states once a post request finishes.
     */
    protected void dismissFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Left empty; each row sets its own click listener in getView, and that listener opens the
     * post detail.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }


    @Override
    public void onLastItemVisible() {
        LogUtils.d("------>上拉加载");
        if (groupDynamicHasNext) {
            getGroupAllTrends(false);
        } else {
            Toast.makeText(getActivity(), "没有更多啦", Toast.LENGTH_SHORT).show();
            // The indicator is cleared here because no request will do it.
            ptrListView.onRefreshComplete();
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        LogUtils.d("---->下拉刷新");
        updateView(true);
        getGroupAllTrends(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_Message:
                MessageActivity.launch(getActivity());
                break;
            case R.id.rl_rootview:

                // The arrow points up while the popup is open, and the dismiss listener below
                // points it back down.
                group_notice_arrow.setImageResource(R.drawable.iv_arrow_up);

                popupGroupNotice = new PopupGroupNotice(getActivity(), ptrListView);
                popupGroupNotice.setWidth(LayoutParams.MATCH_PARENT);
                popupGroupNotice.setHeight(LayoutParams.WRAP_CONTENT);
                // The popup is anchored to the list and placed 106dp below the top of the window,
                // converted to pixels for the device.
                popupGroupNotice.showAtLocation(ptrListView, Gravity.TOP, 0, DensityUtil.dip2px(getActivity(), 106));
                // Shows the text saved by the last successful getGroupNotice; before any notice
                // has loaded, this is null.
                popupGroupNotice.getNotice_content().setText(groupNoticeContent);

                popupGroupNotice.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        group_notice_arrow.setImageResource(R.drawable.iv_arrow_down);
                    }
                });
                break;
            case R.id.fab:
                // Posting opens only when checkUserHasNickname allows it.
                if (MainActivity.checkUserHasNickname(getActivity())) {
                    SendTrendActivity.launchToTrend(getActivity(), 0);
                }
                break;

            case R.id.iv_group_squre://团队广场
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            case R.id.ll_ranklist_view:
                // The weight ranking opens only for a logged-in user whose account has a positive
                // team id, and each opening is logged as an analytics event.
                if (soltelorApplication.getInstance().isLogin()) {
                    int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_weight_rank");
                        ActivityGroupWeightlossRecord.LaunchSelf(getActivity(), gid);
                    }
                }
                break;
            case R.id.ll_signin:
                // Sign-in opens without a login or team check, passing whatever getGid currently
                // returns.
                ActivityGroupMemberSignIn.LaunchSelf(getActivity(),
                        soltelorApplication.getInstance().getGid());
                break;
            case R.id.tv_loseWeightList:
                if (soltelorApplication.getInstance().isLogin()) {
                    int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_weight_rank");
                        ActivityGroupWeightlossRecord.LaunchSelf(getActivity(), gid);
                    }
                }
                break;
            case R.id.tv_signin:
                ActivityGroupMemberSignIn.LaunchSelf(getActivity(),
                        soltelorApplication.getInstance().getGid());
                break;
            case R.id.tv_activity:
                showToast("活动正在筹备中，敬请期待哦");
                break;
            case R.id.tv_data:
                UserBase userBase = soltelorApplication.getInstance().getAccountBean();
                // Team members with user type 0 open the team detail screen, members with any
                // other type open the manager screen, and a team id of 0 opens nothing.
                if ((soltelorApplication.getInstance().getGid()) > 0 && userBase.utype == 0) {
                    LogUtils.d("--->userBase.utype 0 " + userBase.utype);
                    GroupInfoDetailsActivity.lauchSelf(getActivity(), soltelorApplication.getInstance().getGid());
                } else if (soltelorApplication.getInstance().getGid() > 0 && userBase.utype != 0) {
                    LogUtils.d("--->userBase.utype  !=0 " + userBase.utype);

                    ActivityGroupManager.LaunchSelf(getActivity(), mApplyNews);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Count passed to the manager screen by the team-data button.
     */
    int mApplyNews = 0;


    /**
     * Caches the views of one post row so that a recycled row skips repeated findViewById lookups.
     */
    class ViewHolder {
        com.soltelor.app.view.opensourceview.circularimage.CircularImage dynamic_user_head_img;

        ImageView dynamic_leader_mark_img;
        TextView dynamic_user_nickname;
        TextView dynamic_publish_time;
        TextView tv_group_name;
        TextView tv_user_age;
        ImageView iv_user_pointer;
        TextView tv_user_weight_title;
        TextView tv_user_height;
        TextView tv_user_weight;
        TextViewFixTouchConsume dynamic_content;
        NoScrollGridView dynamic_photo_layout;
        LinearLayout dynamic_recordweight_and_newcommer;
        PraiseCheckLayout dynamic_praise;
        CommentCheckLayout dynamic_comment;
        TextView dynamic_tag_name;
    }

    /**
     * Shared holder reassigned on each getView call; the row listeners capture the row's item and
     * views rather than this field, so a later reassignment does not change which post they act
     * on.
     */
    private ViewHolder viewHolder;

    /**
     * Renders dynamicAllList as post rows and handles their author, tag, praise, comment and
     * detail taps.
     */
    class UserGroupDynamicAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public UserGroupDynamicAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * With isFresh true the list is replaced by this page; otherwise the page is appended
         * after the posts already shown.
         */
        public void setData(List<DynamicItem> list, boolean isFresh) {
            if (isFresh) {
                dynamicAllList.clear();
            }
            dynamicAllList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dynamicAllList.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamicAllList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids change when a refresh replaces the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only new rows inflate the layout and look up views; recycled rows take their holder
            // from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_punch_card_dynamic, null);
                viewHolder.dynamic_user_head_img = (com.soltelor.app.view.opensourceview.circularimage.CircularImage) convertView.findViewById(R.id.dynamic_user_head_img);
                viewHolder.dynamic_leader_mark_img = (ImageView) convertView.findViewById(R.id.dynamic_leader_mark_img);
                viewHolder.dynamic_user_nickname = (TextView) convertView.findViewById(R.id.dynamic_user_nickname);
                viewHolder.dynamic_publish_time = (TextView) convertView.findViewById(R.id.dynamic_publish_time);
                viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                viewHolder.tv_user_age = (TextView) convertView.findViewById(R.id.tv_user_age);
                viewHolder.iv_user_pointer = (ImageView) convertView.findViewById(R.id.iv_user_pointer);
                viewHolder.tv_user_weight_title = (TextView) convertView.findViewById(R.id.tv_user_weight_title);
                viewHolder.tv_user_height = (TextView) convertView.findViewById(R.id.tv_user_height);
                viewHolder.tv_user_weight = (TextView) convertView.findViewById(R.id.tv_user_weight);

                viewHolder.dynamic_content = (TextViewFixTouchConsume) convertView.findViewById(R.id.dynamic_content);
                viewHolder.dynamic_photo_layout = (NoScrollGridView) convertView.findViewById(R.id.dynamic_photo_layout);
                viewHolder.dynamic_recordweight_and_newcommer = (LinearLayout) convertView.findViewById(R.id.dynamic_recordweight_and_newcommer);
                viewHolder.dynamic_praise = (PraiseCheckLayout) convertView.findViewById(R.id.dynamic_praise);
                viewHolder.dynamic_comment = (CommentCheckLayout) convertView.findViewById(R.id.dynamic_comment);
                viewHolder.dynamic_tag_name = (TextView) convertView.findViewById(R.id.dynamic_tag_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DynamicItem dynamicItem = dynamicAllList.get(position);
            ImageLoader.getInstance().displayImage(dynamicItem.getUserFace(), viewHolder.dynamic_user_head_img);
            viewHolder.dynamic_user_head_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcasts a request to hide any open comment input before the author's page
                    // opens.
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    getActivity().sendBroadcast(intent);
                    // Posts with a uid of 0 have no author page to open.
                    if (dynamicItem.getUid() != 0) {
                        UserHomePage1Activity.lauchSelf(getActivity(), dynamicItem.getUid(), dynamicItem.getUserNickname() + "", false);
                    }

                }
            });
            viewHolder.dynamic_user_nickname.setText(dynamicItem.getUserNickname());
            viewHolder.dynamic_publish_time.setText(DateFormatUtil.getTime4TrendsList(dynamicItem.getCtime()));
            // A tag id of 0 means the post has no tag, so the label is hidden; the click listener
            // is attached either way.
            if (dynamicItem.getTagMap().getId() == 0) {
                viewHolder.dynamic_tag_name.setVisibility(View.GONE);
            } else {
                viewHolder.dynamic_tag_name.setVisibility(View.VISIBLE);
                viewHolder.dynamic_tag_name.setText("" + dynamicItem.getTagMap().getName());
            }
            viewHolder.dynamic_tag_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DynamicTagDetailActivity.lunch(getActivity(), dynamicItem.getTagMap().getId(),
                            dynamicItem.getTagMap().getName());
                }
            });
            // The team name is always hidden on this page, because every post belongs to the
            // current team.
            viewHolder.tv_group_name.setVisibility(View.GONE);
            // Both texts are set again below: HandlePraise rewrites the praise text, and the
            // comment text is rewritten from rcount.
            viewHolder.dynamic_praise.setText(dynamicItem.getPcount() + "");
            viewHolder.dynamic_comment.setText(dynamicItem.getRcount() + "");
            // Content rendering and photo layout are shared with DynamicAdapter, so changes there
            // also affect this list.
            DynamicAdapter.HandleTrendsContent(getActivity(), viewHolder.dynamic_content, dynamicItem.getContent() + "", dynamicItem.getTagMap().getId(), dynamicItem.getTagMap().getName());
            LinkUtils.SetLinkClickIntercept(viewHolder.dynamic_content);
            DynamicAdapter.HandleLeaderMark(getActivity(), viewHolder.dynamic_leader_mark_img, dynamicItem.getUtype());
            DynamicAdapter.HandlePhoto(getActivity(), viewHolder.dynamic_photo_layout, dynamicItem.getBigimg());
            // Weight-record posts (15) and newcomer posts (17) show the age, height and weight
            // panel, which differ only in the icon set first; every other type hides the panel.
            switch (dynamicItem.getWeiboType()) {
                case 15: // 记录体重
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                    viewHolder.iv_user_pointer.setImageResource(R.drawable.ic_record_weight);
                    viewHolder.tv_user_weight_title.setText("当前体重"
                            + dynamicItem.getWeight());
                    viewHolder.tv_user_age.setText(dynamicItem.getAge() + "");
                    viewHolder.tv_user_height.setText(dynamicItem.getHeight() + "");
                    viewHolder.tv_user_weight.setText(dynamicItem.getLoseWeight() + "");
                    // The user's face is then loaded into the same image view that the icon was
                    // set on just before.
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, dynamicItem.getUserFace(), viewHolder.iv_user_pointer);
                    break;
                case 17: // 新人报到
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                    viewHolder.iv_user_pointer.setImageResource(R.drawable.ic_newcomer);
                    viewHolder.tv_user_weight_title.setText("当前体重"
                            + dynamicItem.getWeight());
                    viewHolder.tv_user_age.setText(dynamicItem.getAge() + "");
                    viewHolder.tv_user_height.setText(dynamicItem.getHeight() + "");
                    viewHolder.tv_user_weight.setText(dynamicItem.getLoseWeight() + "");
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, dynamicItem.getUserFace(), viewHolder.iv_user_pointer);
                    break;
                default:
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
                    break;
            }
            // Sets the praise state, the text and the toggle listener for this row's item.
            HandlePraise(getActivity(), viewHolder.dynamic_praise, dynamicItem);
            // Comment text example: rcount 3 shows 3, and rcount 0 shows the comment label instead
            // of a zero.
            String s = dynamicItem.getRcount() > 0 ? "" + dynamicItem.getRcount() : "评论";
            viewHolder.dynamic_comment.setText(s + "");

            // Logged-out users are sent to login; logged-in users open the comment editor with a
            // listener that bumps this post's comment count on success.
            viewHolder.dynamic_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(getActivity());
                    } else {
                        SendTrendActivity.launchToTrendComment(getActivity(), dynamicItem.getId());
                        SendTrendActivity.setCommentListener(new OnCommentListener() {
                            @Override
                            public void onCommentSucess(String result) {
                                showToast("评论成功");
                                // Only the local count changes, and notifyDataSetChanged redraws
                                // the row with the new number.
                                dynamicItem.setRcount(dynamicItem.getRcount() + 1);
                                UserGroupDynamicAdapter.this.notifyDataSetChanged();
                                LogUtils.d("---->评论成功：" + result);
                            }
                        });
                    }
                }
            });

            // Opening a post passes a new DynamicItem built from this row's fields, rather than
            // the row's own instance, to the detail screen.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DynamicItem item = new DynamicItem();
                    item.setId(dynamicItem.getId());
                    item.setUserFace(dynamicItem.getUserFace());
                    item.setUtype(dynamicItem.getUtype());
                    item.setUserNickname(dynamicItem.getUserNickname());
                    item.setCtime(dynamicItem.getCtime());
                    item.setContent(dynamicItem.getContent());
                    item.setBigimg(dynamicItem.getBigimg());
                    item.setIsPraise(dynamicItem.getIsPraise());
                    item.setPcount(dynamicItem.getPcount());
                    item.setRcount(dynamicItem.getRcount());
                    item.setWeiboType(dynamicItem.getWeiboType());
                    item.setHeight(dynamicItem.getHeight());
                    item.setAge(dynamicItem.getAge());
                    item.setLoseWeight(dynamicItem.getLoseWeight());
                    item.setTagMap(dynamicItem.getTagMap());

                    TrendsDetail3Activity.LaunchDetails(getActivity(), item);
                }
            });
            return convertView;
        }

    }

    /**
     * Binds a praise toggle to a post: it sets the checked state and text from the item and
     * attaches a click handler that flips the praise locally and notifies the server. It does
     * nothing if any argument is null.
     */
    public static void HandlePraise(final Context context, final PraiseCheckLayout dynamic_praise,
                                    final DynamicItem item) {
        if (context == null || dynamic_praise == null || item == null) {
            return;
        }

        // isPraise 1 checks the toggle and 0 unchecks it; any other value leaves the toggle as it
        // was.
        switch (item.isPraise) {
            case 0:
                dynamic_praise.setChecked(false);
                break;
            case 1:
                dynamic_praise.setChecked(true);
                break;
            default:
                break;
        }
        String youdianzan = "赞";
        // A positive count is shown as a number, and a count of 0 shows the praise label instead.
        if (item.getPcount() > 0) {
            dynamic_praise.setText(item.getPcount() + "");
        } else {
            dynamic_praise.setText(youdianzan + "");
        }

        dynamic_praise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: no network shows a toast, no login opens login, and
                // only then is the praise toggled.
                if (!NetUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
                } else if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(context);
                } else {
                    // Toggle example: an unchecked post with pcount 4 becomes checked with pcount
                    // 5; unchecking a post with pcount 1 leaves 0, which shows the praise label.
                    dynamic_praise.setChecked(!dynamic_praise.isChecked());
                    if (dynamic_praise.isChecked()) {
                        item.setIsPraise(1);
                        item.setPcount(item.getPcount() + 1);
                        dynamic_praise.setText(item.getPcount() + "");
                    } else {
                        item.setIsPraise(0);
                        item.setPcount(item.getPcount() - 1);
                        String s = item.getPcount() > 0 ? "" + item.getPcount() : "赞";
                        dynamic_praise.setText(s + "");
                        item.setIsPraise(0);
                    }
                    // The server call gets a null listener, so its result is not checked and the
                    // local state stays as it was set above.
                    DynamicService.getInstance().praiseDynamic(context, item.getId(), null);
                }
            }
        });
    }


    /**
     * Handles the broadcasts registered in initReceiver, matching the action against each name in
     * turn.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Login and joining a team clear the list and re-read the profile, because the server
            // holds the new team id.
            if (intentAction.equals("login_success")) {
                ClearUserActivity();
                CheckGroupInfo(true);

            } else if (intentAction.equals("login_out")) {
                // Logout and leaving, closing or creating a team clear the list and refresh from
                // the cached account.
                ClearUserActivity();
                updateView(true);
            } else if (intentAction.equals("join_group_success")) {
                ClearUserActivity();
                CheckGroupInfo(true);
            } else if (intentAction.equals("exit_group_success")) {
                ClearUserActivity();
                updateView(true);
            } else if (intentAction.equals("close_group_success")) {
                ClearUserActivity();
                updateView(true);
            } else if (intentAction.equals("create_group_success")) {
                ClearUserActivity();
                updateView(true);
            } else if (intentAction.equals("update_my_group_list")) {

            } else if (intentAction.equals("update_message_count")) {
                // Redraws the badge with the same rule used in initView, after other screens
                // change the counters.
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
            } else if (intentAction.equals("hide_trend_news") || "delete_trend_success".equals(intent.getAction())) {

            } else if (TextUtils.equals("update_notice", intent.getAction())) {   //更新小组公告
                // Re-fetches the notice after it has been edited elsewhere.
                getGroupNotice();
            } else if (intentAction.equals("update_today_task")) {

            } else if (intentAction.equals("send_trend_success")) {//发送话题成功
                // A newly sent post reloads the first page so that it appears at the top.
                getGroupAllTrends(true);
            }

        }
    };

}
