/*
 * Opens a screen without a title bar that only shows the activity_more_sports layout. onClick is
 * empty, and nothing in this class registers it as a listener.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

public class MoreSportsActivity extends BaseActivity implements
		View.OnClickListener {
	private final String Tag = MoreSportsActivity.class.getSimpleName();
	private Context             mContext   = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_sports);
		mContext = this;
	}

	/**
	 * Starts the activity from any Context, with no extras.
	 */
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, MoreSportsActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
