package com.dorlebex.hitfitpro.main.sportdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The sport report: summary, charts, per-km splits, heart-rate zones, route, share image, Strava and Google Fit. */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {
    private static final String BAND = "C0:11:22:33:44:55";
    private static final int[] HEART = {180, 165, 150, 120, 175, 145, 100, 170};
    private HealthDbManager db;

    /** A phone with Google Play services, so the report shares its map. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    @Before
    public void bindABand() throws Exception {
        for (Class<?> c : new Class<?>[]{HealthDbManager.class, BindingInfo.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        db = HealthDbManager.getInstance();
        db.saveDevice(new BindingRecord(BAND, db.getCurrentUserId(), "Band", "DW_028P_1", "V1", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        db.saveUser(new UserInfo(db.getCurrentUserId(), "ann@mail.example", "Ann", "Berg", false, new Date(0), 170, 60, 190, 0, "", true));
    }

    /** A 1.75 km run: eight samples a minute and 250 m apart going north, with heart rate and cadence. */
    private SportRecord run(int type) {
        long t0 = System.currentTimeMillis() / 1000 - 600 - type * 1000;
        SportRecord r = new SportRecord(null, BAND, 1280, 120, 1750, 0, 240, 150, 180, 420, t0, t0 + 420,
                2020, 1, 1, DateUtils.getTodayDate(), type);
        Long id = db.saveSport(r);
        for (int i = 0; i < HEART.length; i++) {
            db.saveSportSegment(new SportSegment(id, t0 + 60 * i, 160, 15, 250, 240, HEART[i], 400 + i, 47.37f + 0.00225f * i, 8.54f));
        }
        return db.loadSport(id);
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Opens the report and waits for its route on the map. */
    private static GoogleMap open(SportRecord r, SportDetailActivity[] opened) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(Constants.sportData, r);
        SportDetailActivity a = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle(() -> map[0] != null && map[0].getMarkers().size() == 2);
        opened[0] = a;
        return map[0];
    }

    private static String text(SportDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsSummaryZonesSplitsAndTheRouteOnTheMap() throws Exception {
        SportDetailActivity[] opened = new SportDetailActivity[1];
        GoogleMap map = open(run(1), opened);
        SportDetailActivity a = opened[0];
        assertEquals("Running", text(a, R.id.tv_sport_type_text));
        assertEquals("1.75", text(a, R.id.sport_total_distance));
        assertEquals("4'00\"", text(a, R.id.sport_total_speed));
        assertEquals("150", text(a, R.id.heart_rate_detail_value));      // average heart rate
        assertEquals("160", text(a, R.id.cal_detail_value));             // average cadence
        // Each sample falls in a zone of the highest rate so far: >= 90 %, 80 %, 70 %, below.
        assertEquals("4min 2min 0min 2min", text(a, R.id.red_line_zone_value) + " " + text(a, R.id.the_aerobic_zone_value)
                + " " + text(a, R.id.the_aerobic_zone_value2) + " " + text(a, R.id.fat_buring_area_value));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sport_speed_pre_km).getVisibility());

        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        List<Marker> markers = map.getMarkers();
        assertEquals("Start", markers.get(0).getTitle());
        assertEquals(47.37, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals("End", markers.get(1).getTitle());
        assertEquals(47.37 + 7 * 0.00225, markers.get(1).getPosition().latitude, 1e-4);
        assertEquals(47.37, map.getCameraPosition().target.latitude, 1e-4);   // the route's south edge
    }

    @Test
    public void splitsPaceAndZoomFollowTheSegments() {
        Map<Integer, Object> got = new HashMap<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.put(msg.what, msg.obj);
            }
        };
        SportSegmentStats stats = SportSegmentStats.getInstance();
        List<SportSegment> ride = db.loadSportSegmentList(run(1).getId());
        stats.analyzeSegments(ride, 1, handler);
        ShadowLooper.idleMainLooper();
        // 250 m a minute: the first km in 4:00, then 0.75 km in 3:00 (the first sample only starts the clock).
        Map<?, ?> splits = (Map<?, ?>) got.get(1012);
        assertEquals("[240, 180]", splits.get("speedPreKm").toString());
        assertEquals("[1.0, 0.75]", splits.get("leftText").toString());
        assertEquals("[04:00, 03:00]", splits.get("rightText").toString());
        assertEquals(4f, (Float) ((Map<?, ?>) got.get(1005)).get("maxPace"), 1e-6);      // 240 s/km as minutes
        assertEquals(1750, (Double) got.get(1011), 10);                                  // route extent in metres

        // Biking stores speed in m/h: 12,000 m/h is a 5 min/km pace. Swimming has no splits.
        for (SportSegment s : ride) {
            s.setPace(12000);
        }
        stats.analyzeSegments(ride, 2, handler);
        ShadowLooper.idleMainLooper();
        assertEquals(5f, (Float) ((Map<?, ?>) got.get(1005)).get("minPace"), 1e-4);
        stats.analyzeSegments(ride, 18, handler);
        ShadowLooper.idleMainLooper();
        assertEquals("", got.get(1012));

        // Map zoom for the route extent: nearer the smaller scale zooms one step further in.
        assertEquals(13, stats.getScaleIndex(3000));
        assertEquals(12, stats.getScaleIndex(4000));
        assertEquals(22, stats.getScaleIndex(1));
        assertEquals(2, stats.getScaleIndex(6000000));
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void shareWritesBothPostersAndSharesTheShownOneThroughTheFileProvider() throws Exception {
        SportRecord r = run(1);
        SportDetailActivity[] opened = new SportDetailActivity[1];
        open(r, opened);
        SportDetailActivity a = opened[0];
        share(a, a.getString(R.string.gpsReport_ImageShare));
        idle(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareSportActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(SportShareImage.getImageFile(a, r.getId(), 0).length() > 0);   // route poster
        assertTrue(SportShareImage.getImageFile(a, r.getId(), 1).length() > 0);   // detail poster

        ShareSportActivity s = Robolectric.buildActivity(ShareSportActivity.class, share).setup().get();
        assertNotNull(s.showMapView.getDrawable());
        for (int tab : new int[]{0, 1}) {
            if (tab == 1) {
                s.findViewById(R.id.rlay_detailed).performClick();
                ShadowLooper.idleMainLooper();
            }
            s.findViewById(R.id.share_layout).performClick();
            ShadowLooper.idleMainLooper();
            Intent chooser = shadowOf(s).getNextStartedActivity();
            Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.dorlebex.swissfitpro.fileprovider", stream.getAuthority());
            assertTrue(stream.toString(), stream.getPath().endsWith(r.getId() + "_" + tab + ".png"));
        }
    }

    @Test
    public void stravaSignsInThenReportsTheUnreachableServiceAndGoogleFitReportsFailure() throws Exception {
        SportDetailActivity[] opened = new SportDetailActivity[2];
        open(run(1), opened);
        SportDetailActivity a = opened[0];
        share(a, "Strava");
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("www.strava.com", login.getData().getHost());

        PreferenceUtils.putString(a, Constants.tokenValue, "token-1");
        share(a, "Strava");
        assertEquals(a.getString(R.string.gpsReport_uploadFail), ShadowToast.getTextOfLatestToast());
        share(a, "Google Fit");
        assertEquals(a.getString(R.string.gpsReport_googleFitFail), ShadowToast.getTextOfLatestToast());

        open(run(18), opened);
        share(opened[0], "Strava");
        assertEquals(a.getString(R.string.gpsReport_shareFailNoDistance), ShadowToast.getTextOfLatestToast());
    }

    /** Taps share and then the option with this label. */
    private static void share(SportDetailActivity a, String label) {
        a.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        Dialog options = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tv_optionFirst, R.id.tv_optionSecond, R.id.tv_optionThird}) {
            TextView option = options.findViewById(id);
            if (option.getText().toString().equals(label)) {
                option.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
