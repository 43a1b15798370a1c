/*
 * Shows the sign-in form, checks the account and password on the device, then sends them through
 * ProtocolLogin. On success it stores uid, token and third-party binds in the shared config,
 * replaces the local user record, broadcasts a login-success action and closes. While a request is
 * pending the entry controls are disabled, and both failure paths turn them back on. Sina and QQ
 * taps open ActivityLogin_3rd_Platform in login mode. A receiver registered in onCreate closes
 * this screen when that activity broadcasts its third-party login action.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBUserInfo;
import com.soltelor.app.model.protocol.ProtocolLogin;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 描述：登录界面
 *
 */
public class ActivityLogin  extends BaseActivity implements View.OnClickListener{
    //************************************************
    //主要变量
    //************************************************
    private Context mContext                                        =           null;
    
    /**
     * Account input; onClick accepts it only if it passes the nickname or the mobile check in
     * HConst.
     */
    private EditText mETAccount                                     =           null;
    
    private EditText           mETPassword                          =           null;
    
    /**
     * Sina and QQ status labels; they are disabled during a login, and onActivityResult can
     * relabel the QQ one.
     */
    private TextView                  mLoginSinaAuthTv              =           null;
    
    private TextView                   mLoginQQAuthTv               =           null;

    private Button registerBtn = null;

    private Button loginBtn = null;

    /**
     * Root layout, disabled together with the buttons while a login request is outstanding.
     */
    private LinearLayout llLoginRoot = null;

    private LinearLayout llForgetPsw =null;

     /**
      * Clickable Sina and QQ rows; each opens the web-based platform login with its own URL.
      */
     private RelativeLayout _3thLoginSina                   =            null;

    private RelativeLayout _3thLoginQQ                       =            null;

    
  //************************************************
    //方法部分
    //************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before this call, because Android rejects window
        // features once content has been set.
        setContentView(R.layout.activity_login);

        llLoginRoot = (LinearLayout)findViewById(R.id.ll_login_root);
        mContext    = this;

        loginBtn = (Button)findViewById(R.id.activity_login_login_btn);
        loginBtn.setOnClickListener(this);

        registerBtn = (Button)findViewById(R.id.activity_login_register_icon);
        registerBtn.setOnClickListener(this);

        mETAccount = (EditText)findViewById(R.id.login_widget_account_edit_field);
        mETPassword = (EditText)findViewById(R.id.login_widget_password_edit_field);

        llForgetPsw = (LinearLayout) findViewById(R.id.activity_login_pawword_forget);
        llForgetPsw.setOnClickListener(this);

        mLoginSinaAuthTv = (TextView)findViewById(R.id.login_widget_3rd_sina_auth_tv);
        mLoginQQAuthTv = (TextView)findViewById(R.id.login_widget_3rd_qq_auth_tv);
        _3thLoginSina = (RelativeLayout) findViewById(R.id.login_widget_3rd_sina_part);
        _3thLoginQQ = (RelativeLayout) findViewById(R.id.login_widget_3rd_qq_part);

        _3thLoginSina.setOnClickListener(this);
        _3thLoginQQ.setOnClickListener(this);


        // The receiver stays registered for the life of the activity. ActivityLogin_3rd_Platform
        // sends this action after its login completes, so this form closes as well.
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN");
        registerReceiver(loginListener, loginFilter);

        

