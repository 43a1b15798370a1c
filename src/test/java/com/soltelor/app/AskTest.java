/*
 * Drives the question screens of the app under Robolectric against a local ApiServer, which setUp
 * starts with a fresh upload directory before each test and stopServer stops after it. setUp also
 * logs in a new user, opens the main screen's tool tab and follows the circle entry, keeping the
 * resulting CircleActivity in circles; the helpers that launch circle screens start from it.
 * Before their action, the helpers clear the application's queue of started activities, so the
 * next(...) call that follows returns the screen that action opened. Tests chain these helpers: a
 * question is posted, found by its text in a list, opened and answered, then checked again on a
 * freshly opened screen, so the values shown are the ones the server returns.
 */
package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.AnswerDetailActivity;
import com.soltelor.app.ui3.AskCircleActivity;
import com.soltelor.app.ui3.AskCircleDetailNewActivity;
import com.soltelor.app.ui3.AskTopicDetailActivity;
import com.soltelor.app.ui3.CircleActivity;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.PublishTopicActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import stubserver.ApiServer;

/**
 * The question circle against the server stand-in: ask a question through its screen and see it in the
 * circle's list, answer it and see the answer in its detail; a too short title is refused; an error answer to the
 * circle's lists ends their refresh, the page a footer loads after a pull-down is the second, and a footer pulled
 * at the end closes again. In the question-and-answer circle (3): answer a question, praise the answer and comment
 * on it, with a picture; an empty comment is refused; share a question to one's posts; a question's two answers show
 * inside a phone's window.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /**
     * Started in setUp and stopped in stopServer; errorAnswerEndsEveryTabsRefresh stops it early
     * so another server can take its port.
     */
    private ApiServer server;
    /**
     * Storage directory handed to the server; commentOnAnswerSendsItsPicture reads the files it
     * received from its upload subdirectory.
     */
    private File uploads;
    /**
     * The circle list screen reached in setUp; askInCircle, openAskCircle and ask launch or send
     * from it as their context.
     */
    private CircleActivity circles;

    @Before
    public void setUp() throws Exception {
        // A new temporary directory for each test keeps earlier uploads out of the exact file
        // count that commentOnAnswerSendsItsPicture checks.
        uploads = Files.createTempDirectory("ask").toFile();
        // Port 80 is the one the replacement server in errorAnswerEndsEveryTabsRefresh binds after
        // stopping this one.
        server = ApiServer.start(80, uploads);
        // The nickname given here is what the tests later expect in R.id.name as the asker of
        // their questions.
        loginNewUser("13612345678", "提问达人");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tool tab is opened first, and idle() lets it settle, before rlCircle on the same
        // main screen is clicked.
        main.findViewById(R.id.vgTool).performClick();
        idle();
        // Drops whatever the tab switch started, so next(CircleActivity.class) below sees only
        // what the rlCircle click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.rlCircle).performClick();
        circles = next(CircleActivity.class);
    }

    @After
    public void stopServer() {
        // Frees port 80, so the next test's setUp can start its server there again.
        server.stop();
    }

    @Test
    public void askedQuestionShowsInCircle() {
        AskCircleActivity ask = openAskCircle();
        PublishTopicActivity publish = openAskScreen(ask);
        // The title bar shows that the publish screen, which also serves replies, opened in its
        // asking form.
        assertEquals("我要提问", text(publish.getWindow().getDecorView(), R.id.sendtrends_title_textview));
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_title)).setText("晚饭不吃能瘦吗？");
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_edittext)).setText("坚持了一周，有点头晕");
        publish.findViewById(R.id.sendtrends_send_button).performClick();
        // The screen is already finishing right after the click; the success toast comes later,
        // which is why the wait follows.
        assertTrue(publish.isFinishing());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // a fresh circle lists the question the server keeps, by its asker
        View row = question(openAskCircle(), "晚饭不吃能瘦吗？");
        assertNotNull("question not in the circle", row);
        // R.id.name on the row holds the nickname the user logged in with in setUp.
        assertEquals("提问达人", text(row, R.id.name));
    }

    @Test
    public void shortTitleIsRefused() {
        PublishTopicActivity publish = openAskScreen(openAskCircle());
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_title)).setText("能瘦吗");
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_edittext)).setText("标题只有三个字");
        // The title has three characters; the refusal needs no server round trip here, only
        // idle(), before the toast is read.
        publish.findViewById(R.id.sendtrends_send_button).performClick();
        idle();
        assertEquals("标题太短哦", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the user can lengthen the title and send again.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void errorAnswerEndsEveryTabsRefresh() throws Exception {
        // a plain server in the stand-in's place answers the circle's lists with an error
        server.stop();
        // Binds the same port the ApiServer used, which works only because that server was stopped
        // just above; paths without a context get the HttpServer's default not-found answer.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        busy.createContext("/3.0/topic/topicList.do", ex -> {
            // Status 200 with an error code in the JSON body, so the app sees an application-level
            // failure whose desc text is the toast asserted below.
            byte[] body = "{\"errcode\":500,\"desc\":\"服务器繁忙\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        try {
            AskCircleActivity ask = openAskCircle();
            assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
            ViewPager pager = (ViewPager) ask.findViewById(R.id.pager);
            // Four tabs, the same ones tagged new, reward, hot and answer in the paging test; each
            // is selected without animation and, after idle(), must not show the refreshing label.
            for (int tab = 0; tab < 4; tab++) {
                pager.setCurrentItem(tab, false);
                idle();
                assertNull("tab " + tab + " still refreshing", findText(pager, "正在刷新..."));
            }
        } finally {
            // Stopped with no delay inside finally, so the port is released even when an assertion
            // fails.
            busy.stop(0);
        }
    }

    @Test
    public void footerAfterPullDownLoadsTheSecondPageOfEveryTab() {
        // each tab's first page holds 20 of them, its second the oldest
        ask(21);
        ViewPager pager = (ViewPager) openAskCircle().findViewById(R.id.pager);
        String[] tabs = {"new", "reward", "hot", "answer"};
        for (int tab = 0; tab < tabs.length; tab++) {
            pager.setCurrentItem(tab, false);
            idle();
            // Each tab's ListView is found inside the pager by the tag named in tabs.
            ListView list = (ListView) pager.findViewWithTag(tabs[tab]);
            waitFor(() -> list.getCount() == 20);
            // A negative dy drags up at the list's end, which loads the next page: 20 rows become
            // 21.
            pull(list, -400);
            waitFor(() -> list.getCount() == 21);
            assertEquals(tabs[tab], 21, list.getCount());
            // A positive dy pulls down at the top, which refreshes to the first page alone: 21
            // rows drop back to 20.
            pull(list, 400);
            waitFor(() -> list.getCount() == 20);
            assertEquals(tabs[tab], 20, list.getCount());
            // The load after the refresh must ask for page two again, giving 21 once more, rather
            // than a page past it.
            pull(list, -400);
            waitFor(() -> list.getCount() == 21);
            assertEquals(tabs[tab], 21, list.getCount());
            // at the end of the list, a pull says so and closes the footer
            ShadowToast.reset();
            pull(list, -400);
            assertEquals(tabs[tab], "没有更多了", ShadowToast.getTextOfLatestToast());
            // The footer's loading label sits in the PullToRefreshView around the list, so the
            // search starts at the list's parent.
            assertNull(tabs[tab], findText((View) list.getParent(), "正在加载..."));
        }
    }

    @Test
    public void answerShowsInQuestionDetail() {
        PublishTopicActivity publish = openAskScreen(openAskCircle());
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_title)).setText("平台期怎么突破？");
        ((EditText) publish.findViewById(R.id.sendtrends_sendbody_edittext)).setText("体重两周没动了");
        publish.findViewById(R.id.sendtrends_send_button).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        View row = question(openAskCircle(), "平台期怎么突破？");
        assertNotNull("question not in the circle", row);

        // click() fires the list's item click for this row and returns the TopicAskDetailActivity
        // it started.
        TopicAskDetailActivity detail = (TopicAskDetailActivity) click(row, TopicAskDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        // The asker's name appearing shows that the detail has loaded from the server.
        waitFor(() -> "提问达人".equals(text(screen, R.id.name)));
        // No answers yet, so the bottom answer count reads 0.
        assertEquals("0", text(screen, R.id.bottomComment));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The bottom comment area opens the same publish screen used for asking; only its body is
        // filled for a reply.
        detail.findViewById(R.id.bottomCommentLayout).performClick();
        PublishTopicActivity reply = next(PublishTopicActivity.class);
        ((EditText) reply.findViewById(R.id.sendtrends_sendbody_edittext)).setText("换换运动方式");
        reply.findViewById(R.id.sendtrends_send_button).performClick();
        assertTrue(reply.isFinishing());
        ListView floors = (ListView) detail.findViewById(R.id.floorLv);
        // Both the list and the separate counter view are waited on, because each shows the new
        // answer on its own.
        waitFor(() -> floors.getCount() > floors.getHeaderViewsCount() && "1".equals(text(screen, R.id.bottomComment)));
        // Scrolls to the first row past the headers, so that the answer's view exists when its
        // text is searched.
        floors.setSelection(floors.getHeaderViewsCount());
        waitFor(() -> findText(floors, "换换运动方式") != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertNotNull("answer not in the detail", findText(floors, "换换运动方式"));
        assertEquals("1", text(screen, R.id.bottomComment));
    }

    @Test
    public void answerIsPraisedAndCommented() {
        // the question-and-answer circle, as a question's circle link opens it
        View row = askInCircle("怎么控制食欲？", "一到晚上就想吃东西");
        // The first row showing the question's body is the question's own head row, which carries
        // its answer button.
        AskTopicDetailActivity question = (AskTopicDetailActivity) click(row, AskTopicDetailActivity.class);
        View answers = question.findViewById(R.id.ptCommentAll);
        waitFor(() -> findText(answers, "一到晚上就想吃东西") != null);
        View head = row(findText(answers, "一到晚上就想吃东西"));
        assertEquals("提问达人", text(head, R.id.name));

        // answer it
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        head.findViewById(R.id.btAnswer).performClick();
        CreateTopicActivity answer = next(CreateTopicActivity.class);
        ((EditText) answer.findViewById(R.id.et_sendmessage)).setText("晚饭吃够蛋白质");
        answer.findViewById(R.id.ivPublish).performClick();
        // Waits for the answer screen to finish; the success toast is expected to be shown by
        // then.
        waitFor(answer::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        View answerRow = answerRow(answers, "晚饭吃够蛋白质");
        // An answer with no praise shows the word 赞 instead of a count of 0.
        assertEquals("赞", text(answerRow, R.id.praise));

        // praise the answer: its count comes from the server
        answerRow.findViewById(R.id.vgPraise).performClick();
        // The row is fetched again on each check, because a view taken before the server's count
        // arrives may no longer show the list's data.
        waitFor(() -> "1".equals(text(answerRow(answers, "晚饭吃够蛋白质"), R.id.praise)));
        answerRow = answerRow(answers, "晚饭吃够蛋白质");
        assertEquals("1", text(answerRow, R.id.praise));

        // its own page shows the praise; a comment is added there and counted on the answer
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        answerRow.performClick();
        AnswerDetailActivity page = next(AnswerDetailActivity.class);
        View pageView = page.getWindow().getDecorView();
        waitFor(() -> "1".equals(text(pageView, R.id.tvPraise)));
        assertEquals("1", text(pageView, R.id.tvPraise));
        // Sending with an empty input is refused with a toast before anything is posted.
        page.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_sendmessage)).setText("同意，鸡蛋很管饱");
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        View comments = page.findViewById(R.id.ptCommentAll);
        waitFor(() -> findText(comments, "同意，鸡蛋很管饱") != null);
        assertNotNull("comment not shown", findText(comments, "同意，鸡蛋很管饱"));

        // a fresh page of the question counts the comment on the answer, and keeps the praise
        AskTopicDetailActivity again = (AskTopicDetailActivity) click(row, AskTopicDetailActivity.class);
        View againAnswers = again.findViewById(R.id.ptCommentAll);
        View kept = answerRow(againAnswers, "晚饭吃够蛋白质");
        assertNotNull("answer not kept", kept);
        // The comment count 1 comes from the comment sent on the answer's page; the praise 1 from
        // the earlier praise.
        assertEquals("1", text(kept, R.id.commentNum));
        assertEquals("1", text(kept, R.id.praise));
    }

    @Test
    public void answerIsPraisedOnItsPage() {
        View row = askInCircle("喝水能减肥吗？", "每天喝八杯水");
        View answers = click(row, AskTopicDetailActivity.class).findViewById(R.id.ptCommentAll);
        answer(answers, "每天喝八杯水", "饭前先喝一杯");

        // the answer's own page praises it: its count and icon change, and the question's row counts it too
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        answerRow(answers, "饭前先喝一杯").performClick();
        AnswerDetailActivity page = next(AnswerDetailActivity.class);
        TextView praise = (TextView) page.findViewById(R.id.tvPraise);
        // On its own page a fresh answer shows 0, while its row in the question list shows 赞.
        assertEquals("0", praise.getText().toString());
        praise.performClick();
        waitFor(() -> "1".equals(praise.getText().toString()));
        assertEquals("1", praise.getText().toString());
        // The first compound drawable, the left one, must be created from the checked praise icon
        // after the click.
        assertEquals(R.drawable.sl_praise_chk, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        // The question page reopened from the same circle row shows the praise given on the
        // answer's page.
        View again = click(row, AskTopicDetailActivity.class).findViewById(R.id.ptCommentAll);
        assertEquals("1", text(answerRow(again, "饭前先喝一杯"), R.id.praise));
    }

    @Test
    public void commentOnAnswerSendsItsPicture() throws Exception {
        View row = askInCircle("早餐吃什么好？", "想吃饱又不胖");
        View answers = click(row, AskTopicDetailActivity.class).findViewById(R.id.ptCommentAll);
        answer(answers, "想吃饱又不胖", "燕麦配酸奶");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        answerRow(answers, "燕麦配酸奶").performClick();
        AnswerDetailActivity page = next(AnswerDetailActivity.class);

        // a picture picked from the album goes to the server with the comment, and leaves the input after it
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYjQMwDC0JAMzyjEFqCdtxAAAAAElFTkSuQmCC");
        // The image bytes go into a file, so that a file Uri can be handed back as the album's
        // pick.
        File picture = new File(Files.createTempDirectory("album").toFile(), "oats.png");
        Files.write(picture.toPath(), png);
        page.findViewById(R.id.bt_upfile_pic).performClick();
        // The picture button opens a dialog, and its album option starts an activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAlbum).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK with the file's Uri to the page delivers the picture as the album
        // would.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ViewGroup pictures = (ViewGroup) page.findViewById(R.id.ll_showPic);
        // The picked picture adds a child to the picture row, giving two.
        assertEquals(2, pictures.getChildCount());
        ((EditText) page.findViewById(R.id.et_sendmessage)).setText("我也这么吃");
        ShadowToast.reset();
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps received files under uploads/upload; exactly one file holding the same
        // bytes shows the picture went with the comment.
        File[] sent = new File(uploads, "upload").listFiles();
        assertTrue("picture not sent", sent != null && sent.length == 1 && Arrays.equals(png, Files.readAllBytes(sent[0].toPath())));
        // Back to one child after sending, so the sent picture has left the input area.
        assertEquals(1, pictures.getChildCount());
    }

    @Test
    public void answerIsCopiedFromItsPage() {
        View row = askInCircle("吃辣能减肥吗？", "听说辣椒燃脂");
        View answers = click(row, AskTopicDetailActivity.class).findViewById(R.id.ptCommentAll);
        answer(answers, "听说辣椒燃脂", "别吃太多辣");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        answerRow(answers, "别吃太多辣").performClick();
        AnswerDetailActivity page = next(AnswerDetailActivity.class);
        View content = page.findViewById(R.id.ptCommentAll);
        waitFor(() -> findText(content, "别吃太多辣") != null);

        // a long press on the answer offers copy and report; copy puts its text on the clipboard
        assertTrue(findText(content, "别吃太多辣").performLongClick());
        // The copy menu is taken as the latest popup window the application has shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no copy menu", menu != null && menu.isShowing() && menu.getContentView().findViewById(R.id.tvCopy) != null);
        menu.getContentView().findViewById(R.id.tvCopy).performClick();
        idle();
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // The platform's older android.text ClipboardManager, as imported, is read for the copied
        // text.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText returns a CharSequence, so String.valueOf turns it into a string for the
        // comparison.
        assertEquals("别吃太多辣", String.valueOf(clipboard.getText()));
    }

    @Test
    public void twoAnswersShowOnScreen() {
        View row = askInCircle("晚上饿了怎么办？", "睡前总是很饿");
        View answers = click(row, AskTopicDetailActivity.class).findViewById(R.id.ptCommentAll);
        answer(answers, "睡前总是很饿", "喝一杯温牛奶");
        answer(answers, "睡前总是很饿", "早点睡觉");

        // the question opened again from the circle list: each answer's row is laid out inside the phone's window
        AskTopicDetailActivity question = (AskTopicDetailActivity) click(row, AskTopicDetailActivity.class);
        ListView shown = ((PullToRefreshListView) question.findViewById(R.id.ptCommentAll)).getRefreshableView();
        // Above the headers, three rows are needed: the question's row and its two answers.
        waitFor(() -> shown.getCount() > shown.getHeaderViewsCount() + 2);
        // The decor view's height is the bottom edge that each answer row must fit within.
        int windowHeight = question.getWindow().getDecorView().getHeight();
        for (String content : new String[] {"喝一杯温牛奶", "早点睡觉"}) {
            View answer = rowWith(shown, content);
            assertNotNull(content + " not listed", answer);
            // Selecting the row's position makes the list lay it out; after idle() the row is
            // looked up again, since the earlier view may have been reused.
            shown.setSelection(shown.getPositionForView(answer));
            idle();
            answer = row(findText(shown, content));
            int[] at = new int[2];
            answer.getLocationInWindow(at);
            assertTrue(content + " has no height", answer.getHeight() > 0);
            // Window coordinates: a row whose top is 300 and height 200 passes only if 500 is at
            // most windowHeight and 300 is not negative.
            assertTrue(content + " lies outside the window", at[1] >= 0 && at[1] + answer.getHeight() <= windowHeight);
        }
    }

    @Test
    public void questionIsSharedToOwnPosts() {
        AskTopicDetailActivity question = (AskTopicDetailActivity) click(askInCircle("喝黑咖啡能减肥吗？", "听说能提高代谢"),
                AskTopicDetailActivity.class);
        waitFor(() -> findText(question.findViewById(R.id.ptCommentAll), "听说能提高代谢") != null);

        // its menu's share offers the posts; sharing there opens one's own page, which lists the question
        question.findViewById(R.id.ivMenuMore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tvShare).performClick();
        // Share opens a dialog whose tvGroup option shares to one's own posts.
        Dialog share = ShadowDialog.getLatestDialog();
        // Cleared here, after the menu and dialog, so next() below gets the page that the tvGroup
        // share opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        share.findViewById(R.id.tvGroup).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        UserHomePageActivity page = next(UserHomePageActivity.class);
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.ptAllTrend)).getRefreshableView();
        // The posts list is waited on until a row with the question's title appears.
        waitFor(() -> rowWith(posts, "喝黑咖啡能减肥吗？") != null);
        assertNotNull("shared question not among the posts", rowWith(posts, "喝黑咖啡能减肥吗？"));
    }

    /** Asks a question in the question-and-answer circle, as a question's circle link opens it; its row in the circle's list. */
    private View askInCircle(String title, String body) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Launches circle 3, the question-and-answer circle, from the circle list screen.
        CircleDetailNewActivity.launch(circles, 3);
        AskCircleDetailNewActivity qa = next(AskCircleDetailNewActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The circle's publish button opens the create screen, which has a title and a body field.
        qa.findViewById(R.id.publishTopicBtn).performClick();
        CreateTopicActivity create = next(CreateTopicActivity.class);
        ((EditText) create.findViewById(R.id.etTitle)).setText(title);
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText(body);
        create.findViewById(R.id.ivPublish).performClick();
        // The create screen finishes once publishing is done, so its finishing marks the question
        // as sent.
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        // The new question shows in the circle's ptTopicAll list; its row is what click() later
        // opens.
        View list = qa.findViewById(R.id.ptTopicAll);
        waitFor(() -> findText(list, title) != null);
        return row(findText(list, title));
    }

    /** Answers through the 回答 button of the question's row (the one showing its body) on the question's page. */
    private static void answer(View answers, String body, String content) {
        // The question's row is recognised by its body text, since its answer button sits on that
        // row.
        waitFor(() -> findText(answers, body) != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(findText(answers, body)).findViewById(R.id.btAnswer).performClick();
        CreateTopicActivity answer = next(CreateTopicActivity.class);
        ((EditText) answer.findViewById(R.id.et_sendmessage)).setText(content);
        answer.findViewById(R.id.ivPublish).performClick();
        // Returns once the answer screen finishes, so callers can look for the answer straight
        // away.
        waitFor(answer::isFinishing);
    }

    /** The row of the question's answer list (after its question row) showing that text, once shown, or null. */
    private static View answerRow(View answers, String content) {
        // The answer list is the ListView inside the PullToRefreshListView that the caller passes.
        ListView list = ((PullToRefreshListView) answers).getRefreshableView();
        // The +1 skips the question's own row, so at least one answer row must be present.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1);
        // Scrolling to the last position lays out the rows at the list's end before the text is
        // searched.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> findText(list, content) != null);
        View text = findText(list, content);
        // Null when no view with that text was found, else the row that contains it.
        return text == null ? null : row(text);
    }

    /** Asks that many unanswered questions offering points in the ask circle (2), as its question screen sends them. */
    private void ask(int count) {
        // A one-element array lets the anonymous callback increase a count that the lambda below
        // reads.
        int[] sent = {0};
        for (int i = 1; i <= count; i++) {
            Topic question = new Topic();
            // Circle 2, the ask circle; score 5 offers points, as the reward tab lists them.
            question.cid = 2;
            question.title = "第" + i + "个问题怎么办";
            question.content = "请大家帮帮忙";
            question.score = 5;
            // The empty list sends each question with no pictures.
            ApiClient.sendTopic(circles, question, new ArrayList<String>(), new RequestCallBack<String>() {
                public void onSuccess(ResponseInfo<String> info) {
                    sent[0]++;
                }

                // A failed send is not counted, so sent then stays below count.
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
        waitFor(() -> sent[0] == count);
    }

    /** Drags the list's pull-to-refresh by dy pixels as a finger would: down at its top refreshes, up at its end loads more. */
    private static void pull(ListView list, int dy) {
        // A down pull starts from the first row and an up pull from the last one.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle();
        // For an up pull, scrolling by 10000 pixels pushes the list fully to its end, so the
        // footer can take over; a down pull doesn't scroll.
        list.scrollListBy(dy > 0 ? 0 : 10000);
        idle();
        // Touches go to the PullToRefreshView that wraps the list, since the pull is handled
        // there.
        View view = (PullToRefreshView) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each: with dy -400, y steps by -40 until it is 400 above the centre.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // Lifting at the final position ends the drag, and idle() lets the refresh or load start.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Taps the list row as a user would; returns the screen of that class it opens. */
    private static Activity click(View row, Class<? extends Activity> type) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The row must be a direct child of a ListView, whose position and item id the click
        // needs.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Performing the item click calls the list's item click listener, as a tap on the row
        // would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return next(type);
    }

    /** The ask circle, as a question's circle link opens it (TopicAskDetailActivity, circle 2). */
    private AskCircleActivity openAskCircle() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // launchSelf starts the ask circle from the circle list screen.
        AskCircleActivity.launchSelf(circles);
        AskCircleActivity ask = next(AskCircleActivity.class);
        // settle() runs before the screen is returned, so callers read it after its first loading
        // step.
        settle();
        return ask;
    }

    /** The question screen as the circle's publish button opens it. */
    private PublishTopicActivity openAskScreen(AskCircleActivity ask) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ask.findViewById(R.id.publishTopicBtn).performClick();
        return next(PublishTopicActivity.class);
    }

    /** The row of the circle's new-questions list showing that title, once the server lists it, or null. */
    private static View question(AskCircleActivity ask, String title) {
        // The whole pager is searched, so the title can be found on whichever tab's page shows it.
        ViewGroup pager = (ViewGroup) ask.findViewById(R.id.pager);
        waitFor(() -> findText(pager, title) != null);
        View text = findText(pager, title);
        return text == null ? null : row(text);
    }

}
