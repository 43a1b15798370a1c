/*
 * Edits the group's bulletin text. The screen opens with the text passed to LaunchSelf and the
 * cursor placed at its end. On save it trims the text, refuses it if empty, and sends it with the
 * account's group id as a group update. On success it broadcasts an update action so other screens
 * can refresh, then closes. The save button stays disabled while the request runs, so repeated
 * taps cannot send duplicate updates.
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
import com.soltelor.app.model.protocol.ProtocolGroupUpdate;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;

import java.util.HashMap;
import java.util.Map;

public class ActivityGroupBulletin extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared by LaunchSelf, which writes the text, and onCreate, which reads it.
     */
    private static final String Bulletin_Data = "bulletin_data";
    private Context mContext = null;
    private EditText mEditText = null;
    private Button mSaveBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_bulletin);
        mContext = this;

        ImageView backImg = (ImageView) findViewById(R.id.activity_bulletin_back_field);
        backImg.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.activity_bulletin_edittext);
        mSaveBtn = (Button) findViewById(R.id.bulletin_save_btn);
        mSaveBtn.setOnClickListener(this);
        // Without the extra, setText(null) shows an empty field, and the selection is skipped
        // because there is no length to place the cursor at.
        String bulletin = getIntent().getStringExtra(Bulletin_Data);
        mEditText.setText(bulletin);
        if (bulletin != null) {
            mEditText.setSelection(bulletin.length());
        }
    }

    public static void LaunchSelf(Context context, String bulletin) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityGroupBulletin.class);
        intent.putExtra(Bulletin_Data, bulletin);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_bulletin_back_field:
                finish();
                break;
            case R.id.bulletin_save_btn:
                // Trimming makes input made only of spaces count as empty, and the trimmed text is
                // what gets sent.
                String text = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mContext, "公告版不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled until the request ends; both the success and the error path turn it
                    // back on.
                    mSaveBtn.setEnabled(false);
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The server gets the group id under "id" and the text under "post"; the gid
                    // comes from the logged-in account, not from an extra.
                    map.put("id", soltelorApplication.getInstance().getAccountBean().gid);
                    map.put("post", text);
                    ProtocolGroupUpdate.UpdateGroup(mContext, map,
                            new ProtocolGroupUpdate.GroupUpdateListener() {
                                @Override
                                public void onFinish() {
                                    refreshUi.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("发布成功");
                                            mSaveBtn.setEnabled(true);
                                            // The broadcast is sent before finish so listeners
                                            // reload group info while this screen closes.
                                            Intent intent = new Intent(
                                                    "soltelor_broadcast_action_updata_group_info");
                                            mContext.sendBroadcast(intent);
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    // handleError is called straight from the callback; only
                                    // re-enabling the button is posted to refreshUi.
                                    handleError(errorCode, errorMsg);
                                    refreshUi.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSaveBtn.setEnabled(true);
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

}
