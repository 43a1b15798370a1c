/*
 * Central holder of the app's constants plus a set of stateless static helpers. It covers server
 * and socket addresses, endpoint URLs, broadcast action strings, message and request codes,
 * storage paths, and the numbers behind the weight-loss plans. All fields are static and are set
 * once, in the order they appear, when the class loads. Later fields depend on that order:
 * protocol_url is read from Server_Environment, and every endpoint is read from protocol_url. The
 * helper methods share no state with each other. They only read these constants and the
 * DataMeProfile, Context or arrays passed to them.
 */
package com.soltelor.app.model.util;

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

public class HConst {

     public final static String 			HOST = "api.app.example/2.5";
     public final static String 			HTTP = "http://";
     public final static String 			HTTPS = "https://";

    private static final String					Formal_Environment = "api.app.example/3.0/";								//正式地址
    private static final String					Test_Environment = "192.168.1.126:8089/";										//内部测试地址
	private static final String					Formal_Socket_Adress = "203.0.113.10";								//正式Socket地址
	private static final String					Test_Socket_Adress = "192.168.1.126";										//内部测试Socket地址

	/**
	 * Read once at class load from a system property, falling back to the formal socket host when
	 * the property is absent. The field is public and non-final, so code elsewhere can still
	 * reassign it at runtime.
	 */
	public static String 					Socket_Adress = System.getProperty("soltelor.socket.address", Formal_Socket_Adress);								//On Run Adress
	/**
	 * Must stay declared above protocol_url, because static initialisers run in source order.
	 * protocol_url copies this value once, so reassigning this field after the class loads does
	 * not change any endpoint URL.
	 */
	private static String 					Server_Environment = Formal_Environment;							//On Run Adress
	private static final String				Question_Formal_Environment = "api.app.example/2.4/";
    private static String 					Question_Server_Environment = Question_Formal_Environment;        //On Run Adress
    /**
     * Built with a method call, so this is not a compile-time constant. Every endpoint below is
     * concatenated at class load from whatever this holds at that moment, not inlined into
     * callers.
     */
    public static final String 				protocol_url = HTTP.concat(Server_Environment);
	/**
	 * Built the same way as protocol_url but from the question environment base. The endpoints
	 * below build on protocol_url, not on this one.
	 */
	public static final String 				question_protocol_url = HTTP.concat(Question_Server_Environment);
	public static final String 				Remote_Server_DNS = "www.app.example";										//远程服务器地址
	/**
	 * Ports for the two socket channels: 8081 for ordinary traffic and 8080 for image posts,
	 * according to the trailing comments.
	 */
	public static final int					Socket_Port = 8081;													//通信的Socket端口号
	public static final int					Socket_img_Port = 8080;												//发图片帖子的通信的Socket端口号
	public static final boolean				Socket_Bind_With_DNS = false;										//是否通过DNS重新绑定连接

	/**
	 * Each endpoint is protocol_url followed by a relative path ending in ".do". The paths carry
	 * no leading slash because the base already ends with one.
	 */
	public static final String 				CIRCLE_TOPIC_LIST = protocol_url + "topic/topicList.do";//话题列表接口
	public static final String 				RECOMMEND_TOPIC_LIST = protocol_url + "topic/recommendList.do";//推荐话题列表接口
	public static final String 				TOPIC_DETAIL = protocol_url + "topic/info.do";//话题详情接口
	public static final String 				CIRCLE_ACTIVE_USER = protocol_url + "topic/circleUserRankList.do";//图圈活跃用户接口
	public static final String 				USER_INFO = protocol_url + "user/info.do";//用户信息接口
	public static final String 				FLOOR_REPLY_LIST = protocol_url + "floorReply/list.do";//回帖评论列表
	public static final String 				PRAISE_TOPIC = protocol_url + "topic/praise.do";//赞接口
	public static final String 				PRAISE_FLOOR = protocol_url + "floor/praise.do";//赞回帖接口
	public static final String 				FAVORITE_TOPIC = protocol_url + "topic/favorite.do";//收藏话题接口
	public static final String 				SEND_TOPIC = protocol_url + "topic/upload.do";//发帖子
	public static final String 				SEND_FLOOR = protocol_url + "floor/add.do";//回帖
	public static final String 				FLOOR_REPLY = protocol_url + "floorReply/add.do";//评论回帖
	public static final String 				USER_TOPIC = protocol_url + "topic/userTopic.do";//某一个用户发的帖子
	public static final String 				FRIENDS_TOPIC = protocol_url + "topic/friend.do";//用户的好友的帖子(Home接口)
	public static final String 				USER_FLOOR = protocol_url + "floor/userFloor.do";//某个用户的回帖列表
	public static final String 				FAVORITE_LIST = protocol_url + "topic/favoriteList.do";//某个用户收藏的帖子列表
	public static final String				ATTENTION_USER = protocol_url + "user/attention.do";//关注，取消关注
	public static final String				USER_MESSAGE_LIST = protocol_url + "user/newsList.do";
	public static final String				FLOOR_INFO = protocol_url + "floor/info.do";//回帖的详情（需要用户登录)
	public static final String				NEWS_NOTICE = protocol_url + "user/newNotice.do";//查询是否有新消息(消息+关注)
	public static final String				ACCEPT_FLOOR = protocol_url + "floor/isGood.do";//帖子接受回帖
	public static final String				SEARCH_TOPIC = protocol_url + "topic/searchTopicList.do";//搜索关键字
	public static final String				DELETE_TOPIC = protocol_url + "topic/delTopic.do";//删除帖子
	public static final String				DELETE_FLOOR = protocol_url + "floor/delFloor.do";//删除回帖
	public static final String				SEND_CLIEND_ID = protocol_url + "user/saveClientid.do";//发送移动推送的id

