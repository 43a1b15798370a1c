/*
 * Two-button confirmation dialog. The title and button labels given to the constructor are stored
 * and applied to the views in onCreate. Each button calls the optional observer's onClickLeft or
 * onClickRight and then dismisses.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.soltelor.app.R;

/**
 * 自定义一个弹框
 */
public class CustomDialog extends Dialog implements OnClickListener {
	private TextView mTitle = null;
	private TextView tvLeftBtn = null;
	private TextView tvRightBtn = null;
	private ICustomDialogCallBack mObserver = null;
    /**
     * Held until onCreate, because the views do not exist when the dialog is constructed.
     */
    private String title, left, right;

	/**
	 * Private, so callers have to supply the title, labels and observer.
	 */
	private CustomDialog(Context context) {
		super(context);
	}

	/**
	 * 自定义左右两个btn的dialog
	 * 
	 * @param context
	 * @param title
	 * @param left
	 * @param right
	 * @param observer
	 */
	public CustomDialog(Context context, String title, String left, String right,
							 ICustomDialogCallBack observer) {
		super(context, R.style.custom_dialog);
        this.title = title;
        this.left = left;
        this.right = right;
		mObserver = observer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_dialog);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeftBtn = (TextView) findViewById(R.id.tvLeftBtn);
        tvRightBtn = (TextView) findViewById(R.id.tvRightBtn);
		tvLeftBtn.setOnClickListener(this);
		tvRightBtn.setOnClickListener(this);
        mTitle.setText(title);
		tvLeftBtn.setText(left);
		tvRightBtn.setText(right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeftBtn:
            // The observer may be null, in which case the dialog just closes.
            if (mObserver!=null) mObserver.onClickLeft();
			dismiss();
			break;

		case R.id.tvRightBtn:
            if (mObserver!=null) mObserver.onClickRight();
			dismiss();
			break;
			default:
			break;
		}
	}

	/**
	 * Exactly one of these methods runs for each button press, before the dialog is dismissed.
	 */
	public interface ICustomDialogCallBack {
		void onClickLeft();
        void onClickRight();
	}
}
