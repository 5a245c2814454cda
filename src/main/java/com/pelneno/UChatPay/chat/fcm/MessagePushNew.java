/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the "type" value in its data
 * map. Call signalling ("m11") is parsed and fed into the call screens through static state on
 * BaseActivityChat. E-wallet messages are stored in the chat database and summarised in a system
 * notification. Every other type only makes sure the persistence service is running. Token
 * refreshes are sent to the server over the websocket once login is recorded. The e-wallet path
 * must store its row before notificationDataManipulateEwallet queries unread rows, and that query
 * uses the database handles the store step has just reopened.
 */
package com.pelneno.UChatPay.chat.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.SplashScreenChat;
import com.pelneno.UChatPay.chat.activity.VideoCallActivityChat;
import com.pelneno.UChatPay.chat.activity.VoiceCallActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.service.UChatPersistanceService;
import com.pelneno.UChatPay.chat.webrtcclient.WebRtcClient;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushNew extends FirebaseMessagingService {

    public PrefManager prefManager;

    /**
     * Set from the first service instance that receives a message and never replaced afterwards;
     * notificationDataManipulateEwallet uses it as its only context.
     */
    public static Context mContext;
    /**
     * Caller of the first offer seen while this is empty. While it holds a value, offers from any
     * other caller are answered "busy" and dropped.
     */
    public static String last_caller_id = "";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is read again through getFCMTokenNewImplementation instead of using the
        // argument, and is kept in the shared static fcmID.
        BaseActivityChat.fcmID = BaseActivityChat.getFCMTokenNewImplementation();

        // The two ifs nest without braces. The update is sent only when the token is non-empty and
        // the stored socket state equals the login-done value; otherwise nothing is sent and the
        // token just stays in fcmID.
        if (!BaseActivityChat.fcmID.equals(""))
            if (BaseActivityChat.dBOthers.getRecord(BaseActivityChat.connectedSocketString).equals(BaseActivityChat.webSocket_LoginDone)) {
                try {


                    JSONObject json_ForUpdateFCM = new JSONObject();
                    json_ForUpdateFCM.put("fcmId", BaseActivityChat.fcmID);

                    // The resulting frame is {"code":"4","type":"u2","data":{"fcmId":<token>}}.
                    JSONObject jsonUpdateFCM = new JSONObject();
                    jsonUpdateFCM.put("code", "4");
                    jsonUpdateFCM.put("type", "u2");
                    jsonUpdateFCM.put("data", json_ForUpdateFCM);

                    WebSocket.sendWebsocket(jsonUpdateFCM.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        BaseActivityChat.showLOG("remoteMessage = " + remoteMessage.getData().toString());

        if (mContext == null)
            mContext = this;

        // Call signalling starts the persistence service before the call JSON in "data" is
        // handled. E-wallet messages are stored and notified without starting it.
        if (remoteMessage.getData().get("type").equals("m11")) {
            foregroundStart();
            handlingCallWithOldMethod(remoteMessage.getData().get("data"));
        } else if (remoteMessage.getData().get("type").equals(BaseActivityChat.ewalletTypeDownload)) {
            doJobForEwalletTypeMsg(remoteMessage);
        } else {
            foregroundStart();
        }

    }

    private void handlingCallWithOldMethod(String data) {

        try {

            // All four static database handles are replaced with fresh ones bound to this service
            // before anything below reads or writes them.
            BaseActivityChat.dBChatroom = new DBChatroom(this);
            BaseActivityChat.dBChat = new DBChat(this);
            BaseActivityChat.dBContact = new DBContact(this);
            BaseActivityChat.dBOthers = new DBOthers(this);

            // A websocket connection is opened only when no client exists yet; an existing client
            // is reused as is.
            if (BaseActivityChat.webSocketClient == null) {
                WebSocket.connectApplicationActiveContext();
            }

            JSONObject jsonObject = new JSONObject(data);

            // Example: with the field empty, an offer from A stores A. A later offer from B then
            // takes the busy branch below and returns, while a "cancel" from B falls through to
            // the normal handling.
            if (last_caller_id.equals("")) {
                if (jsonObject.getString("request").equals("offer")) {
                    last_caller_id = jsonObject.getString("caller");
                }
            }

            // An offer from a different caller gets a "busy" reply and is dropped. Non-offer
            // messages from other callers continue. The video flag in the reply is the one from
            // the incoming offer.
            if (!last_caller_id.equals("")) {
                if (!last_caller_id.equals(jsonObject.getString("caller"))) {
                    if (jsonObject.getString("request").equals("offer")) {
                        try {
                            if (jsonObject.getBoolean("video")) {
                                WebRtcClient.sendMessage(jsonObject.getString("caller"), "busy", "", "", true);
                            } else {
                                WebRtcClient.sendMessage(jsonObject.getString("caller"), "busy", "", "", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }

            // A missed call is recorded through videoVoiceCallPrivate, using the video or voice
            // missed-call type and the message's own time. It returns early, so it never enters
            // the command queue.
            if (jsonObject.getString("request").equals("missed")) {

                if (jsonObject.getBoolean("video")) {
                    WebSocket.videoVoiceCallPrivate(jsonObject.getString("caller"), true, BaseActivityChat.missedCallVideoTypeDownload, jsonObject.getString("time"));

                } else {
                    WebSocket.videoVoiceCallPrivate(jsonObject.getString("caller"), false, BaseActivityChat.missedCallVoiceTypeDownload, jsonObject.getString("time"));
                }

                return;

            }

            // An offer or a cancel empties the queue and clears openApplicationCalling. After an
            // offer the queue starts fresh with that offer; after a cancel it holds only the
            // cancel.
            if (jsonObject.getString("request").equals("offer")) {
                BaseActivityChat.commandRequestVideo.clear();
                BaseActivityChat.openApplicationCalling = false;
            }

            if (jsonObject.getString("request").equals("cancel")) {
                BaseActivityChat.commandRequestVideo.clear();
                BaseActivityChat.openApplicationCalling = false;
            }

            // Every message that reaches this point is queued for the call screens. The caller and
            // video flag of the latest message overwrite the shared values those screens read.
            BaseActivityChat.commandRequestVideo.add(jsonObject.toString());
            BaseActivityChat.videoFlagNotification = jsonObject.getBoolean("video");
            BaseActivityChat.callerNotification = jsonObject.getString("caller");

            // The app is opened only for an offer, and only while openApplicationCalling is false,
            // so one offer opens it at most once. With no active activity, SplashScreenChat is
            // started from the application context. Otherwise it is started from the active
            // activity, unless a video or voice call screen is already in front, in which case
            // nothing is launched.
            if (!BaseActivityChat.openApplicationCalling) {

                if (BaseActivityChat.getActiveContext() == null) {
                    if (jsonObject.getString("request").equals("offer")) {
                        BaseActivityChat.openApplicationCalling = true;
                        BaseActivityChat.requestVideo = jsonObject.getString("request");
                        BaseActivityChat.CheckCallFlag = true;
                        Intent i = new Intent(getApplicationContext(), SplashScreenChat.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is required here because the start may come from a non-activity
                        // context. The "calling" extra is set to "done".
                        i.putExtra("calling", "done");
                        getApplicationContext().startActivity(i);

                    }
                } else {
                    if (!BaseActivityChat.getActiveContext().getClass().equals(VideoCallActivityChat.class)) {
                        if (!BaseActivityChat.getActiveContext().getClass().equals(VoiceCallActivityChat.class)) {
                            if (!BaseActivityChat.openApplicationCalling) {
                                if (jsonObject.getString("request").equals("offer")) {
                                    BaseActivityChat.openApplicationCalling = true;
                                    BaseActivityChat.requestVideo = jsonObject.getString("request");
                                    BaseActivityChat.CheckCallFlag = true;
                                    Intent i = new Intent(BaseActivityChat.getActiveContext(), SplashScreenChat.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("calling", "done");
                                    BaseActivityChat.getActiveContext().startActivity(i);


                                }
                            }
                        }
                    }
                }
            }

            // The video branch reacts only when VideoCallActivityChat is in front, and the voice
            // branch only when VoiceCallActivityChat is. A "cancel" or "busy" stops that call,
            // clears the flag and the queue, and shows a toast. Any other request runs
            // MessageHandlerCheck, but only while the screen is active and startVideoCalling is
            // set; the voice branch checks that same flag.
            if (BaseActivityChat.videoFlagNotification) {
                if (BaseActivityChat.getActiveContext() != null) {
                    if (BaseActivityChat.getActiveContext().getClass().equals(VideoCallActivityChat.class)) {
                        if (jsonObject.getString("request").equals("cancel") || jsonObject.getString("request").equals("busy")) {
                            VideoCallActivityChat.videoCallStop(BaseActivityChat.callerNotification);
                            BaseActivityChat.openApplicationCalling = false;
                            BaseActivityChat.commandRequestVideo.clear();
                            // FCM delivers onMessageReceived on a background thread, so the toast
                            // is posted to the activity's UI thread.
                            BaseActivityChat.getActiveContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Line busy.", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            if (VideoCallActivityChat.active) {
                                if (BaseActivityChat.startVideoCalling) {
                                    WebRtcClient.MessageHandlerCheck();
                                }
                            }
                        }

                    }
                }

            } else {
                if (BaseActivityChat.getActiveContext() != null) {
                    if (BaseActivityChat.getActiveContext().getClass().equals(VoiceCallActivityChat.class)) {
                        if (jsonObject.getString("request").equals("cancel") || jsonObject.getString("request").equals("busy")) {
                            VoiceCallActivityChat.voiceCallStop(BaseActivityChat.callerNotification);
                            BaseActivityChat.openApplicationCalling = false;
                            BaseActivityChat.commandRequestVideo.clear();
                            BaseActivityChat.getActiveContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Line busy.", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            if (VoiceCallActivityChat.active) {
                                if (BaseActivityChat.startVideoCalling) {
                                    WebRtcClient.MessageHandlerCheck();
                                }
                            }
                        }

                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onTaskRemoved(Intent intent) {
        try {
            // Sends an implicit broadcast with the action "RestartSensor". Any failure is
            // swallowed so that super.onTaskRemoved still runs.
            Intent broadcastIntent = new Intent("RestartSensor");
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
        }
        super.onTaskRemoved(intent);
    }

    /**
     * Resets the stored socket state to not-connected by deleting the key and inserting it again.
     * It also clears wsLoggingUnderProgress, so foregroundStart and later logins are no longer
     * held back. Errors are only logged.
     */
    public static void reasignSocketData() {
        try {
            BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
            BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, BaseActivityChat.webSocket_NotConnected);
            WebSocket.wsLoggingUnderProgress = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Matches by fully qualified class name against every service ActivityManager reports.
     * Integer.MAX_VALUE puts no cap on the list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("UChatserviceLog", "is my service runnning? true");
                return true;
            }
        }
        Log.i("UChatserviceLog", "is my service runnning? false");
        return false;
    }

    /**
     * The foreground service is started only when it is not already running and no websocket login
     * is in progress. This avoids a second start while a login is still under way.
     */
    private void foregroundStart() {
        if (!isMyServiceRunning(UChatPersistanceService.class)) {
            if (!WebSocket.wsLoggingUnderProgress) {
                ContextCompat.startForegroundService(this, new Intent(this, UChatPersistanceService.class));
            }
        }
    }

    /**
     * Copies fields from the payload, merges several of them into the JSON held in "notification",
     * and wraps that JSON with a new UUID through createBodyMessage. It then stores the result and
     * refreshes the e-wallet notification. A JSONException anywhere skips both the storing and the
     * notification.
     */
    private void doJobForEwalletTypeMsg(RemoteMessage remoteMessage) {

        try {

            String uuid = BaseActivityChat.generateUUID();

            String payload = "";
            String data = "";
            String to = "";
            String isRM = "";
            String title = "";
            String btnTyp = "";
            String webLink = "";
            String notificationString = "";
            String inboxType = "";
            String subTitle = "";
            String txn_id = "";


            webLink = remoteMessage.getData().get("wb_lnk");
            data = remoteMessage.getData().get("data");
            payload = remoteMessage.getData().get("type");
            isRM = remoteMessage.getData().get("is_rm");
            title = remoteMessage.getData().get("title");
            btnTyp = remoteMessage.getData().get("btn_typ");
            notificationString = remoteMessage.getData().get("notification");
            to = remoteMessage.getData().get("datetime");
            inboxType = remoteMessage.getData().get("inboxType");
            txn_id = "";

            // Map.get returns null for a missing key rather than throwing. txn_id, is_redirect and
            // qr_ref are copied into static fields on BaseActivity, where they may be null.
            try {
                txn_id = remoteMessage.getData().get("txn_id");
                BaseActivity.txn_id = txn_id;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                subTitle = remoteMessage.getData().get("sub_title");
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                BaseActivity.is_redirect = remoteMessage.getData().get("is_redirect");
                BaseActivity.qr_ref = remoteMessage.getData().get("qr_ref");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The "notification" value must be a JSON object. Android's JSONObject.put with a null
            // value removes the key, so payload fields that are missing are left out instead of
            // being stored as null.
            JSONObject jsonObject = new JSONObject(notificationString);
            jsonObject.put("inboxType", inboxType);
            jsonObject.put("is_rm", isRM);
            jsonObject.put("wb_lnk", webLink);
            jsonObject.put("btn_typ", btnTyp);
            jsonObject.put("txn_id", txn_id);
            jsonObject.put("sub_title", subTitle);


            /*created body message*/
            String bodyMessage = BaseActivityChat.createBodyMessage(data, "0", "0", "", "", jsonObject.toString(), uuid, "");

            BaseActivityChat.dBChatroom = new DBChatroom(this);
            BaseActivityChat.dBChat = new DBChat(this);
            BaseActivityChat.dBContact = new DBContact(this);
            BaseActivityChat.dBOthers = new DBOthers(this);

            // Deleting first means the chat table holds one transaction-history message. The
            // constant TrasactionHistory fills the id, sender and type columns.
            BaseActivityChat.dBChat.deleteRecord(BaseActivityChat.TrasactionHistory);
            BaseActivityChat.dBChat.insertRecord(BaseActivityChat.TrasactionHistory, BaseActivityChat.TrasactionHistory, bodyMessage, "0", BaseActivityChat.TrasactionHistory, BaseActivityChat.timeUTC_store_considering_time_diff(), "", "", "", BaseActivityChat.TrasactionHistory);
            // The chatroom row reuses the same body and takes the new UUID as its message id.
            // Unlike the chat table, it is not deleted first.
            BaseActivityChat.dBChatroom.insertRecord(BaseActivityChat.TrasactionHistory, BaseActivityChat.TrasactionHistory, BaseActivityChat.TrasactionHistory, uuid, bodyMessage, BaseActivityChat.TrasactionHistory, BaseActivityChat.timeUTC_store_considering_time_diff(), "", "1");

            notificationDataManipulateEwallet();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every unread e-wallet chatroom row and the unread count. It turns the rows into
     * ChatroomObjects and posts one grouped summary notification with id 1, listing each
     * transaction body. It uses the static mContext, so nothing is posted while that is null.
     */
    public void notificationDataManipulateEwallet() {


        Context context = mContext;

        BaseActivityChat.showLOG("check message ewallet ::" + context);
        if (BaseActivityChat.prefManagerAllsetting == null) {
            BaseActivityChat.prefManagerAllsetting = new PrefManager(context);
        }

        ArrayList<ChatroomObject> chatroomObjects = new ArrayList<ChatroomObject>();
        // Side effect: the shared phoneNumberID is refreshed from the stored "PhoneNumber" record.
        BaseActivityChat.phoneNumberID = BaseActivityChat.dBOthers.getRecord("PhoneNumber");
        String searchString = "";
        Cursor cursor = BaseActivityChat.dBChatroom.getAllUnreadEwalletMsgs();
        int countMessage = BaseActivityChat.dBChatroom.getAllUnreadEwalletMsgsCount();


        searchString = BaseActivityChat.TrasactionHistory;

        BaseActivityChat.showLOG("check message 2 ::" + cursor.getCount());
        // The cursor is closed in finally, or at once when empty. If a row fails, the rows read
        // before it are still used.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            try {

                do {

                    String chat_id = cursor.getString(cursor.getColumnIndex("chat_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String messagefrom = cursor.getString(cursor.getColumnIndex("messagefrom"));
                    String message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String image = cursor.getString(cursor.getColumnIndex("image"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));

                    // Example: chat_id "X", messagefrom "Y" and name "Z" give "Y @ Z". When
                    // messagefrom equals chat_id, ignoring case, it stays unchanged.
                    if (!chat_id.equalsIgnoreCase(messagefrom))
                        messagefrom += " @ " + name;

                    ChatroomObject object = new ChatroomObject(chat_id, name, messagefrom, message_id, message, type, time, image, status);
                    chatroomObjects.add(object);


                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }

        if (chatroomObjects.size() > 0) {

            // No notification is posted when the first unread row's chat id equals pchatIDTemp.
            if (!BaseActivityChat.pchatIDTemp.equals(chatroomObjects.get(0).chatID)) {
                Intent resultIntent = new Intent(context, HomeScreenActivityViewNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.putExtra("toFragment", "InboxFragment");


                ChatroomObject objTemp = chatroomObjects.get(chatroomObjects.size() - 1);

                Math.random();

                if (context != null) {

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and
                    // refreshes its extras each time. FLAG_IMMUTABLE is added on API 23 and later.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = null;

                    if (!soundUri.equals("")) {
                        // On O and later a new channel is made for each notification. Example: a
                        // stored "ew5" becomes "ew6", "ew5" is deleted, and "ew6" is created and
                        // saved; a stored id whose tail is not a number restarts at "ew1". A
                        // channel's sound cannot change once it is created, so the new channel
                        // picks up the current sound setting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String oldNotificationID = new PrefManager(context).getNotificationChannelIdEwallet();
                            int channelNumberInt = 0;
                            try {
                                channelNumberInt = Integer.parseInt(String.valueOf(oldNotificationID.substring(2)));
                            } catch (NumberFormatException e) {
                                channelNumberInt = 0;
                                e.printStackTrace();
                            }
                            channelNumberInt = channelNumberInt + 1;
                            String channelId = "ew" + channelNumberInt;
                            NotificationChannel notificationChannel = null;

                            if (notificationManager.getNotificationChannel(oldNotificationID) != null)
                                notificationManager.deleteNotificationChannel(oldNotificationID);
                            mBuilder = new NotificationCompat.Builder(context, channelId)
                                    .setCategory(Notification.CATEGORY_PROMO)
                                    .setSmallIcon(R.drawable.icon_uchat_zapp)
                                    .setContentTitle(context.getResources().getString(R.string.app_name))
                                    .setContentText(countMessage + " new message(s)")// message for notification
                                    .setAutoCancel(true) // clear notification after click
                                    .setGroup(context.getPackageName())
                                    .setGroupSummary(true)
                                    .setContentIntent(resultPendingIntent);
                            notificationChannel = new NotificationChannel(channelId, "Ewallet Channel", NotificationManager.IMPORTANCE_HIGH);

                            // A sound URI whose string is "None" makes the channel silent;
                            // otherwise the default notification sound is attached.
                            if (soundUri.toString().equals("None"))
                                notificationChannel.setSound(null, null);
                            else
                                notificationChannel.setSound(soundUri
                                        , null);
                            notificationChannel.setShowBadge(true);
                            notificationManager.createNotificationChannel(notificationChannel);
                            new PrefManager(context).setNotificationChannelIdEwallet(channelId);
                        } else {
                            // Below O the channel id argument is ignored by NotificationCompat.
                            // This builder does not set auto-cancel, and it only silences sound
                            // for "None".
                            mBuilder = new NotificationCompat.Builder(context, "channelId");
                            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                                    .setCategory(Notification.CATEGORY_PROMO)
                                    .setContentText(countMessage + " new message(s)").setSmallIcon(R.drawable.icon_uchat_zapp)
                                    .setGroup(context.getPackageName())
                                    .setContentIntent(resultPendingIntent)
                                    .setGroupSummary(true);

                            if (soundUri.toString().equalsIgnoreCase("None")) {
                                mBuilder.setSound(null);
                            }
                        }

                        // Only rows whose chatID is TrasactionHistory add a line, taken from
                        // "body" in the JSON string under "others". A row whose JSON does not
                        // parse, or lacks "type", "others", "title" or "body", throws inside its
                        // own try and is skipped, while the other rows still add their lines.
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                        for (int i = 0; i < chatroomObjects.size(); i++) {

                            try {
                                JSONObject jsonObject = new JSONObject(chatroomObjects.get(i).chatMessage);
                                BaseActivityChat.showLOG("check message type ::" + jsonObject.getString("type"));

                                if (chatroomObjects.get(i).chatID.equalsIgnoreCase(BaseActivityChat.TrasactionHistory)) {

                                    JSONObject jsonObjectOther = new JSONObject(jsonObject.getString("others"));

                                    jsonObjectOther.getString("title");


                                    inboxStyle.addLine(jsonObjectOther.getString("body"));


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        mBuilder.setStyle(inboxStyle);
                        Notification notification = mBuilder.build();


                        // When the launcher has no badge counter, the count is attached to the
                        // notification itself; otherwise the count is applied to the badge
                        // directly.
                        if (!ShortcutBadger.isBadgeCounterSupported(context))
                            ShortcutBadger.applyNotification(context, notification, countMessage);
                        else
                            ShortcutBadger.applyCount(context, countMessage);
                        // The fixed id 1 makes each new summary replace the one before it.
                        notificationManager.notify(1, notification);
                    }
                }
            }
        }
    }


}
