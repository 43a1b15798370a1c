/*
 * Second step of group creation: it takes the group name passed in the launching intent, reads a
 * recruitment message, and sends a create request as public or private, depending on which of two
 * fields is tapped. Both fields are disabled while a request is in flight and are re-enabled on
 * error. Success opens the third step and closes this screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolGroupCreate;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityGroupCreateStep_2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Labels inside the public and private fields. Each shows a waiting text while its own request
	 * runs and a retry text after an error.
	 */
	private TextView tvPub,tvUnpub;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private final String Tag = ActivityGroupCreateStep_2.class.getSimpleName();
	private Context mContext = null;

	private EditText mEditText = null;
	/**
	 * Group name from the "name" extra written by LaunchSelf; it is null if the activity is
	 * started without that extra.
	 */
	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_create_step2);
		mContext = this;

		mEditText = (EditText) this
				.findViewById(R.id.group_info_edit_name_field);

		publicPostField = (LinearLayout) this
				.findViewById(R.id.group_create_public_post_field);
		publicPostField.setOnClickListener(this);
		tvPub = (TextView) findViewById(R.id.tv_groupstatus_pub);
		tvUnpub = (TextView) findViewById(R.id.tv_groupstatus_unpub);

		privatePostField = (LinearLayout) this
				.findViewById(R.id.group_create_private_post_field);
		privatePostField.setOnClickListener(this);
		name = getIntent().getStringExtra("name");

	}

	/**
	 * Only shown way to start this step. The name passed here is read back in onCreate and sent
	 * unchanged with either create request.
	 */
	public static void LaunchSelf(Context context,String name) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupCreateStep_2.class);
		intent.putExtra("name",name);
		context.startActivity(intent);
	}

	private LinearLayout publicPostField;
	private LinearLayout privatePostField;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_create_public_post_field: {
			String info = mEditText.getText().toString();
			// The check trims, but info itself is sent untrimmed, so surrounding spaces reach the
			// request. A message of only whitespace stops here with a toast.
			if (TextUtils.isEmpty(info.trim())) {
				showToast("对不起!招募信息不能为空!");
				return;
			}
			tvPub.setText("请稍后..");
			// Disabling both fields, not just the tapped one, keeps a second create of either kind
			// from starting until this one ends.
			publicPostField.setEnabled(false);
			privatePostField.setEnabled(false);
			Staticstics.togetherCreateTeamPublic(getApplicationContext());
			// The third argument picks the group kind: 0 here for the public field, and 1 in the
			// private branch below.
			ProtocolGroupCreate.createGroup(getApplicationContext(),name,0,info,new ProtocolGroupCreate.GroupCreateListener() {
				
				@Override
				public void onFinish(GroupInfoModeol gm) {
					refreshUi.post(new Runnable() {
						public void run() {
							ActivityGroupCreateStep_3.LaunchSelf(mContext);
							finish();
						}
					});;
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					handleError(errorCode, errorMsg);
					// handleError reports the failure first. The re-enabling and the retry label
					// are then posted through refreshUi, not done in the callback directly.
					refreshUi.post(new Runnable() {
						public void run() {
							publicPostField.setEnabled(true);
							privatePostField.setEnabled(true);
							tvPub.setText("重新发布");
						}
					});
				}
			});
		}
			break;
		case R.id.group_create_private_post_field: {
			String info = mEditText.getText().toString();
			if (TextUtils.isEmpty(info.trim())) {
				showToast("对不起!招募信息不能为空!");
				return;
			}
			tvUnpub.setText("请稍后..");
			publicPostField.setEnabled(false);
			privatePostField.setEnabled(false);
			Staticstics.togetherCreateTeamUnPublic(getApplicationContext());
			ProtocolGroupCreate.createGroup(getApplicationContext(),name,1,info,new ProtocolGroupCreate.GroupCreateListener() {
				
				@Override
				public void onFinish(GroupInfoModeol gm) {
					refreshUi.post(new Runnable() {
						public void run() {
							ActivityGroupCreateStep_3.LaunchSelf(mContext);
							finish();
						}
					});
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					handleError(errorCode, errorMsg);
					refreshUi.post(new Runnable() {
						public void run() {
							publicPostField.setEnabled(true);
							privatePostField.setEnabled(true);
							tvUnpub.setText("重新发布");
						}
					});
				}
			});
		}
			break;
		default:
			break;
		}

	}

}
