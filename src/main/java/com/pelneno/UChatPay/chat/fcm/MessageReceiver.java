/*
 * A broadcast receiver that posts a simple notification showing the intent's data string, but only
 * when MessagePushNew is not among the running services. Tapping the notification opens the app's
 * launch activity. It uses its own channel and the fixed id 0, so each new notification replaces
 * the previous one.
 */
package com.pelneno.UChatPay.chat.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

public class MessageReceiver extends BroadcastReceiver {

    /**
     * Creating a channel that already exists does not reset it, so making it on every notification
     * is harmless.
     */
    private static final String CHANNEL_ID = "message_receiver_channel";

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check scans running services by class name, and the data string becomes both the
        // ticker and the body text.
        if(!isMyServiceRunning(context,MessagePushNew.class)){
            sendNotification(context, intent.getDataString());
            BaseActivityChat.showLOG("noti."+intent.getDataString());
        }
    }

    /**
     * Same class-name scan as the helper in MessagePushNew, but it takes its context as a
     * parameter because a receiver is not itself a Context.
     */
    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void sendNotification(Context context, String TAGID) {
        try {
            BaseActivityChat.showLOG("message Receiver"+TAGID);


            // The intent targets the app's launch activity, and request code 0 with FLAG_ONE_SHOT allows the
            // PendingIntent to be sent only once.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if(context != null) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null) {
                    intent.setComponent(launchIntent.getComponent());
                }
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, CHANNEL_ID)
                                .setTicker(TAGID)
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setSmallIcon(R.drawable.upay_icon)
                                .setContentText(TAGID)
                                .setAutoCancel(true)
                                .setContentIntent(resultPendingIntent);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                Notification notification = mBuilder.build();
                // Sound, vibration and auto-cancel are also set on the built notification. On O
                // and later, the channel's settings decide sound and vibration.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(/*notification id*/0, notification);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
