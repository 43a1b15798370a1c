/*
 * Builds a fixed-width popup from popup_attention_layout as soon as it is constructed. The popup
 * has four touch areas, and a tap on any of them is handed to the caller's listener before the
 * popup closes itself. The show methods anchor the popup to parentView, either as a drop-down or
 * at a given screen position.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soltelor.app.R;

public class PopupAttentionMenu implements View.OnClickListener
{  
    protected PopupWindow mPopupWindow = null;
    protected Context context = null;
    protected View parentView = null;
    protected View.OnClickListener mListener = null;
    
    /**
     * The popup window is created here, so every show method and getMeasureWidth can be used right
     * after construction.
     */
    public PopupAttentionMenu(Context context, View parentView, View.OnClickListener listener)
    {  
        this.context = context;
        this.parentView = parentView;
        mListener = listener;
        this.ShowPopupWindow(R.layout.popup_attention_layout);
    }  
    
    private void ShowPopupWindow(int resId)
    {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        
        View view = null;
        
        try {
            view = mLayoutInflater.inflate(resId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each of the four areas is looked up separately, and a missing one is skipped, so the
        // layout may leave some of them out.
        LinearLayout touchField1 = (LinearLayout) view.findViewById(R.id.popup_attention_comm_att_field);
        LinearLayout touchField2 = (LinearLayout) view.findViewById(R.id.popup_attention_focus_att_field);
        LinearLayout touchField3 = (LinearLayout) view.findViewById(R.id.popup_attention_cancel_field);
        LinearLayout touchField4 = (LinearLayout) view.findViewById(R.id.popup_attention_sure_field);
        
        if(touchField1 != null) {
            // Clicks go to this class rather than straight to mListener, so onClick can close the
            // popup after forwarding.
            touchField1.setOnClickListener(this);
            touchField1.setFocusableInTouchMode(true);
        }
        if(touchField2 != null) {
            touchField2.setOnClickListener(this);
            touchField2.setFocusableInTouchMode(true);
        }
        if(touchField3 != null) {
            touchField3.setOnClickListener(this);
            touchField3.setFocusableInTouchMode(true);
        }
        if(touchField4 != null) {
            touchField4.setOnClickListener(this);
            touchField4.setFocusableInTouchMode(true);
        }
        
        // The width comes from the popup_window_attention_width dimension and the height wraps the
        // content.
        mPopupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popup_window_attention_width), LayoutParams.WRAP_CONTENT);  
        
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);  
        mPopupWindow.setOutsideTouchable(false);  
        
        // On SDK versions above 4 the background is the transport_bg bitmap built with the app
        // resources; otherwise it is an empty BitmapDrawable.
        if(Build.VERSION.SDK_INT > 4) {
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
        } else {
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
        }
        
        mPopupWindow.setOnDismissListener(new PopDissmisListener());
    }
    
    /**
     * This toggles only when needed: it shows if asked and hidden, dismisses if asked to hide and
     * showing, and does nothing otherwise.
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
    
    /**
     * Unlike the drop-down variants, this does not check isShowing first.
     */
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
     * The dismiss listener has an empty body, so closing the popup triggers no extra work.
     */
    protected class PopDissmisListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
        }  
          
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.popup_attention_comm_att_field:
        case R.id.popup_attention_focus_att_field:
        case R.id.popup_attention_cancel_field:
        case R.id.popup_attention_sure_field:
            // The listener is called before the dismiss, so it receives the tapped view while the
            // popup is still on screen.
            if(mListener != null) {
                mListener.onClick(v);
            }
            this.ShowWidgetAsDropDown(false);
            break;
        }
    }
    
    public int getMeasureWidth() {
        // This returns the width given at construction (the dimension value), not a measured
        // layout width.
        return this.mPopupWindow.getWidth();
    }
    
}
