/*
 * Draws a thin horizontal bar that grows in small steps until its length shows currProgress out of
 * maxProgress, with a text value beside it. setProgress resets the bar to zero width and, on the
 * next layout pass, turns the progress into a pixel target in mTargetWidth. resumeGrow then starts
 * a Handler chain that widens the bar toward that target. Attach and visibility changes restart
 * the chain, detach stops it, and clearData cancels it and resets the bar.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.util.LogUtils;

public class CalorieBar extends LinearLayout {
    /**
     * Message code for one grow step; the handler ignores other codes.
     */
    private static final int WHAT_WIDTH = 100;

    private View rootView;

    private Context mContext;
    private TextView tv_bar;
    private TextView tv_value;
    /**
     * Pixel width the bar grows toward. It stays 0 until the layout after setProgress has run, and
     * clearData sets it back to 0.
     */
    private int mTargetWidth;

    public CalorieBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalorieBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        mContext = context;
        removeAllViews();
        rootView = View.inflate(mContext, R.layout.view_colorie_bar, null);
        tv_bar = (TextView) rootView.findViewById(R.id.tv_bar);
        tv_value = (TextView) rootView.findViewById(R.id.tv_value);
        addView(rootView);
    }

    public void setProgress(final int currProgress, final String data, final int maxProgress) {
        // Progress above the maximum, or an empty value text, leaves the bar unchanged.
        if (currProgress > maxProgress || TextUtils.isEmpty(data)) return;
        tv_value.setText("" + data);
        LayoutParams params = new LayoutParams(0, DensityUtil.dip2px(mContext, 2));
        tv_bar.setLayoutParams(params);
        // Widths are only known after layout, so the target is computed in a one-shot global
        // layout listener that removes itself on its first call.
        ViewTreeObserver vto2 = this.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CalorieBar.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Space per unit is the view width minus the value text width. Example: a
                        // 300px width, 60px text and max 2000 give 0.12px per unit, so progress
                        // 500 targets 60px.
                        float onPart = (CalorieBar.this.getWidth() -
                                tv_value.getWidth()) * 1.0f / maxProgress;
                        int maxWidth = (int) (currProgress * onPart);
                        mTargetWidth = maxWidth;
                        resumeGrow();
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeGrow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        resumeGrow();
    }

    // Drops any step still running, then grows the bar to mTargetWidth while it is shown. This also
    // picks up a grow that stopped while the bar was detached or hidden.
    private void resumeGrow() {
        // Callbacks that arrive before initView has found tv_bar have nothing to grow.
        if (tv_bar == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (isShown() && tv_bar.getWidth() < mTargetWidth) {
            Message msg = Message.obtain();
            msg.arg1 = mTargetWidth;
            msg.what = WHAT_WIDTH;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public void clearData() {
        handler.removeCallbacksAndMessages(null);
        mTargetWidth = 0;
        // With the target back at 0, later attach or visibility callbacks do not restart a grow.
        LayoutParams params = new LayoutParams(1, DensityUtil.dip2px(mContext, 2));
        tv_bar.setLayoutParams(params);
        tv_value.setText("未摄入");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each step grows the bar by 6px until it is within 6px of the target, then by 1px so
            // it ends on the target. Steps repost with no delay until the width reaches arg1, and
            // stop while the bar is not shown, as it is then not laid out.
            if (msg.what == WHAT_WIDTH && isShown() && tv_bar.getWidth() < msg.arg1) {
                // Example with arg1 20: a width of 12 is below 14, so it grows by 6 to 18; a width
                // of 18 takes the 1px branch.
                if (tv_bar.getWidth() >= (msg.arg1 - 6) && tv_bar.getWidth() < msg.arg1) {
                    LayoutParams params = new LayoutParams(tv_bar.getWidth() + 1,
                            DensityUtil.dip2px(mContext, 2));
                    tv_bar.setLayoutParams(params);
                    Message msg1 = Message.obtain();
                    msg1.arg1 = msg.arg1;
                    msg1.what = WHAT_WIDTH;
                    handler.sendMessageDelayed(msg1, 0);
                    LogUtils.d("----->arg1:" + msg.arg1 + "---->width:" + tv_bar.getWidth());
                } else {
                    LayoutParams params = new LayoutParams(tv_bar.getWidth() +
                            6, DensityUtil.dip2px(mContext, 2));
                    tv_bar.setLayoutParams(params);
                    Message msg1 = Message.obtain();
                    msg1.arg1 = msg.arg1;
                    msg1.what = WHAT_WIDTH;
                    handler.sendMessageDelayed(msg1, 0);
                }
            }
        }
    };
}
