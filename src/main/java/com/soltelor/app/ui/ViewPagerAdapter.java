/*
 * Pages are the caller's own View objects, and each View is also the key object that the pager
 * stores for its page.
 */
package com.soltelor.app.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页等的 ViewPager 适配器：每页一个 View。列表按引用保存，调用方改动后 notifyDataSetChanged 即可。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public ViewPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A View can have only one parent, and adding it while it is still attached elsewhere
		// makes addView throw, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returns POSITION_NONE for views no longer in the list, so notifyDataSetChanged destroys
		// their pages instead of keeping them.
		int index = mListViews.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
}
