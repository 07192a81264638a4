/*
 * Exercises the sport data center screens on a fresh database with one bound 026P band. Helpers
 * save sport records a number of days back and daily step totals. Each test builds a screen, waits
 * for its asynchronous load and reads text views through TestSupport.text, which joins the texts
 * of several views with spaces. The time-line tests switch sport by storing choiceSportType and
 * posting a type event on EventBus. The goal tests turn number pickers, click buttons and read the
 * stored goals back from the database. Screens that a click starts are checked by the class of the
 * recorded intent.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter;

import static com.dorlebex.hitfitpro.TestSupport.text;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.common.widget.sporttimelineview.SportDayDataView;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportTimelineTypeEvent;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.ui.SportTimeLineAllActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.StepGoalRingView;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.StepHistoryItemView;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsGoalActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps.TodayStepsHistoryActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal.WeeklyGoalDetailActivity;
import com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal.WeeklyGoalFreeSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The sport data center: overview and sport cards, time line, today's steps, step goal and history, weekly goals. */
@RunWith(RobolectricTestRunner.class)
public class SportDataCenterTest {
    private static final String BAND = "C0:11:22:33:44:55";
    private HealthDbManager db;

    @Before
    public void bindA026PBand() throws Exception {
        // Drops the database and binding singletons an earlier test left. Then it binds an active
        // 026P band and reloads BindingInfo so it sees that record.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        db = HealthDbManager.getInstance();
        db.saveDevice(new BindingRecord(BAND, db.getCurrentUserId(), "Band", "DW_026P_1", "V1", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
    }

    private void sport(int daysAgo, int type, float metres, int seconds, float kcal, int steps) {
        // Times are in epoch seconds. Subtracting the type gives records of different types saved
        // the same day different end times, and the start is the end minus the duration.
        long end = System.currentTimeMillis() / 1000 - daysAgo * 86400L - type;
        db.saveSport(new SportRecord(null, BAND, steps, kcal, metres, 0, 300, 0, 0, seconds, end - seconds, end,
                0, 0, 0, DateUtils.getDateBeforeDays(daysAgo), type));
    }

    private void steps(Calendar day, int steps) {
        // %tF formats the day as yyyy-MM-dd. Calendar months count from 0, hence the + 1.
        db.saveDailySteps(new DailySteps(db.getCurrentUserId(), BAND, String.format("%tF", day), day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), steps, 0f, 0, 0));
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the starts in order.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void overviewSumsTheLastHalfYearShowsTheLatestSportCardsAndOpensItsScreens() throws Exception {
        steps(Calendar.getInstance(), 12345);
        // Type 1 is running, 0 walking and 18 swimming, matching the time-line test's events.
        sport(0, 1, 5234, 1860, 320, 0);
        sport(1, 0, 2000, 1200, 100, 0);
        sport(3, 1, 3000, 600, 80, 0);
        sport(4, 18, 0, 600, 80, 0);
        sport(200, 1, 20000, 7200, 999, 0);          // older than 180 days
        DataCenterActivity a = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
        // Waits for the streak and the swim card. Kcal are 320 + 100 + 80 + 80 = 580, and 4260 s
        // make 71 min. The active days are 0, 1, 3 and 4, the longest streak is 2, and the 200-day
        // record counts for nothing.
        waitFor(() -> text(a, R.id.continutity_value).length() > 0 && text(a, R.id.tv_swimming_c).length() > 0);
        // Steps, minutes (4260 s), kcal, active days, longest streak; the latest run and swim cards.
        assertEquals("12,345 71 580 4 2", text(a, R.id.tv_todayStepValue, R.id.tv_daily_time_value, R.id.tv_totalCal,
                R.id.accumulative_value, R.id.continutity_value));
        // The run card shows 5234 m as 5.24 km and 1860 s as 31 min; the swim card shows 600 s as
        // 10 min.
        assertEquals("5.24 31 10", text(a, R.id.ll_running_a, R.id.ll_running_b, R.id.tv_swimming_c));

        // Clicked in order; for each, the started screen is checked and the sport type it stored
        // for the time line is collected.
        int[] rows = {R.id.iv_today_step_set_goal, R.id.rlay_today_steps, R.id.rlay_weeklyGoals, R.id.ly_swimming, R.id.btn_detail};
        Class<?>[] screens = {TodayStepsActivity.class, TodayStepsHistoryActivity.class, WeeklyGoalFreeSettingActivity.class,
                SportTimeLineAllActivity.class, SportTimeLineAllActivity.class};
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i].getName(), next(a));
            chosen.add(PreferenceUtils.getInt(a, Constants.choiceSportType, -1));
        }
        assertEquals("[-1, -1, -1, 18, 99]", chosen.toString());         // the sport the time line shows
    }

    @Test
    public void overviewReloadsOnReturn() throws Exception {
        ActivityController<DataCenterActivity> c = Robolectric.buildActivity(DataCenterActivity.class).setup();
        // Waiting for 0 first makes sure the first load is over before the steps are saved.
        waitFor(() -> "0".equals(text(c.get(), R.id.tv_todayStepValue)));
        steps(Calendar.getInstance(), 12345);
        // Stops and restarts the same screen without recreating it, so the new total shows only if
        // the screen reloads on return.
        c.pause().stop().restart().start().resume();
        waitFor(() -> "12,345".equals(text(c.get(), R.id.tv_todayStepValue)));
    }

    @Test
    public void timeLineDayTabShowsTheChosenSportAndReloadsForAnother() throws Exception {
        sport(0, 1, 5234, 1800, 320, 6000);
        sport(0, 0, 2000, 1200, 100, 2500);
        sport(0, 18, 0, 600, 80, 0);
        // The time line reads the sport to show from this preference.
        PreferenceUtils.putInt(HitFitApplication.getInstance(), Constants.choiceSportType, 1);
        SportTimeLineAllActivity a = Robolectric.buildActivity(SportTimeLineAllActivity.class).setup().get();
        assertEquals("Running", text(a, R.id.tv_sport_type));
        View day = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager_date)).getAdapter()).getItem(0).getView();
        // Waits on the fourth box, the kcal, because the values arrive after an asynchronous load.
        waitFor(() -> text(day, R.id.tv_forthValue).equals("320"));
        int[] boxes = {R.id.tv_firstValue, R.id.tv_secondValue, R.id.tv_thirdValue, R.id.tv_forthValue};
        assertEquals("5.24 30 1 320", text(day, boxes));                  // km, min, workouts, kcal

        // What a sport card does: the points are reloaded for walking alone.
        PreferenceUtils.putInt(a, Constants.choiceSportType, 0);
        EventBus.getDefault().post(new SportTimelineTypeEvent(SportType.WALK));
        waitFor(() -> text(day, R.id.tv_forthValue).equals("100"));
        // Walking shows 2,500 steps, 2000 m as 2.00 km, 1200 s as 20 min and 100 kcal, and the
        // first box's unit turns to steps.
        assertEquals("2,500 2.00 20 100 (steps)", text(day, boxes) + " " + text(day, R.id.tv_firstUnit));
        // A value box names what the chart shows.
        day.findViewById(R.id.rlay_third).performClick();
        assertEquals(text(day, R.id.tv_thirdMsg), text(day, R.id.tv_Msg));

        // Swimming: minutes, workouts and kcal; no second box.
        PreferenceUtils.putInt(a, Constants.choiceSportType, 18);
        EventBus.getDefault().post(new SportTimelineTypeEvent(SportType.SWIM));
        waitFor(() -> text(day, R.id.tv_forthValue).equals("80"));
        assertEquals("10 (min) Total time | 1 (time) Workouts", text(day, R.id.tv_firstValue, R.id.tv_firstUnit, R.id.tv_firstMsg)
                + " | " + text(day, R.id.tv_thirdValue, R.id.tv_thirdUnit, R.id.tv_thirdMsg));
        assertEquals(View.GONE, day.findViewById(R.id.rlay_second).getVisibility());
        // The chart shows the first box again, as the caption above it says.
        Field chartShows = SportDayDataView.class.getDeclaredField("sportShowParamType");
        chartShows.setAccessible(true);
        assertEquals("Total time 0", text(day, R.id.tv_Msg) + " " + chartShows.getInt(day.findViewById(R.id.sport_day_line)));

        // Back to running: the second box shows its minutes again.
        PreferenceUtils.putInt(a, Constants.choiceSportType, 1);
        EventBus.getDefault().post(new SportTimelineTypeEvent(SportType.RUN));
        waitFor(() -> text(day, R.id.tv_forthValue).equals("320"));
        // Swimming hid the second box and its divider, and the loop checks all three views are
        // visible again.
        for (int id : new int[]{R.id.rlay_second, R.id.view_lineFirst, R.id.tv_secondValue}) {
            assertEquals(View.VISIBLE, day.findViewById(id).getVisibility());
        }
        assertEquals("30 (min) Total time", text(day, R.id.tv_secondValue, R.id.tv_secondUnit, R.id.tv_secondMsg));
    }

    @Test
    public void timeLineWeekMonthAndTotalSumTheirDateRanges() throws Exception {
        sport(0, 1, 5234, 1800, 320, 0);
        sport(40, 1, 3000, 900, 200, 0);             // another week and another month
        PreferenceUtils.putInt(HitFitApplication.getInstance(), Constants.choiceSportType, 1);
        // Opened with sportTimeLineTotalFlag set to 1; tab 3 below is the totals tab.
        SportTimeLineAllActivity a = Robolectric.buildActivity(SportTimeLineAllActivity.class,
                new Intent().putExtra(Constants.sportTimeLineTotalFlag, 1)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_date);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // The week's dates as yyyy-MM-dd strings; entries 0 and 6 are its first and last day.
        List<?> week = DateUtils.getWeekDays(DateUtils.getTodayDate(), "yyyy-MM-dd");
        String[] sun = ((String) week.get(0)).split("-"), sat = ((String) week.get(6)).split("-"), today = DateUtils.getTodayDate().split("-");
        // The week tab's last point is this Sunday to Saturday, the month tab's this month.
        String title = DateUtils.getMonthName(Integer.parseInt(sun[1])) + " " + Integer.parseInt(sun[2]) + " - "
                + DateUtils.getMonthName(Integer.parseInt(sat[1])) + " " + Integer.parseInt(sat[2]);
        // The title uses month names and day numbers without leading zeros, parsed from the week's
        // first and last dates.
        waitFor(() -> text(tabs.getItem(1).getView(), R.id.tv_date).equals(title));
        // Only today's 5234 m falls in this week; the 40-day-old record does not.
        assertEquals(title + " 5.24", text(tabs.getItem(1).getView(), R.id.tv_date, R.id.tv_firstValue));

        pager.setCurrentItem(2);
        View month = tabs.getItem(2).getView();
        waitFor(() -> text(month, R.id.tv_firstValue).equals("5.24"));
        // The month title puts two spaces between the month name and the year.
        assertEquals(DateUtils.getMonthName(Integer.parseInt(today[1])) + "  " + today[0] + " 5.24",
                text(month, R.id.tv_date, R.id.tv_firstValue));
        pager.setCurrentItem(3);
        View total = tabs.getItem(3).getView();
        waitFor(() -> text(total, R.id.tv_totalCountValue).length() > 0);
        // The totals cover all time: 2 workouts, 1800 + 900 = 2700 s = 45 min, and 5234 + 3000 =
        // 8234 m as 8.23 km. The longest is 1800 s = 30 min.
        assertEquals("Workouts: 2 Total time: 45 min Total distance: 8.23 km Longest time: 30 min",
                text(total, R.id.tv_totalCountValue, R.id.tv_totalTimeValue, R.id.tv_totalDistanceValue, R.id.tv_maxTimeValue));
    }

    @Test
    public void todayStepsMarksTodayAndOpensGoalAndHistory() {
        TodayStepsActivity a = Robolectric.buildActivity(TodayStepsActivity.class).setup().get();
        int[] days = {R.id.btn_sun, R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu, R.id.btn_fri, R.id.btn_sat};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus 1 indexes the buttons
        // from btn_sun.
        Button today = a.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        // Today's button is picked out by its text colour.
        assertEquals(a.getResources().getColor(R.color.cardBg), today.getCurrentTextColor());
        a.findViewById(R.id.tv_setup_today_steps).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TodayStepsGoalActivity.class.getName(), next(a));
        a.findViewById(R.id.llay_weekly_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TodayStepsHistoryActivity.class.getName(), next(a));
    }

    @Test
    public void stepGoalShowsTheStoredGoalAndLastWeeksAverageAndSavesThePick() {
        // A session carrying the band's id is installed first, and the confirmed goal is also
        // written into this session.
        UserSession session = new UserSession();
        session.setBluetoothDeviceId(BAND);
        HitFitApplication.getInstance().setSession(session);
        // Goes seven days back, then to the Monday and the Saturday of that Calendar week.
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        steps(lastWeek, 7000);
        lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        steps(lastWeek, 14000);
        db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 12000, 0, 0, 0, 0, 0f, 0));
        TodayStepsGoalActivity a = Robolectric.buildActivity(TodayStepsGoalActivity.class).setup().get();
        NumberPickerView picker = a.findViewById(R.id.picker_step_goal);
        assertEquals("12,000", picker.getDisplayedValues()[picker.getValue()]);
        // The average divides 7000 + 14000 by all 7 days of the week, giving 3,000, not by the two
        // days that have data.
        assertEquals("12,000 | Last week's average: 3,000 steps/day", text(a, R.id.current_steps) + " | " + text(a, R.id.current_steps_last_week));

        // Index 10 on the wheel is the 10,000 goal the next asserts expect.
        picker.setValue(10);
        a.findViewById(R.id.iv_steps_target_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10000, db.loadGoal().getDayStep());
        assertEquals(10000, HitFitApplication.getInstance().getSession().getTargetSteps());
        assertTrue(a.isFinishing());

        // Goals set elsewhere (3,000 to 50,000) land on the nearest end of the wheel.
        for (int goal : new int[]{50000, 3000}) {
            DailyGoal stored = db.loadGoal();
            stored.setDayStep(goal);
            db.updateGoal(stored);
            // A new screen each time, so the wheel position comes from the goal just stored.
            picker = Robolectric.buildActivity(TodayStepsGoalActivity.class).setup().get().findViewById(R.id.picker_step_goal);
            assertEquals(goal == 3000 ? "5,000" : "20,000", picker.getDisplayedValues()[picker.getValue()]);
        }
    }

    @Test
    public void stepRingSweepsTheStepsShareOfTheStoredGoal() {
        // Stores a goal of 8,000; the ring reads its goal from the database.
        db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 8000, 0, 0, 0, 0, 0f, 0));
        StepGoalRingView ring = new StepGoalRingView(HitFitApplication.getInstance());
        ring.setSteps(4000);
        List<Float> sweeps = new ArrayList<>();
        // A Canvas subclass records the sweep of each drawArc call and draws nothing.
        ring.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(float l, float t, float r, float b, float start, float sweep, boolean center, Paint p) {
                sweeps.add(sweep);
            }
        });
        // The track, then half of 8,000.
        assertEquals("[360.0, 180.0]", sweeps.toString());
    }

    @Test
    public void stepHistoryFillsMissingDaysAlsoAcrossDaylightSaving() {
        // Swaps the default zone for one with a spring-forward day. The finally block always
        // restores it, so other tests keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 10000, 0, 0, 0, 0, 0f, 0));
            Calendar day = Calendar.getInstance();
            // The expected newest rows: two fillers, then today, then three earlier days of which
            // only the third has steps.
            List<String> recent = new ArrayList<>(Arrays.asList("=-", "=-", "Today=9000"));
            steps(day, 9000);
            // Days with no record still get a row, with 0 steps.
            for (int i = 1; i <= 3; i++) {
                day.add(Calendar.DAY_OF_MONTH, -1);
                recent.add(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "=" + (i == 3 ? 12000 : 0));
            }
            steps(day, 12000);
            day.set(day.get(Calendar.YEAR) - 1, Calendar.MARCH, 31);         // last year's spring-forward Sunday
            // Walks back to the last Sunday of March, when that zone's clocks move forward; the
            // next line steps to the Monday after it.
            while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
            List<String> spring = new ArrayList<>();                         // Monday back to Friday, then the fillers
            // Monday 5000, Sunday and Saturday with no record, Friday 6000. The short Sunday must
            // still get its own row.
            for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
                int n = i == 0 ? 5000 : i == 3 ? 6000 : 0;
                if (n > 0) {
                    steps(day, n);
                }
                spring.add(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "=" + n);
            }
            // The list ends with two fillers after the oldest day.
            spring.addAll(Arrays.asList("=-", "=-"));

            TodayStepsHistoryActivity a = Robolectric.buildActivity(TodayStepsHistoryActivity.class).setup().get();
            assertEquals("12,000 10,000", text(a, R.id.step_history_best, R.id.step_history_goal));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_setup).getVisibility());     // a 026P band sets the goal here
            RecyclerView rv = a.findViewById(R.id.rv_steps_history);
            List<String> rows = new ArrayList<>();
            // Each row is bound by hand into a new holder, without laying the list out.
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().bindViewHolder(h, i);
                StepHistoryItemView bar = h.itemView.findViewById(R.id.item_view_thy);
                rows.add(text(h.itemView, R.id.item_step_history_tv) + "=" + (bar.isFiller() ? "-" : bar.getSteps()));
            }
            // The first six rows must match exactly. The spring rows are matched from the Monday
            // row to the end of the list.
            assertEquals(recent, rows.subList(0, 6));
            assertEquals(spring, rows.subList(rows.indexOf(spring.get(0)), rows.size()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void weeklyGoalsAreSetPerSportReplacedWhenConfirmedThenChosenAndDeletedInTheDetails() throws Exception {
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<WeeklyGoalFreeSettingActivity> c = Robolectric.buildActivity(WeeklyGoalFreeSettingActivity.class).setup();
        WeeklyGoalFreeSettingActivity a = c.get();
        RecyclerView strip = a.findViewById(R.id.free_setting_goals_done);
        // With no goals stored, the strip of saved goals is hidden.
        waitFor(() -> strip.getVisibility() == View.GONE);
        // The sport after the first one is running, which uses the distance wheel.
        a.findViewById(R.id.iv_next_sport_type).performClick();
        waitFor(() -> a.findViewById(R.id.picker_distance).getVisibility() == View.VISIBLE);
        assertEquals("Running", text(a, R.id.tv_title));
        ((NumberPickerView) a.findViewById(R.id.picker_distance)).setValue(9);      // 10 km
        // Chooses Monday and Wednesday, then saves; idling after each click lets ButterKnife take
        // the next one.
        for (int id : new int[]{R.id.btn_mon, R.id.btn_wed, R.id.free_setting_save_setting}) {
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        DailyGoal run = db.loadGoalsAt(System.currentTimeMillis()).get(0);
        assertEquals("1 10.0 1 10", run.getSportType() + " " + run.getValue() + " " + run.getUnit() + " " + run.getDayOfWeek());
        // Saving running again asks first.
        ((NumberPickerView) a.findViewById(R.id.picker_distance)).setValue(11);
        a.findViewById(R.id.free_setting_save_setting).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.weeklyGoalFree_weeklyGoalExitTip), text(ask.getWindow().getDecorView(), R.id.tv_tipMessageMain));
        ask.findViewById(R.id.rlay_confirm).performClick();
        // Confirming replaces the running goal instead of adding a second one.
        waitFor(() -> db.loadGoalsAt(System.currentTimeMillis()).get(0).getValue() == 12f);
        // Walking needs a weekday.
        a.findViewById(R.id.iv_pre_sport_type).performClick();
        waitFor(() -> a.findViewById(R.id.picker_step).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.free_setting_save_setting).performClick();
        // Waits for a dialog other than the earlier question.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals(a.getString(R.string.weeklyGoalFree_withoutWeekday), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tipMessageMain));
        waitFor(() -> a.findViewById(R.id.picker_distance).getVisibility() == View.VISIBLE);    // back on the stored goal
        a.findViewById(R.id.iv_pre_sport_type).performClick();
        waitFor(() -> a.findViewById(R.id.picker_step).getVisibility() == View.VISIBLE);
        ((NumberPickerView) a.findViewById(R.id.picker_step)).setValue(10);        // 8000 steps
        for (int id : new int[]{R.id.btn_sun, R.id.free_setting_save_setting}) {
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Two goals, running and walking, now sit in the strip and in the database.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertEquals(2, db.loadGoalsAt(System.currentTimeMillis()).size());

        // The started intent is kept so the details can be opened twice.
        a.findViewById(R.id.tv_setup).performClick();
        ShadowLooper.idleMainLooper();
        Intent details = shadowOf(a).getNextStartedActivity();
        // The sport the settings screen is not showing after the last save.
        String other = text(a, R.id.tv_title).equals("Running") ? "Walking" : "Running";
        WeeklyGoalDetailActivity d = Robolectric.buildActivity(WeeklyGoalDetailActivity.class, details).setup().get();
        RecyclerView list = d.findViewById(R.id.rv_weeklyGoals);
        // Measuring and laying out makes the list create its row views, which getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tv_goalDescription) + " / " + text(list.getChildAt(i), R.id.tv_goalWeekdays));
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Walking 8000 steps / Sun", "Running 12 km / Mon Wed")));
        // Choosing the row of the sport not shown shows that goal.
        list.getChildAt(rows.get(0).startsWith(other) ? 0 : 1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isFinishing());
        // The details close, and the settings screen switches to that sport with its stored value
        // on the wheel.
        assertEquals(other, text(a, R.id.tv_title));
        NumberPickerView picker = a.findViewById(other.equals("Running") ? R.id.picker_distance : R.id.picker_step);
        assertEquals(other.equals("Running") ? "12km" : "8000", picker.getDisplayedValues()[picker.getValue()]);

        // Deleting both; the last leaves no goals and closes the details.
        d = Robolectric.buildActivity(WeeklyGoalDetailActivity.class, details).setup().get();
        list = d.findViewById(R.id.rv_weeklyGoals);
        // Each pass lays the list out again so the remaining row is child 0, deletes it and checks
        // how many are left: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            list.measure(0, 0);
            list.layout(0, 0, 720, 1000);
            list.getChildAt(0).findViewById(R.id.iv_goalDelete).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(left, db.loadGoalsAt(System.currentTimeMillis()).size());
        }
        // Deleting the last goal closes the details and hides the strip on the settings screen.
        assertTrue(d.isFinishing());
        waitFor(() -> strip.getVisibility() == View.GONE);
        assertEquals(View.GONE, strip.getVisibility());
        c.destroy();
    }
}
