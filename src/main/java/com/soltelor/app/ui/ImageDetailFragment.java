/*
 * Shows one image in a zoomable view, loading a small version first and then the large one.
 * newInstance stores both URLs in the fragment arguments and onCreate reads them back.
 * onActivityCreated, which runs after onCreateView has bound the views, starts the small load.
 * Both loads target the hidden ImageView, and the visible TouchImageView gets each finished bitmap
 * through refreshUi. The large load starts once the small one ends, whether it succeeded or
 * failed, and its result replaces the small image and hides the loading text.
 */
package com.soltelor.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 项目名称：soltelor
 * 
 * 类名称：ImageDetailFragment
 * 类描述：放大查看图片 碎片
 */
public class ImageDetailFragment extends Fragment{
	/** 图片URL*/
	String littleUrl, bigUrl;
	/** ImageView 图片容器*/
	private ImageView mImageView;
	/** 自动适配图片大小图片容器控件*/
	private TouchImageView tivContainer = null;
	/** 正在加载文字提示*/
	private TextView tvLoading = null;
	/** 用于缓存图片大图的控件*/
	private ImageView ivHiiden = null;
	/** 更新UI异步*/
	protected Handler refreshUi = new Handler();

	/**
	 * 获取传入 碎片实体
	 * @param image 图片实体
	 * @return ImageDetailFragment
	 * 
	 */
	public static ImageDetailFragment newInstance(ImageModel image) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// The "little" and "big" keys must match those read in onCreate; the framework keeps these
		// arguments when it recreates the fragment.
		args.putString("little", image.icon);
		args.putString("big", image.img);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without newInstance has no arguments, and getArguments() then returns
		// null.
		littleUrl = getArguments().getString("little");
		bigUrl = getArguments().getString("big");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_zoomimage, container, false);
		tivContainer = (TouchImageView) v.findViewById(R.id.tivContainer);
		tvLoading = (TextView) v.findViewById(R.id.tvLoading);
		ivHiiden = (ImageView) v.findViewById(R.id.ivHidden);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ImageLoader.getInstance().displayImage(littleUrl, ivHiiden, null, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				// Without a small image the large one is still requested; the zoomable view stays
				// empty until it arrives.
				disPlayBigImg(bigUrl);
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, final Bitmap loadedImage) {
				// refreshUi was created with no Looper argument, so this runs on the thread that
				// constructed the fragment.
				refreshUi.post(new Runnable(){
					public void run() {
						tivContainer.setImageBitmap(loadedImage);
						// The large load starts only after the small bitmap is set, so the large
						// bitmap, set later, is the one left showing.
						disPlayBigImg(bigUrl);
					}
				});
				
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {}
		});
	}

	/**
	 * 从网路加载大图
	 * @param bigUrl
	 * 
	 */
	private void disPlayBigImg(String bigUrl) {
		ImageLoader.getInstance().displayImage(bigUrl, ivHiiden, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						// On failure the small image, if one loaded, stays shown and the loading
						// text changes to a failure message.
						tvLoading.setText("加载大图失败");
					}
				});
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, final Bitmap loadedImage) {
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						tvLoading.setVisibility(View.GONE);
						tivContainer.setImageBitmap(loadedImage);
					}
				});
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
	}
}
