/*
 * Tests the heart-rate screen against a KCT_028P band that is bound in the database and connected
 * through WearableManager. That manager records every frame the app sends, and TestSupport.reply
 * feeds back band answers and waits for a condition. The tests cover routine sync, live
 * measurement with its save rules and timeout, the detailed tab when tapped early, record replay,
 * and page links. Setup rebinds and reconnects the band for each test. Teardown destroys the
 * screen, disconnects the band and clears its callback.
 */
package com.dorlebex.hitfitpro.main.heartrate;

import static com.dorlebex.hitfitpro.TestSupport.reply;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.device.*;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeartRateActivityTest {
    private HealthDbManager db;
    private ActivityController<HeartRateActivity> screen;

    @Before
    public void connectBand() throws Exception {
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        db = HealthDbManager.getInstance();
        // The stored binding has to be reloaded into BindingInfo, and the sync manager's handler
        // refreshed, before connecting, so both use this device.
        db.saveDevice(new BindingRecord("00:11:22:33:44:55", db.getCurrentUserId(), "Band", "KCT_028P", "1.0", true, null, true, "1.0", 0, 0, 0));
        BindingInfo.getInstance().reloadBindingInfo();
        DeviceSyncManager.getInstance().refreshDeviceHandler();
        // A callback that ignores everything gives the manager a band to talk to.
        WearableManager.getInstance().setBand((tag, header, data) -> { });
        WearableBleManager.getInstance().connectBoundDevice();
        // Cleared so the tests see only frames sent after the connection is made.
        WearableManager.getInstance().getSentFrames().clear();
    }

    @After
    public void leaveAndDisconnect() {
        // Closed as the user leaves it, so it no longer answers the events later tests post.
        screen.pause().stop().destroy();
        WearableManager.getInstance().disconnect();
        WearableManager.getInstance().setBand(null);
    }

    @Test
    public void routineTabListsReadingsAndSyncFetchesThemFromTheBand() throws Exception {
        // One routine reading on one day; the reply below adds a reading for the next day, giving
        // two list rows.
        db.saveHeartRate(new HeartRate(db.getCurrentUserId(), BindingInfo.getInstance().getBoundAddress(), false, "2026-11-01", 0, 72, null));
        HeartRateActivity a = (screen = Robolectric.buildActivity(HeartRateActivity.class).setup()).get();
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 1 && "72".contentEquals(a.lastHeartRate.getText()));
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.heartRate_synchronizing), a.btnStart.getText().toString());
        // Sync asks the band with a GET,14 frame; the answer "20261102|66" is a date and a rate.
        assertTrue(WearableManager.getInstance().getSentFrames().toString().contains("GET,14"));
        reply("GET,14,20261102|66", () -> a.adapter.getCount() == 2 && "66".contentEquals(a.lastHeartRate.getText()));
        assertEquals(a.getString(R.string.heartRate_synchronize), a.btnStart.getText().toString());

        // The sync badge asks the band for all its data; the end of the sync hides the animation.
        a.rlayConnectState.performClick();
        // The sync badge sends GET,12 and shows the sync animation until a progress of 100 is
        // posted.
        waitFor(() -> WearableManager.getInstance().getSentFrames().toString().contains("GET,12"));
        assertEquals(View.VISIBLE, a.gvSyncData.getVisibility());
        EventBus.getDefault().post(new SyncProgressEvent(100));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.gvSyncData.getVisibility());
    }

    @Test
    public void liveMeasurementDrawsBandSamplesAndSavesOnlyFullSessions() throws Exception {
        HeartRateActivity a = (screen = Robolectric.buildActivity(HeartRateActivity.class).setup()).get();
        waitFor(() -> a.adapter != null);
        a.rlayDetailed.performClick();
        ShadowLooper.idleMainLooper();
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        // SET,15,1 starts the band's live stream, and SET,15,0 later stops it.
        assertTrue(a.measuring && WearableManager.getInstance().getSentFrames().toString().contains("SET,15,1"));
        // 0 and unreadable samples are dropped.
        for (String bpm : "70,0,75,80,x,85,90,95,100,105,110,115".split(",")) {
            reply("SEND,12," + bpm, () -> true);
        }
        waitFor(() -> a.heartView.datas != null && a.heartView.datas.size() == 10);
        assertEquals("115 70", a.maxHeartRate + " " + a.minHeartRate);
        // The chart labels the session with its first and latest sample times.
        assertTrue(a.heartView.startLabel, a.heartView.startLabel.matches("\\d\\d:\\d\\d"));
        assertEquals(a.endTimeText, a.heartView.endLabel);

        // Stopping asks for confirmation; confirming saves the ten samples as one record and sends
        // SET,15,0.
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.measuring);
        assertEquals("[70,75,80,85,90,95,100,105,110,115]", db.loadLatestAutoHeartRate().getHrArray());
        assertTrue(WearableManager.getInstance().getSentFrames().toString().contains("SET,15,0"));

        // Fewer than 10 samples are not saved.
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        reply("SEND,12,80", () -> a.heartView.datas.size() == 1);
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.heartRate_NumberLimit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loadingMessage)).getText().toString());
        // Only the earlier ten-sample record exists.
        assertEquals(1, db.loadRecentHeartRates().size());
        // No sample within 10 s ends the session.
        a.btnStart.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.measuring);
        // Ten seconds with no sample stops the measurement and shows the no-watch message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(a.measuring);
        assertEquals(a.getString(R.string.heartRate_dialogContentNoWatchOrNoDynamic),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loadingMessage)).getText().toString());
    }

    @Test
    public void detailedTabTappedBeforeTheFirstLoadShowsDetailedRecords() throws Exception {
        db.saveHeartRateBatch(Arrays.asList(70, 80, 90, 100, 110, 120, 110, 100, 90, 80), System.currentTimeMillis());
        // Only created, so the tab is tapped before start and resume run the first load; the
        // detailed list must still appear.
        HeartRateActivity a = (screen = Robolectric.buildActivity(HeartRateActivity.class).create()).get();
        a.rlayDetailed.performClick();
        screen.start().resume().visible();
        waitFor(() -> a.adapter != null && a.records.size() == 1);
    }

    @Test
    public void tappedRecordReplaysAndPagesOpen() throws Exception {
        db.saveHeartRateBatch(Arrays.asList(70, 80, 90, 100, 110, 120, 110, 100, 90, 80, 75, 72), System.currentTimeMillis());
        HeartRateActivity a = (screen = Robolectric.buildActivity(HeartRateActivity.class).setup()).get();
        waitFor(() -> a.adapter != null);
        a.rlayDetailed.performClick();
        waitFor(() -> a.records.size() == 1);
        // After a second the whole 12-point record has been drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, a.heartView.datas.size());
        // A tap draws the record again from its start, 50 ms a point.
        a.heartRateList.performItemClick(null, 0, 0);
        // At 50 ms a point, 120 ms allows draws at 0, 50 and 100 ms, three points at most, so
        // fewer than 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertTrue(a.heartView.datas.size() < 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, a.heartView.datas.size());

        Thread.sleep(500); // the page takes one tap per 500 ms (wall clock)
        a.aboutHeart.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".HeartRateKnowledgeActivity"));
        // Without a band the update button offers binding one.
        WearableManager.getInstance().disconnect();
        a.btnUpdate.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".BindiningDeviceNewActivity"));
    }
}
