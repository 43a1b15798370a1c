/*
 * Notice dialog shown after a gift paid in thin beans succeeds; the caller wires its single
 * confirm button.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.soltelor.app.R;

/**
 * 用瘦豆送礼物，成功后，提示
 *
 */
public class DialogThinBeanGiftSuccess extends Dialog{
	public Button btn_confirm;
	
	public DialogThinBeanGiftSuccess(Context context) {
		super(context, R.style.custom_dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_thinbean_gift_success);
		// Null until the first show() runs onCreate, so the caller attaches its listener
		// afterwards.
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		// Taps outside do not close it, and both sides wrap the content (-2 is WRAP_CONTENT),
		// centred on screen.
		setCanceledOnTouchOutside(false);
		getWindow().setLayout(-2,-2);
		Window window = getWindow();  
        window.setGravity(Gravity.CENTER);  
        window.setWindowAnimations(R.style.anim_menu_bottombar); 
	}
	
	public Button getBtn_confirm() {
		return btn_confirm;
	}
}
