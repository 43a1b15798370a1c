package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Small working replacement of the SwipeListView library (com.fortysevendeg.swipelistview) for
 * this project (no registry serves it). A ListView whose rows slide to the left under the finger
 * in swipe mode 3 (mode 0: no sliding) to show what lies beneath. The sliding part of a row (its
 * front) is the row's last child, drawn over the others; it slides by offsetLeft, and a release
 * past half of that leaves the row open. The adapter calls recycle() for each row it hands out.
 */
public class SwipeListView extends ListView {

	/** No row slides. */
	private static final int SWIPE_MODE_NONE = 0;
	/** Rows slide to the left. */
	private static final int SWIPE_MODE_LEFT = 3;

	private int mSwipeMode = SWIPE_MODE_LEFT;
	private float mOffsetLeft;
	private boolean mCloseAllWhenMoveList;
	private final Set<Integer> mOpened = new HashSet<Integer>();
	private OnScrollListener mOnScrollListener;
	private final int mTouchSlop;

	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mFront;
	private float mFrontStart;
	private boolean mSwiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mCloseAllWhenMoveList && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					closeOpenedItems();
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** 0: rows do not slide; 3: rows slide to the left. */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
		if (swipeMode == SWIPE_MODE_NONE) {
			closeOpenedItems();
		}
	}

	/** How far an open row's front is slid to the left, in pixels. */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
		mCloseAllWhenMoveList = close;
	}

	/** Puts the row's front where the row's open/closed state says, for a reused row view. */
	public void recycle(View convertView, int position) {
		View front = frontOf(convertView);
		if (front != null) {
			front.animate().cancel();
			front.setTranslationX(mOpened.contains(position) ? -mOffsetLeft : 0);
		}
	}

	public void closeOpenedItems() {
		mOpened.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null && front.getTranslationX() != 0) {
				front.animate().translationX(0).setDuration(200);
			}
		}
	}

	private static View frontOf(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = mSwiping;
		if (handleSwipe(ev)) {
			if (!wasSwiping) {
				// Ends the list's own scroll or press for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows one gesture; true while it slides a row. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mFront = mDownPosition == INVALID_POSITION ? null
					: frontOf(getChildAt(mDownPosition - getFirstVisiblePosition()));
			mFrontStart = mFront == null ? 0 : mFront.getTranslationX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping) {
				if (mSwipeMode != SWIPE_MODE_LEFT || mFront == null || mOffsetLeft <= 0) {
					return false;
				}
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					return false;
				}
			}
			mFront.setTranslationX(Math.max(-mOffsetLeft, Math.min(0, mFrontStart + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			boolean open = mFront.getTranslationX() < -mOffsetLeft / 2;
			if (open) {
				mOpened.add(mDownPosition);
			} else {
				mOpened.remove(mDownPosition);
			}
			mFront.animate().translationX(open ? -mOffsetLeft : 0).setDuration(200);
			return true;
		}
		return false;
	}
}
