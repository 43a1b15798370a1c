/*
 * Handles alarm broadcasts. Only for the action "repeating" does it open the alarm dialog with the
 * serialized "task_item" extra. It then casts that same extra to a task item to log its remind
 * time.
 */
package com.soltelor.app.control.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.view.TaskAlarmActivityDialog;
import com.lidroid.xutils.util.LogUtils;

public class TaskAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("repeating")) {
            TaskAlarmActivityDialog.launchNewTask(context,intent.getSerializableExtra("task_item"));
            Task.TaskItem task =(Task.TaskItem)intent.getSerializableExtra("task_item");
            LogUtils.d("--->alarmReceiver remindTime :"+task.getRemindTime());
            LogUtils.d("---->闹钟响了...");
        }
    }
}
