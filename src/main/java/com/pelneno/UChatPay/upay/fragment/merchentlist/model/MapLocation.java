/*
 * Holds one map location's address, operating day, opening window, phone and coordinates. The full
 * constructor packs its latitude and longitude arguments into a single LatLng.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.model;

import com.google.android.gms.maps.model.LatLng;

public class MapLocation {
    public LatLng center;
    public String address,  operation_day, from,  to , phone;

    /**
     * Leaves every field null, including center.
     */
    public MapLocation() {
    }

    public MapLocation(String address, String operation_day, String from, String to , String phone, double lat, double lang) {

        this.address = address;
        this.operation_day = operation_day;
        this.from = from;
        this.phone = phone;
        this.to = to;
        center = new LatLng(lat, lang);
    }
}