	/**
	 * The second group of endpoints follows the same pattern. Some paths end in "2.do"; these are
	 * separate server routes from the similarly named topic endpoints above.
	 */
	public static final String				GROUP_TRENDS = protocol_url + "group/postsList.do";					//小组帖子列表
	public static final String				RECOMMEND_GROUP = protocol_url + "group/recommend.do";				//推荐小组列表
	public static final String				ALL_TRENDS = protocol_url + "posts/new.do";							//最新帖子列表
	public static final String				CIRCLE_LIST = protocol_url + "circle/allList.do";						//圈子列表接口
	public static final String				WEIGHT_LIST = protocol_url + "health/recordList.do";				//体重记录列表
	public static final String				HEALTH_SURVEY = protocol_url + "health/getInfo.do";					//体重问卷
	public static final String				SEND_TREND = protocol_url + "posts/upload2.do";						//发表帖子2
	public static final String				SEND_WEIGHT_TREND = protocol_url + "health/recordNow.do";			//记录今日体重
	public static final String				PRAISE_TREND = protocol_url + "posts/praise2.do";					//点赞帖子2
	public static final String				GROUP_TAG = protocol_url + "group/tagList.do";						//所有标签
	public static final String				GROUP_BY_TAG = protocol_url + "group/groupListByTag.do";			//根据标签获取小组
	public static final String				COLLECT_TREND = protocol_url + "posts/favorite2.do";				//收藏帖子2
	public static final String				HOME_TRENDS = protocol_url + "posts/homePostsList2.do";				//首页帖子列表
	public static final String				CREATE_GROUP = protocol_url + "group/create.do";						//创建小组
	public static final String				UPDATE_GROUP = protocol_url + "group/update.do";					//编辑小组
	public static final String				GROUP_HOT_TAG = protocol_url + "group/hotTagList.do";				//热门小组标签
	public static final String				ACTIVE_GROUP = protocol_url + "group/sevenRank.do";					//最活跃小组
	public static final String				GROUP_NOTICE = protocol_url + "group/getLastPost.do";				//小组新帖子列表
	public static final String				SEARCH_GROUP = protocol_url + "group/search.do";					//搜索小组
	public static final String				COLLECT_TRENDS_LIST = protocol_url + "posts/favoriteList.do";		//收藏帖子列表
	public static final String				UPDATE_USER_INFO = protocol_url + "user/updateExt.do";				//修改个人信息
	public static final String				ATME_TRENDS_LIST = protocol_url + "posts/atme.do";					//@到我的帖子列表
	public static final String				SAVE_SURVEY = protocol_url + "health/saveInfo.do";					//保存问卷数据
	public static final String				USER_TRENDS_LIST = protocol_url + "posts/userPosts.do";				//用户发表帖子列表
	public static final String				RECOMMEND_GROUP_LIST = protocol_url + "group/recommendList.do";		//推荐小组列表
	public static final String				FRIENDS_TRENDS = protocol_url + "friends/posts.do";					//用户关注的人发表的帖子
	public static final String				USER_LOGOUT = protocol_url + "user/logout.do";
	public static final String				UPDATE_SURVEY_INFO = protocol_url + "health/updateInfo.do";			//修改体重初始问卷
	public static final String				GROUP_NEWS_LIST = protocol_url + "user/groupNewsList.do";			//获取用户的小组消息列表
	public static final String				REPORT = protocol_url + "user/report.do";								//举报	
	
	/**
	 * Task and profile endpoints share protocol_url as their base, so a base change moves them
	 * together with every other endpoint.
	 */
	public static final String				SAVE_USER_INFO = protocol_url + "health/saveUserInfo.do";//保存用户信息
	public static final String				GET_USER_INFO = protocol_url + "health/getUserInfo.do";//获取用户信息
	public static final String				GET_USER_TASK_LIST = protocol_url + "task/userTaskList.do";//获取用户个人task列表
	public static final String				GET_TASK_RANK_LIST = protocol_url + "task/taskRankList.do";//获取无忧课堂排行榜
	public static final String				GET_TASK_LIST = protocol_url + "task/taskList.do";//获取无忧课堂列表
	public static final String				USER_ADD_TASK = protocol_url + "task/userAddTask.do";//用户手动添加无忧课堂的某个课程
	public static final String				CREATE_TASK = protocol_url + "task/add.do";//建立无忧课程
	public static final String				GET_TASK_INFO = protocol_url + "task/info.do";//获取课程详情
	public static final String				REPLY_TASK = protocol_url + "task/reply.do";//无忧心得 
	public static final String				TASK_REPLY_LIST = protocol_url + "task/replyList.do";//无忧心得列表
	public static final String				ADD_ALL_TASK = protocol_url + "task/addOtherAllTask.do";//添加系统课程
	public static final String				USER_FINISH_TASK = protocol_url + "task/ok.do";//用户完成该无忧课程
	public static final String				USER_DELETE_TASK = protocol_url + "task/delUserTask.do";//用户删除无忧课程
	public static final String				USER_UPDATE_TASK_CYCLE = protocol_url + "task/updateUserTaskCirculation.do";//用户更新無憂课程循环
	public static final String				GET_TASK_USER_LIST = protocol_url + "task/userList.do";//获取无忧挑战参与用户
	
	public static final String				SEND_TREND_COMMENT = protocol_url + "reply/addReply.do";;//发表贴子评论
	public static final String				SEND_TREND_COMMENT_REPLY = protocol_url + "reply/addComent.do";;//发表评论回复
	
	/**
	 * Check-in endpoints, also derived from protocol_url at class load.
	 */
	public static final String				CHECK_IN = protocol_url + "userCard/hit.do";							//打卡
	public static final String				GET_CHECKIN_LIST = protocol_url + "userCard/list.do";						//获取打卡列表

	/**
	 * Topic list modes 1 to 5 and the comment mode 0 form separate value spaces, so only compare a
	 * value with the set it was chosen from.
	 */
	public static final int 				TOPIC_NEW = 1;
	public static final int 				TOPIC_HOT = 2;
	public static final int 				ESSENCE = 3;
	public static final int 				REWARD = 4;
	public static final int 				ANSWER = 5; 
	public static final int 				COMMENT_NEW = 0;
	
