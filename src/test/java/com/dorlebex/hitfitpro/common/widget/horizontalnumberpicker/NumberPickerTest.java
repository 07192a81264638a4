package com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.guidesettings.GoalSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The sideways wheel as the goal screen uses it for the daily step goal. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    @Test
    public void draggingTheStepWheelTwoItemsLeftSavesTheGoalTwoStepsHigher() {
        HealthDbManager db = HealthDbManager.getInstance();
        db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 8000, 21 * 60, 9 * 60, 0, 0, 0f, 0));
        GoalSettingActivity a = Robolectric.buildActivity(GoalSettingActivity.class,
                new Intent().putExtra("flag", 1)).setup().get();
        NumberPicker p = a.findViewById(R.id.picker_stepTarget);
        assertEquals("8000", p.getDisplayedValues()[p.getValue()]);
        assertEquals("50000", p.getDisplayedValues()[94]);

        // drag slowly two items to the left, then hold still before lifting (no fling)
        float item = p.getWidth() / 5f, y = p.getHeight() / 2f, x0 = p.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x0 - item * i / 5f, y, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x0 - item * 2, y, 0));
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            p.computeScroll();
        }
        assertEquals("9000", p.getDisplayedValues()[p.getValue()]);

        a.findViewById(R.id.rly_confirm).performClick();
        assertEquals(9000, db.loadGoal().getDayStep());
    }
}
