/*
 * Entrance effect that spins the view three full turns back to 0 degrees while it grows from a
 * tenth of its size to full size over mDuration, and fades it in over mDuration * 3 / 2.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "rotation", new float[] { 1080, 720, 360, 0 }).setDuration(
				mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { 0, 1 }).setDuration(
						mDuration * 3 / 2),
				ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.1f, 0.5f, 1 }).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.1f, 0.5f, 1 }).setDuration(
						mDuration)

		);

	}

}
