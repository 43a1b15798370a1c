/*
 * Drives the invite and mention screens under Robolectric. Each test runs against its own newly
 * started ApiServer. Users are set up and logged in through the Screens helpers. The tests then
 * click through real activities by view id. Because the screens fill their lists and show toasts
 * asynchronously, every check first waits on an adapter count, a row's text or the latest toast.
 * Tests that act as a second user call settle, then login, before building a new MainActivity for
 * that user's session.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.fragment.group.UserGroupFragment;
import com.soltelor.app.ui.ActivityGroupManager;
import com.soltelor.app.ui.ActivityInvietFriendsWeightloss;
import com.soltelor.app.ui.ActivityTweetNewInfoList;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.AtSelectByNetActivity;
import com.soltelor.app.ui.MessageNoticeAttMe;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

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

    /**
     * Replaced before each test by startServer and stopped after it by stopServer, so no test sees
     * another test's server.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 80, with a newly created temporary directory whose name starts with "invite", made
        // again for every test.
        server = ApiServer.start(80, Files.createTempDirectory("invite").toFile());
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failing ones too, so the next test's server can start
        // on port 80 again.
        server.stop();
    }

    @Test
    public void inviteScreenFindsUsersByNickname() throws Exception {
        // Three plain users, two of whose nicknames contain "跑友", then a leader with a group; the
        // leader is the one left logged in for inviteScreen.
        loginNewUser("13500000001", "跑友小林");
        loginNewUser("13500000002", "跑友小周");
        loginNewUser("13500000003", "游泳阿杰");
        createGroupAs("13500000004", "组长老王", "secret1", "健走小组");

        ActivityInvietFriendsWeightloss invite = inviteScreen();
        // "跑友" is in 跑友小林 and 跑友小周 but not in 游泳阿杰 or the leader's 组长老王, so two rows are expected.
        ListView found = search(invite, "跑友");
        waitFor(() -> found.getAdapter().getCount() == 2);
        // Builds both rows through the adapter and joins their texts, so the check holds whichever
        // of the two comes first.
        String names = texts(found.getAdapter().getView(0, null, found)) + texts(found.getAdapter().getView(1, null, found));
        assertTrue(names, names.contains("跑友小林") && names.contains("跑友小周"));
        assertFalse(names.contains("游泳阿杰"));

        // Clears the earlier toast, so the wait below passes only on a toast from this second
        // search.
        ShadowToast.reset();
        search(invite, "没有这个人");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未搜索到任何数据,换关键词试试?", ShadowToast.getTextOfLatestToast());
        assertEquals(2, found.getAdapter().getCount()); // the earlier results stay
    }

    @Test
    public void leaderInvitesAndTheInviteeAgreesAndIsInTheGroup() throws Exception {
        loginNewUser("13500000011", "受邀阿美");
        // The id of the leader's new group, later compared with the gid the application holds for
        // the invitee.
        int gid = createGroupAs("13500000012", "组长老李", "secret1", "快走小组");

        // Still the leader, logged in since createGroupAs.
        inviteFound("阿美");
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        settle();
        // Switches to the invitee for her side of the invitation.
        login("13500000011", "secret1");
        TrendMessageActivity messages = trendMessages(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The message rows are inside a PullToRefreshListView, so they are read from its inner
        // refreshable ListView.
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> rowWith(list, "快走小组") != null);
        View row = rowWith(list, "快走小组");
        // The invitation row names the leader who sent it and its kind, 邀请你加入小组.
        assertEquals("组长老李", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("邀请你加入小组", ((TextView) row.findViewById(R.id.tvTypename)).getText().toString());
        ShadowToast.reset();
        // Agreeing is done on the row built through rowWith, after the toast was cleared so the
        // wait below sees only this click's toast.
        row.findViewById(R.id.tvAgree).performClick();
        waitFor(() -> "已成功加入小组".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已成功加入小组", ShadowToast.getTextOfLatestToast());
        // Right after agreeing, the application's gid is already the group's id.
        assertEquals(gid, soltelorApplication.getInstance().getGid());

        // the group tab is hers, from what the server holds
        settle();
        // A fresh login must give the same gid again, not just the value the agree click set.
        login("13500000011", "secret1");
        assertEquals(gid, soltelorApplication.getInstance().getGid());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the group tab; idle lets the click's work run before the fragment is looked up.
        again.findViewById(R.id.vgGroup).performClick();
        idle();
        Fragment mine = groupTab(again);
        // A member's group tab holds UserGroupFragment.
        assertTrue(mine instanceof UserGroupFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tv_groupName);
        waitFor(() -> "快走小组".contentEquals(name.getText()));
        assertEquals("快走小组", name.getText().toString());

        // now in a group, she can't be invited again
        settle();
        // Back to the leader, to invite the same user a second time.
        login("13500000012", "secret1");
        ShadowToast.reset();
        inviteFound("阿美");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second invite ends in this toast instead of 邀请成功.
        assertEquals("该用户已经有小组啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mentionPickedOnTheAtScreensShowsInThePostAndToTheMentioned() throws Exception {
        // a latin nickname: TrendsListAttMeAdapter matches "@\w+", which the JVM (unlike Android) reads as ASCII only
        loginNewUser("13500000021", "xiaomei");
        // 阿伟 logs in last, so he is the one who writes the post below.
        loginNewUser("13500000022", "阿伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        // The feed of the all-trends tab, vp_dynamic, is where the post is looked for after
        // sending.
        main.findViewById(R.id.rbDaynamicAll).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class, () -> main.findViewById(R.id.publishTopicBtn).performClick());
        AtSelectActivity at = open(AtSelectActivity.class, () -> send.findViewById(R.id.social_at).performClick());
        ((EditText) at.findViewById(R.id.et_at_search)).setText("mei");
        // The search by network opens from the @ screen's load-more button, after "mei" was typed
        // into its search field.
        AtSelectByNetActivity byNet = open(AtSelectByNetActivity.class,
                () -> at.findViewById(R.id.btn_loadmore_fromnet).performClick());
        ListView users = ((PullToRefreshListView) byNet.findViewById(R.id.ptTrend)).getRefreshableView();
        waitFor(() -> rowWith(users, "xiaomei") != null);
        View picked = rowWith(users, "xiaomei");
        // Clicking the row at its own position picks xiaomei; both @ screens then finish and the
        // name lands in the post field.
        users.performItemClick(picked, users.getPositionForView(picked), 0);
        idle();
        assertTrue(byNet.isFinishing());
        assertTrue(at.isFinishing());
        EditText content = (EditText) send.findViewById(R.id.comment_content);
        // The pick inserts the name with a leading @ and a trailing space.
        assertEquals("@xiaomei ", content.getText().toString());

        // A second mention, of a name no user has.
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
        // The only link covers exactly "@xiaomei", from the @ to the end of the name.
        assertEquals("@xiaomei", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // the mentioned user finds it under "提到我的"
        settle();
        login("13500000021", "secret1");
        // Her path to mentions: message screen, then its history icon, then the 提到我的 entry.
        TrendMessageActivity messages = trendMessages(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityTweetNewInfoList history = open(ActivityTweetNewInfoList.class,
                () -> messages.findViewById(R.id.ivHistoryMsg).performClick());
        MessageNoticeAttMe atMe = open(MessageNoticeAttMe.class, () -> history.findViewById(R.id.rll_msg_atme).performClick());
        ListView mentions = (ListView) atMe.findViewById(R.id.msg_notice_trends_trends_container);
        waitFor(() -> mentions.getAdapter().getCount() == 1);
        View row = mentions.getAdapter().getView(0, null, mentions);
        // The mention row names the poster, 阿伟, and shows the post text unchanged.
        assertEquals("阿伟", ((TextView) row.findViewById(R.id.tv_trends_items_nickname)).getText().toString());
        assertEquals(shown, ((TextView) row.findViewById(R.id.trends_item_content_body_textview)).getText().toString());
    }

    @Test
    public void mentionOfAChineseNicknameShowsAsTheNameUnderMentions() throws Exception {
        loginNewUser("13500000031", "小美");
        loginNewUser("13500000032", "阿伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        main.findViewById(R.id.rbDaynamicAll).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class, () -> main.findViewById(R.id.publishTopicBtn).performClick());
        // the first "@小美" runs on into the comma and stays text; the second is the mention
        String shown = "@小美，早上好 @小美 一起去快走";
        ((EditText) send.findViewById(R.id.comment_content)).setText(shown);
        send.findViewById(R.id.social_send).performClick();
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, shown) != null);
        Spanned inFeed = (Spanned) ((TextView) findText(feed, shown)).getText();
        ClickableSpan[] feedLinks = inFeed.getSpans(0, inFeed.length(), ClickableSpan.class);
        assertEquals(1, feedLinks.length);
        // lastIndexOf gives 8 here: "@小美" takes 0 to 2, the full-width comma 3, 早上好 4 to 6 and the
        // space 7. The link must start there, not at 0.
        assertEquals(shown.lastIndexOf("@小美"), inFeed.getSpanStart(feedLinks[0]));

        settle();
        login("13500000031", "secret1");
        TrendMessageActivity messages = trendMessages(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityTweetNewInfoList history = open(ActivityTweetNewInfoList.class,
                () -> messages.findViewById(R.id.ivHistoryMsg).performClick());
        MessageNoticeAttMe atMe = open(MessageNoticeAttMe.class, () -> history.findViewById(R.id.rll_msg_atme).performClick());
        ListView mentions = (ListView) atMe.findViewById(R.id.msg_notice_trends_trends_container);
        waitFor(() -> mentions.getAdapter().getCount() == 1);
        TextView content = (TextView) mentions.getAdapter().getView(0, null, mentions)
                .findViewById(R.id.trends_item_content_body_textview);
        // Under mentions the post reads exactly as it was typed.
        assertEquals(shown, content.getText().toString());
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // There too the one link starts at index 8, the second "@小美".
        assertEquals(shown.lastIndexOf("@小美"), text.getSpanStart(links[0]));
    }

    @Test
    public void groupMembersTabOfTheAtScreenEndsItsRefreshWithoutAGroup() {
        // A user who has joined no group.
        loginNewUser("13500000041", "独行侠");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class, () -> main.findViewById(R.id.publishTopicBtn).performClick());
        AtSelectActivity at = open(AtSelectActivity.class, () -> send.findViewById(R.id.social_at).performClick());
        // rbTopic switches the @ screen to its group members tab, whose list is ptTopic.
        at.findViewById(R.id.rbTopic).performClick();
        settle();
        View members = at.findViewById(R.id.ptTopic);
        assertNotNull("no-group text not shown", findText(members, "你还没有加入小组"));
        // The no-group text is shown and the "正在刷新..." label is gone from the members tab.
        assertNull("the member list still refreshes", findText(members, "正在刷新..."));
    }

    // ---------------------------------------------------------------- steps

    /** The logged-in leader's manager screen (the group tab's data entry), then its invite entry. */
    private ActivityInvietFriendsWeightloss inviteScreen() {
        // groupData's result is cast, so this throws ClassCastException if it returns any other
        // activity.
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        return open(ActivityInvietFriendsWeightloss.class,
                () -> manager.findViewById(R.id.group_member_invite_friend_field).performClick());
    }

    /** Types keyword into the invite screen's search field and taps search; its result list. */
    private static ListView search(ActivityInvietFriendsWeightloss invite, String keyword) {
        ((EditText) invite.findViewById(R.id.invite_friend_et_content)).setText(keyword);
        invite.findViewById(R.id.invite_friend_btn_search).performClick();
        // The list is looked up after the click; callers wait on its adapter count because results
        // arrive later.
        return (ListView) invite.findViewById(R.id.lv_invitefri_container);
    }

    /** The logged-in leader searches keyword on the invite screen and taps the one found user's invite button. */
    private void inviteFound(String keyword) {
        ListView found = search(inviteScreen(), keyword);
        // Exactly one match is expected, so keyword must pick out a single user.
        waitFor(() -> found.getAdapter().getCount() == 1);
        // Builds row 0 through the adapter and clicks the invite button in that view.
        found.getAdapter().getView(0, null, found).findViewById(R.id.group_member_invite_action_field).performClick();
    }

}
