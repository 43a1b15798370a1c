/*
 * Schedules and handles the diet reminder alarms. The set action walks the saved DataAlarmClock
 * groups alongside TYPES and calls setAlarm once per clock, which arms or cancels a daily
 * repeating broadcast back to this receiver. When that broadcast arrives with the ring action, its
 * type extra selects the reminder's settings from AlarmClockActivity, and today's loop flag
 * decides whether to vibrate, ring and open the tips screen. The type number serves as request
 * code, extra and settings key, so all three must stay in step.
 */
package com.soltelor.app.control.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataAlarmClock;
import com.soltelor.app.ui.ActivityAlarmClockTips;
import com.soltelor.app.ui.AlarmClockActivity;
import com.lidroid.xutils.util.LogUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * 减肥闹钟：收到 soltelor_broadcast_action_alarm_set（设置已先保存）时，给每个打开的提醒按其时间定一个每天的闹钟，
 * 关掉的取消；闹钟响时，当天在提醒的周期里就按设置震动或响铃，并打开 ActivityAlarmClockTips。
 */
public class AlarmClockReceiver extends BroadcastReceiver {

    /** 闹钟响时的 action */
    public static final String ACTION_ALARM_RING = "soltelor_broadcast_action_alarm_ring";

    /** 每组提醒里各个闹钟的类型号，与 AlarmClockActivity.getSettingValue 的对应一致 */
    private static final int[][] TYPES = {
            {HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1, HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2},
            {HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve},
            {HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise},
            {HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1, HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2},
            {HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1, HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2,
                    HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3},
            {HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_1, HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_2,
                    HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_3}};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HConst.SolteLor_Broadcast_Action_Alarm_Set.equals(intent.getAction())) {
            DataAlarmClock da = ToolsDataManager.getInstance().getDataAlarmClock();
            // Group i pairs with TYPES[i] and clock j with TYPES[i][j]. Both loops stop at the
            // shorter of list and table, so extra entries on either side are ignored, and a null
            // DataAlarmClock changes no alarm at all.
            for (int i = 0; da != null && i < da.mAlarmClockList.size() && i < TYPES.length; i++) {
                DataAlarmClock.AlarmClockItem group = da.mAlarmClockList.get(i);
                for (int j = 0; j < group.mClockItems.size() && j < TYPES[i].length; j++) {
                    DataAlarmClock.ClockItem clock = group.mClockItems.get(j);
                    // A clock is armed only when both its group switch and its own switch are on;
                    // otherwise null is passed, and setAlarm cancels any alarm already set for
                    // that type.
                    setAlarm(context, TYPES[i][j], group.mOnoff && clock.mSwitch ? clock.mTime : null);
                }
            }
        } else if (ACTION_ALARM_RING.equals(intent.getAction())) {
            int type = intent.getIntExtra(HConst.SolteLor_Broadcast_Alarm_Type, 0);
            Map<HConst.SolteLor_Alarm_Value_Field, String> map = AlarmClockActivity.getSettingValue(type);
            // 周期从周一起，Calendar 的周日是 1
            int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
            String[] loops = map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop).split("\\|");
            LogUtils.d("--->alarm clock type:" + type + " day:" + day);
            // A loop string too short for the index, or a "0" at it, means no reminder today. With
            // loops "1|1|1|1|1|0|0", a Saturday (index 5) returns here with no sound and no
            // screen.
            if (day >= loops.length || "0".equals(loops[day])) {
                return;
            }
            if (String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Vibrate))) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 1000, 500, 1000}, -1);
            }
            String ring = map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Ring);
            if (!TextUtils.isEmpty(ring)) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ring));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            Intent tips = new Intent(context, ActivityAlarmClockTips.class);
            tips.putExtra(HConst.SolteLor_Broadcast_Alarm_Type, type);
            // A broadcast context has no activity task of its own, so NEW_TASK is needed to start
            // an activity from it.
            tips.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tips);
        }
    }

    /**
     * 类型号作请求码，每个提醒一个闹钟。time（HH:mm）为空时取消；今天的时间已过则从明天起。
     */
    private static void setAlarm(Context context, int type, String time) {
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        intent.setAction(ACTION_ALARM_RING);
        intent.putExtra(HConst.SolteLor_Broadcast_Alarm_Type, type);
        // The same type and the same intent yield the same PendingIntent, so setting an alarm
        // again replaces the old one, and the cancel below finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (TextUtils.isEmpty(time)) {
            manager.cancel(pendingIntent);
            return;
        }
        String[] times = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: "07:30" checked at 08:00 lies in the past, so the first alarm moves to 07:30
        // tomorrow and then repeats every 24 hours.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        LogUtils.d("--->alarm clock type:" + type + " at " + time);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
