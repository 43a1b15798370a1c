/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the shake game (control/activity/shake/ShakeActivity, ShakeRecordActivity via
 * control/service/shake/ShakeService): api/shake-prize/live, api/shake-prize, api/shake-prize/own.
 * Each user has DAILY shakes a day; the shakes of a user give the prizes of PRIZES in turn
 * (by that user's count of shakes). Shakes live in Store.shakes.
 * The current app opens the shake screen from the home page's task of type 5 (control/kernelcode/
 * TaskFragment), which the user adds on ui3/AddTask1Activity; so the tasks that screen lists and adds
 * are here too: api/task/{uid}/listsTemp, api/task/add, api/task/remove (TaskService), kept in
 * Store.userTasks, which AccountApi.home lists.
 * Shapes follow model/data/shake/ShakeRewardBean, ShakeDialogBean, UserShakeRecordBean and
 * model/data/task/TaskBean.
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class ShakeApi {

	private ShakeApi() {
	}

	/** Shakes a user has each day. */
	static final int DAILY = 3;
	/** Records pages and the live list are this long. */
	static final int PAGE = 10;
	/** What a shake can give: small tasks of the day. */
	static final List<String> PRIZES = Arrays.asList("快走三十分钟", "喝够八杯水", "晚饭七分饱", "做二十个仰卧起坐",
			"今天不吃零食", "十一点前睡觉");

	/**
	 * The tasks a user can add to the home page: id (from 3, as the weight and calorie screens record tasks 1 and
	 * 2), type (HomeData.Task: 1 打卡, 3 食谱, 4 签到, 5 摇一摇), name.
	 */
	static final Object[][] TASKS = { { 3, 1, "早起打卡" }, { 4, 3, "每日精选食谱" }, { 5, 4, "小组签到" }, { 6, 5, "摇一摇" } };

	static void register() {
		ApiServer.route("api/task/{uid}/listsTemp", ShakeApi::tasks);
		ApiServer.route("api/task/add", ShakeApi::addTask);
		ApiServer.route("api/task/remove", ShakeApi::removeTask);
		ApiServer.route("api/shake-prize/live", ShakeApi::live);
		ApiServer.route("api/shake-prize", ShakeApi::shake);
		ApiServer.route("api/shake-prize/own", ShakeApi::own);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static int left(Store.User u) {
		int n = 0;
		String today = Store.today();
		for (Store.Shake s : store().shakes) {
			if (s.uid == u.uid && s.time.startsWith(today)) {
				n++;
			}
		}
		return Math.max(DAILY - n, 0);
	}

	/** ?userId=: the user's shakes left today and the latest prizes of everyone ("nickname*prize"). */
	static Object live(ApiServer.Req r) {
		Store s = store();
		Store.User u = s.users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		List<String> list = new ArrayList<String>();
		for (int i = s.shakes.size() - 1; i >= 0 && list.size() < PAGE; i--) {
			Store.Shake k = s.shakes.get(i);
			Store.User who = s.users.get(k.uid);
			list.add((who == null ? "" : who.nickname) + "*" + k.prize);
		}
		return ApiServer.ok(Json.obj("number", left(u), "list", list));
	}

	/** ?userId=: one shake, when the user has one left today; its prize. */
	static Object shake(ApiServer.Req r) {
		Store s = store();
		Store.User u = s.users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		if (left(u) <= 0) {
			return ApiServer.fail(145, "今天的机会已经用完，明天再来玩儿哦");
		}
		int had = 0;
		for (Store.Shake k : s.shakes) {
			if (k.uid == u.uid) {
				had++;
			}
		}
		Store.Shake k = new Store.Shake();
		k.id = s.nextShakeId++;
		k.uid = u.uid;
		k.prize = PRIZES.get(had % PRIZES.size());
		k.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		s.shakes.add(k);
		return ApiServer.ok(Json.obj("descr", k.prize));
	}

	/** ?userId=&maxId=: the user's shakes, newest first, those below maxId when it is set. */
	static Object own(ApiServer.Req r) {
		Store s = store();
		Store.User u = s.users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		int maxId = r.intParam("maxId", 0);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int i = s.shakes.size() - 1; i >= 0; i--) {
			Store.Shake k = s.shakes.get(i);
			if (k.uid == u.uid && (maxId <= 0 || k.id < maxId)) {
				if (list.size() == PAGE) {
					next = true;
					break;
				}
				list.add(Json.obj("id", k.id, "name", k.prize, "time", k.time.substring(0, 16)));
			}
		}
		return ApiServer.ok(Json.obj("next", next ? 1 : 0, "list", list));
	}

	// ---------------------------------------------------------------- tasks of the home page

	private static Store.Task userTask(int uid, int id) {
		List<Store.Task> mine = store().userTasks.get(uid);
		for (Store.Task t : mine == null ? new ArrayList<Store.Task>() : mine) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** {uid}: every task, how many users have it and whether this user has (isAdd 1). */
	static Object tasks(ApiServer.Req r) {
		int uid = ApiServer.toInt(r.param("uid"), 0);
		List<Object> list = new ArrayList<Object>();
		for (Object[] t : TASKS) {
			int id = (Integer) t[0];
			int users = 0;
			for (Integer u : store().userTasks.keySet()) {
				if (userTask(u, id) != null) {
					users++;
				}
			}
			list.add(Json.obj("id", id, "type", t[1], "name", t[2], "icon", "http://img.cdn.example/task/icon/" + id
					+ ".png", "userCount", users, "isAdd", userTask(uid, id) != null ? 1 : 0));
		}
		return ApiServer.ok(Json.obj("tasks", list));
	}

	/** json {userId, taskId, remindTime}: that task on the user's home page. */
	static Object addTask(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		int id = r.intParam("taskId", 0);
		for (Object[] t : TASKS) {
			if ((Integer) t[0] == id && userTask(u.uid, id) == null) {
				Store.Task task = new Store.Task();
				task.id = id;
				task.type = (Integer) t[1];
				task.name = (String) t[2];
				task.icon = "http://img.cdn.example/task/icon/" + id + ".png";
				store().userTasks.computeIfAbsent(u.uid, k -> new ArrayList<Store.Task>()).add(task);
				return ApiServer.ok(Json.obj());
			}
		}
		return ApiServer.fail(144, userTask(u.uid, id) != null ? "已添加该任务" : "任务不存在");
	}

	/** json {userId, taskId}: that task off the user's home page. */
	static Object removeTask(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		Store.Task t = u == null ? null : userTask(u.uid, r.intParam("taskId", 0));
		if (t == null) {
			return ApiServer.fail(144, "任务不存在");
		}
		store().userTasks.get(u.uid).remove(t);
		return ApiServer.ok(Json.obj());
	}
}
