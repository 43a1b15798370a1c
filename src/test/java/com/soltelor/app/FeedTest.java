/*
 * Drives the app's feed screens in Robolectric against a local HTTP API server on port 80, started
 * fresh for each test with its own temporary directory, with a new user logged in and the main
 * screen on its feed tab. Most tests create their data through the UI: post() goes through
 * openSendScreen, fills in and sends the send screen, and returns the feed row that comment(),
 * openDetail() and the praise buttons then act on. Robolectric only records started activities, so
 * each helper clears the queued intents, clicks, takes the next started intent and builds that
 * activity from it. Toasts are reset after each post and comment, so a later wait on the same
 * toast text cannot match an old one. Two tests send broadcasts with the app's own action names
 * from outside the screens under test, and check that these neither post a news comment nor delete
 * a post.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.checkin.CheckInNewActivity;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.activity.dynamic.DynamicTagListActivity;
import com.soltelor.app.control.activity.dynamic.PersonDynamicActivity;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.news.NewsModel;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.punchcard.PunchCardDynamic;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.ActivityNewsCommentList;
import com.soltelor.app.ui.MainTrendsActivity;
import com.soltelor.app.ui.PersonalArchiveActivity;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.AddTask1Activity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

/**
 * The feed (second tab) against the server stand-in: post through the send screen and see the post
 * in the list, comment on it and see the comment in its detail, praise it and see the count; an
 * empty post or comment is refused, a praise while logged out opens the login screen. Post under a
 * hashtag and see it in the tag's list; reply to a comment; delete one's comment and post, report a post.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Started in setUp and stopped in stopServer; the news test stops it early to free port 80 for
     * its own server.
     */
    private ApiServer server;
    /**
     * The main screen built in setUp on its feed tab; post(), comment() and the feed lookups all
     * read views from it, so tests that build another MainActivity still post through this one.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Port 80 and a new temporary directory for each test, so each test starts from its own
        // storage directory.
        server = ApiServer.start(80, Files.createTempDirectory("feed").toFile());
        // The nickname given here is the one the rows and comments are later asserted to show.
        loginNewUser("13912345678", "瘦身达人");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the tab whose vp_dynamic pager holds the feed that post() searches.
        main.findViewById(R.id.vgHome).performClick();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postShowsInFeedWithText() {
        View row = post("今天跑了五公里");
        assertEquals("瘦身达人", text(row, R.id.dynamic_user_nickname));
        // With no praise and no comment yet, both counters show their labels rather than 0.
        assertEquals("赞", text(row, R.id.dynamic_praise));
        assertEquals("评论", text(row, R.id.dynamic_comment));
        // A text-only post keeps its photo grid hidden; the album test checks the opposite.
        assertEquals(View.GONE, row.findViewById(R.id.dynamic_photo_layout).getVisibility());
    }

    @Test
    public void postWithPictureFromAlbumShowsPicture() throws Exception {
        // the gallery holds one picture
        File picture = new File(Files.createTempDirectory("album").toFile(), "salad.png");
        // The embedded bytes are written to disk as the gallery's only picture file.
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYjQMwDC0JAMzyjEFqCdtxAAAAAElFTkSuQmCC"));
        // A one-column cursor holding the file's path in DATA, returned for every query whatever
        // the URI, projection or selection.
        MatrixCursor gallery = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        gallery.addRow(new Object[] {picture.getPath()});
        // Registered under the media authority, so MediaStore queries from the album screen are
        // answered by this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return gallery;
            }

            // The remaining members are required by ContentProvider and do nothing; the test only
            // reads from it.
            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        SendTrendActivity send = openSendScreen();
        send.findViewById(R.id.bt_upfile_pic).performClick();
        idle();
        // The picture button opens a source dialog; its album button leads to a list dialog of the
        // gallery rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAlbum).performClick();
        idle();
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        // Checks row 0, the only picture, then confirms the choice with the positive button.
        album.getListView().performItemClick(null, 0, 0);
        album.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // One chosen picture gives the send screen's grid one item.
        assertEquals(1, ((GridView) send.findViewById(R.id.main_gridView)).getAdapter().getCount());

        // Posting through the same send screen carries the picture into the feed row's photo grid.
        View row = post(send, "晚饭的沙拉");
        GridView photos = (GridView) row.findViewById(R.id.dynamic_photo_layout);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(1, photos.getAdapter().getCount());
    }

    @Test
    public void emptyPostIsRefused() {
        SendTrendActivity send = openSendScreen();
        ((EditText) send.findViewById(R.id.comment_content)).setText("   ");
        // Whitespace-only content counts as empty: the toast shows, the screen stays open and the
        // send button stays enabled for another try.
        send.findViewById(R.id.social_send).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(send.findViewById(R.id.social_send).isEnabled());
    }

    @Test
    public void commentShowsInDetail() {
        View row = post("晚饭只吃了沙拉");
        // Tapping the row's comment counter opens main's input bar rather than a new screen.
        row.findViewById(R.id.dynamic_comment).performClick();
        View input = main.findViewById(R.id.vgInput);
        assertEquals(View.VISIBLE, input.getVisibility());
        ((EditText) main.findViewById(R.id.et_sendmessage)).setText("加油！");
        main.findViewById(R.id.btn_send).performClick();
        // The feed confirms with a toast ending in an exclamation mark; the own-posts page uses
        // one without it.
        waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, input.getVisibility());
        // After one comment the counter's label turns into the count.
        assertEquals("1", text(row, R.id.dynamic_comment));
        // the comment leaves the post unpraised: a praise counts one
        row.findViewById(R.id.dynamic_praise).performClick();
        assertEquals("1", text(row, R.id.dynamic_praise));

        TrendsDetail3Activity detail = openDetail(row);
        // The pull-to-refresh wrapper holds the real ListView; its header and footer rows are left
        // out of the counts below.
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.ptTopic)).getRefreshableView();
        waitFor(() -> comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        // Selecting the first data row brings the comments into view, so their row views exist for
        // findText.
        comments.setSelection(comments.getHeaderViewsCount());
        waitFor(() -> findText(comments, "加油！") != null);
        View comment = findText(comments, "加油！");
        assertNotNull(comment);
        assertEquals("瘦身达人", text(row(comment), R.id.trends_comment_items_nickname));
        // The detail's tab label carries the comment count of 1.
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tabhost_item_textview));
    }

    @Test
    public void newsCommentIsPostedFromItsDialogAndNotFromAnotherAppsBroadcast() throws Exception {
        // the stand-in serves no news: a plain server in its place takes the news comments
        server.stop();
        // A thread-safe list, because the handler runs on the server's thread while the test
        // thread reads the list.
        List<String> posted = new CopyOnWriteArrayList<>();
        // Binds the port the API server held; a backlog of 0 lets the system pick the queue
        // length.
        HttpServer news = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        news.createContext("/3.0/broad/addReply.do", ex -> {
            // The form body is URL-decoded whole, so the check below can match content=写得真好 as
            // plain text.
            posted.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            // The response length of 2 matches the two bytes of {} written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        news.start();
        try {
            NewsModel.NewsItemModel item = new NewsModel.NewsItemModel();
            // Only the id is set; the comment screen is opened for news item 7.
            item.id = 7;
            ActivityNewsCommentList screen = open(ActivityNewsCommentList.class,
                    () -> ActivityNewsCommentList.lauchSelf(main, item));
            // The comment bar opens a dialog whose send button posts the comment.
            screen.findViewById(R.id.rrl_comment_news).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_news_comment_content)).setText("写得真好");
            dialog.findViewById(R.id.btn_send_comment_news).performClick();
            View list = screen.findViewById(R.id.lv_news_comment_list);
            waitFor(() -> findText(list, "写得真好") != null);
            assertNotNull(findText(list, "写得真好"));

            // A broadcast with the comment action and a content extra, sent from the application
            // rather than from the dialog, must be neither posted nor listed.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS").putExtra("content", "外来的话"));
            settle();
            // Exactly one request reached the server, the dialog's.
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).contains("content=写得真好"));
            assertNull(findText(list, "外来的话"));
        } finally {
            // Stopped in finally, so port 80 is released even when an assertion fails.
            news.stop(0);
        }
    }

    @Test
    public void punchCardItemOpensItsPostAndComments() {
        View row = post("打卡第一天");
        comment(row, "坚持住");
        // The row's parent is the feed ListView; the item at the row's position is the DynamicItem
        // that carries the server id.
        ListView feed = (ListView) row.getParent();
        PunchCardDynamic.PunchCardDynamicItem item = new PunchCardDynamic.PunchCardDynamicItem();
        item.setId(((DynamicBean.DynamicItem) feed.getItemAtPosition(feed.getPositionForView(row))).getId());
        // A punch-card item holding only that id must open the same post's detail with both its
        // text and its comment.
        TrendsDetail3Activity detail = open(TrendsDetail3Activity.class, () -> TrendsDetail3Activity.LaunchDetails(main, item));
        assertNotNull(findText(comments(detail, "坚持住"), "坚持住"));
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> findText(screen, "打卡第一天") != null);
        assertNotNull(findText(screen, "打卡第一天"));
    }

    @Test
    public void punchCardFeedScrolledToItsEndShowsTheNextPageBelowTheFirst() {
        // 21 posts against a page of 20 (the count awaited below) leave exactly one post for the
        // second page.
        for (int i = 1; i <= 21; i++) {
            post("打卡第" + i + "天");
        }
        // A fresh MainActivity opens on its default tab, where the add-task button is.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AddTask1Activity add = open(AddTask1Activity.class, () -> home.findViewById(R.id.add_task).performClick());
        ListView catalogue = ((PullToRefreshListView) add.findViewById(R.id.ptAddTask)).getRefreshableView();
        waitFor(() -> rowWith(catalogue, "早起打卡") != null);
        // Adding the task turns its button label to 移除; only then is the row clicked to open its
        // check-in screen.
        rowWith(catalogue, "早起打卡").findViewById(R.id.btn_add_task).performClick();
        waitFor(() -> "移除".equals(text(rowWith(catalogue, "早起打卡"), R.id.btn_add_task)));
        View task = rowWith(catalogue, "早起打卡");
        CheckInNewActivity checkin = open(CheckInNewActivity.class,
                () -> catalogue.performItemClick(task, catalogue.getPositionForView(task), 0));
        // The first pager page holds the punch-card feed list.
        ListView feed = ((PullToRefreshListView) ((ViewGroup) checkin.findViewById(R.id.vPager)).getChildAt(0)
                .findViewById(R.id.pt_one)).getRefreshableView();
        waitFor(() -> rows(feed) == 20);
        assertEquals(20, rows(feed));

        // the first page ends at the second post; the last one comes below it
        scrollToEnd(feed);
        waitFor(() -> rows(feed) == 21);
        assertEquals(21, rows(feed));
        assertNotNull(rowWith(feed, "打卡第1天"));
        assertNotNull(rowWith(feed, "打卡第21天"));
    }

    @Test
    public void commentOnOwnPostsPageLeavesThePostUnpraised() {
        post("晚上散步一小时");
        // ownPostsPage returns only once this post shows on the page.
        PersonDynamicActivity mine = ownPostsPage("晚上散步一小时");
        ListView posts = ((PullToRefreshListView) mine.findViewById(R.id.pt_dynamic)).getRefreshableView();
        rowWith(posts, "晚上散步一小时").findViewById(R.id.dynamic_comment).performClick();
        ((EditText) mine.findViewById(R.id.comment_content)).setText("继续加油");
        mine.findViewById(R.id.ivSendComment).performClick();
        // This page confirms with a toast that has no exclamation mark, unlike the feed's.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        View row = rowWith(posts, "晚上散步一小时");
        assertEquals("1", text(row, R.id.dynamic_comment));
        // Commenting must leave the praise counter at its label.
        assertEquals("赞", text(row, R.id.dynamic_praise));
        // a praise now counts one, as on a post never praised
        row.findViewById(R.id.dynamic_praise).performClick();
        assertEquals("1", text(row, R.id.dynamic_praise));
    }

    @Test
    public void postDeletedAfterPagingDownOwnPostsKeepsTheNewestOnTop() {
        // Twelve posts against a page of ten (awaited below) put two posts on the second page.
        for (int i = 1; i <= 12; i++) {
            post("第" + i + "条记录");
        }
        PersonDynamicActivity mine = ownPostsPage("第12条记录");
        ListView posts = ((PullToRefreshListView) mine.findViewById(R.id.pt_dynamic)).getRefreshableView();
        waitFor(() -> rows(posts) == 10);
        // Dragging to the end loads the second page: 10 + 2 = 12 rows.
        scrollToEnd(posts);
        waitFor(() -> rows(posts) == 12);
        assertEquals(12, rows(posts));

        // the oldest post, deleted from its detail, leaves the page; the newest stay
        View oldest = rowWith(posts, "第1条记录");
        TrendsDetail3Activity detail = open(TrendsDetail3Activity.class,
                () -> posts.performItemClick(oldest, posts.getPositionForView(oldest), 0));
        // The delete button shows only after the detail has loaded the post as the user's own.
        waitFor(() -> detail.findViewById(R.id.llDelete).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.llDelete).performClick();
        waitFor(detail::isFinishing);
        waitFor(() -> rowWith(posts, "第1条记录") == null);
        settle();
        assertNull(rowWith(posts, "第1条记录"));
        assertNotNull(rowWith(posts, "第12条记录"));
        // 11 posts remain but 10 rows show, so the list again holds one page of ten, and that page
        // includes the newest post.
        assertEquals(10, rows(posts));
    }

    @Test
    public void shareChoosesPlatform() {
        View screen = openDetail(post("一起来瘦身")).getWindow().getDecorView();
        waitFor(() -> findText(screen, "一起来瘦身") != null);
        screen.findViewById(R.id.llShare).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Position 3 of the chooser is the WeChat entry; the share is checked through the ShareSDK
        // log lines it writes.
        assertEquals("Wechat", chooser.getListView().getItemAtPosition(3));
        chooser.getListView().performItemClick(null, 3, 0);
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.startsWith("Wechat share:"));
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("text=一起来瘦身"));
    }

    @Test
    public void emptyCommentIsRefused() {
        View row = post("早上称重");
        row.findViewById(R.id.dynamic_comment).performClick();
        // Sending with the input left empty is refused; the input bar stays up and the counter
        // keeps its label.
        main.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vgInput).getVisibility());
        assertEquals("评论", text(row, R.id.dynamic_comment));
    }

    @Test
    public void praiseShowsCount() {
        View row = post("坚持一个月了");
        row.findViewById(R.id.dynamic_praise).performClick();
        // The count changes on the click itself; settle follows so the praise request reaches the
        // server before the detail reads it.
        assertEquals("1", text(row, R.id.dynamic_praise));
        settle();

        // the detail shows the count the server keeps; praising there again takes it back
        TrendsDetail3Activity detail = openDetail(row);
        View screen = detail.getWindow().getDecorView();
        // Waits for both the post text and the server's count, since the detail may render before
        // its data loads.
        waitFor(() -> findText(screen, "坚持一个月了") != null && "1".equals(text(screen, R.id.dynamic_praise)));
        assertEquals("1", text(screen, R.id.dynamic_praise));
        screen.findViewById(R.id.dynamic_praise).performClick();
        // A second praise by the same user withdraws it, and the counter goes back to its label.
        assertEquals("赞", text(screen, R.id.dynamic_praise));
        settle();
        // Reopening the detail reads the count from the server again, so the withdrawal must have
        // been stored.
        View again = openDetail(row).getWindow().getDecorView();
        waitFor(() -> findText(again, "坚持一个月了") != null);
        assertEquals("赞", text(again, R.id.dynamic_praise));
    }

    @Test
    public void praiseWhileLoggedOutOpensLogin() {
        View row = post("午饭七分饱");
        // An empty UserBase replaces the logged-in user, so the app treats the session as logged
        // out.
        soltelorApplication.getInstance().updateUser(new UserBase());
        // Intents queued while posting are cleared, so the next one is the praise click's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.dynamic_praise).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLoginSelect.class.getName(), next.getComponent().getClassName());
        // The refused praise leaves the counter untouched.
        assertEquals("赞", text(row, R.id.dynamic_praise));
    }

    @Test
    public void postUnderHashtagShowsInItsList() {
        post("今天跑了五公里");
        // a fresh feed opens on the hot list, whose header names the recommended tags
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        fresh.findViewById(R.id.vgHome).performClick();
        waitFor(() -> findText(fresh.getWindow().getDecorView(), "瘦身日记") != null);
        // The first recommended-tag slot holds 瘦身日记.
        assertEquals(R.id.tv_dynamic_type_1, findText(fresh.getWindow().getDecorView(), "瘦身日记").getId());
        DynamicTagListActivity tags = open(DynamicTagListActivity.class,
                () -> fresh.findViewById(R.id.tv_dynamic_type_more).performClick());
        View grid = tags.findViewById(R.id.gv_dynamicTag);
        waitFor(() -> findText(grid, "运动打卡") != null);
        DynamicTagDetailActivity tag = open(DynamicTagDetailActivity.class, () -> findText(grid, "运动打卡").performClick());
        assertEquals("运动打卡", text(tag.getWindow().getDecorView(), R.id.tv_title));

        // posted from the tag's page, the post shows in its newest list led by the tag
        SendTrendActivity send = open(SendTrendActivity.class, () -> tag.findViewById(R.id.fa_publish_dynamic).performClick());
        ((EditText) send.findViewById(R.id.comment_content)).setText("跳绳一千下");
        send.findViewById(R.id.social_send).performClick();
        View pages = tag.findViewById(R.id.vPager);
        // The tag's name leads the post text, so the row shows 运动打卡 joined to what was typed.
        waitFor(() -> findText(pages, "运动打卡跳绳一千下") != null);
        assertNotNull("post not in the tag's list", findText(pages, "运动打卡跳绳一千下"));
    }

    @Test
    public void replyToCommentNamesItsAuthor() {
        View row = post("午饭吃了沙拉");
        comment(row, "看起来不错");
        ListView comments = comments(openDetail(row), "看起来不错");
        View comment = row(findText(comments, "看起来不错"));
        // The comment's reply icon opens the send screen for a reply to that comment.
        SendTrendActivity reply = open(SendTrendActivity.class,
                () -> comment.findViewById(R.id.trends_comment_item_comment_img).performClick());
        ((EditText) reply.findViewById(R.id.comment_content)).setText("谢谢鼓励");
        reply.findViewById(R.id.social_send).performClick();
        waitFor(reply::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> findText(comments, "谢谢鼓励") != null);
        View answer = row(findText(comments, "谢谢鼓励"));
        // The reply row names the replied comment's author, the logged-in user, with exactly this
        // spacing.
        assertEquals(" 回复  @瘦身达人", text(answer, R.id.trends_comment_items_reply_who));
    }

    @Test
    public void ownCommentAndPostAreDeletedAndPostReported() {
        post("早上称重");
        View row = post("明天开始节食");
        // Two comments, so the deletion of one can be checked against the other, which still
        // shows.
        comment(row, "第一条");
        comment(row, "第二条");
        TrendsDetail3Activity detail = openDetail(row);
        ListView comments = comments(detail, "第二条");
        // a comment is deleted from its long-press menu
        assertTrue(rowWith(comments, "第二条").performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", String.valueOf(menu.getListView().getItemAtPosition(0)));
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(findText(comments, "第二条"));
        assertNotNull(findText(comments, "第一条"));

        // Reporting leaves the detail open, so its delete button can still be used afterwards.
        detail.findViewById(R.id.llReport).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> detail.findViewById(R.id.llDelete).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.llDelete).performClick();
        waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        // The deleted post must leave main's feed once the detail finishes.
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, "明天开始节食") == null);
        assertNull(findText(feed, "明天开始节食"));
    }

    @Test
    public void ownPostDeletedFromPersonalPageAndNotByAnotherAppsBroadcast() {
        post("早上称重");
        post("明天开始节食");
        // the old screens read the uid their login keeps; the old trends tab deletes the posts its delete broadcast names
        InitAppManager.getInstance(main).getSolteLorSysConfig().setUid(String.valueOf(soltelorApplication.getInstance().getUid()));
        // The activity itself is not kept; building it is all that is needed.
        Robolectric.buildActivity(MainTrendsActivity.class).setup();
        open(UserHomePageActivity.class, () -> UserHomePageActivity.lauchSelf(main, soltelorApplication.getInstance().getUid(), "me"));
        ListView mine = myPosts("明天开始节食");
        // Names the other post, 早上称重, by its id; that post must still show at the end, so this
        // broadcast is not acted on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soltelor.app.aishou_ACTION_DELETE_TRENDS")
                .putExtra("id", ((TrendsModel) mine.getAdapter().getItem(indexOf(mine, "早上称重"))).mId));
        // The row's delete button asks for confirmation in a dialog, whose button does the delete.
        rowWith(mine, "明天开始节食").findViewById(R.id.trends_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del_trends).performClick();
        settle();
        // The personal page is opened again, so the list is read as the server now returns it.
        ListView after = myPosts("早上称重");
        assertNull(findText(after, "明天开始节食"));
        assertNotNull(findText(after, "早上称重"));
    }

    // ---------------------------------------------------------------- helpers

    /** The mine tab's count of posts opens the page of one's own posts, once it shows that one. */
    private PersonDynamicActivity ownPostsPage(String content) {
        // Switches main to the mine tab, where the post-count view sits.
        main.findViewById(R.id.vgMine).performClick();
        idle();
        PersonDynamicActivity mine = open(PersonDynamicActivity.class,
                () -> main.findViewById(R.id.ll_dynamicNum).performClick());
        ListView posts = ((PullToRefreshListView) mine.findViewById(R.id.pt_dynamic)).getRefreshableView();
        waitFor(() -> rowWith(posts, content) != null);
        return mine;
    }

    /** The posts a list shows, without its header and footer rows. */
    private static int rows(ListView list) {
        // For example, 22 items with one header and one footer give 20 posts.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list up, a finger's stroke at a time, until its last row shows, and lets go there. */
    private static void scrollToEnd(ListView list) {
        // Each stroke starts at three quarters of the height and ends at a quarter: on an
        // 800-pixel list, from 600 to 200, a 400-pixel drag.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        // Repeats until the last adapter position, footer included, is visible; the loop has no
        // cap of its own.
        do {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y / 3, 0));
            // The long pause before lifting at the same point leaves no velocity, so the list
            // stops where the drag ends instead of flinging on.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y / 3, 0));
            idle();
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** Comments on the post from its row in the feed. */
    private void comment(View row, String content) {
        row.findViewById(R.id.dynamic_comment).performClick();
        ((EditText) main.findViewById(R.id.et_sendmessage)).setText(content);
        main.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Reset, so the next comment's wait does not match this identical toast text.
        ShadowToast.reset();
    }

    /** The detail's comment list, once it shows that comment. */
    private static ListView comments(TrendsDetail3Activity detail, String content) {
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.ptTopic)).getRefreshableView();
        // First waits for any data row and scrolls to it, so comment rows are laid out before the
        // text search.
        waitFor(() -> comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        comments.setSelection(comments.getHeaderViewsCount());
        waitFor(() -> findText(comments, content) != null);
        return comments;
    }

    /** The logged-in user's posts on the personal page, once it shows that one. */
    private ListView myPosts(String content) {
        // Opened for the logged-in user's uid, so the list shows that user's own posts.
        PersonalArchiveActivity page = open(PersonalArchiveActivity.class,
                () -> PersonalArchiveActivity.LaunchSelf(main, String.valueOf(soltelorApplication.getInstance().getUid())));
        ListView posts = (ListView) page.findViewById(R.id.lv_friends_room_listview);
        waitFor(() -> rowWith(posts, content) != null);
        return posts;
    }

    private static int indexOf(ListView list, String content) {
        int i = 0;
        // Scans the adapter's items from 0 by their content field, with no bound check; it relies
        // on the content being present.
        while (!content.equals(((TrendsModel) list.getAdapter().getItem(i)).mContent)) {
            i++;
        }
        return i;
    }

    /** The send screen as the feed's publish button opens it. */
    private SendTrendActivity openSendScreen() {
        // Cleared so the intent taken next is the one the publish click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.publishTopicBtn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendTrendActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SendTrendActivity.class, next).setup().get();
    }

    /** Posts text through the send screen; returns its row once the feed shows it. */
    private View post(String content) {
        return post(openSendScreen(), content);
    }

    private View post(SendTrendActivity send, String content) {
        ((EditText) send.findViewById(R.id.comment_content)).setText(content);
        send.findViewById(R.id.social_send).performClick();
        // The send screen finishes on the click itself, before the server has answered.
        assertTrue(send.isFinishing());
        View feed = main.findViewById(R.id.vp_dynamic);
        waitFor(() -> findText(feed, content) != null);
        // The toast is read only after the post shows in the feed.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        View text = findText(feed, content);
        assertNotNull("post not in the feed", text);
        // The match must be the row's content text, not another view with the same words.
        assertEquals(R.id.dynamic_content, text.getId());
        // Cleared so later waits on toasts start from no toast at all.
        ShadowToast.reset();
        return row(text);
    }

    /** Taps the row as a user would; returns the detail screen it opens. */
    private TrendsDetail3Activity openDetail(View row) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Goes through the list's item click with the row's real position and id, so the feed's
        // own click listener starts the detail.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrendsDetail3Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TrendsDetail3Activity.class, next).setup().get();
    }

    /** The text of the view with that id under root (of the first TextView in it, for the praise and comment layouts). */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Descends through the last child at each level until it reaches a TextView, because the
        // praise and comment ids name layouts that wrap their label.
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
        }
        return ((TextView) v).getText().toString();
    }

}
