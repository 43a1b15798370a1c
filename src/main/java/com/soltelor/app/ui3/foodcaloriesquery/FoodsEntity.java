/*
 * Holds one food's nutrition data in two independent sets of fields. The static getFoods walks the
 * "foods" array of a search response and hands each element to getFood, which fills the public
 * fields (name, id, calorie figures and nutrient strings) from same-named JSON keys. The private
 * alias, string Calorie and float nutrient values are set only through the eight-argument
 * constructor and their setters, and getFood never touches them. getFoodName and setFoodName are
 * the one accessor pair the two sets share, because they read and write the public name field.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索食物返回的食物属性
 * 要查寻的属性： 热量  或  三大营养元素  脂肪  蛋白质  碳水化合物
 * */
public class FoodsEntity implements Serializable{
    
    public String name;
    public int id;
    public int favorite;
    public String calorieUnit;
    public int calorie;
    public String img;
    public int weight;
    public int currCalorie;
    /**
     * The macronutrients here and the micronutrients below are kept as the raw strings from the
     * response, not parsed into numbers.
     */
    public String fat;
    public String carbohydrate;
    public String protein;
    
    public String dietaryFiber;
    public String riboflavin;
    public String niacin;
    public String se;
    public String thiamine;
    public String phosphorus;
    public String va;
    public String vc;
    public String ve;
    public String cholesterol;
    public String carotene;
    public String ca;
    public String na;
    public String k;
    public String fe;
    public String cu;
    public String zn;
    public String mn;
    public String mg;
    private static final long serialVersionUID = 6798801852259319809L;

    
    public String getFoodName() {
        return name;
    }

    public void setFoodName(String foodName) {
        this.name = foodName;
    }

    public String getFoodAlias() {
        return foodAlias;
    }

    public void setFoodAlias(String foodAlias) {
        this.foodAlias = foodAlias;
    }

    /**
     * Returns the private string Calorie set by the constructor or setCalorie, not the int calorie
     * that getFood fills, so on an entity built by getFood it stays null.
     */
    public String getCalorie() {
        return Calorie;
    }

    public void setCalorie(String calorie) {
        Calorie = calorie;
    }

    public float getFatValue() {
        return FatValue;
    }

    public void setFatValue(float fatValue) {
        FatValue = fatValue;
    }

    public float getCarbohydrateValue() {
        return CarbohydrateValue;
    }

    public void setCarbohydrateValue(float carbohydrateValue) {
        CarbohydrateValue = carbohydrateValue;
    }

    public float getProteinValue() {
        return ProteinValue;
    }

    public void setProteinValue(float proteinValue) {
        ProteinValue = proteinValue;
    }

    public float getDFValue() {
        return DFValue;
    }

    public void setDFValue(float dFValue) {
        DFValue = dFValue;
    }

    public float getCalciumValue() {
        return CalciumValue;
    }

    public void setCalciumValue(float calciumValue) {
        CalciumValue = calciumValue;
    }

    private String foodAlias;//食物别名
    private String Calorie;//热量
    private float ProteinValue;//蛋白质的含量
    private float CarbohydrateValue;//碳水化合物的含量
    private float FatValue;//脂肪的含量

    private float DFValue;//膳食纤维的含量
    private float CalciumValue;//钙的含量
    
    /**
     * Sets the name and the private alias and nutrient values only; the public JSON-backed fields
     * keep their defaults of null or 0.
     */
    public FoodsEntity(String foodName, String foodAlias, String Calorie, float fatValue, float carbohydrateValue, float proteinValue,float dFValue, float calciumValue) {
        this.name = foodName;
        this.foodAlias = foodAlias;
        this.Calorie = Calorie;
        this.FatValue = fatValue;
        this.CarbohydrateValue = carbohydrateValue;
        this.ProteinValue = proteinValue;
        this.DFValue = dFValue;
        this.CalciumValue = calciumValue;
    }
    /**
     * Used by getFood, which then assigns the public fields directly.
     */
    public FoodsEntity(){
        
    }
    
    /**
     * Builds an entity from one food object; a null argument yields an entity with every field at
     * its default. Each key is read with the opt methods, so a missing or mistyped key gives the
     * library default rather than an exception, e.g. a response without "weight" leaves weight at
     * 0.
     */
    public static FoodsEntity getFood(JSONObject jsonObject) {
        FoodsEntity foodsEntity = new FoodsEntity();
        if(jsonObject!=null){
            foodsEntity.name = jsonObject.optString("name");
            foodsEntity.id = jsonObject.optInt("id");
            foodsEntity.favorite = jsonObject.optInt("favorite");
            foodsEntity.calorieUnit = jsonObject.optString("calorieUnit");
            foodsEntity.calorie = jsonObject.optInt("calorie");
            foodsEntity.img = jsonObject.optString("img");
            foodsEntity.weight = jsonObject.optInt("weight");
            foodsEntity.currCalorie = jsonObject.optInt("currCalorie");
            foodsEntity.fat = jsonObject.optString("fat");
            foodsEntity.carbohydrate = jsonObject.optString("carbohydrate");
            foodsEntity.protein = jsonObject.optString("protein");
            
            foodsEntity.dietaryFiber = jsonObject.optString("dietaryFiber");
            foodsEntity.riboflavin = jsonObject.optString("riboflavin");
            foodsEntity.niacin = jsonObject.optString("niacin");
            foodsEntity.se = jsonObject.optString("se");
            foodsEntity.thiamine = jsonObject.optString("thiamine");
            foodsEntity.phosphorus = jsonObject.optString("phosphorus");
            
            foodsEntity.va = jsonObject.optString("va");
            foodsEntity.vc = jsonObject.optString("vc");
            foodsEntity.ve = jsonObject.optString("ve");
            foodsEntity.cholesterol = jsonObject.optString("cholesterol");
            foodsEntity.carotene = jsonObject.optString("carotene");
            
            foodsEntity.ca = jsonObject.optString("ca");
            foodsEntity.na = jsonObject.optString("na");
            foodsEntity.k = jsonObject.optString("k");
            foodsEntity.fe = jsonObject.optString("fe");
            foodsEntity.cu = jsonObject.optString("cu");
            
            foodsEntity.zn = jsonObject.optString("zn");
            foodsEntity.mn = jsonObject.optString("mn");
            foodsEntity.mg = jsonObject.optString("mg");
        }
        return foodsEntity;
    }
    /**
     * Always returns a list, never null; it is empty when the object is null, lacks "foods", or
     * holds something other than an array under that key.
     */
    public static List<FoodsEntity> getFoods(JSONObject jsonObject){
        List<FoodsEntity> foodEntitys = new ArrayList<FoodsEntity>();
        if(jsonObject!=null){
            if(jsonObject.has("foods")){
                JSONArray jSonS = jsonObject.optJSONArray("foods");
                // The null check in the loop condition covers a "foods" value that is not an
                // array, which makes optJSONArray return null.
                for(int index=0;jSonS!=null&&index<jSonS.length();index++){
                    try {
                        // An element that is not a JSON object throws, is logged and skipped, so
                        // the list can be shorter than the array; e.g. an array of two food
                        // objects and one number yields two entities.
                        foodEntitys.add(FoodsEntity.getFood(jSonS.getJSONObject(index)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return foodEntitys;
    }
}
