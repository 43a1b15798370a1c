/*
 * A vertical LinearLayout that puts one content view from XML between a header it adds before
 * inflation and a footer it adds afterwards, and moves all three by changing only the header's top
 * margin. onInterceptTouchEvent decides, from the content's scroll position and the drag
 * direction, whether a drag belongs to this view, and records the direction in mPullState.
 * onTouchEvent then turns drag deltas into margin changes and swaps the labels. On release it
 * either enters a refreshing state and calls the listener or snaps back. Callers end a refresh
 * with the matching complete method, which restores the resting margin.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局里放一个 AdapterView（ListView/GridView）或 ScrollView 作内容，
 * 头部和底部由本控件自己加上：头部藏在内容上方，底部藏在内容下方。
 * 内容到顶时下拉露出头部，松开超过头部高度即刷新，回调 OnHeaderRefreshListener；
 * 内容到底时上拉露出底部，同样松开即加载，回调 OnFooterRefreshListener。
 * 加载完后调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Label states, tracked separately for the header in mHeaderState and for the footer in
     * mFooterState.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * Values of mPullState, the drag direction this view has claimed; it is set only by
     * isRefreshViewScroll.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    private boolean enablePullTorefresh = true;
    private boolean enablePullLoadMoreDataStatus = true;

    /**
     * Raw screen Y of the last handled event; raw coordinates do not shift when margin changes
     * move this view's content under the finger.
     */
    private int mLastMotionY;

    private View mHeaderView;
    private View mFooterView;
    private AdapterView<?> mAdapterView;
    private ScrollView mScrollView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;

    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState;
    private int mTouchSlop;

    private String mHeaderPullLabel = "下拉刷新";
    private String mHeaderReleaseLabel = "松开刷新";
    private String mFooterPullLabel = "上拉加载更多";
    private String mFooterReleaseLabel = "松开加载更多";

    private OnFooterRefreshListener mOnFooterRefreshListener;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // 50dp rounded to pixels, e.g. 150 at density 3.0; the footer uses the same height.
        mHeaderViewHeight = (int) (50 * density + 0.5f);
        mFooterViewHeight = mHeaderViewHeight;

        mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mHeaderTextView = new TextView(getContext());
        mHeaderView = makeBar(mHeaderProgressBar, mHeaderTextView, mHeaderPullLabel);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // A negative top margin equal to its height hides the header above the view; every later
        // movement of header, content and footer comes from changing this margin.
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    private View makeBar(ProgressBar progressBar, TextView textView, String label) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // The spinner stays hidden until a refresh starts.
        progressBar.setVisibility(View.GONE);
        bar.addView(progressBar);
        textView.setTextColor(Color.GRAY);
        textView.setText(label);
        textView.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        bar.addView(textView);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mFooterTextView = new TextView(getContext());
        mFooterView = makeBar(mFooterProgressBar, mFooterTextView, mFooterPullLabel);
        // Added last so it sits below the content.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        initContentAdapterView();
    }

    private void initContentAdapterView() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != mHeaderView && view != mFooterView) {
                // 内容占满本控件的高度，底部因此排在可见区域之外，上拉时才露出
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                lp.height = LayoutParams.MATCH_PARENT;
                lp.weight = 0;
                view.setLayoutParams(lp);
            }
            // The last AdapterView or ScrollView child found becomes the content whose scroll
            // position is checked; the header and footer are plain LinearLayouts and never match.
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                mScrollView = (ScrollView) view;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // The drag is taken over only after it passes the touch slop and the content
                // cannot scroll further that way; until then the content scrolls normally.
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY);
                }
                // Updated on every move, so each delta is incremental and is added to the margin
                // step by step.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN_STATE) {
                    // A fully shown header (margin 0 or more) starts a refresh; otherwise the
                    // header snaps back out of sight.
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    // Pulling up drives the margin below minus the header height; reaching minus
                    // header plus footer, e.g. -300 with two 150px bars, means the footer is fully
                    // on screen.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /** 是否该由本控件处理这次拖动：内容到顶且下拉，或内容到底且上拉 */
    private boolean isRefreshViewScroll(int deltaY) {
        // No new drag is claimed while either bar is refreshing.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (mAdapterView != null) {
            if (deltaY > 0) {
                if (!enablePullTorefresh) {
                    return false;
                }
                View child = mAdapterView.getChildAt(0);
                // An adapter view with no children can always be pulled down.
                if (child == null) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                // Counts as at the top only when the first item is visible and not scrolled above
                // the top padding.
                if (mAdapterView.getFirstVisiblePosition() == 0
                        && child.getTop() >= mAdapterView.getPaddingTop()) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            } else if (deltaY < 0) {
                if (!enablePullLoadMoreDataStatus) {
                    return false;
                }
                View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (lastChild == null) {
                    return false;
                }
                // Counts as at the bottom when the last item is visible and its bottom edge lies
                // within this view's height.
                if (lastChild.getBottom() <= getHeight()
                        && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
                    mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        }
        // A scroll view is at the top when its scroll offset is 0, and at the end when its child's
        // height fits within the visible height plus the offset.
        if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            if (deltaY > 0 && mScrollView.getScrollY() == 0) {
                if (!enablePullTorefresh) {
                    return false;
                }
                mPullState = PULL_DOWN_STATE;
                return true;
            } else if (deltaY < 0 && child != null
                    && child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {
                if (!enablePullLoadMoreDataStatus) {
                    return false;
                }
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // Labels change only when the threshold is crossed, not on every move.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText(mHeaderReleaseLabel);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight && mHeaderState != PULL_TO_REFRESH) {
            mHeaderTextView.setText(mHeaderPullLabel);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // E.g. with 150px bars, a margin of -300 or lower switches to the release label.
        if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight)
                && mFooterState != RELEASE_TO_REFRESH) {
            mFooterTextView.setText(mFooterReleaseLabel);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight)
                && mFooterState != PULL_TO_REFRESH) {
            mFooterTextView.setText(mFooterPullLabel);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    /** 手指移动距离的一半作为头部边距的变化，上拉时不超过露出底部所需的一倍半 */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // E.g. a 40px drag changes the margin by 20px.
        float newTopMargin = params.topMargin + deltaY * 0.5f;
        // During a pull-up, dragging back down cannot push the margin above the resting value, so
        // the header stays hidden; the check after this mirrors it for a pull-down.
        if (deltaY > 0 && mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
            return params.topMargin;
        }
        // The cast truncates, dropping the half pixel left by odd deltas.
        params.topMargin = (int) newTopMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    /** 进入头部刷新状态（可由代码直接调用以开始首次加载），并回调 onHeaderRefresh */
    public void headerRefreshing() {
        mHeaderState = REFRESHING;
        // A margin of 0 shows the whole header.
        setHeaderTopMargin(0);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText("正在刷新...");
        if (mOnHeaderRefreshListener != null) {
            // The listener runs synchronously, after the bar already shows its refreshing state.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        mFooterView.setVisibility(View.VISIBLE);
        int top = mHeaderViewHeight + mFooterViewHeight;
        // Shifts everything up by the header plus footer height, so the footer stays fully on
        // screen while loading.
        setHeaderTopMargin(-top);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText("正在加载...");
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
    }

    public void onHeaderRefreshComplete() {
        // Back to the resting margin, which hides the header and pushes the footer out of view
        // again.
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(mHeaderPullLabel);
        mHeaderState = PULL_TO_REFRESH;
    }

    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-mHeaderViewHeight);
        // The footer parts are created only in onFinishInflate, hence the null check.
        if (mFooterProgressBar != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(mFooterPullLabel);
        }
        mFooterState = PULL_TO_REFRESH;
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        return params.topMargin;
    }

    public View getFooterView() {
        return mFooterView;
    }

    /** 关闭下拉刷新 */
    public void DisenablePullDown() {
        enablePullTorefresh = false;
    }

    /** 关闭上拉加载更多 */
    public void DisenablePullUp() {
        enablePullLoadMoreDataStatus = false;
    }

    /** 换掉头部的“下拉”和“松开”两句提示（字符串资源 id） */
    public void setHeaderFreshText(int pullResId, int releaseResId) {
        mHeaderPullLabel = getContext().getString(pullResId);
        mHeaderReleaseLabel = getContext().getString(releaseResId);
        // During a refresh the refreshing text is kept; the new pull label shows once the refresh
        // completes.
        if (mHeaderState != REFRESHING) {
            mHeaderTextView.setText(mHeaderPullLabel);
        }
    }

    /** 换掉底部的“上拉”和“松开”两句提示（字符串资源 id） */
    public void setFooterFreshText(int pullResId, int releaseResId) {
        mFooterPullLabel = getContext().getString(pullResId);
        mFooterReleaseLabel = getContext().getString(releaseResId);
        // Before onFinishInflate the footer does not exist yet; it is then built with the new pull
        // label.
        if (mFooterTextView != null && mFooterState != REFRESHING) {
            mFooterTextView.setText(mFooterPullLabel);
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    /**
     * Called from the touch release that started loading, before the touch handler returns.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
