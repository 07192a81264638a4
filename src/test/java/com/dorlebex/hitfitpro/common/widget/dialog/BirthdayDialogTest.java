package com.dorlebex.hitfitpro.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.widget.NumberPickerView;
import com.dorlebex.hitfitpro.guidesettings.UserInfoSettingActivity;
import com.dorlebex.hitfitpro.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The birthday wheels as the setup screen's birthday row opens them. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayDialogTest {

    /** Taps the wheel above or below its centre, as a user does, until it is at the index. */
    private static void pick(NumberPickerView p, int target) {
        for (int i = 0; i < 60 && p.getValue() != target; i++) {
            int steps = Math.max(-2, Math.min(2, target - p.getValue()));
            float x = p.getWidth() / 2f, y = p.getHeight() / 2f + steps * p.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            for (int k = 0; k < 20; k++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                p.computeScroll();
            }
        }
        assertEquals(target, p.getValue());
    }

    @Test
    public void pickedDateReachesScreenProfileAndAccount() {
        UserInfo user = LoginManager.createDefaultProfile();
        user.setUserId(Constants.tempUserId);
        HealthDbManager.getInstance().saveUser(user);
        UserInfoSettingActivity a = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        a.findViewById(R.id.rlay_userBirth).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPickerView year = d.findViewById(R.id.picker_year);
        NumberPickerView month = d.findViewById(R.id.picker_month);
        NumberPickerView day = d.findViewById(R.id.picker_day);
        String[] years = year.getDisplayedValues();
        assertEquals("1940", years[0]);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years[years.length - 1]);
        assertEquals(12, month.getDisplayedValues().length);
        assertEquals("01", day.getDisplayedValues()[0]);
        assertEquals("31", day.getDisplayedValues()[30]);
        // no birth in the session: the wheels open on 1990, January, 01
        assertEquals("1990", years[year.getValue()]);
        assertEquals(0, month.getValue());
        assertEquals(0, day.getValue());

        // 31 February rolls over into March
        pick(month, 1);
        pick(day, 30);
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        assertEquals("03/03/1990", ((TextView) a.findViewById(R.id.tv_userBirth)).getText().toString());

        a.findViewById(R.id.rlay_userBirth).performClick();
        pick(year, 1985 - 1940);
        pick(month, 6);
        pick(day, 13);
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("14/07/1985", ((TextView) a.findViewById(R.id.tv_userBirth)).getText().toString());
        assertEquals("1985-07-14", LoginManager.getInstance().getAccount().getBirth());
        Calendar saved = Calendar.getInstance();
        saved.setTime(HealthDbManager.getInstance().loadCurrentUser().getBirthday());
        assertEquals(1985, saved.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, saved.get(Calendar.MONTH));
        assertEquals(14, saved.get(Calendar.DAY_OF_MONTH));
    }
}
