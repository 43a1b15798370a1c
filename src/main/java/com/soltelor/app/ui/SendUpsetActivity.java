/*
 * Lets the user write one message, saves it to the local database through UpsetDBManager, and
 * sends it with ProtocolTweetSend to the suid passed at launch. type and suid come from intent
 * extras and default to 0. After a non-empty send the screen shows a toast and closes without
 * waiting for a reply.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.upset.UpsetModel;
import com.soltelor.app.model.db.UpsetDBManager;
import com.soltelor.app.model.protocol.ProtocolTweetSend;
import com.soltelor.app.ui.base.BaseActivity;

/**
 * 发送心事的窗口
 *
 */
public class SendUpsetActivity extends BaseActivity implements OnClickListener {

	private int type = 0;
	private int suid = 0;
	private Button btnCancel = null;
	private EditText etContent = null;
	private LinearLayout llSend = null;
	
	/**
	 * The extra keys "type" and "suid" must match the keys read in onCreate.
	 */
	public static void lauchSelft(Context context,int type,int suid){
		Intent intent = new Intent(context,SendUpsetActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("suid",suid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_upset);
		
		type = getIntent().getIntExtra("type", 0);
		suid = getIntent().getIntExtra("suid",0);
		btnCancel = (Button) findViewById(R.id.btn_upset_cancel);
		btnCancel.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_upset_content);
		llSend = (LinearLayout) findViewById(R.id.llupset_send);
		llSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upset_cancel:
			finish();
			break;
		case R.id.llupset_send:
			String content = etContent.getText().toString();
			if(TextUtils.isEmpty(content))
			{
				showToast("对不起!内容不能为空!");
				return;
			}
			
			// Disables the send area so repeated taps cannot save or send the same text twice
			// before finish.
			llSend.setEnabled(false);
			UpsetModel um = new UpsetModel();
			um.info = content;
			um.type = type;
			
			// The local copy is stored before the network send; the text goes to the server
			// without its type.
			UpsetDBManager.getInstance().insertUpset(um);
			
			ProtocolTweetSend.ActionTweetSend(getApplicationContext(), suid, um.info, null, null, null);
			showToast("你的心意已传达！");
			finish();
			break;
		}
	}

}
