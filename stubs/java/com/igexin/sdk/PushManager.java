/*
 * Stand-in for Getui push (com.igexin.sdk.PushManager): the push service cannot be reached, so
 * no client id is ever assigned (getClientid gives null) and no push arrives; the other calls
 * return.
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
		return null;
	}

	public void turnOnPush(Context context) {
	}

	public void turnOffPush(Context context) {
	}
}
