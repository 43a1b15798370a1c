/*
 * Shows a task reminder as a dialog-styled activity that holds the task's title and remind time.
 * Callers start it through launch, which asks for single-top reuse, or launchNewTask, which sets
 * the new-task flag; the task item travels as a serializable extra under DATAPARAM_KEY. onCreate
 * applies the dialog theme, sets the layout, injects the annotated views and click handlers, then
 * fills in the text, and onNewIntent refills it when a top instance is reused. Back is swallowed,
 * so only the close and finish buttons end it, and finish first brings up the main activity.
 */
package com.soltelor.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui3.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;

/**
 * task alarm dialog
 */
public class TaskAlarmActivityDialog extends Activity {

    public final static String DATAPARAM_KEY = "task_item";

    private Context context;

    @ViewInject(R.id.tv_task_title)
    private TextView tv_task_title;

    // 时段时间
    @ViewInject(R.id.tv_task_time)
    private TextView tv_task_time;

    public static void launch(Context context, Serializable mEventItem) {
        Intent intent = new Intent(context, TaskAlarmActivityDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mEventItem != null)
            intent.putExtra(DATAPARAM_KEY, mEventItem);
        context.startActivity(intent);
    }

    public static void launchNewTask(Context context, Serializable mEventItem) {
        Intent intent = new Intent(context, TaskAlarmActivityDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mEventItem != null)
            intent.putExtra(DATAPARAM_KEY, mEventItem);
        context.startActivity(intent);
    }

    @OnClick(R.id.close)
    private void close_onClick(View v) {
        finish();
    }

    @OnClick(R.id.bt_finish)
    private void bt_finish_onClick(View v) {
        MainActivity.launchSingleTop(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog风格
        this.setTheme(R.style.custom_dialog_fullscreen);
        // 注意顺序
        setContentView(R.layout.activity_alarm_clock_dialog);

        // setFinishOnTouchOutside exists only from API 11, so older devices skip it; with false,
        // touches outside the dialog do not finish it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }


        context = this;

        // Injection must follow setContentView, because the annotated views are looked up in that
        // layout, and initView needs them.
        ViewUtils.inject(this);

        initView();
    }

    // 已在最上层时复用本实例，显示新提醒的任务
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initView's getIntent would still return the first intent and show the
        // old task.
        setIntent(intent);
        initView();
    }

    // 显示任务标题和提醒时间
    private void initView() {
        Serializable serializable = this.getIntent().getSerializableExtra(DATAPARAM_KEY);

        if (serializable instanceof Task.TaskItem) {
            Task.TaskItem taskItem = (Task.TaskItem) serializable;

            tv_task_title.setText("" + taskItem.getTitle());
            tv_task_time.setText("(" + taskItem.getRemindTime() + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
