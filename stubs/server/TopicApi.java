/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the topics (control/fragment/topic/TopicFragment, ui3/CreateTopicActivity,
 * ui3/TopicAskDetailActivity, ui3/PublishTopicActivity's reply, ui3/FloorDetailActivity):
 *   api/topic/topics, api/topic/create, 3.0/topic/info.do, 3.0/floor/add.do, 3.0/floor/info.do;
 * praising a topic, replying to a floor's comments, a floor's further comments (its 加载更多), sharing a topic to
 * one's posts (the detail screens, ui3/view/DialogShare): 3.0/topic/praise.do, 3.0/floorReply/add.do,
 * 3.0/floorReply/list.do, api/topic/share.
 * Deleting one's own topic or floor (the long-press menus of ui3/CollectListActivity, ui3/CircleDetailActivity,
 * ui3/AskCircleActivity, ui3/TopicAskDetailActivity): 3.0/topic/delTopic.do, 3.0/floor/delFloor.do; a circle's
 * most active users (ui3/CircleDetailActivity's 活跃): 3.0/topic/circleUserRankList.do.
 * Topics live in Store.topics, their floors (answers) in Store.floors, comments on floors in
 * Store.answerComments (as AskApi keeps them). A deleted topic or floor stays there, marked, as ids are
 * positions; nothing lists or counts it.
 * Shapes follow what the client parses: bean/Topic.getTopicData2 (list, create), bean/Topic.getTopicData
 * and bean/User.getUserData (detail's "topic"), bean/Floor.getFloorData (detail's "floorList", floor/add.do).
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TopicApi {

	private TopicApi() {
	}

	static void register() {
		ApiServer.route("api/topic/topics", TopicApi::topics);
		ApiServer.route("api/topic/create", TopicApi::create);
		ApiServer.route("3.0/topic/info.do", TopicApi::info);
		ApiServer.route("3.0/floor/add.do", TopicApi::addFloor);
		ApiServer.route("3.0/floor/info.do", TopicApi::floorInfo);
		ApiServer.route("3.0/topic/praise.do", TopicApi::praise);
		ApiServer.route("3.0/floorReply/add.do", TopicApi::replyFloor);
		ApiServer.route("3.0/floorReply/list.do",
				r -> replys(r.intParam("fid", -1), r.intParam("maxid", 0), r.intParam("num", 20), r.user()));
		ApiServer.route("api/topic/share", TopicApi::share);
		ApiServer.route("3.0/topic/delTopic.do", TopicApi::delTopic);
		ApiServer.route("3.0/floor/delFloor.do", TopicApi::delFloor);
		ApiServer.route("3.0/topic/circleUserRankList.do", TopicApi::circleUserRankList);
	}

	/** Channel names as ui3/MainActivity.getCircleInfo names the circles. */
	static final String[] CHANNELS = { "", "瘦身日记", "瘦身经验", "瘦身问答", "辣妈瘦身", "生活馆", "减肥小组招募", "组长VIP服务" };

	private static Store store() {
		return ApiServer.store;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	static Store.Topic topic(int id) {
		return id > 0 && id <= store().topics.size() && !store().topics.get(id - 1).deleted ? store().topics.get(id - 1) : null;
	}

	static List<Store.Floor> floorsOf(int tid) {
		List<Store.Floor> l = new ArrayList<Store.Floor>();
		for (Store.Floor f : store().floors) {
			if (f.tid == tid && !f.deleted) {
				l.add(f);
			}
		}
		return l;
	}

	/** The number the topic's next floor takes: a deleted floor keeps its own. */
	static int nextFnumber(int tid) {
		return (int) store().floors.stream().filter(f -> f.tid == tid).count() + 1;
	}

	/** Keeps the uploaded parts filedata1, filedata2 ... and gives their URLs. */
	private static void keepFiles(ApiServer.Req r, List<String> into) {
		for (int i = 1; r.files.containsKey("filedata" + i); i++) {
			ApiServer.Part p = r.files.get("filedata" + i);
			into.add(ApiServer.saveFile(p.filename, p.data));
		}
	}

	private static String join(List<String> l) {
		return String.join(",", l);
	}

	// ---------------------------------------------------------------- api/ (json=)

	/** A topic as Topic.getTopicData2 reads it. */
	static Map<String, Object> topic2(Store.Topic t) {
		Store.User u = store().users.get(t.uid);
		Map<String, Object> user = Json.obj("nickname", u.nickname, "face", str(u.profile.get("faceurl")), "height",
				str(u.profile.get("height")), "age", String.valueOf(Store.age(u.profile.get("birthday"))), "weight",
				String.valueOf(store().nowWeight(u.uid)));
		if (u.gid > 0) {
			user.put("groupId", u.gid);
		}
		return Json.obj("id", t.id, "title", t.title, "content", t.content, "userId", t.uid, "userNickname",
				u.nickname, "createTime", t.ctime, "topicChannelId", t.cid, "channelName",
				t.cid < CHANNELS.length ? CHANNELS[t.cid] : "", "commentCount", floorsOf(t.id).size(), "viewCount",
				t.views, "smallImgUrl", join(t.imgs), "imgUrl", join(t.imgs), "praiseCount", t.praisers.size(), "user", user);
	}

	/**
	 * channelId (0 = every channel), type (4 hot: most floors first, 0, 1 and 3 newest first, 2 essence:
	 * none is marked so), start (page), offset (page size).
	 */
	static Object topics(ApiServer.Req r) {
		int channel = r.intParam("channelId", 0);
		final int type = r.intParam("type", 1);
		int start = r.intParam("start", 0);
		int size = r.intParam("offset", 20);
		List<Store.Topic> found = new ArrayList<Store.Topic>();
		if (type != 2) {
			for (Store.Topic t : store().topics) {
				if (!t.deleted && (channel == 0 || t.cid == channel)) {
					found.add(0, t);
				}
			}
		}
		if (type == 4) {
			Collections.sort(found, (a, b) -> floorsOf(b.id).size() - floorsOf(a.id).size());
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = start * size; i < Math.min(found.size(), (start + 1) * size); i++) {
			list.add(topic2(found.get(i)));
		}
		return ApiServer.ok(Json.obj("list", list, "next", found.size() > (start + 1) * size ? 1 : 0));
	}

	/**
	 * userId, channelId, title, content, source, isShare and the pictures filedata1..: the new topic; with isShare 1
	 * also its post, as api/topic/share adds it.
	 */
	static Object create(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(202, "请先登录");
		}
		String title = str(r.param("title")).trim();
		String content = str(r.param("content")).trim();
		if (title.isEmpty() || content.isEmpty()) {
			return ApiServer.fail(142, "标题和内容不能为空");
		}
		Store.Topic t = new Store.Topic();
		t.id = store().topics.size() + 1;
		t.uid = u.uid;
		t.cid = r.intParam("channelId", 0);
		t.title = title;
		t.content = content;
		t.ctime = now();
		keepFiles(r, t.imgs);
		store().topics.add(t);
		if (r.intParam("isShare", 0) == 1) {
			sharePost(u, t);
		}
		ApiServer.log("topic " + t.id + " \"" + title + "\" by uid " + u.uid);
		return ApiServer.ok(topic2(t));
	}

	// ---------------------------------------------------------------- 3.0 (uid/token headers)

	/** A user as User.getUserData reads it; attention tells whether the viewer follows them. */
	static Map<String, Object> user(Store.User u, Store.User viewer) {
		Map<String, Object> m = Json.obj("uid", u.uid, "nickname", u.nickname, "iconurl",
				str(u.profile.get("iconurl")), "faceurl", str(u.profile.get("faceurl")), "level", u.level, "gid", u.gid,
				"attention", viewer != null && store().following(viewer.uid).contains(u.uid) ? 1 : 0);
		if (u.profile.containsKey("height")) {
			m.put("height", ApiServer.toInt(u.profile.get("height"), 0));
		}
		if (u.profile.containsKey("birthday")) {
			m.put("age", Store.age(u.profile.get("birthday")));
		}
		if (store().nowWeight(u.uid) > 0) {
			m.put("nowweight", store().nowWeight(u.uid));
		}
		return m;
	}

	/** A floor as Floor.getFloorData reads it, with the first page of its comments. */
	static Map<String, Object> floor(Store.Floor f, Store.User viewer) {
		Store.Topic t = topic(f.tid);
		return Json.obj("id", f.id, "uid", f.uid, "tid", f.tid, "cid", t.cid, "content", f.content, "fnumber",
				f.fnumber, "ctime", f.ctime, "iconurl", join(f.imgs), "imgurl", join(f.imgs), "user",
				user(store().users.get(f.uid), viewer), "replys", replys(f.id, 0, 5, viewer));
	}

	/** ?fid=&maxid=&num=, and a floor's first page: fid's comments after maxid, oldest first, at most num, with next. */
	static Map<String, Object> replys(int fid, int maxid, int num, Store.User viewer) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Floor c : AskApi.commentsOf(fid)) {
			if (c.id > maxid) {
				list.add(comment(c, viewer));
			}
		}
		return Json.obj("list", list.subList(0, Math.min(num, list.size())), "next", list.size() > num ? 1 : 0);
	}

	/** A comment on a floor as Comment.getData reads it. */
	static Map<String, Object> comment(Store.Floor c, Store.User viewer) {
		Map<String, Object> m = Json.obj("id", c.id, "uid", c.uid, "rfid", c.tid, "content", c.content, "ctime", c.ctime,
				"user", user(store().users.get(c.uid), viewer));
		if (store().users.containsKey(c.ruid)) {
			m.put("ruid", c.ruid);
			m.put("rnickname", store().users.get(c.ruid).nickname);
		}
		return m;
	}

	/**
	 * ?tid=&type=&maxid=&num=: the topic (as Topic.getTopicData reads it) and a page of its floors: type 0 all and
	 * 1 the author's only, in floor order after maxid; 2 newest first before maxid; 3 those with pictures.
	 */
	static Object info(ApiServer.Req r) {
		Store.Topic t = topic(r.intParam("tid", -1));
		if (t == null) {
			return ApiServer.err(301, "该话题不存在或已被删除");
		}
		Store.User viewer = r.user();
		t.views++;
		int type = r.intParam("type", 0);
		int maxid = r.intParam("maxid", 0);
		int num = r.intParam("num", 20);
		List<Store.Floor> all = floorsOf(t.id);
		if (type == 2) {
			Collections.reverse(all);
		}
		List<Object> list = new ArrayList<Object>();
		boolean more = false;
		for (Store.Floor f : all) {
			if (maxid > 0 && (type == 2 ? f.id >= maxid : f.id <= maxid)) {
				continue;
			}
			if ((type == 1 && f.uid != t.uid) || (type == 3 && f.imgs.isEmpty())) {
				continue;
			}
			if (list.size() == num) {
				more = true;
				break;
			}
			list.add(floor(f, viewer));
		}
		Map<String, Object> topic = Json.obj("id", t.id, "uid", t.uid, "nickname", store().users.get(t.uid).nickname,
				"cid", t.cid, "title", t.title, "content", t.content, "rcount", all.size(), "pcount", t.praisers.size(),
				"ispraise", viewer != null && t.praisers.contains(viewer.uid) ? 1 : 0, "ctime", t.ctime, "viewCount", t.views, "iconurl", join(t.imgs), "imgurl", join(t.imgs), "user",
				user(store().users.get(t.uid), viewer));
		return Json.obj("topic", topic, "floorList", list, "next", more ? 1 : 0);
	}

	/** ?tid=&cid=&content= and the pictures filedata1..: a new floor (answer) under the topic. */
	static Object addFloor(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Store.Topic t = topic(r.intParam("tid", -1));
		if (t == null) {
			return ApiServer.err(301, "该话题不存在或已被删除");
		}
		String content = str(r.param("content")).trim();
		if (content.isEmpty()) {
			return ApiServer.err(303, "内容不能为空");
		}
		Store.Floor f = new Store.Floor();
		f.id = store().floors.size() + 1;
		f.tid = t.id;
		f.uid = u.uid;
		f.fnumber = nextFnumber(t.id);
		f.content = content;
		f.ctime = now();
		keepFiles(r, f.imgs);
		store().floors.add(f);
		return Json.obj("floor", floor(f, u));
	}

	/** ?id=: one floor, as FloorDetailActivity shows it. */
	static Object floorInfo(ApiServer.Req r) {
		Store.Floor f = AskApi.answer(r.intParam("id", -1));
		if (f == null) {
			return ApiServer.err(304, "该楼层不存在或已被删除");
		}
		return Json.obj("floor", floor(f, r.user()));
	}

	/** ?tid=: the headers' user praises the topic, or takes the praise back; the new count. */
	static Object praise(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Store.Topic t = topic(r.intParam("tid", -1));
		if (t == null) {
			return ApiServer.err(301, "该话题不存在或已被删除");
		}
		if (!t.praisers.remove(u.uid)) {
			t.praisers.add(u.uid);
		}
		return Json.obj("code", 1, "pcount", t.praisers.size(), "ispraise", t.praisers.contains(u.uid) ? 1 : 0);
	}

	/** ?content=&fid=&fuid=&rid=&ruid=: the headers' user comments on floor fid, replying to user ruid when set. */
	static Object replyFloor(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		int fid = r.intParam("fid", -1);
		if (AskApi.answer(fid) == null) {
			return ApiServer.err(304, "该楼层不存在或已被删除");
		}
		String content = str(r.param("content")).trim();
		if (content.isEmpty()) {
			return ApiServer.err(303, "内容不能为空");
		}
		Store.Floor c = new Store.Floor();
		c.id = store().answerComments.size() + 1;
		c.tid = fid;
		c.uid = u.uid;
		c.ruid = r.intParam("ruid", 0);
		c.content = content;
		c.ctime = now();
		store().answerComments.add(c);
		return Json.obj("fr", comment(c, u));
	}

	/** json={userId, topicId}: the user shares the topic as a post (ptype 11, qid the topic), its title the text. */
	static Object share(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(202, "请先登录");
		}
		Store.Topic t = topic(r.intParam("topicId", -1));
		if (t == null) {
			return ApiServer.fail(301, "该话题不存在或已被删除");
		}
		sharePost(u, t);
		return ApiServer.ok(Json.obj());
	}

	/** The user's post sharing the topic, as share and create add it. */
	private static void sharePost(Store.User u, Store.Topic t) {
		store().posts.add(Json.obj("id", store().nextPostId++, "uid", u.uid, "content", t.title, "ctime", now(),
				"ptype", 11, "imgurl", new ArrayList<String>(t.imgs), "tagId", 0, "qid", t.id));
	}

	/** ?id=: the headers' user deletes their topic, and its floors with it. */
	static Object delTopic(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Store.Topic t = topic(r.intParam("id", -1));
		if (t == null) {
			return ApiServer.err(301, "该话题不存在或已被删除");
		}
		if (t.uid != u.uid) {
			return ApiServer.err(203, "只能删除自己的话题");
		}
		for (Store.Floor f : floorsOf(t.id)) {
			f.deleted = true;
		}
		t.deleted = true;
		return Json.obj();
	}

	/** ?id=: the headers' user deletes their floor. */
	static Object delFloor(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Store.Floor f = AskApi.answer(r.intParam("id", -1));
		if (f == null) {
			return ApiServer.err(304, "该楼层不存在或已被删除");
		}
		if (f.uid != u.uid) {
			return ApiServer.err(203, "只能删除自己的楼层");
		}
		f.deleted = true;
		return Json.obj();
	}

	/**
	 * ?cid=&index=&num=: the users who posted topics or answers in circle cid, most posts first, each with
	 * its "rank" from 1; managerList stays empty, as nothing the app sends names a circle's managers.
	 */
	static Object circleUserRankList(ApiServer.Req r) {
		int cid = r.intParam("cid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		int from = Math.max(r.intParam("index", 0), 0) * num;
		Map<Integer, Integer> posts = new LinkedHashMap<Integer, Integer>();
		for (Store.Topic t : store().topics) {
			if (t.cid == cid && !t.deleted) {
				posts.merge(t.uid, 1, Integer::sum);
				for (Store.Floor f : floorsOf(t.id)) {
					posts.merge(f.uid, 1, Integer::sum);
				}
			}
		}
		List<Integer> uids = new ArrayList<Integer>(posts.keySet());
		Collections.sort(uids, (a, b) -> posts.get(b) - posts.get(a));
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(uids.size(), from + num); i++) {
			Map<String, Object> m = user(store().users.get(uids.get(i)), r.user());
			m.put("rank", i + 1);
			list.add(m);
		}
		return Json.obj("list", list, "managerList", new ArrayList<Object>(), "next", uids.size() > from + num ? 1 : 0);
	}
}
