/*
 * Caches lists of TrendsModel rows in the local "trends" table, giving each list its own slot
 * keyed by a type code and an owner id. A single shared instance sends every call through the
 * DBManager it took at construction. Each insert method clears the slot for its type and id, then
 * writes one row per model, stamping the uid and type columns. Each get method queries the same
 * pair and rebuilds models from the cursor. A get only returns what an insert with the same type
 * constant wrote earlier; the team slots keep the team id in the uid column.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.trends.TrendsModel;

import java.util.ArrayList;

/** 
 * 类描述:动态列表的数据库操作
 */
public class TrendsDBManager {
	/**
	 * Lazily filled by getInstance on its first call and never reset here, so every caller shares
	 * one object and one DBManager.
	 */
	private static TrendsDBManager instance = null;
	/**
	 * Set once in the constructor from DBManager.getInstance(); every delete, insert and query
	 * below goes through it against the "trends" table.
	 */
	private DBManager manager = null;

	/**
	 * Each TYPE_ constant is the value written to the "type" column. Together with the uid column
	 * it names one cached list. The shown constants use each value from 0 to 29 exactly once, so
	 * no two lists share a slot; a new constant needs an unused value, or two lists would
	 * overwrite each other.
	 */
	private final static int TYPE_MAIN_PAGE_ALL = 0;

	/**
	 * Category slots for the main page, codes 4 to 8; code 0 above holds the unfiltered main page
	 * list.
	 */
	private final static int TYPE_MAIN_PAGE_SPORTS = 4;
	private final static int TYPE_MAIN_PAGE_FOOD = 5;
	private final static int TYPE_MAIN_PAGE_KNOW = 6;
	private final static int TYPE_MAIN_PAGE_WEIGHT = 7;
	private final static int TYPE_MAIN_PAGE_BODY = 8;

	/**
	 * Category slots for the user's own page, codes 9 to 13; the unfiltered own list uses
	 * TYPE_MYSELFT (2).
	 */
	private final static int TYPE_MY_PAGE_SPORTS = 9;
	private final static int TYPE_MY_PAGE_FOOD = 10;
	private final static int TYPE_MY_PAGE_KNOW = 11;
	private final static int TYPE_MY_PAGE_WEIGHT = 12;
	private final static int TYPE_MY_PAGE_BODY = 13;

	/**
	 * The unfiltered collection list is code 1; its five category variants follow as 14 to 18.
	 */
	private final static int TYPE_MY_COLL = 1;
	private final static int TYPE_MY_COLL_SPORTS = 14;
	private final static int TYPE_MY_COLL_FOOD = 15;
	private final static int TYPE_MY_COLL_KNOW = 16;
	private final static int TYPE_MY_COLL_WEIGHT = 17;
	private final static int TYPE_MY_COLL_BODY = 18;

	/**
	 * Unfiltered own list (2) and unfiltered friend list (3); their category variants sit at 9–13
	 * and 19–23.
	 */
	private final static int TYPE_MYSELFT = 2;
	private final static int TYPE_MYFRIEND = 3;

	/**
	 * Category slots for the friend list, codes 19 to 23.
	 */
	private final static int TYPE_MYFRIEND_SPORTS = 19;
	private final static int TYPE_MYFRIEND_FOOD = 20;
	private final static int TYPE_MYFRIEND_KNOW = 21;
	private final static int TYPE_MYFRIEND_WEIGHT = 22;
	private final static int TYPE_MYFRIEND_BODY = 23;

	/**
	 * Team slots, codes 24 to 29. The team methods pass a team id where the others pass a user id,
	 * and it lands in the same uid column.
	 */
	private final static int TYPE_TEAM_SPORTS = 24;
	private final static int TYPE_TEAM_FOOD = 25;
	private final static int TYPE_TEAM_KNOW = 26;
	private final static int TYPE_TEAM_WEIGHT = 27;
	private final static int TYPE_TEAM_BODY = 28;
	private final static int TYPE_TEAM_ALL = 29;

