/*
 * Tools tab in which each row of the layout opens its own screen. The food query, energy record
 * and loss solution rows send a logged-out user to the login choice first. A badge on the circle
 * row shows until the "user_guide_state" preference is true. A receiver registered on the host
 * activity refreshes the badge when "update_tool_circle_tip" arrives, and onDestroy removes it.
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltelor.app.R;
import com.soltelor.app.ui.ActivityWeightlossAssessor;
import com.soltelor.app.ui.AlarmClockActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.BadgeView;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.UmengUtil;

public class ToolFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sets an empty argument Bundle; the fragment takes no parameters.
     */
    public static ToolFragment newInstance() {
        ToolFragment fragment = new ToolFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private Context mContext = null;
    /**
     * Inflated once per fragment instance and reused on later onCreateView calls, which keeps the
     * badge and listeners already set up.
     */
    private View mRootView = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Listeners, badge and receiver are set up only on the first inflation, not each time the
        // view is handed out again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tool, container, false);
            initView();
            initReceiver();

        }
        final ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
        // A view may have only one parent, so the cached view is detached from the container it
        // was last shown in before it is returned; adding it again while attached would throw.
        if (parentViewGroup != null) {
            parentViewGroup.removeView(mRootView);
        }
        return mRootView;
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_tool_checkin_tip");
        intentFilter.addAction("update_tool_circle_tip");
        try {
            // Unregistering first keeps the receiver registered at most once on the activity. Any
            // exception is ignored, since one is thrown when the receiver is not yet registered.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        mRootView.findViewById(R.id.rlTask).setOnClickListener(this);
        mRootView.findViewById(R.id.rlCircle).setOnClickListener(this);
        mRootView.findViewById(R.id.rlQuery).setOnClickListener(this);
        mRootView.findViewById(R.id.rlClock).setOnClickListener(this);
        mRootView.findViewById(R.id.rlEnergyRecord).setOnClickListener(this);
        mRootView.findViewById(R.id.rlLossSolution).setOnClickListener(this);
        mRootView.findViewById(R.id.rlLossAsk).setOnClickListener(this);
        mRootView.findViewById(R.id.rlCheckin).setOnClickListener(this);


        updateCircleState();
    }

    private void updateCircleState() {
        // 圈子一栏的小红点：没进过圈子（CircleActivity 打开时记下 user_guide_state）就显示。
        // 角标挂在该栏的 tag 上，重复调用不会再包一层
        View circle = mRootView.findViewById(R.id.rlCircle);
        BadgeView badge = (BadgeView) circle.getTag();
        if (badge == null) {
            // The BadgeView is built with the row it decorates.
            badge = new BadgeView(mContext, circle);
            circle.setTag(badge);
        }
        // getParam returns an Object, so it is cast to Boolean; the default false applies until
        // the key is first written.
        boolean visited = (Boolean) SharedPreferencesUtils.getParam(mContext, "user_guide_state", false);
        if (visited) {
            badge.hide();
        } else {
            badge.show();
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.rlCircle: {
                // The Umeng event is logged before launching; the task and loss solution rows log
                // none.
                UmengUtil.onEvent (getActivity(), "id_tool_circle");
                CircleActivity.launch (mContext);

            }
            break;

            case R.id.rlTask:
                WeightTaskActivity.lauchSeflt(mContext);
                break;

            case R.id.rlCheckin:
                UmengUtil.onEvent (getActivity(), "id_tool_checkin");
                CheckinActivity.launchSelf(mContext);
                break;

            case R.id.rlQuery:
                // Three rows (query, energy record, loss solution) check isLogin and open the
                // login choice in place of the tool; the others open directly.
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(getActivity());
                } else {
                    UmengUtil.onEvent (getActivity(), "id_tool_food_query");
                    Bundle bundle = new Bundle();
                    // Opens the query with meal time 0 and an empty record date as its initial
                    // values.
                    bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 0);
                    bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, "");
                    FoodCaloriesQueryActivity.launch(getActivity(), bundle);
                }



                break;
            case R.id.rlClock:
            {
                UmengUtil.onEvent (getActivity(), "id_tool_clock");
                Intent clockintent = new Intent();
                clockintent.setClass(mContext, AlarmClockActivity.class);
                startActivity(clockintent);
            }

            break;
            case R.id.rlEnergyRecord:
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(mContext);
                } else {
                    UmengUtil.onEvent (getActivity(), "id_tool_energy");
                    RecordEnergyActivity.launch (mContext);
                }
                break;
            case R.id.rlLossSolution:
                if (!soltelorApplication.getInstance().isLogin()) {
                    ActivityLoginSelect.Launch(mContext);
                } else {
                    // Opened with an empty Bundle, so no details are passed in.
                    ActivityProjectDetails.lunch(mContext, new Bundle());
                }
                break;
            case R.id.rlLossAsk:
                UmengUtil.onEvent (getActivity(), "id_tool_advisor");
                ActivityWeightlossAssessor.LaunchSelf(mContext);
                break;

        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            // Only the circle action has work here; it reads the preference again and shows or
            // hides the badge.
            if (action.equals("update_tool_checkin_tip")) {
            } else if (action.equals("update_tool_circle_tip")) {
                updateCircleState();
            }
        }
    };

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Wrapped in try because unregisterReceiver throws when the receiver is not registered.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }
}
