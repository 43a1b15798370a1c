/*
 * Builds request parameters for the challenge and topic endpoints and hands them to NetUtils, and
 * manages daily reminder alarms for tasks. Network methods either send a string map through
 * NetUtils.getAsync or wrap a map in a JSONObject body for NetUtils.post, and results arrive in
 * the caller's listener. Reminders combine AlarmManager entries with a Task list cached in shared
 * preferences under CACHE_TASK_ALARM. Each alarm uses the item id as the PendingIntent request
 * code, the action "repeating" and TaskAlarmReceiver as target. setTaskAlarm schedules an alarm,
 * setCacheAlarmData records it, and clearTaskAlarmClock cancels it and then prunes the cache.
 */
package com.soltelor.app.control.service.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorCacheKey;
import com.soltelor.app.control.broadcast.TaskAlarmReceiver;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战service
 *
 */
public class TaskService extends BaseService {
    /**
     * Lazily created single instance, assigned only inside the synchronized getInstance.
     */
    private static TaskService taskService = null;

    private TaskService() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public synchronized static TaskService getInstance() {
        if (taskService == null) {
            taskService = new TaskService();
        }
        return taskService;
    }

    /**
     * 获取个人的挑战列表
     *
     * @param context
     * @param uid
     * @param index
     * @param num
     * @param iLoadingListener
     */
    public void getUserTaskList(Context context, int uid, int index, int num, NetUtils.ILoadingListener iLoadingListener) {
        // All values go out as strings in the query map; index and num are passed through
        // unchanged.
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("uid", uid + "");
        paramMaps.put("index", index + "");
        paramMaps.put("num", num + "");
        LogUtils.d("----->api:" + HConst.GET_USER_TASK_LIST2);
        LogUtils.d("----->param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.GET_USER_TASK_LIST2, paramMaps, iLoadingListener);
    }

    /**
     * 完成个人挑战
     *
     * @param context
     * @param uid
     * @param taskId
     * @param iLoadingListener
     */
    public void finishUserTask(Context context, int uid, int taskId, NetUtils.ILoadingListener iLoadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("uid", uid + "");
        // The server receives the task id under the key "id", not "taskId".
        paramMaps.put("id", taskId + "");
        LogUtils.d("----->api:" + HConst.USER_TASK_FINISH);
        LogUtils.d("----->param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.USER_TASK_FINISH, paramMaps, iLoadingListener);
    }

    /**
     * 删除个人的挑战
     *
     * @param context
     * @param uid
     * @param taskId
     * @param iLoadingListener
     */
    public void deleteUserTask(Context context, int uid, int taskId, NetUtils.ILoadingListener iLoadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("uid", uid + "");
        // Same parameter shape as finishUserTask; only the endpoint differs.
        paramMaps.put("id", taskId + "");
        LogUtils.d("----->api:" + HConst.USER_DELETE_TASK2);
        LogUtils.d("----->param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.USER_DELETE_TASK2, paramMaps, iLoadingListener);
    }

    /**
     * 清除挑战闹钟
     *
     * @param context
     * @param taskItem
     */
    public void clearTaskAlarmClock(Context context, Task.TaskItem taskItem, int uid, boolean isDelete) {
        // A null item makes the whole call do nothing, including the cache cleanup below.
        if (taskItem != null) {
            LogUtils.d("----->id:" + taskItem.getId() + " title:" + taskItem.getTitle() + " .....");
            // Unlike clearCacheAlarmData, either condition is enough here: a present key or a
            // non-empty cached string lets the cached list be read.
            if (getCacheSharedPreference(context).contains(SoltelorCacheKey.CACHE_TASK_ALARM.getKey())
                    || !TextUtils.isEmpty(getChacheStrFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM))) {
                JSONObject json = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM);
                LogUtils.d("---alarm_json" + json);
                // The cached JSONObject is turned back into a string and parsed into a Task so
                // that its item list can be walked.
                Task task = FastJsonUitls.parseJsonToBean("" + json, Task.class);
                if (task != null && task.getList() != null) {
                    for (int i = 0; i < task.getList().size(); i++) {
                        Task.TaskItem item = task.getList().get(i);
                        LogUtils.d("---item.getId()" + item.getId());
                        LogUtils.d("---item.getTaskId()" + item.getTaskId());
                        LogUtils.d("---taskItem.getTaskId()" + taskItem.getTaskId());
                        LogUtils.d("---taskItem.getId()" + taskItem.getId());
                        // Cached entries are matched by their own id against the passed item's
                        // taskId, and every match is cancelled, not just the first.
                        if (item.getId() == taskItem.getTaskId()) {
                            // This intent must match the one built in setTaskAlarm in component
                            // and action, and the request code must be the same id. Extras are not
                            // part of that match, so the cancel finds the scheduled alarm without
                            // the task_item extra.
                            Intent intent = new Intent(context, TaskAlarmReceiver.class);
                            intent.setAction("repeating");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getId(), intent, 0);
                            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            manager.cancel(pendingIntent);
                        }
                    }
                }
            }
            // Runs whether or not a cached match was found; with isDelete false it only writes the
            // cache back unchanged.
            clearCacheAlarmData(context, taskItem, isDelete);
        }
    }

