/*
 * A popup window showing the add-task success layout, with a transparent background, focus and
 * outside touch enabled so a tap outside closes it, animated with the PopupAddTask style.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.soltelor.app.R;

public class PopupAddTaskSuccess extends PopupWindow {

	private Context context;
	
	public PopupAddTaskSuccess(Context context,View resourceView) {
		super(context);
		View view = View.inflate(context, R.layout.dialog_add_task_success, null);
		this.context = context;
		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true); 
		setOutsideTouchable(true); 
		setAnimationStyle(R.style.PopupAddTask);
	}

}
