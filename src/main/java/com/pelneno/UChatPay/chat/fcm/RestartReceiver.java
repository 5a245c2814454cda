/*
 * Starts MessageService on any received broadcast unless ActivityManager already reports a running
 * service with that class name; any exception from the check or the start is silently ignored.
 */
package com.pelneno.UChatPay.chat.fcm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver {
    public RestartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!isMyServiceRunning(context,MessageService.class)){
                context.startService(new Intent(context, MessageService.class));
            }
        }catch (Exception ex){}
    }
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, so the scan is
        // not cut short by a small limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
