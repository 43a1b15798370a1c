/*
 * Wraps a PopupWindow built from a layout chosen by the caller and anchored to parentView. The two
 * build methods inflate the layout, attach the one shared click listener to whichever of four
 * known button containers exist, and create the window with a fixed pixel width and wrapped
 * height. A build method must run before any show method, since those do nothing while
 * mPopupWindow is null; each build replaces the previous window. ShowPopupWindowAsChangeBg
 * additionally reveals a title bar and sets its text.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;

public class PopupButtonMenu {

	protected PopupWindow mPopupWindow = null;

	protected Context context = null;

	protected View parentView = null;

	protected View.OnClickListener mListener = null;

	public PopupButtonMenu(Context ctx, View parentView,
			View.OnClickListener listener) {
		this.context = ctx;
		this.parentView = parentView;
		this.mListener = listener;
	}

	/**
	 * 创建弹窗菜单树
	 */
	public void ShowPopupWindow(int layoutResourceId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		try {
			view = mLayoutInflater.inflate(layoutResourceId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout touchField1 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn1_field);
		LinearLayout touchField2 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn2_field);
		LinearLayout touchField6 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn1_field);
		LinearLayout touchField7 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn2_field);
		// Each container is checked for null, so a layout may hold any subset of the four; every
		// one present gets the same mListener, which receives the tapped container as its view.
		if (touchField1 != null) {
			touchField1.setOnClickListener(mListener);
		}
		if (touchField2 != null) {
			touchField2.setOnClickListener(mListener);
		}
		if (touchField6 != null) {
			touchField6.setOnClickListener(mListener);
		}
		if (touchField7 != null) {
			touchField7.setOnClickListener(mListener);
		}

		// Width is R.dimen.custom_dialog_width converted to pixels; height wraps the content.
		mPopupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(
						R.dimen.custom_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Setting a background, together with focus and outside touch, lets a tap outside the
		// window close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), BitmapFactory.decodeResource(
				context.getResources(), R.drawable.transport_bg)));

		// The dismiss listener's onDismiss has an empty body, so closing the window triggers
		// nothing more.
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}

	public void ShowPopupWindowAsChangeBg(int layoutResourceId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		try {
			view = mLayoutInflater.inflate(layoutResourceId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout touchField1 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn1_field);
		LinearLayout touchField2 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_headimg_btn2_field);
		LinearLayout llTitle = (LinearLayout) view
				.findViewById(R.id.ll_custom_btn_dialog_layout_headimg_title);
		// Unlike the button containers, the title views are used without null checks, so layouts
		// passed here must contain llTitle, view_title_line and the title text view.
		llTitle.setVisibility(View.VISIBLE);
		view.findViewById(
				R.id.view_title_line).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(
				R.id.custom_btn_dialog_layout_headimg_title_text)).setText("更换背景");
		LinearLayout touchField6 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn1_field);
		LinearLayout touchField7 = (LinearLayout) view
				.findViewById(R.id.custom_btn_dialog_layout_gender_btn2_field);
		if (touchField1 != null) {
			touchField1.setOnClickListener(mListener);
		}
		if (touchField2 != null) {
			touchField2.setOnClickListener(mListener);
		}
		if (touchField6 != null) {
			touchField6.setOnClickListener(mListener);
		}
		if (touchField7 != null) {
			touchField7.setOnClickListener(mListener);
		}

		mPopupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(
						R.dimen.custom_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), BitmapFactory.decodeResource(
				context.getResources(), R.drawable.transport_bg)));

		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}

	/**
	 * Acts as a toggle: it shows only when not yet showing and dismisses only when showing, so
	 * repeated calls with the same flag do nothing; offsets are in pixels from parentView's
	 * drop-down position.
	 */
	public void ShowWidgetAsDropDown(boolean show, int offx, int offy) {
		if (mPopupWindow != null) {
			if (show && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(parentView, offx, offy);
			} else if (!show && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	public void ShowWidgetAsDropDown(boolean show) {

		if (mPopupWindow != null) {
			if (show && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(parentView);
			} else if (!show && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Unlike the drop-down methods this does not check isShowing before showing at the given
	 * gravity and offsets.
	 */
	public void ShowWidgetAtLocation(int gravity, int x, int y) {
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(parentView, gravity, x, y);
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	/**
	 * Returns the height the window was created with, which the build methods set to WRAP_CONTENT
	 * (-2) rather than a measured pixel size; 0 before any build.
	 */
	public int getMesaureHeight() {
		return mPopupWindow != null ? mPopupWindow.getHeight() : 0;
	}

	/**
	 * Returns the custom_dialog_width pixel width set by the build methods, or 0 before any build.
	 */
	public int getMesaureWidth() {
		return mPopupWindow != null ? mPopupWindow.getWidth() : 0;
	}

	protected class PopDissmisListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

		}
	}
}
