/*
 * Broadcast receiver whose onReceive only compares a non-null intent's action with
 * "shake.detector" and then returns.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            intent.getAction().equals("shake.detector");
        }
    }
}
