/*
 * Holds the app's static configuration and a few stateless helpers. Server base strings are joined
 * with a scheme into protocol_url, question_protocol_url and circle_protocol_url, and the endpoint
 * constants are built on those roots; tag, flag, request-code, broadcast-action and storage-path
 * constants sit alongside them. The helpers estimate a daily energy figure and a plan length in
 * weeks from a DataMeProfile, check phone numbers and nicknames with regular expressions, convert
 * between ints and little-endian byte arrays, and parse dotted addresses. They also build a
 * StateListDrawable and map group levels to GroupLevel values. Static fields are initialized once,
 * in declaration order, when the class loads, so a field used in a concatenation must be declared
 * above its user, and reassigning a non-final base string later leaves already-built URL constants
 * unchanged.
 */
package com.soltelor.app.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.model.data.tools.DataMeProfile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no instance fields, so callers use it only through its static members; the two nested enums
 * are implicitly static as well.
 */
public class HConst {
	
	//yoka视频引导地址
	public static final String protocol_yoka_url = "http://oss.fitapp.example/data/video.json";
	
	
	/**
	 * 30*1000 evaluates to 30000; the field is neither final nor private, so any code may change
	 * it at runtime and every later reader sees the new value.
	 */
	public static  long HeartBeatInterval = 30*1000;
	
	/**
	 * These base strings carry host and path but no scheme; HTTP is prepended further down when
	 * the root URLs are built, and each ends in a slash so endpoint paths can be appended
	 * directly.
	 */
	private static final String Formal_Environment = 				"api.fitapp.example/3.0/"; 			//正式地址
	private static final String Test_Environment = 					"apitest.fitapp.example/3.0/";	
	private static final String Test_Circle_Address =			    "apitest.fitapp.example/api/";
	public static final String Remote_Server_DNS = 				"www.fitapp.example";

	
	private static final String Circle_Formal_Environment =         "api.fitapp.example/api/";	//正式圈子地址
	private static final String Question_Formal_Environment = 	"api.fitapp.example/2.4/";  //问答正式地址
	
	
	/**
	 * Read during class initialization by Other_Platform_Login_Url and protocol_url, so assigning
	 * another environment after the class has loaded changes neither of those final strings;
	 * switching servers means changing this initializer.
	 */
	private static String Server_Environment = Formal_Environment;
	private static String Question_Server_Environment=Question_Formal_Environment;
	
	/**
	 * Feeds only PROTOCOL_URL_TEST below, which keeps the test root separate from protocol_url.
	 */
	private static String TEST_OTHER_MEMBER  = Test_Environment;
	/**
	 * System.getProperty returns the second argument whenever the soltelor.socket.address property
	 * is unset, so the field falls back to the fixed address; it is read once at class load and
	 * stays mutable afterwards.
	 */
	public static String Socket_Adress = 					System.getProperty("soltelor.socket.address", "203.0.113.10");	//正式地址
	/**
	 * circle_protocol_url and every endpoint built on it are concatenated from this value at class
	 * load; a later assignment reaches only code that reads Circle_Adress itself.
	 */
	public static String Circle_Adress =					Circle_Formal_Environment;
	/**
	 * Compile-time int constants are copied into the classes that use them, so changing a port
	 * here takes effect only once those classes are recompiled too.
	 */
	public static final int Socket_Port = 8081;
	public static final int Socket_img_Port = 8080;
	public static final boolean Socket_Bind_With_DNS = false;			//true-通过域名绑定，false-直接绑定服务器IP
	public static final boolean TestMode_Switch =  false;                //true-接通测试地址，false-接通正式地址
	
	private static final String  Formal_Socket_Adress =      "203.0.113.10";	//正式地址
	private static final String  Test_Socket_Adress =        "192.168.1.120";
	
	/**
	 * Unlike the environment strings above, HOST has no trailing slash, so a path appended to it
	 * needs its own leading slash.
	 */
	public static final String HOST = "api.fitapp.example/2.5";
	public static final String ConsultingPhoneNumber = "01000000000";
	public static final String ERR_MSG = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u91cd\u8bd5\u54e6\uff5e";
	public static final String ACCOUNT_VERIFY_FAIL = "account_verify_fail";
	
	
	/**
	 * Each Tag_ string below has a Flag_ int with the same suffix further down; they are
	 * independent constants, and nothing in this class maps one to the other.
	 */
	public static final String Tag_recipes = "recipes";//食谱
	public static final String Tag_Tools = "tools";
	public static final String Tag_personal_detail_data = "personal_detail_data";
	public static final String Tag_personal_trends = "personal_trends";
	public static final String Tag_personal_attention = "personal_attention";
	public static final String Tag_personal_fans = "personal_fans";	
	public static final String Tag_Mine = "mine";
	public static final String Tag_Trends_Square = "trends_square";
	public static final String Tag_activity = "activity";
	public static final String Tag_Lose_Weight_Together = "lose_weight_together";
	public static final String Tag_Lose_Solution = "lose_solution";
	public static final String Tag_Lose_Ask = "lose_ask";
	public static final String Tag_special_key = "special_key";
	public static final String Tag_breakfast = "breakfast";//早餐
	public static final String Tag_lunch = "lunch";//午餐
	public static final String Tag_supper = "supper";//晚餐
	public static final String Tag_extra_meal_text = "extra_meal_text";//额外一餐
 

	public static final int Flag_recipes = 0;
	public static final int Flag_Tools = 1;
	public static final int Flag_personal_detail_data = 2;
	public static final int Flag_personal_trends = 1;
	public static final int Flag_personal_attention = 3;
	public static final int Flag_personal_fans = 4;	
	public static final int Flag_Mine = 4;
	public static final int Flag_Trends_Square = 5;
	/**
	 * Meals are numbered 1 to 4 in eating order (breakfast, lunch, supper, then the extra meal),
	 * matching the Tag_ strings of the same names.
	 */
	public static final int Flag_breakfast = 1;//早餐
	public static final int Flag_lunch = 2;//午餐
	public static final int Flag_supper = 3;//晚餐
	public static final int Flag_extra_meal_text = 4;//额外一餐
	public static final int Flag_Lose_Weight_Together = 6;
	public static final int Flag_Lose_Solution = 7;
	public static final int Flag_Lose_Ask = 8;
    
	
	public static String BaiDu = "baidu";
    public static String Sina_WeiBo = "sinaweibo";
    public static String QQ = "qqdenglu";
    public static String QQ_WeiBo = "qqdenglu";
    public static String RenRen = "renren";
    public static String KaiXin= "kaixin";
	
    /**
     * Built straight from Server_Environment rather than from protocol_url, so it holds no scheme;
     * it ends in "mtype=" so that the caller supplies the query value.
     */
    public static final String Other_Platform_Login_Url = Server_Environment+"other/login.do?mtype=";
	
	public static final int TREND_TYPE_ALL = 0;
	public static final int TREND_TYPE_SHARE = 6;
	public static final int TREND_TYPE_DIARY = 7;
	public static final int TREND_TYPE_ASK = 10;
	
	///////////////
	/////积极性
	//////
	public static final int Easy_Plan_para = 300; //简单
	public static final int YiBan_Plan_para = 600;//一般
	public static final int KunNan_Plan_para = 900;//困难
	public static final int JianJu_Plan_para = 1100;//艰巨
	/**
	 * The daily amounts 300, 600, 900 and 1100 above and this 7700 also appear as literals inside
	 * BMMultiplybyPALDurationWeightLoss and getWeightlossDegreeWeeks, so changing a constant here
	 * does not change those methods; both places must be edited together.
	 */
	public static final int ReLiang_ByWeight_para = 7700;//每公斤脂肪所含热量
	
