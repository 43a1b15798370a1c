/*
 * Dialog with the same image and two lines of text as the share check-in dialog, but inflated from
 * dialog_checkin_tip. The constructor stores the image id and texts, and onCreate binds them to
 * the views. Both the close icon and the share button only dismiss it.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;

/**
 * 自定义一个弹框
 */
public class CheckinEggTipDialog extends Dialog implements OnClickListener {
	TextView mSureText;
	private ICustomTipsDialogCallBack3 mObserver = null;
    String mTips1;
    String mTips2;
    int mEggId;
    ImageView ivEgg;
    TextView tvTip1;
    TextView tvTip2;

	/**
	 * Private, so callers have to use the full constructor.
	 */
	private CheckinEggTipDialog(Context context) {
		super(context);
	}

    /**
     * 分享签到
     *
     * @param context
     */
	public CheckinEggTipDialog(Context context, int eggId, String tips1, String tips2,
			ICustomTipsDialogCallBack3 observer) {
		// The values are kept until onCreate binds them, so they cannot be changed after the
		// dialog has been shown once.
		super(context, R.style.custom_dialog);
        mTips1 = tips1;
        mTips2 = tips2;
        mEggId = eggId;
		mObserver = observer;
        // Touches outside do not close it; only the buttons or the back key do.
        this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkin_tip);
        findViewById(R.id.ivClose).setOnClickListener(this);
        ivEgg = (ImageView) findViewById(R.id.ivEgg);
        ivEgg.setImageResource(mEggId);
        tvTip1 = (TextView) findViewById(R.id.tvTip1);
        tvTip1.setText(mTips1);
        tvTip2 = (TextView) findViewById(R.id.tvTip2);
        tvTip2.setText(mTips2);
        Button btShare = (Button) findViewById(R.id.btShare);
        btShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			dismiss();
			break;

		case R.id.btShare:
			// Closes the dialog, the same as the close icon.
			dismiss();
			break;
			default:
			break;
		}
	}

	public interface ICustomTipsDialogCallBack3 {
		void onCustomTipsDialogSureCallBack3();
	}
}
