/*
 * Shows one month of the user's weight as a line chart, plus a ring and labels for progress toward
 * a target weight. onCreate sets up the views and chart, then requests the curve for the current
 * month and the user's weight summary. Curve responses rebuild the shared xVals/yVals lists and
 * redraw through setChartData, which onResume and the month arrows also call. The arrows move the
 * shared mCalendar, and a response is dropped if mCalendar has since moved to another month. The
 * summary fills initWeight, targetWeight and loseWeight, which initWeightData turns into texts and
 * ring progress.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.Entry;
import com.github.mikephil.charting.LineChart;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.common.WeightService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.WeightData;
import com.soltelor.app.model.data.weightlossscheme.WeightCurveBean;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.RoundProgressBar;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WeightCurveActivity extends Activity implements View.OnClickListener {
    private TextView mMonthText ;
    private Context context = this;
    private LineChart mChart;

    /**
     * X-axis day labels for the displayed month; replaced with a new list on each successful curve
     * response.
     */
    private ArrayList<String> xVals = new ArrayList<String>();
    /**
     * Chart points, one per day whose weight is above zero; their x index points into xVals.
     */
    private ArrayList<Entry> yVals = new ArrayList<Entry>();

    /**
     * Scratch value holding the weight of the day being processed in the curve loop.
     */
    private float weight ;
    private float initWeight ;
    private float targetWeight ;
    private double loseWeight ;
    /**
     * Month currently displayed; the arrows change it, and curve responses are checked against it
     * to drop stale ones.
     */
    private Calendar mCalendar ;

    private RoundProgressBar mRpbWeight ;
    private TextView tvTargetWeight;
    private TextView tvLossWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_curve);

        initView() ;
        initChart();
        mCalendar = Calendar.getInstance() ;
        // Calendar.MONTH is zero-based, so +1 gives 1..12; January (0) is requested as 1.
        getWeightCurve(mCalendar.get(Calendar.MONTH)+1);
        getWeightData() ;
    }

    private void initView(){
        mMonthText = (TextView) findViewById(R.id.tvMonth) ;
        findViewById(R.id.ivMonthReduce).setOnClickListener(this);
        findViewById(R.id.ivMonthAdd).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        mRpbWeight = (RoundProgressBar) findViewById(R.id.weight_round_progress_bar) ;
        tvTargetWeight = (TextView) findViewById(R.id.tv_target_weight);
        tvLossWeight = (TextView) findViewById(R.id.tvLossWeight);

    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeightCurveActivity.class);
        context.startActivity(intent);
    }

    private void initChart(){
        ColorTemplate ct = new ColorTemplate() ;
        ct.addDataSetColors(new int[]{R.color.weight_1}, this);

        mChart = (LineChart) findViewById(R.id.chart1);

        mChart.setColorTemplate(ct);
        mChart.setStartAtZero(false);
        mChart.setDrawYValues(false);
        mChart.setLineWidth(1f);
        mChart.setCircleSize(3f);
        mChart.setYLegendCount(5);
        // 不能缩放
        mChart.setTouchEnabled(false);
        mChart.setHighlightEnabled(true);
        // enable dragging (moving the chart while it's zoomed in)
        mChart.setDragEnabled(true);
        mChart.setDrawMarkerView(true);
        mChart.setDescription("");
        mChart.setDrawYValues(true);
        mChart.setDrawGrid(true);
        mChart.setBackgroundColor(getResources().getColor(R.color.white)) ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setChartData();
    }

    /**
     * Redraws the chart from whatever xVals/yVals hold right now, always as a single DataSet with
     * index 0, and refreshes the month label from mCalendar.
     */
    private void setChartData(){
        int year = mCalendar.get(Calendar.YEAR) ;
        int month = mCalendar.get(Calendar.MONTH)+1 ;
        mMonthText.setText(year+"年"+month+"月");

        LogUtils.d("---->xVals size"+xVals.size()) ;
        LogUtils.d("---->yVals size"+yVals.size()) ;
        DataSet set1 = new DataSet(yVals, 0);
        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        dataSets.add(set1);
        LogUtils.d("--->dataSets .size "+dataSets.size()) ;
        ChartData data = new ChartData(xVals,dataSets) ;
        LogUtils.d("------>d:"+data.getYValCount()) ;
        mChart.setData(data);
        mChart.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivMonthReduce:
                // Calendar.add rolls the year over, so January minus one month becomes December of
                // the previous year, and getWeightCurve reads that new year.
                mCalendar.add(Calendar.MONTH,-1) ;
                getWeightCurve(mCalendar.get(Calendar.MONTH)+1);
                // Redraws at once so the month label changes; the points stay those of the
                // previous month until this month's response replaces the lists.
                setChartData() ;
                break ;
            case R.id.ivMonthAdd:
                mCalendar.add(Calendar.MONTH,1) ;
                getWeightCurve(mCalendar.get(Calendar.MONTH)+1);
                setChartData() ;
                break ;
        }
    }

    /**
     * Builds a "yyyy-MM" key from mCalendar's year and the given 1-based month and requests that
     * month's curve; the year is captured at call time for the stale check.
     */
    private void getWeightCurve(final int month){
        //uid：用户id
        //ctime：时间字符串2014-01
        //如果说现在是1月份：  month=0 ，计算给1
        final int year = mCalendar.get(Calendar.YEAR) ;
        String ctime;
        // Zero-pads one-digit months: month 3 gives "-03", month 11 gives "-11".
        if (month < 10){
            ctime = year+"-0"+month ;
        }else {
            ctime = year+"-"+month ;
        }
        LogUtils.d("--->ctime:"+ctime) ;
        WeightService.getInstance().getWeightCurve(context, soltelorApplication.getInstance().getUid(),ctime, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {

            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("------>WeightCurve  start") ;
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    if (response == null) {
                        return;
                    } else {
                        LogUtils.d("------>WeightCurve res:" + response);
                        try {
                            // If the user changed month while this request was pending, the
                            // captured year/month no longer match mCalendar and the result is
                            // discarded, so another month's data is never drawn under the current
                            // label.
                            if (year != mCalendar.get(Calendar.YEAR) || month != mCalendar.get(Calendar.MONTH)+1)
                                return;
                            WeightCurveBean weightCurveBean = FastJsonUitls.parseJsonToBean(response+"", WeightCurveBean.class);
                            //计算数据
                            xVals = new ArrayList<String>() ;
                            yVals = new ArrayList<Entry>() ;

                            if(weightCurveBean == null || weightCurveBean.getList() == null ||
                                    weightCurveBean.getList().size() <= 0){
                                setChartData() ;
                                return ;
                            }

                            LogUtils.d("---->size "+weightCurveBean.getList().size()) ;
                            int j = 0 ;
                            // k is the 1-based day label and j the 0-based x position, moving
                            // together so j == k-1. Days with weight 0 or below get a label but no
                            // point, leaving a gap: weights [60.5, 0, 60.1] give labels
                            // "1","2","3" and points at x 0 and 2.
                            for (int k = 1; k <= weightCurveBean.getList().size(); k++, j++) { //k:天的天数  j: 横坐标位置
                                WeightCurveBean.MounthWeightData mounthWeightData = weightCurveBean.getList().get(k - 1);
                                weight = mounthWeightData.getNowweight();
                                LogUtils.d("--->k "+k +"--->weight "+weight) ;
                                xVals.add(k+""); // 横坐标为X历史的天数
                                if (weight > 0)
                                    yVals.add(new Entry(weight, j)); // 纵坐标为Y体重值

                            }

                            setChartData() ;
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d("--->e:" + e);
                        }
                    }
                }
            }
            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                LogUtils.d("----->erro:"+statusCode+"   "+e) ;
            }
            @Override
            public void onLoadingFinish() {
                LogUtils.d("------>WeightCurve  Finish") ;
            }
        });
    }

    /**
     * Asks for the weight summary of the real current month as "yyyyMM" (no separator, unlike the
     * curve's key); it is called only from onCreate, so the summary does not follow the month
     * arrows.
     */
    public void getWeightData(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM") ;
        String month = sdf.format(new Date()) ;
        LogUtils.d("--->month:"+month) ;
        TaskService.getInstance().getUserWeightData(context, soltelorApplication.getInstance().getUid(),month, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
            }

            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    if (response == null) {
                        return;
                    } else {
                        LogUtils.d("------>weightdata res:" + response);
                        try {
                            WeightData weightData = FastJsonUitls.parseJsonToBean(response+"", WeightData.class);
                            // Leaves all three weights and the views untouched unless the server
                            // code equals the success code and a result is present.
                            if (weightData == null || weightData.getCode() != SoltelorResponceCode.CODE_SUCCESS.value ||
                                    weightData.getResult() == null)
                                return;
                            initWeight = weightData.getResult().getInitWeight() ;
                            targetWeight = weightData.getResult().getTargetWeight() ;
                            loseWeight = weightData.getResult().getLoseWeight() ;
                            LogUtils.d("--->initWeight:"+initWeight) ;
                            LogUtils.d("--->targetWeight:"+targetWeight) ;
                            LogUtils.d("--->loseWeight:"+loseWeight) ;
                            initWeightData() ;
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d("--->e:" + e);
                        }
                    }
                }
            }
            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {

            }
            @Override
            public void onLoadingFinish() {
            }
        });
    }

    /**
     * Fills the target text and the lost-weight text and sets the ring from the three weights
     * stored by getWeightData.
     */
    private void initWeightData(){
        if(targetWeight <= 0){
            tvTargetWeight.setText("暂无减重目标") ;
        }else {
            // Rounds the target loss to one decimal with "#.0"; Locale.US symbols keep '.' as the
            // separator so Float.parseFloat accepts it. Example: 72.36 - 65 = 7.36 gives "7.4",
            // shown as "减重目标7.4kg".
            float weight = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(initWeight-targetWeight));
            String strWeight = Float.toString(weight);

            tvTargetWeight.setText("减重目标"+strWeight+"kg");
        }

        // With no weight lost yet, the label turns red and the ring is set to 100.
        if(loseWeight <= 0){
            tvLossWeight.setBackgroundResource(R.drawable.bt_red_bg);
            mRpbWeight.setProgress(100);
        }else {
            tvLossWeight.setBackgroundResource(R.drawable.bt_green_bg);
            //需要减掉的体重
            float needWeight = initWeight-targetWeight;
            LogUtils.d("---->needWeight:"+needWeight);
            // Percent of the needed loss achieved, truncated toward zero: 3 kg lost of 10 kg
            // needed gives 30. Negative results are raised to 0, while results above 100 are
            // passed on unchanged.
            int nPro = (int)(loseWeight*100/needWeight);
            if(nPro < 0 )
                nPro = 0 ;
            mRpbWeight.setProgress(nPro);
        }

        // loseWeight is a double and is formatted the same way; 2.25 gives "2.2" or "2.3"
        // depending on DecimalFormat's half-even rounding of the binary value.
        float weight = Float.parseFloat(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(loseWeight)); //double 支持
        String strWeight = Float.toString(weight);
        tvLossWeight.setText("已减体重"+strWeight+"kg");
    }
}
