/*
 * Records user actions in an Android app as analytics events by forwarding each call to the
 * TCAgent library. begin initializes the library, catException switches on its reporting of
 * uncaught exceptions, and onResume/onPause pass Activity lifecycle points through to it. Every
 * other method sends one event, or in resetPsw two, through TCAgent.onEvent. Each event pairs a
 * fixed category string, such as "登录" or "工具", with a label that is either fixed or built by
 * appending a caller-supplied value. The class keeps no state, so nothing here enforces that begin
 * runs before the event methods.
 */
package com.soltelor.app.config;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

/**
 * Holds no fields and only static methods, so callers never need an instance, and nothing here
 * remembers whether begin or catException has already been called.
 */
public class Staticstics {
	/**
	 * Passes the context straight to TCAgent.init. The event methods below do not check that this
	 * ran, so any required ordering is up to the callers.
	 */
	public static void begin(Context context){
		TCAgent.init(context);
	}
	/**
	 * Takes no arguments and only sets uncaught-exception reporting to true. No method in this
	 * class sets it back to false.
	 */
	public static void catException(){
		TCAgent.setReportUncaughtExceptions(true);
	}
	/**
	 * Takes an Activity rather than a Context because it forwards to TCAgent's Activity lifecycle
	 * hook. It is meant to pair with onPause for the same Activity.
	 */
	public static void onResume(Activity context){
		TCAgent.onResume(context);
	}
	/**
	 * Counterpart of onResume. Without it, TCAgent gets a resume for the Activity with no matching
	 * pause.
	 */
	public static void onPause(Activity context){
		TCAgent.onPause(context);

	}
	
	
	// 应用启动
	public static void lauchApp(Context context,int from){
		TCAgent.onEvent(context, "应用启动", "应用介绍"+from);
	}	
	/**
	 * Same category as the int overload but with a fixed label, so plain launches stay apart from
	 * the numbered ones.
	 */
	public static void lauchApp(Context context){
		TCAgent.onEvent(context, "应用启动", "应用启动");
	}
	
	//一分钟了解减肥
	public static void lauchAppMinIntro(Context context){
		// Uses the same label as toolMinIntro but under the "应用启动" category instead of "工具".
		// Reports therefore split these two by category.
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥");
	}
	//一分钟了解减肥 1-6步骤
	public static void lauchAppMinIntro1(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥1");
	}
	public static void lauchAppMinIntro2(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥2");
	}
	public static void lauchAppMinIntro3(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥3");
	}
	public static void lauchAppMinIntro4(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥4");
	}
	public static void lauchAppMinIntro5(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥5");
	}
	public static void lauchAppMinIntro6(Context context){
		TCAgent.onEvent(context, "应用启动", "一分钟了解减肥6");
	}
	
	// 登录
	public static void registerSuccess(Context context){
		// Login-flow events all share the "登录" category and differ only in their fixed labels.
		TCAgent.onEvent(context, "登录", "注册成功");
	}
	public static void registerNick(Context context){
		TCAgent.onEvent(context, "登录", "设置昵称界面");
	}
	public static void register(Context context){
		TCAgent.onEvent(context, "登录", "注册页面");
	}
	public static void resetPswSuccess(Context context){
		TCAgent.onEvent(context, "登录", "重置密码成功");
	}
	public static void resetPsw(Context context){
		// Each call sends two events in sequence with the same category. Counts for both labels
		// therefore rise together, and neither label can be sent alone through this class.
		TCAgent.onEvent(context, "登录", "忘记密码界面");
		TCAgent.onEvent(context, "登录", "重置密码界面");
	}
	public static void loginView(Context context){
		TCAgent.onEvent(context, "登录", "登录方式选择界面");
	}
	public static void loginViewWithSoltelor(Context context){
		TCAgent.onEvent(context, "登录", "爱瘦账号登录界面");
	}
	public static void loginWithQQ(Context context){
		TCAgent.onEvent(context, "登录", "QQ登陆成功");
	}
	public static void loginWithSina(Context context){
		TCAgent.onEvent(context, "登录", "新浪微博登陆成功");
	}
	public static void loginWithSoltelor(Context context){
		TCAgent.onEvent(context, "登录", "爱瘦账号登陆成功");
	}
	
