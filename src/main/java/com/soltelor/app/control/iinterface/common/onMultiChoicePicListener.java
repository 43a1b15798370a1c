/*
 * Callback that receives an album id and the list of chosen image paths.
 */
package com.soltelor.app.control.iinterface.common;

import java.util.List;

/**
 * 多相册返回
 */
public interface onMultiChoicePicListener {

	public void onSuccess(int album_id, List<String> imagePath);

}
