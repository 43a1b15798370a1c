/*
 * Builds a full-width popup of share buttons when constructed, then lets the caller show it below
 * an anchor view or at a window position. The constructor stores the context, anchor and click
 * listener, inflates the layout, and wires each button it finds to that same listener, so the
 * caller tells the buttons apart by the clicked view's id. The popup is created once per instance.
 * The show and query methods only act on it, and they return false or 0 while it does not exist.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.soltelor.app.R;

public class PopupShareMenu 
{
	/**
	 * The single popup built by the constructor; every public method checks it for null before
	 * touching it.
	 */
	protected PopupWindow          		mPopupWindow = null;
	protected Context              		context      = null;
	protected View                 		parentView   = null;
	/**
	 * Shared by all five buttons, including cancel. No code here closes the popup on a button
	 * click, so the listener has to call ShowWidgetAsDropDown(false) to hide it.
	 */
	protected View.OnClickListener      mListener    = null;


	public PopupShareMenu(Context context,View parent,View.OnClickListener listener) 
	{	
		this.context = context;	
		this.parentView = parent;
		this.mListener = listener;
		
		// Runs inside the constructor, so the popup is ready before any show call can be made.
		ShowPopupWindow(R.layout.custom_btn_dialog_layout_share_to_other_platform_style);
	}

	protected class PopDissmisListener implements PopupWindow.OnDismissListener 
	{
		@Override
		public void onDismiss() {

		}
	}
	private void ShowPopupWindow(int resId) {
		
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
		    
		 // findViewById returns null for an id the layout lacks; the checks below leave such a
		 // button unwired instead of failing.
		 Button mWeiXinFriendBtn   = (Button)contentView.findViewById(R.id.share_to_weixin_friend_btn);
		 Button mWeiXinFriendsBtn  = (Button)contentView.findViewById(R.id.share_to_weixin_friends_btn);
		 Button mSinnaWeiboBtn     = (Button)contentView.findViewById(R.id.share_to_sinna_weibo_btn);
		 Button mTenxunWeibo       = (Button)contentView.findViewById(R.id.share_to_tengxun_weibo_btn);
		 Button mCancelBtn         = (Button)contentView.findViewById(R.id.share_cancel_btn);
		    
		 if(mWeiXinFriendBtn != null ) mWeiXinFriendBtn.setOnClickListener(mListener);
		 if(mWeiXinFriendsBtn != null) mWeiXinFriendsBtn.setOnClickListener(mListener);
		 if(mSinnaWeiboBtn != null   ) mSinnaWeiboBtn.setOnClickListener(mListener);
		 if(mTenxunWeibo != null     ) mTenxunWeibo.setOnClickListener(mListener);
		 if(mCancelBtn != null       ) mCancelBtn.setOnClickListener(mListener);
	          
		// Generate a popupWindow instance
		mPopupWindow = new PopupWindow(contentView, 
        		   LayoutParams.MATCH_PARENT, 
        		   LayoutParams.WRAP_CONTENT);
		 
		// Focusable plus outside-touchable, together with the background drawable set below, lets
		// PopupWindow close on a touch outside its bounds or on the back key.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	    
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
			     BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}
	
	public void ShowWidgetAsDropDown(boolean show,int xoff,int yoff) 
	{
		if(mPopupWindow != null) 
		{
			// Acts only when the requested state differs from the current one: show=true while
			// already showing does nothing, and so does show=false while hidden.
			if(show == true && !mPopupWindow.isShowing()) 
			{
				mPopupWindow.showAsDropDown(parentView,xoff,yoff);
			}
			else if(show == false && mPopupWindow.isShowing()) 
			{
				mPopupWindow.dismiss();	
			}
		}
	}
	public void ShowWidgetAsDropDown(boolean show) 
	{
		if(mPopupWindow != null) 
		{
			if(show == true && !mPopupWindow.isShowing()) 
			{
				mPopupWindow.showAsDropDown(parentView);
			}
			else if(show == false && mPopupWindow.isShowing()) 
			{
				mPopupWindow.dismiss();	
			}
		}
	}
	
	/**
	 * No isShowing check here; gravity, x and y go straight to showAtLocation, placed in the
	 * parent view's window.
	 */
	public void ShowWidgetAtLocation(int gravity,int x,int y) 
	{
		if(mPopupWindow != null) {
			mPopupWindow.showAtLocation(parentView, gravity, x, y);
		}
	}
	/**
	 * 获取是否显示
	 */
	public boolean isShowing() {
		return mPopupWindow == null?false:mPopupWindow.isShowing();
	}
	/**
	 * 获取测量后的高度
	 */
	public int getMesaureHeight() {
		// PopupWindow.getHeight returns the height it was created with, here WRAP_CONTENT (-2), so
		// 0 only means no popup exists; the width method below likewise gives MATCH_PARENT (-1).
		return mPopupWindow == null?0:mPopupWindow.getHeight();
	}
	/**
	 * 获取测量后的宽度
	 */
	public int getMesaureWidth() {
		return mPopupWindow == null?0:mPopupWindow.getWidth();
	}
}