	//减肥方案
	public static void plantHardLevel(Context context){
		TCAgent.onEvent(context, "减肥方案", "选择难度");
	}
	public static void plantTarget(Context context){
		TCAgent.onEvent(context, "减肥方案", "选择目标");
	}
	public static void plantWeightLoss(Context context){
		TCAgent.onEvent(context, "减肥方案", "基本资料 - 健康提醒（体重过轻");
	}
	public static void plantWeight(Context context){
		TCAgent.onEvent(context, "减肥方案", "基本资料 - 体重");
	}
	public static void plantHight(Context context){
		TCAgent.onEvent(context, "减肥方案", "基本资料 - 身高");
	}
	public static void plantHard(Context context){
		TCAgent.onEvent(context, "减肥方案", "基本资料 - 劳动强度");
	}
	public static void plantSex(Context context){
		TCAgent.onEvent(context, "减肥方案", "基本资料 - 性别");
	}
	public static void plantHabbit(Context context,int habbit){
		// The int is appended with no separator, so habbit = 3 sends "生活习惯3".
		TCAgent.onEvent(context, "减肥方案", "生活习惯" + habbit);
	}
	public static void plantView(Context context){
		TCAgent.onEvent(context, "减肥方案", "制定减肥方案封面");
	}
	public static void plantViewWatch(Context context){
		TCAgent.onEvent(context, "减肥方案", "展示减肥方案");
	}
	public static void plantViewWatchReason(Context context){
		TCAgent.onEvent(context, "减肥方案", "查看肥胖原因");
	}
	
	//广场
	public static void squareList(Context context){
		// Square events use the "广场" category. The int-taking variants further down share this
		// category but build numbered labels.
		TCAgent.onEvent(context, "广场", "列表");
	}
	public static void squareGroupInfo(Context context){
		TCAgent.onEvent(context, "广场", "小组展示页");
	}
	public static void squareSearchUser(Context context){
		TCAgent.onEvent(context, "广场", "查找用户");
	}
	public static void squareSearchTeam(Context context){
		TCAgent.onEvent(context, "广场", "查找小组");
	}
		
	// 我的小组
	public static void myTeamUnlogin(Context context){
		// The first three methods here each stand for a different login and membership state on
		// the same screen. Callers choose which one to send; this method does no checking of its
		// own.
		TCAgent.onEvent(context, "我的小组", "未登录状态");
	}
	public static void myTeamLoginNoTeam(Context context){
		TCAgent.onEvent(context, "我的小组", "登录、未加入状态");
	}
	public static void myTeamLoginTeam(Context context){
		TCAgent.onEvent(context, "我的小组", "小组首页");
	}
	public static void myTeamSignin(Context context){
		TCAgent.onEvent(context, "我的小组", "签到");
	}
	public static void myTeamTrends(Context context){
		TCAgent.onEvent(context, "我的小组", "成员动态");
	}
	public static void myTeamMemberList(Context context){
		TCAgent.onEvent(context, "我的小组", "成员列表");
	}
	public static void myTeamWeightRecord(Context context){
		TCAgent.onEvent(context, "我的小组", "减重记录");
	}
	// 小组管理
	public static void teamManagerPublishBulletin(Context context){
		// Team-management actions share their own "小组管理" category, separate from "我的小组", so
		// reports group them apart.
		TCAgent.onEvent(context, "小组管理", "发布小组公告");
	}
	public static void teamManagerRemoveMember(Context context){
		TCAgent.onEvent(context, "小组管理", "移除成员");
	}
	public static void teamManagerSetTeamName(Context context){
		TCAgent.onEvent(context, "小组管理", "设置小组名称");
	}
	public static void teamManagerEditBulletin(Context context){
		TCAgent.onEvent(context, "小组管理", "编辑公告栏");
	}
	public static void teamManagerSetViceLeader(Context context){
		TCAgent.onEvent(context, "小组管理", "指定副组长");
	}
	public static void teamManagerSetNewLeader(Context context){
		TCAgent.onEvent(context, "小组管理", "指定新组长");
	}
	public static void teamManagerKillTeam(Context context){
		TCAgent.onEvent(context, "小组管理", "解散小组");
	}

	
	// 空间
	public static void zoomMyZoom(Context context){
		TCAgent.onEvent(context, "空间", "我的空间");
	}
	public static void zoomUserZoom(Context context){
		TCAgent.onEvent(context, "空间", "用户空间");
	}
	public static void zoomAttetionSomeone(Context context){
		// Differs in label from attention further down, which uses "关注" under the same "空间"
		// category. The two methods therefore count separately.
		TCAgent.onEvent(context, "空间", "关注他人");
	}
	public static void zoomCancelAttetionSomeone(Context context){
		// Sends exactly the same category and label as cancelAttention further down, so reports
		// cannot tell which of the two methods fired.
		TCAgent.onEvent(context, "空间", "取消关注");
	}
	public static void zoomPrivateMsg(Context context){
		TCAgent.onEvent(context, "空间", "用户空间 - 进入发私信界面");
	}
	

	
	
