/*
 * Lets the user register a mobile number for a reservation and send the request again later. Two
 * panels take turns: an input panel with a text field, and a waiting panel showing the stored
 * number. Which one appears on start depends on whether SharedUtil already holds a number. Both
 * submit paths go through ReserverPhone, whose success records the reservation time, shows the
 * waiting panel and disables the waiting button.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.ProtocolReserverNumberSet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.SharedUtil;

public class ActivityWeightlossAssessorPhoneReserver extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;

	private LinearLayout mSettingStateField = null;
	private LinearLayout mWattingStateField = null;
	private EditText mPhoneNumEdit = null;

	private Button mWattingBtn = null;

	private TextView mReserverPhone = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_assessor_phone_reserver);
		mContext = this;

		ImageView backField = (ImageView)findViewById(R.id.iv_assessor_phone_reserver_back_field);
		backField.setOnClickListener(this);

		mSettingStateField = (LinearLayout)findViewById(R.id.assessor_phone_num_setting_state);
		mSettingStateField.setOnClickListener(this);

		mWattingStateField = (LinearLayout)findViewById(R.id.assessor_phone_num_watting_state);
		mWattingStateField.setOnClickListener(this);

		mReserverPhone = (TextView)findViewById(R.id.assessor_reserver_phone_number);

		String reserverPhone = SharedUtil.getReserverPhoneNum(mContext);
		// A stored number opens the waiting panel showing it; otherwise the input panel is shown.
		if (!TextUtils.isEmpty(reserverPhone)){
			mSettingStateField.setVisibility(View.GONE);
			mWattingStateField.setVisibility(View.VISIBLE);
			mReserverPhone.setText(reserverPhone);
		} else {
			mSettingStateField.setVisibility(View.VISIBLE);
			mWattingStateField.setVisibility(View.GONE);
		}

		mPhoneNumEdit = (EditText)findViewById(R.id.phone_reserver_setting_edittext);

		LinearLayout phoneReserver = (LinearLayout)findViewById(R.id.assessor_reserver_weixin_field);
		phoneReserver.setOnClickListener(this);

		mWattingBtn = (Button)findViewById(R.id.phone_reserver_watting_btn);
		mWattingBtn.setOnClickListener(this);

		long lastReserverTime = SharedUtil.getPhoneReserverTime(mContext);
		Time time = new Time();
		time.set(lastReserverTime);
		// 0 means no reservation time has been saved. The button is enabled then, or when
		// intervalBetween2Data gives at least 3 for the saved time, and disabled otherwise. It is
		// set only here and after a success, so it is not checked again while the screen stays
		// open.
		if (lastReserverTime == 0 || DateFormatUtil.intervalBetween2Data(lastReserverTime) >= 3) {
			mWattingBtn.setEnabled(true);
		} else {
			mWattingBtn.setEnabled(false);
		}

		Button resetPhoneNumBtn = (Button)findViewById(R.id.phone_reserver_phone_num_setting_btn);
		resetPhoneNumBtn.setOnClickListener(this);
		
	}

	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossAssessorPhoneReserver.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_assessor_phone_reserver_back_field:
		{
			finish();
			break;
		}
		case R.id.assessor_reserver_weixin_field:
		{
			// This row submits the typed number, which must be non-empty after trimming and pass
			// HConst.checkMobile.
			String phoneNum = mPhoneNumEdit.getEditableText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)){
				showToast("请输入手机号码");
				return;
			}
			if (!HConst.checkMobile(phoneNum)){
				showToast("请输入11位手机号码");
				return;
			}
			// Stored before the request is sent, so it stays saved even if the request fails, and
			// the waiting button can resend it later.
			SharedUtil.setReserverPhoneNum(mContext, phoneNum);
			ReserverPhone(phoneNum);
			break;
		}
		case R.id.phone_reserver_watting_btn:
		{
			// Resends the stored number; with none stored the tap does nothing.
			String reserverPhone = SharedUtil.getReserverPhoneNum(mContext);
			if (!TextUtils.isEmpty(reserverPhone)){
				ReserverPhone(reserverPhone);
			}
		}
			break;
		case R.id.phone_reserver_phone_num_setting_btn:
		{
			// Only shows the input panel again; the stored number is kept until a new one is
			// submitted.
			mSettingStateField.setVisibility(View.VISIBLE);
			mWattingStateField.setVisibility(View.GONE);
			break;
		}
		default:break;
		}
	}
	/**
	 * Sends phone to the server. On success, inside a runnable posted to refreshUi, it records the
	 * reservation time through SharedUtil for onCreate to read back, switches to the waiting panel
	 * if needed, shows the number and disables the waiting button. On error only handleError runs,
	 * so the panels and button keep their state.
	 */
	private void ReserverPhone(final String phone){
		ProtocolReserverNumberSet.ActionSetReserverNumber(mContext,
				phone, new ProtocolReserverNumberSet.ReserverNumberSetListener() {
					@Override
					public void onFinish() {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								SharedUtil.setPhoneReserverTime(mContext);
								if (mSettingStateField.getVisibility() == View.VISIBLE){
									mSettingStateField.setVisibility(View.GONE);
									mWattingStateField.setVisibility(View.VISIBLE);
								}
								mReserverPhone.setText(phone);
								mWattingBtn.setEnabled(false);
								showToast("预约成功");
							}
						});
					}

					@Override
					public void onError(int code, String msg) {
						handleError(code,msg);
					}
				});
	}
}
