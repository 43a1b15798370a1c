/*
 * Shake effect: only the horizontal offset is animated, stepping through the listed values over
 * mDuration and finishing at 0, the view's resting position.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "translationX", new float[] { 0, .1f, -25, .26f, 25, .42f,
				-25, .58f, 25, .74f, -25, .9f, 1, 0 }).setDuration(mDuration)

		);

	}
}
