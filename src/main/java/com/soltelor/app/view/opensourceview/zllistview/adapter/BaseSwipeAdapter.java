/*
 * Base list adapter for rows that contain a ZSwipeItem. getView reuses the convert view or builds
 * one with generateView, finds the swipe item by the subclass's id, closes it and gives it a
 * listener, then lets fillValues bind the data. The shared mOpenItem field holds the one row known
 * to be open, so opening another row closes it, and closeAllItems can close it from outside.
 */
package com.soltelor.app.view.opensourceview.zllistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltelor.app.view.opensourceview.zllistview.widget.ZSwipeItem;

/**
 * 侧滑列表的适配器基类：子类用 generateView 创建行、fillValues 填数据，
 * getSwipeLayoutResourceId 给出行里 ZSwipeItem 的 id。同一时刻只留一行打开，拉开一行时收起上一行。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private ZSwipeItem mOpenItem;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        View swipe = v.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof ZSwipeItem) {
            final ZSwipeItem item = (ZSwipeItem) swipe;
            // A recycled row may still be open from the position it showed before. Closing it, and
            // forgetting it if it was the tracked open row, keeps that open state off the new
            // item.
            item.close();
            if (mOpenItem == item) {
                mOpenItem = null;
            }
            item.setSwipeListener(new ZSwipeItem.SwipeListener() {
                @Override
                public void onOpen(ZSwipeItem opened) {
                    if (mOpenItem != null && mOpenItem != opened) {
                        mOpenItem.close();
                    }
                    mOpenItem = opened;
                }
            });
        }
        fillValues(position, v);
        return v;
    }

    /** 收起所有已打开的行 */
    public void closeAllItems() {
        if (mOpenItem != null) {
            mOpenItem.close();
            mOpenItem = null;
        }
    }
}
