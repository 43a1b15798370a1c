/*
 * Shows a three-entry selection popup below an anchor view, and passes a tap on an entry to the
 * caller's listener before hiding itself. The constructor inflates the layout, looks up the three
 * entry rows and their labels, and registers this object as each row's click handler. A tap on the
 * root layout outside the rows also closes the popup. The caller relabels the rows and gives each
 * an int tag through the Set…Menu methods, then reads that tag back from the view its listener
 * receives.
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

/**
 * Acts as its own click handler so that it can hide the popup after forwarding a row click.
 */
public class PopupTrendsMenu implements View.OnClickListener{
	protected PopupWindow          		mPopupWindow      = null;
	protected Context              		context           = null;
	protected View                 		parentView        = null;
	protected View.OnClickListener      mListener         = null;
	
	protected LinearLayout              mLeftMenuField    = null;
	protected LinearLayout              mRightMenuField   = null;
	protected TextView                  mLeftMenuTextView = null;
	protected TextView                  mRightMenuTextView= null;
	protected LinearLayout				mBottomMenuField  = null;
	protected TextView				mBottomTextView     = null;
	
	/**
	 * Root container of the inflated layout; its click handler dismisses the popup.
	 */
	private LinearLayout llRoot =null;
	public PopupTrendsMenu(Context context,View parent,int selPos,View.OnClickListener listener) 
	{	
		this.context = context;	
		this.parentView = parent;
		this.mListener = listener;
		
		ShowPopupWindow(R.layout.popup_trends_menu_layout,selPos);
	}

	protected class PopDissmisListener implements PopupWindow.OnDismissListener 
	{
		@Override
		public void onDismiss() {
		}
	}
	private void ShowPopupWindow(int resId,int selPos) {
		
		LayoutInflater mLayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View contentView = null;
		try 
		{
			contentView = mLayoutInflater.inflate(resId, null);
	         	
		} 
		catch (Exception e) 
		{
			contentView = null;
		}
		  //点击根布局时关闭弹窗
		llRoot = (LinearLayout)contentView.findViewById(R.id.ll_popup_trends_sel_root);
		// Rows with their own listeners take their own taps, so only taps elsewhere in the root
		// reach this handler. It closes the popup without telling the caller's listener.
		llRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// mPopupWindow is assigned further down this method; that is fine because this
				// handler can only run once the popup is on screen.
				mPopupWindow.dismiss();
			}
		});
		
		mLeftMenuField    = (LinearLayout)contentView.findViewById(R.id.popup_trends_menu_top_field);
		mRightMenuField   = (LinearLayout)contentView.findViewById(R.id.popup_trends_menu_middel_field);
		mBottomMenuField  = (LinearLayout)contentView.findViewById(R.id.popup_trends_menu_bottom_field);
		
		mLeftMenuTextView = (TextView)contentView.findViewById(R.id.popup_trends_menu_left_textview);
		mRightMenuTextView= (TextView)contentView.findViewById(R.id.popup_trends_menu_right_textview);
		mBottomTextView   = (TextView)contentView.findViewById(R.id.popup_trends_menu_bottom_textview);
		
		// Default tags are 1 and 2 for the first two rows. The bottom row gets no tag until
		// SetBottomMenu is called, so before that getTag() on it returns null in the caller's
		// listener.
		mLeftMenuField.setTag(1);
		mRightMenuField.setTag(2);
		mLeftMenuField.setOnClickListener(this);
		mRightMenuField.setOnClickListener(this);
		mBottomMenuField.setOnClickListener(this);
		
		mPopupWindow = new PopupWindow(contentView, 
	        		   ViewGroup.LayoutParams.MATCH_PARENT, 
	        		   ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
	    
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
			     BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}
	
	/**
	 * Sets the first row's label and the tag the caller sees on a click; pos replaces the default
	 * 1. For example, SetToptMenu("Week", 7) makes a tap deliver a view whose getTag() is 7.
	 */
	public void SetToptMenu(String text,int pos) {
		if(mLeftMenuTextView != null) {
			mLeftMenuTextView.setText(text);
		}	
		if(mLeftMenuField != null) {
			mLeftMenuField.setTag(pos);
		}
	}
	
	/**
	 * Same as SetToptMenu for the second row; pos replaces its default tag 2.
	 */
	public void SetMiddleMenu(String text,int pos) {
		if(mRightMenuTextView != null) {
			mRightMenuTextView.setText(text);
		}	
		if(mRightMenuField != null) {
			mRightMenuField.setTag(pos);
		}
	}
	
	/**
	 * The only place the bottom row receives a tag.
	 */
	public void SetBottomMenu(String text,int pos) {
		if(mBottomTextView != null) {
			mBottomTextView.setText(text);
		}	
		if(mBottomMenuField != null) {
			mBottomMenuField.setTag(pos);
		}
	}
	
	/**
	 * Toggles only when the requested state differs from the current one; offsets are in pixels
	 * relative to the anchor's bottom-left corner.
	 */
	public void ShowWidgetAsDropDown(boolean show,int xoff,int yoff) {
		if(mPopupWindow != null) {
			if(show == true && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(parentView,xoff,yoff);
			}
			else if(show == false && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();	
			}
		}
	}
	public void ShowWidgetAsDropDown(boolean show) {
		if(mPopupWindow != null) {
			if(show == true && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(parentView);
			}
			else if(show == false && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();	
			}
		}
	}
	
	/**
	 * Places the popup in the anchor's window at the given gravity and offsets, without first
	 * checking whether it is already showing.
	 */
	public void ShowWidgetAtLocation(int granity,int x,int y) {
		if(mPopupWindow != null) {
			mPopupWindow.showAtLocation(parentView, granity, x, y);
		}
	}
	/**
	 * 获取是否显示
	 */
	public boolean isShowing() {
		return mPopupWindow == null?false:mPopupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		// Forwards only clicks from the three rows, the only views registered with this handler,
		// so the default branch is not reached by code here.
		switch (v.getId()) {
		case R.id.popup_trends_menu_top_field:
		case R.id.popup_trends_menu_middel_field:
		case R.id.popup_trends_menu_bottom_field:
			if(mListener != null)
				mListener.onClick(v);
			// Hides after notifying, so the popup is still showing while the caller's listener
			// runs.
			ShowWidgetAsDropDown(false);
			break;

		default:
			break;
		}
	}
}
