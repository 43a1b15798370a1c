/*
 * Hosts at most one adapter page at a time and drives a PagerAdapter directly. Each page change
 * wraps destroyItem of the current page and instantiateItem of the new one in a single
 * startUpdate/finishUpdate pair. This container never adds children itself, so the adapter's
 * instantiateItem must add the page view. mCurItem and mCurObject describe the one live page, or
 * hold -1 and null when no page is shown.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 问卷的翻页容器：只放当前这一页，不预先建下一页。setCurrentItem 先让适配器 destroyItem 旧页、
 * 再 instantiateItem 新页，所以页面的 initData 在进入时、destoryView 在离开时调用，
 * 标题和底栏跟着当前页。不响应左右滑动，只能由“上一步/继续”按钮翻页，页面里的选择器照常接收触摸。
 */
public class MyViewPager extends FrameLayout {

	private PagerAdapter mAdapter;
	/**
	 * -1 means no page is shown; getCurrentItem reports this as 0.
	 */
	private int mCurItem = -1;
	private Object mCurObject;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置适配器并显示第 0 页 */
	public void setAdapter(PagerAdapter adapter) {
		// The old page is torn down through the old adapter before switching, so the adapter that
		// created the view also removes it.
		if (mAdapter != null && mCurObject != null) {
			mAdapter.startUpdate(this);
			mAdapter.destroyItem(this, mCurItem, mCurObject);
			mAdapter.finishUpdate(this);
		}
		mAdapter = adapter;
		mCurItem = -1;
		mCurObject = null;
		if (adapter != null && adapter.getCount() > 0) {
			show(0);
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return Math.max(mCurItem, 0);
	}

	/** 越界或已是当前页时不变；smoothScroll 不用（没有翻页动画） */
	public void setCurrentItem(int item, boolean smoothScroll) {
		// The item == mCurItem check avoids destroying and rebuilding the page that is already
		// showing.
		if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurItem) {
			return;
		}
		show(item);
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	private void show(int item) {
		mAdapter.startUpdate(this);
		// Null only for the first page shown after setAdapter.
		if (mCurObject != null) {
			mAdapter.destroyItem(this, mCurItem, mCurObject);
		}
		mCurItem = item;
		mCurObject = mAdapter.instantiateItem(this, item);
		mAdapter.finishUpdate(this);
	}
}
