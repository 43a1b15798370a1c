/*
 * Runs the login screen: account and password login, plus third-party login through QQ and Sina
 * Weibo. Password login checks the fields, locks the form and calls ProtocolLogin. On success it
 * stores the user in the application, broadcasts "login_success" and finishes. Both third-party
 * paths get a token and user id from their SDK and hand them to UploadUserLoginInfo, which posts
 * them through Protocol3rdUserLogin and then saves the user and broadcasts the same way. The
 * static fields mTencent, mQQAuth and mbShowMain are shared by the instance and the static
 * helpers, so onCreate must have run before loginByQQ or login is used.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.Protocol3rdUserLogin;
import com.soltelor.app.model.protocol.ProtocolLogin;
import com.soltelor.app.ui.ActivityPswdReset;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.Util;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles clicks from every clickable view it wires in onCreate, and finishes itself when the
 * third-party login broadcast arrives.
 */
public class ActivityLoginSelect extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;
	private EditText mETAccount = null;
	private EditText mETPassword = null;
	private Button loginBtn = null;
	private LinearLayout llLoginRoot = null;
	private TextView llForgetPsw = null;
	/**
	 * Passed to both QQAuth and Tencent createInstance in onCreate; loginByQQ passes the same
	 * literal directly instead of this field.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
    public static QQAuth mQQAuth;
    /**
     * Package-private static: created in onCreate with the activity, and replaced in loginByQQ
     * with one built on the application context. login() uses whichever was assigned last.
     */
    static Tencent mTencent;
    /**
     * Static so the static login helpers can read it. Every onCreate overwrites it from the
     * "show_main" extra, so the latest instance decides the value.
     */
    public static boolean mbShowMain = false;

	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_select);

        // Launch and the one-argument LaunchSelf put no extra, so those starts leave this false.
        mbShowMain = getIntent().getBooleanExtra("show_main", false);  // 表示是否需要登录成功后进入主页面
        LogUtils.d("mbShowMain:" + mbShowMain);

        llLoginRoot = (LinearLayout) findViewById(R.id.ll_login_root);
		mContext = this;
		loginBtn = (Button)findViewById(R.id.activity_login_login_btn);
		loginBtn.setOnClickListener(this);
		mRegisterText = (TextView) findViewById(R.id.activity_login_register);
		mRegisterText.setOnClickListener(this);
		mReturnImg = (ImageView) findViewById(R.id.activity_login_return);
        mReturnImg.setOnClickListener(this);
		mETAccount = (EditText)findViewById(R.id.login_widget_account_edit_field);
		mETPassword = (EditText)findViewById(R.id.login_widget_password_edit_field);
		llForgetPsw = (TextView)findViewById(R.id.activity_login_pawword_forget);
		llForgetPsw.setOnClickListener(this);

        findViewById(R.id.tvSina).setOnClickListener(this);
        findViewById(R.id.tvQQ).setOnClickListener(this);
        findViewById(R.id.bt_aishou_login).setOnClickListener(this);

        // 动态注册广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN");
        this.registerReceiver(loginListener, mFilter);
		Staticstics.loginView(getApplicationContext());

        // loginByQQ calls logout on mQQAuth when a session is still valid, so it depends on this
        // assignment.
        mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
        mTencent = Tencent.createInstance(mAppid, this);
	}

	/**
	 * Finishes the screen when another component reports a third-party login through the matching
	 * broadcast action.
	 */
	private BroadcastReceiver loginListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent aIntent)
		{
			if (aIntent == null)
			{
				return;
			}

			// 收到广播，关闭当前activity
			if ("com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN".equals(aIntent.getAction()))
			{
                try
                {
                    // unregisterReceiver throws if the receiver is already gone, so the try lets
                    // both this path and onDestroy attempt it without crashing.
                    unregisterReceiver(loginListener);
                }catch (Exception e)
                {
                }

                ActivityLoginSelect.this.finish();
			}
		}
	};

    @Override
    protected void onDestroy() {
        // Stops the SDK that authorize starts with initSDK.
        ShareSDK.stopSDK(this);     // ShareSDK
        try
        {
            unregisterReceiver(loginListener);
        }catch (Exception e)
        {
        }
        super.onDestroy();
    }

    /**
     * On completion the QQ JSON result's access_token, expires_in and openid go to
     * UploadUserLoginInfo with media type "QQ" and origin "android"; cancel does nothing and an
     * error only shows its detail text.
     */
    public static void login(final Activity context)
    {
        mTencent.login(context, "", new IUiListener() {
            public void onCancel() {

            }

            public void onComplete(Object object) {
                JSONObject values = (JSONObject)object;
                LogUtils.d("values:" + values.optString("openid"));
                UploadUserLoginInfo(context, mbShowMain, values.optString("access_token"), values.optString("expires_in"), "QQ", "android", values.optString("openid"));
            }

            public void onError(UiError error) {
                Toast.makeText(context, error.errorDetail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both branches end in login(), so the QQ login UI appears every time. An existing valid
     * session is first logged out through mQQAuth.
     */
    public static void loginByQQ(final Activity context){
        // 获取QQ的登录对象
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        // 判断连接是否有效
        if (!mTencent.isSessionValid())
        {
            // 如果连接无效，表示第一次登录，进行登录操作
            LogUtils.d("!isSessionValid");
            login(context);
        }else
        {
            // 如果连接有效，表示已经登录过了
            LogUtils.d("isSessionValid");
            mQQAuth.logout(context); // 注销
            login(context);
        }
    }

	/**
	 * Casts the context to Activity for the transition after starting, so callers must pass an
	 * Activity.
	 */
	public static void LaunchSelf(Context context)
	{
		Intent returnIntent = new Intent();
		returnIntent.setClass(context, ActivityLoginSelect.class);
		context.startActivity(returnIntent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

    /**
     * Same as the one-argument LaunchSelf; the new screen reads show_main as false.
     */
    public static void Launch(Context context)
    {
        LaunchSelf(context);
    }

    /**
     * Forwards showMain as the "show_main" extra, which the new instance copies into mbShowMain in
     * onCreate.
     */
    public static void LaunchSelf(Context context, boolean showMain)
    {
        Intent returnIntent = new Intent();
        returnIntent.setClass(context, ActivityLoginSelect.class);
        returnIntent.putExtra("show_main", showMain);
        context.startActivity(returnIntent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

	private TextView mRegisterText;

	private ImageView mReturnImg;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.activity_login_return:
				finish();
				break;
			case R.id.activity_login_login_btn://登陆
				String account = mETAccount.getText().toString();
				String pswd = mETPassword.getText().toString() ;
				// The account must be non-empty and also pass either the nickname check or the
				// mobile-number check; failing both shows a toast and stops.
				if (TextUtils.isEmpty(account)) {
					showToast(R.string.username_empty);
					mETAccount.requestFocus();
					showSoftKeyBoard();
					return;
				}else{
					if(!HConst.checkNickName(account) && !HConst.checkMobile(account)  ){
						Toast.makeText(mContext, "昵称不合法",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (TextUtils.isEmpty(mETPassword.getText().toString())) {
					showToast(R.string.psw_empty);
					mETPassword.requestFocus();
					showSoftKeyBoard();
					return;
				}
				// The form stays disabled until onError or the failed-parse path in LoginServer
				// restores the "登录" text and re-enables it.
				loginBtn.setText("正在努力登录中...");
				loginBtn.setEnabled(false);
				llLoginRoot.setEnabled(false);
				llForgetPsw.setEnabled(false);
				LoginServer(account,pswd);
				break;
			case R.id.activity_login_register:
				ActivityRegister.LaunchSelf(this);
                finishActivity();
				break;
			case R.id.activity_login_pawword_forget:
				ActivityPswdReset.LaunchSelf(mContext);
				break;
            case R.id.tvQQ:
                // The QQ flow keeps running from the static fields; this screen finishes one
                // second later through finishActivity.
                loginByQQ(this);
                finishActivity();
                break;
			case R.id.tvSina:
				showLoadingDialog();
                authorize(this);
                break;
            case R.id.bt_aishou_login:
                // Restarts this same screen with the current mbShowMain, then finishes the current
                // instance after the delay.
                LaunchSelf(this, mbShowMain);
                finishActivity();
                break;
			default:
				break;
		}
	}

    /**
     * Returns at once; a background thread sleeps 1000 ms and then calls finish. If the sleep is
     * interrupted, the trace is printed and finish still runs.
     */
    private void finishActivity(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }).start();
    }

	/**
	 * Records a statistics event, then sends the credentials. View changes in the callbacks go
	 * through refreshUi.post rather than being made directly.
	 */
	private void LoginServer(final String account, String pswd) {
		Staticstics.loginViewWithSoltelor(getApplicationContext());
		ProtocolLogin.ActionLogin(mContext, account, pswd, "", new ProtocolLogin.ActionLoginListener() {

			@Override
			public void onError(int errorCode, final String errorMsg) {
				handleError(errorCode,errorMsg);

				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						loginBtn.setText("登录");
						loginBtn.setEnabled(true);
						llLoginRoot.setEnabled(true);
						llForgetPsw.setEnabled(true);
					}
				});
			}

			@Override
			public void onFinish(JSONObject body) {
				// A null body does nothing here, so the button keeps its busy text and stays
				// disabled.
				if(body != null){
					try {
						// Even when getObj returns null, the flow continues to the main screen and
						// the success broadcast.
						UserBase user = UserBase.getObj(body);
						if (user != null)
						{
							soltelorApplication.getInstance().updateUser(user);
						}

                        if (mbShowMain)
                        {
                            // The main screen is started only after the body is parsed.
                            MainActivity.LaunchSelf(ActivityLoginSelect.this);
                        }

						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								// Listeners for "login_success" learn of the login before this
								// screen finishes.
								Intent intent = new Intent("login_success");
								mContext.sendBroadcast(intent);
                                MainActivity.sendClientId(mContext);
								Staticstics.loginWithSoltelor(getApplicationContext());
								finish();
							}
						});

					} catch (Exception e) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								loginBtn.setText("登录");
								loginBtn.setEnabled(true);
								llLoginRoot.setEnabled(true);
								llForgetPsw.setEnabled(true);
							}
						});
						handleError(106,"");
					}
				}
			}
		});
	}

    /**
     * The user is saved to preferences and to the application, then "login_success" is broadcast
     * and the calling activity is finished. The broadcast is sent even when getObj yields null.
     * Exceptions here only produce a toast.
     */
    private static void UploadUserLoginInfo(final Activity context, boolean showMain, String access_token, String expires_in, String mediaType, String origin, String openid)
    {
        // The listener works only through the activity passed in, so this helper does not depend
        // on any field of this screen's instance.
        Protocol3rdUserLogin.Action3rdUserInfo(context, access_token, expires_in, mediaType, origin, openid, new Protocol3rdUserLogin.UserLoginListener() {
            @Override
            public void onFinish(JSONObject body) {
                // A null body produces neither a toast nor a broadcast, and the calling activity
                // stays open.
                if(body != null){
                    try {
                        UserBase user = UserBase.getObj(body);
                        if (user != null)
                        {
                            SharedPreferencesUtils.saveUser(context, user);
                            soltelorApplication.getInstance().updateUser(user);
                        }
                        Intent intent = new Intent("login_success");
                        context.sendBroadcast(intent);
                        MainActivity.sendClientId(context);
                        context.finish();
                    } catch (Exception e) {
                        Util.toastMessage(context, "登录失败");
                    }
                }
            }

            @Override
            public void onError(int errorCode, final String errorMsg) {
                Util.toastMessage(context, errorMsg);
            }
        });
    }

    /**
     * 新浪微博授权登录
     */
    public static void authorize(final Activity context) {
        // If the Weibo record is already valid and has a user id, its stored token, expiry (turned
        // into a string by concatenation with "") and user id are uploaded at once with media type
        // "sina". Otherwise the listener below does the same upload when authorization completes.
        // Error and cancel callbacks are empty.
        ShareSDK.initSDK(context);
        final Platform plat = new SinaWeibo(context);
        if(plat.isValid()){
            String userId = plat.getDb().getUserId();
            if(userId != null){
                // 如果已经授权，不用显示为授权界面，直接提取第三方数据，进行登录
                UploadUserLoginInfo(context, mbShowMain, plat.getDb().getToken(), "" + plat.getDb().getExpiresIn(), "sina", "android", plat.getDb().getUserId());
                return;
            }
        }

        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Reads the token and user id from the platform record after completion rather
                // than from the callback's map.
                UploadUserLoginInfo(context, mbShowMain, plat.getDb().getToken(), "" + plat.getDb().getExpiresIn(), "sina", "android", plat.getDb().getUserId());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        plat.SSOSetting(false);

        // showUser with null asks for the current account's profile; when no valid record exists,
        // this drives authorization, and success arrives in onComplete above.
        plat.showUser(null);
    }

    /**
     * Follows the same flow as authorize but as an instance method, with the d1 to d5 debug logs
     * showing which branch ran.
     */
    public void authorize2(final Activity context) {
        ShareSDK.initSDK(context);
        final Platform plat = new SinaWeibo(context);
        LogUtils.d("d1");
        if(plat.isValid()){
            String userId = plat.getDb().getUserId();
            if(userId != null){
                // 如果已经授权，不用显示为授权界面，直接提取第三方数据，进行登录
                UploadUserLoginInfo(context, mbShowMain, plat.getDb().getToken(), "" + plat.getDb().getExpiresIn(), "sina", "android", plat.getDb().getUserId());
                LogUtils.d("d2");
                return;
            }
        }
        LogUtils.d("d3");
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                LogUtils.d("d4");
                UploadUserLoginInfo(context, mbShowMain, plat.getDb().getToken(), "" + plat.getDb().getExpiresIn(), "sina", "android", plat.getDb().getUserId());
                LogUtils.d("d5");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        plat.SSOSetting(false);

        plat.showUser(null);
    }
}
