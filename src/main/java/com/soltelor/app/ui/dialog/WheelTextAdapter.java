package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * The simplest text adapter. it can be used for making a simple wheel view
 */
public class WheelTextAdapter extends AbstractWheelTextAdapter {

    /**
     * The list is held by reference, so later changes to it change the count and the texts; a null
     * list throws on first use.
     */
    private ArrayList<String> mDataList = null;

    /**
     * Constructor.
     *
     * @param context   The current context
     * @param dataList  the strings shown by the wheel
     */
    public WheelTextAdapter(Context context, ArrayList<String> dataList) {
        super(context, R.layout.wheel_text_item_layout, 0);
        setItemTextResource(R.id.wheel_item_text_text_field);
        mDataList = dataList;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        // Only indices below the list size get text; larger ones keep whatever the base view
        // holds, and a negative index throws.
        if (index < mDataList.size()) {
            TextView textView = (TextView)view.findViewById(R.id.wheel_item_text_text_field);
            textView.setText(mDataList.get(index));
        }
        return view;
    }

    @Override
    public int getItemsCount() {
        return mDataList.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // This has no bounds check, unlike getItem, so an out-of-range index throws.
        return mDataList.get(index);
    }
}
