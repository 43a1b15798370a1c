package com.soltelor.app.ui3.dietquestionnaire.ui.myview.wheelview;

/**
 * 此类与ViewPager的Adapter一样用于对WheelView适配显示内容，此外，其中有返回最大长度(占用的字符长度为了设定WheelView的长度)
 *
 */
public interface WheelAdapter {   
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
    
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
   
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