	/**
	 * getMinWeight multiplies Min_Weight_Para by (height / 100) squared; it has the same value,
	 * 18, as JianKang_Weight_Para.
	 */
	public static final double Min_Weight_Para = 18;//bmi超轻体重指数
	public static final double JianKang_Weight_Para = 18;//bmi04健康体重指数
	public static final double ChaoZhong_Weight_Para = 24;//bmi04超重体重指数
	public static final double FeiPang_Weight_Para = 28;//bmi4以上肥胖体重指数
	public static final int MIN_Age = 15;//最小年龄
	public static final int MAX_Age = 50;//最大年龄	
	public static final int MAX_DrinkCount = 30;
	/**
	 * Each value equals the matching Plan_para times 1000/7700, rounded: 300 gives 38.96 → 39, 600
	 * gives 77.92 → 78, 900 gives 116.88 → 117, and 1100 gives 142.86 → 143.
	 */
	public static final int Easy_Consume_para = 39;
	public static final int YiBan_Consume_para = 78;
	public static final int KunNan_Consume_para = 117;
	public static final int JianJu_Consume_para = 143; //艰巨	
	/**
	 * The target ranges are stored as text joined by a hyphen, so a caller needing numbers must
	 * split on "-"; the ranges rise with the degree, from 0.5-1 up to 3-4.
	 */
	public static final String Easy_Plan_Target_para = "0.5-1";
	public static final String YiBan_Plan_Target_para = "1-2";
	public static final String KunNan_Plan_Target_para = "2-3";
	public static final String JianJu_Plan_Target_para = "3-4";
	
	
	
	//获得BM
	public static int BMMultiplybyPAL(DataMeProfile userinfo){
		
		// The flag is set only when mGender equals "女"; equals is called on mGender, so a null
		// gender throws NullPointerException, and any other value, including an empty string,
		// leaves the flag false.
		boolean  b_male = false;
		if(userinfo.mGender.equals("女")){
			b_male = true;
		}
		int BM = 0;
		double basicBM = 0.0;
		double pal = 1.0; 
		double dValue = 0.0;
		if(b_male){
			// Linear estimate: 13.88 × mInitWeight + 4.16 × mHeight − 3.43 × mAge, minus 112.4
			// when the flag is set, plus 54.34. Weight 60, height 165, age 30 with the flag set
			// gives 832.8 + 686.4 − 102.9 − 112.4 + 54.34 = 1358.24. It reads mInitWeight, not the
			// mWeight field that getWeightlossDegreeWeeks uses.
			basicBM = 13.88*userinfo.mInitWeight+4.16*userinfo.mHeight-3.43*userinfo.mAge-112.4*(b_male?1:0)+54.34;
		}else{
			basicBM = 13.88*userinfo.mInitWeight+4.16*userinfo.mHeight-3.43*userinfo.mAge-112.4*(b_male?1:0)+54.34;
		}
		
		
		// The activity factor is chosen by the prefix of mWorkType. "轻体力" gives 1.56 with the flag
		// set or 1.55 without, and "中体力" gives 1.64 or 1.78. Every other value, including an empty
		// string, falls through to 1.82 or 2.1, and a null mWorkType throws NullPointerException.
		if(userinfo.mWorkType.startsWith("轻体力")){
			if(b_male){
				pal = 1.56;
			}else{
				pal = 1.55;
			}
			
		}else if(userinfo.mWorkType.startsWith("中体力")){
			if(b_male){
				pal = 1.64;
			}else{
				pal = 1.78;
			}			
		}
		else{
			if(b_male){
				pal = 1.82;
			}else{
				pal = 2.1;
			}
		}
		
		// The product is cast to int, which truncates toward zero: continuing the example, 1358.24
		// × 1.56 = 2118.85 becomes 2118. A product beyond Integer.MAX_VALUE would be cast to
		// Integer.MAX_VALUE.
		dValue = basicBM*pal;
		
		BM = (int)dValue;
		
		return BM;
				
	}
	

	//获得基础BM
	public static double BMMultiply(DataMeProfile userinfo){
		
		// Uses the same gender test and the same linear expression as BMMultiplybyPAL, but without
		// the activity factor and without truncation, so the example profile returns 1358.24 as a
		// double.
		boolean  b_male = false;
		if(userinfo.mGender.equals("女")){
			b_male = true;
		}
		double basicBM = 0.0;
		double dValue = 0.0;
		basicBM = 13.88*userinfo.mInitWeight+4.16*userinfo.mHeight-3.43*userinfo.mAge-112.4*(b_male?1:0)+54.34;
		dValue = basicBM;
		return dValue;				
	}
	
	
	//获得某种体力活动水平减肥持续时间
		public static int BMMultiplybyPALDurationWeightLoss(DataMeProfile userinfo){
			// Starts from the truncated activity-adjusted figure and subtracts a daily amount
			// picked by mDegree: 0 → 300, 1 → 600, 2 → 900, 3 → 1100. With r = 2118 and degree 2
			// the result is 1218. Nothing clamps the result, so a small r with a large degree
			// returns a negative number.
			int r = BMMultiplybyPAL(userinfo);
			// Acts as the value for degrees outside 0 to 3, because the switch's default branch
			// leaves bmBy unchanged.
			int bmBy = 600;
			switch(userinfo.mDegree){
			case 0:
			{
				bmBy = 300;
			}
			break;
			case 1:
			{
				bmBy = 600;
			}
			break;
			case 2:
			{
				bmBy = 900;
			}
			break;
			case 3:
			{
				bmBy = 1100;
			}
			break;
		    default:break;
			}
			
			return r-bmBy;
		}
	
	
	/**
	 * Appends every element followed by "|", including after the last one: {"a", "b"} gives
	 * "a|b|", an empty array gives "", and a null element contributes "null|". A null array throws
	 * NullPointerException at aSrc.length.
	 */
	public static String FormatStringResult(String[] aSrc){
		String strResult = new String();
		for(int i = 0;i<aSrc.length;i++){
			strResult+=aSrc[i]+"|";
		}
		
		return strResult;
	}
	
	//获得计划周数
	public static int getWeightlossDegreeWeeks(DataMeProfile userinfo, int degree) {
		/*
		 * 一个公斤的人体脂肪大约储存着 7,700 千卡能量
		 *所以力度：
		 *         积极                             EASY < YIBAN < KUNNAN < JIANJU
		 *积极性对应每天排出热量                   EASY[300]  YIBAN[600]  KUNNAN[900]  JIANJU[1100]         
		 */
	
		int reliang = (int) ((userinfo.mWeight-userinfo.mTargetWeight)*7700);//总的热量缺口
		// reliang above truncates (mWeight − mTargetWeight) × 7700 to an int. Each case then does
		// two integer divisions, first by the daily amount and then by 7 days, each rounding
		// toward zero. For 70 and 60, reliang is 77000; degree 1 gives 77000/600 = 128 and 128/7 =
		// 18 weeks, while degree 3 gives 77000/1100 = 70 and then 10 weeks. A target above the
		// current weight makes reliang negative, and the result zero or negative.
		int dayByweek = 7;
		// Computed before the switch so that a degree outside 0 to 3 returns the 600-per-day
		// result; case 1 recomputes the same value.
		int wK = reliang/600/dayByweek;
		switch(degree){
		case 0:
		{wK = reliang/300/dayByweek;}
		break;
		case 1:
		{wK = reliang/600/dayByweek;}
		break;
		case 2:
		{wK = reliang/900/dayByweek;}
		break;
		case 3:
		{wK = reliang/1100/dayByweek;}
		break;
		default:break;
		}

		return wK;		
	}

	
	//最小标准参考体重
	public static  int getMinWeight(int height){
		int minWeight = 0;
		// The height is divided by 100, squared, multiplied by Min_Weight_Para and truncated: 170
		// gives 1.7 × 1.7 × 18 = 52.02, returned as 52. A height of 0 returns 0.
		double temp =  (double)height/100d*((double)height/100d)*Min_Weight_Para;
		minWeight = (int)temp;
		return minWeight;		
	}
	
