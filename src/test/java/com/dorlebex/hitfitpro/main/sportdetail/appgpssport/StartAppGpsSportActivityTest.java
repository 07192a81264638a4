package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import static org.junit.Assert.assertEquals;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.service.MainService;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.main.sportdetail.SportDetailActivity;
import com.dorlebex.hitfitpro.main.sportdetail.SportShareImage;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportGoal;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportStats;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.GpsSportServiceManager;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.LocationSensor;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager.SportTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The phone's own GPS sport: goal, countdown, fixes and steps through MainService, stop and save. */
@RunWith(RobolectricTestRunner.class)
public class StartAppGpsSportActivityTest {
    private Application app;
    private HealthDbManager db;

    @Before
    public void aUserWithGpsAndAStepCounter() throws Exception {
        for (Class<?> c : new Class<?>[]{HealthDbManager.class, BindingInfo.class, SportTracker.class,
                LocationSensor.class, GpsSportServiceManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        db = HealthDbManager.getInstance();
        db.saveUser(new UserInfo(db.getCurrentUserId(), "ann@mail.example", "Ann", "Berg", false, new Date(0), 170, 60, 190, 0, "", true));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** Runs the main looper on for up to millis (at least a fifth of it in real time, for the tracker's timer). */
    private static void idle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static StartAppGpsSportActivity start(SportGoal goal) {
        return Robolectric.buildActivity(StartAppGpsSportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartAppGpsSportActivity.class).putExtra("data", goal)).setup().get();
    }

    @Test
    public void walkWithADistanceGoalTracksFixesAndStepsAndSavesItsRecordRouteAndThumbnail() throws Exception {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        try {
            StartAppGpsSportActivity a = start(new SportGoal(0, false, 0, 1f));       // walk 1 km
            idle(700, () -> false);                                                    // map and location tracking
            a.findViewById(R.id.rlay_start).performClick();
            idle(3600, () -> SportTracker.getInstance().getState() == SportTracker.SPORT_STATE_SPORTING);
            assertEquals(SportTracker.SPORT_STATE_SPORTING, SportTracker.getInstance().getState());

            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
            Sensor counter = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            float[] metres = new float[1];
            double km = 0;
            for (int i = 0; i < 4; i++) {
                Thread.sleep(i == 0 ? 0 : 1000);              // a fix a second: segments are keyed by their second
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(47.37 + 0.001 * i);
                fix.setLongitude(8.54);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(fix);
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                        .setValues(new float[]{1000 + 60 * i}).setTimestamp(i).build());
                if (i > 0) {
                    Location.distanceBetween(47.37 + 0.001 * (i - 1), 8.54, 47.37 + 0.001 * i, 8.54, metres);
                    km += metres[0] / 1000;
                }
                ShadowLooper.idleMainLooper();
            }
            int percent = (int) (km * 100 / 1f);
            TextView steps = a.findViewById(R.id.common_3_value);
            idle(10000, () -> "180".contentEquals(steps.getText()));                // the timer's next tick
            assertEquals("180", steps.getText().toString());
            assertEquals(percent, a.gpsProgress.getProgress());
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            ShadowLooper.idleMainLooper();
            assertEquals(4, map[0].getPolylines().get(0).getPoints().size());

            // Holding the stop button for 1.5 s ends the sport; the record is saved and the map thumbnail written.
            long t = SystemClock.uptimeMillis();
            a.findViewById(R.id.sport_over_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            idle(8000, a::isFinishing);
            assertTrue(a.isFinishing());
            SportRecord record = db.loadLastPhoneSportByType(0);
            assertEquals(km * 1000, record.getTotalDistance(), 1);
            assertEquals(180, record.getTotalSteps());
            assertTrue(record.getSportTime() > 0);
            assertEquals(record.getSportTime() / km, record.getAvgPace(), 1);        // seconds per km
            assertEquals(0.8214 * 60 * km, record.getTotalCalorie(), 0.1);
            assertEquals(4, db.loadSportSegmentList(record.getId()).size());
            idle(3000, () -> SportShareImage.getImageFile(app, record.getId(), 2).exists());
            assertTrue(SportShareImage.getImageFile(app, record.getId(), 2).length() > 0);

            // Its report opens with the route.
            SportDetailActivity report = Robolectric.buildActivity(SportDetailActivity.class,
                    new Intent().putExtra(Constants.sportData, record)).setup().get();
            GoogleMap[] reportMap = new GoogleMap[1];
            ((SupportMapFragment) report.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> reportMap[0] = m);
            idle(3000, () -> reportMap[0] != null && reportMap[0].getPolylines().size() == 1);
            assertEquals(4, reportMap[0].getPolylines().get(0).getPoints().size());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void goalProgressIsTheShareOfTheGoalForDistanceTimeAndCalories() {
        SportStats stats = new SportStats();
        stats.setDistance(0.5f);
        stats.setSportTime(900);
        stats.setCalorie(150);
        float[] goals = {2f, 1800f, 300f};                  // 2 km, 30 min, 300 kcal
        int[] expected = {25, 50, 50};
        for (int type = 0; type < 3; type++) {
            StartAppGpsSportActivity a = start(new SportGoal(1, false, type, goals[type]));
            a.updateSportData(stats);
            assertEquals(expected[type], a.gpsProgress.getProgress());
        }
    }
}
