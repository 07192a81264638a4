package com.dorlebex.hitfitpro.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The daily step goal as the goal screen writes it: find the row, insert it once, then update it. */
@RunWith(RobolectricTestRunner.class)
public class GoalDaoTest {

    private static final String USER = "ann@mail.example";

    @Test
    public void dailyStepGoalIsInsertedOnceThenUpdated() throws Exception {
        // Robolectric gives each test a new Application and database but keeps the singletons.
        TestSupport.reset(HealthDbManager.class);
        PreferenceUtils.saveObject(HitFitApplication.getInstance(), Constants.currentUserId, USER);
        LoginManager.getInstance().getAccount().setUserId(USER);
        // A weekly goal and another account's daily goal are not this user's daily goal.
        new GoalDao().insert(new DailyGoal(USER, null, 2, 0, 0, 0, 0, 0, 10f, 1));
        new GoalDao().insert(new DailyGoal("bob@mail.example", null, 1, 5000, 0, 0, 0, 0, 0f, 0));

        DailyGoal goal = new DailyGoal(USER, "C0:11:22:33:44:55", 1, 9000, 0, 0, 0, 0, 0f, 0);
        assertEquals(-1L, (long) new GoalDao().findGoalId(goal));
        assertNull(new GoalDao().getGoal());
        new GoalDao().insert(goal);
        Long id = new GoalDao().findGoalId(goal);
        assertEquals(9000, new GoalDao().getGoal().getDayStep());
        goal.setDayStep(12000);
        new GoalDao().updateDayStep(id, goal);
        assertEquals(id, new GoalDao().findGoalId(goal));
        assertEquals(12000, new GoalDao().getGoal().getDayStep());
        assertEquals(12000, HealthDbManager.getInstance().loadDailyStepGoal());
    }
}
