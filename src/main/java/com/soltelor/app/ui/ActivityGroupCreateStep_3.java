/*
 * Final step of group creation: it logs success once, then lets the user either go to the main tab
 * screen or open the invite screen. Reaching the main tab, by button or by back, first sends two
 * broadcasts. The second action is the one ActivityGroupSquare listens for, and that page finishes
 * when it receives it.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityGroupCreateStep_3 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private final String Tag = ActivityGroupCreateStep_3.class.getSimpleName();
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_create_step3);
		mContext = this;

		LinearLayout jumpField = (LinearLayout) this
				.findViewById(R.id.group_create_jump_to_weightloss_page_step);
		jumpField.setOnClickListener(this);
		LinearLayout inviteField = (LinearLayout) this
				.findViewById(R.id.group_create_invite_friend_step);
		inviteField.setOnClickListener(this);
		// Logged once when this screen is first created, not when it is recreated, that is, once
		// per create that reached this step.
		if (savedInstanceState == null) {
			Staticstics.togetherCreateTeamSuccess(getApplicationContext());
		}
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupCreateStep_3.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_create_jump_to_weightloss_page_step:
			{
				// Both broadcasts go out before MainTabActivity starts, so listeners such as the
				// group square page can close before the user lands on the main tab.
				Intent intent = new Intent(
						"soltelor_broadcast_action_join_in_weightloss_group");
				mContext.sendBroadcast(intent);
				Intent intent1 = new Intent(
						"SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success");
				mContext.sendBroadcast(intent1);
				Staticstics.togetherCreateTeamSuccessMainPage(getApplicationContext());
				MainTabActivity.LaunchSelf(mContext);
				finish();
			}
			break;
		case R.id.group_create_invite_friend_step:
			// Unlike the jump branch, this branch leaves the step open, so returning from the
			// invite screen comes back here.
			ActivityInvietFriendsWeightloss.LaunchSelf(mContext);
			Staticstics.togetherCreateTeamSuccessInvateFri(getApplicationContext());
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the jump branch, so back also signals listeners and opens the main tab, and then
		// super.onBackPressed closes this step. No statistics event is logged on this path.
		Intent intent = new Intent(
				"soltelor_broadcast_action_join_in_weightloss_group");
		mContext.sendBroadcast(intent);
		Intent intent1 = new Intent(
				"SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success");
		mContext.sendBroadcast(intent1);
		MainTabActivity.LaunchSelf(mContext);
		super.onBackPressed();
	}

}
