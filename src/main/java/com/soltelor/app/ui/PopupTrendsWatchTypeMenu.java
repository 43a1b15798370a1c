/*
 * Presents six type filters in a full-width popup built during construction, and forwards any tap
 * on a filter to the caller's listener before hiding itself. Each filter has a row and an icon,
 * and both are registered with this object's onClick. The caller can therefore receive either view
 * and must tell them apart by id. The show methods toggle the popup below the anchor or place it
 * at a window position, and isShowing reports false while no popup exists.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soltelor.app.R;

/**
 * Handles clicks itself so that every filter tap can close the popup after notifying the caller.
 */
public class PopupTrendsWatchTypeMenu implements View.OnClickListener{
	protected PopupWindow          		mPopupWindow      = null;
	protected Context              		context           = null;
	protected View                 		parentView        = null;
	protected View.OnClickListener      mListener         = null;
	public PopupTrendsWatchTypeMenu(Context context,View parent,int selPos,View.OnClickListener listener) 
	{	
		this.context = context;	
		this.parentView = parent;
		this.mListener = listener;
		
		// Builds the popup immediately, so the show methods work right after construction.
		ShowPopupWindow(R.layout.popup_trends_watchtype_menu_layout,selPos);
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
		// The popup is created and configured before the filter views are wired, so it already
		// exists when any of their clicks arrives.
		mPopupWindow = new PopupWindow(contentView, 
	        		   ViewGroup.LayoutParams.MATCH_PARENT, 
	        		   ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
	    
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
			     BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
		
		// The row and its icon are registered separately. An icon tap is taken by the icon and
		// reaches the caller with the icon's id; for example, tapping the sports icon delivers
		// R.id.iv_trends_watch_sports, not R.id.ll_trends_watch_sports.
		LinearLayout llSports = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_sports);
		ImageView ivSports = (ImageView) contentView.findViewById(R.id.iv_trends_watch_sports);
		// No null checks here, so each of these twelve ids has to be present in the layout.
		llSports.setOnClickListener(this);
		ivSports.setOnClickListener(this);
		
		LinearLayout llFood = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_food);
		ImageView ivFood = (ImageView) contentView.findViewById(R.id.iv_trends_watch_food);
		llFood.setOnClickListener(this);
		ivFood.setOnClickListener(this);
		
		LinearLayout llAll = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_all);
		ImageView ivAll = (ImageView) contentView.findViewById(R.id.iv_trends_watch_all);
		llAll.setOnClickListener(this);
		ivAll.setOnClickListener(this);
		
		LinearLayout llBody = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_body);
		ImageView ivBody = (ImageView) contentView.findViewById(R.id.iv_trends_watch_body);
		llBody.setOnClickListener(this);
		ivBody.setOnClickListener(this);
		
		LinearLayout llMyFeel = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_myfeel);
		ImageView ivMyfeel = (ImageView) contentView.findViewById(R.id.iv_trends_watch_myfeel);
		llMyFeel.setOnClickListener(this);
		ivMyfeel.setOnClickListener(this);
		
		LinearLayout llWeight = (LinearLayout) contentView.findViewById(R.id.ll_trends_watch_weight);
		ImageView ivWeight = (ImageView) contentView.findViewById(R.id.iv_trends_watch_weight);
		llWeight.setOnClickListener(this);
		ivWeight.setOnClickListener(this);
	}
	    /**
	     * Shows the popup below the anchor with pixel offsets only when it is hidden, and
	     * dismisses it only when it is showing.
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
	
	public void ShowWidgetAtLocation(int gravity,int x,int y) {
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
	@Override
	public void onClick(View v) {
		// No id filter: every view wired in ShowPopupWindow counts as a choice, and the popup
		// closes after the callback returns.
		if(mListener != null)
			mListener.onClick(v);
		ShowWidgetAsDropDown(false);
	}
}
