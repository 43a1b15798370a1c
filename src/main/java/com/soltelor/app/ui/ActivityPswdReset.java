/*
 * Resets a password from a phone number, an SMS code and a new password typed twice. The code
 * button requests a "forget" code; the id in that reply reaches mCodeKey through MyHandler. The
 * done button then sends the phone, the password, the code and that key. Network callbacks send
 * Messages to MyHandler, so the toasts, the mCodeKey update and finish run on the thread that
 * created the handler in onCreate. Staticstics records the screen opening and, after success, the
 * reset.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.protocol.ProtocolPswdReset;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.ui.base.BaseActivity;

import java.io.Serializable;

public class ActivityPswdReset extends BaseActivity implements View.OnClickListener{

	
	private Context mContext = null;
	private MyHandler mHandler = null;
	/**
	 * what-code for the code-key message; it must stay different from
	 * MyHandler.MSG_HANDLER_WHAT_RESET_PSW_SUCC (105) so handleMessage can tell the two apart.
	 */
	private final int msg_handler_what_get_codekey = 100;
	
	private EditText mPhone_number;
	private EditText mVericode;
	private EditText mPassword;
	private EditText mConfirm_password;
	/**
	 * Stays 0 until a code request succeeds; the done button sends whatever value is present at
	 * that moment.
	 */
	private long mCodeKey;
	
	
	
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityPswdReset.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pswd_reset);
		mContext = this;
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityPswdReset.this.finish();
			}
		});
		mHandler = new MyHandler();
		mPhone_number = (EditText) findViewById(R.id.pswd_reset_phone_number_edit_field);
		mVericode = (EditText) findViewById(R.id.pswd_reset_vericode_edit_field);
		mPassword = (EditText) findViewById(R.id.pswd_reset_widget_password_edit_field);
		mPassword.setHint("输入新密码");
		mConfirm_password = (EditText) findViewById(R.id.pswd_reset_widget_confirm_password_edit_field);
		mConfirm_password.setHint("确认新密码");
		Button vericodeBtn = (Button) findViewById(R.id.pswd_reset_get_vericode_btn);
		vericodeBtn.setOnClickListener(this);
		Button resetBtn = (Button) findViewById(R.id.pswd_reset_done_btn);
		resetBtn.setOnClickListener(this);
		Staticstics.resetPsw(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pswd_reset_get_vericode_btn:
			String phone = mPhone_number.getText().toString();
			// The phone is not trimmed, so input made only of spaces passes this check.
			if(phone == null || "".equals(phone)){
				Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();;
			}else{
				ProtocolVericodeGet.ActionVericodeGet(mContext, phone, "forget", new ProtocolVericodeGet.VericodeGetListener() {
					
					@Override
					public void onFinish(Serializable body) {
						// The body is cast to ResponseHeadOK, and its mID becomes the code key.
						ResponseHeadOK data = (ResponseHeadOK)body;
						Message msg = mHandler.obtainMessage();
						msg.what = msg_handler_what_get_codekey;
						// Carried in the message bundle under "codekey" and read back under the
						// same key in handleMessage.
						msg.getData().putLong("codekey", data.mID);
						msg.sendToTarget();
					}
					
					@Override
					public void onError(int errorCode, String errorMsg) {
						handleError(errorCode, errorMsg);
					}
				});
			}
			break;
		case R.id.pswd_reset_done_btn:
			String phone2 = mPhone_number.getText().toString();
			if(phone2 == null || "".equals(phone2)){
				Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}else{
				// The code is trimmed but not checked for emptiness here; only the passwords are
				// validated before sending.
				String vercode = mVericode.getText().toString().trim();
				String pswd = mPassword.getText().toString().trim();
				String cpswd = mConfirm_password.getText().toString().trim();
				if(pswd == null || "".equals(pswd)){
					Toast.makeText(mContext, "密码不可为空", Toast.LENGTH_SHORT).show();
				}else{
					// Both values are compared after trimming, so "abc " and "abc" count as equal.
					if(!pswd.equals(cpswd)){
						Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					}else{
						ProtocolPswdReset.ActionPswdReset(mContext, phone2,pswd,vercode, mCodeKey, new ProtocolPswdReset.PswdResetListener() {
							
							@Override
							public void onFinish(int code, String msg) {
								// Success goes through the handler so the toast and finish happen
								// on the handler's thread.
								if(mHandler != null) {
									Message message = mHandler.obtainMessage();
									message.what = MyHandler.MSG_HANDLER_WHAT_RESET_PSW_SUCC;
									message.sendToTarget();
								}
								// The success statistic is posted through refreshUi, separately
								// from the handler message.
								refreshUi.post(new Runnable() {

									@Override
									public void run() {
										Staticstics.resetPswSuccess(getApplicationContext());
									}
								});
							}
							
							@Override
							public void onError(int errorCode, String errorMsg) {
								handleError(errorCode, errorMsg);
							}
						});
					}
				}
			}
			break;
		}
	}
	
	/**
	 * The inner class reads mCodeKey and mContext and calls finish on the outer activity; the
	 * annotation only silences the lint warning about such a non-static Handler.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		private static final int MSG_HANDLER_WHAT_RESET_PSW_SUCC = 105;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){  
			case msg_handler_what_get_codekey :
				// Stores the key that the next reset request will send.
				mCodeKey = msg.getData().getLong("codekey");
				Toast.makeText(mContext, "短信验证码已发送，请查收", Toast.LENGTH_LONG).show();
				break;
			case MSG_HANDLER_WHAT_RESET_PSW_SUCC :
				Toast.makeText(mContext, "重置密码成功", Toast.LENGTH_SHORT).show();
				// Closing the screen is the only sign of success besides the toast.
				finish();
				break;
			default :
				break;
			}
		} 	
	}
	
}
