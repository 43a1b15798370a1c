/*
 * A page in the diet questionnaire flow that shows an obesity evaluation by sending the cached
 * questionnaire answers to the server and loading the web page address it returns. initData builds
 * the request map and calls getURL, which posts it as JSON; on a success code the returned address
 * is loaded into the WebView, whose client reports the outcome once the page finishes. The three
 * state methods switch between the loading dialog, the pull-to-refresh error view and the web
 * view, and also show or hide the host's bottom layout. The host context is cast to
 * CustomizedSolutionsActivity throughout, so the page only works inside that activity.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityProjectDetails;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageSelectObesityEvaluation extends BasePager {
    private String url;
    @ViewInject(R.id.wb_evaluation)
    private WebView wb_evaluation;
    @ViewInject(R.id.iv_erro_log)
    private ImageView iv_erro_log;
    @ViewInject(R.id.ps_error)
    private PullToRefreshScrollView ps_error;
    /**
     * Set by onReceivedError and read in onPageFinished, which picks the failure or success state;
     * cleared before each new request.
     */
    private boolean loadPageFailure = false;

    private WebViewClient client;
    int height;
    /**
     * Static, so the last measured error image height is shared by every instance and readable
     * without one; stays 0 until the first layout pass.
     */
    public static int iv_erro_log_Height = 0;

    public static final int RETRY3TIMESCODE = 145;

    public PageSelectObesityEvaluation(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        pageView = View.inflate(context, R.layout.page_select_obesity_evaluation, null);
        ViewUtils.inject(this, pageView);
        initClient();
        WindowManager wm = ((Activity) context).getWindowManager();
        // Screen height in pixels, later used to centre the error image vertically.
        height = wm.getDefaultDisplay().getHeight();
        if (height > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed first so the margin is applied once; otherwise setLayoutParams would
                    // cause another layout pass and run this again.
                    iv_erro_log.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Places the image's top above the screen middle by its own height, e.g. a
                    // 1920 px screen and a 200 px image give a margin of 760.
                    params.topMargin = height / 2 - iv_erro_log.getHeight();
                    iv_erro_log_Height = iv_erro_log.getHeight();
                    iv_erro_log.setLayoutParams(params);


                }
            });
        }
        return pageView;
    }


    @Override
    public void initData() {
        ((CustomizedSolutionsActivity) context).getIv_title_divider().setVisibility(View.GONE);
        ps_error.setVisibility(View.INVISIBLE);
        loadPageFailure =false;
        // Rebuilds the client and reapplies the WebView settings; the client is only attached to
        // the WebView after a success response.
        initClient();
        String gender = getCacheOptionValue("opt_gender");
        // Each missing answer falls back to a fixed value so the request always carries every
        // field.
        if (TextUtils.isEmpty(gender)) {
            gender = "0";
        }
        String birthday = getCacheOptionValue("opt_birthday");
        if (TextUtils.isEmpty(birthday)) {
            birthday = "1990-06-15";
        }
        String height = getCacheOptionValue("opt_height");
        if (TextUtils.isEmpty(height)) {
            height = "160";
        }
        String currweight = getCacheOptionValue("opt_currentWeight");
        if (TextUtils.isEmpty(currweight)) {
            currweight = "55.0";
        }
        String targetWeight = getCacheOptionValue("opt_targetWeight");
        if (TextUtils.isEmpty(targetWeight)) {
            targetWeight = "50.0";
        }
        String losePeriod = getCacheOptionValue("opt_finishTime");
        if (TextUtils.isEmpty(losePeriod)) {
            losePeriod = "12";
        }
        String losePosition = getCacheOptionValue("opt_weightLossNeeds");
        if (TextUtils.isEmpty(losePosition)) {
            losePosition = "";
        }
        // Final because the refresh listener captures it: pull-to-refresh resends these same
        // values and does not reread the cache.
        final Map<String, String> content = new HashMap<String, String>();
        content.put("userId", soltelorApplication.getInstance().getUid() + "");
        content.put("gender", gender);
        content.put("birthday", birthday);
        content.put("height", height);
        content.put("weight", currweight);
        content.put("targetWeight", targetWeight);
        content.put("losePeriod", losePeriod);
        content.put("losePostion", losePosition);
        // These four fields are always sent as empty strings.
        content.put("identity", "");
        content.put("bodyFeature", "");
        content.put("loseIntensity", "");
        content.put("obesityType", "");
        getURL(content);

        ps_error.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getURL(content);
                // The flag is cleared after the request is sent; the page itself only starts
                // loading later, from the response callback.
                loadPageFailure = false;
            }
        });
    }


    @Override
    public void startSelfAniamtionm() {
    }

    /**
     * Restores the title divider hidden in initData and closes any loading dialog still shown.
     */
    @Override
    public void destoryView() {
        ((CustomizedSolutionsActivity) context).dismissLoadingDialog();
        ((CustomizedSolutionsActivity) context).getIv_title_divider().setVisibility(View.VISIBLE);
    }

    private void initClient() {
        WebSettings settings = wb_evaluation.getSettings();
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        // The evaluation page is always fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        client = new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView calls onReceivedError before onPageFinished, so the flag already
                // reflects the load when it is read here.
                if(loadPageFailure){
                   changeLoadingFailureState();
                }else{
                   changeLoadingSuccessState();
                }
            }

            /**
             * 标记页面加载失败，在onPageFinished中切换到失败状态
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only marks the failure; the visible state changes when the page finishes.
                loadPageFailure = true;
            }


        };
    }


    /**
     * 提交问卷数据并请求评估页面地址
     */
    private void getURL(Map<String, String> content) {
        // Shows the loading dialog and hides both the error view and the bottom layout while the
        // request runs.
        initLoadingState();

        HttpUtils httpUtils = new HttpUtils();
        JSONObject json = new JSONObject(content);
        RequestParams params = new RequestParams();
        // The whole answer map goes as one query string parameter named json, although the method
        // is POST.
        params.addQueryStringParameter("json", json + "");
        LogUtils.d("------>param:" + json);
        LogUtils.d("------>api:" + HConst.DIETQUESTION);
        httpUtils.send(HttpRequest.HttpMethod.POST, HConst.DIETQUESTION, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                changeLoadingFailureState();
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                LogUtils.d("------>res:" + res.result);
                // The success state is set before parsing; a parse error or a bad code below
                // switches it back to failure.
                changeLoadingSuccessState();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(res.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    changeLoadingFailureState();
                }
                if (obj != null) {
                    String codeStr = obj.optString("code");
                    // The result field holds the page address on success and is appended to the
                    // error toasts otherwise.
                    url = obj.optString("result");
                    if (!TextUtils.isEmpty(codeStr)) {
                        int code = Integer.valueOf(codeStr);
                        if (code == SoltelorResponceCode.CODE_SUCCESS.value) {
                            // The client is attached right after the load starts, so its page
                            // callbacks drive the final state.
                            wb_evaluation.loadUrl(url);
                            wb_evaluation.setWebViewClient(client);
                        } else if (code == RETRY3TIMESCODE) {
                            Toast.makeText(context, "每天最多可以评估三次哦，这是今天第三次评估结果哦", Toast.LENGTH_SHORT).show();
                            loadOver3timesUrl();
                        } else {
                            Toast.makeText(context, "网络异常，请检查网络重试哦～" + url, Toast.LENGTH_SHORT).show();
                            changeLoadingFailureState();
                        }
                    } else {
                        Toast.makeText(context, "网络异常，请检查网络重试哦～" + url, Toast.LENGTH_SHORT).show();
                        changeLoadingFailureState();
                    }
                }
            }
        });
    }

    /***
     * 评估次数已满时，打开方案详情页并关闭当前页面
     */
    private void loadOver3timesUrl() {
        // Opens the project details screen with an empty bundle, then closes the host activity.
        ActivityProjectDetails.lunch(context, new Bundle());
        ((CustomizedSolutionsActivity)context).finish();
    }

    /**
     * Stops the pull-to-refresh spinner and closes the dialog, then shows the error view in place
     * of the web view so the user can pull to retry.
     */
    private void changeLoadingFailureState() {
        BaseActivity act = (CustomizedSolutionsActivity) context;
        ps_error.onRefreshComplete();
        act.dismissLoadingDialog();
        ps_error.setVisibility(View.VISIBLE);
        wb_evaluation.setVisibility(View.INVISIBLE);
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
    }

    /**
     * Reverse of the failure state: shows the web view and the host's bottom layout and hides the
     * error view.
     */
    private void changeLoadingSuccessState() {
        BaseActivity act = (CustomizedSolutionsActivity) context;
        ps_error.onRefreshComplete();
        act.dismissLoadingDialog();
        ps_error.setVisibility(View.INVISIBLE);
        wb_evaluation.setVisibility(View.VISIBLE);
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Called at the start of each request, including retries from pull-to-refresh.
     */
    private void initLoadingState() {
        ((CustomizedSolutionsActivity) context).showLoadingDialog();
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
        ps_error.setVisibility(View.INVISIBLE);
    }
}
