/*
 * Comment-entry dialog. Send broadcasts non-blank text within the app through
 * LocalBroadcastManager and then closes; cancel only closes. show() clears the field each time, so
 * an earlier draft never reappears.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltelor.app.R;

/**
 * 资讯评论框
 */
public class NewsCommentDialog extends Dialog {
    private EditText etContent = null;
    private Button btnCancel = null;
    private Button btnSend = null;

    public NewsCommentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_news);
        etContent = (EditText) findViewById(R.id.et_news_comment_content);
        btnCancel = (Button) findViewById(R.id.btn_cancel_comment_news);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsCommentDialog.this.dismiss();
            }
        });
        btnSend = (Button) findViewById(R.id.btn_send_comment_news);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etContent.getText().toString();
                // Whitespace-only input is rejected with a toast and the dialog stays open.
                // Accepted text is sent untrimmed, so "  hi " goes out with its spaces.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(getContext(), "请输入评论内容!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // Receivers must register this exact action with LocalBroadcastManager and read
                    // the "content" extra. The dialog closes only after sending.
                    intent.setAction("com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS");
                    intent.putExtra("content", content);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    dismiss();
                }
            }
        });
    }

    /**
     * The first super.show() runs onCreate, so etContent exists by the time of the check. The
     * field is cleared on every show, including reopenings after a send or a cancel.
     */
    @Override
    public void show() {
        super.show();
        if (etContent != null) {
            etContent.setText("");
        }
    }
}
