/*
 * Reads and writes app settings and small cached values, all in one private preferences file named
 * "data_cache" that getSharedPreferences opens. Setters write with commit, so the value is on disk
 * when they return. Getters fall back to a default (empty string, null, 0 or false) when the key
 * is absent. Several flags are stored as the string "1" but read only with contains, so only their
 * presence matters. getFirstStart compares the installed version code with the stored one and
 * setFirstStart records it; some keys take a suffix from the caller, giving one entry per group or
 * recipe key.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.soltelor.app.ui.base.soltelorApplication;

public class SharedUtil {

	private static final String SECRET_KEY = "SECRET_KEY";
	private static final String VERSION_KEY = "VERSION_KEY";

	private static final String Data_Introduction_Already = "data_introduction_already";
	private static final String Reason_For_JoinInGroup = "reason_for_joiningroup";
	private static final String Survery_Action_Done = "survery_action_done";
	private static final String Group_notice = "Group_notice";
	private static final String Cache_RecipiesMeal = "cache_recipies_meal";
	private static final String Last_Reserver_Time = "last_reserver_time";
	private static final String Reserver_Phone_Number = "reserver_phone_number";
	
	/**
	 * getToolsDataNewVersion only checks that this key exists, so changing the string makes the
	 * check false again on every install until setToolsDataNewVersion runs.
	 */
	private static final String Tools_Data_New_Version = "tools_data_new_version3.3";// for 3.3 version
	
	/**
	 * 
	 * getSecretString:获取secret的值
	 *
	 * @param context
	 * @return
	 *
	 */
	public static String getSecretString(Context context){
		// Returns an empty string, not null, when no secret has been stored.
		return getSharedPreferences(context).getString(SECRET_KEY, "");
	}
	
	/**
	 * 
	 * setSecretString:设置secret的值
	 *
	 * @param context
	 * @param secret
	 *
	 */
	public static void setSecretString(Context context, String secret){
		getSharedPreferences(context).edit().putString(SECRET_KEY, secret).commit();
	}
	
	/**
	 * 
	 * getSharedPreferenceVersion:获取本地版本信息
	 *
	 * @param context
	 * @return
	 *
	 */
	public static int getSharedPreferenceVersion(Context context){
		return getSharedPreferences(context).getInt(VERSION_KEY, 0);
	}
	
	/**
	 * 
	 * setSharedPreferenceVersion:设置版本号信息
	 *
	 * @param context
	 * @param code
	 *
	 */
	public static void setSharedPreferenceVersion(Context context, int code){
		getSharedPreferences(context).edit().putInt(VERSION_KEY, code).commit();
	}
	
	/**
	 * 
	 * getFirstStart:判断是否是第一次启动   true 是第一次启动
	 *
	 * @param context
	 * @return
	 *
	 */
	public static boolean getFirstStart(Context context){
		// If the package lookup fails the version stays 0, which is not above the default stored
		// value of 0, so the launch is not reported as a first start.
		int currentVersion = 0;
        try {
            // 获取软件版本号
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int lastVersion = SharedUtil.getSharedPreferenceVersion(context);
        // Example: installed version code 12 with stored 11 gives true; once setFirstStart has
        // stored 12 it gives false until a higher code is installed.
        if (currentVersion > lastVersion) {
            // 如果当前版本大于上次版本，该版本属于第一次启动
            return true;
        }
        return false;
	}
	
	/**
	 * 
	 * setFirstStart:设置非第一次启动的时候的记录
	 *
	 * @param context
	 *
	 */
	public static void setFirstStart(Context context){
		int currentVersion = 0;
        try {
            // 获取软件版本号
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int lastVersion = SharedUtil.getSharedPreferenceVersion(context);
        // Only raises the stored code; a lower installed code leaves the stored one as it is.
        if (currentVersion > lastVersion) {
            // 如果当前版本大于上次版本，该版本属于第一次启动
            SharedUtil.setSharedPreferenceVersion(context, currentVersion);
        }
	}
	
	/**
	 * 获取应用首次启动记录（记录用户是否看过引导页面）
	 * @param context
	 * @return
	 */
	public static boolean getIntroductionAlreadyCache(Context context){
		boolean result;
		// Reading also marks the guide as seen: the first call returns false and writes the flag,
		// and later calls return true.
		result = (getSharedPreferences(context).contains(Data_Introduction_Already));
		if(!result){
			getSharedPreferences(context).edit().putString(Data_Introduction_Already, "1").commit();
		}
		return result;
	}
	
	/**
	 * 应用首次启动记录（记录用户是否看过引导页面）
	 * @param context
	 */
	public static void setIntroductionAlreadyCache(Context context){
		getSharedPreferences(context).edit().putString(Data_Introduction_Already, "1").commit();
	}
	
	/**
	 * 定制数据是否是新版更新
	 * @param context
	 * @return
	 */
	public static boolean getToolsDataNewVersion(Context context){
		boolean result;
		result = (getSharedPreferences(context).contains(Tools_Data_New_Version));
		return result;
	}
	
	public static void setToolsDataNewVersion(Context context){
		getSharedPreferences(context).edit().putString(Tools_Data_New_Version,"1").commit();
	}
	
	/**
	 * 获取进群的原因
	 * @param context
	 */
	public static String getReasonForJoinGroup(Context context){
		String reason = null;
		// Returns null when nothing is stored, so callers can tell an unset reason from an empty
		// one.
		reason = getSharedPreferences(context).getString(Reason_For_JoinInGroup,null);
		return reason;
	}
	
	/**
	 * 设置进群的原因
	 * @param context
	 * @param reason
	 */
	public static void setReasonForJoinGroup(Context context,String reason){
		getSharedPreferences(context).edit().putString(Reason_For_JoinInGroup, reason).commit();
	}
	
	/**
	 * 获取群公告
	 * @param context
	 */
	public static String getGroupNotice(Context context){
		return getSharedPreferences(context).getString(Group_notice,"");
	}
	
	/**
	 * 设置群公告
	 * @param context
	 */
	public static void setGroupNotice(Context context,String notice){
		getSharedPreferences(context).edit().putString(Group_notice, notice).commit();
	}
	
	/**
	 * 判断是否已填写过体质调查表
	 * @param context
	 * @return
	 */
	public static boolean getSurveryActionDone(Context context){
		// A logged-in user always counts as done, whatever the stored flag says; otherwise the
		// flag's presence decides.
		return soltelorApplication.getInstance().isLogin() ? true : getSharedPreferences(context).contains(Survery_Action_Done);
	}
	
	/**
	 * 设置提交体质数据的标志
	 * @param context
	 */
	public static void setSurveryActionDone(Context context){
		getSharedPreferences(context).edit().putString(Survery_Action_Done, "1").commit();
	}
	
	public static void clearSurveryActionDone(Context context){
		// Removes the key so the contains check in getSurveryActionDone is false again for
		// logged-out users.
		getSharedPreferences(context).edit().remove(Survery_Action_Done).commit();
	}
	
	/**
	 * 获取调查表是否需要上传
	 * @param context
	 * @return
	 */
	public static boolean getSurveryResultUpload(Context context){
		// Depends only on login state, not on any stored value.
		return soltelorApplication.getInstance().isLogin();
	}
	
	/**
	 * 保存菜谱合集的时间
	 * @param context
	 * @param key
	 */
	public static void setRecipiesMealCache(Context context,String key, String lastTime){
		// The key is the prefix, a dash and the caller's key, e.g. "cache_recipies_meal-lunch"; a
		// null key becomes the text "null" through string concatenation.
		getSharedPreferences(context).edit().putString(Cache_RecipiesMeal + "-" + key, lastTime).commit();
	}
	
	/**
	 * 得到菜谱合集的时间
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getRecipiesMealCache(Context context,String key){
		String time = null;
		time = getSharedPreferences(context).getString(Cache_RecipiesMeal + "-" + key, null);
		return time;
	}
	
	/**
	 * 保存当前用户的手机号码
	 * @param context
	 * @param phone
	 */
	public static void setReserverPhoneNum(Context context,String phone){
		getSharedPreferences(context).edit().putString(Reserver_Phone_Number, phone).commit();
	}
	
	/**
	 * 获得当前用户的手机号码
	 * @param context
	 * @return
	 */
	public static String getReserverPhoneNum(Context context){
		String phone = null;
		phone = getSharedPreferences(context).getString(Reserver_Phone_Number, null);
		return phone;
	}
	
	/**
	 * 保存上次预约时间
	 * @param context
	 */
	public static void setPhoneReserverTime(Context context){
		// Stores the wall-clock time in milliseconds at the moment of the call.
		getSharedPreferences(context).edit().putLong(Last_Reserver_Time, System.currentTimeMillis()).commit();
	}
	
	/**
	 * 得到上次预约时间
	 * @param context
	 * @return
	 */
	public static Long getPhoneReserverTime(Context context){
		Long time = 0L;
		// Returns 0 when no time has been stored; the primitive long is boxed into the returned
		// Long.
		time = getSharedPreferences(context).getLong(Last_Reserver_Time, 0L);
		return time;
	}
	
	/**************************************** 饮食首页提醒 ***************************************/
	public static void setEverySignIn(Context context, String data, String gid){
		// The gid is appended with no separator, giving one entry per group; the day and rate
		// entries below follow the same scheme with their own prefixes.
		getSharedPreferences(context).edit().putString("everydata_sign_in" + gid ,data).commit();
	}

	public static String getEverySignIn(Context context, String gid){
		return getSharedPreferences(context).getString("everydata_sign_in" + gid, null);
	}

	public static void setEverySignInDay(Context context, int data, String gid){
		getSharedPreferences(context).edit().putInt("everydata_sign_in_day" + gid ,data).commit();
	}
	
	public static int getEverySignInDay(Context context, String gid){
		// Returns 0 when nothing has been stored for this group.
		return getSharedPreferences(context).getInt("everydata_sign_in_day" + gid, 0);
	}

	public static void setEverySignInRate(Context context, int data, String gid){
		getSharedPreferences(context).edit().putInt("everydata_sign_in_rate" + gid ,data).commit();
	}
	
	public static int getEverySignInRate(Context context, String gid){
		return getSharedPreferences(context).getInt("everydata_sign_in_rate" + gid, 0);
	}
	
	/********************************** JPush alias **********************************/
	
	private final static String JPush_Alias_Set = "jpush_alias_set";
	
	public static void setJPushAlias(Context context, String alias){
		getSharedPreferences(context).edit().putString(JPush_Alias_Set, alias).commit();
	}
	
	public static String getJPushAlias(Context context){
		// Returns null when no alias has been stored.
		return getSharedPreferences(context).getString(JPush_Alias_Set, null);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// Every accessor goes through here, so renaming the file would leave all earlier values
		// unread; MODE_PRIVATE keeps the file private to this app.
		return context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
	}
	
}
