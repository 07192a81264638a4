/*
 * Checks the band binding screen opened with flag true. Scan results are fed in through
 * WearableManager or a Bluetooth ACTION_FOUND broadcast, then a row is tapped and confirmed. The
 * test follows what the app stores and which screen it opens. Each test starts from cleared
 * singletons and a freshly created MainService, and the responder set in setUp answers the
 * device-info request that a connection sends.
 */
package com.dorlebex.hitfitpro.bindingdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.MainActivity;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.liaoinstan.springview.widget.SpringView;
import com.mediatek.wearable.WearableManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The band binding screen as the guide opens it (flag true), with a MediaTek band in range. */
@RunWith(RobolectricTestRunner.class)
public class BindiningDeviceActivityTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final HitFitApplication app = HitFitApplication.getInstance();
    private ServiceController<MainService> service;
    private BindiningDeviceNewActivity screen;

    @Before
    public void setUp() throws Exception {
        // These singletons keep static instances from test to test, so they are cleared to start
        // as a new process would. deviceHandler is a further static on DeviceSyncManager.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, DeviceSyncManager.class,
                WearableManager.class, WearableBleManager.class);
        TestSupport.clear(DeviceSyncManager.class, "deviceHandler");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the band answers the device-info request that follows a connection
        WearableManager.getInstance().setBand((tag, header, data) -> {
            // Only the device-info request gets an answer; any other frame the app sends goes
            // unanswered.
            if ("GET,0".equals(new String(data))) {
                TestSupport.receiveFromBand(TestSupport.BAND_028P_INFO);
            }
        });
        // Only create() is called, so the service runs without a start intent; tearDown destroys
        // it.
        service = Robolectric.buildService(MainService.class).create();
        screen = Robolectric.buildActivity(BindiningDeviceNewActivity.class,
                new Intent(app, BindiningDeviceNewActivity.class).putExtra("flag", true)).setup().get();
    }

    @After
    public void tearDown() {
        service.destroy();
        // The HT wristband manager is not among the cleared singletons, so a link left by a test
        // is closed here.
        WristbandApplication.getWristbandManager().close();
    }

    /**
     * Gives a remote device from the shadow adapter with the given advertised name; null means a
     * band that advertises none.
     */
    private BluetoothDevice band(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The rows the list shows (under its header), laid out as on screen. */
    private RecyclerView rows() {
        // A RecyclerView creates child views only during layout. Without this measure and layout
        // at 720x1200, getChildAt returns null even when the adapter has items.
        RecyclerView list = screen.findViewById(R.id.rlv_deviceList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    @Test
    public void tappedScanResultConnectsAndBindsTheBandThenOpensHome() throws Exception {
        WearableManager.getInstance().deliverScanResult(band(MAC, "Band028P"));
        ShadowLooper.idleMainLooper();
        // Index 1 is used because child 0 is the list header.
        View row = rows().getChildAt(1);
        assertEquals("Band028P", ((TextView) row.findViewById(R.id.tv_deviceName)).getText().toString());
        row.performClick();
        // The tap only opens a confirmation dialog showing the band's address; the band connects
        // once the dialog's confirm is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(MAC, ((TextView) dialog.findViewById(R.id.tv_tipMessageMinor)).getText().toString());
        dialog.findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();

        // The home screen is started from the application context, so the intent is read from the
        // application's shadow, not the screen's.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("bind", home.getStringExtra("bind"));
        // The default of true makes a missing key fail this check just as an unchanged flag would.
        assertFalse(PreferenceUtils.getBoolean(app, Constants.firstUse, true));
        // Polls up to 250 times, each advancing the looper clock by 100 ms, so up to 25 s of
        // simulated time can pass for the stored device to appear.
        for (int i = 0; i < 250 && HealthDbManager.getInstance().loadActiveDevice() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the sync starts 5 s after connecting
            Thread.sleep(10);
        }
        assertEquals(MAC, HealthDbManager.getInstance().loadActiveDevice().getDeviceId());
        assertEquals(MAC, BindingInfo.getInstance().getBoundAddress());
    }

    @Test
    public void htSmartBandPickedOnAFreshInstallLinksThroughItsSdkAndOpensItsScreens() throws Exception {
        WristbandApplication.getWristbandManager().setBandVersion(new WristbandVersion("1.0.0", 0));
        // A DW_026P name sends the app down the HT SDK path instead of the MediaTek one, as the
        // isConnected and isAvailable checks below confirm.
        WearableManager.getInstance().deliverScanResult(band("AA:BB:CC:DD:EE:02", "DW_026P_1234"));
        ShadowLooper.idleMainLooper();
        View row = rows().getChildAt(1);
        assertEquals("DW_026P_1234", ((TextView) row.findViewById(R.id.tv_deviceName)).getText().toString());
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(WristbandApplication.getWristbandManager().isConnected());
        assertFalse(WearableManager.getInstance().isAvailable());
        assertEquals("DW_026P_1234", HealthDbManager.getInstance().loadActiveDevice().getDeviceModel());
        assertEquals(DeviceType.DEVICE_026P, BindingInfo.getInstance().getDeviceType());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("bind", next.getStringExtra("bind"));
        // The intent the app started is built into a real MainActivity to check that its tiles
        // route to the HT screens for this device type.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        home.findViewById(R.id.ly_heart_rate).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".health.HealthActivity"));
        home.findViewById(R.id.rly_main_device).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".DeviceSettingActivityHT"));
    }

    @Test
    public void bothScanSourcesListNamedBandsOnceAndARescanStartsOver() throws Exception {
        WearableManager.getInstance().deliverScanResult(band(MAC, "Band028P"));
        // The same address delivered twice must give only one row.
        WearableManager.getInstance().deliverScanResult(band(MAC, "Band028P"));
        // A band with no name must not be listed.
        WearableManager.getInstance().deliverScanResult(band("AA:BB:CC:DD:EE:02", null));
        BluetoothDevice classic = band("AA:BB:CC:DD:EE:03", "Watch");
        // Classic devices arrive through the system discovery broadcast, not the LE scan. The RSSI
        // extra is a short, as the platform sends it.
        shadowOf(classic).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, classic)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        // Waits because the broadcast is handled on the main looper; the exact count of 3 below
        // then shows that no extra row came.
        TestSupport.waitFor(() -> rows().getAdapter().getItemCount() >= 3);
        assertEquals(3, rows().getAdapter().getItemCount());   // header + two bands
        assertEquals("Watch", ((TextView) rows().getChildAt(2).findViewById(R.id.tv_deviceName)).getText().toString());

        ((SpringView) screen.findViewById(R.id.springview_loading)).callFresh();   // pull to rescan
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);   // the rescan follows 3 s after the pull
        // Only the header remains after the rescan, so earlier results are dropped.
        assertEquals(1, rows().getAdapter().getItemCount());
        assertTrue(WearableManager.getInstance().isScanning());

        // Skip opens home without binding, yet it still clears first use.
        screen.findViewById(R.id.tv_skip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getBoolean(app, Constants.firstUse, true));
    }
}
