/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The messages a user gets about their posts (ui3/MessageFragment's 动态消息 row, ui3/TrendMessageActivity):
 *   3.0/user/groupNewsList.do, and, in front of FeedApi's 3.0/posts/praise2.do and 3.0/reply/addReply.do,
 *   what turns another user's praise or comment into a message (Store.news, mtype 3 or 2) for the
 *   post's author (in front of 3.0/reply/addComent.do, mtype 18 for the replied comment's author)
 *   and counts it in that author's groupNews (user/newNotice.do) until listed; GroupApi's
 *   invitations (mtype 12) are listed with their "invite" (id, gid, gname, level) for the agree button;
 *   SocialApi's follows (mtype 19, with "attention": whether the followed user follows back) likewise.
 * The history of praises and comments on one's posts (ui/ActivityLikeme, ui/MessageNoticeTrends):
 *   3.0/posts/praiseList.do (the praise messages whose praise still stands), 3.0/reply/toMyList.do.
 * The circle messages (ui3/MessageListActivity): 3.0/user/newsList.do, other users' praises of the user's
 *   topics (mtype 1) and answers (2), answers to the user's topics (3) and comments on the user's answers
 *   (4), from Store.topics, floors and answerComments; those not listed yet are the user's topicNews and
 *   allNews, which 3.0/user/newNotice.do (AccountApi's, with these counts put in first) answers.
 * The letters (ui3/LetterListActivity, ui/ActivityTweetSession via model/protocol/ProtocolTweet*):
 *   3.0/letter/list.do, 3.0/letter/info.do, 3.0/letter/send.do, 3.0/letter/del.do, kept in Store.letters;
 *   the letters a user has not opened are that user's letterNews.
 * Shapes follow bean/TrendMessage (user, posts as bean/TrendModel, reply as bean/TrendReply) and
 * model/data/message/DataTweet (NewTweetInfoModel, SessionModel), bean/Message (topic, floor, user
 * as TopicApi writes them).
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageApi {

	private MessageApi() {
	}

	static void register() {
		ApiServer.route("3.0/user/groupNewsList.do", MessageApi::groupNewsList);
		ApiServer.route("3.0/posts/praise2.do", MessageApi::praise);
		ApiServer.route("3.0/reply/addReply.do", MessageApi::addReply);
		ApiServer.route("3.0/reply/addComent.do", MessageApi::addCommentReply);
		ApiServer.route("3.0/user/newsList.do", MessageApi::newsList);
		ApiServer.route("3.0/user/newNotice.do", MessageApi::newNotice);
		ApiServer.route("3.0/letter/list.do", MessageApi::letterList);
		ApiServer.route("3.0/letter/info.do", MessageApi::letterInfo);
		ApiServer.route("3.0/letter/send.do", MessageApi::letterSend);
		ApiServer.route("3.0/letter/del.do", MessageApi::letterDel);
		ApiServer.route("3.0/posts/praiseList.do", MessageApi::praiseList);
		ApiServer.route("3.0/reply/toMyList.do", MessageApi::commentsToMe);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static int id(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : ApiServer.toInt(String.valueOf(v), 0);
	}

	/** The user the uid/token headers name; DynamicService sends no headers, only uid (as FeedApi takes it). */
	private static Store.User sender(ApiServer.Req r) {
		if (r.header("token") != null) {
			return r.user();
		}
		return store().users.get(r.intParam("uid", -1));
	}

	private static Map<String, Object> post(int pid) {
		for (Map<String, Object> p : store().posts) {
			if (id(p, "id") == pid) {
				return p;
			}
		}
		return null;
	}

	/** A message of mtype to the author of post pid, from u, unless u is that author. */
	private static void tell(int mtype, Store.User u, int pid, int rid) {
		Store s = store();
		Map<String, Object> p = post(pid);
		Store.User to = p == null ? null : s.users.get(id(p, "uid"));
		if (to == null || to.uid == u.uid) {
			return;
		}
		add(to, mtype, u.uid, pid, rid);
	}

	/** A message of mtype to to, from uid, counted in to's groupNews. */
	private static void add(Store.User to, int mtype, int uid, int pid, int rid) {
		Store s = store();
		s.news.add(Json.obj("id", s.nextNewsId++, "to", to.uid, "mtype", mtype, "uid", uid, "pid", pid, "rid", rid,
				"ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		Integer n = to.notices.get("groupNews");
		to.notices.put("groupNews", n == null ? 1 : n + 1);
	}

	/** u now follows to: tells to, once per follower (SocialApi's attention.do). */
	static void followed(Store.User u, Store.User to) {
		for (Map<String, Object> m : store().news) {
			if (id(m, "mtype") == 19 && id(m, "uid") == u.uid && id(m, "to") == to.uid) {
				return;
			}
		}
		add(to, 19, u.uid, 0, 0);
	}

	/** FeedApi's praise; a praise (not one taken back) tells the author, once per user and post. */
	@SuppressWarnings("unchecked")
	static Object praise(ApiServer.Req r) throws Exception {
		Object out = FeedApi.praise(r);
		if (out instanceof Map && id((Map<String, Object>) out, "ispraise") == 1) {
			Store.User u = sender(r);
			int pid = r.intParam("pid", 0);
			for (Map<String, Object> m : store().news) {
				if (id(m, "mtype") == 3 && id(m, "uid") == u.uid && id(m, "pid") == pid) {
					return out;
				}
			}
			tell(3, u, pid, 0);
		}
		return out;
	}

	/** FeedApi's addReply; the new comment tells the author. */
	@SuppressWarnings("unchecked")
	static Object addReply(ApiServer.Req r) throws Exception {
		Object out = FeedApi.addReply(r);
		Object pr = out instanceof Map ? ((Map<String, Object>) out).get("pr") : null;
		if (pr instanceof Map) {
			tell(2, sender(r), r.intParam("pid", 0), id((Map<String, Object>) pr, "id"));
		}
		return out;
	}

	/** FeedApi's addCommentReply; the reply tells the author of the comment it answers (mtype 18). */
	@SuppressWarnings("unchecked")
	static Object addCommentReply(ApiServer.Req r) throws Exception {
		Object out = FeedApi.addCommentReply(r);
		Object pr = out instanceof Map ? ((Map<String, Object>) out).get("pr") : null;
		if (pr instanceof Map) {
			Map<String, Object> c = (Map<String, Object>) pr;
			Store.User to = store().users.get(id(c, "ruid"));
			if (to != null && to.uid != id(c, "uid")) {
				add(to, 18, id(c, "uid"), id(c, "pid"), id(c, "id"));
			}
		}
		return out;
	}

	/** Whether praiseList or commentsToMe has rows for u. */
	private static boolean history(Store.User u) {
		return store().news.stream().anyMatch(m -> praiseStands(m, u))
				|| store().replies.stream().anyMatch(c -> commentToMe(c, u));
	}

	/** Whether message m is a praise of one of u's posts that still stands (praiseList's rows). */
	private static boolean praiseStands(Map<String, Object> m, Store.User u) {
		Set<Integer> praisers = store().praises.get(id(m, "pid"));
		return id(m, "to") == u.uid && id(m, "mtype") == 3 && post(id(m, "pid")) != null && praisers != null
				&& praisers.contains(id(m, "uid"));
	}

	/** Whether comment c is another user's on one of u's posts (commentsToMe's rows). */
	private static boolean commentToMe(Map<String, Object> c, Store.User u) {
		Map<String, Object> p = post(id(c, "pid"));
		return p != null && id(p, "uid") == u.uid && id(c, "uid") != u.uid;
	}

	/**
	 * ?maxid=&num=: the messages to the uid/token headers' user, newest first, those below maxid
	 * when it is set; read 1 marks those not listed before; history 1 when the history lists hold rows.
	 * Listing clears the groupNews count.
	 */
	static Object groupNewsList(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		Integer seen = s.newsRead.get(u.uid);
		int newest = seen == null ? 0 : seen;
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int i = s.news.size() - 1; i >= 0; i--) {
			Map<String, Object> m = s.news.get(i);
			if (id(m, "to") != u.uid || (maxid > 0 && id(m, "id") >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			list.add(messageJson(m, seen == null || id(m, "id") > seen));
			newest = Math.max(newest, id(m, "id"));
		}
		s.newsRead.put(u.uid, newest);
		u.notices.put("groupNews", 0);
		return Json.obj("next", next ? 1 : 0, "history", history(u) ? 1 : 0, "list", list);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> messageJson(Map<String, Object> m, boolean unread) {
		Store s = store();
		Map<String, Object> out = Json.obj("id", id(m, "id"), "mtype", id(m, "mtype"), "read", unread ? 1 : 0,
				"ctime", m.get("ctime"));
		Store.User who = s.users.get(id(m, "uid"));
		if (who != null) {
			out.put("user", AccountApi.userJson(who, null));
		}
		for (String k : new String[] { "invite", "content", "applyNum" }) {
			if (m.containsKey(k)) {
				out.put(k, m.get(k));
			}
		}
		if (id(m, "mtype") == 19) {
			out.put("attention", s.following(id(m, "to")).contains(id(m, "uid")) ? 1 : 0);
		}
		Map<String, Object> p = post(id(m, "pid"));
		if (p != null) {
			Store.User author = s.users.get(id(p, "uid"));
			Object img = p.get("imgurl");
			String pics = img instanceof List ? String.join(",", (List<String>) img) : "";
			out.put("posts", Json.obj("id", id(p, "id"), "uid", id(p, "uid"), "content", String.valueOf(p.get("content")),
					"nickname", author == null ? "" : author.nickname, "imgurl", pics, "iconurl", pics));
		}
		for (Map<String, Object> c : s.replies) {
			if (id(m, "rid") > 0 && id(c, "id") == id(m, "rid")) {
				out.put("reply", Json.obj("id", id(c, "id"), "pid", id(c, "pid"), "uid", id(c, "uid"),
						"nickname", who == null ? "" : who.nickname, "content", String.valueOf(c.get("content"))));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- circle messages

	/**
	 * The circle messages to u, newest first, each with its "key": others' praises of u's topics (mtype 1) and
	 * answers (2), answers to u's topics (3), comments on u's answers (4). A praise keeps no time of its own:
	 * it takes the time of what it praises.
	 */
	private static List<Map<String, Object>> circle(Store.User u) {
		Store s = store();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = s.answerComments.size() - 1; i >= 0; i--) {
			Store.Floor c = s.answerComments.get(i);
			Store.Floor f = s.floors.get(c.tid - 1);
			if (!f.deleted && f.uid == u.uid && c.uid != u.uid) {
				Map<String, Object> m = circleJson("4:" + c.id, 4, c.id, c.ctime, c.uid, f, u);
				m.put("floorReply", TopicApi.comment(c, u));
				out.add(m);
			}
		}
		for (int i = s.floors.size() - 1; i >= 0; i--) {
			Store.Floor f = s.floors.get(i);
			if (f.deleted) {
				continue;
			}
			if (TopicApi.topic(f.tid).uid == u.uid && f.uid != u.uid) {
				out.add(circleJson("3:" + f.id, 3, f.id, f.ctime, f.uid, f, u));
			}
			for (int p : f.praisers) {
				if (f.uid == u.uid && p != u.uid) {
					out.add(circleJson("2:" + f.id + ":" + p, 2, f.id, f.ctime, p, f, u));
				}
			}
		}
		for (int i = s.topics.size() - 1; i >= 0; i--) {
			Store.Topic t = s.topics.get(i);
			for (int p : t.praisers) {
				if (!t.deleted && t.uid == u.uid && p != u.uid) {
					Map<String, Object> m = circleJson("1:" + t.id + ":" + p, 1, t.id, t.ctime, p, null, u);
					m.putAll(topicOf(t, u));
					out.add(m);
				}
			}
		}
		out.sort((a, b) -> String.valueOf(b.get("ctime")).compareTo(String.valueOf(a.get("ctime"))));
		return out;
	}

	/** A circle message from uid about floor f (its topic, when f is null, put in by the caller), seen by u. */
	private static Map<String, Object> circleJson(String key, int mtype, int id, String ctime, int uid, Store.Floor f,
			Store.User u) {
		Map<String, Object> m = Json.obj("key", key, "id", id, "mtype", mtype, "ctime", ctime, "user",
				TopicApi.user(store().users.get(uid), u));
		if (f != null) {
			m.putAll(topicOf(TopicApi.topic(f.tid), u));
			m.put("floor", TopicApi.floor(f, u));
		}
		return m;
	}

	/** The "topic" and "topicChannelId" of a circle message about topic t, seen by u. */
	private static Map<String, Object> topicOf(Store.Topic t, Store.User u) {
		Store.User author = store().users.get(t.uid);
		return Json.obj("topicChannelId", t.cid, "topic", Json.obj("id", t.id, "uid", t.uid, "nickname",
				author.nickname, "cid", t.cid, "title", t.title, "content", t.content, "ctime", t.ctime, "user",
				TopicApi.user(author, u)));
	}

	private static Set<String> seen(Store.User u) {
		return store().circleRead.computeIfAbsent(u.uid, k -> new HashSet<String>());
	}

	/** The headers' user's counts, the circle ones computed here first. */
	static Object newNotice(ApiServer.Req r) {
		Store.User u = r.user();
		if (u != null) {
			Set<String> seen = seen(u);
			int n = 0;
			for (Map<String, Object> m : circle(u)) {
				if (!seen.contains(m.get("key"))) {
					n++;
				}
			}
			u.notices.put("topicNews", n);
			u.notices.put("allNews", n);
		}
		return AccountApi.newNotice(r);
	}

	/**
	 * ?index=&num=: page index of the headers' user's circle messages; read 1 marks those not listed before
	 * (listing marks them all).
	 */
	static Object newsList(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int num = Math.max(r.intParam("num", 20), 1);
		int from = Math.max(r.intParam("index", 0), 0) * num;
		List<Map<String, Object>> all = circle(u);
		Set<String> seen = seen(u);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < all.size(); i++) {
			Map<String, Object> m = all.get(i);
			boolean unread = seen.add((String) m.remove("key"));
			if (i >= from && i < from + num) {
				m.put("read", unread ? 1 : 0);
				list.add(m);
			}
		}
		return Json.obj("next", from + num < all.size() ? 1 : 0, "list", list);
	}

	// ---------------------------------------------------------------- letters

	private static Map<String, Object> notLoggedIn() {
		return ApiServer.err(202, "登录信息已失效，请重新登录");
	}

	/** Letters between a and b that a has not deleted, in the order sent. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> between(int a, int b) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store().letters) {
			boolean ours = id(l, "uid") == a && id(l, "suid") == b || id(l, "uid") == b && id(l, "suid") == a;
			if (ours && !((List<Integer>) l.get("hidden")).contains(a)) {
				out.add(l);
			}
		}
		return out;
	}

	/** The count of letters to u not opened yet, kept as u's letterNews. */
	private static void countLetters(Store.User u) {
		int n = 0;
		for (Map<String, Object> l : store().letters) {
			if (id(l, "suid") == u.uid && id(l, "read") == 0) {
				n++;
			}
		}
		u.notices.put("letterNews", n);
	}

	/** The users the headers' user has letters with, the latest letter first; num = those not opened. */
	static Object letterList(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		List<Integer> peers = new ArrayList<Integer>();
		for (int i = s.letters.size() - 1; i >= 0; i--) {
			Map<String, Object> l = s.letters.get(i);
			int peer = id(l, "uid") == u.uid ? id(l, "suid") : id(l, "suid") == u.uid ? id(l, "uid") : 0;
			if (peer != 0 && !peers.contains(peer) && !between(u.uid, peer).isEmpty()) {
				peers.add(peer);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int peer : peers) {
			List<Map<String, Object>> talk = between(u.uid, peer);
			Map<String, Object> last = talk.get(talk.size() - 1);
			int unread = 0;
			for (Map<String, Object> l : talk) {
				if (id(l, "uid") == peer && id(l, "read") == 0) {
					unread++;
				}
			}
			Map<String, Object> m = peerJson(s.users.get(peer));
			m.put("num", unread);
			m.put("content", last.get("content"));
			m.put("ctime", last.get("ctime"));
			list.add(m);
		}
		return Json.obj("list", list);
	}

	private static Map<String, Object> peerJson(Store.User p) {
		return Json.obj("suid", p.uid, "nickname", p.nickname, "faceurl", str(p.profile.get("faceurl")), "iconurl",
				str(p.profile.get("iconurl")));
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** ?suid=&maxid=&num=: the letters with suid, newest first, below maxid when set; opens those from suid. */
	static Object letterInfo(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.User peer = store().users.get(r.intParam("suid", -1));
		if (peer == null) {
			return ApiServer.err(144, "用户不存在");
		}
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Map<String, Object>> talk = between(u.uid, peer.uid);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int i = talk.size() - 1; i >= 0; i--) {
			Map<String, Object> l = talk.get(i);
			if (maxid > 0 && id(l, "id") >= maxid) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			list.add(Json.obj("id", id(l, "id"), "uid", id(l, "uid"), "suid", id(l, "suid"), "content", l.get("content"),
					"imgurl", str(l.get("imgurl")), "iconurl", str(l.get("iconurl")), "ctime", l.get("ctime")));
			if (id(l, "suid") == u.uid) {
				l.put("read", 1);
			}
		}
		countLetters(u);
		return Json.obj("next", next ? 1 : 0, "user", peerJson(peer), "list", list);
	}

	/** suid, content, imgurl, iconurl: a letter from the headers' user to suid. */
	static Object letterSend(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Store.User to = s.users.get(r.intParam("suid", -1));
		if (to == null || to == u) {
			return ApiServer.err(144, "用户不存在");
		}
		String content = str(r.param("content"));
		String img = r.param("imgurl");
		if (content.trim().isEmpty() && (img == null || img.isEmpty() || "null".equals(img))) {
			return ApiServer.err(207, "内容不能为空");
		}
		s.letters.add(Json.obj("id", s.nextLetterId++, "uid", u.uid, "suid", to.uid, "content", content, "imgurl",
				img == null || "null".equals(img) ? "" : img, "iconurl", "null".equals(r.param("iconurl")) ? "" : str(r.param("iconurl")),
				"ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "read", 0, "hidden",
				new ArrayList<Integer>()));
		countLetters(to);
		return Json.obj("score", 0);
	}

	/** suid: the headers' user deletes the letters with suid (suid keeps them). */
	@SuppressWarnings("unchecked")
	static Object letterDel(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int peer = r.intParam("suid", -1);
		for (Map<String, Object> l : between(u.uid, peer)) {
			((List<Integer>) l.get("hidden")).add(u.uid);
			if (id(l, "suid") == u.uid) {
				l.put("read", 1);
			}
		}
		countLetters(u);
		return Json.obj();
	}

	// ---------------------------------------------------------------- praises and comments on one's posts

	/**
	 * ?maxid=&num=: the praises of the headers' user's posts that still stand, newest first, those below maxid
	 * when it is set, as LikeMeModel reads them (id: the praise's message).
	 */
	@SuppressWarnings("unchecked")
	static Object praiseList(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int i = s.news.size() - 1; i >= 0; i--) {
			Map<String, Object> m = s.news.get(i);
			Map<String, Object> p = post(id(m, "pid"));
			if (!praiseStands(m, u) || (maxid > 0 && id(m, "id") >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			Store.User who = s.users.get(id(m, "uid"));
			String pics = String.join(",", (List<String>) p.get("imgurl"));
			list.add(Json.obj("id", id(m, "id"), "pid", id(p, "id"), "content", str(p.get("content")), "iconurl", pics,
					"imgurl", pics, "ptime", m.get("ctime"), "user", Json.obj("uid", who.uid, "nickname", who.nickname,
							"iconurl", str(who.profile.get("iconurl")))));
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}

	/**
	 * ?maxid=&num=: the comments others wrote on the headers' user's posts, newest first, those below maxid when
	 * it is set, each with its post ("posts"), as DataTrends.getObj reads them.
	 */
	static Object commentsToMe(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int i = s.replies.size() - 1; i >= 0; i--) {
			Map<String, Object> c = s.replies.get(i);
			Map<String, Object> p = post(id(c, "pid"));
			if (!commentToMe(c, u) || (maxid > 0 && id(c, "id") >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			list.add(Json.obj("id", id(c, "id"), "pid", id(p, "id"), "uid", id(c, "uid"), "content", str(c.get("content")),
					"ctime", c.get("ctime"), "user", AccountApi.userJson(s.users.get(id(c, "uid")), null), "posts",
					FeedApi.postJson(p, u.uid)));
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}
}
