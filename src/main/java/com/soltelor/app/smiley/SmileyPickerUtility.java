/*
 * Three static helpers support swapping the keyboard and the picker. Two of them compare the
 * window's visible frame with the display height in pixels, and the third focuses a field and then
 * requests the keyboard.
 */
package com.soltelor.app.smiley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard and window measures for swapping the soft keyboard with the smiley picker.
 */
public class SmileyPickerUtility {

	/** 软键盘是否弹出：可见区域比屏幕矮出超过屏幕高度的四分之一 */
	public static boolean isKeyBoardShow(Activity activity) {
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// With a 1920 px display and a visible bottom of 1100, the gap is 820, which is more than
		// 480, so the result is true.
		return screenHeight - r.bottom > screenHeight / 4;
	}

	/** 弹出软键盘，输入框取得焦点 */
	public static void showKeyBoard(final EditText editText) {
		editText.requestFocus();
		// The keyboard request is posted to the view's queue so that it runs after the focus
		// change has been handled.
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/** 应用内容区高度：屏幕高度减去状态栏 */
	public static int getAppContentHeight(Activity activity) {
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		Rect r = new Rect();
		View decor = activity.getWindow().getDecorView();
		decor.getWindowVisibleDisplayFrame(r);
		// With a 1920 px display and a visible top of 72, the result is 1848.
		return screenHeight - r.top;
	}
}
