package com.soltelor.app.ui.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Retrieves the count of the items of this adapter
     * <p>
     * @return the count of items
     */
    int getItemsCount();

    /**
     * Returns the view for the specified wheel item
     * </p>
     * @param index The item index
     * @param cachedView The cached view, i.e. view with the same type
     * @param parent The parent wheel view
     * @return The wheel item view
     */
    android.view.View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Returns the view for an empty wheel item
     * <p>
     * @param cachedView The cached view, i.e. view with the same type
     * @param parent The parent wheel view
     * @return The empty item view
     */
    android.view.View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data used by this adapter.
     * <p>
     * @param observer the object that gets notified about changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer that is called when changes happen to the data used by this adapter.
     * <p>
     *
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
