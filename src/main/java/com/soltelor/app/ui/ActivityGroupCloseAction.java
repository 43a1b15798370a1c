/*
 * Dissolves a group once the user retypes a verification code shown on screen. The group id comes
 * from the "groupid" extra that LaunchSelf sets. On a match the close request is sent. On success,
 * the group's member rows are deleted, the saved personal data gets gid 0 and is saved, and the
 * user's group info is deleted. Then, on the UI thread, a toast is shown and a close broadcast is
 * sent.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBGroupMemberInfoList;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.protocol.ProtocolGroupClose;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityGroupCloseAction extends BaseActivity implements  View.OnClickListener
{
	private final String Tag             = ActivityGroupCloseAction.class.getSimpleName();
	private Context 	 mContext 		 = null;
	private EditText     mEditText       = null;
	private TextView	 mVerifyCodeText = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_close);
		mContext = this;
		
		mVerifyCodeText = (TextView)   findViewById(R.id.group_close_verify_code_text);
		mEditText 	    = (EditText) findViewById(R.id.group_close_verify_edit_field);
		LinearLayout actionField  	 = (LinearLayout) findViewById(R.id.group_close_done_field);
		actionField.setOnClickListener(this);
	}
	 
	public static void LaunchSelf(Context context, int gid) 
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupCloseAction.class);
		intent.putExtra("groupid", gid);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.group_close_done_field:
			{
				// Both sides are trimmed and compared exactly, so case and inner spaces must
				// match.
				String verifyCode = mVerifyCodeText.getText().toString().trim();
				if (!verifyCode.equals(mEditText.getText().toString().trim()))
				{
					showToast("验证码输入错误");
					break;
				}
				// If the extra is missing, gid is 0.
				final int gid = this.getIntent().getIntExtra("groupid", 0);
				ProtocolGroupClose.ActionGroupClose(mContext, gid, new ProtocolGroupClose.GroupCloseListener(){
					@Override
					public void onFinish() 
					{
						// The uid is read first because deleteGroupInfo needs it after the gid has
						// been reset. deleteByGid takes the id as a string.
						int uid = PersonalDataManager.getInstance(mContext).getPersonalData().mUid;
						DBGroupMemberInfoList.getInstance().deleteByGid(""+gid);
						PersonalDataManager.getInstance(mContext).getPersonalData().gid = 0;
						// Saving right after setting gid to 0 persists the cleared group
						// membership.
						PersonalDataManager.getInstance(mContext).SaveEx();						
					    GroupDBManager.getInstance().deleteGroupInfo(uid);
					    
					    refreshUi.post(new Runnable()
					    {
							@Override
							public void run() 
							{
								showToast("小组已经解散");
								// The same intent goes out as a global broadcast and through
								// LocalBroadcastManager, so receivers registered either way get
								// it. This screen is not finished here.
								Intent intent = new Intent("soltelor_broadcast_action_close_weightloss_group");
								mContext.sendBroadcast(intent);
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							}
					    });
					}

					@Override
					public void onError(int errorCode, String errorMsg) 
					{
	                    handleError(errorCode, errorMsg);					
					}		
				});
				
				break;
			}
					
			default:
				break;
		}
	}
}