	// 动态
	public static void trendsPublish(Context context){
		// These trend methods send fixed labels under "动态". sendTrends and sendTrendsForward use
		// the same category but add a numeric suffix.
		TCAgent.onEvent(context, "动态", "发布");
	}
	public static void trendsComments(Context context){
		TCAgent.onEvent(context, "动态", "评论动态");
	}
	public static void trendsLike(Context context){
		TCAgent.onEvent(context, "动态", "赞动态");
	}
	public static void trendsForward(Context context){
		TCAgent.onEvent(context, "动态", "转发动态");
	}
	public static void trendsColl(Context context){
		TCAgent.onEvent(context, "动态", "收藏动态");
	}
	public static void trendsCancelColl(Context context){
		TCAgent.onEvent(context, "动态", "取消收藏动态");
	}

	
	
	// 工具
	public static void toolLossPlan(Context context){
		// Tool events share the "工具" category. Sub-screens are told apart only by text in the
		// label, such as "减肥闹钟 - 修改时间".
		TCAgent.onEvent(context, "工具", "减肥方案");
	}
	public static void toolEnergyGuess(Context context){
		TCAgent.onEvent(context, "工具", "能量猜猜看");
	}
	public static void toolScoreMarket(Context context){
		TCAgent.onEvent(context, "工具", "积分商城 - 首页");
	}
	public static void toolScoreMarketBuy(Context context){
		TCAgent.onEvent(context, "工具", "积分商城 - 兑换页");
	}
	public static void toolMinIntro(Context context){
		TCAgent.onEvent(context, "工具", "一分钟了解减肥");
	}
	public static void toolMinIntroSkip(Context context){
		TCAgent.onEvent(context, "工具", "一分钟了解减肥 - 跳过");
	}
	public static void toolMinIntroStart(Context context){
		TCAgent.onEvent(context, "工具", "一分钟了解减肥 - 开始了解");
	}
	public static void toolResetLossPlan(Context context){
		TCAgent.onEvent(context, "工具", "减肥方案 重置减肥方案");
	}
	public static void toolLossFood(Context context){
		TCAgent.onEvent(context, "工具", "减肥方案 减肥食谱");
	}
	public static void toolLossFoodRule(Context context){
		TCAgent.onEvent(context, "工具", "减肥方案 减肥食谱 小贴士");
	}
	public static void toolLossFoodPic(Context context){
		TCAgent.onEvent(context, "工具", "减肥食谱 分量参考图");
	}
	public static void toolRecordWeight(Context context){
		TCAgent.onEvent(context, "工具", "体重记录");
	}
	public static void toolEnergyRecord(Context context){
		TCAgent.onEvent(context, "工具", "热量记录");
	}
	public static void toolRecordWeightRecord(Context context){
		TCAgent.onEvent(context, "工具", "体重记录 记录体重");
	}
	public static void toolClock(Context context){
		TCAgent.onEvent(context, "工具", "减肥闹钟");
	}
	public static void toolClockSetting(Context context){
		TCAgent.onEvent(context, "工具", "减肥闹钟 - 时间设置");
	}
	public static void toolClockSettingTime(Context context){
		TCAgent.onEvent(context, "工具", "减肥闹钟 - 修改时间");
	}
	public static void toolClockSettingLife(Context context){
		TCAgent.onEvent(context, "工具", "减肥闹钟 - 修改周期");
	}
	public static void toolClockTurnOff(Context context){
		TCAgent.onEvent(context, "工具", "减肥闹钟 - 关闭闹钟");
	}
	public static void toolTodayYoka(Context context){
		TCAgent.onEvent(context, "工具", "今日瑜伽");
	}
	public static void toolLossCal(Context context){
		TCAgent.onEvent(context, "工具", "减肥计算器");
	}
	public static void toolNews(Context context){
		TCAgent.onEvent(context, "工具", "资讯");
	}
	
	
	// 我
	public static void meDetails(Context context){
		// Personal-area events use the "我" category. meSettingMyColl also falls here, while
		// messageCollect records a collection view under "消息".
		TCAgent.onEvent(context, "我", "个人资料");
	}
	public static void meFriends(Context context){
		TCAgent.onEvent(context, "我", "我的好友");
	}
	public static void meMyMsg(Context context){
		TCAgent.onEvent(context, "我", "我的消息");
	}
	public static void meMyScore(Context context){
		TCAgent.onEvent(context, "我", "我的积分");
	}
	public static void meMyMsgSys(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 系统消息");
	}
	public static void meMyMsgCommentMe(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 评论我的");
	}
	public static void meMyMsgAtMe(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 提到我的");
	}
	public static void meMyMsgTeamPublish(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 小组公告");
	}
	public static void meMyMsgPrivate(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 私信");
	}
	public static void meMyMsgPrivateSend(Context context){
		TCAgent.onEvent(context, "我", "我的消息 - 私信 - 发送私信");
	}
	public static void meSetting(Context context){
		TCAgent.onEvent(context, "我", "设置列表");
	}
	public static void meSettingPlatform(Context context){
		TCAgent.onEvent(context, "我", "设置 - 平台授权");
	}
	public static void meSettingAppPush(Context context){
		TCAgent.onEvent(context, "我", "设置 - 应用推荐");
	}
	public static void meSettingLikeUs(Context context){
		TCAgent.onEvent(context, "我", "设置 - 给爱瘦一个好评吧");
	}
	public static void meSettingOpion(Context context){
		TCAgent.onEvent(context, "我", "设置 - 意见反馈");
	}
	public static void meSettingUpdate(Context context){
		TCAgent.onEvent(context, "我", "设置 - 检查更新");
	}
	public static void meSettingAbout(Context context){
		TCAgent.onEvent(context, "我", "设置 - 关于");
	}
	public static void meSettingMyColl(Context context){
		TCAgent.onEvent(context, "我", "我的收藏");
	}
	
