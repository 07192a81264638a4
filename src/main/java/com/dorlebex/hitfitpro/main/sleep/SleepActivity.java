package com.dorlebex.hitfitpro.main.sleep;

import android.content.Intent;
import android.database.Cursor;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.main.health.HealthHistoryActivity;

import java.util.List;
import java.util.Locale;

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

    @Override
    protected String loadRows(List<String[]> rows) {
        SleepRecord sleep = HealthDbManager.getInstance().loadSleepByDate(date);
        if (sleep == null) {
            return null;
        }
        rows.add(new String[]{getString(R.string.sleep_deep), duration(sleep.getDeepSleepTime())});
        rows.add(new String[]{getString(R.string.sleep_light), duration(sleep.getLightSleepTime())});
        rows.add(new String[]{getString(R.string.sleep_awake), duration(sleep.getAwakeSleepTime())});
        rows.add(new String[]{getString(R.string.sleep_window), clock(sleep.getStartTime()) + " - " + clock(sleep.getEndTime())});
        if (sleep.getSleepId() != null) {
            Cursor cursor = HitFitApplication.getInstance().getDb().rawQuery(
                    "select start_time, end_time, sleep_stage from ht_sleep_segment where sleep_id = ? order by id",
                    new String[]{String.valueOf(sleep.getSleepId())});
            while (cursor.moveToNext()) {
                rows.add(new String[]{clock(cursor.getInt(0)) + " - " + clock(cursor.getInt(1)),
                        getString(R.string.sleep_stage, cursor.getInt(2))});
            }
            cursor.close();
        }
        return getString(R.string.sleep_total) + " " + duration(sleep.getTotalTime());
    }

    /**
     * Minutes as "7 h 30 min".
     */
    private String duration(int minutes) {
        return minutes / 60 + " " + getString(R.string.commonUnit_hourShort) + " "
                + minutes % 60 + " " + getString(R.string.commonUnit_minuteShort);
    }

    /**
     * Minutes since midnight as "HH:mm".
     */
    private static String clock(int minutes) {
        return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }
}
