/*
 * Parses a JSON reply into a list of meals. getObj reads "next" and walks the "list" array, and
 * for each element builds a MealItem from up to three nested objects keyed food1, food2 and food3,
 * in that order. getFoodItem copies name, heat, weight and img into a RecipesItem. Both inner
 * classes are non-static, so they are created through the result instance, as in result.new
 * MealItem().
 */
package com.soltelor.app.model.data.tools;

import com.soltelor.app.model.data.mine.DataPersonal;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataWeightLossRecipes implements Serializable {

    private static final long serialVersionUID = -6904844288260901797L;

    // 食物列表
    public class RecipesItem implements Serializable {

        private static final long serialVersionUID = 8533677881840762126L;

        public String mDishes; // 菜名
        public String mEnergy; // 热量
        public String mQuantity; // 重量
        public String mImgPath; // 图片地址
    }

    // 一餐
    public class MealItem implements Serializable {

        private static final long serialVersionUID = -3174873481560128585L;
        public ArrayList<RecipesItem> mRecipesGroup;

        public MealItem() {
            mRecipesGroup = new ArrayList<RecipesItem>();
        }
    }

    // 一天
    public int next = 0;
    public ArrayList<MealItem> mMealList;

    public DataWeightLossRecipes() {
        mMealList = new ArrayList<MealItem>();
    }

    public static DataWeightLossRecipes getObj(JSONObject jsonString)
            throws JSONException {

        DataWeightLossRecipes result = null;
        // A null input gives null, not an empty object.
        if (jsonString == null)
            return result;
        result = new DataWeightLossRecipes();
        try {
            result.next = jsonString.optInt("next");
            // optJSONArray yields null when "list" is missing, and the length call then throws.
            // That exception, like any other here, is printed and rethrown as a JSONException.
            JSONArray list = jsonString.optJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject meal = list.optJSONObject(i);
                MealItem mealItem = result.new MealItem();
                JSONObject obj = meal.optJSONObject("food1");
                // A missing food key is skipped, so a meal may hold zero to three recipes. A meal
                // with none of the keys is still added.
                if (obj != null) {
                    mealItem.mRecipesGroup.add(getFoodItem(obj, result));

                }
                obj = meal.optJSONObject("food2");
                if (obj != null) {
                    mealItem.mRecipesGroup.add(getFoodItem(obj, result));

                }

                obj = meal.optJSONObject("food3");
                if (obj != null) {
                    mealItem.mRecipesGroup.add(getFoodItem(obj, result));

                }
                result.mMealList.add(mealItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(DataPersonal.class.getSimpleName());
        }
        return result;

    }

    /**
     * Missing keys become empty strings through optString; the meal argument only supplies the
     * enclosing instance.
     */
    private static RecipesItem getFoodItem(JSONObject obj, DataWeightLossRecipes meal) {
        RecipesItem foodItem = meal.new RecipesItem();
        foodItem.mDishes = obj.optString("name");
        foodItem.mEnergy = obj.optString("heat");
        foodItem.mQuantity = obj.optString("weight");
        foodItem.mImgPath = obj.optString("img");
        return foodItem;
    }
}