	/** 返回 {imei, imsi}，取不到的为 null */
	public static String[] getImei_Imsi(Context context) {
		// The result always has length 2, with both slots starting null. Any exception, such as a
		// SecurityException for a missing permission or a NullPointerException from a null
		// service, is swallowed. Because the two calls run in order, a failure on the device id
		// also leaves the subscriber id unread and null.
		String[] ids = new String[2];
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			ids[0] = telephonyManager.getDeviceId();
			ids[1] = telephonyManager.getSubscriberId();
		} catch (Exception e) {
		}
		return ids;
	}

	
    //手机号匹配
	public static boolean checkMobile(String str) {
		boolean booResult = false;
		// Requires exactly 11 digits: a prefix starting 13, 14, 15 or 18 followed by eight more
		// digits. In the 15 range the third digit may be any digit except 4, because [^4,\D]
		// excludes 4, the comma and every non-digit. "13812345678" passes, while "15412345678" and
		// "17012345678" fail.
		String regExp = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		// The pattern is compiled anew on every call. Unlike checkNickName, nothing here catches
		// exceptions, so a null str throws from matcher.
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		booResult = m.matches();
		return booResult;
	}
    /*
     *  匹配 汉字|英文字母|数字|下划线，长度2到25
     *  中文汉字的Unicode范围为 4E00-9FA5
     */	
	public static boolean checkNickName(String str){
		boolean bResult = false;
		try {
			// matches() succeeds only when the whole string is 2 to 25 characters, each one a CJK
			// ideograph in 4E00–9FA5, an ASCII letter, a digit or an underscore: "ab_1" passes,
			// while "a" and "a b" fail. Any exception, including one from a null str, is caught
			// and yields false.
			String reg = "[\u4e00-\u9fa5A-Za-z0-9_]{2,25}";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(str);
			bResult = m.matches();			
		} catch (Exception e) {
		}
		return bResult;
	}
	
    //正式环境
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	/**
	 * Each root is the scheme plus a base string ending in a slash, so endpoint paths are appended
	 * to it without a separator.
	 */
	public static final String PROTOCOL_URL_TEST = HTTP + TEST_OTHER_MEMBER; // 访问根地址
	/**
	 * Takes Server_Environment's value at class load; every ".do" endpoint further down is
	 * concatenated onto this root.
	 */
	public static final String  protocol_url = HTTP+Server_Environment;
	public static final String  question_protocol_url=HTTP+Question_Server_Environment;
	/**
	 * Takes Circle_Adress's value at class load; SHARE_TOPIC, DIETQUESTION and the path-style
	 * food, sport, group, task and weibo endpoints are built on this root.
	 */
	public static final String  circle_protocol_url=HTTP+Circle_Adress;

	/**
	 * Environment.getExternalStorageDirectory() is queried once, at class load, and the path is
	 * stored with a trailing slash; a storage change after that does not refresh any of these
	 * strings.
	 */
	public static String sdcard = Environment.getExternalStorageDirectory().getPath()
			+ "/";
	public static String sdcard2 = sdcard;
	/**
	 * sdcard already ends in "/", so this string has a doubled slash before soltelor, which the
	 * file system reads as one separator; all the paths below derive from it.
	 */
	public static String SDCARD_ROOT = sdcard + "/soltelor/";
	public static String DOWNLOAD_PATH = SDCARD_ROOT + "download/";
	/**
	 * Unlike its siblings this path has no trailing slash, so a file name appended to it needs its
	 * own "/".
	 */
	public static String DOWNLOAD_IMG_PATH = SDCARD_ROOT + "download/img";
	public static String CACHE_PATH = SDCARD_ROOT + "cache/";
	public static String CACHE_PATH_IMAGE = SDCARD_ROOT + "cache/img/";
	public static String HeadImg_File_DefaultPath = 	CACHE_PATH+ "head.jpg";
	
	
	/**
	 * 512 * 1024 = 524288 and 100 * 1024 = 102400; both fields are mutable longs.
	 */
	public static long MAX_SIZE = 512 * 1024; // 512K
	/**
	 * The disc cache size below, 200 * 1024 * 1024 = 209715200, still fits in an int; a factor
	 * more than ten times larger would overflow Integer.MAX_VALUE.
	 */
	public static long MAX_BG_SIZE = 100*1024; // 100K
	// disc缓存大小
	public static int Max_Disc_Chche_SIZE =  200 * 1024 * 1024;//200M 
	
	public static String SORT_ASC = "asc";
	public static String SORT_DESC = "desc";

	public static final String SOLTELOR_MAIN_ACTIVITY_SCREEN_SHOT = "soltelor_main_activity_screen_shot";
	public static final String SOLTELOR_DIRPATH_FILESPATH_CACHE_TOOLSDATA = "toolsdata.json";
	public static final String SOLTELOR_DIRPATH_FILESPATH_CACHE_CHINA_CITIES = "china_cities.json";
	public static final String SOLTELOR_DIRPATH_FILESPATH_CACHE_SYSCONFIG = "ishousystem.cfg";
	
	public static final String ALARM_RINGTONE = "pref_alarm_ringtone";
	public static final String SDCARD_RINGTONE = "pref_sdcard_ringtone";

	// ////////////////////////////////////////////////////////////////////////////////////
	public final static int SolteLor_Notification_Version_Download_Progress_Id = 100;

	/**
	 * The request codes are distinct, 1 through 7, so an onActivityResult handler can tell the two
	 * ringtone pickers, camera, library, crop, QQ login and session results apart by value alone.
	 */
	public static final int SolteLor_onActivityResult_Code_RINGTONE_PICKED_ALARM = 1;
	public static final int SolteLor_onActivityResult_Code_RINGTONE_PICKED_SDCARD = 2;
	public static final int SolteLor_onActivityResult_Code_Picture_From_Camera = 3;
	public static final int SolteLor_onActivityResult_Code_Picture_From_Library = 4;
	public static final int SolteLor_onActivityResult_Code_Picture_From_Crop = 5;
	public static final int SolteLor_onActivityResult_Code_Login_QQ = 6;
	public static final int SolteLor_onActivityResult_Code_Tweet_Info_From_Session = 7;
	
	// ////////////////////////////////////////////////////////////////////////////////////
	public final static String SolteLor_Broadcast_Action_LogOut = "soltelor_broadcast_action_logout";
	/**
	 * Intent actions match by exact, case-sensitive string comparison, so senders and receivers
	 * should both use these constants rather than retyping the values; unlike most ACTION_
	 * constants further down, these carry no package prefix.
	 */
	public final static String SolteLor_Broadcast_Action_Download_Complete = "soltelor_broadcast_action_download_complete";
	public final static String SolteLor_Broadcast_Action_VerifyLoginInfo = "soltelor_broadcast_action_verifylogininfo";
	public final static String SolteLor_Broadcast_Action_PersonalInfo_Change = "soltelor_broadcast_action_personalinfo_change";
	public final static String SolteLor_Broadcast_Action_HeadImg_Change = "soltelor_broadcast_action_headimg_change";
	public final static String SolteLor_Broadcast_Action_Send_Group_Info = "soltelor_broadcast_action_send_group_info";
	public final static String SolteLor_Broadcast_Action_Login_Sucess = "soltelor_broadcast_action_login_sucess";
	public final static String SolteLor_Broadcast_Action_Send_My_Group_Info = "soltelor_broadcast_action_send_my_group_info";
	public final static String SolteLor_Broadcast_Action_Get_Into_My_Group = "soltelor_broadcast_action_get_into_my_group";
	public final static String SolteLor_Broadcast_Action_Need_To_Nav_Group_Intro = "soltelor_broadcast_action_need_to_nav_group_intro";
	public final static String SolteLor_Broadcast_Action_New_Apply_Join_Group_Msg = "soltelor_broadcast_action_new_apply_join_group_msg";
	public final static String SolteLor_Broadcast_Action_Hiden_New_Apply_Join_Group_Msg = "soltelor_broadcast_action_hiden_new_apply_join_group_msg";
	public final static String SolteLor_Broadcast_Action_Group_Member_Removed = "soltelor_broadcast_action_group_member_removed";
	public final static String SolteLor_Broadcast_Action_Group_Exit = "soltelor_broadcast_action_group_exit";
	public final static String SolteLor_Broadcast_Action_Group_Manager_Changed = "soltelor_broadcast_action_group_manager_changed";
	public final static String SolteLor_Broadcast_Action_Show_Red_Flag = "soltelor_broadcast_action_show_red_flag";
	public final static String SolteLor_Broadcast_Action_Hiden_Red_Flag = "soltelor_broadcast_action_hiden_red_flag";
	public final static String SolteLor_Broadcast_Action_Updata_Group_Info="soltelor_broadcast_action_updata_group_info";
	public final static String SolteLor_Broadcast_Action_Close_Weightloss_Group="soltelor_broadcast_action_close_weightloss_group";
	public final static String SolteLor_Broadcast_Action_Show_Weightloss_Group_More="soltelor_broadcast_action_show_weightloss_group_more";
	public final static String SolteLor_Broadcast_Action_Hide_Weightloss_Group_More="soltelor_broadcast_action_hide_weightloss_group_more";
	public final static String SolteLor_Broadcast_Action_Join_In_Weightloss_Group="soltelor_broadcast_action_join_in_weightloss_group";
	public final static String SolteLor_Broadcast_Action_Fans_Attention_Num_Change = "soltelor_broadcast_action_fans_attention_num_change";
	public final static String SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success="SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success";
	public final static String SolteLor_Broadcast_Action_Join_Group_Success = "soltelor_broadcast_action_Join_Group_Success";
	public final static String SolteLor_Broadcast_Action_New_Trends_Msg = "soltelor_broadcast_action_new_trends_msg";
	
	
	/**
	 * ALARM_TYPE
	 */
	public final static String SolteLor_Broadcast_Alarm_Type = "soltelor_broadcast_alarm_type";
	/**
	 * Values 1 to 12 for the extra keyed by SolteLor_Broadcast_Alarm_Type; the second
	 * weight-measure alarm takes 12 rather than sitting next to the first at 1.
	 */
	public final static int SolteLor_Broadcast_Alarm_Type_weight_measure_1 = 1;
	public final static int SolteLor_Broadcast_Alarm_Type_habits_to_improve = 2;
	public final static int SolteLor_Broadcast_Alarm_Type_aerobic_exercise = 3;
	public final static int SolteLor_Broadcast_Alarm_Type_walk_after_meal_1 = 4;
	public final static int SolteLor_Broadcast_Alarm_Type_walk_after_meal_2 = 5;
	public final static int SolteLor_Broadcast_Alarm_Type_three_meal_1 = 6;
	public final static int SolteLor_Broadcast_Alarm_Type_three_meal_2 = 7;
	public final static int SolteLor_Broadcast_Alarm_Type_three_meal_3 = 8;
	public final static int SolteLor_Broadcast_Alarm_Type_today_yoga_1 = 9;
	public final static int SolteLor_Broadcast_Alarm_Type_today_yoga_2 = 10;
	public final static int SolteLor_Broadcast_Alarm_Type_today_yoga_3 = 11;
	public final static int SolteLor_Broadcast_Alarm_Type_weight_measure_2 = 12;

	
	
	/**
	 * Setting an alarm and firing one use distinct action strings, so a receiver registered for
	 * one does not get the other.
	 */
	public final static String SolteLor_Broadcast_Action_Alarm_Set = "soltelor_broadcast_action_alarm_set";
	public final static String SolteLor_Broadcast_Action_Alarm = "soltelor_broadcast_action_alarm";
	
	public final static String SolteLor_Broadcast_Action_TASK_ALARM_REPEATING = "repeating";
	
	
	// ////////////////////////////////////////////////////////////////////////////////////
	// weibo-Id AppKey
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String REDIRECT_URL = "http://www.sina.com";
	// weibo 授权 scope
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	// ////////////////////////////////////////////////////////////////////////////////////
	public static final int falg_what_net_work_base = 100;
	/**
	 * The network message codes follow falg_what_net_work_base at 100 and run from 101 to 109, so
	 * they never collide with the download codes 1000 and 1001.
	 */
	public static final int falg_what_net_work_timeout = 101;
	public static final int falg_what_net_work_connect_err = 102;
	public static final int falg_what_net_work_response_err = 103;
	public static final int falg_what_net_work_response_failed = 104;
	public static final int falg_what_net_work_response_ok = 105;
	public static final int falg_what_net_work_json_parse_err = 106;
	public static final int falg_server_msg = 107;
	public static final int falg_what_net_work_complete = 108;
	public static final int falg_what_net_work_exception = 109;
	
	public static final int flag_what_download_pro = 1000;
	public static final int flag_what_download_error = 1001;
	
	public static final String tag_download_err_msg = "error_msg";
	public static final String tag_download_path = "file_path";
	public static final String tag_download_pro_done = "file_done";
	public static final String tag_download_pro_max = "file_len";
	public static final String tag_net_work_err_body = "tag_net_work_err_body";
	public static final String tag_net_work_ok_body = "tag_net_work_ok_body";
	
	/**
	 * Action ids run from 1 to 18 without gaps, so a new action needs 19 or above to keep every id
	 * unique.
	 */
	public static final int  Network_Action_Login = 1;						//登录
	public static final int  Network_Action_Register = 2;					//注册
	public static final int  Network_Action_UserInfo_Get = 3;				//查询个人信息
	public static final int  Network_Action_UserInfo_Set = 4;				//修改个人信息
	public static final int  Network_Action_FaceImg_Upload = 5;				//头像上传
	public static final int  Network_Action_Virecode_Get = 6;				//获取验证码
	public static final int  Network_Action_Recipes_Get = 7;				//获取食谱
	public static final int  Network_Action_Attention_List_Get = 8;			//获取关注列表
	public static final int  Network_Action_Fans_List_Get = 9;				//获取粉丝列表
	public static final int  Network_Action_Attention_Add = 10;				//添加关注
	public static final int  Network_Action_Special_Attention_Add = 11;		//添加特别关注
	public static final int  Network_Action_Attention_Cancel = 12;			//取消关注
	public static final int  Network_Action_NewTrendsList_Get = 13;			//获取最新微博列表
	public static final int  Network_Action_MyTrendsList_Get = 14;			//获取我的微博列表
	public static final int  Network_Action_TrendsCollectList_Get = 15;		//获取收藏微博列表
	public static final int  Network_Action_TrendsCommentList_Get = 16;		//获取微博评论列表
	public static final int  Network_Action_UpdateCheck = 17;		        //版本检测升级
	public static final int  Network_Action_Version_Update_Download = 18;		        //下载版本文件

	
	// //////////////////////////////////////////////////////////////////////////////
	public static final int MenuID_Trends_Home_Page = 0;
	public static final int MenuID_Trends_Of_My = 1;
	public static final int MenuID_Trends_Collect = 2;
	public static final int MenuID_Trends_My_Attetion = 3;

	/**
	 * These status values 1 to 4 coincide with other int constants in this class, so they only
	 * carry meaning where a caller expects this set.
	 */
	public static final int flag_remove = 1;
	public static final int flag_success = 2;
	public static final int flag_error = 3;
	public static final int flag_stop = 4;

	// ///////////////////////////////////////////////////////////////////////////////
	public static final int List_Load_Page_Size = 300;
	/**
	 * Comment lists load 15 entries per page, far fewer than the 300 per page used for general
	 * lists.
	 */
	public static final int List_Load_Comment_Page_Size = 15;
	
	
	/**
	 * Constants take ordinals 0 to 6 in declaration order; if ordinal() values or values() indexes
	 * are stored or used as keys, new fields must go at the end and the existing ones must keep
	 * their order.
	 */
	public static enum SolteLor_Alarm_Value_Field
	{
		Alarm_Value_Field_Title,
		Alarm_Value_Field_Switch,
		Alarm_Value_Field_Time,
		Alarm_Value_Field_Loop,
		Alarm_Value_Field_Ring,
		Alarm_Value_Field_Vibrate,
		Alarm_Value_Field_Subswitch
	}

	/**
	 * Twelve constants with ordinals 0 to 11; Survery_Field_NewData_1 to _5 occupy ordinals 7 to
	 * 11, and the same ordering rule as for the alarm fields applies.
	 */
	public static enum SolteLor_Survery_Question_Field{
		
		Survery_Field_Eat_Drink_Type,
		Survery_Field_Beverage_Count,
		Survery_Field_Drink_Type,
		Survery_Field_Drink_Count,
		Survery_Field_Snacks,
		Survery_Field_Eat_Drink_Habit,
		Survery_Field_Movement_Habit,
		Survery_Field_NewData_1,
		Survery_Field_NewData_2,
		Survery_Field_NewData_3,
		Survery_Field_NewData_4,
		Survery_Field_NewData_5
		
	}
	
	/**
	 * Plain string markers, each distinct within this block and without any package prefix.
	 */
	public final static String DELETE_TASK_HAS_FINISHED = "delete_task_has_finished";
	public final static String DELETE_TASK_NO_FINISHED = "delete_task_no_finished";
	public final static String DELETE_TREND_SUCCESS = "delete_trend_success";
	public final static String CHANGE_GROUP_SUCCESS = "change_group_success";
	public final static String CHANGE_USER_BG_SUCCESS = "change_user_bg_success";
	public final static String CHANGE_USER_INFO_SUCCESS = "change_user_info_success";
	public final static String CREATE_GROUP_SUCCESS = "create_group_success";
	public final static String JOIN_GROUP_SUCCESS = "join_group_success";
	public final static String CLOSE_GROUP_SUCCESS = "close_group_success";
	public final static String EXIT_GROUP_SUCCESS = "exit_group_success";
	public final static String LOGIN_OUT = "login_out";
	public final static String SEND_TREND_SUCCESS = "send_trend_success";
	public final static String SEND_COMMENT_SUCCESS = "send_comment_success";
	public final static String LOGIN_SUCCESS = "login_success";
	public final static String LOGIN_SUCCESS_THIRD = "login_success_third";
	public final static String UPDATE_TASK_STATE = "update_task_state";
	public final static String UPDATE_TASK_COMMENT = "update_task_comment";
	public final static String HIDE_TREND_NEWS = "hide_trend_news";
	public final static String SET_WEIGHT_TASK_ALARM = "set_weight_task_alarm";
	public final static String SET_ENERGY_TASK_ALARM = "set_energy_task_alarm";
	public final static String GET_SURVEY_SUCCESS = "get_survey_success";
	public final static String SAVE_SURVEY_SUCCESS = "save_survey_success";
	public final static String ADD_FOOD_SUCC = "add_food_succ";
	public final static String ADD_SPORT_SUCC = "add_sport_succ";
	public final static String FINISH_TASK_STATE = "finish_task_state";
	public final static String UPDATE_HOME_TREND_LIST = "update_home_trend_list";
	
	
	//APP内广播
	
	public final static String UPDATE_TODAY_TASK = "update_today_task";
	public final static String UPDATE_MESSAGE_COUNT = "update_message_count";
	
	public final static String UPDATE_TOOL_CHECKIN_TIP = "update_tool_checkin_tip";
	public final static String UPDATE_TOOL_CIRCLE_TIP = "update_tool_circle_tip";
	public final static String UPDATE_MY_GROUP_LIST = "update_my_group_list";
	public final static String UPDATE_MINE_TIP = "update_mine_tip";
	public final static String UPDATE_NOTICE = "update_notice";
	
	
	//int 转 4 字节数组（低位在前）
	public static byte[] getBytes(int data){
		// Writes the int least significant byte first: 0x12345678 becomes {0x78, 0x56, 0x34,
		// 0x12}. For the top byte, >> 24 sign-extends negative values, but the cast to byte keeps
		// only the low eight bits, so -1 still yields four bytes of -1.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data & 0xFF);
		bytes[1] = (byte) ((data & 0xFF00 )>>8);
		bytes[2] = (byte) ((data & 0xFF0000) >> 16);
		bytes[3] = (byte) ((data & 0xFF000000) >> 24 );
		return  bytes;		
	}
	/**
	 * Reverses getBytes from pos: bytes[pos] is the lowest byte and bytes[pos+3] the highest, and
	 * & 0xFF stops a negative byte from sign-extending over the higher bits. {0x78, 0x56, 0x34,
	 * 0x12} at pos 0 gives 0x12345678. The array needs at least pos + 4 bytes, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int byte2Int(byte[] bytes,int pos){
		return (bytes[pos+3] & 0xFF) << 24 | (bytes[pos+2] & 0xFF) << 16
				| (bytes[pos+1] & 0xFF) << 8 | (bytes[pos + 0] & 0xFF);
	}
	
	//点分IP地址转字节数组，解析失败返回null
	public static byte[] netAdd2Byte(String add){
		byte[] bs = null;
		try {
			String[] addStr = add.split("\\.");
			bs = new byte[] { Integer.valueOf(addStr[0]).byteValue(),
					Integer.valueOf(addStr[1]).byteValue(),
					Integer.valueOf(addStr[2]).byteValue(),
					Integer.valueOf(addStr[3]).byteValue() };
		} catch (Exception e) {
		}
		return bs;
	}
	
	
	/**
	 * These small ints coincide with each other (ESSENCE and CHANNEL_ASK are both 3,
	 * CIRCLE_ESSENCE and TOPIC_HOT both 2), so each value is meaningful only within the request or
	 * list it belongs to.
	 */
	public static final int CIRCLE_ESSENCE = 2;
	public static final int CIRCLE_HOT =     4;
	
	public static final int COMMENT_NEW = 0;    
	
	public static final int TOPIC_NEW = 1; 
	public static final int TOPIC_HOT =   2; 
	
	public static final int CHANNEL_ASK =    3;
	
	public static final int ANSWER =    5;
	public static final int REWARD =    4;
	public static final int ESSENCE =    3;
	
	
	public static final int DEVICE_CODE = 1;
	 
	 /**
	  * Most action strings below start with the application package and aishou_; the floor and
	  * topic comment actions near the end are short plain strings instead.
	  */
	 public static final String ACTION_UNREGISTTRENDS = "com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS";
	 public static final String ACTION_ASK_QUESTION = "com.soltelor.app.aishou_ACTION_ASK_QUESTION";
	 public static final String ACTION_SEND_QUESTION_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_QUESTION_SUCCESS";
	 public static final String ACTION_SEND_TOPIC_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS";
	 public static final String ACTION_SEND_TRENDS = "com.soltelor.app.aishou_ACTION_SEND_TRENDS";
	 public static final String ACTION_SEND_FORWARDS = "com.soltelor.app.aishou_ACTION_SEND_FORWARDS";
	 public static final String ACTION_SEND_NEWS_COMMENTS = "com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS";
	 public static final String ACTION_CHANGED_TAB = "com.soltelor.app.aishou_ACTION_CHANGED_TAB";
	 public static final String ACTION_SEND_THIRDPART_LOGIN = "com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN";
	 public static final String ACTION_SEND_EXIT_APP = "com.soltelor.app.aishou_ACTION_SEND_EXIT_APP";
	 public static final String ACTION_TRENDS_LISt_SEND_AT_SELECTED = "com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED";
	 public static final String ACTION_SEND_AT_SELECTED = "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED";
	 public static final String ACTION_SEND_AT_SELECTED_FINISH = "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED_FINISH";
	 public static final String ACTION_DELETE_TRENDS = "com.soltelor.app.aishou_ACTION_DELETE_TRENDS";
	 public static final String ACTION_TRENDS_LIST_SORT_RULE_CHANGED = "com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED";
	 public static final String ACTION_UPDATE_GROUP_INFO = "com.soltelor.app.aishou_ACTION_UPDATE_GROUP_INFO";
	 public static final String ACTION_COMPLETE_WEIGHT_LOSS_SOLUTION = "com.soltelor.app.aishou_ACTION_COMPLETE_WEIGHT_LOSS_SOLUTION";
	 public static final String ACTION_UPDATE_WEIGHT_SOLUTION = "com.soltelor.app.aishou_ACTION_UPDATE_WEIGHT_SOLUTION";
	 public static final String ACTION_FRIENDS_CLEAR = "com.soltelor.app.aishou_ACTION_FRIENDS_CLEAR";
	 public static final String ACTION_SEND_FLOOR_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS";
	 public static final String ACTION_PERSONAL_SHOW_UPSET = "com.soltelor.app.aishou_ACTION_PERSONAL_SHOW_UPSET";
	 public static final String ACTION_PERSONAL_HIDE_UPSET = "com.soltelor.app.aishou_ACTION_PERSONAL_HIDE_UPSET";
	 public static final String ACTION_REMOVE_WEIGHT_LOSS_SOLUTION = "com.soltelor.app.aishou_ACTION_REMOVE_WEIGHT_LOSS_SOLUTION";
	 public static final String ACTION_DOWNLOAD_YOKA_CMD = "com.soltelor.app.aishou_DOWNLOAD_YOKA_CMD";
	 public static final String ACTION_UPDATE_WEIGHT = "com.soltelor.app.aishou_ACTION_UPDATE_WEIGHT";
	 
	 public static final String ACTION_WEIGHT_LOSS_SOLUTION_LAST = "com.soltelor.app.aishou_ACTION_WEIGHT_LOSS_SOLUTION_LAST";
	 public static final String ACTION_DOWNLOAD_YOKA_STATUS = "com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS";
	 
	 public static final String ACTION_SEND_TEAM_TRENDS = "com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS";
	 
	 public static final String ACTION_SEND_TEAM_FORWARDS = "com.soltelor.app.aishou_ACTION_SEND_TEAM_FORWARDS";
	 
	 
	 public static final String ACTION_UPDATE_TRENDS_DETAIL_STATE = "com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE";

	 
	 public static final String ACTION_GROUP_TRENDS_LIKE_ALL=		"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL";					//点赞小组圈BroadCast
     public static final String ACTION_GROUP_TRENDS_COLL_ALL=		"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL";					//收藏小组圈BroadCast

     public static final String ACTION_GROUP_TRENDS_LIKE_FRIENDS=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS";				//点赞圈子-朋友圈BroadCast
     public static final String ACTION_GROUP_TRENDS_COLL_FRIENDS=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS";				//收藏圈子-朋友圈BroadCast

     public static final String ACTION_GROUP_TRENDS_LIKE_MEMBER=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MEMBER";					//点赞小组圈-个人BroadCast
     public static final String ACTION_GROUP_TRENDS_COLL_MEMBER=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MEMBER";					//收藏小组圈-个人BroadCast
 
     public static final String ACTION_GROUP_TRENDS_LIKE_MYGROUP=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYGROUP";				//点赞小组-我的圈子BrotCast
     public static final String ACTION_GROUP_TRENDS_COLL_MYGROUP=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MYGROUP";		
     
     
     public static final String ACTION_GROUP_TRENDS_LIKE_MYHOME=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYHOME";			    //点赞小组-我的主页BrotCast
     
     //收藏-最热
     public static final String ACTION_GROUP_TRENDS_COLL_COLL=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_COLL";
    //收藏-最新
     public static final String ACTION_GROUP_TRENDS_COLL_NEW=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW";
     //点赞-最热
     public static final String ACTION_GROUP_TRENDS_LIKE_COLL=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_COLL";
    //点赞-最新
     public static final String ACTION_GROUP_TRENDS_LIKE_NEW=	"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW";
 
     
     public static final String ACTION_GROUP_TRENDS_COMMENT=			  "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT";
     public static final String ACTION_GROUP_TRENDS_COMMENT_LEVEL2=	  "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2";
     /**
      * A URL, not an action; it can use circle_protocol_url because that field is declared earlier
      * and is already set when this one initializes.
      */
     public static final String SHARE_TOPIC = circle_protocol_url +"topic/share";
     public static final String ACTION_GROUP_TRENDS_CREATE_TRENDS=	      "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CREATE_TRENDS";
     public static final String ACTION_FLOOR_COMMENT=	                "floor_comment";
     public static final String ACTION_FLOOR_COMMENT_COMMENT=	        "floor_comment_comment";
     public static final String ACTION_TOPIC_COMMENT=	                "action_topic_comment";
     
     
     public static final String ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT= "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT";          //隐藏评论控件输入框BroastCast
     public static final String ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU= "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU";
     public static final String ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT= "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT";  //隐藏评论控件的删除按钮BroastCast
     public static final String ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT= "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT";      //删除评论控件删除评论BroastCast
     public static final String ACTION_GROUP_TRENDS_END_DELETE_COMMENT= "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_END_DELETE_COMMENTT";      //结束删除评论BroastCast

     public static final String ACTION_MY_QUESTION_UPDATE = "com.soltelor.app.aishou_ACTION_MY_QUESTION_UPDATE";
     
	//方案
	public static final String DIETQUESTION=	circle_protocol_url+"user-feature/save";
	
	
	public static final int CIRCLE_ALL = 0;
	public static final int CIRCLE_NEW = 1;
	public static final int CIRCLE_ANSWER = 3;
	
	
	/**数据地址*/
	public static final String CIRCLE_TOPIC_LIST = 					protocol_url+"topic/topicList.do";
	/**
	 * Endpoints on protocol_url name server scripts ending in ".do"; the later block on
	 * circle_protocol_url uses path-style names without an extension.
	 */
	public static final String RECOMMEND_TOPIC_LIST = 				protocol_url+"topic/recommendList.do";
	public static final String TOPIC_DETAIL = 						protocol_url+"topic/info.do";
	public static final String CIRCLE_ACTIVE_USER = 				protocol_url+"topic/circleUserRankList.do";
	public static final String USER_INFO = 							protocol_url+"user/info.do";
	public static final String FLOOR_REPLY_LIST = 					protocol_url+"floorReply/list.do";
	public static final String PRAISE_TOPIC = 						protocol_url+"topic/praise.do";
	public static final String PRAISE_FLOOR = 						protocol_url+"floor/praise.do";
	public static final String FAVORITE_TOPIC = 					protocol_url+"topic/favorite.do";
	public static final String SEND_TOPIC =							protocol_url+"topic/upload.do";
	public static final String SEND_FLOOR = 						protocol_url+"floor/add.do";
	public static final String FLOOR_REPLY = 						protocol_url+"floorReply/add.do";
	public static final String USER_TOPIC = 						protocol_url+"topic/userTopic.do";
	public static final String FRIENDS_TOPIC = 						protocol_url+"topic/friend.do";
	public static final String USER_FLOOR = 						protocol_url+"floor/userFloor.do";
	public static final String FAVORITE_LIST =						protocol_url+"topic/favoriteList.do";
	public static final String ATTENTION_USER =						protocol_url+"user/attention.do";	
	public static final String USER_MESSAGE_LIST =                  protocol_url+"user/newsList.do";
	public static final String FLOOR_INFO =							protocol_url+"floor/info.do";
	public static final String NEWS_NOTICE =						protocol_url+"user/newNotice.do";
	public static final String ACCEPT_FLOOR =						protocol_url+"floor/isGood.do";
	public static final String SEARCH_TOPIC =						protocol_url+"topic/searchTopicList.do";
	public static final String DELETE_TOPIC =						protocol_url+"topic/delTopic.do";
	public static final String DELETE_FLOOR =						protocol_url+"floor/delFloor.do";
	public static final String SEND_CLIEND_ID =						protocol_url+"user/saveClientid.do";
	public static final String GROUP_TRENDS =						protocol_url+"group/postsList.do";
	public static final String RECOMMEND_GROUP =					protocol_url+"group/recommend.do";
	public static final String ALL_TRENDS = 				    	protocol_url+"posts/new.do";
	public static final String CIRCLE_LIST = 					 	protocol_url+"circle/allList.do";
	public static final String WEIGHT_LIST =					 	protocol_url+"health/recordList.do";
	public static final String HEALTH_SURVEY =						protocol_url+"health/getInfo.do";
	public static final String SEND_TREND =							protocol_url+"posts/upload2.do";
	public static final String SEND_WEIGHT_TREND =				 	protocol_url+"health/recordNow.do";
	public static final String PRAISE_TREND =					 	protocol_url+"posts/praise2.do";
	public static final String GROUP_TAG = 							protocol_url+"group/tagList.do";
	public static final String GROUP_BY_TAG =					 	protocol_url+"group/groupListByTag.do";
	public static final String COLLECT_TREND =					 	protocol_url+"posts/favorite2.do";
	public static final String HOME_TRENDS =						protocol_url+"posts/homePostsList2.do";
	public static final String CREATE_GROUP =						protocol_url+"group/create.do";
	public static final String UPDATE_GROUP =						protocol_url+"group/update.do";
	public static final String GROUP_HOT_TAG =					 	protocol_url+"group/hotTagList.do";
	public static final String ACTIVE_GROUP =					 	protocol_url+"group/sevenRank.do";
	public static final String GROUP_NOTICE =					 	protocol_url+"group/getLastPost.do";
	public static final String SEARCH_GROUP =					 	protocol_url+"group/search.do";
	public static final String COLLECT_TRENDS_LIST =				protocol_url+"posts/favoriteList.do";
	public static final String UPDATE_USER_INFO =					protocol_url+"user/updateExt.do";
	public static final String GET_USER_BASIC_INFO =				protocol_url+"user/infoExt.do";
	public static final String ATME_TRENDS_LIST =					protocol_url+"posts/atme.do";
	public static final String SAVE_SURVEY =					  	protocol_url+"health/saveInfo.do";
	public static final String USER_TRENDS_LIST =				  	protocol_url+"posts/userPosts.do";
	public static final String RECOMMEND_GROUP_LIST =				protocol_url+"group/recommendList.do";
	public static final String FRIENDS_TRENDS =                     protocol_url+"friends/posts.do";
	public static final String USER_LOGOUT =						protocol_url+"user/logout.do";
	public static final String UPDATE_SURVEY_INFO =					protocol_url+"health/updateInfo.do";
	public static final String GROUP_NEWS_LIST =					protocol_url+"user/groupNewsList.do";
	public static final String REPORT =							    protocol_url+"user/report.do";
	public static final String SAVE_USER_INFO =						protocol_url+"health/saveUserInfo.do";
	public static final String GET_USER_INFO =						protocol_url+"health/getUserInfo.do";
	public static final String GET_USER_TASK_LIST =					protocol_url+"task/userTaskList.do";
	public static final String GET_USER_TASK_LIST2 =				protocol_url+"task/userTaskList2.do";
	public static final String USER_TASK_FINISH =					protocol_url+"task/userFinishTask.do";
	public static final String GET_TASK_RANK_LIST =					protocol_url+"task/taskRankList.do";
	public static final String GET_OTHER_MEMBER_TASK_RANK_LIST =	protocol_url+"task/groupTaskRankList.do";
	public static final String GET_TASK_LIST =						protocol_url+"task/taskList.do";
	public static final String USER_ADD_TASK =						protocol_url+"task/userAddTask.do";
	public static final String USER_ADD_TASK_REMIND_TIME =			protocol_url+"task/userAddTask2.do";
	public static final String CREATE_TASK =						protocol_url+"task/add.do";
	public static final String GET_TASK_INFO =						protocol_url+"task/info.do";
	public static final String REPLY_TASK =							protocol_url+"task/reply.do";
	public static final String TASK_REPLY_LIST =					protocol_url+"task/replyList.do";
	public static final String ADD_ALL_TASK =						protocol_url+"task/addOtherAllTask.do";
	public static final String USER_FINISH_TASK =					protocol_url+"task/ok.do";
	public static final String USER_DELETE_TASK =					protocol_url+"task/delUserTask.do";
	public static final String USER_DELETE_TASK2 =					protocol_url+"task/delUserTask2.do";
	public static final String USER_UPDATE_TASK_CYCLE =				protocol_url+"task/updateUserTaskCirculation.do";
	public static final String GET_TASK_USER_LIST =					protocol_url+"task/userList.do";
	public static final String SEND_TREND_COMMENT =					protocol_url+"reply/addReply.do";
	public static final String SEND_TREND_COMMENT_REPLY =			protocol_url+"reply/addComent.do";
	public static final String CHECK_IN = protocol_url+"userCard/hit.do";
	public static final String GET_CHECKIN_LIST = protocol_url+"userCard/list.do";
	
	/**
	 * From here on, endpoints hang off circle_protocol_url, except GROUP_WEEK_RECORDRANK and
	 * GET_WEIGHT_CURVE, which are built on protocol_url.
	 */
	public static final String GET_CIRCLE_TOPICS = 					circle_protocol_url+"topic/topics";
	public static final String GET_TOPIC_DETAIL = 					circle_protocol_url+"topic/detail";
	public static final String CREATE_TOPIC = 					    circle_protocol_url+"topic/create";
	public static final String COMMENT_CREATE = 					circle_protocol_url+"comment/create";
	public static final String GET_TOPIC_INDEX = 					circle_protocol_url+"topic/index";
	public static final String GET_HOME_DATA = 						circle_protocol_url+"topic/index/elite";
	public static final String GET_ANSWER_INFO = 					circle_protocol_url+"comment/answersInfo";
	public static final String PRAISE_COMMENT = 					circle_protocol_url+"comment/praise";
	public static final String SEARCH_FOOD =					    circle_protocol_url+"food/search";
	public static final String SEARCH_SPORT =				        circle_protocol_url+"sport/search";
	public static final String FOOD_DETAIL = 					    circle_protocol_url+"food/detail";
	
	public static final String GROUP_TAGS = 					    circle_protocol_url+"group/tags";
	public static final String GROUP_DETAIL = 						circle_protocol_url+"group/detail";
	public static final String CREATE_NEW_GROUP = 					circle_protocol_url+"group/create";
	public static final String CREATE_NEW_GROUP1 = 					circle_protocol_url+"group/create1";
	public static final String UPDATE_NEW_GROUP = 					circle_protocol_url+"group/update";
	public static final String GET_GROUP_DATA = 					circle_protocol_url+"group";
	public static final String UPDATE_NEW_GROUP1 = 					circle_protocol_url+"group/update1";
	public static final String UPLOAD_GROUP_LOGO =                  circle_protocol_url+"group/uploadGroupLogo";
	public static final String DELETE_FOOD_RECORD = 				circle_protocol_url+"food/diet-record/delete";
	public static final String DELETE_SPORT_RECORD = 				circle_protocol_url+"sport/record/delete";
	public static final String SPORT_DETAIL = 						circle_protocol_url+"sport/detail";
	public static final String FOOD_BY_CATEGORY =					circle_protocol_url+"food/by-category";
	public static final String SPORT_BY_CATEGORY = 					circle_protocol_url+"sport/by-category";
	public static final String FOOD_RECORD = 					    circle_protocol_url+"food/diet-record";
	public static final String SPORT_RECORD = 						circle_protocol_url+"sport/record";
	public static final String GET_DAILY_ENERGY = 					circle_protocol_url+"food/diet-sport";
	
	public static final String QUERY_SPORTS_FOODS_BY_M = circle_protocol_url+"food/month/diet-sport";
	public static final String GROUP_WEEK_RECORDRANK = 					  protocol_url+"group/weekRecordRank.do";
	public static final String COLLECTFOOD =                    circle_protocol_url+"food/favorite";
	public static final String COLLECTFOODCANCEL =              circle_protocol_url+"food/favorite/cancel";
	public static final String COLLECTFOODLIST =                circle_protocol_url+"food/favorite/record";
	public static final String COLLECSPORTS =                circle_protocol_url+"sport/favorite";
	public static final String COLLECSPORTSCANCEL =           circle_protocol_url+"sport/favorite/cancel";
	public static final String COLLECTSPORTSLIST =			circle_protocol_url+"sport/favorite/record";
	public static final String GET_WEIGHT_DAY = circle_protocol_url + "user/getUserWeightDays";
	public static final String QUERY_GROUP_INFO_PARAM0 = "keyword";
	public static final String QUERY_GROUP_INFO_PARAM1 = "index";
	public static final String QUERY_GROUP_INFO_URL = circle_protocol_url + "group/search";
	public static final String QUERY_GROUP_7_DAYS_GROUPS = circle_protocol_url + "group/liveness/week-rank";
	public static final String QUERY_GROUP_7_DAYS_GROUPS1 = circle_protocol_url + "group/filter";
	public static final String QUERY_GROUP_WITH_FILTER = circle_protocol_url + "group/filter";
	
	public static final String USER_LAUNCH_TIME = circle_protocol_url+"user/updateUserLaunchTime";
	public static final String DIETSOLUTION = 											circle_protocol_url+"solution"; 
	
	public static final String DIETQUERY =                                         circle_protocol_url+"solution/by-user";
	
	public static final String DYNAMIC = 							circle_protocol_url+"weibo/weibos";
	public static final String GROUP_DYNAMIC = 						circle_protocol_url+"weibo/groupWeibos";
	public static final String USER_DYNAMIC_LIST = 					circle_protocol_url+"weibo/userWeibos";
	public static final String HOME_TASK_DATA = 					circle_protocol_url+"index";
	public static final String HOME_TASK_DATA_TEMP = 				circle_protocol_url+"index/android";
	public static final String OSS_REQUEST_ROOT_PATH = circle_protocol_url
			+ "common/aes-sk";
	public static final String OSS_KEY_REQUEST_ROOT_PATH = circle_protocol_url
			+ "common/oss-upload-parm";	
	public static final String USER_ADD_TASK_NEW = 					circle_protocol_url+"task/add";
	public static final String USER_REMOVE_TASK_NEW = 				circle_protocol_url+"task/remove";
	/**
	 * The %d placeholder means the string must pass through String.format with an integer argument
	 * before use: String.format(TASK_LIST_NEW, 3) puts 3 in its place, and a non-integer argument
	 * throws IllegalFormatConversionException.
	 */
	public static final String TASK_LIST_NEW = 						circle_protocol_url+"task/%d/lists";
	public static final String TASK_LIST_NEW_TEMP = 				circle_protocol_url+"task/%d/listsTemp";
	public static final String RECIPE_RECOMMEND_URL = circle_protocol_url+"static/cookbook/article.html";
	/**
	 * Ends with "userId=", so the caller appends the id value to complete the query.
	 */
	public static final String WEIGHT_GRAPH_URL = circle_protocol_url
			+ "static/report/fitapp-weight.html?userId=";
	public static final String USER_FINISH_TASK_NEW = 				circle_protocol_url+"task/record";
	
	/**
	 * Positional format: %1$d takes the first argument as an integer and %2$s the second as a
	 * string, so String.format(GET_WEIGHT_DATA, 42, "week") yields the root followed by
	 * user/42/week/weight.
	 */
	public static final String GET_WEIGHT_DATA = circle_protocol_url+"user/%1$d/%2$s/weight";
	
	public static final String GET_WEIGHT_CURVE = protocol_url+"health/recordListByTime.do";
	
	public static final String PUNCH_CARD = circle_protocol_url+"card/punch";
	
	public static final String PUNCH_CARD_DYNAMIC = circle_protocol_url+"task/weibos";

	public static final String PUNCH_CARD_INSIST_NUM = circle_protocol_url+"card/users";		
	
	public static final String GET_GROUP_NOTICE = circle_protocol_url + "group/getPost";

	public static final String UPDATE_GROUP_NOTICE = circle_protocol_url + "group/updatePost";
	
	public static final String CURRENT_SHAKE_RECORD= circle_protocol_url + "shake-prize/live";

	public static final String SHAKE_REWARD = circle_protocol_url + "shake-prize";

	public static final String USER_SHAKE_RECORD = circle_protocol_url + "shake-prize/own";

	public static final String USER_THIN_BEAN_NUMBER = circle_protocol_url + "thin-bean/user";
	
	public static final String SIGN_IN_USERS = circle_protocol_url + "signin/users";

	public static final String GET_GROUP_ID_NAME = circle_protocol_url + "user/getGroupId";
	
	public static final String UPDATE_USER_CITY = circle_protocol_url + "user/updateUserCity";
	public static final String DYNAMIC_TAG_LIST = 					circle_protocol_url+"weiboTags";
	public static final String DYNAMIC_TAG_DETAIL = 				circle_protocol_url+"weibo/tagWeibos";
	
	public static int convertDipOrPx(Context context, int m) {
		// Multiplies by the display density and adds 0.5 away from zero before the cast truncates,
		// so the result rounds half away from zero: 3 at density 1.5 gives 4.5 + 0.5 = 5, and -3
		// gives -5.
		final float scale = context.getResources().getDisplayMetrics().density;
		
		return (int) (m * scale
				+ (m >= 0 ? 1 : -1) * 0.5f);
	}
	
	public static StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused) {
		// An id of -1 means no drawable for that state, and its addState receives null. State sets
		// are checked in the order added and the first match wins. Pressed-and-enabled is checked
		// before focused-and-enabled, then enabled alone gets normal, focused alone covers a
		// disabled but focused view, and the empty set catches everything else with normal.
		StateListDrawable bg = new StateListDrawable();
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		bg.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_focused,
				android.R.attr.state_enabled }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] {}, normal);
		return bg;
	}
	public static String getViewCount(int num){
    	// Values of 10000 and above are divided by 10000 with integer division and given the
    	// suffix "万+", so 25300 shows as "2万+" and exactly 10000 as "1万+"; smaller values,
    	// negatives included, print as plain numbers.
    	if(num>=10000){
    		return num/10000+"万"+"+";
    	}else{
    		return num+"";
    	}
    }
	
	public static GroupLevel getGroupLevel(int level){
		// The level field is set before the switch. For levels 1 to 5, maxNum and nextActiveDays
		// get the same number (20, 50, 100, 200 or 300), along with the small and big level
		// drawables. Any other level returns null, so callers must check for null.
		GroupLevel mGroupLever = new GroupLevel();
		mGroupLever.level = level;
		switch (level) {
		case 1:
			mGroupLever.maxNum = 20;
			mGroupLever.nextActiveDays = 20;
			mGroupLever.smallLevelRes = R.drawable.ic_group_level1;
			mGroupLever.bigLevelRes = R.drawable.ic_group_level_big_1;
			break;
		case 2:
			mGroupLever.maxNum = 50;
			mGroupLever.nextActiveDays = 50;
			mGroupLever.smallLevelRes = R.drawable.ic_group_level2;
			mGroupLever.bigLevelRes = R.drawable.ic_group_level_big_2;
			break;
		case 3:
			mGroupLever.maxNum = 100;
			mGroupLever.nextActiveDays = 100;
			mGroupLever.smallLevelRes = R.drawable.ic_group_level3;
			mGroupLever.bigLevelRes = R.drawable.ic_group_level_big_3;
			break;
		case 4:
			mGroupLever.maxNum = 200;
			mGroupLever.nextActiveDays = 200;
			mGroupLever.smallLevelRes = R.drawable.ic_group_level4;
			mGroupLever.bigLevelRes = R.drawable.ic_group_level_big_4;
			break;
		case 5:
			mGroupLever.maxNum = 300;
			mGroupLever.nextActiveDays = 300;
			mGroupLever.smallLevelRes = R.drawable.ic_group_level5;
			mGroupLever.bigLevelRes = R.drawable.ic_group_level_big_5;
			break;
		default:
			mGroupLever = null;
			break;
		}
		return mGroupLever;
	}
	
	public static int getGroupLevelBg2(int level){
		// Levels 1 to 5 return the same small drawable ids as getGroupLevel's smallLevelRes; any
		// other level leaves resId at 0, which Android never assigns to a real resource.
		int resId = 0 ;
		switch (level) {
		case 1:
			resId =R.drawable.ic_group_level1;
			break;
		case 2:
			resId =R.drawable.ic_group_level2;
			break;
		case 3:
			resId =R.drawable.ic_group_level3;
			break;
		case 4:
			resId =R.drawable.ic_group_level4;
			break;
		case 5:
			resId =R.drawable.ic_group_level5;
			break;
		default:
			break;
		}
		return resId;
	}
}
