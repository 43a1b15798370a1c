/*
 * Drives the app's group features end to end under Robolectric: real activities and fragments are
 * built, their views are clicked, and a local ApiServer answers their requests. The server is
 * started in @Before on port 80 with a new temporary directory and stopped in @After. Each test
 * logs users in through the static Screens helpers, switches between them with settle and login,
 * and then waits on conditions, because screens change their adapters, texts and toasts only after
 * the server answers. soltelorApplication's gid records the logged-in user's group, with 0 meaning
 * none, and many checks rest on it. The private helpers send, applyToJoin and joinAs bundle the
 * post, application and approval steps that several tests repeat.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.common.WeightRecordActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.fragment.group.UserGroupFragment;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolJoinGroup;
import com.soltelor.app.ui.ActivityGroupAnnnouncement;
import com.soltelor.app.ui.ActivityGroupApplyForJoin;
import com.soltelor.app.ui.ActivityGroupManager;
import com.soltelor.app.ui.ActivityGroupSecLeaderAppoint;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.ActivityGroupMemberSignInPaper;
import com.soltelor.app.ui.ActivityGroupWeightlossRecord;
import com.soltelor.app.ui.ActivitySearchWeightlossGroupMember;
import com.soltelor.app.ui.Apply4JoinActivity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupFragment;
import com.soltelor.app.ui3.GroupSearchActivity;
import com.soltelor.app.ui3.GroupTagCreateActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubserver.ApiServer;

/**
 * Groups through the app's own screens against the server stand-in: create a group and see it on
 * the group tab; another user finds it, applies, the leader agrees and it is their group; check in
 * and see the check-in; a group name already taken is refused. Inside the group: a member's post shows
 * on the group page (an outsider's doesn't); the leader's notice shows to members (an empty one is
 * refused); a member quits (the leader can't); the leader disbands; a tag made on the tag screen shows
 * in the create screen's tag dialog (the same tag twice is refused); the leader removes a member;
 * a second leader the leader appoints manages the group and may quit it. The group tab without a group shows
 * the groups' posts; a weight record shows on the group page and in the week's weights; the check-in on the
 * week sheet; a tag found on the search screen finds its group; an application reaches the leader as a
 * message that opens the applications; the leader's edit of the group shows on its details, and a tag the
 * leader adds in the edit is kept; a reason with spaces reaches the leader whole; a member leaves the own
 * group from another group's details; the search box opened after a search by a group's tag starts empty;
 * the tag dialog says so when its tags can't be loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Holds one server per test. startServer replaces it before each test and stopServer shuts it
     * afterwards, so no users, groups, tags or posts carry over from one test to the next.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh temporary directory is passed on every start, so each test begins from its own
        // empty directory rather than one an earlier test wrote to.
        server = ApiServer.start(80, Files.createTempDirectory("grp").toFile());
    }

    @After
    public void stopServer() {
        // Runs after every test, including those that already call server.stop() themselves to
        // make later requests fail; those tests reach this call with the server already stopped.
        server.stop();
    }

    @Test
    public void createdGroupShowsAsMyGroupOnGroupTab() throws Exception {
        // A freshly registered user has no group, so the group tab first shows GroupFragment.
        // After the group is created, the same tab must switch to UserGroupFragment.
        loginNewUser("13800000001", "组长甲", "pw0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        // The click posts its fragment work to the main looper. Idling the looper runs that work,
        // so groupTab returns the fragment that is actually shown now and not the one before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = groupTab(main);
        assertTrue(tab instanceof GroupFragment);

        GroupCreateActivity create = openGroupCreateScreen(main, tab.getView());
        fillGroupAndConfirm(create, "晨跑小分队");
        // Creation completes only after the server's answer arrives, so the test waits on
        // isFinishing before it asserts the same thing.
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        // Clicking the tab again makes MainActivity choose the tab's fragment anew; with a group
        // now in place, it must be UserGroupFragment.
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        TextView name = (TextView) mine.getView().findViewById(R.id.tv_groupName);
        // The group name is filled in by a later request, so the view is polled until it matches.
        // contentEquals compares the CharSequence directly, without converting it to a String
        // first.
        waitFor(() -> "晨跑小分队".contentEquals(name.getText()));
        assertEquals("晨跑小分队", name.getText().toString());
    }

    @Test
    public void createdGroupIsWhatTheMainScreenShowsOnReturn() throws Exception {
        // Unlike the test above, this one never clicks the tab again after creation: the fragment
        // already shown on return must be the group page.
        loginNewUser("13800000090", "组长戌", "pw0090");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        fillGroupAndConfirm(create, "游泳打卡组");
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        // back on the main screen, untouched, the group tab shows the new group
        Fragment shown = groupTab(main);
        // String.valueOf(shown) serves as the failure message, so a failure names the fragment
        // that was actually on screen.
        assertTrue(String.valueOf(shown), shown instanceof UserGroupFragment);
        // The fragment must be present and also not hidden, which rules out a group page that was
        // added to MainActivity but kept behind GroupFragment.
        assertFalse(shown.isHidden());
        TextView name = (TextView) shown.getView().findViewById(R.id.tv_groupName);
        waitFor(() -> "游泳打卡组".contentEquals(name.getText()));
        assertEquals("游泳打卡组", name.getText().toString());
    }

    @Test
    public void anotherUserFindsAppliesAndJoinsOnLeadersConsent() throws Exception {
        // createGroupAs leaves the first user as the group's leader. loginNewUser then switches to
        // a second user who has no group, so the group tab offers group search rather than a group
        // page.
        createGroupAs("13800000002", "组长乙", "pw0002", "午餐轻食组");
        loginNewUser("13900000002", "组员丙", "pw0003");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the no-group tab this view starts ActivitySearchGroup, as the cast below shows,
        // despite the create in its id.
        groupTab(main).getView().findViewById(R.id.iv_create_group).performClick();
        ActivitySearchGroup search = (ActivitySearchGroup) started(main);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.ptTopic)).getRefreshableView();
        // The adapter also counts header and footer rows. Real data exists only when the count
        // exceeds headers plus footers, and the first data row sits at index getHeaderViewsCount.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        View item = list.getAdapter().getView(row, null, list);
        assertTrue(texts(item).contains("午餐轻食组"));
        // performItemClick takes the row view, the position and the id. The position counts
        // headers too, which matches the adapter's own indexing used above.
        list.performItemClick(item, row, list.getAdapter().getItemId(row));

        GroupInfoDetailsActivity details = (GroupInfoDetailsActivity) started(search);
        TextView title = (TextView) details.findViewById(R.id.tv_group_info_teamname);
        waitFor(() -> "午餐轻食组".contentEquals(title.getText()));
        // Only the leader belongs to the group at this point, so the member count reads 1人.
        assertEquals("1人", ((TextView) details.findViewById(R.id.tv_group_info_member_num)).getText().toString());
        details.findViewById(R.id.activity_group_info_details_join).performClick();
        Apply4JoinActivity apply = (Apply4JoinActivity) started(details);
        ((EditText) apply.findViewById(R.id.et_apply_content)).setText("一起吃轻食");
        apply.findViewById(R.id.btn_send_apply4join).performClick();
        waitFor(apply::isFinishing);
        // The toast is checked only after the apply screen has finished, so it is the answer to
        // the sent application and not an earlier message.
        assertEquals("申请已经发出,请等待组长申请通过", ShadowToast.getTextOfLatestToast());

        login("13800000002", "pw0002");
        // Switches back to the leader and builds the applications screen directly instead of
        // reaching it through the group menu.
        ActivityGroupApplyForJoin applications = Robolectric.buildActivity(ActivityGroupApplyForJoin.class).setup().get();
        ListView applied = (ListView) applications.findViewById(R.id.apply_for_list_container);
        // Exactly one application is pending, the one from the second user.
        waitFor(() -> applied.getAdapter().getCount() == 1);
        View applicant = applied.getAdapter().getView(0, null, applied);
        assertTrue(texts(applicant).contains("组员丙"));
        applicant.findViewById(R.id.apply_item_unselected_state_agree_btn).performClick();
        // Agreeing shows 操作成功 only after the server confirms, so the test waits for that toast
        // before asserting it.
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        login("13900000002", "pw0003");
        // A fresh MainActivity for the applicant must now open onto the joined group, which proves
        // the approval changed the applicant's own state as well as the leader's list.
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
        // createGroupAs leaves the leader logged in with the new group, so the main screen opens
        // straight onto UserGroupFragment.
        createGroupAs("13800000003", "组长丁", "pw0004", "打卡互助组");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        ListView dynamic = ((PullToRefreshListView) mine.getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        View signEntry = null;
        // The sign-in entry sits in one of the list's header views. The loop scans only header
        // positions and stops at the first one whose view contains tv_signin.
        for (int i = 0; signEntry == null && i < dynamic.getHeaderViewsCount(); i++) {
            signEntry = dynamic.getAdapter().getView(i, null, dynamic).findViewById(R.id.tv_signin);
        }
        signEntry.performClick();

        // The click is handled on main's behalf, so the shadow of main reports the sign-in screen
        // as the activity it started.
        ActivityGroupMemberSignIn signIn = (ActivityGroupMemberSignIn) started(main);
        View signView = signIn.findViewById(R.id.vgSign);
        // Waits until the sign-in pane is visible before pressing its button.
        waitFor(() -> signView.getVisibility() == View.VISIBLE);
        signIn.findViewById(R.id.group_member_sign_in_pane_btn).performClick();
        View done = signIn.findViewById(R.id.vgSignSuc);
        // A successful sign-in swaps vgSign for vgSignSuc. tvSign then counts the days kept, which
        // is 1 for a first sign-in.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, signView.getVisibility());
        assertTrue(((TextView) signIn.findViewById(R.id.tvSign)).getText().toString().contains("坚持了1天"));
        ListView members = ((PullToRefreshListView) signIn.findViewById(R.id.ptTopic)).getRefreshableView();
        int first = members.getHeaderViewsCount();
        // The list of members who signed in loads separately, so the test waits until at least one
        // data row exists past the headers and footers.
        waitFor(() -> members.getAdapter().getCount() > first + members.getFooterViewsCount());
        assertTrue(texts(members.getAdapter().getView(first, null, members)).contains("组长丁"));

        // Screens.open runs the click and returns the ActivityGroupMemberSignInPaper that it
        // started.
        ActivityGroupMemberSignInPaper sheet = Screens.open(ActivityGroupMemberSignInPaper.class,
                () -> signIn.findViewById(R.id.group_member_sign_in_paper_btn).performClick());
        ListView week = (ListView) sheet.findViewById(R.id.group_member_sign_paper_list);
        // The week sheet holds exactly one entry. The adapter item is read as a
        // GroupSignInDataModel.SignDataModel, and its mName must be the leader who signed in.
        waitFor(() -> week.getAdapter().getCount() == 1);
        assertEquals("组长丁", ((GroupSignInDataModel.SignDataModel) week.getAdapter().getItem(0)).mName);
    }

    @Test
    public void groupNameAlreadyTakenIsRefused() throws Exception {
        createGroupAs("13800000004", "组长戊", "pw0005", "同名小组");
        loginNewUser("13900000004", "后来者", "pw0006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        // The second user tries the name the first user already took.
        fillGroupAndConfirm(create, "同名小组");
        Button confirm = (Button) create.findViewById(R.id.btConfirm);
        // The condition also requires the confirm button to be enabled, so the checks below run
        // only once the screen can be used again, not merely when the toast has appeared.
        waitFor(() -> "该小组名称已存在".equals(ShadowToast.getTextOfLatestToast()) && confirm.isEnabled());
        assertEquals("该小组名称已存在", ShadowToast.getTextOfLatestToast());
        // The button keeps its 完成创建 label and the screen stays open, so another name can be
        // entered.
        assertEquals("完成创建", confirm.getText().toString());
        assertFalse(create.isFinishing());
        // A gid of 0 means no group. The refused creation must leave the user without one.
        assertEquals(0, soltelorApplication.getInstance().getGid());
    }

    @Test
    public void membersPostShowsOnTheGroupPageAndAnOutsidersDoesNot() throws Exception {
        // createGroupAs returns the new group's id; joinAs needs it below.
        int gid = createGroupAs("13800000011", "组长庚", "pw0011", "跳绳小组");
        settle();
        loginNewUser("13700000011", "路人癸", "pw0012");
        MainActivity outsider = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The outsider posts through launchToTrend with 0 while still outside every group. This
        // post must not appear on the group page checked at the end.
        SendTrendActivity.launchToTrend(outsider, 0);
        send((SendTrendActivity) started(outsider), "路人的动态");
        // joinAs ends with the new member logged in and in group gid, so the MainActivity built
        // next opens that group.
        joinAs("13800000011", "pw0011", "13900000011", "组员辛", "pw0013", gid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = groupTab(main);
        assertTrue(mine instanceof UserGroupFragment);
        // The floating button on the group page starts the send screen on main's behalf, which is
        // why the started activity is read from main.
        mine.getView().findViewById(R.id.fab).performClick();
        send((SendTrendActivity) started(main), "跳绳一千下");

        ListView posts = ((PullToRefreshListView) mine.getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        int first = posts.getHeaderViewsCount();
        waitFor(() -> posts.getAdapter().getCount() > first + posts.getFooterViewsCount());
        // Exactly one data row is expected: headers plus one plus footers. Neither the leader nor
        // the outsider posted in the group, so that single row must be the member's post.
        assertEquals(first + 1 + posts.getFooterViewsCount(), posts.getAdapter().getCount());
        View row = posts.getAdapter().getView(first, null, posts);
        assertEquals("组员辛", ((TextView) row.findViewById(R.id.dynamic_user_nickname)).getText().toString());
        assertTrue(texts(row).contains("跳绳一千下"));
    }

    @Test
    public void leadersNoticeShowsToMembersAndAnEmptyOneIsRefused() throws Exception {
        int gid = createGroupAs("13800000012", "组长壬", "pw0021", "爬山小组");
        joinAs("13800000012", "pw0021", "13900000012", "组员子", "pw0022", gid);

        settle();
        login("13800000012", "pw0021");
        // groupData opens the group's own screen for the logged-in user. For a leader this is
        // ActivityGroupManager, for a plain member GroupInfoDetailsActivity, as the casts
        // throughout these tests show.
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.post_group_bulletin_field).performClick();
        ActivityGroupAnnnouncement notice = (ActivityGroupAnnnouncement) started(manager);
        ((EditText) notice.findViewById(R.id.activity_announcement_edittext)).setText("  ");
        notice.findViewById(R.id.announcement_send_button).performClick();
        assertEquals("公告不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());
        ((EditText) notice.findViewById(R.id.activity_announcement_edittext)).setText("周六一起爬山");
        notice.findViewById(R.id.announcement_send_button).performClick();
        // The valid notice closes the screen only after the server accepts it, and only then is
        // 发布成功 checked.
        waitFor(notice::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        settle();
        login("13900000012", "pw0022");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) groupTab(main).getView().findViewById(R.id.group_notice_title);
        // Members see the notice in the group page title, prefixed with 小组公告:.
        waitFor(() -> "小组公告:周六一起爬山".contentEquals(title.getText()));
        assertEquals("小组公告:周六一起爬山", title.getText().toString());
    }

    @Test
    public void memberQuitsAndTheGroupTabShowsNoGroup() throws Exception {
        int gid = createGroupAs("13800000013", "组长丑", "pw0031", "游泳小组");
        joinAs("13800000013", "pw0031", "13900000013", "组员寅", "pw0032", gid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For a member, groupData yields GroupInfoDetailsActivity, and its join button reads 退出
        // because the user already belongs to the group.
        GroupInfoDetailsActivity details = (GroupInfoDetailsActivity) groupData(main);
        Button quit = (Button) details.findViewById(R.id.activity_group_info_details_join);
        assertEquals("退出", quit.getText().toString());
        quit.performClick();
        // ShadowDialog.getLatestDialog returns the confirmation the quit click just opened; in
        // that dialog, tvLeftBtn is the button that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLeftBtn).performClick();
        waitFor(details::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, soltelorApplication.getInstance().getGid());

        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With gid back at 0, the group tab falls back to GroupFragment.
        assertTrue(groupTab(main) instanceof GroupFragment);
        settle();
        login("13800000013", "pw0031");
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.group_info_manage_field).performClick();
        GroupInfoDetailsActivity own = (GroupInfoDetailsActivity) started(manager);
        TextView members = (TextView) own.findViewById(R.id.tv_group_info_member_num);
        // Seen from the leader's side, the member count drops back to 1人 once the member has quit.
        waitFor(() -> "1人".contentEquals(members.getText()));
        assertEquals("1人", members.getText().toString());
        // the leader has no quit button: a leader disbands instead
        assertEquals(View.GONE, own.findViewById(R.id.activity_group_info_details_join).getVisibility());
    }

    @Test
    public void leaderDisbandsAndNobodyIsInTheGroupAfter() throws Exception {
        int gid = createGroupAs("13800000014", "组长卯", "pw0041", "瑜伽小组");
        joinAs("13800000014", "pw0041", "13900000014", "组员辰", "pw0042", gid);

        settle();
        login("13800000014", "pw0041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityGroupManager manager = (ActivityGroupManager) groupData(main);
        Button close = (Button) manager.findViewById(R.id.btCloseGroup);
        // For the leader, btCloseGroup reads 解散小组 and disbands the group. The second-leader test
        // checks the same button reading 退出小组.
        assertEquals("解散小组", close.getText().toString());
        close.performClick();
        // In this dialog the sure field confirms. The manager screen finishes once the server has
        // disbanded the group.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_tips_sure_cancel_dialog_sure_field).performClick();
        waitFor(manager::isFinishing);
        assertEquals("小组已经解散", ShadowToast.getTextOfLatestToast());
        assertEquals(0, soltelorApplication.getInstance().getGid());
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(groupTab(main) instanceof GroupFragment);

        settle();
        login("13900000014", "pw0042");
        // The member's gid is already 0 right after logging in, so disbanding cleared the member's
        // group on the server and not only in the leader's session.
        assertEquals(0, soltelorApplication.getInstance().getGid());
        MainActivity member = Robolectric.buildActivity(MainActivity.class).setup().get();
        member.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(groupTab(member) instanceof GroupFragment);
    }

    @Test
    public void tagMadeOnTheTagScreenShowsInTheCreateScreensTagDialog() throws Exception {
        loginNewUser("13800000015", "组长巳", "pw0051");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        create.findViewById(R.id.llGroupTag).performClick();
        // Clicking llGroupTag starts the tag screen for a result. The shadow returns that request,
        // so the screen can be built from its Intent and its result fed back to create later.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        GroupTagCreateActivity tagScreen = Robolectric.buildActivity(GroupTagCreateActivity.class, pick.intent).setup().get();
        ((EditText) tagScreen.findViewById(R.id.etGroupTag)).setText("夜跑");
        tagScreen.findViewById(R.id.btCreateTag).performClick();
        // Clicking twice with the same text adds nothing the second time. The toast 该标签已添加 and a
        // single child in llMyGroupTag show that the duplicate was refused.
        tagScreen.findViewById(R.id.btCreateTag).performClick();
        waitFor(() -> "该标签已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该标签已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) tagScreen.findViewById(R.id.llMyGroupTag)).getChildCount());
        tagScreen.findViewById(R.id.ivBack).performClick();
        // Activities built one by one like this do not hand results to each other, so
        // receiveResult passes the tag screen's result code and Intent to create by hand.
        shadowOf(create).receiveResult(pick.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
        // Each chosen tag is shown followed by a space, so the single tag 夜跑 reads 夜跑 with a
        // trailing space.
        assertEquals("夜跑 ", ((TextView) create.findViewById(R.id.tvGroupTag)).getText().toString());
        fillGroupAndConfirm(create, "夜跑团");
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        settle();
        loginNewUser("13900000015", "后来者午", "pw0052");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity second = openGroupCreateScreen(other, groupTab(other).getView());
        // vgTag opens a dialog that loads the existing tags into flMode as CheckBoxes. The second
        // user must see the tag the first user made, and as its only entry.
        second.findViewById(R.id.vgTag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup modes = (ViewGroup) dialog.findViewById(R.id.flMode);
        waitFor(() -> modes.getChildCount() == 1);
        CheckBox tag = (CheckBox) modes.getChildAt(0);
        assertEquals("夜跑", tag.getText().toString());
        tag.setChecked(true);
        // btNextStep takes the checked tags into tvTag, in the same form of tag plus trailing
        // space.
        dialog.findViewById(R.id.btNextStep).performClick();
        assertEquals("夜跑 ", ((TextView) second.findViewById(R.id.tvTag)).getText().toString());

        // the group search screen lists the tag; tapping it finds the group
        groupTab(other).getView().findViewById(R.id.iv_create_group).performClick();
        ListView square = ((PullToRefreshListView) started(other).findViewById(R.id.ptTopic)).getRefreshableView();
        // The last header row of the group square holds the search box that opens
        // GroupSearchActivity.
        GroupSearchActivity search = Screens.open(GroupSearchActivity.class,
                () -> square.getAdapter().getView(square.getHeaderViewsCount() - 1, null, square).findViewById(R.id.view_search_box).performClick());
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.fl_flowlayout);
        // The search screen loads tags into fl_flowlayout as CheckBoxes; clicking the only one
        // searches by that tag.
        waitFor(() -> tags.getChildCount() == 1);
        ((CheckBox) tags.getChildAt(0)).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.pt_group)).getRefreshableView();
        int row = found.getHeaderViewsCount();
        // Results arrive later, so the test waits for a data row before it looks for the group
        // named 夜跑团.
        waitFor(() -> found.getAdapter().getCount() > row + found.getFooterViewsCount());
        assertTrue(texts(found.getAdapter().getView(row, null, found)).contains("夜跑团"));
    }

    @Test
    public void leaderRemovesAMemberFromTheRemoveList() throws Exception {
        int gid = createGroupAs("13800000016", "组长未", "pw0061", "骑行小组");
        joinAs("13800000016", "pw0061", "13900000016", "组员申", "pw0062", gid);

        settle();
        login("13800000016", "pw0061");
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.group_member_remove_field).performClick();
        // The remove screen is started on the manager's behalf, from the group_member_remove_field
        // entry.
        ActivitySearchWeightlossGroupMember remove = (ActivitySearchWeightlossGroupMember) started(manager);
        ListView list = (ListView) remove.findViewById(R.id.lv_weightloss_group_member_container);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount()); // the leader is not among those to remove
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("组员申", ((TextView) row.findViewById(R.id.group_member_action_name_text)).getText().toString());
        // Tapping the row's action removes the member. After the 操作成功 toast the adapter has
        // already dropped the row, so the count of 0 is asserted without another wait.
        row.findViewById(R.id.group_member_action_field).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        settle();
        login("13900000016", "pw0062");
        // Once logged in again, the removed member has gid 0.
        assertEquals(0, soltelorApplication.getInstance().getGid());
    }

    @Test
    public void appointedSecondLeaderManagesTheGroupAndMayQuitIt() throws Exception {
        int gid = createGroupAs("13800000017", "组长酉", "pw0071", "拳击小组");
        joinAs("13800000017", "pw0071", "13900000017", "组员戌", "pw0072", gid);

        settle();
        login("13800000017", "pw0071");
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.group_member_appoint_secondary_leader_field).performClick();
        ActivityGroupSecLeaderAppoint appoint = (ActivityGroupSecLeaderAppoint) started(manager);
        ListView list = (ListView) appoint.findViewById(R.id.group_member_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount()); // the leader is left out
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("组员戌", ((TextView) row.findViewById(R.id.group_sec_leader_appoint_name_text)).getText().toString());
        Button act = (Button) row.findViewById(R.id.group_sec_leader_appoint_action_field);
        // A member who is not yet second leader shows the 指定 action.
        assertEquals("指定", act.getText().toString());
        act.performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        settle();
        login("13900000017", "pw0072");
        ActivityGroupManager second = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A second leader is also given ActivityGroupManager but without the appoint field.
        // btCloseGroup reads 退出小组 instead of 解散小组, so for this user the same button quits rather
        // than disbands.
        assertEquals(View.GONE, second.findViewById(R.id.group_member_appoint_secondary_leader_field).getVisibility());
        Button quit = (Button) second.findViewById(R.id.btCloseGroup);
        assertEquals("退出小组", quit.getText().toString());
        quit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_tips_sure_cancel_dialog_sure_field).performClick();
        waitFor(second::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // After quitting, the second leader is in no group.
        assertEquals(0, soltelorApplication.getInstance().getGid());
    }

    @Test
    public void groupTabWithoutAGroupShowsTheGroupsRecentPosts() throws Exception {
        createGroupAs("13800000021", "组长亥", "pw0081", "早餐小组");
        MainActivity leader = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The leader posts with launchToTrend(…, 0). The newcomer, who has no group, must see this
        // post among the recommended posts on the group tab.
        SendTrendActivity.launchToTrend(leader, 0);
        send((SendTrendActivity) started(leader), "燕麦加牛奶");

        settle();
        loginNewUser("13900000021", "新人甲", "pw0082");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView page = ((PullToRefreshListView) groupTab(main).getView().findViewById(R.id.ptr_view)).getRefreshableView();
        int row = page.getHeaderViewsCount();
        // Waits until the first data row has an item, then expects ll_recomm_dynamic inside it to
        // hold the leader's post as its only child, tagged with the group's name.
        waitFor(() -> page.getAdapter().getItem(row) != null);
        ViewGroup posts = (ViewGroup) page.getAdapter().getView(row, null, page).findViewById(R.id.ll_recomm_dynamic);
        assertEquals(1, posts.getChildCount());
        View post = posts.getChildAt(0);
        assertEquals("组长亥", ((TextView) post.findViewById(R.id.dynamic_user_nickname)).getText().toString());
        assertEquals("早餐小组", ((TextView) post.findViewById(R.id.tv_group_name)).getText().toString());
        assertTrue(texts(post).contains("燕麦加牛奶"));
    }

    @Test
    public void groupTabRefreshesLeaveNoRequestThreadsBehind() throws Exception {
        loginNewUser("13900000031", "新人乙", "pw0083");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView page = (PullToRefreshListView) groupTab(main).getView().findViewById(R.id.ptr_view);
        settle();
        // The snapshot of live threads is taken after settle, so only threads that the refreshes
        // start count as leftovers.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Five refreshes run one after another; each waits until isRefreshing turns false before
        // the next one starts.
        for (int i = 0; i < 5; i++) {
            page.setRefreshing();
            waitFor(() -> !page.isRefreshing());
        }
        // each refresh's request thread ends once its answer is in
        Supplier<Long> left = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("pool-") && !before.contains(t)).count();
        waitFor(() -> left.get() == 0);
        assertEquals(0L, (long) left.get());
    }

    @Test
    public void recordedWeightShowsOnTheGroupPageAndInTheWeeksWeights() throws Exception {
        createGroupAs("13800000022", "组长子", "pw0091", "称重小组");
        WeightRecordActivity record = Robolectric.buildActivity(WeightRecordActivity.class).setup().get();
        ((WheelView) record.findViewById(R.id.wv_weight0)).setCurrentItem(72);
        ((WheelView) record.findViewById(R.id.wv_weight1)).setCurrentItem(5);
        record.findViewById(R.id.bt_submit_btn).performClick();
        // settle runs after submitting, so the record has been handled before the main screen
        // reads the group page.
        settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView posts = ((PullToRefreshListView) groupTab(main).getView().findViewById(R.id.ptrDynamic)).getRefreshableView();
        int first = posts.getHeaderViewsCount();
        waitFor(() -> posts.getAdapter().getCount() > first + posts.getFooterViewsCount());
        View row = posts.getAdapter().getView(first, null, posts);
        assertEquals("当前体重72.5", ((TextView) row.findViewById(R.id.tv_user_weight_title)).getText().toString());

        View rank = null;
        // The weight-loss ranking entry is another header view, found with the same scan as the
        // sign-in entry; the scan stops at the first data row.
        for (int i = 0; rank == null && i < first; i++) {
            rank = posts.getAdapter().getView(i, null, posts).findViewById(R.id.tv_loseWeightList);
        }
        View entry = rank;
        ActivityGroupWeightlossRecord week = Screens.open(ActivityGroupWeightlossRecord.class, entry::performClick);
        // hlv_container is read only as an AdapterView, the shared base class, which is all the
        // adapter access below needs.
        AdapterView<?> members = (AdapterView<?>) week.findViewById(R.id.hlv_container);
        waitFor(() -> members.getAdapter().getCount() == 1);
        String shown = texts(members.getAdapter().getView(0, null, members));
        // shown doubles as the failure message, listing the row's texts when the name or the
        // weight is missing.
        assertTrue(shown, shown.contains("组长子") && shown.contains("72.5"));
    }

    @Test
    public void anApplicationReachesTheLeaderAsAMessageThatOpensTheApplications() throws Exception {
        int gid = createGroupAs("13800000023", "组长寅", "pw0101", "拉伸小组");
        settle();
        // applyToJoin calls ProtocolJoinGroup directly instead of using the apply screen, so this
        // test covers only how the application reaches the leader as a message.
        applyToJoin(gid, "13900000023", "组员卯", "pw0102");

        settle();
        login("13800000023", "pw0101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message icon sits on the vgMine tab, so that tab is opened first and the looper
        // idled.
        main.findViewById(R.id.vgMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageActivity center = Screens.open(MessageActivity.class, () -> main.findViewById(R.id.iv_Message).performClick());
        TextView count = (TextView) center.findViewById(R.id.tvGroupMsgCount);
        // tvGroupMsgCount must read 1, the single application's message.
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals("1", count.getText().toString());
        TrendMessageActivity messages = Screens.open(TrendMessageActivity.class,
                () -> center.findViewById(R.id.groupMessageLayout).performClick());
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ptTopic)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        assertTrue(texts(list.getAdapter().getView(first, null, list)).contains("组员卯申请加入拉伸小组"));
        ActivityGroupApplyForJoin applications = Screens.open(ActivityGroupApplyForJoin.class,
                () -> list.performItemClick(list.getAdapter().getView(first, null, list), first, 0));
        ListView applicants = (ListView) applications.findViewById(R.id.apply_for_list_container);
        waitFor(() -> applicants.getAdapter().getCount() == 1);
        assertTrue(texts(applicants.getAdapter().getView(0, null, applicants)).contains("组员卯"));
    }

    @Test
    public void leaderEditsTheGroupAndItsDetailsShowTheEdit() throws Exception {
        createGroupAs("13800000024", "组长辰", "pw0111", "慢跑小组");
        settle();
        // createGroupAs left the leader logged in, so groupData gives ActivityGroupManager.
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.group_info_manage_field).performClick();
        GroupInfoDetailsActivity details = (GroupInfoDetailsActivity) started(manager);
        details.findViewById(R.id.tv_update_group).performClick();
        GroupCreateActivity edit = (GroupCreateActivity) started(details);
        EditText name = (EditText) edit.findViewById(R.id.etGroupName);
        // The edit screen fills its fields from the saved group, so the test waits for the name
        // before checking the other fields.
        waitFor(() -> "慢跑小组".contentEquals(name.getText()));
        // Besides the name, the identity, weight range and city must show the group's saved
        // values.
        assertEquals("学生", ((TextView) edit.findViewById(R.id.tvIdentity)).getText().toString());
        assertEquals("50.0kg以下", ((TextView) edit.findViewById(R.id.tvWeightRange)).getText().toString());
        assertEquals("北京 北京", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        name.setText("快跑小组");
        // a tag made on the tag screen is saved with the edit
        edit.findViewById(R.id.llGroupTag).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        GroupTagCreateActivity tagScreen = Robolectric.buildActivity(GroupTagCreateActivity.class, pick.intent).setup().get();
        ((EditText) tagScreen.findViewById(R.id.etGroupTag)).setText("健走");
        tagScreen.findViewById(R.id.btCreateTag).performClick();
        tagScreen.findViewById(R.id.ivBack).performClick();
        // As in the tag test, the tag screen's result is handed to the edit screen by hand before
        // the edit is confirmed.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
        edit.findViewById(R.id.btConfirm).performClick();
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        manager.findViewById(R.id.group_info_manage_field).performClick();
        // Opening details again from the manager loads the group anew, and the new screen must
        // show the changed name.
        TextView title = (TextView) started(manager).findViewById(R.id.tv_group_info_teamname);
        waitFor(() -> "快跑小组".contentEquals(title.getText()));
        assertEquals("快跑小组", title.getText().toString());
        // details is the first details screen, still in use. Its edit button opens the edit screen
        // again, whose tvTag must now list the tag added in the edit.
        details.findViewById(R.id.tv_update_group).performClick();
        TextView tags = (TextView) started(details).findViewById(R.id.tvTag);
        waitFor(() -> "健走 ".contentEquals(tags.getText()));
        assertEquals("健走 ", tags.getText().toString());
    }

    @Test
    public void backAfterTheGroupFailedToLoadAsksBeforeLeaving() throws Exception {
        createGroupAs("13800000034", "组长酉", "pw0171", "跳绳小组");
        settle();
        ActivityGroupManager manager = (ActivityGroupManager) groupData(Robolectric.buildActivity(MainActivity.class).setup().get());
        manager.findViewById(R.id.group_info_manage_field).performClick();
        GroupInfoDetailsActivity details = (GroupInfoDetailsActivity) started(manager);
        server.stop(); // the network drops, so the edit screen cannot load the group
        details.findViewById(R.id.tv_update_group).performClick();
        GroupCreateActivity edit = (GroupCreateActivity) started(details);
        // settle lets the failed load run its course before the name is typed in.
        settle();
        ((EditText) edit.findViewById(R.id.etGroupName)).setText("花样跳绳");
        edit.findViewById(R.id.ivBack).performClick();
        // With the group unloaded and the name changed, back must show a dialog and leave the
        // screen open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void applicationReasonWithSpacesReachesTheLeaderWhole() throws Exception {
        int gid = createGroupAs("13800000025", "组长巳", "pw0121", "散步小组");
        settle();
        loginNewUser("13900000025", "组员午", "pw0122");
        // The apply screen is built straight from an Intent carrying gid and stintInvint set to 1,
        // instead of being reached through the group details.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Apply4JoinActivity.class)
                .putExtra("gid", gid).putExtra("stintInvint", 1);
        Apply4JoinActivity apply = Robolectric.buildActivity(Apply4JoinActivity.class, intent).setup().get();
        ((EditText) apply.findViewById(R.id.et_apply_content)).setText("饭后 散步 半小时");
        View send = apply.findViewById(R.id.btn_send_apply4join);
        send.performClick();
        // The wait ends when the screen finishes or the send button is enabled again, so a refused
        // send also stops the wait and the toast check then fails.
        waitFor(() -> apply.isFinishing() || send.isEnabled());
        assertEquals("申请已经发出,请等待组长申请通过", ShadowToast.getTextOfLatestToast());

        settle();
        login("13800000025", "pw0121");
        ActivityGroupApplyForJoin applications = Robolectric.buildActivity(ActivityGroupApplyForJoin.class).setup().get();
        ListView applied = (ListView) applications.findViewById(R.id.apply_for_list_container);
        waitFor(() -> applied.getAdapter().getCount() == 1);
        // The reason keeps its inner spaces and shows after the 申请理由： label.
        assertTrue(texts(applied.getAdapter().getView(0, null, applied)).contains("申请理由：饭后 散步 半小时"));
    }

    @Test
    public void memberLeavesOwnGroupFromAnotherGroupsDetails() throws Exception {
        createGroupAs("13800000026", "组长午", "pw0131", "夜走小组");
        MainActivity leader = Robolectric.buildActivity(MainActivity.class).setup().get();
        SendTrendActivity.launchToTrend(leader, 0);
        // The first leader's post is what the member later uses to reach that group from the feed.
        send((SendTrendActivity) started(leader), "晚饭后走一万步");
        settle();
        // A second createGroupAs switches to another leader. joinAs then leaves the member logged
        // in and in this second group.
        int gid = createGroupAs("13800000027", "组长未", "pw0132", "早起小组");
        joinAs("13800000027", "pw0132", "13900000027", "组员申", "pw0133", gid);

        // the member opens the other group from its post in the feed and leaves the own group there
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rbDaynamicAll selects the feed of all posts, where the first leader's post appears.
        main.findViewById(R.id.rbDaynamicAll).performClick();
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, "晚饭后走一万步") != null);
        // row climbs from the matched text up to the post's row, whose tv_group_name opens the
        // details of that post's group.
        View post = row(findText(feed, "晚饭后走一万步"));
        GroupInfoDetailsActivity other = Screens.open(GroupInfoDetailsActivity.class,
                () -> post.findViewById(R.id.tv_group_name).performClick());
        TextView title = (TextView) other.findViewById(R.id.tv_group_info_teamname);
        waitFor(() -> "夜走小组".contentEquals(title.getText()));
        // On the other group's details this button still leads to quitting, and the group the
        // member leaves is the member's own. 退出成功 and gid 0 after logging in show it.
        other.findViewById(R.id.activity_group_info_details_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLeftBtn).performClick();
        waitFor(other::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());

        settle();
        login("13900000027", "pw0133");
        assertEquals(0, soltelorApplication.getInstance().getGid());
    }

    @Test
    public void searchBoxOpenedAfterATagSearchStartsEmpty() throws Exception {
        loginNewUser("13800000029", "组长申", "pw0141");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        // The first user creates a group carrying the tag 骑行, using the same tag-screen round trip
        // as above.
        create.findViewById(R.id.llGroupTag).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        GroupTagCreateActivity tagScreen = Robolectric.buildActivity(GroupTagCreateActivity.class, pick.intent).setup().get();
        ((EditText) tagScreen.findViewById(R.id.etGroupTag)).setText("骑行");
        tagScreen.findViewById(R.id.btCreateTag).performClick();
        tagScreen.findViewById(R.id.ivBack).performClick();
        shadowOf(create).receiveResult(pick.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
        fillGroupAndConfirm(create, "周末骑行队");
        waitFor(create::isFinishing);

        // another user taps the group's tag on the square, then comes back and opens the search box
        settle();
        loginNewUser("13900000029", "路人酉", "pw0142");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        groupTab(other).getView().findViewById(R.id.iv_create_group).performClick();
        ListView square = ((PullToRefreshListView) started(other).findViewById(R.id.ptTopic)).getRefreshableView();
        int row = square.getHeaderViewsCount();
        waitFor(() -> square.getAdapter().getCount() > row + square.getFooterViewsCount());
        ViewGroup tags = (ViewGroup) square.getAdapter().getView(row, null, square).findViewById(R.id.ll_group_Tags);
        // Tapping the first tag on the group's row in the square opens the search screen with 骑行
        // already in etSearch.
        GroupSearchActivity byTag = Screens.open(GroupSearchActivity.class, () -> tags.getChildAt(0).performClick());
        assertEquals("骑行", ((EditText) byTag.findViewById(R.id.etSearch)).getText().toString());
        byTag.findViewById(R.id.ivBack).performClick();

        GroupSearchActivity search = Screens.open(GroupSearchActivity.class,
                () -> square.getAdapter().getView(row - 1, null, square).findViewById(R.id.view_search_box).performClick());
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.fl_flowlayout);
        waitFor(() -> hot.getChildCount() == 1);
        // settle after the tags have loaded, so a late fill of the search box would show up. The
        // box must still be empty and the tag layout visible.
        settle();
        assertEquals("", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_tag_layout).getVisibility());
    }

    @Test
    public void tagDialogSaysSoWhenTheTagsCannotBeLoaded() throws Exception {
        loginNewUser("13800000031", "断网者", "pw0151");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupCreateActivity create = openGroupCreateScreen(main, groupTab(main).getView());
        // Stopping the server before the dialog opens makes its tag request fail, which must
        // surface as the network toast.
        server.stop();
        create.findViewById(R.id.vgTag).performClick();
        waitFor(() -> "网络异常，请检查网络重试哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络异常，请检查网络重试哦～", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- steps

    /** Sends a text post from the send screen. */
    private static void send(SendTrendActivity send, String content) {
        ((EditText) send.findViewById(R.id.comment_content)).setText(content);
        send.findViewById(R.id.social_send).performClick();
        // Posting closes the send screen only after the server accepts it.
        waitFor(send::isFinishing);
        assertTrue(send.isFinishing());
    }

    /** A new user applies to join group gid. */
    private static void applyToJoin(int gid, String phone, String nickname, String password) throws Exception {
        // Registers and logs in the applicant, who stays logged in after the call.
        loginNewUser(phone, nickname, password);
        // The future links the listener callbacks to the test thread: onFinish completes it, and
        // onError fails it with an AssertionError carrying the code and description.
        CompletableFuture<Void> applied = new CompletableFuture<>();
        // Passes the application's Context, the group id, 0 and the reason 想加入.
        ProtocolJoinGroup.JoinGroup(RuntimeEnvironment.getApplication(), gid, 0, "想加入", new ProtocolJoinGroup.JoinGroupListener() {
            public void onError(int ercode, String desc) {
                applied.completeExceptionally(new AssertionError(ercode + " " + desc));
            }

            public void onFinish() {
                applied.complete(null);
            }
        });
        // Blocks for at most ten seconds. An onError shows up as an ExecutionException wrapping
        // the AssertionError, and no answer at all as a TimeoutException.
        applied.get(10, TimeUnit.SECONDS);
    }

    /** A new user applies to group gid, its leader agrees on the applications screen; the new user stays logged in. */
    private void joinAs(String leaderPhone, String leaderPassword, String phone, String nickname, String password, int gid)
            throws Exception {
        // settle runs before switching to the applicant, and again before switching back to the
        // leader.
        settle();
        applyToJoin(gid, phone, nickname, password);
        settle();
        login(leaderPhone, leaderPassword);
        ActivityGroupApplyForJoin applications = Robolectric.buildActivity(ActivityGroupApplyForJoin.class).setup().get();
        ListView applied = (ListView) applications.findViewById(R.id.apply_for_list_container);
        // The applications screen must show exactly one entry, the one just sent, before its agree
        // button is pressed.
        waitFor(() -> applied.getAdapter().getCount() == 1);
        applied.getAdapter().getView(0, null, applied).findViewById(R.id.apply_item_unselected_state_agree_btn).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // ShadowToast.reset clears the recorded toasts, so a caller's later wait on 操作成功 cannot
        // match the toast from this approval.
        ShadowToast.reset();
        settle();
        login(phone, password);
        // Logged back in as the member, the gid must equal the group just joined; callers rely on
        // the member being logged in and in that group.
        assertEquals(gid, soltelorApplication.getInstance().getGid());
    }
}
