/*
 * Builds a dialog whose content is a white vertical column holding a title row, a message row and
 * a frame for one custom view, and plays an entrance animation on that column whenever the dialog
 * is shown. The with… setters only record text, effect and duration. Nothing moves until the
 * platform calls onShow, which falls back to the Slit effect when none was chosen and hands the
 * column to that effect's animator. Every setter returns this, so the calls can be chained before
 * show().
 */
package com.soltelor.app.ui3.dietquestionnaire.anim;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.BaseEffects;

/**
 * 带入场动画的对话框：标题、消息和一块自定义内容，弹出时按 withEffect 指定的效果播放 withDuration 毫秒。
 * 标题或消息为 null 时不显示该行。getInstance 每次返回一个新对话框，调用方自己保存并复用。
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {

	/**
	 * Null until withEffect is called; onShow then replaces null with Slit, and that choice stays
	 * for later shows.
	 */
	private Effectstype type = null;
	/**
	 * -1 leaves the animator's own duration. Any other value goes through Math.abs, so -300 plays
	 * for 300 ms.
	 */
	private int mDuration = -1;

	private LinearLayout mLinearLayoutView;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mFrameLayoutCustomView;

	public NiftyDialogBuilder(Context context) {
		super(context);
		init(context);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 12 dp converted to pixels; at density 2.0 this is 24 px, used as side padding and halved
		// to 12 px between the title and the message.
		int pad = (int) (12 * density);

		mLinearLayoutView = new LinearLayout(context);
		mLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
		mLinearLayoutView.setBackgroundColor(Color.WHITE);

		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(Color.parseColor("#333333"));
		mTitle.setPadding(pad, pad, pad, pad / 2);
		// Hidden until withTitle receives non-null text.
		mTitle.setVisibility(View.GONE);
		mLinearLayoutView.addView(mTitle);

		mMessage = new TextView(context);
		mMessage.setTextColor(Color.parseColor("#666666"));
		mMessage.setPadding(pad, pad / 2, pad, pad);
		mMessage.setVisibility(View.GONE);
		mLinearLayoutView.addView(mMessage);

		mFrameLayoutCustomView = new FrameLayout(context);
		mLinearLayoutView.addView(mFrameLayoutCustomView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mLinearLayoutView);
		// Transparent window background, so only the white column is painted rather than the
		// theme's window background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog listens to its own show event, and that is where the animation starts.
		setOnShowListener(this);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		// Visibility follows the argument, so passing null hides the row again even after earlier
		// text.
		toggleView(mTitle, title);
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		toggleView(mMessage, msg);
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Keeps at most one custom child by emptying the frame first. The view is also detached
		// from any current parent, because a view that already has a parent cannot be added again.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mFrameLayoutCustomView.addView(view);
		return this;
	}

	private void toggleView(View view, Object obj) {
		view.setVisibility(obj == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		mLinearLayoutView.setVisibility(View.VISIBLE);
		// Choosing the default here rather than in init lets withEffect be called at any point
		// before show.
		if (type == null) {
			type = Effectstype.Slit;
		}
		start(type);
	}

	private void start(Effectstype type) {
		BaseEffects animator = type.getAnimator();
		// -1 means the animator keeps whatever duration it already had.
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mLinearLayoutView);
	}
}
