/*
 * Drives the settings screens of a linked 028P band through Robolectric and checks what reaches
 * the band, the preferences and the database. Setup links a band whose send hook records each
 * payload as a string and answers the device-info request. It then clears the record so each test
 * sees only the commands it causes. Tests click views, idle the main looper and read the newest
 * dialog, toast or started activity. Screens that settings opens are built from the intent
 * settings started. Firmware tests point the API client at a local account server that serves the
 * version record and the image.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import static com.dorlebex.hitfitpro.TestSupport.BAND_028P_INFO;
import static com.dorlebex.hitfitpro.TestSupport.await;
import static com.dorlebex.hitfitpro.TestSupport.receiveFromBand;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.fota.service.UpdateService;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.MessagePushActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.CheckFirewareActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.FirmWareUpdateAct;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.checkfirmware.model.FirmWareInfo;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.PersonalizedialActivity;
import com.dorlebex.hitfitpro.server.AccountServer;
import com.htsmart.wristband2.WristbandApplication;
import com.mediatek.wearable.WearableManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Screens of a linked KCT (028P) band, opened from its settings screen (as the drawer opens it).
 * The band stand-in keeps each command it is sent and answers the device-info request.
 * ButterKnife clicks are followed by an idle: its click guard is re-armed on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    /**
     * The Robolectric application the screens share, so its session and preferences are the ones
     * the tests read back.
     */
    private final HitFitApplication app = (HitFitApplication) RuntimeEnvironment.getApplication();
    /**
     * Every payload handed to the band's send hook, as a string. A copy-on-write list, so contains
     * and toString never fail while a command is being added.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void linkBand() throws Exception {
        // Starts from no connection in either band stack and from mode 0, so a link left by an
        // earlier test does not carry over.
        WearableBleManager.getInstance().resetConnection();
        WristbandApplication.getWristbandManager().close();
        WearableBleManager.getInstance().setMode(0);
        Robolectric.setupService(MainService.class);
        // Records each payload, with null data as an empty string. When the newest one is GET,0 it
        // replies with the 028P info, which the setup then waits to see as the device type.
        WearableManager.getInstance().setBand((tag, header, data) -> {
            sent.add(data == null ? "" : new String(data));
            if ("GET,0".equals(sent.get(sent.size() - 1))) {
                receiveFromBand(BAND_028P_INFO);
            }
        });
        // The name Band028P is what the rename test first shows and the key the firmware tests
        // register on the server.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName("Band028P");
        WearableBleManager.getInstance().connectDevice(device);
        // Starts the sync; waitFor then blocks until the hook's reply has set the 028P type.
        DeviceSyncManager.getInstance().dispatchCommand(0);
        waitFor(() -> BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_028P);
        // Drops the link-up commands so assertions on sent see only what the test causes.
        // noDisturbRulesAndUnpair relies on the list being empty here.
        sent.clear();
    }

    @Test
    public void renameReachesBandAndShowsNewName() {
        DeviceSettingActivity screen = setupActivity(DeviceSettingActivity.class);
        TextView name = screen.findViewById(R.id.tv_device_name);
        assertEquals("Band028P", name.getText().toString());
        screen.findViewById(R.id.rlay_edtBlueTooth).performClick();
        idleMainLooper();
        Dialog edit = getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_userName)).setText(" Runner ");
        // The name was typed with spaces around it; the band and the session get it trimmed.
        edit.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertTrue(sent.contains("Runner"));
        assertEquals("Runner", app.getSession().getBluetoothDeviceName());
        // The settings row shows the new name only after this confirmation is dismissed.
        getLatestDialog().findViewById(R.id.tv_loadingConfirm).performClick();
        assertEquals("Runner", name.getText().toString());
    }

    @Test
    public void noDisturbWindowIsStoredSentAndBandResultShown() throws Exception {
        // Slots are half hours. Start slot 44 opens at 44 × 30 min = 22:00, and end slot 13 closes
        // at (13 + 1) × 30 min = 07:00, as the first assertion shows.
        PreferenceUtils.putInt(app, Constants.brightStartTime, 44);
        PreferenceUtils.putInt(app, Constants.brightEndTime, 13);
        DeviceSettingActivity screen = setupActivity(DeviceSettingActivity.class);
        TextView window = screen.findViewById(R.id.tv_noDisturbValue);
        assertEquals("22:00-07:00", window.getText().toString());
        // The window text is hidden until the dialog turns the window on.
        assertEquals(View.INVISIBLE, window.getVisibility());
        screen.findViewById(R.id.rlay_noDisturb).performClick();
        idleMainLooper();
        Dialog dialog = getLatestDialog();
        // The switch in this dialog also has the id swbtn_sedentary; one click turns the window
        // on.
        dialog.findViewById(R.id.swbtn_sedentary).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean(app, Constants.brightSwitch, false));
        // The payload holds 7,0 and 22,0, the hours and minutes of the window's end and start;
        // sent.toString() is the failure message.
        assertTrue(sent.toString(), sent.contains("SET,50,7,0,22,0"));
        assertEquals(View.VISIBLE, window.getVisibility());
        // The band's acknowledgement arrives later, so waitFor polls until its toast appears.
        receiveFromBand("RET,SET,50,1");
        waitFor(() -> screen.getString(R.string.deviceCenter_noDisturbOk).equals(getTextOfLatestToast()));
    }

    @Test
    public void sedentaryAndBrightScreenAreStoredSentAndShown() {
        // The 60 minutes go out with the switch as SET,12,1|60 and are then shown in the alert
        // row.
        PreferenceUtils.putInt(app, Constants.sedentaryTime, 60);
        PreferenceUtils.putInt(app, Constants.brightDuration, 4);
        DeviceSettingActivity screen = setupActivity(DeviceSettingActivity.class);
        screen.findViewById(R.id.rlay_sedentaryAlert).performClick();
        idleMainLooper();
        Dialog dialog = getLatestDialog();
        dialog.findViewById(R.id.swbtn_sedentary).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean(app, Constants.sedentaryTimeOpen, false));
        assertTrue(sent.toString(), sent.contains("SET,12,1|60"));
        TextView minutes = screen.findViewById(R.id.tv_alertTimeValue);
        assertEquals("60", minutes.getText().toString());
        assertEquals(View.VISIBLE, minutes.getVisibility());
        // the bright-screen time is kept as an offset from 3 s
        screen.findViewById(R.id.rlay_brightScreen).performClick();
        idleMainLooper();
        // Confirming the dialog unchanged keeps the stored 4, which the row shows as 4 + 3 = 7
        // seconds.
        getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(4, PreferenceUtils.getInt(app, Constants.brightDuration, 0));
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_brightScreenValue)).getText().toString());
    }

    @Test
    public void noDisturbRulesAndUnpair() {
        // an end slot of 47 ends at midnight, on the screen as in the dialog
        PreferenceUtils.putInt(app, Constants.brightStartTime, 13);
        PreferenceUtils.putInt(app, Constants.brightEndTime, 47);
        DeviceSettingActivity screen = setupActivity(DeviceSettingActivity.class);
        // End slot 47 closes at 48 × 30 min = 24:00, shown as 00:00. Start slot 13 is 13 × 30 min
        // = 06:30.
        assertEquals("06:30-00:00", ((TextView) screen.findViewById(R.id.tv_noDisturbValue)).getText().toString());
        // a window that starts where it ends is refused: nothing stored or sent, the dialog stays
        PreferenceUtils.putInt(app, Constants.brightEndTime, 12);
        // The pref changes after the screen is up, because the dialog reads the slots when it
        // opens. End slot 12 closes at 13 × 30 min = 06:30, the same time start slot 13 opens.
        screen.findViewById(R.id.rlay_noDisturb).performClick();
        idleMainLooper();
        Dialog dialog = getLatestDialog();
        dialog.findViewById(R.id.swbtn_sedentary).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(screen.getString(R.string.deviceCenter_disturbTip), getTextOfLatestToast());
        // The list is empty because setup cleared it and the refused window sent nothing.
        assertTrue(dialog.isShowing() && sent.isEmpty());
        // switched off, the band gets the whole day
        dialog.findViewById(R.id.swbtn_sedentary).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(sent.toString(), sent.contains("SET,50,0,0,24,0"));

        // Unpairing drops the link and the stored active device, then sends the user to the
        // binding screen.
        screen.findViewById(R.id.rlay_unpaird).performClick();
        idleMainLooper();
        getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        assertFalse(WearableBleManager.getInstance().isConnected());
        assertNull(HealthDbManager.getInstance().loadActiveDevice());
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("BindiningDeviceNewActivity"));
    }

    @Test
    public void messagePushSwitchesKeepTheKeysTheRelayReads() {
        DeviceSettingActivity settings = setupActivity(DeviceSettingActivity.class);
        settings.findViewById(R.id.rlay_messagePush).performClick();
        idleMainLooper();
        // Robolectric only records the started intent, so the push screen is built from it and
        // gets the same extras.
        MessagePushActivity screen = buildActivity(MessagePushActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // no notification access yet: the dialog leads to the system setting
        getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        SwitchButton whatsapp = screen.findViewById(R.id.swbtn_whatsapp);
        SwitchButton sms = screen.findViewById(R.id.swbtn_sms);
        SwitchButton closeAll = screen.findViewById(R.id.swbtn_closeAll);
        whatsapp.performClick();
        // The default is true, so reading false proves the switch stored the key.
        assertFalse(PreferenceUtils.getBoolean(app, Constants.PUSH_WHATSAPP, true));
        // closing all keeps each app's choice for when it is opened again
        closeAll.performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "CLOSE_ALL", false));
        assertFalse(sms.isChecked() || sms.isEnabled());
        // The default is false here, so true shows the SMS key was kept through close-all.
        assertTrue(PreferenceUtils.getBoolean(app, Constants.PUSH_SMS, false));
        closeAll.performClick();
        assertTrue(sms.isChecked() && sms.isEnabled());
        assertFalse(whatsapp.isChecked());
    }

    @Test
    public void dialStyleAndColourReachBand() {
        DeviceSettingActivity settings = setupActivity(DeviceSettingActivity.class);
        settings.findViewById(R.id.rlay_personalizeDial).performClick();
        idleMainLooper();
        PersonalizedialActivity screen = buildActivity(PersonalizedialActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The second dial choice is sent as SET,31,0|1 only on setup, and the same 0|1 is stored
        // under dialInfo.
        screen.findViewById(R.id.rlay_choiceTwo).performClick();
        idleMainLooper();
        screen.findViewById(R.id.btn_setup).performClick();
        idleMainLooper();
        assertTrue(sent.toString(), sent.contains("SET,31,0|1"));
        assertEquals("0|1", PreferenceUtils.getString(app, Constants.dialInfo, ""));
    }

    @Test
    public void bandFindsPhoneUntilConfirmed() throws Exception {
        // The shadow of the system vibrator reports whether a vibration is running.
        Vibrator vibrator = (Vibrator) app.getSystemService(HitFitApplication.VIBRATOR_SERVICE);
        // SET,40,1 from the band starts the find-phone screen and the vibration.
        receiveFromBand("SET,40,1");
        // await polls until an activity start has been recorded and returns its intent.
        Intent started = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(FindPhoneActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(vibrator).isVibrating());
        ActivityController<FindPhoneActivity> screen = buildActivity(FindPhoneActivity.class, started).setup();
        // while the screen is up a repeated command opens no second one; "0" stops the ringing
        receiveFromBand("SET,40,1");
        receiveFromBand("SET,40,0");
        waitFor(() -> !shadowOf(vibrator).isVibrating());
        // The SET,40,1 repeated while the screen was up recorded no new activity start.
        assertNull(shadowOf(app).getNextStartedActivity());
        receiveFromBand("SET,40,1");
        waitFor(() -> shadowOf(vibrator).isVibrating());
        screen.get().findViewById(R.id.rlay_confirm).performClick();
        idleMainLooper();
        assertFalse(shadowOf(vibrator).isVibrating());
        // After teardown find_it must read false; the default true means only a stored false
        // passes.
        screen.pause().stop().destroy();
        assertFalse(PreferenceUtils.getBoolean(app, "find_it", true));
    }

    @Test
    public void newerServerFirmwareIsDownloadedAndSentToBand() throws Exception {
        // start returns the local server's base URL, and reset clears firmware records an earlier
        // test added.
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        // A 5000-byte image; its length is what the band later gets in end|5000.
        byte[] image = new byte[5000];
        image[7] = 42;
        AccountServer.putFile("fw.bin", image);
        // The record is keyed by the device name Band028P. md5 is the image's MD5 as 32 lowercase
        // hex digits, padded by %032x because BigInteger drops leading zeros.
        AccountServer.putFirmware("Band028P", "{\"version\":\"V1.3\",\"url\":\"" + AccountServer.getFileUrl("fw.bin") + "\",\"md5\":\""
                + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image))) + "\"}");
        DeviceSettingActivity settings = setupActivity(DeviceSettingActivity.class);
        settings.findViewById(R.id.rlay_checkFirmwareVersion).performClick();
        idleMainLooper();
        CheckFirewareActivity check = buildActivity(CheckFirewareActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The update button turns on once the server's V1.3 has been compared with the band's
        // V1.2.
        waitFor(() -> check.findViewById(R.id.btn_update).isEnabled());
        assertTrue(((TextView) check.findViewById(R.id.tv_currentVersion)).getText().toString().contains("V1.2"));
        assertTrue(((TextView) check.findViewById(R.id.tv_newVersion)).getText().toString().contains("V1.3"));
        check.findViewById(R.id.btn_update).performClick();

        // Bluetooth is reported on and Bluetooth LE supported before the update screen is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FirmWareUpdateAct update = buildActivity(FirmWareUpdateAct.class, shadowOf(check).getNextStartedActivity()).setup().get();
        // Each click on the progress area moves the update one step, and each step starts
        // UpdateService with a new intent.
        View step = update.findViewById(R.id.progressLayout);
        step.performClick();
        // the system starts the update service the screen asks for, and hands it the actions
        UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().get();
        idleMainLooper();
        step.performClick();
        // The second step's intent is delivered by hand with start id 2; await waits until it has
        // been recorded.
        service.onStartCommand(await(() -> shadowOf(app).getNextStartedService()), 0, 2);
        waitFor(() -> ((TextView) update.findViewById(R.id.new_version)).getText().toString().contains("V1.3"));
        step.performClick();
        // auto-reconnect pauses while the image is sent, and resumes at the end
        assertTrue(PreferenceUtils.getBoolean(app, "isSendUpdateFile", false));
        // The third step, start id 3, sends the image, ending with end|5000, the image's length.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        waitFor(() -> "Upgrade end".equals(((TextView) update.findViewById(R.id.state_text_3)).getText().toString()));
        assertTrue(sent.contains("end|5000"));
        // Both flags are read with default true, so each must have been stored as false.
        assertFalse(PreferenceUtils.getBoolean(app, "isSendUpdateFile", true) || PreferenceUtils.getBoolean(app, "isupdate", true));
        // The database record of the active band now carries the new version.
        assertEquals("V1.3", HealthDbManager.getInstance().loadActiveDevice().getFirmwareVersion());
    }

    @Test
    public void firmwareVersionRulesAndCheckOutcomes() throws Exception {
        // A leading V is ignored and parts compare as numbers, so 10 beats 9 in the third and in
        // the second part. A missing part counts as 0, and null sorts below any version.
        assertTrue(FirmWareInfo.compareVersions("V1.2.10", "1.2.9") > 0);
        assertTrue(FirmWareInfo.compareVersions("V1.10", "V1.9") > 0);
        assertEquals(0, FirmWareInfo.compareVersions("1.3", "V1.3.0"));
        assertTrue(FirmWareInfo.compareVersions(null, "1.0") < 0);
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        // The server offers the same V1.2 the band reports, so the check ends on the
        // latest-version text with update disabled.
        AccountServer.putFirmware("Band028P", "{\"version\":\"V1.2\"}");
        CheckFirewareActivity same = setupActivity(CheckFirewareActivity.class);
        TextView state = same.findViewById(R.id.tv_checkState);
        waitFor(() -> state.getText().toString().equals(same.getString(R.string.firm_latestVersion)));
        assertFalse(same.findViewById(R.id.btn_update).isEnabled());
        // the server knows no firmware for the band: the check gives up after 15 s
        AccountServer.reset();
        CheckFirewareActivity none = setupActivity(CheckFirewareActivity.class);
        waitFor(() -> ((TextView) none.findViewById(R.id.tv_currentVersion)).getText().toString().contains("V1.2"));
        // Advances the main looper's clock by 15 s, so the check's timeout runs without real
        // waiting.
        idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(none.getString(R.string.firmware_netWrong), ((TextView) none.findViewById(R.id.tv_checkState)).getText().toString());
    }
}
