/*
 * Bottom confirmation dialog built in code: a centred prompt and two full-width buttons, both
 * handled by onClick. Either button dismisses the dialog. Only the exit button also finishes the
 * host, and only when the dialog was created with an Activity context; with any other context
 * nothing else closes.
 */
package com.soltelor.app.ui3.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 退出编辑确认：内容有改动时按返回弹出，“放弃”关闭所在的界面（不保存），“取消”留在界面继续编辑。
 */
public class DialogExit extends BaseDialog implements View.OnClickListener {

    private Button btExit;
    private Button btCancel;

    public DialogExit(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = mContext.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, for example 48 px at density 3, used around the column and below the
        // prompt.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView tvTip = new TextView(mContext);
        tvTip.setText("内容尚未保存，确定放弃编辑吗？");
        tvTip.setTextColor(Color.parseColor("#333333"));
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setPadding(0, 0, 0, pad);
        root.addView(tvTip);

        btExit = new Button(mContext);
        btExit.setText("放弃编辑");
        btExit.setTextColor(Color.parseColor("#F03C3C"));
        btExit.setOnClickListener(this);
        root.addView(btExit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        btCancel = new Button(mContext);
        btCancel.setText("继续编辑");
        btCancel.setOnClickListener(this);
        root.addView(btCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // Called after setContentView, so the bottom sheet spans the screen width and wraps its
        // content's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before finish() so the dialog does not outlive its activity's window.
        dismiss();
        if (v == btExit && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
