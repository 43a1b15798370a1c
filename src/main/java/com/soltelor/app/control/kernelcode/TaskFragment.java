/*
 * Shows the home screen: a pull-to-refresh list whose first header is a scrolling banner and whose
 * second header holds weight and calorie summaries and shortcut buttons, followed by task rows
 * from HomeTaskAdapter. The view tree is built once in onCreateView, which also registers a
 * broadcast receiver and starts the first load. getHomeData calls HomeService and, on a success
 * code, hands the JSON to parseData, which fills the banner, the header and the adapter. Taps on
 * task rows and header buttons open activities chosen by task type or view id, and several of them
 * send signed-out users to the login screen first. Broadcasts for login, logout and task updates
 * reset the header or trigger a reload.
 */
package com.soltelor.app.control.kernelcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.recipe.RecipeRecommendActivity;
import com.soltelor.app.control.activity.shake.ShakeActivity;
import com.soltelor.app.control.activity.weight.RecordWeightNewActivity;
import com.soltelor.app.control.service.common.HomeService;
import com.soltelor.app.model.adapter.task.HomeTaskAdapter;
import com.soltelor.app.model.data.home.HomeData;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivityProjectDetails;
import com.soltelor.app.ui3.AddTask1Activity;
import com.soltelor.app.ui3.CheckinActivity;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.UmengUtil;
import com.soltelor.app.view.customview.BannerScrollView;
import com.soltelor.app.view.customview.CalorieBar;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*****
 * 首页
 */
