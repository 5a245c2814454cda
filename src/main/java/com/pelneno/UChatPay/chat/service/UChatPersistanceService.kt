/*
 * Brings the chat WebSocket back up when the app is started to check for messages. onStartCommand
 * posts a foreground notification, launches ReceiveMessageAsyncTask and then asks the service to
 * stop. The task's callWebsocket fills the shared database and preference fields of
 * BaseActivityChat. It then uses the app's background state and the socket's status to decide
 * whether to reconnect, and each reconnect calls reassignWebSocketData before
 * WebSocket.connectWebSocket. All of this state lives in static fields of BaseActivityChat and
 * WebSocket, notably webSocketClient and wsLoggingUnderProgress.
 */
package com.pelneno.UChatPay.chat.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew
import com.pelneno.UChatPay.chat.activity.WebSocket
import com.pelneno.UChatPay.chat.database.DBChat
import com.pelneno.UChatPay.chat.database.DBChatroom
import com.pelneno.UChatPay.chat.database.DBContact
import com.pelneno.UChatPay.chat.database.DBOthers
import com.pelneno.UChatPay.chat.others.NotificationUtils
import com.pelneno.UChatPay.upay.utility.PrefManager

class UChatPersistanceService : Service(){
    private val channelID="channelId"
      private var countSec=0

    override fun onCreate() {
        Log.i("UChatserviceLog", "oncreate")
    }

    private var data:String = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("UChatserviceLog", "onStartCommand :: Received start id $startId : $intent")
        // Notification channels exist only from API 26, and creating a channel whose ID already
        // exists does not add a second one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            var channel=  NotificationChannel(
                //Id of channel
                channelID,
                //User-visible name of channel
                "Checking new message",
                //Importance of channel
                NotificationManager.IMPORTANCE_DEFAULT)
            var notificationManager=
                getSystemService(NotificationManager::class.java)as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, Intent(this, MainActivityChatNew::class.java), 0
        )

        val notification = NotificationCompat.Builder(this, channelID)
            .setContentTitle("Foreground Service")
            .setContentText("Checking new message")

            /*Which icon the app should display*/
            .setSmallIcon(R.drawable.icon_uchat_zapp)

            /*Now we are adding the pendingIntent.
            This the intent that is opened when we click
            on the notification.*/
            .setContentIntent(pendingIntent)
            .build()

        // Promotes the service to the foreground with notification ID 1, and startForeground needs
        // a nonzero ID.
        this.startForeground(1, notification)

        (ReceiveMessageAsyncTask(applicationContext)).execute();
        // The task started just above runs on its own background thread, so stopping here does not
        // wait for it. START_NOT_STICKY means the system will not recreate the service after it is
        // killed.
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.i("UChatserviceLog", "onBind")
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.i("UChatserviceLog", "task removed")
    }
    override fun onDestroy() {
        super.onDestroy()
        Log.i("UChatserviceLog", "ondestroy")
    }

    /**
     * Runs callWebsocket off the main thread, and the Boolean result is always false.
     */
    class ReceiveMessageAsyncTask(var applicationContext: Context) : AsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String?): Boolean {
            callWebsocket()
            return false
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }


        fun callWebsocket() {
            Log.i("UChatserviceLog", "callWebsocket")
            PrefManager(applicationContext)
            // These helpers replace any existing ones on every run, so reassignWebSocketData can
            // use dBOthers even when no chat screen has set it.
            BaseActivityChat.dBChatroom = DBChatroom(applicationContext)
            BaseActivityChat.dBChat = DBChat(applicationContext)
            BaseActivityChat.dBContact = DBContact(applicationContext)
            BaseActivityChat.dBOthers = DBOthers(applicationContext)

            try{
                if (BaseActivityChat.prefManagerAllsetting==null)
                    BaseActivityChat.prefManagerAllsetting= PrefManager(applicationContext)

                if (BaseActivityChat.webSocketClient==null)
                    reassignWebSocketData()

                val isBackground = NotificationUtils.isAppRunningBackground(applicationContext)
                if (isBackground) {
                    Log.i("UChatserviceLog", "message received in background")
                    Log.i("UChatserviceLog", "webSocketClient.getCurrentStatus() " + BaseActivityChat.webSocketClient.getCurrentStatus())
                    Log.i("UChatserviceLog", "webSocketClient.isWsConnected() " + BaseActivityChat.webSocketClient.isWsConnected())
                    // In the background a reconnect happens when the socket reports connected, or
                    // when it is down and no login is running. It is skipped only when the socket
                    // is down while a login is in progress.
                    if (BaseActivityChat.webSocketClient.isWsConnected()){ //socket connected, login again to refresh it
                        reassignWebSocketData()
                        // Each reconnect path marks the connection as available and resets the
                        // stored state before connectWebSocket, and the label passed differs by
                        // branch.
                        BaseActivityChat.intenetConnectionOn = true
                        WebSocket.connectWebSocket("Message push Screen 1")
                    }else if (!WebSocket.wsLoggingUnderProgress) { //socket not connected login again
                        reassignWebSocketData()
                        BaseActivityChat.intenetConnectionOn = true
                        WebSocket.connectWebSocket("Message push Screen 1")
                    }
                } else {
                    BaseActivityChat.showLOG( "UChatserviceLog message received in foreground")
                    // In the foreground a connected socket is left alone, so a reconnect starts
                    // only when the socket is not connected and no login is running.
                    if (BaseActivityChat.webSocketClient.isWsConnected()!=true){ //socket not connected login again
                        if (!WebSocket.wsLoggingUnderProgress) {
                            reassignWebSocketData()
                            BaseActivityChat.intenetConnectionOn = true
                            WebSocket.connectWebSocket("Message push Screen 2")
                        }
                    }

                }

            }catch (e:Exception){
                // Any exception from the steps above is only logged, so the task ends without
                // passing the error on.
                e.printStackTrace()
                Log.i("UChatserviceLog", "error : "+e.message)
            }
        }

        //function to reassign the websocket

        private fun reassignWebSocketData() {
            //this function will connect websocket and register activity instance
            try {
                // The old record under connectedSocketString is removed before the not-connected
                // status is written. wsLoggingUnderProgress is cleared so the next login is not
                // held back.
                BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
                BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, BaseActivityChat.webSocket_NotConnected);
                WebSocket.wsLoggingUnderProgress=false
                WebSocket.connectApplicationActiveContext()
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Callback contract with two events: a socket connection, which passes the last message time
     * as a string, and a shown notification.
     */
    interface OnWebSocketConnected {
        fun onSocketConnected(lastMessageTime:String)
        fun onNotificationShown()
    }


}