    /**
     * Cancels directly by tid without reading or changing the cached list; tid must be the id used
     * as the request code in setTaskAlarm.
     */
    public void clearTaskAlarmClockNew(Context context, int tid, int uid, boolean isDelete) {
        Intent intent = new Intent(context, TaskAlarmReceiver.class);
        intent.setAction("repeating");
        LogUtils.d("--->clearAlarm tid:" + tid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                tid, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }


    public void getRecordRanking(Context context, int gid, NetUtils.ILoadingListener iLoadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        // Only the group id is sent.
        paramMaps.put("gid", gid + "");
        LogUtils.d("----->api:" + HConst.GROUP_WEEK_RECORDRANK);
        LogUtils.d("----->param:" + paramMaps);
        NetUtils.getAsync(context, HConst.GROUP_WEEK_RECORDRANK, paramMaps, iLoadingListener);
    }


    public void setCacheAlarmData(Context context, Task.TaskItem taskItem) {
        if (taskItem != null) {
            // A missing or empty cache starts a new Task holding just this item, with next set to
            // 0.
            if (TextUtils.isEmpty(getChacheStrFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM))) {
                Task task = new Task();
                List<Task.TaskItem> list = new ArrayList<Task.TaskItem>();
                list.add(taskItem);
                task.setList(list);
                task.setNext(0);
                String data = FastJsonUitls.parseBeanToJson(task);
                JSONObject json = null;
                // If the serialized text cannot be parsed, the exception is swallowed and json
                // stays null when passed to setChacheDataToSharePreference.
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                }
                LogUtils.d("----->no cache");
                setChacheDataToSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM, json);
            } else {
                JSONObject jsonObject = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM);
                Task task = FastJsonUitls.parseJsonToBean("" + jsonObject, Task.class);
                // Items are matched by id. A match only takes the new remind time; otherwise the
                // item is appended, so adding never creates a second entry for an id already
                // present. If the cached list is null, nothing is added and the task is written
                // back as parsed.
                if (task.getList() != null) {
                    boolean isContain = false;
                    for (int i = 0; i < task.getList().size(); i++) {
                        Task.TaskItem item = task.getList().get(i);
                        if (item.getId() == taskItem.getId()) {
                            isContain = true;
                            LogUtils.d("---->op same");
                            item.setRemindTime(taskItem.getRemindTime());
                        }
                    }
                    if (!isContain) {
                        LogUtils.d("---->op differ");
                        task.getList().add(taskItem);
                    }
                }
                String data = FastJsonUitls.parseBeanToJson(task);
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                }
                setChacheDataToSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM, json);
            }
        }
    }


    public void clearCacheAlarmData(Context context, Task.TaskItem taskItem, boolean isDelete) {
        // Requires both a present key and a non-empty cached string, which is stricter than the
        // check in clearTaskAlarmClock.
        if (taskItem != null && getCacheSharedPreference(context).contains(SoltelorCacheKey.CACHE_TASK_ALARM.getKey())
                && !TextUtils.isEmpty(getChacheStrFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM))) {
            JSONObject jsonObject = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM);
            Task task = FastJsonUitls.parseJsonToBean("" + jsonObject, Task.class);
            if (task.getList() != null && isDelete) {
                // List.remove(Object) finds the entry through TaskItem's equals, so removal
                // depends on how that type compares items. When isDelete is false the list is left
                // as it is but still rewritten.
                task.getList().remove(taskItem);
            }
            String data = FastJsonUitls.parseBeanToJson(task);
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
            }
            setChacheDataToSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM, json);
        }
    }

    public List<Task.TaskItem> getAlarmList(Context context) {
        // A fresh list is built on each call; it stays empty when nothing is cached or the cached
        // task has no items.
        List<Task.TaskItem> taskAlarms = new ArrayList<Task.TaskItem>();
        JSONObject jsonObject = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_TASK_ALARM);
        Task task = FastJsonUitls.parseJsonToBean("" + jsonObject, Task.class);
        if (task != null && task.getList() != null && task.getList().size() > 0) {
            taskAlarms.addAll(task.getList());
        }
        return taskAlarms;
    }


    public void setTaskAlarm(Context context, Task.TaskItem item, DialogSetRemindTime dialogSetRemindTime, AlarmManager manager) {
        if (item != null) {
            Intent intent = new Intent(context, TaskAlarmReceiver.class);
            // The whole item travels as an extra, so TaskAlarmReceiver can read it when the alarm
            // fires.
            intent.putExtra("task_item", item);
            intent.setAction("repeating");
            LogUtils.d("--->alarm tid:" + item.getId());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // id and action. Setting an alarm with that PendingIntent replaces the earlier one, so
            // rescheduling a task does not add a second alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Hour and minute are joined and split again, so times[0] is the hour and times[1] the
            // minute fed to the calendar below.
            String time = dialogSetRemindTime.getHour() + ":" + dialogSetRemindTime.getMinuter();
            LogUtils.d("--->time" + time);
            String[] times = time.split(":");
            // Hour and minute are set. Seconds and milliseconds are cleared to zero.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long firstime = new Date().getTime();
            // Milliseconds from now until today's chosen time; a negative value means that time
            // has already passed today.
            long ranktime = calendar.getTimeInMillis() - firstime;
            LogUtils.d("------ranktime" + ranktime);
            // Example: at 20:00, a chosen 08:30 gives a negative ranktime, so 86,400,000 ms are
            // added and the first alarm is set for 08:30 tomorrow. At 07:00 the same choice fires
            // today at 08:30. In both cases it then repeats every 86,400,000 ms, which is one day.
            if (ranktime < 0) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, pendingIntent);
            } else {

                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
            }
            LogUtils.d("----->time rank:" + (new Date().getTime() + ranktime));
        }
    }

    /**
     * 新的获取挑战列表
     *
     * @param context
     * @param userId
     * @param iLoadingListener
     */
    public void getTaskListNew(Context context, int userId, NetUtils.ILoadingListener iLoadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        if (userId <= 1)
            paramMaps.put("userId", 0 + "");
        else
            paramMaps.put("userId", userId + "");
        paramMaps.put("userId", userId + "");
        // TASK_LIST_NEW_TEMP is a format template filled with the raw userId, which also goes into
        // the query map.
        String taskURL = String.format(HConst.TASK_LIST_NEW_TEMP,userId);
        LogUtils.d("----->api:" + taskURL);
        LogUtils.d("----->param:" + paramMaps.toString());
        NetUtils.getAsync(context, taskURL, paramMaps, iLoadingListener);
    }


    /**
     * 添加话题（新）
     * @param context
     * @param userId
     * @param taskId
     * @param remindTime
     * @param loadingListener
     */
    public void  userAddTask(Context context, int userId, int taskId, String remindTime,NetUtils.ILoadingListener loadingListener)
    {
        // Values are kept as Integers, so the posted JSON body carries userId and taskId as
        // numbers alongside the remindTime string.
        Map<String,Object> paramMaps = new HashMap<String,Object>();
        paramMaps.put("userId",userId);
        paramMaps.put("taskId",taskId);
        paramMaps.put("remindTime",remindTime);
        JSONObject json = new JSONObject(paramMaps);
        LogUtils.d("------>userAddTask api:"+HConst.USER_ADD_TASK_NEW);
        LogUtils.d("------>userAddTask param:"+json);
        NetUtils.post(context, HConst.USER_ADD_TASK_NEW, json, loadingListener);
    }


    /**
     * 移除话题（新）
     * @param context
     * @param userId
     * @param taskId
     * @param loadingListener
     */
    public void userRemoveTask(Context context, int userId, int taskId, NetUtils.ILoadingListener loadingListener)
    {
        Map<String,Object> paramMaps = new HashMap<String,Object>();
        // Here the ids are put in as strings, so the JSON body carries them as quoted text, unlike
        // in userAddTask and userFinishTask.
        paramMaps.put("userId",userId+"");
        paramMaps.put("taskId",taskId+"");
        JSONObject json = new JSONObject(paramMaps);
        LogUtils.d("------>userRemoveTask api:"+HConst.USER_REMOVE_TASK_NEW);
        LogUtils.d("------>userRemoveTask param:"+json);
        NetUtils.post(context,HConst.USER_REMOVE_TASK_NEW,json,loadingListener);
    }

    /**
     * 完成话题（新）
     * @param context
     * @param userId
     * @param taskId
     * @param loadingListener
     */
    public void userFinishTask(Context context,int userId,int taskId,NetUtils.ILoadingListener loadingListener)
    {
        Map<String,Object> paramMaps = new HashMap<String,Object>();
        // Same numeric JSON body as userAddTask, without remindTime.
        paramMaps.put("userId",userId);
        paramMaps.put("taskId",taskId);
        JSONObject json = new JSONObject(paramMaps);
        LogUtils.d("------>userFinishTask api:"+HConst.USER_FINISH_TASK_NEW);
        LogUtils.d("------>userFinishTask param:"+json);
        NetUtils.post(context,HConst.USER_FINISH_TASK_NEW,json,loadingListener);
    }


    /**
     * 获取个人体重
     *
     * @param context
     * @param userId
     * @param iLoadingListener
     */
    public void getUserWeightData(Context context, int userId, String month, NetUtils.ILoadingListener iLoadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("userId", userId + "");
        paramMaps.put("month", month);
        // month is used twice: it is formatted into the URL together with userId and also sent as
        // a query parameter.
        String myWeightURL = String.format(HConst.GET_WEIGHT_DATA, userId,month);
        LogUtils.d("----->WeightData api:" + myWeightURL);
        LogUtils.d("----->WeightData param:" + paramMaps.toString());
        NetUtils.getAsync(context, myWeightURL, paramMaps, iLoadingListener);
    }

    /**
     * 获取打卡动态
     *
     * @param context
     * @param userId
     * @param taskId
     * @param maxId
     * @param loadingListener
     */
    public void getPunchCardDynamic(Context context, int userId, int taskId, int maxId, NetUtils.ILoadingListener loadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("userId", userId + "");
        paramMaps.put("taskId", taskId + "");
        // Unlike getPunchCardInsist, this request is positioned by maxId rather than by index.
        paramMaps.put("maxId", maxId + "");
        LogUtils.d("----->punchCard dynamic api:" + HConst.PUNCH_CARD_DYNAMIC);
        LogUtils.d("----->punchCard dynamic param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.PUNCH_CARD_DYNAMIC, paramMaps, loadingListener);
    }

    /**
     * 获取坚持的人数
     *
     * @param context
     * @param userId
     * @param taskId
     * @param index
     * @param loadingListener
     */
    public void getPunchCardInsist(Context context, int userId, int taskId, int index, NetUtils.ILoadingListener loadingListener) {
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("userId", userId + "");
        paramMaps.put("taskId", taskId + "");
        // Positioned by index; both ids are sent as strings.
        paramMaps.put("index", index + "");
        LogUtils.d("----->punchCard dynamic api:" + HConst.PUNCH_CARD_INSIST_NUM);
        LogUtils.d("----->punchCard dynamic param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.PUNCH_CARD_INSIST_NUM, paramMaps, loadingListener);
    }
}
