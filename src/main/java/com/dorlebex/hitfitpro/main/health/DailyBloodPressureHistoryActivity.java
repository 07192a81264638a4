/*
 * Lists the blood pressure readings of the day chosen in the day bar; each refresh rereads that
 * day's range on the worker thread.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * The blood pressure readings of one day.
 */
public class DailyBloodPressureHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_dailyBloodPressure;
    }

    @Override
    protected boolean isDaily() {
        return true;
    }

    @Override
    protected String loadRows(List<String[]> rows) {
        // From local midnight to the last millisecond before the next.
        long[] range = dayRange();
        addBloodPressures(HealthDbManager.getInstance().loadBloodPressuresInRange(range[0], range[1]), rows);
        return null;
    }
}
