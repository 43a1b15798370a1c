/*
 * Builds a dropdown popup from a menu layout with three text entries that all report to the same
 * caller-supplied click listener, which tells them apart by view id. The window is created once in
 * the constructor. showPopupWindow toggles it under the anchor and logs which branch ran.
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
import com.lidroid.xutils.util.LogUtils;

public class PopupWindowCircleMenu {

    private PopupWindow mPopupWindow;
    private View mAnchorView;
    private View.OnClickListener mOnClickListener;

    public PopupWindowCircleMenu(Context context, View anchor, View.OnClickListener onClickListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.popup_circle_menu, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A drawable background, even an empty PaintDrawable, is needed for outside touches to
        // dismiss the window on older platform releases.
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mAnchorView = anchor;
        mOnClickListener = onClickListener;

        initView(view);
    }

    private void initView(View view) {

        TextView commentNew = (TextView) view.findViewById(R.id.popup_comment_new);
        // The popup does not dismiss itself on a click, so the caller's listener must close it,
        // for example by calling showPopupWindow again while it is showing.
        commentNew.setOnClickListener(mOnClickListener);
        TextView topicNew = (TextView) view.findViewById(R.id.popup_topic_new);
        topicNew.setOnClickListener(mOnClickListener);
        TextView topicEssence = (TextView) view.findViewById(R.id.popup_topic_essence);
        topicEssence.setOnClickListener(mOnClickListener);


    }

    public void showPopupWindow() {

        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                LogUtils.d("show");
                mPopupWindow.showAsDropDown(mAnchorView);
            } else {
                LogUtils.d("dismiss");
                mPopupWindow.dismiss();
            }
        }
    }


}
