package com.soltelor.app.ui3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.soltelor.app.model.adapter.common.MyFragmentPagerAdapter;

import java.util.List;

/**
 * The pager adapter held by BaseSampleActivity: one page per fragment.
 */
class TestFragmentAdapter extends MyFragmentPagerAdapter {

	public TestFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
