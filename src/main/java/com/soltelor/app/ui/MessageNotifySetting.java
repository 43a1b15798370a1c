/*
 * Lets the user switch message push on and off with one checkbox. The starting state comes from
 * the "message_push_switch" preference, which defaults to on. Each change is saved to that
 * preference and then passed to PushManager, and tapping the surrounding row simply flips the
 * checkbox so it goes through the same path.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.igexin.sdk.PushManager;
import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.SharedPreferencesUtils;

public class MessageNotifySetting extends BaseActivity {
	private RelativeLayout rrlMsgSetting = null;
	private CheckBox  chbMsgSetting = null;
	private Context mContext = null;
	public static void lauchSelft(Context context) {
		Intent intent = new Intent(context, MessageNotifySetting.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgnotf_setting);
		mContext = this;
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageNotifySetting.this.finish();
				
			}
		});
		rrlMsgSetting = (RelativeLayout)findViewById(R.id.rrl_msg_notisetting);
		chbMsgSetting = (CheckBox)findViewById(R.id.chb_msg_notifysetting);
		// Because true is passed as the default, a user who has never changed the setting sees the
		// box checked.
		chbMsgSetting.setChecked((Boolean) SharedPreferencesUtils.getParam(mContext, "message_push_switch", true));
		rrlMsgSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The row only toggles the box. Saving and the push change happen in the
				// checked-change listener below.
				chbMsgSetting.setChecked(!chbMsgSetting.isChecked());
				
			}
		});
		// This listener is attached after the initial setChecked, so restoring the saved state
		// neither rewrites the preference nor calls PushManager.
		chbMsgSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is written before push is switched, so it holds the choice even
				// if the PushManager call throws.
				SharedPreferencesUtils.setParam(mContext, "message_push_switch", isChecked);
				if(isChecked){
					PushManager.getInstance().turnOnPush(MessageNotifySetting.this);
				}else {
					PushManager.getInstance().turnOffPush(MessageNotifySetting.this);
				}
				
			}
		});

	}
	
	
	

}