    public final static String 				APP_KEY = "YOUR_WEIBO_APP_KEY";
    public final static String 				ACCOUNT_VERIFY_FAIL = "account_verify_fail"; 						//验证用户信息失败
    public final static String              SOLTELOR_DIRPATH_FILESPATH_CACHE_SYSCONFIG = "ishousystem.cfg";			//系统配置信息文件
    public final static String              SOLTELOR_DIRPATH_FILESPATH_CACHE_TOOLSDATA = "toolsdata.json";			//工具页面网络数据缓存
    public final static String              SOLTELOR_DIRPATH_FILESPATH_CACHE_CHINA_CITIES = "china_cities.json";		//中国城市缓存文件
    /**
     * Broadcast action strings. A sender and its receivers must use the identical string, and case
     * matters.
     */
    public static final String 				SolteLor_Broadcast_Action_VerifyLoginInfo = "soltelor_broadcast_action_verifylogininfo";
    public static final String 				SolteLor_Broadcast_Action_LogOut = "soltelor_broadcast_action_logout";//退出登录的广播，平台登录的时候用的比较多
    public static final String 				SolteLor_Broadcast_Action_Login_Sucess = "soltelor_broadcast_action_login_sucess";
    public static final String 				SolteLor_Broadcast_Action_Updata_Group_Info = "soltelor_broadcast_action_updata_group_info";
    public static final String 				SolteLor_Broadcast_Action_Need_To_Nav_Group_Intro = "soltelor_broadcast_action_need_to_nav_group_intro";
    public static final String				SolteLor_Broadcast_Action_Join_In_Weightloss_Group = "soltelor_broadcast_action_join_in_weightloss_group";
    /**
     * Unlike its neighbours, this value keeps mixed case, so a receiver filtering on a lower-cased
     * string would never match it.
     */
    public static final String				SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success = "SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success";
    public static final String 				SolteLor_Broadcast_Action_Get_Into_My_Group = "soltelor_broadcast_action_get_into_my_group";//进入我的小组
    public static final String 				SolteLor_Broadcast_Action_Hide_Weightloss_Group_More = "soltelor_broadcast_action_hide_weightloss_group_more";
    public static final String 				SolteLor_Broadcast_Action_Send_My_Group_Info = "soltelor_broadcast_action_send_my_group_info";//更新我的小组信息
    public static final String 				SolteLor_Broadcast_Action_Join_Group_Success = "soltelor_broadcast_action_Join_Group_Success";//是否加入小组
    public static final String 				SolteLor_Broadcast_Action_PersonalInfo_Change = "soltelor_broadcast_action_personalinfo_change";
    public static final String 				SolteLor_Broadcast_Action_Send_Group_Info = "soltelor_broadcast_action_send_group_info";
    public static final String 				SolteLor_Broadcast_Action_Close_Weightloss_Group = "soltelor_broadcast_action_close_weightloss_group";
    public static final String 				SolteLor_Broadcast_Action_Group_Exit = "soltelor_broadcast_action_group_exit";
    public static final String 				SolteLor_Broadcast_Action_New_Apply_Join_Group_Msg = "soltelor_broadcast_action_new_apply_join_group_msg";;
    public static final String 				SolteLor_Broadcast_Action_Show_Weightloss_Group_More = "soltelor_broadcast_action_show_weightloss_group_more";
    public static final String 				SolteLor_Broadcast_Action_Hiden_New_Apply_Join_Group_Msg = "soltelor_broadcast_action_hiden_new_apply_join_group_msg";
    public static final String 				SolteLor_Broadcast_Action_Fans_Attention_Num_Change = "soltelor_broadcast_action_fans_attention_num_change";
    public static final String 				SolteLor_Broadcast_Action_New_Trends_Msg = "soltelor_broadcast_action_new_trends_msg";
    public static final String 				SolteLor_Broadcast_Action_Show_Red_Flag = "soltelor_broadcast_action_show_red_flag";
    public static final String 				SolteLor_Broadcast_Action_Hiden_Red_Flag = "soltelor_broadcast_action_hiden_red_flag";
    public static final String 				SolteLor_Broadcast_Action_HeadImg_Change = "soltelor_broadcast_action_headimg_change";
    public static final String 				SolteLor_Broadcast_Action_Group_Manager_Changed = "soltelor_broadcast_action_group_manager_changed";
    public static final String 				SolteLor_Broadcast_Action_Group_Member_Removed = "soltelor_broadcast_action_group_member_removed";
    public static final String 				SolteLor_Broadcast_Action_Alarm_Set = "soltelor_broadcast_action_alarm_set";
    public static final String 				SolteLor_Broadcast_Action_Alarm = "soltelor_broadcast_action_alarm";
    public static final String 				SolteLor_Broadcast_Alarm_Type = "soltelor_broadcast_alarm_type";
    /**
     * Alarm type codes 1 to 12 are all distinct. Each one is carried as the value stored under
     * SolteLor_Broadcast_Alarm_Type.
     */
    public static final int					SolteLor_Broadcast_Alarm_Type_weight_measure_1 = 0x01;//早晨称体重提醒
    public static final int					SolteLor_Broadcast_Alarm_Type_habits_to_improve = 0x02;//改善饮食习惯提醒
    public static final int					SolteLor_Broadcast_Alarm_Type_aerobic_exercise = 0x03;//有氧运动提醒
    public static final int					SolteLor_Broadcast_Alarm_Type_walk_after_meal_1 = 0x04;//饭后散步提醒(早)
    public static final int					SolteLor_Broadcast_Alarm_Type_walk_after_meal_2 = 0x05;//饭后散步提醒（晚）
    public static final int					SolteLor_Broadcast_Alarm_Type_three_meal_1 = 0x06;//三餐记录（早）
    public static final int					SolteLor_Broadcast_Alarm_Type_three_meal_2 = 0x07;//三餐记录（中）
    public static final int					SolteLor_Broadcast_Alarm_Type_three_meal_3 = 0x08;//三餐记录（晚）
    public static final int					SolteLor_Broadcast_Alarm_Type_today_yoga_1 = 0x09;//今日瑜伽（早）
    public static final int					SolteLor_Broadcast_Alarm_Type_today_yoga_2 = 0x0a;//今日瑜伽（中）
    public static final int					SolteLor_Broadcast_Alarm_Type_today_yoga_3 = 0x0b;//今日瑜伽（晚）
    public static final int					SolteLor_Broadcast_Alarm_Type_weight_measure_2 = 0x0c;//早晚测量体重提醒
    public static final String 				SolteLor_Broadcast_Action_Download_Complete = "soltelor_broadcast_action_download_complete";
    /**
     * Notification id reused for the version download progress notification, so each update
     * replaces the previous one rather than stacking.
     */
    public static final int 				SolteLor_Notification_Version_Download_Progress_Id = 100;
    
	/**
	 * Values repeat across groups, for example Flag_Tools and Flag_breakfast are both 1, and
	 * Flag_extra_meal_text and Flag_Mine are both 4. A flag only means something within the screen
	 * that reads it.
	 */
	public final static int 				Flag_recipes = 0x00;												//菜谱
	public final static int 				Flag_Tools = 0x01;													//工具
	public final static int 				Flag_breakfast = 0x01;												//早餐
	public final static int 				Flag_lunch = 0x02;													//中餐
	public final static int 				Flag_supper = 0x03;												//晚餐
	public final static int 				Flag_extra_meal_text = 0x04;												//加餐
	public final static int 				Flag_Mine = 0x04;													//个人中心
	public final static int 				Flag_Trends_Square = 0x05;											//动态广场
	public final static int 				Flag_Lose_Weight_Together = 0x06;									//减肥组团
	public final static int 				Flag_Lose_Solution = 0x07;											//运动计划
	public final static int 				Flag_Lose_Ask = 0x08;												//减肥问答
	/**
	 * Personal-centre flags 1 to 4 pair one-to-one with the Tag_personal_* strings below.
	 */
	public final static int         Flag_personal_trends = 0x01;                 //个人动态
  public final static int         Flag_personal_detail_data = 0x02;             //详细资料
  public final static int         Flag_personal_attention = 0x03;                //关注
  public final static int         Flag_personal_fans = 0x04;                    //粉丝

	public final static String         Tag_special_key = "special_key";           //tag 特殊的key值，用来做判断的

	/**
	 * Tag strings that parallel the Flag_* integers above, used where a string key is needed
	 * instead of a number.
	 */
	public final static String 				Tag_recipes = "recipes";											//菜谱标注
	public final static String 				Tag_Tools = "tools";												//工具标注
	public final static String 				Tag_breakfast = "breakfast";										//早餐标注
	public final static String 				Tag_lunch = "lunch";												//中餐标注
	public final static String 				Tag_supper = "supper";												//晚餐标注
	public final static String 				Tag_activity= "activity";											//运动标注
  public final static String				 Tag_extra_meal_text = "extra_meal_text";							//加餐标注
  public final static String 				Tag_Mine = "mine";		    										//个人中心标注
  public final static String 				Tag_personal_trends = "personal_trends";						 //个人动态标注
  public final static String 				Tag_personal_detail_data = "personal_detail_data";  //详细资料
  public final static String 				Tag_personal_attention = "personal_attention";					//关注标注
  public final static String 				Tag_personal_fans = "personal_fans";								//粉丝标注
  public final static String 				Tag_Trends_Square = "trends_square";								//动态广场
	public final static String 				Tag_Lose_Weight_Together = "lose_weight_together";					//减肥组团
	public final static String 				Tag_Lose_Solution = "lose_solution";								//运动计划
	public final static String 				Tag_Lose_Ask = "lose_ask";											//减肥问答

