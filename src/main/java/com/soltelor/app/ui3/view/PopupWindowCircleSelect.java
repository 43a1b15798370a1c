/*
 * Shows a popup of four radio buttons below an anchor and forwards their checked-state changes to
 * one caller-supplied listener. The constructor inflates the layout and binds the listener.
 * showPopupWindow toggles the window, and checking a button does not close it here.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.soltelor.app.R;

public class PopupWindowCircleSelect {

    private PopupWindow mPopupWindow;
    private View mAnchorView;
    /**
     * Shared by all four buttons; OnCheckedChangeListener fires on every state change, unchecking
     * included, so the listener should test isChecked as well as the view id.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public PopupWindowCircleSelect(Context context, View anchor, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.popup_circle_select, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        // The background bitmap is decoded from a resource on each construction. Having a
        // background is also what lets outside touches dismiss the window on older releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
        mPopupWindow.setFocusable(true);
        mAnchorView = anchor;
        mOnCheckedChangeListener = onCheckedChangeListener;

        initView(view);
    }

    private void initView(View view) {

        RadioButton diaryBtn = (RadioButton) view.findViewById(R.id.popup_circle_diary);
        diaryBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        RadioButton askBtn = (RadioButton) view.findViewById(R.id.popup_circle_ask);
        askBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        RadioButton methodBtn = (RadioButton) view.findViewById(R.id.popup_circle_method);
        methodBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        RadioButton lifeBtn = (RadioButton) view.findViewById(R.id.popup_circle_life);
        lifeBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);


    }

    /**
     * A hidden window drops down under the anchor at the default offset, and a showing one is
     * dismissed.
     */
    public void showPopupWindow() {

        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {

                mPopupWindow.showAsDropDown(mAnchorView);
            } else {

                mPopupWindow.dismiss();
            }
        }
    }


}
