/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): records nothing remote; every
 * call returns.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	/**
	 * Umeng saves pending session data here; this stub does nothing.
	 */
	public static void onKillProcess(Context context) {
	}
}
