/*
 * Inflates a small menu layout into a focusable popup and attaches one caller-supplied click
 * listener to all four of its text entries, so the caller tells the entries apart by view id. The
 * constructor prepares the window once, and showPopupWindow then toggles it below the anchor view
 * on each call.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;

public class PopupWindowCircleDetailMenu {

    private PopupWindow mPopupWindow;
    private View mAnchorView;
    private View.OnClickListener mOnClickListener;

    public PopupWindowCircleDetailMenu(Context context, View anchor, View.OnClickListener onClickListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.popup_circle_detail_menu, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets outside touches dismiss a PopupWindow on older
        // platform releases.
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mAnchorView = anchor;
        mOnClickListener = onClickListener;

        initView(view);
    }

    private void initView(View view) {

        TextView all = (TextView) view.findViewById(R.id.popup_all);
        all.setOnClickListener(mOnClickListener);
        TextView hostOnly = (TextView) view.findViewById(R.id.popup_host_only);
        hostOnly.setOnClickListener(mOnClickListener);
        TextView commentNew = (TextView) view.findViewById(R.id.popup_comment_new);
        commentNew.setOnClickListener(mOnClickListener);
        TextView picOnly = (TextView) view.findViewById(R.id.popup_pic_only);
        picOnly.setOnClickListener(mOnClickListener);


    }

    /**
     * Shows the menu below the anchor when it is hidden and dismisses it when it is already
     * showing, so repeated calls alternate.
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
