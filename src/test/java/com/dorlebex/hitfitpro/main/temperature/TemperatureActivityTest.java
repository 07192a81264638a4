/*
 * Checks that the temperature history screen shows one day's body and wrist reading in the unit
 * chosen in settings, and that its day bar changes the day the screen opens on. Two readings are
 * saved, one for today and one for yesterday, and the activity is then opened three times. Between
 * openings, the date and unit are held in TemperatureManager and the preferences.
 */
package com.dorlebex.hitfitpro.main.temperature;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.util.*;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {

    @Test
    public void showsEachDaysTemperaturesInTheChosenUnit() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        HealthDbManager db = HealthDbManager.getInstance();
        // The readings are stored for the bound device and the current user, so the screen finds
        // them.
        String dev = BindingInfo.getInstance().getBoundAddress(), today = DateUtils.getToday();
        long now = System.currentTimeMillis();
        // The value string holds the body reading, then the wrist reading, joined by a comma; each
        // row label prints them in that order.
        db.saveBlood(new Blood(db.getCurrentUserId(), dev, 3, "36.5,33.4", today, now, now, now));
        db.saveBlood(new Blood(db.getCurrentUserId(), dev, 3, "36.9,34.0", DateUtils.getDateBeforeDays(1), now, now, now));
        // Index i is the row expected on pass i: today in °C, yesterday in °C, today in °F.
        String[] expected = {"body 36.5 wrist 33.4 \u00b0C", "body 36.9 wrist 34.0 \u00b0C",
                "body " + UnitUtil.toFahrenheit(36.5) + " wrist " + UnitUtil.toFahrenheit(33.4) + " \u00b0F"};
        for (int day = 0; day < 3; day++) {
            // Pass 1 sets nothing, so it opens on the date the previous-day click chose in pass 0,
            // still in Celsius.
            if (day != 1) {
                // The home screen points the screen at today; the drawer's unit applies.
                TemperatureManager.getInstance().setDate(today);
                PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.settingUnitTemp, day == 2);
            }
            TemperatureActivity a = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
            ListView list = a.findViewById(R.id.lv_history);
            String want = expected[day];
            // The list may fill after setup returns, so this waits until it shows exactly one row
            // with the wanted text.
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                    && want.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("value")));
            // Asserting again after the wait turns a timeout into a readable mismatch of the row
            // text.
            assertEquals(want, ((Map<?, ?>) list.getAdapter().getItem(0)).get("value"));
            if (day == 0) {
                // The day bar moves to yesterday, and the screen opens on that day next time.
                a.findViewById(R.id.tv_prev_day).performClick();
                assertEquals(DateUtils.getDateBeforeDays(1), TemperatureManager.getInstance().getDate());
            }
        }
    }
}
