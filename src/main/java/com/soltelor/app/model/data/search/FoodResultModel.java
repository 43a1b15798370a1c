/*
 * Parses a page of food search results: getInstance reads "next" and the "list" array, building a
 * FoodResultItem per element and dropping elements that are not JSON objects. Both factories
 * return null for a null JSON object, and an absent or empty array leaves items empty.
 */
package com.soltelor.app.model.data.search;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodResultModel implements Serializable{

    /**
     *查询精灵列表
     */
    private static final long serialVersionUID = -1385441129108227197L;

    public int next = 0;

    public ArrayList<FoodResultItem> items = new ArrayList<FoodResultModel.FoodResultItem>();

    public static class FoodResultItem implements Serializable{
        /**
         *查询精灵信息
         */
        private static final long serialVersionUID = 2336327148471029251L;

        public int id = 0;

        public String name = "";

        /**
         * weight and heat are kept as the strings sent; a missing key gives "".
         */
        public String weight = "";

        public String heat = "";

        public static FoodResultItem getInstance(JSONObject json){
            FoodResultItem fri = null;
            if(json == null){

            }else{
                fri = new FoodResultItem();
                fri.heat = json.optString("heat");
                fri.id = json.optInt("id");
                fri.name = json.optString("name");
                fri.weight = json.optString("weight");
            }
            return fri;
        }
    }

    public static FoodResultModel getInstance(JSONObject json){
        FoodResultModel frm = null;
        if(json == null){

        }else{
            frm = new FoodResultModel();
            frm.next = json.optInt("next");
            JSONArray ja = json.optJSONArray("list");
            if(ja == null || ja.length() <= 0){

            }else{
                for(int i=0; i<ja.length(); i++){
                    // optJSONObject yields null for a non-object element, getInstance then returns
                    // null, and the check skips it.
                    FoodResultItem fri = FoodResultItem.getInstance(ja.optJSONObject(i));
                    if(fri != null){
                        frm.items.add(fri);
                    }
                }
            }
        }
        return frm;
    }
}
