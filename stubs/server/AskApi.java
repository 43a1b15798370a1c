/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the question circle (ui3/AskCircleActivity and its question screen ui3/PublishTopicActivity
 * in question mode), and the circle index of ui3/CircleActivity: 3.0/topic/upload.do, 3.0/topic/topicList.do,
 * api/topic/index; the question's detail ui3/AskTopicDetailActivity with its answers (ui/adapter/AskFloorAdapter)
 * and the answer's page ui3/AnswerDetailActivity with its comments: api/topic/detail, api/comment/create,
 * api/comment/praise, api/comment/answersInfo, and the answer page's own praise 3.0/floor/praise.do.
 * Questions are topics (Store.topics, channel cid as the app sends it), their answers floors (Store.floors):
 * the same data TopicApi serves; comments on answers live in Store.answerComments. Shapes follow bean/Topic.getTopicData,
 * bean/User.getUserData, bean/Floor.getFloorData2 (answers) and bean/AnswerComment.getData (comments).
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class AskApi {

	private AskApi() {
	}

	static void register() {
		ApiServer.route("3.0/topic/upload.do", AskApi::upload);
		ApiServer.route("3.0/topic/topicList.do", AskApi::topicList);
		ApiServer.route("api/topic/index", AskApi::index);
		ApiServer.route("api/topic/detail", AskApi::detail);
		ApiServer.route("api/comment/create", AskApi::createComment);
		ApiServer.route("api/comment/praise", AskApi::praise);
		ApiServer.route("3.0/floor/praise.do", AskApi::praiseFloor);
		ApiServer.route("api/comment/answersInfo", AskApi::answersInfo);
	}

	/** The circles' intros as ui3/MainActivity names them (by channel id, as TopicApi.CHANNELS). */
	static final String[] INTROS = { "", "2015年，坚持记录就能瘦", "达人分享成功经验", "大家为你支招", "妈妈们，一起瘦身美美哒",
			"情感\\工作\\购物\\娱乐", "找伙伴，加小组", "(仅限官方认证的组长！)" };

	/**
	 * The circles (channels, as Circle.getCircleData2 reads them) with the topics and answers they hold, and the
	 * recommended topics: none is marked so.
	 */
	static Object index(ApiServer.Req r) {
		List<Object> channels = new ArrayList<Object>();
		for (int c = 1; c < TopicApi.CHANNELS.length; c++) {
			int topics = 0;
			int comments = 0;
			for (Store.Topic t : store().topics) {
				if (t.cid == c && !t.deleted) {
					topics++;
					comments += TopicApi.floorsOf(t.id).size();
				}
			}
			channels.add(Json.obj("id", c, "channelName", TopicApi.CHANNELS[c], "intro", INTROS[c], "topicCount", topics,
					"commentCount", comments));
		}
		return ApiServer.ok(Json.obj("channels", channels, "recommends", new ArrayList<Object>()));
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	/** A topic as Topic.getTopicData reads it. */
	static Map<String, Object> topicJson(Store.Topic t, Store.User viewer) {
		Store.User u = store().users.get(t.uid);
		List<String> imgs = t.imgs;
		return Json.obj("id", t.id, "uid", t.uid, "nickname", u.nickname, "cid", t.cid, "title", t.title, "content",
				t.content, "rcount", TopicApi.floorsOf(t.id).size(), "replyflag", t.replyflag, "score", t.score,
				"ctime", t.ctime, "viewCount", t.views, "iconurl", String.join(",", imgs), "imgurl",
				String.join(",", imgs), "user", TopicApi.user(u, viewer), "pcount", t.praisers.size(), "ispraise",
				viewer != null && t.praisers.contains(viewer.uid) ? 1 : 0);
	}

	/** ?cid=&title=&content=&replyflag=&score= and the pictures filedata1..: the new topic (a question when score is sent). */
	static Object upload(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		String title = str(r.param("title")).trim();
		String content = str(r.param("content")).trim();
		if (title.isEmpty() || content.isEmpty()) {
			return ApiServer.err(303, "标题和内容不能为空");
		}
		Store.Topic t = new Store.Topic();
		t.id = store().topics.size() + 1;
		t.uid = u.uid;
		t.cid = r.intParam("cid", 0);
		t.title = title;
		t.content = content;
		t.replyflag = r.intParam("replyflag", 0);
		t.score = r.intParam("score", 0);
		t.ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 1; r.files.containsKey("filedata" + i); i++) {
			ApiServer.Part p = r.files.get("filedata" + i);
			t.imgs.add(ApiServer.saveFile(p.filename, p.data));
		}
		store().topics.add(t);
		ApiServer.log("question " + t.id + " \"" + title + "\" in circle " + t.cid + " by uid " + u.uid);
		return Json.obj("topic", topicJson(t, u));
	}

	/**
	 * ?cid=&type=&index=&num=: a page of the circle's topics, newest first; type 0 by the newest answer, then
	 * creation, 2 (hot) most answers first, 4 (reward) those offering a score, 5 those still unanswered.
	 */
	static Object topicList(ApiServer.Req r) {
		int cid = r.intParam("cid", 0);
		int type = r.intParam("type", 1);
		int index = r.intParam("index", 0);
		int num = r.intParam("num", 20);
		List<Store.Topic> found = new ArrayList<Store.Topic>();
		for (Store.Topic t : store().topics) {
			if (t.cid == cid && !t.deleted && (type != 4 || t.score > 0) && (type != 5 || TopicApi.floorsOf(t.id).isEmpty())) {
				found.add(0, t);
			}
		}
		if (type == 2) {
			Collections.sort(found, (a, b) -> TopicApi.floorsOf(b.id).size() - TopicApi.floorsOf(a.id).size());
		} else if (type == 0) {
			Collections.sort(found, (a, b) -> lastAnswer(b.id) - lastAnswer(a.id));
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = index * num; i < Math.min(found.size(), (index + 1) * num); i++) {
			list.add(topicJson(found.get(i), r.user()));
		}
		return Json.obj("list", list, "next", found.size() > (index + 1) * num ? 1 : 0);
	}

	/** The id of the topic's newest answer, 0 if none. */
	private static int lastAnswer(int tid) {
		List<Store.Floor> l = TopicApi.floorsOf(tid);
		return l.isEmpty() ? 0 : l.get(l.size() - 1).id;
	}

	// ---------------------------------------------------------------- api/ (json=): answers and their comments

	static Store.Floor answer(int id) {
		return id > 0 && id <= store().floors.size() && !store().floors.get(id - 1).deleted ? store().floors.get(id - 1) : null;
	}

	static List<Store.Floor> commentsOf(int fid) {
		List<Store.Floor> l = new ArrayList<Store.Floor>();
		for (Store.Floor c : store().answerComments) {
			if (c.tid == fid) {
				l.add(c);
			}
		}
		return l;
	}

	/** An answer as Floor.getFloorData2 reads it; isPraise tells whether userId praised it. */
	static Map<String, Object> answer2(Store.Floor f, int viewer) {
		Store.User u = store().users.get(f.uid);
		String imgs = String.join(",", f.imgs);
		return Json.obj("id", f.id, "content", f.content, "praiseCount", f.praisers.size(), "smallImgUrl", imgs,
				"imgUrl", imgs, "userId", f.uid, "topicId", f.tid, "tierNum", f.fnumber, "isPraise",
				f.praisers.contains(viewer) ? 1 : 0, "createTime", f.ctime, "commentCount", commentsOf(f.id).size(),
				"userNickname", u.nickname, "userFace", str(u.profile.get("faceurl")), "parentId", 0);
	}

	/** A comment on an answer as AnswerComment.getData reads it. */
	static Map<String, Object> comment2(Store.Floor c) {
		return Json.obj("id", c.id, "userId", c.uid, "userNickname", store().users.get(c.uid).nickname, "createTime",
				c.ctime, "content", c.content);
	}

	/**
	 * userId, topicId, maxId, offset, start, type: the topic (as Topic.getTopicData2 reads it) and a page of its
	 * answers (after answer maxId when sent, else page start): type 0 in floor order, 2 newest first, 4 most
	 * praised first; isFavoriter when userId collected the topic.
	 */
	static Object detail(ApiServer.Req r) {
		Store.Topic t = TopicApi.topic(r.intParam("topicId", -1));
		if (t == null) {
			return ApiServer.fail(301, "该话题不存在或已被删除");
		}
		t.views++;
		int viewer = r.intParam("userId", 0);
		int type = r.intParam("type", 0);
		int start = r.intParam("start", 0);
		int size = r.intParam("offset", 20);
		int maxId = r.intParam("maxId", 0);
		List<Store.Floor> all = TopicApi.floorsOf(t.id);
		if (type == 2) {
			Collections.reverse(all);
		} else if (type == 4) {
			Collections.sort(all, (a, b) -> b.praisers.size() - a.praisers.size());
		}
		int from = start * size;
		for (int i = 0; maxId > 0 && i < all.size(); i++) {
			if (all.get(i).id == maxId) {
				from = i + 1;
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			list.add(answer2(all.get(i), viewer));
		}
		Map<String, Object> topic = TopicApi.topic2(t);
		topic.put("isPraise", t.praisers.contains(viewer) ? 1 : 0);
		topic.put("isFavoriter",
				store().favorites.getOrDefault("topic:" + viewer, Collections.emptySet()).contains(t.id) ? 1 : 0);
		return ApiServer.ok(Json.obj("topic", topic, "comments", list, "next", all.size() > from + size ? 1 : 0));
	}

	/**
	 * userId, topicId, content, parentId, commentObject (1 an answer to the topic, 2 a comment on the answer
	 * parentId) and the pictures filedata1..: the new answer (as answer2) or comment (as comment2).
	 */
	static Object createComment(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(202, "请先登录");
		}
		String content = str(r.param("content")).trim();
		if (content.isEmpty()) {
			return ApiServer.fail(142, "内容不能为空");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (r.intParam("commentObject", 1) == 2) {
			Store.Floor a = answer(r.intParam("parentId", -1));
			if (a == null) {
				return ApiServer.fail(304, "该回答不存在或已被删除");
			}
			Store.Floor c = new Store.Floor();
			c.id = store().answerComments.size() + 1;
			c.tid = a.id;
			c.uid = u.uid;
			c.content = content;
			c.ctime = now;
			for (int i = 1; r.files.containsKey("filedata" + i); i++) {
				ApiServer.Part p = r.files.get("filedata" + i);
				c.imgs.add(ApiServer.saveFile(p.filename, p.data));
			}
			store().answerComments.add(c);
			return ApiServer.ok(comment2(c));
		}
		Store.Topic t = TopicApi.topic(r.intParam("topicId", -1));
		if (t == null) {
			return ApiServer.fail(301, "该话题不存在或已被删除");
		}
		Store.Floor f = new Store.Floor();
		f.id = store().floors.size() + 1;
		f.tid = t.id;
		f.uid = u.uid;
		f.fnumber = TopicApi.nextFnumber(t.id);
		f.content = content;
		f.ctime = now;
		for (int i = 1; r.files.containsKey("filedata" + i); i++) {
			ApiServer.Part p = r.files.get("filedata" + i);
			f.imgs.add(ApiServer.saveFile(p.filename, p.data));
		}
		store().floors.add(f);
		ApiServer.log("answer " + f.id + " to topic " + t.id + " by uid " + u.uid);
		return ApiServer.ok(answer2(f, u.uid));
	}

	/** userId, commentId: praises the answer, or takes the praise back; the answer as it is now. */
	static Object praise(ApiServer.Req r) {
		Store.User u = store().users.get(r.intParam("userId", -1));
		if (u == null) {
			return ApiServer.fail(202, "请先登录");
		}
		Store.Floor f = answer(r.intParam("commentId", -1));
		if (f == null) {
			return ApiServer.fail(304, "该回答不存在或已被删除");
		}
		if (!f.praisers.remove(u.uid)) {
			f.praisers.add(u.uid);
		}
		return ApiServer.ok(answer2(f, u.uid));
	}

	/** ?fid=: the headers' user praises the answer, or takes the praise back (as praise does); the new count. */
	static Object praiseFloor(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Store.Floor f = answer(r.intParam("fid", -1));
		if (f == null) {
			return ApiServer.err(304, "该回答不存在或已被删除");
		}
		if (!f.praisers.remove(u.uid)) {
			f.praisers.add(u.uid);
		}
		return Json.obj("code", 1, "pcount", f.praisers.size(), "ispraise", f.praisers.contains(u.uid) ? 1 : 0);
	}

	/** userId, answerId, maxId, offset: the answer and a page of its comments, newest first, older than maxId. */
	static Object answersInfo(ApiServer.Req r) {
		Store.Floor f = answer(r.intParam("answerId", -1));
		if (f == null) {
			return ApiServer.fail(304, "该回答不存在或已被删除");
		}
		int maxId = r.intParam("maxId", 0);
		int size = r.intParam("offset", 20);
		List<Store.Floor> all = commentsOf(f.id);
		Collections.reverse(all);
		List<Object> list = new ArrayList<Object>();
		boolean more = false;
		for (Store.Floor c : all) {
			if (maxId > 0 && c.id >= maxId) {
				continue;
			}
			if (list.size() == size) {
				more = true;
				break;
			}
			list.add(comment2(c));
		}
		return ApiServer.ok(Json.obj("topicComment", answer2(f, r.intParam("userId", 0)), "list", list, "next",
				more ? 1 : 0));
	}
}
