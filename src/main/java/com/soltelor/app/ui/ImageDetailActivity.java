/*
 * Builds a ViewPager over the image list taken from the launching intent and keeps a page label in
 * step with the current page. The label is set once for the opening page and again on each later
 * page selection.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 放大查看一组图片：左右滑动翻页，每页一个 ImageDetailFragment（先小图后大图），
 * 底部显示 "第几张/共几张"。
 */
public class ImageDetailActivity extends BaseFragmentActivity {
	public static final String EXTRA_IMAGES = "images";
	public static final String EXTRA_INDEX = "index";

	private ArrayList<ImageModel> mImages;
	private TextView tvIndex;

	/**
	 * @param images 图片列表
	 * @param index 打开时显示第几张（从 0 开始）
	 */
	public static void launchSelf(Context context, ArrayList<ImageModel> images, int index) {
		context.startActivity(buildIntent(context, ImageDetailActivity.class, images, index));
	}

	/**
	 * Takes the target class as a parameter, so the same two extras can start another activity
	 * class. The list travels as a Serializable extra, so every ImageModel in it must be
	 * serializable.
	 */
	protected static Intent buildIntent(Context context, Class<?> cls, ArrayList<ImageModel> images, int index) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtra(EXTRA_IMAGES, images);
		intent.putExtra(EXTRA_INDEX, index);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_detail);
		// A missing extra becomes an empty list, so the adapter and the label never see null.
		mImages = (ArrayList<ImageModel>) getIntent().getSerializableExtra(EXTRA_IMAGES);
		if (mImages == null) {
			mImages = new ArrayList<ImageModel>();
		}
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);

		tvIndex = (TextView) findViewById(R.id.tv_image_detail_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_image_detail);
		// FragmentStatePagerAdapter creates each page's fragment when it is needed and can destroy
		// distant pages, keeping only their saved state.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(mImages.get(position));
			}

			@Override
			public int getCount() {
				return mImages.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An index outside the list leaves the pager on page 0, and the label then uses 0 as well.
		// For example, index 5 with three images shows "1/3".
		if (index >= 0 && index < mImages.size()) {
			pager.setCurrentItem(index);
		} else {
			index = 0;
		}
		showIndex(index);
	}

	private void showIndex(int position) {
		// For example the second of three pictures shows "2/3".
		tvIndex.setText((position + 1) + "/" + mImages.size());
	}
}
