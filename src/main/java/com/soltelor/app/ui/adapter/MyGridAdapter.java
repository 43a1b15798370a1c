/*
 * Fills each cell with a fixed-height, center-cropped ImageView loaded through ImageLoader using
 * the application's loadingOptions. A null file array gives an empty grid.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltelor.app.ui.base.soltelorApplication;

/**
 * 帖子图片的九宫格适配器：每格一张图（小图地址），点击由调用方处理。
 */
public class MyGridAdapter extends BaseAdapter {
	/** 每格的高度（dp） */
	private static final int CELL_HEIGHT_DP = 90;

	private String[] files;
	private Context mContext;

	public MyGridAdapter(String[] files, Context context) {
		this.files = files;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled ImageView already has its size and scale type, so only the picture is loaded
		// again.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			// 90 dp becomes 180 px at density 2. The cell width follows its grid column.
			int height = (int) (CELL_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// displayImage runs on every bind, including for a recycled view, so the cell shows the
		// picture for this position.
		ImageLoader.getInstance().displayImage(files[position], imageView, soltelorApplication.loadingOptions);
		return imageView;
	}
}
