package com.soltelor.app.ui3.foodcaloriesquery;

import android.widget.ListView;

import com.soltelor.app.R;

/**
 * Loads the foods of the category selected in the category list (its position is the category
 * id sent) off the main thread and puts them into the activity's food list.
 */
class CategoryFoodsTask implements Runnable {

    private final FoodCaloriesQuery2Activity activity;
    private final int position;

    CategoryFoodsTask(FoodCaloriesQuery2Activity activity) {
        this.activity = activity;
        // Read on the creating (main) thread, right after the activity set the selection.
        ListView categoryList = (ListView) activity.findViewById(R.id.lv_category);
        CategoryListAdapter adapter = (CategoryListAdapter) categoryList.getAdapter();
        this.position = adapter == null ? 0 : adapter.getSelectedPosition();
    }

    @Override
    public void run() {
        NormalFoodsTask.loadInto(activity, String.valueOf(position));
    }
}