	/**
	 * Handler message codes 0x3e8 (1000) and 0x3e9 (1001). They sit clear of the 100 to 109
	 * network codes, so one handler can receive both kinds.
	 */
	public final static int 				flag_what_download_pro = 0x3e8; 
	public final static int 				flag_what_download_error = 0x3e9; 
	/**
	 * Keys for the done count, total length, path and error message that accompany the download
	 * codes above.
	 */
	public final static String 				tag_download_pro_done = "file_done"; 
	public final static String 				tag_download_pro_max = "file_len"; 
	public final static String 				tag_download_path = "file_path"; 
	public final static String 				tag_download_err_msg = "error_msg"; 
	
	//减肥问答
	public final static int                 TREND_TYPE_ALL = 0x00;
	/**
	 * Trend type filter codes. TREND_TYPE_ALL is 0, while the other codes are 6, 7 and 10.
	 */
	public final static int                 TREND_TYPE_SHARE = 0x06;								//分享贴
	public final static int                 TREND_TYPE_DIARY = 0x07;								//日志贴
	public final static int                 TREND_TYPE_ASK = 0x0a;									//提问贴
	
  	/**
  	 * Weight thresholds in kilograms per square metre of height. getMinWeight multiplies
  	 * Min_Weight_Para by the height in metres squared.
  	 */
  	public static final double JianKang_Weight_Para  =18;                   					//健康体重
	public static final double ChaoZhong_Weight_Para =24;						//超重体重		
	public static final double FeiPang_Weight_Para   =28;						//肥胖体重
	public static final double Min_Weight_Para       =18;          				//最低体重
  
	/**
	 * Four difficulty levels, each with a weekly target text, a daily consume value and a daily
	 * plan value. Each Consume value equals its Plan value divided by 7.7, rounded: for example,
	 * 600 / 7.7 = 77.9, giving 78.
	 */
	public static final String JianJu_Plan_Target_para     ="3-4";      		//艰巨每周目标
	public static final int JianJu_Consume_para            =143;               //艰巨每天消耗
	/**
	 * The Plan values 300, 600, 900 and 1100 are subtracted by BMMultiplybyPALDurationWeightLoss.
	 * getWeightlossDegreeWeeks repeats the same numbers as literals, so changing one place without
	 * the other makes the two methods disagree.
	 */
	public static final int JianJu_Plan_para               =1100;       		//艰巨方案		
  
	public static final String KunNan_Plan_Target_para     ="2-3";      		//困难每周目标
	public static final int KunNan_Consume_para            =117;               //困难每天消耗
	public static final int KunNan_Plan_para               =900;       		//困难方案
  
	public static final String YiBan_Plan_Target_para      ="1-2";      		//一般每周目标
	public static final int YiBan_Consume_para             =78;                //一般每天消耗
	public static final int YiBan_Plan_para                =600;       		//一般方案
  
	public static final String Easy_Plan_Target_para       ="0.5-1";      		//容易每周目标
	public static final int Easy_Consume_para              =39;                //容易每天消耗
	public static final int Easy_Plan_para                 =300;       		//容易方案
  
	/**
	 * Multiplier applied in getWeightlossDegreeWeeks to turn a weight difference into a heat
	 * amount.
	 */
	public static final int ReLiang_ByWeight_para          =7700;              //等于7700千卡热量  
	
	/**
	 * Accepted age bounds, 15 and 50, exposed for input screens. The helpers here do not check
	 * them.
	 */
	public static final int MIN_Age                        =15;                //最低年龄
	public static final int MAX_Age                        =50;                //最高年龄
	
	//个人中心用的参数
	
	public static final int MAX_DrinkCount                 =30;                           //最大饮点数量
	
	/**
	 * Unlike protocol_url, this joins Server_Environment with the path directly, with no HTTP or
	 * HTTPS prefix in front.
	 */
	public final static String Other_Platform_Login_Url = Server_Environment + "other/login.do?mtype=";//第三方平台登录
	
	public static String BaiDu = "baidu";
	public static String Sina_WeiBo = "sinaweibo";
	public static String QQ = "qqdenglu";
	public static String QQ_WeiBo = "qqdenglu";
	public static String RenRen = "renren";
	public static String KaiXin = "kaixin";
	
	/**
	 * Compile-time constant, so any code branching on it is fixed when it is compiled.
	 */
	public final static boolean             TestMode_Switch = false;                                                    //当前是否为测试模式
	/**
	 * Heartbeat interval in milliseconds: 30000 ms is 30 s. It is non-final, so other code may
	 * tune it at runtime.
	 */
	public static long                      HeartBeatInterval = 30000L;                                                   //Default Beat Interval Is 30s
	public static final String  			APP_ID  = "YOUR_WECHAT_APP_ID";//应用的APPID
	public static final String  			REDIRECT_URL  = "http://www.sina.com";//应用的回调页
	/**
	 * Permission names joined with commas and no spaces. Every piece is a literal, so the whole
	 * string is folded at compile time.
	 */
	public static final String  			SCOPE  = "email,direct_messages_read,direct_messages_write,"
																			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
																			+ "follow_app_official_microblog," + "invitation_write";	
	public static final String  			ConsultingPhoneNumber  = "01000000000";
	public static final String  			protocol_yoka_url  = "http://files.app.example/data/video.json";
	
	public final static String 				SDCARD_RINGTONE = "pref_sdcard_ringtone";
	public final static String 				ALARM_RINGTONE = "pref_alarm_ringtone";
	
	/**
	 * Network handler message codes run consecutively from the base value 100 to 109. Keep any new
	 * code distinct from the 1000 and 1001 download codes.
	 */
	public static final int falg_what_net_work_base = 100;
	public static final int falg_what_net_work_timeout = 101;
	public static final int falg_what_net_work_connect_err = 102;
	public static final int falg_what_net_work_response_err = 103;
	public static final int falg_what_net_work_response_failed = 104;
	public static final int falg_what_net_work_response_ok = 105;
	public static final int falg_what_net_work_json_parse_err = 106;
	public static final int falg_server_msg = 107;
	public static final int falg_what_net_work_complete = 108;
	public static final int falg_what_net_work_exception = 109;
	/**
	 * Result states 1 to 4, a separate value space from the network message codes above.
	 */
	public static final int flag_remove = 1;
	public static final int flag_success = 2;
	public static final int flag_error = 3;
	public static final int flag_stop = 4;
	
