/*
 * Measures the list at the full height of all its rows by replacing the parent's height limit in
 * onMeasure, so the list never scrolls itself and the enclosing scroll view does.
 */
package com.soltelor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：按全部条目的高度测量，由外层负责滚动。
 */
public class Scroll_Listview extends ListView {

    public Scroll_Listview(Context context) {
        super(context);
    }

    public Scroll_Listview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scroll_Listview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits a MeasureSpec leaves beside its mode, and
        // AT_MOST with it lets ListView grow to the sum of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
