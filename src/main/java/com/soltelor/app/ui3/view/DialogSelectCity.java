/*
 * Lets the user pick a province and a city on two linked wheels, filled from the DataCities that
 * PersonalDataManager holds. onCreate turns the province SparseArray into a list of names and a
 * parallel list of per-province city-name lists, both in key order. It also converts the province
 * key passed to the constructor into a wheel position. Turning the province wheel swaps the city
 * wheel's adapter through updateCities. Next step dismisses the dialog and reports the selected
 * positions and names through SelectCityInterface.recordCity.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

public class DialogSelectCity extends BaseDialog implements View.OnClickListener {

    public interface SelectCityInterface{
        public void recordCity(int province_index,String province,int city_index,String city);
    }

    WheelView wvProvince;
    WheelView wvCity;

    int index = 0;

    /**
     * Province names in key order. Entry i of mCitiesList holds the city names of the province at
     * entry i, and onClick relies on that pairing to find a province's cities by position.
     */
    private ArrayList<String> mProvinceList = null;
    private ArrayList<ArrayList<String>> mCitiesList = null;

    SelectCityInterface selectCityInterface;

    /**
     * Kept as received. onCreate compares them with SparseArray keys, while recordCity is later
     * given list positions instead.
     */
    int province_index = 0 ;
    int city_index = 0;



    protected Handler refreshUi = new Handler();

    public DialogSelectCity(Context context,int province_index,int city_index,SelectCityInterface actionInterface){
        super(context);
        this.selectCityInterface = actionInterface;
        this.province_index = province_index;
        this.city_index = city_index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_city);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        DataCities dataCities = PersonalDataManager.getInstance(mContext).getDataCities();

        SparseArray<DataCities.ProvinceItem> proMap = dataCities.mProvinceMap;

        int provinceMapIndex = 0;
        // The lists are built only while empty. A second onCreate on the same dialog reuses them
        // and only searches again for the position of the incoming key.
        if(mProvinceList == null || mProvinceList.size() == 0) {
            mProvinceList = new ArrayList<String>();
            // keyAt walks keys in ascending order, so list position i holds the i-th smallest
            // province key. A matching key found at i = 2 makes provinceMapIndex 2, and with no
            // match the position stays 0.
            for (int i = 0; i < proMap.size(); i++) {
                mProvinceList.add(proMap.get(proMap.keyAt(i)).mName);
                if (proMap.keyAt(i) == province_index) {
                    provinceMapIndex = i;
                }
            }
        }else{
            for (int i = 0; i < proMap.size(); i++) {
                if (proMap.keyAt(i) == province_index) {
                    provinceMapIndex = i;
                }
            }
        }

        int cityMapIndex = 0;
        if(mCitiesList == null || mProvinceList.size() == 0) {
            mCitiesList = new ArrayList<ArrayList<String>>();
            for (int i = 0; i < proMap.size(); i++) {
                SparseArray<String> cityMap = proMap.get(proMap.keyAt(i)).mCitiesArray;
                ArrayList<String> cities = new ArrayList<String>(10);
                // City names are added in ascending key order, which is the order the city wheel
                // later shows them in.
                for (int j = 0; j < cityMap.size(); j++) {
                    cities.add(cityMap.get(cityMap.keyAt(j)));
                    if (cityMap.keyAt(j) == city_index) {
                        cityMapIndex = j;
                    }
                }
                mCitiesList.add(cities);
            }
        }else{
            for (int i = 0; i < proMap.size(); i++) {
                SparseArray<String> cityMap = proMap.get(proMap.keyAt(i)).mCitiesArray;
                for (int j = 0; j < cityMap.size(); j++) {
                    if (cityMap.keyAt(j) == city_index) {
                        cityMapIndex = j;
                    }
                }
            }
        }

        ArrayWheelAdapter<String> provinceAdapter =
                new ArrayWheelAdapter<String>(mContext, mProvinceList.toArray(new String[mProvinceList.size()]));
        wvProvince = (WheelView) findViewById(R.id.wvProvince);
        wvProvince.setViewAdapter(provinceAdapter);
        wvProvince.setCyclic(false);
        wvProvince.setVisibleItems(5);
        provinceAdapter.setItemResource(R.layout.wheel_text_item);
        provinceAdapter.setItemTextResource(R.id.text);
        wvProvince.setWheelBackground(R.drawable.wheel_bg_holo);
        wvProvince.setWheelForeground(R.drawable.wheel_val_holo);
        wvProvince.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0xF2F2F2);
        com.soltelor.app.ui.view.widget.OnWheelClickedListener click = new com.soltelor.app.ui.view.widget.OnWheelClickedListener() {
            public void onItemClicked(com.soltelor.app.ui.view.widget.WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvProvince.addClickingListener(click);
        // Keeps the city wheel in step with the province wheel by rebuilding its adapter from
        // mCitiesList at the new province position.
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LogUtils.d("oldValue:" + oldValue + " newValue:" + newValue);
                updateCities(wvCity, mCitiesList, newValue);
            }
        });


        ArrayWheelAdapter<String> cityAdapter =
                new ArrayWheelAdapter<String>(mContext, mProvinceList.toArray(new String[mProvinceList.size()]));
        wvCity = (WheelView) findViewById(R.id.wvCity);
        wvCity.setViewAdapter(cityAdapter);
        wvCity.setCyclic(false);
        wvCity.setCurrentItem(cityMapIndex);
        wvCity.setVisibleItems(5);
        cityAdapter.setItemResource(R.layout.wheel_text_item);
        cityAdapter.setItemTextResource(R.id.text);
        wvCity.setWheelBackground(R.drawable.wheel_bg_holo);
        wvCity.setWheelForeground(R.drawable.wheel_val_holo);
        wvCity.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0xF2F2F2);
        wvCity.addClickingListener(click);

        findViewById(R.id.btNextStep).setOnClickListener(this);

        // The city wheel first gets the first province's cities. The province wheel is moved to
        // provinceMapIndex only after that, with the changing listener already attached, so any
        // change notification from that move reaches updateCities.
        updateCities(wvCity, mCitiesList, 0);
        wvProvince.setCurrentItem(provinceMapIndex);

        LogUtils.d("provinceIndex:"+province_index +" cityIndex:"+city_index);
    }

    /**
     * Replaces the city wheel's adapter with one built from the list at index, and does nothing
     * when the outer list is empty. An index outside the list makes ArrayList.get throw; the catch
     * prints and swallows it, so the wheel keeps its old adapter.
     */
    private void updateCities(WheelView city, ArrayList<ArrayList<String>> citiesMap, int index) {
        try {
            if (citiesMap.size() > 0) {
                ArrayList<String> cities = citiesMap.get(index);
                ArrayWheelAdapter<String> adapter =
                        new ArrayWheelAdapter<String>(mContext, cities.toArray(new String[cities.size()]));
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                city.setViewAdapter(adapter);
                if(citiesMap.get(index) != null){
                    int currentItem = citiesMap.get(index).size();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btNextStep:
                dismiss();
                if(selectCityInterface != null){
                    // Positions are clamped into the lists before lookup. The city is pulled back
                    // to the last entry of that province when it is past the end.
                    int province = wvProvince.getCurrentItem();
                    if(province > mProvinceList.size() -1){
                        province = mProvinceList.size()-1;
                    }else if(province < 0){
                        province = 0;
                    }
                    String sProvince = mProvinceList.get(province);
                    int city = wvCity.getCurrentItem();
                    if(city < 0){
                        city = 0;
                    }
                    // Worked case: a province with four cities and a city position of 6 is clamped
                    // to 3, the last city.
                    ArrayList<String> provinceCities = mCitiesList.get(province);
                    if(city >= provinceCities.size()){
                        city = provinceCities.size() -1;
                    }
                    String sCity = provinceCities.get(city);
                    LogUtils.d("province:"+province +" city:"+city);
                    // Reports list positions together with names, not the SparseArray keys this
                    // dialog was constructed with.
                    selectCityInterface.recordCity(province,sProvince,city,sCity);
                }
                break;
        }
    }
}
