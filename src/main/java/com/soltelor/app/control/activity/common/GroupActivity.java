package com.soltelor.app.control.activity.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Group;
import com.soltelor.app.bean.GroupTag;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.fragment.group.GroupDynamicFragment;
import com.soltelor.app.control.fragment.group.GroupTaskFragment;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.common.GuideService;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.adapter.common.MyFragmentPagerAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.group.GroupNoticeBean;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.task.WeekRecordRankRes;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.ActivityGroupManager;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.ActivityGroupWeightlossRecord;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.GroupAdapter;
import com.soltelor.app.ui.adapter.TrendAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomDialog;
import com.soltelor.app.ui.view.BadgeView;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupInfo;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendListActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.WeightTaskActivity;
import com.soltelor.app.ui3.onHideMainTabListener;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.soltelor.app.ui3.view.PopupWindowGroupMenu;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.utils.UmengUtil;
import com.soltelor.app.view.customview.GustureControlViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 小组
 */
public class GroupActivity extends FragmentActivity implements View.OnClickListener, onTrendCommentListener, OnItemCommentListener, Observer {

    /**
     * Trend-type filter values; mType starts at TYPE_TREND_ALL (0) and is sent with every trends
     * request made by getAllTrends.
     */
    public static int TYPE_TREND_ALL = 0,
            TYPE_TREND_DIARY = 7,
            TYPE_TREND_SHARE = 6, /* 经验分享 */
            TYPE_TREND_ASK = 10;
    /**
     * These public codes go to the same mHandler as the private codes below (-1 to 9), so their
     * values must stay distinct from those; mHandler has a case for GROUP_DETAIL_SUCC but none for
     * GROUP_DETAIL_FAIL, so a failed detail request changes nothing on screen.
     */
    public static final int GROUP_DETAIL_FAIL = 11; // 获取小组详情失败
    public static final int GROUP_DETAIL_SUCC = 10; // 获取小组详情成功
    /**
     * Handled by udateHandler, not mHandler: it hides the vgImproveGroup banner that
     * GROUP_DETAIL_SUCC with arg1 == 1 makes visible.
     */
    public static final int GROUP_INFO_IMPROVE_UPDATE = 12; // 获取本小组信息更新成功
    public static final int WEIGHT_LOSS_RECRUIT_GROUP = 6;

    /**
     * Static reference set to the current instance in onCreate, so other code can reach the most
     * recently created group screen.
     */
    public static Activity isDestory;

