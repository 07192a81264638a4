/*
 * Supplies the recent blood pressure readings to the shared history screen, which calls loadRows
 * on a worker thread at each resume.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * The latest blood pressure readings, newest first.
 */
public class BloodPressureHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_bloodPressure;
    }


    @Override
    protected String loadRows(List<String[]> rows) {
        addBloodPressures(HealthDbManager.getInstance().loadRecentBloodPressures(), rows);
        // Null hides the summary line.
        return null;
    }
}
