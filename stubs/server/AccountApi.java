/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the start path and the account, answered from the Store:
 *   3.0/version/new.do, 3.0/user/newNotice.do, 3.0/user/saveClientid.do, api/user/getGroupId,
 *   3.0/user/validateMobile.do, 3.0/user/register.do, 3.0/user/login.do, 3.0/user/logout.do,
 *   3.0/user/infoExt.do, 3.0/user/updateExt.do, 3.0/user/updatePsw.do, 3.0/user/updatePwd.do,
 *   api/index/android/{uid}, 3.0/other/login2.do, 3.0/user/uploadSuggest.do, 3.0/file/uploadBgImg.do,
 *   3.0/user/updateBackground.do, api/user/updateUserCity, 3.0/consultant/saveNumber.do; and the apk
 *   file that a 302 of version/new.do names.
 * Shapes follow what the client parses: model/db/table/UserBase.getObj and
 * model/data/mine/DataPersonal.getObj (user), model/protocol/data/ResponseUpdateInfo,
 * ResponseHeadOK/ResponseHeadErr, ui3/MainActivity.getGroupId, model/data/home/HomeData.
 */

package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

final class AccountApi {

	private AccountApi() {
	}

	static final String WEIGHT_ICON = "http://img.cdn.example/task/icon/weight.png";
	static final String CALORIE_ICON = "http://img.cdn.example/task/icon/calorie.png";

	private static final Random random = new Random();

