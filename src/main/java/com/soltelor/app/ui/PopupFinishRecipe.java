/*
 * Builds a focusable popup showing the popup_finish_recipe layout over a transparent background.
 * It closes on an outside touch and animates with PopupAddTask. Callers display it through the
 * inherited PopupWindow show methods.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.soltelor.app.R;

public class PopupFinishRecipe extends PopupWindow {

	private Context context;

	@SuppressLint("InflateParams")
	public PopupFinishRecipe(Context context, View view) {

		super(context);
		View contentView = View.inflate(context,
				R.layout.popup_finish_recipe, null);
		this.context = context;

		setContentView(contentView);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAddTask);
	}

}
