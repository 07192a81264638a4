/*
 * Tests the health dashboard against a bound, linked HTSmart band whose manager logs each open and
 * close request and can be fed healthy-data results. Setup binds the band and seeds heart rates, a
 * 12-sample batch, blood pressure and oxygen. It then opens the screen and waits until the seeded
 * values are shown. Each test drives a measurement button, a sync event or a link, then checks
 * view text, stored rows and the band's request log. Teardown destroys the screen and closes the
 * band, so every test begins from its own fresh setup.
 */
package com.dorlebex.hitfitpro.main.health;

import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionController;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.device.*;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.HealthyDataResult;
import com.htsmart.wristband2.bean.WristbandVersion;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {
    /**
     * One band manager shared by all tests; getRequestLog records calls such as
     * openHealthyRealTimeData(n), and giveHealthyReading delivers a result as if the band had sent
     * it.
     */
    private final WristbandManager band = WristbandApplication.getWristbandManager();
    private HealthDbManager db;
    private String uid, dev;
    private ActivityController<HealthActivity> screen;
    private HealthActivity a;

    @Before
    public void linkBandStoreReadingsAndOpen() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        db = HealthDbManager.getInstance();
        uid = db.getCurrentUserId();
        // A bound, linked HTSmart (026P) band, the one kind of band the home screen opens this screen for.
        WearableBleManager.getInstance().setMode(16);
        band.setBandVersion(new WristbandVersion("1.0.0", WristbandVersion.FEATURE_HEART_RATE
                | WristbandVersion.FEATURE_BLOOD_PRESSURE | WristbandVersion.FEATURE_OXYGEN));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(device).setName("DW_026P_1234");
        // Connecting the named device binds it, and the binding takes its type from the name, as
        // the next check asserts.
        ConnectionController.getInstance().connect(device);
        ShadowLooper.idleMainLooper();
        assertEquals(DeviceType.DEVICE_026P, BindingInfo.getInstance().getDeviceType());
        dev = BindingInfo.getInstance().getBoundAddress();
        String today = DateUtils.getToday();
        long now = System.currentTimeMillis();
        // The fifth argument is seconds of the day: 08:30 is 8*3600 + 30*60 = 30600, and 12:00 is
        // 43200.
        db.saveHeartRate(new HeartRate(uid, dev, false, today + " 08:30:00", 30600, 72, null));
        Thread.sleep(5);
        db.saveHeartRate(new HeartRate(uid, dev, false, today + " 12:00:00", 43200, 90, null));
        // Twelve samples with max 120 and min 70, listed on the dynamic-history page as "max 120
        // min 70 (12 readings)".
        db.saveHeartRateBatch(Arrays.asList(70, 80, 90, 100, 110, 120, 110, 100, 90, 80, 75, 72), now);
        // Type 1 holds blood pressure as "dbp,sbp" (80 over 120), and type 2 holds oxygen (98).
        db.saveBlood(new Blood(uid, dev, 1, "80,120", today, now, now, now));
        db.saveBlood(new Blood(uid, dev, 2, "98", today, now, now, now));
        // Cleared so each test's log holds only the requests its own actions make.
        band.getRequestLog().clear();
        a = (screen = Robolectric.buildActivity(HealthActivity.class).setup()).get();
        // Oxygen and the average diastolic value are among the later values loaded, so the test
        // waits for both before acting on the screen.
        waitFor(() -> "98%".contentEquals(a.tvBloodOxygenValue.getText()) && "80".contentEquals(a.tvAverageDbp.getText()));
    }

    @After
    public void leaveAndDisconnect() {
        // Closed as the user leaves it, so it no longer answers the events later tests post.
        screen.pause().stop().destroy();
        // Closing the band ends the link, so the next setup can connect it again.
        band.close();
    }

    @Test
    public void dashboardShowsReadingsAndRatesBloodPressure() throws Exception {
        // The current rate is the 12:00 reading (90), and the day's range runs from 72 to 90. Both
        // blood pressure rows show the single seeded reading, 120/80.
        assertEquals("90 72-90 120/80 98% avg 120/80 Resting", a.tvHeartRateValue.getText() + " " + a.tvLowestHeartRate.getText()
                + "-" + a.tvHighestHeartRate.getText() + " " + a.tvBloodPressureSbp.getText() + "/" + a.tvBloodPressureDbp.getText()
                + " " + a.tvBloodOxygenValue.getText() + " avg " + a.tvAverageSbp.getText() + "/" + a.tvAverageDbp.getText()
                + " " + a.dynamicHeartRateLevelText.getText());
        // Later readings ("dbp,sbp"), shown on sync: a low side is low; the upper bands take either side.
        String[] readings = {"70,85", "70,110", "85,150", "95,152", "105,165", "55,130"};
        // Expected level for each reading, paired by index: for example 55,130 is level 1 for its
        // low dbp, even though its sbp alone would not be low.
        int[] levels = {1, 0, 2, 3, 4, 1};
        for (int i = 0; i < readings.length; i++) {
            // Adding i + 1 ms makes each reading newer than the seeded one and than the one before
            // it, so it becomes the latest.
            long t = System.currentTimeMillis() + i + 1;
            db.saveBlood(new Blood(uid, dev, 1, readings[i], DateUtils.getToday(), t, t, t));
            // A sync progress of 100 makes the screen reload from the database.
            EventBus.getDefault().post(new SyncProgressEvent(100));
            String sbp = readings[i].split(",")[1];
            // Every reading has a different sbp, so a change in that text shows the reload has
            // finished before the level is read.
            waitFor(() -> sbp.contentEquals(a.tvBloodPressureSbp.getText()));
            assertEquals(readings[i], levels[i], a.bloodPressureLevelView.getIndex());
        }
    }

    @Test
    public void dynamicMonitorRatesBandSamplesInZonesAndSavesThemBeforeLeaving() throws Exception {
        a.btnDynamicHeartMonitor.performClick();
        ShadowLooper.idleMainLooper();
        // Starting the dynamic monitor asks the band for real-time data of kind 1 and nothing
        // else.
        assertEquals("[openHealthyRealTimeData(1)]", band.getRequestLog().toString());
        // Each sample moves the zone, so its arrival shows.
        int[] bpms = {97, 96, 135, 134, 155, 154, 174, 173, 96, 140};
        // The pairs locate the zone edges between 96 and 97, 134 and 135, 154 and 155, and 173 and
        // 174; the last sample, 140, leaves zone 2.
        int[] zones = {1, 0, 2, 1, 3, 2, 4, 3, 0, 2};
        for (int i = 0; i < bpms.length; i++) {
            int zone = zones[i];
            band.giveHealthyReading(new HealthyDataResult(bpms[i], 0, 0, 0));
            waitFor(() -> a.dynamicHeartRateLevelView.getIndex() == zone);
        }
        // Zone 2 is labelled with the cardiopulmonary-augmentation text.
        assertEquals(a.getString(R.string.knowledge_cardiopulmonaryAugmentation), a.dynamicHeartRateLevelText.getText().toString());
        // No leaving while measuring.
        a.onBackPressed();
        assertEquals(a.getString(R.string.health_exitTips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loadingMessage)).getText().toString());
        // A second tap asks whether to stop; confirming it saves all ten samples as one auto
        // heart-rate record and closes the kind-1 data stream.
        a.btnDynamicHeartMonitor.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[97,96,135,134,155,154,174,173,96,140]", db.loadLatestAutoHeartRate().getHrArray());
        assertTrue(band.getRequestLog().contains("closeHealthyRealTimeData(1)"));
        a.onBackPressed();
        // With the measurement stopped, back now finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void bloodPressureFromBandIsShownRatedStoredAndListed() throws Exception {
        a.btnBloodPressure.performClick();
        ShadowLooper.idleMainLooper();
        // Only the blood-pressure fields are set: sbp 128 and dbp 84.
        band.giveHealthyReading(new HealthyDataResult(0, 0, 128, 84));
        waitFor(() -> "128".contentEquals(a.tvBloodPressureSbp.getText()));
        // 128/84 is rated at the hypertension-stage level.
        assertEquals("84 " + a.getString(R.string.knowledge_hypertensionStage),
                a.tvBloodPressureDbp.getText() + " " + a.bloodPressureLevelText.getText());
        // Stored 5 s after the latest reading, which ends the measurement; the day's average then
        // takes it in (120/80 and 128/84).
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The new day average takes in both readings: (120 + 128) / 2 = 124 and (80 + 84) / 2 =
        // 82.
        waitFor(() -> "124".contentEquals(a.tvAverageSbp.getText()) && "82".contentEquals(a.tvAverageDbp.getText()));
        // The reading is stored dbp first ("84,128"), and the button returns to its monitor label
        // once the measurement ends.
        assertEquals("84,128 " + a.getString(R.string.health_monitor), db.loadLatestBloodPressure().getValue() + " " + a.btnBloodPressure.getText());
        assertTrue(band.getRequestLog().contains("closeHealthyRealTimeData(4)"));
        // The history screen lists the newest reading first, shown as sbp/dbp.
        BloodPressureHistoryActivity history = Robolectric.setupActivity(BloodPressureHistoryActivity.class);
        waitFor(() -> history.lvHistory.getAdapter() != null);
        assertEquals("128/84 mmHg", ((Map<?, ?>) history.lvHistory.getAdapter().getItem(0)).get("value"));
        // No timeout follows.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // A minute later no toast has appeared, so the finished measurement left no timeout
        // running.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodOxygenFromBandIsStoredAndShown() throws Exception {
        a.bloodOxygenBtnLayout.performClick();
        ShadowLooper.idleMainLooper();
        // Only oxygen is set (97), and one such result ends the measurement.
        band.giveHealthyReading(new HealthyDataResult(0, 97, 0, 0));
        waitFor(() -> "97%".contentEquals(a.tvBloodOxygenValue.getText()));
        assertEquals("97", db.loadLatestBloodOxygen().getValue());
        // The oxygen stream (kind 2) is opened and closed once, with nothing else requested.
        assertEquals("[openHealthyRealTimeData(2), closeHealthyRealTimeData(2)]", band.getRequestLog().toString());
        assertFalse(a.measuring);
    }

    @Test
    public void historyAndKnowledgeScreensOpenWithTheirReadings() throws Exception {
        // Each link is paired by index with the row or screen name it must lead to.
        int[] links = {R.id.tv_heart_rate_history, R.id.tv_daily_heart_rate_history, R.id.tv_dynamic_heart_rate_history,
                R.id.tv_blood_pressure_history, R.id.tv_daily_blood_pressure_history, R.id.tv_blood_oxygen_history,
                R.id.tv_daily_blood_oxygen_history, R.id.iv_blood_pressure, R.id.iv_blood_oxygen};
        // Each history entry must appear in that page's list: "72 bpm" is the lowest single
        // reading, and each blood-pressure row shows 120/80.
        String[] rows = {"90 bpm", "72 bpm", "max 120 min 70 (12 readings)", "120/80 mmHg", "120/80 mmHg", "98%", "98%",
                "BloodPressureKnowledgeActivity", "BloodOxygenKnowledgeActivity"};
        long lastTap = System.currentTimeMillis();
        for (int i = 0; i < links.length; i++) {
            // The dashboard takes at most one tap a second (wall clock).
            Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
            a.findViewById(links[i]).performClick();
            lastTap = System.currentTimeMillis();
            ShadowLooper.idleMainLooper();
            // Robolectric only records the started intent, so the test builds the target activity
            // from that intent itself.
            Intent intent = shadowOf(a).getNextStartedActivity();
            Object page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), intent).setup().get();
            // History pages are checked by the values in their list; knowledge pages are checked
            // by their class name.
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
