/*
 * Shows one day's food intake and exercise against a calorie budget, and lets the user change
 * days, add records, set a daily reminder and pick a day from a month calendar. refreshDate calls
 * getDailyEnergy, whose worker thread fills the shared meal lists, the totals and estimateCAL,
 * then posts to mHandler. mHandler rebinds the six adapters on the main thread, may mark the task
 * done, and starts the ring animation. MyTimerTask1 and MyTimerTask2 run on one Timer thread and
 * post step values to handler, which starts the second ring once the first reaches 100. Broadcasts
 * from the add screens and clicks in the calendar dialog both lead to a fresh load.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.dietquestionnaire.anim.Effectstype;
import com.soltelor.app.ui3.dietquestionnaire.anim.NiftyDialogBuilder;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xuan.calendar.CalendarAdapter2;
import com.xuan.calendar.MyCalenderGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录热量
 */
public class RecordEnergyActivity extends BaseActivity implements View.OnClickListener,Observer {

    /**
     * What code for mHandler when a day's data was parsed and should be bound. It shares the value
     * 1 with HANDLER2, but each code goes to a different Handler, so the two never meet.
     */
    public static final int GET_DAILY_ENERGY_SUCC = 1;

    /**
     * What code for mHandler that shows a toast. A stale load posts what 0 instead, which only
     * dismisses the loading dialog.
     */
    public static final int GET_DAILY_ENERGY_FAIL = 2;

    /**
     * Outer ring. MyTimerTask1 sets it to intake as a percent of the budget, capped at 100.
     */
    @ViewInject(R.id.progressBar1)
    MyCircleProgressBar progressBar1;

    /**
     * Second ring. It is shown only after the first ring reaches 100, and it displays the part of
     * intake above a whole multiple of the budget.
     */
    @ViewInject(R.id.progressBar2)
    MyCircleProgressBar progressBar2;

    /**
     * What codes for handler: HANDLER1 drives progressBar1 and HANDLER2 drives progressBar2.
     */
    public static final int HANDLER1 = 0;
    public static final int HANDLER2 = 1;

    /**
     * Created in a field initializer while the activity is built on the main thread, so it runs on
     * the main looper. The timer tasks post here because they cannot touch views from their own
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER1:
                    // Each message carries one step value in arg1. Steps arrive in order 0, 1, 2
                    // and so on, 20 ms apart.
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(msg.arg1);
                    // The second ring starts only when the first ring's last step is exactly 100.
                    // Example: budget 1200 and intake 1500 give 125, capped to 100, so bar 2 then
                    // runs to (1500 % 1200) * 100 / 1200 = 25. With intake 900 the last step is
                    // 75, and bar 2 stays hidden.
                    if(progressBar1.getProgress()==100){
                        progressBar2.setVisibility(View.VISIBLE);
                        LogUtils.d("jlb startProgress2");
                        startProgress2();
                    }else{
                        progressBar2.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Bar 2 is made visible on each of its steps because the HANDLER1 branch hides it
                // while bar 1 is below 100.
                case HANDLER2:
                    progressBar2.setVisibility(View.VISIBLE);
                    progressBar2.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Label showing the budget as "预算：N千卡".
     */
    TextView tvEstimateCAL;
    /**
     * Label showing budget minus intake. It goes negative once intake passes the budget.
     */
    TextView tvNeedCalerie;
    /**
     * Daily budget taken from the server's "estimateCAL". It is 0 before the first load and after
     * removeList, and checkEstimateIsZero raises 0 to 1 before any division.
     */
    int estimateCAL=0;

    /**
     * Shows the selected date string produced by DateFormatUtil.getString.
     */
    private TextView tvDay;

    /**
     * Shows "今天" when the selected day formats the same as mTodayCalendar, otherwise the weekday
     * text.
     */
    private TextView tvWeek;

    /**
     * Shows the sum of currCalorie over sportList, computed in mHandler.
     */
    private TextView tvSportsCalorie;

    private TextView tvBreakfastCalorie;

    /**
     * Breakfast total taken from the meal's "calorie" field. It is not summed from the list items.
     */
    private int mBreakfastCalorie = 0;

    private ListView lvBreakfast;

    /**
     * Meal lists are replaced by the worker in getDailyEnergy and emptied in place by removeList.
     * Meal codes passed as MEAL_TIME: breakfast 1, lunch 2, dinner 3, morning extra meal 4,
     * afternoon extra meal 5.
     */
    private List<FoodsEntity> breakfastList = new ArrayList<FoodsEntity>();

    private FoodRecordAdapter breakfastAdapter;

    private TextView tvLunchCalorie;

    private int mLunchCalorie = 0;

    private ListView lvLunch;

    private List<FoodsEntity> lunchList = new ArrayList<FoodsEntity>();

    private FoodRecordAdapter lunchAdapter;

    private TextView tvDinnerCalorie;

    private int mDinnerCalorie = 0;

    private ListView lvDinner;

    private List<FoodsEntity> dinnerList = new ArrayList<FoodsEntity>();

    private FoodRecordAdapter dinnerAdapter;

    private ListView lvSports;

    private TextView tvAllFoodCalorie;

    /**
     * Parsed from the response's "sports" object. Each entry's currCalorie feeds the sports total.
     */
    private List<SportsEntity> sportList = new ArrayList<SportsEntity>();

    private SportRecordAdapter sportRecordAdapter;

    /**
     * Captured when the activity is built and never moved, so "today" stays the day the screen was
     * opened.
     */
    private Calendar mTodayCalendar = Calendar.getInstance();

