package com.soltelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltelor.app.control.fragment.mine.MineAndToolFragment;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivityRegister;
import com.soltelor.app.ui3.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * The account through the app's own screens against the server stand-in: register with the SMS code
 * the server issued, log in, see the nickname on the Mine tab; a wrong password shows the server's
 * message.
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
    }

    @Test
    public void registerThenLoginShowsNicknameOnMineTab() {
        register("13812345678", "小明同学", "secret1");

        ActivityLoginSelect login = login("13812345678", "secret1");
        waitFor(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        assertTrue(mine instanceof MineAndToolFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tvName);
        waitFor(() -> "小明同学".contentEquals(name.getText()));
        assertEquals("小明同学", name.getText().toString());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_view).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        register("15912345678", "wrongpsw", "right1");

        ActivityLoginSelect login = login("15912345678", "wrong1");
        Button button = (Button) login.findViewById(R.id.activity_login_login_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null && button.isEnabled());
        assertEquals("帐号或者密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("登录", button.getText().toString());
    }

    @Test
    public void loginSendsPushClientIdToServer() {
        System.setProperty("igexin.clientid", "cid-13712345678");
        try {
            register("13712345678", "推送用户", "secret1");
            waitFor(login("13712345678", "secret1")::isFinishing);
            waitFor(() -> "cid-13712345678".equals(clientidOnServer()));
            assertEquals("cid-13712345678", clientidOnServer());
        } finally {
            System.clearProperty("igexin.clientid");
        }
    }

    /** The push client id the server keeps for its one user (no endpoint gives it back). */
    private static Object clientidOnServer() {
        try {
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
            throw new AssertionError(e);
        }
    }

    /** Phone, SMS code from the server, nickname and password on the register screen; ends in the main screen. */
    private void register(String phone, String nickname, String password) {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) register.findViewById(R.id.etUsername)).setText(phone);
        ((CheckBox) register.findViewById(R.id.cb_register_service)).setChecked(true);
        register.findViewById(R.id.register_done_btn).performClick();
        View step1 = register.findViewById(R.id.llStep1);
        waitFor(() -> step1.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, register.findViewById(R.id.llStep2).getVisibility());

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
        ShadowToast.reset();
    }

    /** The login screen as the app opens it to go on to the main screen, with account and password sent. */
    private ActivityLoginSelect login(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLoginSelect.class)
                .putExtra("show_main", true);
        ActivityLoginSelect login = Robolectric.buildActivity(ActivityLoginSelect.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_widget_account_edit_field)).setText(account);
        ((EditText) login.findViewById(R.id.login_widget_password_edit_field)).setText(password);
        login.findViewById(R.id.activity_login_login_btn).performClick();
        return login;
    }

    /** Runs the main looper while the background requests finish, for at most 30 s. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
