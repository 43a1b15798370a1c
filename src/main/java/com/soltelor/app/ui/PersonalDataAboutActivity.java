/*
 * Inflates the about layout, wires the back image to finish(), and fills the version label with
 * SystemUtils.getVersion prefixed by "版本 ".
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.SystemUtils;

/**
 * 关于爱瘦：显示当前版本。
 */
public class PersonalDataAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data_about);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalDataAboutActivity.this.finish();
			}
		});

		TextView version = (TextView) findViewById(R.id.activity_personal_about_version_text);
		// The text is whatever getVersion returns, with "版本 " placed before it.
		version.setText("版本 " + SystemUtils.getVersion(this));
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, PersonalDataAboutActivity.class);
		context.startActivity(intent);
	}
}
