/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The endpoints of following users, the user pages, collected posts and topics
 * (ui3/UserHomePage1Activity, ui3/UserHomePageActivity, control/activity/dynamic/PersonDynamicActivity,
 * ui/MessageFans_Attention, ui3/CollectTrendListActivity, ui3/CollectListActivity, the collect buttons of
 * ui3/TrendsDetail3Activity and ui3/TopicAskDetailActivity, ui/SystemNofiyDetails):
 *   api/weibo/userWeibos, 3.0/user/attention.do, 3.0/user/fansList.do, 3.0/user/attenList.do,
 *   3.0/posts/favorite.do, 3.0/posts/favorite2.do, 3.0/posts/favoriteList.do,
 *   3.0/topic/favorite.do, 3.0/topic/favoriteList.do, 3.0/topic/userTopic.do,
 *   3.0/topic/searchTopicList.do (ui3/SearchTopicActivity: topics by a word of their title or content),
 *   3.0/posts/info.do and 3.0/topic/info.do (FeedApi's and TopicApi's answers plus the viewer's
 *   "favorite"; registered after them), 3.0/sysnotice/list.do.
 * Finding users and mentioning them (ui/ActivityInvietFriendsWeightloss, ui/AtSelectByNetActivity, the @ button
 * of ui3/SendTrendActivity, ui/MessageNoticeAttMe): 3.0/user/likeUser.do (users by nickname),
 *   3.0/posts/upload2.do (FeedApi's, registered after it, with each "@nickname" of a registered user in the
 *   content marked as <at uid="N">@nickname</at>, as the feed's adapters read it), 3.0/posts/atme.do (the
 *   posts that mention the headers' user).
 * A follow is a message to the followed user (MessageApi.followed).
 * Follows live in Store.follows, collected posts and topics in Store.favorites under "post:" and
 * "topic:" + uid.
 * Shapes follow what the client parses: DynamicBean (userWeibos), bean/Result (attention.do,
 * favorite2.do, topic/favorite.do), DataAttention_Fans (the two lists), DataTrends
 * (posts/favoriteList.do), bean/Topic.getTopicData (the topic lists), SystemNotifyList (sysnotice/list.do).
 */

package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialApi {

	private SocialApi() {
	}

	static void register() {
		ApiServer.route("api/weibo/userWeibos", SocialApi::userWeibos);
		ApiServer.route("3.0/user/attention.do", SocialApi::attention);
		ApiServer.route("3.0/user/fansList.do", SocialApi::fansList);
		ApiServer.route("3.0/user/attenList.do", SocialApi::attenList);
		ApiServer.route("3.0/posts/favorite.do", SocialApi::favorite);
		ApiServer.route("3.0/posts/favorite2.do", SocialApi::favorite);
		ApiServer.route("3.0/posts/favoriteList.do", SocialApi::favoriteList);
		ApiServer.route("3.0/posts/info.do", SocialApi::info);
		ApiServer.route("3.0/topic/favorite.do", SocialApi::favoriteTopic);
		ApiServer.route("3.0/topic/favoriteList.do", SocialApi::favoriteTopics);
		ApiServer.route("3.0/topic/userTopic.do", SocialApi::userTopics);
		ApiServer.route("3.0/topic/searchTopicList.do", SocialApi::searchTopics);
		ApiServer.route("3.0/topic/info.do", SocialApi::topicInfo);
		ApiServer.route("3.0/sysnotice/list.do", SocialApi::sysnoticeList);
		ApiServer.route("3.0/user/likeUser.do", SocialApi::likeUser);
		ApiServer.route("3.0/posts/upload2.do", SocialApi::upload);
		ApiServer.route("3.0/posts/atme.do", SocialApi::atme);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static int id(Map<String, Object> m, String key) {
		return ApiServer.toInt(String.valueOf(m.get(key)), 0);
	}

	private static Map<String, Object> post(int pid) {
		for (Map<String, Object> p : store().posts) {
			if (id(p, "id") == pid) {
				return p;
			}
		}
		return null;
	}

	/** The ids of the posts uid collected. */
	private static Set<Integer> collected(int uid) {
		return collected("post:", uid);
	}

	/** The ids of the posts ("post:") or topics ("topic:") uid collected. */
	private static Set<Integer> collected(String kind, int uid) {
		Set<Integer> s = store().favorites.get(kind + uid);
		if (s == null) {
			s = new HashSet<Integer>();
			store().favorites.put(kind + uid, s);
		}
		return s;
	}

	private static Map<String, Object> notLoggedIn() {
		return ApiServer.err(202, "登录信息已失效，请重新登录");
	}

	/** json={userId, authorId, maxId}: the author's posts below maxId, newest first, 10 a page. */
	static Object userWeibos(ApiServer.Req r) {
		int viewer = r.intParam("userId", 0);
		int author = r.intParam("authorId", 0);
		int maxId = r.intParam("maxId", 0);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> posts = store().posts;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (id(p, "uid") == author && (maxId <= 0 || id(p, "id") < maxId)) {
				if (list.size() == 10) {
					next = true;
					break;
				}
				list.add(FeedApi.itemJson(p, viewer));
			}
		}
		return ApiServer.ok(Json.obj("next", next ? 1 : 0, "list", list));
	}

	/**
	 * ?uid= (and type: 1 follow, 0 stop following; without type the follow is toggled): the
	 * headers' user follows uid or stops; "attention" tells which it is now.
	 */
	static Object attention(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int uid = r.intParam("uid", 0);
		if (store().users.get(uid) == null) {
			return ApiServer.err(144, "用户不存在");
		}
		if (uid == u.uid) {
			return ApiServer.err(207, "不能关注自己");
		}
		Set<Integer> s = store().follows.get(u.uid);
		if (s == null) {
			s = new HashSet<Integer>();
			store().follows.put(u.uid, s);
		}
		boolean follow = r.has("type") ? r.intParam("type", 0) == 1 : !s.contains(uid);
		if (follow) {
			s.add(uid);
			MessageApi.followed(u, store().users.get(uid));
		} else {
			s.remove(uid);
		}
		return Json.obj("code", 1, "attention", follow ? 1 : 0);
	}

	/**
	 * The users uids names, as DataAttention_Fans reads them; "id" is the paging cursor (the listed
	 * uid, highest first, those below ?maxid= when it is set, ?num= of them).
	 */
	private static Object users(ApiServer.Req r, Set<Integer> uids) {
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int uid : new TreeSet<Integer>(uids).descendingSet()) {
			Store.User f = store().users.get(uid);
			if (f == null || (maxid > 0 && uid >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			list.add(Json.obj("id", uid, "uid", uid, "utype", f.utype, "nickname", f.nickname,
					"faceurl", String.valueOf(f.profile.getOrDefault("faceurl", "")),
					"iconurl", String.valueOf(f.profile.getOrDefault("iconurl", "")),
					"info", String.valueOf(f.profile.getOrDefault("info", ""))));
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}

	/** ?uid=&maxid=&num=: the users who follow uid. */
	static Object fansList(ApiServer.Req r) {
		int uid = r.intParam("uid", 0);
		Set<Integer> fans = new HashSet<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : store().follows.entrySet()) {
			if (e.getValue().contains(uid)) {
				fans.add(e.getKey());
			}
		}
		return users(r, fans);
	}

	/** ?uid=&maxid=&num=: the users uid follows. */
	static Object attenList(ApiServer.Req r) {
		return users(r, store().following(r.intParam("uid", 0)));
	}

	/**
	 * ?pid= (and type: 1 collect, 0 give back; without type, as favorite2.do sends it, toggled):
	 * the headers' user collects the post or gives it back; "favorite" tells which it is now.
	 */
	static Object favorite(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int pid = r.intParam("pid", 0);
		if (post(pid) == null) {
			return ApiServer.err(144, "该动态不存在");
		}
		Set<Integer> s = collected(u.uid);
		boolean collect = r.has("type") ? r.intParam("type", 0) == 1 : !s.contains(pid);
		if (collect) {
			s.add(pid);
		} else {
			s.remove(pid);
		}
		return Json.obj("code", 1, "favorite", collect ? 1 : 0);
	}

	/** ?uid=&maxid=&num=: the posts uid collected, as DataTrends.getObj reads them, highest id first. */
	static Object favoriteList(ApiServer.Req r) {
		int uid = r.intParam("uid", 0);
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		Store.User u = r.user();
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (int pid : new TreeSet<Integer>(collected(uid)).descendingSet()) {
			Map<String, Object> p = post(pid);
			if (p == null || (maxid > 0 && pid >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			Map<String, Object> m = FeedApi.postJson(p, u == null ? 0 : u.uid);
			m.put("favorite", u != null && collected(u.uid).contains(pid) ? 1 : 0);
			list.add(m);
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}

	/** ?id=: FeedApi's post, with whether the headers' user collected it. */
	@SuppressWarnings("unchecked")
	static Object info(ApiServer.Req r) {
		Object out = FeedApi.info(r);
		Store.User u = r.user();
		Object p = ((Map<String, Object>) out).get("posts");
		if (p instanceof Map && u != null) {
			((Map<String, Object>) p).put("favorite", collected(u.uid).contains(r.intParam("id", 0)) ? 1 : 0);
		}
		return out;
	}

	/** maxid, num: system notices. Nothing the app sends makes one, so the server holds none. */
	static Object sysnoticeList(ApiServer.Req r) {
		return Json.obj("next", 0, "list", new ArrayList<Object>());
	}

	/** ?tid=: the headers' user collects the topic or gives it back; "favorite" tells which it is now. */
	static Object favoriteTopic(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		int tid = r.intParam("tid", 0);
		if (TopicApi.topic(tid) == null) {
			return ApiServer.err(301, "该话题不存在或已被删除");
		}
		Set<Integer> s = collected("topic:", u.uid);
		boolean collect = !s.contains(tid);
		if (collect) {
			s.add(tid);
		} else {
			s.remove(tid);
		}
		return Json.obj("code", 1, "favorite", collect ? 1 : 0);
	}

	/** A topic as Topic.getTopicData reads it, seen by viewer (null when logged out). */
	private static Map<String, Object> topicJson(Store.Topic t, Store.User viewer) {
		Store.User u = store().users.get(t.uid);
		String img = String.join(",", t.imgs);
		return Json.obj("id", t.id, "uid", t.uid, "nickname", u.nickname, "cid", t.cid, "title", t.title,
				"content", t.content, "rcount", TopicApi.floorsOf(t.id).size(), "ctime", t.ctime, "viewCount",
				t.views, "iconurl", img, "imgurl", img, "user", TopicApi.user(u, viewer), "favorite",
				viewer != null && collected("topic:", viewer.uid).contains(t.id) ? 1 : 0);
	}

	/** The topics which holds for, deleted ones left out, newest first, page ?index= of ?num=. */
	private static Object topicPage(ApiServer.Req r, Predicate<Store.Topic> which) {
		int num = Math.max(r.intParam("num", 20), 1);
		int from = Math.max(r.intParam("index", 0), 0) * num;
		List<Store.Topic> all = new ArrayList<Store.Topic>();
		for (Store.Topic t : store().topics) {
			if (!t.deleted && which.test(t)) {
				all.add(0, t);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(all.size(), from + num); i++) {
			list.add(topicJson(all.get(i), r.user()));
		}
		return Json.obj("next", all.size() > from + num ? 1 : 0, "list", list);
	}

	/** ?index=&num=: the topics the headers' user collected. */
	static Object favoriteTopics(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		Set<Integer> ids = collected("topic:", u.uid);
		return topicPage(r, t -> ids.contains(t.id));
	}

	/** ?uid=&index=&num=: the topics uid created. */
	static Object userTopics(ApiServer.Req r) {
		int uid = r.intParam("uid", 0);
		return topicPage(r, t -> t.uid == uid);
	}

	/** ?content=&index=&num=: the topics whose title or content holds content. */
	static Object searchTopics(ApiServer.Req r) {
		String content = r.has("content") ? r.param("content") : "";
		return topicPage(r, t -> t.title.contains(content) || t.content.contains(content));
	}

	/** ?tid=: TopicApi's topic and floors, with whether the headers' user collected the topic. */
	@SuppressWarnings("unchecked")
	static Object topicInfo(ApiServer.Req r) {
		Object out = TopicApi.info(r);
		Store.User u = r.user();
		Object t = ((Map<String, Object>) out).get("topic");
		if (t instanceof Map && u != null) {
			((Map<String, Object>) t).put("favorite", collected("topic:", u.uid).contains(r.intParam("tid", 0)) ? 1 : 0);
		}
		return out;
	}

	// ---------------------------------------------------------------- finding and mentioning users

	/** ?name=&maxid=&num=: the users whose nickname holds name, as DataAttention_Fans.getInstanceBySearch reads them. */
	static Object likeUser(ApiServer.Req r) {
		String name = r.has("name") ? r.param("name").trim() : "";
		Set<Integer> found = new HashSet<Integer>();
		for (Store.User u : store().users.values()) {
			if (u.nickname != null && u.nickname.contains(name)) {
				found.add(u.uid);
			}
		}
		return users(r, found);
	}

	/** The content with each "@nickname" of a registered user marked as <at uid="N">@nickname</at>. */
	static String markMentions(String content) {
		Matcher m = Pattern.compile("@([^\\s@<>]+)").matcher(content);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Store.User u = store().userByNickname(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(u == null ? m.group() : "<at uid=\"" + u.uid + "\">" + m.group() + "</at>"));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** FeedApi's new post, its mentions marked first. */
	static Object upload(ApiServer.Req r) {
		Map<String, String> in = r.form.containsKey("content") ? r.form : r.query;
		if (in.get("content") != null) {
			in.put("content", markMentions(in.get("content")));
		}
		return FeedApi.upload(r);
	}

	/** ?maxid=&num=: the posts that mention the headers' user, newest first, those below maxid when it is set. */
	static Object atme(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return notLoggedIn();
		}
		String mark = "<at uid=\"" + u.uid + "\">";
		int maxid = r.intParam("maxid", 0);
		int num = Math.max(r.intParam("num", 20), 1);
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		List<Map<String, Object>> posts = store().posts;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (!String.valueOf(p.get("content")).contains(mark) || (maxid > 0 && id(p, "id") >= maxid)) {
				continue;
			}
			if (list.size() == num) {
				next = true;
				break;
			}
			Map<String, Object> m = FeedApi.postJson(p, u.uid);
			m.put("maxid", id(p, "id"));
			list.add(m);
		}
		return Json.obj("next", next ? 1 : 0, "list", list);
	}
}
