/*
 * Keeps one process-wide handle on the app's SQLite file and routes every table insert, update,
 * delete and query through it. init builds the single instance, whose nested open helper creates
 * or migrates the schema inside its own constructor before the read and write handles are opened.
 * Writes share one lock and reads another. Each operation that throws reopens its handle and tries
 * once more, reporting failure as -1, 0 or a null cursor instead of throwing. The schema version
 * is tracked in a separate preference file, not through the helper's onCreate and onUpgrade.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.util.LogUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;

public class DBManager {

	/**
	 * Table names passed to insert, delete, update and the query methods; each must equal the
	 * table name in the matching CREATE statement of DBOpenHelper, or the call fails and falls
	 * into the retry path.
	 */
	public static final String ATTENTION_TABLE = "attention"; 
	
	public static final String YOKA_VIDEO_TABLE = "yokavideo";
	
	public static final String YOKA_VIDEO_TABLE_METAL = "yokavideometal";
    
    public static final String USERINfO_TABLE = "userinfo";

	public static final String WEIGHT_TABLE = "weight";

	public static final String HABBIT_TABLE = "habbit";

	public static final String TRENDS_TABLE = "trends";
	
	public static final String DOWNLOAD_TABLE = "download";

	public static final String NEWS_TABLE = "news";
	
	public static final String NEWS_COLLETIONS_TABLE = "newscolletions";

	public static final String TWEET_INFO_CACHE_TABLE = "tweetinfocache";

	public static final String GROUP_INFO_TABLE = "groupinfos";
	public static final String GROUP_LIST_INFO_TABLE = "grouplistinfos";
	public static final String GROUP_MEMBER_INFO_TABLE = "groupmemberinfos";
	public static final String GROUP_WEEK_WEIGHT_TABLE = "groupweekweight";
	
	public static final String USER_SURVERY_INFO_RESULT_TABLE = "surveryinforesult";
	
	public static final String UPSET_TABLE = "upset";
	
    public static final String MY_GROUP_INFO_TABLE = "mygroupinfos";
	
	/**
	 * Set once by init and never cleared, so release leaves it in place and later calls still
	 * reach the closed handles.
	 */
	private static DBManager instance = null; 
	
	/**
	 * Only the first call builds the instance; a context passed on any later call is ignored.
	 */
	public static void init(Context context){
		if(instance == null){
			instance = new DBManager(context);
		}
	}
	
	/**
	 * Returns null until init has run, so every class that calls straight through to it depends on
	 * init having come first.
	 */
	public static DBManager getInstance(){
		return instance;
	}
	
	/**
	 * Writes serialize on WRITE_LOCK and reads on READ_LOCK, so within this class two writes never
	 * overlap and two reads never overlap, while a read and a write can run at the same time.
	 */
	private static final Object WRITE_LOCK = new Object();
	private static final Object READ_LOCK = new Object();
	
	
	private SharedPreferences sp = null; 
	private Context context = null;
	
	/**
	 * Both handles come from the same helper; initReadDb and initWriteDb replace them after an
	 * operation throws.
	 */
	private SQLiteDatabase readDb = null; 
	private SQLiteDatabase writeDb = null; 
	private DBOpenHelper helper = null; 
	
	
	/**
	 * Building the helper runs the whole create-or-migrate step in DBOpenHelper's constructor, so
	 * the tables exist before either handle is opened here.
	 */
	private DBManager(Context context){
		helper = new DBOpenHelper(context);
		readDb = helper.getReadableDatabase();
		writeDb = helper.getWritableDatabase();
		sp =  context.getSharedPreferences("aishoudbsp", Context.MODE_PRIVATE);;
		this.context = context;
	}

	/** 消息通知开关（设置里的 message_push_switch，默认开启） */
	public boolean getMsgSetting(){
		return (Boolean) SharedPreferencesUtils.getParam(context, "message_push_switch", true);
	}
	
	/**
	 * Closes both handles and swallows any error. The instance stays registered, so a later call
	 * that throws on a closed handle goes through its reopen-and-retry path.
	 */
	public void release(){
		LogUtils.d("db release");
		try {
			if(readDb != null){
				readDb.close();
			}
		} catch (Exception e) {
		}
		try {
			if(writeDb != null){
				writeDb.close();
			}
		} catch (Exception e) {
		}
		
	}
	
	
	/**
	 * Returns the new row id, or -1 if both the first attempt and the retry after reopening the
	 * write handle failed; the retry's own exception is dropped.
	 */
	public long insert(String table,String nullColumnHack,ContentValues values){
		long id = -1; 
		synchronized(WRITE_LOCK){
			try{
				id = writeDb.insert(table, nullColumnHack, values);
			}catch(Exception e){
				e.printStackTrace();
				// Reopening while WRITE_LOCK is held keeps other writers off the handle while it
				// is being swapped.
				initWriteDb();
				try{
					id = writeDb.insert(table, nullColumnHack, values);
				}catch(Exception e1){
				}
			}
		}
		return id; 
	}
	
	/**
	 * Returns the number of rows removed; 0 covers both "nothing matched" and "both attempts
	 * failed", so callers cannot tell those apart.
	 */
	public int delete(String table, String whereClause, String[] whereArgs){
		int delCount = 0; 
		synchronized(WRITE_LOCK){
			try{
				delCount = writeDb.delete(table, whereClause, whereArgs);
			}catch(Exception e){
				e.printStackTrace();
				initWriteDb();
				try{
					delCount = writeDb.delete(table, whereClause, whereArgs);
				}catch(Exception e1){
				}
			}
		}
		return delCount; 
	}
	
	/**
	 * Returns the number of rows changed; as with delete, 0 means either no row matched or the
	 * first try and the retry both threw.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs){
		int updateCount = 0; 
		synchronized(WRITE_LOCK){
			try{
				updateCount = writeDb.update(table, values, whereClause, whereArgs);
			}catch(Exception e){
				e.printStackTrace();
				initWriteDb();
				try{
					updateCount = writeDb.update(table, values, whereClause, whereArgs);
				}catch(Exception e1){
				}
			}
		}
		return updateCount; 
	}
	
	/**
	 * The returned cursor belongs to the caller, who must close it; null means the query and its
	 * retry after reopening the read handle both threw. READ_LOCK covers only creating the cursor,
	 * not the caller's later reads from it.
	 */
	public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
		Cursor cur = null; 
		synchronized(READ_LOCK){
			try{
				cur = readDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			}catch(Exception e){
				initReadDb();
				try{
					cur = readDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
				}catch(Exception e1){
				}
				e.printStackTrace();
			}
		}
		return cur; 
	}
	
	/**
	 * Shorthand for query with all columns and no grouping or ordering; for example, selection
	 * "id=?" with {"7"} returns every row whose id is 7.
	 */
	public Cursor queryBySeletion(String table,String selection,String[] selectionArgs){
		Cursor cur = null; 
		synchronized(READ_LOCK){
			try{
				cur = readDb.query(table, null, selection, selectionArgs, null, null, null);
			}catch(Exception e){
				initReadDb();
				try{
					cur = readDb.query(table, null, selection, selectionArgs, null, null, null);
				}catch(Exception e1){
				}
				e.printStackTrace();
			}
		}
		return cur; 
	}
	
	/**
	 * Returns every row and column of the table, with the same null and ownership rules as query.
	 */
	public Cursor queryAll(String table){
		Cursor cur = null; 
		synchronized(READ_LOCK){
			try{
				cur = readDb.query(table, null, null, null, null, null, null);
			}catch(Exception e){
				initReadDb();
				e.printStackTrace();
				try{
					cur = readDb.query(table, null, null, null, null, null, null);
				}catch(Exception e1){
				}
			}
		}
		return cur; 
	}
	
	/**
	 * Exposes the "aishoudbsp" preference file opened in the constructor, which is separate from
	 * the KEY_DB_INFO file that records the schema version.
	 */
	public SharedPreferences getSp(){
		return sp;
	}
	
	/**
	 * Close errors are ignored so that a broken handle still gets replaced; if reopening also
	 * throws, readDb keeps the old handle and the caller's retry lands in its empty catch.
	 */
	private void initReadDb(){
		try {
			if(readDb != null){
				readDb.close();
			}
		} catch (Exception e) {
		}
		try {
			readDb = helper.getReadableDatabase();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as initReadDb for the write handle; it is called only by the write methods while they
	 * hold WRITE_LOCK.
	 */
	private void initWriteDb(){
		try {
			if(writeDb != null){
				writeDb.close();
			}
		} catch (Exception e) {
		}
		try {
			writeDb = helper.getWritableDatabase();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Bypasses SQLiteOpenHelper's own versioning: onCreate and onUpgrade do nothing, and the real
	 * schema work runs in the constructor against a version number kept in preferences.
	 */
	class DBOpenHelper extends SQLiteOpenHelper {

		private static final String DB_FILENAME = "soltelor.db";

		/**
		 * Target schema version; raising it needs a new step method and a new branch in the
		 * constructor's upgrade ladder.
		 */
		private static final int DB_VERSION = 6;

		private static final String KEY_DB_INFO = "KEY_DB_INFO";

		private static final String KEY_DB_VERSION = "KEY_DB_VERSION";

		private static final String KEY_IS_CREATE = "KEY_IS_CREATE";

		private static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS download(path VARCHAR PRIMARY KEY, max INTEGER,done INTEGER,status INTEGER,smallPicUrl VARCHAR, name VARCHAR, sourceSize VARCHAR);";

		private static final String CREATE_YOKAVIDEO_TABLE = "CREATE TABLE IF NOT EXISTS yokavideo(local_id integer primary key autoincrement, title text,starttime text,storepath text,alllength INTEGER,url text, groupnumber INTEGER,maxsize INTEGER,downloadsize INTEGER,status INTEGER);";
		
		private static final String CREATE_ATTENTIION_TABLE = "CREATE TABLE IF NOT EXISTS attention(local_id integer primary key autoincrement, id INTEGER,buid INTEGER,auid INTEGER,aid INTEGER,atype INTEGER,anickname text,ainfo text,aiconurl text,afaceurl text);";

		private static final String CREATE_YOKAVIDEO_METAL_TABLE = "CREATE TABLE IF NOT EXISTS yokavideometal(local_id integer primary key autoincrement, json text);";
		
		private static final String CREATE_USERINFO_TABLE = "CREATE TABLE IF NOT EXISTS userinfo(local_id integer primary key autoincrement, uid INTEGER default 1,type INTEGER default 0,nickname text default aishou,faceurl text,iconurl text,localiconpath text,bgurl text,gender INTEGER default 1,birthday text,oath text default 要么瘦，要么死,province INTEGER default 1,gid INTEGER default 0,city INTEGER default 37,job text);";

		private static final String CREATE_WEIGHT_TABLE = "CREATE TABLE IF NOT EXISTS weight(local_id integer primary key autoincrement, uid text,weight text,year INTEGER,month INTEGER, day INTEGER);";

		private static final String CREATE_HABBITS_TABLE = "CREATE TABLE IF NOT EXISTS habbit(local_id integer primary key autoincrement, uid INTEGER,time text,list text);";

		private static final String CREATE_TRENDS_TABLE = "CREATE TABLE IF NOT EXISTS trends(local_id integer primary key autoincrement, uid INTEGER,type INTEGER,json text);";
		
		private static final String CREATE_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS news(local_id integer primary key autoincrement, id INTEGER, rcount INTEGER, vcount INTEGER, bid INTEGER, uid INTEGER, favorite INTEGER, title text, htmlurl text, info text, origin text, imgurl text, ctime text);";
		
		private static final String CREATE_COLLENTIONS_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS newscolletions(local_id integer primary key autoincrement, id INTEGER, rcount INTEGER, vcount INTEGER, bid INTEGER, uid INTEGER, favorite INTEGER, title text, htmlurl text, info text, origin text, imgurl text, ctime text);";

		private static final String CREATE_TWEET_INFO_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS tweetinfocache(local_id integer primary key autoincrement, uid INTEGER, suid INTEGER, num INTEGER, nickname text, iconurl text, faceurl text, content text, time text)";
		
		private static final String CREATE_GROUP_TABLE =  "CREATE TABLE IF NOT EXISTS groupinfos(local_id integer primary key autoincrement, id INTEGER, status INTEGER, nownum INTEGER, uid INTEGER, type INTEGER, wcount INTEGER, acount INTEGER, lastTime text, suid INTEGER, name text, showimgurl text, info text, margin text )";
		
		private static final String CREATE_GROUP_LIST_TABLE =  "CREATE TABLE IF NOT EXISTS grouplistinfos(local_id integer primary key autoincrement, id INTEGER, status INTEGER, nownum INTEGER, uid INTEGER, type INTEGER, wcount INTEGER, acount INTEGER, lastTime text, suid INTEGER, name text, showimgurl text, info text, margin text )";
		
		private static final String CREATE_MY_GROUP_TABLE =  "CREATE TABLE IF NOT EXISTS mygroupinfos(local_id integer primary key autoincrement, id INTEGER, info text  )";
		
		private static final String CREATE_GROUP_MEMBER_INFO_CACHE_TABLE =  "CREATE TABLE IF NOT EXISTS groupmemberinfos(local_id integer primary key autoincrement, uid INTEGER, gid INTEGER, type INTEGER, nickname text, iconurl text, faceurl text, lastposttime text, info text )";
		
		private static final String CREATE_GROUP_WEEK_WEIGHT_TABLE =  "CREATE TABLE IF NOT EXISTS groupweekweight(local_id integer primary key autoincrement, uid INTEGER, gid INTEGER, startdate text, enddate text, json text )";
		
		private static final String CREATE_USER_SURVERY_INFO_RESULT_TABLE = "CREATE TABLE IF NOT EXISTS surveryinforesult(local_id integer primary key autoincrement, uid INTEGER, upload INTEGER, survey text, userinfo text, disease text, obesity text, alarmclock text )";
		
		private static final String CREATE_UPSET_TABLE =  "CREATE TABLE IF NOT EXISTS upset(local_id integer primary key autoincrement, type INTEGER, info text )";

		/**
		 * Reads whether the schema was ever created. On a first run it records version 6 and the
		 * created flag, then runs every CREATE statement. Otherwise it walks the upgrade chain up
		 * from the stored version: a stored 3 runs update3To4, update4To5 and update5To6 in that
		 * order, then records 6, and a stored 6 runs nothing.
		 */
		private DBOpenHelper(Context context) {
			super(context, DB_FILENAME, null, DB_VERSION);
			boolean isCreate = context.getSharedPreferences(KEY_DB_INFO, Context.MODE_PRIVATE).getBoolean(KEY_IS_CREATE, false);
			if (isCreate) {
				int currentVersion = context.getSharedPreferences(KEY_DB_INFO, Context.MODE_PRIVATE).getInt(
						KEY_DB_VERSION, 1);
				if (currentVersion < DB_VERSION) {
					if (1 == currentVersion) {
						update1To2(this.getWritableDatabase());
						update2To3(this.getWritableDatabase());
						update3To4(this.getWritableDatabase());
						update4To5(this.getWritableDatabase());
						update5To6(this.getWritableDatabase());
					} else if (2 == currentVersion) {
						update2To3(this.getWritableDatabase());
						update3To4(this.getWritableDatabase());
						update4To5(this.getWritableDatabase());
						update5To6(this.getWritableDatabase());
					} else if (3 == currentVersion) {
						update3To4(this.getWritableDatabase());
						update4To5(this.getWritableDatabase());
						update5To6(this.getWritableDatabase());
					} else if (4 == currentVersion) {
						update4To5(this.getWritableDatabase());
						update5To6(this.getWritableDatabase());
					} else if (5 == currentVersion) {
						update5To6(this.getWritableDatabase());
					}
					// 更新数据库区分版本记录
					context.getSharedPreferences(KEY_DB_INFO, Context.MODE_PRIVATE).edit()
							.putInt(KEY_DB_VERSION, DB_VERSION).commit();

				}
			} else {
				context.getSharedPreferences(KEY_DB_INFO, Context.MODE_PRIVATE).edit()
						.putInt(KEY_DB_VERSION, DB_VERSION).commit();
				context.getSharedPreferences(KEY_DB_INFO, Context.MODE_PRIVATE).edit()
						.putBoolean(KEY_IS_CREATE, true).commit();
				// Every statement uses IF NOT EXISTS, so running this on a file that already holds
				// some of the tables only adds the missing ones.
				getWritableDatabase().execSQL(CREATE_DOWNLOAD_TABLE);
				getWritableDatabase().execSQL(CREATE_WEIGHT_TABLE);
				getWritableDatabase().execSQL(CREATE_YOKAVIDEO_TABLE);
				getWritableDatabase().execSQL(CREATE_ATTENTIION_TABLE);
				getWritableDatabase().execSQL(CREATE_YOKAVIDEO_METAL_TABLE);
				getWritableDatabase().execSQL(CREATE_TRENDS_TABLE);
				getWritableDatabase().execSQL(CREATE_USERINFO_TABLE);
				getWritableDatabase().execSQL(CREATE_HABBITS_TABLE);	
				getWritableDatabase().execSQL(CREATE_NEWS_TABLE);
				getWritableDatabase().execSQL(CREATE_COLLENTIONS_NEWS_TABLE);
				getWritableDatabase().execSQL(CREATE_TWEET_INFO_CACHE_TABLE);
				getWritableDatabase().execSQL(CREATE_GROUP_TABLE);
				getWritableDatabase().execSQL(CREATE_GROUP_MEMBER_INFO_CACHE_TABLE);
				getWritableDatabase().execSQL(CREATE_GROUP_WEEK_WEIGHT_TABLE);
				getWritableDatabase().execSQL(CREATE_USER_SURVERY_INFO_RESULT_TABLE);
				getWritableDatabase().execSQL(CREATE_UPSET_TABLE);
				getWritableDatabase().execSQL(CREATE_GROUP_LIST_TABLE);
				getWritableDatabase().execSQL(CREATE_MY_GROUP_TABLE);
			}
			
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			 
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
		/**
		 * Drops news, discarding its cached rows, and recreates it with the current columns; the
		 * other tables are created here for the first time.
		 */
		private void update1To2(SQLiteDatabase db){
			db.execSQL("DROP TABLE IF EXISTS news;");
			db.execSQL(CREATE_NEWS_TABLE);
			db.execSQL(CREATE_COLLENTIONS_NEWS_TABLE);
			db.execSQL(CREATE_TWEET_INFO_CACHE_TABLE);
		}
		
		private void update2To3(SQLiteDatabase db){
			db.execSQL(CREATE_GROUP_TABLE);
			db.execSQL(CREATE_GROUP_MEMBER_INFO_CACHE_TABLE);
			db.execSQL(CREATE_GROUP_WEEK_WEIGHT_TABLE);
			db.execSQL(CREATE_USER_SURVERY_INFO_RESULT_TABLE);
		}
		
		private void update3To4(SQLiteDatabase db){
			db.execSQL(CREATE_UPSET_TABLE);
		}
		
		private void update4To5(SQLiteDatabase db){
			// ADD COLUMN throws if the column already exists, so each column is added only when
			// it is missing.
			String addFieldSQL = "ALTER TABLE groupinfos ADD COLUMN  type INTEGER default 0";
			if (!hasColumn(db, "groupinfos", "type")) db.execSQL(addFieldSQL);
			String addFieldSQL2 = "ALTER TABLE groupinfos ADD COLUMN  wcount INTEGER default 0";
			if (!hasColumn(db, "groupinfos", "wcount")) db.execSQL(addFieldSQL2);
			String addFieldSQL3 = "ALTER TABLE groupinfos ADD COLUMN  lasttime text";
			if (!hasColumn(db, "groupinfos", "lasttime")) db.execSQL(addFieldSQL3);
			String addFieldSQL4 = "ALTER TABLE userinfo ADD COLUMN  bgurl text";
			if (!hasColumn(db, "userinfo", "bgurl")) db.execSQL(addFieldSQL4);
			String addFieldSQL5 = "ALTER TABLE groupmemberinfos ADD COLUMN  lastposttime text";
			if (!hasColumn(db, "groupmemberinfos", "lastposttime")) db.execSQL(addFieldSQL5);
			// The current grouplistinfos statement already includes showimgurl, which is why
			// update5To6 checks for that column before adding it.
			getWritableDatabase().execSQL(CREATE_GROUP_LIST_TABLE);
		}
		
		/**
		 * Each ALTER is guarded because a table built from the full current statement, such as
		 * grouplistinfos in update4To5, already has showimgurl.
		 */
		private void update5To6(SQLiteDatabase db){
			String addFieldSQL = "ALTER TABLE groupinfos ADD COLUMN  showimgurl text";
			if (!hasColumn(db, "groupinfos", "showimgurl")) db.execSQL(addFieldSQL);
			String addFieldSQL2 = "ALTER TABLE grouplistinfos ADD COLUMN  showimgurl text";
			if (!hasColumn(db, "grouplistinfos", "showimgurl")) db.execSQL(addFieldSQL2);
			db.execSQL(CREATE_MY_GROUP_TABLE);
		}

		private boolean hasColumn(SQLiteDatabase db, String table, String column){
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				while (c.moveToNext()) {
					if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))) {
						return true;
					}
				}
				return false;
			} finally {
				// Closed in finally so that the early return inside the loop still releases the
				// cursor.
				c.close();
			}
		}

	}


	
}
