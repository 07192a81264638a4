package com.dorlebex.hitfitpro.main.health;

import static com.dorlebex.hitfitpro.TestSupport.reply;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.*;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {
    private HealthDbManager db;
    private String uid, dev;
    private ActivityController<HealthActivity> screen;
    private HealthActivity a;

    @Before
    public void storeReadingsConnectBandAndOpen() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        db = HealthDbManager.getInstance();
        uid = db.getCurrentUserId();
        db.saveDevice(new BindingRecord("00:11:22:33:44:55", uid, "Band", "KCT_028P", "1.0", true, null, true, "1.0", 0, 0, 0));
        BindingInfo.getInstance().reloadBindingInfo();
        DeviceSyncManager.getInstance().refreshDeviceHandler();
        WearableManager.getInstance().setBand((tag, header, data) -> { });
        WearableBleManager.getInstance().connectBoundDevice();
        dev = BindingInfo.getInstance().getBoundAddress();
        String today = DateUtils.getToday();
        long now = System.currentTimeMillis();
        db.saveHeartRate(new HeartRate(uid, dev, false, today + " 08:30:00", 30600, 72, null));
        Thread.sleep(5);
        db.saveHeartRate(new HeartRate(uid, dev, false, today + " 12:00:00", 43200, 90, null));
        db.saveHeartRateBatch(Arrays.asList(70, 80, 90, 100, 110, 120, 110, 100, 90, 80, 75, 72), now);
        db.saveBlood(new Blood(uid, dev, 1, "80,120", today, now, now, now));
        db.saveBlood(new Blood(uid, dev, 2, "98", today, now, now, now));
        WearableManager.getInstance().getSentFrames().clear();
        a = (screen = Robolectric.buildActivity(HealthActivity.class).setup()).get();
        waitFor(() -> "98%".contentEquals(a.tvBloodOxygenValue.getText()) && "80".contentEquals(a.tvAverageDbp.getText()));
    }

    @After
    public void leaveAndDisconnect() {
        // Closed as the user leaves it, so it no longer answers the events later tests post.
        screen.pause().stop().destroy();
        WearableManager.getInstance().disconnect();
        WearableManager.getInstance().setBand(null);
    }

    @Test
    public void dashboardShowsReadingsAndRatesBloodPressure() throws Exception {
        assertEquals("90 72-90 120/80 98% avg 120/80 Resting", a.tvHeartRateValue.getText() + " " + a.tvLowestHeartRate.getText()
                + "-" + a.tvHighestHeartRate.getText() + " " + a.tvBloodPressureSbp.getText() + "/" + a.tvBloodPressureDbp.getText()
                + " " + a.tvBloodOxygenValue.getText() + " avg " + a.tvAverageSbp.getText() + "/" + a.tvAverageDbp.getText()
                + " " + a.dynamicHeartRateLevelText.getText());
        // Later readings ("dbp,sbp"), shown on sync: a low side is low; the upper bands take either side.
        String[] readings = {"70,85", "70,110", "85,150", "95,152", "105,165", "55,130"};
        int[] levels = {1, 0, 2, 3, 4, 1};
        for (int i = 0; i < readings.length; i++) {
            long t = System.currentTimeMillis() + i + 1;
            db.saveBlood(new Blood(uid, dev, 1, readings[i], DateUtils.getToday(), t, t, t));
            EventBus.getDefault().post(new SyncProgressEvent(100));
            String sbp = readings[i].split(",")[1];
            waitFor(() -> sbp.contentEquals(a.tvBloodPressureSbp.getText()));
            assertEquals(readings[i], levels[i], a.bloodPressureLevelView.getIndex());
        }
    }

    @Test
    public void dynamicMonitorRatesBandSamplesInZonesAndSavesThemBeforeLeaving() throws Exception {
        a.btnDynamicHeartMonitor.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(WearableManager.getInstance().getSentFrames().toString().contains("SET,15,1"));
        // Each sample moves the zone, so its arrival shows.
        int[] bpms = {97, 96, 135, 134, 155, 154, 174, 173, 96, 140};
        int[] zones = {1, 0, 2, 1, 3, 2, 4, 3, 0, 2};
        for (int i = 0; i < bpms.length; i++) {
            int zone = zones[i];
            reply("SEND,12," + bpms[i], () -> a.dynamicHeartRateLevelView.getIndex() == zone);
        }
        assertEquals(a.getString(R.string.knowledge_cardiopulmonaryAugmentation), a.dynamicHeartRateLevelText.getText().toString());
        // No leaving while measuring.
        a.onBackPressed();
        assertEquals(a.getString(R.string.health_exitTips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loadingMessage)).getText().toString());
        a.btnDynamicHeartMonitor.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[97,96,135,134,155,154,174,173,96,140]", db.loadLatestAutoHeartRate().getHrArray());
        assertTrue(WearableManager.getInstance().getSentFrames().toString().contains("SET,15,0"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyAndKnowledgeScreensOpenWithTheirReadings() throws Exception {
        int[] links = {R.id.tv_heart_rate_history, R.id.tv_daily_heart_rate_history, R.id.tv_dynamic_heart_rate_history,
                R.id.tv_blood_pressure_history, R.id.tv_daily_blood_pressure_history, R.id.tv_blood_oxygen_history,
                R.id.tv_daily_blood_oxygen_history, R.id.iv_blood_pressure, R.id.iv_blood_oxygen};
        String[] rows = {"90 bpm", "72 bpm", "max 120 min 70 (12 readings)", "120/80 mmHg", "120/80 mmHg", "98%", "98%",
                "BloodPressureKnowledgeActivity", "BloodOxygenKnowledgeActivity"};
        long lastTap = System.currentTimeMillis();
        for (int i = 0; i < links.length; i++) {
            // The dashboard takes at most one tap a second (wall clock).
            Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
            a.findViewById(links[i]).performClick();
            lastTap = System.currentTimeMillis();
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(a).getNextStartedActivity();
            Object page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), intent).setup().get();
            if (page instanceof HealthHistoryActivity) {
                HealthHistoryActivity h = (HealthHistoryActivity) page;
                List<Object> values = new ArrayList<>();
                waitFor(() -> h.lvHistory.getAdapter() != null);
                for (int r = 0; r < h.lvHistory.getAdapter().getCount(); r++) {
                    values.add(((Map<?, ?>) h.lvHistory.getAdapter().getItem(r)).get("value"));
                }
                assertTrue(values + " lacks " + rows[i], values.contains(rows[i]));
            } else {
                assertEquals(rows[i], page.getClass().getSimpleName());
            }
        }
    }
}
