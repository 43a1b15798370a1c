/*
 * Builds a popup window from the popup_group_notice layout and exposes its notice_content text
 * view so callers can fill in the text. The constructor inflates the layout, wraps it with a soft
 * shadow, gives the window a fully transparent background, and makes it focusable and dismissible
 * by outside touches.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.view.opensourceview.shadowviewhelper.ShadowProperty;
import com.soltelor.app.view.opensourceview.shadowviewhelper.ShadowViewHelper;

/**
 * 群公告弹出框
 */
public class PopupGroupNotice extends PopupWindow {

    public TextView notice_content;
    private Context context;

    public PopupGroupNotice(final Context context, View view) {
        super(context);

        view = View.inflate(context, R.layout.popup_group_notice, null);
        notice_content = (TextView) view.findViewById(R.id.notice_content);


        this.context = context;

        // 设置PopupWindow的View
        this.setContentView(view);

        // 设置阴影和透明背景
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x77000000)
                .setShadowDy(DensityUtil.dip2px(context, 0.5f))
                .setShadowDx(0).setShadowRadius(DensityUtil.dip2px(context, 0.5f)), view);
        // Only the shadowed content should show, so the background drawable is fully transparent
        // rather than absent.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 设置点击窗口外边窗口消失
        this.setFocusable(true);
        this.setOutsideTouchable(true);


    }

    public TextView getNotice_content() {
        return notice_content;
    }
}
