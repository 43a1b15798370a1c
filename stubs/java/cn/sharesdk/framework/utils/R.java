/*
 * Stand-in for ShareSDK's resource helper (cn.sharesdk.framework.utils.R): only the cache folder
 * that the callers write share pictures into.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/** The folder path, ending with a separator; made when missing. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "ShareSDK");
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
