package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Small working replacement of ViewPagerIndicator's PageIndicator for this project (no registry
 * serves it): an indicator bound to a ViewPager, which it listens to and passes on the pager's
 * events to the listener given here.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
