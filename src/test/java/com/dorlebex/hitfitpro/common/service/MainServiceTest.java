/*
 * Starts MainService under Robolectric with one watch saved as bound and active, and follows it
 * through onCreate, two startCommand calls and destroy. Two preference flags hold back the
 * reconnect: while isupdate or DIAL_UPDATE is true the watch stays unlinked, and once both are
 * false a startCommand lets the timer link it. linkedWithin polls WearableManager.isAvailable
 * while pumping the main looper, so the test waits for the link instead of assuming one tick. Once
 * linked, the SMS observer and the ringing-call relay are checked, and destroy must undo the
 * foreground state, the controller registration, the observer and the relay.
 */
package com.dorlebex.hitfitpro.common.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.controller.AlarmController;
import com.dorlebex.hitfitpro.bluetooth.controller.CallController;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.service.music.MusicController;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.wearable.WearableManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The background service: foreground notice, watch channels, SMS observer, call relay, 15 s reconnect. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Address of the watch saved as bound in the setUp method; it is the one the reconnect timer
     * is expected to link.
     */
    private static final String KCT = "AA:BB:CC:DD:EE:01";
    private Context app;

    @Before
    public void bindAKctWatch() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, DeviceSyncManager.class,
                WearableManager.class, WearableBleManager.class);
        app = RuntimeEnvironment.getApplication();
        HealthDbManager db = HealthDbManager.getInstance();
        // Saved before BindingInfo and WearableBleManager are created below, so they are created
        // with this binding already in the database.
        db.saveDevice(new BindingRecord(KCT, db.getCurrentUserId(), "W", "SolvaneWatch", "V1", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance();
        WearableBleManager.getInstance();
        WearableManager.getInstance().setBand((tag, header, data) -> { });
    }

    /**
     * Checks every 10 ms until the time is up, idling the main looper each turn so posted work
     * runs; returns true as soon as the watch is available, so a short wait returning false shows
     * nothing linked.
     */
    private static boolean linkedWithin(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (WearableManager.getInstance().isAvailable()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startsInTheForegroundRelaysCallsReconnectsAndStopsCleanly() throws Exception {
        PreferenceUtils.putBoolean(app, "isupdate", true);      // a firmware update is being sent
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        // onCreate already moved the service to the foreground under this notification id.
        assertEquals(1193046, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // onCreate registers all four controllers with WearableManager; destroy is later checked
        // to remove them.
        assertTrue(WearableManager.getInstance().getControllers().containsAll(Arrays.asList(AlarmController.getInstance(),
                CallController.getInstance(), MusicController.getInstance(app), NotificationController.getInstance(app))));
        // With isupdate still true, 300 ms pass without a link.
        assertFalse(linkedWithin(300));
        PreferenceUtils.putBoolean(app, "DIAL_UPDATE", true);   // a watch face is being sent
        PreferenceUtils.putBoolean(app, "isupdate", false);
        controller.startCommand(0, 1);                          // reschedules the timer: first run at once
        // DIAL_UPDATE alone still holds the reconnect back, even though isupdate is now false.
        assertFalse(linkedWithin(300));
        PreferenceUtils.putBoolean(app, "DIAL_UPDATE", false);
        controller.startCommand(0, 2);
        // Both flags are false now, so the rescheduled timer must link within five seconds.
        assertTrue("the reconnect timer links the bound watch", linkedWithin(5000));
        // Advances the main looper two more seconds so delayed work has run before the SMS
        // observers are counted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly one observer on the SMS uri, so it is registered once.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());

        // The service keeps the first Application of the JVM in a static; Robolectric makes one per test.
        Field first = MainService.class.getDeclaredField("hitFitApp");
        first.setAccessible(true);
        // The call state has to be set on the telephony service of that first Application, since
        // that is the context the service holds.
        TelephonyManager phone = (TelephonyManager) ((Context) first.get(null)).getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        List<WearableManager.Frame> sent = WearableManager.getInstance().getSentFrames();
        // The call state and number are sent as a frame; the check looks for the text anywhere in
        // the printed frame list.
        assertTrue(sent.toString(), sent.toString().contains("mtk_call call 0 0 9 1|5551234"));

        // destroy must stop the foreground notice, drop the controllers, unregister the SMS
        // observer and stop the call relay.
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(WearableManager.getInstance().getControllers().contains(AlarmController.getInstance()));
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
        // Frame count before the call ends, so any frame sent after destroy would show as a
        // difference.
        int frames = sent.size();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
        assertEquals(frames, sent.size());
    }
}
