/*
 * Process-wide holder for the current user's profile and the province/city table. The profile is
 * fetched from DBUserInfo on the first getPersonalData and cached in mDataPersonal. Later edits
 * happen on that cached object and reach the database only through SaveEx. The city table is
 * parsed from the china_cities.json asset on first demand and then kept.
 */
package com.soltelor.app.model.data.mine;

import android.content.Context;

import com.soltelor.app.model.db.DBUserInfo;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.FileHelperUtil;

import java.io.InputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 个人资料管理类
 */
public class PersonalDataManager {

    private Context mContext;

    private DataPersonal mDataPersonal;
    private DataCities mDataCities;

    private static PersonalDataManager __gInstance = null;

    /**
     * Double-checked lazy creation. Only the context from the first call is kept, and later
     * arguments are ignored.
     */
    public static PersonalDataManager getInstance(Context context) {
        if (__gInstance == null) {
            synchronized (PersonalDataManager.class) {
                if (__gInstance == null) {
                    __gInstance = new PersonalDataManager(context);
                }
            }
        }
        return __gInstance;
    }

    private PersonalDataManager(Context context){
        mDataCities = new DataCities();
        mContext = context;
    }

    public DataCities getDataCities(){
        // Loading is triggered whenever the map is empty, so after a failed load the next call
        // tries again.
        if(mDataCities == null || mDataCities.mProvinceMap.size() == 0){
            loadPersonalData();
        }
        return mDataCities;
    }

    /**
     * Lookup order: first the row for the logged-in account's uid, then the first stored row of
     * any user, then a new default profile with the account uid, which is inserted before being
     * cached.
     */
    public DataPersonal getPersonalData(){
        if(mDataPersonal == null) {
            DataPersonal data = DBUserInfo.getInstance().query("" + soltelorApplication.getInstance().getAccountBean().uid);
            if(data == null){

                LinkedList<DataPersonal> list = DBUserInfo.getInstance().queryAll();
                if(list.size() > 0)
                    mDataPersonal = list.get(0);
                else{
                    DataPersonal  defaultData = new DataPersonal();
                    defaultData.mUid = soltelorApplication.getInstance().getAccountBean().uid;
                    DBUserInfo.getInstance().insert(defaultData);
                    mDataPersonal = defaultData;
                }
            }else
                mDataPersonal = data;
        }
        return mDataPersonal;
    }

    //按uid重新加载资料
    public void fitPersonalData(int uid){
        // The query result replaces the cache even when it is null; in that case the next
        // getPersonalData runs its lookup again.
        mDataPersonal = DBUserInfo.getInstance().query("" + uid);
    }

    public void LoadEx(){
        loadPersonalData();
    }

    private void loadPersonalData(){
        try{
            FileHelperUtil filehelper = FileHelperUtil.getInstance(mContext);

            InputStream citiesIs = mContext.getAssets().open("china_cities.json");
            String strBuffer = filehelper.convertStreamToString(citiesIs);
            // For example, a province with id 5 whose "list" holds {"id":12,"name":"A"} ends as
            // mProvinceMap.get(5).mCitiesArray.get(12) equal to "A".
            JSONArray provinceList = new JSONObject(strBuffer).getJSONArray("city_list");

            // The map is cleared first so a reload does not mix in old entries. If parsing fails
            // midway, the provinces read so far stay and the error is only printed.
            mDataCities.mProvinceMap.clear();
            for(int i=0;i<provinceList.length();i++){
                JSONObject object = provinceList.getJSONObject(i);
                DataCities.ProvinceItem item = mDataCities.new ProvinceItem();
                item.mId = object.optInt("id");
                item.mName = object.optString("name");
                item.mUpId = object.optInt("upid");

                JSONArray citiesList = object.optJSONArray("list");

                for(int j=0;j<citiesList.length();j++){
                    JSONObject cityObject = citiesList.getJSONObject(j);
                    // The CityItem only holds values for the moment; only id and name are kept, so
                    // a city's upid is dropped.
                    DataCities.CityItem cityItem = mDataCities.new CityItem();
                    cityItem.mId = cityObject.optInt("id");
                    cityItem.mName = cityObject.optString("name");
                    cityItem.mUpId = cityObject.optInt("upid");
                    item.mCitiesArray.put(cityItem.mId,cityItem.mName);
                }
                mDataCities.mProvinceMap.put(item.mId,item);
            }
            citiesIs.close();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void clearData(){

        if(mDataPersonal != null){
            // Resets only the uid, to the default constructor's value; the object stays cached, so
            // getPersonalData keeps returning it.
            mDataPersonal.mUid = 1;
        }
    }

    public void clearGroupInfo(){
        if(mDataPersonal != null) {
            // Changes only the cached copy; the new gid reaches the database on the next SaveEx.
            mDataPersonal.gid = 0;
            mDataPersonal.gName = "";
            mDataPersonal.gInfo = "";
        }
    }

    public void SaveEx(){
        savePersonalData();
    }

    private void savePersonalData(){
        try{

            DBUserInfo dbInfo = DBUserInfo.getInstance();

            if(dbInfo != null && mDataPersonal != null){
                // Failures are printed and not reported to the caller.
                dbInfo.update(mDataPersonal);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
