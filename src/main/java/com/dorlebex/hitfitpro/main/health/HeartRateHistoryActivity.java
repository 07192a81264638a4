/*
 * Fills the shared health-history screen with single heart rate readings from HealthDbManager,
 * under the latest-heart-rate title, using one page query.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * The single heart rate readings, newest first.
 */
public class HeartRateHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_latestHeartRate;
    }


    @Override
    protected String loadRows(List<String[]> rows) {
        // One page query with the arguments 100 and 0 supplies every row this screen shows;
        // nothing else is loaded.
        addHeartRates(HealthDbManager.getInstance().loadHeartRatesPageByTime(100, 0), rows);
        return null;
    }
}