        // Records a view of the login screen for statistics.
        Staticstics.loginView(getApplicationContext());
    }
    
    
  
    @Override
    protected void onDestroy() {
        try {
            // Wrapped because loginListener may already have unregistered itself, and a second
            // unregisterReceiver then throws IllegalArgumentException.
            unregisterReceiver(loginListener);
        } catch (Exception e) {
            
        }
        super.onDestroy();
    }
    
    /**
     * 判断是否登录
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        // Reads the login flag from the config held by InitAppManager; no server call is made.
        ConfigSolteLorSystem cfg = InitAppManager.getInstance(context).getSolteLorSysConfig();
        return cfg.isLogin();
    }
    
    /**
     * 拉起自身的方法
     * @param context
     */
    public static void LaunchSelf(Context context){
        Intent intent = new Intent();
        intent.setClass(context, ActivityLogin.class);
        context.startActivity(intent);
    }

    /**
     * Alias that forwards to LaunchSelf.
     */
    public static void Launch(Context context){
        LaunchSelf(context);
    }
    
    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.activity_login_register_icon:
                Intent intent = new Intent(this, ActivityRegister.class);
                startActivity(intent);
                break;


            case R.id.activity_login_login_btn:

                // Checks run in order: empty account, then account format, then empty password.
                // Each failure breaks out of the switch before any request is sent.
                String account = mETAccount.getText().toString();
                String pswd = mETPassword.getText().toString();
                if( !TextUtils.isEmpty(account)){
                    // Passing either the nickname or the mobile check accepts the account; the
                    // empty branch lets control fall through to the password check.
                    if(HConst.checkNickName(account) || HConst.checkMobile(account)){

                    }else{
                        Toast.makeText(mContext,"昵称不合法", Toast.LENGTH_SHORT).show();
                        break;
                    }

                }
                else{
                    // Moves focus to the empty field and opens the keyboard so the user can type
                    // at once.
                    showToast(R.string.username_empty);
                    mETAccount.requestFocus();
                    showSoftKeyBoard();
                    break;
                }
                // Reads the field again rather than using pswd; both hold the same text.
                if(TextUtils.isEmpty(mETPassword.getText().toString())){
                    showToast(R.string.psw_empty);
                    mETPassword.requestFocus();
                    showSoftKeyBoard();
                    break;
                }
                // Disables every control that could start another login, registration, reset or
                // platform login, so no second request can begin. Both failure paths in
                // LoginServer restore this same set.
                loginBtn.setText("正在努力登录中...");
                loginBtn.setEnabled(false);
                llLoginRoot.setEnabled(false);





                registerBtn.setEnabled(false);
                llForgetPsw.setEnabled(false);
                mLoginQQAuthTv.setEnabled(false);
                mLoginSinaAuthTv.setEnabled(false);

                _3thLoginQQ.setEnabled(false);
                _3thLoginSina.setEnabled(false);

                LoginServer(account , pswd);
                break;


            case R.id.activity_login_pawword_forget:

                ActivityPswdReset.LaunchSelf(mContext);


                break;

            case R.id.login_widget_3rd_sina_part:
                // 新浪授权
            {
                String url = HConst.Other_Platform_Login_Url + HConst.Sina_WeiBo;
              ActivityLogin_3rd_Platform.lauchByLogin(this, url);
            }
                break;

            case R.id.login_widget_3rd_qq_part:
            {
                // QQ授权
                String url = HConst.Other_Platform_Login_Url + HConst.QQ;
                ActivityLogin_3rd_Platform.lauchByLogin(this, url);
            }
            break;

            default:
                break;
        }
    }


    
    /**
     * 登录
     * @param username
     * @param mima
     */
    private void LoginServer(final String username ,final String mima){
        // Logs the attempt, then sends the credentials with an empty fourth argument. Results
        // arrive in onFinish or onError.
        Staticstics.loginViewWithSoltelor(getApplicationContext());
        ProtocolLogin.ActionLogin(this.mContext, username, mima, "", new ProtocolLogin.ActionLoginListener() {
            
            @Override
            public void onFinish(JSONObject body) {
               // A null body ends the callback with no UI change.
               if(body!=null){
                   try {
                    // 缓存token和uid
                    DataPersonal dataPersonal = DataPersonal.getObj(body);//解析个人信息
                       //更新token
                       String token = body.optString("token");
                       ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
                       // The numeric uid is stored as text by concatenation, so 42 becomes "42".
                       cfg.setUid(""+dataPersonal.mUid);
                       cfg.setToken(token);
                       //解析第三方绑定信息
                       JSONObject userInfo = body.optJSONObject("user");
                       // Each entry of binds becomes a ThirdPartInfo tagged with this user's uid.
                       // optLong gives 0 and optString gives an empty string for missing keys.
                       JSONArray ja = userInfo.optJSONArray("binds");
                       ArrayList<ConfigSolteLorSystem.ThirdPartInfo> infos =
                       new ArrayList<ConfigSolteLorSystem.ThirdPartInfo>();
                       if(ja!=null&&ja.length()>0){
                           for(int i =0 ;i<ja.length();i++){
                               ConfigSolteLorSystem.ThirdPartInfo tpi = new ConfigSolteLorSystem.ThirdPartInfo();
                               JSONObject jo = ja.optJSONObject(i);
                               tpi.expires = jo.optLong("expires");
                               tpi.token = jo.optString("btoken");
                               tpi.type = jo.optString("mtype");
                               tpi.uid = ""+dataPersonal.mUid;
                               infos.add(tpi);
                           }
                       }
                       // When the server returned binds, the cached list is cleared and refilled
                       // from them.
                       if(infos!=null&&infos.size()>0){
                           cfg.thirdPartInfos.clear();
                           for(ConfigSolteLorSystem.ThirdPartInfo tpi :infos){
                               cfg.thirdPartInfos.add(tpi);
                           }
                       }
                       // The config then holds the newly built list itself, which is empty when
                       // the response had no binds.
                       cfg.thirdPartInfos = infos;
                       // 保存缓存文件
                       cfg.SaveEx();
                       // 得到个人信息后直接插入到数据库
                       DBUserInfo.getInstance().delete(""+dataPersonal.mUid);
                    // Deleting by uid before inserting keeps a single stored record per user.
                    DBUserInfo.getInstance().insert(dataPersonal);
                    
                    
                    PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
                    pDM.fitPersonalData(dataPersonal.mUid);
                    
                    
                    InitAppManager.getInstance(mContext).LoadEx();
                    refreshUi.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Screens listening for this action learn that the user is signed in;
                            // the activity then closes.
                            Intent intent = new Intent(
                                    "soltelor_broadcast_action_login_sucess");
                            mContext.sendBroadcast(intent);
                            // 统计
                            Staticstics.loginWithSoltelor(getApplicationContext());
                            finish();
                        }
                    });
                   }
                   catch (Exception e) {
                       // Any exception while parsing or saving restores the controls and reports
                       // error 106 through handleError.
                       refreshUi.post(new Runnable() {
                           
                           @Override
                           public void run() {
                               loginBtn.setText("登录");
                               loginBtn.setEnabled(true);

                               llLoginRoot.setEnabled(true);
                               registerBtn.setEnabled(true);
                               llForgetPsw.setEnabled(true);

                               mLoginQQAuthTv.setEnabled(true);
                               mLoginSinaAuthTv.setEnabled(true);
                               _3thLoginQQ.setEnabled(true);
                               _3thLoginSina.setEnabled(true);

                           }
                       });
                       handleError(106, "");
                   }
               }
            }
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                // The server or network failure is reported first, then the controls are
                // re-enabled with the original button text.
                handleError(errorCode, errorMsg);
                refreshUi.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        loginBtn.setText("登录");
                        loginBtn.setEnabled(true);
                        llLoginRoot.setEnabled(true);
                        registerBtn.setEnabled(true);
                        llForgetPsw.setEnabled(true);

                        mLoginQQAuthTv.setEnabled(true);
                        mLoginSinaAuthTv.setEnabled(true);

                        _3thLoginQQ.setEnabled(true);
                        _3thLoginSina.setEnabled(true);
                    }
                });
            }
        });
    }
    
    /**
     * Closes the form when the third-party screen reports a completed login; other actions are
     * ignored.
     */
    private BroadcastReceiver loginListener = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null){
                return;
            }
            
            String action = intent.getAction();
            if( "com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN".equals(action)){
                try {
                    // Unregistering here makes the later call in onDestroy throw, and its catch
                    // absorbs that.
                    unregisterReceiver(loginListener);
                } catch (Exception e) {
                    
                }
                finish();
            }
        }
    };
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 6 turns the QQ label blue and marks it authorised;
        // other results leave it unchanged.
        if(resultCode==RESULT_OK){
            if(requestCode==6){
                mLoginQQAuthTv.setTextColor(Color.BLUE);
                mLoginQQAuthTv.setText("已授权");
            }
        }
    }
}
