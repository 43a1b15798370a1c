package com.soltelor.app.utils;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.soltelor.app.control.activity.common.BrowserActivity;

/**
 * Web links in a text open in the app's own browser (BrowserActivity) instead of leaving the app.
 */
public class LinkUtils {

    /**
     * Marks the web addresses in the view's text as links (keeping its other spans) and points
     * every link at BrowserActivity. The caller sets the movement method afterwards.
     */
    public static void SetLinkClickIntercept(TextView textView) {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if (urls.length == 0) {
            return;
        }
        for (URLSpan span : urls) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new BrowserSpan(span.getURL()), start, end, flags);
        }
        textView.setText(spannable);
    }

    private static class BrowserSpan extends ClickableSpan {
        private final String url;

        BrowserSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            BrowserActivity.launch(widget.getContext(), Uri.parse(url));
        }
    }
}
