/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The in-memory store: everything the app sent while this server runs, nothing preset.
 * Handlers run one at a time under the store's lock (ApiServer.dispatch), so plain collections do.
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {

	/** An account, made by register.do. */
	static final class User {
		int uid;
		String mobile;
		/** As the client sent it (already hashed by the client's MD5Util). */
		String password;
		String nickname;
		/** Profile fields as sent by updateExt.do (birthday, gender, info, area, city, job, height, faceurl, iconurl, background); absent until sent. */
		final Map<String, String> profile = new LinkedHashMap<String, String>();
		String clientid;
		int gid;
		int utype;
		int score;
		int level;
		int hasFeature;
		/** Recommended daily intake, set by the diet solution when the user saves one; 0 until then. */
		int estimateCal;
		/** Initial and target weight in kg as health/updateInfo.do sent them; 0 until sent. */
		float initWeight;
		float targetWeight;
		/** Unread counts by the names user/newNotice.do answers (friendNews, letterNews, ...). */
		final Map<String, Integer> notices = new LinkedHashMap<String, Integer>();
	}

	/** A verification code sent "by SMS" by validateMobile.do. */
	static final class Code {
		String mobile;
		String type;
		String code;
		long key;
	}

	/** A dated value recorded by a user (a weight in kg, a meal's calories, a done task's id). */
	static final class Record {
		int uid;
		String date;
		double value;

		Record(int uid, String date, double value) {
			this.uid = uid;
			this.date = date;
			this.value = value;
		}
	}

	/** A food eaten: its Record in diets (value = its calories) and what food/diet-record sent. */
	static final class Meal {
		Record record;
		int foodId;
		int mealTime;
		int weight;
	}

	/** A sport done: its Record (value = the calories it used) and what sport/record sent. */
	static final class Exercise {
		Record record;
		int sportId;
		int duration;
	}

	/** A task a user has on the home page. */
	static final class Task {
		int id;
		int type;
		String name;
		String icon;
	}

	static final class Group {
		int id;
		String name;
		String info;
		int level;
		/** As group/create sent them (info = recruitInfo); the leader is members.get(0). */
		String logo, leaderInfo, method, provision;
		int identity, weightRange, province, city;
		String notice;
		final List<Integer> members = new ArrayList<Integer>();
		/** Ids of its tags (groupTags). */
		final List<Integer> tags = new ArrayList<Integer>();
	}

	/** An application to join a group (group/join.do); status 0 open, 2 agreed, 1 refused. */
	static final class Apply {
		int id, gid, uid, status;
		String content, ctime;
	}

	/** A topic (api/topic/create); views counts the reads of its detail (topic/info.do); deleted by its author (topic/delTopic.do). */
	static final class Topic {
		int id, uid, cid, views, score, replyflag;
		boolean deleted;
		String title, content, ctime;
		final List<String> imgs = new ArrayList<String>();
		/** who praised it (topic/praise.do) */
		final Set<Integer> praisers = new HashSet<Integer>();
	}

	/** A floor (answer) of a topic (floor/add.do), fnumber counting from 1 within its topic; deleted by its author (floor/delFloor.do) or with its topic. */
	static final class Floor {
		int id, tid, uid, fnumber;
		boolean deleted;
		/** for a comment on a floor: the user whose comment it replies to (floorReply/add.do), 0 if none */
		int ruid;
		String content, ctime;
		final List<String> imgs = new ArrayList<String>();
		/** who praised it (api/comment/praise) */
		final Set<Integer> praisers = new HashSet<Integer>();
	}

	/** A group check-in (group/checkin.do), time yyyy-MM-dd HH:mm:ss. */
	static final class CheckIn {
		int id, gid, uid;
		String time;
	}

	/** A shake of the shake game (api/shake-prize): who, the prize it gave, when (yyyy-MM-dd HH:mm:ss). */
	static final class Shake {
		int id, uid;
		String prize, time;
	}

	/** A task of the task catalogue (3.0/task/add.do): creator, type (1 饮食, 2 运动, 3 生活习惯), ctime yyyy-MM-dd HH:mm:ss. */
	static final class TaskDef {
		int id, uid, type;
		String title, content, ctime;
		final List<String> imgs = new ArrayList<String>();
	}

	/** A catalogue task a user took on (3.0/task/userAddTask*.do) since a date; its cycle (days, week) as set on cycleFrom. */
	static final class UserTask {
		int id, uid, tid, days, week;
		String since, cycleFrom, remindTime;
	}

	final List<TaskDef> taskDefs = new ArrayList<TaskDef>();
	final List<UserTask> userTaskList = new ArrayList<UserTask>();
	/** value = the UserTask id done on that date (3.0/task/ok.do). */
	final List<Record> userTaskDone = new ArrayList<Record>();
	/** Comments on catalogue tasks (3.0/task/reply.do): id, tid, uid, rid, content, ctime. */
	final List<Map<String, Object>> taskReplies = new ArrayList<Map<String, Object>>();
	int nextTaskDefId = 1, nextUserTaskId = 1, nextTaskReplyId = 1;
	/** Check-ins of the 打卡 task (3.0/userCard/hit.do), gid 0, in the order made. */
	final List<CheckIn> cardCheckins = new ArrayList<CheckIn>();

	final List<Shake> shakes = new ArrayList<Shake>();
	int nextShakeId = 1;
	/** Messages to users about their posts (MessageApi): id, to, mtype (2 comment, 3 praise, 19 follow), uid (who), pid, rid, ctime. */
	final List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
	/** uid -> id of the newest message that user has listed (user/groupNewsList.do). */
	final Map<Integer, Integer> newsRead = new HashMap<Integer, Integer>();
	int nextNewsId = 1;
	/** Letters (letter/send.do): id, uid (from), suid (to), content, imgurl, iconurl, ctime, read (0/1), hidden (uids that deleted it). */
	final List<Map<String, Object>> letters = new ArrayList<Map<String, Object>>();
	int nextLetterId = 1;
	/** uid -> the keys of the circle messages that user has listed (user/newsList.do); praises keep no id to count from. */
	final Map<Integer, Set<String>> circleRead = new HashMap<Integer, Set<String>>();

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** token -> uid; a login adds one, logout.do removes it. */
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** mobile + "|" + type -> last code issued. */
	final Map<String, Code> codes = new HashMap<String, Code>();
	final List<Record> weights = new ArrayList<Record>();
	final List<Record> diets = new ArrayList<Record>();
	/** The meals behind the diets records, in the order recorded. */
	final List<Meal> meals = new ArrayList<Meal>();
	final List<Exercise> exercises = new ArrayList<Exercise>();
	/** "food:", "sport:", "post:" or "topic:" + uid -> ids of the foods, sports, posts or topics that user collected. */
	final Map<String, Set<Integer>> favorites = new HashMap<String, Set<Integer>>();
	final Map<Integer, List<Task>> userTasks = new HashMap<Integer, List<Task>>();
	/** value = the task id done on that date. */
	final List<Record> taskRecords = new ArrayList<Record>();
	final Map<Integer, Group> groups = new HashMap<Integer, Group>();
	final List<Apply> applies = new ArrayList<Apply>();
	final List<CheckIn> checkins = new ArrayList<CheckIn>();
	int nextGroupId = 1;
	/** Group tags users made (id, name) in the order made; a tag's id is its index + 1. */
	final List<Map<String, Object>> groupTags = new ArrayList<Map<String, Object>>();
	/** Topics in the order created, and their floors in the order added. */
	final List<Topic> topics = new ArrayList<Topic>();
	final List<Floor> floors = new ArrayList<Floor>();
	/** Comments on answers (api/comment/create, commentObject 2; floorReply/add.do): tid holds the answer's floor id. */
	final List<Floor> answerComments = new ArrayList<Floor>();
	/** uid -> uids that user follows. */
	final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	/** Posts (weibos) users sent, each with at least "uid". */
	final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	/** Comments on posts (reply/addReply.do): id, pid, uid, content, ctime; replies to a comment (reply/addComent.do) also ruid. */
	final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	/** post id -> uids that praised it. */
	final Map<Integer, Set<Integer>> praises = new HashMap<Integer, Set<Integer>>();
	int nextPostId = 1;
	int nextReplyId = 1;
	/** Reports (user/report.do) as sent: uid (who), type, and the uid, pid, rid, topicId or commentId named. */
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** Uploaded files by URL path ("/upload/3.jpg"). */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** uid -> the questionnaire answers of that user's diet solution, as api/user-feature/save sent them. */
	final Map<Integer, Map<String, String>> solutions = new HashMap<Integer, Map<String, String>>();
	/** uid -> the weight plan wizard's answers as health/saveUserInfo.do sent them, each field as last sent. */
	final Map<Integer, Map<String, String>> userInfos = new HashMap<Integer, Map<String, String>>();
	/** One per solution made (value unused): the evaluations a user had on a date. */
	final List<Record> evaluations = new ArrayList<Record>();
	/** Highest app version any client has reported to version/new.do. */
	String latestVersion;

	int nextUid = 100;
	long nextCodeKey = 1;
	int nextFile = 1;

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	User userByToken(String uid, String token) {
		if (token == null || uid == null) {
			return null;
		}
		Integer u = tokens.get(token);
		if (u == null || !String.valueOf(u).equals(uid.trim())) {
			return null;
		}
		return users.get(u);
	}

	User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	/** An account named by its mobile number or, failing that, its nickname (as login.do takes it). */
	User userByAccount(String account) {
		User u = userByMobile(account);
		return u != null ? u : userByNickname(account);
	}

	User userByNickname(String nickname) {
		for (User u : users.values()) {
			if (nickname.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	/** Days (distinct dates) on which uid has a record in list. */
	static Set<String> days(List<Record> list, int uid) {
		Set<String> d = new TreeSet<String>();
		for (Record r : list) {
			if (r.uid == uid) {
				d.add(r.date);
			}
		}
		return d;
	}

	static double sumOn(List<Record> list, int uid, String date) {
		double s = 0;
		for (Record r : list) {
			if (r.uid == uid && r.date.equals(date)) {
				s += r.value;
			}
		}
		return s;
	}

	/** The latest weight uid recorded, 0 if none. */
	double nowWeight(int uid) {
		Record last = null;
		for (Record r : weights) {
			if (r.uid == uid && (last == null || r.date.compareTo(last.date) >= 0)) {
				last = r;
			}
		}
		return last == null ? 0 : last.value;
	}

	int followerCount(int uid) {
		int n = 0;
		for (Set<Integer> s : follows.values()) {
			if (s.contains(uid)) {
				n++;
			}
		}
		return n;
	}

	Set<Integer> following(int uid) {
		Set<Integer> s = follows.get(uid);
		return s == null ? new HashSet<Integer>() : s;
	}

	int postCount(int uid) {
		int n = 0;
		for (Map<String, Object> p : posts) {
			if (String.valueOf(uid).equals(String.valueOf(p.get("uid")))) {
				n++;
			}
		}
		return n;
	}

	/** Whole years since a yyyy-MM-dd birthday, 0 if unknown. */
	static int age(String birthday) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
				a--;
			}
			return Math.max(a, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