	/**
	 * Private, so getInstance is the only way to build the object; the DBManager is fetched once
	 * here rather than on each call.
	 */
	private TrendsDBManager() {
		manager = DBManager.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TrendsDBManager getInstance() {
		if (instance == null) {
			instance = new TrendsDBManager();
		}
		return instance;
	}

	/**
	 * Replaces the cached unfiltered main page list for uid. For uid 1001 and three models, it
	 * deletes every row with type "0" and uid "1001", then inserts three rows with type 0. It
	 * returns true once the loop ends, whatever the inserts did.
	 */
	public boolean insertMainPageTrendsALL(int uid, ArrayList<TrendsModel> models) {
		// Deleting first makes each save a replacement. Without it, saving the same page twice
		// would leave both copies, and the getter would return duplicates. An empty list therefore
		// clears the slot and inserts nothing.
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_ALL);
		for (TrendsModel model : models) {
			// The row starts from the model's own column values. The two puts below then set uid
			// and type, and ContentValues.put replaces any value the model already held under
			// those keys. A null models list would throw here, after the delete has already
			// emptied the slot.
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_ALL);
			// The delete and each insert are separate calls on the manager. If one fails partway,
			// the slot keeps only the rows inserted before it. The insert result is not checked.
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads back what insertMainPageTrendsALL stored for uid. It returns an empty list, never
	 * null, when nothing matches or the query gives no cursor.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsALL(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		// The ints become strings for the placeholder arguments. Type 0 and uid 1001 become {"0",
		// "1001"}, matched in order against "type = ? and uid = ?".
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_ALL + "", uid + "" });
		// A null cursor skips reading and closing, and the empty list is returned.
		if (cs != null) {
			while (cs.moveToNext()) {
				// The try sits inside the loop, so a row that TrendsModel.getInstance cannot turn
				// into a model is printed and skipped. The rows after it are still read.
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs only after the loop has walked every row; it releases the cursor before the
			// list is returned.
			cs.close();
		}
		return tms;
	}

