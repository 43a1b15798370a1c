/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent): QQ sign-in cannot be reached here. The
 * account comes from system properties tencent.qq.openid / .access_token / .expires_in; with none
 * set, login reports onError. No network work.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private boolean sessionValid;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String openid = System.getProperty("tencent.qq.openid");
				if (openid == null) {
					listener.onError(new UiError(-1, "QQ登录不可用", "QQ登录不可用"));
					return;
				}
				JSONObject values = new JSONObject();
				try {
					values.put("openid", openid);
					values.put("access_token", System.getProperty("tencent.qq.access_token", ""));
					values.put("expires_in", System.getProperty("tencent.qq.expires_in", ""));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
					return;
				}
				sessionValid = true;
				listener.onComplete(values);
			}
		});
		return 0;
	}
}
