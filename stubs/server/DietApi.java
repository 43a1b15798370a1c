/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * The diet questionnaire's solution (ui3/dietquestionnaire), kept in Store.solutions:
 *   api/user-feature/save      json = the answers (PageSelectPersonalScheme): keeps them and answers
 *                              the URL of the evaluation page; the fourth on one day answers 145
 *   api/solution               json {userId, type 1 diet, 2 sport, 3 condition} (WeightLossSchemeDetails)
 *   api/solution/by-user       json {userId} (ActivityProjectDetails): {intact, diet, sport, condition},
 *                              condition "" when no body sign was chosen; 144 without a solution
 *   api/static/solution/{uid}/{part}.html   the pages, worked out from the answers at each request.
 * The weight plan wizard (ui3/MakePlanActivity, WeightPlanActivity), kept in Store.userInfos:
 *   3.0/health/saveUserInfo.do   the fields sent (gender 男/女, todayweight, targetweight, height, birthday,
 *                                object, food "|2|5", sportsCount, sportsContent, part "|1|3" or "0") replace
 *                                the logged-in user's earlier ones; answers {}
 *   3.0/health/getUserInfo.do    an HTML page of the plan worked out from them as the intact page does
 *                                (object as the group, then food as kept and part's names), or one saying
 *                                there is none yet.
 * Answers as the pages cache them: gender "1" man "0" woman, birthday yyyy-MM-dd, height cm, weight and
 * targetWeight kg, losePeriod weeks, losePostion "1,3" (1..6), identity 1..5, bodyFeature 1..6 (6 none),
 * loseIntensity 1..3, obesityType 1..4.
 * The figures follow the app's own rules (config/HConst, model/util/HConst): BMI bands 18/24/28, the
 * healthy weight at BMI 18..24 (21 standard), daily need (13.88 w + 4.16 h - 3.43 age - 112.4 for a
 * woman + 54.34) x PAL of light work (1.56 woman, 1.55 man), 7700 kcal per kg, the deficit graded by
 * 300/600/900/1100, meals 0.3/0.4/0.2/0.1 as assets/toolsdata.json's propB/propL/propS/propE.
 */

package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class DietApi {

	private DietApi() {
	}

	static final int MAX_EVALUATIONS_A_DAY = 3;
	static final String[] IDENTITIES = { "", "学生", "产后妈妈", "白班族", "超胖人群", "夜班族" };
	static final String[] POSITIONS = { "", "瘦胳膊", "瘦腰腹", "瘦大腿", "瘦小腿", "瘦臀部", "瘦全身" };
	static final String[] FAT_TYPES = { "", "水肿型", "脂肪型", "肌肉型", "混合型" };
	static final String[] SIGNS = { "", "食欲旺盛、易口渴、喜吃冷饮、肌肉结实", "饮食不正常，易烦躁紧张、常郁闷叹气、失眠多梦",
			"食欲一般、常疲倦无力，不喜运动、肌肉松软、产后居多", "面色苍白、畏寒怕冷、身体浮肿、腰膝酸软无力", "小腹饱满突出、手脚细上身胖、易头晕乏力" };
	static final String[] SIGN_ADVICE = { "", "少吃辛辣油炸和冷饮，多喝温水，多吃蔬菜", "规律作息，放松心情，晚饭后散步，少吃甜食",
			"少食多餐，吃温热熟食，每天适量运动", "注意保暖，少吃生冷，多晒太阳", "吃饭七分饱，饭后站立半小时，避免久坐" };
	/** By loseIntensity 1..3: the sport of RecordApi.SPORTS (its id) and the minutes a day. */
	static final int[][] SPORT_PLAN = { {}, { 2, 60 }, { 11, 30 }, { 3, 45 } };

	static void register() {
		ApiServer.route("api/user-feature/save", DietApi::save);
		ApiServer.route("api/solution", DietApi::solution);
		ApiServer.route("api/solution/by-user", DietApi::byUser);
		ApiServer.route("api/static/solution/{uid}/{part}", DietApi::page);
		ApiServer.route("3.0/health/saveUserInfo.do", DietApi::saveUserInfo);
		ApiServer.route("3.0/health/getUserInfo.do", DietApi::getUserInfo);
	}

	private static Store store() {
		return ApiServer.store;
	}

	private static String url(ApiServer.Req r, int uid, String part) {
		return "http://" + r.host + "/api/static/solution/" + uid + "/" + part + ".html";
	}

	private static Map<String, Object> none() {
		return ApiServer.fail(144, "你暂时没有减肥方案");
	}

	static Object save(ApiServer.Req r) {
		int uid = r.intParam("userId", 0);
		String today = Store.today();
		int done = 0;
		for (Store.Record e : store().evaluations) {
			if (e.uid == uid && e.date.equals(today)) {
				done++;
			}
		}
		if (done >= MAX_EVALUATIONS_A_DAY) {
			return ApiServer.fail(145, "每天最多可以评估三次");
		}
		Map<String, String> answers = new LinkedHashMap<String, String>();
		for (String k : new String[] { "gender", "birthday", "height", "weight", "targetWeight", "losePeriod",
				"losePostion", "identity", "bodyFeature", "loseIntensity", "obesityType" }) {
			answers.put(k, r.param(k) == null ? "" : r.param(k));
		}
		store().solutions.put(uid, answers);
		store().evaluations.add(new Store.Record(uid, today, 1));
		Store.User u = store().users.get(uid);
		if (u != null) {
			u.estimateCal = (int) Math.round(new Plan(answers).intake);
		}
		return ApiServer.ok(url(r, uid, "intact"));
	}

	static Object solution(ApiServer.Req r) {
		int uid = r.intParam("userId", 0);
		if (!store().solutions.containsKey(uid)) {
			return none();
		}
		String[] parts = { null, "diet", "sport", "condition" };
		int type = r.intParam("type", 1);
		return ApiServer.ok(url(r, uid, parts[type >= 1 && type <= 3 ? type : 1]));
	}

	static Object byUser(ApiServer.Req r) {
		int uid = r.intParam("userId", 0);
		Map<String, String> a = store().solutions.get(uid);
		if (a == null) {
			return none();
		}
		int sign = ApiServer.toInt(a.get("bodyFeature"), 6);
		return ApiServer.ok(Json.obj("intact", url(r, uid, "intact"), "diet", url(r, uid, "diet"), "sport",
				url(r, uid, "sport"), "condition", sign >= 1 && sign <= 5 ? url(r, uid, "condition") : ""));
	}

	/** The figures of a solution, from its answers. */
	static final class Plan {
		final boolean woman;
		final int age;
		final double height, weight, target;
		final int weeks;
		final double bmi, basal, need, deficit, sport, intake;
		final String sportName;
		final int sportMinutes;

		Plan(Map<String, String> a) {
			woman = !"1".equals(a.get("gender"));
			age = Store.age(a.get("birthday"));
			height = ApiServer.toDouble(a.get("height"), 0);
			weight = ApiServer.toDouble(a.get("weight"), 0);
			target = ApiServer.toDouble(a.get("targetWeight"), 0);
			weeks = Math.max(1, ApiServer.toInt(a.get("losePeriod"), 12));
			double m = height / 100;
			bmi = weight / (m * m);
			basal = 13.88 * weight + 4.16 * height - 3.43 * age - (woman ? 112.4 : 0) + 54.34;
			need = basal * (woman ? 1.56 : 1.55);
			deficit = (weight - target) * 7700 / (weeks * 7);
			int i = ApiServer.toInt(a.get("loseIntensity"), 2);
			int[] p = SPORT_PLAN[i >= 1 && i <= 3 ? i : 2];
			RecordApi.Item s = null;
			for (RecordApi.Item it : RecordApi.SPORTS) {
				if (it.id == p[0]) {
					s = it;
				}
			}
			sportName = s.name;
			sportMinutes = p[1];
			// the catalogue's kcal are for 60 kg and 60 minutes
			sport = s.calorie * weight / 60 * sportMinutes / 60;
			intake = need + sport - deficit;
		}

		String band() {
			return bmi < 18 ? "偏瘦" : bmi < 24 ? "健康体重" : bmi < 28 ? "超重" : "肥胖";
		}

		String grade() {
			return deficit <= 300 ? "简单" : deficit <= 600 ? "一般" : deficit <= 900 ? "困难" : "艰巨";
		}
	}

	private static String f1(double d) {
		return String.format("%.1f", d);
	}

	private static String kcal(double d) {
		return Math.round(d) + "千卡";
	}

	private static String names(String list, String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String s : list.split(",")) {
			int i = ApiServer.toInt(s, 0);
			if (i >= 1 && i < names.length) {
				sb.append(sb.length() > 0 ? "、" : "").append(names[i]);
			}
		}
		return sb.toString();
	}

	static Object page(ApiServer.Req r) {
		int uid = ApiServer.toInt(r.pathParams.get("uid"), -1);
		String part = r.pathParams.get("part").replaceFirst("\\.html$", "");
		Map<String, String> a = store().solutions.get(uid);
		if (a == null) {
			return new ApiServer.Resp(404, "text/plain; charset=utf-8", "no solution".getBytes(StandardCharsets.UTF_8));
		}
		Plan p = new Plan(a);
		StringBuilder b = new StringBuilder();
		String title;
		if ("diet".equals(part)) {
			title = "饮食方案";
			b.append("<p>每日建议摄入 ").append(kcal(p.intake)).append("</p>")
					.append("<p>早餐 ").append(kcal(p.intake * 0.3)).append("</p>")
					.append("<p>午餐 ").append(kcal(p.intake * 0.4)).append("</p>")
					.append("<p>晚餐 ").append(kcal(p.intake * 0.2)).append("</p>")
					.append("<p>加餐 ").append(kcal(p.intake * 0.1)).append("</p>");
		} else if ("sport".equals(part)) {
			title = "运动方案";
			b.append("<p>每天").append(p.sportName).append(' ').append(p.sportMinutes).append("分钟，消耗 ")
					.append(kcal(p.sport)).append("</p>");
		} else if ("condition".equals(part)) {
			title = "调理方案";
			int sign = ApiServer.toInt(a.get("bodyFeature"), 6);
			if (sign >= 1 && sign <= 5) {
				b.append("<p>").append(SIGNS[sign]).append("</p><p>").append(SIGN_ADVICE[sign]).append("</p>");
			} else {
				b.append("<p>以上表现都不存在，无需调理</p>");
			}
		} else {
			title = "我的减肥方案";
			intact(b, p, IDENTITIES[Math.max(0, Math.min(5, ApiServer.toInt(a.get("identity"), 0)))])
					.append("<p>肥胖类型 ").append(FAT_TYPES[Math.max(0, Math.min(4, ApiServer.toInt(a.get("obesityType"), 0)))])
					.append("，想瘦部位 ").append(names(a.get("losePostion"), POSITIONS)).append("</p>");
		}
		return html(title, b);
	}

	/** The whole plan's figures, for someone of group: BMI, healthy weight, the way to the target, needs, intake. */
	static StringBuilder intact(StringBuilder b, Plan p, String group) {
		double m2 = p.height / 100 * p.height / 100;
		return b.append("<p>").append(group)
				.append(' ').append(p.woman ? "女" : "男").append(' ').append(p.age).append("岁 ")
				.append(f1(p.height)).append("cm</p>")
				.append("<p>BMI ").append(f1(p.bmi)).append("（").append(p.band()).append("）</p>")
				.append("<p>健康体重 ").append(f1(18 * m2)).append(" ~ ").append(f1(24 * m2)).append("kg，标准体重 ")
				.append(f1(21 * m2)).append("kg</p>")
				.append("<p>").append(f1(p.weight)).append("kg → ").append(f1(p.target)).append("kg，")
				.append(p.weeks).append("周，每周减 ").append(f1((p.weight - p.target) / p.weeks)).append("kg</p>")
				.append("<p>基础代谢 ").append(kcal(p.basal)).append("，每日消耗 ").append(kcal(p.need)).append("</p>")
				.append("<p>每日热量缺口 ").append(kcal(p.deficit)).append("（").append(p.grade()).append("）</p>")
				.append("<p>每日建议摄入 ").append(kcal(p.intake)).append("</p>");
	}

	static ApiServer.Resp html(String title, CharSequence body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		return new ApiServer.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The fields sent (the query holds only the non-empty ones) replace the logged-in user's earlier ones. */
	static Object saveUserInfo(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		store().userInfos.computeIfAbsent(u.uid, k -> new LinkedHashMap<String, String>()).putAll(r.query);
		return Json.obj();
	}

	/** The plan page of the saved answers, mapped onto Plan's (period and intensity take its defaults). */
	static Object getUserInfo(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		Map<String, String> s = store().userInfos.get(u.uid);
		if (s == null) {
			return html("我的减肥计划", "<p>你还没有制定减肥计划</p>");
		}
		Map<String, String> a = new LinkedHashMap<String, String>(s);
		a.put("gender", "男".equals(s.get("gender")) ? "1" : "0");
		a.put("weight", s.get("todayweight"));
		a.put("targetWeight", s.get("targetweight"));
		return html("我的减肥计划", intact(new StringBuilder(), new Plan(a), s.getOrDefault("object", ""))
				.append("<p>饮食习惯 ").append(s.getOrDefault("food", "")).append("，想瘦部位 ")
				.append(names(s.getOrDefault("part", "").replace('|', ','), POSITIONS)).append("</p>"));
	}
}
