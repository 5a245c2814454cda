/*
 * Posts chat message notifications and reports whether the app is in the foreground.
 * showNotificationMessage wraps the caller's Intent in a PendingIntent and picks a path by API
 * level. On Oreo and above, showChannelNotification creates the channel and posts under ID 1.
 * Below Oreo, showSmallNotification posts an inbox-style notification under ID 0, with the time
 * taken from getTimeMilliSec. The companion isAppRunningBackground checks foreground state without
 * an instance.
 */
package com.pelneno.UChatPay.chat.others

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat

import java.text.ParseException
import java.text.SimpleDateFormat

class NotificationUtils(private var context: Context) {

    /**
     * The builder and the channel created on Oreo and above share this ID. A notification posted
     * to a channel that does not exist is not shown there.
     */
    private val channelID= "message_channel_1"
    // Showing the status bar notification
    fun showNotificationMessage(title: String, message: String, timestamp: String, intent: Intent) {
        BaseActivityChat.showLOG("remoteMessage = showNotificationMessage")
        // An empty message posts nothing.
        if (TextUtils.isEmpty(message))
            return

        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity gets the
        // intent through onNewIntent and any activities above it are cleared, instead of a new
        // copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // replaces it, so the tap delivers only the latest intent's extras.
        val resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        )
        val mBuilder = NotificationCompat.Builder(context, channelID)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BaseActivityChat.showLOG("remoteMessage = > Build.VERSION_CODES.O")
            showChannelNotification(mBuilder, title, message, timestamp, resultPendingIntent)

        } else {
            BaseActivityChat.showLOG("remoteMessage = < Build.VERSION_CODES.O")
            showSmallNotification(mBuilder, title, message, timestamp, resultPendingIntent)
        }

    }


    @RequiresApi(android.os.Build.VERSION_CODES.O)
    fun showChannelNotification(builder: NotificationCompat.Builder, title: String, message: String, timestamp: String, intent: PendingIntent) {
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.addLine(message)
        val notification: Notification

        notification = builder
                .setSmallIcon(R.drawable.icon_uchat_zapp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(intent)
                .setContentText(message)
                .build()

        // Re-creating an existing channel ID updates only its name and description. Importance,
        // lights and vibration keep the values from the first creation, while the description
        // follows the latest message.
        val notificationChannel = NotificationChannel(channelID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.description = message
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)

        // The fixed ID 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notification)
    }

    fun showSmallNotification(builder: NotificationCompat.Builder, title: String, message: String, timestamp: String, intent: PendingIntent) {

        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.addLine(message)
        val notification: Notification
        notification = builder
                .setSmallIcon(R.drawable.icon_uchat_zapp).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setStyle(inboxStyle)
                .setWhen(getTimeMilliSec(timestamp))
                .setSmallIcon(R.drawable.icon_uchat_zapp)
                .setContentText(message)
                .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed ID 0 means each call replaces the previous notification on this path.
        notificationManager.notify(0, notification)

    }

    /**
     * Parses the pattern in the device's default time zone and returns epoch milliseconds. It
     * returns 0 when parse throws ParseException.
     */
    fun getTimeMilliSec(timeStamp: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            val date = format.parse(timeStamp)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }

    companion object {

        // Method checks if the app is in background or not
        fun isAppRunningBackground(context: Context): Boolean {
            // Starts as background and becomes false only when this package is found in the
            // foreground.
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // On Lollipop and later, getRunningTasks no longer reports other apps' tasks, so
            // running processes are checked instead.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                val runningProcesses = am.getRunningAppProcesses()
                for (processInfo in runningProcesses) {
                    // Only processes at IMPORTANCE_FOREGROUND whose package list contains this
                    // app's package clear the flag.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context.getPackageName()) {
                                isInBackground = false
                            }
                        }
                    }
                }
            } else {
                // On older releases, the top activity of the most recent task decides.
                val taskInfo = am.getRunningTasks(1)
                val componentInfo = taskInfo[0].topActivity
                if (componentInfo?.packageName == context.packageName) {
                    isInBackground = false
                }
            }

            return isInBackground
        }
    }


}
