/*
 * Base class for entrance effects. start(view) resets every transform the effects touch, creates a
 * fresh AnimatorSet, lets the subclass fill it in setupAnimation, and then plays it. Because the
 * set is replaced on every start, a subclass must fetch it through getAnimatorSet inside
 * setupAnimation. setDuration must be called before start to affect that run.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * 对话框入场效果的基类：子类在 setupAnimation 里往 getAnimatorSet() 放动画（时长用 mDuration），
 * start(view) 先把控件的变换复位，再播放。
 */
public abstract class BaseEffects {

	private static final long DURATION = 700;

	/**
	 * Subclasses read this when building their animators; it is 700 ms unless setDuration changed
	 * it.
	 */
	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		reset(view);
		mAnimatorSet = new AnimatorSet();
		setupAnimation(view);
		mAnimatorSet.start();
	}

	/** 复位到正常状态：不透明、不旋转、不缩放、不平移，以中心为轴 */
	public void reset(View view) {
		// The pivot comes from the measured size. If the view has not been measured, both values
		// are 0 and rotations and scales turn around the top-left corner.
		ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
		ViewHelper.setAlpha(view, 1);
		ViewHelper.setRotation(view, 0);
		ViewHelper.setRotationX(view, 0);
		ViewHelper.setRotationY(view, 0);
		ViewHelper.setScaleX(view, 1);
		ViewHelper.setScaleY(view, 1);
		ViewHelper.setTranslationX(view, 0);
		ViewHelper.setTranslationY(view, 0);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
