/*
 * Static screen built from its layout. The only behavior is the back image, which closes the
 * activity.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 微信评估师：说明怎样在微信里找到减肥评估师。
 */
public class ActivityWeightlossAssessorWeixin extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weightloss_assessor_weixin);

		ImageView backField = (ImageView)findViewById(R.id.iv_assessor_weixin_back_field);
		backField.setOnClickListener(this);
	}

	/**
	 * Starts this screen with a plain explicit intent that carries no extras.
	 */
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossAssessorWeixin.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Any click whose view id is not the back image falls through to the default branch and
		// does nothing.
		switch (v.getId()) {
		case R.id.iv_assessor_weixin_back_field:
			finish();
			break;
		default:
			break;
		}
	}
}
