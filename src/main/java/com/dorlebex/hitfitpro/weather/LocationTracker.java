/*
 * Gets one coarse position fix and reports it to a caller-supplied Handler as Android messages.
 * requestLocation checks that location is enabled and permitted, registers the GPS and network
 * listeners, and arms a 15-second timeout. handleLocation is reached by the first fix or by the
 * timeout, and it unregisters both listeners. A fix becomes message 3 with a "longitude,latitude"
 * string, while a disabled service, missing permission or timeout becomes message -101. Handler
 * and instance are static, so the handler passed on the latest getInstance call receives every
 * message.
 */
package com.dorlebex.hitfitpro.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;

import java.util.List;

/**
 * Location based on GPS and networks
 */

public class LocationTracker {

    /**
     * Replaced on each getInstance call; requestLocation, handleLocation and the timeout all send
     * to whatever handler is current at that moment.
     */
    static Handler handler;

    static LocationTracker instance;

    /**
     * Stays -1 until a fix that is not exactly 0,0 arrives; the values then persist across later
     * requests.
     */
    double latitude = -1;
    double longitude = -1;

    LocationManager locationManager;

    boolean started = true;

    /**
     * Posted on the handler 15 seconds after listeners are registered. handleLocation(null) only
     * unregisters the listeners, and then -101 is sent so the caller falls back to its non-GPS
     * path.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handleLocation(null);
            handler.sendEmptyMessage(-101);//request location time out for 15 seconds
        }
    };

    /**
     * Creates the single tracker lazily; the handler argument is stored even when the instance
     * already exists.
     */
    public static LocationTracker getInstance(Handler handler) {
        if (instance == null) {
            instance = new LocationTracker();
        }
        LocationTracker.handler = handler;
        return instance;
    }

    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix is dropped when neither fine nor coarse location permission is held; this only
            // applies once locationManager has been set by requestLocation.
            if (locationManager != null && ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Same as gpsListener; whichever of the two delivers first ends the request, because
     * handleLocation unregisters both.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationManager != null && ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Must be called after getInstance has set a handler, since every exit path except a null best
     * provider sends or posts to it.
     */
    public void requestLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) HitFitApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        }

        // True when either the GPS or the network provider is switched on (see isLocationEnabled).
        if (!isLocationEnabled(HitFitApplication.getInstance())) {
            handler.sendEmptyMessage(-101);//no location: the city by ip
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        criteria.setBearingRequired(false);

        // The criteria ask for coarse accuracy and low power, and enabledOnly=true restricts the
        // choice to switched-on providers. If none qualifies, the method ends without sending any
        // message or arming the timeout.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Log.i("appdebug", "bestProvider=" + bestProvider);
        if (bestProvider != null) {
            // Both permissions absent means updates cannot be requested, so the caller is told to
            // use the -101 path.
            if (ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HitFitApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(-101);//no location: the city by ip
                return;
            }

            locationManager.getLastKnownLocation(bestProvider);

            try {
                // location gps and network update
                boolean hasNetwork = false;
                boolean hasGps = false;
                List<String> providers = locationManager.getAllProviders();
                if (providers != null && providers.size() > 0) {
                    for (String pro : providers) {
                        // Provider names are matched case-insensitively by substring, so any name
                        // containing "gps" or "network" sets the flag.
                        if (pro.toLowerCase().contains("network")) {
                            hasNetwork = true;
                        }
                        if (pro.toLowerCase().contains("gps")) {
                            hasGps = true;
                        }
                    }
                }
                // Updates are asked at most once per 1000 ms and per 2 m of movement; only the
                // first one is used.
                if (hasGps)
                    locationManager.requestLocationUpdates("gps", 1000, 2, gpsListener);
                if (hasNetwork) {
                    locationManager.requestLocationUpdates("network", 1000, 2, networkListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Armed even when registration above threw, so the caller still gets -101 after 15
            // seconds if no fix arrives.
            handler.postDelayed(timeoutTask, 15 * 1000);
        }
    }


    /**
     * Shared by both listeners and the timeout. Removing both listeners first makes the first fix,
     * or the timeout, the only one handled.
     */
    private void handleLocation(Location location) {
        if (locationManager != null && networkListener != null) {
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
        }
        if (location != null) {
            // A real fix cancels the pending timeout so -101 is not sent afterwards.
            handler.removeCallbacks(timeoutTask);
            // A fix at exactly 0,0 is discarded. Because the listeners are removed and the timeout
            // is cancelled before this check, no message follows in that case.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.i("appdebug", "updateWithNewLocation: " + latitude + "  " + longitude + " Altitude:" + location.getAltitude());
            System.out.print("appdebug updateWithNewLocation: " + latitude + "  " + longitude + " Altitude:" + location.getAltitude());
            // The message is built and sent from a new thread; Handler.sendMessage queues it onto
            // the handler's own looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String locati = formatLocation(latitude, longitude);
                        // what=3 carries the formatted position; for example latitude 31.2 and
                        // longitude 121.5 give obj "121.5,31.2".
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = locati;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    private String formatLocation(double latitude, double longitude) {
        // Longitude comes first, then latitude, separated by a comma.
        return longitude + "," + latitude;
    }

    /**
     * check devices open location function
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Only the GPS and network providers are checked; either one being enabled is enough.
        return gps || network;
    }
}
