package com.pelneno.UChatPay.chat.activity.more;

/**
 * Location tracker type held by FriendsNearByActivity. That screen reads its coordinates from
 * BaseActivityChat.mLatitude/mLongitude, so no member of the tracker is used.
 */
public class GpsTracker {
}
