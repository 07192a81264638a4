/*
 * Robolectric tests of DailyDao's step history, read back from rows saved through HealthDbManager.
 * Rows are always saved for the user id stored in preferences. The band that is bound in
 * BindingInfo at save and read time decides which rows belong to the history. The three tests
 * check that the history and its pages are newest first, that days from another band are left out
 * even when they are newer, and that a day's steps come from the bound band alone.
 */
package com.dorlebex.hitfitpro.common.dao;

import static org.junit.Assert.assertEquals;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The step history's raw SQL over the rows HealthDbManager writes to ht_daily. */
@RunWith(RobolectricTestRunner.class)
public class DailyDaoTest {

    /**
     * One user and one band address, shared by all three tests.
     */
    private static final String USER = "ann@mail.example", BAND = "C0:11:22:33:44:55";

    @Test
    public void stepHistoryIsNewestFirstAndOnlyTheBoundBands() throws Exception {
        // Robolectric gives each test a new Application and database but keeps the singletons.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        // The current user id is stored in preferences first, before the manager is opened,
        // because queries read it from there.
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, USER);
        HealthDbManager db = HealthDbManager.getInstance();
        // Another band's day, stored while that band was bound.
        db.saveDevice(new BindingRecord("OLD", USER, "Old", "DW_026P_1", "1.0", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
        db.saveDailySteps(new DailySteps(USER, "OLD", "2019-02-27", 2019, 2, 27, 777, 30f, 500, 600));
        // The binding is cleared before BAND's record is saved, so from here on BAND is the bound
        // band.
        BindingInfo.getInstance().resetBinding();
        db.saveDevice(new BindingRecord(BAND, USER, "Band", "DW_026P_1", "1.0", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
        for (int day = 1; day <= 5; day++) {
            // Day d gets 1000·d steps and 40·d calories, so the newest day, 2019-03-05, holds 5000
            // steps and 200 calories, the values checked below.
            db.saveDailySteps(new DailySteps(USER, BAND, "2019-03-0" + day, 2019, 3, day, 1000 * day, 40f * day, 700 * day, 600));
        }

        // Five rows come back, not six: OLD's day of 2019-02-27 is left out.
        List<DailySteps> all = new DailyDao().getAllDaily();
        assertEquals(5, all.size());
        assertEquals("2019-03-05", all.get(0).getDate());
        assertEquals(5000, all.get(0).getTotalSteps());
        assertEquals(200f, all.get(0).getTotalCalorie(), 0.01f);
        // The page start counts rows: rows 3 and 4 of the newest-first history.
        List<DailySteps> page = new DailyDao().getDailyPage(2, 2);
        assertEquals(2, page.size());
        assertEquals("2019-03-03", page.get(0).getDate());
        assertEquals("2019-03-02", page.get(1).getDate());
        // Starting at row 4 leaves only 2019-03-01, so a limit larger than what remains returns
        // just that one row.
        assertEquals(1, new DailyDao().getDailyPage(4, 10).size());
        assertEquals(4000, new DailyDao().getDailyByDate("2019-03-04").getTotalSteps());
        // A date with no row still yields an object, whose step count is 0.
        assertEquals(0, new DailyDao().getDailyByDate("2019-04-01").getTotalSteps());
    }

    @Test
    public void aPageHoldsTheBoundBandsDaysWhenAnotherBandsDaysAreNewer() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, USER);
        HealthDbManager db = HealthDbManager.getInstance();
        db.saveDevice(new BindingRecord(BAND, USER, "Band", "DW_026P_1", "1.0", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
        for (int day = 1; day <= 3; day++) {
            db.saveDailySteps(new DailySteps(USER, BAND, "2019-03-0" + day, 2019, 3, day, 1000 * day, 0f, 0, 0));
            db.saveDailySteps(new DailySteps(USER, "OLD", "2019-04-0" + day, 2019, 4, day, 5000, 0f, 0, 0));
        }
        List<DailySteps> page = new DailyDao().getDailyPage(0, 2);
        assertEquals(2, page.size());
        assertEquals("2019-03-03", page.get(0).getDate());
        assertEquals("2019-03-01", new DailyDao().getDailyPage(2, 2).get(0).getDate());
    }

    @Test
    public void aDaysStepsAreTheBoundBandsWhenAnotherBandCountedThatDayToo() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class);
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, USER);
        HealthDbManager db = HealthDbManager.getInstance();
        // setBoundAddress switches the bound band directly, with no device row, so each of the two
        // rows for the same day is saved under its own band.
        BindingInfo.getInstance().setBoundAddress(BAND);
        db.saveDailySteps(new DailySteps(USER, BAND, "2019-03-02", 2019, 3, 2, 2000, 0f, 0, 0));
        BindingInfo.getInstance().setBoundAddress("OLD");
        db.saveDailySteps(new DailySteps(USER, "OLD", "2019-03-02", 2019, 3, 2, 5000, 0f, 0, 0));
        BindingInfo.getInstance().setBoundAddress(BAND);
        // With BAND bound again, the day reads 2000 steps: not OLD's 5000, and not a sum of the
        // two.
        assertEquals(2000, new DailyDao().getDailyByDate("2019-03-02").getTotalSteps());
    }
}
