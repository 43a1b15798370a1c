package com.soltelor.app.ui3.dietquestionnaire.ui.myview.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包的监听接口(OnWheelChangedListener, OnWheelScrollListener)所指的WheelView。
 * The picker itself is the project's wheel in ui.view.widget; this names it for this package.
 */
public class WheelView extends com.soltelor.app.ui.view.widget.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
