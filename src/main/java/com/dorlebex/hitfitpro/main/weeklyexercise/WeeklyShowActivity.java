/*
 * Builds the rows of the shared history screen from the current week's sport records. Each
 * record's minutes, kilometres and calories are added to running totals, which become the summary
 * line.
 */
package com.dorlebex.hitfitpro.main.weeklyexercise;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.main.health.HealthHistoryActivity;

import java.util.List;
import java.util.Locale;

/**
 * This week's sport sessions with their time, distance and calories, and the week's totals.
 */
public class WeeklyShowActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.weekly_title;
    }

    @Override
    protected String loadRows(List<String[]> rows) {
        String[] sportNames = getResources().getStringArray(R.array.sport_type_first_cap);
        List<SportRecord> sports = HealthDbManager.getInstance().loadSportsOfCurrentWeek();
        int calories = 0;
        int seconds = 0;
        for (SportRecord sport : sports) {
            int type = sport.getSportType();
            // A type code outside the name array is shown as its number.
            String name = type >= 0 && type < sportNames.length ? sportNames[type] : String.valueOf(type);
            // Minutes drop any leftover seconds. Distance goes from metres to km with two decimals
            // in US format, so it always has a decimal point: 5234 becomes "5.23".
            rows.add(new String[]{sport.getDate() + "  " + name, getString(R.string.weekly_itemFormat,
                    String.valueOf(sport.getSportTime() / 60),
                    String.format(Locale.US, "%.2f", sport.getTotalDistance() / 1000f),
                    (int) sport.getTotalCalorie())});
            // Calories are truncated for each record before they are summed: two sessions of 100.6
            // kcal total 200, not 201.
            calories += (int) sport.getTotalCalorie();
            seconds += sport.getSportTime();
        }
        // Total minutes come from the summed seconds, so 90 s + 90 s gives 3 min even though each
        // row shows 1.
        return getString(R.string.weekly_summary, sports.size(), calories, seconds / 60);
    }
}
