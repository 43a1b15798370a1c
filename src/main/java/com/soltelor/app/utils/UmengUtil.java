package com.soltelor.app.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng custom events: one count per call under the event id (e.g. "id_group_checkin").
 */
public class UmengUtil {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
