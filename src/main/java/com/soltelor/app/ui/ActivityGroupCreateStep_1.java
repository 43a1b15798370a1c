/*
 * Takes a group name, rejects it when it is blank, and passes it to ActivityGroupCreateStep_2. It
 * also records a statistic and finishes itself, so going back from step 2 skips this screen.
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

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityGroupCreateStep_1 extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener
{
	private final String Tag = ActivityGroupCreateStep_1.class.getSimpleName();
	private Context 	 mContext 		 = null;
	private EditText     mEditText       = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_create_step1);
		mContext = this;
		
		mEditText 	    = (EditText) findViewById(R.id.group_edit_name_field);
		LinearLayout nextStepField  	 = (LinearLayout) findViewById(R.id.group_create_next_step_field);
		nextStepField.setOnClickListener(this);
	}
	 
	public static void LaunchSelf(Context context) 
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupCreateStep_1.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.group_create_next_step_field:
			{
				// The name is trimmed only for the blank check and is forwarded as typed, so "
				// Run  " reaches step 2 with its spaces.
				String name = mEditText.getText().toString();
				if (TextUtils.isEmpty(name.trim()))
				{
	                showToast("对不起!名称不能为空!");
	                break;
	            }
				
				// Step 2 is launched before finish, so this activity is removed from the back
				// stack once step 2 is on top.
				ActivityGroupCreateStep_2.LaunchSelf(mContext, name);
				Staticstics.togetherCreateTeamSetName(getApplicationContext());
			    this.finish();
				
				break;
			}
					
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
	}
}
