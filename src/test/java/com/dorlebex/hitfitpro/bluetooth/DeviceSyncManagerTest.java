/*
 * Tests how DeviceSyncManager handles band traffic while MainService is created and the MediaTek
 * link is scripted. Each request the app sends is looked up in the band map and answered with
 * receiveFromBand. A test can therefore lay out a whole conversation, including packets that come
 * only after the app acks the one before. sent() lists the frames the app wrote, for checking
 * acks. EventBus events collect in events, and HealthDbManager is queried directly to see what
 * each reply stored.
 */
package com.dorlebex.hitfitpro.bluetooth;

import static com.dorlebex.hitfitpro.TestSupport.BAND_028P_INFO;
import static com.dorlebex.hitfitpro.TestSupport.receiveFromBand;
import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionManager;
import com.dorlebex.hitfitpro.bluetooth.manager.PhoneFinder;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.DynamicBpmEvent;
import com.dorlebex.hitfitpro.common.event.NoDisturbResultEvent;
import com.dorlebex.hitfitpro.common.event.RemoteCameraEvent;
import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;
import com.dorlebex.hitfitpro.common.model.DailySteps;
import com.dorlebex.hitfitpro.common.model.SleepRecord;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.MediaKeyController;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.sidepage.FindPhoneActivity;
import com.dorlebex.hitfitpro.weather.model.CityInfo;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The band's replies come back through the stand-in link as MainService's broadcast to DeviceSyncManager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Map<String, String> band = new HashMap<>();      // what the KCT watch answers to a request
    /**
     * EventBus calls subscribers on the posting thread, which need not be the test thread, so a
     * copy-on-write list lets the test read while events arrive.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ServiceController<MainService> service;
    private HealthDbManager db;

    @Subscribe public void on(SyncProgressEvent e) { events.add(e); }
    @Subscribe public void on(RemoteCameraEvent e) { events.add(e); }
    @Subscribe public void on(DynamicBpmEvent e) { events.add(e); }
    @Subscribe public void on(NoDisturbResultEvent e) { events.add(e); }

    @Before
    public void startService() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, DeviceSyncManager.class,
                WearableManager.class, WearableBleManager.class);
        // The sync handler is chosen per band type, so it is cleared to keep one test's HT or KCT
        // handler from carrying into the next.
        TestSupport.clear(DeviceSyncManager.class, "deviceHandler");
        db = HealthDbManager.getInstance();
        BindingInfo.getInstance();
        WearableManager.getInstance().setBand((tag, header, data) -> {
            // A request is answered only when its whole text matches a key, so GET,18,7 matches
            // but GET,18 does not.
            if (band.containsKey(new String(data))) {
                receiveFromBand(band.get(new String(data)));
            }
        });
        // Closes any HT link left from an earlier test so the MediaTek path is the one used.
        WristbandApplication.getWristbandManager().close();
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(MainService.class).create();
    }

    @After
    public void stopService() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    /**
     * Decodes each sent frame's data as text, in send order, so tests can look for acks or count
     * repeated requests.
     */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (WearableManager.Frame f : WearableManager.getInstance().getSentFrames()) {
            out.add(new String(f.data));
        }
        return out;
    }

    private void connectKct() throws Exception {
        WearableBleManager.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        receiveFromBand(BAND_028P_INFO);
        // The info reply's SyncProgressEvent is the sign that the connection has been taken up.
        waitFor(() -> !events.isEmpty());
        events.clear();                                          // that reply's SyncProgressEvent
    }

    @Test
    public void fullSyncStoresEveryReplyAndAcksIt() throws Exception {
        band.put("GET,0", BAND_028P_INFO);
        band.put("GET,10", "GET,10,2024-5-1|8000|3205|555|60");
        band.put("GET,11", "GET,11,2,1,2024-5-1|08:00|1|100|");
        // This key is the ack of the first GET,11 packet, so the second packet arrives only if the
        // app acks the first.
        band.put("RET,GET,11,2,1", "GET,11,2,2,80|55|600");
        band.put("GET,12", "GET,12,2024-5-1|02:00|05:00");
        band.put("GET,14", "GET,14,2024-5-1|72");
        band.put("GET,17", "GET,17,7");
        // The app must carry the band's answers into its next requests: GET,18,7 uses the 7 from
        // GET,17, and GET,51,3 uses the 3 from GET,50.
        band.put("GET,18,7", "GET,18,7,1,1,1|0|0|1714550400|1714552200|1800|2000|1500|120|6|110|150|20,"
                + "8|1714550460|50|40|3|6|100|20");
        band.put("GET,19", "GET,19,1");
        band.put("GET,50", "GET,50,3");
        band.put("GET,51,3", "GET,51,3,1714560000,900,80");

        WearableBleManager.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);       // the sync starts 5 s after the link
        waitFor(() -> !events.isEmpty());

        assertEquals(100, ((SyncProgressEvent) events.get(0)).getProgress());
        assertEquals("V1.2", db.loadActiveDevice().getFirmwareVersion());
        // The band sends the date as 2024-5-1, and it is stored zero-padded as 2024-05-01.
        DailySteps day = db.loadDailySteps("2024-05-01");
        assertEquals(8000, day.getTotalSteps());
        // The reply's 3205 and 555 are expected back as 320 and 55.5, each a tenth of the sent
        // value, with the distance truncated.
        assertEquals(320, day.getTotalDistance());
        assertEquals(55.5f, day.getTotalCalorie(), 0.01f);
        // 08:00 is minute 480 of the day, where the single segment from GET,11 begins.
        assertEquals(100, db.loadDailyStepsSegment(day.getId(), 480, 490).getStepsCount());
        SleepRecord sleep = db.loadSleepByDate("2024-05-01");
        // 02:00 and 05:00 become 120 and 300 minutes; the 22:00-07:00 window is 540 minutes, so
        // awake is 540 - 120 - 300 = 120.
        assertEquals(120, sleep.getDeepSleepTime());
        assertEquals(300, sleep.getLightSleepTime());
        assertEquals(120, sleep.getAwakeSleepTime());          // 22:00-07:00 less deep and light
        assertEquals(72, db.loadHeartRateByDate("2024-05-01").getHeartRate());
        SportRecord run = db.loadSportByTime(1714550400L, 1714552200L);
        assertEquals(2000, run.getTotalSteps());
        assertEquals(1, db.loadSportSegments(run.getId()).size());
        assertEquals(18, db.loadSportByTime(1714560000L, 1714560900L).getSportType());    // the swim
        List<String> sent = sent();
        // Each stored reply must be acked with RET followed by the reply's own leading fields,
        // packet numbers included.
        assertTrue(sent.containsAll(Arrays.asList("RET,GET,10", "RET,GET,11,2,1", "RET,GET,11,2,2",
                "RET,GET,12", "RET,GET,14", "RET,GET,18,7,1,1", "RET,GET,51,3")));
        assertEquals("a finished sport index is not asked for again", 1, Collections.frequency(sent, "GET,18,7"));
    }

    @Test
    public void multiPacketAndRepeatedRepliesAreJoinedAndStoredOnce() throws Exception {
        connectKct();
        // Two days come in one reply. For 2024-5-2, deep 60 and light 240 give awake 540 - 60 -
        // 240 = 240, worked from that day's own values.
        receiveFromBand("GET,12,2024-5-1|02:00|05:00,2024-5-2|01:00|04:00");
        // These sleep-stage records span two packets, the first ending in a comma, and both must
        // be joined before the night is built.
        receiveFromBand("GET,13,2,1,2024-5-1|2|23:10,");
        receiveFromBand("GET,13,2,2,2024-5-1|1|01:00,2024-5-1|0|06:30");
        // A second GET,10 for the same day replaces the first, hence 9000 steps; the repeated
        // GET,11 must not add a second segment.
        receiveFromBand("GET,10,2024-5-1|8000|3205|555|60");
        receiveFromBand("GET,10,2024-5-1|9000|3605|655|70");
        receiveFromBand("GET,11,1,1,2024-5-1|08:00|1|100|80|55|600");
        receiveFromBand("GET,11,1,1,2024-5-1|08:00|1|100|80|55|600");
        receiveFromBand("GET,14,2024-5-1|58");
        receiveFromBand("GET,14,2024-5-1|63");
        // Waits for the ack of the last frame fed in, taken as the sign that the frames before it
        // were handled.
        waitFor(() -> Collections.frequency(sent(), "RET,GET,14") == 2);

        assertEquals("awake time from that day's own totals", 240, db.loadSleepByDate("2024-05-02").getAwakeSleepTime());
        SleepRecord night = db.loadSleepByDate("2024-05-01");
        // The night runs from 23:10 (minute 1390) to 06:30 (minute 390 of the next day). The total
        // of 420 equals that day's deep 120 plus light 300 from GET,12.
        assertEquals(1390, night.getStartTime());
        assertEquals(390, night.getEndTime());
        assertEquals(420, night.getTotalTime());
        assertEquals(2, db.loadSleepSegment(night.getSleepId(), 2, 1390).getSleepStage());
        // The stage-1 segment starting at 01:00 ends where the next record begins, at 06:30.
        assertEquals(390, db.loadSleepSegment(night.getSleepId(), 1, 60).getEndTime());
        assertTrue(sent().containsAll(Arrays.asList("RET,GET,13,2,1", "RET,GET,13,2,2")));
        DailySteps day = db.loadDailySteps("2024-05-01");
        assertEquals(9000, day.getTotalSteps());
        assertEquals(1, db.loadDailyStepsSegments(day.getId()).size());
        // The two GET,14 replies for one day update a single row rather than adding a second.
        assertEquals(1, db.loadLatestHeartRates(10).size());
        assertEquals("the day's later heart rate", 63, db.loadHeartRateByDate("2024-05-01").getHeartRate());
    }

    @Test
    public void malformedRepliesStoreNothingAndAreNotAcked() throws Exception {
        connectKct();
        // An info reply with one malformed date is dropped whole, so the V0.9 in it never replaces
        // V1.2.
        receiveFromBand(BAND_028P_INFO.replace("1990-1-1", "1990-Jan-1").replace("V1.2", "V0.9"));
        for (String bad : new String[]{"GET", "GET,99,1", "RET", "HELLO", "SET,14,x", "SET,40",
                "GET,10,2024-5-2|100|10|10|1,2024-May-3|200|20|20|2", "GET,14,2024-5-1", "GET,11,2,1,"}) {
            receiveFromBand(bad);
        }
        // A valid reply after the bad ones: its ack is what the test waits for, and its stored
        // night shows the manager still handles replies.
        receiveFromBand("GET,12,2024-5-1|02:00|05:00");
        waitFor(() -> sent().contains("RET,GET,12"));

        assertEquals("V1.2", db.loadActiveDevice().getFirmwareVersion());
        assertFalse(PhoneFinder.getInstance().isFinding());
        assertNull(db.loadDailySteps("2024-05-02"));
        assertNull(db.loadHeartRateByDate("2024-05-01"));
        assertNotNull(db.loadSleepByDate("2024-05-01"));
        for (String ack : new String[]{"RET,GET,10", "RET,GET,14", "RET,GET,11,2,1", "RET,SET,14,x"}) {
            assertFalse(ack, sent().contains(ack));
        }
        assertTrue(events.isEmpty());
    }

    @Test
    public void sleepWindowStartingAfterMidnightCountsOneNight() throws Exception {
        connectKct();
        // Moves the start of the sleep window to 00:30, after midnight.
        receiveFromBand(BAND_028P_INFO.replace("22:00", "00:30"));
        // Deep 120 and light 180 taken from the 390-minute window of 00:30 to 07:00 leave 90; a
        // window that wrapped past midnight would give far more.
        receiveFromBand("GET,12,2024-5-1|02:00|03:00");
        waitFor(() -> sent().contains("RET,GET,12"));
        assertEquals(90, db.loadSleepByDate("2024-05-01").getAwakeSleepTime());   // 00:30-07:00 less deep and light
    }

    @Test
    public void bandInitiatedActionsReachThePhone() throws Exception {
        connectKct();
        // The five requests match the checks below: phone finding, the two unit settings, the
        // remote camera, a live heart rate and the do-not-disturb result.
        for (String request : new String[]{"SET,40,1", "SET,35,1|1", "SET,14,1", "SEND,12,88", "RET,SET,50,1"}) {
            receiveFromBand(request);
        }
        // Three of the five post events; the indexes below rely on them arriving as camera, heart
        // rate and do-not-disturb.
        waitFor(() -> events.size() == 3);
        assertTrue(PhoneFinder.getInstance().isFinding());
        assertEquals(FindPhoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), Constants.settingUnit, false));
        assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), Constants.settingUnitTemp, false));
        assertEquals(1, ((RemoteCameraEvent) events.get(0)).getCommand());
        assertTrue(sent().contains("RET,SET,14,1"));
        assertEquals(88, ((DynamicBpmEvent) events.get(1)).getBpm());
        assertEquals(1, ((NoDisturbResultEvent) events.get(2)).getResult());

        receiveFromBand("SET,40,0");
        ConnectionManager.getInstance().reconnect();            // "find my watch" while linked
        assertTrue(sent().contains("SET,40,1"));
        assertTrue(ConnectionManager.getInstance().isFinding());
        // The band's ack of SET,40 ends the find that reconnect started.
        receiveFromBand("RET,SET,40");
        waitFor(() -> !ConnectionManager.getInstance().isFinding());
        assertFalse(ConnectionManager.getInstance().isFinding());
        assertFalse(PhoneFinder.getInstance().isFinding());
    }

    @Test
    public void bandsNextKeyBeforeAnyPlayReachesThePlayer() throws Exception {
        connectKct();
        // In a music-channel frame the number before the text is its length, 4 for next; this key
        // comes before any play key.
        WearableManager.getInstance().receiveFromBand("mtk_music 0 0 4 next".getBytes());
        // the music channel holds the service's Application, the first of this JVM
        Field first = MainService.class.getDeclaredField("hitFitApp");
        first.setAccessible(true);
        // The key events land on that application's AudioManager shadow, not on the current
        // test's.
        AudioManager audio = (AudioManager) ((Context) first.get(null)).getSystemService(Context.AUDIO_SERVICE);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(keys.size() - 1).getKeyCode());
    }

    @Test
    public void bandsVolumeKeyBeforeAnyOtherKeyTurnsThePhoneDown() throws Exception {
        // A fresh MediaKeyController makes voldown the first key it handles in this test.
        TestSupport.reset(MediaKeyController.class);
        connectKct();
        Field first = MainService.class.getDeclaredField("hitFitApp");
        first.setAccessible(true);
        AudioManager audio = (AudioManager) ((Context) first.get(null)).getSystemService(Context.AUDIO_SERVICE);
        // From a volume of 3, one voldown (length 7 in the frame) must bring music volume to 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        WearableManager.getInstance().receiveFromBand("mtk_music 0 0 7 voldown".getBytes());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void htSmartBandIsBoundAndGetsTheSettingsPushed() throws Exception {
        // The saved user and today's weather give the settings push something to send. CityInfo's
        // max 20, min 10 and now 15 show up in the log as setWeather(15,10,20, in now, min, max
        // order.
        db.saveUser(new UserInfo(db.getCurrentUserId(), "a@b.example", "A", "B", true, new Date(0), 180, 80, 190, 0, "", true));
        String today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        PreferenceUtils.saveObject(RuntimeEnvironment.getApplication(), Constants.weatherData,
                new ArrayList<>(Collections.singletonList(new CityInfo("1", "Oslo", 100, 20, 10, 15, 0, 1, today))));
        WristbandManager ht = WristbandApplication.getWristbandManager();
        ht.setBandVersion(new WristbandVersion("2.1.0", WristbandVersion.FEATURE_HEART_RATE));
        // The log is cleared so only calls from this connection are checked.
        ht.getRequestLog().clear();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(device).setName("DW_026P_1234");
        WearableBleManager.getInstance().setMode(16);
        WearableBleManager.getInstance().connectDevice(device);   // through ConnectionController
        // The device is already stored when connectDevice returns, before any looper idling.
        assertEquals("DW_026P_1234", db.loadActiveDevice().getDeviceModel());
        assertEquals("2.1.0", db.loadActiveDevice().getFirmwareVersion());
        assertEquals(DeviceType.DEVICE_026P, BindingInfo.getInstance().getDeviceType());
        // Moves the clock past the 5 s delay so the settings push runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // For an HT band the sync handler is the settings pusher, not the KCT request path.
        assertTrue(DeviceSyncManager.getInstance().getDeviceHandler() instanceof WristbandSettingsSync);
        String log = ht.getRequestLog().toString();
        for (String call : new String[]{"setUserInfo(true,", "setExerciseTarget(8000,", "setSedentaryConfig",
                "setDrinkWaterConfig", "setAlarmList", "setLanguage", "setHealthyConfig", "setFunctionConfig",
                "setNotificationConfig", "setTurnWristLightingConfig", "setWeather(15,10,20,"}) {
            assertTrue(call + " in " + log, log.contains(call));
        }
        assertTrue(sent().isEmpty());                            // nothing went the KCT way
        WearableBleManager.getInstance().disconnectDevice();
        // Disconnecting through WearableBleManager also closes the HT link.
        assertFalse(ht.isConnected());
    }
}