    /**
     * Alias of this activity, used wherever an Android Context is needed (toasts, receivers,
     * broadcasts, layout conversions).
     */
    private Context context = GroupActivity.this;
    /**
     * Passed to GroupCreateActivity.launchToUpdate from the btImproveGroup click, so that screen
     * can post GROUP_INFO_IMPROVE_UPDATE back here and remove the improve-group banner.
     */
    Handler udateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUP_INFO_IMPROVE_UPDATE:
                    mRootView.findViewById(R.id.vgImproveGroup).setVisibility(View.GONE);
                    break;
            }
        }
    }; // 修改小组Handler

    /**
     * Pager under the dynamic/task radio group; initView gives it an adapter over fragmentsList,
     * and the radio listener moves it between pages.
     */
    private GustureControlViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private RadioGroup rg_dynamic_task;
    private Fragment activityfragment;
    private TextView mTitleText;
    private TextView groupInfo; //小组信息
    private TextView manageGroup; //管理小组
    private ImageView menuMore;//右菜单
    /**
     * Notice block inside mHeadView; updateGroupNotice always makes it visible, filling it either
     * with the notice or with placeholder text.
     */
    ViewGroup llGroupNotice;
    TextView tvGroupMsg, tvTrendNews;
    TextView tvGroupName;
    private EditText mContent; //输入框

    private ViewGroup mRuleLayout;
    /**
     * Badge drawn on the ivMenuMore button; updateApplyNews shows it with a count or hides it.
     */
    BadgeView mApplyMsgBadge; // 消息圈标
    View mFootView;// 动态加载更多footview
    /**
     * Footer of the recommended-group list, created in initGroupListView and driven by
     * showGroupFooterView and dismissGroupFooterView.
     */
    View mGroupFootView; // 小组加载更多footview
    /**
     * Empty-list view handed to mPtTopic; setEmptyView writes into it only when it is non-null.
     */
    View mLoadingView; // 列表空数据视图
    ViewGroup mMyGroupLayout; // 我的小组容器
    ViewGroup mJoinGroupLayout; // 加入到小组列表
    private LinearLayout ll_ranking_imgs, ll_ranking_List; // 本小组排行榜
    PopupWindowGroupMenu mPopupMenu; // 小组菜单
    /**
     * Id of the item the next plain comment is sent to; set from trend.mQid or from
     * DynamicItem.getId() by the showCommentInput variants, and read by the social_send click.
     */
    public int rid;// trendid;

    /**
     * Panel holding the comment input, smiley button, @ button and send button; shown by the
     * comment-input methods and hidden by hideCommentInput.
     */
    RelativeLayout mContainerGroup; // 发布评论容器

    private View mRootView = null;
    private View mHeadView = null; // 小组HeaderView
    private View mGroupHeadView = null; //小组推荐
    /**
     * Pending application count last given to updateApplyNews; passed to ActivityGroupManager so
     * the manager screen gets the same count the badge shows.
     */
    int mApplyNews = 0;
    /**
     * More-pages flag copied from the server's next field after each successful trends load; only
     * the value 1 lets mTrendsVisibleListener load another page.
     */
    private int mAllTrendsNext = 0; // 加载更多的标识。1 加载更多 0 无更多加载
    /**
     * Paging cursor: the mId of the last trend of the latest page, sent as maxid for the next page
     * and reset to 0 before a full refresh.
     */
    private int mAllTrendsMaxid = 0;
    private ListView mAllTrendsLv = null;
    private ListView lvContainer = null;
    /**
     * Adapter of the trends list; its count drives the empty-view and load-more checks, and
     * addComment walks its list.
     */
    TrendAdapter mAllTrendsAdapter;// 精华 listview适配器
    private GroupAdapter mTrendsListAdapter = null; // 推荐小组
    boolean mbFirst = true;
    /**
     * mGroupNext mirrors mAllTrendsNext for the recommended-group list, and mGroupIndex is the
     * page index sent for the next group request, bumped after each successful load.
     */
    private int mGroupNext = 0;
    private int mGroupIndex = 0;
    /**
     * Guards that keep only one trends request and one group request running at a time; each
     * worker clears its flag in a finally block.
     */
    boolean isLoading = false, isGroupLoading = false;
    int mType = TYPE_TREND_ALL;
    ArrayList<GroupTag> mGroupTagArray = new ArrayList<GroupTag>();
    PullToRefreshListView mPtTopic; // 所有点滴
    PullToRefreshListView mPtTrend; // 推荐小组
    private SmileyPicker mSmiley = null;
    onHideMainTabListener mHideMainTabListener = null;
    /**
     * mTrend4Comment is the trend whose comment box is open; mTrendComment4Reply, when non-null,
     * turns the next send into a reply to that comment instead of a new comment.
     */
    TrendsModel mTrend4Comment = null;
    TrendsComment mTrendComment4Reply = null;
    /**
     * False while a comment panel is open and true after hideCommentInput closes it.
     */
    boolean mbShowGohome = true;
    /**
     * Mirrors the focus of mContent; onResume's scroll listener stops showing or hiding the
     * back-to-top popup while it is true.
     */
    private boolean isOpenKeyBoard = false; // 是否打开键盘

    /**
     * Private what codes for mHandler; each worker starts its Message with the error code and
     * changes it to the success code only after parsing succeeds.
     */
    private final int GET_GROUP_TREND_ERROR = -1;
    private final int GET_GROUP_TREND_SUCCESS = 0;
    private final int UPDATE_MESSAGE_COUNT = 1;
    /**
     * 推荐小组数据
     */
    private final int GET_GROUP_ERROR = 2;
    private final int GET_GROUP_SUCCESS = 3;

    private final int SEND_COMMENT_ERROR = 6;
    private final int SEND_COMMENT_SUCCESS = 7;
    private final int SEND_COMMENT_REPLY_ERROR = 8;
    private final int SEND_COMMENT_REPLY_SUCCESS = 9;

    /**
     * Indicator radio buttons for the guide pager; the page-change listener checks rb_0 to rb_2 to
     * match the page shown.
     */
    private RadioGroup rg_guide;
    private ViewPager vp_group_guide;
    private GuideViewPagerAdapter guideViewPagerAdapter;
    private List<ImageView> guideImageViews;
    private Button whoRecruit;// 谁在招募
    private Button viewAllGroup;// 查看全部小组
    /**
     * Recruiting banner at the top of the screen; updateView hides it first and showRecruit then
     * decides whether it reappears.
     */
    ViewGroup vgFindMember;// 找队长儿女队员
    private ImageView createGroup;// 创建小组
    private ImageView iv_search_icon;// 搜索小组

    /**
     * Handler built on the main thread during construction, used to post protocol callbacks to the
     * UI thread and to delay keyboard show and hide.
     */
    private Handler refreshUi = new Handler();

    /**
     * Main-thread receiver for every worker result in this activity; all the worker threads send
     * their Message here, and the UI is only touched inside this method.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so every message, including comment and detail results, ends
            // any pull-to-refresh spinner on the trends list.
            mPtTopic.onRefreshComplete();
            switch (msg.what) {
                case GET_GROUP_TREND_ERROR:
                    showFooterView(false, true);
                    // The empty view is shown only when nothing is loaded, so an error on a
                    // load-more keeps the trends already on screen.
                    if (mAllTrendsAdapter.getCount() <= 0) {
                        setEmptyView("数据为空");
                    }
                    showToast(msg.obj != null ? (String) msg.obj : "网络异常，请检查网络重试哦～");
                    break;
                case GET_GROUP_TREND_SUCCESS:
                    dismissFooterView();
                    // arg1 is 1 for a pull-down refresh and 0 for a load-more, and is passed on as
                    // the fresh flag to the adapter.
                    updateGroupTrends((ArrayList<TrendsModel>) msg.obj, msg.arg1 == 1 ? true : false);
                    break;
                // Sent 2 seconds after each successful trends load; it zeroes the shared new-posts
                // counter and broadcasts update_message_count, which this activity's own receiver
                // also gets and, with the counter now 0, keeps tvTrendNews hidden.
                case UPDATE_MESSAGE_COUNT:
                    tvTrendNews.setVisibility(View.GONE);
                    soltelorApplication.sNotice.postsNews = 0;
                    Intent item = new Intent("update_message_count");
                    if (context != null) {
                        context.sendBroadcast(item);
                    }
                    break;
                // 获取推荐小组错误
                case GET_GROUP_ERROR:
                    // Recommended-group results also stop that list's own spinner, in addition to
                    // the trends spinner stopped above.
                    mPtTrend.onRefreshComplete();
                    showToast(msg.obj != null ? (String) msg.obj : "网络异常，请检查网络重试哦～");
                    showGroupFooterView(false, true);
                    break;
                case GET_GROUP_SUCCESS:
                    mPtTrend.onRefreshComplete();
                    mTrendsListAdapter.setData((ArrayList<Group>) msg.obj, msg.arg1 == 1 ? true : false);
                    break;
                case SEND_COMMENT_ERROR:
                    showToast((String) msg.obj);
                    break;
                case SEND_COMMENT_SUCCESS:
                    // Comment and reply results share the same success path: insert the returned
                    // comment into its trend, close the panel and clear the text.
                    addComment((TrendsComment) msg.obj);
                    hideCommentInput(true);
                    showToast("发送成功");
                    break;
                case SEND_COMMENT_REPLY_ERROR:
                    // Reply errors fall back to a fixed message when the worker set no text, which
                    // happens when the status code was not 200.
                    showToast(msg.obj != null ? (String) msg.obj : "发送失败，请稍后重试");
                    break;
                case SEND_COMMENT_REPLY_SUCCESS:
                    addComment((TrendsComment) msg.obj);
                    hideCommentInput(true);
                    showToast("发送成功");
                    break;
                case GROUP_DETAIL_SUCC:
                    // getGroupDetail sets arg1 to 1 when the group's identity_id is 0 and the
                    // user's utype is 1; only then is the improve-group banner shown.
                    if (msg.arg1 == 1)
                        mRootView.findViewById(R.id.vgImproveGroup).setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Target of a comment opened from the fragment path: after a successful comment the item's
     * reply count is increased by one and this adapter refreshed. Both are cleared when a comment
     * is opened on a TrendsModel instead.
     */
    private BaseAdapter tagetAdapter;
    private DynamicBean.DynamicItem tagetItem;

    /**
     * Gives other code access to mHandler, so it can post the same what codes this activity
     * handles.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * 显示team数据
     *
     * @param list
     * @param fresh
     */
    private void updateGroupTrends(ArrayList<TrendsModel> list, boolean fresh) {
        // Replaces or extends the list according to fresh, then shows the empty view when the
        // result is still empty.
        mAllTrendsAdapter.setList(list, fresh);
        if (mAllTrendsAdapter.getCount() <= 0) {
            setEmptyView("暂无动态");
        }
    }

    /**
     * 发送成功,插入到新鲜事里页面
     */
    private void registerSendTrend() {
        // Unregisters first so that calling this twice leaves one registration; unregisterReceiver
        // throws when the receiver is not registered, so both steps swallow exceptions.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {
            IntentFilter filter = new IntentFilter("send_trend_success");
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }

    }

    /**
     * 注销广播
     */
    private void unregisterSendTrend() {
        // Same swallowed exception as in registerSendTrend, so calling this when nothing is
        // registered is harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the screen and starts loading; the view setup calls must run before any load, since
     * the load results write into views and adapters these calls create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestory = this;
        // The inflated root is kept in mRootView because every later view lookup in this class
        // goes through it instead of through the activity.
        mRootView = View.inflate(this, R.layout.activity_group, null);
        setContentView(mRootView);
        // xUtils ViewUtils injects any annotated fields of this activity.
        ViewUtils.inject(getActivity());

        // Must come first: it creates mHeadView, mPtTopic and mAllTrendsAdapter, which initView,
        // the receivers and the load calls below use.
        initListView();
        initView();
        initGroupGuideViews();
        registerSendTrend();
        initReceiver();
        // Puts the trends list into its refreshing state before the group check and the data
        // arrive.
        mPtTopic.setRefreshing();
        mAllTrendsMaxid = 0;
        // Fetches the user's profile to learn the current group id, then updates title, menu and
        // banner; with true the view is always updated.
        CheckGroupInfo(true);
        // Hands the root view to the guide service, which may show a join-group guide over it.
        GuideService.getIntance().guideJoinGroup(getActivity(),mRootView);
    }

    /**
     * 获取健身排行榜
     */
    private void getRankList() {
        // 未登录，列表不显示
        if (!soltelorApplication.getInstance().isLogin() && soltelorApplication.getInstance().getGid() == 0) {
            // The three branches map login state and group id to the rank strip: logged out with
            // gid 0 hides it, any login with gid 0 hides it, and logged in with gid above 0 shows
            // it and loads the week ranking. A logged-out user with a positive gid matches none of
            // them, so the strip keeps its current visibility.
            ll_ranking_List.setVisibility(View.GONE);
        }
        // 未加入小组，列表不显示
        else if (soltelorApplication.getInstance().getGid() == 0) {
            ll_ranking_List.setVisibility(View.GONE);
        }
        // 登录，并且已加入小组，显示排行榜
        else if (soltelorApplication.getInstance().isLogin() && soltelorApplication.getInstance().getGid() > 0) {
            ll_ranking_List.setVisibility(View.VISIBLE);
            // The ranking request returns through a listener; only onLoadingSuccess changes the
            // screen, the other callbacks just log or do nothing.
            TaskService.getInstance().getRecordRanking(context, soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingStart() {

                }

                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {

                    if (statusCode == 200 && response != null) {
                        LogUtils.d("----->rank res:" + response);
                        WeekRecordRankRes res = FastJsonUitls.parseJsonToBean("" + response, WeekRecordRankRes.class);
                        if (res != null && res.getList() != null && res.getList().size() > 0) {
                            // Old avatars are removed before new ones are added, so repeated loads
                            // do not pile up images; an empty or unparsable list leaves the strip
                            // empty.
                            ll_ranking_imgs.removeAllViews();
                            for (int i = 0; i < res.getList().size(); i++) {
                                WeekRecordRankRes.UserItem item = res.getList().get(i);
                                CircularImage cir = new CircularImage(context);
                                cir.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // Each avatar is 50 dp square with 5 dp on each side, converted to
                                // pixels with DensityUtil.dip2px.
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                        DensityUtil.dip2px(getActivity(),50),DensityUtil.dip2px(getActivity(),50));
                                param.setMargins(DensityUtil.dip2px(context,5),0,DensityUtil.dip2px(context,5),0);
                                cir.setLayoutParams(param);
                                ll_ranking_imgs.addView(cir);
                                // Images are loaded asynchronously by Universal Image Loader using
                                // the shared user-avatar display options.
                                ImageLoader.getInstance().displayImage(item.getIconurl(), cir, soltelorApplication.userDefaultOptions);
                            }
                        } else {
                            ll_ranking_imgs.removeAllViews();
                        }
                    } else {
                        LogUtils.d("------>server error");
                    }
                }

                @Override
                public void onLoadingNoNetWork() {

                }

                @Override
                public void onLoadingFinish() {

                }

                @Override
                public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    LogUtils.d("------>error");
                }
            });
        }
    }

    /**
     * 小组详情
     */
    private void getGroupDetail() {
        // Requests the user's group detail on a background thread, but only with a network, a
        // logged-in user and a positive gid; any failing check returns without sending a message.
        if (!NetUtils.isNetworkAvailable(context)) {

            return;
        }

        if (!soltelorApplication.getInstance().isLogin()) {
            return;
        }

        final int gid = soltelorApplication.getInstance().getAccountBean().gid;
        if (gid <= 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // Starts as the failure code, so every path that does not reach the success branch
                // posts GROUP_DETAIL_FAIL.
                msg.what = GROUP_DETAIL_FAIL;
                try {
                    ResponseStream rs = ApiClient.getGroupDetail(
                            getActivity(), gid);
                    LogUtils.d("-----group detail:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        // A non-null result is error text from the server, kept in msg.obj and
                        // posted with the failure code.
                        String err = ApiClient.dealwithError2(root);
                        if (err != null) {
                            msg.obj = err;
                        } else {
                            JSONObject object = root.optJSONObject("result");
                            msg.arg1 = 0;
                            GroupInfo groupInfo = GroupInfo.getGroupInfo(object);
                            // arg1 == 1 marks the case in which the improve-group banner is shown
                            // (identity_id 0 and account utype 1); mHandler reads it under
                            // GROUP_DETAIL_SUCC.
                            if (groupInfo.identity_id == 0 && soltelorApplication.getInstance().getAccountBean().utype == 1)
                                msg.arg1 = 1;
                            msg.what = GROUP_DETAIL_SUCC;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                // Sent once on every path: success, server error, non-200 status or exception.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds the three guide pages and wires the guide buttons; clearing guideImageViews first
     * keeps the pager at exactly three pages even if this runs again.
     */
    private void initGroupGuideViews() {

        vp_group_guide = (ViewPager) mRootView.findViewById(R.id.vp_group_guide);
        rg_guide = (RadioGroup) mRootView.findViewById(R.id.rg_guide);

        whoRecruit = (Button) mRootView.findViewById(R.id.whoRecruiting);
        viewAllGroup = (Button) mRootView.findViewById(R.id.view_all_group);
    if (guideImageViews == null)
        guideImageViews = new ArrayList<ImageView>();
        guideImageViews.clear();

        ImageView imgView0 = new ImageView(getActivity());
        imgView0.setImageResource(R.drawable.group_guide_img0);
        imgView0.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideImageViews.add(imgView0);

        ImageView imgView = new ImageView(getActivity());
        imgView.setImageResource(R.drawable.group_guide_img1);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideImageViews.add(imgView);

        ImageView imgView1 = new ImageView(getActivity());
        imgView1.setImageResource(R.drawable.group_guide_img2);
        imgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        guideImageViews.add(imgView1);

        // The adapter is created once; on a later call the existing one is told that the rebuilt
        // list has changed.
        if (vp_group_guide.getAdapter() == null) {
            guideViewPagerAdapter = new GuideViewPagerAdapter();
            vp_group_guide.setAdapter(guideViewPagerAdapter);
        } else
            guideViewPagerAdapter.notifyDataSetChanged();

        vp_group_guide.setCurrentItem(0);// 开始为第一个元素
        // Keeps the indicator in step with swipes: page 0, 1 and 2 check rb_0, rb_1 and rb_2, and
        // any other position leaves the indicator as it is.
        vp_group_guide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (rg_guide != null) {
                    switch (position) {
                        case 0:
                            rg_guide.check(R.id.rb_0);
                            break;
                        case 1:
                            rg_guide.check(R.id.rb_1);
                            break;
                        case 2:
                            rg_guide.check(R.id.rb_2);
                            break;
                    }
                }
            }
        });

        whoRecruit.setOnClickListener(this);

        viewAllGroup.setOnClickListener(this);
    }

    /**
     * The empty-string concatenation turns a null message into the text "null" instead of
     * throwing.
     */
    private void showToast(String data) {
        Toast.makeText(context, "" + data, Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化小组动态列表及评论输入框
     */
    private void initListView() {
        // Sets up the trends list, its header, footer and click handling, plus the comment panel
        // and smiley picker; mRootView must already be inflated.
        mPtTopic = (PullToRefreshListView) mRootView.findViewById(R.id.ptTopic);
        // Pull-down goes to mRecommendRefreshListener (full refresh) and reaching the last row
        // goes to mTrendsVisibleListener (next page).
        mPtTopic.setOnRefreshListener(mRecommendRefreshListener);
        mPtTopic.setOnLastItemVisibleListener(mTrendsVisibleListener);
        mAllTrendsLv = mPtTopic.getRefreshableView();
        ll_ranking_imgs = (LinearLayout) mRootView.findViewById(R.id.ll_headimg_layout);
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_mygroup_head, null);
        ll_ranking_List = (LinearLayout) mRootView.findViewById(R.id.ll_ranking_List);
        ll_ranking_List.setOnClickListener(this);
        rg_dynamic_task = (RadioGroup) mRootView.findViewById(R.id.rg_dynamic_task);
        // Switching between the dynamic and task tabs first closes the keyboard, the comment panel
        // and the smiley picker, then moves mPager to page 0 or 1.
        rg_dynamic_task.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SystemUtils.hideSoftKeyBoard(getActivity());
                mContainerGroup.setVisibility(View.GONE);
                hideCommentInput(false);
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rg_dynamic:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.rg_task:
                        GuideService.getIntance().guideGroupTaskOperation(getActivity());
                        mPager.setCurrentItem(1);
                        break;
                }
            }
        });
        mHeadView.findViewById(R.id.tvSendTrend).setOnClickListener(this);
        mHeadView.findViewById(R.id.tvGroupSign).setOnClickListener(this);
        mHeadView.findViewById(R.id.tvWeightRank).setOnClickListener(this);
        mHeadView.findViewById(R.id.mission).setOnClickListener(this);
        mHeadView.findViewById(R.id.btFindMember).setOnClickListener(this);
        mHeadView.findViewById(R.id.ivCloseTip).setOnClickListener(this);
        // Added with isSelectable false, so taps on the header do not reach the item click
        // listener; it still counts in getHeaderViewsCount, which the item click listener
        // subtracts.
        mAllTrendsLv.addHeaderView(mHeadView, null, false);
        // Any touch on the list closes the comment panel and the smiley picker; returning false
        // lets the list keep handling the touch for scrolling.
        mAllTrendsLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput(false);
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_layout, null);
        // The footer is added once and then only shown or hidden, so it stays after the last trend
        // for the life of the list.
        mAllTrendsLv.addFooterView(mFootView);
        dismissFooterView();
        mPtTopic.setEmptyView(mLoadingView);
        mAllTrendsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by the header count. With 1 header and 10 trends,
                // positions 1 to 10 open trends 0 to 9, and position 11, the footer, requests the
                // next page from the current cursor.
                if (position - mAllTrendsLv.getHeaderViewsCount() < mAllTrendsAdapter.getCount()
                        && position >= mAllTrendsLv.getHeaderViewsCount()) {
                    TrendsModel model = (TrendsModel) mAllTrendsAdapter.getItem(position - mAllTrendsLv.getHeaderViewsCount());
                    TrendsDetail3Activity.LaunchSelf(getActivity(), model);
                } else {
                    // 点击的是加载更多
                    getAllTrends(mAllTrendsMaxid, false);
                }
            }
        });
        // This activity is passed as the comment listener, so the adapter's comment and reply
        // actions call showCommentInput and showCommentReplyInput here.
        mAllTrendsAdapter = new TrendAdapter(getActivity(), this);
        mAllTrendsLv.setAdapter(mAllTrendsAdapter);

        mContainerGroup = (RelativeLayout) mRootView.findViewById(R.id.social_panel);
        mContent = (EditText) mRootView.findViewById(R.id.comment_content);
        // Focus tracking feeds isOpenKeyBoard; gaining focus also hides the back-to-top popup so
        // it does not sit over the input.
        mContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isOpenKeyBoard = hasFocus;
                if (hasFocus) {
                    BaseActivity.hiddenBackFirstPop();
                }
            }
        });
        mSmiley = (SmileyPicker) mRootView.findViewById(R.id.smiley_picker);
        mSmiley.setEditText(getActivity(), mContent);
        // Touching the input closes the smiley picker so the keyboard and the picker are not both
        // shown; returning false lets the EditText handle the touch.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSmiley.isShown()) {
                    mSmiley.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // The comment panel and smiley picker start hidden and appear only through the
        // comment-input and smiley actions.
        mContainerGroup.setVisibility(View.GONE);
        mSmiley.setVisibility(View.GONE);
        mRootView.findViewById(R.id.smiley).setOnClickListener(this);
        mRootView.findViewById(R.id.social_at).setOnClickListener(this);
        mRootView.findViewById(R.id.social_send).setOnClickListener(this);
    }

    /**
     * 初始化推荐小组列表
     */
    @Deprecated
    private void initGroupListView() {
        // Sets up the recommended-group list with its own header, footer, refresh and paging
        // listeners; item positions are offset by the header count exactly as in the trends list.
        mGroupHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_group_head, null);
        mGroupHeadView.findViewById(R.id.tvSearch).setOnClickListener(this);
        mPtTrend = (PullToRefreshListView) mRootView.findViewById(R.id.ptGroup);
        mPtTrend.setOnRefreshListener(mGroupRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mGroupVisibleListener);
        lvContainer = mPtTrend.getRefreshableView();
        mGroupFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_layout, null);
        lvContainer.addFooterView(mGroupFootView);
        lvContainer.addHeaderView(mGroupHeadView);
        dismissGroupFooterView();
        mTrendsListAdapter = new GroupAdapter(getActivity());
        lvContainer.setAdapter(mTrendsListAdapter);
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("position:" + position + " lvContainer.getHeaderViewsCount():" + lvContainer.getHeaderViewsCount()
                        + " mTrendsListAdapter.getCount():" + mTrendsListAdapter.getCount() + " lvContainer.getHeaderViewsCount():" + lvContainer.getHeaderViewsCount());
                // With 1 header and 5 groups, positions 1 to 5 open groups 0 to 4 in the detail
                // screen; any other position, the footer included, loads the next group page.
                if (position - lvContainer.getHeaderViewsCount() < mTrendsListAdapter.getCount()
                        && position >= lvContainer.getHeaderViewsCount()) {
                    Group data = (Group) mTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
                    GroupInfoDetailsActivity.lauchSelf(getActivity(), data.id);
                } else {
                    LogUtils.d("click footer");
                    // 点击的是加载更多
                    getGroupList(false);
                }
            }
        });
    }

    /**
     * 获取小组列表，分页加载
     * @param fresh true: 表示刷新
     */
    @Deprecated
    private void getGroupList(final boolean fresh) {
        // Loads one page of recommended groups in the background; no network or a request already
        // running returns at once without sending a message.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        if(isGroupLoading) {
            LogUtils.d("isGroupLoading ...");
            return;
        }

        isGroupLoading = true;

        // A refresh restarts paging from index 0; otherwise the page at mGroupIndex is requested,
        // which the worker increments after each success.
        if (fresh) {
            mGroupIndex = 0;
        }

        int startIndex = fresh ? 0 : mGroupIndex;
        LogUtils.d("get group index:" + startIndex);
        final int index = startIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_GROUP_ERROR;
                try {
                    ResponseStream rs = ApiClient.getRecommendGroupNewSync(getActivity(), index);
                    LogUtils.d("group :" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.obj = err;
                        } else {
                            ArrayList<Group> list = new ArrayList<Group>();
                            JSONArray arr = root.getJSONArray("list");
                            for (int i = 0; i < arr.length(); i++) {
                                Group groupTag = Group.getData(arr.getJSONObject(i));
                                list.add(groupTag);
                            }

                            // On success next and the page index advance before posting: after a
                            // fresh load of index 0 the next load-more requests index 1.
                            mGroupNext = root.getInt("next");
                            mGroupIndex++;
                            msg.what = GET_GROUP_SUCCESS;
                            msg.arg1 = fresh ? 1 : 0;
                            msg.obj = list;
                            // The success message is delayed by 100 ms; the return still runs the
                            // finally block, so isGroupLoading is cleared before the message
                            // arrives.
                            mHandler.sendMessageDelayed(msg, 100);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                } finally {
                    LogUtils.d("finally loading false");
                    isGroupLoading = false;
                }
                // On a non-200 status msg.obj stays null, and the handler then shows the
                // network-error text.
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * isLoad shows the spinner and loadError shows the failure text; because loadError is applied
     * second it wins when both are true, and with both false the footer only becomes visible.
     */
    protected void showFooterView(boolean isLoad, boolean loadError) {
        mFootView.setVisibility(View.VISIBLE);
        View pb = mFootView.findViewById(R.id.loading_progressbar);
        View loadFailed = mFootView.findViewById(R.id.laod_failed);
        if (isLoad) {
            pb.setVisibility(View.VISIBLE);
            loadFailed.setVisibility(View.GONE);
        }
        if (loadError) {
            pb.setVisibility(View.GONE);
            loadFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole trends footer, spinner and failure text included.
     */
    protected void dismissFooterView() {
        mFootView.setVisibility(View.GONE);
    }

    /**
     * Same rules as showFooterView, applied to the recommended-group footer.
     */
    protected void showGroupFooterView(boolean isLoad, boolean loadError) {
        mGroupFootView.setVisibility(View.VISIBLE);
        View pb = mGroupFootView.findViewById(R.id.loading_progressbar);
        View loadFailed = mGroupFootView.findViewById(R.id.laod_failed);
        if (isLoad) {
            pb.setVisibility(View.VISIBLE);
            loadFailed.setVisibility(View.GONE);
        }
        if (loadError) {
            pb.setVisibility(View.GONE);
            loadFailed.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissGroupFooterView() {
        mGroupFootView.setVisibility(View.GONE);
    }

    /**
     * Registers mBroadcastReceiver for the login, membership, message-count, trend-delete and
     * notice actions it handles; unregistering first keeps a single registration.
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
        filter.addAction("update_notice");
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Registered just before the @-selection screen is opened; atReceiver unregisters itself after
     * handling one result, so each @ tap gets one answer.
     */
    private void registerAtReceiver() {
        IntentFilter atFilter = new IntentFilter();
        atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
        try {
            getActivity().unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
        getActivity().registerReceiver(atReceiver, atFilter);
    }

    /**
     * Exceptions are swallowed because the receiver is usually already unregistered by then.
     */
    private void unRegisterAtReceiver() {

        try {
            getActivity().unregisterReceiver(atReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Receives send_trend_success and adds the trend carried in the trend_data extra to the list,
     * so a newly posted trend appears without a reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 发送点滴成功 发送广播
            if ("send_trend_success".equals(intent.getAction())) {
                LogUtils.d("reciev SEND_TREND_SUCCESS");
                TrendsModel data = (TrendsModel) intent.getExtras().get("trend_data");
                mAllTrendsAdapter.addTrend(data); // 动态页面新加一条
            }
        }
    };

    /**
     * 小组广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Reacts to app-wide group events; the filter lets through only the registered actions, so
        // action is never null here.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                // Login or joining a group hides the rank strip, then re-reads the profile, which
                // updates title, menu and banner.
                ClearUserActivity();
                CheckGroupInfo(true);
            } else if (action.equals("login_out")) {
                ClearUserActivity();
                updateView(true);
            } else if (action.equals("join_group_success")) {
                ClearUserActivity();
                CheckGroupInfo(true);
            } else if (action.equals("exit_group_success")) {
                // Exit and close both end this screen; ExitGroup below sends exit_group_success
                // itself, so a successful exit closes this activity too.
                finish();
            } else if (action.equals("close_group_success")) {
                finish();
            } else if (action.equals("create_group_success")) {
                // After creating a group the view is updated, the old trends are cleared and a
                // refresh starts, which refreshView performs only once the account has a positive
                // gid.
                updateView(false);
                mAllTrendsAdapter.setList(new ArrayList<TrendsModel>(), true);
                refreshView();
            } else if (action.equals("update_my_group_list")) {
                refreshView();
            } else if (action.equals("update_message_count")) {
                // The count comes from the shared notice object; 3 shows "3" followed by the
                // new-posts text, and 0 or less hides the label.
                if (soltelorApplication.sNotice.postsNews > 0) {
                    tvTrendNews.setVisibility(View.VISIBLE);
                    tvTrendNews.setText(soltelorApplication.sNotice.postsNews + "条新动态");
                } else tvTrendNews.setVisibility(View.GONE);
            } else if (action.equals("hide_trend_news")) {
                tvTrendNews.setVisibility(View.GONE);
            } else if ("delete_trend_success".equals(intent.getAction())) {
                // The deleted trend is removed from the list by id; a missing extra gives 0.
                int id = intent.getIntExtra("id", 0);
                LogUtils.d("DELETE_TREND_SUCCESS: id:" + id);
                mAllTrendsAdapter.delete(id);
            } else if (TextUtils.equals("update_notice", intent.getAction())) {
                getGroupNotice();
            }

        }
    };

    /**
     * Inserts the @-names chosen in AtSelectActivity into mContent; an array in dataList takes
     * precedence over a single name in data, and empty entries are skipped.
     */
    private BroadcastReceiver atReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                if (intent.getStringArrayExtra("dataList") != null) {
                    String[] dataStr = intent.getStringArrayExtra("dataList");
                    for (int i = 0; i < dataStr.length; i++) {
                        if (!TextUtils.isEmpty(dataStr[i])) {
                            StringUtil.insertAtToEditText(dataStr[i], mContent);
                        }
                    }
                } else if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                    StringUtil.insertAtToEditText(intent.getStringExtra("data"), mContent);
                }
                // Unregisters after the first matching broadcast, which is why registerAtReceiver
                // runs before every launch of the selection screen.
                unRegisterAtReceiver();
            }
        }
    };

    // 准备trend listview begin --------------------------------------

    PullToRefreshBase.OnRefreshListener<ListView> mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        // A pull-down resets the cursor to 0 so the first page is requested again with refresh
        // semantics, and reloads the notice alongside.
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mAllTrendsMaxid = 0;
            getAllTrends(mAllTrendsMaxid, true);
            getGroupNotice();
        }
    };

    /**
     * Runs when the last row is visible; nothing happens while the list is empty, which keeps the
     * empty first load from triggering paging.
     */
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            LogUtils.d("mAllTrendsAdapter.getCount():" + mAllTrendsAdapter.getCount());
            if (mAllTrendsAdapter.getCount() > 0) {
                // 加载更多
                LogUtils.d("last visible mAllTrendsNext:" + mAllTrendsNext);
                // Only a server next value of 1 loads more; any other value shows the no-more
                // toast and stops the spinner.
                if (1 == mAllTrendsNext) {
                    showFooterView(true, false);
                    getAllTrends(mAllTrendsMaxid, false);
                } else {
                    showToast("没有更多了");
                    mPtTopic.onRefreshComplete();
                }

            }
        }
    };

    /**
     * Refreshes the recommended groups from page 0 and reloads the notice.
     */
    PullToRefreshBase.OnRefreshListener<ListView> mGroupRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getGroupList(true);
            getGroupNotice();
        }
    };

    /**
     * Load-more for the recommended-group list, using mGroupNext the same way as mAllTrendsNext.
     */
    PullToRefreshBase.OnLastItemVisibleListener mGroupVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            if (mTrendsListAdapter.getCount() > 0) {
                // 加载更多
                if (1 == mGroupNext) {
                    showGroupFooterView(true, false);
                    getGroupList(false);
                } else {
                    showToast("没有更多了");
                    mPtTrend.onRefreshComplete();
                }
            }
        }
    };

    // 准备trend listview end -----------------------------------------

    private void initView() {
        // Looks up the title bar, menus, banner and header views and builds the fragment pager;
        // the header lookups depend on mHeadView from initListView.
        vgFindMember = (ViewGroup) mRootView.findViewById(R.id.vgFindMember);
        mRootView.findViewById(R.id.ivBack).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_search_group).setOnClickListener(this);
        mRootView.findViewById(R.id.btImproveGroup).setOnClickListener(this);
        mRootView.findViewById(R.id.vgImproveGroup).setOnClickListener(this);
        mTitleText = (TextView) mRootView.findViewById(R.id.tvTitle);

        mRootView.findViewById(R.id.ivTrendClose).setOnClickListener(this);
        mRootView.findViewById(R.id.ivTrendTry).setOnClickListener(this);

        mMyGroupLayout = (ViewGroup) mRootView.findViewById(R.id.rlMyGroup);
        mJoinGroupLayout = (ViewGroup) mRootView.findViewById(R.id.rlJoinGroup);
        iv_search_icon = (ImageView) mRootView.findViewById(R.id.iv_search_icon);
        iv_search_icon.setOnClickListener(this);
        menuMore = (ImageView) mRootView.findViewById(R.id.ivMenuMore);
        menuMore.setOnClickListener(this);
        //弹出框
        mPopupMenu = new PopupWindowGroupMenu(getActivity(), mRootView.findViewById(R.id.ivMenuMore), this);
        // The badge is anchored on the menu button and starts hidden until updateApplyNews reports
        // a positive count.
        mApplyMsgBadge = new BadgeView(getActivity(), mRootView.findViewById(R.id.ivMenuMore));
        mApplyMsgBadge.hide();

        llGroupNotice = (ViewGroup) mHeadView.findViewById(R.id.llGroupNotice);
        tvGroupMsg = (TextView) mHeadView.findViewById(R.id.tvGroupMsg);
        tvTrendNews = (TextView) mHeadView.findViewById(R.id.tvTrendNews);
        tvGroupName = (TextView) mHeadView.findViewById(R.id.tvGroupName);

        createGroup = (ImageView) mRootView.findViewById(R.id.popup_create_group);
        createGroup.setOnClickListener(this);

        mPager = (GustureControlViewPager) mRootView.findViewById(R.id.vPager);


        // fragmentsList holds the GroupDynamicFragment, which receives this activity on creation.
        fragmentsList = new ArrayList<Fragment>();
        activityfragment = GroupDynamicFragment.newInstance("Hello Activity.", this);

        GroupTaskFragment.newInstance("Hello Group.");
        fragmentsList.add(activityfragment);

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(myFragmentPagerAdapter);
        mPager.setCurrentItem(0);//设置当前显示标签页为第一页
    }

    /**
     * A positive count shows the badge and is kept for the manager screen; zero or a negative
     * value hides the badge and stores 0.
     */
    public void updateApplyNews(int applyNews) {
        if (applyNews > 0) {
            mApplyMsgBadge.setText("" + applyNews);
            mApplyMsgBadge.show();
            mApplyNews = applyNews;
        } else {
            mApplyNews = 0;
            mApplyMsgBadge.hide();
        }
    }

    /**
     * Also refreshes the group name from the stored account; an empty or null notice shows
     * placeholder text, and the block is made visible in both cases.
     */
    private void updateGroupNotice(String notice) {
        tvGroupName.setText(soltelorApplication.getInstance().getGroupName());
        if (TextUtils.isEmpty(notice)) {
            tvGroupMsg.setText("暂无公告内容");
            llGroupNotice.setVisibility(View.VISIBLE);
        } else {
            llGroupNotice.setVisibility(View.VISIBLE);
            tvGroupMsg.setText(notice);
        }
    }

    /**
     * Starts a full refresh only for a logged-in user with a positive gid and only when no refresh
     * is already in progress.
     */
    private void refreshView() {
        int gid = 0;
        if (soltelorApplication.getInstance().isLogin()) {
            gid = soltelorApplication.getInstance().getGid();
        }

        if (gid <= 0)
            return;

        if (!mPtTopic.isRefreshing()) {
            mPtTopic.setRefreshing();
            mAllTrendsMaxid = 0;
            getAllTrends(mAllTrendsMaxid, true);
        }

    }

    /**
     * Switches the empty view from its loading state to its empty state with the given text; it
     * does nothing while mLoadingView is null.
     */
    private void setEmptyView(String err) {
        if (mLoadingView != null) {
            mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
            mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }

    /**
     * 切换规则布局的显示，并更新标题箭头
     */
    private void updateRuleLayout() {
        // With no group the rule layout is always hidden; with a group each call flips its
        // visibility.
        if (soltelorApplication.getInstance().getGid() <= 0) {
            mRuleLayout.setVisibility(View.GONE);
        } else {
            mRuleLayout.setVisibility(mRuleLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        if (mRuleLayout.getVisibility() == View.VISIBLE) {
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first, otherwise the arrow has zero size.
            Drawable right = getActivity().getResources().getDrawable(R.drawable.ic_arrow_up);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            mTitleText.setCompoundDrawables(null, null, right, null);
        } else {
            Drawable right = getActivity().getResources().getDrawable(R.drawable.ic_arrow_down);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            mTitleText.setCompoundDrawables(null, null, right, null);
        }
    }


    // 点击事件
    @Override
    public void onClick(View v) {
        // Handles clicks from the title bar, list header, comment panel, guide buttons and popup
        // menu, told apart by view id.
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().finish();
                finish();
                break;
            case R.id.ivMenuMore:
                // Logged out opens login; a member with utype 0 sees the group detail; any other
                // utype in a group opens the manager screen with the pending count; a logged-in
                // user without a group gets no action.
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(getActivity());
                } else {
                    UserBase user = soltelorApplication.getInstance().getAccountBean();
                    if (soltelorApplication.getInstance().getGid() > 0 && user.utype == 0) {
                        //群成员观看小组信息
                        GroupInfoDetailsActivity.lauchSelf(getActivity(), soltelorApplication.getInstance().getGid());

                    } else if (soltelorApplication.getInstance().getGid() > 0 && user.utype != 0) {
                        //群管理员和群长
                        ActivityGroupManager.LaunchSelf(getActivity(), mApplyNews);
                    }
                }
                break;
            case R.id.social_send:
                // A pending reply target sends a reply and leaves the panel open; mHandler closes
                // it and clears the text after a successful reply.
                if (mTrendComment4Reply != null) {
                    sendCommentReply(mTrendComment4Reply.id, mContent.getText().toString());
                    break;
                }
                //评论
                DynamicService.getInstance().commentDynamic(getActivity(), rid, mContent, new NetUtils.ILoadingListener() {
                    @Override
                    public void onLoadingStart() {
                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if (statusCode == 200) {
                            Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                            mContent.setText("");
                            // The reply count is bumped only when the comment was opened from the
                            // fragment path, which sets both targets.
                            if (tagetItem != null && tagetAdapter != null) {
                                tagetItem.setRcount(tagetItem.getRcount() + 1);
                                tagetAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onLoadingNoNetWork() {
                    }

                    @Override
                    public void onLoadingFinish() {
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();

                    }
                });
                // The panel closes as soon as the request starts; the text is kept and is cleared
                // only on a successful comment.
                hideCommentInput(false);
                break;
            case R.id.smiley:
                // The smiley picker needs API level 13 or higher; the return skips the toggle
                // below.
                if (Build.VERSION.SDK_INT <= 12) {
                    Toast.makeText(getActivity(), "系统版本过低", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSmiley.isShown()) {
                    hideSmileyPicker(true);
                } else {
                    // Animates the picker only when the soft keyboard is currently showing.
                    showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(getActivity()));
                }
                break;
            case R.id.social_at:
                // The receiver must be registered before the selection screen is opened, so its
                // result broadcast is not missed.
                registerAtReceiver();
                AtSelectActivity.lauchSelf(getActivity(), 0);
                break;
            case R.id.iv_search_icon:
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            case R.id.iv_search_group:
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            //创建或者加入小组
            case R.id.popup_create_group:
                mPopupMenu.dismiss();
                // Creating a group requires a nickname; a user already in a group is asked to
                // leave first, because the dialog allows only one group per person, and the left
                // button runs ExitGroup.
                if (MainActivity.checkUserHasNickname(getActivity())) {
                    if (soltelorApplication.getInstance().getGid() <= 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_create_group");
                        GroupCreateActivity.launchToCreate(getActivity());
                    } else {
                        new CustomDialog(getActivity(), "一个人只能加入一个小组哦，是否要先退出目前所在的小组？", "退出", "不退出",
                                new CustomDialog.ICustomDialogCallBack() {

                                    @Override
                                    public void onClickLeft() {

                                        ExitGroup(soltelorApplication.getInstance()
                                                .getGid());

                                    }

                                    @Override
                                    public void onClickRight() {

                                    }
                                }).show();
                    }
                }
                break;
            case R.id.ll_ranking_List:
                //点击排行榜
                if (soltelorApplication.getInstance().isLogin()) {
                    int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_weight_rank");
                        ActivityGroupWeightlossRecord.LaunchSelf(getActivity(), gid);
                    }
                }
                break;
            case R.id.ivTrendClose:
                if (mAllTrendsAdapter.getCount() <= 0) {
                }
                break;
            case R.id.ivTrendTry:
            // Both cases fall through to the same screen that the whoRecruiting button opens.
            case R.id.btFindMember:
                CircleDetailNewActivity.launch(context, 6);
                break;
            case R.id.whoRecruiting:
                CircleDetailNewActivity.launch(getActivity(), 6);
                break;
            case R.id.view_all_group:
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            case R.id.btImproveGroup:
                // Passes udateHandler so the update screen can hide the improve-group banner here
                // when it finishes.
                GroupCreateActivity.launchToUpdate(getActivity(), udateHandler);
                break;
            //搜索小组
            case R.id.tvSearch:
                UmengUtil.onEvent(getActivity(), "id_group_search_group");
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            //推荐小组
            case R.id.popup_recommend_group:
                UmengUtil.onEvent(getActivity(), "id_group_recommend_group");
                mPopupMenu.dismiss();
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            //减肥进度
            case R.id.popup_all_trend:
                UmengUtil.onEvent(getActivity(), "id_group_all_trend");
                mPopupMenu.dismiss();
                TrendListActivity.lauchSelf(getActivity(), 0);

                break;
            //小组广场
            case R.id.popup_group_square:
                mPopupMenu.dismiss();
                ActivitySearchGroup.lauchSelf(getActivity());
                break;
            //小组活动
            case R.id.popup_active_group:
                UmengUtil.onEvent(getActivity(), "id_group_active_group");
                mPopupMenu.dismiss();
                break;
            //管理小组
            case R.id.manage_group:
                mPopupMenu.dismiss();
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(getActivity());
                } else {
                    UmengUtil.onEvent(getActivity(), "id_group_manager_group");
                    ActivityGroupManager.LaunchSelf(getActivity(), mApplyNews);
                }
                break;
            case R.id.group_information:
                //小组信息
                mPopupMenu.dismiss();
                UmengUtil.onEvent(getActivity(), "id_group_group_info");
                GroupInfoDetailsActivity.lauchSelf(getActivity(), soltelorApplication.getInstance()
                        .getGid());
                break;
            //发布点滴
            case R.id.tvSendTrend:
                if (MainActivity.checkUserHasNickname(getActivity())) {
                    UmengUtil.onEvent(getActivity(), "id_group_send_trend");
                    SendTrendActivity.launchToTrend(getActivity(), 0);
                }
                break;
            //点击小组签到
            case R.id.tvGroupSign:
                if (soltelorApplication.getInstance().isLogin()) {
                    int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_checkin");
                        ActivityGroupMemberSignIn.LaunchSelf(getActivity(), gid);
                    }
                }
                break;
            //小组排行榜
            case R.id.tvWeightRank:
                if (soltelorApplication.getInstance().isLogin()) {
                    int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0) {
                        UmengUtil.onEvent(getActivity(), "id_group_weight_rank");
                        ActivityGroupWeightlossRecord.LaunchSelf(getActivity(), gid);
                    }
                }
                break;
            //打开体重任务页面
            case R.id.mission:
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(getActivity());
                } else {
                    WeightTaskActivity.lauchSeflt(getActivity());
                }
                break;
            //关闭找队长剩女弹窗提示
            case R.id.ivCloseTip:
                // Storing the flag makes showRecruit hide the banner: members with utype 0 never
                // see it, and everyone else now reads true from the preferences.
                SharedPreferencesUtils.setParam(context, "group_find_tip", true);
                showRecruit();
                break;
        }
    }

    /**
     * Returns this activity, so calls written as getActivity() work unchanged.
     */
    private Activity getActivity() {

        return GroupActivity.this;
    }


    /**
     * Posts a new comment on trend pid from a worker thread and sends SEND_COMMENT_SUCCESS with
     * the built TrendsComment, or SEND_COMMENT_ERROR with text.
     */
    private void sendComment(final int pid, final String content) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = SEND_COMMENT_ERROR;
                try {
                    ResponseStream rs = ApiClient.sendCommentSync(getActivity(), pid, content);
                    LogUtils.d("send comment:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.obj = err;
                        } else {
                            // The pr field holds the comment as a JSON string, so it is parsed a
                            // second time before the fields are read.
                            JSONObject job = new JSONObject(root.optString("pr"));
                            TrendsComment tcmComment = new TrendsComment();
                            tcmComment.content = job.optString("content");
                            tcmComment.id = job.optInt("id");
                            tcmComment.pid = job.optInt("pid");
                            tcmComment.ctime = job.optString("ctime");
                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
                            // uid is copied only when the user block could be built; otherwise it
                            // keeps its default.
                            if (tcmComment.user != null)
                                tcmComment.uid = tcmComment.user.uid;
                            msg.obj = tcmComment;
                            msg.what = SEND_COMMENT_SUCCESS;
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
     * Same flow as sendComment, but posts a reply to comment rid and reports with the reply codes,
     * whose error case mHandler gives a fallback text.
     */
    private void sendCommentReply(final int rid, final String content) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = SEND_COMMENT_REPLY_ERROR;
                try {
                    ResponseStream rs = ApiClient.sendCommentReplySync(getActivity(), rid, content);
                    LogUtils.d("send reply:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.obj = err;
                        } else {
                            JSONObject job = new JSONObject(root.optString("pr"));
                            TrendsComment tcmComment = new TrendsComment();
                            tcmComment.content = job.optString("content");
                            tcmComment.id = job.optInt("id");
                            tcmComment.pid = job.optInt("pid");
                            tcmComment.ctime = job.optString("ctime");
                            tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
                            if (tcmComment.user != null)
                                tcmComment.uid = tcmComment.user.uid;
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
     * Puts the new comment first in the first trend whose mId equals the comment's pid; with no
     * match the list is only redrawn.
     */
    private void addComment(TrendsComment tcm) {
        for (TrendsModel tm : mAllTrendsAdapter.getList()) {
            if (tcm.pid == tm.mId) {
                tm.comments.add(0, tcm);
                break;
            }
        }
        mAllTrendsAdapter.notifyDataSetChanged();
    }


    /**
     * Leaves the group on the server; the listener callbacks are posted to the main thread through
     * refreshUi, and the error callback changes nothing on screen.
     */
    private void ExitGroup(int gid) {
        ProtocolGroupExit.ActionGroupClose(getActivity(), gid,
                new ProtocolGroupExit.GroupExitListener() {

                    @Override
                    public void onError(int errorCode, final String errorMsg) {
                        refreshUi.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        refreshUi.post(new Runnable() {

                            @Override
                            public void run() {

                                showToast("退出成功");

                                Intent item = new Intent(
                                        "exit_group_success");
                                // This broadcast also reaches this activity's own receiver, which
                                // finishes it.
                                getActivity().sendBroadcast(item);

                                // The local account is cleared after the broadcast, so gid 0 and
                                // an empty group name are stored for later screens.
                                UserBase user = soltelorApplication.getInstance().getAccountBean();
                                user.gid = 0;
                                user.groupname = "";
                                soltelorApplication.getInstance().updateUser(user);
                            }
                        });
                    }

                });
    }


    // 显示smiley
    private void showSmileyPicker(boolean showAnimation) {
        // The argument decides whether the picker animates in.
        mSmiley.show(getActivity(), showAnimation);

    }

    // 隐藏smiley
    public void hideSmileyPicker(boolean showKeyBoard) {
        // Does nothing when the picker is hidden; with showKeyBoard the picker gives way to the
        // soft keyboard, otherwise both are closed and the panel's height weight is released.
        if (mSmiley.isShown()) {
            if (showKeyBoard) {
                // hide smiley panel then show soft keyboard
                mSmiley.hide(getActivity());
                SmileyPickerUtility.showKeyBoard(mContent);
                mContent.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                    }
                }, 200);
            } else {
                // hide two panel
                mSmiley.hide(getActivity());
                unlockContainerHeightDelayed();
            }
        }
    }

    /**
     * Sets the panel's layout weight to 0; the cast requires the panel's parent to be a
     * LinearLayout.
     */
    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) mContainerGroup.getLayoutParams()).weight = 0.0F;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The @ receiver is normally already gone after its one result; its unregister call
        // swallows the exception in that case.
        unRegisterAtReceiver();

        // The receivers are released here. Any exception during unregistering is ignored.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            unregisterSendTrend();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the comment panel for a trend: rid becomes the trend's mQid and the reply and fragment
     * targets are cleared, so social_send sends a plain comment and skips the reply-count update.
     */
    @Override
    public void showCommentInput(TrendsModel trend) {
        LogUtils.d("showCommentInput");
        mContainerGroup.setVisibility(View.VISIBLE);
        mContent.requestFocus();
        if (mHideMainTabListener != null)
            mHideMainTabListener.hideMainTab();
        rid = trend.mQid;
        // The keyboard is shown 300 ms later, after the panel has become visible and mContent has
        // taken focus.
        refreshUi.postDelayed(new Runnable() {

            @Override
            public void run() {

                SystemUtils.showSoftKeyBoard(GroupActivity.this, mContent);
            }
        }, 300);
        mTrend4Comment = trend;
        mTrendComment4Reply = null;
        tagetItem = null;
        tagetAdapter = null;
        mContent.setHint("评论");
        mbShowGohome = false;
    }

    /**
     * Opens the panel as a reply; setting mTrendComment4Reply makes social_send call
     * sendCommentReply, and the hint uses the replied user's nickname, so comment.user must be
     * non-null.
     */
    @Override
    public void showCommentReplyInput(TrendsComment comment) {
        mContainerGroup.setVisibility(View.VISIBLE);
        mContent.requestFocus();
        if (mHideMainTabListener != null)
            mHideMainTabListener.hideMainTab();
        refreshUi.postDelayed(new Runnable() {

            @Override
            public void run() {

                SystemUtils.showSoftKeyBoard(GroupActivity.this, mContent);
            }
        }, 300);
        mTrendComment4Reply = comment;
        mContent.setHint("回复" + mTrendComment4Reply.user.nickname + ":");
        mbShowGohome = false;
    }

    /**
     * Closes the panel, restores the main tab, hides the keyboard 300 ms later and hides the
     * picker; text is cleared only when cleanData is true, and the reply target is left for the
     * next open to reset.
     */
    private void hideCommentInput(boolean cleanData) {
        mContainerGroup.setVisibility(View.GONE);
        if (mHideMainTabListener != null)
            mHideMainTabListener.showMainTab();
        refreshUi.postDelayed(new Runnable() {

            @Override
            public void run() {

                SystemUtils.hideSoftKeyBoard(GroupActivity.this);
            }
        }, 300);
        mSmiley.setVisibility(View.GONE);
        if (cleanData)
            mContent.setText("");
        mbShowGohome = true;
    }

    /**
     * Installs a new scroll listener on each resume, replacing the previous one.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPtTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isOpenKeyBoard) { // 未打软件盘 判断显示回到顶部
                    // firstVisibleItem counts the header row as well; first row 6 shows the
                    // back-to-top popup and first row 3 hides it, and neither happens while the
                    // keyboard is open.
                    if (firstVisibleItem > 5) {
                        BaseActivity.showBackFirstPop(getActivity(), mAllTrendsLv, View.inflate(getActivity(), R.layout.comm_backfirstpop_layout, null), mAllTrendsLv);
                    } else {
                        BaseActivity.hiddenBackFirstPop();
                    }
                }
            }
        });
    }

    /**
     * Entry from the fragment list: true opens the panel for the item at position, false closes
     * the panel and the picker.
     */
    @Override
    public void showCommentInput(boolean isShowKey, BaseAdapter adapter, final int position, View view) {
        if (isShowKey) {
            mTrendComment4Reply = null;
            mContainerGroup.setVisibility(View.VISIBLE);
            mContent.requestFocus();
            if (mHideMainTabListener != null)
                mHideMainTabListener.hideMainTab();
            refreshUi.postDelayed(new Runnable() {

                @Override
                public void run() {

                    SystemUtils.showSoftKeyBoard(GroupActivity.this, mContent);
                }
            }, 300);
            // Only a DynamicItem sets rid and the reply-count targets; for other item types the
            // panel opens with rid unchanged.
            if (adapter.getItem(position) instanceof DynamicBean.DynamicItem) {
                DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) adapter.getItem(position);
                if (null == item) {
                    return;
                }
                rid = item.getId();
                tagetItem = item;
                tagetAdapter = adapter;
            }

            mContent.setHint("评论");
            mbShowGohome = false;
        } else {
            hideCommentInput(false);
            if (mSmiley.isShown()) {
                mSmiley.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取小组动态
     * @param maxid
     * @param pRefresh 是否刷新，下拉刷新。true是下拉刷新
     */
    private void getAllTrends(final int maxid, final boolean pRefresh) {
        // With no network this stops the spinner and returns without touching the loading flag.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            mPtTopic.onRefreshComplete();
            return;
        }
        // Loads one page of group trends in the background, starting after maxid; a missing group
        // stops the spinner, while an overlapping call returns without stopping it, leaving the
        // running request's message to end the refresh.
        final int gid = soltelorApplication.getInstance().getGid();
        if (gid <= 0) {
            mPtTopic.onRefreshComplete();
            return;
        }
        //防止下拉一直加载
        if (isLoading) {
            return;
        }
        // Set before the thread starts and cleared in the finally block, so it stays true for
        // exactly the life of one request.
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_GROUP_TREND_ERROR;
                try {
                    ResponseStream rs = ApiClient.getGroupTrendsSync(getActivity(), maxid, gid, mType);
                    LogUtils.d("mType:" + mType);
                    LogUtils.d("---->group trends:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.obj = err;
                        } else {
                            DataTrends dataTrend = DataTrends.getObj(root);
                            if (dataTrend.mTrendsList.size() > 0) {
                                // The cursor becomes the mId of the last returned trend: a page
                                // with ids 120, 115 and 110 makes the next load-more send 110; an
                                // empty page keeps the old cursor.
                                mAllTrendsMaxid = dataTrend.mTrendsList.get(dataTrend.mTrendsList.size() - 1).mId;
                            }
                            // 动态更多标识
                            mAllTrendsNext = dataTrend.next;
                            LogUtils.d("----->mAllTrendsNext:" + mAllTrendsNext);
                            msg.what = GET_GROUP_TREND_SUCCESS;
                            msg.arg1 = pRefresh ? 1 : 0;
                            msg.obj = dataTrend.mTrendsList;

                            // On success two messages go out: the list update now and the
                            // new-posts reset 2 seconds later; the return still runs the finally
                            // block.
                            mHandler.sendMessage(msg);
                            mHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE_COUNT, 2000);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("-");
                    msg.obj = "网络异常，请检查网络重试哦～";

                } finally {
                    isLoading = false;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 检查是否已经加入小组
     */
    public void CheckGroupInfo(final boolean bRefreshView) {
        // Does nothing for a logged-out user; otherwise it fetches the profile and, on the main
        // thread, copies group id, group name, score, level and utype into the stored account.
        if (soltelorApplication.getInstance().isLogin()) {
            String uid = soltelorApplication.getInstance().getAccountBean().uid + "";
            ProtocolUserInfoGet.ActionGetUserInfo(getActivity(), uid,
                    new ProtocolUserInfoGet.UserInfoGetListener() {

                        @Override
                        public void onFinish(final Serializable body) {
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    DataPersonal personalData = (DataPersonal) body;
                                    int gid = personalData.gid;
                                    LogUtils.d("-----> CheckGroupInfo get gid:" + gid);
                                    UserBase user = soltelorApplication.getInstance().getAccountBean();
                                    //是否刷新gid,gid不同就需要刷新
                                    boolean isFresh = bRefreshView;
                                    // A changed gid forces a view refresh even when bRefreshView
                                    // is false: stored 0 and server 42 give isFresh true and show
                                    // the group name.
                                    if (gid != user.gid)
                                        isFresh = true;
                                    // 不论gid是否为0
                                    user.gid = gid;
                                    user.groupname = personalData.gName;
                                    user.score = personalData.nowScore;
                                    user.level = personalData.level;
                                    user.utype = personalData.mUtype;
                                    soltelorApplication.getInstance().updateUser(user);
                                    updateView(isFresh);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    }, true);
            // Runs right away, in parallel with the profile request, so the notice uses the gid
            // stored before the profile returns.
            getGroupNotice();
        }
    }

    /**
     * Like CheckGroupInfo, but the account is written only when the server reports a positive gid,
     * and no view is updated.
     */
    public void updateGroupInfo() {
        if (soltelorApplication.getInstance().isLogin()) {
            String uid = soltelorApplication.getInstance().getAccountBean().uid + "";
            ProtocolUserInfoGet.ActionGetUserInfo(getActivity(), uid,
                    new ProtocolUserInfoGet.UserInfoGetListener() {

                        @Override
                        public void onFinish(final Serializable body) {

                            refreshUi.post(new Runnable() {

                                @Override
                                public void run() {
                                    DataPersonal personalData = (DataPersonal) body;

                                    int gid = personalData.gid;
                                    LogUtils.d("get gid:" + gid);
                                    if (gid > 0) {

                                        UserBase user = soltelorApplication.getInstance().getAccountBean();
                                        user.gid = gid;
                                        user.groupname = personalData.gName;
                                        user.score = personalData.nowScore;
                                        user.level = personalData.level;
                                        user.utype = personalData.mUtype;
                                        soltelorApplication.getInstance().updateUser(user);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    }, true);
        }
    }

    /**
     * Loads the notice for the current gid and shows it only when the response parses with the
     * success code and a non-null result; failures are only logged.
     */
    private void getGroupNotice() {
        GroupService.getInstance().getGroupNotice(getActivity(), soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    LogUtils.d("---->get groupnotice res" + response);
                    GroupNoticeBean groupNoticeBean = FastJsonUitls.parseJsonToBean(response + "", GroupNoticeBean.class);
                    if (groupNoticeBean != null && groupNoticeBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value && groupNoticeBean.getResult() != null) {
                        updateGroupNotice(groupNoticeBean.getResult().getPost());
                    }
                }
            }

            @Override
            public void onLoadingNoNetWork() {
            }

            @Override
            public void onLoadingFinish() {
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }
        });
    }

    /**
     * Starts a refresh with the caller's maxid; mAllTrendsMaxid is reset to 0 here, and the worker
     * sets it again when the page arrives.
     */
    public void freshAllTrends(int maxid, boolean pRefresh) {
        mPtTopic.setRefreshing();
        mAllTrendsMaxid = 0;
        getAllTrends(maxid, pRefresh);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already at the top of the task
     * instead of stacking another instance.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Hides the rank strip; login and join events call this before the group check decides what to
     * show again.
     */
    private void ClearUserActivity() {
        ll_ranking_List.setVisibility(View.GONE);
    }

    /**
     * 更新小组信息
     */
    private void updateView(boolean fresh) {
        // Sets the title to the group name for a logged-in user in a group and to empty otherwise,
        // hides the rank strip when logged out, then recomputes the menu icon and the recruiting
        // banner.
        int gid = 0;
        if (soltelorApplication.getInstance().isLogin()) {
            gid = soltelorApplication.getInstance().getGid();
        }

        if (soltelorApplication.getInstance().isLogin()) {
            LogUtils.d("---->xx  login true");
            if (gid > 0) {
                mTitleText.setText("" + soltelorApplication.getInstance().getGroupName());
                LogUtils.d("----->grouName:" + soltelorApplication.getInstance().getGroupName());
            } else {
                mTitleText.setText("");
            }
        } else {
            LogUtils.d("---->xx  no login");
            ll_ranking_List.setVisibility(View.GONE);
            mTitleText.setText("");
        }


        // The banner is hidden first and showRecruit then decides whether it reappears.
        vgFindMember.setVisibility(View.GONE);
        showMenuOrNot();
        showRecruit();
    }

    /**
     * 是否显示最顶端：找队长、剩女 布局
     */
    private void showRecruit() {
        //判断是否显示找队长儿女布局
        if (soltelorApplication.getInstance().getAccountBean().getGid() > 0 && soltelorApplication.getInstance().getAccountBean().utype == 0) {
            // Members in a group with utype 0 never see the banner; anyone else sees it until the
            // group_find_tip preference has been stored as true by the close button.
            vgFindMember.setVisibility(View.GONE);
        } else {
            boolean find_tip = (boolean) SharedPreferencesUtils.getParam(getActivity(), "group_find_tip", false);
            Log.e("group_find_tip=", find_tip + "");
            if (!find_tip) {
                vgFindMember.setVisibility(View.VISIBLE);
            } else {
                vgFindMember.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 当用户已登录且已加入小组时显示设置，否则显示加号符号，表示可以创建小组
     */
    private void showMenuOrNot() {
        //判断当前用户是否加入了小组
        if (soltelorApplication.getInstance().isLogin() && soltelorApplication.getInstance().getAccountBean().getGid() != 0) {
            //加入小组显示“设置”符号
            menuMore.setVisibility(View.VISIBLE);
            // Logged in with a non-zero gid shows the settings menu and hides the create button;
            // every other state shows only the create button.
            createGroup.setVisibility(View.GONE);
        } else {
            //未加入小组显示“加号”符号
            menuMore.setVisibility(View.GONE);
            createGroup.setVisibility(View.VISIBLE);
        }
    }

    // 小组引导页适配器
    private class GuideViewPagerAdapter extends PagerAdapter {
        /**
         * Pages are the prebuilt guide ImageViews; each is added to the container on demand and is
         * also used as the page key, so isViewFromObject compares by identity.
         */
        @Override
        public int getCount() {
            return guideImageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guideImageViews.get(position));
            return guideImageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Any notification from the observed object re-reads the profile and refreshes the view.
     */
    @Override
    public void update(Observable observable, Object data) {
        LogUtils.d("------>检查是否加入");
        CheckGroupInfo(true);
    }

}
