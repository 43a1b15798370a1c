/*
 * Entrance effect: the view shrinks from double size through 1.5x to normal over mDuration while
 * fading in over half again as long, e.g. 400 ms of scaling and 600 ms of fade.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "scaleX", new float[] { 2, 1.5f, 1 })
				.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] { 2, 1.5f, 1 }).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, 1 }).setDuration(
						mDuration * 3 / 2)

		);

	}

}
