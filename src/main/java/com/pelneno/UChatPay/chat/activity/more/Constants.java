/*
 * Holds shared timing values for location updates; the fastest interval is half the regular one.
 */
package com.pelneno.UChatPay.chat.activity.more;

public class Constants {

    public static final int LOCATION_INTERVAL = 10000;
    public static final int FASTEST_LOCATION_INTERVAL = 5000;

}
