/*
 * Robolectric tests that drive the app's screens as a user would, by clicks, picker drags and
 * lifecycle calls, against a stub API server started before each test and stopped after it. The
 * checks read toasts, the activities a click starts, the URLs and fetched text of WebViews, the
 * saved alarm JSON and the alarms scheduled with AlarmManager. Static fields holding preferences
 * and data singletons are nulled around each test, so every test starts like a fresh launch. The
 * questionnaire helpers at the bottom work only on the pager's page on show, and each step idles
 * the main looper so posted work finishes before the next step. Helpers such as loginNewUser,
 * started, open, waitFor, fetch and idle come from the static import of Screens.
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
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.weightlossscheme.UserSolution;
import com.soltelor.app.ui.ActivityCalculator;
import com.soltelor.app.ui.ActivityAlarmClockTips;
import com.soltelor.app.ui.ActivityCalculatorResult;
import com.soltelor.app.ui.AlarmClockActivity;
import com.soltelor.app.ui.AlarmClockActivityInstall;
import com.soltelor.app.ui.AlarmClockActivityTimeChoose;
import com.soltelor.app.ui.AlarmClockActivityWeekChoose;
import com.soltelor.app.ui3.ActivityProjectDetails;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.WeightLossSchemeDetails;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui3.dietquestionnaire.ui.BasePager;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.ui3.foodcaloriesquery.QueryFoodsActivity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsAdapter;
import com.soltelor.app.ui3.foodcaloriesquery.SportsEntity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity;
import com.soltelor.app.utils.FileHelperUtil;
import com.soltelor.app.view.opensourceview.jazzyviewpager.JazzyViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.ApiServer;

/**
 * The diet questionnaire from the Mine tab to the scheme it shows, and the tools of the Tool tab
 * that work on the device: the calculator and the alarm clocks. Then what the food search and the
 * saved sports page show.
 */
@RunWith(RobolectricTestRunner.class)
public class DietAndToolsTest {

    /**
     * Replaced before every test and stopped after it, so no test sees another test's server.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test passes the server a newly created temporary directory, so no directory is
        // shared between tests.
        server = ApiServer.start(80, Files.createTempDirectory("diet").toFile());
        // the questionnaire's answers and the cached scheme are preference files kept in static
        // fields: each test is a new start of the app
        forget(BasePager.class, "sp");
        forget(UserSolution.class, "sharedPreference");
    }

    /**
     * Nulls a static field through reflection. getDeclaredField finds only fields declared on c
     * itself, not inherited ones, and throws NoSuchFieldException if the name no longer matches.
     * Passing null as the target works only because the field is static; on an instance field
     * set(null, ...) throws NullPointerException.
     */
    private static void forget(Class<?> c, String staticField) throws Exception {
        Field f = c.getDeclaredField(staticField);
        // Needed for fields that are not accessible from this class; without it set throws
        // IllegalAccessException.
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        // The server is stopped before the singletons are cleared; both steps run after every
        // test, failed or not.
        server.stop();
        // the data files' folder and the alarms read from them are kept in static fields too
        forget(FileHelperUtil.class, "instance");
        forget(InitAppManager.class, "__gInstance");
        forget(ToolsDataManager.class, "__gInstance");
    }

