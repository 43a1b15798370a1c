package com.soltelor.app;

import static com.soltelor.app.Screens.*;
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
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import com.soltelor.app.ui.ActivityGroupManager;
import com.soltelor.app.ui.ActivityInvietFriendsWeightloss;
import com.soltelor.app.ui.ActivityTweetNewInfoList;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.AtSelectByNetActivity;
import com.soltelor.app.ui.MessageNoticeAttMe;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupUpdateLogoActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendMessageActivity;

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
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Finding users and inviting or mentioning them, through the app's own screens against the server
 * stand-in: the leader's invite screen finds users by part of their nickname (a name nobody has finds
 * nobody); the leader invites a found user, who agrees on the message screen and is in the group (a user
 * already in a group can't be invited); a user picked on the @ screens is mentioned in a post, the feed
 * shows the name as a link (an unknown name stays text) and the mentioned user finds the post under
 * "提到我的".
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(80, Files.createTempDirectory("invite").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void inviteScreenFindsUsersByNickname() throws Exception {
        signUp("13500000001", "跑友小林");
        signUp("13500000002", "跑友小周");
        signUp("13500000003", "游泳阿杰");
        createGroupAs("13500000004", "组长老王", "健走小组");

        ActivityInvietFriendsWeightloss invite = inviteScreen();
        ListView found = search(invite, "跑友");
        waitFor(() -> found.getAdapter().getCount() == 2);
        String names = texts(found.getAdapter().getView(0, null, found)) + texts(found.getAdapter().getView(1, null, found));
        assertTrue(names, names.contains("跑友小林") && names.contains("跑友小周"));
        assertFalse(names.contains("游泳阿杰"));

        ShadowToast.reset();
        search(invite, "没有这个人");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未搜索到任何数据,换关键词试试?", ShadowToast.getTextOfLatestToast());
        assertEquals(2, found.getAdapter().getCount()); // the earlier results stay
    }

    @Test
    public void leaderInvitesAndTheInviteeAgreesAndIsInTheGroup() throws Exception {
        signUp("13500000011", "受邀阿美");
        int gid = createGroupAs("13500000012", "组长老李", "快走小组");

        inviteFound("阿美");
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        settle();
        login("13500000011");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        idle();
        MessageActivity center = open(MessageActivity.class, () -> main.findViewById(R.id.iv_Message).performClick());
        TrendMessageActivity messages = open(TrendMessageActivity.class,
                () -> center.findViewById(R.id.groupMessageLayout).performClick());
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> rowWith(list, "快走小组") != null);
        View row = rowWith(list, "快走小组");
        assertEquals("组长老李", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("邀请你加入小组", ((TextView) row.findViewById(R.id.tvTypename)).getText().toString());
        ShadowToast.reset();
        row.findViewById(R.id.tvAgree).performClick();
        waitFor(() -> "已成功加入小组".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已成功加入小组", ShadowToast.getTextOfLatestToast());
        assertEquals(gid, soltelorApplication.getInstance().getGid());

        // the group tab is hers, from what the server holds
        settle();
        login("13500000011");
        assertEquals(gid, soltelorApplication.getInstance().getGid());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.vgGroup).performClick();
        idle();
        Fragment mine = groupTab(again);
        assertTrue(mine instanceof UserGroupFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tv_groupName);
        waitFor(() -> "快走小组".contentEquals(name.getText()));
        assertEquals("快走小组", name.getText().toString());

        // now in a group, she can't be invited again
        settle();
        login("13500000012");
        ShadowToast.reset();
        inviteFound("阿美");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该用户已经有小组啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mentionPickedOnTheAtScreensShowsInThePostAndToTheMentioned() throws Exception {
        // a latin nickname: TrendsListAttMeAdapter matches "@\w+", which the JVM (unlike Android) reads as ASCII only
        signUp("13500000021", "xiaomei");
        signUp("13500000022", "阿伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        main.findViewById(R.id.rbDaynamicAll).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class, () -> main.findViewById(R.id.publishTopicBtn).performClick());
        AtSelectActivity at = open(AtSelectActivity.class, () -> send.findViewById(R.id.social_at).performClick());
        ((EditText) at.findViewById(R.id.et_at_search)).setText("mei");
        AtSelectByNetActivity byNet = open(AtSelectByNetActivity.class,
                () -> at.findViewById(R.id.btn_loadmore_fromnet).performClick());
        ListView users = ((PullToRefreshListView) byNet.findViewById(R.id.ptTrend)).getRefreshableView();
        waitFor(() -> rowWith(users, "xiaomei") != null);
        View picked = rowWith(users, "xiaomei");
        users.performItemClick(picked, users.getPositionForView(picked), 0);
        idle();
        assertTrue(byNet.isFinishing());
        assertTrue(at.isFinishing());
        EditText content = (EditText) send.findViewById(R.id.comment_content);
        assertEquals("@xiaomei ", content.getText().toString());

        content.append("和 @路人甲 一起去快走");
        send.findViewById(R.id.social_send).performClick();
        String shown = "@xiaomei 和 @路人甲 一起去快走";
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, shown) != null);
        TextView post = (TextView) findText(feed, shown);
        assertNotNull("post not in the feed", post);
        Spanned text = (Spanned) post.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length); // the unknown name stays text
        assertEquals("@xiaomei", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // the mentioned user finds it under "提到我的"
        settle();
        login("13500000021");
        MainActivity hers = Robolectric.buildActivity(MainActivity.class).setup().get();
        hers.findViewById(R.id.vgMine).performClick();
        idle();
        MessageActivity center = open(MessageActivity.class, () -> hers.findViewById(R.id.iv_Message).performClick());
        TrendMessageActivity messages = open(TrendMessageActivity.class,
                () -> center.findViewById(R.id.groupMessageLayout).performClick());
        ActivityTweetNewInfoList history = open(ActivityTweetNewInfoList.class,
                () -> messages.findViewById(R.id.ivHistoryMsg).performClick());
        MessageNoticeAttMe atMe = open(MessageNoticeAttMe.class, () -> history.findViewById(R.id.rll_msg_atme).performClick());
        ListView mentions = (ListView) atMe.findViewById(R.id.msg_notice_trends_trends_container);
        waitFor(() -> mentions.getAdapter().getCount() == 1);
        View row = mentions.getAdapter().getView(0, null, mentions);
        assertEquals("阿伟", ((TextView) row.findViewById(R.id.tv_trends_items_nickname)).getText().toString());
        assertEquals(shown, ((TextView) row.findViewById(R.id.trends_item_content_body_textview)).getText().toString());
    }

    // ---------------------------------------------------------------- steps

    /** The logged-in leader's manager screen (the group tab's data entry), then its invite entry. */
    private ActivityInvietFriendsWeightloss inviteScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        settle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        View data = null;
        for (int i = 0; data == null && i < list.getHeaderViewsCount(); i++) {
            data = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_data);
        }
        ActivityGroupManager manager = open(ActivityGroupManager.class, data::performClick);
        return open(ActivityInvietFriendsWeightloss.class,
                () -> manager.findViewById(R.id.group_member_invite_friend_field).performClick());
    }

    /** Types keyword into the invite screen's search field and taps search; its result list. */
    private static ListView search(ActivityInvietFriendsWeightloss invite, String keyword) {
        ((EditText) invite.findViewById(R.id.invite_friend_et_content)).setText(keyword);
        invite.findViewById(R.id.invite_friend_btn_search).performClick();
        return (ListView) invite.findViewById(R.id.lv_invitefri_container);
    }

    /** The logged-in leader searches keyword on the invite screen and taps the one found user's invite button. */
    private void inviteFound(String keyword) {
        ListView found = search(inviteScreen(), keyword);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.group_member_invite_action_field).performClick();
    }

    /** A leader who made a group through the create screen, still logged in; the group's id. */
    private int createGroupAs(String phone, String nickname, String group) throws Exception {
        signUp(phone, nickname);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        idle();
        groupTab(main).getView().findViewById(R.id.iv_create_group).performClick();
        ActivitySearchGroup square = (ActivitySearchGroup) next(main);
        square.findViewById(R.id.tv_create_group).performClick();
        GroupCreateActivity create = (GroupCreateActivity) next(square);
        create.findViewById(R.id.ivGroupImg).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        GroupUpdateLogoActivity logo = Robolectric.buildActivity(GroupUpdateLogoActivity.class, pick.intent).setup().get();
        ((ViewGroup) logo.findViewById(R.id.fl_encouragement)).getChildAt(0).performClick();
        shadowOf(create).receiveResult(pick.intent, shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());
        ((EditText) create.findViewById(R.id.etGroupName)).setText(group);
        create.findViewById(R.id.vgIdentity).performClick();
        for (int i = 0; i < 3; i++) { // population, weight range, city: each picker opens the next
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.btNextStep).performClick();
            idle();
        }
        ((EditText) create.findViewById(R.id.etGroupDeclare)).setText("每天一起走一万步");
        ((EditText) create.findViewById(R.id.etGroupInfo)).setText("走路爱好者");
        ((EditText) create.findViewById(R.id.etGroupMethod)).setText("饭后快走");
        ((EditText) create.findViewById(R.id.etGroupRule)).setText("每周记录体重");
        create.findViewById(R.id.btConfirm).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        ShadowToast.reset();
        return soltelorApplication.getInstance().getGid();
    }

    private static Fragment groupTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
    }

    /** A new account as the app registers one (SMS code from the server), logged in. */
    private static void signUp(String phone, String nickname) throws Exception {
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
        CompletableFuture<JSONObject> registered = new CompletableFuture<>();
        ProtocolRegister.ActionRegister(RuntimeEnvironment.getApplication(), phone, "secret1", nickname,
                ApiServer.codeSentTo(phone), new ProtocolRegister.ActionRegisterListener() {
                    public void onFinish(JSONObject body) {
                        registered.complete(body);
                    }

                    public void onError(int ercode, String desc) {
                        registered.completeExceptionally(new AssertionError(ercode + " " + desc));
                    }
                });
        registered.get(10, TimeUnit.SECONDS);
        login(phone);
    }

    /** Logs in as the login screen does: the answer's user becomes the app's account. */
    private static void login(String phone) throws Exception {
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        ProtocolLogin.ActionLogin(RuntimeEnvironment.getApplication(), phone, "secret1", "",
                new ProtocolLogin.ActionLoginListener() {
                    public void onFinish(JSONObject body) {
                        answer.complete(body);
                    }

                    public void onError(int ercode, String desc) {
                        answer.completeExceptionally(new AssertionError(ercode + " " + desc));
                    }
                });
        soltelorApplication.getInstance().updateUser(UserBase.getObj(answer.get(10, TimeUnit.SECONDS)));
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

    /** Lets the requests screens started finish (their answers write to the account) before the next step. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
    }

}
