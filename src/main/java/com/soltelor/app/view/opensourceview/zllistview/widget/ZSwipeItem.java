/*
 * A row that swipes sideways. The last child is the surface, and when there are two or more
 * children the first is the menu behind it. onInterceptTouchEvent and onTouchEvent turn a
 * horizontal drag into an offset. setOffset clamps that offset between zero and the menu width on
 * the drag side, and layoutChildren places both children from it after every layout and every
 * change. On release the row snaps open or closed, and open() reports to the SwipeListener. A tap
 * without a drag closes an open row or is passed on as a click.
 */
package com.soltelor.app.view.opensourceview.zllistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.soltelor.app.view.opensourceview.zllistview.enums.DragEdge;
import com.soltelor.app.view.opensourceview.zllistview.enums.ShowMode;

/**
 * 可侧滑的列表行。布局里放两个子控件：第一个是底层菜单（bottom），第二个是表面内容（surface）。
 * 横向拖动表面露出菜单，过菜单一半宽度松手停在打开状态，否则收回；setSwipeEnabled(false) 时不能拖。
 */
public class ZSwipeItem extends FrameLayout {

    private DragEdge mDragEdge = DragEdge.Right;
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /** 表面当前的水平位移：Right 时为负（向左），Left 时为正 */
    private int mOffset;
    private int mStartOffset;
    private SwipeListener mSwipeListener;

    public ZSwipeItem(Context context) {
        this(context, null);
    }

    public ZSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
        close();
    }

    public DragEdge getDragEdge() {
        return mDragEdge;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return mShowMode;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public boolean isOpen() {
        return mOffset != 0;
    }

    public View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getMenuWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public void open() {
        // With the Right edge, opening means minus the menu width because the surface moves left.
        // The listener fires on every call, even when the row is already open.
        setOffset(mDragEdge == DragEdge.Right ? -getMenuWidth() : getMenuWidth());
        if (mSwipeListener != null) {
            mSwipeListener.onOpen(this);
        }
    }

    public void close() {
        setOffset(0);
    }

    private void setOffset(int offset) {
        // The menu width comes from the last measure pass, so before the first measure it is 0 and
        // every offset clamps to 0. Example with a 200 px menu on Right: a drag offset of -260
        // becomes -200, and +30 becomes 0.
        int menu = getMenuWidth();
        if (mDragEdge == DragEdge.Right) {
            mOffset = Math.max(-menu, Math.min(0, offset));
        } else {
            mOffset = Math.max(0, Math.min(menu, offset));
        }
        layoutChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout lets FrameLayout place the children first; the surface and menu are then
        // moved again to match the current offset.
        layoutChildren();
    }

    private void layoutChildren() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // The surface keeps the full width of this view and is shifted by the offset.
        surface.layout(mOffset, 0, mOffset + w, h);
        if (bottom != null) {
            int bw = bottom.getMeasuredWidth();
            int bl;
            if (mDragEdge == DragEdge.Right) {
                // With PullOut the menu sits just after the surface's right edge (w + offset), so
                // it slides in with the surface; with LayDown it is pinned at the right side (w -
                // bw). Example: w 1080, bw 200, fully open at -200: both give 880.
                bl = mShowMode == ShowMode.PullOut ? w + mOffset : w - bw;
            } else {
                // Mirror of the Right case: with PullOut the menu sits just left of the surface
                // (offset - bw); with LayDown it is pinned at x 0.
                bl = mShowMode == ShowMode.PullOut ? mOffset - bw : 0;
            }
            bottom.layout(bl, 0, bl + bw, h);
            bottom.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // The offset at touch-down is the base that onTouchEvent adds the finger's travel
                // to, so dragging a row that is already open starts from its open position.
                mStartOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // The gesture is taken only once horizontal travel passes the system touch slop
                // and also exceeds vertical travel, so child clicks and vertical list scrolling
                // keep working. Disallowing intercept stops the parent list from taking the
                // gesture afterwards.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // Reached when no child consumed the down. Returning true keeps the rest of the
            // gesture coming to this view.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                // This view already owns the gesture, so only horizontal travel is checked against
                // the slop.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Example: an open Right row at -200 and a finger that moves +120 give an
                    // offset of -80. A release there closes the row, because 80 is not more than
                    // half of 200.
                    setOffset(mStartOffset + (int) (ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The threshold uses integer halving, so with a 201 px menu more than 100 px
                    // is needed to stay open.
                    if (Math.abs(mOffset) > getMenuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (isOpen()) {
                        close();
                    } else if (!performClick()) {
                        performListItemClick();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** 行本身没有点击监听时，把轻点交给所在列表的 OnItemClickListener */
    private void performListItemClick() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs until the parent is an AdapterView, so row ends up as the list's direct child.
        // When no AdapterView is found, nothing happens.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    /** 行被拉开时通知（适配器用它收起其它已打开的行） */
    public interface SwipeListener {
        void onOpen(ZSwipeItem item);
    }
}
