/*
 * Gives all three AnimationListener callbacks empty bodies, so an anonymous subclass overrides
 * only the callbacks it needs.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.view.animation.Animation;

/**
 * 空实现的动画监听，页面只需覆盖关心的回调（多为 onAnimationEnd）。
 */
public class MyAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
