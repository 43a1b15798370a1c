/*
 * Holds trend models in a public list; getList returns that same list, so adding through it
 * changes this object.
 */
package com.soltelor.app.bean;

import com.soltelor.app.model.data.trends.TrendsModel;

import java.util.ArrayList;

public class TrendList extends Entity {
    private static final long serialVersionUID = 1L;
    public ArrayList<TrendsModel> trendsList = new ArrayList<TrendsModel>();

    public ArrayList<TrendsModel> getList() {
        return trendsList;
    }
}
