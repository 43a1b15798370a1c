/*
 * Maps each dialog entrance effect to a BaseEffects subclass and builds a new instance of it by
 * reflection on request.
 */
package com.soltelor.app.ui3.dietquestionnaire.anim;

import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.BaseEffects;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.Fall;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.FlipV;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.NewsPaper;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.RotateBottom;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.RotateLeft;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.Shake;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.SideFall;
import com.soltelor.app.ui3.dietquestionnaire.anim.xuan.Slit;

/**
 * NiftyDialogBuilder 的入场效果，每种对应 xuan 包里的一个效果类。
 */
public enum Effectstype {

	Fall(Fall.class),
	Newspaper(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class),
	Sidefill(SideFall.class),
	Slit(Slit.class),
	Flipv(FlipV.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> mclass) {
		effectsClazz = mclass;
	}

	/** 每次新建一个效果对象 */
	public BaseEffects getAnimator() {
		try {
			// Every call returns a new object, so effects never share state. newInstance needs an
			// accessible no-argument constructor on the effect class.
			return effectsClazz.newInstance();
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked IllegalStateException naming the class,
			// so callers need no checked handling.
			throw new IllegalStateException("cannot create " + effectsClazz.getName(), e);
		}
	}
}
