/*
 * Lists the heart rate records of the day chosen in the day bar, rereading them on the worker
 * thread at each refresh.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * All heart rate records of one day, single readings and dynamic measurements.
 */
public class DailyHeartRateHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_dailyHeartRate;
    }

    /**
     * True shows the day bar, whose arrows move date and refresh.
     */
    @Override
    protected boolean isDaily() {
        return true;
    }

    @Override
    protected String loadRows(List<String[]> rows) {
        addHeartRates(HealthDbManager.getInstance().loadHeartRatesOfDayAll(date), rows);
        return null;
    }
}
