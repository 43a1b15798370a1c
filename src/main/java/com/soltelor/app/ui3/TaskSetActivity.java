/*
 * Reminder settings screen for one task. A checkbox toggles the reminder, the back arrow closes
 * the screen, and tapping the time label opens DialogTaskSetTime, whose confirm button stores the
 * chosen hour and minute. setTaskAlarm turns the dialog's current hour and minute into a daily
 * repeating wake-up alarm that delivers the task item to TaskAlarmReceiver.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.control.broadcast.TaskAlarmReceiver;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui3.view.DialogTaskSetTime;
import com.lidroid.xutils.util.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class TaskSetActivity extends BaseActivity implements View.OnClickListener {
    Context mContext = this;
    private DialogTaskSetTime dialogTaskSetTime;
    private CheckBox is_set_time;
    private TextView tv_set_time;
    private Button btn_delete_task;
    private ImageView ivBack;
    private String setTime;
    /**
     * Mirrors the checkbox; it starts as true because initView copies this default into the
     * checkbox.
     */
    private boolean isOpen = true;

    /**
     * The caller must be an Activity, since the transition override casts it; the task id travels
     * as the "tid" extra.
     */
    public static void launchSelf(Context mContext, int currentTaskId) {
        Intent intent = new Intent(mContext, TaskSetActivity.class);
        intent.putExtra("tid", currentTaskId);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_set_remind);
        initView();
    }
    /**
     * 初始化View
     */
    private void initView(){
        is_set_time = (CheckBox) findViewById(R.id.is_set_time);
        tv_set_time = (TextView) findViewById(R.id.tv_set_time);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btn_delete_task = (Button) findViewById(R.id.btn_delete_task);

        is_set_time.setChecked(isOpen);

        is_set_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpen = isChecked;
            }
        });

        ivBack.setOnClickListener(this);
        tv_set_time.setOnClickListener(this);
        btn_delete_task.setOnClickListener(this);

        if(isOpen){

        }
    }
    /**
     * 监听事件
     * @param view
     */
    @Override
    public void onClick (View view) {
        switch (view.getId()){
            case R.id.ivBack :
                finish();
                break;
            case R.id.tv_set_time:

                // A new dialog is built on every tap, and this field keeps the latest one, which
                // setTaskAlarm later reads.
                dialogTaskSetTime = new DialogTaskSetTime(mContext);
                Window window = dialogTaskSetTime.getWindow();
                // An empty BitmapDrawable gives the dialog window a blank background in place of
                // the theme's default.
                window.setBackgroundDrawable(new BitmapDrawable());
                dialogTaskSetTime.show();
                dialogTaskSetTime.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        // Stored as "hour:minute" from the dialog getters, joined without padding.
                        setTime = dialogTaskSetTime.getHour()+":"+dialogTaskSetTime.getMinuter();
                        dialogTaskSetTime.dismiss();
                    }
                });
                break;

        }
    }
    /**
     * Needs dialogTaskSetTime to exist, so the time label must have been tapped first; a null item
     * schedules nothing.
     */
    private void setTaskAlarm(Task.TaskItem item){
        if(item != null ){

            Intent intent = new Intent(this, TaskAlarmReceiver.class);
            intent.putExtra("task_item", item);
            intent.setAction("repeating");
            // The task id is the request code, so each task gets its own PendingIntent. With flags
            // 0, a matching one already held for that id is returned as it is.
            PendingIntent sender = PendingIntent.getBroadcast(
                    getApplicationContext(), item.getId(), intent, 0);

            // The time is joined and split again so the hour and minute can be parsed into
            // integers; both getters must yield digits or valueOf throws.
            String time = dialogTaskSetTime.getHour() + ":" + dialogTaskSetTime.getMinuter();
            LogUtils.d("--->time"+time);
            String[] times = time.split(":");
            Calendar calendar = Calendar.getInstance();

            // Only the hour and minute are replaced, so the seconds and milliseconds keep the
            // current time's values.
            calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(times[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));

            LogUtils.d("---hour:" + calendar.get(Calendar.HOUR_OF_DAY)+"---minute:" + calendar.get(Calendar.MINUTE));

            // Schedule the alarm!
            long firstime = new Date().getTime();
            // This is the distance from now to the chosen time today. For example, at 14:30 a
            // choice of 9:15 gives about minus 5 hours 15 minutes, and a choice of 18:00 gives
            // about plus 3 hours 30 minutes.
            long ranktime = (calendar.getTimeInMillis() - firstime);
            LogUtils.d("------ranktime" + ranktime);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Adding one day of milliseconds moves a negative case, such as 9:15 chosen at 14:30,
            // to 9:15 the next day; both branches then repeat every AlarmManager.INTERVAL_DAY.
            if(ranktime<0){
                // the time has already passed today, start tomorrow
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+24*60*60*1000,
                        AlarmManager.INTERVAL_DAY, sender);
            }else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            }
            // Logs now plus the offset, which is the chosen time today even when the alarm was
            // moved to tomorrow.
            LogUtils.d("----->time rank:" + (new Date().getTime() + ranktime));

        }
    }
}
