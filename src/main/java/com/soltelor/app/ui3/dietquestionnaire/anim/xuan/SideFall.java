/*
 * Entrance effect: the view shrinks from 2x to 1x while a 25 degree tilt and an 80 pixel offset to
 * the right both unwind to 0 over mDuration; the fade-in runs 1.5 times as long, so the view keeps
 * brightening after it settles.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "scaleX", new float[] { 2, 1.5f, 1 })
				.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] { 2, 1.5f, 1 }).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "rotation", new float[] { 25, 0 })
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", new float[] { 80, 0 })
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, 1 }).setDuration(
						mDuration * 3 / 2)

		);

	}

}
