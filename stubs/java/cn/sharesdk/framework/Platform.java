/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): no network work. A share
 * logs what it was given (tag ShareSDK) and reports onComplete with those parameters. A signed-in
 * account comes from system properties sharesdk.<Name>.userId / .token / .expiresIn; with none set,
 * showUser reports onError.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final int id;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, int id, String name) {
		this.context = context;
		this.id = id;
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True when an account is signed in, that is, the db holds a token. */
	public boolean isValid() {
		return db.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** Asks for the profile of the user (null: the signed-in one). */
	public void showUser(final String account) {
		post(new Runnable() {
			public void run() {
				PlatformActionListener l = listener;
				if (l == null) {
					return;
				}
				if (!isValid()) {
					l.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException(name + ": no signed-in account"));
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(final ShareParams sp) {
		Log.i("ShareSDK", name + " share: " + sp.values);
		post(new Runnable() {
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(sp.values));
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	public String toString() {
		return name + "(" + id + ")";
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setComment(String comment) {
			values.put("comment", comment);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
