package com.pelneno.UChatPay.chat.activity.more.locationaddress;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot location lookup. getLocation listens on the enabled GPS and network providers and hands
 * the first fix to the LocationResult. If none comes within 20 seconds it hands over the newest last
 * known location instead, which may be null.
 */
public class MyLocation {
    private static final long WAIT_FOR_FIX_MS = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationResult locationResult;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    /**
     * Returns false when no provider is switched on (or the app may not use them), so the caller can
     * send the user to the location settings. True means a result will come later through
     * gotLocation.
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            gpsEnabled = false;
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            networkEnabled = false;
        }
        if (!gpsEnabled && !networkEnabled) {
            return false;
        }
        handler.removeCallbacks(getLastLocation);
        try {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopUpdates();
            return false;
        }
        handler.postDelayed(getLastLocation, WAIT_FOR_FIX_MS);
        return true;
    }

    private void stopUpdates() {
        handler.removeCallbacks(getLastLocation);
        locationManager.removeUpdates(locationListenerGps);
        locationManager.removeUpdates(locationListenerNetwork);
    }

    private final LocationListener locationListenerGps = new SingleFixListener();
    private final LocationListener locationListenerNetwork = new SingleFixListener();

    private class SingleFixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            locationResult.gotLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * No fix in time: the more recent of the two last known locations is used.
     */
    private final Runnable getLastLocation = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            Location gpsLocation = null;
            Location networkLocation = null;
            try {
                if (gpsEnabled) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (networkEnabled) {
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (gpsLocation != null && networkLocation != null) {
                locationResult.gotLocation(gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation);
            } else if (gpsLocation != null) {
                locationResult.gotLocation(gpsLocation);
            } else {
                locationResult.gotLocation(networkLocation);
            }
        }
    };
}
