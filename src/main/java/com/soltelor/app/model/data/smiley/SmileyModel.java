/*
 * Serializable record for one smiley, pairing its name and asset resource name with an optional
 * decoded Bitmap image.
 */
package com.soltelor.app.model.data.smiley;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 表情符号数据
 */
public class SmileyModel implements Serializable {

	private static final long serialVersionUID = -498052978947756555L;
	
	public String smileyName;

	public String smileyAssetsResName;

	public Bitmap img;
}
