/*
 * Shows a menu of assessor contact options. A back icon closes it, and three rows each open
 * another screen through that screen's LaunchSelf method. The activity is the click listener for
 * all four views, and onClick picks the action by view id.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityWeightlossAssessor extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_assessor);

		mContext = this;
		ImageView backField = (ImageView)findViewById(R.id.iv_assessor_back_field);
		backField.setOnClickListener(this);

		RelativeLayout weixinField = (RelativeLayout)findViewById(R.id.weixin_assessor_field);
		weixinField.setOnClickListener(this);

		RelativeLayout phoneConsulting = (RelativeLayout)findViewById(R.id.phone_consulting_field);
		phoneConsulting.setOnClickListener(this);

		RelativeLayout phoneReserve = (RelativeLayout)findViewById(R.id.phone_reserve_field);
		phoneReserve.setOnClickListener(this);
	}

	/**
	 * Starts this screen with no extras.
	 */
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossAssessor.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_assessor_back_field:
			finish();
			break;
		case R.id.weixin_assessor_field:
			// mContext is this activity, so the opened screens start on top of it.
			ActivityWeightlossAssessorWeixin.LaunchSelf(mContext);
			break;
		case R.id.phone_consulting_field:
			ActivityWeightlossAssessorPhoneConsulting.LaunchSelf(mContext);
			break;
		case R.id.phone_reserve_field:
			ActivityWeightlossAssessorPhoneReserver.LaunchSelf(mContext);
			break;
		// Any other id does nothing.
		default:
			break;
		}
	}

}