	/** The apk file served for a newer version: an empty zip archive, as no build of it exists here. */
	static final byte[] PLACEHOLDER_APK = { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** The suggestions sent to each store (uploadSuggest.do): uid (0 when logged out) and text. */
	private static final Map<Store, List<Map<String, Object>>> suggestions = new WeakHashMap<Store, List<Map<String, Object>>>();

	/** The app's own city catalogue (its assets' china_cities.json), whose ids the profile's area and city hold. */
	private static Map<String, Object> cities;

	/**
	 * The districts that the app sends for a municipality (where the located city equals the province), by
	 * the municipality's name in the catalogue, which lists it as one city of that name and no districts.
	 */
	private static final String[][] MUNICIPALITY_DISTRICTS = {
			{ "北京", "东城 西城 朝阳 丰台 石景山 海淀 门头沟 房山 通州 顺义 昌平 大兴 怀柔 平谷 密云 延庆" },
			{ "天津", "和平 河东 河西 南开 河北 红桥 东丽 西青 津南 北辰 武清 宝坻 滨海新 宁河 静海 蓟州" },
			{ "上海", "黄浦 徐汇 长宁 静安 普陀 虹口 杨浦 闵行 宝山 嘉定 浦东新 金山 松江 青浦 奉贤 崇明" },
			{ "重庆", "万州 涪陵 渝中 大渡口 江北 沙坪坝 九龙坡 南岸 北碚 綦江 大足 渝北 巴南 黔江 长寿 江津 合川 永川 南川 璧山 "
					+ "铜梁 潼南 荣昌 开州 梁平 武隆 城口 丰都 垫江 忠 云阳 奉节 巫山 巫溪 石柱土家族自治 秀山土家族苗族自治 "
					+ "酉阳土家族苗族自治 彭水苗族土家族自治" } };

	static void register() {
		ApiServer.route("3.0/version/new.do", AccountApi::versionNew);
		ApiServer.route("3.0/user/newNotice.do", AccountApi::newNotice);
		ApiServer.route("3.0/user/saveClientid.do", AccountApi::saveClientid);
		ApiServer.route("api/user/getGroupId", AccountApi::getGroupId);
		ApiServer.route("3.0/user/validateMobile.do", AccountApi::validateMobile);
		ApiServer.route("3.0/user/register.do", AccountApi::register);
		ApiServer.route("3.0/user/login.do", AccountApi::login);
		ApiServer.route("3.0/user/logout.do", AccountApi::logout);
		ApiServer.route("3.0/user/infoExt.do", AccountApi::infoExt);
		ApiServer.route("3.0/user/updateExt.do", AccountApi::updateExt);
		ApiServer.route("3.0/user/updatePsw.do", AccountApi::updatePsw);
		ApiServer.route("3.0/user/updatePwd.do", AccountApi::updatePwd);
		ApiServer.route("api/index/android/{uid}", AccountApi::home);
		ApiServer.route("3.0/other/login2.do", AccountApi::login2);
		ApiServer.route("3.0/user/uploadSuggest.do", AccountApi::uploadSuggest);
		ApiServer.route("3.0/file/uploadBgImg.do", AccountApi::uploadBgImg);
		ApiServer.route("3.0/user/updateBackground.do", AccountApi::updateBackground);
		ApiServer.route("api/user/updateUserCity", AccountApi::updateUserCity);
		ApiServer.route("3.0/consultant/saveNumber.do", AccountApi::saveNumber);
	}

	private static Store store() {
		return ApiServer.store;
	}

	// ---------------------------------------------------------------- shared shapes

	/** The "user" object UserBase.getObj and DataPersonal.getObj read; viewer adds "attention". */
	static Map<String, Object> userJson(Store.User u, Integer viewer) {
		Store s = store();
		Map<String, String> p = u.profile;
		Map<String, Object> m = Json.obj("uid", u.uid, "utype", u.utype, "nickname", u.nickname,
				"faceurl", str(p.get("faceurl")), "iconurl", str(p.get("iconurl")),
				"background", str(p.get("background")), "gid", u.gid, "level", u.level,
				"nowScore", u.score, "hasFeature", u.hasFeature);
		// only what the user sent: the client keeps its own defaults for the rest
		for (String k : new String[] { "gender", "area", "city" }) {
			if (p.containsKey(k) && ApiServer.toInt(p.get(k), Integer.MIN_VALUE) != Integer.MIN_VALUE) {
				m.put(k, ApiServer.toInt(p.get(k), 0));
			}
		}
		for (String k : new String[] { "birthday", "info", "job" }) {
			if (p.containsKey(k)) {
				m.put(k, p.get(k));
			}
		}
		m.put("height", ApiServer.toInt(p.get("height"), 0));
		m.put("age", Store.age(p.get("birthday")));
		m.put("nowweight", s.nowWeight(u.uid));
		if (viewer != null) {
			m.put("attention", s.following(viewer).contains(u.uid) ? 1 : 0);
		}
		m.put("ucount", Json.obj("attencount", s.following(u.uid).size(), "fanscount", s.followerCount(u.uid),
				"wcount", s.postCount(u.uid)));
		return m;
	}

	/** The user's group beside "user", when the user is in one. */
	static void putGroup(Map<String, Object> answer, Store.User u) {
		Store.Group g = store().groups.get(u.gid);
		if (u.gid > 0 && g != null) {
			answer.put("group", Json.obj("id", g.id, "name", g.name, "info", str(g.info), "level", g.level));
		}
	}

	private static Map<String, Object> loggedIn(Store.User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		store().tokens.put(token, u.uid);
		Map<String, Object> m = Json.obj("token", token, "user", userJson(u, null));
		putGroup(m, u);
		return m;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, Object> notLoggedIn() {
		return ApiServer.err(202, "登录信息已失效，请重新登录");
	}

	// ---------------------------------------------------------------- start path

	/** ?v=: 302 with the newest version any client has reported when v is older, else 301. */
	static Object versionNew(ApiServer.Req r) {
		Store s = store();
		String v = r.param("v");
		if (empty(v)) {
			return ApiServer.err(207, "缺少版本号");
		}
		if (s.latestVersion == null || compareVersions(v, s.latestVersion) > 0) {
			s.latestVersion = v;
		}
		if (compareVersions(v, s.latestVersion) < 0) {
			s.files.put("/apk/soltelor-" + s.latestVersion + ".apk", PLACEHOLDER_APK);
			return Json.obj("code", 302, "version", s.latestVersion, "desc", "发现新版本 " + s.latestVersion,
					"url", "http://files.app.example/apk/soltelor-" + s.latestVersion + ".apk", "must", 0);
		}
		return Json.obj("code", 301, "version", v, "desc", "已是最新版本");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? ApiServer.toInt(x[i], 0) : 0;
			int q = i < y.length ? ApiServer.toInt(y[i], 0) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** Unread counts of the logged-in user. */
	static Object newNotice(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Map<String, Object> m = Json.obj();
		for (String k : new String[] { "friendNews", "letterNews", "topicNews", "allNews", "sysNews", "groupNews",
				"applyNews", "postsNews" }) {
			Integer n = u.notices.get(k);
			m.put(k, n == null ? 0 : n);
		}
		return m;
	}

	/** ?clientid=: the push client id of the logged-in user. */
	static Object saveClientid(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		u.clientid = r.param("clientid");
		return Json.obj();
	}

	/** ?userId=: the user's group id and name (0 and "" when in none). */
	static Object getGroupId(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		Store.Group g = store().groups.get(u.gid);
		return ApiServer.ok(Json.obj("groupId", u.gid, "name", g == null ? "" : str(g.name)));
	}

	/** api/index/android/{uid}: the home page summary from what the user recorded. */
	static Object home(ApiServer.Req r) {
		Store s = store();
		int uid = ApiServer.toInt(r.param("uid"), 0);
		String today = Store.today();
		List<Object> tasks = new ArrayList<Object>();
		Map<String, Object> weight = Json.obj("days", 0, "record", 0, "icon", WEIGHT_ICON);
		Map<String, Object> calorie = Json.obj("days", 0, "consumeCalorie", 0, "estimateCAL", 0, "record", 0,
				"icon", CALORIE_ICON);
		if (uid != 0) {
			Store.User u = s.users.get(uid);
			if (u == null) {
				return ApiServer.fail(144, "用户不存在");
			}
			Set<String> wd = Store.days(s.weights, uid);
			weight.put("days", wd.size());
			weight.put("record", wd.contains(today) ? 1 : 0);
			Set<String> cd = Store.days(s.diets, uid);
			calorie.put("days", cd.size());
			calorie.put("consumeCalorie", (int) Math.round(Store.sumOn(s.diets, uid, today)));
			calorie.put("estimateCAL", u.estimateCal);
			calorie.put("record", cd.contains(today) ? 1 : 0);
			List<Store.Task> mine = s.userTasks.get(uid);
			for (Store.Task t : mine == null ? Collections.<Store.Task>emptyList() : mine) {
				Set<String> done = new java.util.TreeSet<String>();
				for (Store.Record rec : s.taskRecords) {
					if (rec.uid == uid && (int) rec.value == t.id) {
						done.add(rec.date);
					}
				}
				tasks.add(Json.obj("id", t.id, "type", t.type, "name", t.name, "days", done.size(), "record",
						done.contains(today) ? 1 : 0, "icon", str(t.icon)));
			}
		}
		return ApiServer.ok(Json.obj("focus", focus(r), "calorie", calorie, "weight", weight,
				"tasks", tasks));
	}

	/** The home banner (HomeData.Focus): the three newest topics (type 1, their id), then the daily recipe page (type 2, its url). */
	private static List<Object> focus(ApiServer.Req r) {
		List<Object> focus = new ArrayList<Object>();
		List<Store.Topic> topics = store().topics;
		for (int i = topics.size() - 1; i >= 0 && focus.size() < 3; i--) {
			Store.Topic t = topics.get(i);
			if (!t.deleted) {
				focus.add(Json.obj("type", 1, "content", String.valueOf(t.id), "title", t.title, "img",
						t.imgs.isEmpty() ? "http://img.cdn.example/topic/" + t.id + ".png" : t.imgs.get(0)));
			}
		}
		focus.add(Json.obj("type", 2, "content", "http://" + r.host + "/api/static/cookbook/article.html", "title",
				"每日精选食谱", "img", "http://img.cdn.example/cookbook/article.png"));
		return focus;
	}

	// ---------------------------------------------------------------- account

	/** ?mobile=&type=register|forget: issues a code to that phone and "sends" it (logged). */
	static Object validateMobile(ApiServer.Req r) {
		Store s = store();
		String mobile = r.param("mobile");
		String type = str(r.param("type"));
		if (empty(mobile)) {
			return ApiServer.err(207, "请输入手机号码");
		}
		boolean known = s.userByMobile(mobile.trim()) != null;
		if ("register".equals(type) && known) {
			return ApiServer.err(203, "该手机号已注册");
		}
		if ("forget".equals(type) && !known) {
			return ApiServer.err(204, "该手机号未注册");
		}
		Store.Code c = new Store.Code();
		c.mobile = mobile.trim();
		c.type = type;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.key = s.nextCodeKey++;
		s.codes.put(c.mobile + "|" + type, c);
		ApiServer.log("SMS to " + c.mobile + ": 验证码 " + c.code + " (" + type + ", codekey " + c.key + ")");
		return Json.obj("id", c.key, "desc", "验证码已发送");
	}

	/** mobile, password, nickname, code (the one issued to that phone): a new account, logged in. */
	static Object register(ApiServer.Req r) {
		Store s = store();
		String mobile = str(r.param("mobile")).trim();
		String password = r.param("password");
		String nickname = str(r.param("nickname")).trim();
		Store.Code c = s.codes.get(mobile + "|register");
		if (c == null || !c.code.equals(str(r.param("code")).trim())) {
			return ApiServer.err(201, "验证码错误");
		}
		if (s.userByMobile(mobile) != null) {
			return ApiServer.err(203, "该手机号已注册");
		}
		if (empty(nickname) || s.userByAccount(nickname) != null) {
			return ApiServer.err(205, "该昵称已被使用");
		}
		if (empty(password)) {
			return ApiServer.err(207, "密码不能为空");
		}
		Store.User u = new Store.User();
		u.uid = s.nextUid++;
		u.mobile = mobile;
		u.password = password;
		u.nickname = nickname;
		s.users.put(u.uid, u);
		s.codes.remove(mobile + "|register");
		ApiServer.log("registered uid " + u.uid + " " + mobile + " " + nickname);
		return loggedIn(u);
	}

	/** mobile (a mobile number or a nickname), password as the client hashed it. */
	static Object login(ApiServer.Req r) {
		String account = str(r.param("mobile")).trim();
		Store.User u = store().userByAccount(account);
		if (u == null || !u.password.equals(r.param("password"))) {
			return ApiServer.err(141, "帐号或者密码错误");
		}
		return loggedIn(u);
	}

	/** Ends the session the uid/token headers name. */
	static Object logout(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		store().tokens.remove(r.header("token"));
		return Json.obj();
	}

	/** ?uid=&suid=: uid's profile as seen by suid. */
	static Object infoExt(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("uid", -1));
		if (u == null) {
			return ApiServer.err(144, "用户不存在");
		}
		Map<String, Object> m = Json.obj("user", userJson(u, r.intParam("suid", -1)));
		putGroup(m, u);
		return m;
	}

	/**
	 * The profile fields sent (query, form or multipart; "filedata" is a new head picture); an empty area, city
	 * or job (UserService always sends them empty) leaves the stored one. The user
	 * is the one the uid/token headers name; UserService sends no headers, only uid, and is taken by
	 * that uid.
	 */
	static Object updateExt(ApiServer.Req r) {
		Store s = store();
		Store.User u;
		if (r.header("token") != null) {
			u = r.user();
		} else {
			u = s.users.get(r.intParam("uid", -1));
		}
		if (u == null) {
			return notLoggedIn();
		}
		String nickname = r.param("nickname");
		if (!empty(nickname) && !"null".equals(nickname)) {
			Store.User other = s.userByAccount(nickname.trim());
			if (other != null && other != u) {
				return ApiServer.err(205, "该昵称已被使用");
			}
			u.nickname = nickname.trim();
		}
		for (String k : new String[] { "birthday", "gender", "info", "area", "city", "job", "height", "faceurl",
				"iconurl" }) {
			String v = r.param(k);
			if (v != null && !"null".equals(v) && !(v.isEmpty() && Set.of("area", "city", "job").contains(k))) {
				u.profile.put(k, v);
			}
		}
		ApiServer.Part face = r.files.get("filedata");
		if (face != null) {
			String url = ApiServer.saveFile(face.filename, face.data);
			u.profile.put("faceurl", url);
			u.profile.put("iconurl", url);
		}
		return Json.obj("user", userJson(u, null));
	}

	/** mobile, password, code, codekey (from validateMobile.do type forget): a new password. */
	static Object updatePsw(ApiServer.Req r) {
		Store s = store();
		String mobile = str(r.param("mobile")).trim();
		Store.Code c = s.codes.get(mobile + "|forget");
		if (c == null || !c.code.equals(str(r.param("code")).trim())
				|| (r.has("codekey") && ApiServer.toInt(r.param("codekey"), -1) != c.key)) {
			return ApiServer.err(201, "验证码错误");
		}
		Store.User u = s.userByMobile(mobile);
		if (u == null) {
			return ApiServer.err(204, "该手机号未注册");
		}
		if (empty(r.param("password"))) {
			return ApiServer.err(207, "密码不能为空");
		}
		u.password = r.param("password");
		s.codes.remove(mobile + "|forget");
		return Json.obj("desc", "密码重置成功");
	}

	/** oldPassword, newPassword of the logged-in user. */
	static Object updatePwd(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		if (!u.password.equals(r.param("oldPassword"))) {
			return ApiServer.err(206, "原密码错误");
		}
		if (empty(r.param("newPassword"))) {
			return ApiServer.err(207, "密码不能为空");
		}
		u.password = r.param("newPassword");
		return Json.obj("desc", "密码修改成功");
	}

	/** mediaType (QQ, sina), openid: that account, made on first use, logged in. */
	static Object login2(ApiServer.Req r) {
		Store s = store();
		if (empty(r.param("mediaType")) || empty(r.param("openid"))) {
			return ApiServer.err(207, "缺少授权信息");
		}
		String key = r.param("mediaType") + ":" + r.param("openid");
		for (Store.User u : s.users.values()) {
			if (key.equals(u.profile.get("openid"))) {
				return loggedIn(u);
			}
		}
		Store.User u = new Store.User();
		u.uid = s.nextUid++;
		u.password = UUID.randomUUID().toString();
		u.nickname = "";
		u.profile.put("openid", key);
		s.users.put(u.uid, u);
		ApiServer.log("registered uid " + u.uid + " by " + key);
		return loggedIn(u);
	}

	/** content: a suggestion, kept with the sender (uid 0 when logged out). */
	static Object uploadSuggest(ApiServer.Req r) {
		String content = r.param("content");
		if (empty(content)) {
			return ApiServer.err(207, "请输入建议");
		}
		Store.User u = r.user();
		List<Map<String, Object>> list = suggestions.computeIfAbsent(store(), k -> new ArrayList<Map<String, Object>>());
		list.add(Json.obj("uid", u == null ? 0 : u.uid, "content", content));
		ApiServer.log("suggestion from uid " + (u == null ? 0 : u.uid) + ": " + content);
		return Json.obj("desc", "感谢您的建议");
	}

	/** filedata: a background picture of the logged-in user, kept; answers where it is served. */
	static Object uploadBgImg(ApiServer.Req r) {
		if (r.user() == null) {
			return notLoggedIn();
		}
		ApiServer.Part f = r.files.get("filedata");
		if (f == null) {
			return ApiServer.err(207, "缺少图片");
		}
		return Json.obj("file", Json.obj("url", ApiServer.saveFile(f.filename, f.data)));
	}

	/** ?url=: the logged-in user's home page background. */
	static Object updateBackground(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		if (empty(r.param("url"))) {
			return ApiServer.err(207, "缺少背景地址");
		}
		u.profile.put("background", r.param("url"));
		return Json.obj();
	}

	/** The municipality of a name sent as one of its districts (ending in 区 or 县), else null. */
	static String municipality(String sent) {
		for (String[] m : MUNICIPALITY_DISTRICTS) {
			if (sent.matches(".+[区县]")
					&& (" " + m[1] + " ").contains(" " + sent.substring(0, sent.length() - 1) + " ")) {
				return m[0];
			}
		}
		return null;
	}

	/** ?userId=&city=: the located city (or a municipality's district) by name; the profile gets its province and city ids. */
	@SuppressWarnings("unchecked")
	static Object updateUserCity(ApiServer.Req r) throws Exception {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(144, "用户不存在");
		}
		String sent = str(r.param("city")).trim();
		String name = municipality(sent) != null ? municipality(sent) : sent.replaceFirst("(市|区|县)$", "");
		if (cities == null) {
			cities = (Map<String, Object>) Json.parse(new String(
					Files.readAllBytes(new File("src/main/assets/china_cities.json").toPath()), StandardCharsets.UTF_8));
		}
		for (Object p : (List<Object>) cities.get("city_list")) {
			for (Object c : (List<Object>) ((Map<String, Object>) p).get("list")) {
				Map<String, Object> city = (Map<String, Object>) c;
				if (!name.isEmpty() && name.equals(city.get("name"))) {
					u.profile.put("area", String.valueOf(((Map<String, Object>) p).get("id")));
					u.profile.put("city", String.valueOf(city.get("id")));
					return ApiServer.ok(Json.obj());
				}
			}
		}
		return ApiServer.fail(144, "没有这个城市");
	}

	/** ?number=: the phone number the logged-in user wants a consultant to call. */
	static Object saveNumber(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		if (empty(r.param("number"))) {
			return ApiServer.err(207, "请输入手机号码");
		}
		u.profile.put("consultNumber", r.param("number").trim());
		return Json.obj();
	}
}
