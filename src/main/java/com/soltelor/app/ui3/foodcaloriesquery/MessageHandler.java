/*
 * Main-thread message handler for FoodCaloriesQuery2Activity. The background loaders send one of
 * three codes through the activity, and handleMessage maps each code to refreshing the food list,
 * refreshing the category list, or showing a short failure toast. Unknown codes are ignored.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Main-thread messages of FoodCaloriesQuery2Activity. Holds the activity weakly, so a message
 * still queued after the activity is gone does nothing.
 */
class MessageHandler extends Handler {

    /** 正餐列表数据已更新 */
    static final int MSG_UPDATE_FOODS = 1;
    /** 加载失败 */
    static final int MSG_LOAD_FAILED = 2;
    /** 分类列表数据已更新 */
    static final int MSG_UPDATE_CATEGORIES = 3;

    private final WeakReference<FoodCaloriesQuery2Activity> activityRef;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs it; it must be created on the main thread.
     */
    MessageHandler(FoodCaloriesQuery2Activity activity) {
        activityRef = new WeakReference<FoodCaloriesQuery2Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FoodCaloriesQuery2Activity activity = activityRef.get();
        // Also skips an activity that is finishing, so no updates or toasts happen while it is
        // closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_UPDATE_FOODS:
                activity.updateFoodList();
                break;
            case MSG_LOAD_FAILED:
                Toast.makeText(activity, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                break;
            case MSG_UPDATE_CATEGORIES:
                activity.updateCategoryList();
                break;
            default:
                break;
        }
    }
}
