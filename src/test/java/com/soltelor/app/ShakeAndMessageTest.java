/*
 * Robolectric tests that drive the app's own activities against an ApiServer, which is started on
 * port 80 before each test and stopped after it. Each test logs users in through the shared
 * Screens helpers and taps views by resource id. It waits for texts or visibilities to appear,
 * then asserts on views, dialogs, popup menus and toasts. Before each test the static notice list
 * on soltelorApplication is emptied, because static state outlives a single test. The private
 * helpers at the end open a post's detail from a new main screen, put a main screen on its topic
 * tab, and simulate a shake with two accelerometer readings.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.activity.shake.ShakeActivity;
import com.soltelor.app.control.activity.shake.ShakeDialogActivity;
import com.soltelor.app.control.activity.shake.ShakeRecordActivity;
import com.soltelor.app.ui.ActivityLikeme;
import com.soltelor.app.ui.ActivityTweetSession;
import com.soltelor.app.ui.ActivityTweetNewInfoList;
import com.soltelor.app.ui.MessageNoticeTrends;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.AddTask1Activity;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.MessageListActivity;
import com.soltelor.app.ui3.PublishTopicActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;
import com.soltelor.app.ui3.TrendMessageActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.UserHomePage1Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.ApiServer;

/**
 * The shake game and the messages against the server stand-in: shake the phone on the shake
 * screen (a task added to the home page), see the prize and then the record; the chances of the day run
 * out. Another user praises and comments on your post and follows you, the mine tab shows new messages and
 * the message center lists them; reading them clears the count; a message opens the post; the history
 * lists the praises and comments. An answer to your topic opens the topic from the circle messages.
 * The shake dialog screen saves its screenshot once shown, and closes when opened without the shake screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndMessageTest {

    /**
     * Created in startServer and stopped in stopServer, so each test talks to its own server
     * instance.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test hands the server a newly created temporary directory, so no test starts from
        // files that an earlier test left behind.
        server = ApiServer.start(80, Files.createTempDirectory("shake").toFile());
        // sNotice is static on the application class, so entries from an earlier test in the same
        // JVM would otherwise still be there when the next test starts.
        soltelorApplication.sNotice.clear();
    }

    @After
    public void stopServer() {
        // Stopping the server frees port 80 for the next test's server, which binds the same port.
        server.stop();
    }

    /**
     * Covers the whole day of shakes: three chances for a new user, then a prize per shake in a
     * fixed order, then the used-up dialog, and finally the home task counted as one day.
     */
    @Test
    public void shakeShowsPrizeThenRecordUntilChancesRunOut() {
        loginNewUser("13700000001", "摇摇");
        // The shadow SensorManager is given an accelerometer, so the shake screen can register on
        // it and shakePhone can fetch it with getDefaultSensor.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // the shake is a task of the home page: add it there, then open it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The shake is reached as a home-page task, so it first has to be added from the task
        // catalogue that the add_task button opens.
        AddTask1Activity add = open(AddTask1Activity.class, () -> main.findViewById(R.id.add_task).performClick());
        ListView catalogue = ((PullToRefreshListView) add.findViewById(R.id.ptAddTask)).getRefreshableView();
        // The catalogue fills from the server, so the test waits for the shake row before reading
        // its button.
        waitFor(() -> rowWith(catalogue, "摇一摇") != null);
        Button addShake = (Button) rowWith(catalogue, "摇一摇").findViewById(R.id.btn_add_task);
        assertEquals("添加", addShake.getText().toString());
        addShake.performClick();
        // The row is looked up again on every check instead of holding the old view, because the
        // list may rebind its rows after the add; the button text turns from 添加 to 移除 once the
        // task is added.
        waitFor(() -> "移除".equals(text(rowWith(catalogue, "摇一摇"), R.id.btn_add_task)));
        assertEquals("移除", text(rowWith(catalogue, "摇一摇"), R.id.btn_add_task));
        // Finishing the add screen returns to the main screen, whose home list should now carry
        // the shake task row.
        add.finish();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.ptr_listview)).getRefreshableView();
        waitFor(() -> rowWith(home, "摇一摇") != null);
        View task = rowWith(home, "摇一摇");
        // The position comes from the row itself because the pull-to-refresh list has header
        // views, so the list position differs from the adapter index.
        ShakeActivity shake = open(ShakeActivity.class,
                () -> home.performItemClick(task, home.getPositionForView(task), 0));
        TextView chances = (TextView) shake.findViewById(R.id.tv_shake_record_num);
        // Three chances is the starting count this test expects the server to give a new user for
        // the day.
        waitFor(() -> "3".equals(chances.getText().toString()));
        assertEquals("3", chances.getText().toString());

        // the first shake: the prize shows in the dialog, then in the user's record
        Dialog dialog = shakePhone(sensors);
        TextView prize = (TextView) dialog.findViewById(R.id.tv_shake_content);
        waitFor(() -> "快走三十分钟".equals(prize.getText().toString()));
        assertEquals("快走三十分钟", prize.getText().toString());
        // After a successful shake, both the record and share buttons are visible; the used-up
        // dialog later hides the share button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_shake_record).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_shake_share).getVisibility());
        ShakeRecordActivity record = open(ShakeRecordActivity.class,
                () -> dialog.findViewById(R.id.btn_shake_record).performClick());
        ListView rows = ((PullToRefreshListView) record.findViewById(R.id.ptShakeRecord)).getRefreshableView();
        // getAdapter on the inner list also counts header and footer views, so the wait only
        // passes once at least one real record row is there.
        waitFor(() -> rows.getAdapter().getCount() > rows.getFooterViewsCount() + rows.getHeaderViewsCount());
        View first = findText(rows, "快走三十分钟");
        assertNotNull("prize not in the record", first);
        // The match must be the tv_shakeTask view, which pins the prize to the task column of the
        // record row rather than any other text.
        assertEquals(R.id.tv_shakeTask, first.getId());

        // closing the dialog asks again: two chances left, the prize in the list of everyone's prizes
        dialog.findViewById(R.id.dialog_shake_close).performClick();
        waitFor(() -> "2".equals(chances.getText().toString()));
        assertEquals("2", chances.getText().toString());
        ListView live = (ListView) shake.findViewById(R.id.lv_shake_reward_record);
        // The list of everyone's prizes holds exactly one entry, because this user is the only one
        // who has shaken on this server.
        assertEquals(1, live.getAdapter().getCount());
        // Calling getView with a null convertView builds a fresh row from the adapter, so its
        // texts can be read without the list being laid out.
        View liveRow = live.getAdapter().getView(0, null, live);
        assertEquals("摇摇", ((TextView) liveRow.findViewById(R.id.tv_shake_record_user)).getText().toString());
        assertEquals("快走三十分钟", ((TextView) liveRow.findViewById(R.id.tv_shake_record_content)).getText().toString());

        // two more shakes use up the day; the next one shows the used-up text and asks nothing
        for (String next : new String[] {"喝够八杯水", "晚饭七分饱"}) {
            Dialog d = shakePhone(sensors);
            TextView t = (TextView) d.findViewById(R.id.tv_shake_content);
            waitFor(() -> next.equals(t.getText().toString()));
            assertEquals(next, t.getText().toString());
            d.findViewById(R.id.dialog_shake_close).performClick();
        }
        waitFor(() -> "0".equals(chances.getText().toString()));
        assertEquals("0", chances.getText().toString());
        // The fourth shake still shows a dialog, but with the used-up text and no prize.
        Dialog none = shakePhone(sensors);
        assertEquals("今天的机会已经用完，明天再来玩儿哦",
                ((TextView) none.findViewById(R.id.tv_shake_content)).getText().toString());
        // The used-up dialog uses a different record button (btn_shake_record_one); share is
        // INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.VISIBLE, none.findViewById(R.id.btn_shake_record_one).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.btn_shake_share).getVisibility());
        ShakeRecordActivity again = open(ShakeRecordActivity.class,
                () -> none.findViewById(R.id.btn_shake_record_one).performClick());
        ListView all = ((PullToRefreshListView) again.findViewById(R.id.ptShakeRecord)).getRefreshableView();
        // Header and footer views are subtracted from the adapter count. For example, a wrapped
        // count of 5 with one header and one footer leaves the 3 prize rows.
        waitFor(() -> all.getAdapter().getCount() - all.getFooterViewsCount() - all.getHeaderViewsCount() == 3);
        assertEquals(3, all.getAdapter().getCount() - all.getFooterViewsCount() - all.getHeaderViewsCount());

        // each shake also did the home page's task of today
        shake.finish();
        // This broadcast makes the main screen reload today's tasks; three shakes on one day count
        // as a single day kept (已经坚持1天).
        main.sendBroadcast(new Intent("update_today_task"));
        waitFor(() -> "已经坚持1天".equals(text(rowWith(home, "摇一摇"), R.id.tv_task_desc)));
        assertEquals("已经坚持1天", text(rowWith(home, "摇一摇"), R.id.tv_task_desc));
    }

    /**
     * Builds the dialog screen directly with number 1 and no shake screen behind it.
     */
    @Test
    public void shakeDialogScreenSavesItsScreenshot() {
        ShakeDialogActivity dialog = Robolectric.buildActivity(ShakeDialogActivity.class,
                new Intent().putExtra("number", 1)).setup().get();
        idle();
        // The screenshot is expected in ShareSDK's cache path under the name ScreenImage.png;
        // File.length returns 0 for a missing file, so the assertion fails both when the file is
        // absent and when it is empty.
        File shot = new File(cn.sharesdk.framework.utils.R.getCachePath(dialog, null) + "ScreenImage.png");
        assertTrue(shot.length() > 0);
    }

    @Test
    public void shakeDialogScreenOpenedWithoutTheShakeScreenCloses() {
        ShakeDialogActivity dialog = Robolectric.buildActivity(ShakeDialogActivity.class,
                new Intent().putExtra("number", 1)).setup().get();
        // There is no shake screen to return to, so the close button must finish the dialog
        // activity itself.
        dialog.findViewById(R.id.dialog_shake_close).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * Uses three actions by one user on another's post (praise, comment, follow) and checks the
     * count, the list, the clearing of the count, and the history.
     */
    @Test
    public void praiseAndCommentOfAnotherUserShowInMessages() {
        // the author posts through the feed's send screen
        loginNewUser("13700000002", "小红");
        MainActivity author = Robolectric.buildActivity(MainActivity.class).setup().get();
        author.findViewById(R.id.vgHome).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class,
                () -> author.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) send.findViewById(R.id.comment_content)).setText("第一周瘦了两斤");
        send.findViewById(R.id.social_send).performClick();
        // Once the post is in the author's feed, the server has stored it and the other user can
        // see it.
        waitFor(() -> findText(author.findViewById(R.id.vp_dynamic), "第一周瘦了两斤") != null);

        // another user praises and comments on it in the feed
        loginNewUser("13700000003", "小刚");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.vgHome).performClick();
        idle();
        // rbDaynamicAll switches the feed to everyone's posts, where the other author's post
        // appears.
        other.findViewById(R.id.rbDaynamicAll).performClick();
        View feed = other.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, "第一周瘦了两斤") != null);
        // row climbs from the matched text to the feed row, whose praise, comment and avatar views
        // are then clicked.
        View row = row(findText(feed, "第一周瘦了两斤"));
        row.findViewById(R.id.dynamic_praise).performClick();
        // The comment button opens an input on the main screen itself; its text is sent with
        // btn_send.
        row.findViewById(R.id.dynamic_comment).performClick();
        ((EditText) other.findViewById(R.id.et_sendmessage)).setText("加油！");
        other.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // and follows her from her page, which her avatar opens
        UserHomePage1Activity her = open(UserHomePage1Activity.class,
                () -> row.findViewById(R.id.daynamic_user_head_img).performClick());
        // The name sits in the page header, outside the list, so it is searched from the root view
        // of llFans.
        waitFor(() -> "小红".equals(text(her.findViewById(R.id.llFans).getRootView(), R.id.tvName)));
        her.findViewById(R.id.ivMenuMore).performClick();
        // The page's more menu is a PopupWindow; the shadow application returns the latest one the
        // app showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_attention).performClick();
        waitFor(() -> "成功关注".equals(ShadowToast.getTextOfLatestToast()));

        // the author, back in the app, sees new messages on the mine tab and in the message center
        login("13700000002", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        idle();
        View remind = main.findViewById(R.id.iv_Message_remind);
        waitFor(() -> remind.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, remind.getVisibility());
        MessageActivity center = open(MessageActivity.class, () -> main.findViewById(R.id.iv_Message).performClick());
        TextView count = (TextView) center.findViewById(R.id.tvGroupMsgCount);
        // Three unread messages: one praise, one comment and one follow by 小刚.
        waitFor(() -> "3".equals(count.getText().toString()));
        assertEquals("3", count.getText().toString());

        TrendMessageActivity messages = open(TrendMessageActivity.class,
                () -> center.findViewById(R.id.groupMessageLayout).performClick());
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ptTopic)).getRefreshableView();
        // The praise row is the last one waited for; the comment and follow rows are read after
        // it.
        waitFor(() -> rowWith(list, "赞了你") != null);
        View comment = rowWith(list, "加油！");
        assertEquals("小刚", text(comment, R.id.tvNickname));
        assertEquals("评论", text(comment, R.id.tvTypename));
        // tvTrendNickname shows the post author's name followed by a colon, as the head of the
        // quoted post.
        assertEquals("小红:", text(comment, R.id.tvTrendNickname));
        assertEquals("小刚", text(rowWith(list, "赞了你"), R.id.tvNickname));
        View follow = rowWith(list, "关注了你");
        assertEquals("小刚", text(follow, R.id.tvNickname));
        // Follow messages carry a tvAttention view that the other message types do not show.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.tvAttention).getVisibility());

        // opening them cleared the count, here and on the server
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, remind.getVisibility());
        // A new message center asks the server again, so the count still being GONE shows that the
        // server cleared it too.
        MessageActivity later = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView none = (TextView) later.findViewById(R.id.tvGroupMsgCount);
        settle();
        assertEquals(View.GONE, none.getVisibility());

        // the comment's message opens the post, with its text (its row found again: the history button
        // above the list shows now, leaving the list less room)
        View shown = rowWith(list, "加油！");
        TrendsDetail3Activity post = open(TrendsDetail3Activity.class,
                () -> list.performItemClick(shown, list.getPositionForView(shown), 0));
        // The detail screen shows the commented post with its text in tvContent.
        waitFor(() -> findText(post.getWindow().getDecorView(), "第一周瘦了两斤") != null);
        assertEquals(R.id.tvContent, findText(post.getWindow().getDecorView(), "第一周瘦了两斤").getId());

        // the history lists who praised the post, and the comments on it
        ActivityTweetNewInfoList history = open(ActivityTweetNewInfoList.class,
                () -> messages.findViewById(R.id.ivHistoryMsg).performClick());
        ActivityLikeme likes = open(ActivityLikeme.class, () -> history.findViewById(R.id.rll_msg_likeme).performClick());
        View likeRows = likes.findViewById(R.id.lv_likeme_container);
        waitFor(() -> findText(likeRows, "小刚") != null);
        // Each praise row also shows the text of the post that was praised.
        assertEquals("第一周瘦了两斤", text(row(findText(likeRows, "小刚")), R.id.tv_likeme_item_trends_content));
        MessageNoticeTrends comments = open(MessageNoticeTrends.class,
                () -> history.findViewById(R.id.rll_msg_comment).performClick());
        waitFor(() -> findText(comments.getWindow().getDecorView(), "加油！") != null);
        assertNotNull("comment not in the history", findText(comments.getWindow().getDecorView(), "加油！"));
    }

    @Test
    public void answerToMyTopicOpensFromCircleMessages() {
        loginNewUser("13700000004", "小美");
        // topicTab clears the recorded started activities, so the intent taken next is the one
        // that the publish button starts.
        topicTab().findViewById(R.id.publishTopicBtn).performClick();
        // The create screen is built from the captured intent, so it gets the same extras that the
        // tab passed to it.
        CreateTopicActivity create = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("怎么坚持早起");
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText("总是起不来");
        create.findViewById(R.id.ivPublish).performClick();
        // The create screen finishes once the topic is published, which is what this wait relies
        // on.
        waitFor(create::isFinishing);

        // another user answers it
        loginNewUser("13700000005", "小亮");
        ListView topics = ((PullToRefreshListView) topicTab().findViewById(R.id.ptTopicAll)).getRefreshableView();
        waitFor(() -> rowWith(topics, "怎么坚持早起") != null);
        View topic = rowWith(topics, "怎么坚持早起");
        TopicAskDetailActivity detail = open(TopicAskDetailActivity.class,
                () -> topics.performItemClick(topic, topics.getPositionForView(topic), 0));
        // The detail screen has loaded once the author's name shows in R.id.name.
        waitFor(() -> "小美".equals(text(detail.getWindow().getDecorView(), R.id.name)));
        PublishTopicActivity answer = open(PublishTopicActivity.class,
                () -> detail.findViewById(R.id.bottomCommentLayout).performClick());
        ((EditText) answer.findViewById(R.id.sendtrends_sendbody_edittext)).setText("早点睡");
        answer.findViewById(R.id.sendtrends_send_button).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // the author's circle messages list the answer, which opens her topic
        login("13700000004", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        idle();
        MessageActivity center = open(MessageActivity.class, () -> main.findViewById(R.id.iv_Message).performClick());
        // The answer is listed among the circle messages, not the feed messages; rlCircle opens
        // that list.
        MessageListActivity circle = open(MessageListActivity.class, () -> center.findViewById(R.id.rlCircle).performClick());
        ListView list = (ListView) circle.findViewById(R.id.allList);
        waitFor(() -> rowWith(list, "小亮") != null);
        View message = rowWith(list, "小亮");
        TopicAskDetailActivity opened = open(TopicAskDetailActivity.class,
                () -> list.performItemClick(message, list.getPositionForView(message), 0));
        waitFor(() -> findText(opened.getWindow().getDecorView(), "怎么坚持早起") != null);
        // The opened topic shows its author, 小美, so the message led to her topic and not to some
        // other one.
        assertEquals("小美", text(opened.getWindow().getDecorView(), R.id.name));
    }

    /**
     * A reply that names a commenter shows in his messages as 评论中@了我; answering from that row must
     * add a comment to the original post.
     */
    @Test
    public void mentionInAReplyIsAnsweredOnItsPost() {
        // 小红 posts, 小刚 comments, and 小红 replies to his comment
        loginNewUser("13700000006", "小红");
        MainActivity author = Robolectric.buildActivity(MainActivity.class).setup().get();
        author.findViewById(R.id.vgHome).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class,
                () -> author.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) send.findViewById(R.id.comment_content)).setText("今天跑了五公里");
        send.findViewById(R.id.social_send).performClick();
        waitFor(() -> findText(author.findViewById(R.id.vp_dynamic), "今天跑了五公里") != null);

        loginNewUser("13700000007", "小刚");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.vgHome).performClick();
        idle();
        other.findViewById(R.id.rbDaynamicAll).performClick();
        View feed = other.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, "今天跑了五公里") != null);
        row(findText(feed, "今天跑了五公里")).findViewById(R.id.dynamic_comment).performClick();
        ((EditText) other.findViewById(R.id.et_sendmessage)).setText("真厉害");
        other.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));

        login("13700000006", "secret1");
        TrendsDetail3Activity post = openPost("今天跑了五公里");
        ListView comments = ((PullToRefreshListView) post.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> rowWith(comments, "真厉害") != null);
        View his = rowWith(comments, "真厉害");
        // The comment icon on a comment row opens the send screen as a reply to that comment.
        SendTrendActivity reply = open(SendTrendActivity.class,
                () -> his.findViewById(R.id.trends_comment_item_comment_img).performClick());
        ((EditText) reply.findViewById(R.id.comment_content)).setText("一起加油");
        reply.findViewById(R.id.social_send).performClick();
        // The send screen finishes once the reply is sent.
        waitFor(reply::isFinishing);

        // 小刚 answers from the reply's message: the comment goes to her post
        login("13700000007", "secret1");
        TrendMessageActivity messages = trendMessages(Robolectric.buildActivity(MainActivity.class).setup().get());
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> rowWith(list, "评论中@了我") != null);
        // The toast is reset so the next wait can only pass on a toast produced by this send.
        ShadowToast.reset();
        // The row's tvCommentBtn opens an input inside the message screen; its text is sent with
        // social_send.
        rowWith(list, "评论中@了我").findViewById(R.id.tvCommentBtn).performClick();
        ((EditText) messages.findViewById(R.id.comment_content)).setText("明天继续");
        messages.findViewById(R.id.social_send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A new detail of the post is opened so its comments are loaded from the server again,
        // where the answer must now be.
        ListView again = ((PullToRefreshListView) openPost("今天跑了五公里").findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> rowWith(again, "明天继续") != null);
        assertNotNull("comment not on the post", rowWith(again, "明天继续"));
    }

    @Test
    public void firstLetterKeepsItsTimeWhenTheNextIsSent() {
        loginNewUser("13700000008", "阿花");
        MainActivity author = Robolectric.buildActivity(MainActivity.class).setup().get();
        author.findViewById(R.id.vgHome).performClick();
        idle();
        SendTrendActivity send = open(SendTrendActivity.class,
                () -> author.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) send.findViewById(R.id.comment_content)).setText("今天吃了沙拉");
        send.findViewById(R.id.social_send).performClick();
        waitFor(() -> findText(author.findViewById(R.id.vp_dynamic), "今天吃了沙拉") != null);

        // another user opens her page from the feed and writes her two letters
        loginNewUser("13700000009", "阿草");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.vgHome).performClick();
        idle();
        other.findViewById(R.id.rbDaynamicAll).performClick();
        View feed = other.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, "今天吃了沙拉") != null);
        View row = row(findText(feed, "今天吃了沙拉"));
        UserHomePage1Activity her = open(UserHomePage1Activity.class,
                () -> row.findViewById(R.id.daynamic_user_head_img).performClick());
        waitFor(() -> "阿花".equals(text(her.findViewById(R.id.llFans).getRootView(), R.id.tvName)));
        her.findViewById(R.id.ivMenuMore).performClick();
        // The letter screen opens from the popup_letter item of the more menu on her page.
        ActivityTweetSession letters = open(ActivityTweetSession.class,
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.popup_letter).performClick());
        settle();
        EditText input = (EditText) letters.findViewById(R.id.tweet_session_edittext);
        for (String letter : new String[] {"你好", "周末一起去爬山吗"}) {
            // The toast is reset for each letter, so the second wait needs a new 发送成功 toast and
            // cannot pass on the first one.
            ShadowToast.reset();
            input.setText(letter);
            letters.findViewById(R.id.tweet_session_tweet_send_btn).performClick();
            waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        idle();
        ListView list = (ListView) letters.findViewById(R.id.tweet_session_listview_container);
        View first = rowWith(list, "你好");
        assertNotNull("first letter not shown", first);
        // The first letter shows its time.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tweet_title_time_text).getVisibility());
        // the second follows within five minutes: no time of its own
        assertEquals(View.GONE, rowWith(list, "周末一起去爬山吗").findViewById(R.id.tweet_title_time_text).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The post's detail, opened from the feed of a fresh main screen. */
    private static TrendsDetail3Activity openPost(String content) {
        // A new main screen is built each time, so the feed is loaded again and shows what the
        // server holds now.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        main.findViewById(R.id.rbDaynamicAll).performClick();
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, content) != null);
        View row = row(findText(feed, content));
        // The cast assumes that the row returned by row() is a direct child of the feed's
        // ListView.
        ListView list = (ListView) row.getParent();
        // The item id is taken from the list at the row's position, so the click listener gets the
        // same id that a real tap would pass.
        return open(TrendsDetail3Activity.class,
                () -> list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row))));
    }


    /** The main screen on the topic tab. */
    private static MainActivity topicTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The topic list is on the tab behind vgMessage.
        main.findViewById(R.id.vgMessage).performClick();
        idle();
        // Clearing here drops the activities started while building the main screen, so the next
        // getNextStartedActivity returns only what a later tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Two accelerometer readings far apart, as a shake gives them; returns the dialog it shows. */
    private static Dialog shakePhone(SensorManager sensors) {
        // The dialog shown before is kept, so the assertion below can tell a new dialog from an
        // old one.
        Dialog before = ShadowDialog.getLatestDialog();
        Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The first reading is at rest, with about 9.8 on z only.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0f, 0f, 9.8f}).build());
        // Between the readings, idle and sleep run twice, so the second reading arrives some time
        // after the first instead of in the same instant.
        for (int i = 0; i < 2; i++) {
            idle();
            sleep();
        }
        // The second reading differs by 60 on x and by -60 on y from the first, with z unchanged;
        // this is the large change that stands for a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {60f, -60f, 9.8f}).build());
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must be new and showing; otherwise the shake was not taken and the caller
        // would go on reading an old dialog.
        assertTrue("no dialog after the shake", d != null && d != before && d.isShowing());
        return d;
    }

}
