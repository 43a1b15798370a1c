/*
 * Lets the user pick a weight on two wheels: a whole-number wheel from 35 to 200 and a tenths
 * wheel from 0 to 9. It then saves that weight in the way mType selects. onCreate sets both wheels
 * from the default weight given to the constructor, and onClick reads them back into one float
 * rounded to a tenth for record. Initial and target weights go through uploadSurveyInfo, which
 * stores them locally, broadcasts "get_survey_success" and posts them to the server. The current
 * weight is stored locally and then either opened in SendTrendActivity or uploaded, with the
 * broadcast sent only after a successful upload.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.protocol.ProtocolWeightRecord;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.NumericWheelAdapter;

public class DialogRecordWeight extends BaseDialog implements View.OnClickListener {

    public interface RecordWeightInterface{
        public void clickCamera();
        public void clickAlbum();
    }

    private static final String SET_TYPE = "set_type";
    /**
     * onCreate and record compare mType with these three values. A type that matches none of them
     * keeps the layout's own title and button state, and confirming it saves nothing.
     */
    public static int sInitWeight = 1;
    public static int sCurrentWeight = 2;
    public static int sTargetWeight = 3;
    WheelView wvWeight;
    WheelView wvWeightPoint;
    int mType;//初始体重、目标体重、今日体重

    /**
     * Starting weight for the two wheels; the constructor always replaces 65 with its own
     * argument.
     */
    float mDefaultWeight = 65;

    /**
     * Value at position 0 of the whole-number wheel, so position p stands for p + 35 and a whole
     * value w sits at position w − 35.
     */
    final int minWeight = 35;

    protected Handler refreshUi = new Handler();

    public DialogRecordWeight(Context context,int type,float defalut){
        super(context);
        mType = type;
        mDefaultWeight = defalut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_record_weight);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The cast truncates toward zero, so 72.4 splits into 72 and round(0.4 × 10) = 4. The min
        // caps a fraction such as 72.96, where round(9.6) = 10, at 9, so the wheels show 72.9
        // instead of an eleventh tenth position.
        int leftValue = (int) mDefaultWeight;
        // rounded so that float error (e.g. 65.1 -> 0.99998) does not drop a tenth
        int rightValue = Math.min(9, Math.round((mDefaultWeight - leftValue)*10));
        LogUtils.d("leftValue:"+leftValue+" rightValue:"+rightValue);
        // Only the current-weight type shows the send-trend button, because saveWeight is the only
        // save path that acts on the shareTrend flag.
        if(mType == sInitWeight){
            //初始体重
            ((TextView)findViewById(R.id.tvWeightName)).setText("初始体重");
            findViewById(R.id.btSendTrend).setVisibility(View.GONE);
        }else if(mType == sCurrentWeight){
            //当前体重
            ((TextView)findViewById(R.id.tvWeightName)).setText("当前体重");
            findViewById(R.id.btSendTrend).setVisibility(View.VISIBLE);
        }else if(mType == sTargetWeight){
            //目标体重
            ((TextView)findViewById(R.id.tvWeightName)).setText("目标体重");
            findViewById(R.id.btSendTrend).setVisibility(View.GONE);
        }

        NumericWheelAdapter weightAdapter = new NumericWheelAdapter(mContext, minWeight, 200);
        wvWeight = (WheelView) findViewById(R.id.wvWeight);
        wvWeight.setViewAdapter(weightAdapter);
        wvWeight.setCyclic(false);
        // A default of 72.4 selects position 37 here. A default below 35 would give a negative
        // position, so callers are expected to pass a weight inside the wheel's range.
        wvWeight.setCurrentItem(leftValue-minWeight);
        wvWeight.setVisibleItems(5);
        weightAdapter.setItemResource(R.layout.wheel_text_item);
        weightAdapter.setItemTextResource(R.id.text);
        wvWeight.setWheelBackground(R.drawable.wheel_bg_holo);
        wvWeight.setWheelForeground(R.drawable.wheel_val_holo);
        wvWeight.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0xF2F2F2);
        wvWeight.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.soltelor.app.ui.view.widget.WheelView wheel, int oldValue, int newValue) {
                float todayWeight = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US))
                    .format(wvWeight.getCurrentItem() + minWeight + wvWeightPoint.getCurrentItem() / 10.0f));
            }
        });

        // Ten tenth digits, each labelled through ".%d". Position 4 displays as ".4", and the
        // position equals the digit itself.
        NumericWheelAdapter weightPointAdapter = new NumericWheelAdapter(mContext, 0, 9, ".%d");
        wvWeightPoint = (WheelView) findViewById(R.id.wvWeightPoint);
        wvWeightPoint.setViewAdapter(weightPointAdapter);
        wvWeightPoint.setCyclic(false);
        wvWeightPoint.setCurrentItem(rightValue);
        wvWeightPoint.setVisibleItems(5);
        wvWeightPoint.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.soltelor.app.ui.view.widget.WheelView wheel, int oldValue, int newValue) {
                float todayWeight = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US))
                    .format(wvWeight.getCurrentItem() + minWeight + wvWeightPoint.getCurrentItem() / 10.0f));
            }
        });
        weightPointAdapter.setItemResource(R.layout.wheel_text_item);
        weightPointAdapter.setItemTextResource(R.id.text);
        wvWeightPoint.setWheelBackground(R.drawable.wheel_bg_holo);
        wvWeightPoint.setWheelForeground(R.drawable.wheel_val_holo);
        wvWeightPoint.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0xF2F2F2);

        // Tapping a visible item makes it that wheel's current item. One instance is shared by
        // both wheels because it acts only on the wheel passed to it.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(com.soltelor.app.ui.view.widget.WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvWeight.addClickingListener(click);
        wvWeightPoint.addClickingListener(click);



        findViewById(R.id.btConfirm).setOnClickListener(this);
        findViewById(R.id.btSendTrend).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btConfirm:
                dismiss();
                // Position 37 and tenth 4 give 37 + 35 + 0.4 = 72.4f. Formatting with "#.0" trims
                // float noise to one decimal, and the US symbols force a dot separator, so
                // Float.parseFloat still parses the text on devices whose locale writes a comma.
                float weight = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US))
                    .format(wvWeight.getCurrentItem() + minWeight + wvWeightPoint.getCurrentItem() / 10.0f));
                record(weight,false);
                System.out.println("----->执行");
                break;
            // Same value as confirm, but record is told to share. Only the current-weight type
            // uses this to open SendTrendActivity instead of uploading.
            case R.id.btSendTrend:
                dismiss();
                float weightTrend = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US))
                    .format(wvWeight.getCurrentItem() + minWeight + wvWeightPoint.getCurrentItem() / 10.0f));
                record(weightTrend,true);
                break;
            case R.id.btCancel:
                dismiss();
                break;
        }
    }

    /**
     * Routes by mType. An unmatched type saves nothing, and shareTrend has no effect on initial or
     * target weights.
     */
    private void record(float weight , boolean shareTrend){
        if(mType == sInitWeight){
            saveInitWeight(weight);
        }else if(mType == sCurrentWeight){
            saveWeight(weight,shareTrend);
        }else if(mType == sTargetWeight){
            saveTargetWeight(weight);
        }
    }

    /**
     * The weight is cached locally in both branches before anything else. Sharing only opens
     * SendTrendActivity with the weight. The upload branch passes shareTrend, which is always
     * false there, and on success records today's date as the upload date and broadcasts
     * "get_survey_success".
     */
    private void saveWeight(float weight , boolean shareTrend){
        //缓存本地体重
        DbHelper.getInstance().recordWeight(weight);
        //发帖
        if(shareTrend) {
            SendTrendActivity.launchToWeightTrend(mContext , weight);
        //记录体重
        }else {
            ProtocolWeightRecord.ActionWeightRecord(mContext, weight, null, null, shareTrend, new ProtocolWeightRecord.WeightRecordListener() {
                @Override
                public void onFinish(int score) {
                    //上传体重成功
                    DbHelper.getInstance().setWeightUpload(DateFormatUtil.getCurrentData());

                    mContext.sendBroadcast(new Intent("get_survey_success"));
                }

                @Override
                public void onError(int error_code, String message) {

                }
            });
        }
    }

    /**
     * Passes 0 for target weight and height, and uploadSurveyInfo skips zeros when saving locally.
     */
    private void saveInitWeight(float weight){
        uploadSurveyInfo(weight,0,0);
    }

    /**
     * Passes 0 for initial weight and height, so only the target weight is stored locally.
     */
    private void saveTargetWeight(float weight){
        uploadSurveyInfo(0,weight,0);
    }

    /**
     * A zero argument is not saved locally, but all three values, zeros included, go to
     * ApiClient.updateSurveyInfo. The broadcast is sent before the request returns, so receivers
     * read the local values even if the upload later fails. On failure the message s is shown as a
     * short toast.
     */
    private void uploadSurveyInfo(float initWeight,float targetWeight,int height){
        if(initWeight != 0) {
            DbHelper.getInstance().saveInitialWeight(initWeight);
        }
        if(targetWeight != 0) {
            DbHelper.getInstance().saveTargetWeight(targetWeight);
        }
        mContext.sendBroadcast(new Intent("get_survey_success"));
        ApiClient.updateSurveyInfo(mContext, initWeight, targetWeight, height, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("upload survey info:" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
