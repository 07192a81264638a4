package com.dorlebex.hitfitpro.main.temperature;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Blood;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {

    @Test
    public void showsTheDaysTemperaturesInTheChosenUnit() throws Exception {
        // A new process opens the database of this install: drop the one a former test left open.
        Field f = HealthDbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        HealthDbManager db = HealthDbManager.getInstance();
        String dev = BindingInfo.getInstance().getBoundAddress();
        String today = DateUtils.getToday();
        String yesterday = DateUtils.getDateBeforeDays(1);
        long now = System.currentTimeMillis();
        db.saveBlood(new Blood(db.getCurrentUserId(), dev, 3, "36.5,33.4", today, now, now, now));
        db.saveBlood(new Blood(db.getCurrentUserId(), dev, 3, "36.9,34.0", yesterday, now - 86400000L, now, now));
        // The home screen points the temperature screen at today.
        TemperatureManager.getInstance().setDate(today);
        TemperatureActivity a = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_history);
        String[] expected = {"body 36.5 wrist 33.4 \u00b0C", "body 36.9 wrist 34.0 \u00b0C"};
        for (int day = 0; day < 2; day++) {
            for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0
                    || !expected[day].equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("value"))); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(expected[day], ((Map<?, ?>) list.getAdapter().getItem(0)).get("value"));
            a.findViewById(R.id.tv_prev_day).performClick();
        }
        assertEquals(DateUtils.getDateBeforeDays(2), TemperatureManager.getInstance().getDate());

        // Fahrenheit, as the drawer sets it.
        PreferenceUtils.putBoolean(a, Constants.settingUnitTemp, true);
        TemperatureManager.getInstance().setDate(today);
        ListView listF = Robolectric.buildActivity(TemperatureActivity.class).setup().get().findViewById(R.id.lv_history);
        for (int i = 0; i < 500 && listF.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("body " + UnitUtil.toFahrenheit(36.5) + " wrist " + UnitUtil.toFahrenheit(33.4) + " \u00b0F",
                ((Map<?, ?>) listF.getAdapter().getItem(0)).get("value"));
    }
}
