/*
 * Posts one Runnable per call to the activity's UI thread, and that Runnable builds a short toast
 * from the captured activity and message.
 */
package com.soltelor.app.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

public class Util {

    /** 在界面线程弹出提示，可在任意线程调用；空消息不提示 */
    public static void toastMessage(final Activity activity, final String message) {
        // A null activity is skipped as well, since the post goes through its runOnUiThread.
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
