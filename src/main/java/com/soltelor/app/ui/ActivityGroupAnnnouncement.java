/*
 * Edits the group announcement and sends it to the server. The field starts with the last notice
 * saved by SharedUtil, with the cursor placed at its end. Sending trims the text, rejects empty
 * input, stores it locally, and disables the button while GroupService updates the notice for the
 * account's group. A success code broadcasts "update_notice" and closes the screen, while other
 * outcomes re-enable the button.
 */
package com.soltelor.app.ui;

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
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedUtil;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/*
 * 群公告
 */
public class ActivityGroupAnnnouncement extends BaseActivity implements
		View.OnClickListener {

	private Context mContext = null;
	private EditText mEditText = null;
	private Button mSendBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_announcement);

		mContext = this;
		mEditText = (EditText) findViewById(R.id.activity_announcement_edittext);
		mSendBtn = (Button) findViewById(R.id.announcement_send_button);
		mSendBtn.setOnClickListener(this);
		
		String str = SharedUtil.getGroupNotice(this);
		if(!TextUtils.isEmpty(str)){
			mEditText.setText(str);
			// Puts the cursor after the prefilled text so typing continues at the end.
			mEditText.setSelection(str.length());
		}
		
		ImageView backImg=(ImageView) findViewById(R.id.iv_back);
		backImg.setOnClickListener(this);
	}

	/**
	 * 启动本Activity
	 * 
	 * @param context
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupAnnnouncement.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.announcement_send_button){
			String content = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(mContext, "公告不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// Disabled so the text cannot be sent twice while the request is in flight; every
				// callback that reports an outcome enables it again.
				mSendBtn.setEnabled(false);
				// The text is stored locally before the request, so the saved copy holds it even
				// when the upload fails.
				SharedUtil.setGroupNotice(this, content);
				int gid = soltelorApplication.getInstance().getAccountBean().gid;
				GroupService.getInstance().updateGroupNotice(mContext, gid, content, new NetUtils.ILoadingListener() {
					
					@Override
					public void onLoadingSuccess(int statusCode, JSONObject response) {
						// Success needs HTTP 200, a non-null body, and a code field equal to
						// CODE_SUCCESS; any other case falls through to the failure toast.
						if(200 == statusCode){
							if(response != null){
								LogUtils.d("---->response " + response);
								if(response.has("code") && response.optInt("code")==SoltelorResponceCode.CODE_SUCCESS.value){
									showToast("发布成功");
									mSendBtn.setEnabled(true);
									// Broadcasts the "update_notice" action so registered
									// receivers can reload the notice.
									Intent intent = new Intent("update_notice");
									sendBroadcast(intent);
									LogUtils.d("--->send UPDATE_NOTICE");
									finish();
									return;
								}
							}
						}
						mSendBtn.setEnabled(true);
						showToast("发布失败");
					}
					
					@Override
					public void onLoadingStart() {					
					}
					
					@Override
					public void onLoadingNoNetWork() {						
					}
					
					@Override
					public void onLoadingFinish() {	
					}
					
					@Override
					public void onLoadingFailure(int statusCode, Throwable e,
							JSONObject errorResponse) {
						// A transport failure only logs and re-enables the button; no toast is
						// shown on this path.
						LogUtils.d("----->erro:"+statusCode+"   "+e);
						mSendBtn.setEnabled(true);
					}
				});
			}
		}else if(v.getId()==R.id.iv_back){
			finish();
		}	
	}
}
