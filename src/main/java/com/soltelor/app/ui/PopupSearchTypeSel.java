/*
 * Wraps a full-width popup with two search-type areas, whose clicks go straight to the caller's
 * listener. The constructor only stores its arguments. setPopupWindow must be called with a layout
 * before the popup exists, and until then the show, dismiss and size methods do nothing or return
 * 0. Because taps bypass this class, closing the popup after a choice is left to the caller
 * through dismiss or ShowWidgetAsDropDown(false).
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

public class PopupSearchTypeSel
{  
    protected PopupWindow mPopupWindow = null;
    protected Context context = null;
    protected View parentView = null;
    protected View.OnClickListener mListener = null;
    
    public PopupSearchTypeSel(Context context, View parentView, View.OnClickListener listener)
    {  
        this.context = context;
        this.parentView = parentView;
        mListener = listener;
    }  
    
    /**
     * Each call inflates the layout again and replaces mPopupWindow; an earlier window is not
     * dismissed here.
     */
    public void setPopupWindow(int resId)
    {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        
        try {
            view = mLayoutInflater.inflate(resId, null);
        } catch (Exception e) {
            
        }
        // The two areas are optional in the layout; a missing one simply gets no listener.
        LinearLayout touchField1 = (LinearLayout) view.findViewById(R.id.ll_search_type_trends);
        LinearLayout touchField2 = (LinearLayout) view.findViewById(R.id.ll_search_type_food);
        
        if(touchField1 != null) {
            touchField1.setOnClickListener(mListener);
        }
        if(touchField2 != null) {
            touchField2.setOnClickListener(mListener);
        }
        
        // The popup is full width, and outside touches are enabled, so a tap outside can close it.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
        
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);  
        mPopupWindow.setOutsideTouchable(true);  
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));  
        
        mPopupWindow.setOnDismissListener(new PopDissmisListener());
    }
    
    public void dismiss() {
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * This shows only when hidden and dismisses only when showing, so a repeated call in the same
     * state does nothing.
     */
    public void ShowWidgetAsDropDown(boolean show, int xOffset, int yOffset) {
        if(mPopupWindow != null) {
            if(show && !mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(parentView, xOffset, yOffset);
            } else if(!show && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }
    
    public void ShowWidgetAsDropDown(boolean show) {
        if(mPopupWindow != null) {
            if(show && !mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(parentView);
            } else if(!show && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }
    
    public void ShowWidgetAtLocation(int gravity, int xpos, int ypos){
        if(mPopupWindow != null){
            mPopupWindow.showAtLocation(parentView, gravity, xpos, ypos);
        }
    }
    
    public boolean isShowing() {
        if(mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        
        return false;
    }
    
    /**
     * These return 0 before setPopupWindow has run. After that they return the layout values
     * passed to the PopupWindow (MATCH_PARENT and WRAP_CONTENT constants), not pixel sizes.
     */
    public int getMesaureHeight() {
        return mPopupWindow != null ? mPopupWindow.getHeight() : 0;
    }
    
    public int getMesaureWidth() {
        return mPopupWindow != null ? mPopupWindow.getWidth() : 0;
    }
    
    protected class PopDissmisListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
        }  
    }
}
