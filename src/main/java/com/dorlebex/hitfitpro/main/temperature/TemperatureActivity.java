/*
 * Fills the shared health-history screen with one row for each stored reading of the selected day:
 * its time, then the body and wrist values in °C or °F. The day comes from TemperatureManager when
 * it holds one, and each date change is written back to it.
 */
package com.dorlebex.hitfitpro.main.temperature;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.util.AppConfig;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.main.health.HealthHistoryActivity;

import java.util.List;

/**
 * The body and wrist temperatures measured on one day (stored as "body,wrist" in °C), in the
 * unit the drawer sets.
 */
public class TemperatureActivity extends HealthHistoryActivity {

    @Override
    protected int getTitleRes() {
        return R.string.temperature_title;
    }

    @Override
    protected boolean isDaily() {
        return true;
    }

    @Override
    protected String getInitialDate() {
        // Falls back to the base class's day when none has been stored yet.
        String date = TemperatureManager.getInstance().getDate();
        return date != null ? date : super.getInitialDate();
    }

    @Override
    protected void onDateChanged(String date) {
        TemperatureManager.getInstance().setDate(date);
    }

    @Override
    protected String loadRows(List<String[]> rows) {
        // Same unit preference and default as the home screen's temperature card.
        boolean fahrenheit = PreferenceUtils.getBoolean(this, Constants.settingUnitTemp, AppConfig.defaultFahrenheit);
        String unit = getString(fahrenheit ? R.string.commonUnit_tempShortF : R.string.commonUnit_tempShortC);
        // date is the field inherited from the base class: the day currently shown.
        List<Blood> list = HealthDbManager.getInstance().loadBloodRecordsByTag(date);
        for (Blood blood : list) {
            String value = blood.getValue();
            // Values without a comma are skipped, so no half row appears.
            if (value == null || !value.contains(",")) {
                continue;
            }
            // Only the first two comma-separated parts are read; any further parts are ignored.
            String[] parts = value.split(",");
            String body = parts[0];
            String wrist = parts[1];
            // °C values appear exactly as stored; °F values are parsed, converted and printed with
            // String.valueOf.
            if (fahrenheit) {
                body = String.valueOf(UnitUtil.toFahrenheit(Double.parseDouble(body)));
                wrist = String.valueOf(UnitUtil.toFahrenheit(Double.parseDouble(wrist)));
            }
            rows.add(new String[]{formatTime(blood.getCreateTime()), getString(R.string.temperature_format, body, wrist, unit)});
        }
        // This screen gives no summary text.
        return null;
    }
}
