/*
 * Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): records nothing remote;
 * every call returns.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
