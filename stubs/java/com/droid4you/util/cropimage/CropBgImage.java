package com.droid4you.util.cropimage;

import android.app.Activity;
import android.content.Intent;

/**
 * Small working replacement of the cropimage library's CropBgImage screen
 * (com.droid4you.util.cropimage) for this project (no registry serves it): the CropImage screen
 * with a crop frame of aspectX : aspectY, for background pictures.
 */
public class CropBgImage extends CropImage {

	/** Crops the picture at path in the ratio aspectX : aspectY, scaled to outputX wide (outputY is not used); the result comes to requestCode. */
	public static void lauchForResult(Activity activity, int outputX, int outputY, String path, boolean scale,
			int aspectX, int aspectY, int requestCode) {
		Intent intent = new Intent(activity, CropBgImage.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_OUTPUT_X, outputX);
		intent.putExtra(EXTRA_SCALE, scale);
		intent.putExtra(EXTRA_ASPECT_X, aspectX);
		intent.putExtra(EXTRA_ASPECT_Y, aspectY);
		activity.startActivityForResult(intent, requestCode);
	}
}
