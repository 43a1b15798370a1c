package com.soltelor.app.ui.view.widget;

/**
 * Implemented by code that reacts to a tap on a wheel item, given that item's index.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when wheel item clicked
	 *
	 * @param wheel     the wheel view
	 * @param itemIndex the item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);

}
