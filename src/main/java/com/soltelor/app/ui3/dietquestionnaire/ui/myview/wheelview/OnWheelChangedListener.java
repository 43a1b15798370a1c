package com.soltelor.app.ui3.dietquestionnaire.ui.myview.wheelview;

/**
 * 具有OnWheelChangedListener接口的类表明其关联了WheelView，WheelView滑动就会响应onChanged方法。
 * 观察者模式设计模式
 */
public interface OnWheelChangedListener {    	    
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel   the wheel view whose state has changed
	 * @param oldValue  the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
   
}
