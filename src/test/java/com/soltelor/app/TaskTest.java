package com.soltelor.app;

import static com.soltelor.app.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.bean.Survey;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.activity.checkin.CheckInNewActivity;
import com.soltelor.app.control.broadcast.TaskAlarmReceiver;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.view.TaskAlarmActivityDialog;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui3.AddTask1Activity;
import com.soltelor.app.ui3.AddTaskActivity;
import com.soltelor.app.ui3.CheckinActivity;
import com.soltelor.app.ui3.CreateTaskActivity;
import com.soltelor.app.ui3.HomeFragment;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.MakePlanActivity;
import com.soltelor.app.ui3.SelectTaskCycleActivity;
import com.soltelor.app.ui3.SelectTaskTypeActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TaskDetailActivity;
import com.soltelor.app.ui3.UserWeightTaskActivity;
import com.soltelor.app.ui3.WeightPlanActivity;
import com.soltelor.app.ui3.WeightTaskActivity;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * The tasks against the server stand-in. The tool tab's 任务 screen: create a task and take it on,
 * see it in the day's list and in its detail; finish it and set its cycle of days; comment on it;
 * another user taking it on shows among its participants. The home page's 打卡 task: check in and
 * see the days counted, and who keeps it in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private static final String TITLE = "每天走一万步";
    private static final String INTRO = "每天走够一万步，饭后散步最好";

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(80, Files.createTempDirectory("task").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void createdTaskTakenOnShowsInTodaysListAndDetail() {
        loginNewUser("13900000001", "阿健");
        WeightTaskActivity tasks = openTaskScreen();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.ivTaskEmpty).getVisibility());

        // a new task of type 运动; an intro under 10 characters is refused first
        AddTaskActivity add = open(AddTaskActivity.class, () -> tasks.findViewById(R.id.btAddTask).performClick());
        CreateTaskActivity create = open(CreateTaskActivity.class, () -> add.findViewById(R.id.tvAddTask).performClick());
        ((EditText) create.findViewById(R.id.etTaskTitle)).setText(TITLE);
        pickType(create);
        assertEquals("运动", text(create.getWindow().getDecorView(), R.id.tvTaskType));
        ((EditText) create.findViewById(R.id.etTaskContent)).setText("多走路");
        create.findViewById(R.id.ivCreate).performClick();
        idle();
        assertEquals("任务介绍不能少于10个字哦", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etTaskContent)).setText(INTRO);
        create.findViewById(R.id.ivCreate).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        // back on the list of tasks to add, the sport tab lists it; take it on
        shadowOf(add).receiveResult(new Intent(add, CreateTaskActivity.class), shadowOf(create).getResultCode(), null);
        waitFor(() -> addRow(add) != null);
        assertEquals("0人", text(addRow(add), R.id.tvNum));
        takeOn(add);

        // today's list shows it; its detail shows it taken on by one user
        ListView today = (ListView) tasks.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(today, TITLE) != null);
        assertEquals(View.GONE, tasks.findViewById(R.id.ivTaskEmpty).getVisibility());
        assertEquals("每天", text(rowWith(today, TITLE), R.id.tvCycle));
        TaskDetailActivity detail = open(TaskDetailActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.tvTouch).performClick());
        View page = detail.getWindow().getDecorView();
        waitFor(() -> findText(page, "1人在用") != null && findText(page, "0条评论") != null && findText(page, "阿健") != null);
        assertEquals(TITLE, text(page, R.id.tvTitle));
        assertEquals(INTRO, text(page, R.id.tvTaskContent));
        assertNotNull(findText(page, "阿健"));
        assertNotNull(findText(page, "0条评论"));
        // a task of mine: no add button, the reminder instead
        assertEquals(View.GONE, detail.findViewById(R.id.tvAddTask).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_alarm).getVisibility());
    }

    @Test
    public void finishingTaskAndSettingItsDaysShowAfterReload() {
        loginNewUser("13900000002", "小敏");
        WeightTaskActivity tasks = openTaskScreen();
        createAndTakeOn(tasks);
        ListView today = (ListView) tasks.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(today, TITLE) != null);
        assertEquals(View.GONE, rowWith(today, TITLE).findViewById(R.id.tvState).getVisibility());

        // done today
        rowWith(today, TITLE).findViewById(R.id.btFinish).performClick();
        waitFor(() -> "恭喜你，此任务已完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("恭喜你，此任务已完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, rowWith(today, TITLE).findViewById(R.id.tvState).getVisibility());

        // only for 3 days from today
        SelectTaskCycleActivity cycle = open(SelectTaskCycleActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.rlCycle).performClick());
        ((WheelView) cycle.findViewById(R.id.wvType)).setCurrentItem(3);
        cycle.findViewById(R.id.btConfirm).performClick();
        shadowOf(tasks).receiveResult(new Intent(tasks, SelectTaskCycleActivity.class),
                shadowOf(cycle).getResultCode(), shadowOf(cycle).getResultIntent());
        waitFor(() -> "任务周期已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("任务周期已更新", ShadowToast.getTextOfLatestToast());

        // the screen opened anew shows both from the server
        WeightTaskActivity again = openTaskScreen();
        ListView list = (ListView) again.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(list, TITLE) != null);
        View row = rowWith(list, TITLE);
        assertEquals("剩余3天", text(row, R.id.tvCycle));
        assertEquals("3", text(row, R.id.btCycle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvState).getVisibility());

        // a finished task sends no second finish
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.btFinish).performClick();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void commentAndAnswerShowInDetail() {
        loginNewUser("13900000003", "阿丽");
        WeightTaskActivity tasks = openTaskScreen();
        createAndTakeOn(tasks);
        ListView today = (ListView) tasks.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(today, TITLE) != null);
        TaskDetailActivity detail = open(TaskDetailActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.tvTouch).performClick());
        View page = detail.getWindow().getDecorView();
        waitFor(() -> findText(page, "0条评论") != null);
        findText(page, "0条评论").performClick();
        idle();

        // an empty comment is refused on the screen; a comment shows at once
        SendTrendActivity send = open(SendTrendActivity.class, () -> detail.findViewById(R.id.ivComment).performClick());
        send.findViewById(R.id.social_send).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.comment_content)).setText("今天走了一万二");
        send.findViewById(R.id.social_send).performClick();
        waitFor(send::isFinishing);
        assertEquals("评论任务成功", ShadowToast.getTextOfLatestToast());
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.ptTaskComment)).getRefreshableView();
        waitFor(() -> rowWith(comments, "今天走了一万二") != null);
        assertEquals("阿丽", text(rowWith(comments, "今天走了一万二"), R.id.tvName));

        // the detail opened anew lists it from the server; an answer to it names what it answers
        TaskDetailActivity reopened = open(TaskDetailActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.tvTouch).performClick());
        View tabs = reopened.findViewById(R.id.indicator);
        waitFor(() -> findText(tabs, "1条评论") != null);
        findText(tabs, "1条评论").performClick();
        idle();
        ListView list = ((PullToRefreshListView) reopened.findViewById(R.id.ptTaskComment)).getRefreshableView();
        waitFor(() -> rowWith(list, "今天走了一万二") != null);
        View first = rowWith(list, "今天走了一万二");
        assertEquals(View.GONE, first.findViewById(R.id.tvComment).getVisibility());
        SendTrendActivity answer = open(SendTrendActivity.class,
                () -> first.findViewById(R.id.tvCommentBtn).performClick());
        ((EditText) answer.findViewById(R.id.comment_content)).setText("厉害");
        answer.findViewById(R.id.social_send).performClick();
        waitFor(() -> rowWith(list, "厉害") != null);
        assertEquals("阿丽:今天走了一万二", text(rowWith(list, "厉害"), R.id.tvComment));
    }

    @Test
    public void anotherUserTakingItOnShowsAmongParticipants() {
        loginNewUser("13900000004", "老王");
        createAndTakeOn(openTaskScreen());

        // another user finds it among the sport tasks, sees one user on it, and takes it on
        loginNewUser("13900000005", "小李");
        WeightTaskActivity tasks = openTaskScreen();
        AddTaskActivity add = open(AddTaskActivity.class, () -> tasks.findViewById(R.id.btAddTask).performClick());
        waitFor(() -> addRow(add) != null);
        assertEquals("1人", text(addRow(add), R.id.tvNum));
        takeOn(add);
        ListView today = (ListView) tasks.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(today, TITLE) != null);

        // its detail: two users, the latest first, each with the count of their tasks
        TaskDetailActivity detail = open(TaskDetailActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.tvTouch).performClick());
        View page = detail.getWindow().getDecorView();
        waitFor(() -> findText(page, "2人在用") != null);
        ViewGroup stars = (ViewGroup) detail.findViewById(R.id.llStar);
        waitFor(() -> findText(stars, "老王") != null);
        assertEquals("小李", text(stars, R.id.tvName1));
        assertEquals("老王", text(stars, R.id.tvName2));
        assertEquals("1", text(stars, R.id.tvTask2));

        // a participant's page lists that user's tasks of today
        UserWeightTaskActivity user = open(UserWeightTaskActivity.class,
                () -> stars.findViewById(R.id.llStar2).performClick());
        ListView theirs = ((PullToRefreshListView) user.findViewById(R.id.ptUserTask)).getRefreshableView();
        waitFor(() -> rowWith(theirs, TITLE) != null);
        assertEquals("老王", text(user.getWindow().getDecorView(), R.id.tvName));
        assertEquals("还未加入小组", text(user.getWindow().getDecorView(), R.id.tvGroup));
    }

    @Test
    public void checkInTaskOfHomePageCountsDaysAndShowsWhoKeepsIt() {
        loginNewUser("13900000006", "早起鸟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AddTask1Activity add = open(AddTask1Activity.class, () -> main.findViewById(R.id.add_task).performClick());
        ListView catalogue = ((PullToRefreshListView) add.findViewById(R.id.ptAddTask)).getRefreshableView();
        waitFor(() -> rowWith(catalogue, "早起打卡") != null);
        rowWith(catalogue, "早起打卡").findViewById(R.id.btn_add_task).performClick();
        waitFor(() -> "移除".equals(text(rowWith(catalogue, "早起打卡"), R.id.btn_add_task)));
        add.finish();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.ptr_listview)).getRefreshableView();
        waitFor(() -> rowWith(home, "早起打卡") != null);
        assertEquals("已经坚持0天", text(rowWith(home, "早起打卡"), R.id.tv_task_desc));

        // check in on the task's screen: one day, and the home page counts it
        View task = rowWith(home, "早起打卡");
        CheckinActivity checkin = open(CheckinActivity.class,
                () -> home.performItemClick(task, home.getPositionForView(task), 0));
        View page = checkin.getWindow().getDecorView();
        waitFor(() -> "早起鸟".equals(text(page, R.id.tvName)));
        assertEquals("0", text(page, R.id.tvCheckinDays));
        checkin.findViewById(R.id.btCheckin).performClick();
        waitFor(() -> "1".equals(text(page, R.id.tvCheckinDays)));
        assertEquals("1", text(page, R.id.tvCheckinDays));
        waitFor(() -> "已经坚持1天".equals(text(rowWith(home, "早起打卡"), R.id.tv_task_desc)));
        assertEquals("已经坚持1天", text(rowWith(home, "早起打卡"), R.id.tv_task_desc));

        // a second check-in the same day counts as a check-in, not as another day
        checkin.findViewById(R.id.btCheckin).performClick();
        settle();
        CheckinActivity again = open(CheckinActivity.class,
                () -> home.performItemClick(rowWith(home, "早起打卡"), home.getPositionForView(rowWith(home, "早起打卡")), 0));
        View mine = again.getWindow().getDecorView();
        waitFor(() -> "2".equals(text(mine, R.id.tvCheckinCount)));
        assertEquals("2", text(mine, R.id.tvCheckinCount));
        assertEquals("1", text(mine, R.id.tvCheckinDays));

        // another user taking the task on finds, in its detail, two keeping it and the first one's day
        loginNewUser("13900000007", "夜猫子");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AddTask1Activity add2 = open(AddTask1Activity.class, () -> other.findViewById(R.id.add_task).performClick());
        ListView list2 = ((PullToRefreshListView) add2.findViewById(R.id.ptAddTask)).getRefreshableView();
        waitFor(() -> rowWith(list2, "早起打卡") != null);
        rowWith(list2, "早起打卡").findViewById(R.id.btn_add_task).performClick();
        waitFor(() -> "移除".equals(text(rowWith(list2, "早起打卡"), R.id.btn_add_task)));
        View row2 = rowWith(list2, "早起打卡");
        CheckInNewActivity detail = open(CheckInNewActivity.class,
                () -> list2.performItemClick(row2, list2.getPositionForView(row2), 0));
        TextView keeping = (TextView) detail.findViewById(R.id.rg_insist_num);
        waitFor(() -> "2人在坚持".equals(keeping.getText().toString()));
        assertEquals("2人在坚持", keeping.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_first_view).getVisibility());
        keeping.performClick();
        idle();
        View users = detail.findViewById(R.id.vPager);
        waitFor(() -> findText(users, "早起鸟") != null);
        View first = row(findText(users, "早起鸟"));
        assertEquals("1", text(first, R.id.tv_punchcard_days));
        assertEquals("1", text(first, R.id.tv_punchcard_total_days));
        assertNotNull(findText(users, "夜猫子"));
    }

    @Test
    public void reminderLeftUntouchedIsSavedAtTheTimeItsPickersShow() throws Exception {
        int uid = loginNewUser("13900000008", "阿明");
        createAndTakeOn(openTaskScreen());
        Dialog remind = ShadowDialog.getLatestDialog();
        String shown = shown(remind.findViewById(R.id.pvset_time_hour)) + ":" + shown(remind.findViewById(R.id.pvset_time_minuter));
        JSONObject task = new JSONObject(fetch(HConst.GET_USER_TASK_LIST + "?uid=" + uid)).getJSONArray("list").getJSONObject(0);
        assertEquals(shown, task.getString("remindTime"));
    }

    @Test
    public void reminderReopenedFromDetailOpensOnItsSavedTimeAndKeepsIt() throws Exception {
        int uid = loginNewUser("13900000009", "阿芳");
        WeightTaskActivity tasks = openTaskScreen();
        createAndTakeOn(tasks);
        ListView today = (ListView) tasks.findViewById(R.id.example_lv_list);
        waitFor(() -> rowWith(today, TITLE) != null);

        // moved to 07:30 from its detail; reopened there it shows 07:30, and OK keeps it
        Dialog moved = reminderOfDetail(today);
        ((XuanPickerView) moved.findViewById(R.id.pvset_time_hour)).setSelected("07");
        ((XuanPickerView) moved.findViewById(R.id.pvset_time_minuter)).setSelected("30");
        confirm(moved);
        Dialog reopened = reminderOfDetail(today);
        assertEquals("07:30", shown(reopened.findViewById(R.id.pvset_time_hour)) + ":" + shown(reopened.findViewById(R.id.pvset_time_minuter)));
        confirm(reopened);
        JSONObject task = new JSONObject(fetch(HConst.GET_USER_TASK_LIST + "?uid=" + uid)).getJSONArray("list").getJSONObject(0);
        assertEquals("07:30", task.getString("remindTime"));
    }

    @Test
    public void reminderRaisedOverAnOpenOneShowsItsOwnTask() {
        ActivityController<TaskAlarmActivityDialog> dialog =
                Robolectric.buildActivity(TaskAlarmActivityDialog.class, alarm("早起喝水", "07:00")).setup();
        // the next alarm reuses the dialog on top
        dialog.newIntent(alarm("饭后散步", "19:30"));
        View screen = dialog.get().getWindow().getDecorView();
        assertEquals("饭后散步", text(screen, R.id.tv_task_title));
        assertEquals("(19:30)", text(screen, R.id.tv_task_time));
    }

    @Test
    public void planWizardAnswersShowOnPlanPageAndItsHabitsAreKept() {
        HomeFragment.sSurvey = new Survey(); // no answers in memory, as at the app's start (a rerun shares this JVM)
        loginNewUser("13900000010", "小瘦");
        WeightTaskActivity tasks = openTaskScreen();
        WeightPlanActivity plan = open(WeightPlanActivity.class, () -> tasks.findViewById(R.id.tvPlan).performClick());
        MakePlanActivity wizard = open(MakePlanActivity.class, () -> plan.findViewById(R.id.btResetPlan).performClick());
        View page = wizard.getWindow().getDecorView();
        Button goOn = (Button) wizard.findViewById(R.id.btContinue);

        // 女, 170 cm, 68.4 kg to 58.5 kg, born 1990-03-14, 学生
        spin(page, R.id.wvSex, 1);
        tap(goOn);
        spin(page, R.id.wvHeight, 30);
        tap(goOn);
        spin(page, R.id.wvWeight, 33);
        spin(page, R.id.wvWeightPoint, 4);
        tap(goOn);
        spin(page, R.id.wvTargetWeight, 23);
        spin(page, R.id.wvTargetWeightPoint, 5);
        tap(goOn);
        spin(page, R.id.wvYear, 30);
        spin(page, R.id.wvMonth, 2);
        spin(page, R.id.wvDay, 13);
        tap(goOn);
        spin(page, R.id.wvObject, 0);
        tap(goOn);

        // habits 2 and 5 show as chosen, the others not
        tap(page.findViewById(R.id.rlBg2));
        tap(page.findViewById(R.id.rlBg5));
        int[] marks = { R.id.cbBg1, R.id.cbBg2, R.id.cbBg3, R.id.cbBg4, R.id.cbBg5, R.id.cbBg6, R.id.cbBg7, R.id.cbBg8, R.id.cbBg9 };
        for (int i = 0; i < marks.length; i++) {
            assertEquals("habit " + (i + 1), i == 1 || i == 4, onScreen(page.findViewById(marks[i])));
        }
        tap(goOn);

        // 1~4次 a week, the third sport; the second part
        spin(page, R.id.wvSports, 1);
        tap(page.findViewById(R.id.llSports3));
        assertTrue(((CheckBox) page.findViewById(R.id.ivSports3)).isChecked());
        tap(goOn);
        tap(page.findViewById(R.id.rlPartBg2));
        assertTrue(onScreen(page.findViewById(R.id.cbPartBg2)));
        assertEquals("马上查看减肥计划", goOn.getText().toString());
        waitFor(() -> saves() == 8);
        assertEquals(8, saves());
        WeightPlanActivity shown = open(WeightPlanActivity.class, () -> tap(goOn));
        waitFor(() -> saves() == 9 && loaded(shown) != null);

        // the plan page: figures from the answers, and the habits the server kept
        String html = loaded(shown);
        assertTrue(html, html.contains("68.4kg → 58.5kg") && html.contains("BMI 23.7") && html.contains("学生 女"));
        assertTrue(html, html.contains("饮食习惯 |2|5"));

        // another user, who saved nothing, is told so
        loginNewUser("13900000011", "小胖");
        WeightTaskActivity theirs = openTaskScreen();
        WeightPlanActivity none = open(WeightPlanActivity.class, () -> theirs.findViewById(R.id.tvPlan).performClick());
        waitFor(() -> loaded(none) != null);
        assertTrue(loaded(none), loaded(none).contains("你还没有制定减肥计划"));
    }

    // ---------------------------------------------------------------- steps

    /** A user's tap on a view that, scrolled to, shows on the screen; then a second for the screen to settle. */
    private static void tap(View v) {
        assertTrue("not on screen", onScreen(v));
        v.performClick();
        for (int i = 0; i < 2; i++) { // the host draws each frame, which moves a turning pager on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = v.getRootView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A wheel of root turned to item, as a user's scroll ends there. */
    private static void spin(View root, int id, int item) {
        assertTrue("not on screen", onScreen(root.findViewById(id)));
        ((WheelView) root.findViewById(id)).setCurrentItem(item);
        idle();
    }

    /** Whether the view, scrolled to, shows on the screen. */
    private static boolean onScreen(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The HTML the plan screen loaded into its page, or null before it has. */
    private static String loaded(WeightPlanActivity plan) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) plan.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** The answers the plan wizard saved so far: each save announces update_task_state. */
    private static long saves() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "update_task_state".equals(i.getAction())).count();
    }

    /** The reminder dialog of the task's detail, opened from today's list. */
    private static Dialog reminderOfDetail(ListView today) {
        TaskDetailActivity detail = open(TaskDetailActivity.class,
                () -> rowWith(today, TITLE).findViewById(R.id.tvTouch).performClick());
        waitFor(() -> detail.findViewById(R.id.iv_alarm).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_alarm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses OK in the reminder dialog and waits for the task to be saved. */
    private static void confirm(Dialog remind) {
        int toasts = ShadowToast.shownToastCount();
        remind.findViewById(R.id.btn_start_task).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
    }

    /** The dialog the alarm receiver starts when the task's reminder rings. */
    private static Intent alarm(String title, String time) {
        Task.TaskItem task = new Task.TaskItem();
        task.setTitle(title);
        task.setRemindTime(time);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new TaskAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("repeating").putExtra("task_item", task));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The item a picker shows in its middle: the first text it draws. */
    private static String shown(View picker) {
        List<String> drawn = new ArrayList<>();
        picker.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn.get(0);
    }

    /** The tool tab's 任务 screen of the logged-in user, its day's list loaded. */
    private static WeightTaskActivity openTaskScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgTool).performClick();
        idle();
        WeightTaskActivity tasks = open(WeightTaskActivity.class, () -> main.findViewById(R.id.rlTask).performClick());
        settle();
        return tasks;
    }

    /** On the type wheel of the create screen, the preselected 运动. */
    private static void pickType(CreateTaskActivity create) {
        SelectTaskTypeActivity type = open(SelectTaskTypeActivity.class,
                () -> create.findViewById(R.id.rlChangeData).performClick());
        type.findViewById(R.id.btConfirm).performClick();
        shadowOf(create).receiveResult(new Intent(create, SelectTaskTypeActivity.class),
                shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
    }

    /** Taps the add button of the task's row and starts it in the reminder dialog. */
    private static void takeOn(AddTaskActivity add) {
        Dialog before = ShadowDialog.getLatestDialog();
        addRow(add).findViewById(R.id.btAdd).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind != null && remind != before && remind.isShowing());
        remind.findViewById(R.id.btn_start_task).performClick();
        waitFor(() -> "添加任务成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
    }

    /** Creates the sport task TITLE and takes it on, from the task screen. */
    private static void createAndTakeOn(WeightTaskActivity tasks) {
        AddTaskActivity add = open(AddTaskActivity.class, () -> tasks.findViewById(R.id.btAddTask).performClick());
        CreateTaskActivity create = open(CreateTaskActivity.class, () -> add.findViewById(R.id.tvAddTask).performClick());
        ((EditText) create.findViewById(R.id.etTaskTitle)).setText(TITLE);
        pickType(create);
        ((EditText) create.findViewById(R.id.etTaskContent)).setText(INTRO);
        create.findViewById(R.id.ivCreate).performClick();
        waitFor(create::isFinishing);
        shadowOf(add).receiveResult(new Intent(add, CreateTaskActivity.class), shadowOf(create).getResultCode(), null);
        waitFor(() -> addRow(add) != null);
        takeOn(add);
    }

    /** The task's row on the add screen once listed (its 运动 tab, the only tab holding it), or null. */
    private static View addRow(AddTaskActivity add) {
        ViewGroup pager = (ViewGroup) add.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View lists = pager.getChildAt(i).findViewById(R.id.ptFoodTask);
            View row = rowWith(((PullToRefreshListView) lists).getRefreshableView(), TITLE);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

}
