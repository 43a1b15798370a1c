/*
 * Holds an icon resource id and a name resource id for a grid cell, through plain getters and
 * setters.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;

public class MainToolsGridModel implements Serializable {
	private static final long serialVersionUID = 3607468591446256107L;
	private Integer mIconResId = -1;// 图标资源
	/**
	 * Stays null until set, so unboxing it to int before then throws.
	 */
	private Integer mNameResId = null;// 名称,需要配置strings资源

	public Integer getmIconResId() {
		return mIconResId;
	}

	public void setmIconResId(Integer mIconResId) {
		this.mIconResId = mIconResId;
	}

	public Integer getmNameResId() {
		return mNameResId;
	}

	public void setmNameResId(Integer mNameResId) {
		this.mNameResId = mNameResId;
	}

}
