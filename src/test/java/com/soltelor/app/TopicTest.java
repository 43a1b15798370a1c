package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.ui3.CircleActivity;
import com.soltelor.app.ui3.CircleDetailActivity;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.FloorDetailActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.PublishTopicActivity;
import com.soltelor.app.ui3.SearchTopicActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import stubserver.ApiServer;

/**
 * The topic tab against the server stand-in: publish a topic through its screen and see it in the
 * list, answer it and see the answer in its detail; an empty title or an empty answer is refused;
 * a praise of a topic is kept; a topic published in a circle shows in 全部 when the circle is opened again.
 * From a topic's circle (its page's circle name): one's own topic is deleted by its long-press menu, another's
 * offers none; 活跃 ranks the circle's posters; 搜索 finds topics by a word. One's own answer is deleted on the
 * topic's page; a comment on an answer shows on the answer's own page, and one that fails to send stays in its
 * input. Switching back to a loaded tab shows no loading.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(80, Files.createTempDirectory("topic").toFile());
        loginNewUser("13712345678", "话题达人");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMessage).performClick();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void publishedTopicShowsInList() {
        View row = publish("一个月瘦了五斤", "每天快走一小时，晚饭七分饱");
        assertEquals("话题达人", text(row, R.id.name));
        assertEquals("评论", text(row, R.id.commentNum));
        assertTrue(((RadioButton) main.findViewById(R.id.rbTopicNew)).isChecked());
        for (String state : new String[] {"加载失败", "正在加载...", "暂无内容"}) {
            assertNull(state + " under the loaded list", findText(main.findViewById(R.id.ptTopicNew), state));
        }
    }

    @Test
    public void switchingBackToALoadedTabLeavesNoLoadingShown() {
        main.findViewById(R.id.rbTopicNew).performClick();
        settle();
        main.findViewById(R.id.rbTopicAll).performClick();
        main.findViewById(R.id.rbTopicNew).performClick();
        settle();
        PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse("the loading popup stays on screen", loading != null && loading.isShowing());
    }

    @Test
    public void emptyTitleIsRefused() {
        CreateTopicActivity create = openCreateScreen();
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText("只有内容没有标题");
        create.findViewById(R.id.ivPublish).performClick();
        idle();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void answerShowsInDetail() {
        View row = publish("晚上饿了怎么办", "求大家支招");
        TopicAskDetailActivity detail = openDetail(row);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> "话题达人".equals(text(screen, R.id.name)));
        assertEquals("0", text(screen, R.id.bottomComment));

        PublishTopicActivity reply = openAnswerScreen(detail);
        ((EditText) reply.findViewById(R.id.sendtrends_sendbody_edittext)).setText("喝一杯温牛奶");
        reply.findViewById(R.id.sendtrends_send_button).performClick();
        assertTrue(reply.isFinishing());
        View answer = firstFloor(detail, "喝一杯温牛奶");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertNotNull("answer not in the detail", answer);
        assertEquals("话题达人", text(answer, R.id.name));
        assertEquals("1", text(screen, R.id.bottomComment));

        // a fresh detail shows the answer the server keeps, as the first floor
        TopicAskDetailActivity again = openDetail(row);
        View floor = firstFloor(again, "喝一杯温牛奶");
        assertNotNull("answer not kept", floor);
        assertEquals("沙发", text(floor, R.id.floors));
        assertEquals("话题达人", text(floor, R.id.name));
        // written by the topic's author
        assertEquals(View.VISIBLE, floor.findViewById(R.id.host).getVisibility());
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.bottomComment));

        // tapping the answer opens its own page, refreshed from the server without an error
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView floors = (ListView) floor.getParent();
        int position = floors.getPositionForView(floor);
        floors.performItemClick(floor, position, floors.getItemIdAtPosition(position));
        FloorDetailActivity page = next(FloorDetailActivity.class);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1楼", text(page.getWindow().getDecorView(), R.id.title));
        assertNotNull(findText(page.getWindow().getDecorView(), "喝一杯温牛奶"));
    }

    @Test
    public void commentOnAnswerIsKeptOnItsPage() {
        TopicAskDetailActivity detail = openDetail(publish("减脂吃什么", "晚饭想换成鸡胸"));
        answer(detail, "清蒸最好");
        firstFloor(detail, "清蒸最好").findViewById(R.id.commentNum).performClick();
        detail.findViewById(R.id.ll_group_trends_send_comment).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_group_trends_commentcontent)).setText("鸡胸要少油");
        detail.findViewById(R.id.ll_group_trends_send_comment).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        View floor = firstFloor(detail, "清蒸最好");
        assertTrue(texts(floor).contains("鸡胸要少油"));
        assertTrue(texts(floor).contains("沙发"));

        // the answer's own page reloads it from the server, its comment with it
        ListView floors = (ListView) floor.getParent();
        int position = floors.getPositionForView(floor);
        FloorDetailActivity page = open(FloorDetailActivity.class, () -> floors.performItemClick(floor, position, 0));
        settle();
        assertTrue(texts(page.getWindow().getDecorView()).contains("鸡胸要少油"));
    }

    @Test
    public void commentOnAnswerThatFailsToSendStaysInItsInput() {
        TopicAskDetailActivity detail = openDetail(publish("早餐吃什么", "想吃得饱一点"));
        answer(detail, "燕麦加牛奶");
        firstFloor(detail, "燕麦加牛奶").findViewById(R.id.commentNum).performClick();
        EditText input = (EditText) detail.findViewById(R.id.et_group_trends_commentcontent);
        input.setText("再加个鸡蛋");
        server.stop();
        detail.findViewById(R.id.ll_group_trends_send_comment).performClick();
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("再加个鸡蛋", input.getText().toString());
    }

    @Test
    public void topicJustPublishedOpensFromTheLoadedList() {
        publish("第一帖", "先把最新列表载入");
        // the row the create screen hands on, before any reload
        TopicAskDetailActivity detail = openDetail(publish("刚发的帖子", "马上点开看看"));
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> "话题达人".equals(text(screen, R.id.name)));
        assertEquals("话题达人", text(screen, R.id.name));
    }

    @Test
    public void emptyAnswerIsRefused() {
        View row = publish("喝水能减肥吗", "听说每天八杯水");
        TopicAskDetailActivity detail = openDetail(row);
        PublishTopicActivity reply = openAnswerScreen(detail);
        reply.findViewById(R.id.sendtrends_send_button).performClick();
        idle();
        assertEquals("对不起!您输入的内容为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void praiseOfTopicIsKept() {
        View row = publish("跑步还是游泳", "哪个更减肥");
        TopicAskDetailActivity detail = openDetail(row);
        waitFor(() -> "话题达人".equals(text(detail.getWindow().getDecorView(), R.id.name)));
        detail.findViewById(R.id.bottomPraiseLayout).performClick();
        waitFor(() -> "成功赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.bottomPraise));
        View again = openDetail(row).getWindow().getDecorView();
        waitFor(() -> "1".equals(text(again, R.id.bottomPraise)));
        assertEquals("1", text(again, R.id.bottomPraise));
    }

    @Test
    public void circleListsItsTopicsInAll() {
        main.findViewById(R.id.vgTool).performClick();
        idle();
        CircleActivity circles = open(CircleActivity.class, () -> main.findViewById(R.id.rlCircle).performClick());
        CircleDetailNewActivity page = openCircle(circles, "辣妈瘦身");
        CreateTopicActivity create = open(CreateTopicActivity.class, () -> page.findViewById(R.id.publishTopicBtn).performClick());
        ((EditText) create.findViewById(R.id.etTitle)).setText("产后三个月瘦回来");
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText("每天带娃散步");
        create.findViewById(R.id.ivPublish).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        View all = openCircle(circles, "辣妈瘦身").findViewById(R.id.ptTopicAll);
        waitFor(() -> findText(all, "产后三个月瘦回来") != null);
        assertNotNull("topic not in 全部", findText(all, "产后三个月瘦回来"));
    }

    @Test
    public void ownTopicIsDeletedFromItsCircle() {
        otherUsersTopic("路人的话题");
        publish("明天开始跳绳", "每天一千个");
        ListView list = (ListView) openCircleOf("路人的话题").findViewById(R.id.allList);
        waitFor(() -> list.getCount() == 2);
        // one's own topic (the newest) offers 删除话题 on a long press
        assertTrue(rowWith(list, "明天开始跳绳").performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除话题", String.valueOf(menu.getListView().getItemAtPosition(0)));
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        // another's offers none
        assertFalse(rowWith(list, "路人的话题").performLongClick());

        // the circle opened again lists the other topic only
        ListView again = (ListView) openCircleOf(openDetail(rowWith(list, "路人的话题"))).findViewById(R.id.allList);
        waitFor(() -> again.getCount() == 1);
        assertEquals(1, again.getCount());
        assertNotNull(findText(again, "路人的话题"));
    }

    @Test
    public void ownAnswerIsDeleted() {
        View row = publish("夜跑好不好", "下班只有晚上有空");
        TopicAskDetailActivity detail = openDetail(row);
        answer(detail, "跑完别吃夜宵");
        answer(detail, "注意安全");
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> "2".equals(text(screen, R.id.bottomComment)));
        assertTrue(rowWith((ListView) detail.findViewById(R.id.floorLv), "注意安全").performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除楼层", String.valueOf(menu.getListView().getItemAtPosition(0)));
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(screen, R.id.bottomComment));

        // opened again: the other answer only, and the lowered count
        TopicAskDetailActivity again = openDetail(row);
        ListView floors = (ListView) again.findViewById(R.id.floorLv);
        View floor = firstFloor(again, "跑完别吃夜宵");
        assertNotNull("answer lost", floor);
        assertEquals("沙发", text(floor, R.id.floors));
        assertEquals(1, floors.getCount() - floors.getHeaderViewsCount());
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.bottomComment));
    }

    @Test
    public void activeTabRanksTheCirclesPosters() {
        otherUsersTopic("路人的话题");
        publish("晒晒今天的早餐", "燕麦加鸡蛋");
        TopicAskDetailActivity detail = openDetail(rowWith(newTopics(), "路人的话题"));
        answer(detail, "加油");

        CircleDetailActivity circle = openCircleOf(detail);
        ((RadioButton) circle.findViewById(R.id.activeBtn)).setChecked(true);
        ListView users = (ListView) circle.findViewById(R.id.activeList);
        waitFor(() -> findText(users, "路人甲") != null);
        // a topic and an answer come before one topic
        assertEquals("1", text(rowWith(users, "话题达人"), R.id.rank));
        assertEquals("2", text(rowWith(users, "路人甲"), R.id.rank));
    }

    @Test
    public void searchListsTopicsHoldingTheWord() {
        publish("跳绳一个月", "瘦了三斤");
        publish("游泳减肥", "每周三次");
        CircleDetailActivity circle = openCircleOf("跳绳一个月");
        SearchTopicActivity search = open(SearchTopicActivity.class, () -> circle.findViewById(R.id.search).performClick());
        ListView list = (ListView) search.findViewById(R.id.searchList);
        ((EditText) search.findViewById(R.id.content)).setText("跳绳");
        search.findViewById(R.id.search).performClick();
        waitFor(() -> findText(list, "跳绳一个月") != null);
        assertNotNull(findText(list, "跳绳一个月"));
        assertNull(findText(list, "游泳减肥"));

        ((EditText) search.findViewById(R.id.content)).setText("瑜伽");
        search.findViewById(R.id.search).performClick();
        waitFor(() -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the circle's row in the circle list; returns the circle page it opens. */
    private static CircleDetailNewActivity openCircle(CircleActivity circles, String name) {
        View row = rowWith((ListView) circles.findViewById(R.id.lvCircle), name);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        return open(CircleDetailNewActivity.class, () -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }

    /** The create screen as the topic tab's publish button opens it. */
    private CreateTopicActivity openCreateScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.publishTopicBtn).performClick();
        return next(CreateTopicActivity.class);
    }

    private View publish(String title, String content) {
        return publish(title, content, "话题达人");
    }

    /**
     * Publishes a topic through the create screen; returns its row once the list shows it: from the server, naming its
     * author, on the list's first load; as the create screen hands it on where the list has loaded before.
     */
    private View publish(String title, String content, String author) {
        boolean loaded = newTopics().getAdapter() != null && !newTopics().getAdapter().isEmpty();
        CreateTopicActivity create = openCreateScreen();
        ((EditText) create.findViewById(R.id.etTitle)).setText(title);
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText(content);
        create.findViewById(R.id.ivPublish).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        View list = main.findViewById(R.id.ptTopicNew);
        waitFor(() -> findText(list, title) != null && (loaded || author.equals(text(row(findText(list, title)), R.id.name))));
        View text = findText(list, title);
        assertNotNull("topic not in the list", text);
        ShadowToast.reset();
        return row(text);
    }

    /** Taps the row as a user would; returns the detail screen it opens. */
    private TopicAskDetailActivity openDetail(View row) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return next(TopicAskDetailActivity.class);
    }

    /** The answer screen as the detail's bottom comment button opens it. */
    private PublishTopicActivity openAnswerScreen(TopicAskDetailActivity detail) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.bottomCommentLayout).performClick();
        return next(PublishTopicActivity.class);
    }

    /** A second user, 路人甲, publishes a topic; 话题达人 is logged in again. */
    private void otherUsersTopic(String title) {
        loginNewUser("13712345679", "路人甲");
        publish(title, "路过", "路人甲");
        login("13712345678", "secret1");
    }

    /** Answers on the topic's page through its answer screen. */
    private void answer(TopicAskDetailActivity detail, String content) {
        PublishTopicActivity reply = openAnswerScreen(detail);
        ((EditText) reply.findViewById(R.id.sendtrends_sendbody_edittext)).setText(content);
        reply.findViewById(R.id.sendtrends_send_button).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The topic tab's 最新 list. */
    private ListView newTopics() {
        return ((PullToRefreshListView) main.findViewById(R.id.ptTopicNew)).getRefreshableView();
    }

    /** The circle of a topic in the topic tab's list, as its page's circle name opens it. */
    private CircleDetailActivity openCircleOf(String title) {
        return openCircleOf(openDetail(rowWith(newTopics(), title)));
    }

    private static CircleDetailActivity openCircleOf(TopicAskDetailActivity detail) {
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.name).isEmpty());
        return open(CircleDetailActivity.class, () -> detail.findViewById(R.id.from).performClick());
    }

    /** The row of the detail's first floor once it shows that text, or null. */
    private static View firstFloor(TopicAskDetailActivity detail, String content) {
        ListView floors = (ListView) detail.findViewById(R.id.floorLv);
        waitFor(() -> floors.getCount() > floors.getHeaderViewsCount());
        floors.setSelection(floors.getHeaderViewsCount());
        waitFor(() -> findText(floors, content) != null);
        View text = findText(floors, content);
        return text == null ? null : row(text);
    }

}
