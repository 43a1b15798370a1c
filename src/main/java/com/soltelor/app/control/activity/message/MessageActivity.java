/*
 * Message centre screen: launch starts it, onCreate lays out the page and places a MessageFragment
 * in fl_message_content, and a click on the back button reaches onClick, which closes the
 * activity.
 */
package com.soltelor.app.control.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseFragmentActivity;
import com.soltelor.app.ui3.MessageFragment;

/**
 * 消息中心：各页面标题栏的消息按钮打开，内容为 MessageFragment（圈子、小组、好友动态、私信）。
 */
public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which would otherwise
        // throw, so these two calls must keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);
        findViewById(R.id.tv_message_back).setOnClickListener(this);
        // Added only on a fresh start; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            // The fragment is tagged with its class name so that it can later be found again with
            // findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_message_content, MessageFragment.newInstance(), MessageFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_back:
                finish();
                break;
            default:
                break;
        }
    }
}
