/*
 * Shows a recipe web page in a WebView and lets the user add that recipe as a task or mark it
 * finished. Three static launchers start the screen: one with no extras, one with a task id, add
 * state and listener, and one with a scanned URL tagged by ACTION_SCAN_URL. onCreate reads the
 * extras, installs the WebViewClient and loads either the scanned URL or the fixed recipe URL. The
 * client's callbacks set loadPageFailure and switch between the failure and success states, which
 * decide which buttons show. Button taps call TaskService, and each success broadcasts
 * "update_today_task"; the static actionListener is shared by all instances and cleared in
 * onDestroy.
 */
package com.soltelor.app.control.activity.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.PopupAddTaskSuccess;
import com.soltelor.app.ui.PopupFinishRecipe;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.DialogRecipeShare;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * 今日食谱推荐
 */
public class RecipeRecommendActivity extends BaseActivity implements View.OnClickListener {
    Context mContext = this;
    public static final String ACTION_SCAN_URL = "home_page_recipe_url";
    /**
     * Static, so it is shared by every instance of this screen. Only launch with a positive taskId
     * sets it, a successful add calls it, and onDestroy nulls it.
     */
    public static OnActionListener actionListener;
    private RelativeLayout titleLayout;
    private Button btn_possess;
    private ImageView iv_back;
    private ImageView iv_share;
    private TextView tv_add;
    private WebView wv_recipe_content;
    private ScrollView sl_recipe_loading;
    private ImageView iv_erro_log;
    private PullToRefreshScrollView ps_loading;
    private WebViewClient client;
    /**
     * Screen height in pixels, read in onCreate; initPosition uses it to place the error image
     * about mid-screen.
     */
    private int height;
    /**
     * Cleared in onPageStarted, set by onReceivedError and read in onPageFinished to choose the
     * failure or success state.
     */
    private boolean loadPageFailure = false;
    private boolean isOpen = true;
    private boolean isAdd = true;//是否加过入菜单
    /**
     * Stays 0 when the intent has no "taskId" extra, as with launchSelf or a scanned URL; it is
     * passed unchanged to the add and finish requests.
     */
    private int taskId;
    /**
     * A value of 1 means the recipe was already finished, which onCreate shows through the button
     * text.
     */
    private int record;
    private Task.TaskItem item;
    private DialogSetRemindTime dialogSetRemindTime;

    private PopupFinishRecipe popupFinishRecipe;
    private PopupAddTaskSuccess popupAddTaskSuccess;

    private Topic mTopic = new Topic();
    /**
     * Title handed to the share dialog together with the current url.
     */
    private String RECIPE_TASK_TITLE = "每日精选食谱";
    private String url;
    /**
     * Fixed reminder time sent with every add request.
     */
    private String remindTime = "13:30";

