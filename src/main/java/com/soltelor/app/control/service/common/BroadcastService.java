/*
 * Sends three app-wide broadcasts with fixed action names through one lazily created shared
 * instance. Each method sends nothing when its context is null.
 */
package com.soltelor.app.control.service.common;

import android.content.Context;
import android.content.Intent;

import com.soltelor.app.control.service.base.BaseService;

public class BroadcastService extends BaseService {
    private static BroadcastService broadcastService;

    private BroadcastService() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BroadcastService getInstance() {
        if (broadcastService == null) {
            broadcastService = new BroadcastService();
        }
        return broadcastService;
    }

    /**
     * 发送消息 action为 update_message_count
     *
     * @param context
     */
    public void broad_News_Circle(Context context) {
        if (context != null) {
            // The intent carries only an action, with no extras and no target package, so any
            // receiver registered for the action gets it.
            Intent intent = new Intent();
            intent.setAction("update_message_count");
            context.sendBroadcast(intent);
        }
    }

    /**
     * GeTuiService also sends the join_group_success action directly, without going through this
     * method.
     */
    public void broad_join_group(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("join_group_success");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 切换小组
     *
     * @param context
     */
    public void broad_change_group(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("change_group_success");
            context.sendBroadcast(intent);
        }
    }


}
