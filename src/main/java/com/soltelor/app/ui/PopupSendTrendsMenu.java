/*
 * A no-title dialog that offers six kinds of trend to send, each reachable through its row and its
 * icon. The body and food entries open their own sub-menus over this dialog, which stays open. Any
 * other entry is passed to the caller's listener, and the dialog then closes. The two sub-menus
 * are built once in the constructor, anchored to this dialog's decor view, and given this dialog
 * as their click listener.
 */
package com.soltelor.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltelor.app.R;

public class PopupSendTrendsMenu extends Dialog implements View.OnClickListener
{  
    protected Context context = null;
    protected View parentView = null;
    protected View.OnClickListener mListener = null;
    private PopupTrendsSendBodyMenu popupSendBody = null;
    private PopupTrendsSendFoodMenu popupSendFood = null;
    
    /**
     * The content view must be set before the findViewById calls below, since they search the
     * dialog's own layout.
     */
    public PopupSendTrendsMenu(Context context, View parentView, int pos, View.OnClickListener listener)
    {
    	super(context);
        this.context = context;
        this.parentView = parentView;
        mListener = listener;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.popup_trends_send_menu_layout);
        
        // The row and its icon share this class as their listener, so onClick treats a tap on
        // either one as the same choice.
        LinearLayout llSendOthers = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_others);
		ImageView ivSendOthers = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_others);
		llSendOthers.setOnClickListener(this);
		ivSendOthers.setOnClickListener(this);
		
		LinearLayout llSendSports = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_sports);
		ImageView ivSendSports = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_sports);
		llSendSports.setOnClickListener(this);
		ivSendSports.setOnClickListener(this);
		
		LinearLayout llSendMyfeel = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_myfeel);
		ImageView ivSendMyfeel = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_myfeel);
		llSendMyfeel.setOnClickListener(this);
		ivSendMyfeel.setOnClickListener(this);
		
		LinearLayout llSendBody = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_body);
		ImageView ivSendBody = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_body);
		llSendBody.setOnClickListener(this);
		ivSendBody.setOnClickListener(this);
		
		LinearLayout llSendFood = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_food);
		ImageView ivSendFood = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_food);
		llSendFood.setOnClickListener(this);
		ivSendFood.setOnClickListener(this);
		
		LinearLayout llSendWeight = (LinearLayout) PopupSendTrendsMenu.this.findViewById(R.id.ll_trends_send_weight);
		ImageView ivSendWeight = (ImageView) PopupSendTrendsMenu.this.findViewById(R.id.iv_trends_send_weight);
		llSendWeight.setOnClickListener(this);
		ivSendWeight.setOnClickListener(this);
		
		// The sub-menus get this dialog as listener, so clicks they pass on arrive in onClick here
		// and follow its rules.
		popupSendBody = new PopupTrendsSendBodyMenu(this.context, PopupSendTrendsMenu.this.getWindow().getDecorView(), this);
		popupSendFood = new PopupTrendsSendFoodMenu(this.context, PopupSendTrendsMenu.this.getWindow().getDecorView(), this);
    }  
     
    /**
     * The window is always centered at full screen width, whatever gravity and position are
     * passed.
     */
    public void ShowWidgetAtLocation(int gravity, int xpos, int ypos)
    {
    	Window window = PopupSendTrendsMenu.this.getWindow(); 
    	window.setGravity(Gravity.CENTER);
    	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		show();
    }
    
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ll_trends_send_body || v.getId() == R.id.iv_trends_send_body){
			if (popupSendBody != null) {
				// Each tap hands the layout to ShowPopupWindow again before showing the sub-menu
				// at the center, and this dialog is not dismissed.
				popupSendBody.ShowPopupWindow(R.layout.trends_sendbody_selectmenu);
				popupSendBody.ShowWidgetAtLocation(Gravity.CENTER, 0, 0);
			}
		}else if(v.getId() == R.id.ll_trends_send_food || v.getId() == R.id.iv_trends_send_food){
			if (popupSendFood != null) {
				popupSendFood.ShowPopupWindow(R.layout.trends_sendfood_selectmenu);
				popupSendFood.ShowWidgetAtLocation(Gravity.CENTER, 0, 0);
			}
		} else {
			// The dialog closes only when a listener exists; with a null listener, the other
			// entries leave it open.
			if (mListener != null) {
				mListener.onClick(v);
				this.dismiss();
			}
		}
	}
}
