package com.soltelor.app.ui.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.soltelor.app.ui.view.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. Shows visibleItems rows of the adapter's item views, the current item
 * in the middle under the foreground drawable, with shadows fading the rows above and below.
 * Dragging or flinging turns the wheel; it settles on the row nearest the middle. The current
 * item changes while the wheel turns, and each change reaches the changing listeners; a tap on a
 * row reaches the clicking listeners with that row's item index. Rows outside the adapter's range
 * show its empty item unless the wheel is cyclic.
 */
public class WheelView extends ViewGroup {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    // The rows shown, top to bottom; firstShownItem is the item index of the top row.
    private final LinearLayout itemsLayout;
    private int firstShownItem;
    // Set when the rows must be filled again before the next measure.
    private boolean rowsDirty = true;
    private int itemHeight = 0;

    // How far the rows are moved down from the place where currentItem sits in the middle.
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private final Scroller scroller;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private float downY;
    private boolean moved;
    private final int touchSlop;
    private final int minFlingVelocity;

    private Drawable centerDrawable;
    private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - lastScrollerY;
                lastScrollerY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
                // A fling that stopped on the end of a non-cyclic wheel stops here.
                if (Math.abs(y - scroller.getFinalY()) < 1) {
                    scroller.forceFinished(true);
                }
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justify()) {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setWillNotDraw(false);
    }

    /** Number of rows shown. */
    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateRows();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item, turning the wheel to it when animated. On a cyclic wheel the
     * index is taken modulo the item count and the wheel turns the short way round.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight > 0) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
                if (Math.abs(other) < Math.abs(itemsToScroll)) {
                    itemsToScroll = other;
                }
            }
            scroll(itemsToScroll);
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidateRows();
        }
    }

    /** Turns the wheel by the given number of rows, animated. */
    private void scroll(int itemsToScroll) {
        scroller.forceFinished(true);
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, SCROLL_DURATION);
        startScrolling();
        postOnAnimation(scrollStep);
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    /** Drawable over the wheel's background, from a drawable resource. */
    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** Drawable over the middle row, from a drawable resource. */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /** Colours of the shadows, from the wheel's edge towards its middle. */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[] { start, middle, end };
        topShadow = null;
        bottomShadow = null;
        invalidate();
    }

    /** Shows the adapter's items again; clearCaches also drops the kept row views. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            scrollingOffset = 0;
        }
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = isCyclic ? currentItem % count : count - 1;
        }
        invalidateRows();
    }

    /**
     * Has the rows filled at the next measure, so that item resources set on the adapter after it
     * was handed to the wheel are used.
     */
    private void invalidateRows() {
        rowsDirty = true;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the rows by delta pixels (down for a positive delta). Each whole row passed makes the
     * row that reaches the middle the current item; a non-cyclic wheel stops at its ends.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int items = scrollingOffset / itemHeight;
        int pos = currentItem - items;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            items = currentItem;
            pos = 0;
        } else if (pos >= count) {
            items = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        boolean changed = pos != currentItem;
        if (changed) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        scrollingOffset = offset - items * itemHeight;
        // Past the end of a non-cyclic wheel the rows give at most half a row.
        if (!isCyclic) {
            int limit = itemHeight / 2;
            if (currentItem == 0 && scrollingOffset > limit) {
                scrollingOffset = limit;
            } else if (currentItem == count - 1 && scrollingOffset < -limit) {
                scrollingOffset = -limit;
            }
        }
        if (changed && !rowsDirty) {
            buildRows();
            measureRows(getWidth());
        }
        layoutItems();
        invalidate();
    }

    /** Starts the animation that puts the nearest row in the middle; false if it already is. */
    private boolean justify() {
        if (scrollingOffset == 0 || itemHeight == 0) {
            return false;
        }
        int offset = scrollingOffset;
        int target;
        if (Math.abs(offset) > itemHeight / 2) {
            target = offset > 0 ? itemHeight : -itemHeight;
        } else {
            target = 0;
        }
        int count = getItemsCount();
        if (!isCyclic && ((currentItem == 0 && target > 0) || (currentItem == count - 1 && target < 0))) {
            target = 0;
        }
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, target - offset, SCROLL_DURATION / 2);
        postOnAnimation(scrollStep);
        return true;
    }

    /** Fills the rows around the current item from the adapter. */
    private void buildRows() {
        rowsDirty = false;
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One more row on each side than shown, for the rows that slide in while turning.
        int half = visibleItems / 2 + 1;
        firstShownItem = currentItem - half;
        for (int index = currentItem - half; index <= currentItem + half; index++) {
            View view;
            if (isCyclic || (index >= 0 && index < count)) {
                view = viewAdapter.getItem(((index % count) + count) % count, null, itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            itemsLayout.addView(view);
        }
    }

    /** Measures the rows at the given wheel width; itemHeight is the tallest row. */
    private void measureRows(int width) {
        int content = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(content, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rowsDirty) {
            buildRows();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            // As wide as the widest row.
            itemsLayout.measure(widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        measureRows(width);
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** Places the rows so the current item's row is in the middle, moved by scrollingOffset. */
    private void layoutItems() {
        int centerIndex = currentItem - firstShownItem;
        int centerTop = (getHeight() - itemHeight) / 2;
        int top = centerTop - centerIndex * itemHeight + scrollingOffset;
        itemsLayout.layout(getPaddingLeft(), top, getPaddingLeft() + itemsLayout.getMeasuredWidth(),
                top + itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight == 0) {
            return;
        }
        if (centerDrawable != null) {
            int center = getHeight() / 2;
            int offset = itemHeight / 2;
            centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
            centerDrawable.draw(canvas);
        }
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        }
        int height = (int) (1.5 * itemHeight);
        topShadow.setBounds(0, 0, getWidth(), height);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The wheel takes all touches itself; rows are not touched directly.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scroller.forceFinished(true);
            removeCallbacks(scrollStep);
            lastTouchY = event.getY();
            downY = lastTouchY;
            moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                moved = true;
                startScrolling();
            }
            if (moved) {
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY = event.getY();
                    doScroll(delta);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!moved) {
                // A tap: the row under the finger, counted from the middle row.
                int distance = (int) event.getY() - getHeight() / 2 - scrollingOffset;
                int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                int index = currentItem + items;
                if (isCyclic) {
                    index = ((index % getItemsCount()) + getItemsCount()) % getItemsCount();
                }
                if (isCyclic || (index >= 0 && index < getItemsCount())) {
                    for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                        listener.onItemClicked(this, index);
                    }
                }
                // A listener may have started turning the wheel; leave that turn running.
                if (scroller.isFinished() && !justify()) {
                    finishScrolling();
                }
            } else {
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    int maxY = isCyclic ? 0x7FFFFFFF : (currentItem + 1) * itemHeight;
                    int minY = isCyclic ? -0x7FFFFFFF : -(getItemsCount() - currentItem) * itemHeight;
                    scroller.fling(0, 0, 0, velocity, 0, 0, minY, maxY);
                    postOnAnimation(scrollStep);
                } else if (!justify()) {
                    finishScrolling();
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            if (!justify()) {
                finishScrolling();
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }
}