public class TaskFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    private static final int SET_PROGRESS = 100;

    private BannerScrollView bannerScrollView;
    private PullToRefreshListView ptr_listview;
    private HomeTaskAdapter taskAdapter;
    private View rootView;
    private View mFootView;
    private View headerView;
    private List<HomeData.Task> tasks;
    private CalorieBar calorieBar;
    private int currPro = 0;
    /**
     * The last tapped task row, set in onItemClick; its id and record are passed to the activity
     * it opens.
     */
    private HomeData.Task task;
    /**
     * The record value of the task whose name matches the literal checked in parseData. It stays 0
     * until a response contains that task, keeps its old value when a later response lacks it, and
     * is handed to AddTask1Activity.
     */
    private int record;

    /****** 创建新实例方法 ********/
    public static TaskFragment newInstance() {
        TaskFragment fragment = new TaskFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached across onCreateView calls, so a recreated fragment view returns the
        // same inflated tree. initView, the receiver registration and the initial load therefore
        // run only on the first call.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_task, null);
            initView();
            initReceiver();
            getHomeData(true);
        }
        return rootView;
    }

    private void initView() {
        bannerScrollView = new BannerScrollView(getActivity());
        // The banner header has a fixed height of 222dp, converted to pixels for the current
        // screen.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 222));
        bannerScrollView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 0));
        bannerScrollView.setLayoutParams(param);
        ptr_listview = (PullToRefreshListView) rootView.findViewById(R.id.ptr_listview);
        // Both headers are added with null data and isSelectable false. Taps on them yield a null
        // item, which the instanceof check in onItemClick ignores.
        ptr_listview.getRefreshableView().addHeaderView(bannerScrollView, null, false);
        headerView = View.inflate(getActivity(), R.layout.item_task_header_view, null);
        headerView.findViewById(R.id.ll_weight).setOnClickListener(this);
        headerView.findViewById(R.id.ll_calorie).setOnClickListener(this);
        headerView.findViewById(R.id.ll_plan).setOnClickListener(this);
        headerView.findViewById(R.id.tv_plan).setOnClickListener(this);
        headerView.findViewById(R.id.tv_experience).setOnClickListener(this);
        headerView.findViewById(R.id.tv_diary).setOnClickListener(this);
        headerView.findViewById(R.id.tv_query).setOnClickListener(this);
        calorieBar = (CalorieBar) headerView.findViewById(R.id.bar_Calorie);
        // Runs before the header joins the list, so it starts with the signed-out prompts and the
        // default icons until data arrives.
        initHeadView(null, null);
        ptr_listview.getRefreshableView().addHeaderView(headerView, null, false);
        // The same list object is passed to the adapter. onLoadingStart reads it to decide whether
        // to show the blocking popup.
        tasks = new ArrayList<>();
        taskAdapter = new HomeTaskAdapter(getActivity(), tasks);
        ptr_listview.setAdapter(taskAdapter);
        ptr_listview.setOnItemClickListener(this);
        ptr_listview.setOnRefreshListener(this);
        rootView.findViewById(R.id.add_task).setOnClickListener(this);
    }

    /**
     * Fills the second header. When both data objects are present and the user is logged in, it
     * shows streak days, the calorie bar and the icons. Otherwise it shows two fixed prompts. Only
     * the branch with null data resets the icons to local drawables.
     */
    private void initHeadView(HomeData.Calorie UserCalorieData, HomeData.Weight UserWeightData) {
        TextView tv_weight_desc = (TextView) headerView.findViewById(R.id.tv_weight_desc);
        TextView tv_calorie_desc = (TextView) headerView.findViewById(R.id.tv_calorie_desc);
        ImageView iv_weight_icon = (ImageView) headerView.findViewById(R.id.iv_weight_icon);
        ImageView iv_calorie_icon = (ImageView) headerView.findViewById(R.id.iv_calorie_icon);
        ImageView view = (ImageView) headerView.findViewById(R.id.iv_plan_icon);
        if (UserCalorieData != null && UserWeightData != null) {
            if (soltelorApplication.getInstance().isLogin()) {
                tv_weight_desc.setText("已坚持" + UserWeightData.getDays() + "天");
                tv_calorie_desc.setText("已坚持" + UserCalorieData.getDays() + "天");
                // The third argument is the larger of consumed and estimated calories. Consumed
                // 2500 against an estimate of 2000 passes 2500, while consumed 1500 against 2000
                // passes 2000.
                if (UserCalorieData.getConsumeCalorie() > UserCalorieData.getEstimateCAL())
                    calorieBar.setProgress(UserCalorieData.getConsumeCalorie(), "已摄入" + UserCalorieData.getConsumeCalorie(), UserCalorieData.getConsumeCalorie());

                else
                    calorieBar.setProgress(UserCalorieData.getConsumeCalorie(), "已摄入" + UserCalorieData.getConsumeCalorie(), UserCalorieData.getEstimateCAL());
                // A record value of 1 replaces the server icon with the fixed ok.png image; any
                // other value shows getIcon(). The weight icon below follows the same rule.
                if (UserCalorieData.record == 1)
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, "http://img.cdn.example/task/icon/ok.png", iv_calorie_icon);
                else
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, UserCalorieData.getIcon(), iv_calorie_icon);
                if (UserWeightData.record == 1)
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, "http://img.cdn.example/task/icon/ok.png", iv_weight_icon);
                else
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, UserWeightData.getIcon(), iv_weight_icon);
            } else {
                // When the user is logged out but data exists, only the prompt texts change; the
                // icons and the calorie bar keep their previous state.
                tv_weight_desc.setText("记录对瘦身来说是件大事");
                tv_calorie_desc.setText("有效控制热量从记录开始");
            }
        } else {
            tv_weight_desc.setText("记录对瘦身来说是件大事");
            tv_calorie_desc.setText("有效控制热量从记录开始");
            iv_weight_icon.setImageResource(R.drawable.icon_thinbean_weight);
            iv_calorie_icon.setImageResource(R.drawable.icon_mine_calorie);
        }

    }

    /**
     * Requests the home payload for the current uid through HomeService. The callbacks manage the
     * loading popup, pass the response to parseData and end the pull-to-refresh animation.
     * isRefresh is only forwarded to the adapter's bindData.
     */
    private void getHomeData(final boolean isRefresh) {
        HomeService.getInstance().getHomeData(getActivity(), soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingStart() {
                // The blocking popup appears only while there are no rows, as on the first load;
                // later refreshes rely on the pull-to-refresh indicator.
                if (tasks.isEmpty()) {
                    showLoadingPopup();
                }
                LogUtils.d("---->taskHome  start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // A non-200 status or a null body is only logged, and no message reaches the user.
                if (statusCode == 200 && response != null) {
                    LogUtils.d("----->res:" + response);
                    // dealJsonExceptionInfo maps the response to a response code. Any code other
                    // than CODE_SUCCESS shows that code's description as a toast, and the method
                    // is called a second time to build the toast text.
                    switch (NetUtils.dealJsonExceptionInfo(response)) {
                        case CODE_SUCCESS:
                            parseData(response, isRefresh);
                            break;
                        default:
                            showToast(""+NetUtils.dealJsonExceptionInfo(response).getDesc());
                            break;
                    }
                } else {
                    LogUtils.d("----->inner error");
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                // Failure is only logged here; nothing is shown to the user in this callback.
                LogUtils.d("----->taskHome error:" + e);
            }

            @Override
            public void onLoadingFinish() {
                LogUtils.d("--->taskHome  finish");
                hideLoadingPopup();
                ptr_listview.onRefreshComplete();
            }

            @Override
            public void onLoadingNoNetWork() {
                // When there is no network, only the pull-to-refresh animation is ended.
                ptr_listview.onRefreshComplete();
            }
        });
    }

    /**
     * Parses the raw JSON into HomeData. A parse exception is logged and leaves data null, which
     * skips every update. The code field is checked again against CODE_SUCCESS. Each section
     * updates only when it is present: the banner from focus, the header only when both calorie
     * and weight exist, and the rows from tasks.
     */
    private void parseData(JSONObject jsonObject, boolean isRefresh) {
        HomeData data = null;
        try {
            data = FastJsonUitls.parseJsonToBean("" + jsonObject, HomeData.class);
        } catch (Exception e) {
            LogUtils.d("---->e:" + e);
        }
        if (data != null && data.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
            if (data.getResult() != null && data.getResult().getFocus() != null) {
                bannerScrollView.bindData(data.getResult().getFocus());
                bannerScrollView.startScoll();
            }
            if (data.getResult() != null && data.getResult().getCalorie() != null && data.getResult().getWeight() != null) {
                initHeadView(data.getResult().getCalorie(), data.getResult().getWeight());
            }
            if (data.getResult() != null && data.getResult().getTasks() != null) {
                // Scans every task for the one named 每日精选食谱 and keeps its record for the add-task
                // button. If several tasks share that name, the last one wins.
                for (int i = 0; i < data.getResult().getTasks().size(); i++) {
                    String name = data.getResult().getTasks().get(i).getName();
                    if ("每日精选食谱".equals(name)) {
                        record = data.getResult().getTasks().get(i).getRecord();
                    }
                }
                // Every caller in this class passes true for isRefresh.
                taskAdapter.bindData(data.getResult().getTasks(), isRefresh);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are resolved through the list view's own adapter, so the header rows are
        // counted. Header rows return null data and fail the instanceof check.
        if (parent.getAdapter().getItem(position) instanceof HomeData.Task) {
            task = (HomeData.Task) parent.getAdapter().getItem(position);
            // The task type selects the destination: 1 opens check-in, 2 opens calorie recording,
            // 3 opens recipe recommendations with the task's record, 4 opens group sign-in and 5
            // opens shake. Types 2, 4 and 5 open the login screen instead when no user is logged
            // in. Any other type does nothing.
            switch (task.getType()) {
                case 1:
                    // Logs an analytics event before check-in opens.
                    UmengUtil.onEvent(getActivity(), "id_tool_checkin");
                    CheckinActivity.launchSelf(getActivity(), task.getId());
                    break;
                case 2:
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(getActivity());
                        return;
                    }
                    RecordEnergyActivity.launch(getActivity(), 2);
                    break;
                case 3:
                    RecipeRecommendActivity.launch(getActivity(), task.getId(), true, new RecipeRecommendActivity.OnActionListener() {
                        @Override
                        public void onAdd() {

                        }
                    }, task.record);
                    break;
                case 4:
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(getActivity());
                        return;
                    }
                    ActivityGroupMemberSignIn.launch(getActivity(), task.getId());
                    break;
                case 5:
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(getActivity());
                        return;
                    }
                    ShakeActivity.lunch(getActivity(), task.getId());
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh always reloads the whole payload as a refresh; this class does no
        // paging.
        getHomeData(true);
    }

    @Override
    public void onClick(View v) {
        // tv_plan and ll_plan open the same plan details screen. tv_experience and tv_diary open
        // CircleDetailNewActivity with 2 and 1. The plan, weight and calorie entries require
        // login.
        switch (v.getId()) {
            case R.id.add_task:
                LogUtils.d("---->task.record " + record);
                // Passes the record captured in parseData, which is still 0 if no matching task
                // has loaded.
                AddTask1Activity.launchSelf(getActivity(), record);
                break;

            case R.id.tv_plan:
                if(!soltelorApplication.getInstance().isLogin()){
                    ActivityLoginSelect.Launch(getActivity());
                    return;
                }
                ActivityProjectDetails.lunch(getActivity(), new Bundle());
                break;
            case R.id.tv_experience:
                CircleDetailNewActivity.launch(getActivity(), 2);
                break;
            case R.id.tv_diary:
                CircleDetailNewActivity.launch(getActivity(), 1);
                break;
            case R.id.tv_query:
                FoodCaloriesQueryActivity.launch(getActivity(), new Bundle());
                break;
            case R.id.ll_plan:
                if(!soltelorApplication.getInstance().isLogin()){
                    ActivityLoginSelect.Launch(getActivity());
                    return;
                }
                ActivityProjectDetails.lunch(getActivity(), new Bundle());
                break;
            case R.id.ll_weight:
                if(!soltelorApplication.getInstance().isLogin()){
                    ActivityLoginSelect.Launch(getActivity());
                    return;
                }
                RecordWeightNewActivity.launch(getActivity(), 1);
                break;
            case R.id.ll_calorie:
                if(!soltelorApplication.getInstance().isLogin()){
                    ActivityLoginSelect.Launch(getActivity());
                    return;
                }
               RecordEnergyActivity.launch(getActivity(), 2);
                break;
        }
    }


    /**
     * The receiver is registered for eleven actions but handles only three; the others fall
     * through and do nothing. login_success clears the calorie bar and calls setRefreshing, which
     * in this pull-to-refresh library invokes onRefresh and reloads the data. login_out also
     * resets the header to its signed-out state and clears the task rows.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                calorieBar.clearData();
                ptr_listview.setRefreshing();
            } else if (action.equals("login_out")) {
                calorieBar.clearData();
                initHeadView(null, null);
                ptr_listview.setRefreshing();
                taskAdapter.clearData();
            } else if(action.equals("update_today_task")){
                // A task update reloads the data directly, without showing the pull-down
                // indicator.
                getHomeData(true);
            }
        }
    };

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
        // Drop any earlier registration before registering again
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the exception is swallowed and the first registration can proceed.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {}
        // The receiver is registered on the hosting activity's Context, not the fragment's, and is
        // removed in onDestroy.
        getActivity().registerReceiver(mBroadcastReceiver, filter);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }

    }
}
