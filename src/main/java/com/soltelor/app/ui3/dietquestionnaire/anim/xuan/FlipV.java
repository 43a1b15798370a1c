package com.soltelor.app.ui3.dietquestionnaire.anim.xuan;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class FlipV extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// Flips around the X axis from edge-on (-90 degrees) to flat while fading in quickly.
		getAnimatorSet().playTogether(

		ObjectAnimator.ofFloat(view, "rotationX", new float[] { -90, 0 }).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", new float[] { .25f, .5f, .75f, 1 }).setDuration(
						mDuration * 3 / 2)

		);

	}

}