	/**
	 * Request action identifiers 1 to 18, all distinct, which a caller can use to tell which
	 * request a reply belongs to.
	 */
	public static final int Network_Action_Login = 1;
	public static final int Network_Action_Register = 2;
	public static final int Network_Action_UserInfo_Get = 3;
	public static final int Network_Action_UserInfo_Set = 4;
	public static final int Network_Action_FaceImg_Upload = 5;
	public static final int Network_Action_Virecode_Get = 6;
	public static final int Network_Action_Recipes_Get = 7;
	public static final int Network_Action_Attention_List_Get = 8;
	public static final int Network_Action_Fans_List_Get = 9;
	public static final int Network_Action_Attention_Add = 10;
	public static final int Network_Action_Special_Attention_Add = 11;
	public static final int Network_Action_Attention_Cancel = 12;
	public static final int Network_Action_NewTrendsList_Get = 13;
	public static final int Network_Action_MyTrendsList_Get = 14;
	public static final int Network_Action_TrendsCollectList_Get = 15;
	public static final int Network_Action_TrendsCommentList_Get = 16;
	public static final int Network_Action_UpdateCheck = 17;
	public static final int Network_Action_Version_Update_Download = 18;
	
	/**
	 * Activity request codes 1 to 7, all distinct, so onActivityResult can tell apart which picker
	 * or login flow returned.
	 */
	public final static int						SolteLor_onActivityResult_Code_RINGTONE_PICKED_ALARM = 1;
	public final static int						SolteLor_onActivityResult_Code_RINGTONE_PICKED_SDCARD = 2;
	public final static int						SolteLor_onActivityResult_Code_Picture_From_Camera = 3;				//拍照
	public final static int						SolteLor_onActivityResult_Code_Picture_From_Library = 4;
	public final static int						SolteLor_onActivityResult_Code_Picture_From_Crop = 5;
	public final static int						SolteLor_onActivityResult_Code_Login_QQ = 6;
	public final static int						SolteLor_onActivityResult_Code_Tweet_Info_From_Session = 7;
	public final static String 					CHANGE_USER_INFO_SUCCESS = "change_user_info_success";
	public final static String 					CHANGE_USER_BG_SUCCESS = "change_user_bg_success";
	/**
	 * App-scoped action strings share one package-style prefix so they do not collide with actions
	 * from other apps.
	 */
	public final static String 					ACTION_CHANGED_TAB = "com.soltelor.app.aishou_ACTION_CHANGED_TAB";//改变标签的广播
	public final static String 					ACTION_SEND_TEAM_TRENDS = "com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS";//发小组帖子
	public final static String 					ACTION_SEND_TEAM_FORWARDS = "com.soltelor.app.aishou_ACTION_SEND_TEAM_FORWARDS";//转发到小组
	public final static String 					ACTION_SEND_NEWS_COMMENTS = "com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS";//发动态评论
	public final static String 					ACTION_SEND_TRENDS = "com.soltelor.app.aishou_ACTION_SEND_TRENDS";//发帖子
	public final static String 					ACTION_SEND_FORWARDS = "com.soltelor.app.aishou_ACTION_SEND_FORWARDS";
	public final static String 					ACTION_SEND_THIRDPART_LOGIN = "com.soltelor.app.aishou_ACTION_SEND_THIRDPART_LOGIN";//第三方登录
	public final static String 					ACTION_TRENDS_LISt_SEND_AT_SELECTED = "com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED";//在发贴页面被@
	public final static String 					ACTION_SEND_AT_SELECTED = "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED";//被@	
	public final static String 					ACTION_SEND_AT_SELECTED_FINISH = "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED_FINISH";//被@	
	public final static String 					ACTION_SEND_FLOOR_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS";//回复成功
	public final static String 					ACTION_SEND_TOPIC_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS";//发帖子成功
	public final static String 					ACTION_SEND_QUESTION_SUCCESS = "com.soltelor.app.aishou_ACTION_SEND_QUESTION_SUCCESS";//提问题成功
	public final static String 					ACTION_PERSONAL_SHOW_UPSET = "com.soltelor.app.aishou_ACTION_PERSONAL_SHOW_UPSET";//显示个人中心瘦身宣言帖子
	public final static String 					ACTION_PERSONAL_HIDE_UPSET = "com.soltelor.app.aishou_ACTION_PERSONAL_HIDE_UPSET";//隐藏个人中心瘦身宣言帖子
	public final static String 					ACTION_TRENDS_LIST_SORT_RULE_CHANGED = "com.soltelor.app.aishou_ACTION_TRENDS_LIST_SORT_RULE_CHANGED";//主页帖子排序方式改变
	public final static String 					ACTION_ASK_QUESTION = "com.soltelor.app.aishou_ACTION_ASK_QUESTION";//提问
	public final static String 					ACTION_DOWNLOAD_YOKA_STATUS = "com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS";//下载状态广播
	public final static String 					ACTION_DOWNLOAD_YOKA_CMD = "com.soltelor.app.aishou_DOWNLOAD_YOKA_CMD";//下载控制
	public final static String 					ACTION_UPDATE_WEIGHT_SOLUTION = "com.soltelor.app.aishou_ACTION_UPDATE_WEIGHT_SOLUTION";//消减体重切换后广播
	public final static String 					ACTION_UPDATE_WEIGHT = "com.soltelor.app.aishou_ACTION_UPDATE_WEIGHT";//进入主页   体重刷新
	public final static String 					ACTION_COMPLETE_WEIGHT_LOSS_SOLUTION = "com.soltelor.app.aishou_ACTION_COMPLETE_WEIGHT_LOSS_SOLUTION";
	public final static String 					ACTION_REMOVE_WEIGHT_LOSS_SOLUTION = "com.soltelor.app.aishou_ACTION_REMOVE_WEIGHT_LOSS_SOLUTION";
	public final static String 					ACTION_WEIGHT_LOSS_SOLUTION_LAST = "com.soltelor.app.aishou_ACTION_WEIGHT_LOSS_SOLUTION_LAST";
	public final static String 					ACTION_GROUP_TRENDS_LIKE_MYHOME = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYHOME";//小组帖子点赞——我的家
	public final static String 					ACTION_GROUP_TRENDS_LIKE_COLL = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_COLL";//小组帖子点赞——搜藏小组
	public final static String 					ACTION_GROUP_TRENDS_LIKE_MEMBER = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MEMBER";//小组帖子点赞——成员热帖
	public final static String 					ACTION_GROUP_TRENDS_LIKE_FRIENDS = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS";//小组帖子点赞——好友帖子
	public final static String 					ACTION_GROUP_TRENDS_LIKE_NEW = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW";//小组帖子点赞——新帖子
	public final static String 					ACTION_GROUP_TRENDS_LIKE_MYGROUP = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYGROUP";//小组帖子点赞——我的小组
	public final static String 					ACTION_GROUP_TRENDS_LIKE_ALL = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL";//小组帖子点赞——最热帖子
	public final static String 					ACTION_GROUP_TRENDS_COLL_COLL = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_COLL";//小组帖子收藏——搜藏小组
	public final static String 					ACTION_GROUP_TRENDS_COLL_MEMBER = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MEMBER";//小组帖子收藏——成员热帖
	public final static String 					ACTION_GROUP_TRENDS_COLL_FRIENDS = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS";//小组帖子收藏——好友帖子
	public final static String 					ACTION_GROUP_TRENDS_COLL_NEW = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW";//小组帖子收藏——新帖子
	public final static String 					ACTION_GROUP_TRENDS_COLL_MYGROUP = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MYGROUP";//小组帖子收藏——我的小组
	public final static String 					ACTION_GROUP_TRENDS_COLL_ALL = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL";//小组帖子收藏——最热帖子
	/**
	 * These two actions lack the package prefix used by the surrounding actions.
	 */
	public static final String 					ACTION_FLOOR_COMMENT = "floor_comment";
	public static final String 					ACTION_FLOOR_COMMENT_COMMENT = "floor_comment_comment";
	public final static String 					ACTION_UNREGISTTRENDS = "com.soltelor.app.aishou_ACTION_UNREGIST_TRENDS";
	public final static String 					ACTION_SEND_EXIT_APP = "com.soltelor.app.aishou_ACTION_SEND_EXIT_APP";
	public final static String 					ACTION_DELETE_TRENDS = "com.soltelor.app.aishou_ACTION_DELETE_TRENDS";//删除帖子的广播
	public final static String 					ACTION_UPDATE_TRENDS_DETAIL_STATE = "com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE";//更新帖子详情的状态
	public final static String 					ACTION_UPDATE_GROUP_INFO = "com.soltelor.app.aishou_ACTION_UPDATE_GROUP_INFO";
	
