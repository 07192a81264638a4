/*
 * Robolectric tests that drive the sport detail screens against the real database, fake Play
 * services and local servers, checking views, saved records, started intents and toasts. Setup
 * stores one bound band and a 60 kg user, grants location permission, enables the GPS provider and
 * adds a step counter sensor. run() writes a band record with eight located segments, and report()
 * opens that record's detail screen and waits for its route. share() then picks an option from the
 * report's share dialog, so it only works after report() has opened the activity. The phone GPS
 * tests also need a created MainService, and they destroy it in a finally block so later tests do
 * not inherit it.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import static com.dorlebex.hitfitpro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.AppGpsGoalsSettingActivity;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.AppGpsMapShowActivity;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.StartAppGpsSportActivity;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportGoal;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportStats;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.GpsSportServiceManager;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.LocationSensor;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.SportTracker;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.view.GpsProgressView;
import com.dorlebex.hitfitpro.server.StravaServer;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** GPS sport list, sport report with route, splits and zones, share image, Strava and Google Fit, the phone's own GPS sport. */
@RunWith(RobolectricTestRunner.class)
public class SportDetailTest {
    /**
     * Device id that run() stamps on every record; the list test relies on a record with any other
     * id being left out.
     */
    private static final String BAND = "C0:11:22:33:44:55";
    /**
     * One rate per segment, with a maximum of 180. The zone limits are therefore 162, 144 and 126:
     * 180, 165, 175 and 170 give 4 min; 150 and 145 give 2 min; none fall between 126 and 144; 120
     * and 100 give 2 min below.
     */
    private static final int[] HEART = {180, 165, 150, 120, 175, 145, 100, 170};
    private Application app;
    private HealthDbManager db;

    /** A phone with Google Play services, so the report shares its map. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // 0 is the Play services success code, so callers treat the services as present and
            // the report can render its map for sharing.
            return 0;
        }
    }

    /**
     * Runs before each test. Singletons live across tests in the same JVM, so they are reset
     * before new data is written.
     */
    @Before
    public void aUserWithABandGpsAndAStepCounter() throws Exception {
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, SportTracker.class,
                LocationSensor.class, GpsSportServiceManager.class);
        app = RuntimeEnvironment.getApplication();
        db = HealthDbManager.getInstance();
        db.saveDevice(new BindingRecord(BAND, db.getCurrentUserId(), "Band", "DW_028P_1", "V1", true, null, true, "", 0L, 0L, 0L));
        // Re-reads the stored binding, so it must follow saveDevice or the band would not be seen
        // as bound.
        BindingInfo.getInstance().reloadBindingInfo();
        // The 60 here is the weight that the calorie checks in the phone walk and hike tests
        // multiply by.
        db.saveUser(new UserInfo(db.getCurrentUserId(), "ann@mail.example", "Ann", "Berg", false, new Date(0), 170, 60, 190, 0, "", true));
        // The phone GPS tests need the permissions, an enabled GPS provider and a step counter;
        // without them the tracker would have no fixes or steps to record.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** A band run of 1.75 km: eight samples a minute apart and 250 m apart going north, with heart rate and cadence. */
    private SportRecord run(int type, int hoursAgo) {
        // The start lies 600 s plus whole hours before now, so hoursAgo orders records in time.
        // For example, 2 gives 7800 s ago, and with 0 the 420 s run ends 180 s before now.
        long t0 = System.currentTimeMillis() / 1000 - 600 - hoursAgo * 3600L;
        // saveSport returns the generated id. 1280 steps, 120 kcal and 1750 m are the totals that
        // the Google Fit test reads back, and 240 s/km is the pace the report shows as 4'00".
        Long id = db.saveSport(new SportRecord(null, BAND, 1280, 120, 1750, 0, 240, 150, 180, 420, t0, t0 + 420,
                2020, 1, 1, DateUtils.getTodayDate(), type));
        for (int i = 0; i < HEART.length; i++) {
            // Samples are one minute apart and each moves 0.00225° north, which is about 250 m
            // since a degree of latitude is about 111 km. Elevations start at 400, which the
            // Strava GPX check expects for the first point.
            db.saveSportSegment(new SportSegment(id, t0 + 60 * i, 160, 15, 250, 240, HEART[i], 400 + i, 47.37f + 0.00225f * i, 8.54f));
        }
        // Reloading returns the record as stored, with its id set.
        return db.loadSport(id);
    }

