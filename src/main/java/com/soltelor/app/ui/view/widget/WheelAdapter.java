package com.soltelor.app.ui.view.widget;

/**
 * Numeric Wheel adapter interface
 */
public interface WheelAdapter {
	
	/** Number of items */
    int getItemsCount();
	
	/**
	 * Get the text of an item at the given index
     * @param index the item index
     * @return the item text
     */
    String getItem(int index);
    
    /**
     * Get the maximum length of the represented string.
     * I.e. maximum length of the getItem() result. This is used to determine
     * the longest item in the wheel.
     * @return the maximum length of string representation of an item
     */
    int getMaximumLength();
}
