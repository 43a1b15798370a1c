/*
 * Lets a logged-in user who has no group send a request to join the group whose id arrives in the
 * launch intent, with a typed reason that is saved and shown again next time. onCreate restores
 * the saved reason and reads the gid and stintInvint extras, and onClick checks login, existing
 * membership and an empty reason before calling ProtocolJoinGroup. Both request callbacks do their
 * view work through refreshUi. When stintInvint is 0 the join takes effect at once: the local user
 * record is updated, a "join_group_success" broadcast is sent and every observer in updateViewList
 * is notified; otherwise the user is told to wait for approval.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolJoinGroup;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.utils.SharedUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Apply4JoinActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Observable only notifies after setChanged, so changeData must call it before notifyObservers
	 * or the observers' update is skipped.
	 */
	class DataChangeNotifier extends Observable
	{
		/**
		 * 模拟数据改变时,注册的观察者的update回调函数自动执行
		 */
		public void changeData()
		{
			super.setChanged();//标识changed变化
			super.notifyObservers("这是发生改变的数据");//通知所有的观察者
			super.countObservers();//统计当前的观察者的数量
		}
	}
	
	/**
	 * Static, so observers added here outlive any one instance of this activity; each one is
	 * notified once per immediate successful join.
	 */
	public static List<Observer> updateViewList = new ArrayList<Observer>();
	
	private ImageView ivBack = null;
	private EditText etContent = null;
	private Button btnSendApply = null;
	private int gid = 0;
	private int stintInvint = 0;
	
	
	/**
	 * The context must be an Activity, because it is cast to one to set the transition animation.
	 */
	public static void lauchSelft(Context context,int gid,int stintInvin) {
		Intent intent = new Intent(context, Apply4JoinActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("stintInvint", stintInvin);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	public static void lauchSelfForResult(Context context,int gid,int stintInvin) {
		Intent intent = new Intent(context, Apply4JoinActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("stintInvint", stintInvin);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply4join);
		
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		etContent = (EditText)findViewById(R.id.et_apply_content);
		
		// The reason from an earlier attempt is put back, and the cursor is placed after its last
		// character.
		String reason = SharedUtil.getReasonForJoinGroup(Apply4JoinActivity.this);
		if(!TextUtils.isEmpty(reason))
		{
			etContent.setText(reason);
			etContent.setSelection(reason.length());
		}
		
		btnSendApply = (Button)findViewById(R.id.btn_send_apply4join);
		btnSendApply.setOnClickListener(this);
		
		
		Intent intent = getIntent();
		
		if(intent != null)
		{
			// A missing extra defaults to 0; with gid 0 a click saves the reason but sends no
			// request.
			gid = intent.getIntExtra("gid", 0);
			stintInvint = intent.getIntExtra("stintInvint", 0);
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.iv_back :
			finish();
			break;
		case R.id.btn_send_apply4join :
			// Checks run in order: login, then existing group, then a non-empty reason; the first
			// one that fails ends the click.
			if(!soltelorApplication.getInstance().isLogin())
			{
				ActivityLoginSelect.LaunchSelf(this);
				break;
			}
			
			if(soltelorApplication.getInstance().getGid() > 0)
			{
				showToast("你已经有小组了,不能再加入了,对不起!");
				break;
			}
			
			String content = etContent.getText().toString().trim();
			if(content.length() <= 0)
			{
				showToast("请填写申请理由");
				break;
			}
			else
			{
				// The reason is saved before sending, so it is kept even if the request fails.
				SharedUtil.setReasonForJoinGroup(Apply4JoinActivity.this, content);
			}
			
			if(gid > 0)
			{
				// Disabling the button blocks duplicate submissions until onError enables it again
				// or the activity finishes.
				btnSendApply.setEnabled(false);
				btnSendApply.setText("请稍后...");
				hideSoftKeyBoard();
				ProtocolJoinGroup.JoinGroup(getApplicationContext(), gid,0, content,new ProtocolJoinGroup.JoinGroupListener() {
					@Override
					public void onFinish() {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								if(stintInvint == 0)
								{
									UserBase user = soltelorApplication.getInstance().getAccountBean();
									
									if(user != null)
									{
										//这里标识,更新当前Uesr本地数据
										user.gid = gid;
										user.utype = 0;
										soltelorApplication.getInstance().updateUser(user);
										LogUtils.d("----->gid:"+ user.gid);
									}
									
									Intent intent = new Intent("join_group_success");
									sendBroadcast(intent);
									
									showToast("加入成功!");
									
									// Each observer gets its own new notifier; a null entry is not
									// registered, so its changeData notifies nobody.
									for (Observer ob : updateViewList) {
										DataChangeNotifier notifier = new DataChangeNotifier();
										//注册观察者
										if(ob != null)
										{
											notifier.addObserver(ob);
										}
										
										//模拟数据改变
										notifier.changeData();
									}
								}
								else
								{
									showToast("申请已经发出,请等待组长申请通过");
								}
								finish();
						  }
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								// Restores the label and enables the button so the user can try
								// again.
								btnSendApply.setText(R.string.send_apply4join);
								btnSendApply.setEnabled(true);
								LogUtils.d("---->errorMsg:"+errorMsg);
								Toast.makeText(Apply4JoinActivity.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				
			}
			
			break;
		}
	}
	
}
