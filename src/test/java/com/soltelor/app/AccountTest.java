/*
 * Robolectric end-to-end tests that drive the app's activities against an ApiServer started on
 * port 80 with a new temporary directory for each test. Each scenario builds activities, types
 * into their fields and clicks the real views. It then uses waitFor until the background work has
 * landed, before asserting on views, toasts, dialogs, broadcasts or notifications. The helpers
 * chain: register walks the two-step sign-up using the code the server recorded, login fills and
 * submits the login screen, and loggedInMain builds the main screen after loginNewUser. Some
 * scenarios set system properties before building screens; stopServer clears four of them, and the
 * push test clears its own.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.fragment.mine.MineAndToolFragment;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.ActivityWeightlossAssessor;
import com.soltelor.app.ui.ActivityWeightlossAssessorPhoneReserver;
import com.soltelor.app.ui.PersonalDataAdviceActivity;
import com.soltelor.app.ui.SettingActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivityRegister;
import com.soltelor.app.ui3.ChangeUserHomeBgActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.ToolFragment;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.view.opensourceview.jazzyviewpager.JazzyViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubserver.ApiServer;

/**
 * The account through the app's own screens against the server stand-in: register with the SMS code
 * the server issued, log in, see the nickname on the Mine tab; a wrong password shows the server's
 * message. Then the tab bar, QQ sign-in, login from the "+" menu, the app account button that opens a
 * login going on to the main screen, feedback, the home background, the city located at registration, the
 * update download (and no update dialog once settings are left), the phone consultation booking and the
 * home banner's title.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(80, Files.createTempDirectory("acct").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing these properties after each test keeps one scenario's sign-in open id or
        // located province, city and district from reaching later tests. The push client id
        // property is cleared inside its own test.
        for (String p : new String[] { "tencent.qq.openid", "baidu.location.province", "baidu.location.city", "baidu.location.district" }) {
            System.clearProperty(p);
        }
    }

    @Test
    public void registerThenLoginShowsNicknameOnMineTab() {
        // Registration comes first so the login below uses an account the server already has.
        register("13812345678", "小明同学", "secret1");

        ActivityLoginSelect login = login("13812345678", "secret1");
        // A finished login activity marks a successful login. The recorded next intent must then
        // target MainActivity.
        waitFor(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records started activities and does not launch them, so the recorded
        // intent is used here to build the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        // Idling the main looper runs the pending fragment transaction, so fm_content holds the
        // Mine fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        assertTrue(mine instanceof MineAndToolFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tvName);
        // The nickname appears only after background work, so the test waits for it before
        // asserting.
        waitFor(() -> "小明同学".contentEquals(name.getText()));
        assertEquals("小明同学", name.getText().toString());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_view).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        register("15912345678", "wrongpsw", "right1");

        ActivityLoginSelect login = login("15912345678", "wrong1");
        Button button = (Button) login.findViewById(R.id.activity_login_login_btn);
        // A toast together with the login button enabled again is taken as the end of the failed
        // request. The activity must stay open and the button must show its normal label.
        waitFor(() -> ShadowToast.getLatestToast() != null && button.isEnabled());
        assertEquals("帐号或者密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("登录", button.getText().toString());
    }

    @Test
    public void toolTabHidesWhenAnotherTabIsChosen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.ivMessageCount).getVisibility());
        main.findViewById(R.id.vgTool).performClick();
        idle();
        Fragment tool = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        assertTrue(tool instanceof ToolFragment);
        main.findViewById(R.id.vgHomeTool).performClick();
        idle();
        // The tool fragment instance captured before the switch is checked, so it must be hidden
        // rather than replaced.
        assertTrue(tool.isHidden());
    }

    @Test
    public void feedbackFromSettingsIsSent() {
        MainActivity main = loggedInMain("13812340001", "提建议的人");
        // Settings is reached through the Mine tab's setting row, and the advice screen through
        // the settings row, the same way a user gets there.
        SettingActivity settings = open(SettingActivity.class, () -> mineTab(main).findViewById(R.id.rlSetting).performClick());
        PersonalDataAdviceActivity advice = open(PersonalDataAdviceActivity.class,
                () -> settings.findViewById(R.id.activity_main_mine_advice_field).performClick());
        ((EditText) advice.findViewById(R.id.activity_personal_advice_edittext)).setText("希望多些食谱");
        advice.findViewById(R.id.activity_personal_advice_submit_btn).performClick();
        // The advice screen finishing is taken as the feedback being accepted; the toast text
        // confirms it.
        waitFor(advice::isFinishing);
        assertEquals("发送建议成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSignInShowsTheUserLoggedIn() {
        System.setProperty("tencent.qq.openid", "QQOPENID1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineTab(main);
        ActivityLoginSelect login = open(ActivityLoginSelect.class, () -> mine.findViewById(R.id.btLogin).performClick());
        login.findViewById(R.id.tvQQ).performClick();
        // The Mine tab view was captured before the sign-in, so the same fragment must update
        // itself when the login completes.
        waitFor(() -> mine.findViewById(R.id.ll_view).getVisibility() == View.VISIBLE);
        assertTrue(soltelorApplication.getInstance().isLogin());
        assertEquals(View.GONE, mine.findViewById(R.id.btLogin).getVisibility());
    }

    @Test
    public void presetBackgroundBecomesTheProfilesBackground() {
        MainActivity main = loggedInMain("13812340002", "换背景的人");
        UserHomePage1Activity home = open(UserHomePage1Activity.class,
                () -> UserHomePage1Activity.lauchSelf(main, soltelorApplication.getInstance().getUid(), "换背景的人", true));
        // The background is clicked only after it has a click listener; before that, performClick
        // would do nothing.
        waitFor(() -> home.findViewById(R.id.ivBg) != null && home.findViewById(R.id.ivBg).hasOnClickListeners());
        ChangeUserHomeBgActivity change = open(ChangeUserHomeBgActivity.class, () -> home.findViewById(R.id.ivBg).performClick());
        change.findViewById(R.id.rlBg1).performClick();
        // Picking a preset must send a change_user_bg_success broadcast, and its bgUrl must point
        // under the upload path.
        waitFor(() -> bgUrlBroadcast() != null);
        assertTrue(bgUrlBroadcast().startsWith("http://img.app.example/upload/"));
        mineTab(main);
        // After the Mine tab is opened again, the account's stored background must come to equal
        // the broadcast URL.
        waitFor(() -> bgUrlBroadcast().equals(soltelorApplication.getInstance().getAccountBean().background));
        assertEquals(bgUrlBroadcast(), soltelorApplication.getInstance().getAccountBean().background);
    }

    @Test
    public void registeringSendsTheLocatedCityToTheProfile() {
        System.setProperty("baidu.location.province", "广东");
        System.setProperty("baidu.location.city", "广州市");
        System.setProperty("baidu.location.district", "天河区");
        // register returns the intent for the main screen, which is launched here so the
        // after-registration flow runs with the location properties set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, register("13812340003", "广州的人", "secret1")).setup().get();
        settle();
        UserHomePage1Activity home = open(UserHomePage1Activity.class,
                () -> UserHomePage1Activity.lauchSelf(main, soltelorApplication.getInstance().getUid(), "广州的人", true));
        waitFor(() -> home.findViewById(R.id.tvCity) != null && !text(home.getWindow().getDecorView(), R.id.tvCity).trim().isEmpty());
        // The expected text is province and city joined by a space, with the trailing 市 dropped
        // and no district.
        assertEquals("广东 广州", text(home.getWindow().getDecorView(), R.id.tvCity));
    }

    @Test
    public void newerVersionDownloadsAndOffersTheInstall() throws Exception {
        fetch("http://api.fitapp.example/3.0/version/new.do?v=9.0"); // a client of a newer version
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with free space
        ShadowStatFs.registerStats(HConst.DOWNLOAD_PATH, 10000, 10000, 10000);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Confirming the update dialog starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_tips_sure_cancel_dialog_sure_field).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download counts as complete when notification 100 carries the install text, as
        // checked by installOffered.
        waitFor(() -> installOffered(nm));
        assertTrue(installOffered(nm));
    }

    @Test
    public void updateAnswerAfterSettingsAreLeftOpensNoDialog() throws Exception {
        fetch("http://api.fitapp.example/3.0/version/new.do?v=9.0"); // a client of a newer version
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.activity_main_mine_update_field).performClick();
        // The progress dialog is cancelled and the settings screen is destroyed before the version
        // answer is handled.
        ShadowDialog.getLatestDialog().cancel(); // the user taps beside the progress dialog, then goes back
        settings.get().findViewById(R.id.iv_back).performClick();
        settings.pause().stop().destroy();
        settle();
        // If a late answer had opened a new dialog, it would be the latest one and showing, so
        // this checks that none appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneConsultationKeepsTheNumber() {
        MainActivity main = loggedInMain("13812340004", "约咨询的人");
        main.findViewById(R.id.vgTool).performClick();
        idle();
        // The tool fragment's view is read after idle(), so the tab switch has been applied.
        View tools = main.getSupportFragmentManager().findFragmentById(R.id.fm_content).getView();
        ActivityWeightlossAssessor assessor = open(ActivityWeightlossAssessor.class, () -> tools.findViewById(R.id.rlLossAsk).performClick());
        ActivityWeightlossAssessorPhoneReserver reserve = open(ActivityWeightlossAssessorPhoneReserver.class,
                () -> assessor.findViewById(R.id.phone_reserve_field).performClick());
        ((EditText) reserve.findViewById(R.id.phone_reserver_setting_edittext)).setText("13900001111");
        reserve.findViewById(R.id.assessor_reserver_weixin_field).performClick();
        // Once the booking toast appears, the typed number must be shown back and the
        // waiting-state view must be visible.
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900001111", text(reserve.getWindow().getDecorView(), R.id.assessor_reserver_phone_number));
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.assessor_phone_num_watting_state).getVisibility());
    }

    @Test
    public void loginFromPlusMenuShowsTheUserOnMineTab() {
        loginNewUser("13812340005", "加号登录");
        // The account stays on the server, but the app is left with an empty user, so the main
        // screen below opens logged out.
        soltelorApplication.getInstance().updateUser(new UserBase()); // logged out
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vg_add).performClick();
        idle();
        // The + button opens a popup window; Robolectric's latest popup gives its content view,
        // from which the menu entry is reached.
        View plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ActivityLoginSelect login = open(ActivityLoginSelect.class, () -> plus.findViewById(R.id.tv_more_send_trend).performClick());
        ((EditText) login.findViewById(R.id.login_widget_account_edit_field)).setText("13812340005");
        ((EditText) login.findViewById(R.id.login_widget_password_edit_field)).setText("secret1");
        login.findViewById(R.id.activity_login_login_btn).performClick();
        waitFor(login::isFinishing);
        // The home page that was already showing must refresh after the login, and so must the
        // Mine tab.
        TextView weightDays = (TextView) main.findViewById(R.id.tv_weight_desc); // the home page, refreshed
        waitFor(() -> "已坚持0天".contentEquals(weightDays.getText()));
        assertEquals("已坚持0天", weightDays.getText().toString());
        View mine = mineTab(main);
        waitFor(() -> "加号登录".contentEquals(((TextView) mine.findViewById(R.id.tvName)).getText()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_view).getVisibility());
    }

    @Test
    public void appAccountButtonOpensALoginThatGoesOnToTheMainScreen() {
        register("13812340006", "账号登录的人", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLoginSelect.class)
                .putExtra("show_main", true);
        ActivityLoginSelect select = Robolectric.buildActivity(ActivityLoginSelect.class, intent).setup().get();
        // The account button on the select screen opens a second login screen, and that second one
        // is filled in and submitted.
        ActivityLoginSelect login = open(ActivityLoginSelect.class, () -> select.findViewById(R.id.bt_aishou_login).performClick());
        ((EditText) login.findViewById(R.id.login_widget_account_edit_field)).setText("13812340006");
        ((EditText) login.findViewById(R.id.login_widget_password_edit_field)).setText("secret1");
        login.findViewById(R.id.activity_login_login_btn).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Clicking the tab and idling applies the fragment switch. The returned view belongs to
     * whatever fragment fm_content holds at that point.
     */
    private static View mineTab(MainActivity main) {
        main.findViewById(R.id.vgMine).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_content).getView();
    }

    private static String bgUrlBroadcast() {
        // Returns the bgUrl of the first change_user_bg_success broadcast recorded, or null while
        // none has been sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("change_user_bg_success".equals(i.getAction())) {
                return i.getStringExtra("bgUrl");
            }
        }
        return null;
    }

    private static boolean installOffered(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(100);
        // Only notification id 100 is checked, and its text is read from the notification extras.
        return n != null && "新版本下载完成,点击安装。".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static MainActivity loggedInMain(String phone, String nickname) {
        loginNewUser(phone, nickname);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loginSendsPushClientIdToServer() {
        // The push client id is set before registering and cleared in finally, because stopServer
        // does not clear this property.
        System.setProperty("igexin.clientid", "cid-13712345678");
        try {
            register("13712345678", "推送用户", "secret1");
            waitFor(login("13712345678", "secret1")::isFinishing);
            // After login finishes, the test waits for the server's stored user to hold the client
            // id.
            waitFor(() -> "cid-13712345678".equals(clientidOnServer()));
            assertEquals("cid-13712345678", clientidOnServer());
        } finally {
            System.clearProperty("igexin.clientid");
        }
    }

    @Test
    public void homeBannerShowsTheTitleOfItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JazzyViewPager banner = (JazzyViewPager) main.findViewById(R.id.jvp_pager);
        // The title is read once the banner adapter holds exactly one page.
        waitFor(() -> banner.getAdapter().getCount() == 1);
        assertEquals("每日精选食谱", text(main.getWindow().getDecorView(), R.id.tv_banner_title));
    }

    /** The push client id the server keeps for its one user (no endpoint gives it back). */
    private static Object clientidOnServer() {
        try {
            // Reads the private static store, then its users map, then the first user's clientid,
            // all by reflection. The answer is only certain when the store holds a single user.
            Field f = ApiServer.class.getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(null);
            f = store.getClass().getDeclaredField("users");
            f.setAccessible(true);
            Object user = ((Map<?, ?>) f.get(store)).values().iterator().next();
            f = user.getClass().getDeclaredField("clientid");
            f.setAccessible(true);
            return f.get(user);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are turned into test failures instead of a checked exception in
            // the signature.
            throw new AssertionError(e);
        }
    }

    /** Phone, SMS code from the server, nickname and password on the register screen; ends in the main screen. */
    private Intent register(String phone, String nickname, String password) {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) register.findViewById(R.id.etUsername)).setText(phone);
        ((CheckBox) register.findViewById(R.id.cb_register_service)).setChecked(true);
        register.findViewById(R.id.register_done_btn).performClick();
        View step1 = register.findViewById(R.id.llStep1);
        // Step one is done when llStep1 hides; step two must then be visible.
        waitFor(() -> step1.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, register.findViewById(R.id.llStep2).getVisibility());

        // The code is taken from what the server recorded for this phone number, so no message has
        // to be received.
        String code = ApiServer.codeSentTo(phone);
        assertNotNull(code);
        ((EditText) register.findViewById(R.id.etCode)).setText(code);
        ((EditText) register.findViewById(R.id.etNickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        register.findViewById(R.id.btRegister).performClick();
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The success toast is cleared so that toast checks in the caller see only their own
        // toasts.
        ShadowToast.reset();
        return next;
    }

    /** The login screen as the app opens it to go on to the main screen, with account and password sent. */
    private ActivityLoginSelect login(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLoginSelect.class)
                .putExtra("show_main", true);
        ActivityLoginSelect login = Robolectric.buildActivity(ActivityLoginSelect.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_widget_account_edit_field)).setText(account);
        ((EditText) login.findViewById(R.id.login_widget_password_edit_field)).setText(password);
        // The click only starts the login. Callers wait on isFinishing or on a toast before
        // asserting.
        login.findViewById(R.id.activity_login_login_btn).performClick();
        return login;
    }
}
