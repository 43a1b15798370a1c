/*
 * Builds the questionnaire's result page. It gathers the cached answers, posts them as JSON to the
 * diet-question endpoint and shows the web page whose address the server returns. initData drives
 * the flow through getURL, which puts the host into the loading state. The HTTP callback, and
 * later the WebViewClient, then choose between the success and failure layouts; loadPageFailure
 * carries a web error from onReceivedError to onPageFinished. The page must be hosted by
 * CustomizedSolutionsActivity, because it casts its context to that class to toggle the shared
 * bottom bar, title divider, reset control and loading dialog. After a successful load, its
 * buttons open scheme details by type or go to the main screen.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightlossscheme.UserSolution;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityProjectDetails;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.WeightLossSchemeDetails;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageSelectPersonalScheme extends BasePager implements View.OnClickListener {

    /**
     * Response code that makes the page open the project details screen and close the
     * questionnaire, instead of loading a web page.
     */
    public static final int RETRY3TIMESCODE = 145;

    @ViewInject(R.id.iv_erro_log)
    private ImageView iv_erro_log;

    @ViewInject(R.id.wb_evaluation)
    private WebView wb_evaluation;

    @ViewInject(R.id.ll_bottom_btn)
    private LinearLayout ll_bottom_btn;

    private WebViewClient client;

    @ViewInject(R.id.bt_type0)
    private Button bt_type0;

    @ViewInject(R.id.bt_type1)
    private Button bt_type1;

    @ViewInject(R.id.bt_type2)
    private Button bt_type2;

    @ViewInject(R.id.loadingLayout)
    private ScrollView loadingLayout;

    @ViewInject(R.id.ps_loading)
    private PullToRefreshScrollView ps_loading;

    List<String> dataType;
    /**
     * Set by onReceivedError and read in onPageFinished, because the WebView still reports a
     * finished page after an error. It is cleared before each new request.
     */
    private boolean loadPageFailure = false;
    /**
     * Screen height in pixels, read once in initView and used by initPosition to place the error
     * image.
     */
    int height;

    @ViewInject(R.id.bt_into_main)
    private Button bt_into_main;

    public PageSelectPersonalScheme(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        pageView = View.inflate(context, R.layout.page_select_personal_scheme, null);
        // Injection must run before anything touches the annotated fields, since initClient on the
        // next line already reads wb_evaluation.
        ViewUtils.inject(this, pageView);
        initClient();
        // This cast requires the context to be an Activity; the screen height comes from its
        // default display.
        WindowManager wm = ((Activity) context).getWindowManager();

        height = wm.getDefaultDisplay().getHeight();
        initPosition();
        dataType = new ArrayList<>();
        dataType.add("水肿型");
        dataType.add("脂肪型");
        dataType.add("肌肉型");
        dataType.add("混合型");
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
        bt_type0.setOnClickListener(this);
        bt_type1.setOnClickListener(this);
        bt_type2.setOnClickListener(this);
        bt_into_main.setOnClickListener(this);
        return pageView;
    }

    /**
     * 设置错误信息的位置。
     */
    private void initPosition() {
        // Skipped when the height is unknown. The margin has to wait for a layout pass because the
        // image height is zero until then.
        if (height > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Removed first so the margin is applied once per initPosition call, even
                    // though setLayoutParams triggers another layout.
                    iv_erro_log.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Example: a screen height of 1920 and an image height of 200 give a top
                    // margin of 760, so the image ends half a screen height below the top of its
                    // parent.
                    int bottomMiddleHeight = height / 2 - iv_erro_log.getHeight();
                    params.topMargin = bottomMiddleHeight;
                    iv_erro_log.setLayoutParams(params);
                }
            });
        }

    }

    @Override
    public void initData() {
        ((CustomizedSolutionsActivity) context).getIv_title_divider().setVisibility(View.GONE);
        // Cleared before the new request so an error from an earlier load does not mark this one
        // as failed.
        loadPageFailure = false;
        // Reapplies the WebView settings and creates a fresh client each time the page is shown.
        // The client is only attached once a URL arrives.
        initClient();
        // Each answer falls back to a fixed default when the questionnaire left it empty, so every
        // key is sent; only the body-part answer may still be empty.
        String gender = getCacheOptionValue("opt_gender"); //性别
        if (TextUtils.isEmpty(gender)) {
            gender = "0";
        }
        String birthday = getCacheOptionValue("opt_birthday"); //生日
        if (TextUtils.isEmpty(birthday)) {
            birthday = "1990-06-15";
        }
        // This local string shadows the screen-height field; initPosition still reads the int
        // field.
        String height = getCacheOptionValue("opt_height"); //身高
        if (TextUtils.isEmpty(height)) {
            height = "160";
        }
        String weight = getCacheOptionValue("opt_currentWeight"); //体重
        if (TextUtils.isEmpty(weight)) {
            weight = "55.0";
        }
        String targetWeight = getCacheOptionValue("opt_targetWeight"); //目标体重
        if (TextUtils.isEmpty(targetWeight)) {
            targetWeight = "50.0";
        }
        String losePeriod = getCacheOptionValue("opt_finishTime"); //减肥时段
        if (TextUtils.isEmpty(losePeriod)) {
            losePeriod = "05";
        }
        String losePosition = getCacheOptionValue("opt_weightLossNeeds"); //减肥部位
        if (TextUtils.isEmpty(losePosition)) {
            losePosition = "";
        }
        String obesityType = getCacheOptionValue("opt_fatType"); //肥胖类型
        if (TextUtils.isEmpty(obesityType)) {
            obesityType = "2";
        }
        String loseIntensity = getCacheOptionValue("opt_exerciseIntensity");// 运动强度
        if (TextUtils.isEmpty(loseIntensity)) {
            loseIntensity = "2";
        }
        String bodyFeature = getCacheOptionValue("opt_bodySigns"); //身体特征
        if (TextUtils.isEmpty(bodyFeature)) {
            bodyFeature = "6";
        }
        String identity = getCacheOptionValue("opt_role"); //身份
        if (TextUtils.isEmpty(identity)) {
            identity = "1";
        }
        final Map<String, String> content = new HashMap<String, String>();
        // The user id is turned into text so the map holds only strings for JSONObject.
        content.put("userId", "" + soltelorApplication.getInstance().getUid());
        content.put("gender", gender);
        content.put("birthday", birthday);
        content.put("height", height);
        content.put("weight", weight);
        content.put("targetWeight", targetWeight);
        content.put("losePeriod", losePeriod);
        content.put("losePostion", losePosition);
        content.put("identity", identity);
        content.put("bodyFeature", bodyFeature);
        content.put("loseIntensity", loseIntensity);
        content.put("obesityType", obesityType);
        getURL(content);
        // The third scheme button is hidden when the body-feature answer is "6", which is also the
        // value an unanswered question defaults to.
        if(TextUtils.equals(bodyFeature, "6")){
            bt_type2.setVisibility(View.GONE);
        }else{
            bt_type2.setVisibility(View.VISIBLE);
        }
        // Pull-to-refresh on the error view resends the same answers captured in content. The flag
        // is reset after getURL returns, which still comes before any callback because the request
        // runs asynchronously.
        ps_loading.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getURL(content);
                loadPageFailure = false;
            }
        });
        ((CustomizedSolutionsActivity) context).getTv_reset().setVisibility(View.VISIBLE);
    }

    @Override
    public void startSelfAniamtionm() {

    }

    /**
     * Undoes initData's changes to the host: it closes any loading dialog, restores the title
     * divider and hides the reset control.
     */
    @Override
    public void destoryView() {
        ((CustomizedSolutionsActivity) context).dismissLoadingDialog();
        ((CustomizedSolutionsActivity) context).getIv_title_divider().setVisibility(View.VISIBLE);
        ((CustomizedSolutionsActivity) context).getTv_reset().setVisibility(View.INVISIBLE);
    }


    /**
     * Pages render at their own width without zoom controls, are always fetched fresh rather than
     * from cache, and may run JavaScript.
     */
    private void initClient() {
        WebSettings settings = wb_evaluation.getSettings();
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        client = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and returns true, so the navigation is
                // handled here rather than passed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is the only place the web load's outcome is applied; the error flag decides
                // which layout appears.
                if (loadPageFailure) {
                    changeLoadingFailureState();
                } else {
                    changeLoadingSuccessState();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Only records the error; the layout switch waits for onPageFinished.
                loadPageFailure = true;
            }

        };
    }


    /**
     * 获得用户方案评估链接
     */
    private void getURL(final Map<String, String> content) {
        // Shows the loading dialog and hides the result area, the bottom buttons and the error
        // view until a callback picks a state.
        initLoadingState();
        HttpUtils httpUtils = new HttpUtils();
        final JSONObject json = new JSONObject(content);
        RequestParams params = new RequestParams();
        // The answers travel as one JSON string in a query parameter named json, although the
        // request uses POST.
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("---->param:" + json);
        LogUtils.d("---->api:" + HConst.DIETQUESTION);
        httpUtils.send(HttpRequest.HttpMethod.POST, HConst.DIETQUESTION, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                // A network or HTTP failure goes straight to the error view, where pulling down
                // retries.
                changeLoadingFailureState();
                LogUtils.d("---->error:" + arg0 + " " + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                // The success layout is applied first. A parse error or an unusable result below
                // replaces it with the failure layout.
                changeLoadingSuccessState();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(res.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                    changeLoadingFailureState();
                }
                if (obj != null) {
                    LogUtils.d("----->res:" + obj);
                    String url = obj.optString("result");
                    String codeStr = obj.optString("code");
                    // The code is checked before the result, so this response ends the
                    // questionnaire even if a URL is also present.
                    if (!TextUtils.isEmpty(codeStr) && Integer.valueOf(codeStr) == RETRY3TIMESCODE) {
                        Toast.makeText(context, "每天最多可以评估三次哦，这是今天第三次评估结果哦", Toast.LENGTH_SHORT).show();
                        // Opens project details with an empty Bundle and closes the host activity.
                        ActivityProjectDetails.lunch(context, new Bundle());
                        ((CustomizedSolutionsActivity) context).finish();
                    } else if (url.startsWith("http://")) {
                        wb_evaluation.loadUrl(url);
                        // The client is attached right after loadUrl. Because WebView loads
                        // asynchronously, the finish and error callbacks of this load still reach
                        // the client.
                        wb_evaluation.setWebViewClient(client);
                        // Clears the cached user solution once a new evaluation page is on its
                        // way.
                        UserSolution.clearCache(context);
                    } else {
                        Toast.makeText(context, "网络异常，请检查网络重试哦～" + url, Toast.LENGTH_SHORT).show();
                        changeLoadingFailureState();
                    }
                }


            }
        });
    }


    /**
     * 错误页面。
     */
    private void changeLoadingFailureState() {
        // Ends any pull-to-refresh animation and closes the dialog. It then swaps the result area
        // for the pull-to-refresh error view and re-positions the error image.
        BaseActivity act = (CustomizedSolutionsActivity) context;
        ps_loading.onRefreshComplete();
        act.dismissLoadingDialog();
        loadingLayout.setVisibility(View.INVISIBLE);
        ps_loading.setVisibility(View.VISIBLE);
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
        initPosition();
    }

    /**
     * 成功页面。
     */
    private void changeLoadingSuccessState() {
        BaseActivity act = (CustomizedSolutionsActivity) context;
        ps_loading.onRefreshComplete();
        act.dismissLoadingDialog();
        loadingLayout.setVisibility(View.VISIBLE);
        // The bottom buttons appear one second after success, and only if the result area is still
        // visible then, so a failure within that second keeps them hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    ll_bottom_btn.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
        ps_loading.setVisibility(View.INVISIBLE);
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
    }

    /**
     * 加载页面。
     */
    private void initLoadingState() {
        ((CustomizedSolutionsActivity) context).showLoadingDialog();
        loadingLayout.setVisibility(View.INVISIBLE);
        ll_bottom_btn.setVisibility(View.INVISIBLE);
        ps_loading.setVisibility(View.GONE);
        ((CustomizedSolutionsActivity) context).getLl_bottomLayout().setVisibility(View.GONE);
    }

    /**
     * Created on the first click and reused, so the urlType written by one button replaces the
     * previous value.
     */
    private Bundle param;

    @Override
    public void onClick(View v) {
        if (param == null) {
            param = new Bundle();
        }
        // The three scheme buttons open the details screen with urlType 0, 1 or 2. The last button
        // opens the main screen without a transition animation and closes the questionnaire.
        switch (v.getId()) {
            case R.id.bt_type0:
                param.putInt("urlType", 0);
                WeightLossSchemeDetails.lunch(context, param);

                break;
            case R.id.bt_type1:
                param.putInt("urlType", 1);
                WeightLossSchemeDetails.lunch(context, param);

                break;
            case R.id.bt_type2:
                param.putInt("urlType", 2);
                WeightLossSchemeDetails.lunch(context, param);

                break;
            case R.id.bt_into_main:

                MainActivity.LaunchSelf(context);
                ((CustomizedSolutionsActivity) context).overridePendingTransition(0, 0);
                ((CustomizedSolutionsActivity) context).finish();
                break;
        }


    }
}
