/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.soltelor.app.control.iinterface.common;

/**
 * 条目点击接口
 */
public interface onItemClickListener {

	public void onItemClickListener(int position);
}
