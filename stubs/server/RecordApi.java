/*
 * Part of stubs/server, the small stand-in for the app's API server (see ApiServer.java).
 * Recording weight, food and sport, answered from the Store (its weights and diets feed
 * AccountApi.home; a weight record is also a post of the feed):
 *   3.0/health/recordNow.do, 3.0/health/updateInfo.do, api/user/{uid}/{month}/weight,
 *   api/static/report/fitapp-weight.html, api/static/cookbook/article.html, api/task/record,
 *   api/food|sport/search, by-category, detail, favorite, favorite/cancel, favorite/record,
 *   api/food/diet-record, api/food/diet-record/delete, api/sport/record, api/sport/record/delete,
 *   api/food/diet-sport, api/food/month/diet-sport.
 * Shapes follow what the client parses: model/data/WeightData, ui3/foodcaloriesquery/FoodsEntity,
 * SportsEntity and RecordEnergyActivity.getDailyEnergy. The food and sport catalogues are the
 * server's own data (the app sends none).
 */

package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class RecordApi {

	private RecordApi() {
	}

	/** Items a page of search or category answers holds. */
	static final int PAGE = 20;

	/** Meal names of diet-sport by the client's mealTime codes 1..5. */
	static final String[] MEALS = { null, "breakfast", "lunch", "dinner", "amPlusMeal", "pmPlusMeal" };

	/** A food (per 100 g; fat, carbohydrate, protein in g, then MORE) or a sport (per 60 minutes; no nutrients) of a catalogue. */
	static final class Item {
		final int id;
		final int category;
		final String name;
		final int calorie;
		final String fat;
		final String carbohydrate;
		final String protein;
		final String[] more;

		Item(int id, int category, String name, int calorie, String fat, String carbohydrate, String protein, String... more) {
			this.id = id;
			this.category = category;
			this.name = name;
			this.calorie = calorie;
			this.fat = fat;
			this.carbohydrate = carbohydrate;
			this.protein = protein;
			this.more = more.length == 0 ? null : more[0].split(" ");
		}
	}

	/** FoodsEntity.getFood's keys of a food's other values, in R.array.foods_calorie_Component's order and units. */
	static final String[] MORE = "dietaryFiber riboflavin niacin se thiamine phosphorus va vc ve cholesterol carotene ca na k fe cu zn mn mg"
			.split(" ");

	/**
	 * The food catalogue the server holds (the app sends none): a few common foods, one or two in each
	 * category id the client's FoodCaloriesQueryActivity lists; kcal, fat, carbohydrate, protein, then MORE per 100 g
	 * (China Food Composition Table; the two dishes worked out from their ingredients, 汉堡包 from USDA's plain one).
	 */
	static final List<Item> FOODS = Collections.unmodifiableList(java.util.Arrays.asList(
			new Item(1, 1, "米饭", 116, "0.3", "25.9", "2.6", "0.3 0.03 1.9 0.4 0.02 62 0 0 0 0 0 7 2.5 30 1.3 0.06 0.92 0.58 15"),
			new Item(2, 1, "馒头", 223, "1.1", "47.0", "7.0", "1.3 0.05 0 8.45 0.04 107 0 0 0.65 0 0 38 165.1 138 1.8 0.1 0.71 0.78 30"),
			new Item(3, 2, "黄瓜", 15, "0.2", "2.9", "0.8", "0.5 0.03 0.2 0.38 0.02 24 15 9 0.49 0 90 24 4.9 102 0.5 0.05 0.18 0.06 15"),
			new Item(4, 2, "西红柿", 19, "0.2", "4.0", "0.9", "0.5 0.03 0.6 0.15 0.03 23 92 19 0.57 0 550 10 5 163 0.4 0.06 0.13 0.08 9"),
			new Item(5, 3, "鸡蛋", 144, "8.8", "2.8", "13.3", "0 0.27 0.2 14.34 0.11 130 234 0 1.84 585 0 56 131.5 154 2 0.15 1.1 0.04 10"),
			new Item(6, 3, "牛奶", 54, "3.2", "3.4", "3.0", "0 0.14 0.1 1.94 0.03 73 24 1 0.21 15 0 104 37.2 109 0.3 0.02 0.42 0.03 11"),
			new Item(7, 4, "鸡胸肉", 133, "5.0", "2.5", "19.4", "0 0.13 10.8 10.5 0.07 214 16 0 0.22 82 0 3 34.4 338 0.6 0.06 0.51 0.01 28"),
			new Item(8, 5, "苹果", 52, "0.2", "13.5", "0.2", "1.2 0.02 0.2 0.12 0.06 12 3 4 2.12 0 20 4 1.6 119 0.6 0.06 0.19 0.03 4"),
			new Item(9, 5, "香蕉", 91, "0.2", "22.0", "1.4", "1.2 0.04 0.7 0.87 0.02 28 10 8 0.24 0 60 7 0.8 256 0.4 0.14 0.18 0.65 43"),
			new Item(10, 6, "西红柿炒鸡蛋", 86, "6.0", "3.0", "5.0", "0.3 0.12 0.4 5.4 0.06 62 142 11 3.8 216 330 27 170 155 1 0.09 0.49 0.06 9"),
			new Item(11, 7, "紫菜蛋花汤", 18, "0.8", "1.5", "1.3", "0.2 0.03 0.1 1.2 0.01 14 21 0 0.3 47 14 7 215 30 0.7 0.03 0.11 0.05 2"),
			new Item(12, 8, "花生", 563, "44.3", "21.7", "24.8", "5.5 0.13 17.9 3.94 0.72 324 5 2 18.09 0 30 39 3.6 587 2.1 0.95 2.5 1.25 178"),
			new Item(13, 9, "面包", 313, "5.1", "58.6", "8.3", "0.5 0.06 1.7 3.15 0.03 107 0 0 1.66 0 0 49 230.4 88 2 0.27 0.75 0.37 31"),
			new Item(14, 10, "可乐", 43, "0", "10.8", "0.1", "0 0 0 0 0 13 0 0 0 0 0 3 4 1 0 0 0 0 1"),
			new Item(15, 11, "橄榄油", 899, "99.9", "0", "0", "0 0 0 0 0 0 0 0 3.92 0 0 0 0 0 0.4 0 0 0 0"),
			new Item(16, 12, "酱油", 63, "0.1", "10.1", "5.6", "0.2 0.13 1.7 1.39 0.05 204 0 0 0 0 0 66 5757 337 8.6 0.06 1.17 1.11 156"),
			new Item(17, 13, "枸杞", 258, "1.5", "64.1", "13.9", "16.9 0.46 4 13.25 0.35 209 1625 48 1.86 0 9750 60 252.1 434 5.4 0.98 1.48 0.87 96"),
			new Item(18, 14, "汉堡包", 254, "11.0", "27.0", "12.0", "1.1 0.22 4 16 0.28 112 0 0 0.4 35 0 56 412 193 2.4 0.09 2 0.2 19")));

	/**
	 * The sport catalogue: one or two in each category id SportsQueryActivity lists; kcal a person of
	 * 60 kg uses in 60 minutes.
	 */
	static final List<Item> SPORTS = Collections.unmodifiableList(java.util.Arrays.asList(
			new Item(1, 1, "散步", 180, null, null, null),
			new Item(2, 1, "快走", 258, null, null, null),
			new Item(3, 2, "慢跑", 420, null, null, null),
			new Item(4, 3, "健身操", 330, null, null, null),
			new Item(5, 4, "骑自行车", 360, null, null, null),
			new Item(6, 5, "羽毛球", 330, null, null, null),
			new Item(7, 5, "篮球", 390, null, null, null),
			new Item(8, 6, "椭圆机", 300, null, null, null),
			new Item(9, 7, "瑜伽", 150, null, null, null),
			new Item(10, 8, "游泳", 360, null, null, null),
			new Item(11, 9, "跳绳", 600, null, null, null),
			new Item(12, 10, "拖地", 210, null, null, null),
			new Item(13, 11, "站立办公", 138, null, null, null),
			new Item(14, 12, "逛街", 150, null, null, null),
			new Item(15, 13, "遛狗", 180, null, null, null),
			new Item(16, 14, "弹钢琴", 150, null, null, null),
			new Item(17, 15, "浇花", 150, null, null, null)));

	static void register() {
		ApiServer.route("3.0/health/recordNow.do", RecordApi::recordNow);
		ApiServer.route("3.0/health/updateInfo.do", RecordApi::updateInfo);
		ApiServer.route("api/user/{uid}/{month}/weight", RecordApi::weightData);
		ApiServer.route("api/static/report/fitapp-weight.html", RecordApi::weightGraph);
		ApiServer.route("api/static/cookbook/article.html", RecordApi::cookbook);
		ApiServer.route("api/task/record", RecordApi::taskRecord);
		for (Kind k : new Kind[] { FOOD, SPORT }) {
			ApiServer.route("api/" + k.key + "/search", r -> search(r, k));
			ApiServer.route("api/" + k.key + "/by-category", r -> byCategory(r, k));
			ApiServer.route("api/" + k.key + "/detail", r -> detail(r, k));
			ApiServer.route("api/" + k.key + "/favorite", r -> favorite(r, k));
			ApiServer.route("api/" + k.key + "/favorite/cancel", r -> favoriteCancel(r, k));
			ApiServer.route("api/" + k.key + "/favorite/record", r -> favoriteList(r, k));
		}
		ApiServer.route("api/food/diet-record", RecordApi::dietRecord);
		ApiServer.route("api/food/diet-record/delete", RecordApi::dietRecordDelete);
		ApiServer.route("api/sport/record", RecordApi::sportRecord);
		ApiServer.route("api/sport/record/delete", RecordApi::sportRecordDelete);
		ApiServer.route("api/food/diet-sport", RecordApi::dietSport);
		ApiServer.route("api/food/month/diet-sport", RecordApi::monthDietSport);
	}

	private static Store store() {
		return ApiServer.store;
	}

	/** The user the parameter names; without it, the one the uid/token headers name (as ProtocolWeightRecord sends). */
	private static Store.User userOf(ApiServer.Req r, String name) {
		return r.has(name) ? store().users.get(r.intParam(name, -1)) : r.user();
	}

	private static Map<String, Object> noUser() {
		return ApiServer.fail(144, "用户不存在");
	}

	private static double round1(double d) {
		return Math.round(d * 10) / 10.0;
	}

	// ---------------------------------------------------------------- weight

	/**
	 * uid (else the headers'), weight (kg), content, filedata (a photo; multipart or form): today's weight of that
	 * user, also a post of the feed of type 15 (更新体重, as model/adapter/dynamic/DynamicAdapter shows it).
	 */
	static Object recordNow(ApiServer.Req r) {
		Store s = store();
		Store.User u = userOf(r, "uid");
		if (u == null) {
			return ApiServer.err(144, "用户不存在");
		}
		double w = ApiServer.toDouble(r.param("weight"), 0);
		s.weights.add(new Store.Record(u.uid, Store.today(), w));
		List<String> img = new ArrayList<String>();
		ApiServer.Part photo = r.files.get("filedata");
		if (photo != null) {
			img.add(ApiServer.saveFile(photo.filename, photo.data));
		}
		String content = r.param("content");
		s.posts.add(Json.obj("id", s.nextPostId++, "uid", u.uid, "content", content == null ? "" : content, "ctime",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "ptype", 15,
				"imgurl", img, "tagId", 0, "weight", w));
		ApiServer.log("uid " + u.uid + " weighs " + w + " kg");
		return Json.obj();
	}

	/**
	 * What a weight post's row shows of its author u: the weight (the one post p recorded, else the latest), age,
	 * height and loseWeight (the initial weight less that weight, 0 without both).
	 */
	static Map<String, Object> body(Store.User u, Map<String, Object> p) {
		Object recorded = p.get("weight");
		double w = recorded instanceof Number ? ((Number) recorded).doubleValue() : store().nowWeight(u.uid);
		return Json.obj("weight", String.valueOf(round1(w)), "age", Store.age(u.profile.get("birthday")), "height",
				ApiServer.toInt(u.profile.get("height"), 0), "loseWeight",
				String.valueOf(u.initWeight > 0 && w > 0 ? round1(u.initWeight - w) : 0));
	}

	/** initweight, targetweight, height (each only when not 0) of the logged-in user. */
	static Object updateInfo(ApiServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			return ApiServer.err(202, "登录信息已失效，请重新登录");
		}
		if (r.has("initweight")) {
			u.initWeight = (float) ApiServer.toDouble(r.param("initweight"), 0);
		}
		if (r.has("targetweight")) {
			u.targetWeight = (float) ApiServer.toDouble(r.param("targetweight"), 0);
		}
		if (r.has("height")) {
			u.profile.put("height", r.param("height"));
		}
		return Json.obj();
	}

	/** The weights uid recorded up to the end of month (yyyyMM), last one of each day, by date. */
	private static TreeMap<String, Double> weightsBy(int uid, String month) {
		TreeMap<String, Double> m = new TreeMap<String, Double>();
		for (Store.Record rec : store().weights) {
			if (rec.uid == uid && (month == null || rec.date.replace("-", "").substring(0, 6).compareTo(month) <= 0)) {
				m.put(rec.date, rec.value);
			}
		}
		return m;
	}

	/** The weight goal as of month: initWeight, targetWeight, loseWeight (init - latest), tempo (% of the way). */
	static Object weightData(ApiServer.Req r) {
		Store.User u = userOf(r, "uid");
		if (u == null) {
			return noUser();
		}
		TreeMap<String, Double> w = weightsBy(u.uid, r.param("month"));
		double lose = 0;
		double tempo = 0;
		if (u.initWeight > 0 && !w.isEmpty()) {
			lose = round1(u.initWeight - w.lastEntry().getValue());
			if (u.targetWeight > 0 && u.initWeight > u.targetWeight) {
				tempo = Math.max(0, Math.round(lose / (u.initWeight - u.targetWeight) * 100));
			}
		}
		return ApiServer.ok(Json.obj("initWeight", u.initWeight, "targetWeight", u.targetWeight, "loseWeight", lose,
				"tempo", tempo));
	}

	/** ?userId=: the page RecordWeightNewActivity shows, the curve of the user's recorded weights. */
	static Object weightGraph(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		StringBuilder rows = new StringBuilder();
		StringBuilder points = new StringBuilder();
		if (u != null) {
			TreeMap<String, Double> w = weightsBy(u.uid, null);
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (double v : w.values()) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			int i = 0;
			for (Map.Entry<String, Double> e : w.entrySet()) {
				int x = w.size() == 1 ? 150 : 10 + i++ * 280 / (w.size() - 1);
				int y = max == min ? 60 : (int) (110 - (e.getValue() - min) * 100 / (max - min));
				points.append(x).append(',').append(y).append(' ');
				rows.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()).append(" kg</td></tr>");
			}
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>体重曲线</title></head><body>"
				+ "<svg width=\"300\" height=\"120\"><polyline fill=\"none\" stroke=\"#f06292\" stroke-width=\"2\" points=\""
				+ points.toString().trim() + "\"/></svg><table>" + rows + "</table></body></html>";
		return new ApiServer.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The page RecipeRecommendActivity shows: the day's recipe, three meals of foods from the catalogue
	 * (by category and grams, one food of each category in turn by the day of the year) with their energy.
	 */
	static Object cookbook(ApiServer.Req r) {
		int day = java.time.LocalDate.now().getDayOfYear();
		String[] meals = { "早餐", "午餐", "晚餐" };
		int[][] parts = { { 1, 100, 3, 100 }, { 1, 150, 6, 200, 7, 200 }, { 2, 200, 4, 100, 5, 150 } };
		StringBuilder b = new StringBuilder();
		int total = 0;
		for (int m = 0; m < meals.length; m++) {
			b.append("<h4>").append(meals[m]).append("</h4><ul>");
			for (int k = 0; k < parts[m].length; k += 2) {
				List<Item> in = new ArrayList<Item>();
				for (Item f : FOODS) {
					if (f.category == parts[m][k]) {
						in.add(f);
					}
				}
				Item f = in.get(day % in.size());
				int kcal = Math.round(f.calorie * parts[m][k + 1] / 100f);
				total += kcal;
				b.append("<li>").append(f.name).append(' ').append(parts[m][k + 1]).append("克 ").append(kcal).append("千卡</li>");
			}
			b.append("</ul>");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>每日精选食谱</title></head><body>"
				+ "<h3>每日精选食谱</h3>" + b + "<p>合计 " + total + "千卡</p></body></html>";
		return new ApiServer.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** json {userId, taskId}: that task done today (AccountApi.home counts these). */
	static Object taskRecord(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		store().taskRecords.add(new Store.Record(u.uid, Store.today(), r.intParam("taskId", 0)));
		return ApiServer.ok(Json.obj());
	}

	// ---------------------------------------------------------------- food and sport catalogues

	/** Foods or sports: the key of their lists and ids ("foods", "foodId"), unit, catalogue. */
	static final class Kind {
		final String key;
		final String unit;
		final List<Item> items;

		Kind(String key, String unit, List<Item> items) {
			this.key = key;
			this.unit = unit;
			this.items = items;
		}

		Item item(int id) {
			for (Item i : items) {
				if (i.id == id) {
					return i;
				}
			}
			return null;
		}

		Set<Integer> favorites(int uid) {
			return store().favorites.computeIfAbsent(key + ":" + uid, k -> new HashSet<Integer>());
		}

		/** An item as FoodsEntity.getFood / SportsEntity.getSport read it; favorite for uid. */
		Map<String, Object> json(Item f, int uid) {
			Map<String, Object> m = Json.obj("id", f.id, "name", f.name, "calorie", f.calorie, "calorieUnit", unit,
					"img", "http://" + ApiServer.FILE_HOST + "/" + key + "/" + f.id + ".png", "favorite",
					favorites(uid).contains(f.id) ? 1 : 0);
			if (f.fat != null) {
				m.put("fat", f.fat);
				m.put("carbohydrate", f.carbohydrate);
				m.put("protein", f.protein);
				for (int i = 0; i < MORE.length; i++) {
					m.put(MORE[i], f.more[i]);
				}
			}
			return m;
		}

		/** Page index of list as {foods|sports, next}. */
		Object page(List<Item> list, int index, int uid) {
			List<Object> out = new ArrayList<Object>();
			for (int i = index * PAGE; i < list.size() && i < (index + 1) * PAGE; i++) {
				out.add(json(list.get(i), uid));
			}
			return ApiServer.ok(Json.obj(key + "s", out, "next", list.size() > (index + 1) * PAGE ? 1 : 0));
		}
	}

	static final Kind FOOD = new Kind("food", "千卡/100克", FOODS);
	static final Kind SPORT = new Kind("sport", "千卡/60分钟", SPORTS);

	/** json {keyword, index}: items whose name holds keyword, the most recorded first. */
	static Object search(ApiServer.Req r, Kind kind) {
		String keyword = r.has("keyword") ? r.param("keyword").trim() : "";
		final Map<Integer, Integer> times = new java.util.HashMap<Integer, Integer>();
		for (Store.Meal m : kind == FOOD ? store().meals : Collections.<Store.Meal>emptyList()) {
			times.merge(m.foodId, 1, Integer::sum);
		}
		for (Store.Exercise e : kind == SPORT ? store().exercises : Collections.<Store.Exercise>emptyList()) {
			times.merge(e.sportId, 1, Integer::sum);
		}
		List<Item> list = new ArrayList<Item>();
		for (Item f : kind.items) {
			if (f.name.contains(keyword)) {
				list.add(f);
			}
		}
		list.sort((a, b) -> times.getOrDefault(b.id, 0) - times.getOrDefault(a.id, 0));
		return kind.page(list, r.intParam("index", 0), r.intParam("userId", -1));
	}

	/** json {category, index}: the items of that category. */
	static Object byCategory(ApiServer.Req r, Kind kind) {
		List<Item> list = new ArrayList<Item>();
		for (Item f : kind.items) {
			if (f.category == r.intParam("category", -1)) {
				list.add(f);
			}
		}
		return kind.page(list, r.intParam("index", 0), r.intParam("userId", -1));
	}

	/** json {id, userId}: {food|sport}. */
	static Object detail(ApiServer.Req r, Kind kind) {
		Item f = kind.item(r.intParam("id", -1));
		if (f == null) {
			return ApiServer.fail(144, "没有这一项");
		}
		return ApiServer.ok(Json.obj(kind.key, kind.json(f, r.intParam("userId", -1))));
	}

	/** json {foodId|sportId, userId}: collected. */
	static Object favorite(ApiServer.Req r, Kind kind) {
		Store.User u = userOf(r, "userId");
		Item f = kind.item(r.intParam(kind.key + "Id", -1));
		if (u == null || f == null) {
			return ApiServer.fail(144, u == null ? "用户不存在" : "没有这一项");
		}
		kind.favorites(u.uid).add(f.id);
		return ApiServer.ok(Json.obj());
	}

	static Object favoriteCancel(ApiServer.Req r, Kind kind) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		kind.favorites(u.uid).remove(r.intParam(kind.key + "Id", -1));
		return ApiServer.ok(Json.obj());
	}

	/** json {userId}: {foods|sports} the user collected. */
	static Object favoriteList(ApiServer.Req r, Kind kind) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		List<Item> list = new ArrayList<Item>();
		for (Item f : kind.items) {
			if (kind.favorites(u.uid).contains(f.id)) {
				list.add(f);
			}
		}
		return kind.page(list, 0, u.uid);
	}

	// ---------------------------------------------------------------- records

	private static String dateOf(ApiServer.Req r) {
		String date = r.param("recordDate");
		return date == null || date.isEmpty() ? Store.today() : date;
	}

	/** json {userId, foodId, mealTime, weight (g), recordDate}: a meal whose calories count on that date. */
	static Object dietRecord(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		Item f = FOOD.item(r.intParam("foodId", -1));
		if (u == null || f == null) {
			return ApiServer.fail(144, u == null ? "用户不存在" : "没有这一项");
		}
		Store.Meal m = new Store.Meal();
		m.foodId = f.id;
		m.mealTime = r.intParam("mealTime", 0);
		m.weight = r.intParam("weight", 0);
		m.record = new Store.Record(u.uid, dateOf(r), Math.round(f.calorie * m.weight / 100.0));
		store().meals.add(m);
		store().diets.add(m.record);
		ApiServer.log("uid " + u.uid + " ate " + m.weight + " g " + f.name + " (" + (int) m.record.value + " kcal)");
		return ApiServer.ok(Json.obj());
	}

	/** json {userId, foodId, mealTime, weight, recordDate}: that meal taken back. */
	static Object dietRecordDelete(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		for (Store.Meal m : store().meals) {
			if (m.record.uid == u.uid && m.foodId == r.intParam("foodId", -1)
					&& m.mealTime == r.intParam("mealTime", -1) && m.weight == r.intParam("weight", -1)
					&& m.record.date.equals(r.param("recordDate"))) {
				store().meals.remove(m);
				store().diets.remove(m.record);
				return ApiServer.ok(Json.obj());
			}
		}
		return ApiServer.fail(144, "记录不存在");
	}

	/** json {userId, sportId, duration (minutes), recordDate}: a sport whose calories count on that date. */
	static Object sportRecord(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		Item f = SPORT.item(r.intParam("sportId", -1));
		if (u == null || f == null) {
			return ApiServer.fail(144, u == null ? "用户不存在" : "没有这一项");
		}
		Store.Exercise e = new Store.Exercise();
		e.sportId = f.id;
		e.duration = r.intParam("duration", 0);
		e.record = new Store.Record(u.uid, dateOf(r), Math.round(f.calorie * e.duration / 60.0));
		store().exercises.add(e);
		return ApiServer.ok(Json.obj());
	}

	/** json {userId, sportId, duration, recordDate}: that sport taken back. */
	static Object sportRecordDelete(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		for (Store.Exercise e : store().exercises) {
			if (e.record.uid == u.uid && e.sportId == r.intParam("sportId", -1)
					&& e.duration == r.intParam("duration", -1) && e.record.date.equals(r.param("recordDate"))) {
				store().exercises.remove(e);
				return ApiServer.ok(Json.obj());
			}
		}
		return ApiServer.fail(144, "记录不存在");
	}

	/** json {userId, queryDate}: the day's budget (estimateCAL), meals with their foods, sports done. */
	static Object dietSport(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		String date = r.param("queryDate");
		Map<String, Object> diets = Json.obj();
		for (int t = 1; t < MEALS.length; t++) {
			List<Object> foods = new ArrayList<Object>();
			long calorie = 0;
			for (Store.Meal m : store().meals) {
				if (m.mealTime == t && m.record.uid == u.uid && m.record.date.equals(date)) {
					Map<String, Object> f = FOOD.json(FOOD.item(m.foodId), u.uid);
					f.put("weight", m.weight);
					f.put("currCalorie", (long) m.record.value);
					foods.add(f);
					calorie += (long) m.record.value;
				}
			}
			diets.put(MEALS[t], Json.obj("calorie", calorie, "foods", foods));
		}
		List<Object> sports = new ArrayList<Object>();
		for (Store.Exercise e : store().exercises) {
			if (e.record.uid == u.uid && e.record.date.equals(date)) {
				Map<String, Object> f = SPORT.json(SPORT.item(e.sportId), u.uid);
				f.put("duration", e.duration);
				f.put("currCalorie", (long) e.record.value);
				sports.add(f);
			}
		}
		return ApiServer.ok(Json.obj("estimateCAL", u.estimateCal, "diets", diets, "sports",
				Json.obj("sports", sports)));
	}

	/** json {userId, queryDate: yyyy-MM}: the days of that month with a meal or sport recorded, "yyyyMMdd,...". */
	static Object monthDietSport(ApiServer.Req r) {
		Store.User u = userOf(r, "userId");
		if (u == null) {
			return noUser();
		}
		Set<String> days = new java.util.TreeSet<String>(Store.days(store().diets, u.uid));
		for (Store.Exercise e : store().exercises) {
			if (e.record.uid == u.uid) {
				days.add(e.record.date);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String d : days) {
			if (d.startsWith(String.valueOf(r.param("queryDate")))) {
				sb.append(sb.length() == 0 ? "" : ",").append(d.replace("-", ""));
			}
		}
		return ApiServer.ok(sb.toString());
	}
}
