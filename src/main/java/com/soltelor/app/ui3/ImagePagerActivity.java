/*
 * Opens the image detail screen on plain image addresses, wrapping each one in an ImageModel whose
 * img is that address.
 */
package com.soltelor.app.ui3;

import android.content.Context;

import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.ImageDetailActivity;

import java.util.ArrayList;

/**
 * 帖子图片全屏左右滑动查看。图片地址直接作为大图显示（没有单独的小图）。
 */
public class ImagePagerActivity extends ImageDetailActivity {

	/**
	 * @param urls 图片地址
	 * @param position 打开时显示第几张（从 0 开始）
	 */
	public static void launch(Context context, String[] urls, int position) {
		ArrayList<ImageModel> images = new ArrayList<ImageModel>();
		// A null array still opens the screen, with no images.
		if (urls != null) {
			for (String url : urls) {
				ImageModel m = new ImageModel();
				m.img = url;
				images.add(m);
			}
		}
		context.startActivity(buildIntent(context, ImagePagerActivity.class, images, position));
	}
}
