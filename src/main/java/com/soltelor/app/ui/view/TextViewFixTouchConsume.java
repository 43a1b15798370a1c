/*
 * Lets a text view with clickable spans sit inside a list item without swallowing taps on plain
 * text. LocalLinkMovementMethod hit-tests down and up events against ClickableSpan ranges and sets
 * the view's linkHit flag. The view clears that flag before each event. When it uses that movement
 * method and has no click or long-click listener, it reports an event as consumed only if a link
 * was hit.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击链接（@某人、话题等）的 TextView，放在列表条目里时只在点中链接时消费触摸事件，
 * 点在普通文字上的触摸交还给条目（条目点击、长按照常生效）；自己设了点击或长按监听的则照常消费。
 * 配合 LocalLinkMovementMethod 使用。
 */
public class TextViewFixTouchConsume extends TextView {

    /** 本次触摸是否点中了链接，由 LocalLinkMovementMethod 设置 */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 使用者自己设了长按监听（如长按复制）时，整段文字照常消费触摸 */
    private boolean hasLongClickListener;

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // Recorded so that each touch can check whether a long-click listener is set.
        hasLongClickListener = l != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before super runs, because super calls the movement method, which may set it.
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        if (getMovementMethod() instanceof LocalLinkMovementMethod
                && !hasLongClickListener && !hasOnClickListeners()) {
            if (!linkHit) {
                // 不接这次触摸：撤掉 TextView 为它准备的按下、长按
                cancelLongPress();
                setPressed(false);
            }
            // Returning false on a down event hands the rest of the gesture to the parent item.
            return linkHit;
        }
        return res;
    }

    /**
     * 只处理点在 ClickableSpan 上的触摸，其余触摸不消费。
     * getInstance() 用于列表条目；getInstance_2() 用于详情页正文，非链接处的触摸仍交给 Touch 处理（可滚动）。
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod sInstance;
        private static LocalLinkMovementMethod sInstance2;

        private final boolean scrollNonLink;

        /**
         * The two shared instances differ only in this flag.
         */
        private LocalLinkMovementMethod(boolean scrollNonLink) {
            this.scrollNonLink = scrollNonLink;
        }

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod(false);
            }
            return sInstance;
        }

        public static LocalLinkMovementMethod getInstance_2() {
            if (sInstance2 == null) {
                sInstance2 = new LocalLinkMovementMethod(true);
            }
            return sInstance2;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch into layout coordinates by removing padding and adding the
                // view's own scroll.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    // The offset for x snaps to the nearest character even past the end of a line,
                    // so touches to the right of the line's text are rejected here.
                    if (link.length != 0 && x <= layout.getLineRight(line)) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else {
                            // On down the link text is selected and highlighted; the click fires
                            // only on up.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        if (widget instanceof TextViewFixTouchConsume) {
                            ((TextViewFixTouchConsume) widget).linkHit = true;
                        }
                        return true;
                    }
                }
                // A down or up that misses every link clears any selection left by a previous
                // press.
                Selection.removeSelection(buffer);
            }
            // Only the instance from getInstance_2 forwards to Touch, so that text can still
            // scroll; either way the event counts as not handled.
            if (scrollNonLink) {
                Touch.onTouchEvent(widget, buffer, event);
            }
            return false;
        }
    }
}
