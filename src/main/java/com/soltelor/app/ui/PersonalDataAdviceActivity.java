/*
 * Lets the user type a suggestion and submit it. The back arrow finishes the screen; the submit
 * button trims the input and shows a toast when it is empty, otherwise it sends the text through
 * ProtocolUserSuggestion. On success a toast and finish are posted through refreshUi; errors are
 * handed to handleError.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.protocol.ProtocolUserSuggestion;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 反馈建议
 * 
 */
public class PersonalDataAdviceActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = null;

	private EditText mEditText = null;
	private Button mButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_advice);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalDataAdviceActivity.this.finish();
			}
		});
		mContext = this;

		mEditText = (EditText) findViewById(R.id.activity_personal_advice_edittext);
		mButton = (Button) findViewById(R.id.activity_personal_advice_submit_btn);
		mButton.setOnClickListener(this);
	}

	/**
	 * Static launcher: starts this activity from any context.
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, PersonalDataAdviceActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_personal_advice_submit_btn:
			String suggest = mEditText.getText().toString().trim();
			// After trim, input made only of spaces counts as empty and no request is sent.
			if (suggest == null || "".equals(suggest)) {
				Toast.makeText(mContext, "请输入建议!", Toast.LENGTH_SHORT).show();
			} else {
				ProtocolUserSuggestion.ActionUserSuggestion(mContext, suggest, 
						new ProtocolUserSuggestion.UserSuggestionListener() {
					
					@Override
					public void onFinish(int uid, String devid) {
						// The success steps run through refreshUi, so the toast and finish take
						// place on that handler's thread rather than on the callback's.
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "发送建议成功!", Toast.LENGTH_SHORT).show();
								PersonalDataAdviceActivity.this.finish();
							}
						});
					}
					
					@Override
					public void onError(int status, String obj) {
						// Error status and message are passed to the base activity's handleError.
						handleError(status, obj);
					}
				});
			}
			break;
		default:
			break;
		}
	}

}
