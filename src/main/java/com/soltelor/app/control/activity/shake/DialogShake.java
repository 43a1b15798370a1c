/*
 * Shows a centered, wrap-content dialog from the dialog_shake layout, and the count passed to the
 * constructor decides which buttons it offers. The constructor only stores the count. onCreate
 * inflates the layout, and initView then finds the views and picks the visible buttons. The views
 * are reached through public fields and getters, which stay null until onCreate has run, so a
 * caller must call show() before setting text or listeners.
 */
package com.soltelor.app.control.activity.shake;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;

public class DialogShake extends Dialog {

    private Context mContext;
    /**
     * Only compared with zero in initView; any non-zero value, including a negative one, gives the
     * share and record layout.
     */
    private int mNumber;
    public TextView tv_shake_content;
    public ImageView dialog_shake_close;
    public Button btn_shake_share, btn_shake_record, btn_shake_record_one;

    public DialogShake(Context context, int number) {
        super(context, R.style.custom_dialog);
        this.mContext = context;
        this.mNumber = number;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shake);
        // Must follow setContentView, because findViewById can only find views once the layout is
        // inflated.
        initView();

        setCanceledOnTouchOutside(false);// 在外面点击不会取消
        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 窗口对齐方式
        Window window = getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);// 竖向居中
        // 窗口动画的设置
        window.setWindowAnimations(R.style.anim_menu_bottombar);

    }


    private void initView() {
        tv_shake_content = (TextView) findViewById(R.id.tv_shake_content);
        dialog_shake_close = (ImageView) findViewById(R.id.dialog_shake_close);
        btn_shake_share = (Button) findViewById(R.id.btn_shake_share);
        btn_shake_record = (Button) findViewById(R.id.btn_shake_record);
        btn_shake_record_one = (Button) findViewById(R.id.btn_shake_record_one);

        // A count of 0 leaves only the single record button visible. INVISIBLE rather than GONE
        // keeps the hidden buttons' space in the layout.
        if (mNumber == 0) {
            btn_shake_record_one.setVisibility(View.VISIBLE);
            btn_shake_record.setVisibility(View.INVISIBLE);
            btn_shake_share.setVisibility(View.INVISIBLE);
        } else {
            btn_shake_record_one.setVisibility(View.INVISIBLE);
            btn_shake_record.setVisibility(View.VISIBLE);
            btn_shake_share.setVisibility(View.VISIBLE);
        }

    }


    public TextView getTv_shake_content() {
        return tv_shake_content;
    }

    public ImageView getDialog_shake_close() {
        return dialog_shake_close;
    }

    public Button getBtn_shake_share() {
        return btn_shake_share;
    }

    public Button getBtn_shake_record() {
        return btn_shake_record;
    }

    public Button getBtn_shake_record_one() {
        return btn_shake_record_one;
    }


}
