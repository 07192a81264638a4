/*
 * Supplies the recent blood oxygen readings to the shared history screen, which calls loadRows on
 * a worker thread at each resume.
 */
package com.dorlebex.hitfitpro.main.health;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

import java.util.List;

/**
 * The latest blood oxygen readings, newest first.
 */
public class BloodOxygenHistoryActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.health_bloodOxygen;
    }


    @Override
    protected String loadRows(List<String[]> rows) {
        addBloodOxygens(HealthDbManager.getInstance().loadRecentBloodOxygens(), rows);
        // Null hides the summary line.
        return null;
    }
}