    /**
     * Selected day. addDate moves it and a calendar click sets it; every load, add screen and
     * detail screen takes its date from it.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private Context mContext = this;
    private TextView tvBreakfastAddCalorie;

    private int mBreakfastAddCalorie = 0;

    private ListView lvBreakfastAdd;

    private List<FoodsEntity> breakfastAddList =new ArrayList<FoodsEntity>();

    private FoodRecordAdapter breakfastAddAdapter;

    private TextView tvLunchAddCalorie;

    private int mLunchAddCalorie = 0;

    private ListView lvLunchAdd;

    private List<FoodsEntity> lunchAddList =new ArrayList<FoodsEntity>();

    private FoodRecordAdapter lunchAddAdapter;

    /**
     * Read from the "taskId" extra in onCreate and 0 when absent. It is used to finish the task
     * and to set or clear its reminder.
     */
    private int taskId;

    //是否打开Switch
    private boolean isOpen = true;
    /**
     * Preferences file holding "energyTime" as hour:minute and "energyAlarmOpen". It is assigned
     * at the end of onCreate and read only from the reminder dialog.
     */
    private SharedPreferences sp;

    /**
     * Title given to the Task.TaskItem passed to TaskService.setTaskAlarm.
     */
    private final String CALORIE_TASK_TITLE = "记录热量";
    private DialogSetRemindTime dialogSetRemindTime;
    /**
     * Reminder time as "hour:minute", read from and written to sp in the alarm dialog.
     */
    private String energyTime;
    public RecordEnergyActivity() {
    }

    /**
     * @param context
     *            启动时候任务的上下文
     *
     */
    public static void launch(Context context) {
        // FLAG_ACTIVITY_SINGLE_TOP makes Android reuse an instance already at the top of the stack
        // instead of stacking a second one. No taskId extra is set, so onCreate reads 0.
        Intent intent = new Intent();
        intent.setClass(context, RecordEnergyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     *
     * @param context
     * @param taskId 热量记录任务id
     */
    public static void launch(Context context,int taskId) {
        Intent intent = new Intent();
        intent.putExtra("taskId",taskId);
        // Only positive ids start the screen; for zero or negative ids the call does nothing.
        if(taskId>0){
            intent.setClass(context, RecordEnergyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ViewUtils.inject, because injection looks up the
        // @ViewInject views in the inflated layout. initView then needs those injected progress
        // bars, and refreshDate starts the first load for today.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_energy);
        taskId=getIntent().getIntExtra("taskId",0);
        ViewUtils.inject(this);
        initView();
        initCalenderView();
        bindData();
        initReceiver();
        refreshDate();
        sp = mContext.getSharedPreferences("set_energy_task_alarm",
                Context.MODE_PRIVATE);
    }
    /**
     * 初始化日历视图
     */
    private void initCalenderView(){
        // Inflates the calendar layout and injects into it. openCalender inflates and injects it
        // again on first open, replacing this view.
        dialog_calender_view = View.inflate(RecordEnergyActivity.this, R.layout.dialog_calender, null);
        ViewUtils.inject(this, dialog_calender_view);
    }

    private void initReceiver() {
        // Both actions come from the add screens after a record is saved, and each one reloads the
        // shown day.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_food_succ");
        filter.addAction("add_sport_succ");
        // Unregistering first means a repeated call does not register the same receiver twice.
        // Android throws when the receiver is not yet registered, and the empty catch absorbs
        // that.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
        registerReceiver(mBroadcastReceiver, filter);
    }
    public void startProgress1() {
        // Both rings are hidden first; handler makes them visible again as steps arrive.
        progressBar1.setVisibility(View.INVISIBLE);
        progressBar2.setVisibility(View.INVISIBLE);
        if (timer != null) {
            // A TimerTask can be scheduled only once, so a fresh MyTimerTask1 replaces the old
            // one, which is cancelled, each time. A null timer skips the animation entirely.
            if (timerTask1 != null) {
                timerTask1.cancel();
            }
            timerTask1 = new MyTimerTask1();
            timer.schedule(timerTask1,0);
        }
    }

    public void startProgress2() {
        // Called from handler on the main thread when bar 1 reaches 100. Like startProgress1, it
        // replaces the task, because a used TimerTask cannot be rescheduled.
        if (timer != null) {
            if (timerTask2 != null) {
                timerTask2.cancel();
            }
            timerTask2 = new MyTimerTask2();
            timer.schedule(timerTask2,0);
        }
    }

    /**
     * Single java.util.Timer. Its one background thread runs the ring tasks one after another.
     */
    private Timer timer;
    /**
     * Last scheduled tasks, kept so a restart can cancel them.
     */
    private TimerTask timerTask1,timerTask2;
    private void initView() {

        // Runs first so timer exists before any load finishes and calls startProgress1.
        initTimeTask();

        // 进度条自定义颜色
        progressBar1.setArcColors(new int[] { -3545727, -3807871, -3283583, -4332159, -4594303, -4856447, -5053055,
                -5184127, -5315199, -5380735, -5446271, -4725375, -3218047, -3349119, -3545727 });
        progressBar2.setArcColors(new int[] { -9131, -18351, -31156, -39880, -45756, -1555647, -2080961, -4266623, -7850, -9131 });
        progressBar2.setPathColor(android.R.color.transparent);

        tvEstimateCAL= (TextView) findViewById(R.id.tvEstimateCAL);
        tvNeedCalerie= (TextView) findViewById(R.id.tvNeedCalerie);
        tvDay = (TextView) findViewById(R.id.tvDay);
        tvWeek = (TextView) findViewById(R.id.tvWeek);

        // All header and add buttons route to onClick, which switches on the view id.
        findViewById(R.id.ivPreDay).setOnClickListener(this);
        findViewById(R.id.ivNextDay).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.iv_alarm).setOnClickListener(this);
        findViewById(R.id.vgAddSport).setOnClickListener(this);
        findViewById(R.id.vgAddBreakfast).setOnClickListener(this);
        findViewById(R.id.vgAddBreakfastAdd).setOnClickListener(this);
        findViewById(R.id.vgAddLunch).setOnClickListener(this);
        findViewById(R.id.vgAddLunchAdd).setOnClickListener(this);
        findViewById(R.id.vgAddDinner).setOnClickListener(this);
        findViewById(R.id.ivCalender).setOnClickListener(this);

        tvSportsCalorie = (TextView) findViewById(R.id.tvSportsCalorie);
        sportRecordAdapter = new SportRecordAdapter(this);
        lvSports = (ListView) findViewById(R.id.lvSports);
        lvSports.setAdapter(sportRecordAdapter);
        // Sports rows open the detail screen with the tapped entity and the selected day.
        lvSports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index. With one header, position 3 maps to item 2.
                SportsEntity slectedEntity = (SportsEntity) sportRecordAdapter
                        .getItem(arg2 - lvSports.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putString(SportsQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putSerializable("slectedEntity", slectedEntity);
                SportsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });

        tvAllFoodCalorie = (TextView) findViewById(R.id.tvAllFoodCalorie);

        // 早餐
        tvBreakfastCalorie = (TextView) findViewById(R.id.tvBreakfastCalorie);
        lvBreakfast = (ListView) findViewById(R.id.lvBreakfast);
        breakfastAdapter = new FoodRecordAdapter(this);
        lvBreakfast.setAdapter(breakfastAdapter);
        // Breakfast rows open food details with MEAL_TIME 1 and the selected day, so the detail
        // screen edits that meal.
        lvBreakfast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                FoodsEntity slectedEntity = (FoodsEntity) breakfastAdapter.getItem(arg2
                        - lvBreakfast.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 1);
                FoodsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });
        // 早加餐
        tvBreakfastAddCalorie = (TextView) findViewById(R.id.tvBreakfastAddCalorie);
        lvBreakfastAdd = (ListView) findViewById(R.id.lvBreakfastAdd);
        breakfastAddAdapter = new FoodRecordAdapter(this);
        lvBreakfastAdd.setAdapter(breakfastAddAdapter);
        // Morning extra meal rows open food details with MEAL_TIME 4.
        lvBreakfastAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                FoodsEntity slectedEntity = (FoodsEntity) breakfastAddAdapter.getItem(arg2
                        - lvBreakfastAdd.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 4);
                FoodsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });

