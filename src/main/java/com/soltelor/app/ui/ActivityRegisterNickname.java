/*
 * Last registration step: takes the phone, password and SMS code passed on by the verification
 * screen, asks for a nickname, and sends all four to the register protocol. On success it stores
 * the returned uid and token in the system config, adds the user to the local user table if
 * absent, and loads that user as the current personal data. It then, through refreshUi, announces
 * the login with a broadcast and opens the main tabs. The skip button registers with a nickname
 * built from the phone number.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBUserInfo;
import com.soltelor.app.model.protocol.ProtocolRegister;
import com.soltelor.app.model.protocol.ProtocolRegister.ActionRegisterListener;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActivityRegisterNickname extends BaseActivity implements OnClickListener{
    private final String Tag = ActivityRegisterNickname.class.getSimpleName();
    private Context mContext = null;
    private EditText mNickname;
    private String mPhone_number;
    private String mPassword;
    /**
     * The three extras are read in onCreate and are null if the starter omitted them.
     */
    private String mVericode;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registe_nickname);
        mContext = this;
        mNickname = (EditText) findViewById(R.id.register_nickname_edit_field);
        Button skipBtn = (Button) findViewById(R.id.register_nickname_skip_btn);
        skipBtn.setOnClickListener(this);
        Button sureBtn = (Button) findViewById(R.id.register_nickname_done_btn);
        sureBtn.setOnClickListener(this);
        mPhone_number = getIntent().getStringExtra("phone");
        mPassword = getIntent().getStringExtra("pwd");
        mVericode = getIntent().getStringExtra("vericode");
        Staticstics.registerNick(getApplicationContext());
    }
    

    /**
     * Called by the verification screen; the extra keys must match the ones read in onCreate.
     */
    public static void LaunchSelf(Context context, String phone, String pwd, String vericode){
        Intent intent = new Intent();
        intent.setClass(context , ActivityRegisterNickname.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        intent.putExtra("vericode", vericode);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_nickname_skip_btn:
                // Skipping uses "i" followed by the phone number, e.g. 12345678901 becomes
                // i12345678901; this name is not passed through checkNickName.
                RegisterServer(mPhone_number, mPassword, "i" + mPhone_number, mVericode);
                break;
            case R.id.register_nickname_done_btn:
                String nickname = mNickname.getText().toString();
                // An empty nickname shows the prompt toast; a non-empty one must pass
                // HConst.checkNickName before it is sent.
                if(!TextUtils.isEmpty(nickname)){
                	if(!HConst.checkNickName(nickname)){
                		Toast.makeText(mContext, "昵称不合法", Toast.LENGTH_SHORT).show();
                		return;
                	}
                    RegisterServer(mPhone_number, mPassword, nickname, mVericode);
                }else{
                    Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    
    private void RegisterServer(String account, String pswd, String name, String vericode){
        ProtocolRegister.ActionRegister(mContext, account, pswd, name, vericode, new ActionRegisterListener(){
            @Override
            public void onFinish(JSONObject body) {
                // A null body ends silently, with no toast and no navigation.
                if (body != null) {
                    try {
                        DataPersonal dataPersonal = DataPersonal.getObj(body);
                        // The token is read with optString, so a missing key does not throw.
                        String token = body.optString("token");
                        //存储当前用户配置
                        ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext).getSolteLorSysConfig();
                        cfg.setUid(String.valueOf(dataPersonal.mUid));
                        cfg.setToken(String.valueOf(token));
                        // The config is saved before any UI step, so uid and token persist even if
                        // a later step fails.
                        cfg.SaveEx();

                        //首先检查本地数据库中是否存在该用户数据，如果不存在，往DB中存入该用户数据
                        DataPersonal info = DBUserInfo.getInstance().query("" + dataPersonal.mUid);
                        if (info == null) {
                            DBUserInfo.getInstance().insert(dataPersonal);
                        }

                        PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
                        // Runs after the insert above, so a row for this uid is in the table by
                        // then.
                        pDM.fitPersonalData(dataPersonal.mUid);
                        
                        refreshUi.post(new Runnable(){
							@Override
							public void run() {
								//注册成功Toast提示
								Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
		                        
								//发送登录成功广播
								Intent intent = new Intent("soltelor_broadcast_action_login_sucess");
		                        // Sent with sendBroadcast to the whole system rather than through
		                        // LocalBroadcastManager; receivers must listen for this exact
		                        // action string.
		                        mContext.sendBroadcast(intent);
		                        
		                        //拉起主界面
		                        MainTabActivity.LaunchSelf(mContext);
		                        Staticstics.registerSuccess(getApplicationContext());
							}
                        });
                    } catch (Exception e) {
                    	// Any exception while parsing or storing is reported as error code 106
                    	// with an empty message; steps already done are not undone.
                    	handleError(106, "");
                    }
                }
            }
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                handleError(errorCode, errorMsg);
            }
        });
    }

}