    @Test
    public void questionnaireAnswersGiveTheSchemeComputedFromThem() throws Exception {
        loginNewUser("13700000001", "问卷甲", "pw0001");
        CustomizedSolutionsActivity q = openQuestionnaire();

        click(q, R.id.iv_gender_woman);                       // 0 gender: woman, goes on by itself
        drag(picker(q, R.id.pv_year), 5);                     // 1 birthday: 1990 -> 1995 (day 16)
        next(q);
        drag(picker(q, R.id.pv_weight0), 5);                  // 2 height: 160 -> 165
        next(q);
        drag(picker(q, R.id.pv_weight0), 15);                 // 3 weight: 55 -> 70
        drag(picker(q, R.id.pv_weight1), 5);                  //   .0 -> .5
        next(q);
        drag(picker(q, R.id.pv_weight0), 10);                 // 4 target: 50 -> 60
        next(q);
        // The weight to lose is 70.5 - 60 = 10.5 kg. Over 20 weeks that is 0.525 kg a week and
        // over 21 weeks exactly 0.5, and the notice text changes between the two, so 0.5 a week
        // falls on the easy side.
        drag(picker(q, R.id.pv_time), 8);                     // 5 finish time: 12 -> 20 weeks,
        assertEquals("只要坚持,就能成功!", text(q, R.id.tv_lossWeight_notice));   // 0.525 kg a week
        drag(picker(q, R.id.pv_time), 1);                     //   21 weeks: 0.5 kg a week is easy
        assertEquals("蛮轻松的嘛~", text(q, R.id.tv_lossWeight_notice));
        assertEquals("21", text(q, R.id.tv_lossWeight_week));
        assertEquals("10.5", text(q, R.id.tv_lossWeight_weight));
        next(q);
        click(q, R.id.cb1);                                   // 6 where: 瘦腰腹
        next(q);
        click(q, R.id.radio2);                                // 7 role: 白班族
        next(q);
        next(q);                                              // 8 constitution: 脂肪型 as shown
        click(q, R.id.rb1);                                   // 9 exercise: 1 hour, medium-low
        next(q);
        click(q, R.id.cb2);                                   // 10 body signs: the third
        next(q);
        // Pages 0 to 10 are the questions; item 11 is the evaluation page.
        assertEquals(11, q.getViewPager().getCurrentItem());

        WebView page = (WebView) current(q).findViewById(R.id.wb_evaluation);
        // The evaluation page gets its URL some time after the page opens, so the test waits until
        // the WebView has recorded one.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String intact = fetch(shadowOf(page).getLastLoadedUrl());
        // Calendar months count from zero, so JUNE is 5. The expected age depends on today's date,
        // which is why it is computed here rather than fixed.
        int age = ageOn(1995, Calendar.JUNE, 16);
        // A woman's basal rate: 13.88 x weight + 4.16 x height - 3.43 x age - 112.4 + 54.34. With
        // weight 70.5 and height 165 this is 1606.88 - 3.43 x age, so 1503.98 at age 30.
        double basal = 13.88 * 70.5 + 4.16 * 165 - 3.43 * age - 112.4 + 54.34;
        // 10.5 kg x 7700 kcal = 80850 kcal spread over 21 x 7 = 147 days gives exactly 550 kcal a
        // day, the figure asserted below.
        double deficit = 10.5 * 7700 / (21 * 7);
        double sport = 258 * 70.5 / 60;                      // 快走 an hour, from 60 kg to 70.5 kg
        // Basal times 1.56, plus the hour of sport (303.15 kcal), minus the 550 deficit, rounded
        // to a whole number. For age 30: 1503.98 x 1.56 + 303.15 - 550 = 2099.36, so 2099.
        long intake = Math.round(basal * 1.56 + sport - deficit);
        // BMI 70.5 / 1.65² = 70.5 / 2.7225 = 25.895, shown as 25.9.
        assertTrue(intact, intact.contains("BMI 25.9（超重）"));
        assertTrue(intact.contains("每日热量缺口 550千卡（一般）"));
        assertTrue(intact.contains("每日建议摄入 " + intake + "千卡"));
        assertTrue(intact.contains("瘦腰腹"));

        // The shadow WebView only records the loaded URL and does not load the page, so the test
        // calls the client's onPageFinished itself; the two seconds of idling then let the delayed
        // work that shows the bottom buttons run.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View buttons = current(q).findViewById(R.id.ll_bottom_btn);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.VISIBLE, current(q).findViewById(R.id.bt_type2).getVisibility());
        // The first button opens the diet part of the scheme.
        current(q).findViewById(R.id.bt_type0).performClick();
        WeightLossSchemeDetails diet = (WeightLossSchemeDetails) started(q);
        assertEquals("饮食方案", text(diet, R.id.tv_WeightLossSchemeDetails_titleText));
        WebView dietPage = (WebView) diet.findViewById(R.id.wb_evaluation);
        waitFor(() -> shadowOf(dietPage).getLastLoadedUrl() != null);
        String dietHtml = fetch(shadowOf(dietPage).getLastLoadedUrl());
        assertTrue(dietHtml.contains("每日建议摄入 " + intake + "千卡"));
        // Lunch is 40% of the daily intake, rounded; 2099 gives 840.
        assertTrue(dietHtml.contains("午餐 " + Math.round(intake * 0.4) + "千卡"));

        // Mine tab, "my solution" now shows the same scheme, its condition part too (a sign was chosen)
        ActivityProjectDetails mine = Robolectric.buildActivity(ActivityProjectDetails.class).setup().get();
        // The page loads its URL asynchronously here as well, so the test waits for it.
        WebView minePage = (WebView) mine.findViewById(R.id.wb_evaluation);
        waitFor(() -> shadowOf(minePage).getLastLoadedUrl() != null);
        // The saved scheme shows exactly the same page text as the questionnaire's own evaluation.
        assertEquals(intact, fetch(shadowOf(minePage).getLastLoadedUrl()));
        shadowOf(minePage).getWebViewClient().onPageFinished(minePage, shadowOf(minePage).getLastLoadedUrl());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.bt_type2).getVisibility());
        // With a scheme saved, the details screen stays open; without one it finishes and opens
        // the questionnaire, as openQuestionnaire expects.
        assertFalse(mine.isFinishing());
    }

    @Test
    public void targetNotBelowTheCurrentWeightOrNoPartChosenStaysOnThePage() throws Exception {
        loginNewUser("13700000002", "问卷乙", "pw0002");
        CustomizedSolutionsActivity q = openQuestionnaire();
        click(q, R.id.iv_gender_man);
        next(q);
        next(q);
        next(q);                                              // weight 55.0 as shown
        drag(picker(q, R.id.pv_weight0), 5);                  // target 50 -> 55: not below
        next(q);
        // The continue button stays on page 4 and only shows this toast.
        assertEquals("目标体重值不能比当前体重值大哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, q.getViewPager().getCurrentItem());
        // Nine items up on the decimals picker turn 55.0 into 55.9.
        drag(picker(q, R.id.pv_weight1), 9);                  // 55.9 is above it too
        next(q);
        assertEquals(4, q.getViewPager().getCurrentItem());
        // One item down on the whole kilos turns 55.9 into 54.9, now below 55.0.
        drag(picker(q, R.id.pv_weight0), -1);                 // 54.9 is below
        next(q);
        assertEquals(5, q.getViewPager().getCurrentItem());
        // Finish time taken as shown, so the next press reaches the parts page with nothing
        // ticked.
        next(q);
        next(q);                                              // no part to slim chosen
        assertEquals("亲，你没选择想瘦部位哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(6, q.getViewPager().getCurrentItem());
        // Ticking one part is enough to move on.
        click(q, R.id.cb5);
        next(q);
        assertEquals(7, q.getViewPager().getCurrentItem());
    }

    @Test
    public void answersGivenBeforeShowWhenAnsweringAgain() throws Exception {
        loginNewUser("13700000007", "问卷庚", "pw0007");
        CustomizedSolutionsActivity q = openQuestionnaire();
        click(q, R.id.iv_gender_woman);
        // Five items up on the day picker turn the 15th into the 20th.
        drag(picker(q, R.id.pv_day), 5);                      // 1 birthday: 1990-06-15 -> 20
        // Pages 1 to 10; only pages 6, 7 and 9 get a choice, the rest are taken as shown.
        for (int p = 1; p < 11; p++) {
            if (p == 6) click(q, R.id.cb5);                   // 瘦全身
            if (p == 7) click(q, R.id.radio4);                // 夜班族, the last role
            if (p == 9) click(q, R.id.rb1);                   // 1 hour, medium-low
            next(q);
        }
        // The reset button starts a new questionnaire screen, picked up by started.
        q.findViewById(R.id.tv_CustomizedSolutionsActivity_reset).performClick();   // answer again
        q = (CustomizedSolutionsActivity) started(q);
        // Gives the new screen's pager a second to settle before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Choosing the gender moves on by itself, so the next check already sees the birthday
        // page.
        click(q, R.id.iv_gender_woman);
        // The day picker opens on the 20th chosen before, not on its default 15th.
        assertEquals("20", shown(picker(q, R.id.pv_day)));
        // Six presses go from page 1 to the role page, 7.
        for (int p = 1; p < 7; p++) {
            next(q);
        }
        assertTrue(((CheckBox) current(q).findViewById(R.id.radio4)).isChecked());
        // Two more presses reach the exercise page, 9.
        next(q);
        next(q);
        assertTrue(((RadioButton) current(q).findViewById(R.id.rb1)).isChecked());
        // Only the answer chosen before is restored; the first option is not checked as well.
        assertFalse(((RadioButton) current(q).findViewById(R.id.rb0)).isChecked());
    }

    @Test
    public void fourthEvaluationOfADayShowsTheSavedSchemeInstead() throws Exception {
        loginNewUser("13700000004", "问卷丁", "pw0004");
        CustomizedSolutionsActivity q = openQuestionnaire();
        // Each of the three runs ends on the evaluation page, whose URL ends in intact.html.
        for (int run = 1; run <= 3; run++) {
            throughAllPages(q);
            WebView page = (WebView) current(q).findViewById(R.id.wb_evaluation);
            waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/intact.html"));
            q.findViewById(R.id.tv_CustomizedSolutionsActivity_reset).performClick();   // answer again
            // The reset button also finishes the questionnaire it is pressed on.
            assertTrue(q.isFinishing());
            q = (CustomizedSolutionsActivity) started(q);
        }
        throughAllPages(q);
        CustomizedSolutionsActivity fourth = q;
        // On the fourth run the questionnaire closes itself instead of showing a new evaluation.
        waitFor(fourth::isFinishing);
        assertEquals("每天最多可以评估三次哦，这是今天第三次评估结果哦", ShadowToast.getTextOfLatestToast());
        // The screen it starts is the saved scheme's details screen.
        ActivityProjectDetails saved = (ActivityProjectDetails) started(q);
        WebView page = (WebView) saved.findViewById(R.id.wb_evaluation);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // With the defaults left as shown, a woman of 55 kg and 160 cm: 55 / 1.6² = 55 / 2.56 =
        // 21.48, shown as 21.5.
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("BMI 21.5（健康体重）"));   // 55 kg, 160 cm
    }

    @Test
    public void lossSolutionRowOnTheToolTabOpensTheScheme() {
        loginNewUser("13700000008", "方案辛", "pw0008");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgTool).performClick();
        // Idling runs the tab's fragment transaction, so the tool fragment and its view exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tool = main.getSupportFragmentManager().findFragmentById(R.id.fm_content).getView();
        // open builds the started activity and checks it is of the given class.
        open(ActivityProjectDetails.class, () -> tool.findViewById(R.id.rlLossSolution).performClick());
    }

    @Test
    public void calculatorShowsBmiWeightsAndCalories() {
        ActivityCalculator calc = Robolectric.buildActivity(ActivityCalculator.class).setup().get();
        // Choosing male unticks the female box, as the next line checks.
        calc.findViewById(R.id.input_info_sex_male).performClick();
        assertFalse(((CheckBox) calc.findViewById(R.id.input_info_sex_female_checkbox)).isChecked());
        calc.findViewById(R.id.input_info_work_level_2).performClick();
        ActivityCalculatorResult result = calculate(calc, "170", "65", "30");
        // BMI 65 / 1.7² = 65 / 2.89 = 22.49, shown as 22.5.
        assertEquals("22.5  (健康体重)", text(result, R.id.calculator_result_bmi_text));
        // These three values equal BMI 21, 18 and 24 times 2.89 m², to one decimal: 60.69, 52.02
        // and 69.36.
        assertEquals("60.7KG", text(result, R.id.calculator_result_right_weight_text));
        assertEquals("52.0KG ~ 69.4KG", text(result, R.id.calculator_result_right_wieght_range_text));
        // a man: 13.88 x 65 + 4.16 x 170 - 3.43 x 30 + 54.34 = 1560.84; of medium work x 1.78 = 2778.3
        assertEquals("1,560.8千卡", text(result, R.id.calculator_result_consume_text));
        assertEquals("2,778.0千卡", text(result, R.id.calculator_result_advice_intake_text));
    }

    @Test
    public void calculatorBmiOf24IsOverweightAndHeightOutOfRangeIsRefused() {
        ActivityCalculator calc = Robolectric.buildActivity(ActivityCalculator.class).setup().get();
        // A BMI of exactly 24 already counts as overweight, while 53.9 kg, just below it, is still
        // a healthy weight.
        ActivityCalculatorResult result = calculate(calc, "150", "54", "25");   // 54 / 1.5² = 24 exactly
        assertEquals("24.0  (超重)", text(result, R.id.calculator_result_bmi_text));
        result = calculate(calc, "150", "53.9", "25");
        assertTrue(text(result, R.id.calculator_result_bmi_text).endsWith("(健康体重)"));

        ((EditText) calc.findViewById(R.id.input_info_height_edit_field)).setText("230");
        // Weight and age still hold 53.9 and 25 from the last calculation, so only the height of
        // 230 is refused.
        calc.findViewById(R.id.calculator_btn_done_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您输入的身高有误了，请重新输入", ShadowToast.getTextOfLatestToast());
        // A refused input shows a toast and starts no result screen.
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void calculatorTellsOfAWeightThatIsNoNumber() {
        ActivityCalculator calc = Robolectric.buildActivity(ActivityCalculator.class).setup().get();
        ((EditText) calc.findViewById(R.id.input_info_height_edit_field)).setText("170");
        ((EditText) calc.findViewById(R.id.input_info_weight_edit_field)).setText(".");
        ((EditText) calc.findViewById(R.id.input_info_age_edit_field)).setText("30");
        calc.findViewById(R.id.calculator_btn_done_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您输入的参数有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void alarmSetOnTheToolTabIsListedAndSaved() throws Exception {
        loginNewUser("13700000003", "闹钟丙", "pw0003");
        waitFor(() -> FileHelperUtil.getInstance().fileIsExists("toolsdata.json"));   // copied at the app's start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgTool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tool = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        tool.getView().findViewById(R.id.rlClock).performClick();
        // Robolectric records started intents without launching them, so the test builds each
        // screen from the intent the click produced.
        Intent clocks = shadowOf(main).getNextStartedActivity();
        ActivityController<AlarmClockActivity> list = Robolectric.buildActivity(AlarmClockActivity.class, clocks).setup();
        // The first group holds the weight reminders; its first clock starts at 08:30, every day.
        View weight = list.get().findViewById(R.id.alarmclock_header_item_one);
        View first = weight.findViewById(R.id.header_alm_item2_item);
        assertEquals("体重测量提示", ((TextView) weight.findViewById(R.id.header_title_alarm_title_text)).getText().toString());
        assertEquals("08:30", ((TextView) first.findViewById(R.id.tv_alarm_time)).getText().toString());
        assertEquals("每天", ((TextView) first.findViewById(R.id.tv_alarm_day)).getText().toString());

        // The touch area of a clock row opens the screen for setting that clock.
        first.findViewById(R.id.header_alarm_subitem_touch_field).performClick();
        Intent detail = shadowOf(list.get()).getNextStartedActivity();
        ActivityController<AlarmClockActivityInstall> install = Robolectric.buildActivity(AlarmClockActivityInstall.class, detail).setup();
        install.get().findViewById(R.id.header_alm_choosetime_time).performClick();
        AlarmClockActivityTimeChoose time = (AlarmClockActivityTimeChoose) started(install.get());
        ((WheelView) time.findViewById(R.id.alarmclock_time_wheel_hour)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.alarmclock_time_wheel_minute)).setCurrentItem(5);
        // With the wheels on items 7 and 5, confirming gives 07:05, so the wheel item is the hour
        // and the minute itself.
        time.findViewById(R.id.alarmclock_time_sure_btn).performClick();
        assertTrue(time.isFinishing());
        install.get().findViewById(R.id.header_alm_choosetime_loop).performClick();
        AlarmClockActivityWeekChoose week = (AlarmClockActivityWeekChoose) started(install.get());
        // All seven days start ticked, so tapping the fifth unticks Friday.
        week.findViewById(R.id.alm_week_choose_five).findViewById(R.id.survery_listitem_checktext).performClick();
        week.findViewById(R.id.alm_repeat_choose_week_sure_btn).performClick();
        assertTrue(week.isFinishing());
        // The chosen time and days show on the setting screen once it is resumed.
        install.pause().resume();
        View timeRow = install.get().findViewById(R.id.header_alm_choosetime_time);
        View loopRow = install.get().findViewById(R.id.header_alm_choosetime_loop);
        assertEquals("07:05", ((TextView) timeRow.findViewById(R.id.tv_alarm_time)).getText().toString());
        assertEquals("周一二三四六日", ((TextView) loopRow.findViewById(R.id.tv_alarm_time)).getText().toString());
        install.get().findViewById(R.id.alarmclock_open_time_sure_btn).performClick();

        list.pause().stop().restart().start().resume();       // back on the list: saved on leaving it
        // The same row views as before now show the new values.
        assertEquals("07:05", ((TextView) first.findViewById(R.id.tv_alarm_time)).getText().toString());
        assertEquals("周一二三四六日", ((TextView) first.findViewById(R.id.tv_alarm_day)).getText().toString());
        JSONObject clock = alarms().getJSONObject(0).getJSONArray("clockitems").getJSONObject(0);
        assertEquals("07:05", clock.getString("time"));
        // Seven flags, Monday first, separated by bars; Friday's 0 is the day unticked above.
        assertEquals("1|1|1|1|0|1|1", clock.getString("loop"));

        // the group's switch turns both of its clocks off, and that is saved too
        ((CheckBox) weight.findViewById(R.id.header_title_alarm_switch)).performClick();
        // The group's second clock, switched off together with the first.
        View second = weight.findViewById(R.id.header_alm_item2_subitem);
        assertFalse(((CheckBox) first.findViewById(R.id.cb_alarm_clock)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.cb_alarm_clock)).isChecked());
        // Stopping the list is enough to write the switches to the file.
        list.pause().stop();
        JSONObject group = alarms().getJSONObject(0);
        // Off are the group flag and each clock's own switch.
        assertFalse(group.getBoolean("onoff"));
        assertFalse(group.getJSONArray("clockitems").getJSONObject(0).getBoolean("switch"));
        assertFalse(group.getJSONArray("clockitems").getJSONObject(1).getBoolean("switch"));
    }

    @Test
    public void homeBannerOpensTheNewestTopicAndTheDailyRecipe() throws Exception {
        loginNewUser("13700000005", "横幅戊", "pw0005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Publishing a topic from the message tab is what gives the banner a newest topic.
        main.findViewById(R.id.vgMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.publishTopicBtn).performClick();
        CreateTopicActivity create = (CreateTopicActivity) started(main);
        ((EditText) create.findViewById(R.id.etTitle)).setText("晚饭吃什么");
        ((EditText) create.findViewById(R.id.et_sendmessage)).setText("求推荐");
        create.findViewById(R.id.ivPublish).performClick();
        // The create screen closes itself once publishing is done.
        waitFor(create::isFinishing);

        // A new main screen loads the banner afresh, now with the topic just published.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        JazzyViewPager banner = (JazzyViewPager) home.findViewById(R.id.jvp_pager);
        // The banner's pages arrive asynchronously, so the test waits for both.
        waitFor(() -> banner.getAdapter().getCount() == 2);
        banner.findViewFromObject(0).performClick();
        View topic = started(home).getWindow().getDecorView();
        // The topic's title shows only after its data has loaded.
        waitFor(() -> Screens.findText(topic, "晚饭吃什么") != null);
        assertNotNull(Screens.findText(topic, "晚饭吃什么"));
        banner.findViewFromObject(1).performClick();
        WebView recipe = (WebView) started(home).findViewById(R.id.wv_recipe_content);
        // The recipe screen loads the fixed recipe URL; fetching it directly shows that it lists
        // breakfast items with their calories.
        assertEquals(HConst.RECIPE_RECOMMEND_URL, shadowOf(recipe).getLastLoadedUrl());
        String page = fetch(HConst.RECIPE_RECOMMEND_URL);
        assertTrue(page, page.contains("<h4>早餐</h4><ul><li>") && page.contains("千卡</li>"));
    }

    @Test
    public void reminderSwitchedOnGoesOffOnItsDayAndShowsItsTip() throws Exception {
        loginNewUser("13700000006", "闹钟己", "pw0006");
        waitFor(() -> FileHelperUtil.getInstance().fileIsExists("toolsdata.json"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgTool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.fm_content).getView().findViewById(R.id.rlClock).performClick();
        ActivityController<AlarmClockActivity> list = Robolectric.buildActivity(AlarmClockActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View weight = list.get().findViewById(R.id.alarmclock_header_item_one);
        weight.findViewById(R.id.header_alm_item2_item).findViewById(R.id.header_alarm_subitem_touch_field).performClick();
        AlarmClockActivityInstall install = (AlarmClockActivityInstall) started(list.get());
        install.findViewById(R.id.header_alm_choosetime_loop).performClick();
        AlarmClockActivityWeekChoose week = (AlarmClockActivityWeekChoose) started(install);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 and taking the rest by 7
        // gives Monday = 0 up to Sunday = 6, so Monday (2) gives 0 and Sunday (1) gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;      // Monday first
        int[] days = { R.id.alm_week_choose_one, R.id.alm_week_choose_two, R.id.alm_week_choose_three,
                R.id.alm_week_choose_four, R.id.alm_week_choose_five, R.id.alm_week_choose_six, R.id.alm_week_choose_seven };
        // Every other day is unticked, leaving today as the only day the clock rings.
        for (int d = 0; d < 7; d++) {
            if (d != today) {                                                          // it opens on every day, as set
                week.findViewById(days[d]).findViewById(R.id.survery_listitem_checktext).performClick();
            }
        }
        week.findViewById(R.id.alm_repeat_choose_week_sure_btn).performClick();
        install.findViewById(R.id.alarmclock_open_time_sure_btn).performClick();
        list.pause().stop();                                                         // leaving saves and arms
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());                   // its second clock is off
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The clock's time stays at its default, 08:30.
        assertEquals("08:30", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // Firing the alarm delivers it as the system would, and the app then starts its tip screen
        // and vibrates.
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Activity tip = started(list.get());
        assertTrue(tip instanceof ActivityAlarmClockTips);
        assertEquals("体重测量提示", text(tip, R.id.alm_notice_title));
        // The tip names today's weekday by the same Monday-first index and the clock's time.
        assertEquals("周" + "一二三四五六日".charAt(today) + " 08:30", text(tip, R.id.alm_notice_week_time));
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Back on the list, switching the group off and leaving it again takes the alarm away.
        list.restart().start().resume();
        ((CheckBox) weight.findViewById(R.id.header_title_alarm_switch)).performClick();   // switched off
        list.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // No alarm stays scheduled once the group is off.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void foodSearchPulledDownBeforeAnySearchStopsRefreshing() {
        PullToRefreshListView results = (PullToRefreshListView) foodSearch().findViewById(R.id.ptSearchFood);
        results.setRefreshing();
        // Idling lets the refresh callback run before the state is checked.
        idle();
        assertFalse(results.isRefreshing());
    }

    @Test
    public void foodSearchWithResultsAfterOneWithoutShowsNoNoResultMessage() {
        QueryFoodsActivity search = foodSearch();
        View screen = search.getWindow().getDecorView();
        // A keyword that matches no food.
        searchFor(search, "火星石");
        waitFor(() -> Screens.findText(screen, "抱歉，地球上找不到此食物") != null);
        assertNotNull(Screens.findText(screen, "抱歉，地球上找不到此食物"));
        searchFor(search, "米饭");
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.ptSearchFood)).getRefreshableView();
        waitFor(() -> Screens.rowWith(results, "米饭") != null);
        // The no-result message is gone once rows for the new keyword are shown.
        assertNull(Screens.findText(screen, "抱歉，地球上找不到此食物"));
    }

    @Test
    public void sportResultsNarrowedByAKeywordWidenAgainWhenItIsShortened() {
        SportsAdapter results = new SportsAdapter(RuntimeEnvironment.getApplication());
        SportsEntity jog = new SportsEntity();
        jog.name = "慢跑";
        SportsEntity treadmill = new SportsEntity();
        treadmill.name = "跑步机";
        results.bindData(Arrays.asList(jog, treadmill), 1);
        // 跑步 is contained only in 跑步机, not in 慢跑, so one row is left. An Android Filter works off
        // the calling thread and publishes its result later, hence the waits.
        results.getFilter().filter("跑步");
        waitFor(() -> results.getCount() == 1);
        // 跑 is in both names, so both rows come back.
        results.getFilter().filter("跑");
        waitFor(() -> results.getCount() == 2);
        assertEquals(2, results.getCount());
    }

    @Test
    public void savedSportsPageShowsNoLoadingSpinner() {
        SportsQueryActivity sports = Robolectric.buildActivity(SportsQueryActivity.class).setup().get();
        ((ViewPager) sports.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the page change and its loading run before the spinner is checked.
        idle();
        View spinner = sports.findViewById(R.id.ptSportsCollect).findViewById(R.id.loading_progressbar);
        // A spinner that is absent counts as not shown.
        assertTrue(spinner == null || !spinner.isShown());
    }

    // ---------------------------------------------------------------- steps

    /** The food query screen's search box: the search screen it opens. */
    private static QueryFoodsActivity foodSearch() {
        // The search screen is opened from the query screen's search area, not built directly.
        FoodCaloriesQueryActivity query = Robolectric.buildActivity(FoodCaloriesQueryActivity.class).setup().get();
        return open(QueryFoodsActivity.class, () -> query.findViewById(R.id.searchLayout).performClick());
    }

    private static void searchFor(QueryFoodsActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_food_keywords)).setText(keyword);
        // Searching runs on pressing the button, not on typing.
        search.findViewById(R.id.bt_search).performClick();
    }

    /** The alarms as the app keeps them in its data file. */
    private static JSONArray alarms() throws Exception {
        // toolsdata.json holds alarmclock.alarmitems, an array of groups each with an onoff flag
        // and a clockitems array whose clocks have time, loop and switch. The resource statement
        // closes the stream even if reading fails.
        String json;
        try (InputStream in = FileHelperUtil.getInstance().readFile("toolsdata.json")) {
            json = FileHelperUtil.InputStream2String(in);
        }
        return new JSONObject(json).getJSONObject("alarmclock").getJSONArray("alarmitems");
    }

    /** Height, weight and age typed in, then the calculate button: the result screen it opens. */
    private static ActivityCalculatorResult calculate(ActivityCalculator calc, String height, String weight, String age) {
        ((EditText) calc.findViewById(R.id.input_info_height_edit_field)).setText(height);
        ((EditText) calc.findViewById(R.id.input_info_weight_edit_field)).setText(weight);
        ((EditText) calc.findViewById(R.id.input_info_age_edit_field)).setText(age);
        // When the input is refused no activity starts, so the cast of started would fail; the
        // refusal tests check for the toast instead.
        calc.findViewById(R.id.calculator_btn_done_field).performClick();
        return (ActivityCalculatorResult) started(calc);
    }

    /** Mine tab, "my solution": without one the details screen sends the user to the questionnaire. */
    private CustomizedSolutionsActivity openQuestionnaire() {
        // With no scheme saved yet, the "my solution" row's details screen finishes itself and
        // starts the questionnaire.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vgMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        mine.getView().findViewById(R.id.rlMySolution).performClick();
        ActivityProjectDetails details = (ActivityProjectDetails) started(main);
        // The details screen finishes only after it has found no scheme, so the test waits for
        // that first.
        waitFor(details::isFinishing);
        assertEquals("你暂时没有减肥方案,我们需要收集你的数据哦", ShadowToast.getTextOfLatestToast());
        CustomizedSolutionsActivity q = (CustomizedSolutionsActivity) started(details);
        // A second of idling lets the questionnaire's pager settle before its first page is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return q;
    }

    /** Woman, the answers as shown (or as answered before), 瘦全身: to the last page. */
    private static void throughAllPages(CustomizedSolutionsActivity q) {
        // The gender click moves on to page 1 by itself.
        click(q, R.id.iv_gender_woman);
        for (int p = 1; p < 11; p++) {
            // On a repeated run the earlier answers are restored, so the box may already be
            // ticked; clicking it again would untick it, and the parts page would then stay on 6.
            if (p == 6 && !((CheckBox) current(q).findViewById(R.id.cb5)).isChecked()) {
                click(q, R.id.cb5);
            }
            next(q);
        }
        assertEquals(11, q.getViewPager().getCurrentItem());
    }

    /** The page on show: the questionnaire's pager holds only that one. */
    private static View current(CustomizedSolutionsActivity q) {
        return q.getViewPager().getChildAt(0);
    }

    private static void click(CustomizedSolutionsActivity q, int id) {
        current(q).findViewById(id).performClick();
        // 200 ms of idling runs the click's posted and delayed work, such as the gender page
        // moving on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static XuanPickerView picker(CustomizedSolutionsActivity q, int id) {
        return (XuanPickerView) current(q).findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(CustomizedSolutionsActivity q, int id) {
        // Java picks this more specific overload for a questionnaire, so there text looks only in
        // the page on show, while other activities use the version above that searches the whole
        // screen.
        return ((TextView) current(q).findViewById(id)).getText().toString();
    }

    private static void next(CustomizedSolutionsActivity q) {
        // The continue button belongs to the activity, not to a page, so it is found on q itself.
        q.findViewById(R.id.bt_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Drags the picker by whole items as a finger would: up selects later items, down earlier. */
    private static void drag(XuanPickerView v, int items) {
        // Before layout the height is 0, which would make every step 0 and the drag move nothing.
        assertTrue("picker not laid out", v.getHeight() > 0);
        // Each item is 2.8 x an eighth of the picker's height, 0.35 x height; a 400 px picker
        // moves 140 px per item.
        float step = 2.8f * (v.getHeight() / 4.0f / 2f);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // All events share the same time and x position; only y changes between DOWN, the MOVEs
        // and UP.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < Math.abs(items); i++) {
            // signum gives +1 or -1, so positive counts move the finger up and negative ones down,
            // one item per MOVE.
            y -= Math.signum(items) * step;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the picker settle on an item and report it before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The item a picker shows in its middle: the one it draws first. */
    private static String shown(XuanPickerView v) {
        // Under Robolectric a bare Canvas needs no bitmap; its shadow records the text drawn on
        // it, and event 0 is the first.
        Canvas canvas = new Canvas();
        v.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    /** Whole years from that birthday to today. */
    private static int ageOn(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.set(year, month, day);
        // Whole years by the calendar year alone, one less while today's day of year is still
        // before the birthday's day of year in its own year. For a birthday on day 167, a day 100
        // thirty years later gives 29.
        int age = now.get(Calendar.YEAR) - year;
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
