/*
 * Supplies the saved dynamic heart rate measurements to the shared history screen, which calls
 * loadRows on a worker thread at each resume.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * The saved dynamic heart rate measurements, newest first.
 */
public class DynamicHeartRateHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_dynamicHeartRate;
    }


    @Override
    protected String loadRows(List<String[]> rows) {
        addHeartRates(HealthDbManager.getInstance().loadHeartRatesPage(100, 0), rows);
        // Null hides the summary line.
        return null;
    }
}