	//群组删除帖子
	public final static String 					ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU";//群组显示删除帖子菜单
	public final static String 					ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_SURE_DELETE_COMMENT";//群组确定删除帖子菜单
	public final static String 					ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT";//群组取消删除帖子菜单
	/**
	 * The string value ends with a doubled T and does not mirror the field name exactly. Senders
	 * and receivers must reference this field rather than typing the text.
	 */
	public final static String 					ACTION_GROUP_TRENDS_END_DELETE_COMMENT = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_END_DELETE_COMMENTT";//群组结束删除帖子菜单
	public final static String 					ACTION_GROUP_TRENDS_COMMENT = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT";
	public final static String 					ACTION_GROUP_TRENDS_COMMENT_LEVEL2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2";
	public final static String 					ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT";
	public final static String 					ACTION_GROUP_TRENDS_CREATE_TRENDS = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CREATE_TRENDS";
	public final static String 					ACTION_FRIENDS_CLEAR = "com.soltelor.app.aishou_ACTION_FRIENDS_CLEAR";
	public final static String 					ACTION_MY_QUESTION_UPDATE = "com.soltelor.app.aishou_ACTION_MY_QUESTION_UPDATE";
	
	/**
	 * Short event names for in-app notifications. They do not carry the package prefix the
	 * ACTION_* strings use.
	 */
	public static final String 					UPDATE_MESSAGE_COUNT = "update_message_count";
	public static final String 					CREATE_GROUP_SUCCESS = "create_group_success";
	public static final String 					JOIN_GROUP_SUCCESS = "join_group_success";
	public static final String 					CLOSE_GROUP_SUCCESS = "close_group_success";
	public static final String 					EXIT_GROUP_SUCCESS = "exit_group_success";
	public static final String 					UPDATE_MY_GROUP_LIST = "update_my_group_list";
	public static final String 					UPDATE_HOME_TREND_LIST = "update_home_trend_list";
	public static final String                 LOGIN_SUCCESS = "login_success";
	public static final String                 LOGIN_OUT = "login_out";
	public static final String 					GET_SURVEY_SUCCESS = "get_survey_success";
	public static final String                 SAVE_SURVEY_SUCCESS = "save_survey_success";
	
	public static final String 					DELETE_TREND_SUCCESS = "delete_trend_success";
	public static final String 					HIDE_TREND_NEWS = "hide_trend_news";

	//添加新任务时的广播
	public static final String 					UPDATE_TODAY_TASK = "update_today_task";
	public static final String 					UPDATE_TASK_STATE = "update_task_state";
	public static final String 					UPDATE_TOOL_CHECKIN_TIP = "update_tool_checkin_tip";
	
	//评论完成后发送的广播
	public static final String 					SEND_TREND_SUCCESS = "send_trend_success";
	public static final String 					SEND_COMMENT_SUCCESS = "send_comment_success";
	public static final String 					UPDATE_TASK_COMMENT = "update_task_comment";
	
	/**
	 * Disk cache limit in bytes: 1024 * 1024 * 200 = 209,715,200. This fits in an int, whose limit
	 * is about 2.1 billion, but multiplying it by 11 or more would overflow int arithmetic.
	 */
	public static int 					Max_Disc_Chche_SIZE = 1024*1024*200;
	
  /**
   * 512 * 1024 = 524,288 bytes. The product is computed as an int and then widened to long.
   */
  public static long                                    MAX_SIZE = 512*1024;
  /**
   * 100 * 1024 = 102,400 bytes for background images.
   */
  public static long                                    MAX_BG_SIZE = 100*1024;

    //TOP Popuwindow
    public static final int 						MenuID_Trends_Home_Page = 0;
    public static final int 						MenuID_Trends_Of_My= 1;
    public static final int 						MenuID_Trends_Collect= 2;
    public static final int 						MenuID_Trends_My_Attetion= 3;

	/**
	 * Page sizes sent with list requests: 20 items per page for lists and 15 for comments.
	 */
	public static final int 					List_Load_Page_Size = 20;		//默认每页加载条数
	public static final int 					List_Load_Comment_Page_Size = 15;		//评论每页加载条数
	/**
	 * Read from Environment at class load, so the first access to any member of this class queries
	 * external storage. The returned path gets a trailing slash appended.
	 */
	public static String sdcard = Environment.getExternalStorageDirectory().getPath() + "/";
	public static String sdcard2 = sdcard;
	/**
	 * sdcard already ends with a slash, so this path holds two consecutive separators. The file
	 * system resolves those as one. The download and cache paths below build on this root.
	 */
	public static String SDCARD_ROOT = sdcard + "/soltelor/";//SD RootPath
	public static String DOWNLOAD_PATH = SDCARD_ROOT + "download/";
	public static String CACHE_PATH = SDCARD_ROOT + "cache/";
	public static String CACHE_PATH_IMAGE = SDCARD_ROOT + "cache/img/";
  /**
   * Default head image file inside the cache directory. Like the other path fields it is non-final
   * and fixed from sdcard at load.
   */
  public static String                                  HeadImg_File_DefaultPath = CACHE_PATH + "head.jpg";
	/**
	 * Sort direction strings, presumably passed as a sort parameter.
	 */
	public static String SORT_ASC = "asc";
	public static String SORT_DESC = "desc";

