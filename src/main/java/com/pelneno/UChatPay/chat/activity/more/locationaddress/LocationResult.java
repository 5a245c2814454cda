/*
 * Callback through which one Location result is handed back to its implementer.
 */
package com.pelneno.UChatPay.chat.activity.more.locationaddress;

import android.location.Location;

public interface LocationResult{
    void gotLocation(Location location);
}
