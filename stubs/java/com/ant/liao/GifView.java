package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small working replacement of the GifView library (com.ant.liao) for this project (no registry
 * serves it). Shows a GIF given as bytes: animated through android.graphics.Movie where the
 * platform decodes it, else its first frame as a bitmap. The image is scaled to fit the view.
 */
public class GifView extends View {

	/** How the picture shows while the GIF is decoded; COVER shows the first frame at once. */
	public enum GifImageType {
		COVER
	}

	private Movie mMovie;
	private Bitmap mFirstFrame;
	private long mMovieStart;
	private GifImageType mImageType = GifImageType.COVER;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(byte[] gif) {
		mMovie = Movie.decodeByteArray(gif, 0, gif.length);
		if (mMovie != null && (mMovie.width() <= 0 || mMovie.height() <= 0)) {
			mMovie = null;
		}
		mFirstFrame = mMovie == null ? BitmapFactory.decodeByteArray(gif, 0, gif.length) : null;
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
		mImageType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		if (mMovie != null) {
			w = mMovie.width();
			h = mMovie.height();
		} else if (mFirstFrame != null) {
			w = mFirstFrame.getWidth();
			h = mFirstFrame.getHeight();
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w, h;
		if (mMovie != null) {
			w = mMovie.width();
			h = mMovie.height();
		} else if (mFirstFrame != null) {
			w = mFirstFrame.getWidth();
			h = mFirstFrame.getHeight();
		} else {
			return;
		}
		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(availW / (float) w, availH / (float) h);
		canvas.save();
		canvas.translate(getPaddingLeft() + (availW - w * scale) / 2, getPaddingTop() + (availH - h * scale) / 2);
		canvas.scale(scale, scale);
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
			mMovie.draw(canvas, 0, 0);
			if (duration > 0) {
				postInvalidateDelayed(40);
			}
		} else {
			canvas.drawBitmap(mFirstFrame, 0, 0, null);
		}
		canvas.restore();
	}
}
