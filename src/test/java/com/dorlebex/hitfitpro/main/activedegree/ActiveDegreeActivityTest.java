/*
 * Stores today's step totals with two active segments, opens the active-degree screen, and reads
 * the chart's private per-day map by reflection to check which hour ranges it draws. Then it
 * drives the start and end pickers and the save button. A window whose start is after its end is
 * refused with a toast. A valid window is written to the session and reaches the home screen,
 * which was opened first and is still alive.
 */
package com.dorlebex.hitfitpro.main.activedegree;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.common.util.*;
import com.dorlebex.hitfitpro.common.widget.activechart.*;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ActiveDegreeActivityTest {

    @Test
    public void drawsTheWeeksActiveHoursAndSavesTheWindowForTheHomeScreen() throws Exception {
        TestSupport.startServers();
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        HealthDbManager db = HealthDbManager.getInstance();
        String today = DateUtils.getToday();
        long dailyId = db.saveDailySteps(new DailySteps(db.getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(),
                today, 2026, 1, 1, 1500, 60f, 1000, 900));
        // Times are minutes of the day: 8*60 = 480 to 9*60+59 = 599 is drawn as the range 8-9
        // below, and 14*60+10 = 850 to 14*60+40 = 880 as 14-14.
        db.saveDailyStepsSegment(new DailyStepsSegment(dailyId, 500, 20f, 300, 8 * 60, 9 * 60 + 59, 600));
        db.saveDailyStepsSegment(new DailyStepsSegment(dailyId, 1000, 40f, 700, 14 * 60 + 10, 14 * 60 + 40, 300));
        // Built before the active-degree screen so that an open home screen exists to reload when
        // the window is saved.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        ActiveDegreeActivity a = Robolectric.buildActivity(ActiveDegreeActivity.class).setup().get();
        Field data = ChartActive.class.getDeclaredField("dataMap");
        data.setAccessible(true);
        // Polls at most 500 rounds, about 5 s of sleep in all, until the chart's dataMap is set;
        // each round runs the main looper's pending tasks before sleeping.
        for (int i = 0; i < 500 && data.get(a.chartActive) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        List<String> ranges = new ArrayList<>();
        // The map is keyed by a day's index within its week, so today's ranges sit under the index
        // of today in getDatesOfWeek.
        for (ActiveChartData.TimeRange r : ((Map<Integer, List<ActiveChartData.TimeRange>>) data.get(a.chartActive))
                .get(DateUtils.getDatesOfWeek(today).indexOf(today))) {
            ranges.add(r.getStart() + "-" + r.getEnd());
        }
        assertEquals("[8-9, 14-14]", ranges.toString());

        // Start 20 and end 9 makes an inverted window, which the save step must refuse.
        a.pickerStart.setValue(20);
        a.pickerEnd.setValue(9);
        a.findViewById(R.id.btn_active_save).performClick();
        assertEquals(a.getString(R.string.active_tip), ShadowToast.getTextOfLatestToast());
        a.pickerStart.setValue(9);
        a.pickerEnd.setValue(18);
        a.findViewById(R.id.btn_active_save).performClick();
        // Runs the posted work so the session and the home screen pick up the saved window before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(18, HitFitApplication.getInstance().getSession().getActive_end_time());
        // The home screen reloads with the new window: labels 9, 12, 15, 18.
        assertEquals("9", ((TextView) home.get().findViewById(R.id.activity_view_top)).getText().toString());
        assertEquals("18", ((TextView) home.get().findViewById(R.id.activity_view_left)).getText().toString());
        // Takes the home screen through its lifecycle to the end so it does not outlive this test.
        home.pause().stop().destroy();
    }
}