	/**
	 * Estimates total daily energy. It first computes a base value from initial weight, height,
	 * age and gender, then multiplies it by an activity factor (PAL). PAL is chosen by the
	 * work-type prefix and gender. Example, male, 70 kg, 170 cm, age 30, first work type: 13.88*70
	 * + 4.16*170 - 3.43*30 + 54.34 = 1630.24, and 1630.24*1.55 = 2526.87, truncated to 2526.
	 * mGender and mWorkType must be non-null, or equals or startsWith throws NullPointerException.
	 */
	public static int BMMultiplybyPAL(DataMeProfile userinfo){ //计算总消耗
	    
	    double BMMultiplybyPALvalue;
	    double RealConsume;
	    double PAL;
	    boolean bFemale = false;			//定义用户的性别，默认为男
	    // An exact match on this one gender string selects the female branch. Every other value,
	    // including an empty string, is treated as male.
	    if(userinfo.mGender.equals("\u5973"))	//女
	    	bFemale =true;

	    
	    // Work type is matched by prefix, so any text that begins with the first label gets the
	    // lowest factor, 1.55 or 1.56.
	    if(userinfo.mWorkType.startsWith("\u8f7b\u4f53\u529b")){						//轻体力  ProAct =  1.55 (M), 1.56 (F)
	    	PAL = (bFemale ? 1.56:1.55);

	    	
	    }else if(userinfo.mWorkType.startsWith("\u4e2d\u4f53\u529b")){								//中体力  ProAct =  1.78 (M), 1.64 (F)
	    	PAL = (bFemale ? 1.64:1.78);

	    	
	    }else{                          						//ProAct = 2.10 (M), 1.82(F)                                   
	    	// Any work type matching neither earlier prefix, including an empty string, lands here
	    	// and gets the highest factor: 2.1 for male, 1.82 for female.
	    	PAL = (bFemale ? 1.82:2.1);

	    	
	    }
	    
	    //BM = 13.88 x 体重 + 4.16 x 身高 - 3.43 x 年龄 - 112.4 (女) + 54.34
	    BMMultiplybyPALvalue =  (13.88 * userinfo.mInitWeight  + (4.16 * (userinfo.mHeight )) - (3.43*( userinfo.mAge)) - (112.4*( bFemale?1:0))+ 54.34);
	    
	    // The cast to int in the return truncates toward zero. Example, female with the same
	    // inputs as above: 1630.24 - 112.4 = 1517.84, and 1517.84*1.56 = 2367.83, which becomes
	    // 2367.
	    RealConsume=(BMMultiplybyPALvalue*PAL);    
	    //RealConsume 真实的所需能量
	    return (int)(RealConsume);
	}
	
	/**
	 * Returns the same base value as BMMultiplybyPAL but without the activity factor and without
	 * rounding. It also uses mInitWeight rather than the current weight.
	 */
	public static  double 	BMMultiply(DataMeProfile userinfo){
	    boolean bFemale = false;			//定义用户的性别，默认为男
	    if(userinfo.mGender.equals("\u5973"))	//女
	    	bFemale =true;
	    
	    double BMMultiplyvalue;
	    //BM = 13.88 x 体重 + 4.16 x 身高 - 3.43 x 年龄 - 112.4 (女) + 54.34
	    BMMultiplyvalue =  (13.88 * userinfo.mInitWeight  + (4.16 * (userinfo.mHeight )) - (3.43*( userinfo.mAge)) - (112.4*( bFemale?1:0))+ 54.34);
	    
		return BMMultiplyvalue;
	}
	/**
	 * Daily intake for the chosen plan: total consumption from BMMultiplybyPAL minus the plan
	 * amount for mDegree. Example: 2526 - 600 = 1926 for degree 1. The result can be negative when
	 * the base value is smaller than the plan amount.
	 */
	public static int BMMultiplybyPALDurationWeightLoss(DataMeProfile userinfo){
		int BM = HConst.BMMultiplybyPAL(userinfo);
		
		// Defaults to the 600 plan. Degree 1, and any degree not listed in the switch, keeps this
		// value.
		int PlanHeat = HConst.YiBan_Plan_para;
		switch (userinfo.mDegree) {
		case 0:
			PlanHeat = HConst.Easy_Plan_para;
			break;
		case 2:
			PlanHeat = HConst.KunNan_Plan_para;
			break;
		case 3:
			PlanHeat = HConst.JianJu_Plan_para;
			break;
		}
		
		return (BM - PlanHeat);
	}
    /**
     * Appends a '|' after every element, so the result always ends with a separator: {"a","b"}
     * gives "a|b|". An empty array gives "". A null element is appended as the text "null". A null
     * array throws NullPointerException.
     */
    public static String FormatStringResult(String[] aSrc){
        String result = new String();
        for (int i = 0; i < aSrc.length; i++) {
            result += aSrc[i]+"|";
        }
        
        return result;
    }
 
	/**
	 * Weeks needed to reach the target weight. It uses the degree argument, not userinfo.mDegree.
	 * Example: a 10 kg gap gives 10*7700 = 77000; degree 1 gives 77000/600 = 128, then 128/7 = 18
	 * weeks. Degree 3 gives 77000/1100 = 70, then 70/7 = 10 weeks.
	 */
	public static int  getWeightlossDegreeWeeks(DataMeProfile userinfo,int degree){						//根据减肥程度算有几周
		// Uses the current weight, mWeight, rather than mInitWeight. If the target is above the
		// current weight, the value is negative and so is the week count.
		int reliang = (int)((userinfo.mWeight - userinfo.mTargetWeight) * ReLiang_ByWeight_para);
		
		// Default for degrees outside 0 to 3. It equals the degree 1 result.
		int weeks =(reliang/600)/7;
		
		// 0 很容易, 1 一般, 2 困难, 3 很艰难
		switch (degree) {
		// Both divisions are integer divisions, so each one truncates. Results under 7 days of
		// plan round down to 0 weeks.
		case 0:
			weeks = (reliang/300)/7;
			break;
		case 1:
			weeks = (reliang/600)/7;
			break;
		case 2:
			weeks = (reliang/900)/7;
			break;
		case 3:
			weeks = (reliang/1100)/7;
			break;
		}
		
		return weeks;
	}
	
	/**
	 * Minimum weight for a height in centimetres: (h/100)^2 * 18, truncated. Example: 170 gives
	 * 1.7*1.7*18 = 52.02, which becomes 52. Dividing by 100.0 keeps the arithmetic in double.
	 */
	public static int getMinWeight(int hight ){
		double ret = (hight/100.0) *(hight/100.0)* HConst.Min_Weight_Para;
		return (int)ret;
	}
	
	/** 返回 {imei, imsi}，取不到的为 null */
	public static String[] getImei_Imsi(Context context){
		// Both slots start null. Whatever assignments finish before an exception are kept.
		String[] ids = new String[2];
		// Any exception, such as a missing permission or a null service or context, is swallowed.
		// If getDeviceId throws, both slots stay null; if only getSubscriberId throws, slot 0
		// keeps the IMEI.
		try {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	       ids[0] = tm.getDeviceId();
	       ids[1] = tm.getSubscriberId();
		} catch (Exception e) {
		}
		return ids;
	}
	
