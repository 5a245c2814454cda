/*
 * A started service that never binds, returns START_STICKY so the system recreates it after being
 * killed, and sends a "RestartSensor" broadcast when its task is removed or it is destroyed.
 * Broadcast failures are swallowed so that the superclass callbacks still run.
 */
package com.pelneno.UChatPay.chat.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        try {
            Intent broadcastIntent = new Intent("RestartSensor");
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
        }
        super.onTaskRemoved(intent);
    }

    @Override
    public void onDestroy() {

        try {
            Intent broadcastIntent = new Intent("RestartSensor");
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
