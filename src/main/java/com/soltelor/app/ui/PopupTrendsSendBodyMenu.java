/*
 * Offers a camera or album choice in a fixed-width popup placed at a chosen window position. The
 * constructor only stores the context, anchor and listener. The caller must call ShowPopupWindow
 * with a layout id before ShowWidgetAtLocation, which does nothing while the popup is null. Both
 * entries report to the caller's listener, and no code here hides the popup on a click.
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

import com.soltelor.app.R;

public class PopupTrendsSendBodyMenu 
{	
	protected PopupWindow          		mPopupWindow      = null;
	protected Context              		context           = null;
	protected View                 		parentView        = null;
	protected View.OnClickListener      mListener         = null;
	
	public PopupTrendsSendBodyMenu(Context context,View parent,View.OnClickListener listener) 
	{	
		this.context = context;	
		this.parentView = parent;
		this.mListener = listener;
	}	
	protected class PopDissmisListener implements PopupWindow.OnDismissListener 
	{
		@Override
		public void onDismiss() {
			
		}	
	}
	
	/**
	 * Each call creates a new PopupWindow and overwrites mPopupWindow, so call it once before
	 * showing the popup.
	 */
	public void ShowPopupWindow(int resId) {
		
		LayoutInflater mLayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View contentView = null;
		try 
		{
			contentView = mLayoutInflater.inflate(resId, null);
	         	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The layout passed in must contain these ids for the entries to respond; if an id is
		// missing, findViewById returns null and that entry stays unwired.
		LinearLayout mCamera = (LinearLayout)contentView .findViewById(R.id.ll_trends_sendbody_camera);
		LinearLayout mAlbum  = (LinearLayout)contentView .findViewById(R.id.ll_trends_sendbody_album);
		
		if(mCamera != null) mCamera.setOnClickListener(mListener);
		if(mAlbum != null) mAlbum.setOnClickListener(mListener);
		
		// Width comes from a dimension resource, converted to pixels, rather than MATCH_PARENT, so
		// getMesaureWidth returns that pixel value while getMesaureHeight returns WRAP_CONTENT
		// (-2).
		mPopupWindow = new PopupWindow(contentView, 
        		context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_width),
        		LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	    
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
			     BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
	}
	
	/**
	 * Does nothing until ShowPopupWindow has run; gravity and x, y are applied in the anchor
	 * view's window.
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
		return mPopupWindow == null?0:mPopupWindow.getHeight();
	}
	/**
	 * 获取测量后的宽度
	 */
	public int getMesaureWidth() {
		return mPopupWindow == null?0:mPopupWindow.getWidth();
	}
}
