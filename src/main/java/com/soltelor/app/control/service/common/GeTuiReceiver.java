package com.soltelor.app.control.service.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;

/**
 * 个推消息广播接收器: hands the payload text of a push message to GeTuiService.
 */
public class GeTuiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(PushConsts.CMD_ACTION, 0) == PushConsts.GET_MSG_DATA) {
            byte[] payload = intent.getByteArrayExtra("payload");
            if (payload != null) {
                GeTuiService.getInstance().dealwithAction(new String(payload), context);
            }
        }
    }
}
