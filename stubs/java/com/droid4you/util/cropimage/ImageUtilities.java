package com.droid4you.util.cropimage;

import android.graphics.Bitmap;

/**
 * Small working replacement of the cropimage library's ImageUtilities
 * (com.droid4you.util.cropimage) for this project (no registry serves it).
 */
public class ImageUtilities {

	/** The bitmap scaled to width x height; null for a null bitmap. */
	public static Bitmap getResizedBitmapFromBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
