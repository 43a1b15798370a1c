package com.soltelor.app.ui.view;

/**
 * This interface represents an adapter which provides icon resource IDs for
 * views.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    /**
     * Return the number of views available.
     */
    int getCount();
}
