package com.dorlebex.hitfitpro.main.sportdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The band's GPS sport list: rows in the user's unit, tap to the report, swipe menu to delete. */
@RunWith(RobolectricTestRunner.class)
public class GPSSportListActivityTest {
    private static final String BAND = "C0:11:22:33:44:55";
    private HealthDbManager db;

    @Before
    public void bindABand() throws Exception {
        for (Class<?> c : new Class<?>[]{HealthDbManager.class, BindingInfo.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        db = HealthDbManager.getInstance();
        db.saveDevice(new BindingRecord(BAND, db.getCurrentUserId(), "Band", "DW_028P_1", "V1", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
    }

    private long sport(String device, int type, float metres, float kcal, long hoursAgo) {
        long end = System.currentTimeMillis() / 1000 - hoursAgo * 3600;
        Long id = db.saveSportForUser(new SportRecord(null, device, 0, kcal, metres, 0, 300, 0, 0, 1800, end - 1800, end,
                2020, 1, 1, DateUtils.getTodayDate(), type));
        db.saveSportSegment(new SportSegment(id, end, 0, 0, 100, 300, 0, 0, 47.37f, 8.54f));
        return id;
    }

    @Test
    public void listsTheBandsSportsInMilesOpensOneAndSwipeMenuDeletes() throws Exception {
        PreferenceUtils.putBoolean(HitFitApplication.getInstance(), Constants.settingUnit, true);     // miles
        long run = sport(BAND, 1, 5234, 320, 2);
        long swim = sport(BAND, 18, 0, 250.7f, 1);
        sport("PHONE", 1, 3000, 100, 0);                  // another source: not listed

        GPSSportListActivity a = Robolectric.buildActivity(GPSSportListActivity.class).setup().get();
        SwipeRecyclerView list = a.findViewById(R.id.srlv_sportGpsList);
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 1200);
        assertEquals(2, list.getChildCount());
        String[] rows = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            rows[i] = ((TextView) row.findViewById(R.id.sport_type)).getText() + " " + ((TextView) row.findViewById(R.id.sport_value)).getText()
                    + " " + ((TextView) row.findViewById(R.id.sport_value_unit)).getText();
        }
        assertEquals("Swimming 250 kcal", rows[0]);        // newest first; swimming counts calories
        assertEquals("Running 3.26 mi", rows[1]);          // 5.234 km in miles, rounded up
        assertEquals(View.GONE, a.findViewById(R.id.no_gps_data).getVisibility());

        ((View) list.getChildAt(1).findViewById(R.id.sport_type).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(run, ((SportRecord) detail.getSerializableExtra(Constants.sportData)).getId().longValue());

        // The swipe menu's Delete removes the record from the database and the list.
        for (long id : new long[]{swim, run}) {
            deleteButton(list.getChildAt(0)).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(db.loadSport(id));
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
            list.layout(0, 0, 720, 1200);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_gps_data).getVisibility());
    }

    private static View deleteButton(View v) {
        if (v instanceof TextView && "Delete".contentEquals(((TextView) v).getText())) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = deleteButton(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
