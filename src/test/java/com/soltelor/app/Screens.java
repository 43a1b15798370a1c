package com.soltelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.fragment.group.UserGroupFragment;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolLogin;
import com.soltelor.app.model.protocol.ProtocolRegister;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupUpdateLogoActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.TrendMessageActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Steps the tests share: logging in, opening screens, finding rows and texts, waiting for the server's answers. */
final class Screens {

    private Screens() {
    }

    /** Registers a new user with the SMS code the server issued and logs in, through the app's protocol classes; its uid. */
    static int loginNewUser(String mobile, String nick) {
        return loginNewUser(mobile, nick, "secret1");
    }

    static int loginNewUser(String mobile, String nick, String password) {
        AtomicReference<Object> got = new AtomicReference<>();
        ProtocolVericodeGet.ActionVericodeGet(RuntimeEnvironment.getApplication(), mobile, "register",
                new ProtocolVericodeGet.VericodeGetListener() {
                    public void onFinish(Serializable data) {
                        got.set("sent");
                    }

                    public void onError(int code, String desc) {
                        got.set("error " + code + " " + desc);
                    }
                });
        waitFor(() -> got.get() != null);
        assertEquals("sent", got.get());
        String code = ApiServer.codeSentTo(mobile);
        assertNotNull(code);
        got.set(null);
        ProtocolRegister.ActionRegister(RuntimeEnvironment.getApplication(), mobile, password, nick, code,
                new ProtocolRegister.ActionRegisterListener() {
                    public void onError(int code, String desc) {
                        got.set("error " + code + " " + desc);
                    }

                    public void onFinish(JSONObject body) {
                        got.set(body);
                    }
                });
        waitFor(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof JSONObject);
        return login(mobile, password);
    }

    /** Logs in as the login screen does: the answer's user becomes the app's account; its uid. */
    static int login(String account, String password) {
        AtomicReference<Object> got = new AtomicReference<>();
        ProtocolLogin.ActionLogin(RuntimeEnvironment.getApplication(), account, password, "",
                new ProtocolLogin.ActionLoginListener() {
                    public void onError(int code, String desc) {
                        got.set("error " + code + " " + desc);
                    }

                    public void onFinish(JSONObject body) {
                        got.set(body);
                    }
                });
        waitFor(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof JSONObject);
        try {
            soltelorApplication.getInstance().updateUser(UserBase.getObj((JSONObject) got.get()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(soltelorApplication.getInstance().isLogin());
        return soltelorApplication.getInstance().getUid();
    }

    /** The mine tab's message button, then the message center's group messages entry. */
    static TrendMessageActivity trendMessages(MainActivity main) {
        main.findViewById(R.id.vgMine).performClick();
        idle();
        MessageActivity center = open(MessageActivity.class, () -> main.findViewById(R.id.iv_Message).performClick());
        return open(TrendMessageActivity.class, () -> center.findViewById(R.id.groupMessageLayout).performClick());
    }

    static Fragment groupTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
    }

    /** The group tab's header entry to the group's data: the details for a member, the manager screen for a leader. */
    static Activity groupData(MainActivity main) {
        main.findViewById(R.id.vgGroup).performClick();
        settle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        View data = null;
        for (int i = 0; data == null && i < list.getHeaderViewsCount(); i++) {
            data = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_data);
        }
        data.performClick();
        return started(main);
    }

    /** A leader who made a group through the create screen, still logged in; the group's id. */
    static int createGroupAs(String phone, String nickname, String password, String group) {
        loginNewUser(phone, nickname, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        fillGroupAndConfirm(create, group);
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        ShadowToast.reset();
        return soltelorApplication.getInstance().getGid();
    }

    /** The group tab's create entry, then the square's "create group" button. */
    static GroupCreateActivity openGroupCreateScreen(MainActivity main, View tab) {
        tab.findViewById(R.id.iv_create_group).performClick();
        ActivitySearchGroup search = (ActivitySearchGroup) started(main);
        search.findViewById(R.id.tv_create_group).performClick();
        return (GroupCreateActivity) started(search);
    }

    /** A logo from the logo screen, the name, the three pickers and the four texts, then confirm. */
    static void fillGroupAndConfirm(GroupCreateActivity create, String name) {
        create.findViewById(R.id.ivGroupImg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        GroupUpdateLogoActivity logo = Robolectric.buildActivity(GroupUpdateLogoActivity.class, pick.intent).setup().get();
        ((ViewGroup) logo.findViewById(R.id.fl_encouragement)).getChildAt(0).performClick();
        assertTrue(logo.isFinishing());
        shadowOf(create).receiveResult(pick.intent, shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());

        ((EditText) create.findViewById(R.id.etGroupName)).setText(name);
        create.findViewById(R.id.vgIdentity).performClick();
        for (int i = 0; i < 3; i++) { // population, weight range, city: each picker opens the next
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.btNextStep).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(((TextView) create.findViewById(R.id.tvCity)).getText().toString().isEmpty());
        ((EditText) create.findViewById(R.id.etGroupDeclare)).setText("每天一起动起来");
        ((EditText) create.findViewById(R.id.etGroupInfo)).setText("坚持三年的跑者");
        ((EditText) create.findViewById(R.id.etGroupMethod)).setText("管住嘴迈开腿");
        ((EditText) create.findViewById(R.id.etGroupRule)).setText("每周记录体重");
        create.findViewById(R.id.btConfirm).performClick();
    }

    /** Runs tap, checks it started an activity of that class, and opens that activity. */
    static <T extends Activity> T open(Class<T> type, Runnable tap) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap.run();
        return next(type);
    }

    /** The activity the last action started, of that class, built and shown. */
    static <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The activity that from started last, set up. */
    static Activity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of list that shows text, scrolled to; null if none does. */
    static View rowWith(ListView list, String text) {
        View t = findText(list, text);
        for (int i = 0; t == null && i < list.getCount(); i++) {
            list.setSelection(i);
            idle();
            t = findText(list, text);
        }
        return t == null ? null : row(t);
    }

    static View row(View v) {
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Every text under view, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A shown TextView under root with exactly that text, or null. */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background requests with nothing to wait for on the screen finish (their answers may write to the account). */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
    }

    /** Runs the main looper while the background requests finish, for at most 30 s. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            sleep();
        }
        idle();
    }

    /** What a browser gets at url (the WebView of the test host loads nothing). */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
