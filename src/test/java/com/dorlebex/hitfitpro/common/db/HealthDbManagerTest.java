/*
 * Robolectric tests of HealthDbManager's saves and loads across profile, device, goal, step,
 * heart-rate, sleep, sport, alarm and blood tables, on the schema the app creates. Before each
 * test, openAsTheAppDoes resets the singletons, stores the current user id and gets the manager.
 * Many tests call bind first, because saves and loads check the bound band. Some tests call
 * closeSession before reading, so the values checked are the ones a later load finds. Raw row
 * counts come from the application's database through DatabaseUtils.
 */
package com.dorlebex.hitfitpro.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.model.Alarm;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.DailyStepsSegment;
import com.dorlebex.hitfitpro.common.model.HeartRate;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.SleepSegment;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.TrackRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportMetric;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** HealthDbManager on the schema DbHelper creates, opened after HitFitApplication.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class HealthDbManagerTest {

    /**
     * The user id stored as the logged-in user, and the address of the band that bind() stores.
     */
    private static final String USER = "ann@mail.example", BAND = "C0:11:22:33:44:55";
    private HitFitApplication app;
    private HealthDbManager db;

    /**
     * Runs before each test, so every test starts with this user logged in and no band bound.
     */
    @Before
    public void openAsTheAppDoes() throws Exception {
        // Robolectric gives each test a new Application and database but keeps the singletons.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        app = HitFitApplication.getInstance();
        // The login stores the id with saveObject; every query reads it back with getString.
        PreferenceUtils.saveObject(app, Constants.currentUserId, USER);
        // The manager is obtained only after the user id is stored.
        db = HealthDbManager.getInstance();
    }

    /**
     * Saves an active device record for BAND with the given firmware, then reloads BindingInfo so
     * that later saves and loads see BAND as bound. Calling it twice with different firmware
     * checks replacement.
     */
    private void bind(String firmware) {
        db.saveDevice(new BindingRecord(BAND, USER, "Band", "DW_026P_1", firmware, true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
    }

    @Test
    public void userProfileIsStoredUnderTheLoggedInId() {
        assertEquals(USER, db.getCurrentUserId());
        UserInfo user = new UserInfo();
        user.setUserId(USER);
        user.setLastName("Berg");
        user.setHeight(170.5f);
        user.setGender(true);
        // Date(0) checks that a birthday of 0 ms survives the round trip.
        user.setBirthday(new Date(0));
        db.saveUser(user);
        db.closeSession();
        UserInfo read = db.loadCurrentUser();
        assertEquals("Berg", read.getLastName());
        assertEquals(170.5f, read.getHeight(), 0.001f);
        assertTrue(read.getGender());
        assertEquals(0L, read.getBirthday().getTime());
        // hasUser looks only for the guest profile.
        assertFalse(db.hasUser());
        // Saving the same profile under the guest id is what makes hasUser true.
        user.setUserId(Constants.tempUserId);
        db.saveUser(user);
        assertTrue(db.hasUser());
        // With an empty stored id, getCurrentUserId falls back to the guest id.
        PreferenceUtils.saveObject(app, Constants.currentUserId, "");
        assertEquals("temp_user_id", db.getCurrentUserId());
    }

    @Test
    public void boundDeviceIsReplacedNotDuplicatedAndCanBeReset() {
        assertNull(db.loadActiveDevice());
        bind("1.0");
        bind("1.1");
        // Binding the same address twice leaves one row, holding the second firmware.
        assertEquals(1, DatabaseUtils.queryNumEntries(app.getDb(), "ht_device"));
        assertEquals("1.1", db.loadActiveDevice().getFirmwareVersion());
        assertEquals(BAND, BindingInfo.getInstance().getBoundAddress());
        // The active device is looked up per user, so another logged-in id sees none.
        PreferenceUtils.saveObject(app, Constants.currentUserId, "bob@mail.example");
        assertNull(db.loadActiveDevice());
        PreferenceUtils.saveObject(app, Constants.currentUserId, USER);
        // Resetting keeps the device row but marks it inactive, so loadDevice still finds it.
        db.resetActiveDevice();
        assertNull(db.loadActiveDevice());
        assertFalse(db.loadDevice(BAND).isActive());
    }

    @Test
    public void dailyStepGoalDefaultsTo8000AndStaysOneRow() {
        // With no goal row stored, the daily step goal reads as 8000.
        assertEquals(8000, db.loadDailyStepGoal());
        db.saveGoal(new DailyGoal(USER, null, 1, 9000, 1260, 540, 0, 0, 0f, 0));
        // The second save replaces the first rather than adding a row, as the row count of 1 at
        // the end confirms.
        db.saveGoal(new DailyGoal(USER, null, 1, 10000, 1260, 540, 0, 0, 0f, 0));
        assertEquals(10000, db.loadDailyStepGoal());
        DailyGoal goal = db.loadGoal();
        goal.setDayStep(12000);
        db.updateGoal(goal);
        db.closeSession();
        assertEquals(12000, db.loadDailyStepGoal());
        assertEquals(1, DatabaseUtils.queryNumEntries(app.getDb(), "ht_goal"));
    }

    @Test
    public void weeklyGoalsKeepOnePerSportTypeAndTheirHistory() {
        assertTrue(db.loadGoalsAt(System.currentTimeMillis()).isEmpty());
        // Two goals of kind 2, for sport types 1 and 2, are stored as one set.
        db.replaceGoals(Arrays.asList(new DailyGoal(USER, null, 2, 0, 0, 0, 127, 1, 10f, 1),
                new DailyGoal(USER, null, 2, 0, 0, 0, 127, 2, 20f, 1)));
        assertTrue(db.hasCustomGoal());
        // Adding another sport type 1 goal replaces the earlier one for that day: the day still
        // holds 2 goals, and type 1's value is now 15.
        db.addGoal(new DailyGoal(USER, null, 2, 0, 0, 0, 127, 1, 15f, 1));
        long now = System.currentTimeMillis();
        assertEquals(2, db.loadGoalsOfDay(now).size());
        assertEquals(15f, db.loadGoalsOfTypeOnDay(1, now).get(0).getValue(), 0.001f);

        // Goals set two days ago stay the goals of that day; today's new set is today's.
        long twoDays = 2 * 24 * 3600 * 1000L;
        // Shifting both timestamps back two days moves the whole first set onto that day.
        app.getDb().execSQL("update ht_goal set create_time = create_time - ?, update_time = update_time - ?",
                new Object[]{twoDays, twoDays});
        db.closeSession();
        // Replacing goals now affects only today's set. The older set is still found a minute
        // after its shifted time.
        db.replaceGoals(Arrays.asList(new DailyGoal(USER, null, 2, 0, 0, 0, 127, 3, 5f, 1)));
        now = System.currentTimeMillis();
        List<DailyGoal> today = db.loadGoalsOfDay(now);
        assertEquals(1, today.size());
        assertEquals(3, today.get(0).getSportType());
        assertEquals(2, db.loadGoalsOfDay(now - twoDays + 60000).size());

        // Removing the last goal leaves the placeholder, which reads as "no goals".
        db.removeGoal(today.get(0).getGoalId());
        // The placeholder left after removal has sport type -1.
        assertEquals(-1, db.loadGoalsOfDay(System.currentTimeMillis()).get(0).getSportType());
        assertTrue(db.loadGoalsAt(System.currentTimeMillis()).isEmpty());
        db.addGoal(new DailyGoal(USER, null, 2, 0, 0, 0, 127, 1, 15f, 1));
        assertTrue(db.loadGoalsAt(System.currentTimeMillis()).isEmpty());
    }

    @Test
    public void dailyStepsKeepOneRowPerDayAndSegmentsSpreadOverHours() {
        bind("1.0");
        // A second save for the same date returns the same id and overwrites the totals, 5000
        // becoming 6000.
        long id = db.saveDailySteps(new DailySteps(USER, BAND, "2019-03-05", 2019, 3, 5, 5000, 200f, 3500, 3600));
        assertEquals(id, db.saveDailySteps(new DailySteps(USER, BAND, "2019-03-05", 2019, 3, 5, 6000, 220f, 4000, 3700)));
        assertEquals(6000, db.loadDailySteps("2019-03-05").getTotalSteps());
        db.saveDailyStepsSegment(new DailyStepsSegment(id, 21, 1.5f, 10, 50, 70, 20));
        // The repeated segment is stored once, so the day holds 3 segments.
        db.saveDailyStepsSegment(new DailyStepsSegment(id, 21, 1.5f, 10, 50, 70, 20));
        db.saveDailyStepsSegment(new DailyStepsSegment(id, 30, 1f, 20, 125, 130, 5));
        db.saveDailyStepsSegment(new DailyStepsSegment(id, 99, 1f, 20, 1430, 1445, 5));
        assertEquals(3, db.loadDailyStepsSegments(id).size());
        // The hourly list has 24 entries. The segment total adds the three stored segments, 21 +
        // 30 + 99 = 150, with the repeat counted once.
        List<Float> hours = db.getHourlySteps(id);
        assertEquals(24, hours.size());
        assertEquals(10f, hours.get(0), 0.01f);
        assertEquals(11f, hours.get(1), 0.01f);
        assertEquals(30f, hours.get(2), 0.01f);
        assertEquals(0f, hours.get(23), 0.01f);
        assertEquals(150, db.loadDailySegmentTotals("" + id).get(Constants.totalSportSteps));
    }

    @Test
    public void heartRateOncePerReadingTimeAndBatchesAsJsonArray() {
        bind("1.0");
        db.saveHeartRate(new HeartRate(USER, BAND, false, "2019-03-05 10:00:00", 36000, 72, ""));
        // A second reading at the same time keeps one row and takes the newer value, 90.
        db.saveHeartRate(new HeartRate(USER, BAND, false, "2019-03-05 10:00:00", 36000, 90, ""));
        db.saveHeartRate(new HeartRate(USER, BAND, false, "2019-03-05 11:00:00", 39600, 80, ""));
        List<HeartRate> day = db.loadHeartRatesOfDay("2019-03-05", false);
        assertEquals(2, day.size());
        assertEquals(90, day.get(0).getHeartRate());
        // The batch is stored as a JSON array string, stamped with the current time.
        db.saveHeartRateBatch(Arrays.asList(70, 80, 90), System.currentTimeMillis());
        assertEquals("[70,80,90]", db.loadLatestAutoHeartRate().getHrArray());
        // Only the batch, saved now, counts as recent; the 2019 readings do not.
        assertEquals(1, db.loadRecentHeartRates().size());
        assertTrue(db.hasHeartRateData());
    }

    @Test
    public void sleepKeepsTheLongerNightAndDropsSegmentsWithoutASleep() {
        bind("1.0");
        long id = db.saveSleep(new SleepRecord(USER, BAND, 1320, 420, 480, 200, 250, 30, "2019-03-05", 2019, 3, 5));
        // A second night for the same date with less total sleep (300 against 480) keeps the
        // stored night and returns its id.
        assertEquals(id, db.saveSleep(new SleepRecord(USER, BAND, 1380, 420, 300, 100, 180, 20, "2019-03-05", 2019, 3, 5)));
        assertEquals(480, db.loadSleepByDate("2019-03-05").getTotalTime());
        // A longer night, 500, replaces it under the same id.
        assertEquals(id, db.saveSleep(new SleepRecord(USER, BAND, 1300, 440, 500, 210, 260, 30, "2019-03-05", 2019, 3, 5)));
        assertEquals(500, db.loadSleepByDate("2019-03-05").getTotalTime());
        db.saveSleepSegment(new SleepSegment(id, 1320, 1400, 1));
        db.saveSleepSegment(new SleepSegment(id, 1320, 1400, 1));
        // The repeated segment is stored once, and the segment with no sleep id is dropped,
        // leaving 1 row.
        db.saveSleepSegment(new SleepSegment(null, 1320, 1400, 1));
        assertNotNull(db.loadSleepSegment(id, 1, 1320));
        assertEquals(1, DatabaseUtils.queryNumEntries(app.getDb(), "ht_sleep_segment"));
    }

    /**
     * Builds a record whose end is start + time. The user "x" and device "y" do not survive
     * saveSport, which stamps the current user and the bound band instead.
     */
    private SportRecord sport(String date, int type, float distance, float pace, int time, long start) {
        return new SportRecord("x", "y", 1000, 50f, distance, 10f, pace, 120, 150, time, start, start + time,
                2019, 3, 1, date, type);
    }

    @Test
    public void sportsNeedABoundBandAndAreStoredOncePerStartAndEnd() {
        // With no band bound, saveSport stores nothing and returns null. saveSportForUser still
        // stores the phone's record.
        assertNull(db.saveSport(sport("2019-03-05", 1, 1000f, 6f, 600, 1000L)));
        SportRecord phone = sport("2019-03-05", 1, 1000f, 6f, 600, 1000L);
        phone.setDeviceId("PHONE");
        assertNotNull(db.saveSportForUser(phone));
        assertEquals("PHONE", db.loadLastPhoneSportByType(1).getDeviceId());
        bind("1.0");
        Long id = db.saveSport(sport("2019-03-05", 1, 1000f, 6f, 600, 1000L));
        // A record with the same start and end as a stored one is not stored again.
        assertNull(db.saveSport(sport("2019-03-05", 1, 1000f, 6f, 600, 1000L)));
        assertEquals(USER, db.loadSport(id).getUserId());
        assertEquals(BAND, db.loadSport(id).getDeviceId());
        db.saveSport(sport("2019-03-06", 18, 500f, 0f, 900, 5000L));
        // The last sport of each type comes back ordered by type, 1 before 18.
        assertEquals(Arrays.asList(1, 18), Arrays.asList(db.loadLastSportOfEachType().get(0).getSportType(),
                db.loadLastSportOfEachType().get(1).getSportType()));

        db.saveSportSegment(new SportSegment(id, 1060L, 12, 1f, 2f, 3f, 100, 4f, 5f, 6f));
        // Segments come back ordered by start time, and the repeated one at 1000 is stored once.
        db.saveSportSegment(new SportSegment(id, 1000L, 10, 1f, 2f, 3f, 100, 4f, 5f, 6f));
        db.saveSportSegment(new SportSegment(id, 1000L, 10, 1f, 2f, 3f, 100, 4f, 5f, 6f));
        List<SportSegment> segments = db.loadSportSegments(id);
        assertEquals(2, segments.size());
        assertEquals(1000L, segments.get(0).getStartTime());
        db.saveTrack(new TrackRecord(null, id, 2, "/track.png", "/thumb.png", 1L, 1L, 1L));
        assertEquals("/track.png", db.loadTrack(id).getImagePath());
        db.deleteSport(id);
        assertNull(db.loadSport(id));
    }

    @Test
    public void statisticsCoverTheBandsSportsBetweenBothDates() {
        bind("1.0");
        // Type 1 is run and type 0 the walk. Runs inside 03-01..03-03 total 1500 + 2500 = 4000 m;
        // the run on 03-09 lies outside the range.
        db.saveSport(sport("2019-03-01", 1, 1500f, 6f, 600, 1000L));
        db.saveSport(sport("2019-03-02", 1, 2500f, 5f, 900, 2000L));
        db.saveSport(sport("2019-03-03", 0, 800f, 0f, 300, 3000L));
        db.saveSport(sport("2019-03-09", 1, 1000f, 4f, 300, 4000L));
        assertEquals(4000f, Float.parseFloat(db.queryStatistic(SportMetric.TOTAL_DISTANCE, SportType.RUN,
                "2019-03-01", "2019-03-03").toString()), 0.01f);
        // Three sports on three separate days fall in the range, so both the count and the active
        // days are 3.
        assertEquals("3", db.queryStatistic(SportMetric.COUNT_SPORT, SportType.ALL, "2019-03-01", "2019-03-03"));
        assertEquals("3", db.queryStatistic(SportMetric.ACTIVE_DAY, SportType.ALL, "2019-03-01", "2019-03-03"));
        // A pace of 0 (no distance) does not win the minimum.
        assertEquals(5f, Float.parseFloat(db.queryStatistic(SportMetric.MIN_PACE, SportType.ALL,
                "2019-03-01", "2019-03-03").toString()), 0.01f);
        assertEquals("0", db.queryStatistic(SportMetric.TOTAL_DISTANCE, SportType.BIKE, "2019-03-01", "2019-03-31"));
        // Runs fall on 03-01, 03-02 and 03-09, three dates.
        assertEquals(3, db.loadSportDates(SportType.RUN).size());
        // Week of Sunday 2019-03-03: one run, and with every type also the walk.
        assertEquals(1, db.loadSportsInWeek(1, "2019-03-03").size());
        // The week runs from Sunday 03-03 to Saturday 03-09, holding the run of 03-09 and the walk
        // of 03-03.
        assertEquals(2, db.loadSportsInWeek(6, "2019-03-03").size());
    }

    @Test
    public void streaksAndSumsCountOnlyDaysAfterTheCutoff() {
        bind("1.0");
        // Sports fall on the days 9, 8, 7, 5 and 4 days ago. Cutoff 10 keeps all five: the longest
        // streak is 9-8-7, 3 days, and there are 5 active days. Cutoff 8 excludes day 8, leaving
        // 7, 5 and 4: streak 2 and 3 × 60 = 180 s. Cutoff 3 keeps none, giving 0.
        for (int daysAgo : new int[]{9, 8, 7, 5, 4}) {
            db.saveSport(sport(DateUtils.getDateBeforeDays(daysAgo), 0, 100f, 9f, 60, daysAgo * 1000L));
        }
        assertEquals(3, db.getMaxStreakDays(10));
        assertEquals(5, db.countActiveDays(10));
        assertEquals(2, db.getMaxStreakDays(8));
        assertEquals(180, db.sumSportTime(8));
        assertEquals(0, db.getMaxStreakDays(3));
    }

    @Test
    public void dueOneShotAlarmsAreSwitchedOffWhenLoaded() {
        bind("1.0");
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -2);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long twoDaysAgo = noon.getTimeInMillis(), now = System.currentTimeMillis();
        // A one-shot alarm (no repeat days) for 6:00, set two days ago, so it has already rung.
        db.saveAlarm(new Alarm(USER, BAND, "rang", 6 * 3600L, 0, true, "0000000", "", "", twoDaysAgo - 5000, twoDaysAgo, 0L));
        db.saveAlarm(new Alarm(USER, BAND, "weekdays", 5 * 3600L, 0, true, "1111100", "", "", twoDaysAgo, twoDaysAgo, 0L));
        // 86340 s is 23:59 today, set now, so it is normally not yet due.
        db.saveAlarm(new Alarm(USER, BAND, "tonight", 86340L, 0, true, "0000000", "", "", now, now, 0L));
        db.saveAlarm(new Alarm(USER, BAND, "other type", 3600L, 1, true, "0000000", "", "", now, now, 0L));
        // The first load switches the due alarm off; closing the session lets the second load read
        // what was stored.
        db.loadAlarms();
        db.closeSession();
        List<Alarm> alarms = db.loadAlarms();
        // The type 1 alarm is left out, and the rest come in order of time of day: 5:00, 6:00,
        // 23:59.
        assertEquals(Arrays.asList("weekdays", "rang", "tonight"),
                Arrays.asList(alarms.get(0).getName(), alarms.get(1).getName(), alarms.get(2).getName()));
        assertTrue(alarms.get(0).getStatus());
        assertFalse(alarms.get(1).getStatus());
        // Switching off keeps the alarm's stored update time.
        assertEquals(twoDaysAgo - 5000, alarms.get(1).getUpdateTime());
        assertTrue(alarms.get(2).getStatus());
    }

    @Test
    public void bloodReadingsSummariseByDay() {
        bind("1.0");
        // Type 3 readings are temperatures. The day's summary takes their min 36.5 and max 36.9,
        // and the latest temperature is the one at time 2000.
        db.saveBlood(new Blood(USER, BAND, 3, "36.5", "2019-03-05", 1000L, 0, 0));
        db.saveBlood(new Blood(USER, BAND, 3, "36.9", "2019-03-05", 2000L, 0, 0));
        db.saveBlood(new Blood(USER, BAND, 1, "120/80", "2019-03-05", 3000L, 0, 0));
        assertEquals(1, db.loadBloodDailySummary().size());
        assertEquals("36.5", db.loadBloodDailySummary().get(0).get("min"));
        assertEquals("36.9", db.loadBloodDailySummary().get(0).get("max"));
        assertEquals("36.9", db.loadLatestTemperature().getValue());
        assertEquals("120/80", db.loadLatestBloodPressure().getValue());
    }
}
