package com.soltelor.app.ui.view.widget.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private ArrayList<T> items;

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
        super(context);

        // The list is kept by reference, and a null list throws in getItemsCount.
        this.items = items;
    }

    /** Constructor for the callers that hold the items in an array. */
    public ArrayWheelAdapter(Context context, T[] items) {
        this(context, new ArrayList<T>(java.util.Arrays.asList(items)));
    }


    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            // A CharSequence is returned as is, keeping any styling. Other items go through
            // toString, and a null element throws.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
