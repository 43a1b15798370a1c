/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The task catalogue and the tasks users take on, as ui3/WeightTaskActivity (the tool tab's 任务),
 * AddTaskActivity, CreateTaskActivity, TaskDetailActivity, UserWeightTaskActivity and
 * ui/adapter/PackageAdapter call them through utils/ApiClient:
 *   3.0/task/taskList.do, add.do, info.do, reply.do, replyList.do, userList.do, userAddTask.do,
 *   userAddTask2.do, addOtherAllTask.do, userTaskList.do, ok.do, delUserTask.do,
 *   updateUserTaskCirculation.do, and groupTaskRankList.do (WeightStarActivity, from the 任务 screen).
 * The catalogue holds what users created; a user's tasks of a date, their state and cycle come
 * from what that user added, finished and set. Shapes follow bean/Task, bean/TaskComment and
 * bean/User. (The home page's tasks, api/task/..., are ShakeApi's and RecordApi's.)
 * The home page's 打卡 task opens ui3/CheckinActivity: 3.0/userCard/hit.do and userCard/list.do,
 * each user's check-ins (count) and the run of days up to today or yesterday (days), kept in
 * Store.cardCheckins. Its detail (control/activity/checkin/CheckInNewActivity, from AddTask1Activity)
 * reads api/task/weibos (the posts of the users who have the task, and my days) and api/card/users
 * (those users with their days), shaped as model/data/punchcard/PunchCardDynamic, PunchCardInsistNumBean.
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TaskApi {

	private TaskApi() {
	}

	static void register() {
		ApiServer.route("3.0/task/taskList.do", TaskApi::taskList);
		ApiServer.route("3.0/task/add.do", TaskApi::add);
		ApiServer.route("3.0/task/info.do", TaskApi::info);
		ApiServer.route("3.0/task/reply.do", TaskApi::reply);
		ApiServer.route("3.0/task/replyList.do", TaskApi::replyList);
		ApiServer.route("3.0/task/userList.do", TaskApi::userList);
		ApiServer.route("3.0/task/userAddTask.do", TaskApi::userAddTask);
		ApiServer.route("3.0/task/userAddTask2.do", TaskApi::userAddTask);
		ApiServer.route("3.0/task/addOtherAllTask.do", TaskApi::addOtherAllTask);
		ApiServer.route("3.0/task/userTaskList.do", TaskApi::userTaskList);
		ApiServer.route("3.0/task/ok.do", TaskApi::ok);
		ApiServer.route("3.0/task/delUserTask.do", TaskApi::delUserTask);
		ApiServer.route("3.0/task/updateUserTaskCirculation.do", TaskApi::updateCycle);
		ApiServer.route("3.0/task/groupTaskRankList.do", TaskApi::groupRank);
		ApiServer.route("3.0/userCard/hit.do", TaskApi::checkin);
		ApiServer.route("3.0/userCard/list.do", TaskApi::checkinList);
		ApiServer.route("api/task/weibos", TaskApi::cardPosts);
		ApiServer.route("api/card/users", TaskApi::cardUsers);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static Map<String, Object> notLoggedIn() {
		return ApiServer.err(202, "登录信息已失效，请重新登录");
	}

	private static Map<String, Object> noTask() {
		return ApiServer.err(301, "任务不存在");
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static Def def(int id) {
		for (Store.TaskDef d : store().taskDefs) {
			if (d.id == id) {
				return new Def(d);
			}
		}
		return null;
	}

	/** A catalogue task with its counts. */
	private static final class Def {
		final Store.TaskDef d;

		Def(Store.TaskDef d) {
			this.d = d;
		}

		int users() {
			Set<Integer> u = new HashSet<Integer>();
			for (Store.UserTask e : store().userTaskList) {
				if (e.tid == d.id) {
					u.add(e.uid);
				}
			}
			return u.size();
		}

		int replies() {
			int n = 0;
			for (Map<String, Object> m : store().taskReplies) {
				if (((Integer) m.get("tid")) == d.id) {
					n++;
				}
			}
			return n;
		}

		/** As bean/Task.getTask reads it; id and tid are both the catalogue id. */
		Map<String, Object> json() {
			return Json.obj("id", d.id, "tid", d.id, "type", d.type, "title", d.title, "content", d.content,
					"ctime", d.ctime, "imgurl", String.join(",", d.imgs), "ucount", users(), "rcount", replies());
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Items from index*num of list, with "next" 1 when more follow. */
	private static Map<String, Object> page(List<Object> list, int index, int num) {
		List<Object> out = new ArrayList<Object>();
		for (int i = index * num; i < list.size() && i < (index + 1) * num; i++) {
			out.add(list.get(i));
		}
		return Json.obj("list", out, "next", list.size() > (index + 1) * num ? 1 : 0);
	}

	/** ?type&index&num: the catalogue tasks of that type, newest first. */
	static Object taskList(ApiServer.Req r) {
		int type = r.intParam("type", 0);
		List<Object> list = new ArrayList<Object>();
		List<Store.TaskDef> all = store().taskDefs;
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).type == type) {
				list.add(new Def(all.get(i)).json());
			}
		}
		return page(list, r.intParam("index", 0), r.intParam("num", 20));
	}

	/** title, content, type, filedata1..n: a new catalogue task by the logged-in user. */
	static Object add(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		if (str(r.param("title")).trim().isEmpty()) {
			return ApiServer.err(302, "请输入任务标题");
		}
		Store.TaskDef d = new Store.TaskDef();
		d.id = store().nextTaskDefId++;
		d.uid = u.uid;
		d.type = r.intParam("type", 0);
		d.title = r.param("title");
		d.content = str(r.param("content"));
		d.ctime = now();
		for (int i = 1; r.files.containsKey("filedata" + i); i++) {
			ApiServer.Part p = r.files.get("filedata" + i);
			d.imgs.add(ApiServer.saveFile(p.filename, p.data));
		}
		store().taskDefs.add(d);
		return Json.obj("task", new Def(d).json());
	}

	/** ?id: the task and its creator. */
	static Object info(ApiServer.Req r) {
		Def t = def(r.intParam("id", 0));
		if (t == null) {
			return noTask();
		}
		Map<String, Object> m = Json.obj("task", t.json());
		Store.User c = store().users.get(t.d.uid);
		if (c != null) {
			m.put("user", Json.obj("uid", c.uid, "nickname", c.nickname, "iconurl", str(c.profile.get("iconurl"))));
		}
		return m;
	}

	private static Map<String, Object> replyById(int id) {
		for (Map<String, Object> m : store().taskReplies) {
			if (((Integer) m.get("id")) == id) {
				return m;
			}
		}
		return null;
	}

	private static String nickname(Object uid) {
		Store.User u = store().users.get((Integer) uid);
		return u == null ? "" : u.nickname;
	}

	/** As bean/TaskComment reads it: the comment and, when it answers one, that one in taskReply. */
	private static Map<String, Object> replyJson(Map<String, Object> m) {
		Map<String, Object> out = Json.obj("id", m.get("id"), "tid", m.get("tid"), "uid", m.get("uid"), "nickname",
				nickname(m.get("uid")), "content", m.get("content"), "ctime", m.get("ctime"), "rid", m.get("rid"));
		Map<String, Object> to = replyById((Integer) m.get("rid"));
		if (to != null) {
			out.put("ruid", to.get("uid"));
			out.put("taskReply", Json.obj("content", to.get("content"), "nickname", nickname(to.get("uid"))));
		}
		return out;
	}

	/** tid (or rid: the comment answered), content: a comment of the logged-in user; answers the comment. */
	static Object reply(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Map<String, Object> to = replyById(r.intParam("rid", 0));
		int tid = r.has("tid") ? r.intParam("tid", 0) : to == null ? 0 : (Integer) to.get("tid");
		if (def(tid) == null) {
			return noTask();
		}
		String content = str(r.param("content")).trim();
		if (content.isEmpty()) {
			return ApiServer.err(303, "请输入评论内容");
		}
		Map<String, Object> m = Json.obj("id", store().nextTaskReplyId++, "tid", tid, "uid", u.uid, "rid",
				to == null ? 0 : to.get("id"), "content", content, "ctime", now());
		store().taskReplies.add(m);
		return replyJson(m);
	}

	/** ?tid&num&maxid: its comments newest first, those below maxid when it is set. */
	static Object replyList(ApiServer.Req r) {
		int tid = r.intParam("tid", 0);
		int maxid = r.intParam("maxid", 0);
		int num = r.intParam("num", 20);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> all = store().taskReplies;
		for (int i = all.size() - 1; i >= 0; i--) {
			Map<String, Object> m = all.get(i);
			if ((Integer) m.get("tid") == tid && (maxid <= 0 || (Integer) m.get("id") < maxid)) {
				if (list.size() == num) {
					next = true;
					break;
				}
				list.add(replyJson(m));
			}
		}
		return Json.obj("list", list, "next", next ? 1 : 0);
	}

	private static List<Store.UserTask> tasksOf(int uid) {
		List<Store.UserTask> l = new ArrayList<Store.UserTask>();
		for (Store.UserTask e : store().userTaskList) {
			if (e.uid == uid) {
				l.add(e);
			}
		}
		return l;
	}

	/** The kg uid lost: the initial weight sent less the latest recorded, 0 while either is missing. */
	private static double margin(Store.User u) {
		double now = store().nowWeight(u.uid);
		return u.initWeight > 0 && now > 0 ? Math.round((u.initWeight - now) * 10) / 10.0 : 0;
	}

	/** A user as bean/User reads it, with the kg lost (margin) and the count of tasks taken on. */
	private static Map<String, Object> userJson(Store.User u) {
		Map<String, Object> m = AccountApi.userJson(u, null);
		m.put("margin", margin(u));
		m.put("taskCount", tasksOf(u.uid).size());
		Store.Group g = store().groups.get(u.gid);
		m.put("gname", g == null ? "" : str(g.name));
		return m;
	}

	/** ?tid&num&maxid: the users who took it on, latest first (id = their task entry, for maxid). */
	static Object userList(ApiServer.Req r) {
		int tid = r.intParam("tid", 0);
		int maxid = r.intParam("maxid", 0);
		int num = r.intParam("num", 18);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Store.UserTask> all = store().userTaskList;
		for (int i = all.size() - 1; i >= 0; i--) {
			Store.UserTask e = all.get(i);
			Store.User u = store().users.get(e.uid);
			if (e.tid == tid && u != null && (maxid <= 0 || e.id < maxid)) {
				if (list.size() == num) {
					next = true;
					break;
				}
				Map<String, Object> m = userJson(u);
				m.put("id", e.id);
				list.add(m);
			}
		}
		return Json.obj("list", list, "next", next ? 1 : 0);
	}

	/** ?userId&index&num: the other members of that user's group, the most kg lost first (none when in no group). */
	static Object groupRank(ApiServer.Req r) {
		Store.User me = store().users.get(r.intParam("userId", -1));
		Store.Group g = me == null ? null : store().groups.get(me.gid);
		List<Store.User> members = new ArrayList<Store.User>();
		for (Integer uid : g == null ? new ArrayList<Integer>() : g.members) {
			if (uid != me.uid && store().users.get(uid) != null) {
				members.add(store().users.get(uid));
			}
		}
		members.sort((a, b) -> Double.compare(margin(b), margin(a)));
		List<Object> list = new ArrayList<Object>();
		for (Store.User u : members) {
			list.add(userJson(u));
		}
		return page(list, r.intParam("index", 0), r.intParam("num", 18));
	}

	private static Store.UserTask entry(int uid, int tid) {
		for (Store.UserTask e : tasksOf(uid)) {
			if (e.tid == tid) {
				return e;
			}
		}
		return null;
	}

	/** That task for uid from today, or its remind time set anew when uid has it already. */
	private static void take(int uid, int tid, String remindTime) {
		Store.UserTask e = entry(uid, tid);
		if (e == null) {
			e = new Store.UserTask();
			e.id = store().nextUserTaskId++;
			e.uid = uid;
			e.tid = tid;
			e.since = Store.today();
			e.cycleFrom = e.since;
			store().userTaskList.add(e);
		}
		if (remindTime != null) {
			e.remindTime = remindTime;
		}
	}

	/** tid (and remindTime): the logged-in user takes that task on. */
	static Object userAddTask(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int tid = r.intParam("tid", 0);
		if (def(tid) == null) {
			return noTask();
		}
		take(u.uid, tid, r.param("remindTime"));
		return Json.obj();
	}

	/** ?suid: the logged-in user takes on every task suid has today. */
	static Object addOtherAllTask(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		String today = Store.today();
		for (Store.UserTask e : tasksOf(r.intParam("suid", 0))) {
			if (onDate(e, today)) {
				take(u.uid, e.tid, null);
			}
		}
		return Json.obj();
	}

	private static long between(String from, String to) {
		return ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to));
	}

	/**
	 * Whether the task is due on date (yyyy-MM-dd): from the day it was taken on; with a cycle of
	 * days, for that many days from when it was set; with a week day (1 Monday .. 7 Sunday), on that
	 * day of each week from when it was set.
	 */
	private static boolean onDate(Store.UserTask e, String date) {
		if (date.compareTo(e.since) < 0) {
			return false;
		}
		if (e.days > 0 && between(e.cycleFrom, date) >= e.days) {
			return false;
		}
		return e.week <= 0 || date.compareTo(e.cycleFrom) < 0 || LocalDate.parse(date).getDayOfWeek().getValue() == e.week;
	}

	private static boolean doneOn(Store.UserTask e, String date) {
		for (Store.Record rec : store().userTaskDone) {
			if ((int) rec.value == e.id && rec.date.equals(date)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ?uid&date&index&num: that user's tasks due on date (status 1 when done that day, days = the
	 * days of the cycle left), the dates on which the user finished tasks (AllDateList) and the user.
	 */
	static Object userTaskList(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("uid", 0));
		if (u == null) {
			return ApiServer.err(144, "用户不存在");
		}
		String date = r.has("date") && !r.param("date").isEmpty() ? r.param("date") : Store.today();
		List<Object> list = new ArrayList<Object>();
		for (Store.UserTask e : tasksOf(u.uid)) {
			Def t = def(e.tid);
			if (t != null && onDate(e, date)) {
				Map<String, Object> m = t.json();
				m.put("id", e.id);
				m.put("status", doneOn(e, date) ? 1 : 0);
				m.put("days", e.days > 0 ? e.days - between(e.cycleFrom, date) : 0);
				m.put("week", e.week);
				m.put("remindTime", str(e.remindTime));
				list.add(m);
			}
		}
		Map<String, Object> out = page(list, r.intParam("index", 0), r.intParam("num", 20));
		out.put("AllDateList", new ArrayList<String>(Store.days(store().userTaskDone, u.uid)));
		out.put("user", userJson(u));
		return out;
	}

	private static Store.UserTask mine(ApiServer.Req r, Store.User u) {
		int id = r.intParam("id", 0);
		for (Store.UserTask e : tasksOf(u.uid)) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** ?id (a task entry of the logged-in user): done today. */
	static Object ok(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.UserTask e = mine(r, u);
		if (e == null) {
			return noTask();
		}
		if (!doneOn(e, Store.today())) {
			store().userTaskDone.add(new Store.Record(u.uid, Store.today(), e.id));
		}
		return Json.obj();
	}

	/** ?id: the logged-in user drops that task. */
	static Object delUserTask(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.UserTask e = mine(r, u);
		if (e == null) {
			return noTask();
		}
		store().userTaskList.remove(e);
		return Json.obj();
	}

	/** ?id&days&week: the task's cycle from today (days 0 and week 0: every day). */
	static Object updateCycle(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.UserTask e = mine(r, u);
		if (e == null) {
			return noTask();
		}
		e.days = r.intParam("days", 0);
		e.week = r.intParam("week", 0);
		e.cycleFrom = Store.today();
		return Json.obj();
	}

	// ---------------------------------------------------------------- the 打卡 task

	/** The dates (yyyy-MM-dd) on which uid checked in. */
	private static Set<String> cardDates(int uid) {
		Set<String> dates = new HashSet<String>();
		for (Store.CheckIn c : store().cardCheckins) {
			if (c.uid == uid) {
				dates.add(c.time.substring(0, 10));
			}
		}
		return dates;
	}

	/** The run of days checked in up to today, or up to yesterday when not yet today. */
	private static int run(Set<String> dates) {
		LocalDate d = LocalDate.now();
		if (!dates.contains(d.toString())) {
			d = d.minusDays(1);
		}
		int days = 0;
		while (dates.contains(d.toString())) {
			days++;
			d = d.minusDays(1);
		}
		return days;
	}

	/** uid's check-ins: count, the run of days (days), the last one's time. */
	private static Map<String, Object> checkinJson(Store.User u) {
		String last = "";
		int count = 0;
		for (Store.CheckIn c : store().cardCheckins) {
			if (c.uid == u.uid) {
				count++;
				last = c.time;
			}
		}
		return Json.obj("uid", u.uid, "nickname", u.nickname, "iconurl", str(u.profile.get("iconurl")), "count", count,
				"days", run(cardDates(u.uid)), "lastTime", last);
	}

	/** The logged-in user checks in now; answers that user's count and days. */
	static Object checkin(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.CheckIn c = new Store.CheckIn();
		c.id = store().cardCheckins.size() + 1;
		c.uid = u.uid;
		c.time = now();
		store().cardCheckins.add(c);
		Map<String, Object> m = checkinJson(u);
		return Json.obj("count", m.get("count"), "days", m.get("days"));
	}

	/** ?index&num: the users who checked in, the latest first, and the logged-in user's own (userMap). */
	static Object checkinList(ApiServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		Set<Integer> seen = new HashSet<Integer>();
		List<Store.CheckIn> all = store().cardCheckins;
		for (int i = all.size() - 1; i >= 0; i--) {
			Store.User u = store().users.get(all.get(i).uid);
			if (u != null && seen.add(u.uid)) {
				list.add(checkinJson(u));
			}
		}
		Map<String, Object> out = page(list, r.intParam("index", 0), r.intParam("num", 20));
		Store.User me = r.user();
		if (me != null) {
			out.put("userMap", checkinJson(me));
		}
		return out;
	}

	/** The users who have home task taskId (api/task/add), the most days checked in first. */
	private static List<Store.User> cardUsersOf(int taskId) {
		List<Store.User> l = new ArrayList<Store.User>();
		for (Map.Entry<Integer, List<Store.Task>> e : store().userTasks.entrySet()) {
			for (Store.Task t : e.getValue()) {
				if (t.id == taskId && store().users.get(e.getKey()) != null) {
					l.add(store().users.get(e.getKey()));
				}
			}
		}
		l.sort((a, b) -> cardDates(b.uid).size() - cardDates(a.uid).size());
		return l;
	}

	private static String lost(Store.User u) {
		return String.valueOf(margin(u));
	}

	/**
	 * ?userId&taskId&maxId: {my: my days checked in (count), run (days), place among the task's users
	 * (ranking), their number (userCount); list: their posts, newest first, below maxId when set}.
	 */
	static Object cardPosts(ApiServer.Req r) {
		Store.User me = store().users.get(r.intParam("userId", -1));
		List<Store.User> users = cardUsersOf(r.intParam("taskId", 0));
		Set<Integer> uids = new HashSet<Integer>();
		for (Store.User u : users) {
			uids.add(u.uid);
		}
		int maxId = r.intParam("maxId", 0);
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> posts = store().posts;
		for (int i = posts.size() - 1; i >= 0 && list.size() < 20; i--) {
			Map<String, Object> p = posts.get(i);
			int pid = ApiServer.toInt(String.valueOf(p.get("id")), 0);
			Store.User u = store().users.get(ApiServer.toInt(String.valueOf(p.get("uid")), 0));
			if (u == null || !uids.contains(u.uid) || maxId > 0 && pid >= maxId) {
				continue;
			}
			Set<Integer> praisers = store().praises.get(pid);
			int comments = 0;
			for (Map<String, Object> c : store().replies) {
				if (String.valueOf(pid).equals(String.valueOf(c.get("pid")))) {
					comments++;
				}
			}
			Object img = p.get("imgurl");
			list.add(Json.obj("id", pid, "createTime", p.get("ctime"), "content", p.get("content"), "bigimg",
					img instanceof List ? img : new ArrayList<String>(), "type", p.get("ptype"), "isPraise",
					me != null && praisers != null && praisers.contains(me.uid) ? 1 : 0, "praiseCount",
					praisers == null ? 0 : praisers.size(), "commentCount", comments, "user", Json.obj("userId", u.uid,
							"nickname", u.nickname, "face", str(u.profile.get("iconurl")), "type", u.utype, "weight",
							String.valueOf(store().nowWeight(u.uid)), "age", Store.age(u.profile.get("birthday")),
							"height", ApiServer.toInt(u.profile.get("height"), 0), "loseWeight", lost(u), "icon",
							str(u.profile.get("iconurl")))));
		}
		Map<String, Object> my = Json.obj("count", 0, "days", 0, "ranking", 0, "userCount", users.size());
		if (me != null) {
			Set<String> dates = cardDates(me.uid);
			my.put("count", dates.size());
			my.put("days", run(dates));
			my.put("ranking", users.indexOf(me) + 1);
		}
		return ApiServer.ok(Json.obj("my", my, "list", list));
	}

	/** ?userId&taskId&index: the task's users, the most days checked in first, 20 a page. */
	static Object cardUsers(ApiServer.Req r) {
		List<Store.User> users = cardUsersOf(r.intParam("taskId", 0));
		int index = r.intParam("index", 0);
		List<Object> list = new ArrayList<Object>();
		for (int i = index * 20; i < users.size() && i < (index + 1) * 20; i++) {
			Store.User u = users.get(i);
			Set<String> dates = cardDates(u.uid);
			list.add(Json.obj("userId", u.uid, "nickname", u.nickname, "face", str(u.profile.get("iconurl")),
					"loseWeight", lost(u), "days", run(dates), "count", dates.size()));
		}
		return ApiServer.ok(Json.obj("users", list));
	}
}
