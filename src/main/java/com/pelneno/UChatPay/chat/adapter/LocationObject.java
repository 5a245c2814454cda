/*
 * Holds one place: the address text shown by LocationAdapter, a name, a place ID, and latitude and
 * longitude as floats.
 */
package com.pelneno.UChatPay.chat.adapter;

public class LocationObject {
    public String address;
    public  String placeName;
    public  String placeID;
    public  float lat;
    public  float lng;

    public LocationObject(String address,String placeName, String placeID, float lat, float lng) {
        this.address = address;
        this.placeName = placeName;
        this.placeID = placeID;
        this.lat = lat;
        this.lng = lng;
    }
}