	// 问答
	public static void askVoiceSearch(Context context){
		TCAgent.onEvent(context, "问答", "语音搜索问题");
	}
	public static void askLongClickSearch(Context context){
		TCAgent.onEvent(context, "问答", "长按搜索问题");
	}
	public static void askAnswerQuestion(Context context){
		TCAgent.onEvent(context, "问答", "回答问题");
	}
	public static void askMyAsk(Context context){
		TCAgent.onEvent(context, "问答", "我的提问");
	}
	public static void askSearchResult(Context context){
		TCAgent.onEvent(context, "问答", "搜索结果页");
	}
	public static void askQuestionDetail(Context context){
		TCAgent.onEvent(context, "问答", "问题详情页");
	}
	public static void askAskQuestion(Context context){
		TCAgent.onEvent(context, "问答", "我要提问");
	}
	
	// 首页
	public static void homeAd(Context context){
		// The home-screen methods send the same circle labels as the circle* methods below, such
		// as "女生团". Only the category, "首页" or "圈子", tells them apart.
		TCAgent.onEvent(context, "首页", "广告");
	}
	public static void homeWeightRecord(Context context){
		TCAgent.onEvent(context, "首页", "减重记录");
	}
	public static void homeCircleAll(Context context){
		TCAgent.onEvent(context, "首页", "全部话题");
	}
	public static void homeCircleAsk(Context context){
		TCAgent.onEvent(context, "首页", "减肥问答");
	}
	public static void homeCircleGirl(Context context){
		TCAgent.onEvent(context, "首页", "女生团");
	}
	public static void homeCircleMother(Context context){
		TCAgent.onEvent(context, "首页", "辣妈帮");
	}
	public static void homeCircleStudent(Context context){
		TCAgent.onEvent(context, "首页", "学生党");
	}
	public static void homeCircleClass(Context context){
		TCAgent.onEvent(context, "首页", "减肥课堂");
	}
	public static void homeCircleRecomment(Context context){
		TCAgent.onEvent(context, "首页", "推荐主题");
	}
	
	
	// 圈子
	public static void circleAd(Context context){
		// Mirrors the home* labels, apart from "推荐主题", which has no counterpart here.
		TCAgent.onEvent(context, "圈子", "广告");
	}
	public static void circleCircleAll(Context context){
		TCAgent.onEvent(context, "圈子", "全部话题");
	}
	public static void circleCircleAsk(Context context){
		TCAgent.onEvent(context, "圈子", "减肥问答");
	}
	public static void circleCircleGirl(Context context){
		TCAgent.onEvent(context, "圈子", "女生团");
	}
	public static void circleCircleMother(Context context){
		TCAgent.onEvent(context, "圈子", "辣妈帮");
	}
	public static void circleCircleStudent(Context context){
		TCAgent.onEvent(context, "圈子", "学生党");
	}
	public static void circleCircleClass(Context context){
		TCAgent.onEvent(context, "圈子", "减肥课堂");
	}
	
	
	// 消息
	public static void messageUser(Context context){
		// Message events use the "消息" category. The continued section further down adds
		// detail-view events and colletionNews under the same category.
		TCAgent.onEvent(context, "消息", "用户消息");
	}
	public static void messageCollect(Context context){
		TCAgent.onEvent(context, "消息", "我的收藏");
	}
	public static void messageFriends(Context context){
		TCAgent.onEvent(context, "消息", "好友动态");
	}
	public static void messageLetter(Context context){
		TCAgent.onEvent(context, "消息", "我的私信");
	}

	
	// 我的
	public static void mineTopic(Context context){
		// The category string here includes a trailing space, so these events are recorded under a
		// category different from a "我的" string without one. Every mine* method uses this same
		// spaced category.
		TCAgent.onEvent(context, "我的 ", "我的发帖");
	}
	public static void mineReply(Context context){
		TCAgent.onEvent(context, "我的 ", "我的回帖");
	}
	public static void mineGroup(Context context){
		TCAgent.onEvent(context, "我的 ", "我的小组");
	}
	public static void mineAllTrends(Context context){
		TCAgent.onEvent(context, "我的 ", "全部动态");
	}
	public static void mineApp(Context context){
		TCAgent.onEvent(context, "我的 ", "应用推荐");
	}
	public static void mineAppSetting(Context context){
		TCAgent.onEvent(context, "我的 ", "应用设置");
	}
	public static void mineUserSetting(Context context){
		TCAgent.onEvent(context, "我的 ", "用户设置");
	}
	public static void mineUserFans(Context context){
		TCAgent.onEvent(context, "我的 ", "粉丝列表");
	}
	