	/**
	 * Converts dip to pixels, rounding half away from zero. Example at density 1.5: dip 3 gives
	 * 4.5 + 0.5 = 5; dip -3 gives -4.5 - 0.5 = -5. The int cast truncates toward zero after the
	 * shift.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 1 : -1) * 0.5f);
	}
	
	
	/**
	 * Accepts exactly 11 digits: a prefix of 13, 14, 15 or 18, a third digit, then eight more
	 * digits. Within the 15 prefix, the class [^4,\D] excludes 4, the comma and non-digits, so
	 * every third digit except 4 passes. A null argument throws from matcher, because nothing
	 * catches it here.
	 */
	public static boolean checkMobile(String str){
		String regExp = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp); 
		Matcher m = p.matcher(str); 
		return m.matches();
	}
	
	
	/**
	 * Accepts 2 to 25 characters, each one from U+4E00 to U+9FA5 (a CJK ideograph range), an ASCII
	 * letter, a digit or an underscore. A null input throws inside the try, is caught, and yields
	 * false.
	 */
	public static boolean checkNickName(String str) {
		boolean ret = false;
		try {
			String regExp = "[\u4e00-\u9fa5A-Za-z0-9_]{2,25}";
			Pattern p = Pattern.compile(regExp); 
			Matcher m = p.matcher(str); 
			ret = m.matches();
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * Splits an int into four bytes, least significant first. Example: 0x01020304 gives {04, 03,
	 * 02, 01}. For the top byte, the arithmetic shift sign-extends, but the byte cast keeps only
	 * the low 8 bits, so the result is still correct.
	 */
	public static byte[] getBytes(int data) {    
        byte[] bytes = new byte[4];      
        bytes[0] = (byte) (data & 0xff);      
        bytes[1] = (byte) ((0xff00 & data) >> 8);      
        bytes[2] = (byte) ((0xff0000 & data) >> 16);      
        bytes[3] = (byte) ((0xff000000 & data) >> 24);      
        return bytes;    
    }  
	
	/**
	 * Inverse of getBytes: reads four little-endian bytes starting at index. The & 0xff masks stop
	 * negative bytes from sign-extending into the higher bits. It needs index + 3 < b.length,
	 * otherwise it throws ArrayIndexOutOfBoundsException.
	 */
	public static int byte2Int(byte[] b,int index) {    
        return      
                  (b[index+3] & 0xff) << 24    
                | (b[index+2] & 0xff) << 16    
                | (b[index+1] & 0xff) << 8    
                | (b[index+0] & 0xff);    
	}
	
	/**
	 * Turns a dotted four-part address into four bytes in written order. byteValue keeps the low 8
	 * bits, so 200 becomes -56 and 256 becomes 0.
	 */
	public static byte[] netAdd2Byte(String add){
		byte[] bs = null;
		// A null input, a non-number part or fewer than four parts throws inside the try, and the
		// method returns null. Parts after the fourth are ignored.
		try {
			String[] addStr = add.split("\\.");
			
			bs = new byte[]{
					Integer.valueOf(addStr[0]).byteValue(),
					Integer.valueOf(addStr[1]).byteValue(),
					Integer.valueOf(addStr[2]).byteValue(),
					Integer.valueOf(addStr[3]).byteValue(),
					};
		} catch (Exception e) {
		}
		
		return bs;
	}
	
	/**
	 * Builds a background selector. Passing -1 for an id leaves that state without a drawable.
	 */
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
		// A StateListDrawable uses the first state set that matches, so the order matters. The
		// pressed and focused entries must precede the plain enabled entry, or an enabled view
		// would always show the normal drawable. The empty set last acts as the catch-all.
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { }, normal);
		return bg;
	}
	
	/**
	 * Maps levels 1 to 5 to a member cap, an equal nextActiveDays value and two icons, growing 20,
	 * 50, 100, 200, 300. Any other level returns null, so callers must check before use.
	 */
	public static GroupLevel getGroupLevel(int level) {
		GroupLevel groupLevel = new GroupLevel();
		groupLevel.level = level;
		switch (level) {
		case 1:
			groupLevel.maxNum = 20;
			groupLevel.nextActiveDays = 20;
			groupLevel.smallLevelRes = R.drawable.ic_group_level1;
			groupLevel.bigLevelRes = R.drawable.ic_group_level_big_1;
			break;
		case 2:
			groupLevel.maxNum = 50;
			groupLevel.nextActiveDays = 50;
			groupLevel.smallLevelRes = R.drawable.ic_group_level2;
			groupLevel.bigLevelRes = R.drawable.ic_group_level_big_2;
			break;
		case 3:
			groupLevel.maxNum = 100;
			groupLevel.nextActiveDays = 100;
			groupLevel.smallLevelRes = R.drawable.ic_group_level3;
			groupLevel.bigLevelRes = R.drawable.ic_group_level_big_3;
			break;
		case 4:
			groupLevel.maxNum = 200;
			groupLevel.nextActiveDays = 200;
			groupLevel.smallLevelRes = R.drawable.ic_group_level4;
			groupLevel.bigLevelRes = R.drawable.ic_group_level_big_4;
			break;
		case 5:
			groupLevel.maxNum = 300;
			groupLevel.nextActiveDays = 300;
			groupLevel.smallLevelRes = R.drawable.ic_group_level5;
			groupLevel.bigLevelRes = R.drawable.ic_group_level_big_5;
			break;
		default:
			groupLevel = null;
			break; 
		}
		
		return groupLevel;
	}
	
	/**
	 * Returns only the small icon for levels 1 to 5, the same ones getGroupLevel picks. Any other
	 * level returns 0.
	 */
	public static int getGroupLevelBg2(int level) {
		int resId = 0;
		switch (level) {
		case 1:
			resId = R.drawable.ic_group_level1;
			break;
		case 2:
			resId = R.drawable.ic_group_level2;
			break;
		case 3:
			resId = R.drawable.ic_group_level3;
			break;
		case 4:
			resId = R.drawable.ic_group_level4;
			break;
		case 5:
			resId = R.drawable.ic_group_level5;
			break;
		}
		
		return resId;
	}

	/**
	 * Seven alarm value fields. Reordering the constants changes their ordinal() values, which
	 * matters to any code that stores or indexes by them.
	 */
	public enum SolteLor_Alarm_Value_Field {
		Alarm_Value_Field_Title,
		Alarm_Value_Field_Switch,
		Alarm_Value_Field_Time,
		Alarm_Value_Field_Loop,
		Alarm_Value_Field_Ring,
		Alarm_Value_Field_Vibrate,
		Alarm_Value_Field_Subswitch
	}

	/**
	 * Twelve survey question fields, including five generic NewData slots at the end. Adding new
	 * constants at the end keeps the existing ordinals stable.
	 */
	public enum SolteLor_Survery_Question_Field {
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
}
