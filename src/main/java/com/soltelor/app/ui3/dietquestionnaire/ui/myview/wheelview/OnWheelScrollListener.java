package com.soltelor.app.ui3.dietquestionnaire.ui.myview.wheelview;

/**
 * 具有此接口的类表明其可以监听WheelView的滚动动作
 *
 */
public interface OnWheelScrollListener {    
	/**
	 * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
    
	/**
	 * Callback method to be invoked when scrolling ended.
     * @param wheel  the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);

}