    /**
     * Starts the screen with no extras, so onCreate sees taskId 0, isAdd true and record 0. The
     * cast means context must be an Activity.
     */
    public static void launchSelf(Context context){
        Intent intent = new Intent(context,RecipeRecommendActivity.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }
    /**
     * When taskId is 0 or negative, nothing is started and the listener is not stored.
     */
    public static void launch(Context context,int taskId,boolean isAdd,OnActionListener listener,int record) {
        Intent intent = new Intent(context,RecipeRecommendActivity.class);
        intent.putExtra("taskId",taskId);
        intent.putExtra("isAdd",isAdd);
        intent.putExtra("record",record);
        // Only a positive taskId starts the screen and replaces the static listener. The listener
        // is cleared when the screen is destroyed; the other launch methods leave it in place.
        if(taskId >0){
            actionListener = listener;
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
        }
    }
    /**
     * 主页面扫描跳转到食谱页面
     * @param context
     * @param url
     */
    public static void launch(Context context,String url){
        // The action, not only the extra, marks a scanned page; onCreate and
        // changeLoadingSuccessState both test getIntent().getAction() against ACTION_SCAN_URL.
        Intent intent = new Intent(context,RecipeRecommendActivity.class);
        intent.putExtra("url",url);
        intent.setAction(ACTION_SCAN_URL);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_recommend);
        // The defaults match launchSelf: no task, already added, not finished.
        taskId = getIntent().getIntExtra("taskId",0);
        isAdd = getIntent().getBooleanExtra("isAdd",true);
        record = getIntent().getIntExtra("record",0);

        initView();
        initClient();
        // The client is built in initClient, so it must run before this line, or setWebViewClient
        // would receive null.
        wv_recipe_content.setWebViewClient(client);

        WindowManager wm=this.getWindowManager();
        height = wm.getDefaultDisplay().getHeight();
        // Registers a one-shot layout listener that places the error image once it has been
        // measured.
        initPosition();
        // A scanned page hides the add and finish buttons and loads at once, without the network
        // check that getURL makes.
        if(ACTION_SCAN_URL.equals(getIntent().getAction())){
            url = getIntent().getStringExtra("url");
            tv_add.setVisibility(View.INVISIBLE);
            btn_possess.setVisibility(View.INVISIBLE);
            initLoadingState();
            LogUtils.d("--->url :"+url);
            wv_recipe_content.loadUrl(url);
        }else{
            // isAdd true means the recipe is already in the user's tasks, so the add button is
            // hidden.
            tv_add.setVisibility(isAdd ? View.GONE : View.VISIBLE);
            btn_possess.setVisibility(View.VISIBLE);
            // The button text also stores the finished state: onClick only sends a finish request
            // while the text is "我掌握了".
            if(record == 1)
                btn_possess.setText("本宫已阅");
            else
                btn_possess.setText("我掌握了");
            url = HConst.RECIPE_RECOMMEND_URL;
            // getURL checks the network first and shows the failure state instead of loading when
            // there is none.
            getURL(url);
        }
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_add = (TextView) findViewById(R.id.tv_add);
        wv_recipe_content = (WebView) findViewById(R.id.wv_recipe_content);
        btn_possess = (Button) findViewById(R.id.btn_possess);
        ps_loading = (PullToRefreshScrollView) findViewById(R.id.ps_loading);
        sl_recipe_loading = (ScrollView) findViewById(R.id.sl_recipe_loading);
        iv_erro_log = (ImageView) findViewById(R.id.iv_erro_log);

        // All three stay hidden until a page finishes; changeLoadingSuccessState then decides
        // which to show.
        tv_add.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        btn_possess.setVisibility(View.GONE);

        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        btn_possess.setOnClickListener(this);

        // Swaps the title background by scroll position. For example, scrollY 100 gives the
        // gradient drawable and scrollY 300 gives solid red. The threshold is 222 inclusive.
        sl_recipe_loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    int scrollY = sl_recipe_loading.getScrollY();
                    LogUtils.d("--->scrollY:" + scrollY);
                   if(sl_recipe_loading.getScrollY() <=222){
                       titleLayout.setBackgroundResource(R.drawable.bg_line_change);
                   }else{
                       titleLayout.setBackgroundResource(R.color.aishou_red);
                   }
                }
                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });
    }

    /**
     * Alpha grows by about 1 for every 222 pixels of t. For example, t = 2220 gives 10 after
     * truncation to int, and t must reach about 56600 for full alpha 255.
     */
    public Drawable getTransLateColor(int t){
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.aishou_red));
        int alpha = (int) (t * 0.0045045046f);
        colorDrawable.setAlpha(alpha);
        return colorDrawable;
    }

    private void initClient() {

        final WebSettings settings = wv_recipe_content.getSettings();
        // Replaces the whole user agent string rather than appending to it.
        settings.setUserAgentString("aishou-http-ua");
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so every load goes to the network.
        settings.setCacheMode(2);
        settings.setJavaScriptEnabled(true);

        client = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resets the flag for each new page, so an error on an earlier page does not mark
                // this one failed.
                loadPageFailure = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView instead of leaving the app. Each such load runs
                // onPageStarted and onPageFinished again, so the button state is re-evaluated.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished still runs after an error, which is why the flag, not this
                // callback, tells failure from success.
                if (loadPageFailure) {
                    changeLoadingFailureState();
                } else {
                    changeLoadingSuccessState();
                }

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the visible switch waits for onPageFinished.
                loadPageFailure = true;
            }
        };
    }

    private void initPosition() {
        // A height of 0 would put the image above the middle, so no placement is done then.
        if (height>0){
            final LinearLayout.LayoutParams params=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                      @Override
                                      public void onGlobalLayout() {
                                          // The listener removes itself on its first layout pass,
                                          // so each call to initPosition adjusts the image once.
                                          // For example, height 1920 and an image 200 pixels high
                                          // give topMargin 760.
                                          iv_erro_log.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                          params.topMargin = height / 2 - iv_erro_log.getHeight();
                                          iv_erro_log.setLayoutParams(params);
                                      }
                                  });

        }

    }


    private void getURL(String url){
        // With no network, the WebView is never asked to load, so none of the client callbacks run
        // and the failure state is set directly here.
        if(!NetUtils.isNetworkAvailable(this)){
            changeLoadingFailureState();
            return;
        }
        initLoadingState();
        wv_recipe_content.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                // A logged-out user is sent to login selection instead; nothing resumes the add
                // after login.
                if(soltelorApplication.getInstance().isLogin())
                    userAddRecipeTask(taskId,remindTime);
                else
                    ActivityLoginSelect.Launch(RecipeRecommendActivity.this);
                break;
            case R.id.iv_share:
                // Shares url, which holds the launch URL, not any link followed inside the
                // WebView.
                DialogRecipeShare shareDialog = new DialogRecipeShare(RecipeRecommendActivity.this,RECIPE_TASK_TITLE,url);
                shareDialog.show();
                break;
            case R.id.btn_possess:
                // Once the text is "本宫已阅", taps do nothing.
                if(btn_possess.getText().toString().equals("我掌握了"))
                    userFinishRecipeTask(taskId);
                break;
            default:
                break;
        }
    }

    /**
     * 添加食谱
     * @param taskId
     */
    private void userAddRecipeTask(int taskId,String remindTime) {
        // Login is checked again here even though onClick already checked it.
        if (soltelorApplication.getInstance().isLogin()) {
            TaskService.getInstance().userAddTask(mContext, soltelorApplication.getInstance().getUid(), taskId, remindTime,
                    new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingStart() {

                        }

                        @Override
                        public void onLoadingSuccess(int statusCode, JSONObject response) {
                            // The screen changes only for HTTP 200 with a success code in the
                            // body. The failure, finish and no-network callbacks leave the screen
                            // as it is.
                            if (statusCode == 200 && response != null) {
                                LogUtils.d("------>addTask res:" + response);
                                if (response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
                                    if(actionListener != null)
                                        actionListener.onAdd();
                                    // Other components listening for this action can refresh the
                                    // day's task list.
                                    Intent intent = new Intent("update_today_task");
                                    sendBroadcast(intent);
                                    // The popup is anchored to the root view. Its size is
                                    // converted from dp to pixels; for example, 345 dp at density
                                    // 2 gives 690 pixels.
                                    popupAddTaskSuccess = new PopupAddTaskSuccess(RecipeRecommendActivity.this.mContext, findViewById(R.id.rl_rootView));
                                    popupAddTaskSuccess.setWidth(DensityUtil.dip2px(RecipeRecommendActivity.this.mContext, 345));
                                    popupAddTaskSuccess.setHeight(DensityUtil.dip2px(RecipeRecommendActivity.this.mContext, 90));
                                    popupAddTaskSuccess.showAtLocation((View) findViewById(R.id.rl_rootView), Gravity.BOTTOM, 0, 0);
                                    // The confirmation closes itself after 1.2 seconds.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupAddTaskSuccess.dismiss();
                                        }
                                    },1200);

                                    // After a successful add, the add button is replaced by share
                                    // and finish. isAdd is set so later page loads keep this state.
                                    isAdd = true;
                                    tv_add.setVisibility(View.INVISIBLE);
                                    iv_share.setVisibility(View.VISIBLE);
                                    btn_possess.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {

                        }

                        @Override
                        public void onLoadingFinish() {

                        }

                        @Override
                        public void onLoadingNoNetWork() {

                        }
                    });
        } else {
            ActivityLoginSelect.Launch(RecipeRecommendActivity.this);
        }
    }

    /**
     * 完成食谱
     *
     * @param taskId
     */
    private void userFinishRecipeTask(int taskId) {

        if (soltelorApplication.getInstance().isLogin()) {

            TaskService.getInstance().userFinishTask(RecipeRecommendActivity.this, soltelorApplication.getInstance().getUid(), taskId
                    , new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingStart() {

                        }

                        @Override
                        public void onLoadingSuccess(int statusCode, JSONObject response) {
                            if (statusCode == 200 && response != null) {
                                LogUtils.d("------>Finish recipe res:" + response);
                                if (response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
                                    // The new text disables later finish taps through the check in
                                    // onClick.
                                    btn_possess.setText("本宫已阅");

                                    Intent intent = new Intent("update_today_task");
                                    // The same broadcast as after an add, so listeners refresh
                                    // after either change.
                                    sendBroadcast(intent);
                                }
                            }
                        }

                        @Override
                        public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {

                        }

                        @Override
                        public void onLoadingFinish() {

                        }

                        @Override
                        public void onLoadingNoNetWork() {

                        }
                    });
        } else {
            ActivityLoginSelect.Launch(RecipeRecommendActivity.this);
        }
    }

    /**
     * 连接失败状态
     */
    private void changeLoadingFailureState(){
        // Ends any pull-to-refresh, closes the loading dialog and swaps the content for the error
        // view.
        ps_loading.onRefreshComplete();
        dismissLoadingDialog();
        sl_recipe_loading.setVisibility(View.INVISIBLE);
        ps_loading.setVisibility(View.VISIBLE);
        // Adds another one-shot listener so the error image is placed again now that its view is
        // visible.
        initPosition();
    }
    /**
     * 连接成功状态
     */
    private void changeLoadingSuccessState() {
        ps_loading.onRefreshComplete();
        dismissLoadingDialog();
        // Content becomes visible at once, while the buttons wait for the delayed task below.
        sl_recipe_loading.setVisibility(View.VISIBLE);

        // The buttons appear 1 s after the page finishes. isAdd, from the launch extras or set by
        // a successful add, decides between the add button and the share and finish buttons. A scanned page never shows the
        // finish button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdd) {
                    tv_add.setVisibility(View.GONE);
                    iv_share.setVisibility(View.VISIBLE);
                    if(ACTION_SCAN_URL.equals(getIntent().getAction()))
                        btn_possess.setVisibility(View.INVISIBLE);
                    else
                        btn_possess.setVisibility(View.VISIBLE);

                } else {
                    tv_add.setVisibility(View.VISIBLE);
                    iv_share.setVisibility(View.GONE);
                    btn_possess.setVisibility(View.GONE);
                }
            }
        }, 1000);

        // Hides the error view that an earlier failed load may have shown.
        ps_loading.setVisibility(View.INVISIBLE);
    }

    /**
     * 进入loading状态
     */
    private void initLoadingState() {
        // Everything but the loading dialog is hidden until the client reports success or failure.
        showLoadingDialog();
        sl_recipe_loading.setVisibility(View.INVISIBLE);
        btn_possess.setVisibility(View.GONE);
        ps_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The static field would otherwise keep the caller's listener alive after this screen is
        // gone.
        actionListener = null;
        super.onDestroy();
    }

    /**
     * Implemented by the caller of launch; called once after each successful add.
     */
    public static interface OnActionListener{
       void onAdd();
    }

}
