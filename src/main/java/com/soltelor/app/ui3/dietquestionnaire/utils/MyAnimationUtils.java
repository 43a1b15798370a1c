package com.soltelor.app.ui3.dietquestionnaire.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 *
 */
public class MyAnimationUtils {
	/**
	 * 得到移动动画
	 * @param fromXType 开始动画x坐标的类型
	 * @param fromXValue 开始动画x坐标值
	 * @param toXType 结束动画x坐标的类型
	 * @param toXValue 结束动画x坐标值
	 * @param fromYType 开始动画y坐标的类型
	 * @param fromYValue 开始动画y坐标值
	 * @param toYType   结束动画y坐标的类型
	 * @param toYValue   结束动画y坐标值
	 * @param durationMills   动画持续时间
	 * @param fillAfter 是否停留在结束状态
	 * @param interpolator   设置插值器
	 * @return
	 */
	public static TranslateAnimation getTransLateAnimation(int fromXType,float fromXValue,int toXType,float toXValue,int fromYType,float fromYValue,int toYType,float toYValue,int durationMills,boolean fillAfter,Interpolator interpolator){
		// The type arguments are Animation.ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT, and
		// each value is read as pixels or as a fraction to match its type.
		TranslateAnimation translateAnimation=new TranslateAnimation(fromXType,fromXValue, toXType,toXValue, fromYType,fromYValue, toYType,toYValue); 
		translateAnimation.setDuration(durationMills);
		translateAnimation.setFillAfter(fillAfter);
		// A null interpolator keeps the animation's default one.
		if(interpolator!=null){
			translateAnimation.setInterpolator(interpolator);
		}
		return translateAnimation;
	}
	/**
	 * 得到一个透明度改变动画
	 * @param fromAlpha 开始透明度
	 * @param toAlpha   终止透明度
	 * @param durationMills   动画持续时间
	 * @param fillAfter 是否停留在结束状态
	 * @param interpolator   设置插值器
	 * @return
	 */
	public static AlphaAnimation getMyAlphaAniamtion(float fromAlpha,float toAlpha,long durationMills,boolean fillAfter,Interpolator interpolator){
		AlphaAnimation alphaAnimation=new AlphaAnimation(fromAlpha,toAlpha);
		alphaAnimation.setDuration(durationMills);
		alphaAnimation.setFillAfter(fillAfter);
		if(interpolator!=null){
			alphaAnimation.setInterpolator(interpolator);
		}
		return alphaAnimation;
	}
	/**
	 * 得到一个缩放动画
	 * @param fromX   X轴方向的初始缩放倍数
	 * @param toX   X轴方向的结束缩放倍数
	 * @param fromY   Y轴方向的初始缩放倍数
	 * @param toY   Y轴方向的结束缩放倍数
	 * @return
	 */
	public static ScaleAnimation getMyScaleAnimation(float fromX,float toX,float fromY,float toY){
		// No duration or fillAfter is set here, so callers set them. This constructor scales
		// around the view's top-left corner (0,0).
		return new ScaleAnimation(fromX, toX, fromY, toY);
	}
}
