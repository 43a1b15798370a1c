/*
 * Holds the province and city lookup. mProvinceMap keys each ProvinceItem by its integer id, and
 * each province maps its cities' ids to names in mCitiesArray. The inner classes are non-static,
 * so they need an outer instance.
 */
package com.soltelor.app.model.data.mine;

import android.util.SparseArray;

/**
 *
 * 省市数据结构
 *
 */
public class DataCities {

    public class ProvinceItem {
        public int mId;
        public String mName;
        public int mUpId;
        public SparseArray<String> mCitiesArray;

        public ProvinceItem(){
            mCitiesArray = new SparseArray<String>();
        }
    }

    public class CityItem{
        public int mId;
        public String mName;
        public int mUpId;
    }

    public SparseArray<ProvinceItem> mProvinceMap;

    public DataCities(){
        mProvinceMap = new SparseArray<ProvinceItem>();
    }
}
