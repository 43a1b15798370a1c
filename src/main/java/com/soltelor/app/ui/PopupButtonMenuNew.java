/*
 * Wraps a PopupWindow that shows a button menu below an anchor view or at a given position. One of
 * the two build methods must run first. Each one inflates a layout, routes clicks on any of
 * several known button areas to the single listener given at construction, and replaces
 * mPopupWindow. The show, hide and size methods then act on that stored window. Until it exists
 * they do nothing, or return false or 0.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.soltelor.app.R;

public class PopupButtonMenuNew {
	
	/**
	 * Stays null until a build method runs. Each build replaces it without dismissing a window
	 * that is already showing.
	 */
	protected PopupWindow mPopupWindow = null;
	protected Context context = null;
	protected View parentView = null;
	/**
	 * The same listener receives clicks from every wired area, so only the clicked view's id tells
	 * them apart.
	 */
	protected View.OnClickListener mListener = null;
	
	public PopupButtonMenuNew(Context ctx, View view, View.OnClickListener listener)
	{
		context = ctx;
		parentView = view;
		mListener = listener;
	}
	
	/**
	 * Builds the window but does not show it; call ShowWidgetAsDropDown or ShowWidgetAtLocation
	 * afterwards. An inflation failure is rethrown unchecked, so contentView is never null below.
	 */
	public void ShowPopupWindow(int layoutResId){
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = null;
		try {
			contentView = mLayoutInflater.inflate(layoutResId, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		LinearLayout touchField1 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn1_field);
		LinearLayout touchField2 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn2_field);
		LinearLayout touchCancel = (LinearLayout) contentView
				.findViewById(R.id.cancelBtn);
		LinearLayout touchField6 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn1_field);
		LinearLayout touchField7 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn2_field);

		// Each area is optional, so a layout may hold any subset of these ids. Missing ones come
		// back null and are skipped.
		if (touchField1 != null)
			touchField1.setOnClickListener(mListener);
		if (touchField2 != null)
			touchField2.setOnClickListener(mListener);
		if (touchCancel != null)
			touchCancel.setOnClickListener(mListener);
		if (touchField6 != null)
			touchField6.setOnClickListener(mListener);
		if (touchField7 != null)
			touchField7.setOnClickListener(mListener);

		// Spans the full width of the anchor's window, while the height follows the content.
		mPopupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is what lets touches outside the popup dismiss it on older
		// platform versions, in addition to setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.transport_bg)));
		mPopupWindow.setOnDismissListener(new PopDissmisListener());

	}
	
	/**
	 * Variant with a visible title bar and a fixed width taken from custom_dialog_width. The title
	 * container, divider and title text are used without null checks, so the layout passed in must
	 * contain them. Unlike ShowPopupWindow, no cancel area is wired.
	 */
	public void ShowPopupWindowAsChangeBg(int layoutResId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = null;
		try {
			contentView = mLayoutInflater.inflate(layoutResId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout touchField1 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn1_field);
		LinearLayout touchField2 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn2_field);
		LinearLayout ll_title = (LinearLayout) contentView
				.findViewById(R.id.ll_custom_btn_dialog_layout_headimg_title);
		ll_title.setVisibility(View.VISIBLE);
		View view_title_line = contentView
				.findViewById(R.id.view_title_line);
		view_title_line.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) contentView
				.findViewById(R.id.custom_btn_dialog_layout_headimg_title_text);
		tv_title.setText("更换背景");

		LinearLayout touchField6 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn1_field);
		LinearLayout touchField7 = (LinearLayout) contentView
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn2_field);

		if (touchField1 != null)
			touchField1.setOnClickListener(mListener);
		if (touchField2 != null)
			touchField2.setOnClickListener(mListener);
		if (touchField6 != null)
			touchField6.setOnClickListener(mListener);
		if (touchField7 != null)
			touchField7.setOnClickListener(mListener);

		mPopupWindow = new PopupWindow(contentView,
				context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_width), LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.transport_bg)));
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}
	
	/**
	 * Shows the popup below the anchor, shifted by dx and dy, only if it is not already showing.
	 * It dismisses only if showing, so repeated calls with the same flag do nothing.
	 */
	public void ShowWidgetAsDropDown(boolean isshow, int dx, int dy) {
		if (mPopupWindow != null) {
			if (isshow && !mPopupWindow.isShowing())
				mPopupWindow.showAsDropDown(parentView, dx, dy);
			else if (!isshow && mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	}

	public void ShowWidgetAsDropDown(boolean isshow) {
		if (mPopupWindow != null) {
			if (isshow && !mPopupWindow.isShowing())
				mPopupWindow.showAsDropDown(parentView);
			else if (!isshow && mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	}
	
	public void ShowWidgetAtLocation(int gravity, int x, int y){
		if(mPopupWindow != null){
			mPopupWindow.showAtLocation(parentView, gravity, x, y);
		}
	}
	
	public boolean isShowing(){
		return (mPopupWindow!=null)?mPopupWindow.isShowing():false;
	}
	
	/**
	 * Returns the height the window was built with, not a measured size. After ShowPopupWindow
	 * this is WRAP_CONTENT, so -2. Likewise getMesaureWidth gives -1 for MATCH_PARENT there, or
	 * the dimension's pixels after the title variant.
	 */
	public int getMesaureHeight(){
		return (mPopupWindow != null)?mPopupWindow.getHeight():0;
	}
	
	public int getMesaureWidth() {
		return (mPopupWindow != null) ? mPopupWindow.getWidth() : 0;
	}
	
	protected class PopDissmisListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			
		}
		
	}

}
