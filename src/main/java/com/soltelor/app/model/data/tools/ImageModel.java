/*
 * The public icon and img fields start as empty strings, so they are null only if null is
 * assigned.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;

/**
 * 一张图片：小图和对应的大图地址（放大查看图片时成组放进 Intent）
 */
public class ImageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 小图URL */
	public String icon = "";
	/** 大图URL */
	public String img = "";
}
