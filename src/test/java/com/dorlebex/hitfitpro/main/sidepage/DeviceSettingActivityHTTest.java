/*
 * Links an emulated HTSmart band before every test, then drives the device settings screen and the
 * screens it starts. Each test checks what an action leaves in preferences, the local database,
 * the band's request log and configuration, or the account server. linkBand closes earlier
 * connections, connects a device named DW_026P_1234 so it is taken as a 026P, and empties the
 * request log. openRingtoneScreen registers the Music provider, saves one alarm and keeps the
 * alarm list and ringtone controllers in fields, so a test can later resume the list or close the
 * tone screen.
 */
package com.dorlebex.hitfitpro.main.sidepage;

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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionController;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.camera.MirrorActivity;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.Alarm;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.SwitchButton;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.sidepage.alarm.ui.LocalMusicActivity;
import com.dorlebex.hitfitpro.main.sidepage.alarm.ui.RingtoneActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.alarm.WatchAlarmListActivity;
import com.dorlebex.hitfitpro.main.sidepage.devicesetting.drinkwater.DrinkingWaterM1;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialDfuManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.Personalizedial026Activity;
import com.dorlebex.hitfitpro.main.sidepage.sedentary.SedentaryAlertActivity;
import com.dorlebex.hitfitpro.main.sidepage.userpersonalcenter.ui.UserInfoActivity;
import com.dorlebex.hitfitpro.server.AccountServer;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.mediatek.wearable.WearableManager;
import com.realsil.sdk.dfu.service.DfuProxy;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/**
 * Screens of a linked HTSmart (026P) band: its settings screen as the drawer opens it and what that
 * screen opens, the profile and the watch faces. The band stand-in keeps what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityHTTest {
    /**
     * Application used for preferences, the granted permission, the audio service and the session.
     */
    private final HitFitApplication app = (HitFitApplication) RuntimeEnvironment.getApplication();
    /**
     * The band object the SDK hands out; the tests check its request log, alarm list,
     * configuration, user info and camera status.
     */
    private final WristbandManager band = WristbandApplication.getWristbandManager();
    /**
     * Database singleton that holds alarms, users, goals and the active device.
     */
    private final HealthDbManager db = HealthDbManager.getInstance();

    /** The phone's media store: one song and one alarm tone. */
    public static class Music extends ContentProvider {
        /**
         * Rows depend on the query: a selection naming is_music gets the single Morning Run row
         * that the local music list shows; a URI on the internal volume gets one row built column
         * by column; anything else gets an empty cursor with the requested columns.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (selection != null && selection.contains("is_music")) {
                cursor.addRow(new Object[]{"Morning Run"});
            } else if (uri.getPath().startsWith("/internal")) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // _id becomes 7, matching the media/7 URI given to ShadowMediaPlayer; a quoted
                    // column name comes back as its own text without the quotes (column "x" yields
                    // x); every other column reads Dawn, the title the tone list shows.
                    row[i] = "_id".equals(columns[i]) ? 7 : columns[i].startsWith("\"") ? columns[i].replace("\"", "") : "Dawn";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true lets the provider be set up; the write methods do nothing, since only
         * queries are exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void linkBand() {
        // Every connection path is closed first, so a link left by an earlier test cannot decide
        // the device type.
        WearableBleManager.getInstance().resetConnection();
        band.close();
        WearableManager.getInstance().disconnect();
        WearableBleManager.getInstance().setMode(16);
        // The version advertises FEATURE_EXT_DIAL_UPGRADE, the feature that the dial-file test
        // depends on.
        band.setBandVersion(new WristbandVersion("1.0.0", WristbandVersion.FEATURE_EXT_DIAL_UPGRADE));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        // The name DW_026P_1234 is what the connection classifies as DEVICE_026P, asserted below;
        // it is also the key under which the dial test stores the watch-face catalogue.
        shadowOf(device).setName("DW_026P_1234");
        ConnectionController.getInstance().connect(device);
        idleMainLooper();
        assertEquals(DeviceType.DEVICE_026P, BindingInfo.getInstance().getDeviceType());
        // Cleared after connecting, so requests sent while linking do not show in any test's log.
        band.getRequestLog().clear();
    }

    @Test
    public void switchesAndWearingHandReachBand() {
        DeviceSettingActivityHT screen = setupActivity(DeviceSettingActivityHT.class);
        // One click on each switch leaves it off, which shows up as enable=false in the log
        // checked below.
        screen.findViewById(R.id.swbtn_turnWristLigh).performClick();
        screen.findViewById(R.id.swbtn_autoHeartRate).performClick();
        TextView hand = screen.findViewById(R.id.tv_leftHand);
        assertEquals(screen.getString(R.string.deviceCenter_rightHand), hand.getText().toString());
        screen.findViewById(R.id.rlay_leftHand).performClick();
        idleMainLooper();
        // The first option of the hand dialog picks the left hand.
        getLatestDialog().findViewById(R.id.tv_optionFirst).performClick();
        idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean(app, Constants.settingHand, false));
        assertEquals(screen.getString(R.string.deviceCenter_leftHand), hand.getText().toString());
        String log = band.getRequestLog().toString();
        // HealthyConfig spans minutes of the day from start 0 to end 1439, that is 00:00 to 23:59.
        assertTrue(log, log.contains("TurnWristLightingConfig{enable=false") && log.contains("HealthyConfig{enable=false, start=0, end=1439"));
        // flag 0 of the function config is the wearing hand
        assertTrue(log, band.getRequestLog().get(band.getRequestLog().size() - 1).endsWith("1})"));
    }

    @Test
    public void messagePushSwitchReachesBandConfig() {
        DeviceSettingActivityHT settings = setupActivity(DeviceSettingActivityHT.class);
        settings.findViewById(R.id.rlay_messagePush).performClick();
        idleMainLooper();
        // The push screen is built from the intent the settings row started, so it receives the
        // same extras.
        MessagePushHTActivity push = buildActivity(MessagePushHTActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        push.findViewById(R.id.swbtn_whatsapp).performClick();
        // With a default of true, a false read shows that the switch was on and that one click
        // turned it off.
        assertFalse(PreferenceUtils.getBoolean(app, Constants.PUSH_WHATSAPP, true));
        // the next config push carries the switch: flag 9 is WhatsApp, 4 Facebook
        settings.findViewById(R.id.swbtn_autoHeartRate).performClick();
        assertTrue(band.getRequestLog().toString().contains("setNotificationConfig"));
        assertFalse(band.getWristbandConfig().getNotificationConfig().isFlagEnable(9));
        assertTrue(band.getWristbandConfig().getNotificationConfig().isFlagEnable(4));
        SwitchButton sms = push.findViewById(R.id.swbtn_sms);
        // Close-all sets CLOSE_ALL and leaves each app switch, SMS here, both unchecked and
        // disabled.
        push.findViewById(R.id.swbtn_closeAll).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "CLOSE_ALL", false));
        assertFalse(sms.isChecked() || sms.isEnabled());
    }

    @Test
    public void factoryResetClearsBand() {
        DeviceSettingActivityHT screen = setupActivity(DeviceSettingActivityHT.class);
        screen.findViewById(R.id.rlay_reset).performClick();
        idleMainLooper();
        // Confirming the dialog resets the band, drops the connection and removes the active
        // device row.
        getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        idleMainLooper();
        assertTrue(band.getRequestLog().contains("resetWristband()"));
        assertFalse(WearableBleManager.getInstance().isConnected());
        assertNull(db.loadActiveDevice());
    }

    @Test
    public void alarmsAddedEditedSwitchedAndDeletedReachBand() {
        DeviceSettingActivityHT settings = setupActivity(DeviceSettingActivityHT.class);
        settings.findViewById(R.id.rlay_alarm_setting).performClick();
        idleMainLooper();
        WatchAlarmListActivity screen = buildActivity(WatchAlarmListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Existing alarms are deleted first, so get(0) below is the one added here.
        for (Alarm old : db.loadAlarms()) {
            db.deleteAlarm(old.getAlarmId());
        }
        // add: the time, then the repeat days (Sunday first)
        screen.findViewById(R.id.tv_setup).performClick();
        TimePickerDialog time = (TimePickerDialog) getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 in the Sunday-first list is Monday, so the repeat string has its single 1 at
        // index 1: 0100000.
        shadowOf(repeat).clickOnItem(1);
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Alarm saved = db.loadAlarms().get(0);
        // The reminder time is stored in seconds since midnight: 7 × 3600 + 30 × 60 = 27000.
        assertEquals(27000L, (long) saved.getReminderTime());
        assertEquals("0100000", saved.getRepeat());
        // Hour and minute are joined as plain ints, so the later 8:05 reads 8:5.
        assertEquals("7:30", band.getAlarmList().get(0).getHour() + ":" + band.getAlarmList().get(0).getMinute());
        // edit
        ListView list = screen.findViewById(R.id.lv_alarm);
        // populateItems creates the list rows so item clicks and child views exist; it runs again
        // before each later access to a row.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        time = (TimePickerDialog) getLatestDialog();
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The edit replaces the alarm: there is still one row, and the band shows the new time.
        assertEquals(1, db.loadAlarms().size());
        assertEquals("8:5", band.getAlarmList().get(0).getHour() + ":" + band.getAlarmList().get(0).getMinute());
        // switch off, then delete with a long press
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.sw_alarm).performClick();
        idleMainLooper();
        assertFalse(band.getAlarmList().get(0).isEnable());
        // The long press goes through the listener directly; the confirm dialog's positive button
        // then deletes the alarm from both the database and the band.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(db.loadAlarms().isEmpty() && band.getAlarmList().isEmpty());
    }

    /**
     * Kept as fields so a test can resume the alarm list after a pick and step the tone screen
     * through its lifecycle.
     */
    private ActivityController<WatchAlarmListActivity> alarms;
    private ActivityController<RingtoneActivity> ringtones;

    /** An alarm of the band, its ringtone text tapped: the ringtone screen with the system tones listed. */
    private Activity openRingtoneScreen() {
        // The trampoline runs RxJava io work on the calling thread, so the tone list is filled
        // before this method returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Robolectric.setupContentProvider(Music.class, "media");
        // Gives the tone URI with _id 7 a 1000 ms duration, so ShadowMediaPlayer can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://media/internal/audio/media/7")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        long now = System.currentTimeMillis();
        // One enabled alarm at 21600 s (06:00) with no repeat days, tied to the linked band's
        // address.
        db.saveAlarm(new Alarm(db.getCurrentUserId(),
                BindingInfo.getInstance().getBoundAddress(), "Alarm", 21600L, 0, true, "0000000", "", "", now, now, 0L));
        alarms = buildActivity(WatchAlarmListActivity.class).setup();
        ListView list = alarms.get().findViewById(R.id.lv_alarm);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.tv_alarmRing).performClick();
        // The list is paused as leaving it would, so a later resume() acts as the return after the
        // pick.
        alarms.pause();
        Activity tones = (ringtones = buildActivity(RingtoneActivity.class, shadowOf(alarms.get()).getNextStartedActivity()).setup()).get();
        // Runs the work posted while the tone screen started.
        idleMainLooper();
        return tones;
    }

    @Test
    public void ringtonePickedFromLocalMusicLabelsBandAlarm() {
        Activity tones = openRingtoneScreen();
        // The local-ringtone row opens LocalMusicActivity, whose first song is the Morning Run row
        // from Music.
        tones.findViewById(R.id.rlay_localRingtone).performClick();
        idleMainLooper();
        Intent local = shadowOf(tones).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), local.getComponent().getClassName());
        ListView songs = buildActivity(LocalMusicActivity.class, local).setup().get().findViewById(R.id.lv_localMusic);
        shadowOf(songs).populateItems();
        shadowOf(songs).performItemClick(0);
        // After the list resumes, the alarm's ring title and the band alarm's label both hold the
        // picked song title.
        alarms.resume();
        assertEquals("Morning Run", db.loadAlarms().get(0).getRingTitle());
        assertEquals("Morning Run", band.getAlarmList().get(0).getLabel());
    }

    @Test
    public void systemAlarmTonePreviewedAndLabelsBandAlarm() {
        Activity tones = openRingtoneScreen();
        RecyclerView rows = tones.findViewById(R.id.rlv_systemRingtone);
        // The RecyclerView has no child rows until it is measured and laid out, here at 480 × 800.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Dawn", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ringTitle)).getText().toString());
        rows.getChildAt(0).performClick();
        // Finishing the tone screen and resuming the list carry Dawn to the stored alarm and to
        // the band label.
        tones.finish();
        alarms.resume();
        assertEquals("Dawn", db.loadAlarms().get(0).getRingTitle());
        assertEquals("Dawn", band.getAlarmList().get(0).getLabel());
    }

    @Test
    public void previewedToneStopsWhenTheToneScreenCloses() {
        MediaPlayer[] tone = new MediaPlayer[1];
        // Captures the player that the preview creates, so its state can be read after the screen
        // is gone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tone[0] = player);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        RecyclerView rows = openRingtoneScreen().findViewById(R.id.rlv_systemRingtone);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        assertTrue(tone[0].isPlaying());
        // Pausing, stopping and destroying the tone screen must stop the preview.
        ringtones.pause().stop().destroy();
        assertFalse(tone[0].isPlaying());
    }

    @Test
    public void drinkWaterAndSedentaryWindowsReachBandAndSettings() {
        ActivityController<DeviceSettingActivityHT> settings = buildActivity(DeviceSettingActivityHT.class).setup();
        settings.get().findViewById(R.id.rlay_drinking_water_setting).performClick();
        idleMainLooper();
        // The pickers hold indexes, not times; the trailing comments give the times those indexes
        // stand for.
        Activity water = buildActivity(DrinkingWaterM1.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ((Switch) water.findViewById(R.id.sw_reminder)).setChecked(true);
        ((NumberPicker) water.findViewById(R.id.np_startTime)).setValue(2);      // from 09:00
        ((NumberPicker) water.findViewById(R.id.np_endTime)).setValue(5);        // to 11:00
        ((NumberPicker) water.findViewById(R.id.np_interval)).setValue(0);       // every 30 min
        water.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        // A successful save finishes the screen; DrinkWaterConfig takes minutes of the day: 09:00
        // = 540, 11:00 = 660, with interval 30.
        assertTrue(water.isFinishing());
        assertEquals("DrinkWaterConfig{enable=true, start=540, end=660, interval=30}",
                band.getWristbandConfig().getDrinkWaterConfig().toString());

        settings.get().findViewById(R.id.rlay_sedentaryAlert).performClick();
        idleMainLooper();
        Activity sitting = buildActivity(SedentaryAlertActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ((Switch) sitting.findViewById(R.id.sw_reminder)).setChecked(true);
        ((NumberPicker) sitting.findViewById(R.id.np_startTime)).setValue(4);    // from 10:00
        ((NumberPicker) sitting.findViewById(R.id.np_endTime)).setValue(3);      // to 10:00: ends before it starts
        sitting.findViewById(R.id.btn_confirm).performClick();
        // An end before the start is refused with the window tip, the screen stays open and the
        // sedentary switch stays off.
        assertEquals(sitting.getString(R.string.deviceCenter_windowTip), getTextOfLatestToast());
        assertFalse(sitting.isFinishing() || PreferenceUtils.getBoolean(app, Constants.sedentarySwitch, false));
        ((NumberPicker) sitting.findViewById(R.id.np_endTime)).setValue(31);     // to 24:00
        ((Switch) sitting.findViewById(R.id.sw_noonRest)).setChecked(true);
        // 24:00 reaches the band as end 1439, the last minute of the day; the 10:00 start is 600,
        // and noon rest maps to notDisturbEnable.
        sitting.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertEquals("SedentaryConfig{enable=true, start=600, end=1439, notDisturbEnable=true}",
                band.getWristbandConfig().getSedentaryConfig().toString());

        // Cycling the settings screen through restart and resume shows both summaries as saved.
        settings.pause().stop().restart().resume();
        assertEquals("09:00-11:00", ((TextView) settings.get().findViewById(R.id.tv_drinking_water_setting)).getText().toString());
        assertEquals("10:00-24:00", ((TextView) settings.get().findViewById(R.id.tv_alertTimeValue)).getText().toString());
    }

    @Test
    public void cameraTipPutsBandInCameraModeAndMirrorTakesPictures() {
        // The camera permission is granted so the mirror can open its preview.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DeviceSettingActivityHT settings = setupActivity(DeviceSettingActivityHT.class);
        settings.findViewById(R.id.rlay_photo_switch).performClick();
        idleMainLooper();
        CameraTipActivity tip = buildActivity(CameraTipActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        tip.findViewById(R.id.btn_camera).performClick();
        idleMainLooper();
        // The tip button puts the band in camera mode before the mirror opens.
        assertTrue(band.getCameraStatus());
        ActivityController<MirrorActivity> mirror = buildActivity(MirrorActivity.class, shadowOf(tip).getNextStartedActivity()).setup();
        SurfaceView preview = mirror.get().findViewById(R.id.sv_preview);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told about one by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        mirror.get().findViewById(R.id.iv_shutter).performClick();
        // The shutter writes an IMG_ file into the app's external Pictures folder.
        assertTrue(mirror.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].getName().startsWith("IMG_"));
        // leaving the mirror takes the band out of camera mode
        mirror.pause().stop().destroy();
        idleMainLooper();
        assertFalse(band.getCameraStatus());
    }

    @Test
    public void profileEditsReachUserRowBandAndServer() throws Exception {
        String email = "kim@mail.example";
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        // signed in the way the login screen signs in
        TestSupport.logIn(TestSupport.register(email, "secret1"), "secret1");
        db.saveGoal(new DailyGoal(email, null, 1, 8000, 1260, 540, 0, 0, 0, 0));
        UserInfo user = db.loadCurrentUser();
        user.setHeight(110f);
        db.saveUser(user);

        UserInfoActivity screen = setupActivity(UserInfoActivity.class);
        screen.findViewById(R.id.rlay_userNickname).performClick();
        idleMainLooper();
        Dialog nickname = getLatestDialog();
        ((EditText) nickname.findViewById(R.id.edt_userName)).setText("Kim");
        // Saving the nickname updates the user row, the session and the band at once; the server
        // copy arrives later, hence the waitFor.
        nickname.findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertEquals("Kim", db.loadCurrentUser().getLastName());
        assertEquals("Kim", app.getSession().getNick_name());
        assertTrue(band.getRequestLog().toString().contains("setUserInfo("));
        waitFor(() -> AccountServer.getUserInfo(email).contains("\"Last_name\":\"Kim\""));
        // a stored height below the picker's range opens at its lowest value, 120 cm
        screen.findViewById(R.id.rlay_userHeight).performClick();
        idleMainLooper();
        getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleMainLooper();
        assertEquals(120f, db.loadCurrentUser().getHeight(), 0.01);
        // Index 2 of the band's user info holds the height.
        assertEquals(120f, (float) band.getUserInfo()[2], 0.01);
        waitFor(() -> AccountServer.getUserInfo(email).contains("\"Height\":120"));
    }

    @Test
    public void profileRowsOpenNothingWhenNoUserIsStored() {
        // The current user id points at no stored user, so clicks on the birthday, height and
        // weight rows open no dialog.
        PreferenceUtils.putString(app, Constants.currentUserId, "nobody");
        UserInfoActivity screen = setupActivity(UserInfoActivity.class);
        for (int row : new int[]{R.id.rlay_userBirthday, R.id.rlay_userHeight, R.id.rlay_userWeight}) {
            screen.findViewById(row).performClick();
            idleMainLooper();
        }
        assertNull(getLatestDialog());
    }

    @Test
    public void catalogueDialIsPushedWithProgressOnlyWhenItsFileMatchesMd5() throws Exception {
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
        DfuProxy.getReceived().clear();
        byte[] bin = new byte[3000];
        // One non-zero byte in a 3000-byte file; this single file backs both catalogue dials.
        bin[9] = 9;
        AccountServer.putFile("run.bin", bin);
        // Dial JSON up to the opening quote of bin_md5; each use below closes it with a different
        // digest.
        String dial = "{\"name\":\"Run\",\"pic_url\":\"\",\"bin_url\":\"" + AccountServer.getFileUrl("run.bin") + "\",\"bin_md5\":\"";
        // Two dials under the band's name: the first has md5 00, which cannot match, and the
        // second has the file's real MD5 as 32 lower-case hex digits, zero-padded by %032x.
        AccountServer.putWatchFaces("DW_026P_1234", "{\"hot\":[{\"name\":\"Sport\",\"banners\":[{\"name\":\"Run\",\"dials\":[" + dial + "00\"},"
                + dial + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bin))) + "\"}]}]}]}");
        // the drawer opens this grid for a band that takes dial files
        Personalizedial026Activity screen = setupActivity(Personalizedial026Activity.class);
        GridView grid = screen.findViewById(R.id.gv_dials);
        // The catalogue loads in the background; two entries means both dials are listed.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int index = 0; index < 2; index++) {
            // Rows are populated again on every pass, so the child at the index exists before it
            // is clicked.
            shadowOf(grid).populateItems();
            grid.getChildAt(index).performClick();
            // Waits until the dial's dialog with its push button is showing.
            waitFor(() -> getLatestDialog() != null && getLatestDialog().findViewById(R.id.bottom_layout) != null);
            Dialog dialog = getLatestDialog();
            dialog.findViewById(R.id.bottom_layout).performClick();
            idleMainLooper();
            TextView status = dialog.findViewById(R.id.tv_watch_face_text);
            if (index == 0) {
                // its md5 does not match: fetched again, checked, not pushed, and the error shows
                Thread.sleep(500);
                // The real-time sleep lets the background download and check run; three seconds of
                // main-looper time then let the result be posted.
                idleMainLooper(3, TimeUnit.SECONDS);
                assertEquals(screen.getString(R.string.dialPush_downloadError), status.getText().toString());
                assertFalse(PreferenceUtils.getBoolean(app, "DIAL_UPDATE", false));
                assertTrue(DfuProxy.getReceived().isEmpty());
                // Clears dialogs so the next pass does not find this one as the latest.
                ShadowDialog.reset();
            } else {
                // auto-reconnect pauses during the push and resumes at its end
                assertTrue(PreferenceUtils.getBoolean(app, "DIAL_UPDATE", false));
                idleMainLooper(3, TimeUnit.SECONDS);
                waitFor(() -> screen.getString(R.string.showDial_syncSuccessfully).equals(status.getText().toString()));
                // The band received all 3000 bytes at its address, and one dial is recorded for
                // the device name.
                assertEquals(bin.length, DfuProxy.getReceived().get("AA:BB:CC:DD:EE:02").length);
                assertFalse(PreferenceUtils.getBoolean(app, "DIAL_UPDATE", true));
                assertEquals(1, DialDfuManager.getInstance().getDeviceDials("DW_026P_1234").size());
            }
        }
    }
}
