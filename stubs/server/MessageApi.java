/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The messages a user gets about their posts (ui3/MessageFragment's 动态消息 row, ui3/TrendMessageActivity):
 *   3.0/user/groupNewsList.do, and, in front of FeedApi's 3.0/posts/praise2.do and 3.0/reply/addReply.do,
 *   what turns another user's praise or comment into a message (Store.news, mtype 3 or 2) for the
 *   post's author and counts it in that author's groupNews (user/newNotice.do) until listed.
 * Shapes follow bean/TrendMessage (user, posts as bean/TrendModel, reply as bean/TrendReply).
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MessageApi {

	private MessageApi() {
	}

	static void register() {
		ApiServer.route("3.0/user/groupNewsList.do", MessageApi::groupNewsList);
		ApiServer.route("3.0/posts/praise2.do", MessageApi::praise);
		ApiServer.route("3.0/reply/addReply.do", MessageApi::addReply);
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
		s.news.add(Json.obj("id", s.nextNewsId++, "to", to.uid, "mtype", mtype, "uid", u.uid, "pid", pid, "rid", rid,
				"ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		Integer n = to.notices.get("groupNews");
		to.notices.put("groupNews", n == null ? 1 : n + 1);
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

	/**
	 * ?maxid=&num=: the messages to the uid/token headers' user, newest first, those below maxid
	 * when it is set; read 1 marks those not listed before. Listing clears the groupNews count.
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
		return Json.obj("next", next ? 1 : 0, "history", 0, "list", list);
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
}
