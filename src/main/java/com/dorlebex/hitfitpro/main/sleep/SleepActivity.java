/*
 * Fills the daily health screen for the base class's current date: loadRows adds label and value
 * rows for the stages, the sleep window and each stored segment, and returns the total as the
 * headline. The title action opens the sleep target screen.
 */
package com.dorlebex.hitfitpro.main.sleep;

import android.content.Intent;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.SleepSegment;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.main.health.HealthHistoryActivity;

import java.util.List;

/**
 * One night's sleep from the database (total, deep, light, awake, window) and its stage
 * segments; the day bar moves to earlier nights and the title action opens the sleep target.
 */
public class SleepActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.sleep_title;
    }

    @Override
    protected boolean isDaily() {
        return true;
    }

    @Override
    protected String getSetupText() {
        return getString(R.string.sleep_target);
    }

    @Override
    protected void onSetupClick() {
        startActivity(new Intent(this, SleepTargetSetupActivity.class));
    }

    /**
     * Returns null, with no rows added, when the date has no sleep record.
     */
    @Override
    protected String loadRows(List<String[]> rows) {
        SleepRecord sleep = HealthDbManager.getInstance().loadSleepByDate(date);
        if (sleep == null) {
            return null;
        }
        rows.add(new String[]{getString(R.string.sleep_deep), duration(sleep.getDeepSleepTime())});
        rows.add(new String[]{getString(R.string.sleep_light), duration(sleep.getLightSleepTime())});
        rows.add(new String[]{getString(R.string.sleep_awake), duration(sleep.getAwakeSleepTime())});
        // The window's start and end are each formatted by DateUtils.formatMinutes and joined with
        // a dash.
        rows.add(new String[]{getString(R.string.sleep_window), DateUtils.formatMinutes(sleep.getStartTime()) + " - " + DateUtils.formatMinutes(sleep.getEndTime())});
        // Segments are looked up by the record's id, so a record without one shows no segment
        // rows.
        if (sleep.getSleepId() != null) {
            for (SleepSegment segment : HealthDbManager.getInstance().loadSleepSegments(sleep.getSleepId())) {
                // One row per segment: its time span as label and its stage number put into the
                // sleep_stage text.
                rows.add(new String[]{DateUtils.formatMinutes(segment.getStartTime()) + " - " + DateUtils.formatMinutes(segment.getEndTime()),
                        getString(R.string.sleep_stage, segment.getSleepStage())});
            }
        }
        return getString(R.string.sleep_total) + " " + duration(sleep.getTotalTime());
    }

    /**
     * Minutes as "7 h 30 min".
     */
    private String duration(int minutes) {
        // Integer division and remainder; 450 minutes gives 450 / 60 = 7 hours and 450 % 60 = 30
        // minutes, so "7 h 30 min" with the localized units.
        return minutes / 60 + " " + getString(R.string.commonUnit_hourShort) + " "
                + minutes % 60 + " " + getString(R.string.commonUnit_minuteShort);
    }
}
