/*
 * Binds and links a Band028P watch with firmware V1.2, points ApiClient at a freshly reset
 * AccountServer holding a 1500-byte file, and listens for UpdateService's progress broadcasts.
 * Each test sends check and update commands to one created service and polls the main looper until
 * an expected step arrives. It then compares the recorded steps, the frames the watch received
 * along with the isupdate flag at send time, the preference flags left behind, and the firmware
 * version stored for the device.
 */
package com.dorlebex.hitfitpro.fota;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.fota.manager.FotaManager;
import com.dorlebex.hitfitpro.fota.service.UpdateService;
import com.dorlebex.hitfitpro.server.AccountServer;
import com.mediatek.wearable.WearableManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Firmware update of a linked KCT watch through UpdateService, against the replacement account server. */
@RunWith(RobolectricTestRunner.class)
public class FotaManagerTest {
    /**
     * Broadcast actions without their prefix, in arrival order, with "=version" appended when the
     * intent carries newVersionName.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private final List<String> atWatch = new CopyOnWriteArrayList<>();   // "isupdate" flag: frame
    private Context app;
    /**
     * Created once per test in setup; send() starts commands on it and tearDown destroys it.
     */
    private ServiceController<UpdateService> service;

    @Before
    public void linkWatchAndServer() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, WearableManager.class,
                WearableBleManager.class, FotaManager.class);
        app = RuntimeEnvironment.getApplication();
        HealthDbManager db = HealthDbManager.getInstance();
        // V1.2 is the stored version the server's firmware is compared with: a server V1.2 yields
        // checkFail, while V1.3 or V2.0 yields checkOK.
        db.saveDevice(new BindingRecord("AA:BB:CC:DD:EE:01", db.getCurrentUserId(), "Band028P", "SolvaneWatch", "V1.2",
                true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance();
        // Records only frames whose header starts with mtk_fota: payloads under 20 bytes as text,
        // longer ones as their length.
        WearableManager.getInstance().setBand((tag, header, data) -> {
            if (header.startsWith("mtk_fota")) {
                atWatch.add(PreferenceUtils.getBoolean(app, "isupdate", false) + ":"
                        + (data.length < 20 ? new String(data) : String.valueOf(data.length)));
            }
        });
        WearableBleManager.getInstance().connectBoundDevice();
        AccountServer.reset();
        ApiClient.baseUrl = AccountServer.start();
        // The watch receives these 1500 zero bytes as a 1024-byte frame and a 476-byte frame (1024
        // + 476 = 1500), then an end frame naming the total.
        AccountServer.putFile("fw.bin", new byte[1500]);
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"connectSuccess", "checkInfoOk", "checkOK", "checkFail", "updateEndService",
                "updateError", "parameterError"}) {
            filter.addAction("com.dorlebex." + a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // "com.dorlebex." is 13 characters, so substring(13) leaves the bare action; for
                // example, com.dorlebex.checkOK with newVersionName V1.3 becomes checkOK=V1.3.
                steps.add(i.getAction().substring(13) + (i.hasExtra("newVersionName") ? "=" + i.getStringExtra("newVersionName") : ""));
            }
        }, filter);
        service = Robolectric.buildService(UpdateService.class).create();
    }

    @After
    public void stopServer() {
        service.destroy();
        AccountServer.stop();
    }

    private void firmware(String version, String file) {
        // The stated size is 1500 in every call, even when the url names a file the server does
        // not hold.
        AccountServer.putFirmware("Band028P", "{\"version\":\"" + version + "\",\"url\":\""
                + AccountServer.getFileUrl(file) + "\",\"size\":1500}");
    }

    private void send(String action, String until) throws Exception {
        // The startId is the current step count, so it differs on each call.
        service.withIntent(new Intent(action)).startCommand(0, steps.size());
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds in all;
        // the assertion message prints the steps seen so far.
        for (int i = 0; i < 500 && !steps.contains(until); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(steps.toString(), steps.contains(until));
    }

    @Test
    public void newerFirmwareIsSentToTheWatchWhileReconnectsArePaused() throws Exception {
        firmware("V1.3", "fw.bin");
        // Set before the update and expected to be cleared afterwards.
        PreferenceUtils.putBoolean(app, "isSendUpdateFile", true);     // the update screen's flag
        send(UpdateService.ACTION_CHECK, "checkOK=V1.3");
        send(UpdateService.ACTION_UPDATE, "updateEndService");
        assertEquals("[connectSuccess, checkInfoOk, checkOK=V1.3, updateEndService]", steps.toString());
        // Every frame was sent while isupdate read true, yet the flag reads false once the update
        // has ended.
        assertEquals("[true:1024, true:476, true:end|1500]", atWatch.toString());
        assertFalse(PreferenceUtils.getBoolean(app, "isupdate", true));
        assertFalse(PreferenceUtils.getBoolean(app, "isSendUpdateFile", true));
        // A finished update writes the new version into the stored device record.
        assertEquals("V1.3", HealthDbManager.getInstance().loadActiveDevice().getFirmwareVersion());
    }

    @Test
    public void failedChecksAndDownloadsSendNothingAndClearTheFlags() throws Exception {
        // An update without a prior successful check is refused with parameterError.
        send(UpdateService.ACTION_UPDATE, "parameterError");           // no check yet
        firmware("V1.2", "fw.bin");
        send(UpdateService.ACTION_CHECK, "checkFail");                 // same version
        // missing.bin was never put on the server, so the check passes but the download fails with
        // updateError before anything reaches the watch.
        firmware("V2.0", "missing.bin");
        send(UpdateService.ACTION_CHECK, "checkOK=V2.0");
        PreferenceUtils.putBoolean(app, "isSendUpdateFile", true);
        send(UpdateService.ACTION_UPDATE, "updateError");
        assertTrue(atWatch.isEmpty());
        assertFalse(PreferenceUtils.getBoolean(app, "isSendUpdateFile", true));
        assertEquals("V1.2", HealthDbManager.getInstance().loadActiveDevice().getFirmwareVersion());
    }

    @Test
    public void aCheckWithTheServerUnreachableFails() throws Exception {
        // With the server stopped, the check reports checkFail; tearDown then calls stop a second
        // time.
        AccountServer.stop();
        send(UpdateService.ACTION_CHECK, "checkFail");
    }
}
