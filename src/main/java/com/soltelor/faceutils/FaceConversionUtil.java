package com.soltelor.faceutils;

import android.content.Context;

import com.soltelor.app.smiley.SmileyMap;
import com.soltelor.app.ui.base.soltelorApplication;

/**
 * Face text ("[微笑]") to pictures goes over the app's smiley set (SmileyMap, pictures held by
 * soltelorApplication; StringUtil.getCharSequenceWithSmileyFromText makes the spans).
 * getFileText is called once off the main thread at start: it reads the face list and loads
 * every picture, so the first list that shows faces does not wait for them.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读取表情列表并加载表情图 */
	public void getFileText(Context context) {
		soltelorApplication app = soltelorApplication.getInstance();
		if (app == null) {
			return;
		}
		for (String name : SmileyMap.getInstance().getGeneral().keySet()) {
			app.getSmileyBitmap(name);
		}
	}
}
