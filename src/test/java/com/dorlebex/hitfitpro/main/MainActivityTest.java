/*
 * Opens the home screen over one seeded day of data and checks what it shows and how it reacts to
 * events, pull-to-refresh, clicks and drawer dialogs. Before each test it starts the test servers,
 * rebuilds the database singleton, and stores a bound band, a profile, a goal and today's steps,
 * sleep, heart rate and weather. It then builds MainActivity and waits until the first values
 * appear. After each test the activity is taken through pause, stop and destroy, and the band
 * managers are released, so later tests start clean. The tests read the activity's view fields
 * directly and use waitFor or settle so worker threads and animations can finish.
 */
package com.dorlebex.hitfitpro.main;

import static com.dorlebex.hitfitpro.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionController;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.*;
import com.dorlebex.hitfitpro.common.model.*;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.common.util.*;
import com.dorlebex.hitfitpro.common.widget.goalssleeppicker.GoalChangedEvent;
import com.dorlebex.hitfitpro.device.*;
import com.dorlebex.hitfitpro.server.*;
import com.dorlebex.hitfitpro.weather.model.CityInfo;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HealthDbManager db;
    /**
     * uid is the database's current user; dev is the bound band's address as BindingInfo reports
     * it; today is DateUtils's date string for the records' day field.
     */
    private String uid, dev, today;
    /**
     * The day split into numbers, with the month made 1-based from Calendar's 0-based field.
     */
    private int y, m, d;
    private ActivityController<MainActivity> home;
    private MainActivity a;

    @Before
    public void storeTheDayAndOpenHome() throws Exception {
        TestSupport.startServers();
        AccountServer.reset();
        // A new process opens this install's database: drop the one a former test left open.
        TestSupport.reset(HealthDbManager.class);
        db = HealthDbManager.getInstance();
        uid = db.getCurrentUserId();
        // Stores one band record for the current user. The reload and refresh that follow let
        // BindingInfo and the sync manager pick it up before dev is read.
        db.saveDevice(new BindingRecord("00:11:22:33:44:55", uid, "KCT band", "KCT_028P", "1.0", true, null, true, "1.0", 0, 0, 0));
        BindingInfo.getInstance().reloadBindingInfo();
        DeviceSyncManager.getInstance().refreshDeviceHandler();
        dev = BindingInfo.getInstance().getBoundAddress();
        today = DateUtils.getToday();
        Calendar c = Calendar.getInstance();
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused for the profile's birth date only after today's fields are
        // read; its month argument is 0-based.
        c.set(1990, 4, 6);
        db.saveUser(new UserInfo(uid, "ann@example.com", "Ann", "Annie", false, c.getTime(), 170, 60, 190, 3, null, true));
        // A 10,000-step goal, which the screen shows as the target and uses as the bar's full
        // scale.
        db.saveGoal(new DailyGoal(uid, dev, 1, 10000, 1320, 420, 0, 0, 0, 0));
        // 6543 steps out of 10,000 give the bar ratio 0.6543; 4200 and 3600 show as 4.20 km and 60
        // min.
        db.saveDailySteps(new DailySteps(uid, dev, today, y, m, d, 6543, 321f, 4200, 3600));
        // 450 minutes of sleep show as 7h30, since 450 / 60 is 7 with 30 left.
        db.saveSleep(new SleepRecord(uid, dev, 1380, 450, 450, 200, 220, 30, today, y, m, d));
        db.saveHeartRate(new HeartRate(uid, dev, false, today + " 08:30:00", 0, 72, null));
        // A single-city weather list; its 9 and 3 show as the "3~9℃" range.
        PreferenceUtils.put(HitFitApplication.getInstance(), Constants.weatherData,
                new ArrayList<>(Collections.singletonList(new CityInfo("c1", "Zurich", 100, 9, 3, 6, 1013, 4, today))));
        BubbleManager.getInstance().saveSportTableSize(); // the baseline HitFitApplication.onCreate takes
        a = (home = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Setup returns only once steps, heart rate and name are all on screen, so each test
        // starts from a fully loaded page.
        waitFor(() -> "6,543".contentEquals(a.tvCurrent.getText()) && "72".contentEquals(a.tvHeartRate.getText())
                && "Annie".contentEquals(a.tvUserName.getText()));
    }

    @After
    public void leaveHome() {
        // Closed as the user leaves it, so it no longer answers the events later tests post.
        home.pause().stop().destroy();
        // The band connections are dropped and the mode set back to 0 so no later test finds a
        // band still attached.
        WearableManager.getInstance().disconnect();
        WearableManager.getInstance().setBand(null);
        WristbandApplication.getWristbandManager().close();
        WearableBleManager.getInstance().setMode(0);
    }

    /** Lets the spinner's own refresh and the bar animation (50 ticks of 10 ms) settle. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep and 600 ms looper time: 6 s of virtual time, well beyond
        // the 500 ms bar animation.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** The bar is 150 dp wide at no progress and shrinks to (1 - steps / goal) of it. */
    private void assertBarAt(float ratio) {
        // The tolerance is one animation step (full / 50) plus a pixel for rounding; at 0.6543 the
        // width should be about 0.3457 of full.
        float full = DensityUtils.dpToPxByDensity(150f, a);
        assertEquals((1 - ratio) * full, a.mainProgressBar.getLayoutParams().width, full / 50 + 1);
    }

    @Test
    public void homeShowsTodaysStoredData() throws Exception {
        settle();
        // All values are joined into one string so a single assert reports every field at once.
        assertEquals("6,543/10,000 4.20km 321kcal 60min 7h30 72bpm 321 Zurich 3~9\u2103", a.tvCurrent.getText() + "/"
                + a.tvTarget.getText() + " " + a.mainSideDistanceValue.getText() + a.mainSideDistanceValueUnit.getText() + " "
                + a.mainSideConsumptionValue.getText() + "kcal " + a.mainSideTimeValue.getText() + "min " + a.tvSleepHour.getText()
                + "h" + a.tvSleepMin.getText() + " " + a.tvHeartRate.getText() + "bpm " + a.tvMainDrawerEnergyUnit.getText() + " "
                + a.tvWeatherCity.getText() + " " + a.tvTemperature.getText());
        assertBarAt(0.6543f);
    }

    @Test
    public void refreshesOnSyncConnectionPullGoalAndUserEvents() throws Exception {
        db.saveDailySteps(new DailySteps(uid, dev, today, y, m, d, 7000, 350f, 4500, 3700));
        // A sync reaching 100 reloads today's steps from the database and records the sync time.
        EventBus.getDefault().post(new SyncProgressEvent(100));
        waitFor(() -> "7,000".contentEquals(a.tvCurrent.getText()));
        assertTrue(PreferenceUtils.getLong(a, Constants.lastSync, 0) > 0);

        db.saveDailySteps(new DailySteps(uid, dev, today, y, m, d, 7100, 350f, 4500, 3700));
        // A connection result also reloads the data, shown by the newer 7,100.
        ConnectEvent connected = new ConnectEvent();
        connected.setType(EventType.CONNECT_RESULT);
        EventBus.getDefault().post(connected);
        waitFor(() -> "7,100".contentEquals(a.tvCurrent.getText()));

        // Pull the page down.
        db.saveDailySteps(new DailySteps(uid, dev, today, y, m, d, 7200, 350f, 4500, 3700));
        long t = SystemClock.uptimeMillis();
        // Down at y 100, a move to 140 then 700, and a release 20 ms apart each drag the page 600
        // px, which triggers the refresh.
        float[] ys = {100, 140, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            a.springviewLoading.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        waitFor(() -> "7,200".contentEquals(a.tvCurrent.getText()));
        // The bar takes the new count although it was still moving toward the first one.
        settle();
        // 7200 / 10000 gives the ratio 0.72.
        assertBarAt(0.72f);

        UserSession session = HitFitApplication.getInstance().getSession();
        // The goal event is expected to take the target from the session, so the session is
        // updated before it is posted.
        session.setTargetSteps(12000);
        HitFitApplication.getInstance().setSession(session);
        EventBus.getDefault().post(new GoalChangedEvent(12000));
        UserInfo user = db.loadCurrentUser();
        user.setLastName("Bea");
        db.saveUser(user);
        // The user-info event reloads the name from the saved row, so the row is saved first.
        EventBus.getDefault().post(EventFactory.create("user info update"));
        ShadowLooper.idleMainLooper();
        assertEquals("12,000 Bea", a.tvTarget.getText() + " " + a.tvUserName.getText());
    }

    @Test
    public void cardsAndDrawerOpenTheirScreens() throws Exception {
        // ids and screens are paired by index; each click must start an activity whose class name
        // ends with its suffix.
        int[] ids = {R.id.ly_sleep, R.id.ly_heart_rate, R.id.ly_temp, R.id.ly_active_degree, R.id.rly_weeklyExercise,
                R.id.ly_dataCenter, R.id.gps_layout, R.id.iv_hitfit, R.id.rly_main_drawer_privacy_policy,
                R.id.rly_main_drawer_faq, R.id.rly_version, R.id.rly_main_firmware, R.id.rly_main_drawer_dial, R.id.rly_main_device};
        String[] screens = {"sleep.SleepActivity", "heartrate.HeartRateActivity", "temperature.TemperatureActivity",
                "activedegree.ActiveDegreeActivity", "weeklyexercise.WeeklyShowActivity", "sportdatacenter.DataCenterActivity",
                "sportdetail.GPSSportListActivity", "sidepage.userpersonalcenter.ui.UserInfoActivity",
                "sidepage.privacypolicy.AuthorizationAct", "sidepage.FAQActivity", "sidepage.AboutUsActivity",
                "sidepage.devicesetting.checkfirmware.CheckFirmwareHTActivity", "sidepage.personalizedial.PersonalizedialActivity",
                "bindingdevice.BindiningDeviceNewActivity"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screens[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }
        // A bound 026P band has the health dashboard instead.
        db.saveDevice(new BindingRecord("AA:BB:CC:DD:EE:FF", uid, "HT band", "DW_026P_1", "1.0", true, null, true, "1.0", 0, 0, 0));
        db.saveDevice(new BindingRecord("00:11:22:33:44:55", uid, "KCT band", "KCT_028P", "1.0", false, null, true, "1.0", 0, 0, 0));
        BindingInfo.getInstance().reloadBindingInfo();
        a.findViewById(R.id.ly_heart_rate).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".health.HealthActivity"));
        // The binding and mode are put back so the next test does not start with the HT band.
        BindingInfo.getInstance().resetBinding();
        WearableBleManager.getInstance().setMode(0);
    }

    @Test
    public void drawerSettingsAreSavedAndSentToTheBand() throws Exception {
        // A no-op band listener lets WearableManager send frames and record them after the bound
        // device connects.
        WearableManager.getInstance().setBand((tag, header, data) -> { });
        WearableBleManager.getInstance().connectBoundDevice();
        int[] ids = {R.id.rly_main_drawer_unit_system_switch, R.id.rly_main_temperature};
        for (int id : ids) {
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            // In both dialogs the second option is the imperial or Fahrenheit choice.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionSecond).performClick();
        }
        // 4.20 km converts to 2.61 mi (4.2 × 0.6214).
        waitFor(() -> "mi".contentEquals(a.mainSideDistanceValueUnit.getText()));
        assertTrue(PreferenceUtils.getBoolean(a, Constants.settingUnit, false) && PreferenceUtils.getBoolean(a, Constants.settingUnitTemp, false));
        assertEquals("Imperial 2.61 \u00b0F", a.tvUnitValue.getText() + " " + a.mainSideDistanceValue.getText() + " "
                + ((TextView) a.findViewById(R.id.temp_value)).getText());
        a.findViewById(R.id.rly_main_find_watch).performClick();
        String sent = WearableManager.getInstance().getSentFrames().toString();
        // The recorded frames are printed if any expected one is missing.
        assertTrue(sent, sent.contains("SET,35,1|0") && sent.contains("SET,35,1|1") && sent.contains("SET,40,1"));
    }

    @Test
    public void stravaLinkKeepsTheTokenAndUnlinkRevokesIt() throws Exception {
        a.findViewById(R.id.rly_main_drawer_share).performClick();
        ShadowLooper.idleMainLooper();
        // With no Strava token saved, the first dialog option offers to link.
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionFirst);
        assertEquals("Link Strava", link.getText().toString());
        link.performClick();
        TestSupport.signInToStrava(a);
        // Polls until the Strava sign-in has saved a non-empty token; null keeps await polling.
        String token = TestSupport.await(() -> PreferenceUtils.getString(a, Constants.tokenValue, "").isEmpty()
                ? null : PreferenceUtils.getString(a, Constants.tokenValue, ""));
        assertTrue(StravaServer.knowsToken(token));
        a.findViewById(R.id.rly_main_drawer_share).performClick();
        ShadowLooper.idleMainLooper();
        // The second option unlinks; the server forgetting the token and the saved token being
        // cleared are both checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionSecond).performClick();
        waitFor(() -> !StravaServer.knowsToken(token));
        assertEquals("", PreferenceUtils.getString(a, Constants.tokenValue, ""));
    }

    @Test
    public void unitPickedInTheDrawerReachesAnHtSmartBand() {
        WristbandManager band = WristbandApplication.getWristbandManager();
        // Mode 16 and a device named like a 026P band route the drawer's unit choice to the HT
        // smart manager, which needs a band version set first.
        band.setBandVersion(new WristbandVersion("1.0.0", 0));
        WearableBleManager.getInstance().setMode(16);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(device).setName("DW_026P_1234");
        ConnectionController.getInstance().connect(device);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.rly_main_drawer_unit_system_switch).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionSecond).performClick();
        // function flag 3 is the unit, on for imperial
        assertTrue(band.getWristbandConfig().getFunctionConfig().isFlagEnable(3));
    }

    @Test
    public void syncedSportShowsTheBubbleOnceAndAUnitSwitchPostsItAgain() throws Exception {
        // A 3110 m run with the type ending the record; the bubble text shows it as 3.11 km.
        db.saveSportForUser(new SportRecord(uid, dev, 3000, 150f, 3110f, 0f, 0f, 0, 0, 1200, 1000L, 2000L, y, m, d, today, 1));
        BubbleManager.getInstance().postSportInsertDone();
        // 2 s for the sync marker, 2 s more for the sport message it posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, a.lyMsgBubble.getVisibility());
        assertTrue(a.tvMsgBubble.getText().toString(), a.tvMsgBubble.getText().toString().startsWith("Running 3.11 km on "));
        // The next sync without a new sport leaves the bubble hidden.
        BubbleManager.getInstance().hideBubble();
        BubbleManager.getInstance().postSportInsertDone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, a.lyMsgBubble.getVisibility());

        // A hike reads as its altitude, and a unit switch posts the same text again.
        db.saveSportForUser(new SportRecord(uid, dev, 3000, 150f, 3110f, 120f, 0f, 0, 0, 1200, 3000L, 4000L, y, m, d, today, 3));
        BubbleManager.getInstance().postSportInsertDone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String hike = ((BubbleEvent) PreferenceUtils.getObject(a, Constants.mainBubbleMessage)).getMsg();
        assertTrue(hike, hike.startsWith("Hiking  at an altitude of 120.0 meters on "));
        a.findViewById(R.id.rly_main_drawer_unit_system_switch).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_optionSecond).performClick();
        // The saved message is cleared first, so a message present after the unit switch can only
        // come from the switch.
        PreferenceUtils.put(a, Constants.mainBubbleMessage, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(hike, ((BubbleEvent) PreferenceUtils.getObject(a, Constants.mainBubbleMessage)).getMsg());
    }

    @Test
    public void promptsForAccessAndForAnUpdateAndBackTwiceExits() throws Exception {
        // A lowest version of 9.0.0 makes the app's own version too low, so the update tip is
        // expected.
        AccountServer.setMinAppVersion("9.0.0");
        // The first dialog after the start is the notification-access prompt; confirming it opens
        // that settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlay_confirm).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        // One second after the start the server's lowest version is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String tip = a.getString(R.string.mainPage_checkVersionTip);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tipMessageMain) != null
                && tip.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tipMessageMain)).getText()));
        // The first back press only toasts, and the second one finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Double click to exit.", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
