package com.soltelor.app.ui.base;

/**
 * 可视事件
 */
public interface DisplayEvent {
	// 可视事件
	void onDisplay();

	// 重复点击一个按钮会触发的动作
	void onTwiceClick();
}
