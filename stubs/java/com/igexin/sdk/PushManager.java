/*
 * Stand-in for Getui push (com.igexin.sdk.PushManager): the push service cannot be reached. The
 * client id comes from the system property igexin.clientid (null when unset); the other calls
 * return. A push reaches the app as the service's broadcast (see PushConsts).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public String getClientid(Context context) {
		return System.getProperty("igexin.clientid");
	}

	public void turnOnPush(Context context) {
	}

	public void turnOffPush(Context context) {
	}
}
