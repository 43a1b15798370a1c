/*
 * Callback contract with one method to hide and one to show the main tab.
 */
package com.soltelor.app.ui3;

/**
 * 隐藏主页Tab
 * 
 */
public interface onHideMainTabListener {

	public abstract void hideMainTab();

	public abstract void showMainTab();

}
