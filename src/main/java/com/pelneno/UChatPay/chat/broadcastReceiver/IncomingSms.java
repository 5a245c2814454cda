/*
 * Receives a broadcast and reads its extras into a local bundle, taking no further action.
 */
package com.pelneno.UChatPay.chat.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IncomingSms extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
    }
}
