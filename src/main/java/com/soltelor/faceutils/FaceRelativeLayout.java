/*
 * A comment input bar that switches between a smiley panel and the soft keyboard. onFinishInflate
 * wires the face button to onClick and a touch on the edit text to hideFaceView, so the three
 * child ids must be present once inflation is done; a missing one only turns off its own part. The
 * panel is filled with a SmileyPicker the first time it opens, and the picker is bound to the edit
 * text that picks go into.
 */
package com.soltelor.faceutils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.smiley.SmileyPicker;

/**
 * 带表情选择的评论输入栏（布局 custom_facerelativelayout 等的根或其中一块）。
 * 里面要有：输入框 R.id.et_sendmessage、表情按钮 R.id.btn_face、表情面板容器 R.id.ll_facechoose。
 * 点表情按钮在“表情面板”和“软键盘”之间切换，面板里放一个 SmileyPicker，点表情插入输入框；
 * 点输入框时收起面板。hideFaceView() 收起面板并返回面板原来是否开着（供返回键使用）。
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private EditText et_sendmessage;
    private View view;
    private SmileyPicker smileyPicker;

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        view = findViewById(R.id.ll_facechoose);
        View btnFace = findViewById(R.id.btn_face);
        if (btnFace != null) {
            btnFace.setOnClickListener(this);
        }
        if (et_sendmessage != null) {
            et_sendmessage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideFaceView();
                    // Returning false lets the edit text still handle the touch normally after the
                    // panel is hidden.
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_face && view != null) {
            // If the panel is visible, it is hidden and the keyboard comes back. If it is hidden,
            // the picker is built when needed, the keyboard is hidden, and then the panel is
            // shown.
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                showKeyboard();
            } else {
                initFaceView();
                hideKeyboard();
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 第一次打开面板时放入表情网格 */
    private void initFaceView() {
        // Runs once, since a non-null picker has already been added. A panel container that is not
        // a ViewGroup cannot host the picker, so none is built.
        if (smileyPicker != null || !(view instanceof ViewGroup)) {
            return;
        }
        smileyPicker = new SmileyPicker(context);
        // When the context is not an Activity, the picker gets null for the activity and show() is
        // skipped.
        smileyPicker.setEditText(context instanceof Activity ? (Activity) context : null, et_sendmessage);
        ((ViewGroup) view).addView(smileyPicker, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (context instanceof Activity) {
            smileyPicker.show((Activity) context, false);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et_sendmessage != null) {
            imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et_sendmessage != null) {
            // Focus is requested first because showSoftInput acts on the focused view.
            et_sendmessage.requestFocus();
            imm.showSoftInput(et_sendmessage, 0);
        }
    }

    /**
     * 隐藏表情面板
     *
     * @return 面板原来开着、这次把它收起时为 true
     */
    public boolean hideFaceView() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
