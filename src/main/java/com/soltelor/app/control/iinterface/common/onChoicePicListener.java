/*
 * Single-method callback that receives one image path chosen from the album.
 */
package com.soltelor.app.control.iinterface.common;

/**
 * 相册返回
 */
public interface onChoicePicListener {

	public void OnChoicePic(String imagePath);

}
