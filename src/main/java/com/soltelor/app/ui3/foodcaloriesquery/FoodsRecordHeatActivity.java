/*
 * Records one food-intake or exercise entry. It reads the item name, id, type, optional meal time
 * and record date from the launching intent. One grid first offers meal choices and then acts as a
 * digit keypad for the amount. Animations carry the grid between these two modes by rebinding its
 * adapter. A worker thread posts the entry and hands the outcome to the main-thread handler. On
 * success the handler notifies the observers in historyClass, clears that list, broadcasts, opens
 * the record screen and finishes this one.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class FoodsRecordHeatActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener {

    /**
     * Shared by both launch methods and reused across calls. Each call clears its extras (and
     * lunch also clears its flags) so a previous launch's bundle or NO_HISTORY flag does not carry
     * over.
     */
    public static Intent intent;

    @ViewInject(R.id.et_food_weight)
    private EditText et_food_weight;

    @ViewInject(R.id.vgMealtime)
    private ViewGroup vgMealtime;

    @ViewInject(R.id.tv_food_mealTime)
    private TextView tv_food_mealTime;

    @ViewInject(R.id.gv_select_meal_weight)
    private GridView gv_select_meal_weight;
    private SelectOptionAdapter selectOptionAdapter;

    @ViewInject(R.id.titleLayout)
    private ViewGroup titleLayout;
    @ViewInject(R.id.iv_FoodsRecordHeatActivity_back)
    private ImageView iv_FoodsRecordHeatActivity_back;
    @ViewInject(R.id.tv_FoodsRecordHeatActivity_titleText)
    private TextView tv_FoodsRecordHeatActivity_titleText;

    @ViewInject(R.id.tv_food_name)
    private TextView tv_food_name;

    @ViewInject(R.id.tvNameTip)
    private TextView tvNameTip;

    @ViewInject(R.id.tvWeightTip)
    private TextView tvWeightTip;

    @ViewInject(R.id.tvWeightUni)
    private TextView tvWeightUni;

    //动画种类：向上位移
    public static final int UPANIMATION = 1;
    /**
     * Only UPANIMATION and DOWNANIMATION are accepted by getTranslateAnimation; any other value
     * throws.
     */
    public static final int DOWNANIMATION = 2;

    /**
     * The option types double as item counts, because the adapter's getCount returns optionType: 5
     * meal cells or 12 keypad cells.
     */
    public static final int MEALOPTION = 5;
    /**
     * Keypad layout in WEIGHTOPTION mode: positions 0 to 8 append digits 1 to 9, 9 deletes, 10
     * appends zero and 11 submits.
     */
    public static final int WEIGHTOPTION = 12;

    //键盘上面的左边删除选项位置
    public static final int DELOPTIONINDEX = 9;
    //键盘上面的左边零 选项位置
    public static final int ZOROOPTIONINDEX = 10;
    //键盘上面的左边完成按钮选项位置
    public static final int FINSHOPTIONINDEX = 11;

    /**
     * What the worker thread puts in Message.what for mHandler; RECORD_FAIL is set first and
     * replaced only on success.
     */
    public static final int RECORD_SUCC = 1;
    public static final int RECORD_FAIL = 2;

    public static final String GOTOMAIN = "gotoMain";

    private Context context;
    /**
     * Sent as the item id for both food and sport records; 0 when the intent has no FOOD_ID.
     */
    private int mFoodId;
    public static final String FOODNAME = "foodName";
    public static final String FOOD_ID = "food_id";

    private String foodName;

    public static final String GOTO = "goto";
    public static final String TYPE = "type";
    private int mWeight = 0;
    /**
     * Chooses labels, whether a meal must be picked, and whether foodRecord or sportRecord runs on
     * submit.
     */
    private int mType = 0;//0:eat;1:sport

    /**
     * Meal value sent with a food record, 1-based: either copied from the intent's mealTime or set
     * to the tapped grid position plus one.
     */
    private int mMealTime;

    /**
     * Meal time from the intent; 0 means none was supplied, so the user must pick one from the
     * grid.
     */
    private int mealTime = 0;//就餐时间
    /**
     * Null or empty when the intent has no date; the submit methods then fill it with today's
     * date, and later submits reuse that date.
     */
    private String recordDate;//记录时间


    /**
     * Starts this screen with no intent flags. A null context throws, but only after the shared
     * intent's extras have already been cleared.
     */
    public static void lunch(Context ctx, Bundle bundle) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.replaceExtras((Bundle) null);
        intent.setFlags(0);
        if (ctx == null) {
            throw new RuntimeException("非法参数异常");
        }
        intent.setClass(ctx, FoodsRecordHeatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
    }

    /**
     * Same as lunch but sets FLAG_ACTIVITY_NO_HISTORY, so the screen is not kept in the back stack
     * once the user leaves it.
     */
    public static void lunchNoHistory(Context ctx, Bundle bundle) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.replaceExtras((Bundle) null);

        if (ctx == null) {
            throw new RuntimeException("非法参数异常");
        }
        intent.setClass(ctx, FoodsRecordHeatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        //不保留历史记录
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foods_record_heat);
        // Must run before any view field is used, because it fills every @ViewInject field;
        // initView and the title setup depend on it.
        ViewUtils.inject(this);
        TitleManager.showTitleItem(titleLayout, getClass());
        // getExtras() is dereferenced directly, so the screen expects its launching intent to
        // carry a bundle; only the RECORD_DATE entry itself may be absent.
        recordDate = getIntent().getExtras().getString(FoodCaloriesQueryActivity.RECORD_DATE);
        LogUtils.d("recordDate:" + recordDate);
        initView();

    }

    private void initView() {

        // Set before the adapter is created, because getView inflates with context and the worker
        // threads broadcast through it.
        context = this;

        foodName = getIntent().getStringExtra(FOODNAME);

        // A missing or empty name shows as blank text rather than the string "null".
        if (TextUtils.isEmpty(foodName)) {
            foodName = "";
        }
        tv_food_name.setText(foodName + "");//设置食物名称

        mFoodId = getIntent().getIntExtra(FOOD_ID, 0);


        mType = getIntent().getIntExtra(TYPE, 0);

        // The grid starts in meal mode, hidden; the up animation that follows makes it visible
        // when it ends.
        if (selectOptionAdapter == null) {
            selectOptionAdapter = new SelectOptionAdapter();
            gv_select_meal_weight.setAdapter(selectOptionAdapter);
        } else {
            selectOptionAdapter.notifyDataSetChanged();
        }
        selectOptionAdapter.bindData(MEALOPTION, getMealNames());
        selectOptionAdapter.notifyDataSetChanged();
        gv_select_meal_weight.setVisibility(View.INVISIBLE);
        gv_select_meal_weight.setOnItemClickListener(this);
        gv_select_meal_weight.setOnItemLongClickListener(this);

        startUpAnimation();

        iv_FoodsRecordHeatActivity_back.setOnClickListener(this);
        tv_FoodsRecordHeatActivity_titleText.setOnClickListener(this);

        // Food mode. A nonzero meal time from the intent skips the meal choice and switches the
        // grid straight to the keypad; otherwise the meal row stays visible until the user taps a
        // meal.
        if (mType == 0) {
            tvNameTip.setText("食物名称");
            tvWeightTip.setText("重量");
            tvWeightUni.setText("克");

            mealTime = getIntent().getIntExtra(FoodCaloriesQueryActivity.MEAL_TIME, 0);
            LogUtils.d("mealTime:" + mealTime);
            //判断是否传过来一个就餐时间，若没有传过来，则需要让用户选择，若传过来了，则不需要让用户选择了
            if (mealTime != 0) {
                vgMealtime.setVisibility(View.GONE);
                mMealTime = mealTime;

                //将重量选取动画初始化
                startDownAnimation();//动画结束后显示重量选择view
            } else {
                vgMealtime.setVisibility(View.VISIBLE);
            }

        } else {
            // Sport mode never asks for a meal; the amount is labelled as minutes, and the grid
            // goes directly to the keypad.
            tvNameTip.setText("运动名称");
            vgMealtime.setVisibility(View.GONE);
            tvWeightTip.setText("时间");
            tvWeightUni.setText("分钟");

            //将重量选取动画初始化
            startDownAnimation();//动画结束后显示重量选择view
        }

    }

    /**
     * Builds a new list from the resource array on each call. onItemClick indexes it by grid
     * position, so its order must match the icon switch in the adapter's getView.
     */
    private List<String> getMealNames() {
        List<String> data = new ArrayList<>();
        String[] mealNames = getResources().getStringArray(R.array.mealNamesArray);
        for (String s : mealNames) {
            data.add(s + "");
        }
        return data;
    }

    /**
     * Labels for the keypad cells; the array needs at least 12 entries, since the adapter reports
     * 12 items and reads data.get(i) for each.
     */
    private List<String> getcallNums() {
        List<String> data = new ArrayList<>();
        String[] callNums = getResources().getStringArray(R.array.callNumsArray);
        for (String s : callNums) {
            data.add(s + "");
        }
        return data;
    }

    //食物类型和位置
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Dispatches on the adapter's current mode. In meal mode, tapping position 2 shows that
        // meal's name, sets mMealTime to 3 and starts the switch to the keypad.
        if (MEALOPTION == selectOptionAdapter.getOptionType()) {
            tv_food_mealTime.setText("" + getMealNames().get(position));
            mMealTime = position + 1;
            startDownAnimation();//餐选择完了后往下移，切换为重量选择

        } else if (WEIGHTOPTION == selectOptionAdapter.getOptionType()) {
            //重量选择选项被点击了
            if (position == DELOPTIONINDEX) {

                deleteWeightValue();

            } else if (position == FINSHOPTIONINDEX) {
                if (mType == 0) {//完成按钮
                    foodRecord();
                } else {//运动
                    sportRecord();
                }
            } else if (position == ZOROOPTIONINDEX) {
                addWeightValue(0);
            } else {
                // Digit keys map position to digit plus one, e.g. position 4 appends 5; zero has
                // its own cell at position 10.
                addWeightValue(position + 1);
            }
        }
    }


    //记录类食物
    private void foodRecord() {
        // Reads the typed amount. In food mode it is grams and is sent together with mMealTime; an
        // empty field only shows a toast and sends nothing.
        final String sWeight = et_food_weight.getEditableText().toString();
        if (TextUtils.isEmpty(sWeight)) {
            showToast("还没有输入重量");
            return;
        } else {
            final int weight = Integer.parseInt(sWeight);
            // The dialog is closed by mHandler, which always receives one message from the thread
            // below.
            showLoadingDialog();

            if (TextUtils.isEmpty(recordDate)) {
                recordDate = DateFormatUtil.getCurrentData();
                LogUtils.d("today recordDate:" + recordDate);

            }

            LogUtils.d("food recordDate:" + recordDate);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    // Starts as a failure with no text, so a non-200 status reaches the handler as
                    // RECORD_FAIL with a null obj and shows the generic error.
                    msg.what = RECORD_FAIL;
                    try {
                        ResponseStream rs = ApiClient.foodRecord(
                                FoodsRecordHeatActivity.this,
                                mFoodId,
                                mMealTime,
                                weight,
                                recordDate);
                        String body = rs.readString();
                        LogUtils.d("record food:" + body);
                        System.out.println("---->food:" + body);
                        if (rs.getStatusCode() == 200) {
                            JSONObject root = new JSONObject(body);
                            // A non-null result is treated as the server's error message and
                            // becomes the toast text; null means the record was accepted.
                            String e = ApiClient.dealwithError2(root);
                            if (e != null) {
                                msg.obj = e;
                            } else {
                                //添加食物成功的通知
                                context.sendBroadcast(new Intent("add_food_succ"));

                                msg.what = RECORD_SUCC;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, whether from the request, reading the body or JSON
                        // parsing, ends as RECORD_FAIL with the network-error text.
                        msg.obj = "网络异常，请检查网络重试哦～";
                    }
                    mHandler.sendMessage(msg);
                }
            }).start();

        }

    }

    //运动类记录
    private void sportRecord() {
        // Same flow as foodRecord, but the amount is minutes, no meal time is sent, and success
        // broadcasts add_sport_succ.
        final String sWeight = et_food_weight.getEditableText().toString();
        if (TextUtils.isEmpty(sWeight)) {
            showToast("还没有输入时间");
            return;
        } else {
            final int weight = Integer.parseInt(sWeight);
            showLoadingDialog();

            if (TextUtils.isEmpty(recordDate)) {
                recordDate = DateFormatUtil.getCurrentData();
                LogUtils.d("today recordDate:" + recordDate);

            }

            LogUtils.d("sport recordDate:" + recordDate);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = RECORD_FAIL;
                    try {
                        ResponseStream rs = ApiClient.sportRecord(
                                FoodsRecordHeatActivity.this,
                                mFoodId,
                                weight,
                                recordDate);

                        String body = rs.readString();
                        LogUtils.d("record sport:" + body);
                        if (rs.getStatusCode() == 200) {
                            JSONObject root = new JSONObject(body);
                            String e = ApiClient.dealwithError2(root);
                            if (e != null) {
                                msg.obj = e;
                            } else {
                                //发送广播
                                msg.what = RECORD_SUCC;
                                context.sendBroadcast(new Intent("add_sport_succ"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.obj = "网络异常，请检查网络重试哦～";
                    }
                    mHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and dialogs that the worker threads must not.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                case RECORD_SUCC:
                    showToast("记录完成");

                    //通知所有的观察者，去更新数据
                    DataObservable observable = new DataObservable();
                    for (Observer ob : historyClass) {
                        observable.addObserver(ob);
                    }
                    observable.changeData();
                    //清除历史列表
                    historyClass.clear();

                    //广播记录更新了，然后将今日任务更新
                    sendBroadcast(new Intent("update_today_task"));

                    //打开记录页面，然后直接finish当前界面
                    RecordEnergyActivity.launch(FoodsRecordHeatActivity.this);
                    finish();
                    break;
                case RECORD_FAIL:
                    showToast(msg.obj != null ? msg.obj.toString() : "出错了");
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Loads the animation resource and casts it, so each referenced resource must define a
     * translate animation.
     */
    public TranslateAnimation getTranslateAnimation(int animationType) {

        TranslateAnimation animation = null;
        if (animationType == UPANIMATION) {
            //上移
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gv_up_anim);
        } else if (animationType == DOWNANIMATION) {
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gv_down_anim);
        } else {
            throw new RuntimeException("动画获取失败！");
        }
        return animation;
    }

    /**
     * Turns off touch focus on the amount field so taps land on the grid keypad. It shows any
     * existing cells and makes the grid itself visible only when the slide ends.
     */
    private void startUpAnimation() {
        et_food_weight.setFocusableInTouchMode(false);//不让EditText抢占焦点
        for (int i = 0; i < gv_select_meal_weight.getChildCount(); i++) {
            gv_select_meal_weight.getChildAt(i).setVisibility(View.VISIBLE);
        }
        TranslateAnimation upAnimation = getTranslateAnimation(UPANIMATION);
        if (upAnimation == null) {
            throw new RuntimeException("位移动画为空!");
        }
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gv_select_meal_weight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gv_select_meal_weight.startAnimation(upAnimation);
    }

    /**
     * Re-enables touch focus on the amount field and hides the grid during the slide. When the
     * slide ends it rebinds the adapter to the 12 keypad options and runs startUpAnimation, so
     * each call ends with the keypad showing.
     */
    private void startDownAnimation() {
        et_food_weight.setFocusableInTouchMode(true);//编辑的时候，让EditText获取焦点
        for (int i = 0; i < gv_select_meal_weight.getChildCount(); i++) {
            gv_select_meal_weight.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        TranslateAnimation downAnimation = getTranslateAnimation(DOWNANIMATION);
        if (downAnimation == null) {
            throw new RuntimeException("位移动画为空!");
        }
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gv_select_meal_weight.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectOptionAdapter.bindData(WEIGHTOPTION, getcallNums());
                selectOptionAdapter.notifyDataSetChanged();
                //下移完后，再上移显示重量选择
                startUpAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gv_select_meal_weight.startAnimation(downAnimation);
    }

    /**
     * Removes the last character, e.g. "123" becomes "12"; a single character clears the field,
     * and an empty field is left unchanged.
     */
    private void deleteWeightValue() {
        String value = et_food_weight.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            if (value.length() == 1) {
                et_food_weight.setText("");
            } else {
                value = value.substring(0, value.length() - 1);
                et_food_weight.setText(value);
                setCursorForText(et_food_weight);
            }
        }


    }

    /**
     * Blocks a leading zero: zero on an empty field is ignored, but "5" followed by zero gives
     * "50".
     */
    private void addWeightValue(int digit) {
        String value = et_food_weight.getText().toString();
        //不允许以0开头
        if (!(value.length() == 0 && digit == 0)) {
            value += digit;
            et_food_weight.setText(value);
            setCursorForText(et_food_weight);
        }
    }

    /**
     * setText leaves the cursor at the start, so it is moved after the last character; the move
     * only happens when the text is Spannable, as an EditText's Editable is.
     */
    private void setCursorForText(EditText editText) {
        //将光标挪到最后
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    //对于重量选择，当长按时，清空重量
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (WEIGHTOPTION == selectOptionAdapter.getOptionType()) {
            et_food_weight.setText("");
        }
        return true;
    }

    /**
     * Serves both grid modes from one list. optionType is the item count as well as the mode, so
     * data must hold at least optionType entries before the grid asks for views.
     */
    class SelectOptionAdapter extends BaseAdapter {

        private int optionType;
        private List<String> data;

        public int getOptionType() {
            return optionType;
        }

        public void setOptionType(int optionType) {
            this.optionType = optionType;
        }

        public SelectOptionAdapter() {

        }

        public SelectOptionAdapter(int optionType, List<String> data) {
            this.optionType = optionType;
            this.data = data;
        }

        public void bindData(int optionType, List<String> data) {
            this.optionType = optionType;
            this.data = data;
        }


        @Override
        public int getCount() {
            return optionType;
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; onItemClick relies on position only.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (optionType == MEALOPTION) {
                view = View.inflate(context, R.layout.item_select_meal, null);
                TextView mealName = (TextView) view.findViewById(R.id.item_meal_option_text);
                mealName.setText("" + data.get(i));
                ImageView item_meal_option_img = (ImageView) view.findViewById(R.id.item_meal_option_img);
                switch (i) {
                    case 0:
                        item_meal_option_img.setImageResource(R.drawable.ic_sel_breakfast);
                        break;
                    case 1:
                        item_meal_option_img.setImageResource(R.drawable.ic_sel_lunch);
                        break;
                    case 2:
                        item_meal_option_img.setImageResource(R.drawable.ic_sel_super);
                        break;
                    case 3:
                        item_meal_option_img.setImageResource(R.drawable.ic_sel_break_add);
                        break;
                    case 4:
                        item_meal_option_img.setImageResource(R.drawable.ic_sel_lunch_add);
                        break;
                }


            } else if (optionType == WEIGHTOPTION) {

                view = View.inflate(context, R.layout.item_select_foodweight, null);
                TextView weight_btn = (TextView) view.findViewById(R.id.item_weight_option_btn);

                weight_btn.setText("" + data.get(i));//获取到数据

            }

            return view;
        }
    }

    /**
     * Only the back image finishes the screen; the title text also has this listener but falls
     * through to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_FoodsRecordHeatActivity_back:
                this.finish();
                break;
            default:
                break;
        }
    }

//被观察者
    class DataObservable extends Observable {
        //只要这个函数一被调用，它就向所有观察者发送通知
        public void changeData() {
            super.setChanged();//告诉观察者我的数据变了
            super.notifyObservers("这是发生改变的数据");//通知观察者去更新数据
            super.countObservers();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears historyClass when the screen is destroyed, so observers registered for this
        // screen are not kept if it closes without a successful record.
        super.onDestroy();
        //退回后，将历史清空
        historyClass.clear();
    }
}
