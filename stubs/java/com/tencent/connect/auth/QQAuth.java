/*
 * Stand-in for the QQ SDK (com.tencent.connect.auth.QQAuth): no session is kept, so logout has
 * nothing to clear.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public void logout(Context context) {
	}
}
