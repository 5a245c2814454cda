package com.pelneno.UChatPay.chat.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

/**
 * Keeps BaseActivityChat.baseLocation and the chat's position (mLatitude/mLongitude, which the
 * location message, Friends nearby and Shake send) at the newest GPS or network fix.
 */
public class MyLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        BaseActivityChat.baseLocation = location;
        BaseActivityChat.mLatitude = String.valueOf(location.getLatitude());
        BaseActivityChat.mLongitude = String.valueOf(location.getLongitude());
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
}
