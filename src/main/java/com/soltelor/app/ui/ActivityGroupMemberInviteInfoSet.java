/*
 * Edits a group's open-recruitment switch and its recruitment text. The switch state comes from
 * the locally stored group for the current uid, where status 0 shows as checked. Toggling the
 * switch sends the new status to the server and saves it locally on success. The text box and post
 * button show only while the switch is on. Posting sends the trimmed text for the gid in the
 * personal data and closes the screen on success.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.protocol.ProtocolGroupInviteInfoSet;
import com.soltelor.app.model.protocol.ProtocolGroupInviteSwitchSet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 设置小组招募信息页面
 *
 */
public class ActivityGroupMemberInviteInfoSet extends BaseActivity implements
		View.OnClickListener {

	private final String Tag = ActivityGroupMemberInviteInfoSet.class
			.getSimpleName();
	private Context mContext = null;

	private CheckBox mSwitch = null;
	private EditText mEditText = null;
	private LinearLayout mPostField =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_member_invite_info_post);
		mContext = this;
		mSwitch = (CheckBox) this.findViewById(R.id.invite_group_member_switch);
		mEditText = (EditText) this.findViewById(R.id.group_invite_info_edit_field);
		mPostField = (LinearLayout)this.findViewById(R.id.group_info_post_field);
		mPostField.setOnClickListener(this);
		final ConfigSolteLorSystem cfg = InitAppManager
				.getInstance(mContext).getSolteLorSysConfig();
		final String uid = cfg.getUid();
		// May be null when no group is stored for this uid. In that case no change listener is
		// attached, and toggling only flips the checkbox: it neither hides fields nor sends
		// anything.
		final GroupInfoModeol gm = GroupDBManager.getInstance().getGroupInfo(uid);
		if (gm != null) {
			// Set before the listener is attached, so loading the stored state does not fire a
			// request.
			mSwitch.setChecked(0 == gm.status);
			mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
					if (isChecked) {
						mEditText.setVisibility(View.VISIBLE);
						mPostField.setVisibility(View.VISIBLE);
						
					} else {
						mEditText.setVisibility(View.GONE);
						mPostField.setVisibility(View.GONE);
					}
					Staticstics.togetherTeamPublicSwitch(getApplicationContext(),isChecked?"开启":"关闭");
					// The status is the inverse of the checkbox: checked sends 0 and unchecked
					// sends 1, matching how it was read above.
					ProtocolGroupInviteSwitchSet.ActionGroupClose(mContext,gm.id, isChecked?0:1, new ProtocolGroupInviteSwitchSet.GroupGroupInviteSwitchListener() {
						
						@Override
						public void onFinish() {
							
							gm.status = isChecked?0:1;
							// The status is written only after the server accepts it. Any
							// exception from Integer.valueOf(uid) or from the write is dropped,
							// which leaves the stored status unchanged.
							try {
								GroupDBManager.getInstance().inserOrUpdate(gm, Integer.valueOf(uid));
							} catch (Exception e) {
							}
						}
						
						@Override
						public void onError(int errorCode, String errorMsg) {
							handleError(errorCode, errorMsg);
						}
					});
				}
			});
		}

		// Runs whether or not a group was found, so an unchecked switch always starts with the
		// text field and post button hidden.
		if (!mSwitch.isChecked()) {
			mEditText.setVisibility(View.GONE);
			mPostField.setVisibility(View.GONE);
		}
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupMemberInviteInfoSet.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_info_post_field:
			String info = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(info)) {
				showToast("招募信息不能为空");
				return;
			}
			// The group id here comes from the personal data, not from the stored group that the
			// switch uses.
			int gid = PersonalDataManager.getInstance(mContext).getPersonalData().gid;
			ProtocolGroupInviteInfoSet.ActionnviteInfoSet(mContext,
					gid,info, new ProtocolGroupInviteInfoSet.GroupInviteInfoSetListener() {
						
						@Override
						public void onFinish() {
							refreshUi.post(new Runnable() {
								
								@Override
								public void run() {
									showToast("发布成功");
									Staticstics.togetherTeamChangePublicInfo(getApplicationContext());
									finish();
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
