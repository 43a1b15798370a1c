/*
 * Robolectric tests of following, reporting and collecting that drive the app's activities against
 * an ApiServer started on port 80 before each test. Most tests log in one user to post or publish
 * a topic, then log in a second user who acts on it from a user page, a detail screen or a popup
 * menu. They wait on texts, toasts and visibilities, then assert on counts and lists on the mine
 * tab. The helpers at the end open the feed, post, publish a topic, open an author page or a
 * detail, drag a list up, and read an item of the popup menu. One test stops the usual server and
 * serves the app list from a JDK HttpServer on the same port.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.dynamic.PersonDynamicActivity;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.ActivityFriendshipRecommend;
import com.soltelor.app.ui.ActivityTweetNewInfoList;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.MessageFans_Attention;
import com.soltelor.app.ui.SystemNofiyDetails;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.CollectListActivity;
import com.soltelor.app.ui3.CollectTrendListActivity;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;
import com.soltelor.app.ui3.TrendMessageActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.ui3.UserHomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

/**
 * Following users and collecting posts against the server stand-in: follow the author of a post
 * from the page its avatar opens, see the fan on that page and the follow on the mine tab, and
 * stop following from one's own list; one's own page offers no follow, and following while logged
 * out opens the login screen; the same from a topic author's page. Collect a post from its detail
 * and see it under the mine tab's collection, then give it back; collect a topic and see it in the
 * collection's topic tab, and one's own topics under the mine tab. The system notices list what
 * the server holds (nothing). Report a user from the menu of their page.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Started before and stopped after each test, so every test has its own server on port 80.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a newly created temporary directory for the server's files.
        server = ApiServer.start(80, Files.createTempDirectory("social").toFile());
        // sNotice is static on the application class, so it is emptied to keep an earlier test's
        // entries out of this one.
        soltelorApplication.sNotice.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void followFromUserPageShowsInCountsAndLists() {
        loginNewUser("13600000001", "小红");
        // The first user only posts; feed() gives a new main screen on everyone's posts, so the
        // post helper can find the row there.
        post(feed(), "第一周瘦了两斤");
        loginNewUser("13600000002", "小刚");
        MainActivity main = feed();

        // the avatar of the post opens its author's page, which follows her from its menu
        UserHomePage1Activity page = openAuthorPage(main, "第一周瘦了两斤");
        View head = page.findViewById(R.id.llFans).getRootView();
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.ptAllTrend)).getRefreshableView();
        // Both the header name and the post row must be loaded before the test goes on, because
        // they arrive from the server separately.
        waitFor(() -> "小红".equals(text(head, R.id.tvName)) && rowWith(posts, "第一周瘦了两斤") != null);
        assertEquals("小红", text(head, R.id.tvName));
        assertNotNull("post not on the page", rowWith(posts, "第一周瘦了两斤"));
        page.findViewById(R.id.ivMenuMore).performClick();
        // Before the follow, the menu item reads 关注; after it, the same item reads 取消关注.
        TextView follow = menuItem(R.id.popup_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "成功关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功关注", ShadowToast.getTextOfLatestToast());
        // The menu is opened again to read the item after the follow; the earlier PopupWindow is
        // not reused.
        page.findViewById(R.id.ivMenuMore).performClick();
        assertEquals("取消关注", menuItem(R.id.popup_attention).getText().toString());

        // opened again, her page counts one fan, and her fans list shows him
        UserHomePage1Activity again = openAuthorPage(main, "第一周瘦了两斤");
        waitFor(() -> "1".equals(text(again.findViewById(R.id.llFans).getRootView(), R.id.tvFans)));
        assertEquals("1", text(again.findViewById(R.id.llFans).getRootView(), R.id.tvFans));
        MessageFans_Attention fans = open(MessageFans_Attention.class,
                () -> again.findViewById(R.id.llFans).performClick());
        ListView fanRows = (ListView) fans.findViewById(R.id.message_myfans_listview_container);
        waitFor(() -> findText(fanRows, "小刚") != null);
        // Exactly one row, because 小刚 is her only fan.
        assertEquals(1, fanRows.getAdapter().getCount());

        // his mine tab counts the follow; his list of follows stops following her
        main.findViewById(R.id.vgMine).performClick();
        idle();
        // His mine tab counts one follow and no fans, since only he followed someone.
        waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_attentionNum)));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_attentionNum));
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.tv_fansNum));
        MessageFans_Attention follows = open(MessageFans_Attention.class,
                () -> main.findViewById(R.id.ll_attentionNum).performClick());
        ListView rows = (ListView) follows.findViewById(R.id.message_myfans_listview_container);
        waitFor(() -> findText(rows, "小红") != null);
        // The attention field on his follow row stops the follow; the list then drops to zero
        // rows.
        row(findText(rows, "小红")).findViewById(R.id.message_item_attention_field).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getCount());
        // Her fans list is opened from the page opened earlier and now shows the empty view
        // instead of rows.
        MessageFans_Attention none = open(MessageFans_Attention.class,
                () -> again.findViewById(R.id.llFans).performClick());
        waitFor(() -> none.findViewById(R.id.rll_nothing_trends).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rll_nothing_trends).getVisibility());
    }

    @Test
    public void followFromTopicAuthorPage() {
        loginNewUser("13600000009", "大伟");
        MainActivity author = feed();
        post(author, "周末爬山两小时");
        publishTopic("怎么控制晚饭", "大家晚饭吃多少");

        // another user opens the topic, then its author's page from the author's head
        loginNewUser("13600000010", "小林");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMessage).performClick();
        idle();
        ListView topics = ((PullToRefreshListView) main.findViewById(R.id.ptTopicAll)).getRefreshableView();
        waitFor(() -> rowWith(topics, "怎么控制晚饭") != null);
        View topic = rowWith(topics, "怎么控制晚饭");
        TopicAskDetailActivity detail = open(TopicAskDetailActivity.class,
                () -> topics.performItemClick(topic, topics.getPositionForView(topic), 0));
        // The topic detail has loaded once the author's name shows; only then is the head clicked.
        waitFor(() -> "大伟".equals(text(detail.getWindow().getDecorView(), R.id.name)));
        UserHomePageActivity page = open(UserHomePageActivity.class, () -> detail.findViewById(R.id.head).performClick());
        View head = page.findViewById(R.id.llFans).getRootView();
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.ptAllTrend)).getRefreshableView();
        waitFor(() -> "大伟".equals(text(head, R.id.tvName)) && rowWith(posts, "周末爬山两小时") != null);
        assertNotNull("post not on the page", rowWith(posts, "周末爬山两小时"));

        page.findViewById(R.id.ivMenuMore).performClick();
        menuItem(R.id.popup_attention).performClick();
        waitFor(() -> "成功关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功关注", ShadowToast.getTextOfLatestToast());
        // The page is opened again from the same detail so that the fan count is read from the
        // server after the follow.
        UserHomePageActivity again = open(UserHomePageActivity.class, () -> detail.findViewById(R.id.head).performClick());
        waitFor(() -> "1".equals(text(again.findViewById(R.id.llFans).getRootView(), R.id.tvFans)));
        assertEquals("1", text(again.findViewById(R.id.llFans).getRootView(), R.id.tvFans));
    }

    @Test
    public void ownPostDeletedFromTopicAuthorPageLeavesThatPage() {
        loginNewUser("13600000015", "阿芳");
        post(feed(), "中午只吃半碗饭");
        post(feed(), "晚上跑步三公里");
        publishTopic("跑步要注意什么", "膝盖有点疼");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMessage).performClick();
        idle();
        ListView topics = ((PullToRefreshListView) main.findViewById(R.id.ptTopicAll)).getRefreshableView();
        waitFor(() -> rowWith(topics, "跑步要注意什么") != null);
        View topic = rowWith(topics, "跑步要注意什么");
        TopicAskDetailActivity detail = open(TopicAskDetailActivity.class,
                () -> topics.performItemClick(topic, topics.getPositionForView(topic), 0));
        waitFor(() -> "阿芳".equals(text(detail.getWindow().getDecorView(), R.id.name)));
        UserHomePageActivity page = open(UserHomePageActivity.class, () -> detail.findViewById(R.id.head).performClick());
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.ptAllTrend)).getRefreshableView();
        waitFor(() -> rowWith(posts, "晚上跑步三公里") != null);

        // her own post deleted from its detail goes from her page; the other stays
        TrendsDetail3Activity trend = openDetail(rowWith(posts, "晚上跑步三公里"));
        // The delete button is waited for because it becomes visible only once the detail has
        // loaded; the author is looking at her own post.
        waitFor(() -> trend.findViewById(R.id.llDelete).getVisibility() == View.VISIBLE);
        trend.findViewById(R.id.llDelete).performClick();
        waitFor(trend::isFinishing);
        assertTrue(trend.isFinishing());
        // The page's list is still open and must lose the deleted row on its own, while the other
        // post stays.
        waitFor(() -> findText(posts, "晚上跑步三公里") == null);
        assertNull(findText(posts, "晚上跑步三公里"));
        assertNotNull(rowWith(posts, "中午只吃半碗饭"));
    }

    @Test
    public void reportUserFromPageMenu() {
        loginNewUser("13600000013", "阿美");
        post(feed(), "晚饭喝粥");
        loginNewUser("13600000014", "阿亮");
        UserHomePage1Activity page = openAuthorPage(feed(), "晚饭喝粥");
        waitFor(() -> "阿美".equals(text(page.findViewById(R.id.llFans).getRootView(), R.id.tvName)));
        page.findViewById(R.id.ivMenuMore).performClick();
        // The same menu also offers 私信; the item is checked before the report is sent.
        assertEquals("私信", menuItem(R.id.popup_letter).getText().toString());
        TextView report = menuItem(R.id.popup_report);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownPostsOnMineTabAndOwnPageOffersNoFollow() {
        loginNewUser("13600000003", "小美");
        MainActivity main = feed();
        post(main, "早餐一个鸡蛋");

        main.findViewById(R.id.vgMine).performClick();
        idle();
        waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.tv_dynamicNum)));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_dynamicNum));
        PersonDynamicActivity mine = open(PersonDynamicActivity.class,
                () -> main.findViewById(R.id.ll_dynamicNum).performClick());
        waitFor(() -> findText(mine.findViewById(R.id.pt_dynamic), "早餐一个鸡蛋") != null);
        assertNotNull(findText(mine.findViewById(R.id.pt_dynamic), "早餐一个鸡蛋"));

        // her own page: no menu to follow herself
        main.findViewById(R.id.vgHome).performClick();
        idle();
        UserHomePage1Activity page = openAuthorPage(main, "早餐一个鸡蛋");
        waitFor(() -> "小美".equals(text(page.findViewById(R.id.llFans).getRootView(), R.id.tvName)));
        // ivMenuMore is GONE, so there is no way to follow oneself from one's own page.
        assertEquals(View.GONE, page.findViewById(R.id.ivMenuMore).getVisibility());
    }

    @Test
    public void nicknamePickedWithAtOnOwnPostsPageIsInsertedOnce() {
        loginNewUser("13600000013", "小美");
        MainActivity main = feed();
        main.findViewById(R.id.vgMine).performClick();
        idle();
        PersonDynamicActivity mine = open(PersonDynamicActivity.class,
                () -> main.findViewById(R.id.ll_dynamicNum).performClick());
        // the @ button opens the picker, which sends back the picked nickname
        open(AtSelectActivity.class, () -> mine.findViewById(R.id.social_at).performClick());
        // The action string and the dataList extra are what the posts page expects from the
        // picker.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED").putExtra("dataList", new String[] {"阿强"}));
        idle();
        // The exact text shows the picked nickname is inserted once, as @ plus the name and a
        // trailing space, not twice.
        assertEquals("@阿强 ", ((EditText) mine.findViewById(R.id.comment_content)).getText().toString());
    }

    @Test
    public void followWhileLoggedOutOpensLogin() {
        loginNewUser("13600000004", "阿强");
        post(feed(), "晚饭七分饱");
        loginNewUser("13600000005", "阿珍");
        MainActivity main = feed();
        UserHomePage1Activity page = openAuthorPage(main, "晚饭七分饱");
        waitFor(() -> "阿强".equals(text(page.findViewById(R.id.llFans).getRootView(), R.id.tvName)));

        // A blank UserBase replaces the logged-in user, which the test treats as being logged out.
        soltelorApplication.getInstance().updateUser(new UserBase());
        page.findViewById(R.id.ivMenuMore).performClick();
        // Cleared so that the next started activity is the one that the menu item starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menuItem(R.id.popup_attention).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLoginSelect.class.getName(), next.getComponent().getClassName());
        settle();
        // After settling, no toast appeared: the tap only opened the login screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectPostThenSeeItInCollection() {
        loginNewUser("13600000006", "小丽");
        MainActivity main = feed();
        View row = post(main, "午饭一碗杂粮粥");

        // The detail is opened from the row returned by post, whose parent is the feed's list.
        TrendsDetail3Activity detail = openDetail(row);
        waitFor(() -> findText(detail.getWindow().getDecorView(), "午饭一碗杂粮粥") != null);
        detail.findViewById(R.id.llCollect).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // After collecting, the collect button's text changes to 取消; giving the post back later
        // changes it to 收藏.
        assertEquals("取消", text(detail.getWindow().getDecorView(), R.id.ivCollect));

        main.findViewById(R.id.vgMine).performClick();
        idle();
        CollectTrendListActivity collection = open(CollectTrendListActivity.class,
                () -> main.findViewById(R.id.rlMyCollect).performClick());
        View trends = collection.findViewById(R.id.ptTrend);
        waitFor(() -> findText(trends, "午饭一碗杂粮粥") != null);
        assertNotNull("post not in the collection", findText(trends, "午饭一碗杂粮粥"));

        // given back from the detail, it leaves the collection
        detail.findViewById(R.id.llCollect).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", text(detail.getWindow().getDecorView(), R.id.ivCollect));
        CollectTrendListActivity emptied = open(CollectTrendListActivity.class,
                () -> main.findViewById(R.id.rlMyCollect).performClick());
        // A new collection screen shows the empty text 暂无收藏 once the server holds no collected
        // post.
        waitFor(() -> findText(emptied.getWindow().getDecorView(), "暂无收藏") != null);
        assertNull(findText(emptied.findViewById(R.id.ptTrend), "午饭一碗杂粮粥"));
    }

    @Test
    public void collectTopicThenSeeItInCollection() {
        // the author's topic is listed under her mine tab's topics
        loginNewUser("13600000011", "小雪");
        publishTopic("喝水能减肥吗", "每天八杯水有用吗");
        MainActivity mine = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine.findViewById(R.id.vgMine).performClick();
        idle();
        // rlMyTopic on the mine tab opens CollectListActivity with her own topics.
        CollectListActivity own = open(CollectListActivity.class, () -> mine.findViewById(R.id.rlMyTopic).performClick());
        View ownList = own.findViewById(R.id.allList);
        waitFor(() -> findText(ownList, "喝水能减肥吗") != null);
        assertNotNull("topic not under her topics", findText(ownList, "喝水能减肥吗"));

        // another user collects it from its detail and finds it in the collection's topic tab
        loginNewUser("13600000012", "小雨");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMessage).performClick();
        idle();
        ListView topics = ((PullToRefreshListView) main.findViewById(R.id.ptTopicAll)).getRefreshableView();
        waitFor(() -> rowWith(topics, "喝水能减肥吗") != null);
        View topic = rowWith(topics, "喝水能减肥吗");
        TopicAskDetailActivity detail = open(TopicAskDetailActivity.class,
                () -> topics.performItemClick(topic, topics.getPositionForView(topic), 0));
        waitFor(() -> "小雪".equals(text(detail.getWindow().getDecorView(), R.id.name)));
        detail.findViewById(R.id.collect).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.vgMine).performClick();
        idle();
        CollectTrendListActivity collection = open(CollectTrendListActivity.class,
                () -> main.findViewById(R.id.rlMyCollect).performClick());
        // The collection opens on posts; rbTopic switches it to the topic list ptTopic.
        collection.findViewById(R.id.rbTopic).performClick();
        View list = collection.findViewById(R.id.ptTopic);
        waitFor(() -> findText(list, "喝水能减肥吗") != null);
        assertNotNull("topic not in the collection", findText(list, "喝水能减肥吗"));
    }

    @Test
    public void topicFavoritesErrorEndsTheRefresh() {
        // logged out, the server answers the favorites with an error message
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectListActivity.class)
                .putExtra("TYPE", CollectListActivity.TYPE_FAVORITE);
        CollectListActivity favorites = Robolectric.buildActivity(CollectListActivity.class, intent).setup().get();
        waitFor(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // No 正在刷新... text remains, so the pull-to-refresh header did not stay in its refreshing
        // state after the error.
        assertNull("still refreshing", findText(favorites.getWindow().getDecorView(), "正在刷新..."));
    }

    @Test
    public void collectWhileLoggedOutOpensLogin() {
        loginNewUser("13600000007", "小芳");
        View row = post(feed(), "今天走了一万步");
        TrendsDetail3Activity detail = openDetail(row);
        waitFor(() -> findText(detail.getWindow().getDecorView(), "今天走了一万步") != null);

        // A blank UserBase stands for logged out, as in the follow test; the collect tap must open
        // the login screen instead.
        soltelorApplication.getInstance().updateUser(new UserBase());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.llCollect).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLoginSelect.class.getName(), next.getComponent().getClassName());
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedAppsPullUpLoadsThePageTheServerFlags() throws Exception {
        // the stand-in serves no app list: a plain server in its place gives two apps, then a last one
        server.stop();
        // The handler runs on the HttpServer's own thread while the test reads the list, hence a
        // thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer apps = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        apps.createContext("/3.0/soft/list.do", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            // A query that starts with maxid=0& is the first page: ids 9 and 8 with next 1. Any
            // other query gets id 7 with next 0.
            byte[] body = (ex.getRequestURI().getQuery().startsWith("maxid=0&")
                    ? "{\"next\":1,\"list\":[{\"id\":9,\"sname\":\"计步器\"},{\"id\":8,\"sname\":\"饮食日记\"}]}"
                    : "{\"next\":0,\"list\":[{\"id\":7,\"sname\":\"睡眠助手\"}]}").getBytes("UTF-8");
            // The body length is sent in the headers before the body is written, and close ends
            // the exchange.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        apps.start();
        try {
            ActivityFriendshipRecommend screen = Robolectric.buildActivity(ActivityFriendshipRecommend.class).setup().get();
            View list = screen.findViewById(R.id.activity_friendship_app_listview_container);
            // 饮食日记 is the last app of the first page, so once it shows the whole first page is in
            // the list.
            waitFor(() -> findText(list, "饮食日记") != null);
            pullUp(screen.findViewById(R.id.activity_friendship_app_pull_refresh_list));
            waitFor(() -> findText(list, "睡眠助手") != null);
            assertNotNull(findText(list, "睡眠助手"));
            // The second request carries maxid=8, the id of the last app on the first page, with
            // num 20.
            assertEquals("maxid=8&num=20", asked.get(1));

            // the server flagged no further page: a pull asks for none
            pullUp(screen.findViewById(R.id.activity_friendship_app_pull_refresh_list));
            settle();
            // The next pull shows 没有更多了, and the server still counts two requests because the app
            // asked for no third page.
            assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
            assertEquals(2, asked.size());
        } finally {
            // Stopped in finally so that port 80 is freed even when an assertion fails.
            apps.stop(0);
        }
    }

    @Test
    public void systemNoticesListWhatTheServerHolds() {
        loginNewUser("13600000008", "小张");
        TrendMessageActivity messages = trendMessages(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActivityTweetNewInfoList history = open(ActivityTweetNewInfoList.class,
                () -> messages.findViewById(R.id.ivHistoryMsg).performClick());
        SystemNofiyDetails notices = open(SystemNofiyDetails.class,
                () -> history.findViewById(R.id.system_msg).performClick());
        View nothing = notices.findViewById(R.id.rll_nothing_trends);
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nothing.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen on the feed tab, showing everyone's posts. */
    private static MainActivity feed() {
        // idle runs after each tab click, so the tab's work is done before the next click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgHome).performClick();
        idle();
        main.findViewById(R.id.rbDaynamicAll).performClick();
        idle();
        return main;
    }

    /** Posts text through the feed's send screen; returns its row once the feed shows it. */
    private static View post(MainActivity main, String content) {
        // The send screen is opened from the feed tab's publish button.
        SendTrendActivity send = open(SendTrendActivity.class,
                () -> main.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) send.findViewById(R.id.comment_content)).setText(content);
        send.findViewById(R.id.social_send).performClick();
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, content) != null);
        assertNotNull("post not in the feed", findText(feed, content));
        // The toast left by posting is reset so it cannot satisfy a later toast wait.
        ShadowToast.reset();
        return row(findText(feed, content));
    }

    /** Publishes a topic through the topic tab's create screen. */
    private static void publishTopic(String title, String content) {
        // Topics are created from the tab behind vgMessage; the create screen finishes once the
        // topic is published.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMessage).performClick();
        idle();
        CreateTopicActivity create = open(CreateTopicActivity.class,
                () -> main.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) create.findViewById(R.id.etTitle)).setText(title);
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText(content);
        create.findViewById(R.id.ivPublish).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
    }

    /**
     * Waits until the post shows in the main screen's feed, then opens its author's page from the
     * avatar in that row; returns the page.
     */
    private static UserHomePage1Activity openAuthorPage(MainActivity main, String content) {
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, content) != null);
        View row = row(findText(feed, content));
        return open(UserHomePage1Activity.class, () -> row.findViewById(R.id.daynamic_user_head_img).performClick());
    }

    /**
     * Opens the detail of a post from its row, taking the position and item id from the list that
     * holds the row; the row must be a direct child of a ListView.
     */
    private static TrendsDetail3Activity openDetail(View row) {
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        return open(TrendsDetail3Activity.class,
                () -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }

    /** Drags the list up from its end far enough to release the footer, as a finger does. */
    private static void pullUp(View pull) {
        // All events share one down time, so the view reads them as a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // The drag starts 10 pixels above the bottom edge, at the horizontal middle.
        float y = pull.getHeight() - 10f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each 60 pixels higher than the last, so the finger rises 600
        // pixels in all.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The finger lifts at y minus 600 after 300 ms, releasing the pull so the list asks for
        // its next page.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
        idle();
    }

    /** An item of the popup menu showing now. */
    private static TextView menuItem(int id) {
        // The shadow application returns the latest PopupWindow the app showed; it must still be
        // showing for its items to count.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no menu", menu != null && menu.isShowing());
        return (TextView) menu.getContentView().findViewById(id);
    }

}
