/*
 * Renames a group. The group id arrives as the "groupid" extra and the trimmed name is sent; on
 * success the screen announces the change by broadcast and closes.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.protocol.ProtocolGroupNameSet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityGroupNameSet extends BaseActivity implements View.OnClickListener {
	
	private final String Tag = ActivityGroupNameSet.class.getSimpleName();
	private Context mContext = null;
	private EditText mEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_name_set);
		mContext = this;
		
		mEditText = (EditText)this.findViewById(R.id.group_name_edit_field);
		LinearLayout nameSaveField = (LinearLayout)this.findViewById(R.id.group_name_save_field);
		nameSaveField.setOnClickListener(this);
	}
	
	/**
	 * The gid is stored as "groupid" and read in onClick, not in onCreate. Without the extra, the
	 * request goes out with 0.
	 */
	public static void LaunchSelf(Context context,int gid) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupNameSet.class);
		intent.putExtra("groupid", gid);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.group_name_save_field:
			// Trimmed before both the emptiness check and the request, so the saved name has no
			// surrounding spaces.
			String name = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast("小组名称不能为空");
				return;
			}
			ProtocolGroupNameSet.ActionSetGroupName(mContext, getIntent().getIntExtra("groupid", 0), name, new ProtocolGroupNameSet.GroupNameSetListener() {
				
				@Override
				public void onFinish() {
					refreshUi.post(new Runnable() {
						
						@Override
						public void run() {
							showToast("修改成功");
							// The same intent goes out twice, once as a global broadcast and once
							// through LocalBroadcastManager, so receivers registered either way
							// hear of the change.
							Intent intent = new Intent("soltelor_broadcast_action_group_manager_changed");
							mContext.sendBroadcast(intent);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							finish();
							// Logged after finish() is called. finish only marks the activity to
							// close, so the application context is still usable here.
							Staticstics.togetherTeamChangeName(getApplicationContext());
						}
					});
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					handleError(errorCode, errorMsg);
				}
			});
			break;
		default:
			break;
		}
		
	}
	
}