	/**
	 * Same delete-then-insert replacement as insertMainPageTrendsALL, for the main page code 4
	 * slot.
	 */
	public boolean insertMainPageTrendsSports(int uid, ArrayList<TrendsModel> models) {
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_SPORTS);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_SPORTS);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 4 slot written by insertMainPageTrendsSports, with the same null-cursor and
	 * skip-bad-row handling.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsSports(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_SPORTS + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the main page code 5 slot for uid.
	 */
	public boolean insertMainPageTrendsFood(int uid, ArrayList<TrendsModel> models) {
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_FOOD);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_FOOD);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 5 slot; it is empty until insertMainPageTrendsFood has run for the same uid.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsFood(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_FOOD + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the main page code 8 slot. The methods here do not appear in constant order, so
	 * match each by its constant.
	 */
	public boolean insertMainPageTrendsBody(int uid, ArrayList<TrendsModel> models) {
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_BODY);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_BODY);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 8 slot filled by insertMainPageTrendsBody.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsBody(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_BODY + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the main page code 6 slot for uid.
	 */
	public boolean insertMainPageTrendsKnow(int uid, ArrayList<TrendsModel> models) {
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_KNOW);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_KNOW);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 6 slot filled by insertMainPageTrendsKnow.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsKnow(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_KNOW + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the main page code 7 slot for uid.
	 */
	public boolean insertMainPageTrendsWeight(int uid, ArrayList<TrendsModel> models) {
		deleteMainPageTrends(uid, TYPE_MAIN_PAGE_WEIGHT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MAIN_PAGE_WEIGHT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 7 slot filled by insertMainPageTrendsWeight.
	 */
	public ArrayList<TrendsModel> getMainPageTrendsWeight(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MAIN_PAGE_WEIGHT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Deletes rows matching any type code passed in, not only main page codes. It returns true
	 * whether or not rows matched, so callers cannot learn the count from it.
	 */
	public boolean deleteMainPageTrends(int uid, int type) {
		manager.delete("trends", "type = ? and uid=?", new String[] { type + "", uid + "" });
		return true;
	}

	/**
	 * Replaces the unfiltered own-list slot, code 2; getMySelftTrends further down reads it back.
	 */
	public boolean insertMySelftTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MYSELFT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYSELFT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Replaces the own-page code 9 slot through deleteMySelftTrends, whose delete matches on the
	 * type and uid pair like the main page one.
	 */
	public boolean insertMySelftSportsTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MY_PAGE_SPORTS);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_PAGE_SPORTS);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 9 slot filled by insertMySelftSportsTrends.
	 */
	public ArrayList<TrendsModel> getMySelftSportsTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_PAGE_SPORTS + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the own-page code 11 slot.
	 */
	public boolean insertMySelftKnowTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MY_PAGE_KNOW);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_PAGE_KNOW);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 11 slot filled by insertMySelftKnowTrends.
	 */
	public ArrayList<TrendsModel> getMySelftKnowTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_PAGE_KNOW + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the own-page code 13 slot.
	 */
	public boolean insertMySelftBodyTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MY_PAGE_BODY);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_PAGE_BODY);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 13 slot filled by insertMySelftBodyTrends.
	 */
	public ArrayList<TrendsModel> getMySelftBodyTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_PAGE_BODY + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the own-page code 10 slot.
	 */
	public boolean insertMySelftFoodTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MY_PAGE_FOOD);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_PAGE_FOOD);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 10 slot filled by insertMySelftFoodTrends.
	 */
	public ArrayList<TrendsModel> getMySelftFoodTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_PAGE_FOOD + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the own-page code 12 slot.
	 */
	public boolean insertMySelftWeightTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMySelftTrends(uid, TYPE_MY_PAGE_WEIGHT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_PAGE_WEIGHT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 12 slot filled by insertMySelftWeightTrends.
	 */
	public ArrayList<TrendsModel> getMySelftWeightTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_PAGE_WEIGHT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the unfiltered friend slot, code 3, keyed by the uid passed in.
	 */
	public boolean insertMyFriendTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 3 slot. Unlike most getters its name has no "My" prefix, but it pairs with
	 * insertMyFriendTrends.
	 */
	public ArrayList<TrendsModel> getFriendTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] { TYPE_MYFRIEND
				+ "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the friend code 19 slot.
	 */
	public boolean insertMyFriendTrendsSports(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND_SPORTS);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND_SPORTS);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 19 slot filled by insertMyFriendTrendsSports.
	 */
	public ArrayList<TrendsModel> getFriendTrendsSports(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYFRIEND_SPORTS + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the friend code 23 slot.
	 */
	public boolean insertMyFriendTrendsBody(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND_BODY);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND_BODY);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 23 slot filled by insertMyFriendTrendsBody.
	 */
	public ArrayList<TrendsModel> getFriendTrendsBody(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYFRIEND_BODY + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the friend code 20 slot.
	 */
	public boolean insertMyFriendTrendsFood(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND_FOOD);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND_FOOD);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 20 slot filled by insertMyFriendTrendsFood.
	 */
	public ArrayList<TrendsModel> getFriendTrendsFood(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYFRIEND_FOOD + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the friend code 21 slot.
	 */
	public boolean insertMyFriendTrendsKnow(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND_KNOW);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND_KNOW);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 21 slot filled by insertMyFriendTrendsKnow.
	 */
	public ArrayList<TrendsModel> getFriendTrendsKnow(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYFRIEND_KNOW + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the friend code 22 slot.
	 */
	public boolean insertMyFriendTrendsWeight(int uid, ArrayList<TrendsModel> models) {
		deleteMyFriendTrends(uid, TYPE_MYFRIEND_WEIGHT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MYFRIEND_WEIGHT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 22 slot filled by insertMyFriendTrendsWeight.
	 */
	public ArrayList<TrendsModel> getFriendTrendsWeight(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYFRIEND_WEIGHT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Reads the code 2 slot written by insertMySelftTrends; a uid with no saved rows gives an
	 * empty list.
	 */
	public ArrayList<TrendsModel> getMySelftTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MYSELFT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Runs the same delete as deleteMainPageTrends; the type argument alone decides which slot is
	 * cleared.
	 */
	public boolean deleteMySelftTrends(int uid, int type) {
		manager.delete("trends", "type = ? and uid=?", new String[] { type + "", uid + "" });
		return true;
	}

	/**
	 * Also the same type-and-uid delete; the friend insert methods call it with codes 3 and 19 to
	 * 23.
	 */
	public boolean deleteMyFriendTrends(int uid, int type) {
		manager.delete("trends", "type = ? and uid=?", new String[] { type + "", uid + "" });
		return true;
	}

	/**
	 * Replaces the unfiltered collection slot, code 1, for uid.
	 */
	public boolean insertMyCollTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 1 slot filled by insertMyCollTrends.
	 */
	public ArrayList<TrendsModel> getMyCollTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the collection code 17 slot.
	 */
	public boolean insertMyCollWeightTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL_WEIGHT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL_WEIGHT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 17 slot filled by insertMyCollWeightTrends.
	 */
	public ArrayList<TrendsModel> getMyCollWeightTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL_WEIGHT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the collection code 15 slot.
	 */
	public boolean insertMyCollFoodTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL_FOOD);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL_FOOD);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 15 slot filled by insertMyCollFoodTrends.
	 */
	public ArrayList<TrendsModel> getMyCollFoodTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL_FOOD + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the collection code 18 slot.
	 */
	public boolean insertMyCollBodyTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL_BODY);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL_BODY);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 18 slot filled by insertMyCollBodyTrends.
	 */
	public ArrayList<TrendsModel> getMyCollBodyTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL_BODY + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the collection code 16 slot.
	 */
	public boolean insertMyCollKnowTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL_KNOW);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL_KNOW);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 16 slot filled by insertMyCollKnowTrends.
	 */
	public ArrayList<TrendsModel> getMyCollKnowTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL_KNOW + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the collection code 14 slot.
	 */
	public boolean insertMyCollSportsTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_MY_COLL_SPORTS);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_MY_COLL_SPORTS);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 14 slot filled by insertMyCollSportsTrends.
	 */
	public ArrayList<TrendsModel> getMyCollSportsTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_MY_COLL_SPORTS + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Clears whichever slot its type names; the team insert methods below call it with team codes
	 * as well as collection codes.
	 */
	public boolean deleteMyCollTrends(int uid, int type) {
		manager.delete("trends", "type = ? and uid=?", new String[] { type + "", uid + "" });
		return true;
	}

	/**
	 * Runs six deletes, one per team code from 24 to 29, with teamId in the uid position. For team
	 * 42 it removes rows with uid "42" and types "24" through "29", and leaves that id's rows
	 * under other codes untouched.
	 */
	public boolean deleteAllTeamTrends(int teamId) {
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_SPORTS + "", teamId + "" });
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_ALL + "", teamId + "" });
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_BODY + "", teamId + "" });
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_FOOD + "", teamId + "" });
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_KNOW + "", teamId + "" });
		manager.delete("trends", "type = ? and uid=?", new String[] { TYPE_TEAM_WEIGHT + "", teamId + "" });
		return true;
	}

	/**
	 * Despite the helper's name, the deleteMyCollTrends call receives TYPE_TEAM_KNOW. It clears
	 * the team code 26 slot for this id, not any collection rows, before the new rows go in.
	 */
	public boolean insertTeamKnowTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_KNOW);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_KNOW);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 26 slot; the id passed must be the same one given to insertTeamKnowTrends.
	 */
	public ArrayList<TrendsModel> getTeamKnowTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_KNOW + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the unfiltered team slot, code 29, clearing it through the same shared delete
	 * first.
	 */
	public boolean insertTeamAllTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_ALL);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_ALL);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 29 slot filled by insertTeamAllTrends.
	 */
	public ArrayList<TrendsModel> getTeamAllTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_ALL + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the team code 27 slot.
	 */
	public boolean insertTeamWeightTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_WEIGHT);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_WEIGHT);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 27 slot filled by insertTeamWeightTrends.
	 */
	public ArrayList<TrendsModel> getTeamWeightTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_WEIGHT + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the team code 28 slot.
	 */
	public boolean insertTeamBodyTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_BODY);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_BODY);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 28 slot filled by insertTeamBodyTrends.
	 */
	public ArrayList<TrendsModel> getTeamBodyTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_BODY + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the team code 24 slot.
	 */
	public boolean insertTeamSportsTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_SPORTS);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_SPORTS);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 24 slot filled by insertTeamSportsTrends.
	 */
	public ArrayList<TrendsModel> getTeamSportsTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_SPORTS + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}

	/**
	 * Replaces the team code 25 slot. deleteAllTeamTrends also clears this slot along with the
	 * other five team codes.
	 */
	public boolean insertTeamFoodTrends(int uid, ArrayList<TrendsModel> models) {
		deleteMyCollTrends(uid, TYPE_TEAM_FOOD);
		for (TrendsModel model : models) {
			ContentValues values = model.getCV();
			values.put("uid", uid);
			values.put("type", TYPE_TEAM_FOOD);
			manager.insert("trends", null, values);
		}
		return true;
	}

	/**
	 * Reads the code 25 slot; it returns an empty list after deleteAllTeamTrends has run for the
	 * same id.
	 */
	public ArrayList<TrendsModel> getTeamFoodTrends(int uid) {
		ArrayList<TrendsModel> tms = new ArrayList<TrendsModel>();
		Cursor cs = manager.queryBySeletion("trends", "type = ? and uid = ?", new String[] {
				TYPE_TEAM_FOOD + "", uid + "" });
		if (cs != null) {
			while (cs.moveToNext()) {
				try {
					TrendsModel tm = TrendsModel.getInstance(cs);
					tms.add(tm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cs.close();
		}
		return tms;
	}
}
