/*
 * Data flows from the launch extras into onCreate, which decodes the picture downsampled by a
 * power of two until its longer side is at most 1280 pixels; CropView keeps the frame in view
 * coordinates, and save() maps it back to the decoded bitmap's pixels through getCropInBitmap, so
 * crop offsets refer to that smaller bitmap rather than the file's full size.
 */
package com.droid4you.util.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small working replacement of the cropimage library's CropImage screen
 * (com.droid4you.util.cropimage) for this project (no registry serves it). Shows the picture at
 * the given path with a crop frame of the output's aspect ratio; the frame is moved by dragging
 * it and resized by dragging its lower right corner. "保存" writes the cropped part (scaled to the
 * output width, when scale is set) as a JPEG file and returns RESULT_OK with the file's path in
 * the "data" extra; "取消" or a picture that can't be read returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	static final String EXTRA_PATH = "image-path";
	static final String EXTRA_OUTPUT_X = "outputX";
	static final String EXTRA_SCALE = "scale";
	static final String EXTRA_ASPECT_X = "aspectX";
	static final String EXTRA_ASPECT_Y = "aspectY";

	/** Largest side the picture is decoded at. */
	private static final int MAX_DECODE_SIDE = 1280;

	private Bitmap mBitmap;
	private CropView mCropView;
	private int mOutputX;
	private boolean mScale;

	/** Crops the picture at path to outputX x outputY (a frame of that ratio, scaled to outputX wide); the result comes to requestCode. */
	public static void lauchForResult(Activity activity, int outputX, int outputY, String path, boolean scale, int requestCode) {
		Intent intent = new Intent(activity, CropImage.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_OUTPUT_X, outputX);
		intent.putExtra(EXTRA_SCALE, scale);
		intent.putExtra(EXTRA_ASPECT_X, outputX);
		intent.putExtra(EXTRA_ASPECT_Y, outputY);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOutputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
		mScale = intent.getBooleanExtra(EXTRA_SCALE, true);
		int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1);
		int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1);

		mBitmap = decode(intent.getStringExtra(EXTRA_PATH));
		if (mBitmap == null || aspectX <= 0 || aspectY <= 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mCropView = new CropView(this, mBitmap, aspectX / (float) aspectY);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(mCropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		Rect crop = mCropView.getCropInBitmap();
		if (crop.width() <= 0 || crop.height() <= 0) {
			return;
		}
		Bitmap cropped = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
		if (mScale && mOutputX > 0) {
			int height = Math.max(1, Math.round(mOutputX * crop.height() / (float) crop.width()));
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, height, true);
		}
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent result = new Intent();
		result.putExtra("data", file.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}

	/** The picture fitted into the view, with a movable, resizable crop frame over it. */
	private static class CropView extends View {

		private final Bitmap mBitmap;
		private final float mAspect;
		private final RectF mImageRect = new RectF();
		private final RectF mCrop = new RectF();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mShadePaint = new Paint();
		private float mLastX, mLastY;
		private boolean mResizing;

		CropView(Context context, Bitmap bitmap, float aspect) {
			super(context);
			mBitmap = bitmap;
			mAspect = aspect;
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStrokeWidth(3);
			mShadePaint.setColor(0x99000000);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
			float iw = mBitmap.getWidth() * scale, ih = mBitmap.getHeight() * scale;
			mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// The largest frame of the aspect ratio inside the picture, at 80 %, centred.
			float cw = Math.min(iw, ih * mAspect) * 0.8f;
			float ch = cw / mAspect;
			mCrop.set(mImageRect.centerX() - cw / 2, mImageRect.centerY() - ch / 2,
					mImageRect.centerX() + cw / 2, mImageRect.centerY() + ch / 2);
		}

		/** The crop frame in the bitmap's pixels. */
		Rect getCropInBitmap() {
			float scale = mBitmap.getWidth() / mImageRect.width();
			Rect r = new Rect(Math.round((mCrop.left - mImageRect.left) * scale),
					Math.round((mCrop.top - mImageRect.top) * scale),
					Math.round((mCrop.right - mImageRect.left) * scale),
					Math.round((mCrop.bottom - mImageRect.top) * scale));
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			return r;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCrop.top, mShadePaint);
			canvas.drawRect(mImageRect.left, mCrop.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
			canvas.drawRect(mImageRect.left, mCrop.top, mCrop.left, mCrop.bottom, mShadePaint);
			canvas.drawRect(mCrop.right, mCrop.top, mImageRect.right, mCrop.bottom, mShadePaint);
			canvas.drawRect(mCrop, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float corner = 40 * getResources().getDisplayMetrics().density;
				mResizing = Math.abs(x - mCrop.right) < corner && Math.abs(y - mCrop.bottom) < corner;
				mLastX = x;
				mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX, dy = y - mLastY;
				mLastX = x;
				mLastY = y;
				if (mResizing) {
					float minWidth = 40 * getResources().getDisplayMetrics().density;
					float width = Math.max(minWidth, mCrop.width() + Math.max(dx, dy * mAspect));
					width = Math.min(width, Math.min(mImageRect.right - mCrop.left, (mImageRect.bottom - mCrop.top) * mAspect));
					mCrop.right = mCrop.left + width;
					mCrop.bottom = mCrop.top + width / mAspect;
				} else {
					dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, dx));
					dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, dy));
					mCrop.offset(dx, dy);
				}
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
