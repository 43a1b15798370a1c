/*
 * First registration step: collects a phone number and password, checks them locally together with
 * agreement to the terms of service, and opens the verification screen with both values. The
 * agreement flag is read from the checkbox once in onCreate and then kept in step by
 * onCheckedChanged; the terms link opens TermOfService.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityRegister extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
    private final String Tag = ActivityRegister.class.getSimpleName();
    private Context mContext = null;
    private EditText mPhone_number;
    private EditText mPassword;
    /**
     * Mirrors the terms checkbox; the initial true is replaced by the checkbox's state in
     * onCreate.
     */
    private boolean mAgreeServicesItems = true;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        mContext = this;
        Button backBtn = (Button) findViewById(R.id.register_titlebar_back_btn);
        backBtn.setOnClickListener(this);
        
        LinearLayout item = (LinearLayout) findViewById(R.id.register_edit_field);
        mPhone_number = (EditText) item.findViewById(R.id.register_widget_account_edit_field);
        mPhone_number.setHint(R.string.reg_account_hint);
        mPassword = (EditText) item.findViewById(R.id.register_widget_password_edit_field);
        
        Button vericodeBtn = (Button) findViewById(R.id.register_done_btn);
        vericodeBtn.setOnClickListener(this);
        
        
        //同意产品服务条款
        CheckBox cb_service = (CheckBox) findViewById(R.id.cb_register_service);
        cb_service.setOnCheckedChangeListener(this);
        mAgreeServicesItems = cb_service.isChecked();
        
        //产品服务条款链接
        TextView register_service = (TextView) findViewById(R.id.tv_register_service);
        register_service.setOnClickListener(this);
        
        // Records a statistics event each time the screen is created.
        Staticstics.register(getApplicationContext());
    }
    

    public static void LaunchSelf(Context context ){
        Intent intent = new Intent();
        intent.setClass(context , ActivityRegister.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_titlebar_back_btn:
               finish();
                break;
            case R.id.register_done_btn:
                String phone = mPhone_number.getText().toString();
                String pwd = mPassword.getText().toString();
                // Checks run in order and the first failure shows its toast: empty phone, phone
                // not exactly 11 characters (a 10-digit entry gets the wrong-number message),
                // empty password, password shorter than 6 characters, terms not agreed. Only input
                // passing all five moves on; nothing is trimmed, so spaces count toward the
                // lengths.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }else if(phone.length() != 11){
                    Toast.makeText(mContext, "手机号码错误", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                }else if(pwd.length() < 6){
                    Toast.makeText(mContext, "密码长度不足6位", Toast.LENGTH_SHORT).show();
                }else if(!mAgreeServicesItems ){
                    Toast.makeText(mContext, "您好，请查阅并同意服务条款!", Toast.LENGTH_SHORT).show();
                }else{
                    ActivityRegisterVerify.LaunchSelf(mContext, phone, pwd);
                }
                break;
            case R.id.tv_register_service:
                Intent intent = new Intent(this, TermOfService.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_register_service:
                mAgreeServicesItems = isChecked; 
                break;
        }
    }

}
