/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the groups, answered from the Store (groups users created, their members,
 * applications to join, check-ins):
 *   api/group/filter, api/group/search, api/group/create, api/group/{gid}/{uid}, api/group/detail, api/group/getPost,
 *   api/group/updatePost, api/group/update, api/group/uploadGroupLogo,
 *   3.0/group/weekRecordRank.do, 3.0/group/weekRecord.do, 3.0/group/join.do (an application is also a message
 *   of mtype 100 in Store.news for the leader, counted in the leader's applyNews), 3.0/group/applyList.do,
 *   3.0/group/agreeApply.do,
 *   3.0/group/checkin.do, 3.0/group/checklist2.do, 3.0/group/checklist.do (the check-ins of a week),
 *   api/group/tags, 3.0/group/hotTagList.do (the tags users gave their groups), 3.0/group/quit.do,
 *   3.0/group/disband.do, 3.0/group/userList.do, 3.0/group/userList2.do, 3.0/group/removeUser.do,
 *   3.0/group/changeOwner.do, 3.0/group/setLeader.do, 3.0/group/recommendList.do, 3.0/group/sendInvite.do
 *   (an invitation: a message of mtype 12 in Store.news, which join.do's vid names and removes).
 * Shapes follow what the client parses: model/data/group/GroupInfoEntity (filter, search), ui3/GroupCreateActivity
 * (create: code 142 with the reason in "result"), model/data/group/GroupPageBean, ui3/GroupInfo (detail),
 * model/data/group/GroupNoticeBean, model/data/task/WeekRecordRankRes, model/data/weightloss/GroupWeekWeightModel,
 * model/data/group/GroupApplyForJoinModel, bean/TrendMessage (mtype 100),
 * model/protocol/data/ResponseHeadOK, model/data/weightloss/GroupSignInDataModel, ui3/view/DialogSelectTag and
 * model/data/group/GroupHostTagEntity (tags), ui3/GroupTagCreateActivity (hot tags),
 * model/data/weightloss/GroupMemberList (members), bean/Group (recommended groups).
 * Roles as the client keeps them in utype: 1 the leader (members.get(0)), 2 a second leader, 0 a member.
 * Names of a group's identity and weight range are those of the create screen's pickers
 * (ui3/view/DialogSelectPopulation, DialogSelectWeight); province and city names come from the app's own
 * catalogue, src/main/assets/china_cities.json.
 */

package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class GroupApi {

	private GroupApi() {
	}

	/** Filter pages are this long. */
	static final int PAGE = 10;

	static void register() {
		ApiServer.route("api/group/filter", GroupApi::filter);
		ApiServer.route("api/group/search", GroupApi::search);
		ApiServer.route("api/group/create", GroupApi::create);
		ApiServer.route("api/group/detail", GroupApi::detail);
		ApiServer.route("api/group/getPost", GroupApi::getPost);
		ApiServer.route("api/group/updatePost", GroupApi::updatePost);
		ApiServer.route("api/group/update", GroupApi::update);
		ApiServer.route("api/group/uploadGroupLogo", GroupApi::uploadLogo);
		ApiServer.route("api/group/{gid}/{uid}", GroupApi::groupPage);
		ApiServer.route("3.0/group/weekRecordRank.do", GroupApi::weekRecordRank);
		ApiServer.route("3.0/group/weekRecord.do", GroupApi::weekRecord);
		ApiServer.route("3.0/group/join.do", GroupApi::join);
		ApiServer.route("3.0/group/applyList.do", GroupApi::applyList);
		ApiServer.route("3.0/group/agreeApply.do", GroupApi::agreeApply);
		ApiServer.route("3.0/group/checkin.do", GroupApi::checkin);
		ApiServer.route("3.0/group/checklist2.do", GroupApi::checklist);
		ApiServer.route("3.0/group/checklist.do", GroupApi::weekChecklist);
		ApiServer.route("api/group/tags", GroupApi::tags);
		ApiServer.route("3.0/group/hotTagList.do", GroupApi::hotTags);
		ApiServer.route("3.0/group/quit.do", GroupApi::quit);
		ApiServer.route("3.0/group/disband.do", GroupApi::disband);
		ApiServer.route("3.0/group/userList.do", GroupApi::userList);
		ApiServer.route("3.0/group/userList2.do", GroupApi::removableList);
		ApiServer.route("3.0/group/removeUser.do", GroupApi::removeUser);
		ApiServer.route("3.0/group/changeOwner.do", GroupApi::changeOwner);
		ApiServer.route("3.0/group/setLeader.do", GroupApi::setLeader);
		ApiServer.route("3.0/group/recommendList.do", GroupApi::recommendList);
		ApiServer.route("3.0/group/sendInvite.do", GroupApi::sendInvite);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Members a group of that level takes (as config/HConst.getGroupLevel tells the levels). */
	static int memberLimit(int level) {
		int[] limits = { 20, 20, 50, 100, 200 };
		return level < limits.length ? limits[Math.max(level, 0)] : 500;
	}

	/** Posts the group's members sent. */
	static int weiboCount(Store.Group g) {
		int n = 0;
		for (int uid : g.members) {
			n += store().postCount(uid);
		}
		return n;
	}

	static String icon(Store.User u) {
		return u == null ? "" : str(u.profile.get("iconurl"));
	}

	/** The group the user is in, or null. */
	static Store.Group groupOf(Store.User u) {
		return u == null || u.gid <= 0 ? null : store().groups.get(u.gid);
	}

	private static Map<String, Object> notLoggedIn() {
		return ApiServer.err(202, "登录信息已失效，请重新登录");
	}

	// ---------------------------------------------------------------- api/ (json=)

	/**
	 * identity, weightRange (0 = all), rank (1 liveliest, 2 most members, 3 newest), index (page), city (the
	 * located place, e.g. 广东省深圳市南山区, or a municipality's district alone; empty = all).
	 */
	static Object filter(ApiServer.Req r) {
		String city = str(r.param("city")).trim();
		int identity = r.intParam("identity", 0);
		int weightRange = r.intParam("weightRange", 0);
		final int rank = r.intParam("rank", 1);
		int index = r.intParam("index", 0);
		List<Store.Group> found = new ArrayList<Store.Group>();
		for (Store.Group g : store().groups.values()) {
			if ((identity == 0 || g.identity == identity) && (weightRange == 0 || g.weightRange == weightRange)
					&& (city.isEmpty() || near(g, city))) {
				found.add(g);
			}
		}
		Collections.sort(found, (a, b) -> rank == 2 ? b.members.size() - a.members.size()
				: rank == 3 ? b.id - a.id : weiboCount(b) - weiboCount(a));
		return page(found, index);
	}

	/**
	 * Whether the located place holds the group's province or city name; a municipality's district (…区, …县)
	 * is that municipality (AccountApi.municipality).
	 */
	private static boolean near(Store.Group g, String city) {
		if (AccountApi.municipality(city) != null) {
			city = AccountApi.municipality(city);
		}
		String province = place(g.province), name = place(g.city);
		return !province.isEmpty() && city.contains(province) || !name.isEmpty() && city.contains(name);
	}

	/** keyword, index (page): the groups whose name holds the keyword or that carry it as a tag, newest first. */
	static Object search(ApiServer.Req r) {
		String keyword = str(r.param("keyword")).trim();
		List<Store.Group> found = new ArrayList<Store.Group>();
		for (Store.Group g : store().groups.values()) {
			if (g.name.contains(keyword) || hasTag(g, keyword)) {
				found.add(0, g);
			}
		}
		return page(found, r.intParam("index", 0));
	}

	/** Page index of found, as GroupInfoEntity reads it. */
	private static Object page(List<Store.Group> found, int index) {
		List<Object> groups = new ArrayList<Object>();
		for (int i = index * PAGE; i < Math.min(found.size(), (index + 1) * PAGE); i++) {
			Store.Group g = found.get(i);
			groups.add(Json.obj("id", g.id, "name", g.name, "logo", str(g.logo), "level", g.level, "memberNum",
					g.members.size(), "liveness", weiboCount(g), "recruitInfo", str(g.info), "tags",
					tagsOf(g)));
		}
		return ApiServer.ok(Json.obj("next", found.size() > (index + 1) * PAGE ? 1 : 0, "groups", groups));
	}

	/** A rejected create: code 142 with the reason in "result", as GroupCreateActivity reads it. */
	private static Map<String, Object> refused(String why) {
		return Json.obj("code", 142, "result", why);
	}

	/**
	 * userId, name, identity, weightRange, province, city, recruitInfo, leaderInfo, method, provision, logo,
	 * tags (ids of tags chosen in the tag dialog), tag (names the leader made on the tag screen, comma separated).
	 */
	static Object create(ApiServer.Req r) {
		Store s = store();
		Store.User u = s.users.get(r.intParam("userId", -1));
		String name = str(r.param("name")).trim();
		if (u == null) {
			return refused("用户不存在");
		}
		if (groupOf(u) != null) {
			return refused("你已经有小组了");
		}
		if (name.isEmpty()) {
			return refused("请输入小组名称");
		}
		for (Store.Group g : s.groups.values()) {
			if (name.equals(g.name)) {
				return refused("该小组名称已存在");
			}
		}
		Store.Group g = new Store.Group();
		g.id = s.nextGroupId++;
		g.name = name;
		g.level = 1;
		g.info = r.param("recruitInfo");
		g.leaderInfo = r.param("leaderInfo");
		g.method = r.param("method");
		g.provision = r.param("provision");
		g.logo = r.param("logo");
		g.identity = r.intParam("identity", 0);
		g.weightRange = r.intParam("weightRange", 0);
		g.province = r.intParam("province", 0);
		g.city = r.intParam("city", 0);
		addTags(g, r);
		g.members.add(u.uid);
		s.groups.put(g.id, g);
		u.gid = g.id;
		u.utype = 1;
		ApiServer.log("group " + g.id + " " + name + " created by uid " + u.uid);
		return ApiServer.ok(Json.obj("id", g.id, "name", g.name));
	}

	/** tags (ids of tags chosen in the tag dialog) and tag (names made on the tag screen, comma separated) to g's tags. */
	static void addTags(Store.Group g, ApiServer.Req r) {
		for (String id : str(r.param("tags")).split(",")) {
			int t = ApiServer.toInt(id, 0);
			if (t > 0 && t <= store().groupTags.size() && !g.tags.contains(t)) {
				g.tags.add(t);
			}
		}
		for (String tag : str(r.param("tag")).split(",")) {
			int t = tagId(tag.trim());
			if (t > 0 && !g.tags.contains(t)) {
				g.tags.add(t);
			}
		}
	}

	/** groupId: the group's details with its leader among "users". */
	static Object detail(ApiServer.Req r) {
		Store s = store();
		Store.Group g = s.groups.get(r.intParam("groupId", -1));
		if (g == null) {
			return ApiServer.fail(144, "小组不存在");
		}
		List<Object> users = new ArrayList<Object>();
		for (int i = 0; i < g.members.size(); i++) {
			Store.User m = s.users.get(g.members.get(i));
			users.add(Json.obj("userId", m.uid, "nickname", m.nickname, "face", str(m.profile.get("faceurl")),
					"leader", i == 0 ? 1 : 0));
		}
		Set<String> active = new HashSet<String>();
		for (Store.CheckIn c : s.checkins) {
			if (c.gid == g.id) {
				active.add(c.time.substring(0, 10));
			}
		}
		int count = weiboCount(g);
		return ApiServer.ok(Json.obj("id", g.id, "name", g.name, "logo", str(g.logo), "recruitInfo", str(g.info),
				"leaderInfo", str(g.leaderInfo), "method", str(g.method), "provision", str(g.provision), "margin",
				String.format("%.1f", margin(g)), "level", g.level, "memberNum", g.members.size(), "memberLimitNum",
				memberLimit(g.level), "weiboCount", count, "activeDay", active.size(), "liveness", count, "users",
				users, "tags", tagsOf(g), "identity", Json.obj("id", g.identity, "name", name(IDENTITIES, g.identity)),
				"weightRange", Json.obj("id", g.weightRange, "name", name(WEIGHT_RANGES, g.weightRange)), "province",
				Json.obj("id", g.province, "province", place(g.province)), "city",
				Json.obj("id", g.city, "city", place(g.city))));
	}

	/** The create screen's identities and weight ranges, by their 1-based codes. */
	static final String[] IDENTITIES = { "学生", "产后妈妈", "白班族", "夜班族", "超胖人群" };
	static final String[] WEIGHT_RANGES = { "50.0kg以下", "50.0-59.9kg", "60.0-69.0kg", "70.0-79.0kg", "80kg以上" };

	private static String name(String[] names, int code) {
		return code >= 1 && code <= names.length ? names[code - 1] : "";
	}

	/** Province and city names by id (their ids don't overlap), read once from the app's catalogue. */
	private static Map<Integer, String> places;

	@SuppressWarnings("unchecked")
	static String place(int id) {
		if (places == null) {
			places = new HashMap<Integer, String>();
			try {
				Map<String, Object> root = (Map<String, Object>) Json.parse(new String(
						Files.readAllBytes(Paths.get("src/main/assets/china_cities.json")), StandardCharsets.UTF_8));
				for (Object o : (List<Object>) root.get("city_list")) {
					Map<String, Object> province = (Map<String, Object>) o;
					places.put(ApiServer.toInt(String.valueOf(province.get("id")), 0),
							str((String) province.get("name")));
					for (Object c : (List<Object>) province.get("list")) {
						Map<String, Object> city = (Map<String, Object>) c;
						places.put(ApiServer.toInt(String.valueOf(city.get("id")), 0), str((String) city.get("name")));
					}
				}
			} catch (IOException e) {
				ApiServer.log("no city catalogue: " + e);
			}
		}
		return str(places.get(id));
	}

	/**
	 * json={userId, id, name, identity, weightRange, province, city, recruitInfo, leaderInfo, method, provision, logo,
	 * tags, tag}: the leader changes the group's details (the create screen in update mode); tags and tag, as in
	 * create, replace the group's tags.
	 */
	static Object update(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		Store.Group g = led(u);
		String name = str(r.param("name")).trim();
		if (g == null || g.id != r.intParam("id", -1)) {
			return ApiServer.fail(142, "只有组长可以修改小组资料");
		}
		if (name.isEmpty()) {
			return ApiServer.fail(142, "请输入小组名称");
		}
		for (Store.Group o : store().groups.values()) {
			if (o != g && name.equals(o.name)) {
				return ApiServer.fail(142, "该小组名称已存在");
			}
		}
		g.name = name;
		g.identity = r.intParam("identity", g.identity);
		g.weightRange = r.intParam("weightRange", g.weightRange);
		g.province = r.intParam("province", g.province);
		g.city = r.intParam("city", g.city);
		g.info = r.param("recruitInfo");
		g.leaderInfo = r.param("leaderInfo");
		g.method = r.param("method");
		g.provision = r.param("provision");
		if (r.has("logo")) {
			g.logo = r.param("logo");
		}
		if (r.has("tags")) {
			g.tags.clear();
			addTags(g, r);
		}
		return ApiServer.ok(Json.obj("id", g.id, "name", g.name));
	}

	/** The multipart file "logo": kept, and where it is served now in "logo". */
	static Object uploadLogo(ApiServer.Req r) {
		ApiServer.Part logo = r.files.get("logo");
		if (logo == null) {
			return ApiServer.fail(142, "没有收到小组头像");
		}
		return Json.obj("logo", ApiServer.saveFile(logo.filename, logo.data));
	}

	/** Kilograms the members lost: each one's first recorded weight less the latest. */
	static double margin(Store.Group g) {
		double lost = 0;
		for (int uid : g.members) {
			Store.Record first = null;
			for (Store.Record w : store().weights) {
				if (w.uid == uid && (first == null || w.date.compareTo(first.date) < 0)) {
					first = w;
				}
			}
			if (first != null) {
				lost += first.value - store().nowWeight(uid);
			}
		}
		return lost;
	}

	/** groupId: the group's notice. */
	static Object getPost(ApiServer.Req r) {
		Store.Group g = store().groups.get(r.intParam("groupId", -1));
		if (g == null) {
			return ApiServer.fail(144, "小组不存在");
		}
		Map<String, Object> m = Json.obj();
		if (g.notice != null) {
			m.put("post", g.notice);
		}
		return ApiServer.ok(m);
	}

	/** groupId, post: the group's new notice, from the leader's announcement screen. */
	static Object updatePost(ApiServer.Req r) {
		Store.Group g = store().groups.get(r.intParam("groupId", -1));
		if (g == null) {
			return ApiServer.fail(144, "小组不存在");
		}
		g.notice = r.param("post");
		return ApiServer.ok(Json.obj("post", g.notice));
	}

	/**
	 * api/group/{gid}/{uid}: the user's group (by uid when one is sent), the groups that still take members and
	 * the newest posts of groups' members (GroupPageBean.Weibos), seen by uid.
	 */
	static Object groupPage(ApiServer.Req r) {
		Store s = store();
		int uid = ApiServer.toInt(r.param("uid"), 0);
		Store.Group mine = uid > 0 ? groupOf(s.users.get(uid)) : s.groups.get(ApiServer.toInt(r.param("gid"), 0));
		Map<String, Object> result = Json.obj();
		if (mine != null) {
			result.put("group", Json.obj("id", mine.id, "name", mine.name, "img", str(mine.logo), "wbCount", 0));
		}
		List<Object> rcmd = new ArrayList<Object>();
		for (Store.Group g : s.groups.values()) {
			if (g != mine && g.members.size() < memberLimit(g.level)) {
				rcmd.add(Json.obj("id", g.id, "name", g.name, "img", str(g.logo), "userCount", g.members.size(),
						"memberLimitNum", memberLimit(g.level), "rcmdtag", "推荐", "rcmdTitle", str(g.info)));
			}
		}
		result.put("rcmdGroup", rcmd);
		List<Object> weibos = new ArrayList<Object>();
		for (int i = s.posts.size() - 1; i >= 0 && weibos.size() < PAGE; i--) {
			Map<String, Object> p = s.posts.get(i);
			Store.User a = s.users.get(ApiServer.toInt(String.valueOf(p.get("uid")), 0));
			Store.Group g = groupOf(a);
			if (g != null) {
				Map<String, Object> it = FeedApi.itemJson(p, uid);
				Map<String, Object> user = RecordApi.body(a, p);
				user.putAll(Json.obj("userId", a.uid, "nickname", a.nickname, "face", icon(a), "type", a.utype));
				weibos.add(Json.obj("id", it.get("id"), "groupId", g.id, "groupName", g.name, "createTime",
						it.get("ctime"), "content", it.get("content"), "bigimg", it.get("bigimg"), "type",
						it.get("weiboType"), "isPraise", it.get("isPraise"), "praiseCount", it.get("pcount"),
						"commentCount", it.get("rcount"), "user", user));
			}
		}
		result.put("weibos", weibos);
		return ApiServer.ok(result);
	}

	// ---------------------------------------------------------------- 3.0 (uid/token headers)

	/** ?gid=: the members who recorded their weight in the last 7 days, most records first. */
	static Object weekRecordRank(ApiServer.Req r) {
		Store s = store();
		Store.Group g = s.groups.get(r.intParam("gid", -1));
		if (g == null) {
			return ApiServer.err(144, "小组不存在");
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -6);
		String from = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		List<int[]> counts = new ArrayList<int[]>();
		for (int uid : g.members) {
			int n = 0;
			for (Store.Record w : s.weights) {
				if (w.uid == uid && w.date.compareTo(from) >= 0) {
					n++;
				}
			}
			if (n > 0) {
				counts.add(new int[] { uid, n });
			}
		}
		Collections.sort(counts, (a, b) -> b[1] - a[1]);
		List<Object> list = new ArrayList<Object>();
		for (int[] e : counts) {
			list.add(Json.obj("uid", e[0], "iconurl", icon(s.users.get(e[0]))));
		}
		return Json.obj("list", list);
	}

	/**
	 * ?gid=&stime=&etime= (yyyy-MM-dd): each member's weight on each day of that range with one recorded (the
	 * day's last), by member in the group's order, then by day.
	 */
	static Object weekRecord(ApiServer.Req r) {
		Store s = store();
		Store.Group g = s.groups.get(r.intParam("gid", -1));
		if (g == null) {
			return ApiServer.err(144, "小组不存在");
		}
		String from = str(r.param("stime")), to = str(r.param("etime"));
		List<Object> list = new ArrayList<Object>();
		for (int uid : g.members) {
			Store.User m = s.users.get(uid);
			TreeMap<String, Double> days = new TreeMap<String, Double>();
			for (Store.Record w : s.weights) {
				if (w.uid == uid && w.date.compareTo(from) >= 0 && w.date.compareTo(to) <= 0) {
					days.put(w.date, w.value);
				}
			}
			for (Map.Entry<String, Double> d : days.entrySet()) {
				list.add(Json.obj("uid", uid, "nickname", m.nickname, "iconurl", icon(m), "initweight", m.initWeight,
						"targetweight", m.targetWeight, "nowweight", d.getValue(), "ctime", d.getKey()));
			}
		}
		return Json.obj("list", list);
	}

	/**
	 * ?gid=&content=: an application to the group, for its leader to agree to; with &vid= (and &mid=, the
	 * message) the invitation vid that the group sent this user: then the user joins at once and the invitation
	 * leaves the user's messages.
	 */
	static Object join(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = s.groups.get(r.intParam("gid", -1));
		if (g == null) {
			return ApiServer.err(144, "小组不存在");
		}
		if (groupOf(u) != null) {
			return ApiServer.err(208, "你已经有小组了,不能再加入了");
		}
		if (g.members.size() >= memberLimit(g.level)) {
			return ApiServer.err(209, "小组人员已满");
		}
		int vid = r.intParam("vid", 0);
		if (vid > 0) {
			Map<String, Object> invite = invite(u, vid);
			if (invite == null || ApiServer.toInt(String.valueOf(invite.get("gid")), 0) != g.id) {
				return ApiServer.err(219, "邀请不存在");
			}
			g.members.add(u.uid);
			u.gid = g.id;
			u.utype = 0;
			s.news.removeIf(m -> m.get("invite") == invite);
			return Json.obj("desc", "加入成功");
		}
		for (Store.Apply a : s.applies) {
			if (a.gid == g.id && a.uid == u.uid && a.status == 0) {
				return ApiServer.err(210, "你已经申请过了,请等待组长通过");
			}
		}
		Store.Apply a = new Store.Apply();
		a.id = s.applies.size() + 1;
		a.gid = g.id;
		a.uid = u.uid;
		a.content = str(r.param("content"));
		a.ctime = now();
		s.applies.add(a);
		Store.User leader = s.users.get(g.members.get(0));
		Integer n = leader.notices.get("applyNews");
		leader.notices.put("applyNews", n == null ? 1 : n + 1);
		s.news.add(Json.obj("id", s.nextNewsId++, "to", leader.uid, "mtype", 100, "uid", u.uid, "pid", 0, "rid", 0,
				"ctime", a.ctime, "content", u.nickname + "申请加入" + g.name, "applyNum",
				leader.notices.get("applyNews")));
		return Json.obj("desc", "申请已发出");
	}

	/** The group the logged-in user leads, or null. */
	private static Store.Group led(Store.User u) {
		Store.Group g = groupOf(u);
		return g != null && g.members.get(0) == u.uid ? g : null;
	}

	/** ?gid=&maxid=&num=: the applications to the group the user leads, newest first. */
	static Object applyList(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = led(u);
		if (g == null || g.id != r.intParam("gid", g.id)) {
			return ApiServer.err(211, "只有组长可以查看申请");
		}
		int maxid = r.intParam("maxid", 0);
		int num = r.intParam("num", 20);
		List<Object> list = new ArrayList<Object>();
		boolean more = false;
		for (int i = s.applies.size() - 1; i >= 0; i--) {
			Store.Apply a = s.applies.get(i);
			if (a.gid != g.id || (maxid > 0 && a.id >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				more = true;
				break;
			}
			Store.User m = s.users.get(a.uid);
			list.add(Json.obj("id", a.id, "uid", m.uid, "nickname", m.nickname, "iconurl", icon(m), "gender",
					ApiServer.toInt(m.profile.get("gender"), 0), "age", Store.age(m.profile.get("birthday")),
					"initweight", String.valueOf(m.initWeight), "targetweight", String.valueOf(m.targetWeight),
					"nowweight", String.valueOf(s.nowWeight(m.uid)), "content", a.content, "ctime", a.ctime,
					"status", a.status));
		}
		return Json.obj("next", more ? 1 : 0, "list", list);
	}

	/** ?id=[&type=1]: the leader agrees to (or with type 1 refuses) an application. */
	static Object agreeApply(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int id = r.intParam("id", -1);
		Store.Apply a = id > 0 && id <= s.applies.size() ? s.applies.get(id - 1) : null;
		Store.Group g = led(u);
		if (a == null || g == null || a.gid != g.id) {
			return ApiServer.err(211, "只有组长可以处理申请");
		}
		if (a.status != 0) {
			return ApiServer.err(212, "该申请已处理");
		}
		Integer n = u.notices.get("applyNews");
		u.notices.put("applyNews", n == null || n <= 0 ? 0 : n - 1);
		if (r.intParam("type", 0) == 1) {
			a.status = 1;
			return Json.obj("code", 1, "desc", "已拒绝");
		}
		Store.User m = s.users.get(a.uid);
		if (groupOf(m) != null) {
			a.status = 1;
			return Json.obj("code", 1, "desc", "已加入其别的小组", "id", 1);
		}
		if (g.members.size() >= memberLimit(g.level)) {
			return ApiServer.err(209, "小组人员已满");
		}
		a.status = 2;
		g.members.add(m.uid);
		m.gid = g.id;
		m.utype = 0;
		return Json.obj("code", 1, "desc", "已同意", "id", 0);
	}

	/** The check-in of the logged-in user in their group, once a day. */
	static Object checkin(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = groupOf(u);
		if (g == null) {
			return ApiServer.err(213, "你暂时未加入小组");
		}
		String today = Store.today();
		if (checkinDays(u.uid).contains(today)) {
			return ApiServer.err(214, "今天已经签到过了");
		}
		Store.CheckIn c = new Store.CheckIn();
		c.id = s.checkins.size() + 1;
		c.gid = g.id;
		c.uid = u.uid;
		c.time = now();
		s.checkins.add(c);
		int days = checkinDays(u.uid).size();
		int others = 0, fewer = 0;
		for (Store.User o : s.users.values()) {
			if (o != u) {
				others++;
				if (checkinDays(o.uid).size() < days) {
					fewer++;
				}
			}
		}
		return Json.obj("count", Json.obj("sumday", days, "rate", others == 0 ? 100 : fewer * 100 / others,
				"nowtime", c.time));
	}

	static Set<String> checkinDays(int uid) {
		Set<String> d = new HashSet<String>();
		for (Store.CheckIn c : store().checkins) {
			if (c.uid == uid) {
				d.add(c.time.substring(0, 10));
			}
		}
		return d;
	}

	/** ?maxid=&num=: today's check-ins in the user's group, newest first. */
	static Object checklist(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = groupOf(u);
		if (g == null) {
			return ApiServer.err(213, "你暂时未加入小组");
		}
		String today = Store.today();
		int maxid = r.intParam("maxid", 0);
		int num = r.intParam("num", 20);
		List<Object> list = new ArrayList<Object>();
		int cnum = 0;
		boolean mine = false, more = false;
		for (int i = s.checkins.size() - 1; i >= 0; i--) {
			Store.CheckIn c = s.checkins.get(i);
			if (c.gid != g.id || !c.time.startsWith(today)) {
				continue;
			}
			cnum++;
			mine |= c.uid == u.uid;
			if (maxid > 0 && c.id >= maxid) {
				continue;
			}
			if (list.size() == num) {
				more = true;
				continue;
			}
			Store.User m = s.users.get(c.uid);
			list.add(Json.obj("id", c.id, "uid", m.uid, "nickname", m.nickname, "iconurl", icon(m), "ctime", c.time));
		}
		return Json.obj("next", more ? 1 : 0, "ischeckin", mine ? 1 : 0, "cnum", cnum, "gnum", g.members.size(),
				"nowtime", now(), "list", list);
	}

	/**
	 * ?stime=&etime= (yyyy-MM-dd): the check-ins in the user's group on the days of that range, by member
	 * (the group's order), then by time; the sign-in week sheet joins a member's rows.
	 */
	static Object weekChecklist(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = groupOf(u);
		if (g == null) {
			return ApiServer.err(213, "你暂时未加入小组");
		}
		String from = str(r.param("stime")), to = str(r.param("etime"));
		List<Object> list = new ArrayList<Object>();
		for (int uid : g.members) {
			Store.User m = s.users.get(uid);
			for (Store.CheckIn c : s.checkins) {
				String day = c.time.substring(0, 10);
				if (c.gid == g.id && c.uid == uid && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
					list.add(Json.obj("id", c.id, "uid", uid, "nickname", m.nickname, "iconurl", icon(m), "ctime",
							c.time));
				}
			}
		}
		return Json.obj("list", list);
	}

	// ---------------------------------------------------------------- tags

	/** The id of the tag named name, made now if nobody made it yet; 0 for an empty name. */
	static int tagId(String name) {
		if (name.isEmpty()) {
			return 0;
		}
		List<Map<String, Object>> tags = store().groupTags;
		for (int i = 0; i < tags.size(); i++) {
			if (name.equals(tags.get(i).get("name"))) {
				return i + 1;
			}
		}
		tags.add(Json.obj("id", tags.size() + 1, "name", name));
		return tags.size();
	}

	/** The group's tags as {id, name}. */
	static List<Object> tagsOf(Store.Group g) {
		List<Object> list = new ArrayList<Object>();
		for (int t : g.tags) {
			list.add(store().groupTags.get(t - 1));
		}
		return list;
	}

	/** Whether the group carries the tag of that name. */
	private static boolean hasTag(Store.Group g, String name) {
		for (int t : g.tags) {
			if (name.equals(store().groupTags.get(t - 1).get("name"))) {
				return true;
			}
		}
		return false;
	}

	/** Groups that carry tag t. */
	private static int uses(int t) {
		int n = 0;
		for (Store.Group g : store().groups.values()) {
			if (g.tags.contains(t)) {
				n++;
			}
		}
		return n;
	}

	/** The tags users made, most used first. */
	private static List<Map<String, Object>> tagsByUse() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(store().groupTags);
		Collections.sort(list, (a, b) -> uses((Integer) b.get("id")) - uses((Integer) a.get("id")));
		return list;
	}

	/**
	 * json={type}: type 1 (the group search screen) the tags as a list; type 2 (the create screen's tag
	 * dialog) the same tags under "mode", the dialog's first section, with its other sections empty: a tag
	 * made on the tag screen names no section.
	 */
	static Object tags(ApiServer.Req r) {
		List<Map<String, Object>> list = tagsByUse();
		if (r.intParam("type", 1) != 2) {
			return ApiServer.ok(list);
		}
		return ApiServer.ok(Json.obj("mode", list, "method", new ArrayList<Object>(), "requir",
				new ArrayList<Object>(), "target", new ArrayList<Object>()));
	}

	/** The names of the tags users made, most used first, for the tag screen. */
	static Object hotTags(ApiServer.Req r) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> t : tagsByUse()) {
			names.add(t.get("name"));
		}
		return Json.obj("list", names);
	}

	// ---------------------------------------------------------------- leaving, roles, members

	/** 1 for the group's leader, 2 for a second leader, 0 for another member. */
	static int role(Store.User u, Store.Group g) {
		return g.members.get(0) == u.uid ? 1 : u.utype == 2 ? 2 : 0;
	}

	private static void leave(Store.User m) {
		m.gid = 0;
		m.utype = 0;
	}

	/**
	 * ?gid=: the logged-in member leaves the group; its leader can't (disband or hand it over first).
	 * GroupService sends no headers, only uid (as FeedApi takes it).
	 */
	static Object quit(ApiServer.Req r) {
		Store.User u = r.header("token") != null ? r.user() : store().users.get(r.intParam("uid", -1));
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = groupOf(u);
		if (g == null || g.id != r.intParam("gid", g.id)) {
			return ApiServer.err(213, "你暂时未加入小组");
		}
		if (role(u, g) == 1) {
			return ApiServer.err(215, "组长不能退出小组");
		}
		g.members.remove(Integer.valueOf(u.uid));
		leave(u);
		return Json.obj("desc", "退出成功");
	}

	/** ?gid=: the leader disbands the group; every member is without a group after it. */
	static Object disband(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = led(u);
		if (g == null || g.id != r.intParam("gid", g.id)) {
			return ApiServer.err(216, "只有组长可以解散小组");
		}
		for (int uid : g.members) {
			leave(store().users.get(uid));
		}
		store().groups.remove(g.id);
		for (Store.Apply a : store().applies) {
			if (a.gid == g.id && a.status == 0) {
				a.status = 1;
			}
		}
		ApiServer.log("group " + g.id + " " + g.name + " disbanded by uid " + u.uid);
		return Json.obj("desc", "小组已经解散");
	}

	/** A member as GroupMemberList.MemberData reads it; margin is the whole kilograms gained since the first weight. */
	private static Map<String, Object> memberJson(Store.Group g, int uid, int index) {
		Store s = store();
		Store.User m = s.users.get(uid);
		Store.Record first = null;
		for (Store.Record w : s.weights) {
			if (w.uid == uid && (first == null || w.date.compareTo(first.date) < 0)) {
				first = w;
			}
		}
		String last = "";
		for (Map<String, Object> p : s.posts) {
			if (String.valueOf(uid).equals(String.valueOf(p.get("uid")))) {
				last = String.valueOf(p.get("ctime"));
			}
		}
		return Json.obj("id", index + 1, "uid", uid, "gid", g.id, "nickname", m.nickname, "faceurl",
				str(m.profile.get("faceurl")), "iconurl", icon(m), "margin",
				String.valueOf(first == null ? 0 : Math.round(s.nowWeight(uid) - first.value)), "lastposts", last,
				"utype", role(m, g));
	}

	/** ?gid=&index=&num=[&key=]: the members whose nickname holds key, leader first, as pages of num. */
	private static Object members(ApiServer.Req r, boolean removable) {
		Store s = store();
		Store.Group g = s.groups.get(r.intParam("gid", -1));
		if (g == null) {
			return ApiServer.err(144, "小组不存在");
		}
		Store.User u = r.user();
		String key = str(r.param("key")).trim();
		List<Integer> found = new ArrayList<Integer>();
		for (int uid : g.members) {
			Store.User m = s.users.get(uid);
			if (m.nickname.contains(key) && !(removable && (role(m, g) == 1 || u != null && uid == u.uid))) {
				found.add(uid);
			}
		}
		int num = Math.max(r.intParam("num", 20), 1);
		int from = r.intParam("index", 0) * num;
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(found.size(), from + num); i++) {
			list.add(memberJson(g, found.get(i), g.members.indexOf(found.get(i))));
		}
		return Json.obj("next", found.size() > from + num ? 1 : 0, "nownum", g.members.size(), "list", list);
	}

	/** The group's members (member list, second-leader and new-leader screens). */
	static Object userList(ApiServer.Req r) {
		return members(r, false);
	}

	/** The members the logged-in leader may remove: all but the leader and themself. */
	static Object removableList(ApiServer.Req r) {
		return members(r, true);
	}

	/** The group the logged-in user leads or second-leads, or null. */
	private static Store.Group managed(Store.User u) {
		Store.Group g = groupOf(u);
		return g != null && role(u, g) != 0 ? g : null;
	}

	/** ?gid=&uid=: a leader or second leader removes a member (not the leader). */
	static Object removeUser(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = managed(u);
		Store.User m = store().users.get(r.intParam("uid", -1));
		if (g == null || g.id != r.intParam("gid", g.id)) {
			return ApiServer.err(217, "只有组长可以移除组员");
		}
		if (m == null || groupOf(m) != g || role(m, g) == 1 || m == u) {
			return ApiServer.err(218, "不能移除该组员");
		}
		g.members.remove(Integer.valueOf(m.uid));
		leave(m);
		return Json.obj("desc", "操作成功");
	}

	/** ?gid=&suid=: the leader hands the group to the member suid and becomes a member. */
	static Object changeOwner(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = led(u);
		Store.User m = store().users.get(r.intParam("suid", -1));
		if (g == null || g.id != r.intParam("gid", g.id)) {
			return ApiServer.err(211, "只有组长可以转让小组");
		}
		if (m == null || groupOf(m) != g || m == u) {
			return ApiServer.err(218, "该用户不是小组成员");
		}
		g.members.remove(Integer.valueOf(m.uid));
		g.members.add(0, m.uid);
		m.utype = 1;
		u.utype = 0;
		return Json.obj("desc", "操作成功");
	}

	/** ?uid=&type=: the leader makes a member a second leader (type 1) or a member again (type 0). */
	static Object setLeader(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = led(u);
		Store.User m = store().users.get(r.intParam("uid", -1));
		if (g == null) {
			return ApiServer.err(211, "只有组长可以指定副组长");
		}
		if (m == null || groupOf(m) != g || m == u) {
			return ApiServer.err(218, "该用户不是小组成员");
		}
		m.utype = r.intParam("type", 0) == 1 ? 2 : 0;
		return Json.obj("desc", "操作成功");
	}

	/** ?index=&num=: the groups that still take members, other than the user's, newest first, as bean/Group reads them. */
	static Object recommendList(ApiServer.Req r) {
		Store.User u = r.user();
		Store.Group mine = u == null ? null : groupOf(u);
		List<Store.Group> found = new ArrayList<Store.Group>();
		for (Store.Group g : store().groups.values()) {
			if (g != mine && g.members.size() < memberLimit(g.level)) {
				found.add(0, g);
			}
		}
		int num = Math.max(r.intParam("num", 10), 1);
		int from = r.intParam("index", 0) * num;
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(found.size(), from + num); i++) {
			Store.Group g = found.get(i);
			List<Object> tags = new ArrayList<Object>();
			for (int t : g.tags) {
				tags.add(store().groupTags.get(t - 1).get("name"));
			}
			list.add(Json.obj("id", g.id, "name", g.name, "nownum", g.members.size(), "maxnum", memberLimit(g.level),
					"info", str(g.info), "imgurl", str(g.logo), "level", g.level, "tags", tags, "pcount",
					weiboCount(g), "margin", -margin(g)));
		}
		return Json.obj("next", found.size() > from + num ? 1 : 0, "list", list);
	}

	// ---------------------------------------------------------------- invitations

	/** The invitation vid sent to u (a message of mtype 12 whose "invite" is {id: vid, gid, gname, level}), or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> invite(Store.User u, int vid) {
		for (Map<String, Object> m : store().news) {
			Object inv = m.get("invite");
			if (inv instanceof Map && String.valueOf(u.uid).equals(String.valueOf(m.get("to")))
					&& String.valueOf(vid).equals(String.valueOf(((Map<String, Object>) inv).get("id")))) {
				return (Map<String, Object>) inv;
			}
		}
		return null;
	}

	/**
	 * ?uid=: a leader or second leader invites a user without a group; the user gets it as a message (mtype 12).
	 * A user already in a group answers code 131, as GroupMemberFriendInviteItemAdapter reads it.
	 */
	static Object sendInvite(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.Group g = managed(u);
		Store.User to = s.users.get(r.intParam("uid", -1));
		if (g == null) {
			return ApiServer.err(211, "只有组长可以邀请好友");
		}
		if (to == null) {
			return ApiServer.err(218, "用户不存在");
		}
		if (groupOf(to) != null) {
			return Json.obj("code", 131, "desc", "对方已经有小组了");
		}
		int id = s.nextNewsId++;
		s.news.add(Json.obj("id", id, "to", to.uid, "mtype", 12, "uid", u.uid, "pid", 0, "rid", 0, "ctime", now(),
				"invite", Json.obj("id", id, "gid", g.id, "gname", g.name, "level", g.level)));
		Integer n = to.notices.get("groupNews");
		to.notices.put("groupNews", n == null ? 1 : n + 1);
		return Json.obj("desc", "邀请已发出");
	}
}
