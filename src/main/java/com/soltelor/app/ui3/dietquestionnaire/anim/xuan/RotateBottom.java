/*
 * Entrance effect: the view tips around its horizontal axis from edge-on (90 degrees) to flat
 * while rising 300 pixels into place, and fades in over 1.5 times mDuration.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "rotationX", new float[] { 90, 0 }).setDuration(
				mDuration),
				ObjectAnimator.ofFloat(view, "translationY", new float[] { 300, 0 }).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, 1 }).setDuration(
						mDuration * 3 / 2)

		);

	}

}
