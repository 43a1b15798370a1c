/*
 * Dialog base class whose constructor applies the customDialog style, anchors the window to the
 * screen bottom and sets the anim_menu_bottombar window animations. mContext keeps the
 * constructor's context for subclasses.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.soltelor.app.R;

/**
 * 底部弹出对话框的基类：customDialog 样式，贴屏幕底部，带底栏进出动画。
 * 子类在 onCreate 里 setContentView 并设置宽高，用 mContext 打开界面、发广播。
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_menu_bottombar);
    }
}
