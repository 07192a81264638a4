/*
 * Opens setup and profile screens with Robolectric, opens their picker dialogs by clicking rows,
 * and turns the wheels with synthetic touch events before confirming. storedUser saves a default
 * profile under the temporary user id, so the screens have a user to load and update. pick taps
 * above or below the centre until the wheel reaches the target, pumping the looper and
 * computeScroll so each scroll settles; results are then checked on the screen, in the database
 * and, for the birthday, on the account. The step-goal test drags the sideways NumberPicker
 * instead, and the profile-height test starts the AccountServer since that screen uploads the
 * change.
 */
package com.dorlebex.hitfitpro.common.widget;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.horizontalnumberpicker.NumberPicker;
import com.dorlebex.hitfitpro.guidesettings.GoalSettingActivity;
import com.dorlebex.hitfitpro.guidesettings.UserHWeightActivity;
import com.dorlebex.hitfitpro.guidesettings.UserInfoSettingActivity;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.main.sidepage.userpersonalcenter.ui.UserInfoActivity;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The wheels as the screens open them: BirthdayDialog and HeightPickerDialog (setup),
 * NumberPickerDialog (profile), the sideways step-goal wheel. Values are picked by tapping beside
 * the centre or dragging, as a user does; screen clicks are followed by idleMainLooper (debounce).
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerViewTest {

    @Before
    public void storedUser() {
        // Runs before each test, so every screen starts from the same default profile.
        UserInfo user = LoginManager.createDefaultProfile();
        user.setUserId(Constants.tempUserId);
        HealthDbManager.getInstance().saveUser(user);
    }

    /** Taps up to two items off the centre until the wheel is on the label (or, as an Integer, the value). */
    private static void pick(NumberPickerView p, Object to) {
        // An Integer is taken as the wheel index itself; a label is looked up among the displayed
        // values, and an absent label gives -1, which the wheel never reaches, so the loop ends
        // after 60 taps and the assertion fails.
        int target = to instanceof Integer ? (Integer) to : Arrays.asList(p.getDisplayedValues()).indexOf(to);
        for (int i = 0; i < 60 && p.getValue() != target; i++) {
            // Each item is taken as a fifth of the height and the offset is clamped to two items;
            // for a 500 px wheel five items short of the target, y is 250 + 2 × 100 = 450, a tap
            // two items below centre.
            float y = p.getHeight() / 2f + Math.max(-2, Math.min(2, target - p.getValue())) * p.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            // Down and up at the same point 50 ms apart make a tap rather than a drag.
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
            // Twenty rounds of 20 ms, about 400 ms, with computeScroll after each so the scroll
            // moves on before the value is read again.
            for (int k = 0; k < 20; k++, p.computeScroll()) idleMainLooper(20, MILLISECONDS);
        }
        // Fails here if 60 taps did not reach the target.
        assertEquals(target, p.getValue());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void birthdayWheelsSpanTheYearsAndThePickedDateReachesScreenProfileAndAccount() {
        // setup() brings the activity to the resumed state with its views laid out.
        UserInfoSettingActivity a = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        a.findViewById(R.id.rlay_userBirth).performClick();
        idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPickerView year = d.findViewById(R.id.picker_year), month = d.findViewById(R.id.picker_month), day = d.findViewById(R.id.picker_day);
        String[] years = year.getDisplayedValues();
        // Years run from 1940 to the current year, taken at test time.
        assertEquals("1940", years[0]);
        assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), years[years.length - 1]);
        assertEquals(12, month.getDisplayedValues().length);
        // Index 30 shows 31, so the day wheel counts from 01.
        assertEquals("31", day.getDisplayedValues()[30]);
        // no birth in the session: 1990, January, 01
        assertEquals("1990 0 01", years[year.getValue()] + " " + month.getValue() + " " + day.getDisplayedValues()[day.getValue()]);
        pick(year, "1985");
        // An Integer, so 6 is the month index; counted from 0 for January, that is July, shown as
        // 07 below.
        pick(month, 6);
        pick(day, "14");
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        // The screen shows dd/MM/yyyy while the account keeps yyyy-MM-dd and the database a date
        // formatted back here.
        assertEquals("14/07/1985", text(a.findViewById(R.id.tv_userBirth)));
        assertEquals("1985-07-14", LoginManager.getInstance().getAccount().getBirth());
        assertEquals("14/07/1985", DateUtils.formatDate(HealthDbManager.getInstance().loadCurrentUser().getBirthday(), "dd/MM/yyyy"));
    }

    @Test
    public void heightPickedInInchesIsShownAndStoredInCmAndCancelUndoesTheUnitTab() {
        UserHWeightActivity a = Robolectric.buildActivity(UserHWeightActivity.class).setup().get();
        a.findViewById(R.id.rlay_userHeight).performClick();
        idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPickerView cm = d.findViewById(R.id.picker_viewMetric);
        // Index 169 shows 249, so the wheel has one item per centimetre from 80 (80 + 169 = 249),
        // opening on 175.
        assertEquals("80 249 175", cm.getDisplayedValues()[0] + " " + cm.getDisplayedValues()[169] + " " + cm.getDisplayedValues()[cm.getValue()]);
        d.findViewById(R.id.tv_imperial).performClick(); // written at once
        assertTrue(PreferenceUtils.getBoolean(a, Constants.settingUnit, false));
        d.findViewById(R.id.iv_cancel).performClick();
        assertFalse(d.isShowing());
        // Read with default true, so false proves cancel wrote the unit back to metric rather than
        // leaving it unset.
        assertFalse(PreferenceUtils.getBoolean(a, Constants.settingUnit, true));

        a.findViewById(R.id.rlay_userHeight).performClick();
        idleMainLooper();
        d = ShadowDialog.getLatestDialog();
        // Switching units on the reopened dialog shows the inch wheel and hides the metric one.
        d.findViewById(R.id.tv_imperial).performClick();
        NumberPickerView in = d.findViewById(R.id.picker_viewImetric);
        assertEquals(View.GONE, d.findViewById(R.id.picker_viewMetric).getVisibility());
        // 31 to 97 in; 175 cm = 68.9 in
        assertEquals("31 97 69", in.getDisplayedValues()[0] + " " + in.getDisplayedValues()[66] + " " + in.getDisplayedValues()[in.getValue()]);
        assertEquals(a.getString(R.string.commonUnit_in), text(d.findViewById(R.id.tv_unitText)));
        // 72 in × 2.54 = 182.88 cm, which is what the database must hold after confirming.
        pick(in, "72");
        d.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals("72", text(a.findViewById(R.id.tv_userHeight)));
        assertEquals(182.88f, HealthDbManager.getInstance().loadCurrentUser().getHeight(), 0.01f);
    }

    @Test
    public void heightPickedAs175CmAndWeightAs70KgAreKeptNotTheOpeningValues() {
        // The screen opens with 160 cm and 58 kg, so the checks below show the picked values
        // replaced them.
        Intent opened = new Intent().putExtra(Constants.bundleHeight, 160.0).putExtra(Constants.bundleWeight, 58.0);
        UserHWeightActivity a = Robolectric.buildActivity(UserHWeightActivity.class, opened).setup().get();
        a.findViewById(R.id.rlay_userHeight).performClick();
        idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d.findViewById(R.id.picker_viewMetric), "175");
        d.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertEquals("175", text(a.findViewById(R.id.tv_userHeight)));
        a.findViewById(R.id.rlay_userWeight).performClick();
        idleMainLooper();
        d = ShadowDialog.getLatestDialog();
        // The weight dialog reuses the picker_viewMetric id, now listing kilograms.
        pick(d.findViewById(R.id.picker_viewMetric), "70");
        d.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertEquals("70", text(a.findViewById(R.id.tv_userWeight)));
    }

    @Test
    public void profileHeightOpensClampedAndTheOtherUnitTakesItsValue() throws Exception {
        ApiClient.baseUrl = AccountServer.start(); // the screen uploads the change
        UserInfo user = HealthDbManager.getInstance().loadCurrentUser();
        // 100 cm is below the lower bound this screen uses, so its wheel must open clamped.
        user.setHeight(100);
        HealthDbManager.getInstance().saveUser(user);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        a.findViewById(R.id.rlay_userHeight).performClick();
        idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPickerView in = d.findViewById(R.id.picker_viewImetric);
        assertEquals(120, ((NumberPickerView) d.findViewById(R.id.picker_viewMetric)).getValue()); // the screen's lower bound
        d.findViewById(R.id.tv_imperial).performClick();
        // 120 / 2.54 = 47.2, rounded to 47; on this screen the inch wheel's value is the inch
        // count itself.
        assertEquals(47, in.getValue()); // 120 cm = 47.2 in
        // An Integer, so it is the index; as 47 above shows, index 50 here means 50 in.
        pick(in, 50);
        d.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals("50 " + a.getString(R.string.commonUnit_in), text(a.findViewById(R.id.tv_userHeight)) + " " + text(a.findViewById(R.id.tv_heightUnit)));
        // 50 in × 2.54 = 127 cm stored.
        assertEquals(127f, HealthDbManager.getInstance().loadCurrentUser().getHeight(), 0.01f);
    }

    @Test
    public void draggingTheSidewaysStepWheelTwoItemsLeftSavesAGoalTwoStepsHigher() {
        HealthDbManager db = HealthDbManager.getInstance();
        // The goal opens at 8000 steps, which the wheel must show as its starting item.
        db.saveGoal(new DailyGoal(db.getCurrentUserId(), null, 1, 8000, 21 * 60, 9 * 60, 0, 0, 0f, 0));
        GoalSettingActivity a = Robolectric.buildActivity(GoalSettingActivity.class, new Intent().putExtra("flag", 1)).setup().get();
        NumberPicker p = a.findViewById(R.id.picker_stepTarget);
        assertEquals("8000", p.getDisplayedValues()[p.getValue()]);
        // Each item is taken as a fifth of the width; the drag starts at 80% of the width.
        float item = p.getWidth() / 5f, x0 = p.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a fifth of an item and 40 ms apart, carry the finger two items left,
            // from 0.8 to 0.4 of the width.
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x0 - item * i / 5f, 10, 0));
        }
        // held still before lifting: no fling
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x0 - item * 2, 10, 0));
        for (int k = 0; k < 20; k++, p.computeScroll()) idleMainLooper(20, MILLISECONDS);
        // Two items left raises the goal from 8000 to 9000, so each item is 500 steps.
        assertEquals("9000", p.getDisplayedValues()[p.getValue()]);
        a.findViewById(R.id.rly_confirm).performClick();
        idleMainLooper();
        // Confirming saves the wheel's value, not the stored 8000.
        assertEquals(9000, db.loadGoal().getDayStep());
    }
}
