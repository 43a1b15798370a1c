/*
 * Slides the content frame aside with a 250 ms translation animation that is started only from
 * code. mTouchModeAbove is stored but never read, so in this stub no touch opens the menu, unlike
 * the library, where the margin and fullscreen touch modes let a drag open it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small working replacement of the SlidingMenu library's SlidingMenu for this project (no registry
 * serves it). Holds a menu view (behind) and the content view (above); showMenu slides the
 * content aside, to the left for a RIGHT menu, leaving behindOffset of it in view, and
 * showContent slides it back. The open/close listeners are called at the start and end of each
 * slide. Only TOUCHMODE_NONE is used here: the menu opens from code only.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/** Touch does not open the menu (the only touch mode the project sets). */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind);
		addView(mAbove);
		setWillNotDraw(false);
	}

	/** The frame holding the menu view. */
	public FrameLayout getMenuFrame() {
		return mBehind;
	}

	/** The frame holding the content view. */
	public FrameLayout getContentFrame() {
		return mAbove;
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mBehind.setVisibility(VISIBLE);
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		slideTo(menuWidth() * (mMode == RIGHT ? -1 : 1), true);
	}

	public void showContent() {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		slideTo(0, false);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float target, final boolean opening) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCancelled) {
					return;
				}
				if (opening) {
					if (mOpenedListener != null) {
						mOpenedListener.onOpened();
					}
				} else {
					mBehind.setVisibility(INVISIBLE);
					if (mClosedListener != null) {
						mClosedListener.onClosed();
					}
				}
			}
		});
		mAnimator.start();
	}

	private void setAboveOffset(float offset) {
		mAbove.setTranslationX(offset);
		int width = menuWidth();
		float open = width == 0 ? 1f : Math.abs(offset) / width;
		mBehind.setAlpha(1f - mFadeDegree * (1f - open));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mAbove.layout(0, 0, width, height);
		if (mMode == RIGHT) {
			mBehind.layout(width - mBehind.getMeasuredWidth(), 0, width, height);
		} else {
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), height);
		}
		if (mMenuShowing && (mAnimator == null || !mAnimator.isRunning())) {
			setAboveOffset(menuWidth() * (mMode == RIGHT ? -1 : 1));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow lies on the menu, along the content's edge facing it.
		if (mShadowDrawable != null && mShadowWidth > 0 && mAbove.getTranslationX() != 0) {
			int edge = (int) mAbove.getTranslationX() + (mMode == RIGHT ? getWidth() : -mShadowWidth);
			mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
