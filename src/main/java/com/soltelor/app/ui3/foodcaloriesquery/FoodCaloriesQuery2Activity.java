/*
 * Activity with two lists, a food list and a category list shown over it, switched by a RadioGroup
 * or by a horizontal swipe. Switching tabs in onCheckedChanged goes through dispatchMessage, which
 * fills the categories from a string array resource or starts a NormalFoodsTask thread. Worker
 * code reports back through sendMessage and the handler, and updateFoodList and updateCategoryList
 * are left package-visible for that. The foods and categories lists are shared with adapters that
 * are built once and then only notified. Both adapters must exist before any load runs, so
 * onCreate builds them first.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.soltelor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:食物热量查询页面<br>
 * 默认的主要是携带热量等详细信息的正餐集合<br>
 * 对应界面的RadioButton按钮为R.id.radio_normal_food<br>
 * RadioButton对应的List为R.id.lv_foods<br>
 * 点击一个正餐item时进入食物详细信息（界面）Activity<br>
 * <p>
 * 次要的是食物分类查找界面<br>
 * 对应界面的RadioButton按钮为R.id.radio_food_category<br>
 * RadioButton对应的List为R.id.lv_category<br>
 * 点击一个分类item时加载该分类的正餐集合<br>
 * </p>
 */
@NBSInstrumented
public class FoodCaloriesQuery2Activity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    // 界面标题栏
    @ViewInject(R.id.titleLayout)
    private ViewGroup titleLayout;
    // 食物/分类RadioGroup
    @ViewInject(R.id.food_radio)
    private RadioGroup foodRadio;
    // 正餐List(默认)
    @ViewInject(R.id.lv_foods)
    private ListView foodListView;
    // 食物分类的List
    @ViewInject(R.id.lv_category)
    private ListView categoryListView;

    /**
     * Created by updateFoodList if still null and handed to the food adapter only when that
     * adapter is first built; later calls only notify the adapter.
     */
    List<FoodsEntity> foods;

    // 正餐(默认)适配器
    private FoodListAdapter foodAdapter;
    // 食物分类对象集合
    private List<String> categories;
    // 分类的适配器
    private CategoryListAdapter categoryAdapter;

    // 消息处理器
    private Handler handler = new MessageHandler(this);

    /**
     * 列表拖动时 阻止list item 触发点击事件 <br>
     */
    private boolean suppressClick = false;
    /**
     * Raw X of the last ACTION_DOWN, in pixels; dispatchTouchEvent measures swipes from it.
     */
    private int downX = 0;

    /**
     * 
     * <p>
     * Description:按条件分发加载操作<br>
     * </p>
     */
    private void dispatchMessage(int condition) {
        // 5 starts loading the normal food list and 6 rebuilds the categories; any other value is
        // ignored.
        switch (condition) {
            case 5:
                loadNormalFoods();
                break;
            case 6:
                loadCategories();
                break;
            default:
                break;
        }
    }

    /**
     * 
     * <p>
     * Description:加载热量对象<br>
     * </p>
     */
    private void loadCategoryFoods(int position) {
        // 更新分类项选中状态
        categoryAdapter.setSelectedPosition(position);
        // The task is given only the activity; the chosen position is recorded on categoryAdapter
        // just before the thread starts. This needs categoryAdapter to be non-null, which onCreate
        // ensures by calling updateCategoryList before any load.
        new Thread(new CategoryFoodsTask(this)).start();
    }

    /**
     * 
     * <p>
     * Description:在主线程更新正餐列表<br>
     * </p>
     */
    final void updateFoodList() {
        // On the first call, in onCreate, the adapter is built over an empty list and the method
        // returns; every later call only calls notifyDataSetChanged.
        if (foods == null) {
            foods = new ArrayList<FoodsEntity>();
        }
        if (foodAdapter == null) {
            foodAdapter = new FoodListAdapter(this);
            foodAdapter.setData(foods, 1);
            foodListView.setAdapter(foodAdapter);
            return;
        }
        foodAdapter.notifyDataSetChanged();
    }

    /**
     * 
     * <p>
     * Description:通知处理器发送数据<br>
     * </p>
     */
    final void sendMessage(int msgId) {
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message msg = Message.obtain();
        msg.what = msgId;
        handler.sendMessage(msg);
    }

    /**
     * 
     * <p>
     * Description:加载正餐数据<br>
     * </p>
     */
    private void loadNormalFoods() {
        new Thread(new NormalFoodsTask(this)).start();
    }

    /**
     * 
     * <p>
     * Description:加载分类对象集合<br>
     * 分类对象集合为内置对象<br>
     * </p>
     */
    private void loadCategories() {
        // The list is cleared in place rather than replaced, so it stays the same object that
        // updateCategoryList gave to CategoryListAdapter. Clearing also stops entries from
        // doubling when the category tab is selected again.
        if (categories == null) {
            categories = new ArrayList<String>();
        }
        categories.clear();

        // 从resources目录下的strings文件中获取<br>
        // 好处是方便改动<br>
        String[] strs = getResources().getStringArray(
                R.array.foodsCategoryArray);
        for (String string : strs) {
            categories.add(string);
        }
        // The update message is queued before the first category's foods start loading, so
        // category 0 is selected by default.
        sendMessage(MessageHandler.MSG_UPDATE_CATEGORIES);
        // 默认加载第一个分类的数据
        loadCategoryFoods(0);
    }

    /**
     * Like updateFoodList, this builds the adapter over the categories list once and then only
     * notifies it.
     */
    final void updateCategoryList() {
        if (categories == null) {
            categories = new ArrayList<String>();
        }

        if (categoryAdapter == null) {
            categoryAdapter = new CategoryListAdapter(this, categories);
            categoryListView.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 
     * <p>
     * Description:显示食物分类列表<br>
     * 该方法内未更新categoryList的内容<br>
     * </p>
     */
    public void showCategoryList() {
        // RadioGroup.check fires onCheckedChanged, which also sets the visibility and reloads the
        // categories. The visibility test keeps a long swipe from calling check on every move
        // event.
        if (categoryListView.getVisibility() != View.VISIBLE) {
            categoryListView.setVisibility(View.VISIBLE);
            // 对应button状态改变和事件处理，仅限于拖动的情况
            // 其他情况由VG的check方法触发实现
            // 其原理在于RadioButton的toggle
            foodRadio.check(R.id.radio_food_category);
        }
    }

    /**
     * 
     * <p>
     * Description:隐藏食物分类列表<br>
     * </p>
     */
    public void hideCategoryList() {
        // Checking the normal-food button makes onCheckedChanged hide the list and start a new
        // load of the normal foods.
        if (categoryListView.getVisibility() == View.VISIBLE) {
            categoryListView.setVisibility(View.GONE);
            foodRadio.check(R.id.radio_normal_food);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event is still passed on to super, so the lists keep scrolling and receiving
        // touches. The swipe checks only add side effects.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获得手指按下时的坐标
                downX = (int) ev.getRawX();
                suppressClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 获得手指移动到的坐标
                int moveX = (int) ev.getRawX();
                // Example: down at 50 and a move to 160 gives 110, which is over 100, so the list
                // is shown and the break skips the leftward check. A move to exactly 150 gives 100
                // and does nothing.
                if (moveX - downX > 100) {
                    // 从左向右滑动
                    this.showCategoryList();
                    suppressClick = true;
                    break;
                }
                if (downX - moveX > 100) {
                    // 从右向左滑动
                    this.hideCategoryList();
                    // The flag stays true until the next ACTION_DOWN, so a click that ends this
                    // gesture is dropped in onItemClick.
                    suppressClick = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
     * .widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each selection reloads its data, so switching tabs back and forth fetches again every
        // time.
        switch (checkedId) {
            case R.id.radio_food_category:
                categoryListView.setVisibility(View.VISIBLE);
                dispatchMessage(6);
                break;
            case R.id.radio_normal_food:
                categoryListView.setVisibility(View.GONE);
                dispatchMessage(5);
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_calories_query);

        // 初始化view
        ViewUtils.inject(this);
        // 实现头部
        TitleManager.showTitleItem(titleLayout, this.getClass());
        foodRadio.setOnCheckedChangeListener(this);

        foodListView.setOnItemClickListener(this);
        categoryListView.setOnItemClickListener(this);

        // 初始化界面列表数据
        updateFoodList();
        updateCategoryList();

        // By this point both adapters exist, so the background load and loadCategoryFoods can use
        // them.
        dispatchMessage(5);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // 滑动时不触发点击
        if (suppressClick) {
            return;
        }
        // Both lists share this listener, and the parent's identity decides which one was tapped.
        if (parent == foodListView) {
            Toast.makeText(this, "选中食物item:" + position, Toast.LENGTH_SHORT)
                    .show();
            FoodsEntity slectedEntity = (FoodsEntity) foodListView.getAdapter()
                    .getItem(position);
            // 通过bundle传入热量对象
            Bundle extras = new Bundle();
            // putSerializable accepts only a Serializable, so FoodsEntity must implement it for
            // this to compile. The key is spelled "slectedEntity".
            extras.putSerializable("slectedEntity", slectedEntity);
            FoodsDetailsInfoActivity.lunch(this, extras);
        }

        // 点击分类项时加载该分类的食物集合
        if (parent == categoryListView) {
            // Tapping a category starts a new thread on every tap, even if that category is
            // already selected.
            loadCategoryFoods(position);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The monitor is told after super.onStart, and after super.onStop in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Takes a View so it fits the method signature used by a layout onClick attribute. The view is
     * ignored, and an empty Bundle is passed.
     */
    public void openQueryFoodActivity(View view) {
        QueryFoodsActivity.lunch(this, new Bundle());
    }
}