    /** Runs the main looper on for up to millis, with a fifth of that in real time for worker threads and timers. */
    private static void idle(long millis, BooleanSupplier done) throws InterruptedException {
        // Each pass advances 50 ms of looper time and sleeps 10 ms of real time. A 3000 ms budget
        // is therefore at most 60 passes, or about 0.6 s of real time. It stops early once done
        // holds and never fails by itself; callers assert afterwards.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Opens the report of the record and waits for its route on the map. */
    private static GoogleMap report(SportRecord r, SportDetailActivity[] opened) throws InterruptedException {
        // setup() runs create, start and resume, and the record travels as a serializable extra.
        opened[0] = Robolectric.buildActivity(SportDetailActivity.class, new Intent().putExtra(Constants.sportData, r)).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) opened[0].getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Two markers, start and end, mean the route has been drawn, not just that the map is
        // ready.
        idle(3000, () -> map[0] != null && map[0].getMarkers().size() == 2);
        return map[0];
    }

    /** Taps share and then the option with this label. */
    private static void share(SportDetailActivity a, String label) {
        // The share icon opens a dialog of up to three options, and idling lets it appear.
        a.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        // Options are matched by their visible text; if no label matches, nothing is clicked.
        for (int id : new int[]{R.id.tv_optionFirst, R.id.tv_optionSecond, R.id.tv_optionThird}) {
            TextView option = ShadowDialog.getLatestDialog().findViewById(id);
            if (option.getText().toString().equals(label)) {
                option.performClick();
            }
        }
        // Lets the chosen option's click handler run before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsTheBandsSportsInMilesOpensOneAndItsSwipeMenuDeletes() throws Exception {
        // True switches distances to miles, so 1.75 km is shown as about 1.087 mi.
        PreferenceUtils.putBoolean(app, Constants.settingUnit, true);
        // Records 2, 1 and 0 hours old; the newest is moved to another device id below, so the
        // swim becomes the newest listed row.
        long run = run(1, 2).getId();
        SportRecord swim = run(18, 1);
        // 250.7 is shown as "250", so calories are cut off rather than rounded.
        swim.setTotalCalorie(250.7f);
        db.updateSport(swim);
        SportRecord phone = run(1, 0);
        phone.setDeviceId("PHONE");
        db.updateSport(phone);                               // another source: not listed
        GPSSportListActivity a = Robolectric.buildActivity(GPSSportListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.srlv_sportGpsList);
        idle(3000, () -> list.getAdapter() != null);
        // RecyclerView builds no child rows until it has been measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 1200);
        assertEquals(2, list.getChildCount());
        int[] row = {R.id.sport_type, R.id.sport_value, R.id.sport_value_unit};
        assertEquals("Swimming 250 kcal", text(list.getChildAt(0), row));     // newest first
        assertEquals("Running 1.09 mi", text(list.getChildAt(1), row));       // 1.75 km, rounded up

        ((View) list.getChildAt(1).findViewById(R.id.sport_type).getParent()).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(run, ((SportRecord) detail.getSerializableExtra(Constants.sportData)).getId().longValue());
        // Each pass deletes whatever row is first: the swim, then the run, which moves to position
        // 0 after the re-layout.
        for (long id : new long[]{swim.getId(), run}) {          // the swipe menu's Delete
            ((ViewGroup) list.getChildAt(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(db.loadSport(id));
            list.layout(0, 0, 720, 1200);
        }
        // With every band record deleted, the empty-list placeholder is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_gps_data).getVisibility());
    }

    @Test
    public void reportShowsSummaryHeartRateZonesSplitsAndTheRouteOnTheMap() throws Exception {
        SportDetailActivity[] a = new SportDetailActivity[1];
        GoogleMap map = report(run(1, 0), a);
        View v = a[0].getWindow().getDecorView();
        // 1.75 km at 240 s/km is shown as 4'00".
        assertEquals("Running 1.75 4'00\"", text(v, R.id.tv_sport_type_text, R.id.sport_total_distance, R.id.sport_total_speed));
        assertEquals("150 160", text(v, R.id.heart_rate_detail_value, R.id.cal_detail_value));   // averages
        // Each sample falls in a zone of the run's highest rate: >= 90 %, 80 %, 70 %, below.
        assertEquals("4min 2min 0min 2min", text(v, R.id.red_line_zone_value, R.id.the_aerobic_zone_value,
                R.id.the_aerobic_zone_value2, R.id.fat_buring_area_value));
        // The per-km splits panel is shown for this running record.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_sport_speed_pre_km).getVisibility());
        // The route has one point per segment, so there are eight points.
        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        Marker end = map.getMarkers().get(1);
        assertEquals("End", end.getTitle());
        // The end marker sits on the last segment: 7 steps of 0.00225° north of the start.
        assertEquals(47.37 + 7 * 0.00225, end.getPosition().latitude, 1e-4);
        assertEquals(47.37 + 3.5 * 0.00225, map.getCameraPosition().target.latitude, 1e-4);      // the route's middle
    }

    @Test
    public void splitsPaceAndZoomFollowTheSegments() {
        Map<Integer, Object> got = new HashMap<>();
        // Results arrive as messages keyed by what; a later message with the same key replaces the
        // earlier one in got.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.put(msg.what, msg.obj);
            }
        };
        SportSegmentStats stats = SportSegmentStats.getInstance();
        List<SportSegment> segments = db.loadSportSegmentList(run(1, 0).getId());
        // Type 1 is running. Results are posted to the handler, so the looper must run before they
        // can be read.
        stats.analyzeSegments(segments, 1, handler);
        ShadowLooper.idleMainLooper();
        // 250 m a minute: the first km in 4:00, then 0.75 km in 3:00 (the first sample only starts the clock).
        Map<?, ?> splits = (Map<?, ?>) got.get(1012);
        // The last split keeps its own time, 180 s for 0.75 km, and is not scaled up to a full km.
        assertEquals("[240, 180] [1.0, 0.75] [04:00, 03:00]", splits.get("speedPreKm") + " " + splits.get("leftText") + " " + splits.get("rightText"));
        assertEquals(4f, (Float) ((Map<?, ?>) got.get(1005)).get("maxPace"), 1e-6);    // 240 s/km in minutes
        // Biking stores speed in m/h: 12,000 m/h is a 5 min/km pace. Swimming has no splits.
        for (SportSegment s : segments) {
            // Changes the loaded segments in place, so the same list is reused for biking and
            // swimming.
            s.setPace(12000);
        }
        // Type 2 is biking: 12,000 m/h is 12 km/h, and 60 / 12 gives the expected 5 min/km.
        stats.analyzeSegments(segments, 2, handler);
        ShadowLooper.idleMainLooper();
        assertEquals(5f, (Float) ((Map<?, ?>) got.get(1005)).get("minPace"), 1e-4);
        // Type 18 is swimming, for which the split message carries an empty string instead of a
        // map.
        stats.analyzeSegments(segments, 18, handler);
        ShadowLooper.idleMainLooper();
        assertEquals("", got.get(1012));
        // Map zoom for the route extent: nearer the smaller scale zooms one step further in.
        assertEquals("13 12 22 2", stats.getScaleIndex(3000) + " " + stats.getScaleIndex(4000) + " "
                + stats.getScaleIndex(1) + " " + stats.getScaleIndex(6000000));
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void shareWritesBothPostersAndSharesTheShownOneThroughTheFileProvider() throws Exception {
        SportDetailActivity[] a = new SportDetailActivity[1];
        SportRecord r = run(1, 0);
        report(r, a);
        // Rendering both posters and starting the share screen happen asynchronously, hence the
        // wait for a started activity.
        share(a[0], "Share image");
        idle(3000, () -> shadowOf(a[0]).peekNextStartedActivity() != null);
        Intent posters = shadowOf(a[0]).getNextStartedActivity();
        // Index 0 is the route poster and index 1 the detail poster, both written under the
        // record's id.
        assertTrue(SportShareImage.getImageFile(app, r.getId(), 0).length() > 0);     // route poster
        assertTrue(SportShareImage.getImageFile(app, r.getId(), 1).length() > 0);     // detail poster

        // The intent the report started is handed to the share screen as it would be on a device.
        ShareSportActivity s = Robolectric.buildActivity(ShareSportActivity.class, posters).setup().get();
        assertTrue(s.showMapView.getDrawable() != null);
        // Tab 0 selects the route poster and tab 1 the detail poster. Each share starts a chooser
        // whose inner intent streams the file named recordId_tab.png.
        for (int tab = 0; tab < 2; tab++) {
            s.findViewById(tab == 0 ? R.id.rlay_routine : R.id.rlay_detailed).performClick();
            ShadowLooper.idleMainLooper();
            s.findViewById(R.id.share_layout).performClick();
            ShadowLooper.idleMainLooper();
            Intent chooser = shadowOf(s).getNextStartedActivity();
            Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            // The content URI must come from the FileProvider with exactly this authority.
            assertEquals("com.dorlebex.swissfitpro.fileprovider", stream.getAuthority());
            assertTrue(stream.toString(), stream.getPath().endsWith(r.getId() + "_" + tab + ".png"));
        }
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void shareStillOpensThePostersAfterTheReportWasPausedAndResumed() throws Exception {
        SportDetailActivity a = Robolectric.buildActivity(SportDetailActivity.class,
                new Intent().putExtra(Constants.sportData, run(1, 0))).setup().pause().resume().get();  // e.g. a permission dialog
        // A condition that is never met runs the full 3000 ms, letting any map and poster work
        // from the pause and resume settle.
        idle(3000, () -> false);
        share(a, "Share image");
        // Allows up to 6 s for the posters to be rendered after the share tap.
        idle(6000, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ShareSportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stravaSignsInFirstThenUploadsTheRunsPointsAndAnUnknownTokenFails() throws Exception {
        // Local fake servers stand in for Strava and record what is uploaded.
        TestSupport.startServers();
        SportDetailActivity[] a = new SportDetailActivity[1];
        report(run(1, 0), a);
        // With no token stored, the Strava option starts a sign-in, and the upload follows once
        // signInToStrava completes it.
        share(a[0], "Strava");                                // no token yet: the sign-in comes first
        TestSupport.signInToStrava(a[0]);
        TestSupport.waitFor(() -> "Uploaded to Strava".equals(ShadowToast.getTextOfLatestToast()));
        List<String> uploads = StravaServer.getUploads();
        // The most recent upload is the GPX from this run.
        String gpx = uploads.get(uploads.size() - 1);
        // Splitting on the tag gives one more part than there are track points, so 8 points, one
        // per segment.
        assertEquals(8, gpx.split("<trkpt ").length - 1);
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.37\" lon=\"8.54\"><ele>400.0</ele>"));
        // A token the fake server never issued makes the upload end with the failure toast.
        PreferenceUtils.putString(app, Constants.tokenValue, "never-issued");
        share(a[0], "Strava");
        TestSupport.waitFor(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        // run() gives the swim located segments too, but the option is refused for it straight
        // away, with no wait.
        report(run(18, 1), a);
        share(a[0], "Strava");
        assertEquals("This sport has no route to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleFitKeepsTheRunAsASessionWithItsTotals() throws Exception {
        SportDetailActivity[] a = new SportDetailActivity[1];
        SportRecord r = run(1, 0);
        report(r, a);
        share(a[0], "Google Fit");
        TestSupport.waitFor(() -> "Uploaded to Google Fit".equals(ShadowToast.getTextOfLatestToast()));
        // The fake sessions client keeps every inserted request, and the first one is this run's.
        SessionInsertRequest got = SessionsClient.getInserted().get(0);
        Session session = got.getSession();
        // Zero offsets mean the session starts and ends at the record's own start and end seconds.
        StringBuilder seen = new StringBuilder(session.getActivity() + " " + (session.getStartTime(TimeUnit.SECONDS) - r.getStartTime())
                + " " + (session.getEndTime(TimeUnit.SECONDS) - r.getEndTime()));
        // Reads the first value of the first point in each data set.
        for (DataSet set : got.getDataSets()) {
            seen.append(" ").append(set.getDataType().getName()).append("=").append(set.getDataPoints().get(0).getValues()[0]);
        }
        assertEquals("running 0 0 com.google.distance.delta=1750.0 com.google.step_count.delta=1280.0 "
                + "com.google.calories.expended=120.0", seen.toString());
    }

    @Test
    public void phoneWalkWithADistanceGoalTracksFixesAndStepsThroughMainServiceAndSavesItsRecord() throws Exception {
        // The tracker runs through MainService, so the service is created first and destroyed in
        // finally even if an assertion fails.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        try {
            StartAppGpsSportActivity a = Robolectric.buildActivity(StartAppGpsSportActivity.class,
                    new Intent().putExtra("data", new SportGoal(0, false, 0, 1f))).setup().get();      // walk 1 km
            idle(700, () -> false);                                                     // map and location tracking
            // The start tap begins a countdown, after which the tracker reports the sporting
            // state.
            a.findViewById(R.id.rlay_start).performClick();
            idle(3600, () -> SportTracker.getInstance().getState() == SportTracker.SPORT_STATE_SPORTING);
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            float[] metres = new float[1];
            double km = 0;
            for (int i = 0; i < 4; i++) {
                Thread.sleep(i == 0 ? 0 : 1000);              // a fix a second: segments are keyed by their second
                // Advances the looper one second to match the real one-second sleep.
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(47.37 + 0.001 * i);
                fix.setLongitude(8.54);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                // The step counter is cumulative: 1000, 1060, 1120 and 1180, so steps counted from
                // the first reading come to 180.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setTimestamp(i)
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[]{1000 + 60 * i}).build());
                // The distance from the previous fix is 0 for the first one, then about 111 m for
                // each 0.001° step, or about 333 m in total.
                Location.distanceBetween(47.37 + 0.001 * Math.max(0, i - 1), 8.54, 47.37 + 0.001 * i, 8.54, metres);
                km += metres[0] / 1000;
                ShadowLooper.idleMainLooper();
            }
            TextView steps = a.findViewById(R.id.common_3_value);
            idle(10000, () -> "180".contentEquals(steps.getText()));                 // the tracker's next one-second tick
            assertEquals("180", steps.getText().toString());
            // With a 1 km goal, progress is km × 100 cut off to an int, about 33 for these fixes.
            assertEquals((int) (km * 100), ((GpsProgressView) a.findViewById(R.id.gps_progress)).getProgress());

            // Holding the stop button 1.5 s ends the sport: record, segments and map thumbnail are saved.
            long t = SystemClock.uptimeMillis();
            // Only the down event is sent; the stop acts once the press has been held long enough,
            // with no up event.
            a.findViewById(R.id.sport_over_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            idle(8000, a::isFinishing);
            // Type 0 is the walk started above.
            SportRecord record = db.loadLastPhoneSportByType(0);
            assertEquals(km * 1000, record.getTotalDistance(), 1);
            assertEquals(180, record.getTotalSteps());
            // The average pace equals sport time divided by km, so it is in seconds per km.
            assertEquals(record.getSportTime() / km, record.getAvgPace(), 1);           // seconds per km
            // Calories grow linearly with distance; the 60 matches the user's weight from setup.
            assertEquals(0.8214 * 60 * km, record.getTotalCalorie(), 0.1);
            // Each fix landed in its own second and became one segment.
            assertEquals(4, db.loadSportSegmentList(record.getId()).size());
            // Index 2 is the map thumbnail saved when the sport ends.
            idle(10000, () -> SportShareImage.getImageFile(app, record.getId(), 2).length() > 0);   // written by a worker thread
            assertTrue(SportShareImage.getImageFile(app, record.getId(), 2).length() > 0);
            assertEquals(4, report(record, new SportDetailActivity[1]).getPolylines().get(0).getPoints().size());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void phoneGpsMapOpensWithLocationSwitchedOff() {
        // Location is switched off device-wide, while the permission from setup stays granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        AppGpsMapShowActivity a = Robolectric.buildActivity(AppGpsMapShowActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_content_layout).getVisibility());
    }

    @Test
    public void goalProgressIsTheShareOfTheGoalForDistanceTimeAndCalories() {
        SportStats stats = new SportStats();
        stats.setDistance(0.5f);
        stats.setSportTime(900);
        stats.setCalorie(150);
        // With 0.5 km, 900 s and 150 kcal, progress is 0.5/2 = 25 %, 900/1800 = 50 % and 150/300 =
        // 50 %.
        float[] goals = {2f, 1800f, 300f};                  // 2 km, 30 min, 300 kcal
        for (int type = 0; type < 3; type++) {
            StartAppGpsSportActivity a = Robolectric.buildActivity(StartAppGpsSportActivity.class,
                    new Intent().putExtra("data", new SportGoal(1, false, type, goals[type]))).setup().get();
            // The activity gets its stats from the EventBus post rather than from a running
            // tracker.
            EventBus.getDefault().post(stats);
            ShadowLooper.idleMainLooper();
            assertEquals(type == 0 ? 25 : 50, ((GpsProgressView) a.findViewById(R.id.gps_progress)).getProgress());
        }
    }

    @Test
    public void goalTabsKeepTheirGoalAndSportWhenTheScreenIsRecreated() {
        AppGpsGoalsSettingActivity a = Robolectric.buildActivity(AppGpsGoalsSettingActivity.class,
                new Intent().putExtra(Constants.sportType, SportType.HIKE.value())).setup().recreate().get();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the page at position 1.
        Fragment time = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_goal + ":1");
        assertEquals("Set running time", ((TextView) time.getView().findViewById(R.id.tv_goalTip)).getText().toString());
        time.getView().findViewById(R.id.iv_steps_target_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Goal type 1 is the time tab, and the sport type passed in must survive the recreate.
        SportGoal goal = (SportGoal) shadowOf(a).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(1, goal.getGoalType());
        assertEquals(SportType.HIKE.value(), goal.getSportType());
    }

    @Test
    public void dragPastTheStartOfTheUnlockTrackKeepsTheScreenLocked() {
        StartAppGpsSportActivity a = Robolectric.buildActivity(StartAppGpsSportActivity.class,
                new Intent().putExtra("data", new SportGoal(0, false, 0, 1f))).setup().get();
        // Locking shows the unlock track that the drags below act on.
        a.findViewById(R.id.gps_sport_lock).performClick();
        ShadowLooper.idleMainLooper();                          // lays out the shown lock
        View track = a.findViewById(R.id.layout_unlock);
        long t = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Dragging left of the start leaves the lock showing.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -5, 10, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_lock).getVisibility());
        // Dragging to the full track width unlocks and hides the lock layer.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, track.getWidth(), 10, 0));
        assertEquals(View.GONE, a.findViewById(R.id.layout_lock).getVisibility());
    }

    @Test
    public void backDuringTheStartCountdownStartsNoSportAndNoLocationTracking() throws Exception {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        try {
            ActivityController<StartAppGpsSportActivity> c = Robolectric.buildActivity(StartAppGpsSportActivity.class,
                    new Intent().putExtra("data", new SportGoal(0, false, 0, 1f))).setup();
            c.get().findViewById(R.id.rlay_start).performClick();
            // Back is pressed while the countdown is still running.
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
            // Four seconds of looper time covers any countdown callbacks that could still start
            // the sport.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertNotEquals(SportTracker.SPORT_STATE_SPORTING, SportTracker.getInstance().getState());
            // No location listener may stay registered once the activity is destroyed.
            assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void phoneHikeCountsSevenAndAHalfKcalPerKgAndHour() throws Exception {
        SportTracker tracker = SportTracker.getInstance();
        // Drives the tracker directly, with no activity or service.
        tracker.startSport(app, SportType.HIKE.value());
        long[] t = new long[4];                                   // before and after each of two fixes a second apart
        for (int i = 0; i < 2; i++) {
            // The first pass does not sleep and the second sleeps one second, so the two fixes are
            // about 1 s apart.
            Thread.sleep(i * 1000);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.37 + 0.002 * i);                   // 222 m, enough to be saved
            fix.setLongitude(8.54);
            // The readings on both sides of each fix bound the tracked time: at least t[2] - t[1]
            // and at most t[3] - t[0].
            t[2 * i] = System.currentTimeMillis();
            tracker.onLocationUpdate(fix);
            t[2 * i + 1] = System.currentTimeMillis();
        }
        // Saving runs off the calling thread, hence the wait for the record.
        tracker.stopSport(app);
        idle(5000, () -> db.loadLastPhoneSportByType(SportType.HIKE.value()) != null);
        float kcal = db.loadLastPhoneSportByType(SportType.HIKE.value()).getTotalCalorie();
        // At 60 kg × 7.5 kcal per hour, about 1 s gives about 0.125 kcal, and the result must lie
        // within the time bounds.
        assertTrue(kcal + " kcal", kcal >= 60 * 7.5 * (t[2] - t[1]) / 3600000 - 0.001
                && kcal <= 60 * 7.5 * (t[3] - t[0]) / 3600000 + 0.001);  // 60 kg
    }
}
