/*
 * Shows an image full screen, first at low resolution and then at full size. The small URL loads
 * into a hidden ImageView. Once that load completes, its bitmap goes into the zoomable
 * TouchImageView, and only then is the big URL requested into the same hidden view. A successful
 * big load replaces the picture and hides the loading label, a failure changes the label's text,
 * UI updates go through refreshUi, and tapping the image closes the screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ZoomImageActivity extends BaseActivity {

	private TouchImageView tivContainer = null;
	private TextView tvLoading = null;
	private ImageView ivHiiden = null;

	/**
	 * Passes both URLs under the extra keys "little" and "big", which onCreate reads back.
	 */
	public static void lauchSelf(Context context, String littleUrl, String bigUrl){
		Intent intent = new Intent();
		intent.putExtra("little", littleUrl);
		intent.putExtra("big", bigUrl);
		intent.setClass(context, ZoomImageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimage);

		tivContainer = (TouchImageView)findViewById(R.id.tivContainer);
		// Any tap on the image finishes the activity.
		tivContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvLoading = (TextView)findViewById(R.id.tvLoading);

		String littleUrl = getIntent().getStringExtra("little");
		ivHiiden = (ImageView)findViewById(R.id.ivHidden);
		final String bigUrl = getIntent().getStringExtra("big");
		// The hidden view only gives the loader a target; the visible image is set from the bitmap
		// in the callback. If this small load fails or is cancelled nothing further happens, so
		// the big image is never requested and the loading label stays.
		ImageLoader.getInstance().displayImage(littleUrl, ivHiiden, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String paramString, View paramView) {
			}
			@Override
			public void onLoadingFailed(String paramString, View paramView,	FailReason paramFailReason) {
			}
			@Override
			public void onLoadingComplete(String paramString, View paramView, final Bitmap loadedImage) {
				// The bitmap is applied through refreshUi.post rather than directly in the
				// callback.
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						tivContainer.setImageBitmap(loadedImage);
						// Starting the big load only here keeps the order small then big, so a
						// slower small bitmap can never overwrite the big one.
						disPlayBigImg(bigUrl);
					}
				});
			}
			@Override
			public void onLoadingCancelled(String paramString, View paramView) {
			}
		});
	}

	private void disPlayBigImg(final String bigUrl){
		ImageLoader.getInstance().displayImage(bigUrl, ivHiiden, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String paramString, View paramView) {}

			@Override
			public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
				// On failure the small image stays on screen and only the label text changes.
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						tvLoading.setText("加载大图失败");
					}
				});
			}

			@Override
			public void onLoadingComplete(String paramString, View paramView, final Bitmap loadedImage) {
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						// The label goes away only when the full-size image arrives.
						tvLoading.setVisibility(View.GONE);
						tivContainer.setImageBitmap(loadedImage);
					}
				});
			}

			@Override
			public void onLoadingCancelled(String paramString, View paramView) {
			}
		});
	}
}
