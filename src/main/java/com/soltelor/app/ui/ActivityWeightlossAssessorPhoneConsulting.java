/*
 * Shows one consulting number and offers to dial it. The same HConst constant feeds both the label
 * and the dial URI, so the shown number and the dialed number cannot differ.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 电话咨询：显示咨询电话，点拨打打开拨号盘并填好号码（由用户自己拨出）。
 */
public class ActivityWeightlossAssessorPhoneConsulting extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weightloss_assessor_phone_consulting);

		ImageView backField = (ImageView)findViewById(R.id.iv_assessor_phone_consulting_back_field);
		backField.setOnClickListener(this);

		TextView phoneNumber = (TextView)findViewById(R.id.assessor_consulting_phone_number);
		phoneNumber.setText(HConst.ConsultingPhoneNumber);

		Button callBtn = (Button)findViewById(R.id.assessor_consulting_call_btn);
		callBtn.setOnClickListener(this);
	}

	/**
	 * Starts this screen from any Context. A Context that is not an Activity needs a new-task
	 * flag, which this intent does not set.
	 */
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossAssessorPhoneConsulting.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_assessor_phone_consulting_back_field:
			finish();
			break;
		case R.id.assessor_consulting_call_btn:
			// ACTION_DIAL only opens the dialer with the number filled in, so the app needs no
			// call permission. The "tel:" scheme makes the dialer read the rest of the URI as the
			// number.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HConst.ConsultingPhoneNumber)));
			break;
		default:
			break;
		}
	}
}