        // 午餐
        tvLunchCalorie = (TextView) findViewById(R.id.tvLunchCalorie);
        lvLunch = (ListView) findViewById(R.id.lvLunch);
        lunchAdapter = new FoodRecordAdapter(this);
        lvLunch.setAdapter(lunchAdapter);
        // Lunch rows open food details with MEAL_TIME 2.
        lvLunch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                FoodsEntity slectedEntity = (FoodsEntity) lunchAdapter.getItem(arg2
                        - lvLunch.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 2);
                FoodsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });

        // 午加餐
        tvLunchAddCalorie = (TextView) findViewById(R.id.tvLunchAddCalorie);
        lvLunchAdd = (ListView) findViewById(R.id.lvLunchAdd);
        lunchAddAdapter = new FoodRecordAdapter(this);
        lvLunchAdd.setAdapter(lunchAddAdapter);
        // Afternoon extra meal rows open food details with MEAL_TIME 5.
        lvLunchAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                FoodsEntity slectedEntity = (FoodsEntity) lunchAddAdapter.getItem(arg2
                        - lvLunchAdd.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 5);
                FoodsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });


        // 晚餐
        tvDinnerCalorie = (TextView) findViewById(R.id.tvDinnerCalorie);
        lvDinner = (ListView) findViewById(R.id.lvDinner);
        dinnerAdapter = new FoodRecordAdapter(this);
        lvDinner.setAdapter(dinnerAdapter);
        // Dinner rows open food details with MEAL_TIME 3.
        lvDinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                FoodsEntity slectedEntity = (FoodsEntity) dinnerAdapter.getItem(arg2
                        - lvDinner.getHeaderViewsCount());

                Bundle bundle = new Bundle();
                bundle.putSerializable("slectedEntity", slectedEntity);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 3);
                FoodsDetailsInfoActivity.lunch(RecordEnergyActivity.this, bundle);
            }
        });

    }
    //初始化定时器
    private void initTimeTask(){
        // The null check lets repeated calls reuse the one Timer and its thread instead of
        // creating another.
        if(timer==null){
            timer = new Timer();
        }
        if(timerTask1==null){
            timerTask1=new TimerTask(){
                @Override
                public void run() {
                    checkEstimateIsZero();
                    int allFoodCalorie =mBreakfastCalorie+mBreakfastAddCalorie+mLunchCalorie+mLunchAddCalorie+ mDinnerCalorie;
                    int progress = allFoodCalorie/estimateCAL*100;
                    LogUtils.d("jlb task1:"+progress+" allFoodCalorie:"+allFoodCalorie+" estimateCAL:"+estimateCAL);
                    for (int i = 0; i <= progress; i++) {
                        SystemClock.sleep(20);
                        Message msg = Message.obtain();
                        msg.arg1 = i;
                        msg.what = HANDLER1;
                        handler.sendMessage(msg);
                    }
                }
            };
        }
        if(timerTask2==null){
            timerTask2=new TimerTask(){
                @Override
                public void run() {
                    checkEstimateIsZero();
                    int allFoodCalorie =mBreakfastCalorie+mBreakfastAddCalorie+mLunchCalorie+mLunchAddCalorie+ mDinnerCalorie;
                    int progress = allFoodCalorie%estimateCAL;
                    progress=progress*100/estimateCAL;
                    LogUtils.d("jlb task2:"+progress+" allFoodCalorie:"+allFoodCalorie+" estimateCAL:"+estimateCAL);
                    for (int i = 0; i <= progress; i++) {
                        SystemClock.sleep(20);
                        Message msg = Message.obtain();
                        msg.arg1 = i;
                        msg.what = HANDLER2;
                        handler.sendMessage(msg);
                    }
                }
            };
        }
    }

    //判断预估热量是否为零
    private void checkEstimateIsZero(){
        // A budget of 0 (before loading, after removeList, or when the server omits it) becomes 1,
        // so the divisions in the timer tasks cannot throw ArithmeticException. Example: intake
        // 300 with budget 0 gives 300 * 100 / 1 = 30000, which MyTimerTask1 caps at 100. It also
        // changes estimateCAL itself.
        if(estimateCAL==0){
            estimateCAL=1;
        }
    }


    private void bindData() {
        // Shows the selected date before any load; refreshDate sets the same text again.
        tvDay.setText("" + DateFormatUtil.getString(mCalendar.getTime()));
    }

    /***************************
     * 获取饮食内容
     */

    private final Object mLoadLock = new Object();
    /**
     * Load counter. Each request takes the next value on the main thread, and volatile lets worker
     * threads see the newest value when they check whether they are still current.
     */
    private volatile int mLoadSeq = 0;

    /**
     * Example: two quick day changes take seq 1 and 2. If the first reply is checked after seq 2
     * was taken, it skips parsing and posts what 0, so only the second day's data reaches the
     * screen. Every request posts exactly one message, so each loading dialog gets dismissed.
     */
    private void getDailyEnergy(final String queryDate) {
        showLoadingDialog();
        // Incremented before the thread starts, so a later call always gets a higher number than
        // any worker still running.
        final int seq = ++mLoadSeq;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Holding the lock means workers parse and assign the shared fields one at a time,
                // never interleaved.
                synchronized (mLoadLock) {

                Message msg = Message.obtain();
                // Stays FAIL unless the server answers 200, dealwithError2 returns null and no
                // newer day was requested. A non-200 answer posts FAIL with no text.
                msg.what = GET_DAILY_ENERGY_FAIL;
                try {
                    ResponseStream rs = ApiClient.getDailyEnergy(RecordEnergyActivity.this, queryDate);
                    LogUtils.d("get daily energy:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        // The response is parsed only on HTTP 200; dealwithError2 then returns
                        // null when the body reports no error.
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError2(root);
                        if (e == null && seq == mLoadSeq) {
                            root = root.optJSONObject("result");
                            msg.what = GET_DAILY_ENERGY_SUCC;

                            //预估摄入热量
                            estimateCAL = root.optInt("estimateCAL");

                            JSONObject sportObject = root.optJSONObject("sports");

                            // Lists and totals are assigned on this worker thread; mHandler reads
                            // them only after the message below arrives, so adapters never see a
                            // half-built day.
                            sportList = SportsEntity.getSports(sportObject);
                            LogUtils.d("sportList.size():" + sportList.size());

                            JSONObject dietObject = root.optJSONObject("diets");

                            JSONObject breakfastJsonObject = dietObject.optJSONObject("breakfast");
                            LogUtils.d("breakfastJsonObject:" + breakfastJsonObject);
                            // Each meal object supplies its own "calorie" total and its food list;
                            // the totals are not recomputed from the items.
                            mBreakfastCalorie = breakfastJsonObject.optInt("calorie");
                            breakfastList = FoodsEntity.getFoods(breakfastJsonObject);
                            LogUtils.d("breakfastList.size():" + breakfastList.size());

                            // The server key "amPlusMeal" fills the morning extra meal section,
                            // MEAL_TIME 4.
                            JSONObject breakfastAddJsonObject = dietObject.optJSONObject("amPlusMeal");
                            LogUtils.d("breakfastAddJsonObject:" + breakfastAddJsonObject);
                            mBreakfastAddCalorie = breakfastAddJsonObject.optInt("calorie");
                            breakfastAddList = FoodsEntity.getFoods(breakfastAddJsonObject);
                            LogUtils.d("breakfastAddList.size():" + breakfastAddList.size());

                            JSONObject lunchJsonObject = dietObject.optJSONObject("lunch");
                            LogUtils.d("lunchJsonObject:" + lunchJsonObject);
                            mLunchCalorie = lunchJsonObject.optInt("calorie");
                            lunchList = FoodsEntity.getFoods(lunchJsonObject);
                            LogUtils.d("lunchList.size():" + lunchList.size());

                            // The server key "pmPlusMeal" fills the afternoon extra meal section,
                            // MEAL_TIME 5.
                            JSONObject lunchAddJsonObject = dietObject.optJSONObject("pmPlusMeal");
                            LogUtils.d("lunchAddJsonObject:" + lunchAddJsonObject);
                            mLunchAddCalorie = lunchAddJsonObject.optInt("calorie");
                            lunchAddList = FoodsEntity.getFoods(lunchAddJsonObject);
                            LogUtils.d("lunchAddList.size():" + lunchAddList.size());

                            JSONObject dinnerJsonObject = dietObject.optJSONObject("dinner");
                            LogUtils.d("dinnerJsonObject:" + dinnerJsonObject);
                            mDinnerCalorie = dinnerJsonObject.optInt("calorie");
                            dinnerList = FoodsEntity.getFoods(dinnerJsonObject);
                            LogUtils.d("dinnerList.size():" + dinnerList.size());
                        } else {
                            msg.obj = e;
                        }

                    }

                } catch (Exception e) {
                    // Any exception here, including a bad JSON body, ends up with the network
                    // message text in obj.
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                // Checked again after the network call, because a newer request may have started
                // while this one waited. What 0 matches no case in mHandler, so it only dismisses
                // the loading dialog.
                if (seq != mLoadSeq) {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including stale ones, so the dialog from showLoadingDialog
            // is always closed.
            dismissLoadingDialog();
            switch (msg.what) {

                case GET_DAILY_ENERGY_SUCC:

                    // The adapters get the lists the worker built. Rebinding all six together
                    // keeps every section on the same day.
                    sportRecordAdapter.bindData(sportList,1);
                    int allSportsCalerie=0;
                    // Sports total. Example: entries of 120 and 80 show "200千卡".
                    for (int i = 0; i <sportList.size() ; i++) {
                        allSportsCalerie+=sportList.get(i).currCalorie;
                    }
                    tvSportsCalorie.setText(allSportsCalerie + "千卡");

                    tvBreakfastCalorie.setText(mBreakfastCalorie + "千卡");
                    breakfastAdapter.bindData(breakfastList,1);

                    tvBreakfastAddCalorie.setText(mBreakfastAddCalorie + "千卡");
                    breakfastAddAdapter.bindData(breakfastAddList,1);

                    tvLunchCalorie.setText(mLunchCalorie + "千卡");
                    lunchAdapter.bindData(lunchList,1);

                    tvLunchAddCalorie.setText(mLunchAddCalorie + "千卡");
                    lunchAddAdapter.bindData(lunchAddList,1);


                    tvDinnerCalorie.setText(mDinnerCalorie + "千卡");
                    dinnerAdapter.bindData(dinnerList,1);

                    // Intake sums the five meal totals; sports calories are not subtracted.
                    int allFoodCalorie =mBreakfastCalorie+mBreakfastAddCalorie+mLunchCalorie+mLunchAddCalorie+ mDinnerCalorie;
                    tvAllFoodCalorie.setText("饮食总摄入 " + allFoodCalorie + "千卡");

                    tvEstimateCAL.setText("预算："+estimateCAL+"千卡");
                    // Example: budget 1500 and intake 900 show 600.
                    tvNeedCalerie.setText((estimateCAL-allFoodCalorie)+"");
                    // tvNeedCalerie holds budget minus intake, so estimateCAL - NeedCalerieNum
                    // gives the intake back. Example: budget 1200 and intake 1250 show -50, read
                    // back as 1250. That meets the budget and completes the task, but only for
                    // today and an intake above 0.
                    int NeedCalerieNum=Integer.parseInt(tvNeedCalerie.getText().toString().trim());

                    LogUtils.d("---->摄入量："+(estimateCAL-NeedCalerieNum));
                    LogUtils.d("---->预估量："+estimateCAL);
                    // The string comparison ignores time of day, so only a day equal to the one
                    // captured at launch can complete the task.
                    if(allFoodCalorie>0&&(estimateCAL-NeedCalerieNum)>=estimateCAL
                            &&DateFormatUtil.getString(mCalendar.getTime()).equals(DateFormatUtil.getString(mTodayCalendar.getTime()))){
                        userFinishTask(taskId);
                    }
                    // Runs after the totals are set, so the timer thread reads the new day's
                    // numbers.
                    startProgress1();
                    break;

                case GET_DAILY_ENERGY_FAIL:
                    // A null obj, as with a non-200 answer, falls back to the same network
                    // message.
                    Toast.makeText(RecordEnergyActivity.this, msg.obj != null ? msg.obj.toString() : "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added in initReceiver reach this receiver.
            String action = intent.getAction();

            if (action.equals("add_food_succ")) {
                // The date is left unchanged, so the day the user added to is reloaded.
                refreshDate();

            }else if (action.equals("add_sport_succ")) {
                refreshDate();
            }
        }
    };

    private void refreshDate() {

        // Everything below keys off this one formatted string: the header, the today check and the
        // load query.
        String date = DateFormatUtil.getString(mCalendar.getTime());
        tvDay.setText(date);

        if (date.equals(DateFormatUtil.getString(mTodayCalendar.getTime()))) {
            tvWeek.setText("今天");
        } else {
            tvWeek.setText(DateFormatUtil.getWeek(mCalendar.getTime()));
        }

        // With no network, nothing is loaded and the lists already on screen stay as they are.
        if (!NetUtils.isNetworkAvailable(this)) {
            NetUtils.showToast(this, R.string.net_error);
        } else {
            getDailyEnergy(date);
        }

    }

    private void addDate(int offset) {
        // Cleared before the date moves, so the old day's rows and budget are gone while the new
        // day loads.
        removeList();
        // Calendar.add carries across month and year ends, so stepping back from the first of a
        // month lands on the last day of the previous month.
        mCalendar.add(Calendar.DAY_OF_MONTH, offset);

        refreshDate();
    }
    private void removeList(){
        // Totals go to zero and each list is emptied in place, with a notify to its adapter. The
        // intake and remaining labels keep their old text until the next successful load.
        mBreakfastCalorie = 0;
        mBreakfastAddCalorie = 0;
        mLunchCalorie = 0;
        mLunchAddCalorie = 0;
        mDinnerCalorie = 0;

        breakfastList.clear();
        breakfastAdapter.notifyDataSetChanged();

        breakfastAddList.clear();
        breakfastAddAdapter.notifyDataSetChanged();

        lunchList.clear();
        lunchAdapter.notifyDataSetChanged();

        lunchAddList.clear();
        lunchAddAdapter.notifyDataSetChanged();

        dinnerList.clear();
        dinnerAdapter.notifyDataSetChanged();

        sportList.clear();
        sportRecordAdapter.notifyDataSetChanged();
        // Budget 0 later becomes 1 in checkEstimateIsZero if a ring animation runs before new data
        // arrives.
        estimateCAL=0;
        tvEstimateCAL.setText("预算："+estimateCAL+"千卡");
    }

    //完成任务
    private void userFinishTask (final  int taskId){
        // Reports completion with the current uid. Only HTTP 200 with code CODE_SUCCESS triggers
        // anything visible: the "update_today_task" broadcast and clearing this task's reminder.
        // Other outcomes are only logged.
        TaskService.getInstance().userFinishTask(mContext, soltelorApplication.getInstance().getUid(),taskId,
                new NetUtils.ILoadingListener() {
                    @Override
                    public void onLoadingNoNetWork() {

                    }

                    @Override
                    public void onLoadingStart() {
                        LogUtils.d("--->Finish energy start");
                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {
                        if(statusCode==200&&response!=null){
                            LogUtils.d("------>Finish energy res:"+response);
                            if(response.has("code")&&response.optInt("code")==SoltelorResponceCode.CODE_SUCCESS.value){
                                RecordEnergyActivity.this.sendBroadcast(new Intent("update_today_task"));
                                TaskService.getInstance().clearTaskAlarmClockNew(mContext,taskId,soltelorApplication.getInstance().getUid(),true);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                        LogUtils.d("----->erro:"+statusCode+"   "+e);
                    }

                    @Override
                    public void onLoadingFinish() {
                        LogUtils.d("--->energy Finish");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // One bundle per click; only the add cases fill it, each with the selected day so the next
        // screen records against it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivCalender:
                openCalender();
                break;
            case R.id.iv_alarm:
                //打开设置记录热量时间
                dialogSetRemindTime =new DialogSetRemindTime(RecordEnergyActivity.this);
                // An empty BitmapDrawable draws nothing, so only the dialog's own layout is
                // visible.
                dialogSetRemindTime.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dialogSetRemindTime.show();
                //设置标题
                dialogSetRemindTime.getBtn_start_task().setText("确定");
                dialogSetRemindTime.getTv_set_title().setText("热量记录提醒设置");
                // The empty default means no time was ever saved, which selects the 21:00 default
                // below.
                energyTime=sp.getString("energyTime","");
                LogUtils.d("---->energyTime:"+energyTime);
                if(!energyTime.equals("")){
                    String[]energyTimes=energyTime.split(":");
                    LogUtils.d("---->hour"+energyTimes[0]);
                    LogUtils.d("---->minuter"+energyTimes[1]);
                    dialogSetRemindTime.getPvset_time_hour().setSelected(energyTimes[0]);
                    dialogSetRemindTime.getPvset_time_minuter().setSelected(energyTimes[1]);
                }else{
                    LogUtils.d("---->默认");
                    dialogSetRemindTime.getPvset_time_hour().setSelected("21");
                    dialogSetRemindTime.getPvset_time_minuter().setSelected("00");

                }

                CheckBox switch_set_time = dialogSetRemindTime.getSwitch_set_time();
                //根据当前的状态设置开关的状态
                isOpen = sp.getBoolean("energyAlarmOpen", true);
                switch_set_time.setChecked(isOpen);
                switch_set_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //记录开关状态
                        isOpen = isChecked;

                    }
                });
                // 开始任务
                dialogSetRemindTime.getBtn_start_task().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        energyTime =dialogSetRemindTime.getHour()+":"+dialogSetRemindTime.getMinuter();
                        LogUtils.d("------>get weightTime"+energyTime);
                        //保存记录提醒时间
                        sp.edit().putString("energyTime",energyTime).putBoolean("energyAlarmOpen", isOpen).commit();

                        LogUtils.d("--->set Alarm");
                        // The item carries this screen's taskId, fixed title and new time, which
                        // TaskService uses to build the reminder.
                        Task.TaskItem item=new Task.TaskItem();
                        item.setId(taskId);
                        item.setTitle(CALORIE_TASK_TITLE);
                        LogUtils.d("------>remindTime"+energyTime);
                        item.setRemindTime(energyTime);

                        // Switch on sets the reminder through AlarmManager; switch off clears the
                        // reminder for this task and user. Either way the dialog closes
                        // afterwards.
                        if(isOpen){
                            AlarmManager alarmManager =(AlarmManager)RecordEnergyActivity.this.getSystemService(ALARM_SERVICE);
                            TaskService.getInstance().setTaskAlarm(mContext, item, dialogSetRemindTime ,alarmManager);
                        }else{
                            TaskService.getInstance().clearTaskAlarmClockNew(mContext,taskId,soltelorApplication.getInstance().getUid(),true);
                        }
                        dialogSetRemindTime.dismiss();
                    }
                });
                break;
            case R.id.ivPreDay:
                // Steps one day back or forward and reloads that day.
                addDate(-1);
                break;
            case R.id.ivNextDay:
                addDate(1);
                break;
            case R.id.vgAddSport:
                // The sports search screen records against the selected day.
                bundle.putString(SportsQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                SportsQueryActivity.launch(this, bundle);
                break;
            case R.id.vgAddBreakfast:
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 1);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                // The contains check keeps this activity in historyClass only once, and onDestroy
                // removes it. startActivity returns before the next screen is created, so adding
                // before or after launch has the same effect.
                if (!historyClass.contains(this)){
                    historyClass.add(this);

                }
                FoodCaloriesQueryActivity.launch(this, bundle);
                break;
            case R.id.vgAddBreakfastAdd:
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 4);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                FoodCaloriesQueryActivity.launch(this, bundle);
                if (!historyClass.contains(this)){
                    historyClass.add(this);

                }
                break;
            case R.id.vgAddLunch:
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 2);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                FoodCaloriesQueryActivity.launch(this, bundle);
                if (!historyClass.contains(this)){
                    historyClass.add(this);

                }
                break;
            case R.id.vgAddLunchAdd:
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 5);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                if (!historyClass.contains(this)){
                    historyClass.add(this);

                }
                FoodCaloriesQueryActivity.launch(this, bundle);
                break;
            case R.id.vgAddDinner:
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 3);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE,
                        DateFormatUtil.getString(mCalendar.getTime()));
                FoodCaloriesQueryActivity.launch(this, bundle);
                if (!historyClass.contains(this)){
                    historyClass.add(this);

                }
                break;

        }
    }

    @Override
    public void onDestroy(){
        // Undoes the historyClass registration and the broadcast receiver. The empty catch covers
        // the case where the receiver is already gone.
        super.onDestroy();
        //将此类，移出list
        if (historyClass.contains(this)){
            historyClass.remove(this);

        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }

    }
    /**
     * Runs on the Timer thread. Multiplying before dividing keeps precision: intake 900 and budget
     * 1200 give 900 * 100 / 1200 = 75, so 76 steps (0 to 75) post over about 1.5 seconds.
     */
    class MyTimerTask1 extends TimerTask {
        @Override
        public void run() {
            checkEstimateIsZero();
            int allFoodCalorie =mBreakfastCalorie+mBreakfastAddCalorie+mLunchCalorie+mLunchAddCalorie+ mDinnerCalorie;
            int progress = allFoodCalorie*100/estimateCAL;
            // Intake beyond the budget is not shown here; it is drawn on bar 2 once this ring
            // posts 100.
            if(progress>100){
                progress=100;
            }
            LogUtils.d("jlb task1:"+progress+" allFoodCalorie:"+allFoodCalorie+" estimateCAL:"+estimateCAL);
            for (int i = 0; i <= progress; i++) {
                SystemClock.sleep(20);
                Message msg = Message.obtain();
                msg.arg1 = i;
                msg.what = HANDLER1;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 打开日历
     */
    private void openCalender() {
        // The dialog and its first grid are built only on the first open. Later opens reuse them
        // and reload records for the month last shown.
        if (dialogBuilder == null) {
            // Replaces the view inflated in initCalenderView, so the injected fields point at the
            // view the dialog actually shows.
            dialog_calender_view = View.inflate(RecordEnergyActivity.this, R.layout.dialog_calender, null);
            ViewUtils.inject(this, dialog_calender_view);
            dialogBuilder = NiftyDialogBuilder.getInstance(this);
            dialogBuilder
                    .withTitle(null)
                    .withMessage(null)
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(Effectstype.Flipv)
                    .setCustomView(dialog_calender_view, this);

            currentMonth = (TextView) dialog_calender_view.findViewById(R.id.tvDate);
            prevMonth = (ImageView) dialog_calender_view.findViewById(R.id.ivLeftMonth);
            nextMonth = (ImageView) dialog_calender_view.findViewById(R.id.ivRightMonth);

            flipper = (ViewFlipper) dialog_calender_view.findViewById(R.id.flipper);
            clicklistener = new calenderViewClicklistener();
            prevMonth.setOnClickListener(clicklistener);
            nextMonth.setOnClickListener(clicklistener);
            // The flipper starts with just this one grid at index 0; month changes add a second
            // grid and then remove the first.
            flipper.removeAllViews();
            // The adapter shows the month offset by jumpMonth and jumpYear from today's date.
            calV = new CalendarAdapter2(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
            addGridView();
            gridView.setAdapter(calV);
            flipper.addView(gridView, 0);

            addTextToTopTextView(currentMonth);
        }
        getOneMonthRecord(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
        dialogBuilder.show();
    }

    private String formatDate(String year, String month, String day) {
        // Month and day are padded to two digits: month "3" becomes "03" and "11" stays "11".
        return year + "-" + (month.length() < 2 ? "0" + month : month) + "-" +
                (day.length() < 2 ? "0" + day : day);
    }
    /**
     * 记录日历
     */
    private NiftyDialogBuilder dialogBuilder;
    private View dialog_calender_view;
    /**
     * Static, so the month offset carries over to later instances of this activity in the same
     * process.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0; // 年份偏移,默认为0(即当前年)
    /**
     * Today's year, month and day, filled by the initializer below and used as the calendar's
     * base.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private HttpUtils httpUtils;
    private TextView currentMonth;
    private ImageView prevMonth;//上一月
    private ImageView nextMonth;//下一月
    private int gvFlag = 0;//每次添加gridview到viewflipper中时给的标记
    private calenderViewClicklistener clicklistener;
    private CalendarAdapter2 calV = null;
    private ViewFlipper flipper = null;
    private MyCalenderGridView gridView = null;
    /**
     * Days with records in the month last fetched, in dash-separated form. Each new adapter gets
     * this list until its own month's reply replaces it.
     */
    private List<String> taskDateList = new ArrayList<String>();
    /**
     * sdf reads the server's compact year-month-day entries and sdf2 writes them back with dashes
     * for the adapter.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    {
        // Instance initializer that runs while the activity is constructed. The unpadded
        // "yyyy-M-d" pattern splits cleanly into three integers. It also resets the static
        // CalendarAdapter2.SelectedDate to today for every new instance.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        // 当前日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        CalendarAdapter2.SelectedDate = currentDate;
    }
    //获取某月有记录的日期
    private void getOneMonthRecord(int year, int month) {
        // Out-of-range values throw an Error, which catch (Exception) blocks do not intercept.
        // Month 0 passes the check.
        if (year >= 0 && month <= 12 && month >= 0) {
            // One HttpUtils is created on first use and reused for every later month query.
            if (httpUtils == null) {
                httpUtils = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            Map<String, String> content = new HashMap<String, String>();
            content.put("userId", soltelorApplication.getInstance().getUid() + "");
            // Months below 10 get a leading zero, so month 3 is sent as "year-03".
            if (month < 10) {
                content.put("queryDate", year + "-0" + month);
            } else {
                content.put("queryDate", year + "-" + month);

            }
            JSONObject json = new JSONObject(content);
            // The userId and queryDate map is sent as one JSON string in the "json" query
            // parameter of a POST.
            params.addQueryStringParameter("json", json + "");
            LogUtils.d("参数:" + json);
            httpUtils.send(HttpRequest.HttpMethod.POST, HConst.QUERY_SPORTS_FOODS_BY_M, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(RecordEnergyActivity.this, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(arg0.result);

                        LogUtils.d("result:" + jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        String codeStr = jsonObject.optString("code");
                        // An empty code does nothing. "100" means success, and any other code
                        // shows the network toast.
                        if (!TextUtils.isEmpty(codeStr)) {
                            if (!TextUtils.equals(codeStr, "100")) {
                                Toast.makeText(RecordEnergyActivity.this, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
                            } else {
                                String dateRecordsStr = jsonObject.optString("result");
                                if (dateRecordsStr != null) {
                                    // The marked days go to whichever adapter calV holds when the
                                    // reply arrives, then the grid redraws.
                                    taskDateList = formatDateStrToList(dateRecordsStr);
                                    calV.setTaskDateList(taskDateList);
                                    calV.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            throw new Error("time is error");
        }
    }

    /**
     * 将日期按,的格式分割,转化成list
     * @param dateStr
     * @return
     */
    private List<String> formatDateStrToList(String dateStr) {
        // Splits on commas and converts each compact year-month-day entry to the dash-separated
        // form. An entry that fails to parse is logged and skipped, and empty input gives an empty
        // list.
        List<String> dateList = new ArrayList<String>();
        if (!TextUtils.isEmpty(dateStr)) {
            String[] timeStrArr = dateStr.split(",");
            if (timeStrArr != null) {
                for (int i = 0; i < timeStrArr.length; i++) {
                    Date date;
                    try {
                        date = sdf.parse(timeStrArr[i]);
                        dateList.add(sdf2.format(date));
                    } catch (ParseException e) {
                        LogUtils.d("服务器数据格式错误");
                        e.printStackTrace();
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * 将日期Date类型的list转成String类型的list
     * @param DateList
     * @return
     */
    private List<String> convertDateListToStringList(ArrayList<Date> DateList) {
        List<String> dateStringList = new ArrayList<String>();
        if (DateList != null) {
            for (Date d : DateList) {
                dateStringList.add(DateFormatUtil.getSimpleString(d));
            }
        }
        return dateStringList;
    }

    /**
     * 下个月
     */
    private void enterNextMonth(int gvFlag) {
        // Builds a new grid and adapter for the next month, places it after the current grid,
        // animates to it, then removes the old grid at index 0. That leaves one child, and a query
        // for the new month's marked days.
        addGridView(); // 添加一个gridView
        jumpMonth++; // 下一个月
        calV = new CalendarAdapter2(this, this
                .getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        calV.setTaskDateList(taskDateList);
        addTextToTopTextView(currentMonth);
        // With gvFlag 0 the new grid goes to index 1, right after the current one.
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
        getOneMonthRecord(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));

    }

    /**
     * 上个月
     */
    private void enterPrevMonth(int gvFlag) {
        // Mirrors enterNextMonth with right-hand animations. With two children, showPrevious from
        // index 0 wraps to index 1, the new grid, before the old one is removed.
        addGridView(); // 添加一个gridView
        jumpMonth--; // 上一个月
        calV = new CalendarAdapter2(this, this
                .getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        calV.setTaskDateList(taskDateList);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
        getOneMonthRecord(Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
    }

    /**
     * 点击上一月，下一月两个按钮的响应代码
     */
    private class calenderViewClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both arrows go to the month methods with the current gvFlag.
            switch (v.getId()) {
                case R.id.ivLeftMonth:
                    enterPrevMonth(gvFlag);
                    break;
                case R.id.ivRightMonth:
                    enterNextMonth(gvFlag);
                    break;
            }
        }

    }

    /**
     * 添加头部的年份和月份信息
     *
     * @param view
     */
    public void addTextToTopTextView(TextView view) {
        // Header text such as "2024年3月" comes straight from the adapter's shown year and month,
        // with a trailing tab.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").
                append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    /**
     * 添加gridview
     */
    private void addGridView() {
        // Each month change creates a new grid and stores it in gridView, replacing the previous
        // reference.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        //取得屏幕的宽度和高度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView = new MyCalenderGridView(this);

        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setColumnWidth(DensityUtil.dip2px(this, 30));

        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setVerticalSpacing(5);
        gridView.setHorizontalSpacing(5);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                // Clicks outside a range derived from the adapter's start and end positions are
                // ignored. Example: start 10 and end 40 accept positions 3 to 33.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    // The day number is the text before the first "." in the adapter's item
                    // string.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    //获取当前点击的年月日
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();

                    //格式化后的日期
                    String clickDay = formatDate(scheduleYear, scheduleMonth, scheduleDay);
                    // refreshDate below starts another load for the same day. That later request
                    // raises mLoadSeq, so this first one is marked stale and only the second
                    // result is bound.
                    getDailyEnergy(clickDay);
                    if (dialogBuilder != null && dialogBuilder.isShowing()){
                        dialogBuilder.dismiss();
                    }
                    // Clears the old day before moving mCalendar, as addDate does.
                    removeList();
                    // Calendar months are zero-based, so the shown month minus one is passed.
                    mCalendar.set(Integer.parseInt(scheduleYear), Integer.parseInt(scheduleMonth) - 1, Integer.parseInt(scheduleDay));
                    refreshDate();
                    LogUtils.d("clickDay:" + clickDay);
                    LogUtils.d("click date:" + calV.getDateByClickItem(endPosition));
                    mSelectDate = clickDay;
                    // The static selected date is shared with every CalendarAdapter2, and
                    // notifyDataSetChanged redraws the grid with the new highlight.
                    CalendarAdapter2.SelectedDate = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
                    calV.notifyDataSetChanged();
                }
            }

        });
        gridView.setLayoutParams(params);
    }
    private String mSelectDate;
    /**
     * Shows the part of intake above whole budgets. Example: budget 1200 and intake 1500 give 1500
     * % 1200 = 300, then 300 * 100 / 1200 = 25, so 26 steps run. Intake of exactly 1200 gives 0,
     * one step.
     */
    class MyTimerTask2 extends TimerTask {
        @Override
        public void run() {
            checkEstimateIsZero();
            int allFoodCalorie =mBreakfastCalorie+mBreakfastAddCalorie+mLunchCalorie+mLunchAddCalorie+ mDinnerCalorie;
            int progress = allFoodCalorie%estimateCAL;
            progress=progress*100/estimateCAL;
            LogUtils.d("jlb task2:"+progress+" allFoodCalorie:"+allFoodCalorie+" estimateCAL:"+estimateCAL);
            for (int i = 0; i <= progress; i++) {
                SystemClock.sleep(20);
                Message msg = Message.obtain();
                msg.arg1 = i;
                msg.what = HANDLER2;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // When notified, starts a reload of the shown day and then closes the screen.
        refreshDate();
        finish();
    }

}
