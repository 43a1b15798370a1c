/*
 * A ScrollView that reports its vertical scroll offset to an optional listener while it is
 * touched, and keeps reporting after the finger lifts until the scrolling stops.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ShadeScrollView extends ScrollView {
  private OnScrollListener onScrollListener;
  private int lastScrollY;

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int scrollY = ShadeScrollView.this.getScrollY();
      // Polls every 5ms while the offset keeps changing, as during a fling. The first poll with an
      // unchanged offset ends the chain, and the listener is told on every poll, including that
      // last one.
      if (lastScrollY != scrollY) {
        lastScrollY = scrollY;
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
      }
      if (onScrollListener != null) {
        onScrollListener.onScroll(scrollY);
      }
    }
  };

  public ShadeScrollView(Context context) {
    super(context, null);
  }

  public ShadeScrollView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public ShadeScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnScrollListener(OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (onScrollListener != null) {
      lastScrollY = getScrollY();
      onScrollListener.onScroll(lastScrollY);
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
        // The first poll runs 20ms after the finger lifts.
        handler.sendMessageDelayed(handler.obtainMessage(), 20);
        break;
    }
    return super.onTouchEvent(ev);
  }

  public interface OnScrollListener {
    void onScroll(int scrollY);
  }
}
