/*
 * Group notice popup pinned to the top of the screen at full width; the caller fills
 * notice_content after showing it.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.soltelor.app.R;

/**
 * 群公告
 *
 */
public class GroupNoticeDialog extends Dialog{
	public TextView notice_content;
	
	public GroupNoticeDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_group_notice);
		notice_content = (TextView) findViewById(R.id.notice_content);

		// -1 gives full width and -2 wraps the height to the content.
		getWindow().setLayout(-1,-2);
		Window window = getWindow();  
        window.setGravity(Gravity.TOP);  
        window.setWindowAnimations(R.style.anim_menu_bottombar); 
	}
	
	/**
	 * Returns null before the first show(), because onCreate is where the view is found.
	 */
	public TextView getNotice_content() {
		return notice_content;
	}
}
