/*
 * Shows a two-wheel weight picker, with whole values 35 to 200 and tenths 0 to 9, for one of three
 * weight kinds chosen by the caller through launch. Confirm or send joins the wheels into one
 * value, passes it to record for the matching save path, returns result code 1 and closes. A
 * current weight is stored locally and then either uploaded or handed to SendTrendActivity.
 * Initial and target weights are stored locally, announced by a broadcast and sent as survey info.
 * Tapping outside the content panel closes without saving.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.protocol.ProtocolWeightRecord;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.NumericWheelAdapter;

/**
 * 體重記錄
 */
public class RecordWeightActivity extends Activity {

    private final static String SET_TYPE = "set_type";

    /**
     * Weight kind codes carried in SET_TYPE. An unknown code leaves the title unset and makes
     * record save nothing, though the activity still returns result 1.
     */
    public static int sInitWeight = 1;
    public static int sCurrentWeight = 2;
    public static int sTargetWeight = 3;
    int mType;

    WheelView mWvWeight;
    protected Handler refreshUi = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.TransparentStyle);
        setContentView(R.layout.activity_record_weight);

        // A missing type defaults to current weight and a missing weight to 65.
        mType = getIntent().getIntExtra(SET_TYPE, sCurrentWeight);
        float weight = getIntent().getFloatExtra("weight", 65);
        int leftValue = (int) weight;
        // 四舍五入取小数位，避免浮点误差
        int rightValue = Math.min(9, Math.round((weight - leftValue) * 10));
        LogUtils.d("leftValue:"+ leftValue + " rightValue:" + rightValue);

        if (mType == sInitWeight) {
            ((TextView) findViewById(R.id.tvWeightName)).setText("初始体重");
            findViewById(R.id.btSendTrend).setVisibility(View.GONE);
        } else if (mType == sCurrentWeight) {
            ((TextView) findViewById(R.id.tvWeightName)).setText("当前体重");
            findViewById(R.id.btSendTrend).setVisibility(View.VISIBLE);
        } else if (mType == sTargetWeight) {
            ((TextView) findViewById(R.id.tvWeightName)).setText("目标体重");
            findViewById(R.id.btSendTrend).setVisibility(View.GONE);
        }

        //.设置滑动条属性
        WheelView wvWeight = (WheelView) findViewById(R.id.wvWeight);
        // Index 0 holds 35, so the whole-number index is the weight minus 35; a weight of 65
        // selects index 30.
        wvWeight.setViewAdapter(new NumericWheelAdapter(this, 35, 200));
        wvWeight.setCyclic(false);
        wvWeight.setCurrentItem(leftValue - 35);

        WheelView wvWeightPoint = (WheelView) findViewById(R.id.wvWeightPoint);
        // The ".%d" format labels the tenths wheel .0 through .9.
        wvWeightPoint.setViewAdapter(new NumericWheelAdapter(this, 0, 9, ".%d"));
        wvWeightPoint.setCyclic(false);
        wvWeightPoint.setCurrentItem(rightValue);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping an item scrolls that wheel to it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };

        wvWeight.addClickingListener(click);
        wvWeightPoint.addClickingListener(click);

        //.确认上传按钮
        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: indices 30 and 7 give 65 + 0.7. Formatting to one decimal with US
                // symbols gives "65.7", whose dot separator Float.parseFloat accepts in any device
                // locale, and the round trip strips float noise from the sum.
                DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
                float weightValue = Float.parseFloat(df.format((wvWeight
                        .getCurrentItem() + 35)
                        + wvWeightPoint.getCurrentItem() / 10.0f));

                record(weightValue, false);
                // setResult must come before finish. The caller started this with request code 1
                // and gets result code 1 from both confirm and send.
                setResult(1);
                finish();
            }
        });

        //.发送上传按钮
        findViewById(R.id.btSendTrend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
                float weightValue = Float.parseFloat(df.format((wvWeight
                        .getCurrentItem() + 35)
                        + wvWeightPoint.getCurrentItem() / 10.0f));

                // Same value as confirm, but shareTrend is true, so a current weight goes to
                // SendTrendActivity instead of being uploaded here.
                record(weightValue, true);
                setResult(1);
                finish();
            }
        });

        //.取消
        findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        //.阻止触发cancel
        findViewById(R.id.llContent).setOnClickListener(null);
    }

    /**
     * Dispatches on mType: an initial weight goes to saveInitWeight, a current weight to
     * saveWeight with the share flag, and a target weight to saveTargetWeight.
     */
    private void record(float weightValue, boolean shareTrend) {
        if (mType == sInitWeight) {
            saveInitWeight(weightValue);
        } else if (mType == sCurrentWeight) {
            saveWeight(weightValue, shareTrend);
        } else if (mType == sTargetWeight) {
            saveTargetWeight(weightValue);
        }
    }

    /**
     * 以 requestCode 1 启动
     *
     * @param fragment     调用页面
     * @param context
     * @param weightSetType 体重类型
     */
    public static void launch(Fragment fragment, Context context, int weightSetType, float weight) {
        Intent intent = new Intent();
        intent.setClass(context, RecordWeightActivity.class);
        intent.putExtra(SET_TYPE, weightSetType);
        intent.putExtra("weight", weight);
        // Started from the fragment, so the result arrives in that fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void saveWeight(float weight, final boolean share) {
        // The local record is written first in both branches, so the weight is kept whether it is
        // later uploaded or shared.
        DbHelper.getInstance().recordWeight(weight);
        if(share) {
            // Sharing hands the weight to SendTrendActivity and makes no upload call here.
            SendTrendActivity.launchToWeightTrend(RecordWeightActivity.this, weight);
        } else {
            ProtocolWeightRecord.ActionWeightRecord(RecordWeightActivity.this,
                    weight, null, null, share,
                    new ProtocolWeightRecord.WeightRecordListener() {
                        @Override
                        public void onFinish(int advance) {
                            // After a successful upload, the value from
                            // DateFormatUtil.getCurrentData is stored through setWeightUpload.
                            DbHelper.getInstance().setWeightUpload(
                                    DateFormatUtil.getCurrentData());
                            if (share) {
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RecordWeightActivity.this,
                                                "发布体重动态成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
        }
    }

    private void saveInitWeight(float weight) {
        // Zero means a weight was not supplied: the initial weight is sent as (weight, 0, 0) and
        // the target as (0, weight, 0).
        uploadSurveyInfo(weight, 0, 0);
    }

    private void saveTargetWeight(float weight) {
        uploadSurveyInfo(0, weight, 0);
    }

    private void uploadSurveyInfo(float initWeight, float targetWeight, int height) {
        // Only non-zero weights are stored locally; the zeros are still sent to the server.
        if(initWeight != 0)
            DbHelper.getInstance().saveInitialWeight(initWeight);
        if(targetWeight != 0)
            DbHelper.getInstance().saveTargetWeight(targetWeight);

        // The broadcast is sent before the upload starts, so listeners get it whatever the server
        // returns.
        Intent intent = new Intent("get_survey_success");
        sendBroadcast(intent);

        ApiClient.updateSurveyInfo(this, initWeight, targetWeight, height, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("upload survey info:"+responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // finish is called right after record returns, so the toast uses the
                        // application context rather than this activity.
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
