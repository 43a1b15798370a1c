package com.soltelor.app.ui.base;

/**
 * 销毁事件
 */
public interface DestroyEvent {
	// 销毁事件
	void onDestroyEvent();
}
