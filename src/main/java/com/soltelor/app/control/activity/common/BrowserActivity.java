/*
 * Shows a web page, given as the starting intent's data URI, inside a WebView that keeps all
 * further link navigation in place. onCreate inflates the layout, binds the close and reload
 * buttons, configures the WebView, and loads the URI only if the network is reachable. A loading
 * dialog appears whenever a page starts, and it is dismissed when the page finishes and again on
 * destroy. The back key walks the WebView history before leaving the screen, and two static launch
 * methods choose between reusing a shared intent and starting a fresh task.
 */
package com.soltelor.app.control.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.NetUtils;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private WebView wb_aishouBrowser;
    /**
     * Shared by every launch() call and created on the first one; launchForNewTask also treats its
     * being non-null as a sign that launch() has already run.
     */
    public static Intent intent;
    private WebViewClient client;
    private Uri uri;
    private ImageView iv_close, iv_reload;

    public static void launch(Context ctx, Uri data) {

        if (intent == null) {
            intent = new Intent();
        }
        if (data == null){
           throw new RuntimeException("data can not null") ;
        }
        // Data, target and flags are overwritten on each call, and setFlags replaces any earlier
        // flags rather than adding to them.
        intent.setData(data);
        intent.setClass(ctx, BrowserActivity.class);
        // With single-top, a BrowserActivity already on top of the stack receives the intent
        // instead of a new copy being made; onCreate reads the URI only when an instance is
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    public static void launchForNewTask(Context ctx, Uri data) {

        Intent newIntent  = new Intent();
        if (data == null){
            throw new RuntimeException("data can not null") ;
        }
        newIntent.setData(data);
        newIntent.setClass(ctx, BrowserActivity.class);
        // Combined with NEW_TASK, this flag makes the system open another task even if one for
        // this activity already exists.
        if (intent != null) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // NEW_TASK lets the call start from a context that is not an activity, such as the
        // application context.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        context = this;

        //View的初始化
        initView();
        //client的初始化
        initClient();

        // intent 传递数据
        if (getIntent() != null && getIntent().getData() != null) {
            uri = getIntent().getData();
        }

        // Offline, only a toast is shown and nothing loads; the reload button can load the page
        // later.
        if (!NetUtils.isNetworkAvailable(this)) {

            showToast(R.string.net_error);
        } else {

            Log.e("uri===",uri.toString());
            Log.e("uri2===",uri+"");
            wb_aishouBrowser.loadUrl(uri + "");
        }
    }

    /**
     * view初始化
     */
    private void initView() {

        wb_aishouBrowser = (WebView) findViewById(R.id.wb_aishouBrowser);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_reload = (ImageView) findViewById(R.id.iv_reLoad);

        iv_close.setOnClickListener(this);
        iv_reload.setOnClickListener(this);
    }

    /**
     * Client初始化
     */
    private void initClient() {

        WebSettings ws = wb_aishouBrowser.getSettings();
        ws.setUseWideViewPort(false);
        ws.setBuiltInZoomControls(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        ws.setJavaScriptEnabled(true);//设置WebView支持JavaScript
        ws.setAllowFileAccess(true);//设置可以访问文件
        ws.setAllowFileAccessFromFileURLs(false);//本地页面中的脚本不能读取其他文件
        ws.setAllowUniversalAccessFromFileURLs(false);//本地页面中的脚本不能跨域访问

        client = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                showLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every clicked link, whatever its scheme, is loaded in this same WebView, and
                // returning true tells the WebView the app has handled the navigation.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                dismissLoadingDialog();
            }
        };

        wb_aishouBrowser.setWebViewClient(client);
    }

    /**
     * 监听点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_close:

                finish();

                break;

            case R.id.iv_reLoad:

                //重新加载网页
                if (uri != null) {

                    //loadUrl传入的值只能是String类型
                    wb_aishouBrowser.loadUrl(uri + "");
                }

                break;
        }
    }

    /**
     * 物理按键监听
     * 设置返回上一个网页
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按下的如果是BACK,同时网页可以后退
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && wb_aishouBrowser.canGoBack()) {

            //返回上一个网页
            wb_aishouBrowser.goBack();

            // Returning true consumes the key, so the activity stays open; the key reaches super
            // only when there is no page history left.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that a still-loading page may have left open when the screen goes away.
        dismissLoadingDialog();
    }
}
