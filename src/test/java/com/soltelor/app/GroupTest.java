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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.fragment.group.UserGroupFragment;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolLogin;
import com.soltelor.app.model.protocol.ProtocolRegister;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.ui.ActivityGroupApplyForJoin;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.Apply4JoinActivity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupFragment;
import com.soltelor.app.ui3.GroupUpdateLogoActivity;
import com.soltelor.app.ui3.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Groups through the app's own screens against the server stand-in: create a group and see it on
 * the group tab; another user finds it, applies, the leader agrees and it is their group; check in
 * and see the check-in; a group name already taken is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(80, Files.createTempDirectory("grp").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void createdGroupShowsAsMyGroupOnGroupTab() throws Exception {
        signUp("13800000001", "组长甲", "pw0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = groupTab(main);
        assertTrue(tab instanceof GroupFragment);

        GroupCreateActivity create = openCreateScreen(main, tab.getView());
        fillAndConfirm(create, "晨跑小分队");
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tv_groupName);
        waitFor(() -> "晨跑小分队".contentEquals(name.getText()));
        assertEquals("晨跑小分队", name.getText().toString());
    }

    @Test
    public void anotherUserFindsAppliesAndJoinsOnLeadersConsent() throws Exception {
        createGroupAs("13800000002", "组长乙", "pw0002", "午餐轻食组");
        signUp("13900000002", "组员丙", "pw0003");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        groupTab(main).getView().findViewById(R.id.iv_create_group).performClick();
        ActivitySearchGroup search = (ActivitySearchGroup) next(main);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        View item = list.getAdapter().getView(row, null, list);
        assertTrue(texts(item).contains("午餐轻食组"));
        list.performItemClick(item, row, list.getAdapter().getItemId(row));

        GroupInfoDetailsActivity details = (GroupInfoDetailsActivity) next(search);
        TextView title = (TextView) details.findViewById(R.id.tv_group_info_teamname);
        waitFor(() -> "午餐轻食组".contentEquals(title.getText()));
        assertEquals("1人", ((TextView) details.findViewById(R.id.tv_group_info_member_num)).getText().toString());
        details.findViewById(R.id.activity_group_info_details_join).performClick();
        Apply4JoinActivity apply = (Apply4JoinActivity) next(details);
        ((EditText) apply.findViewById(R.id.et_apply_content)).setText("一起吃轻食");
        apply.findViewById(R.id.btn_send_apply4join).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请已经发出,请等待组长申请通过", ShadowToast.getTextOfLatestToast());

        login("13800000002", "pw0002");
        ActivityGroupApplyForJoin applications = Robolectric.buildActivity(ActivityGroupApplyForJoin.class).setup().get();
        ListView applied = (ListView) applications.findViewById(R.id.apply_for_list_container);
        waitFor(() -> applied.getAdapter().getCount() == 1);
        View applicant = applied.getAdapter().getView(0, null, applied);
        assertTrue(texts(applicant).contains("组员丙"));
        applicant.findViewById(R.id.apply_item_unselected_state_agree_btn).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        login("13900000002", "pw0003");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(again);
        assertTrue(mine instanceof UserGroupFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tv_groupName);
        waitFor(() -> "午餐轻食组".contentEquals(name.getText()));
        assertEquals("午餐轻食组", name.getText().toString());
    }

    @Test
    public void checkInShowsInTheGroupsCheckInList() throws Exception {
        createGroupAs("13800000003", "组长丁", "pw0004", "打卡互助组");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        ListView dynamic = ((PullToRefreshListView) mine.getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        View signEntry = null;
        for (int i = 0; signEntry == null && i < dynamic.getHeaderViewsCount(); i++) {
            signEntry = dynamic.getAdapter().getView(i, null, dynamic).findViewById(R.id.tv_signin);
        }
        signEntry.performClick();

        ActivityGroupMemberSignIn signIn = (ActivityGroupMemberSignIn) next(main);
        View signView = signIn.findViewById(R.id.vgSign);
        waitFor(() -> signView.getVisibility() == View.VISIBLE);
        signIn.findViewById(R.id.group_member_sign_in_pane_btn).performClick();
        View done = signIn.findViewById(R.id.vgSignSuc);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, signView.getVisibility());
        assertTrue(((TextView) signIn.findViewById(R.id.tvSign)).getText().toString().contains("坚持了1天"));
        ListView members = ((PullToRefreshListView) signIn.findViewById(R.id.ptTopic)).getRefreshableView();
        int first = members.getHeaderViewsCount();
        waitFor(() -> members.getAdapter().getCount() > first + members.getFooterViewsCount());
        assertTrue(texts(members.getAdapter().getView(first, null, members)).contains("组长丁"));
    }

    @Test
    public void groupNameAlreadyTakenIsRefused() throws Exception {
        createGroupAs("13800000004", "组长戊", "pw0005", "同名小组");
        signUp("13900000004", "后来者", "pw0006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GroupCreateActivity create = openCreateScreen(main, groupTab(main).getView());
        fillAndConfirm(create, "同名小组");
        Button confirm = (Button) create.findViewById(R.id.btConfirm);
        waitFor(() -> "该小组名称已存在".equals(ShadowToast.getTextOfLatestToast()) && confirm.isEnabled());
        assertEquals("该小组名称已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("完成创建", confirm.getText().toString());
        assertFalse(create.isFinishing());
        assertEquals(0, soltelorApplication.getInstance().getGid());
    }

    // ---------------------------------------------------------------- steps

    /** A leader who made a group through the create screen, still logged in. */
    private void createGroupAs(String phone, String nickname, String password, String group) throws Exception {
        signUp(phone, nickname, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openCreateScreen(main, groupTab(main).getView());
        fillAndConfirm(create, group);
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        ShadowToast.reset();
    }

    /** The group tab's create entry, then the square's "create group" button. */
    private GroupCreateActivity openCreateScreen(MainActivity main, View tab) {
        tab.findViewById(R.id.iv_create_group).performClick();
        ActivitySearchGroup search = (ActivitySearchGroup) next(main);
        search.findViewById(R.id.tv_create_group).performClick();
        return (GroupCreateActivity) next(search);
    }

    /** A logo from the logo screen, the name, the three pickers and the four texts, then confirm. */
    private void fillAndConfirm(GroupCreateActivity create, String name) {
        create.findViewById(R.id.ivGroupImg).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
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

    private static Fragment groupTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
    }

    /** The activity that from started last, set up. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account as the app registers one (SMS code from the server), logged in. */
    private static void signUp(String phone, String nickname, String password) throws Exception {
        CompletableFuture<Serializable> sent = new CompletableFuture<>();
        ProtocolVericodeGet.ActionVericodeGet(RuntimeEnvironment.getApplication(), phone, "register",
                new ProtocolVericodeGet.VericodeGetListener() {
                    public void onFinish(Serializable data) {
                        sent.complete(data);
                    }

                    public void onError(int errorcode, String errorString) {
                        sent.completeExceptionally(new AssertionError(errorcode + " " + errorString));
                    }
                });
        sent.get(10, TimeUnit.SECONDS);
        String code = ApiServer.codeSentTo(phone);
        assertNotNull(code);
        CompletableFuture<JSONObject> registered = new CompletableFuture<>();
        ProtocolRegister.ActionRegister(RuntimeEnvironment.getApplication(), phone, password, nickname, code,
                new ProtocolRegister.ActionRegisterListener() {
                    public void onFinish(JSONObject body) {
                        registered.complete(body);
                    }

                    public void onError(int ercode, String desc) {
                        registered.completeExceptionally(new AssertionError(ercode + " " + desc));
                    }
                });
        registered.get(10, TimeUnit.SECONDS);
        login(phone, password);
    }

    /** Logs in as the login screen does: the answer's user becomes the app's account. */
    private static void login(String account, String password) throws Exception {
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        ProtocolLogin.ActionLogin(RuntimeEnvironment.getApplication(), account, password, "",
                new ProtocolLogin.ActionLoginListener() {
                    public void onFinish(JSONObject body) {
                        answer.complete(body);
                    }

                    public void onError(int ercode, String desc) {
                        answer.completeExceptionally(new AssertionError(ercode + " " + desc));
                    }
                });
        UserBase user = UserBase.getObj(answer.get(10, TimeUnit.SECONDS));
        soltelorApplication.getInstance().updateUser(user);
    }

    private static String texts(View view) {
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

    /** Runs the main looper while the background requests finish, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
