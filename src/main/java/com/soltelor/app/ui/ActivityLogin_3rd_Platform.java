package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBUserInfo;
import com.soltelor.app.model.protocol.ProtocolGetBinds;
import com.soltelor.app.model.protocol.ProtocolHead;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 *
 * 描述：第三方平台登录与绑定界面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityLogin_3rd_Platform extends BaseActivity {

    private Context mContext = null;

    private WebView mWebview  = null;

    private ProgressBar pbLoading = null;

    private TextView tvLoading = null;

    /**
     * Holds "login" or "bind" from the launching intent; it picks the request headers and the
     * branch in onLoadResource.
     */
    private String action = "";

    /**
     * Counts the follow-up requests still outstanding after a login callback. It is set to 2
     * before they start and decremented in stopSelftByLogin.
     */
    private int pendingLoginRequests = 0;

    /**
     * Starts the screen in login mode, with the page address in the "url" extra.
     */
    public static void lauchByLogin(Context context, String url){
        Intent intent = new Intent(context, ActivityLogin_3rd_Platform.class);
        intent.setAction("login");
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in bind mode, which sends the current session's uid and token as headers.
     */
    public static void lauchByBind(Context context, String url){
        Intent intent = new Intent(context, ActivityLogin_3rd_Platform.class);
        intent.setAction("bind");
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_3rd_platform);
        mContext = this;
        pbLoading = (ProgressBar) findViewById(R.id.pb_news_loading);
        tvLoading = (TextView) findViewById(R.id.tv_news_loading);
        mWebview = (WebView) findViewById(R.id.login_webviw);
        // JavaScript is enabled for the platform pages, and the app cache is turned off.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(false);
        mWebview.setWebViewClient(new YourWebClient());
        String url = getIntent().getStringExtra("url");//取出url
        if( !url.startsWith("http"))
            url = "http://"+url;
        //添加header，绑定和登录不同
        action = getIntent().getAction();

        // Login mode takes its headers from ProtocolHead; any other action uses the hand-built
        // header map below.
        if( "login".equals(action)){
           Map<String,String> headerMap = ProtocolHead.GetProtocolLoginHeadStr(this);//登录

            mWebview.loadUrl(url,headerMap);
        }else{
            // The bind headers carry the stored uid and token plus origin "android" so the request
            // is tied to the signed-in account.
            HashMap<String, String> header = new HashMap<String, String>();
            ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
            header.put("uid", cfg.getUid());
            header.put("origin", "android");
            header.put("token", cfg.getToken());
            mWebview.loadUrl(url,header);
        }
    }

    private void stopSelftByLogin(){
        // Pre-decrement: starting from 2, the first caller leaves 1 and returns, and the second
        // reaches 0 and goes on to broadcast and finish.
        if (--pendingLoginRequests > 0)
            return;
        // Sends the general login-success action and the third-party action that ActivityLogin's
        // receiver uses to close itself.
        Intent intent = new Intent(
                "soltelor_broadcast_action_login_sucess");
        mContext.sendBroadcast(intent);
        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN");
        mContext.sendBroadcast(intent1);
        // 清空缓存
        mWebview.clearCache(true);
        try {
            mWebview.stopLoading();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Bind completion only stops loading and closes; it sends no broadcasts.
     */
    private void stopSelfByBinds(){
        try {
            mWebview.stopLoading();
        } catch (Exception e) {

        }
        finish();
    }


    private class YourWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Hides the loading text and spinner once a page finishes loading.
            refreshUi.post(new Runnable() {
                public void run() {
                    tvLoading.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                }
            });
            super.onPageFinished(view, url);
        }

        // 拦截aishou://回调地址
        public void onLoadResource(WebView view, String url) {

            // Only URLs with the aishou scheme are intercepted, and this branch handles them only
            // in login mode. Other URLs go to the default handler.
            if (url.startsWith("aishou://")&&"login".equals(action)) {
                final Uri uri = Uri.parse(url);

                // A non-empty error_code shows error_msg as a toast and closes without touching
                // the config.
                String errorCode = uri.getQueryParameter("error_code");
                if (!TextUtils.isEmpty(errorCode)) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    uri.getQueryParameter("error_msg"),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });


                }else{
                    String uid = uri.getQueryParameter("uid");
                    String type = uri.getQueryParameter("mtype");
                    String btoken = uri.getQueryParameter("btoken");
                    String bexpires = uri.getQueryParameter("bexpires");
                    String token = uri.getQueryParameter("token");
                    ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();

                    // Records a login statistic for the two known mtype values; other types record
                    // nothing.
                    if("qqdenglu".equals(type)){
                        Staticstics.loginWithQQ(getApplicationContext());
                    }else if("sinaweibo".equals(type)){
                        Staticstics.loginWithSina(getApplicationContext());
                    }

                    cfg.setUid(uid);
                    // The stored session token is replaced only when the callback supplied one.
                    if( !TextUtils.isEmpty(token))
                        cfg.setToken(token);
                    ConfigSolteLorSystem.ThirdPartInfo tpr = new ConfigSolteLorSystem.ThirdPartInfo();
                    tpr.uid = uid;
                    try {
                        // Long.parseLong throws NumberFormatException for a missing or non-numeric
                        // bexpires, and the catch leaves expires unset.
                        tpr.expires = Long.parseLong(bexpires);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tpr.token = btoken;
                    tpr.type = type;
                    cfg.loginType = type;
                    // contains and remove use ThirdPartInfo's equals, so an entry judged equal is
                    // replaced by the new one instead of duplicated.
                    if(cfg.thirdPartInfos.contains(tpr))
                        cfg.thirdPartInfos.remove(tpr);
                    cfg.thirdPartInfos.add(tpr);
                    //存到缓存中
                    cfg.SaveEx();
                    // Set before either request starts, so each callback counts down from 2
                    // whatever order they finish in.
                    pendingLoginRequests = 2;
                    //启动一个网络请求获取用户信息
                   ProtocolUserInfoGet.ActionGetUserInfo(mContext, uid, new ProtocolUserInfoGet.UserInfoGetListener() {
                       @Override
                       public void onFinish(final Serializable body) {
                           refreshUi.post(new Runnable() {
                               @Override
                               public void run() {
                                   if(body!=null){
                                       DataPersonal personalData = (DataPersonal)body;
                                       DBUserInfo.getInstance().delete(""+personalData.mUid);
                                       DBUserInfo.getInstance().insert(personalData);
                                       PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
                                       pDM.fitPersonalData(personalData.mUid);
                                   }
                                   stopSelftByLogin();
                               }
                           });

                       }

                       @Override
                       public void onError(int errorCode, String errorMsg) {
                           refreshUi.post(new Runnable() {
                               @Override
                               public void run() {
                                   stopSelftByLogin();
                               }
                           });
                       }
                   }, true);
                   //启动一个网络请求获取绑定信息
                    try {
                        // A non-empty bind list replaces the cached one; the config is saved
                        // either way before counting down.
                        ProtocolGetBinds.getBinds(getApplicationContext(), new ProtocolGetBinds.GetBindsListener() {
                            @Override
                            public void onFinish(final ArrayList<ConfigSolteLorSystem.ThirdPartInfo> infos) {
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
                                        if(infos!=null&&infos.size()>0){
                                            cfg.thirdPartInfos.clear();
                                            for(ConfigSolteLorSystem.ThirdPartInfo tpi : infos){
                                                cfg.thirdPartInfos.add(tpi);
                                            }
                                        }
                                        cfg.SaveEx();
                                        stopSelftByLogin();
                                    }
                                });

                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                // The error is reported, but the request still counts as done so
                                // the activity can close.
                                handleError(errorCode, msg);
                                refreshUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopSelftByLogin();
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        // If getBinds throws JSONException, that request counts as done, so the
                        // activity still closes once user info returns.
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                stopSelftByLogin();
                            }
                        });
                    }

                }
            }else if (url.startsWith("aishou://")&&"bind".equals(action)) {
                final Uri uri = Uri.parse(url);

                String errorCode = uri.getQueryParameter("error_code");
                if (!TextUtils.isEmpty(errorCode)) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    uri.getQueryParameter("error_msg"),
                                    Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    });

                }else{
                    String uid = uri.getQueryParameter("uid");
                    String type = uri.getQueryParameter("mtype");
                    String btoken = uri.getQueryParameter("btoken");
                    String bexpires = uri.getQueryParameter("bexpires");
                    // The token parameter is read but not stored, so the session token in the
                    // config stays as it was.
                    uri.getQueryParameter("token");
                    ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
                    ConfigSolteLorSystem.ThirdPartInfo tpr = new ConfigSolteLorSystem.ThirdPartInfo();
                    tpr.uid = uid;
                    try {
                        tpr.expires = Long.parseLong(bexpires);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tpr.token = btoken;
                    tpr.type = type;
                    // Records a bind statistic tagged with the platform type.
                    Staticstics.platFormBind(getApplicationContext(), type);
                    if(cfg.thirdPartInfos.contains(tpr))
                        cfg.thirdPartInfos.remove(tpr);
                    cfg.thirdPartInfos.add(tpr);
                    cfg.SaveEx();
                    // Closes right after saving, without waiting for any further request.
                    stopSelfByBinds();
                }

            } else {
                super.onLoadResource(view, url);
            }
        }
    }

}
