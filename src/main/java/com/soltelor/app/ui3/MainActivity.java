/*
 * Hosts the app's main screen: a bottom tab bar whose clicks go through setTabSelection, which
 * resets every tab icon, hides every fragment created so far and then adds or shows the one
 * fragment for the chosen index in a single transaction. onCreate wires this up in a fixed order
 * (receiver, views, first tab, password check, update checks, push setup, notice polling), and
 * views must be found before any tab is selected. A background poll writes server counters into
 * the shared soltelorApplication.sNotice and broadcasts "update_message_count", which this
 * activity's own receiver turns into tab state. Update checks feed MyHandler, which shows the
 * update dialog and a download-progress notification. Static launch helpers and the static
 * mContext let other screens start or reach the current instance.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.control.fragment.dynamic.DynamicListFragment;
import com.soltelor.app.control.fragment.group.UserGroupFragment;
import com.soltelor.app.control.fragment.mine.MineAndToolFragment;
import com.soltelor.app.control.fragment.topic.TopicFragment;
import com.soltelor.app.control.kernelcode.TaskFragment;
import com.soltelor.app.control.service.common.BroadcastService;
import com.soltelor.app.control.service.common.GuideService;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoGet;
import com.soltelor.app.model.protocol.ProtocolUpdate;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.ui.ActivitySecretSet;
import com.soltelor.app.ui.SettingActivity;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.view.BadgeView;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.MD5Util;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.faceutils.FaceConversionUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements onHideMainTabListener, View.OnClickListener {

    /**
     * Latest created instance; the receiver and static helpers send broadcasts through it, and
     * onDestroy clears it only when it still points at the instance being destroyed.
     */
    public static Activity mContext = null;

    ViewGroup mTabGroup;
    private View mRootView;
    /**
     * Static so the static UpdateCheck result and the download-progress messages all arrive at one
     * handler; it is replaced on every onCreate.
     */
    private static MyHandler updataHandler;

    private FragmentManager fragmentManager;
    GroupFragment mGroupFragment;
    UserGroupFragment userGroupFragment;
    MessageFragment mMessageFragment;
    ToolFragment mToolFragment;
    MineFragment mMineFragment;
    public static String sClientId = "";
    TaskFragment mtaskFragment;
    DynamicListFragment mDynamicListFragment;
    TopicFragment mTopicFragment;
    /**
     * Argument values for setTabSelection. Its switch maps 0 to the task fragment, 1 to the
     * dynamic list, 2 to a group fragment, 3 to the topic fragment and 4 to the tool fragment; any
     * other value selects the mine-and-tool fragment.
     */
    public static final int HOME_INDEX    = 0;
    public static final int GROUP_INDEX   = 1;
    public static final int MESSAGE_INDEX = 2;
    public static final int TOOL_INDEX    = 3;
    public static final int MINE_INDEX    = 4;

    //变量部分
    ImageView mIvHomeTool;
    TextView mTvHomeTool;

    ImageView mIvHome;
    TextView mTvHome;

    ImageView mIvGroup;
    TextView mTvGroup;
    ImageView ivGroupCount;

    ImageView mIvMessage;
    TextView mTvMessage;
    TextView mTvMessageCount;
    ImageView ivMessageCount;

    ImageView mIvTool;
    TextView mTvTool;

    ImageView mIvMine;
    TextView mTvMine;
    public ImageView ivMimeNoticeIcon;

    BadgeView mHomeMsgBadge;
    BadgeView mGroupMsgBadge;
    BadgeView mMsgBadge;
    BadgeView mToolBadge;
    BadgeView mMineBadge;

    RadioButton mRbHome;
    RadioButton mRbGroup;
    RadioButton mRbMessage;
    RadioButton mRbTool;
    RadioButton mRbMine;

    MineAndToolFragment mMineAndToolFragment;

    /**
     * Fixed circles with ids 1 to 7, served by getCircleInfo; each passes the same drawable for
     * all three image arguments.
     */
    static Circle sDiaryCircle	= new Circle(1, "瘦身日记", "2015年，坚持记录就能瘦", R.drawable.ic_circle_diary,R.drawable.ic_circle_diary,R.drawable.ic_circle_diary);
    static Circle sMethodCircle	= new Circle(2, "瘦身经验", "达人分享成功经验", R.drawable.ic_circle_method,R.drawable.ic_circle_method,R.drawable.ic_circle_method);
    static Circle sAskCircle	= new Circle(3, "瘦身问答", "大家为你支招", R.drawable.ic_circle_ask,R.drawable.ic_circle_ask,R.drawable.ic_circle_ask);
    static Circle sMotherCircle	= new Circle(4, "辣妈瘦身", "妈妈们，一起瘦身美美哒", R.drawable.ic_circle_mother,R.drawable.ic_circle_mother,R.drawable.ic_circle_mother);
    static Circle sLifeCircle	= new Circle(5, "生活馆", "情感\\工作\\购物\\娱乐", R.drawable.ic_circle_life,R.drawable.ic_circle_life,R.drawable.ic_circle_life);
    static Circle sGroupCircle	= new Circle(6, "减肥小组招募", "找伙伴，加小组", R.drawable.ic_circle_group,R.drawable.ic_circle_group,R.drawable.ic_circle_group);
    static Circle sVipCircle	= new Circle(7, "组长VIP服务", "(仅限官方认证的组长！)", R.drawable.ic_circle_vip,R.drawable.ic_circle_vip,R.drawable.ic_circle_vip);

    /**
     * Maps a circle id to its fixed Circle; any id outside 1..7 falls back to the diary circle, so
     * getCircleInfo(9) and getCircleInfo(0) both return sDiaryCircle and the result is never null.
     */
    public static Circle getCircleInfo(int index) {
        switch (index) {
            case 1:
                return sDiaryCircle;
            case 2:
                return sMethodCircle;
            case 3:
                return sAskCircle;
            case 4:
                return sMotherCircle;
            case 5:
                return sLifeCircle;
            case 6:
                return sGroupCircle;
            case 7:
                return sVipCircle;
            default:
                break;
        }
        return sDiaryCircle;
    }

    /**
     * Starts this activity with no flags, so the caller's task and back stack rules apply
     * unchanged.
     */
    public static void LaunchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * setFlags replaces any flags, so only SINGLE_TOP is set: an instance already at the top of
     * the task is reused instead of a new one being created.
     */
    public static void launchSingleTop(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * MULTIPLE_TASK together with NEW_TASK makes the platform start this activity in a new task
     * even when one already holds it.
     */
    public static void launchForNewTask(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With CLEAR_TOP, any activities above an existing instance in the task are finished so that
     * instance comes back to the front.
     */
    public static void LaunchToClearTop(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The "to_message" extra is read only in onCreate, so tab 2 is preselected only when this
     * launch creates a new instance; NEW_TASK lets the call work from a non-Activity context such
     * as a service or receiver.
     */
    public static void LaunchSelfToMessage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("to_message", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the server about the installed version and forwards the raw response as the "body"
     * extra of a Network_Action_UpdateCheck message; MyHandler then shows the update dialog when
     * the code is 302. Errors are dropped, and nothing is sent when handler is null.
     */
    public static void UpdateCheck(Context context, Handler handler) {
        String version = SystemUtils.getVersion(context);
        ProtocolUpdate.ActionUpdateCheck(context, version,
                new ProtocolUpdate.UpdateCheckListener() {
                    @Override
                    public void onFinish(Serializable body) {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = HConst.Network_Action_UpdateCheck;
                            msg.getData().putSerializable("body", body);
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onError(int oError, String errorVaule) {
                    }
                });
    }

    // Shows the notice dot on the mine tab when a newer apk is available
    public void UpdateCheck2(Context context) {
        String version = SystemUtils.getVersion(context);
        ProtocolUpdate.ActionUpdateCheck(context, version,
                new ProtocolUpdate.UpdateCheckListener() {
                    @Override
                    public void onFinish(Serializable body) {
                        ResponseUpdateInfo resp = (ResponseUpdateInfo) body;
                        if (resp.code == 302) {
                            ivMimeNoticeIcon.setVisibility(View.VISIBLE);
                            LogUtils.d("----->有可以更新的apk");
                        } else {
                            ivMimeNoticeIcon.setVisibility(View.INVISIBLE);
                            LogUtils.d("----->没有可以更新的apk");
                        }
                    }

                    @Override
                    public void onError(int oError, String errorVaule) {
                        LogUtils.d("---->update error");
                    }
                });
    }

    /**
     * Does nothing unless a user is logged in; on success it records through SharedUtil that the
     * survey fetch is done, and errors leave that flag unset so a later call retries.
     */
    public static void getSurveryInfoFromServer(final Context context,
                                                final Handler handler) {
        if (soltelorApplication.getInstance().isLogin()) {
            ProtocolSurveryInfoGet.SurveryInfoGetListener listener = new ProtocolSurveryInfoGet.SurveryInfoGetListener() {
                @Override
                public void onFinish() {
                    SharedUtil.setSurveryActionDone(context);
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                }

                @Override
                public void onError(int iErrorCode, String strMsg) {
                }
            };
            ProtocolSurveryInfoGet.ActionGetSurveryInfo(context, listener);
        }
    }

    protected Handler refreshUi = new Handler();

    /**
     * Order matters: the receiver is registered before the views exist, but broadcasts reach
     * onReceive on the main thread, which is busy until onCreate returns, so the views are always
     * found first; initView must precede setTabSelection because clearSelection and the tab switch
     * touch those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, R.layout.activity_main, null);

        setContentView(mRootView);
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        updataHandler = new MyHandler(mContext);

        initReceiver();
        initView();
        // Index 0 shows the task fragment; a launch with "to_message" then moves on to index 2 a
        // few lines below.
        setTabSelection(0);
        checkPassword();
        //检测密码，如果有，跳转到密码验证窗口
        SharedPreferencesUtils.saveVersionCode(this);
        // Both checks run in parallel: the first may open the update dialog through updataHandler,
        // the second only toggles the notice dot on the mine tab.
        UpdateCheck(this, updataHandler);
        UpdateCheck2(this);
        PushManager.getInstance().initialize(this.getApplicationContext());
        boolean toMessage = getIntent().getBooleanExtra("to_message", false);
        if (toMessage) {
            setTabSelection(2);
            LogUtils.d("to_message");
            getGroupFragment();
        }
        foreachUserNotice();
        MobclickAgent.updateOnlineConfig(mContext);

        // Loads the emoji text data on a worker thread so reading the file does not block the
        // first frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
                .withLocationServiceEnabled(true).start(this);

        // The push client id is uploaded here only for an existing session; a later login reaches
        // sendClientId through the "login_success" broadcast.
        if (soltelorApplication.getInstance().isLogin()) {
            MainActivity.sendClientId(mContext);
        }
    }

    /**
     * Shows the home guide once: the flag is cleared right after showing it. Posting to mRootView
     * defers the guide until the root view is attached and laid out, so it can anchor to real
     * positions.
     */
    private void showHomePageGuide() {
        if (!SharedPreferencesUtils.getHomePageGuideFlag(this)) {
            return;
        }
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                GuideService.getIntance().showHomePageGiude(MainActivity.this, mRootView);
                SharedPreferencesUtils.saveHomePageGuideFlag(MainActivity.this, false);
            }
        });
    }

    /**
     * Builds JSON with "mac" and "device_id". The id falls back from the telephony device id to
     * the MAC address and then to ANDROID_ID, e.g. a tablet with no phone id but a MAC reports the
     * MAC as device_id. Any exception, such as a missing permission, yields null instead of JSON.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Polls the news counters once a minute and reschedules itself after each run
    private void foreachUserNotice() {
        final int uid = soltelorApplication.getInstance().getUid();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 (a 200 response for a logged-in user) refreshes the tab state; 0
                // (uid not above 1) and -1 (an exception) still reschedule the poll.
                if (msg.what == 1 && soltelorApplication.getInstance().isLogin()) {
                    Intent intent = new Intent("update_message_count");
                    sendBroadcast(intent);
                }
                // mDestroyed stops the chain: once onDestroy has run, no new worker thread is
                // started.
                if (!mDestroyed)
                    foreachUserNotice();
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // mbFirst makes the first round fetch immediately and every later round wait
                    // 60,000 ms (1 × 60 × 1000) before fetching.
                    if (!mbFirst)
                        sleep(1 * 60 * 1000);
                    mbFirst = false;

                    if (uid > 1) {
                        ResponseStream is = ApiClient.getNewsInfoSync(MainActivity.this);
                        String news = null;
                        if (is != null) {
                            news = is.readString();
                            LogUtils.d("--->news:" + news);
                        }
                        // The counters are written into the shared soltelorApplication.sNotice
                        // before the broadcast, so any receiver reads the new values; a missing
                        // key reads as 0 through optInt.
                        if (is.getStatusCode() == 200) {
                            org.json.JSONObject root = new org.json.JSONObject(news);
                            soltelorApplication.sNotice.friendNews = root.optInt("friendNews");
                            soltelorApplication.sNotice.letterNews = root.optInt("letterNews");
                            soltelorApplication.sNotice.circleNews = root.optInt("topicNews");
                            soltelorApplication.sNotice.topicNews = root.optInt("topicNews");
                            soltelorApplication.sNotice.sysNews = root.optInt("sysNews");
                            soltelorApplication.sNotice.groupNews = root.optInt("groupNews");
                            soltelorApplication.sNotice.applyNews = root.optInt("applyNews");
                            soltelorApplication.sNotice.postsNews = root.optInt("postsNews");
                            BroadcastService.getInstance().broad_News_Circle(MainActivity.this);
                            msg.what = 1;
                        }
                    } else
                        msg.what = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Returns true only for a logged-in user with a nickname; otherwise it opens the login or
     * nickname screen and returns false, so callers stop their action.
     */
    public static boolean checkUserHasNickname(Context context) {
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(context);
            return false;
        } else if (!soltelorApplication.getInstance().hasNickname()) {
            SetNicknameActivity.Launch(context);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles only the actions registered in initReceiver; onReceive runs on the main thread, so
     * it may touch views directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("account_verify_fail")) {
                // An empty UserBase overwrites the stored account, which logs the user out locally
                // before "login_out" tells other screens.
                UserBase emptyUserBase = new UserBase();
                soltelorApplication.getInstance().updateUser(emptyUserBase);
                Intent sintent = new Intent("login_out");
                mContext.sendBroadcast(sintent);
                Toast.makeText(MainActivity.this, "发现登录信息有误，请重新登录!",
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("update_message_count")) {
                if (mTvMessage != null) {
                    // The badge total sums apply, circle, group and letter counts only; friendNews
                    // and sysNews are logged but not counted, e.g. 1+2+0+3 gives 6.
                    int count = soltelorApplication.sNotice.applyNews
                            + soltelorApplication.sNotice.circleNews
                            + soltelorApplication.sNotice.groupNews
                            + soltelorApplication.sNotice.letterNews;
                    LogUtils.d("receive notice: applyNews:"
                            + soltelorApplication.sNotice.applyNews + " circleNews:"
                            + soltelorApplication.sNotice.circleNews + " friendNews:" + soltelorApplication.sNotice.friendNews
                            + " groupNews:" + soltelorApplication.sNotice.groupNews + " letterNews:"
                            + soltelorApplication.sNotice.letterNews + " sysNews:" + soltelorApplication.sNotice.sysNews
                            + " activeCount:" + count);

                    if (soltelorApplication.sNotice.postsNews > 0) {
                        LogUtils.d("--->soltelorApplication.sNotice.postsNews" + soltelorApplication.sNotice.postsNews);
                        ivGroupCount.setVisibility(View.GONE);
                    } else {
                        ivGroupCount.setVisibility(View.GONE);
                    }
                }
            } else if (action.equals("update_tool_circle_tip")) {
                updateToolState();
            } else if (action.equals("update_mine_tip")) {
                LogUtils.d("---->小红点消失");
                ivMimeNoticeIcon.setVisibility(View.INVISIBLE);
            } else if (action.equals("login_success")) {
                MainActivity.sendClientId(mContext);
            } else if (action.equals("join_group_success")) {
                LogUtils.d("--->join main---- ");
                // checkPageSelected(GROUP_INDEX) reads mIvGroup's tag, which only tab 2 sets, so
                // "update_my_group_list" is sent only when that tab is already showing.
                // setTabSelection(MESSAGE_INDEX) then reselects tab 2, refetching the group id and
                // choosing a fragment by the stored gid.
                checkPageSelected(GROUP_INDEX);
                setTabSelection(MESSAGE_INDEX);
            } else if (action.equals("exit_group_success")) {
                LogUtils.d("--->exit main---- ");
                checkPageSelected(GROUP_INDEX);
                setTabSelection(MESSAGE_INDEX);
            } else if (action.equals("create_group_success")) {
                LogUtils.d("--->create main---- ");
                checkPageSelected(GROUP_INDEX);
                setTabSelection(MESSAGE_INDEX);
            } else if (action.equals("close_group_success")) {
                LogUtils.d("--->close main---- ");
                checkPageSelected(GROUP_INDEX);
                setTabSelection(MESSAGE_INDEX);
            } else if (action.equals("login_success_third")) {
                String adress = intent.getStringExtra("city");
                LogUtils.d("----main city " + adress);
                uploadAdress(adress);
            }
        }
    };

    /**
     * Cleared after the first poll so later polls sleep before fetching.
     */
    boolean mbFirst = true;
    /**
     * Set in onDestroy and read by the poll handler to end rescheduling.
     */
    private boolean mDestroyed = false;


    /**
     * Creates the badge lazily on first call and attaches it to mIvTool, so mIvTool must already
     * be found; initView calls this only after that.
     */
    public void updateToolState() {
        // 工具tab上的小红点：没进过圈子（CircleActivity 打开时记下 user_guide_state）就显示
        boolean visited = (Boolean) SharedPreferencesUtils.getParam(this, "user_guide_state", false);
        if (mToolBadge == null) {
            mToolBadge = new BadgeView(this, mIvTool);
        }
        if (visited) {
            mToolBadge.hide();
        } else {
            mToolBadge.show();
        }
    }

    public void updateGroupNews(int count) {

    }

    public void updateNews(int count) {

    }

    /**
     * Static with a weak reference so pending messages do not keep the activity alive; get()
     * returns the activity, or null once it has been collected.
     */
    private static class MyHandler extends Handler {
        WeakReference<Activity> mActivity;

        MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity theActivity = (MainActivity) mActivity.get();
            switch (msg.what) {
                case HConst.Network_Action_UpdateCheck: {
                    ResponseUpdateInfo resp = (ResponseUpdateInfo) msg.getData()
                            .getSerializable("body");
                    // Only code 302 means a newer apk is available; any other code leaves the
                    // screen unchanged.
                    if (resp.code == 302) {
                        SettingActivity.ShowUpdateDialog(theActivity,
                                updataHandler, resp);
                    }
                    break;
                }
                // apk download progress / completion
                case HConst.flag_what_download_pro: {
                    // Progress messages carry the total length, the bytes done and the download
                    // url; the url also names the finished file on disk.
                    final int fileLen = msg.getData().getInt("file_len");
                    int doneLen = msg.getData().getInt("file_done");
                    String apkUrl = msg.getData().getString("file_path");
                    NotificationManager manager = (NotificationManager) theActivity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notif = new Notification();
                    notif.icon = R.drawable.ic_launcher;
                    notif.tickerText = "程序更新";
                    long[] vibrateArray = {0, 0, 0, 0};
                    notif.vibrate = vibrateArray;
                    Intent nullintent = new Intent();
                    // A broadcast PendingIntent around an empty Intent lets the ongoing
                    // notification be tapped without opening anything.
                    notif.contentIntent = PendingIntent.getBroadcast(theActivity, 0, nullintent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    notif.contentView = new RemoteViews(
                            theActivity.getPackageName(),
                            R.layout.update_progressbar_layout);
                    // Percent is doneLen * 100 / fileLen with exactly one fraction digit, e.g. 512
                    // of 2048 bytes shows "25.0%". FLAG_NO_CLEAR keeps the user from dismissing
                    // the notification while the download runs.
                    if (doneLen < fileLen) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(1);
                        df.setMinimumFractionDigits(1);
                        float number = doneLen * 100f / fileLen;
                        String precent = df.format(number);
                        notif.flags = Notification.FLAG_NO_CLEAR;
                        notif.contentView.setTextViewText(
                                R.id.content_view_text1, precent + "%");
                        notif.contentView.setProgressBar(
                                R.id.content_view_progress, fileLen, doneLen,
                                false);
                    } else if (doneLen == fileLen) {
                        // The apk is looked up under DOWNLOAD_PATH by the 16-character MD5 of its
                        // url, so the downloader must save it under the same name.
                        String apkName = MD5Util.md5To16(apkUrl);
                        File file = new File(new File(HConst.DOWNLOAD_PATH), apkName);
                        Uri uri = Uri.fromFile(file);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
                        // This exact brand, model and SDK 16 combination gets an in-app confirm
                        // dialog that starts the installer directly; the break skips
                        // manager.notify, so no notification is posted for it.
                        if (android.os.Build.BRAND.equals("htccn_chs_ct")
                                && android.os.Build.MODEL.equals("HTC T528d")
                                && android.os.Build.VERSION.SDK_INT == 16) {
                            CustomTipsSureCancelDialog mCustomTipsSureCancelDialog = new CustomTipsSureCancelDialog(
                                    theActivity,
                                    CustomTipsSureCancelDialog.TYPE.TipsType_InstallNewApkVersion, null,
                                    new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {

                                        @Override
                                        public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
                                            theActivity.startActivity(installIntent);
                                        }

                                        @Override
                                        public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {

                                        }
                                    });
                            mCustomTipsSureCancelDialog.show();
                            break;
                        } else {
                            PendingIntent updatePendingIntent = PendingIntent
                                    .getActivity(theActivity, 0, installIntent, 0);
                            notif.flags = Notification.FLAG_AUTO_CANCEL;
                            notif.defaults = Notification.DEFAULT_SOUND;
                            // From API 24 (N) the notification is rebuilt through recoverBuilder
                            // from the existing one; older versions build a new one with the same
                            // icon, ticker, sound and auto-cancel.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                notif = Notification.Builder.recoverBuilder(theActivity, notif).setContentTitle(
                                        "爱瘦").setContentText("新版本下载完成,点击安装。").setContentIntent(
                                        updatePendingIntent).build();
                            } else {
                                notif = new Notification.Builder(theActivity).setSmallIcon(R.drawable.ic_launcher)
                                        .setTicker("程序更新").setVibrate(vibrateArray).setAutoCancel(true)
                                        .setDefaults(Notification.DEFAULT_SOUND).setContentTitle("爱瘦")
                                        .setContentText("新版本下载完成,点击安装。").setContentIntent(updatePendingIntent)
                                        .getNotification();
                            }
                        }
                    }
                    // The fixed id 100 makes each progress message replace the same notification
                    // instead of stacking new ones.
                    manager.notify(100, notif);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns the fragment registered under the class-name tag, or a new unattached instance that
     * the caller must add itself; the same pattern applies to the four getters below.
     */
    public HomeFragment getHomeFragment() {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName());
        if (fragment == null) {
            fragment = HomeFragment.newInstance();
        }
        return fragment;
    }

    public GroupFragment getGroupFragment() {
        GroupFragment fragment = (GroupFragment) getSupportFragmentManager()
                .findFragmentByTag(GroupFragment.class.getName());
        if (fragment == null) {
            fragment = GroupFragment.newInstance();
        }
        return fragment;
    }

    public MessageFragment getMessageFragment() {
        MessageFragment fragment = (MessageFragment) getSupportFragmentManager()
                .findFragmentByTag(MessageFragment.class.getName());
        if (fragment == null) {
            fragment = MessageFragment.newInstance();
        }
        return fragment;
    }

    public ToolFragment getToolFragment() {
        ToolFragment fragment = (ToolFragment) getSupportFragmentManager()
                .findFragmentByTag(ToolFragment.class.getName());
        if (fragment == null) {
            fragment = ToolFragment.newInstance();
        }
        return fragment;
    }

    public MineFragment getMineFragment() {
        MineFragment fragment = (MineFragment) getSupportFragmentManager()
                .findFragmentByTag(MineFragment.class.getName());
        if (fragment == null) {
            fragment = MineFragment.newInstance();
        }
        return fragment;
    }

    /**
     * mDestroyed ends the notice poll, and unregisterReceiver is wrapped because it throws
     * IllegalArgumentException when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mContext == this) {
            mContext = null;
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        ShareSDK.stopSDK(this);
    }

    /**
     * isExit and keyTimes drive the press-back-twice-to-exit logic in dispatchKeyEvent; the
     * delayed Runnable there resets both after 3 seconds.
     */
    private boolean isExit = false;
    private int keyTimes = 0;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Trace with a 3 s window: first back-down sets keyTimes=1 and isExit=true, shows the toast
     * and consumes the event; a second press within the window finds keyTimes==1 && isExit, sets
     * keyTimes=2 and passes the event on normally; a third such press reaches the isExit branch
     * and kills the process. Key repeats count as presses, and the dynamic list fragment sees
     * every back-down first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (mDynamicListFragment != null) {
                    LogUtils.d("----main onKeyDown ");
                    mDynamicListFragment.onBackPressedFragment();
                }
                if (keyTimes == 1 && isExit) {
                    ++keyTimes;
                    return super.dispatchKeyEvent(event);
                }
                ++keyTimes;
                if (!isExit && 1 == keyTimes % 2) {
                    isExit = true;
                    Toast.makeText(mContext, "再按一次退出爱瘦", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isExit = false;
                            keyTimes = 0;
                        }
                    }, 3000);
                    return true;
                } else if (isExit) {
                    MobclickAgent.onKillProcess(this);
                    finish();
                    System.exit(0);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Unregistering first makes a repeat call register the receiver only once; the catch absorbs
     * the exception thrown on the first call, when nothing is registered yet.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("account_verify_fail");
        filter.addAction("update_message_count");
        filter.addAction("update_tool_circle_tip");
        filter.addAction("update_mine_tip");
        filter.addAction("login_success");
        filter.addAction("join_group_success");
        filter.addAction("exit_group_success");
        filter.addAction("create_group_success");
        filter.addAction("close_group_success");
        filter.addAction("login_success_third");
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Staticstics.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Staticstics.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Callbacks for fragments that need the full screen: they hide or show the whole tab bar.
     */
    @Override
    public void hideMainTab() {
        mTabGroup.setVisibility(View.GONE);
    }

    @Override
    public void showMainTab() {
        mTabGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before clearSelection, so the Boolean tags still show the previous selection; a refresh
     * broadcast goes out only when the view already marked selected is reselected. Index 0 reads
     * mIvHome's tag and index 1 reads mIvGroup's, which tabs 1 and 2 set, not tabs 0 and 1.
     */
    private void checkPageSelected(int index) {
        switch (index) {
            case HOME_INDEX:
                if ((Boolean) mIvHome.getTag()) {
                    Intent intent = new Intent("update_home_trend_list");
                    sendBroadcast(intent);
                }
                break;
            case GROUP_INDEX:
                if ((Boolean) mIvGroup.getTag()) {
                    Intent intent = new Intent("update_my_group_list");
                    sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call resets all tab visuals, hides every created fragment, then adds (first time) or
     * shows the chosen one in one transaction, so fragments keep their state between switches.
     * commitAllowingStateLoss lets this run after onSaveInstanceState, as from a broadcast,
     * accepting that the change may be lost on restore.
     */
    private void setTabSelection(int index) {
        checkPageSelected(index);
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                mIvHomeTool.setImageResource(R.drawable.sl_tab_hometool_pre);
                mIvHomeTool.setTag(true);
                mTvHomeTool.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                if (mtaskFragment == null) {
                    mtaskFragment = TaskFragment.newInstance();
                    transaction.add(R.id.fm_content, mtaskFragment);
                } else {
                    transaction.show(mtaskFragment);
                }
                break;
            case 1:
                mIvHome.setImageResource(R.drawable.sl_tab_homepage_chk);
                mIvHome.setTag(true);
                mTvHome.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                if (mDynamicListFragment == null) {
                    mDynamicListFragment = DynamicListFragment.newInstance();
                    transaction.add(R.id.fm_content, mDynamicListFragment);
                } else {
                    transaction.show(mDynamicListFragment);
                }
                break;
            case 2:
                // getGroupId is asynchronous, so the gid read just below is the value stored by an
                // earlier fetch; the new result only affects the next selection of this tab.
                getGroupId();
                mIvGroup.setImageResource(R.drawable.sl_tab_group_icon_pre);
                mIvGroup.setTag(true);
                mTvGroup.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                LogUtils.d("--->gid  " + soltelorApplication.getInstance().getGid());
                // A gid of 0 shows the group-browsing fragment; any other gid shows the user's own
                // group fragment. Both can exist at once, and hideFragments hides whichever one is
                // not chosen.
                if (soltelorApplication.getInstance().getGid() == 0) {
                    if (mGroupFragment == null) {
                        mGroupFragment = new GroupFragment();
                        transaction.add(R.id.fm_content, mGroupFragment);
                    } else {
                        transaction.show(mGroupFragment);
                    }
                } else {
                    if (userGroupFragment == null) {
                        userGroupFragment = new UserGroupFragment();
                        transaction.add(R.id.fm_content, userGroupFragment);
                    } else {
                        transaction.show(userGroupFragment);
                    }
                }
                break;
            case 3:
                mIvMessage.setImageResource(R.drawable.sl_tab_group_chk);
                mIvMessage.setTag(true);
                mTvMessage.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                if (mTopicFragment == null) {
                    mTopicFragment = TopicFragment.newInstance();
                    transaction.add(R.id.fm_content, mTopicFragment);
                } else {
                    transaction.show(mTopicFragment);
                }
                break;
            case 4:
                mIvTool.setImageResource(R.drawable.sl_tab_tool_chk);
                mIvTool.setTag(true);
                mTvTool.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                if (mToolFragment == null) {
                    mToolFragment = new ToolFragment();
                    transaction.add(R.id.fm_content, mToolFragment);
                } else {
                    transaction.show(mToolFragment);
                }
                break;
            default:
                mIvMine.setImageResource(R.drawable.sl_tab_mine_chk);
                mIvMine.setTag(true);
                mTvMine.setTextColor(getResources().getColor(
                        R.color.tabhost_text_checked));
                if (mMineAndToolFragment == null) {
                    mMineAndToolFragment = new MineAndToolFragment();
                    transaction.add(R.id.fm_content, mMineAndToolFragment);
                } else {
                    transaction.show(mMineAndToolFragment);
                }
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment created so far, so after setTabSelection exactly one fragment is
     * visible; any new tab fragment must be added here as well.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mtaskFragment != null) {
            transaction.hide(mtaskFragment);
        }
        if (mDynamicListFragment != null) {
            transaction.hide(mDynamicListFragment);
        }
        if (mGroupFragment != null) {
            transaction.hide(mGroupFragment);
        }
        if (userGroupFragment != null) {
            transaction.hide(userGroupFragment);
        }
        if (mToolFragment != null) {
            transaction.hide(mToolFragment);
        }
        if (mTopicFragment != null) {
            transaction.hide(mTopicFragment);
        }
        if (mMineAndToolFragment != null) {
            transaction.hide(mMineAndToolFragment);
        }
    }

    /**
     * Resets every icon, text colour and tag to the unselected state; the tags must stay Boolean
     * because checkPageSelected casts them.
     */
    private void clearSelection() {
        mIvHome.setImageResource(R.drawable.sl_tab_homepage_nor);
        mIvHome.setTag(false);
        mTvHome.setTextColor(getResources()
                .getColor(R.color.tabhost_text_normal));

        mIvHomeTool.setImageResource(R.drawable.sl_tab_hometool_nor);
        mIvHomeTool.setTag(false);
        mTvHomeTool.setTextColor(getResources()
                .getColor(R.color.tabhost_text_normal));

        mIvGroup.setImageResource(R.drawable.sl_tab_group_icon_nor);
        mIvGroup.setTag(false);
        mTvGroup.setTextColor(getResources()
                .getColor(R.color.tabhost_text_normal));

        mIvMessage.setImageResource(R.drawable.sl_tab_group_nor);
        mIvMessage.setTag(false);
        mTvMessage.setTextColor(getResources().getColor(
                R.color.tabhost_text_normal));

        mIvTool.setImageResource(R.drawable.sl_tab_tool_nor);
        mIvTool.setTag(false);
        mTvTool.setTextColor(getResources()
                .getColor(R.color.tabhost_text_normal));

        mIvMine.setImageResource(R.drawable.sl_tab_mine_nor);
        mIvMine.setTag(false);
        mTvMine.setTextColor(getResources()
                .getColor(R.color.tabhost_text_normal));
    }

    /**
     * Each tab icon gets a false tag on creation so checkPageSelected never casts a null tag, and
     * updateToolState runs only after mIvTool is found.
     */
    private void initView() {
        mTabGroup = (ViewGroup) findViewById(R.id.rgTab);

        findViewById(R.id.vgHomeTool).setOnClickListener(this);
        mIvHomeTool = (ImageView) findViewById(R.id.iv_homeTool);
        mIvHomeTool.setTag(false);
        mTvHomeTool = (TextView) findViewById(R.id.tv_homeTool);

        findViewById(R.id.vgHome).setOnClickListener(this);
        mIvHome = (ImageView) findViewById(R.id.ivHomepage);
        mIvHome.setTag(false);
        mTvHome = (TextView) findViewById(R.id.tvHomepage);

        findViewById(R.id.vgGroup).setOnClickListener(this);
        mIvGroup = (ImageView) findViewById(R.id.ivGroup);
        mIvGroup.setTag(false);
        mTvGroup = (TextView) findViewById(R.id.tvGroup);
        ivGroupCount = (ImageView) findViewById(R.id.ivGroupCount);

        findViewById(R.id.vgMessage).setOnClickListener(this);
        mIvMessage = (ImageView) findViewById(R.id.ivMessage);
        mIvMessage.setTag(false);
        mTvMessage = (TextView) findViewById(R.id.tvMessage);

        mTvMessageCount = (TextView) findViewById(R.id.tvMessageCount);
        ivMessageCount = (ImageView) findViewById(R.id.ivMessageCount);

        findViewById(R.id.vgTool).setOnClickListener(this);
        mIvTool = (ImageView) findViewById(R.id.ivTool);
        mIvTool.setTag(false);
        mTvTool = (TextView) findViewById(R.id.tvTool);

        findViewById(R.id.vg_add).setOnClickListener(this);

        updateToolState();

        findViewById(R.id.vgMine).setOnClickListener(this);
        mIvMine = (ImageView) findViewById(R.id.ivMine);
        mIvMine.setTag(false);
        mTvMine = (TextView) findViewById(R.id.tvMine);
        ivMimeNoticeIcon = (ImageView) findViewById(R.id.ivMimeNoticeIcon);
        showHomePageGuide();
    }


    /**
     * View ids map to setTabSelection indices: vgHomeTool 0, vgHome 1, vgGroup 2, vgMessage 3,
     * vgTool 4 and vgMine 5; vg_add opens the guide's more-window instead of switching tabs.
     * hiddenBackFirstPop runs before every click.
     */
    @Override
    public void onClick(View v) {
        BaseActivity.hiddenBackFirstPop();
        switch (v.getId()) {

            case R.id.vgMessage:
                setTabSelection(TOOL_INDEX);
                break;
            case R.id.vgHomeTool:
                setTabSelection(HOME_INDEX);
                break;
            case R.id.vgHome:
                setTabSelection(GROUP_INDEX);
                break;
            case R.id.vgGroup:
                setTabSelection(MESSAGE_INDEX);
                break;
            case R.id.vgTool:
                setTabSelection(4);
                break;

            case R.id.vg_add:
                GuideService.getIntance().guideMoreWindow(this, mRootView);
                break;
            case R.id.vgMine:
                // any index outside 0..4 selects the mine tab
                setTabSelection(5);
                break;

            default:
                break;
        }
    }

    /**
     * On a 200 response whose code equals CODE_SUCCESS and which has "result", the group id and
     * name are written into the account bean and saved; a missing "groupId" reads as 0, which
     * later selects the browsing fragment. With no logged-in bean, nothing is stored.
     */
    private void getGroupId() {
        GroupService.getInstance().getGroupId(mContext,
                soltelorApplication.getInstance().getUid(), new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {

                        if (statusCode == 200 && response != null) {
                            LogUtils.d("--->get groupId:" + response);
                            if (response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value && response.has("result")) {

                                org.json.JSONObject obj = response.optJSONObject("result");
                                UserBase userbase = soltelorApplication.getInstance().getAccountBean();
                                if (userbase != null) {
                                    userbase.gid = obj.optInt("groupId");
                                    userbase.groupname = obj.optString("name");
                                    soltelorApplication.getInstance().updateUser(userbase);
                                    LogUtils.d("----->gid:" + userbase.gid);
                                    LogUtils.d("----->groupname:" + userbase.groupname);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingStart() {

                        LogUtils.d("---->getGroupId start");
                    }

                    @Override
                    public void onLoadingNoNetWork() {
                    }

                    @Override
                    public void onLoadingFinish() {

                        LogUtils.d("---->getGroupId Finish");
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable error,
                                                 JSONObject errorResponse) {

                        LogUtils.d("----->erro:" + statusCode + "   " + error);
                    }
                });
    }

    /**
     * Sends the city received with "login_success_third" for the current uid; every outcome is
     * only logged.
     */
    private void uploadAdress(String address) {
        UserService.getInstance().uploadAdress(mContext,
                soltelorApplication.getInstance().getUid(), address, new NetUtils.ILoadingListener() {

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject response) {

                        if (statusCode == 200 && response != null) {
                            LogUtils.d("---->uploadAdress res QQ " + response);
                        }
                    }

                    @Override
                    public void onLoadingStart() {

                        LogUtils.d("---->uploadAdress start");
                    }

                    @Override
                    public void onLoadingNoNetWork() {
                    }

                    @Override
                    public void onLoadingFinish() {

                        LogUtils.d("---->uploadAdress finish ");
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable error,
                                                 JSONObject errorResponse) {

                        LogUtils.d("----->erro:" + statusCode + "   " + error);
                    }
                });
    }

    /**
     * Only for a logged-in user: uploads the push client id when it is non-empty, then turns push
     * on or off from the "message_push_switch" preference, which defaults to on.
     */
    public static void sendClientId(Context context) {


        if (soltelorApplication.getInstance().isLogin()) {
            String cid = PushManager.getInstance().getClientid(context);
            sendCliendid(context, cid);
            if ((Boolean) SharedPreferencesUtils.getParam(context, "message_push_switch", true)) {
                PushManager.getInstance().turnOnPush(context);
            } else {
                PushManager.getInstance().turnOffPush(context);
            }
        }
    }

    /**
     * An empty or null id skips the request; a failure is only logged, so nothing retries until
     * the next sendClientId call.
     */
    private static void sendCliendid(Context context, String cliendid) {
        if (!TextUtils.isEmpty(cliendid))
            ApiClient.sendCliendid(context, cliendid, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    LogUtils.d(msg);
                }
            });
    }

    /**
     * A stored secret opens ActivitySecretSet with type 2 and request code 111; with no secret the
     * main screen opens directly.
     */
    private void checkPassword() {
        String code = SharedUtil.getSecretString(this);
        if (!TextUtils.isEmpty(code)) {
            Intent intent = new Intent();
            intent.setClass(this, ActivitySecretSet.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 111);
        }
    }
}
