package com.xuan.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Small working replacement of the calendar library's MyCalenderGridView (com.xuan.calendar) for
 * this project (no registry serves it): a GridView as tall as all its rows, so a month shows
 * whole and callers can shift it row by row with padding.
 */
public class MyCalenderGridView extends GridView {

	public MyCalenderGridView(Context context) {
		super(context);
	}

	public MyCalenderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
