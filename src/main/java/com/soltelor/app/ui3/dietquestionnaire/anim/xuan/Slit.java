/*
 * Entrance effect: the view swings from edge-on to facing forward while growing from nothing to
 * full size and fading in through four alpha steps.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Keyframes are spaced evenly, so with five values each step takes a quarter of mDuration:
		// rotation holds at 88 degrees through the second quarter and scale holds at 0.9 through
		// the third.
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "rotationY", new float[] { 90, 88, 88, 45, 0 }).setDuration(
				mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, .4f, .8f, 1 }).setDuration(
						mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0, .5f, .9f, .9f, 1 })
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0, .5f, .9f, .9f, 1 })
						.setDuration(mDuration)

		);

	}

}
