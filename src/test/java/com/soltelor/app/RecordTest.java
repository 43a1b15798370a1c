/*
 * Records a weight, a food and a sport under Robolectric, each test against a newly started
 * ApiServer, then checks what the home tab, the record screens and the weight curve page show.
 * Tests log in with the Screens helpers and tap entries by view id. They follow each screen change
 * with start, which builds the first queued started activity of the expected class from its
 * intent. Checks use screen texts, the curve page fetched from the server, toasts, Robolectric's
 * scheduled alarms, popups and sent broadcasts. One test changes the default Locale and restores
 * it in finally.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.control.activity.common.WeightRecordActivity;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.activity.weight.RecordWeightNewActivity;
import com.soltelor.app.ui.AlarmClockActivity;
import com.soltelor.app.ui.AlarmClockActivityTimeChoose;
import com.soltelor.app.ui.AlarmClockActivityWeekChoose;
import com.soltelor.app.ui.ActivityWeightlossRecordDo4Trends;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.RecordWeightActivity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodsDetailsInfoActivity;
import com.soltelor.app.ui3.foodcaloriesquery.QueryFoodsActivity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodsEntity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodsRecordHeatActivity;
import com.soltelor.app.ui3.foodcaloriesquery.QueryFoodsActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsDetailsInfoActivity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsEntity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsQueryActivity;
import com.soltelor.app.ui3.view.DialogRecordWeight;
import com.soltelor.app.ui3.view.DialogSetRemindTime;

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
import java.util.Calendar;
import java.util.Locale;

import stubserver.ApiServer;

/**
 * Recording a weight and a food from the home tab, and a sport on the calorie screen, through the app's
 * own screens against the server stand-in; then what the home tab and the screens show. Error paths:
 * the weight entry asks a logged-out user to log in; a food without a weight is not recorded. A weight sent by
 * the older protocol (the user in its headers only) is that user's. A weight reminder turned off stays off when
 * the screen is opened again, and the weight alarm's time and repeat choosers open on the time and days it is set
 * to. A weight kept for the trends opens that sheet again on the wheels it was kept with, and the initial weight
 * is kept on a device that writes decimal commas.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Replaced before each test by startServer and stopped after it by stopServer.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 80, with a newly created temporary directory whose name starts with "rec", made
        // again for every test.
        server = ApiServer.start(80, Files.createTempDirectory("rec").toFile());
    }

    @After
    public void stopServer() {
        // Runs after failing tests too, so the next server can start on port 80.
        server.stop();
    }

    @Test
    public void recordWeightShowsOnHomeAndCurve() throws Exception {
        // The three-argument loginNewUser returns the user's id, which the curve page URL is
        // checked against.
        int uid = loginNewUser("13811112222", "小秤", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView weightDesc = (TextView) home(main).findViewById(R.id.tv_weight_desc);
        // A user with no weights yet shows 0 days.
        waitFor(() -> "已坚持0天".contentEquals(weightDesc.getText()));
        assertEquals("已坚持0天", weightDesc.getText().toString());

        home(main).findViewById(R.id.ll_weight).performClick();
        RecordWeightNewActivity weightScreen = start(RecordWeightNewActivity.class);
        TextView initial = (TextView) weightScreen.findViewById(R.id.tv_initial_weight);
        waitFor(() -> initial.getText().toString().startsWith("初始"));
        // With no initial weight set, the label shows the 请填写 prompt followed by two spaces.
        assertEquals("初始 请填写  ", initial.getText().toString());
        initial.performClick();
        // The initial weight sheet is a popup window, so its view comes from the latest popup
        // Robolectric recorded.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.wvWeight)).setCurrentItem(75 - 35);
        // The wheel row was set to 75 − 35 = 40, and saving shows 75.0 kg, so this wheel's rows
        // start at 35 kg.
        popup.findViewById(R.id.tv_record).performClick();
        assertEquals("初始 75.0kg  ", initial.getText().toString());

        // the host's part of the curve page: it is fetched and reported loaded
        WebView graph = (WebView) weightScreen.findViewById(R.id.wv_weight_graph);
        String url = shadowOf(graph).getLastLoadedUrl();
        assertTrue(url, url.endsWith("userId=" + uid));
        // No weight recorded yet, so the curve page has no <td> cell.
        assertFalse(fetch(url).contains("<td>"));
        // Robolectric does not load the page, so the test calls the WebViewClient's onPageFinished
        // itself before waiting for the add button.
        shadowOf(graph).getWebViewClient().onPageFinished(graph, url);
        View add = weightScreen.findViewById(R.id.btn_add_weight_record);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        WeightRecordActivity record = start(WeightRecordActivity.class);
        ((WheelView) record.findViewById(R.id.wv_weight0)).setCurrentItem(72);
        ((WheelView) record.findViewById(R.id.wv_weight1)).setCurrentItem(5);
        // Wheels at rows 72 and 5 read 72.5 kg: the first wheel's row is the whole kilograms and
        // the second's the tenths.
        assertEquals("今日体重72.5kg", ((TextView) record.findViewById(R.id.tv_weight_title)).getText().toString());
        record.findViewById(R.id.bt_submit_btn).performClick();

        // The home tab's label, looked up before recording, now reads one day.
        waitFor(() -> "已坚持1天".contentEquals(weightDesc.getText()));
        assertEquals("已坚持1天", weightDesc.getText().toString());
        TextView lost = (TextView) weightScreen.findViewById(R.id.tv_lose_weight);
        // 75.0 kg initial minus 72.5 kg today gives 已减2.5kg.
        waitFor(() -> "已减2.5kg".contentEquals(lost.getText()));
        assertEquals("已减2.5kg", lost.getText().toString());
        // The page at the curve's last loaded URL, fetched again, now holds a 72.5 kg row.
        assertTrue(fetch(shadowOf(graph).getLastLoadedUrl()).contains("<td>72.5 kg</td>"));
    }

    @Test
    public void weightSentUnturnedIsTheOneTheWheelsShow() throws Exception {
        int uid = loginNewUser("13811113333", "小秤二", "secret6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_weight).performClick();
        RecordWeightNewActivity weightScreen = start(RecordWeightNewActivity.class);
        WebView graph = (WebView) weightScreen.findViewById(R.id.wv_weight_graph);
        // Reports the curve page loaded, as in the test above, before waiting for the add button.
        shadowOf(graph).getWebViewClient().onPageFinished(graph, shadowOf(graph).getLastLoadedUrl());
        View add = weightScreen.findViewById(R.id.btn_add_weight_record);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();

        // no weight yet: the wheels open on 60.0, and sending them untouched records 60.0 kg
        WeightRecordActivity record = start(WeightRecordActivity.class);
        assertEquals(60, ((WheelView) record.findViewById(R.id.wv_weight0)).getCurrentItem());
        assertEquals(0, ((WheelView) record.findViewById(R.id.wv_weight1)).getCurrentItem());
        record.findViewById(R.id.bt_submit_btn).performClick();
        // The curve page URL is built from HConst.WEIGHT_GRAPH_URL and the uid, without going
        // through the WebView.
        String curve = HConst.WEIGHT_GRAPH_URL + uid;
        // fetch throws checked exceptions, so the lambda wraps them in AssertionError; the wait
        // ends at the first kg row, and the next line checks its value.
        waitFor(() -> { try { return fetch(curve).contains(" kg</td>"); } catch (Exception e) { throw new AssertionError(e); } });
        assertTrue(fetch(curve), fetch(curve).contains("<td>60.0 kg</td>"));
    }

    @Test
    public void weightByTheOlderProtocolIsTheLoggedInUsers() throws Exception {
        int uid = loginNewUser("13899990000", "小旧", "secret5");
        // Built directly, not started from the home tab.
        RecordWeightActivity record = Robolectric.buildActivity(RecordWeightActivity.class).setup().get();
        ((WheelView) record.findViewById(R.id.wvWeight)).setCurrentItem(70 - 35);
        // Row 70 − 35 = 35 on a wheel that starts at 35 kg is 70 kg; confirming closes the screen.
        record.findViewById(R.id.btConfirm).performClick();
        assertTrue(record.isFinishing());
        String curve = HConst.WEIGHT_GRAPH_URL + uid;
        waitFor(() -> { try { return fetch(curve).contains("<td>70.0 kg</td>"); } catch (Exception e) { throw new AssertionError(e); } });
        assertTrue(fetch(curve).contains("<td>70.0 kg</td>"));
    }

    @Test
    public void weightDialogClosesOnCancel() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough to host the dialog.
        DialogRecordWeight dialog = new DialogRecordWeight(screen, DialogRecordWeight.sCurrentWeight, 65);
        dialog.show();
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weightKeptForTrendsOpensAgainOnTheWheelsItWasKeptWith() {
        loginNewUser("13822223333", "小轮", "secret7");
        // Keeps the weight with the first wheel at row 62 − 40 = 22 and the second at row 0.
        keepForTrends(62 - 40, 0);
        // A new sheet, so its wheel positions come from what was kept, not from the earlier
        // sheet's views.
        ActivityWeightlossRecordDo4Trends again = openForTrends();
        assertEquals(62 - 40, ((WheelView) again.findViewById(R.id.weight_loss_present_weight_wheel4trends_1)).getCurrentItem());
        assertEquals(0, ((WheelView) again.findViewById(R.id.weight_loss_present_weight_wheel4trends_2)).getCurrentItem());

        // A second keep with the second wheel at row 3 must reopen on row 3, so the later keep
        // replaces the earlier one.
        keepForTrends(62 - 40, 3);
        again = openForTrends();
        assertEquals(62 - 40, ((WheelView) again.findViewById(R.id.weight_loss_present_weight_wheel4trends_1)).getCurrentItem());
        assertEquals(3, ((WheelView) again.findViewById(R.id.weight_loss_present_weight_wheel4trends_2)).getCurrentItem());
    }

    @Test
    public void initialWeightIsKeptOnADeviceWritingDecimalCommas() {
        Locale before = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma, as in 75,5.
        Locale.setDefault(Locale.GERMANY);
        try {
            loginNewUser("13822224444", "小逗", "secret8");
            RecordWeightNewActivity weightScreen = Robolectric.buildActivity(RecordWeightNewActivity.class).setup().get();
            TextView initial = (TextView) weightScreen.findViewById(R.id.tv_initial_weight);
            waitFor(() -> initial.getText().toString().startsWith("初始"));
            initial.performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((WheelView) popup.findViewById(R.id.wvWeight)).setCurrentItem(75 - 35);
            ((WheelView) popup.findViewById(R.id.wvWeightPoint)).setCurrentItem(5);
            // Rows 40 and 5 give 75 + 0.5, and the label must still read 75.5 with a point.
            popup.findViewById(R.id.tv_record).performClick();
            assertEquals("初始 75.5kg  ", initial.getText().toString());
        } finally {
            // Puts the old default back so later tests in the same JVM format numbers as before.
            Locale.setDefault(before);
        }
    }

    @Test
    public void recordFoodShowsCaloriesOnHome() {
        loginNewUser("13833334444", "小食", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView calorieDesc = (TextView) home(main).findViewById(R.id.tv_calorie_desc);
        // Nothing is asserted here; the wait makes sure the home tab has loaded before the click.
        waitFor(() -> "已坚持0天".contentEquals(calorieDesc.getText()));

        home(main).findViewById(R.id.ll_calorie).performClick();
        RecordEnergyActivity energy = start(RecordEnergyActivity.class);
        TextView breakfast = (TextView) energy.findViewById(R.id.tvBreakfastCalorie);
        // An empty breakfast shows 0千卡.
        waitFor(() -> "0千卡".contentEquals(breakfast.getText()));

        energy.findViewById(R.id.vgAddBreakfast).performClick();
        FoodCaloriesQueryActivity query = start(FoodCaloriesQueryActivity.class);
        pick(query, "米饭");

        FoodsDetailsInfoActivity detail = start(FoodsDetailsInfoActivity.class);
        TextView calories = (TextView) detail.findViewById(R.id.tv_foods_calories);
        // 116 is the calorie figure shown for 米饭.
        waitFor(() -> "116".contentEquals(calories.getText()));
        assertEquals("116", calories.getText().toString());
        // Opens the nutrient list, which the next lines read.
        detail.findViewById(R.id.vgLookMore).performClick();
        ListView nutrients = (ListView) detail.findViewById(R.id.foods_calorie_Component);
        assertEquals(22, nutrients.getAdapter().getCount());
        for (int i = 0; i < 22; i++) {
            String row = Screens.texts(nutrients.getAdapter().getView(i, null, nutrients));
            // Each row's texts are a name and a number, each followed by the newline that texts
            // adds.
            assertTrue(row, row.matches("\\S+\n[0-9.]+\n"));
        }
        // Row 16 is potassium, 30 mg.
        assertEquals("钾(毫克)\n30\n", Screens.texts(nutrients.getAdapter().getView(16, null, nutrients)));
        detail.findViewById(R.id.bt_record_heat).performClick();

        // 200 of 米饭 at 116 gives 232, as checked below: 116 × 200 / 100 = 232.
        enter(start(FoodsRecordHeatActivity.class), "200");

        // The record screen is started again after saving, so a new RecordEnergyActivity is built.
        RecordEnergyActivity after = start(RecordEnergyActivity.class);
        TextView breakfastAfter = (TextView) after.findViewById(R.id.tvBreakfastCalorie);
        waitFor(() -> "232千卡".contentEquals(breakfastAfter.getText()));
        assertEquals("232千卡", breakfastAfter.getText().toString());
        assertEquals("饮食总摄入 232千卡", ((TextView) after.findViewById(R.id.tvAllFoodCalorie)).getText().toString());

        // The home tab, built before recording, picks up the new day and the 232 intake.
        waitFor(() -> "已坚持1天".contentEquals(calorieDesc.getText()));
        assertEquals("已坚持1天", calorieDesc.getText().toString());
        TextView intake = (TextView) home(main).findViewById(R.id.tv_value);
        waitFor(() -> "已摄入232".contentEquals(intake.getText()));
        assertEquals("已摄入232", intake.getText().toString());
    }

    @Test
    public void searchBoxesOpenTheSearchWhoseFirstResultOpensThatFood() {
        loginNewUser("13899990000", "小搜", "secret5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_calorie).performClick();
        RecordEnergyActivity energy = start(RecordEnergyActivity.class);
        energy.findViewById(R.id.vgAddSport).performClick();
        start(SportsQueryActivity.class).findViewById(R.id.searchLayout).performClick();
        // The sport query's search box starts QueryFoodsActivity with type 1; -1 would mean the
        // extra is missing.
        assertEquals(1, start(QueryFoodsActivity.class).getIntent().getIntExtra("type", -1));
        energy.findViewById(R.id.vgAddBreakfast).performClick();
        start(FoodCaloriesQueryActivity.class).findViewById(R.id.searchLayout).performClick();
        // The food query's search box starts the same search screen.
        QueryFoodsActivity search = start(QueryFoodsActivity.class);
        ((EditText) search.findViewById(R.id.et_food_keywords)).setText("西红柿");
        search.findViewById(R.id.bt_search).performClick();
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.ptSearchFood)).getRefreshableView();
        waitFor(() -> Screens.rowWith(results, "西红柿炒鸡蛋") != null);
        // The row clicked is the one rowWith finds for "西红柿", after waiting for 西红柿炒鸡蛋 to appear.
        View first = Screens.rowWith(results, "西红柿");
        results.performItemClick(first, results.getPositionForView(first), 0);
        TextView calories = (TextView) start(FoodsDetailsInfoActivity.class).findViewById(R.id.tv_foods_calories);
        // 19 is the calorie figure shown for the clicked food.
        waitFor(() -> "19".contentEquals(calories.getText()));
        assertEquals("19", calories.getText().toString());
    }

    @Test
    public void recordSportShowsBurntCalories() {
        loginNewUser("13877778888", "小动", "secret4");
        // the calorie screen as the home tab opens it (RecordEnergyActivity.launch(context, 2))
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordEnergyActivity.class).putExtra("taskId", 2);
        // Built directly from that intent, so taskId 2 is set as in the home tab's launch.
        RecordEnergyActivity energy = Robolectric.buildActivity(RecordEnergyActivity.class, intent).setup().get();
        energy.findViewById(R.id.vgAddSport).performClick();
        pick(start(SportsQueryActivity.class), "慢跑");
        SportsDetailsInfoActivity detail = start(SportsDetailsInfoActivity.class);
        TextView calories = (TextView) detail.findViewById(R.id.tv_foods_calories);
        // 420 is the calorie figure shown for 慢跑.
        waitFor(() -> "420".contentEquals(calories.getText()));
        detail.findViewById(R.id.bt_record_heat).performClick();
        // Entering 30 gives 210 below, half of 420: 420 × 30 / 60 = 210.
        enter(start(FoodsRecordHeatActivity.class), "30");

        TextView sports = (TextView) start(RecordEnergyActivity.class).findViewById(R.id.tvSportsCalorie);
        waitFor(() -> "210千卡".contentEquals(sports.getText()));
        assertEquals("210千卡", sports.getText().toString());
    }

    @Test
    public void calorieTaskIsNotFinishedByADayWithNothingEaten() {
        loginNewUser("13866667777", "小零", "secret9");
        // no plan yet, so the budget is 0 as well
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordEnergyActivity.class).putExtra("taskId", 2);
        RecordEnergyActivity energy = Robolectric.buildActivity(RecordEnergyActivity.class, intent).setup().get();
        TextView all = (TextView) energy.findViewById(R.id.tvAllFoodCalorie);
        waitFor(() -> "饮食总摄入 0千卡".contentEquals(all.getText()));
        assertEquals("饮食总摄入 0千卡", all.getText().toString());
        // Forty rounds of idle and sleep give any delayed work of the screen time to run before
        // broadcasts are checked.
        for (int i = 0; i < 40; i++) {
            idle();
            sleep();
        }
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // None of the broadcasts sent may be update_today_task.
            assertFalse("the task was finished", "update_today_task".equals(sent.getAction()));
        }
    }

    @Test
    public void foodQueryFromHomeAsksForTheMealAfterBreakfastWasAdded() {
        loginNewUser("13866668888", "小餐", "secret9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_calorie).performClick();
        start(RecordEnergyActivity.class).findViewById(R.id.vgAddBreakfast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idle, then clear the queue of started activities, so start below only sees activities
        // started after the home query tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // the home tab's query names no meal, so the record screen asks for one
        home(main).findViewById(R.id.tv_query).performClick();
        pick(start(FoodCaloriesQueryActivity.class), "米饭");
        FoodsDetailsInfoActivity detail = start(FoodsDetailsInfoActivity.class);
        TextView calories = (TextView) detail.findViewById(R.id.tv_foods_calories);
        waitFor(() -> "116".contentEquals(calories.getText()));
        detail.findViewById(R.id.bt_record_heat).performClick();
        FoodsRecordHeatActivity heat = start(FoodsRecordHeatActivity.class);
        // The meal chooser, vgMealtime, is shown on the record screen.
        assertEquals(View.VISIBLE, heat.findViewById(R.id.vgMealtime).getVisibility());
    }

    @Test
    public void weightReminderArmsTheTimeShown() {
        loginNewUser("13899990000", "小钟", "secret5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_weight).performClick();
        RecordWeightNewActivity weightScreen = start(RecordWeightNewActivity.class);
        // Opens the reminder dialog; its confirm button is clicked below with the time it shows.
        weightScreen.findViewById(R.id.iv_alarm).performClick();
        ((DialogSetRemindTime) ShadowDialog.getLatestDialog()).getBtn_start_task().performClick();   // 08:00 as shown
        AlarmManager alarms = (AlarmManager) weightScreen.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // The next scheduled alarm's trigger time, read in the default time zone, must be 08:00.
        assertEquals("08:00", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    @Test
    public void weightReminderTurnedOffStaysOff() {
        loginNewUser("13899990000", "小钟", "secret5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_weight).performClick();
        RecordWeightNewActivity weightScreen = start(RecordWeightNewActivity.class);
        weightScreen.findViewById(R.id.iv_alarm).performClick();
        DialogSetRemindTime dialog = (DialogSetRemindTime) ShadowDialog.getLatestDialog();
        // Turns the reminder off, then confirms.
        dialog.getSwitch_set_time().setChecked(false);
        dialog.getBtn_start_task().performClick();
        // Closes the screen, so the second visit builds a new one.
        weightScreen.finish();

        home(main).findViewById(R.id.ll_weight).performClick();
        RecordWeightNewActivity again = start(RecordWeightNewActivity.class);
        again.findViewById(R.id.iv_alarm).performClick();
        dialog = (DialogSetRemindTime) ShadowDialog.getLatestDialog();
        // The switch reopens off.
        assertFalse(dialog.getSwitch_set_time().isChecked());
        dialog.getBtn_start_task().performClick();
        AlarmManager alarms = (AlarmManager) again.getSystemService(Context.ALARM_SERVICE);
        // With the switch off, confirming leaves no alarm scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void weightAlarmChoosersOpenOnTheTimeAndDaysItIsSetTo() {
        int type = HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1;
        // The stored time of the first weight-measure alarm, in the HH:mm form checked below.
        String set = AlarmClockActivity.getSettingValue(type).get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time);
        // The alarm type goes in the extra both choosers are built with.
        Intent intent = new Intent().putExtra("soltelor_broadcast_alarm_type", type);
        AlarmClockActivityTimeChoose time = Robolectric.buildActivity(AlarmClockActivityTimeChoose.class, intent).setup().get();
        int hour = ((WheelView) time.findViewById(R.id.alarmclock_time_wheel_hour)).getCurrentItem();
        int minute = ((WheelView) time.findViewById(R.id.alarmclock_time_wheel_minute)).getCurrentItem();
        // Wheel rows are compared as the hour and minute themselves, so both wheels start at row
        // 0.
        assertEquals(set, String.format("%02d:%02d", hour, minute));

        // the repeat chooser opens on the stored days
        set = AlarmClockActivity.getSettingValue(type).get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop);
        AlarmClockActivityWeekChoose week = Robolectric.buildActivity(AlarmClockActivityWeekChoose.class, intent).setup().get();
        String shown = "";
        for (int day : new int[] { R.id.alm_week_choose_one, R.id.alm_week_choose_two, R.id.alm_week_choose_three,
                R.id.alm_week_choose_four, R.id.alm_week_choose_five, R.id.alm_week_choose_six, R.id.alm_week_choose_seven }) {
            boolean on = ((CheckedTextView) week.findViewById(day).findViewById(R.id.survery_listitem_checktext)).isChecked();
            // Joins the seven states with |, such as "1|1|1|1|1|0|0", the form the stored value is
            // compared in.
            shown += (shown.isEmpty() ? "" : "|") + (on ? "1" : "0");
        }
        assertEquals(set, shown);
    }

    @Test
    public void weightEntryAsksLoggedOutUserToLogIn() {
        // No login, so the home tab's weight entry sees a logged-out user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idle, then clear, so only activities started by the click below are seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home(main).findViewById(R.id.ll_weight).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLoginSelect.class.getName(), next.getComponent().getClassName());
        // The login screen is the only activity started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void foodWithoutWeightIsNotRecorded() {
        loginNewUser("13855556666", "小空", "secret3");
        // Extras as a food record screen gets them: name, id 1, meal time 2 and an empty record
        // date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodsRecordHeatActivity.class)
                .putExtra(FoodsRecordHeatActivity.FOODNAME, "米饭").putExtra(FoodsRecordHeatActivity.FOOD_ID, 1)
                .putExtra(FoodCaloriesQueryActivity.MEAL_TIME, 2).putExtra(FoodCaloriesQueryActivity.RECORD_DATE, "");
        FoodsRecordHeatActivity heat = Robolectric.buildActivity(FoodsRecordHeatActivity.class, intent).setup().get();
        GridView keys = (GridView) heat.findViewById(R.id.gv_select_meal_weight);
        // draw runs the animations the keypad waits on, and the wait ends when it has WEIGHTOPTION
        // keys.
        waitFor(() -> { draw(heat); return keys.getAdapter().getCount() == FoodsRecordHeatActivity.WEIGHTOPTION; });
        // Taps the finish key with the weight field left empty.
        keys.performItemClick(null, FoodsRecordHeatActivity.FINSHOPTIONINDEX, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还没有输入重量", ShadowToast.getTextOfLatestToast());
        // The screen stays open, showing the 还没有输入重量 toast.
        assertFalse(heat.isFinishing());
    }

    private static View home(MainActivity main) {
        // The fragment in fm_content, whose view holds the weight and calorie entries the tests
        // tap.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        return f.getView();
    }

    /** The activity the last screen started, created and shown. */
    private static <T extends Activity> T start(Class<T> cls) {
        // Idles the main looper first, so starts posted by the click are queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each getNextStartedActivity call takes one intent off the queue, so intents for other
        // activities are skipped and dropped.
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(cls.getSimpleName() + " not started", next);
        // Builds a new activity from that intent, so it sees the extras the caller sent.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The weight sheet the trends screen opens. */
    private static ActivityWeightlossRecordDo4Trends openForTrends() {
        // Each call builds a new sheet from an intent with the action "trends".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeightlossRecordDo4Trends.class).setAction("trends");
        return Robolectric.buildActivity(ActivityWeightlossRecordDo4Trends.class, intent).setup().get();
    }

    /** Turns the trends weight sheet's wheels to those rows and keeps the weight. */
    private static void keepForTrends(int whole, int tenths) {
        ActivityWeightlossRecordDo4Trends sheet = openForTrends();
        ((WheelView) sheet.findViewById(R.id.weight_loss_present_weight_wheel4trends_1)).setCurrentItem(whole);
        ((WheelView) sheet.findViewById(R.id.weight_loss_present_weight_wheel4trends_2)).setCurrentItem(tenths);
        sheet.findViewById(R.id.weight_loss_record_done_btn4trends).performClick();
        // Keeping closes the sheet.
        assertTrue(sheet.isFinishing());
    }

    /** Taps the entry of that name in the common list of a food or sport query screen. */
    private static void pick(Activity query, String name) {
        ListView common = ((PullToRefreshListView) query.findViewById(R.id.ptFoodCommen)).getRefreshableView();
        // Waits until the list holds more than two rows before searching it.
        waitFor(() -> common.getAdapter().getCount() > 2);
        int i = 0;
        // Scans from row 0 until an item's name equals name; the loop has no other end, so name
        // must be in the list.
        while (!name.equals(nameOf(common.getAdapter().getItem(i)))) {
            i++;
        }
        common.performItemClick(null, i, 0);
    }

    private static String nameOf(Object item) {
        // Other item types give null, which never equals a name.
        return item instanceof FoodsEntity ? ((FoodsEntity) item).name
                : item instanceof SportsEntity ? ((SportsEntity) item).name : null;
    }

    /** Types the amount on the record screen's keypad and taps its finish key; the record is saved. */
    private static void enter(FoodsRecordHeatActivity heat, String amount) {
        GridView keys = (GridView) heat.findViewById(R.id.gv_select_meal_weight);
        // Same wait as in foodWithoutWeightIsNotRecorded: draw until the keypad has WEIGHTOPTION
        // keys.
        waitFor(() -> { draw(heat); return keys.getAdapter().getCount() == FoodsRecordHeatActivity.WEIGHTOPTION; });
        ((EditText) heat.findViewById(R.id.et_food_weight)).setText(amount);
        // Taps the finish key after the amount is typed.
        keys.performItemClick(null, FoodsRecordHeatActivity.FINSHOPTIONINDEX, 0);
        // The screen finishes once the record is saved, then the 记录完成 toast is checked.
        waitFor(heat::isFinishing);
        assertEquals("记录完成", ShadowToast.getTextOfLatestToast());
    }

    /** Draws the screen once, which runs the view animations its code waits on. */
    private static void draw(Activity a) {
        View decor = a.getWindow().getDecorView();
        // At least 1 × 1 pixels, because Bitmap.createBitmap rejects a zero width or height, which
        // a decor view not yet laid out has.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
    }
}
