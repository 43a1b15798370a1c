/*
 * A horizontally scrolling adapter view that creates one child per adapter item, lays them out
 * left to right and scrolls by shifting where it places them rather than by View scrolling.
 * Changes to the data and calls to setAdapter both lead to rebuild, which replaces every child and
 * requests layout. onMeasure sizes each child, and onLayout places them offset by mScrollX and
 * recomputes mMaxX. Every touch goes through a GestureDetector: drags and flings move mScrollX
 * through scrollToX, and confirmed taps hit-test the children and report the child index as the
 * adapter position.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：条目从左到右排开，可拖动、快速滑动，单击条目回调 OnItemClickListener。
 * 条目一次性全部创建（本应用里条目不多），数据变化时重建。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Current horizontal offset in pixels, kept within 0..mMaxX by scrollToX.
     */
    private int mScrollX = 0;
    /**
     * Largest allowed offset: content width plus padding minus the view width, never negative, and
     * known only after onLayout.
     */
    private int mMaxX = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * Any data change, including invalidation, discards and recreates every child, so item views
     * are never reused.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops a running fling so the finger takes over from the current
                // position.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once dragging starts, an enclosing scrollable parent is stopped from taking the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the old position minus the new one, so a leftward finger move
                // (positive distance) raises the offset and reveals items further right.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling must lower the offset; the fling
                // is bounded to 0..mMaxX and advanced frame by frame by computeScroll.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The child index equals the adapter position because rebuild creates one child
                // per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // New data starts at the left edge.
        mScrollX = 0;
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convert view is passed, so each item view is created fresh.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Items without layout params wrap their width and fill the height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout requests no layout per child; the single requestLayout after the
                // loop covers them all.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left edge already has mScrollX subtracted, so adding it back gives the
            // child's position in content coordinates; scrollToX then clamps it.
            scrollToX(getChildAt(position).getLeft() + mScrollX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is measured exactly; anything else is measured unconstrained, so each
            // item takes its natural width.
            int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hs;
            if (lp.height >= 0) {
                hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // Under an exact or at-most parent height, match-parent children get exactly the
                // height inside the padding, and wrap-content children get it as an upper bound.
                hs = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                        lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(ws, hs);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Without an exact height, the view wraps its tallest child plus padding, capped by any
        // at-most limit; e.g. a tallest child of 80 with padding 10+10 and a limit of 90 gives 90.
        if (heightMode != MeasureSpec.EXACTLY) {
            int want = maxChildHeight + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(want, height) : want;
        }
        // The width always takes the spec's size, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start at the left padding, shifted left by the scroll offset.
        int left = getPaddingLeft() - mScrollX;
        int total = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            left += w;
            total += w;
        }
        total += getPaddingRight();
        // E.g. with no padding, three children 150 wide in a 300px view give a total of 450 and
        // mMaxX of 150.
        mMaxX = Math.max(0, total - (r - l));
        // If the content has shrunk below the current offset, the offset is clamped back;
        // scrollToX requests another layout.
        if (mScrollX > mMaxX) {
            scrollToX(mMaxX);
        }
    }

    private void scrollToX(int x) {
        x = Math.max(0, Math.min(x, mMaxX));
        // Only a real change triggers a relayout, and the relayout is what moves the children.
        if (x != mScrollX) {
            mScrollX = x;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves to the scroller's current x and schedules another
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch.
        boolean handled = mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) | handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches from reaching the children, so all interaction
        // goes through the gesture detector, and taps reach items only through performItemClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the stream keeps the later move and up events coming to this view.
        return true;
    }
}