	public static void mineUserAttention(Context context){
		TCAgent.onEvent(context, "我的 ", "关注列表");
	}
	public static void mineUserSecret(Context context){
		TCAgent.onEvent(context, "我的 ", "隐私密码");
	}
	
	// 应用启动（续）
	public static void lauchAppFirst(Context context){
		// These launch events reuse the "应用启动" category. beginUseTime and useTotalTime pass no
		// time value, so any duration must be worked out from when the two events arrive.
		TCAgent.onEvent(context, "应用启动", "首次启动");
	}
	public static void beginUseTime(Context context){
		TCAgent.onEvent(context, "应用启动", "开始使用");
	}
	public static void useTotalTime(Context context){
		TCAgent.onEvent(context, "应用启动", "结束使用");
	}
	// 登录（续）
	public static void login(Context context){
		// Sends a plain login event. loginType and platFormBind below add caller text to their
		// labels under the same category.
		TCAgent.onEvent(context, "登录", "登录");
	}
	public static void loginType(Context context,String loginType){
		// As in lauchApp(Context, int), the value becomes part of the label, e.g. "登录方式qq".
		TCAgent.onEvent(context, "登录", "登录方式" + loginType);
	}
	public static void platFormBind(Context context,String type){
		// type is appended directly with no separator, so "qq" gives "平台绑定qq" and null gives
		// "平台绑定null".
		TCAgent.onEvent(context, "登录", "平台绑定" + type);
	}
	// 一起减肥
	public static void togetherLogined(Context context){
		// Group-weight-loss events share the "一起减肥" category. The team search results are split
		// into separate "有结果" and "无结果" labels by the caller's choice of method.
		TCAgent.onEvent(context, "一起减肥", "已登录");
	}
	public static void togetherSquard(Context context){
		TCAgent.onEvent(context, "一起减肥", "小组广场");
	}
	public static void togetherViewTeam(Context context){
		TCAgent.onEvent(context, "一起减肥", "查看小组");
	}
	public static void togetherViewSearchTeam(Context context){
		TCAgent.onEvent(context, "一起减肥", "查看搜索到的小组");
	}
	public static void togetherSearchTeam(Context context){
		TCAgent.onEvent(context, "一起减肥", "搜索小组界面");
	}
	public static void togetherSearchTeamEvent(Context context){
		TCAgent.onEvent(context, "一起减肥", "搜索小组");
	}
	public static void togetherSearchTeamHas(Context context){
		TCAgent.onEvent(context, "一起减肥", "搜索小组 - 有结果");
	}
	public static void togetherSearchTeamHasNo(Context context){
		TCAgent.onEvent(context, "一起减肥", "搜索小组 - 无结果");
	}
	public static void togetherCreateTeamSetName(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 设置名称");
	}
	public static void togetherCreateTeamPublic(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 公开");
	}
	public static void togetherCreateTeamUnPublic(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 不公开");
	}
	public static void togetherCreateTeamSuccess(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 成功");
	}
	public static void togetherCreateTeamSuccessInvateFri(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 成功 - 邀请好友");
	}
	public static void togetherCreateTeamSuccessMainPage(Context context){
		TCAgent.onEvent(context, "一起减肥", "创建小组 - 成功 - 进入小组首页");
	}
	public static void togetherExitTeam(Context context){
		TCAgent.onEvent(context, "一起减肥", "退出小组");
	}
	public static void togetherIntoTrends(Context context){
		TCAgent.onEvent(context, "一起减肥", "进入小组动态");
	}
	public static void togetherSlideMune(Context context){
		TCAgent.onEvent(context, "一起减肥", "侧滑菜单");
	}
	public static void togetherTeamWeight(Context context){
		TCAgent.onEvent(context, "一起减肥", "小组减重");
	}
	public static void togetherTeamChangeName(Context context){
		TCAgent.onEvent(context, "一起减肥", "修改小组名称");
	}
	public static void togetherTeamChangePublicInfo(Context context){
		TCAgent.onEvent(context, "一起减肥", "修改小组公开信息");
	}
	public static void togetherTeamPublicSwitch(Context context,String state){
		// state is the switch's new position, "开启" or "关闭".
		TCAgent.onEvent(context, "一起减肥", "小组公开开关" + state);
	}
	public static void teamWatch(Context context,int watchType){
		// The int is appended with no separator, so watchType = 1 sends "查看小组动态1".
		TCAgent.onEvent(context, "一起减肥", "查看小组动态" + watchType);
	}
	public static void sendTeamTrends(Context context,int type){
		// Same numbering scheme as sendTrends, but under "一起减肥" rather than "动态". Team posts and
		// general posts are therefore counted under separate categories.
		TCAgent.onEvent(context, "一起减肥", "发布小组动态" + type);
	}
	public static void sendTeamTrendsForward(Context context,int type){
		// Counterpart of sendTrendsForward, and likewise kept apart by category.
		TCAgent.onEvent(context, "一起减肥", "转发小组动态" + type);
	}
	// 广场（续）
	public static void watchTrends(Context context){
		// Sends a fixed label. The four squart* methods below add a numeric suffix to different
		// label prefixes under the same "广场" category.
		TCAgent.onEvent(context, "广场", "查看动态");
	}
	public static void squartWatchTrends(Context context,int watchType){
		// watchType is the list's filter, e.g. 0 all, 2 weight, 3 food; it becomes part of the label.
		TCAgent.onEvent(context, "广场", "动态" + watchType);
	}
	public static void squartWatchFriends(Context context,int watchType){
		// Same suffix scheme as squartWatchTrends, so watchType = 2 sends "好友动态2".
		TCAgent.onEvent(context, "广场", "好友动态" + watchType);
	}
	public static void squartWatchMine(Context context,int watchType){
		TCAgent.onEvent(context, "广场", "我的动态" + watchType);
	}
	public static void squartWatchColl(Context context,int watchType){
		TCAgent.onEvent(context, "广场", "收藏动态" + watchType);
	}
	public static void sendTrends(Context context,int type){
		// type = 1 sends "发布1" under "动态". This is distinct from trendsPublish's plain "发布" label,
		// which has no number.
		TCAgent.onEvent(context, "动态", "发布" + type);
	}
	public static void sendTrendsForward(Context context,int type){
		// Adds a number to "转发", which is distinct from trendsForward's "转发动态" label.
		TCAgent.onEvent(context, "动态", "转发" + type);
	}
	public static void attention(Context context){
		// Sends "关注" under "空间". zoomAttetionSomeone sends a different label under the same
		// category, so the two are counted apart.
		TCAgent.onEvent(context, "空间", "关注");
	}
	public static void cancelAttention(Context context){
		TCAgent.onEvent(context, "空间", "取消关注");
	}
	public static void watchUserDetails(Context context){
		TCAgent.onEvent(context, "空间", "查看用户资料");
	}
	// 消息（续）
	public static void watchPrivateMsg(Context context){
		// These detail-view events go under "消息". Each fixed label keeps a separate count.
		TCAgent.onEvent(context, "消息", "查看私信");
	}
	public static void watchMsgFriendDetails(Context context){
		TCAgent.onEvent(context, "消息", "查看好友消息详情");
	}
	public static void watchMsgNewsDetails(Context context){
		TCAgent.onEvent(context, "消息", "查看资讯详情");
	}
	public static void watchMsgNewsCommentDetails(Context context){
		TCAgent.onEvent(context, "消息", "查看资讯评论");
	}
	public static void msgNewsCommentDetails(Context context){
		TCAgent.onEvent(context, "消息", "发表资讯评论");
	}
	public static void colletionNews(Context context,String title){
		// The title follows " - ", so a title "X" sends "收藏资讯 - X". Every distinct title creates
		// its own label, and a null title sends "收藏资讯 - null".
		TCAgent.onEvent(context, "消息", "收藏资讯 - " + title);
	}
	// 工具（续）
	public static void weightRecord(Context context){
		// Sends a different label from toolRecordWeightRecord ("体重记录 记录体重"), even though both are
		// under "工具". Each method is counted on its own.
		TCAgent.onEvent(context, "工具", "记录体重");
	}
	public static void habbitRecord(Context context){
		TCAgent.onEvent(context, "工具", "习惯记录");
	}
	public static void habbitWatchRecord(Context context){
		TCAgent.onEvent(context, "工具", "查看习惯记录");
	}
	public static void useCalc(Context context){
		TCAgent.onEvent(context, "工具", "使用减肥计算器");
	}
	public static void todayYoka(Context context,String title){
		// Builds the label from the title in the same way as colletionNews, so each yoga title is
		// its own label.
		TCAgent.onEvent(context, "工具", "今日瑜伽 - " + title);
	}
	public static void weightlossPlan(Context context,String item){
		// item follows "减肥方案 - ", for example "减肥方案 - X".
		TCAgent.onEvent(context, "工具", "减肥方案 - " + item);
	}
	public static void lossWeightFoodBook(Context context,String meal){
		// meal follows "减肥食谱 - ". An empty meal still leaves the trailing " - " in the label.
		TCAgent.onEvent(context, "工具", "减肥食谱 - " + meal);
	}
	public static void search(Context context,String key,String where){
		// where names the library searched, e.g. "动态库" or "食物库"; the key follows it.
		TCAgent.onEvent(context, "搜索", where + " - " + key);
	}
	// 设置（续）
	public static void likeUs(Context context){
		// Sends a label one character shorter than meSettingLikeUs, under the same "我" category.
		// The two are therefore counted as different events.
		TCAgent.onEvent(context, "我", "给爱瘦一个好评");
	}
	public static void appPushClick(Context context){
		TCAgent.onEvent(context, "我", "应用推荐 - 点击");
	}
	public static void appPushDownload(Context context,String appName){
		// appName is appended directly after "下载" with no separator, so "X" gives "应用推荐 - 下载X".
		TCAgent.onEvent(context, "我", "应用推荐 - 下载" + appName);
	}
}
