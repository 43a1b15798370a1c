/*
 * Wraps whatever adapter is set, so each row becomes a SwipeMenuLayout: the original row view on
 * the left and a strip of buttons laid out just past its right edge. On a down the list records
 * the point and the row under it. Once a move is judged horizontal, the list feeds the drag
 * distance to that row's swipe and calls settle on release. mTouchView is the row being dragged
 * and mOpenView the row left open.
 */
package com.soltelor.app.view.opensourceview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑出菜单的 ListView：每行向左滑露出 SwipeMenuCreator 为它生成的按钮，
 * 超过菜单一半宽度松手即停在打开状态，否则收回。点菜单按钮回调 OnMenuItemClickListener
 * （返回 false 时菜单随即收回）。同一时刻只开一行，按到别处时已开的行收回。
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * A move must go further than this sideways before it counts as a swipe.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * The row under the finger at the last down; null over empty space or children that are not
     * swipe rows.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * The single row left open; it is closed as soon as a down lands on any other row.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Found before the open check, so a down on the open row itself keeps it open and
                // lets a new drag start from its open offset.
                mTouchView = findLayoutAt((int) ev.getX(), (int) ev.getY());
                if (mOpenView != null && mOpenView != mTouchView) {
                    mOpenView.smoothClose();
                    mOpenView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // Returning true hands the rest of the gesture to onTouchEvent and sends a
                    // cancel to the child that had the down.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, moves come straight here without passing through
                // onInterceptTouchEvent, so the swipe is detected in this branch.
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // 交给侧滑后，列表自己的按下、长按状态取消
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping && mTouchView != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Distance is measured from the down point and is positive when the finger
                    // moves left: a down at 500 and a finger now at 380 give the row 120 px.
                    mTouchView.swipe((int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping && mTouchView != null) {
                    mSwiping = false;
                    // An opened row becomes mOpenView, and a row that settled closed stops being
                    // it.
                    if (mTouchView.settle()) {
                        mOpenView = mTouchView;
                    } else if (mOpenView == mTouchView) {
                        mOpenView = null;
                    }
                    // Returning here without the list's own handling keeps the release of a swipe
                    // out of ListView's tap logic.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (mTouchView == null || mTouchView.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Horizontal means past the slop and more sideways than vertical. With a 16 px slop, dx 20
        // and dy 10 swipe, while dx 20 and dy 25 leave the move to scrolling.
        return dx > mTouchSlop && dx > dy;
    }

    private SwipeMenuLayout findLayoutAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position, but children are indexed from the first
        // visible row. Header or footer views are not SwipeMenuLayout and give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /**
     * Return true to keep the menu open after the click; position is the row's adapter position
     * and index the button's place in the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** 把原适配器的每一行包进 SwipeMenuLayout，其余都交给原适配器 */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        /**
         * Counts, ids, view types and observers are all forwarded, so the wrapped adapter's
         * notifyDataSetChanged reaches the list directly.
         */
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The recycled row's inner view goes to the original adapter as its convertView;
                // because view types are forwarded, it comes from a row of the same type.
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                layout.setContentView(content);
                // Reset so a recycled row never shows the menu left open by the row it showed
                // before.
                layout.closeNow();
            } else {
                View content = mAdapter.getView(position, null, parent);
                // The creator runs only when a new layout is built and gets no position, so a
                // recycled layout keeps the menu it was first made with.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // Updated on every bind so that menu clicks report the row now shown.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /** 一行：内容在左，菜单紧贴在内容右边，整体左移 mOffset 露出菜单 */
    private class SwipeMenuLayout extends ViewGroup {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * How far content and menu are shifted left, kept between 0 and the menu width.
         */
        private int mOffset;
        private int mPosition;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mContentView = contentView;
            addView(contentView);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            int index = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                // Each button takes its width from its item and its height from the row; index is
                // its place in the menu.
                mMenuView.addView(createItemView(item, index++),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            tv.setTextColor(item.getTitleColor());
            tv.setBackgroundDrawable(item.getBackground());
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    if (!keepOpen) {
                        smoothClose();
                        // Clears mOpenView only when it is this row, so another row's open state
                        // is not lost.
                        if (mOpenView == SwipeMenuLayout.this) {
                            mOpenView = null;
                        }
                    }
                }
            });
            return tv;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View content) {
            if (content != mContentView) {
                removeView(mContentView);
                mContentView = content;
                addView(content, 0);
            }
        }

        void setPosition(int position) {
            mPosition = position;
        }

        /**
         * Summed from the item widths on each call: two 180 px buttons give 360.
         */
        int getMenuWidth() {
            int w = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                w += item.getWidth();
            }
            return w;
        }

        /** 从当前状态（打开或关闭）起再左移 dx */
        private int mStartOffset;
        /**
         * Set by the first swipe of a drag and cleared by settle, smoothClose and closeNow, so
         * each drag captures its start offset once.
         */
        private boolean mDragging;

        void swipe(int dx) {
            if (!mDragging) {
                mDragging = true;
                mStartOffset = mOffset;
            }
            // Adds the drag to the offset held at the drag's start: an open row at 360 dragged 100
            // px right gets -100 and lands at 260.
            setOffset(mStartOffset + dx);
        }

        /** 松手：过半打开，否则关闭；返回是否打开 */
        boolean settle() {
            mDragging = false;
            // Needs strictly more than half: with a 360 px menu, 200 opens and 180 closes.
            boolean open = mOffset > getMenuWidth() / 2;
            setOffset(open ? getMenuWidth() : 0);
            return open;
        }

        void smoothClose() {
            mDragging = false;
            setOffset(0);
        }

        void closeNow() {
            mDragging = false;
            // Sets only the field, because during getView the row may have no size yet; the next
            // layout pass applies it.
            mOffset = 0;
            requestLayout();
        }

        private void setOffset(int offset) {
            // Clamped to 0..menu width, so dragging past closed or past fully open stops at the
            // ends.
            mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
            // Places the children directly at the current size instead of requesting a new layout
            // pass.
            layoutChildren(getWidth(), getHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            // A fixed content height is measured exactly; otherwise the content picks its own
            // height with no limit.
            int hs = (lp != null && lp.height > 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hs);
            int height = mContentView.getMeasuredHeight();
            // The menu strip is as wide as its buttons and as tall as the content, and the row
            // takes the content's height.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren(r - l, b - t);
        }

        private void layoutChildren(int width, int height) {
            // Content starts offset pixels to the left and the menu follows its right edge: width
            // 1080 with offset 360 puts content at -360..720 and the menu at 720..1080.
            mContentView.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
        }
    }
}
