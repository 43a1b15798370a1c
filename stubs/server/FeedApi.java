/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of the feed (DynamicListFragment, SendTrendActivity, TrendsDetail3Activity):
 *   api/weibo/weibos, 3.0/posts/upload2.do, 3.0/posts/info.do, 3.0/posts/praise2.do,
 *   3.0/reply/list.do, 3.0/reply/addReply.do, 3.0/group/postsList.do (the group screen's trends),
 *   3.0/posts/userPosts.do (a user's own posts), 3.0/friends/posts.do (posts of the users one follows),
 *   api/weibo/groupWeibos (posts of a group's members, the group tab's list).
 * Hashtags (the hot list's recommendTags, control/activity/dynamic/DynamicTagListActivity and
 * DynamicTagDetailActivity): api/weiboTags, api/weibo/tagWeibos, over the small catalogue TAGS.
 * Deleting, replying and reporting (TrendsDetail3Activity, the user pages' menu): 3.0/posts/del.do,
 *   3.0/reply/del.do, 3.0/reply/addComent.do, 3.0/user/report.do (kept in Store.reports).
 * Posts live in Store.posts (maps: id, uid, content, ctime, ptype, imgurl (list), tagId), their
 * comments in Store.replies (id, pid, uid, content, ctime) and who praised them in Store.praises.
 * Shapes follow what the client parses: model/data/dynamic/DynamicBean (the list),
 * model/data/trends/DataTrends.getTrendsData and TrendsModel.getTrendsDataBySend (a post),
 * DataTrendsComment.getTrendsCommentData (a comment), bean/Result (praise).
 */

package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class FeedApi {

	private FeedApi() {
	}

	static void register() {
		ApiServer.route("api/weibo/weibos", FeedApi::weibos);
		ApiServer.route("3.0/posts/upload2.do", FeedApi::upload);
		ApiServer.route("3.0/posts/info.do", FeedApi::info);
		ApiServer.route("3.0/posts/praise2.do", FeedApi::praise);
		ApiServer.route("3.0/reply/list.do", FeedApi::replyList);
		ApiServer.route("3.0/reply/addReply.do", FeedApi::addReply);
		ApiServer.route("3.0/group/postsList.do", FeedApi::groupPosts);
		ApiServer.route("3.0/posts/userPosts.do", FeedApi::userPosts);
		ApiServer.route("3.0/friends/posts.do", FeedApi::friendPosts);
		ApiServer.route("api/weibo/groupWeibos", FeedApi::groupWeibos);
		ApiServer.route("api/weiboTags", FeedApi::weiboTags);
		ApiServer.route("api/weibo/tagWeibos", FeedApi::tagWeibos);
		ApiServer.route("3.0/posts/del.do", FeedApi::delete);
		ApiServer.route("3.0/reply/del.do", FeedApi::deleteReply);
		ApiServer.route("3.0/reply/addComent.do", FeedApi::addCommentReply);
		ApiServer.route("3.0/user/report.do", FeedApi::report);
	}

	/** The hashtags posts can carry (reference data, like RecordApi's food catalogue); a tag's id is its index. */
	static final String[] TAGS = { "", "瘦身日记", "瘦身经验", "运动打卡", "晒早餐", "晒体重" };

	private static Store store() {
		return ApiServer.store;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int id(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : ApiServer.toInt(String.valueOf(v), 0);
	}

	private static String str(Object s) {
		return s == null ? "" : String.valueOf(s);
	}

	/** The user the uid/token headers name; DynamicService sends no headers, only uid. */
	private static Store.User sender(ApiServer.Req r) {
		if (r.header("token") != null) {
			return r.user();
		}
		return store().users.get(r.intParam("uid", -1));
	}

	private static Map<String, Object> post(int id) {
		for (Map<String, Object> p : store().posts) {
			if (id(p, "id") == id) {
				return p;
			}
		}
		return null;
	}

	private static Set<Integer> praisers(int pid) {
		Set<Integer> s = store().praises.get(pid);
		return s == null ? Collections.<Integer>emptySet() : s;
	}

	private static int replyCount(int pid) {
		int n = 0;
		for (Map<String, Object> c : store().replies) {
			if (id(c, "pid") == pid) {
				n++;
			}
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	private static List<String> images(Map<String, Object> p) {
		Object v = p.get("imgurl");
		return v instanceof List ? (List<String>) v : new ArrayList<String>();
	}

	private static String join(List<String> l) {
		return String.join(",", l);
	}

	private static Map<String, Object> tagMap(Map<String, Object> p) {
		int tag = id(p, "tagId");
		return Json.obj("id", tag, "name", tag > 0 && tag < TAGS.length ? TAGS[tag] : "");
	}

	/** A post as DataTrends.getTrendsData reads it ("posts" of info.do), seen by viewer. */
	static Map<String, Object> postJson(Map<String, Object> p, int viewer) {
		int pid = id(p, "id");
		List<String> img = images(p);
		Map<String, Object> m = Json.obj("id", pid, "uid", id(p, "uid"), "content", str(p.get("content")),
				"ctime", str(p.get("ctime")), "ptype", id(p, "ptype"), "imgurl", join(img), "iconurl", join(img),
				"pcount", praisers(pid).size(), "rcount", replyCount(pid),
				"ispraise", praisers(pid).contains(viewer) ? 1 : 0, "tagMap", tagMap(p), "qid", id(p, "qid"));
		Store.User u = store().users.get(id(p, "uid"));
		if (u != null) {
			m.put("user", AccountApi.userJson(u, null));
		}
		Store.Group g = GroupApi.groupOf(u);
		if (g != null) {
			m.put("group", Json.obj("id", g.id, "name", g.name, "level", g.level));
		}
		return m;
	}

	/** A row of the feed list (DynamicBean.DynamicItem), seen by viewer. */
	static Map<String, Object> itemJson(Map<String, Object> p, int viewer) {
		int pid = id(p, "id");
		Store.User u = store().users.get(id(p, "uid"));
		Map<String, Object> m = Json.obj("id", pid, "uid", id(p, "uid"), "content", str(p.get("content")),
				"ctime", str(p.get("ctime")), "bigimg", images(p), "pcount", praisers(pid).size(),
				"rcount", replyCount(pid), "isPraise", praisers(pid).contains(viewer) ? 1 : 0,
				"weiboType", id(p, "ptype"), "tagMap", tagMap(p));
		if (u != null) {
			m.put("userNickname", u.nickname);
			m.put("userFace", str(u.profile.get("iconurl")));
			m.put("utype", u.utype);
			m.putAll(RecordApi.body(u, p));
		}
		Store.Group g = GroupApi.groupOf(u);
		if (g != null) {
			m.put("groupId", g.id);
			m.put("groupName", g.name);
		}
		return m;
	}

	/**
	 * json={userId, maxId, offset, start, type}: type 0 every post, 2 those of the users userId
	 * follows (and its own), paged by id below maxId; type 1 the most praised and commented,
	 * paged by start * offset. Newest first.
	 */
	static Object weibos(ApiServer.Req r) {
		Store s = store();
		int viewer = r.intParam("userId", 0);
		int maxId = r.intParam("maxId", 0);
		int offset = Math.max(r.intParam("offset", 10), 1);
		int type = r.intParam("type", 0);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		Set<Integer> friends = new HashSet<Integer>(s.following(viewer));
		friends.add(viewer);
		for (Map<String, Object> p : s.posts) {
			if (type != 2 || friends.contains(id(p, "uid"))) {
				all.add(p);
			}
		}
		all.sort((a, b) -> id(b, "id") - id(a, "id"));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		boolean next;
		if (type == 1) {
			all.sort((a, b) -> (praisers(id(b, "id")).size() + replyCount(id(b, "id")))
					- (praisers(id(a, "id")).size() + replyCount(id(a, "id"))));
			int from = Math.min(r.intParam("start", 0) * offset, all.size());
			page.addAll(all.subList(from, Math.min(from + offset, all.size())));
			next = from + offset < all.size();
		} else {
			for (Map<String, Object> p : all) {
				if ((maxId <= 0 || id(p, "id") < maxId) && page.size() < offset) {
					page.add(p);
				}
			}
			next = !page.isEmpty() && id(all.get(all.size() - 1), "id") < id(page.get(page.size() - 1), "id");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : page) {
			list.add(itemJson(p, viewer));
		}
		return ApiServer.ok(Json.obj("next", next ? 1 : 0, "recommendTags", recommendTags(), "list", list));
	}

	private static int tagPosts(int tag) {
		int n = 0;
		for (Map<String, Object> p : store().posts) {
			if (id(p, "tagId") == tag) {
				n++;
			}
		}
		return n;
	}

	/** The three tags with the most posts (the catalogue's order among equals). */
	private static List<Object> recommendTags() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int t = 1; t < TAGS.length; t++) {
			ids.add(t);
		}
		ids.sort((a, b) -> tagPosts(b) - tagPosts(a));
		List<Object> out = new ArrayList<Object>();
		for (int t : ids.subList(0, 3)) {
			out.add(Json.obj("id", t, "name", TAGS[t]));
		}
		return out;
	}

	/** ?index=: the tag catalogue, in one page. */
	static Object weiboTags(ApiServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (int t = 1; t < TAGS.length; t++) {
			list.add(Json.obj("id", t, "name", TAGS[t]));
		}
		return ApiServer.ok(Json.obj("next", 0, "list", list));
	}

	/** Rows of each page api/weibo/tagWeibos sends. */
	static final int TAG_PAGE = 10;

	/**
	 * json={userId, maxId, tagId, type}: the posts sent with the tag; type 0 newest first below maxId, 1 the most
	 * praised and commented first, after the post maxId in that order.
	 */
	static Object tagWeibos(ApiServer.Req r) {
		int tag = r.intParam("tagId", 0);
		int viewer = r.intParam("userId", 0);
		int maxId = r.intParam("maxId", 0);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : store().posts) {
			if (tag > 0 && id(p, "tagId") == tag) {
				all.add(0, p);
			}
		}
		int from = 0;
		if (r.intParam("type", 0) == 1) {
			all.sort((a, b) -> (praisers(id(b, "id")).size() + replyCount(id(b, "id")))
					- (praisers(id(a, "id")).size() + replyCount(id(a, "id"))));
			for (int i = 0; i < all.size() && maxId > 0; i++) {
				if (id(all.get(i), "id") == maxId) {
					from = i + 1;
				}
			}
		} else {
			while (maxId > 0 && from < all.size() && id(all.get(from), "id") >= maxId) {
				from++;
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : all.subList(from, Math.min(from + TAG_PAGE, all.size()))) {
			list.add(itemJson(p, viewer));
		}
		return ApiServer.ok(Json.obj("next", from + TAG_PAGE < all.size() ? 1 : 0, "list", list));
	}

	/** Rows of api/weibo/groupWeibos and of each page it sends. */
	static final int GROUP_PAGE = 20;

	/** json={userId, maxId, groupId}: the posts of the group's members below maxId (when set), newest first. */
	static Object groupWeibos(ApiServer.Req r) {
		Store.Group g = store().groups.get(r.intParam("groupId", 0));
		if (g == null) {
			return ApiServer.fail(144, "该小组不存在");
		}
		int viewer = r.intParam("userId", 0);
		int maxId = r.intParam("maxId", 0);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> posts = store().posts;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (g.members.contains(id(p, "uid")) && (maxId <= 0 || id(p, "id") < maxId)) {
				if (list.size() == GROUP_PAGE) {
					next = true;
					break;
				}
				list.add(itemJson(p, viewer));
			}
		}
		return ApiServer.ok(Json.obj("next", next ? 1 : 0, "list", list));
	}

	/**
	 * The posts keep lets through, newest first, those below ?maxid= when it is set, ?num= of them;
	 * as DataTrends.getObj reads them, seen by the uid/token headers' user.
	 */
	private static Object postsPage(ApiServer.Req r, Predicate<Map<String, Object>> keep) {
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		Store.User u = r.user();
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> posts = store().posts;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (keep.test(p) && (maxid <= 0 || id(p, "id") < maxid)) {
				if (list.size() == num) {
					next = true;
					break;
				}
				list.add(postJson(p, u == null ? 0 : u.uid));
			}
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}

	/** ?gid=&ptype= (and maxid, num): the posts of the group's members, ptype 0 every kind. */
	static Object groupPosts(ApiServer.Req r) {
		Store.Group g = store().groups.get(r.intParam("gid", 0));
		if (g == null) {
			return ApiServer.err(144, "该小组不存在");
		}
		int ptype = r.intParam("ptype", 0);
		return postsPage(r, p -> g.members.contains(id(p, "uid")) && (ptype == 0 || id(p, "ptype") == ptype));
	}

	/** ?uid=&ptype= (and maxid, num): the user's posts, ptype 0 or below every kind, 8 the shared ones (stored as 6 or 8). */
	static Object userPosts(ApiServer.Req r) {
		int uid = r.intParam("uid", 0);
		int ptype = r.intParam("ptype", 0);
		return postsPage(r, p -> id(p, "uid") == uid && (ptype <= 0 || id(p, "ptype") == ptype || ptype == 8 && id(p, "ptype") == 6));
	}

	/** maxid, num: the posts of the users the uid/token headers' user follows. */
	static Object friendPosts(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Set<Integer> friends = new HashSet<Integer>(store().following(u.uid));
		return postsPage(r, p -> friends.contains(id(p, "uid")));
	}

	/** content, ptype, tagId and pictures filedata1..4 of the logged-in user: a new post. */
	static Object upload(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		List<String> img = new ArrayList<String>();
		for (int i = 1; i <= 4; i++) {
			ApiServer.Part f = r.files.get("filedata" + i);
			if (f != null) {
				img.add(ApiServer.saveFile(f.filename, f.data));
			}
		}
		String content = str(r.param("content")).trim();
		if (content.isEmpty() && img.isEmpty()) {
			return ApiServer.err(207, "内容不能为空");
		}
		Map<String, Object> p = Json.obj("id", s.nextPostId++, "uid", u.uid, "content", content, "ctime", now(),
				"ptype", r.intParam("ptype", 0), "imgurl", img, "tagId", r.intParam("tagId", 0));
		s.posts.add(p);
		Map<String, Object> m = Json.obj("posts", postJson(p, u.uid), "tagMap", tagMap(p),
				"user", AccountApi.userJson(u, null));
		AccountApi.putGroup(m, u);
		return m;
	}

	/** ?id=: the post, as the uid/token headers' user sees it. */
	static Object info(ApiServer.Req r) {
		Map<String, Object> p = post(r.intParam("id", 0));
		if (p == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		Store.User u = r.user();
		return Json.obj("posts", postJson(p, u == null ? 0 : u.uid));
	}

	/** pid (and uid or the headers): praises the post, or takes the praise back; the new count. */
	static Object praise(ApiServer.Req r) {
		Store.User u = sender(r);
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		int pid = r.intParam("pid", 0);
		if (post(pid) == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		Set<Integer> s = store().praises.get(pid);
		if (s == null) {
			s = new HashSet<Integer>();
			store().praises.put(pid, s);
		}
		if (!s.add(u.uid)) {
			s.remove(u.uid);
		}
		return Json.obj("code", 1, "pcount", s.size(), "ispraise", s.contains(u.uid) ? 1 : 0);
	}

	private static Map<String, Object> replyJson(Map<String, Object> c) {
		Map<String, Object> m = Json.obj("id", id(c, "id"), "pid", id(c, "pid"), "uid", id(c, "uid"),
				"content", str(c.get("content")), "ctime", str(c.get("ctime")));
		Store.User u = store().users.get(id(c, "uid"));
		if (u != null) {
			m.put("user", AccountApi.userJson(u, null));
		}
		Store.User to = store().users.get(id(c, "ruid"));
		if (to != null) {
			m.put("ruid", to.uid);
			m.put("rnickname", to.nickname);
		}
		return m;
	}

	private static Map<String, Object> reply(int id) {
		for (Map<String, Object> c : store().replies) {
			if (id(c, "id") == id) {
				return c;
			}
		}
		return null;
	}

	/** ?pid=&maxid=&num=: the post's comments, newest first, those below maxid when it is set. */
	static Object replyList(ApiServer.Req r) {
		int pid = r.intParam("pid", 0);
		if (post(pid) == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> replies = store().replies;
		for (int i = replies.size() - 1; i >= 0; i--) {
			Map<String, Object> c = replies.get(i);
			if (id(c, "pid") == pid && (maxid <= 0 || id(c, "id") < maxid)) {
				if (list.size() == num) {
					next = true;
					break;
				}
				list.add(replyJson(c));
			}
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}

	/** pid, content (and uid or the headers): a new comment on the post. */
	static Object addReply(ApiServer.Req r) {
		Store s = store();
		Store.User u = sender(r);
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		int pid = r.intParam("pid", 0);
		if (post(pid) == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		String content = str(r.param("content"));
		if (content.trim().isEmpty()) {
			return ApiServer.err(207, "内容不能为空");
		}
		Map<String, Object> c = Json.obj("id", s.nextReplyId++, "pid", pid, "uid", u.uid, "content", content,
				"ctime", now());
		s.replies.add(c);
		return Json.obj("pr", replyJson(c));
	}

	/** rid, content (and the headers): a reply to the comment rid, a new comment on its post. */
	static Object addCommentReply(ApiServer.Req r) {
		Store s = store();
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Map<String, Object> to = reply(r.intParam("rid", 0));
		if (to == null || post(id(to, "pid")) == null) {
			return ApiServer.err(144, "该评论不存在");
		}
		String content = str(r.param("content"));
		if (content.trim().isEmpty()) {
			return ApiServer.err(207, "内容不能为空");
		}
		Map<String, Object> c = Json.obj("id", s.nextReplyId++, "pid", id(to, "pid"), "uid", u.uid, "content", content,
				"ctime", now(), "ruid", id(to, "uid"));
		s.replies.add(c);
		return Json.obj("pr", replyJson(c));
	}

	/** ?id=: the headers' user deletes their post, with its comments and praises. */
	static Object delete(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Map<String, Object> p = post(r.intParam("id", 0));
		if (p == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		if (id(p, "uid") != u.uid) {
			return ApiServer.err(203, "只能删除自己的动态");
		}
		int pid = id(p, "id");
		store().posts.remove(p);
		store().replies.removeIf(c -> id(c, "pid") == pid);
		store().praises.remove(pid);
		return Json.obj("id", pid);
	}

	/** ?id=: the headers' user deletes a comment they wrote, or one on their post. */
	static Object deleteReply(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Map<String, Object> c = reply(r.intParam("id", 0));
		Map<String, Object> p = c == null ? null : post(id(c, "pid"));
		if (p == null) {
			return ApiServer.err(144, "该评论不存在");
		}
		if (id(c, "uid") != u.uid && id(p, "uid") != u.uid) {
			return ApiServer.err(203, "只能删除自己的评论");
		}
		store().replies.remove(c);
		return Json.obj("id", id(c, "id"));
	}

	/** type (1 a user, 2 a post, 3 a comment, 4 a topic), uid, pid, rid, topicId, commentId: kept as reported. */
	static Object report(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Map<String, Object> m = Json.obj("uid", u.uid, "type", r.intParam("type", 0));
		for (String k : new String[] { "uid", "pid", "rid", "topicId", "commentId" }) {
			if (r.intParam(k, 0) > 0) {
				m.put(k.equals("uid") ? "user" : k, r.intParam(k, 0));
			}
		}
		store().reports.add(m);
		ApiServer.log("report " + m);
		return Json.obj();
	}
}
