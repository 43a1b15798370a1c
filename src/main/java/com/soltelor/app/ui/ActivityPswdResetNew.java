/*
 * Sets a new password from two password fields, sending both values to ProtocolPswdResetNew
 * without a phone number or code. A code-request button with the same "forget" request is also
 * wired up, but its success path only shows a toast. Callback results go to MyHandler as Messages,
 * so toasts and finish run on the thread that created the handler in onCreate. Staticstics records
 * the screen opening and, after success, the reset.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.protocol.ProtocolPswdResetNew;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.ui.base.BaseActivity;

import java.io.Serializable;

public class ActivityPswdResetNew extends BaseActivity implements View.OnClickListener{

	
	private Context mContext = null;
	private MyHandler mHandler = null;
	/**
	 * what-code for the code-sent message; it must differ from
	 * MyHandler.MSG_HANDLER_WHAT_RESET_PSW_SUCC (105).
	 */
	private final int msg_handler_what_get_codekey = 100;
	
	private EditText mPhone_number;
	private EditText mPassword;
	private EditText mConfirm_password;
	
	
	
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityPswdResetNew.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pswd_reset_new);
		mContext = this;
		// Created before any listener is set, so callbacks always find a handler bound to the
		// onCreate thread.
		mHandler = new MyHandler();
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityPswdResetNew.this.finish();
			}
		});
		mPhone_number = (EditText) findViewById(R.id.pswd_reset_phone_number_edit_field);
		mPassword = (EditText) findViewById(R.id.pswd_reset_widget_password_edit_field);
		mConfirm_password = (EditText) findViewById(R.id.pswd_reset_widget_confirm_password_edit_field);
		// Only the confirm field has its input type set in code, making it a masked text field;
		// the first password field keeps its layout settings.
		mConfirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
			// The phone is not trimmed, so input of only spaces passes this check and is sent.
			if(phone == null || "".equals(phone)){
				Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();;
			}else{
				ProtocolVericodeGet.ActionVericodeGet(mContext, phone, "forget", new ProtocolVericodeGet.VericodeGetListener() {
					
					@Override
					public void onFinish(Serializable body) {
						ResponseHeadOK data = (ResponseHeadOK)body;
						Message msg = mHandler.obtainMessage();
						msg.what = msg_handler_what_get_codekey;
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
			// The done branch reads only the two password fields; the phone field plays no part in
			// this request.
			String pswd = mPassword.getText().toString().trim();
			String cpswd = mConfirm_password.getText().toString().trim();
			// Both fields must be non-empty after trimming; each failing field shows the same
			// toast.
			if(pswd == null || "".equals(pswd)){
				Toast.makeText(mContext, "密码不可为空", Toast.LENGTH_SHORT).show();
			}else{
				if(cpswd == null || "".equals(cpswd)){
					Toast.makeText(mContext, "密码不可为空", Toast.LENGTH_SHORT).show();
				}else{
					// Both values are sent as typed; they are not compared here, so e.g. "abc" and
					// "abd" both reach the protocol.
					ProtocolPswdResetNew.ActionPswdResetNew(mContext,
							pswd, cpswd, new ProtocolPswdResetNew.PswdResetNewListener() {
						@Override
						public void onFinish(int code, String msg) {
							// Success is routed through the handler so the toast and finish run on
							// the handler's thread.
							if(mHandler != null) {
								Message message = mHandler.obtainMessage();
								message.what = MyHandler.MSG_HANDLER_WHAT_RESET_PSW_SUCC;
								message.sendToTarget();
							}
							// The success statistic is posted through refreshUi, separately from
							// the handler message.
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
			break;
		}
	}
	
	/**
	 * The inner class uses mContext and finish from the outer activity; the annotation only
	 * silences lint's warning about a non-static Handler.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		private static final int MSG_HANDLER_WHAT_RESET_PSW_SUCC = 105;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){  
			case msg_handler_what_get_codekey :
				// Only a toast is shown; the message bundle is not read here.
				Toast.makeText(mContext, "短信验证码已发送，请查收", Toast.LENGTH_LONG).show();
				break;
			case MSG_HANDLER_WHAT_RESET_PSW_SUCC :
				Toast.makeText(mContext, "重置密码成功", Toast.LENGTH_SHORT).show();
				// Closing the screen ends the flow after a successful reset.
				finish();
				break;
			default :
				break;
			}
		} 	
	}
	
}
