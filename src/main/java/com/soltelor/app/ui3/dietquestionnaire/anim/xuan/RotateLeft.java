/*
 * Entrance effect: the view turns around its vertical axis from edge-on to facing forward while
 * sliding in from 300 pixels to the left, fading in over 1.5 times mDuration.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "rotationY", new float[] { 90, 0 }).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", new float[] { -300, 0 }).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, 1 }).setDuration(
						mDuration * 3 / 2)

		);

	}

}
