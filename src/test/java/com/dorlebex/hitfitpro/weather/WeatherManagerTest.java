/*
 * Drives WeatherManager against a local weather server: a location or an IP lookup picks a city,
 * its forecast is fetched and stored in preferences, and a WeatherSyncEvent is posted. The stored
 * days can also be sent to the band as one command. Each test seeds the server in setUp and
 * subscribes to the event bus. awaitEvents then idles the main looper until the expected number of
 * events has arrived and the session holds a city id.
 */
package com.dorlebex.hitfitpro.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.bluetooth.BluetoothEventForwarder;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.WeatherSyncEvent;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.server.WeatherServer;
import com.dorlebex.hitfitpro.weather.model.CityInfo;

import interfaces.heweather.com.interfacesmodule.view.HeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Location -> city search -> weather server -> stored forecast -> event and band command. */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    /**
     * Events may be posted from another thread while the test thread reads the list, so a
     * copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Fixed once per test instance, so the seeded forecasts and the assertions use the same date.
     */
    private final String today = day(0);

    @Subscribe
    public void onWeather(WeatherSyncEvent event) {
        events.add(event.getCode());
    }

    /**
     * Formats today plus the given number of days as yyyy-MM-dd; Locale.US keeps the digits ASCII,
     * as in the server's keys.
     */
    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Before
    public void setUp() throws Exception {
        // Both the forecast URL and the city-search URL must point at the local server before
        // anything is fetched.
        WeatherManager.weatherUrl = WeatherServer.start();
        HeConfig.searchUrl = WeatherServer.getSearchUrl();
        WeatherServer.reset();
        // Seeds two cities: Berlin with forecasts for today and tomorrow, and Paris with today
        // only.
        WeatherServer.putCity("DE2950159", "Berlin", "DE", 52.52, 13.40);
        WeatherServer.putCity("FR2988507", "Paris", "FR", 48.85, 2.35);
        WeatherServer.putForecast("DE2950159", today, 305, 14, 8, 1008);
        WeatherServer.putForecast("DE2950159", day(1), 101, 18, 10, 1012);
        WeatherServer.putForecast("FR2988507", today, 100, 24, 16, 1020);
        LocationTracker.instance = null;   // it keeps the location service of the last test's app
        // Registering makes onWeather receive events; tearDown unregisters so later tests'
        // instances are not joined by this one.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    private static List<CityInfo> stored() {
        return (List<CityInfo>) PreferenceUtils.readObject(HitFitApplication.getInstance(), Constants.weatherData);
    }

    /** Waits (idling the main looper) for n weather events and the city kept in the session. */
    private List<CityInfo> awaitEvents(int n) throws InterruptedException {
        // Gives up after at most 250 rounds of 20 ms, about five seconds. It also waits for the
        // session's city id, which can be set after the event.
        for (int i = 0; i < 250 && (events.size() < n
                || HitFitApplication.getInstance().getSession().getCityId().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The count must match exactly, so an extra, unwanted fetch also fails the test.
        assertEquals(n, events.size());
        return stored();
    }

    @Test
    public void locatedCityGetsItsForecastStoredAndSentToTheBand() throws Exception {
        shadowOf(HitFitApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location request is started before the fix is simulated, so a listener is in place
        // to receive it.
        WeatherManager.getInstance().refreshLocation();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // 52.40, 13.10 lies nearest the seeded Berlin, so the city search resolves to it.
        here.setLatitude(52.40);
        here.setLongitude(13.10);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) HitFitApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);

        List<CityInfo> days = awaitEvents(1);
        assertEquals(2, days.size());
        CityInfo first = days.get(0);
        assertEquals("Berlin", first.getCity());
        // 11 is midway between today's max 14 and min 8.
        assertEquals(11, first.getNowTemp());
        // The seeded 1008 is stored times 100, giving 100800.
        assertEquals(100800, first.getPress());
        assertEquals("DE2950159", HitFitApplication.getInstance().getSession().getCityId());

        // the band command: five days, the last known day repeated, band weather codes
        final String[] sent = new String[1];
        // The old handler is returned and is put back in the finally block, so later tests do not
        // keep the recording one.
        Object band = TestSupport.set(DeviceSyncManager.class, "deviceHandler", new BluetoothEventForwarder() {
            @Override
            public void sendWeather(String cmd) {    // the handler method uploadWeather calls
                sent[0] = cmd;
            }
        });
        try {
            WeatherManager.getInstance().uploadWeather();
        } finally {
            TestSupport.set(DeviceSyncManager.class, "deviceHandler", band);
        }
        // Calendar weekday numbers run from 1 (Sunday) to 7 (Saturday).
        String week0 = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow: min 10, max 18, band code 1 for the seeded 101, now 14 (midway), pressure 1012
        // × 100.
        String second = tomorrow.get(Calendar.DAY_OF_WEEK) + "," + day(1) + ",10,18,1,14,101200";
        // Each day is weekday, date, min, max, code, current, pressure; days are joined by "|".
        // Today maps code 305 to 3.
        assertEquals("WEATHER;Berlin;" + week0 + "," + today + ",8,14,3,11,100800|"
                + second + "|" + second + "|" + second + "|" + second, sent[0]);
    }

    @Test
    public void noLocationWithin15sFallsBackToTheIpCity() throws Exception {
        // Requests from the loopback address resolve to Paris.
        WeatherServer.putIpCity("127.0.0.1", "FR2988507");
        shadowOf(HitFitApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WeatherManager.getInstance().refreshLocation();
        // Advancing the main looper 15 seconds with no fix fires the location timeout, which falls
        // back to the IP city.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        List<CityInfo> days = awaitEvents(1);
        assertEquals("Paris", days.get(0).getCity());
        assertEquals(102000, days.get(0).getPress());
    }

    @Test
    public void locationSwitchedOffOrRefusedFallsBackToTheIpCity() throws Exception {
        WeatherServer.putIpCity("127.0.0.1", "FR2988507");
        LocationManager lm = (LocationManager) HitFitApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        WeatherManager.getInstance().refreshLocation();
        assertEquals("Paris", awaitEvents(1).get(0).getCity());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);   // on, but no permission
        // Clearing the last-fetch time stops the two-hour check from skipping the second fetch of
        // Paris.
        PreferenceUtils.saveLong(HitFitApplication.getInstance(), Constants.weatherTime, 0L);
        WeatherManager.getInstance().refreshLocation();
        // Events accumulate, so the second fetch is the second event.
        assertEquals("Paris", awaitEvents(2).get(0).getCity());
    }

    @Test
    public void sameCityIsFetchedAgainOnlyAfterTwoHours() throws Exception {
        // The lower-case search still finds Paris.
        WeatherManager.getInstance().searchCity("paris");
        assertEquals(24, awaitEvents(1).get(0).getMaxTemp());
        WeatherServer.putForecast("FR2988507", today, 100, 26, 16, 1020);
        WeatherManager.getInstance().fetchWeatherByCity("FR2988507");      // fresh: not asked again
        // The last-fetch time moves back three hours, past the two-hour limit.
        PreferenceUtils.saveLong(HitFitApplication.getInstance(), Constants.weatherTime,
                new Date().getTime() - 3 * 3600 * 1000L);
        WeatherManager.getInstance().fetchWeatherByCity("FR2988507");
        assertEquals(26, awaitEvents(2).get(0).getMaxTemp());
        // Waiting and idling again shows that no late third event follows.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("the fresh forecast was asked for again", 2, events.size());
    }

    @Test
    public void unknownPlacesStoreNothing() throws Exception {
        WeatherManager.getInstance().uploadWeather();                  // nothing stored: nothing to send
        WeatherManager.getInstance().searchCity("Atlantis");          // the search finds no city
        WeatherManager.getInstance().fetchWeatherByCity("XX0000000");   // the server knows no such city
        WeatherServer.putCity("GB2643743", "London", "GB", 51.5, -0.12); // a city without forecast
        WeatherManager.getInstance().fetchWeatherByCity("GB2643743");
        // The calls above post no event, so this fetch must give the only one.
        WeatherManager.getInstance().fetchWeatherByCity("FR2988507");
        assertEquals("Paris", awaitEvents(1).get(0).getCity());
    }
}
