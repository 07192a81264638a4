/*
 * Drives NotificationReceiver18 as a Robolectric service: post builds a StatusBarNotification and
 * hands it straight to onNotificationPosted, and the tests then read what reached the band. setUp
 * passes the shared singletons to TestSupport.reset, closes the wristband manager and gives
 * WearableManager a band callback that ignores its arguments, so what was sent is read back from
 * getSentFrames. connect links a shadowed Bluetooth device through WearableBleManager. The first
 * test walks one linked watch through the push switches, the CLOSE_ALL flag, a repeated text and
 * setMode(1), and expects exactly one add and one del frame. The second sets mode 16 and a
 * different device name, so messages land in the WristbandManager list and no frame is sent.
 */
package com.dorlebex.hitfitpro.common.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.WristbandNotification;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.mediatek.wearable.WearableManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Phone notifications relayed to the linked band, in the form its protocol mode takes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiver18Test {
    /**
     * Built in setUp only after the singletons it reads have been reset, so each test starts from
     * the same state.
     */
    private NotificationReceiver18 receiver;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, DeviceSyncManager.class,
                WearableManager.class, WearableBleManager.class, NotificationStore.class);
        TestSupport.clear(DeviceSyncManager.class, "deviceHandler");
        // Creates the database singleton again after the reset, before the receiver is built on
        // top of it.
        HealthDbManager.getInstance();
        WristbandApplication.getWristbandManager().close();
        // Frames are not inspected here; the assertions read them back from getSentFrames instead.
        WearableManager.getInstance().setBand((tag, header, data) -> { });
        receiver = Robolectric.buildService(NotificationReceiver18.class).create().get();
    }

    /**
     * The name is set on the shadow before connecting, because the second test depends on which
     * name the linked band reports.
     */
    private void connect(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        WearableBleManager.getInstance().connectDevice(device);
    }

    /**
     * The content title is fixed and the same package is passed as package and op package; the
     * returned notification lets a test remove that exact one later.
     */
    private StatusBarNotification post(String pkg, int id, String text, int visibility) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setContentTitle("Bob")
                .setContentText(text).setVisibility(visibility).setWhen(System.currentTimeMillis()).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        receiver.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void kctWatchGetsWhatTheSwitchesAllowOnceAndItsRemoval() {
        post("com.whatsapp", 1, "Hi", Notification.VISIBILITY_PRIVATE);              // no band linked
        connect("AA:BB:CC:DD:EE:01", "W");
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), Constants.PUSH_WHATSAPP, false);
        StatusBarNotification off = post("com.whatsapp", 2, "Switched off", Notification.VISIBILITY_PRIVATE);
        // Expected to send nothing to this watch, as its text says.
        post("com.instagram.android", 3, "Only for HTSmart", Notification.VISIBILITY_PRIVATE);
        // Public visibility: no frame is expected for it.
        post("com.facebook.katana", 4, "Public", Notification.VISIBILITY_PUBLIC);
        // Posted twice with the same text under ids 5 and 6; only the first becomes a frame, so
        // repeats are dropped.
        StatusBarNotification once = post("com.facebook.katana", 5, "Once", Notification.VISIBILITY_PRIVATE);
        post("com.facebook.katana", 6, "Once", Notification.VISIBILITY_PRIVATE);
        // While CLOSE_ALL is true, post 7 must produce nothing; the flag is turned back off before
        // the next post.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "CLOSE_ALL", true);
        post("com.facebook.katana", 7, "All off", Notification.VISIBILITY_PRIVATE);
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "CLOSE_ALL", false);
        WearableBleManager.getInstance().setMode(1);
        post("com.facebook.katana", 8, "Mode 1 sends no text", Notification.VISIBILITY_PRIVATE);
        receiver.onNotificationRemoved(off);                                           // never reached the watch
        receiver.onNotificationRemoved(once);
        List<WearableManager.Frame> frames = WearableManager.getInstance().getSentFrames();
        // Of eight posts and two removals, only post 5's add and its del reach the watch; the
        // frame list is the failure message.
        assertEquals(frames.toString(), 2, frames.size());
        // Frame data is pipe-separated: action, notification id, a number, title and text.
        assertEquals("add|5|10002|Bob|Once", new String(frames.get(0).data));
        assertEquals("del|5", new String(frames.get(1).data));
        // Removing post 5 also empties the store, so nothing is left pending.
        assertTrue(NotificationStore.getInstance().getNotifications().isEmpty());
    }

    @Test
    public void htSmartBandGetsTypedMessages() {
        WristbandManager band = WristbandApplication.getWristbandManager();
        // The band version carries FEATURE_EXT_ANCS_SOCIAL, set before mode and connection.
        band.setBandVersion(new WristbandVersion("1.0", WristbandVersion.FEATURE_EXT_ANCS_SOCIAL));
        WearableBleManager.getInstance().setMode(16);
        connect("AA:BB:CC:DD:EE:02", "DW_026P_1234");
        // Counted first so the checks index from whatever the manager already held.
        int before = band.getNotifications().size();
        post("com.whatsapp", 8, "Hi", Notification.VISIBILITY_PRIVATE);
        post("com.instagram.android", 9, "Look", Notification.VISIBILITY_PRIVATE);
        List<WristbandNotification> got = band.getNotifications();
        assertEquals(before + 2, got.size());
        // Each package gets its own type: 0x0c for the first post, 0x0a for the second.
        assertEquals(0x0c, got.get(before).getType());
        // Content is the app label, a colon, the title, a space, the text and a trailing space.
        assertEquals("WhatsApp:Bob Hi ", got.get(before).getContent());
        assertEquals("WhatsApp", got.get(before).getName());
        assertEquals(0x0a, got.get(before + 1).getType());
        assertEquals("Instagram:Bob Look ", got.get(before + 1).getContent());
        // No frames at all: in this mode the band is reached only through WristbandManager.
        assertTrue(WearableManager.getInstance().getSentFrames().isEmpty());
    }
}
