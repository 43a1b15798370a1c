package com.soltelor.app.ui3.foodcaloriesquery;

import com.lidroid.xutils.http.ResponseStream;
import com.soltelor.app.utils.ApiClient;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the default meal list (the first page of category 0) off the main thread and puts it into
 * the activity's food list.
 */
class NormalFoodsTask implements Runnable {

    /** 正餐所在的分类 */
    private static final String NORMAL_CATEGORY = "0";

    private final FoodCaloriesQuery2Activity activity;

    NormalFoodsTask(FoodCaloriesQuery2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        loadInto(activity, NORMAL_CATEGORY);
    }

    /**
     * Fetches the first page of the category; on success the activity's list (the one its
     * adapter holds) is refilled on the main thread, otherwise the failure message is sent.
     */
    static void loadInto(final FoodCaloriesQuery2Activity activity, String category) {
        try {
            ResponseStream rs = ApiClient.getFoodByCategory(activity, category, 0);
            if (rs.getStatusCode() == 200) {
                JSONObject root = new JSONObject(rs.readString());
                if (ApiClient.dealwithError2(root) == null) {
                    final List<FoodsEntity> list = FoodsEntity.getFoods(root.optJSONObject("result"));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.foods.clear();
                            activity.foods.addAll(list);
                            activity.sendMessage(MessageHandler.MSG_UPDATE_FOODS);
                        }
                    });
                    return;
                }
            } else {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.sendMessage(MessageHandler.MSG_LOAD_FAILED);
    }
}
