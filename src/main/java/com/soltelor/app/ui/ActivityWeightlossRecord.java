/*
 * Shows the weight-loss record screen: initial and target weight, the current weight from the
 * record database, a progress bar with a cursor placed along it, a motivational message, and a
 * history list. Both onResume and a task posted from onCreate reset the date fields to today and
 * call initData, which fills the header and then loads the current month's history, replacing the
 * list. Each footer pull then calls loadHistoryWeightData(false), which appends the month held in
 * currentYear/currentMonth and steps those fields back one month, so the history pages backward in
 * time. The title icon opens the graph screen, uploading survey info first if that has not been
 * done, and the record button opens the entry screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 减肥记录主页面
 */
public class ActivityWeightlossRecord extends BaseActivity implements View.OnClickListener {
    private final String Tag = ActivityWeightlossRecord.class.getSimpleName();
    private Context mContext = null;
    private TextView mIncentiveText = null; //激励文字
    private LinearLayout mPreWeightCursor = null; //个人体重记录进度的标尺指示器，根据用户减重百分比,移动它的位置
    private TextView mPreWeightText = null; //当前体重
    private ProgressBar mWeightPro = null; //显示用户设置的减重计划完成度
    private ListView mListView = null;
    private List<WeightModel> mListData;
    private WeightlossRecordItemAdapter mAdapter = null;
    private PullToRefreshView mPullRefreshListView;
    private TextView mInitWeightText = null; //初始体重
    private TextView mTargetWeightText = null; //目标体重
    /**
     * currentYear and currentMonth act as a paging cursor for the history list; currentMonth uses
     * Calendar's 0-based months, so 0 is January.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR); //刚刚加载时，就是系统的年份
    private int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * currentDay is used only to date the record that initData inserts when no current weight
     * exists.
     */
    private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before content is set, so this stays ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);        //隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_loss_record);
        mContext = this;

        //titlebar的两个控件
        ImageView iconImg = (ImageView) findViewById(R.id.weightloss_record_titlebar_right_icon); //体重比较图标
        iconImg.setOnClickListener(this);

        mIncentiveText = (TextView) findViewById(R.id.weightloss_record_incentive_text);

        mPreWeightCursor = (LinearLayout) findViewById(R.id.weightloss_record_precent_weight_layout);
        mPreWeightText = (TextView) findViewById(R.id.weightloss_record_precent_weight_text_field);
        mWeightPro = (ProgressBar) findViewById(R.id.weightloss_record_pro_field);

        mInitWeightText = (TextView) findViewById(R.id.weightloss_record_init_weight_text);
        mTargetWeightText = (TextView) findViewById(R.id.weightloss_record_target_weight_text);

        //记录按钮
        Button recordBtn = (Button) findViewById(R.id.weightloss_record_btn_field);
        recordBtn.setOnClickListener(this);

        //历史减肥数据列表
        mPullRefreshListView = (PullToRefreshView) findViewById(R.id.weightloss_record_history_data_pull_refresh_list);
        // Pull-down is switched off, so only the footer pull loads data, and that data is always
        // an older month.
        mPullRefreshListView.DisenablePullDown();
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            public void onFooterRefresh(PullToRefreshView view) {
                // false appends the older month's rows below the rows already shown instead of
                // replacing them.
                loadHistoryWeightData(false);
                if (refreshUi != null) {
                    refreshUi.post(new Runnable() {
                        public void run() {
                            // Header and footer completion are wrapped separately, so an exception
                            // from one is ignored and still lets the other run.
                            try {
                                mPullRefreshListView.onHeaderRefreshComplete();
                            } catch (Exception e) {
                            }
                            try {
                                mPullRefreshListView.onFooterRefreshComplete();
                            } catch (Exception e) {
                            }

                        }

                    });
                }
            }

        });
        mListView = (ListView) findViewById(R.id.weightloss_record_history_data_list);
        // The adapter holds this same list; loadHistoryWeightData edits it in place and notifies
        // the adapter, so the field must not be reassigned.
        mListData = new ArrayList<WeightModel>();
        mAdapter = new WeightlossRecordItemAdapter(mContext, mListData);
        mListView.setAdapter(mAdapter);

        // initData reads the progress bar's width, which stays 0 until layout has run, so the
        // first call is posted rather than made inline. It resets the month cursor first, so the
        // list restarts at the current month.
        if (refreshUi != null) {
            refreshUi.post(new Runnable() {
                public void run() {
                    currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                    currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    initData();
                }
            });
        }
    }

    /**
     * Starts this screen with an explicit intent from the given context.
     */
    public static void LaunchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityWeightlossRecord.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weightloss_record_titlebar_right_icon: //体重比较图标
                //如果尚未向后台上报体重信息，必须立刻上报
                if (!SharedUtil.getSurveryResultUpload(mContext)) {
                    showToast("请稍后..");
                    ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext, new ProtocolSurveryInfoSet.SurveryInfoSetListener() {
                        @Override
                        public void onFinish() {
                            // The launch is posted through refreshUi instead of being made
                            // directly inside the callback.
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityWeightlossRecordGraph.LaunchSelf(mContext);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            showToast("对不起!网络不给力,不能做这个操作!");
                        }
                    });
                } else {
                    ActivityWeightlossRecordGraph.LaunchSelf(mContext);
                }
                break;
            case R.id.weightloss_record_btn_field: //记录按钮
                ActivityWeightlossRecordDo.LaunchSelf(this);
                break;
            default:
                break;
        }
    }

    /**
     * 显示体重信息、进度指示器和激励文字，并加载历史记录
     */
    private void initData() {
        DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();

        //显示初始体重和目标体重
        mInitWeightText.setText("初始体重:" + String.format("%1$.1f", userinfo.mInitWeight) + "公斤");
        mTargetWeightText.setText("目标体重:" + String.format("%1$.1f", userinfo.mTargetWeight) + "公斤");
        // The maximum is in hundredths of a kilogram: an initial weight of 70.0 and a target of
        // 60.0 give 1000.
        mWeightPro.setMax((int) ((userinfo.mInitWeight - userinfo.mTargetWeight) * 100));

        //实时取
        double preWeight = RecordDbManager.getInstance().getCurrentWeight();
        // When no positive current weight exists, a record with only its date and uid set is
        // stored and the value is read again.
        if (0 >= preWeight) {
            WeightModel wm = new WeightModel();
            wm.day = currentDay;
            wm.month = currentMonth;
            wm.year = currentYear;
            ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
            // The uid defaults to the device address string and is replaced by the configured uid
            // only when that uid parses to an integer above 1; a non-numeric uid makes parseInt
            // throw. loadHistoryWeightData repeats this choice, and the two must stay the same so
            // that stored and queried records share a uid.
            String uid = SystemUtils.getLocalMacAddressFromIp(mContext);
            if (cfg != null && !TextUtils.isEmpty(cfg.getUid())) {
                int iUid = Integer.parseInt(cfg.getUid());
                if (1 < iUid) {
                    uid = cfg.getUid();
                }
            }
            wm.uid = uid;

            RecordDbManager.getInstance().recordWeight(wm);
        }
        preWeight = RecordDbManager.getInstance().getCurrentWeight();

        //当前体重
        mPreWeightText.setText(String.format("%1$.1f", preWeight));

        //根据当前用户的体重记录及初试体重、目标体重,计算预定指示器应移动的位置
        int[] location = new int[2];
        mWeightPro.getLocationOnScreen(location);
        int i = location[0]; //距离整个屏幕左边开始的X位置
        int maxX = mWeightPro.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreWeightCursor.getLayoutParams();
        // At or above the initial weight, the bar is empty and the cursor sits at the bar's left
        // margin. At or below the target, the bar is full and the cursor moves a full bar width
        // further right.
        if (preWeight >= userinfo.mInitWeight) {
            mWeightPro.setProgress(0);
            params.leftMargin = ((LinearLayout.LayoutParams) mWeightPro.getLayoutParams()).leftMargin;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        } else if (preWeight <= userinfo.mTargetWeight) {
            mWeightPro.setProgress(mWeightPro.getMax());
            params.leftMargin = ((LinearLayout.LayoutParams) mWeightPro.getLayoutParams()).leftMargin + maxX;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        } else {
            // Worked example: initial 70, target 60 (max 1000), current 65.5 gives interval 450
            // and percent 0.45. A 400-pixel bar then gives an offset of 180, the cursor margin
            // becomes 180 plus the bar's left margin, and progress is 450.
            double interval = (userinfo.mInitWeight - preWeight) * 100;
            double percent = interval / mWeightPro.getMax();
            double xInterval = percent * maxX; //根据percent计算当前进度对应的X坐标
            int marigin = Math.abs((int) xInterval) + ((LinearLayout.LayoutParams) mWeightPro.getLayoutParams()).leftMargin;
            params.leftMargin = marigin;

            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);

            mWeightPro.setProgress((int) interval);
        }
        // Setting the params again is what makes the changed margin take effect in layout.
        mPreWeightCursor.setLayoutParams(params);
        //显示激励文字
        if (preWeight <= userinfo.mTargetWeight) {
            mIncentiveText.setText("恭喜你!成功达到自己的目标体重!");
        } else {
            double loss = userinfo.mInitWeight - preWeight;
            if (loss > 0) {
                mIncentiveText.setText("你已经成功减掉" + String.format("%1$.1f", loss) + "公斤!加油!");
            } else if (loss < 0) {
                mIncentiveText.setText("不但没瘦，还胖了" + String.format("%1$.1f", Math.abs(loss)) + "公斤，要加油啊!");
            } else {
                mIncentiveText.setText("减肥要长期坚持下去效果才明显，加油!");
            }
        }

        //历史记录
        loadHistoryWeightData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the entry screen resets the cursor to today, so the newest month,
        // including a just-added record, is shown first.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only delegates to the superclass; focus changes trigger no refresh here.
        super.onWindowFocusChanged(hasFocus);
    }

    private void loadHistoryWeightData(boolean fresh) {
        String uid = SystemUtils.getLocalMacAddressFromIp(mContext);
        ConfigSolteLorSystem cfg = InitAppManager.getInstance(this).getSolteLorSysConfig();
        if (cfg != null && !TextUtils.isEmpty(cfg.getUid())) {
            int iUid = Integer.parseInt(cfg.getUid());
            if (1 < iUid) {
                uid = cfg.getUid();
            }
        }
        // Rows for one month and one uid, newest first.
        ArrayList<WeightModel> wms = RecordDbManager.getInstance().getWeightsByMonthOrderDesc(currentYear, currentMonth, uid);
        // A month with no rows leaves the list and the adapter untouched, but the cursor still
        // moves back, so the next pull goes on to the month before it.
        if (wms.size() > 0) {
            if (fresh) {
                mListData.clear();
            }
            mListData.addAll(wms);
            mAdapter.notifyDataSetChanged();
        }

        // January (0) wraps to December (11) of the previous year. For example, a cursor at 2024-0
        // becomes 2023-11.
        if (0 == currentMonth) {
            currentMonth = 11;
            currentYear--;
        } else {
            currentMonth--; //下次自动查询前一个月
        }
    }


}
