/*
 * Centred reminder dialog that only inflates its layout and exposes the week-time text and the
 * acknowledge image, so the caller can fill and wire them. Both getters return null until onCreate
 * has run, which Android triggers on the first show(), so callers should show the dialog before
 * using them.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;

/**
 * 任务提醒的对话框
 */
public class DialogTaskRemind extends Dialog {

	private TextView alm_notice_week_time;// 时间星期几

	private ImageView alm_notice_iknow;// 知道了

	public DialogTaskRemind(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_remind_time);

		alm_notice_week_time = (TextView) findViewById(R.id.alm_notice_week_time);
        alm_notice_iknow = (ImageView) findViewById(R.id.alm_notice_iknow);
        
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Uses the same animation style as the bottom-bar menu.
		window.setWindowAnimations(R.style.anim_menu_bottombar);

	}

	 public  ImageView getAlm_notice_iknow() {
			return alm_notice_iknow;
	   }

	 public  TextView getAlm_notice_week_time() {
		   return alm_notice_week_time;
		}

}
