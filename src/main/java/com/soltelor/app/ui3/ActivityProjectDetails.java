/*
 * Shows the user's plan pages in a WebView, but only when the user is logged in. The four page
 * URLs come either from the cached UserSolution or from a POST to HConst.DIETQUERY, and the
 * "intact" page is the one loaded. getURL is the single entry point for loading; it runs at start,
 * on pull-to-refresh and when a "login_success" broadcast arrives, while every other registered
 * broadcast closes the screen. The WebViewClient records errors in loadPageFailure, and
 * onPageFinished reads that flag to choose the failure or success layout. Bottom buttons open
 * WeightLossSchemeDetails with an "urlType" of 0, 1 or 2.
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightlossscheme.UserSolution;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.WeightLossSchemeDetails;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityProjectDetails extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_reset)
    private TextView tv_reset;

    @ViewInject(R.id.loadingLayout)
    private ScrollView loadingLayout;

    @ViewInject(R.id.ps_loading)
    private PullToRefreshScrollView ps_loading;

    @ViewInject(R.id.ll_bottom_btn)
    private LinearLayout ll_bottom_btn;

    @ViewInject(R.id.tv_titleText)
    private TextView tv_titleText;

    @ViewInject(R.id.iv_erro_log)
    private ImageView iv_erro_log;


    @ViewInject(R.id.wb_evaluation)
    private WebView wb_evaluation;

    @ViewInject(R.id.bt_type0)
    private Button bt_type0;
    @ViewInject(R.id.bt_type1)
    private Button bt_type1;
    @ViewInject(R.id.bt_type2)
    private Button bt_type2;
    @ViewInject(R.id.bt_into_main)
    private Button bt_into_main;

    private WebViewClient client;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    private Context context;
    /**
     * Matched against the "code" field of the DIETQUERY reply: 100 means "result" holds the URLs,
     * 144 means the user has no plan yet and is sent to the questionnaire.
     */
    public final static int SUCCESSCODE = 100;
    public final static int NOTQUESTIONNAIRECODE = 144;

    /**
     * Only intactUrl is loaded here, and conditionUrl decides whether bt_type2 is shown; all four
     * are nulled when a load starts or fails, so no value from an earlier load is kept.
     */
    private String intactUrl;
    private String dietUrl;
    private String sportUrl;
    private String conditionUrl;

    private Bundle param;
    /**
     * Static and reused by every lunch call, so extras merged in by earlier calls remain unless a
     * later bundle puts the same keys.
     */
    public static Intent intent;
    /**
     * Screen height in pixels, read once in initView; initPosition uses it to place the error
     * image.
     */
    int height;
    /**
     * Set by onReceivedError and read by onPageFinished; it must be cleared before a new load, or
     * an earlier error would mark the new page as failed.
     */
    private boolean loadPageFailure = false;// 是否加载网页失败
    public static int iv_erro_log_Height = 0;
    /**
     * 启动Activity
     *
     * @param ctx    上下文
     * @param bundle 携带的信息
     */
    public static void lunch(Context ctx, Bundle bundle) {
        // Created on the first launch only.
        if (null == intent) {
            intent = new Intent();
        }
        // A null context fails before anything is started.
        if (null == ctx)
            throw new RuntimeException("非法参数异常");
        intent.setClass(ctx, ActivityProjectDetails.class);
        // A null bundle is allowed; the activity then starts without new extras.
        if (null != bundle)
            intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_project_details);
        // Must follow setContentView because the @ViewInject fields are looked up in the inflated
        // layout, and initView needs those views filled in.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        // Runs before setWebViewClient because it is what assigns client.
        initClient();
        wb_evaluation.setWebViewClient(client);
        initReceiver();
        WindowManager wm = this.getWindowManager();
        // Read before initPosition, which skips placing the image while height is 0.
        height = wm.getDefaultDisplay().getHeight();
        initPosition();

        bt_type0.setOnClickListener(this);
        bt_type1.setOnClickListener(this);
        bt_type2.setOnClickListener(this);
        bt_into_main.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        // First load; later loads come from refresh or the login broadcast.
        getURL();
        ps_loading.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-to-refresh starts clean even if the last page load had failed.
                loadPageFailure = false;
                getURL();
            }
        });


    }
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_out");
        intentFilter.addAction("get_survey_success");
        intentFilter.addAction("save_survey_success");
        intentFilter.addAction("update_home_trend_list");
        intentFilter.addAction("delete_trend_success");
        intentFilter.addAction("update_task_state");
        intentFilter.addAction("finish_task_state");
        intentFilter.addAction("delete_task_has_finished");
        intentFilter.addAction("delete_task_no_finished");
        // Unregistering first keeps the receiver from being registered twice; the exception thrown
        // when it was never registered is ignored.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "login_success" reloads the plan; any other action in the filter, such as
            // "login_out" or "update_task_state", finishes this screen.
            if ((intent.getAction()).equals("login_success")) {
                loadPageFailure = false;
                getURL();
            }else{
               finish();
            }
        }
    };





    private void initClient() {
        WebSettings ws = wb_evaluation.getSettings();
        ws.setUseWideViewPort(false);
        ws.setBuiltInZoomControls(false);
        // No cache, so each load fetches the plan page again instead of showing an old copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded in this same WebView instead of
                // being handed to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished is still called after an error, so the flag set by
                // onReceivedError decides which state to show.
                if (loadPageFailure) {
                    changeLoadingFailureState();
                } else {
                    changeLoadingSuccessState();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadPageFailure = true;
            }
        };
    }


    private void getURL() {
        // Not logged in: the login screen opens and this screen's views stay as they are; the plan
        // loads once "login_success" is broadcast.
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(context);
            return;
        }else if (!NetUtils.isNetworkAvailable(this)) {
            {
                // Goes straight to the failure layout without the loading state, so the user can
                // pull to retry.
                changeLoadingFailureState();
            }
        }else {
            // Shows the dialog, hides content and clears the URLs before either source fills them
            // again.
            initLoadingState();
            LogUtils.d("------>param:"+soltelorApplication.getInstance().getUid());
            // A cached plan skips the network request entirely.
            UserSolution userSolution = UserSolution.getFromCache(this);
            if(userSolution!=null){
                intactUrl = userSolution.getIntact();
                dietUrl = userSolution.getDiet();
                sportUrl = userSolution.getSport();
                conditionUrl = userSolution.getCondition();
                wb_evaluation.loadUrl(intactUrl);
            }else {
                Map<String, Object> file = new HashMap<String, Object>();
                file.put("userId", soltelorApplication.getInstance().getUid() + "");
                LogUtils.d("------>param:"+soltelorApplication.getInstance().getUid());
                NetUtils.post(HConst.DIETQUERY, file, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, JSONObject response) {
                        super.onFailure(statusCode, error, response);
                        NetUtils.dealWithException(ActivityProjectDetails.this, error);
                        changeLoadingFailureState();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        LogUtils.d("----->code:" + statusCode);
                        // Any status other than 200 leaves the current state unchanged.
                        if (statusCode == 200) {
                            if (response == null) {
                                changeLoadingFailureState();
                            } else {
                                String codeStr = response.optString("code");
                                // An empty code ends handling here without switching to either
                                // state.
                                if (TextUtils.isEmpty(codeStr)) {
                                    return;
                                }
                                int code = Integer.valueOf(codeStr);
                                // No plan yet: clear the URLs, open the questionnaire without an
                                // animation and close this screen.
                                if (code == NOTQUESTIONNAIRECODE) {
                                    Toast.makeText(context, "你暂时没有减肥方案,我们需要收集你的数据哦", Toast.LENGTH_SHORT).show();
                                    intactUrl = null;
                                    dietUrl = null;
                                    sportUrl = null;
                                    conditionUrl = null;
                                    CustomizedSolutionsActivity.lunch(context, new Bundle());
                                    overridePendingTransition(0, 0);
                                    finish();
                                } else if (code == SUCCESSCODE) {
                                    // On success the four URLs are cached, so later visits take
                                    // the cache branch; the success layout then comes from
                                    // onPageFinished, not from this handler.
                                    JSONObject jsonObject = response.optJSONObject("result");
                                    // optString gives "" for a missing key; a reply without
                                    // "condition" therefore stores "" and bt_type2 is hidden
                                    // later.
                                    intactUrl = jsonObject.optString("intact");
                                    dietUrl = jsonObject.optString("diet");
                                    sportUrl = jsonObject.optString("sport");
                                    conditionUrl = jsonObject.optString("condition");
                                    UserSolution.cacheData(ActivityProjectDetails.this,intactUrl,dietUrl,
                                                           sportUrl,conditionUrl);
                                    wb_evaluation.loadUrl(intactUrl);
                                } else {
                                    LogUtils.d("------>错误code:" + codeStr);
                                    Toast.makeText(context, "加载失败啦~", Toast.LENGTH_SHORT).show();
                                    changeLoadingFailureState();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, JSONArray response) {
                        super.onFailure(statusCode, error, response);
                        changeLoadingFailureState();
                        LogUtils.d("----->error" + statusCode + " " + error);
                    }
                });
            }
        }
    }

    private void initPosition() {
        // Without a known screen height the image keeps its layout position.
        if (height > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first pass so each initPosition call adjusts the margin once,
                    // after the image has a measured height.
                    iv_erro_log.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Example: a height of 1920 and an image 200 tall give a topMargin of 760, so
                    // the image ends 960 pixels below its parent's top.
                    params.topMargin = height / 2 - iv_erro_log.getHeight();
                    iv_erro_log.setLayoutParams(params);
                }
            });
        }
    }

    private void changeLoadingFailureState() {
        // Stops the pull spinner and the dialog, then shows the pull-to-refresh view so the user
        // can retry by pulling.
        ps_loading.onRefreshComplete();
        dismissLoadingDialog();

        loadingLayout.setVisibility(View.INVISIBLE);

        ps_loading.setVisibility(View.VISIBLE);

        // The margin is recomputed each time the failure layout appears.
        initPosition();
        intactUrl = null;
        dietUrl = null;
        sportUrl = null;
        conditionUrl = null;
    }

    private void changeLoadingSuccessState() {
        ps_loading.onRefreshComplete();
        dismissLoadingDialog();
        loadingLayout.setVisibility(View.VISIBLE);
        // The bottom buttons appear one second after the page content is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_bottom_btn.setVisibility(View.VISIBLE);
            }
        },1000);
        ps_loading.setVisibility(View.INVISIBLE);
        // The third button is shown only when a condition URL exists, for example hidden when the
        // server sent "" for it.
        if(TextUtils.isEmpty(conditionUrl)){
            bt_type2.setVisibility(View.GONE);
        }else {
            bt_type2.setVisibility(View.VISIBLE);
        }
    }

    private void initLoadingState() {
        showLoadingDialog();
        // Content, buttons and the pull view are all hidden while the dialog is showing, and the
        // buttons stay gone until a later success.
        loadingLayout.setVisibility(View.INVISIBLE);
        ll_bottom_btn.setVisibility(View.GONE);
        ps_loading.setVisibility(View.GONE);
        intactUrl = null;
        dietUrl = null;
        sportUrl = null;
        conditionUrl = null;
    }

    @Override
    public void onClick(View v) {
        // One bundle is reused for every click; each button overwrites "urlType" before launching.
        if (param == null) {
            param = new Bundle();
        }
        switch (v.getId()){
            case R.id.iv_back:
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.tv_reset:
                // Clearing the cached plan makes the next visit ask the server again.
                UserSolution.clearCache(this);
                CustomizedSolutionsActivity.lunch(context, new Bundle());
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.bt_type0:
                // WeightLossSchemeDetails receives only the urlType value from here.
                param.putInt("urlType",0);
                WeightLossSchemeDetails.lunch(context,param);
                break;
            case R.id.bt_type1:
                param.putInt("urlType",1);
                WeightLossSchemeDetails.lunch(context,param);
                break;
            case R.id.bt_type2:
                param.putInt("urlType",2);
                WeightLossSchemeDetails.lunch(context,param);
                break;
            case R.id.bt_into_main:
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistered here to match the registration made in initReceiver; the exception
            // thrown if it is not registered is ignored.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }
}
