/*
 * Checks the sleep screen and the sleep-target screen against a fresh health database. One test
 * saves tonight's record with its stages and a segment, reads the rows the history adapter holds
 * and steps a day back to the empty state. The others turn the two time wheels with simulated taps
 * and check which windows the target screen refuses and which it stores.
 */
package com.dorlebex.hitfitpro.main.sleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;
import com.dorlebex.hitfitpro.device.BindingInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {
    private HealthDbManager db;

    @Before
    public void freshDatabase() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        db = HealthDbManager.getInstance();
    }

    /** Taps the wheel the given number of items beside its centre and lets it settle. */
    private static void tap(NumberPicker p, int items) {
        // Assumes five items across the wheel. On a 500 px wheel, items -2 lands at 250 - 200 = 50
        // px.
        float x = p.getWidth() / 2f + items * p.getWidth() / 5f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // computeScroll runs after each 20 ms idle, twenty times, so the scroll settles within 400
        // ms of looper time.
        for (int k = 0; k < 20; k++, p.computeScroll()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void showsLastNightWithStagesAndSegmentsAndOpensTheTarget() throws Exception {
        String[] p = DateUtils.getToday().split("-");
        // Minutes since midnight: 1380 is 23:00 and 450 is 07:30. The 510 minutes total split into
        // 200 deep, 280 light and 30 awake, the 3 h 20, 4 h 40, 0 h 30 and 8 h 30 expected below.
        long sleepId = db.saveSleep(new SleepRecord(db.getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(), 1380, 450,
                510, 200, 280, 30, DateUtils.getToday(), Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        // One segment, minute 1380 to 1430, shown as 23:00 - 23:50 at stage 2.
        db.saveSleepSegment(new SleepSegment(sleepId, 1380, 1430, 2));
        SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_history);
        List<String> rows = new ArrayList<>();
        // The adapter is set only when the load finishes, so the rows are read after it appears.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.add(row.get("label") + "=" + row.get("value"));
        }
        assertEquals("[Deep=3 h 20 min, Light=4 h 40 min, Awake=0 h 30 min, Window=23:00 - 07:30, 23:00 - 23:50=Stage 2]", rows.toString());
        assertEquals("Total 8 h 30 min", ((TextView) a.findViewById(R.id.tv_summary)).getText().toString());
        a.findViewById(R.id.tv_setup).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".SleepTargetSetupActivity"));
        // The night before has no record.
        a.findViewById(R.id.tv_prev_day).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void sleepTargetSavesAWindowOfFourToTwelveHours() {
        // The stored goal runs from 22:00 to 08:00, in minutes.
        db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 8000, 22 * 60, 8 * 60, 0, 0, 0f, 0));
        SleepTargetSetupActivity a = Robolectric.buildActivity(SleepTargetSetupActivity.class).setup().get();
        // Each item is half an hour. Two taps of -2 move the start from 22:00 to 20:00, and the +2
        // tap moves the end from 08:00 to 09:00.
        tap(a.pickerSleepStart, -2);
        tap(a.pickerSleepStart, -2);
        tap(a.pickerSleepEnd, 2);
        // 20:00 to 09:00 is 13 hours.
        a.findViewById(R.id.rly_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.sleep_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The refused window leaves the stored start at 22:00.
        assertEquals(22 * 60, db.loadGoal().getDayStartSleep());
        // The end goes back to 07:00. From 20:00 that is 11 hours, inside the range, and is saved
        // as 1200 and 420 minutes.
        tap(a.pickerSleepEnd, -2);
        tap(a.pickerSleepEnd, -2);
        a.findViewById(R.id.rly_confirm).performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife take clicks again
        assertTrue(a.isFinishing());
        assertEquals("1200-420", db.loadGoal().getDayStartSleep() + "-" + db.loadGoal().getDayEndSleep());
    }

    @Test
    public void sleepTargetIsSavedWhenNoGoalIsStoredYet() {
        // With no goal stored, the wheels start at 22:00 and 08:00, so one -2 tap gives a 9-hour
        // window.
        SleepTargetSetupActivity a = Robolectric.buildActivity(SleepTargetSetupActivity.class).setup().get();
        tap(a.pickerSleepEnd, -2);
        // 22:00 to 07:00.
        a.findViewById(R.id.rly_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals("1320-420", db.loadGoal().getDayStartSleep() + "-" + db.loadGoal().getDayEndSleep());
    }
}
