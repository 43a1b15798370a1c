/*
 * Shows the group tab as a pull-to-refresh list whose single row is rebuilt from one group-page
 * response: the user's own group or a prompt to find one, then recommended groups and recommended
 * posts. onCreateView inflates the layout once per view, and initView wires the header buttons,
 * the message badge and the refresh listener, then registers a broadcast receiver. A refresh runs
 * getData, which parses the reply into a GroupPageBean and hands it to PageAdapter.bindData, and
 * that makes getView rebuild the row. The receiver clears or refreshes this data after login,
 * logout, join, exit and close broadcasts, and recomputes the badge from
 * soltelorApplication.sNotice when counts change. exitGroup and closeGroup reset the stored user's
 * group fields and broadcast the action that this same receiver reacts to.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.common.GroupActivity;
import com.soltelor.app.control.activity.dynamic.DynamicListActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.iinterface.common.OnCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.group.GroupPageBean;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.mypicview.RoundedImageView;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * Fragment that also serves as the click listener for the three header buttons wired in initView;
 * the adapter rows use their own listeners.
 */
public class GroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host activity implements onHideMainTabListener; if the cast
     * fails, the field keeps its previous value, which starts as null.
     */
    private onHideMainTabListener mHideMainTabListener = null;
    /**
     * Cached root view. A non-null value means the view is already built; onDestroyView clears it
     * so the next onCreateView inflates and wires everything again.
     */
    private View mRootView = null;

    private PullToRefreshListView pullToRefreshScrollView;
    private ImageView iv_create_group;
    private ImageView iv_all_dunamic;
    public static final int pageNum = 1;
    /**
     * Created anew in initView with every built view; the broadcast receiver and the getData
     * callback both go through this field, so they always reach the current view's adapter.
     */
    PageAdapter adapter;

    private ImageView iv_Message_remind;//消息提示
    private TextView mTvMessageCount;

    /**
     * Factory that attaches an empty argument Bundle; no arguments are read anywhere in this
     * class.
     */
    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept until onDestroyView. Inflation, listener setup, receiver
        // registration and the automatic refresh therefore happen once per created view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_group, container, false);
            initView();
            // Only starts an automatic load when the network is up. setRefreshing shows the
            // refresh header and fires the OnRefreshListener set in initView, so getData runs from
            // there rather than being called directly.
            if (NetUtils.isNetworkAvailable(getActivity())) {
                pullToRefreshScrollView.setRefreshing();
            }
        }
        // the retained root view is reused, so detach it from its previous parent
        ViewGroup root = (ViewGroup)mRootView.getParent();
        if(root != null)
            root.removeView(mRootView);
        return mRootView;
    }

    /**
     * Must run only after mRootView has been inflated, because every lookup here goes through it.
     * It binds the header views, draws the initial badge, attaches the adapter and refresh
     * listener, and registers the receiver.
     */
    private void initView() {
        pullToRefreshScrollView = (PullToRefreshListView) mRootView.findViewById(R.id.ptr_view);
        iv_create_group = (ImageView) mRootView.findViewById(R.id.iv_create_group);
        iv_all_dunamic = (ImageView) mRootView.findViewById(R.id.iv_all_dunamic);
        iv_create_group.setOnClickListener(GroupFragment.this);
        iv_all_dunamic.setOnClickListener(GroupFragment.this);
        mRootView.findViewById(R.id.iv_Message).setOnClickListener(GroupFragment.this);
        mTvMessageCount = (TextView) mRootView.findViewById(R.id.tvMessageCount);
        iv_Message_remind = (ImageView) mRootView.findViewById(R.id.iv_Message_remind);
        // The badge depends on two tiers of counters. If the sum of apply, circle, group and
        // letter news is positive, the remind dot shows and the count text is left untouched.
        // Otherwise the count text is cleared and hidden, and the dot depends on sysNews alone.
        // Example: all four counters at 0 with sysNews 2 leaves the count text hidden and the dot
        // visible.
        int activeCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews
                + soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
        if (activeCount > 0) {
            iv_Message_remind.setVisibility(View.VISIBLE);
        } else {
            mTvMessageCount.setText("");
            mTvMessageCount.setVisibility(View.GONE);

            //系统消息
            if (soltelorApplication.sNotice.sysNews > 0) {
                iv_Message_remind.setVisibility(View.VISIBLE);
            } else {
                iv_Message_remind.setVisibility(View.GONE);
            }
        }

        // The adapter starts with no bean, so the first row drawn has none of the group,
        // recommendation or post content bound until getData succeeds.
        adapter = new PageAdapter();
        pullToRefreshScrollView.setAdapter(adapter);
        // A user pull and every setRefreshing call in this class end up here, so getData is the
        // single path for loading the page.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // Registering here ties the receiver to view creation, not to every onCreateView call.
        initReceiver();
    }

    /**
     * Requests the group page for the current gid and uid held by the application object. The
     * callbacks below stop the refresh indicator and, on success, replace the adapter's data.
     */
    public void getData() {
        GroupService.getInstance().getGroupPageData(getActivity(), soltelorApplication.getInstance().getGid(), soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                // Without a network the request is not made, so the indicator is stopped here to
                // keep the refresh header from staying open.
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("----->start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // Data is replaced only for HTTP 200 with a body that parses into a bean whose
                // code equals CODE_SUCCESS. Any other reply leaves the previously shown content in
                // place.
                if (statusCode == 200 && response != null) {
                    LogUtils.d("----->res:" + response);
                    try {
                        // The JSONObject is turned into its string form by concatenation and
                        // parsed again into the bean. A parse or bind exception is caught and
                        // logged, so the old content stays on screen.
                        GroupPageBean bean = FastJsonUitls.parseJsonToBean("" + response, GroupPageBean.class);
                        if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                            adapter.bindData(bean);
                        }
                    } catch (Exception e) {
                        LogUtils.d("---->e:" + e);
                    }

                } else {
                    LogUtils.d("---->server error");
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("---->error");
            }

            @Override
            public void onLoadingFinish() {
                // Runs at the end of a request, so the loading popup is hidden and the
                // pull-to-refresh header is closed whatever the outcome was.
                hideLoadingPopup();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation. The root view, the adapter and the
        // receiver registration are rebuilt with each new view.
        setRetainInstance(true);
    }

    /**
     * The receiver is registered per view in initView, so it is unregistered here.
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, and
     * that exception is swallowed. Clearing mRootView forces the next onCreateView to rebuild and
     * re-register.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        mRootView = null;
    }

    /**
     * Picks up the tab-hiding callback from the host activity. An activity that does not implement
     * the interface is tolerated, since the ClassCastException is ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHideMainTabListener = (onHideMainTabListener) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * A second unregister attempt. When onDestroyView has already removed the receiver, the call
     * throws and the exception is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Maps each clicked view id to the activity it opens. point_group and point_group_dynamic lead
     * to the same places as the adapter's own handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Message:
                MessageActivity.launch(getActivity());
                break;
            case R.id.iv_create_group:
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            case R.id.iv_all_dunamic:
                DynamicListActivity.launch(getActivity());
                break;
            case R.id.point_group:
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            case R.id.point_group_dynamic:
                DynamicListActivity.launch(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the current group without showing a loading popup at start. On HTTP 200 with a body,
     * it broadcasts exit_group_success, then sets the stored user's gid to 0 and groupname to
     * empty, saves the user and shows a toast. The response content itself is not checked.
     */
    public void exitGroup() {

        GroupService.getInstance().exitGroup(getActivity(), soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    LogUtils.d("---->res:" + response);
                    // This fragment's receiver handles this action by clearing the adapter and
                    // starting a refresh.
                    Intent intent = new Intent("exit_group_success");
                    getActivity().sendBroadcast(intent);

                    UserBase user = soltelorApplication.getInstance().getAccountBean();
                    user.gid = 0;
                    user.groupname = "";
                    soltelorApplication.getInstance().updateUser(user);

                    showToast("退出成功");

                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + e);
            }

            @Override
            public void onLoadingFinish() {
                hideLoadingPopup();
            }
        });
    }

    /**
     * Dissolves the current group, showing the loading popup on start and hiding it on finish. On
     * HTTP 200 with a body, the stored user's group fields are reset and saved before
     * close_group_success is broadcast. That is the reverse of the order used in exitGroup.
     */
    public void closeGroup() {
        GroupService.getInstance().closeGroup(getActivity(), soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {
                showLoadingPopup();
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {

                if (statusCode == 200 && response != null) {
                    LogUtils.d("---->res:" + response);
                    UserBase user = soltelorApplication.getInstance().getAccountBean();
                    user.gid = 0;
                    user.groupname = "";
                    soltelorApplication.getInstance().updateUser(user);

                    Intent intent = new Intent("close_group_success");
                    getActivity().sendBroadcast(intent);
                    showToast("小组已经解散");

                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + e);
            }

            @Override
            public void onLoadingFinish() {
                hideLoadingPopup();
            }
        });
    }

    /**
     * Adapter with exactly one row that holds the whole page. All content is rebuilt from the
     * bound GroupPageBean on every getView call.
     */
    private class PageAdapter extends BaseAdapter implements View.OnClickListener {

        private GroupPageBean bean;

        /**
         * Passing null clears the page, which is what the receiver does after logout, exit or
         * close. notifyDataSetChanged makes the list call getView again.
         */
        public void bindData(GroupPageBean bean) {
            this.bean = bean;
            notifyDataSetChanged();
            LogUtils.d("----->data update");
        }

        @Override
        public int getCount() {
            // The count is fixed at one, so the row is drawn even before any data arrives or after
            // bindData(null).
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return bean;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Ignores the recycled view and inflates a new layout on every call. Because of this, the
         * post container starts empty each time and does not need clearing, and all listeners are
         * attached again.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View containr = View.inflate(getActivity(), R.layout.item_new_group_layout, null);
            View view_noGroup_notice = containr.findViewById(R.id.view_noGroup_notice);
            View myGroupView = containr.findViewById(R.id.ll_my_group);
            RoundedImageView iv_group_logo = (RoundedImageView) containr.findViewById(R.id.iv_group_logo);
            TextView tv_group_name = (TextView) containr.findViewById(R.id.tv_group_name);
            final TextView tv_group_notice = (TextView) containr.findViewById(R.id.tv_group_notice);
            final LinearLayout groupContainer = (LinearLayout) containr.findViewById(R.id.ll_recomm_group);
            final LinearLayout dynamicContainer = (LinearLayout) containr.findViewById(R.id.ll_recomm_dynamic);

            // These two entry points are handled by the adapter's onClick below, not by the
            // fragment's.
            containr.findViewById(R.id.point_group).setOnClickListener(this);
            containr.findViewById(R.id.point_group_dynamic).setOnClickListener(this);
            // Opening the group hides the unread badge only on this view. The bean's count is not
            // changed, so the next rebuild shows the badge again if the count is still positive.
            myGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupActivity.launch(getActivity());
                    tv_group_notice.setVisibility(View.INVISIBLE);
                }
            });


            // With a null bean none of the bindings below run, and the freshly inflated layout is
            // returned as it is.
            if (bean != null) {
                if (bean != null && bean.getResult() != null) {
                    GroupPageBean.Group group = bean.getResult().getGroup();
                    // A group counts as joined only when it exists and has a positive id.
                    // Otherwise the my-group block is hidden and the no-group notice is shown.
                    if (group != null && group.getId() > 0) {
                        myGroupView.setVisibility(View.VISIBLE);
                        view_noGroup_notice.setVisibility(View.GONE);
                        ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, group.getImg(), iv_group_logo);
                        tv_group_name.setText("" + group.getName());
                        // Every rebuild of the row with a joined group passes the group id to
                        // UserService.updataUserGroup.
                        UserService.getInstance().updataUserGroup(getActivity(), group.getId());

                        if (group.getWbCount() > 0) {
                            tv_group_notice.setVisibility(View.VISIBLE);
                            String noticeNum = "";
                            // A count from 1 to 9 is shown as is, and anything above 9 becomes
                            // "9+". For example, 7 shows "7" and 12 shows "9+".
                            if (group.getWbCount() > 9) {
                                noticeNum = "9+";
                            } else {
                                noticeNum = "" + group.getWbCount();
                            }
                            LogUtils.d("----->noticeNum" + noticeNum);
                            tv_group_notice.setText(new StringBuilder().append("").append(noticeNum).toString());
                        } else {
                            tv_group_notice.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        myGroupView.setVisibility(View.GONE);
                        view_noGroup_notice.setVisibility(View.VISIBLE);
                    }

                    // Recommended groups are drawn only for a non-empty list, and null entries are
                    // skipped. The divider is hidden only when j is 0, so it separates items.
                    // Example: three entries give dividers on the second and third. If the first
                    // entry is null, the first drawn item still shows a divider.
                    if (bean.getResult().getRcmdGroup() != null && bean.getResult().getRcmdGroup().size() > 0) {
                        groupContainer.removeAllViews();
                        for (int j = 0; j < bean.getResult().getRcmdGroup().size(); j++) {
                            final GroupPageBean.RcmdGroup rcmdGroup = bean.getResult().getRcmdGroup().get(j);
                            if (rcmdGroup != null) {
                                View recommand_group_View = View.inflate(getActivity(), R.layout.item_recommand_group, null);
                                View recmm_group_diver = recommand_group_View.findViewById(R.id.recmm_group_diver);
                                if (j == 0) {
                                    recmm_group_diver.setVisibility(View.GONE);
                                } else {
                                    recmm_group_diver.setVisibility(View.VISIBLE);
                                }
                                RoundedImageView iv_group = (RoundedImageView) recommand_group_View.findViewById(R.id.iv_group_logo);
                                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, rcmdGroup.getImg(), iv_group);
                                TextView tv_groupName = (TextView) recommand_group_View.findViewById(R.id.tv_group_name);
                                tv_groupName.setText("" + rcmdGroup.getName());
                                TextView tv_group_members_info = (TextView) recommand_group_View.findViewById(R.id.tv_group_members_info);
                                // Member line in the form user count slash limit followed by the
                                // unit character, for example 12/50 with the unit appended.
                                tv_group_members_info.setText(rcmdGroup.getUserCount() + "/" + rcmdGroup.getMemberLimitNum() + "人");
                                TextView tv_group_tag = (TextView) recommand_group_View.findViewById(R.id.tv_group_tag);
                                tv_group_tag.setText("" + rcmdGroup.getRcmdtag());
                                // The background is chosen by exact tag text: three known tags map
                                // to red, yellow and blue. Any other tag, including null, also
                                // gets blue.
                                if (TextUtils.equals("推荐", rcmdGroup.getRcmdtag())) {
                                    tv_group_tag.setBackgroundResource(R.drawable.bg_group_tag_red);
                                } else if (TextUtils.equals("大气", rcmdGroup.getRcmdtag())) {
                                    tv_group_tag.setBackgroundResource(R.drawable.bg_group_tag_yellow);
                                } else if (TextUtils.equals("专业", rcmdGroup.getRcmdtag())) {
                                    tv_group_tag.setBackgroundResource(R.drawable.bg_group_tag_blue);
                                } else {
                                    tv_group_tag.setBackgroundResource(R.drawable.bg_group_tag_blue);
                                }
                                TextView tv_group_recommand_title = (TextView) recommand_group_View.findViewById(R.id.tv_group_recommand_title);
                                tv_group_recommand_title.setText("         " + rcmdGroup.getRcmdTitle());
                                groupContainer.addView(recommand_group_View);
                                // rcmdGroup is final in this loop iteration, so each item's click
                                // opens the details screen for its own group id.
                                recommand_group_View.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        GroupInfoDetailsActivity.lauchSelf(getActivity(), rcmdGroup.getId());
                                    }
                                });
                            }
                        }
                    }

                    // Recommended posts use the same first-item divider rule as the groups. No
                    // removeAllViews is needed here because getView always inflates a new
                    // container.
                    if (bean.getResult().getWeibos() != null && bean.getResult().getWeibos().size() > 0) {
                        for (int k = 0; k < bean.getResult().getWeibos().size(); k++) {
                            final GroupPageBean.Weibos weibo = bean.getResult().getWeibos().get(k);
                            if (weibo != null) {
                                View recomm_dynmaic_view = View.inflate(getActivity(), R.layout.item_recommand_dynamic, null);

                                View recmm_dynmic_diver = recomm_dynmaic_view.findViewById(R.id.recmm_dynmic_diver);
                                if (k == 0) {
                                    recmm_dynmic_diver.setVisibility(View.GONE);
                                } else {
                                    recmm_dynmic_diver.setVisibility(View.VISIBLE);
                                }
                                CircularImage dynmic_group_icon = (CircularImage) recomm_dynmaic_view.findViewById(R.id.daynamic_user_head_img);
                                ImageView dynamic_leader_mark_img = (ImageView) recomm_dynmaic_view.findViewById(R.id.dynamic_leader_mark_img);
                                TextView dynamic_user_nickname = (TextView) recomm_dynmaic_view.findViewById(R.id.dynamic_user_nickname);
                                TextView dynamic_publish_time = (TextView) recomm_dynmaic_view.findViewById(R.id.dynamic_publish_time);
                                TextView dynamic_group_name = (TextView) recomm_dynmaic_view.findViewById(R.id.tv_group_name);
                                // A group id of 0 makes the group name INVISIBLE rather than GONE,
                                // so the label keeps its space in the layout.
                                if (weibo.getGroupId()==0){
                                    dynamic_group_name.setVisibility(View.INVISIBLE);
                                }else{
                                    dynamic_group_name.setVisibility(View.VISIBLE);
                                    dynamic_group_name.setText(weibo.getGroupName());
                                }

                                TextViewFixTouchConsume dynamic_content = (TextViewFixTouchConsume) recomm_dynmaic_view.findViewById(R.id.dynamic_content);
                                NoScrollGridView dynamic_photo_layout = (NoScrollGridView) recomm_dynmaic_view.findViewById(R.id.dynamic_photo_layout);
                                LinearLayout dynamic_recordweight_and_newcommer = (LinearLayout) recomm_dynmaic_view.findViewById(R.id.dynamic_recordweight_and_newcommer);
                                ImageView iv_user_pointer = (ImageView) recomm_dynmaic_view.findViewById(R.id.iv_user_pointer);
                                TextView tv_user_weight_title = (TextView) recomm_dynmaic_view.findViewById(R.id.tv_user_weight_title);
                                TextView tv_user_age = (TextView) recomm_dynmaic_view.findViewById(R.id.tv_user_age);
                                TextView tv_user_height = (TextView) recomm_dynmaic_view.findViewById(R.id.tv_user_height);
                                TextView tv_user_weight = (TextView) recomm_dynmaic_view.findViewById(R.id.tv_user_weight);
                                final PraiseCheckLayout dynamic_praise = (PraiseCheckLayout) recomm_dynmaic_view.findViewById(R.id.dynamic_praise);
                                final CommentCheckLayout dynamic_comment = (CommentCheckLayout) recomm_dynmaic_view.findViewById(R.id.dynamic_comment);
                                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, weibo.getUser().getFace(), dynmic_group_icon);
                                // Tapping the avatar first broadcasts the hide-comment-input
                                // action. It then opens the author's home page only when the user
                                // id is non-zero.
                                dynmic_group_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                                        getActivity().sendBroadcast(intent);
                                        if (weibo.getUser().getUserId() != 0)
                                            UserHomePage1Activity.lauchSelf(getActivity(), weibo.getUser().getUserId(), "" + weibo.getUser().getNickname(), false);
                                    }
                                });
                                dynamic_user_nickname.setText("" + weibo.getUser().getNickname());
                                // The create time is passed to DateFormatUtil as a string, and the
                                // result is prefixed with an empty string, so a null result shows
                                // as the text null.
                                dynamic_publish_time.setText("" + DateFormatUtil.getTime4TrendsList("" + weibo.getCreateTime()));
                                // Content, leader mark and photos are drawn with DynamicAdapter's
                                // static helpers, so these rows look like the full post list.
                                // Link-click interception is applied after the content is set.
                                DynamicAdapter.HandleTrendsContent(getActivity(), dynamic_content, "" + weibo.getContent(), 0, null);
                                LinkUtils.SetLinkClickIntercept(dynamic_content);

                                DynamicAdapter.HandleLeaderMark(getActivity(), dynamic_leader_mark_img, weibo.getUser().getType());
                                DynamicAdapter.HandlePhoto(getActivity(), dynamic_photo_layout, weibo.getBigimg());
                                // Types 15 and 17 both show the body-data panel with the same
                                // weight, age, height and loss fields and differ only in the
                                // placeholder drawable. In both cases the user's icon is then
                                // loaded into the same image view over that drawable. Every other
                                // type hides the panel.
                                switch (weibo.getType()) {
                                    case 15://量体重
                                        dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                                        iv_user_pointer.setImageResource(R.drawable.ic_record_weight);
                                        tv_user_weight_title.setText("当前体重" + weibo.getUser().getWeight());
                                        tv_user_age.setText("" + weibo.getUser().getAge());
                                        tv_user_height.setText("" + weibo.getUser().getHeight());
                                        tv_user_weight.setText("" + weibo.getUser().getLoseWeight());
                                        ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, weibo.getUser().getIcon(), iv_user_pointer);
                                        break;
                                    case 17:
                                        dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                                        iv_user_pointer.setImageResource(R.drawable.ic_newcomer);
                                        tv_user_weight_title.setText("当前体重" + weibo.getUser().getWeight());
                                        tv_user_age.setText("" + weibo.getUser().getAge());
                                        tv_user_height.setText("" + weibo.getUser().getHeight());
                                        tv_user_weight.setText("" + weibo.getUser().getLoseWeight());
                                        ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, weibo.getUser().getIcon(), iv_user_pointer);
                                        break;
                                    default:
                                        dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
                                        break;
                                }
                                //点赞
                                switch (weibo.getIsPraise()) {
                                    case 0:
                                        dynamic_praise.setChecked(false);
                                        break;
                                    case 1:
                                        dynamic_praise.setChecked(true);
                                        break;
                                }
                                if (weibo.getPraiseCount() > 0) {
                                    dynamic_praise.setText("" + weibo.getPraiseCount());
                                } else {
                                    dynamic_praise.setText("赞");
                                }
                                // Network and login are checked before anything changes. The
                                // toggle is optimistic: the check state, the post's isPraise and
                                // its in-memory count change at once. Example: count 3, unchecked,
                                // becomes checked and shows 4. Unliking from 1 gives 0 and falls
                                // back to the word label.
                                dynamic_praise.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!NetUtils.isNetworkAvailable(getActivity())) {
                                            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (!soltelorApplication.getInstance().isLogin()) {
                                            ActivityLoginSelect.Launch(getActivity());
                                            return;
                                        }
                                        dynamic_praise.setChecked(!dynamic_praise.isChecked());
                                        if (dynamic_praise.isChecked()) {
                                            weibo.setIsPraise(1);
                                            weibo.setPraiseCount(weibo.getPraiseCount() + 1);
                                            String praiseCount = "" + weibo.getPraiseCount();
                                            dynamic_praise.setText("" + praiseCount);
                                        } else {
                                            weibo.setIsPraise(0);
                                            weibo.setPraiseCount(weibo.getPraiseCount() - 1);
                                            String praiseCount = weibo.getPraiseCount() > 0 ? "" + weibo.getPraiseCount() : "赞";
                                            dynamic_praise.setText("" + praiseCount);
                                            weibo.setIsPraise(0);
                                        }
                                        // The same request is sent for both like and unlike. With
                                        // a null listener the reply is not examined, so the local
                                        // change is never rolled back.
                                        DynamicService.getInstance().praiseDynamic(getActivity(), weibo.getId(), null);
                                    }
                                });

                                //评论
                                String commentCount = weibo.getCommentCount() > 0 ? "" + weibo.getCommentCount() : "评论";
                                dynamic_comment.setText("" + commentCount);

                                // Requires login, opens the comment screen and installs a listener
                                // through a static setter on SendTrendActivity. On success the
                                // label becomes the stored count plus one, for example 4 gives 5,
                                // computed as an int before the string conversion. The post's own
                                // count is not updated.
                                dynamic_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!soltelorApplication.getInstance().isLogin()) {
                                            ActivityLoginSelect.Launch(getActivity());
                                            return;
                                        }
                                        SendTrendActivity.launchToTrendComment(getActivity(), weibo.getId());
                                        SendTrendActivity.setCommentListener(new OnCommentListener() {
                                            @Override
                                            public void onCommentSucess(String result) {
                                                dynamic_comment.setText(weibo.getCommentCount() + 1 + "");
                                                showToast("评论成功");
                                                LogUtils.d("---->评论成功：" + result);
                                            }
                                        });
                                    }
                                });

                                // Copies the post and author fields into a DynamicItem for the
                                // detail screen. The copy is taken at click time, so it includes
                                // any praise change already made in memory.
                                recomm_dynmaic_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DynamicBean.DynamicItem item = new DynamicBean.DynamicItem();
                                        item.setId(weibo.getId());
                                        item.setUserFace(weibo.getUser().getFace());
                                        item.setUtype(weibo.getUser().getType());
                                        item.setUserNickname(weibo.getUser().getNickname());
                                        item.setCtime(weibo.getCreateTime());
                                        item.setContent(weibo.getContent());
                                        item.setBigimg(weibo.getBigimg());
                                        item.setIsPraise(weibo.getIsPraise());
                                        item.setPcount(weibo.getPraiseCount());
                                        item.setRcount(weibo.getCommentCount());
                                        item.setWeiboType(weibo.getType());
                                        item.setHeight(weibo.getUser().getHeight());
                                        item.setAge(weibo.getUser().getAge());
                                        item.setLoseWeight(weibo.getUser().getLoseWeight());
                                        TrendsDetail3Activity.LaunchDetails(getActivity(), item);
                                    }
                                });

                                dynamicContainer.addView(recomm_dynmaic_view);
                            }
                        }
                    }
                }
            }
            return containr;
        }


        /**
         * Handles the entry points inside the row. The no-group notice routes to login when the
         * user is not logged in, and to group search otherwise.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_noGroup_notice:
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(getActivity());
                    } else {
                        ActivitySearchGroup.lauchSelf(getActivity());
                    }
                    break;
                case R.id.point_group:
                    ActivitySearchGroup.lauchSelf(getActivity());
                    break;
                case R.id.point_group_dynamic:
                    DynamicListActivity.launch(getActivity());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Reacts to app-wide broadcasts through the current view's list and adapter. Logout, exit and
     * close clear the data before refreshing, so the old group is not shown during the reload.
     * Login and join only refresh. create_group_success does nothing. The other registered actions
     * match no branch and are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                pullToRefreshScrollView.setRefreshing();
            } else if (action.equals("login_out")) {
                adapter.bindData(null);
                pullToRefreshScrollView.setRefreshing();
            } else if (action.equals("join_group_success")) {
                pullToRefreshScrollView.setRefreshing();
            } else if (action.equals("exit_group_success")) {
                adapter.bindData(null);
                pullToRefreshScrollView.setRefreshing();
            } else if (action.equals("close_group_success")) {
                adapter.bindData(null);
                pullToRefreshScrollView.setRefreshing();
            } else if (action.equals("create_group_success")) {

            } else if (action.equals("update_message_count")) {
                // Uses the same two-tier badge rule as initView, so the badge follows the counters
                // after startup.
                int activeCount = soltelorApplication.sNotice.applyNews + soltelorApplication.sNotice.circleNews
                        + soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.letterNews;
                LogUtils.d("---->activeCount 2 " + activeCount);
                if (activeCount > 0) {
                    iv_Message_remind.setVisibility(View.VISIBLE);
                } else {
                    mTvMessageCount.setText("");
                    mTvMessageCount.setVisibility(View.GONE);
                    LogUtils.d("---->message count 2 " + soltelorApplication.sNotice.sysNews);
                    //系统消息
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
     * Builds a filter of eleven actions. It unregisters first so the same receiver is never
     * registered twice, swallowing the exception thrown when it was not registered, and then
     * registers with the host activity.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success");
        filter.addAction("login_out");
        filter.addAction("join_group_success");
        filter.addAction("exit_group_success");
        filter.addAction("close_group_success");
        filter.addAction("create_group_success");
        filter.addAction("update_my_group_list");
        filter.addAction("update_message_count");
        filter.addAction("delete_trend_success");
        filter.addAction("update_notice");
        filter.addAction("update_today_task");

        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }

        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }
}
