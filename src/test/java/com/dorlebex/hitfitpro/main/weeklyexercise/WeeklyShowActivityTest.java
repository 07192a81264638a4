/*
 * Checks that the weekly exercise screen lists only this week's sport records and sums them in its
 * summary line. Two runs are saved, one today and one 14 days back. The test then opens the screen
 * and reads its single list row and the summary text.
 */
package com.dorlebex.hitfitpro.main.weeklyexercise;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeeklyShowActivityTest {

    @Test
    public void listsThisWeeksSportsWithTheirTotals() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        HealthDbManager db = HealthDbManager.getInstance();
        // One run today and one two weeks ago.
        for (String date : new String[]{DateUtils.getToday(), DateUtils.getDateBeforeDays(14)}) {
            // The yyyy-MM-dd date is split so year, month and day can also be passed to the record
            // as numbers.
            String[] p = date.split("-");
            // The two records get different start times.
            long start = date.equals(DateUtils.getToday()) ? 2000L : 1000L;
            // 1200 is the run length in seconds, shown as 1200 / 60 = 20 min; 3110f shows as 3.11
            // km and 150f as 150 kcal.
            db.saveSportForUser(new SportRecord(db.getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(), 3000, 150f, 3110f,
                    0f, 0f, 0, 0, 1200, start, start + 1200, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), date, 1));
        }
        WeeklyShowActivity a = Robolectric.buildActivity(WeeklyShowActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_history);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The run from 14 days ago lies outside this week, so only today's run is listed.
        assertEquals(1, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals(DateUtils.getToday() + "  Running: 20 min 3.11 km 150 kcal", row.get("label") + ": " + row.get("value"));
        // The summary counts one sport, because only this week's run is summed.
        assertEquals("1 sports, 150 kcal, 20 min", ((TextView) a.findViewById(R.id.tv_summary)).getText().toString());
    }
}
