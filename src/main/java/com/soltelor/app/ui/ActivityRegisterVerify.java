/*
 * Middle registration step: on creation it requests an SMS code for the phone passed in, with
 * purpose "register", and shows the sent-to tip only once that request succeeds. When the user
 * enters a code, the phone, password and code are forwarded to the nickname screen, which sends
 * them to the server; the code is not verified here.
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
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.model.protocol.ProtocolVericodeGet.VericodeGetListener;
import com.soltelor.app.ui.base.BaseActivity;

import java.io.Serializable;

public class ActivityRegisterVerify extends BaseActivity implements OnClickListener{
    private final String Tag = ActivityRegisterVerify.class.getSimpleName();
    private Context mContext = null;
    private EditText mVericode;
    private String mPhone;
    private String mPassword;
    /**
     * Hidden in onCreate so it appears only after a successful code request.
     */
    private TextView mTipText = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registe_verify);
        mContext = this;
        mVericode = (EditText) findViewById(R.id.register_vericode_edit_field);
        
        Button vericodeBtn = (Button) findViewById(R.id.register_verify_next_btn);
        vericodeBtn.setOnClickListener(this);
        
        
        mTipText = (TextView) findViewById(R.id.register_verify_sms_tips_tv);
        mTipText.setVisibility(View.INVISIBLE);
        
        mPhone = getIntent().getStringExtra("phone");
        mPassword = getIntent().getStringExtra("pwd");
        
        // Runs on every creation, so a recreated screen requests a new code.
        GetVericode();
    }

    

    /**
     * Called by ActivityRegister after its checks; phone and pwd are read back in onCreate.
     */
    public static void LaunchSelf(Context context, String phone, String pwd){
        Intent intent = new Intent();
        intent.setClass(context , ActivityRegisterVerify.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        context.startActivity(intent);
    }
    
    private void GetVericode(){
        ProtocolVericodeGet.ActionVericodeGet(mContext, mPhone, "register", new VericodeGetListener(){
            @Override
            public void onFinish(final Serializable body) {
                refreshUi.post(new Runnable() {
					@Override
					public void run() {
						// The tip names the phone number and says the code should arrive within
						// two minutes.
						String text = "验证码已发送至" + mPhone + "，两分钟内收到！";
		                mTipText.setText(text);
		                mTipText.setVisibility(View.VISIBLE);
					}
                });
            }
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error the tip stays hidden.
                handleError(errorCode, errorMsg);
            }
        });
    }
    

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_verify_next_btn:
                String vericode = mVericode.getText().toString();
                // Only emptiness is checked; any non-empty text moves on.
                if(TextUtils.isEmpty(vericode)){
                    Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                }else{
                    ActivityRegisterNickname.LaunchSelf(mContext, mPhone, mPassword, vericode);
                }
                break;
        }
    }
    

}
