/*
 * Pairs a softly held bitmap with the config used to size it.
 */
package com.soltelor.app.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class SafeBitmap {
	public SoftReference<Bitmap> bitmap;
	public Bitmap.Config config;
}
