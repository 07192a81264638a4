/*
 * Feeds device location fixes to the sport tracking code. start gets the LocationManager from the
 * application context and returns early if neither the GPS nor the network provider is enabled, or
 * if no location permission is held. It then registers either the GPS listener, when fine
 * permission is granted and a gps provider exists, or the network listener. Both listeners pass
 * fixes to handleLocation, which forwards them to the one receiver set by setListener and
 * remembers the last coordinates. stop unregisters both listeners but keeps the manager and the
 * receiver for the next start.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener.SportEventListener;

import java.util.List;

/**
 * Singleton around LocationManager. Updates are requested from GPS, or from the network provider
 * when only approximate location is granted. Fixes at (0,0) are
 * dropped, and the rest go to one listener.
 */
public class LocationSensor
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static LocationSensor instance;

    /**
     * Handler on the main looper, shared at class level; timeoutTask posts its empty message
     * through it.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    LocationManager locationManager;

    /**
     * Stays at -1 until the first accepted fix; after that handleLocation overwrites it with each
     * fix.
     */
    double latitude = -1;

    double longitude = -1;

    boolean active = true;

    /**
     * Set when GPS updates are requested. If a fix reaches networkListener while this is set, the
     * flag is cleared and gpsListener is unregistered, so only one source stays active.
     */
    boolean waitingFirstFix;

    /**
     * The single receiver of accepted fixes; SportTracker registers itself here.
     */
    SportEventListener listener;

    Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(-101);
        }
    };

    /**
     * Forwards GPS fixes to handleLocation unless neither fine nor coarse permission is held.
     */
    private LocationListener gpsListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // The permission check only runs once start has created locationManager. Before that,
            // a fix goes straight through.
            if (locationManager != null)
            {
                if (ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
            }
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }
    };

    /**
     * Same permission check as gpsListener. It additionally shuts down GPS updates on the first
     * network fix while waitingFirstFix is set.
     */
    LocationListener networkListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            if (locationManager != null)
            {
                if (ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                if (waitingFirstFix)
                {
                    waitingFirstFix = false;
                    locationManager.removeUpdates(gpsListener);
                }
            }
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }
    };

    public static LocationSensor getInstance() {
        if (instance == null) {
            instance = new LocationSensor();
        }
        return instance;
    }


    /**
     * Must run before any fix can arrive. Calling it again registers the same listener object
     * again instead of adding a second one.
     */
    public void start()
    {

        // Fetched once and reused by later start and stop calls.
        if (locationManager == null)
        {
            locationManager = (LocationManager) HitFitApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }
        // With both providers disabled nothing is registered, and no fix will arrive until start
        // is called again.
        if (!isLocationEnabled(HitFitApplication.getInstance()))
        {
            return;
        }
        Criteria locationCriteria = new Criteria();
        // These criteria only check that some enabled provider exists (enabledOnly true). Updates
        // are still requested from GPS, or from the network provider without fine permission.
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setCostAllowed(true);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        locationCriteria.setBearingRequired(false);

        // Null when no enabled provider exists; in that case no updates are requested.
        String providerName = locationManager.getBestProvider(locationCriteria, true);
        Log.i("dorlebex","bestProvider="+providerName);
        if (providerName != null)
        {
            // Without either location permission it returns before registering, because
            // requestLocationUpdates would throw a SecurityException.
            if (ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            try
            {
                boolean hasNetwork = false;
                boolean hasGps = false;
                // Names are matched by case-insensitive substring, so any provider whose name
                // contains "gps" or "network" counts.
                List<String> list = locationManager.getAllProviders();
                if (list != null && list.size() > 0)
                {
                    for (String provider : list)
                    {
                        if (provider.toLowerCase().contains("network"))
                        {
                            hasNetwork = true;
                        }
                        if (provider.toLowerCase().contains("gps"))
                        {
                            hasGps = true;
                        }
                    }
                }

                // GPS is used only with fine permission; coarse-only grants fall back to the
                // network provider. Both use a 1000 ms minimum interval and a 2 m minimum
                // distance.
                if (hasGps && ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, gpsListener);
                    waitingFirstFix = true;
                } else if (hasNetwork)
                {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 2, networkListener);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null fixes and fixes at exactly (0,0). The receiver is called before latitude and
     * longitude are updated, so during that callback they still hold the previous fix, or -1.
     */
    private void handleLocation(Location location)
    {
        if (location != null)
        {
            if (location.getLatitude() == 0 && location.getLongitude() == 0)
                return;
            if (listener != null)
            {
                listener.onLocationUpdate(location);
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * True if either the GPS or the network provider is enabled, whatever the permissions. It
     * looks up its own LocationManager from the given context.
     */
    public static final boolean isLocationEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsProviderEnabled || isNetworkProviderEnabled;
    }

    /**
     * 停止运动坐标记录
     */
    public void stop()
    {
        // Removes both listeners, because start may have registered either one. Does nothing if
        // start never created the manager.
        if (locationManager != null)
        {
            if (gpsListener != null)
            {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null)
            {
                locationManager.removeUpdates(networkListener);
            }
        }
    }

    /**
     * Only one receiver is held: a new call replaces the previous one, and stop does not clear it.
     */
    public void setListener(SportEventListener listener) {
        this.listener = listener;
    }
}
