/*
 * Drives the chat's socket session from static state: connectWebSocket builds the WsManager once
 * with a StatusListener, whose onOpen marks the state connected, flushes queued login frames and
 * sends the login, and whose onMessage posts each frame to the main looper for message().
 * message() dispatches on the frame's type to private handlers that write DBChat, DBChatroom and
 * DBContact, then refresh open screens through ui(). Outgoing frames go through sendWebsocket,
 * which parks them in the static outbox until loginAnswer sets the logged-in state and flushes it.
 * Messages that fail to decrypt are stored raw and replayed through message() once a key arrives.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.more.FriendDetailActivity;
import com.pelneno.UChatPay.chat.activity.more.FriendsNearByActivity;
import com.pelneno.UChatPay.chat.activity.more.ShakeItActivity;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.chat.helper.GroupContactF0BInsertIntoDBIntentService;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.webrtcclient.WebRtcClient;
import com.pelneno.UChatPay.chat.websocket.wsmanager.WsManager;
import com.pelneno.UChatPay.chat.websocket.wsmanager.listener.WsStatusListener;
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * The chat's connection to its websocket server (AppConfig.websocketAddress) through
 * BaseActivityChat.webSocketClient, a WsManager. It logs in with the stored user (DBOthers UserID,
 * Password, DeviceID), keeps DBOthers "connectedSocket" at "0" not connected, "1" connected or "2"
 * logged in, sends the screens' frames and handles every frame that comes back.
 *
 * Every frame is JSON text {"code": group, "type": op, "data": {...}}. A reply carries the type
 * of its request; "result" is "success" or "failed" (with "message") where a request can fail.
 * Sent here (besides the frames the screens build themselves):
 *   0/l1  {id, pw, DeviceID}                     login           reply {result, message}
 *   0/t1  {}                                      server time     reply {time: "yyyy-MM-dd HH:mm:ss" UTC}
 *   1/m1  {to, msgID, body, type, private, time} a message: body is the createBodyMessage JSON text
 *         (its "body" already encrypted for text), private is "private" (to a user) or "group"
 *         (to a group id)                         the server answers m0 {msgID} once it has it
 *   1/m2  {isPrivate, target, msgID, status}     "1" delivered, "2" read, "3" deleted for everyone
 *   2/f0a {contacts: [phone numbers]}             contact sync    reply f0a, then f0c {contacts: [user]}
 *   2/<friend action> {target, value}             friendRequest, friendResponse, friendReject,
 *         friendBlockFutureRequest, friendBlock, friendUnBlock, friendEncryption, friendEntry, friendAll,
 *         friendFindFromUchatID (target: ids joined by ","), friendSetAlias (value: the alias)
 *   2/inviteUser {mobile}
 *   3/g1  {groupId}   3/g3 {}                    group details   reply g1 {group} / g3 {groups: [group]}
 *   3/g2  {groupId, kind, action, value, members} group change    every member gets g2 {groupId, kind,
 *         action, by, whom: [ids], value} and g1 {group}
 *   4/u4  {nearby: "on"|"off"}
 *   4/res {}                                      resource catalogue  reply res {resources: [resourceTable row:
 *         name, pack_id, pack_name, version, tags, is_thumbnail, res_type, is_gif, category, is_standard, is_active,
 *         creation_time]}
 * Received from the server:
 *   m1 {from, to, msgID, body, type, private, time, link}: a message (link: the chat file API id of
 *   a media file, fetched from restApiAddress/download/file/{link}/{chat id}); m2 {from, msgID, status};
 *   m6 {Sender, isPrivate, ConvoID, status} typing; m7 {target, status, last_online} presence;
 *   m11 {request, caller, video, time, payload} call signalling; m12 {from, uchat_name, msg, method};
 *   f0b {user}; f1 {user} or {result: failed}; f5 {contacts: [user]}; f6 and f6b {id, people: JSON
 *   text of [{discovery_id, uchat_name, distance, sort_metre, pic_profile}]}; friend actions {user}
 *   (friendEncryption {target, key}); g0 and g1 {group}; u2 {username, displayName, status}.
 *   A user is {username, DisplayName, PhoneNum, Status, uchat_name, ProfileImg, alias, key, blocked,
 *   friend "1"|"0"}; a group is {groupId, name, members: {id: "creator"|"admin"|"member"}, key, image,
 *   by, time}.
 */
public class WebSocket {

    /**
     * True from the moment a connection or login starts until the login answer (or the failure).
     */
    public static boolean wsLoggingUnderProgress = false;

    /**
     * The reason given to the latest connectWebSocket call; onOpen passes it to login, so the
     * login log line names what started the connection.
     */
    private static String connectReason = "";
    /**
     * Frames that could not go out yet, kept in the order they were queued; every access
     * synchronizes on the list itself, and only flushOutbox takes frames out of it.
     */
    private static final List<String> outbox = new ArrayList<>();
    /**
     * Chat ids whose key has already been requested after a message failed to decrypt; add returns
     * false for an id already present, which is how messageReceived asks only once per chat, and a
     * later successful decrypt removes the id so a new failure asks again.
     */
    private static final Set<String> keyAsked = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Bound to the main looper; incoming frames and view updates from other threads are posted
     * here so they run one after another on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void connectWebSocket(String reason) {
        // Kept for onOpen, which sends the login only after the socket has opened.
        connectReason = reason;
        // Set before the attempt so callers can see a login is under way; login, loginAnswer,
        // onClosed and onFailure clear it again.
        wsLoggingUnderProgress = true;
        // The WsManager and its listener are created once and reused by every later call.
        if (BaseActivityChat.webSocketClient == null) {
            BaseActivityChat.wsManager = new StatusListener();
            BaseActivityChat.webSocketClient = new WsManager(AppConfig.Companion.getWebsocketAddress(), BaseActivityChat.wsManager);
        }
        // An already open socket only needs a new login; a closed one is reopened, and
        // StatusListener.onOpen then sends the login.
        if (BaseActivityChat.webSocketClient.isWsConnected()) {
            login(reason);
        } else {
            BaseActivityChat.webSocketClient.startConnect();
        }
    }

    /**
     * For the push service and the call path, which may run with no screen open: opens the
     * databases on the push context when no activity holds them, then connects.
     */
    public static void connectApplicationActiveContext() {
        // Prefers the screen in front and falls back to the push service's context; it is null
        // when neither exists, and then the databases are left as they are.
        Context context = context();
        // All four databases are recreated together when either dBOthers or dBChat is missing, so
        // they share one context.
        if (context != null && (BaseActivityChat.dBOthers == null || BaseActivityChat.dBChat == null)) {
            BaseActivityChat.dBOthers = new DBOthers(context);
            BaseActivityChat.dBContact = new DBContact(context);
            BaseActivityChat.dBChat = new DBChat(context);
            BaseActivityChat.dBChatroom = new DBChatroom(context);
        }
        // prefs() would also create this lazily, but creating it here ties it to the same context
        // as the databases.
        if (BaseActivityChat.prefManagerAllsetting == null && context != null) {
            BaseActivityChat.prefManagerAllsetting = new PrefManager(context);
        }
        connectWebSocket("application");
    }

    public static void login(String reason) {
        try {
            // An exception here, for example a missing database, reaches the catch below, which
            // also clears the in-progress flag.
            String id = BaseActivityChat.dBOthers.getRecord("UserID");
            // No stored UserID means nobody has signed in on this device, so no login is sent and
            // the in-progress flag is cleared.
            if (id.length() == 0) {
                wsLoggingUnderProgress = false;
                return;
            }
            wsLoggingUnderProgress = true;
            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("pw", BaseActivityChat.dBOthers.getRecord("Password"));
            data.put("DeviceID", BaseActivityChat.dBOthers.getRecord("DeviceID"));
            BaseActivityChat.showLOG("websocket login: " + reason);
            // Uses send rather than sendWebsocket because the state is not logged in yet; if the
            // socket refuses it, the frame waits in the outbox and, being code "0", goes out with
            // the next onOpen flush.
            send(frame("0", "l1", data));
        } catch (Exception e) {
            wsLoggingUnderProgress = false;
            e.printStackTrace();
        }
    }

    public static void getServerTime() {
        // The t1 answer is handled by serverTime, which stores the clock difference used for
        // message times.
        sendWebsocket(frame("0", "t1", new JSONObject()));
    }

    /**
     * Sends the frame now when the socket is logged in (login frames, code "0", once it is open);
     * otherwise keeps it until the login is done.
     */
    public static void sendWebsocket(String json) {
        // A plain text check on the serialized frame: frame() writes code as a JSON string, so a
        // login-group frame contains "code":"0". Such frames may go out as soon as the socket is
        // open; all others wait for the login.
        boolean session = json.contains("\"code\":\"0\"");
        WsManager client = BaseActivityChat.webSocketClient;
        if (client != null && client.isWsConnected() && (session || loggedIn())) {
            // A refused send falls through to the outbox instead of being lost.
            if (client.sendMessage(json)) {
                return;
            }
        }
        synchronized (outbox) {
            outbox.add(json);
        }
    }

    public static void sendMessage(String body, String to, String messageId, String chatType, String privacy) {
        try {
            JSONObject data = new JSONObject();
            data.put("to", to);
            data.put("msgID", messageId);
            data.put("body", body);
            data.put("type", chatType);
            data.put("private", privacy);
            // The device's UTC time corrected by the difference serverTime stored, so message
            // times follow the server clock.
            data.put("time", BaseActivityChat.timeUTC_store_considering_time_diff());
            sendWebsocket(frame("1", "m1", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * chatId is the user id for a private chat and the group id for a group chat, matching how
     * messageReceived calls it; status "1" is delivered, "2" read and "3" deleted for everyone.
     */
    public static void MessageStatuschanged(boolean isPrivate, String chatId, String messageId, String status) {
        try {
            JSONObject data = new JSONObject();
            data.put("isPrivate", isPrivate);
            data.put("target", chatId);
            data.put("msgID", messageId);
            data.put("status", status);
            sendWebsocket(frame("1", "m2", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One friend action (BaseActivityChat.friendRequest ... friendSetAlias) about target; value is
     * the alias for friendSetAlias and otherwise whatever the screen passes (the user id, "nearby"
     * or "").
     */
    public static void sendFriendModuleMessage(String value, String target, String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("target", target);
            data.put("value", value);
            sendWebsocket(frame("2", action, data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the phone's contacts (BaseActivityChat.contactAdd) and sends their numbers for matching
     * (f0a); the answers set the f0a and f0c flags and fill DBContact.
     */
    public static void contactList() {
        try {
            // contactAdd fills jsonObjectContactLocal; when it is still null nothing is sent and
            // both sync flags keep their previous values.
            BaseActivityChat.contactAdd();
            if (BaseActivityChat.jsonObjectContactLocal == null) {
                return;
            }
            // Both flags drop to "0" before the request so readers can tell the sync is
            // unfinished; the f0a reply sets the first back to "1" and contactsMatched sets the
            // second.
            prefs().setSocketF0aSuccess("0");
            prefs().setSocketF0cSuccess("0");
            JSONObject data = new JSONObject();
            data.put("contacts", BaseActivityChat.jsonObjectContactLocal);
            sendWebsocket(frame("2", "f0a", data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void inviteUser(String mobile) {
        try {
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            sendWebsocket(frame("2", "inviteUser", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setNearByPrivacy(String value) {
        try {
            // Stored locally before the frame is built, so the setting holds even while the frame
            // waits in the outbox.
            prefs().setNearbyLocationPrivacy(value);
            JSONObject data = new JSONObject();
            data.put("nearby", value);
            sendWebsocket(frame("4", "u4", data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getGroupDetails(String groupId) {
        try {
            JSONObject data = new JSONObject();
            data.put("groupId", groupId);
            sendWebsocket(frame("3", "g1", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getAllGroupDetails() {
        sendWebsocket(frame("3", "g3", new JSONObject()));
    }

    /**
     * kind is BaseActivityChat.groupNameChange or groupMember; action groupMemberAdd (members),
     * groupMemberRemove, groupMemberPromote, groupMemberLeave (value: the member) or "" for a name
     * (value: the new name).
     */
    public static void changeUsersGroupSettingDetails(String groupId, String value, String kind, String action, List<String> members) {
        try {
            JSONObject data = new JSONObject();
            data.put("groupId", groupId);
            data.put("kind", kind);
            data.put("action", action);
            // A null value is sent as "" so the key is present in every g2 frame.
            data.put("value", value == null ? "" : value);
            JSONArray list = new JSONArray();
            // Null members give an empty array, which is what name changes and single-member
            // actions send.
            if (members != null) {
                for (String member : members) {
                    list.put(member);
                }
            }
            data.put("members", list);
            sendWebsocket(frame("3", "g2", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a received private media message once its file is downloaded (the video path of
     * ChatroomActivityChat.downloadVideoFile); time is the message's time.
     */
    public static void uploadPrivate(String from, String body, String messageId, String time) {
        // In a private chat the chat id and the sender are both the sender's id; the type is read
        // from the body's JSON and becomes a text message when the body has none.
        storeMessage(from, from, messageId, body, bodyType(body), time, false);
        updateChatAndChatRoom();
    }

    public static void uploadGroup(String groupId, String body, String messageId, String from, String time) {
        // The group id is the chat id, and from keeps the sender for the row.
        storeMessage(groupId, from, messageId, body, bodyType(body), time, true);
        updateChatAndChatRoom();
    }

    /**
     * Records a missed voice or video call from caller as a notice in its chat.
     */
    public static void videoVoiceCallPrivate(String caller, boolean isVideo, String type, String time) {
        try {
            // A call notice without a time is stamped with the corrected current time.
            if (time == null || time.length() == 0) {
                time = BaseActivityChat.timeUTC_store_considering_time_diff();
            }
            String text = isVideo ? "Missed video call at " : "Missed voice call at ";
            // The notice has no server id, so it gets a fresh UUID as its message id.
            storeMessage(caller, caller, BaseActivityChat.generateUUID(), text, type, time, false);
            updateChatAndChatRoom();
            // Unlike the media uploads, a missed call also raises the unread-messages
            // notification.
            notificationDataManipulate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the chat list and, when it is open, the chat room from the databases.
     */
    public static void updateChatAndChatRoom() {
        // Runs at once on the main thread or is posted there, since both refreshes touch views.
        ui(() -> {
            try {
                ChatFragment.refreshChat();
                Activity active = BaseActivityChat.getActiveContext();
                // Exact class comparison, so only the chat room screen itself counts, not a
                // subclass of it.
                if (active != null && active.getClass().equals(ChatroomActivityChat.class)) {
                    ChatroomActivityChat.refreshChatRoom();
                    if (BaseActivityChat.chatroomAdapter != null) {
                        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * One notification for the unread chat messages ("N new message(s)"); opening it shows the
     * chat list, which opens the newest one's chat. Nothing is shown while that chat is open or muted.
     */
    public static void notificationDataManipulate() {
        Context context = context();
        // No screen and no push context means nowhere to build a notification, so nothing is
        // shown.
        if (context == null) {
            return;
        }
        try {
            BaseActivityChat.phoneNumberID = BaseActivityChat.dBOthers.getRecord("PhoneNumber");
            // No unread messages means no notification at all, and any earlier one is left as it
            // is.
            int count = BaseActivityChat.dBChatroom.getAllUnreadMsgsCount();
            if (count == 0) {
                return;
            }
            String chatId = "";
            // chatId comes from the first unread row; it stays "" when the cursor is empty, and
            // the checks below then match no chat.
            Cursor cursor = BaseActivityChat.dBChatroom.getAllUnreadMsgs();
            try {
                if (cursor.moveToFirst()) {
                    chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
                }
            } finally {
                cursor.close();
            }
            Activity active = BaseActivityChat.getActiveContext();
            // pchatID is the chat the chat room shows, so an unread message in the chat being read
            // raises no notification.
            if (active != null && active.getClass().equals(ChatroomActivityChat.class) && chatId.equals(BaseActivityChat.pchatID)) {
                return;
            }
            // The KEY_PRIVATE column of the chat row says group or private; anything other than
            // groupFriends is treated as private.
            boolean group = BaseActivityChat.groupFriends.equals(BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_PRIVATE, chatId));
            PrefManager prefManager = new PrefManager(context);
            // Group and private chats have separate notification switches in PrefManager.
            if (group ? !prefManager.getShowNotificationGroup() : !prefManager.getShowNotificationPrivate()) {
                return;
            }
            // the mute switch of group info (chat row) or of contact details (contact row)
            if ("1".equals(group ? BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_MUTE, chatId) : BaseActivityChat.dBContact.getParticularData(chatId, DBContact.KEY_MUTE))) {
                return;
            }
            // Kept in notificationMessageId for the screen opened by the tap, which opens this
            // chat from there.
            BaseActivityChat.notificationMessageId = chatId;
            Intent intent = new Intent(context, MainActivityChatNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every chat
            // notification; FLAG_IMMUTABLE is added where the platform has it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = group ? prefManager.getNotificationChannelIdGroup() : prefManager.getNotificationChannelIdPrivate();
            // An unset channel id falls back to "chat", the first channel used.
            if (channelId == null || channelId.length() == 0) {
                channelId = "chat";
            }
            // the tone picked in notification settings ("None" is silence)
            String tone = group ? prefManager.getNotificationToneUriGroup() : prefManager.getNotificationToneUriPrivate();
            // "None" means silence and becomes a null sound; any other value is parsed as the
            // tone's Uri.
            Uri sound = "None".equals(tone) ? null : Uri.parse(tone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                // a channel's sound can't change once made: a new tone gets a new channel id (p1, p2, ...), as the e-wallet channel in MessagePushNew does
                if (channel != null && !String.valueOf(sound).equals(String.valueOf(channel.getSound()))) {
                    notificationManager.deleteNotificationChannel(channelId);
                    // The new id keeps the digits and adds one: "p3" gives digits "3", "03" parses
                    // to 3, so the new id is "p4"; the default "chat" has no digits, "0" parses to
                    // 0, giving "p1". The leading "0" keeps parseInt from failing on an id with no
                    // digits.
                    channelId = (group ? "g" : "p") + (Integer.parseInt("0" + channelId.replaceAll("\\D", "")) + 1);
                    // The new id is stored so the next notification finds this channel and does
                    // not rebuild it.
                    if (group) prefManager.setNotificationChannelIdGroup(channelId); else prefManager.setNotificationChannelIdPrivate(channelId);
                    // Clearing the reference makes the block below create the channel under the
                    // new id.
                    channel = null;
                }
                if (channel == null) {
                    // IMPORTANCE_HIGH and the sound are fixed at creation, which is why a tone
                    // change needs a new channel.
                    channel = new NotificationChannel(channelId, "Chat messages", NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(sound, null);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // setSound on the builder is what plays the tone below Android O, where there are no
            // channels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSound(sound)
                    .setSmallIcon(R.drawable.icon_uchat_zapp)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(count + " new message(s)")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Fixed id 2, so each call replaces the previous chat notification and only one is
            // ever shown.
            notificationManager.notify(2, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one frame from the server; also replays stored frames that could not be decrypted
     * when they came (DBChatroom rows with is_decrypted 0).
     */
    public static void message(String rawFrame) {
        try {
            JSONObject frame = new JSONObject(rawFrame);
            String type = frame.optString("type");
            JSONObject data = frame.optJSONObject("data");
            // A frame without data gets an empty object, so handlers read defaults through
            // optString instead of failing on null.
            if (data == null) {
                data = new JSONObject();
            }
            BaseActivityChat.showLOG("websocket in: " + type);
            // Types not listed here go to friendAction, and those that match no friend action are
            // ignored there.
            switch (type) {
                case "l1":
                    loginAnswer(data);
                    break;
                case "r21":
                    registerAnswer(data);
                    break;
                case "t1":
                    serverTime(data);
                    break;
                case "m0":
                    messageAccepted(data);
                    break;
                case "m1":
                    messageReceived(rawFrame, data);
                    break;
                case "m2":
                    statusReceived(data);
                    break;
                case "m6":
                    typingReceived(data);
                    break;
                case "m7":
                    presenceReceived(data);
                    break;
                case "m11":
                    callReceived(data);
                    break;
                case "m12":
                    newBuddyMessage(data);
                    break;
                case "f0a":
                    // The f0a reply only confirms the numbers were received; the matches arrive
                    // later as f0c.
                    prefs().setSocketF0aSuccess("1");
                    break;
                case "f0b":
                    userDetails(data);
                    break;
                case "f0c":
                    contactsMatched(data);
                    break;
                case "f1":
                    contactAdded(data);
                    break;
                case "f5":
                    // The f5 contact list is forwarded unchanged to local listeners as JSON text.
                    broadcast("getDataFromServer", data);
                    break;
                case "f6":
                    // data is reassigned above, so the lambda cannot capture it; the frame's data
                    // is read again through data0, which may return null.
                    ui(() -> ShakeItActivity.responseFromServer(data0(frame)));
                    break;
                case "f6b":
                    ui(() -> FriendsNearByActivity.responseFromServer(data0(frame)));
                    break;
                case "g0":
                case "g1":
                    // g0 announces a group just created and g1 brings its details; only g0 may
                    // open the new group's chat in groupDetails.
                    groupDetails(data, type.equals("g0"));
                    break;
                case "g2":
                    groupChanged(data);
                    break;
                case "g3":
                    // A g3 reply holds every group of the user; each is stored as a g1 would be.
                    JSONArray groups = data.optJSONArray("groups");
                    for (int i = 0; groups != null && i < groups.length(); i++) {
                        groupDetails(groups.getJSONObject(i), false);
                    }
                    // With the flag at "1", later logins stop asking for all groups.
                    prefs().setSocketG3Success("1");
                    break;
                case "u2":
                    profileChanged(data);
                    break;
                case "res":
                    resources(data);
                    break;
                default:
                    friendAction(type, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- session

    private static void loginAnswer(JSONObject data) {
        // Cleared whatever the answer, so a failed login can be retried.
        wsLoggingUnderProgress = false;
        if (!succeeded(data)) {
            // On failure the state stays "connected" and queued non-login frames keep waiting.
            showToast(data.optString("message", "Chat login failed"));
            return;
        }
        // The logged-in state is written before the flush, so sendWebsocket calls made from here
        // on send directly.
        setSocketState(BaseActivityChat.webSocket_LoginDone);
        BaseActivityChat.reconnectingSocket = false;
        BaseActivityChat.websocketFailuareCount = 0;
        // Fills the in-memory credentials once per process when they were not loaded yet.
        if (BaseActivityChat.userID == null) {
            BaseActivityChat.userID = BaseActivityChat.dBOthers.getRecord("UserID");
            BaseActivityChat.userPassword = BaseActivityChat.dBOthers.getRecord("Password");
        }
        BaseActivityChat.phoneNumberID = BaseActivityChat.dBOthers.getRecord("PhoneNumber");
        // Sends everything queued, including frames built before the login.
        flushOutbox(false);
        getServerTime();
        // Each login asks for the time and the resource catalogue; the group list is asked only
        // until a g3 answer has set its flag.
        sendWebsocket(frame("4", "res", new JSONObject())); // the resource catalogue
        // Marks this user online as soon as the session is ready.
        BaseActivityChat.setOnlineOffline(true);
        if (!"1".equals(prefs().getSocketG3Success())) {
            getAllGroupDetails();
        }
        Activity active = BaseActivityChat.getActiveContext();
        if (active == null) {
            return;
        }
        Class<?> screen = active.getClass();
        // The screen in front decides what follows the login: phone verification finishes, or the
        // first login after sign-in moves on.
        if (screen.equals(VerifyPhone.class)) {
            ui(VerifyPhone::success);
        } else if (BaseActivityChat.LoginFirstTime && (screen.equals(LoginActivityChat.class)
                || screen.equals(LoginActivityChatNew.class) || screen.equals(RegisterActivityChat.class))) {
            // Cleared first so a second login answer does not repeat the step.
            BaseActivityChat.LoginFirstTime = false;
            ui(BaseActivityChat::skip);
        } else if (BaseActivityChat.LoginFirstTime && screen.equals(SignUpActivityView.class)) {
            // a new sign-up: its success dialog leads on to the wallet home
            BaseActivityChat.LoginFirstTime = false;
            ui(() -> SignUpActivityView.Companion.displayDialog(active));
        }
    }

    private static void registerAnswer(JSONObject data) {
        // r21 is the answer to the verification code; VerifyTAC shows the outcome.
        if (succeeded(data)) {
            ui(VerifyTAC::success);
        } else {
            // Captured in a final local so the lambda can use it.
            String message = data.optString("message", "Verification failed");
            ui(() -> VerifyTAC.failed(message));
        }
    }

    // server time minus this device's time, kept for timeUTC_store_considering_time_diff
    private static void serverTime(JSONObject data) throws Exception {
        // Both times are read in UTC with this pattern; a time that does not parse throws and
        // message's catch drops the frame.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long server = format.parse(data.getString("time")).getTime();
        // The device time is formatted and parsed again to drop its milliseconds, so both sides
        // have one-second precision; a server at 10:00:05 and a device at 10:00:00 store "5000".
        long local = format.parse(format.format(new Date())).getTime();
        prefs().setTimeDiff(String.valueOf(server - local));
    }

    // ---------------------------------------------------------------- messages

    private static void messageAccepted(JSONObject data) {
        String messageId = data.optString("msgID");
        // Only a message still pending ("0") or marked "Failed" moves to "Sent", so a late m0 does
        // not lower a message already delivered or read.
        String status = BaseActivityChat.dBChatroom.getStatusFromMessageID(messageId);
        if (status.equals("0") || status.equals("Failed")) {
            BaseActivityChat.dBChatroom.updateStatus(messageId, "Sent");
            updateChatAndChatRoom();
        }
    }

    private static void messageReceived(String rawFrame, JSONObject data) throws JSONException {
        String from = data.getString("from");
        String messageId = data.getString("msgID");
        // A frame without type is a text message.
        String type = data.optString("type", BaseActivityChat.messageTypeDownload);
        // private equal to groupFriends means a group message, whose chat is the group in "to";
        // otherwise the chat is the sender.
        boolean group = BaseActivityChat.groupFriends.equals(data.optString("private"));
        String chatId = group ? data.getString("to") : from;
        String time = data.optString("time");
        if (time.length() == 0) {
            time = BaseActivityChat.timeUTC_store_considering_time_diff();
        }
        // The server's echo of this user's own message is ignored.
        if (from.equals(BaseActivityChat.dBOthers.getRecord("UserID"))) {
            return;
        }
        // A duplicate is acknowledged as delivered again but not stored a second time.
        if (BaseActivityChat.dBChatroom.checkDublicateMessage(messageId)) {
            MessageStatuschanged(!group, chatId, messageId, "1");
            return;
        }
        // A blocked sender's private message is dropped without acknowledgment.
        if (!group && BaseActivityChat.dBContact.checkBlockStatus(from)) {
            return;
        }
        // The outer body is the createBodyMessage JSON text; its inner "body" holds the ciphertext
        // of a text message.
        JSONObject body = new JSONObject(data.getString("body"));
        // Only text messages with a non-empty inner body are decrypted; media bodies are stored as
        // they come.
        if (type.equals(BaseActivityChat.messageTypeDownload) && body.optString("body").length() > 0) {
            String cipher = body.getString("body");
            // Groups decrypt with the group key and private chats with the sender's key, keyed by
            // chat or sender id.
            String plain = group ? BaseActivityChat.decryptMessageForGroup(chatId, cipher) : BaseActivityChat.decryptMessage(from, cipher);
            if (plain.length() == 0) {
                // no key for this chat yet: the frame is kept and replayed when the key comes; the
                // key is asked for once until a message of the chat decrypts
                BaseActivityChat.dBChatroom.insertRecord(chatId, chatId, from, messageId, rawFrame, type, time, "", "1", false);
                if (!keyAsked.add(chatId)) {
                    return;
                }
                // A group's key comes with its g1 details; a known contact's with
                // friendEncryption; an unknown sender is looked up first, and userDetails' service
                // replays its messages.
                if (group) {
                    getGroupDetails(chatId);
                } else if (BaseActivityChat.dBContact.checkUser(from)) {
                    sendFriendModuleMessage("", from, BaseActivityChat.friendEncryption);
                } else {
                    sendFriendModuleMessage("", from, BaseActivityChat.friendFindFromUchatID);
                }
                return;
            }
            // A successful decrypt allows a new key request if a later message fails.
            keyAsked.remove(chatId);
            // The plaintext replaces the ciphertext, so the stored body is readable.
            body.put("body", plain);
        }
        String link = data.optString("link");
        // Images, videos and voice notes with a server link are fetched; every other message is
        // stored as it is.
        if (link.length() > 0 && (type.equals(BaseActivityChat.imageTypeDownload) || type.equals(BaseActivityChat.videoTypeDownload)
                || type.equals(BaseActivityChat.voiceTypeDownload))) {
            mediaReceived(chatId, from, messageId, body, type, time, link, group);
        } else {
            storeMessage(chatId, from, messageId, body.toString(), type, time, group);
        }
        // An unknown private sender is looked up so the contact appears in the lists.
        if (!group && !BaseActivityChat.dBContact.checkUser(from)) {
            sendFriendModuleMessage("", from, BaseActivityChat.friendFindFromUchatID);
        }
        // Acknowledged as delivered only after it is stored.
        MessageStatuschanged(!group, chatId, messageId, "1");
        updateChatAndChatRoom();
        notificationDataManipulate();
    }

    // images and videos wait as "pending" rows until the file is here; voice notes are fetched alongside
    private static void mediaReceived(String chatId, String from, String messageId, JSONObject body, String type,
                                      String time, String link, boolean group) {
        // With link "L" and chat "C" the file is fetched from the REST address followed by
        // "/download/file/L/C".
        String url = AppConfig.Companion.getRestApiAddress() + "/download/file/" + link + "/" + chatId;
        String privacy = group ? BaseActivityChat.groupFriends : BaseActivityChat.privateFriends;
        if (type.equals(BaseActivityChat.imageTypeDownload)) {
            // Stored with the pending type at once; CheckImage gets the sender, the URL, the
            // message id twice and that pending type.
            storeMessage(chatId, from, messageId, body.toString(), BaseActivityChat.imageTypeDownloadPending, time, group);
            new ChatroomActivityChat.CheckImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    from, url, messageId, messageId, BaseActivityChat.imageTypeDownloadPending);
        } else if (type.equals(BaseActivityChat.videoTypeDownload)) {
            storeMessage(chatId, from, messageId, body.toString(), BaseActivityChat.videoTypeDownloadPending, time, group);
            // The video task also receives the chat, the privacy kind, the time and the id of the
            // message this one replies to, read from the body.
            new ChatroomActivityChat.downloadVideoFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    from, url, messageId, type, messageId, messageId, chatId, privacy, time,
                    body.optString(BaseActivityChat.replymessageIDString));
        } else {
            // A voice note keeps its own type from the start while the audio is fetched beside it.
            storeMessage(chatId, from, messageId, body.toString(), type, time, group);
            new ChatroomActivityChat.downloadAudioFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, from, url, messageId);
        }
    }

    // the message into the chat room table and the chat list row of its chat
    private static void storeMessage(String chatId, String from, String messageId, String body, String type, String time, boolean group) {
        // Each message gets a row in the chat room table; the chat list row is then updated or
        // created below.
        BaseActivityChat.dBChatroom.insertRecord(chatId, chatId, from, messageId, body, type, time, "", "1");
        if (group) {
            // A group without a chat row gets one and its details are asked for, since a row made
            // here has no name or members.
            if (BaseActivityChat.dBChat.checkUserAvilability(chatId)) {
                BaseActivityChat.dBChat.updateMessageBody(chatId, body, "1", BaseActivityChat.groupFriends, "", time);
            } else {
                BaseActivityChat.dBChat.insertRecord(chatId, chatId, body, type, "", time, "", "1", "", BaseActivityChat.groupFriends);
                getGroupDetails(chatId);
            }
        } else {
            // Image and name are read before the delete so the re-inserted row keeps them; a
            // contact without a name shows its id.
            String image = BaseActivityChat.dBChat.getImage(chatId);
            String name = BaseActivityChat.dBContact.getCorrectNameOfUser(chatId);
            BaseActivityChat.dBChat.deleteRecord(chatId);
            BaseActivityChat.dBChat.insertRecord(chatId, name.length() > 0 ? name : chatId, body, type, chatId, time, image, "1", "", BaseActivityChat.privateFriends);
        }
    }

    private static void statusReceived(JSONObject data) {
        String messageId = data.optString("msgID");
        String status = data.optString("status");
        String current = BaseActivityChat.dBChatroom.getStatusFromMessageID(messageId);
        // && binds tighter than ||: "3" always marks the message deleted; "2" applies unless it is
        // already "2"; "1" applies only over "0", "Sent" or "Failed". A current "2" with an
        // incoming "1" is ignored and nothing is refreshed.
        if (status.equals("3")) {
            BaseActivityChat.dBChatroom.updateMessageDelete(BaseActivityChat.createReceiverDeleteMessageBody(), messageId);
        } else if (status.equals("2") && !current.equals("2")
                || status.equals("1") && (current.equals("0") || current.equals("Sent") || current.equals("Failed"))) {
            BaseActivityChat.dBChatroom.updateStatus(messageId, status);
        } else {
            return;
        }
        updateChatAndChatRoom();
    }

    private static void typingReceived(JSONObject data) {
        // Typing frames reach the chat room only while it is open, and ChatroomActivityChat reads
        // the rest from the JSON text.
        if (isOpen(ChatroomActivityChat.class)) {
            String status = data.toString();
            ui(() -> ChatroomActivityChat.statusChanges(status));
        }
    }

    private static void presenceReceived(JSONObject data) {
        // Presence is forwarded only for the chat the open chat room shows.
        if (isOpen(ChatroomActivityChat.class) && data.optString("target").equals(BaseActivityChat.pchatID)) {
            String status = data.toString();
            ui(() -> ChatroomActivityChat.statusChanges1(status));
        }
    }

    // a call request from the other side, handled as the push path handles it
    private static void callReceived(JSONObject data) throws JSONException {
        String request = data.getString("request");
        String caller = data.getString("caller");
        boolean video = data.optBoolean("video");
        // A missed call becomes a notice in the caller's chat and goes no further.
        if (request.equals("missed")) {
            videoVoiceCallPrivate(caller, video, video ? BaseActivityChat.missedCallVideoTypeDownload
                    : BaseActivityChat.missedCallVoiceTypeDownload, data.optString("time"));
            return;
        }
        // An offer or a cancel starts a new command list; other requests are appended to the list
        // of the call in progress.
        if (request.equals("offer") || request.equals("cancel")) {
            BaseActivityChat.commandRequestVideo.clear();
        }
        BaseActivityChat.commandRequestVideo.add(data.toString());
        // The latest call's details are kept in statics for the call screens to read.
        BaseActivityChat.videoFlagNotification = video;
        BaseActivityChat.callerNotification = caller;
        BaseActivityChat.requestVideo = request;
        ui(() -> {
            boolean callScreen = isOpen(VideoCallActivityChat.class) || isOpen(VoiceCallActivityChat.class);
            // Cancel and busy close whichever call screen is open and drop the queued commands.
            if (request.equals("cancel") || request.equals("busy")) {
                if (isOpen(VideoCallActivityChat.class)) {
                    VideoCallActivityChat.videoCallStop(caller);
                } else if (isOpen(VoiceCallActivityChat.class)) {
                    VoiceCallActivityChat.voiceCallStop(caller);
                }
                BaseActivityChat.commandRequestVideo.clear();
            } else if (callScreen) {
                // With a call screen open, the queued commands are processed only after video
                // calling has started.
                if (BaseActivityChat.startVideoCalling) {
                    WebRtcClient.MessageHandlerCheck();
                }
            } else if (request.equals("offer") && BaseActivityChat.getActiveContext() != null) {
                BaseActivityChat.videoCallReceiver = true;
                Intent intent = new Intent(BaseActivityChat.getActiveContext(), video ? VideoCallActivityChat.class : VoiceCallActivityChat.class);
                intent.putExtra("mobileNumber", caller);
                BaseActivityChat.getActiveContext().startActivity(intent);
            }
        });
    }

    private static void newBuddyMessage(JSONObject data) throws JSONException {
        String from = data.getString("from");
        String name = data.optString("uchat_name", from);
        String time = BaseActivityChat.timeUTC_store_considering_time_diff();
        String messageId = BaseActivityChat.generateUUID();
        // The greeting becomes a text body from the sender, with a fresh UUID as its message id.
        String body = BaseActivityChat.createBodyMessage(data.optString("msg"), BaseActivityChat.messageTypeDownload, "1", from, name, "", messageId, "");
        // "shake" marks a shake-it greeting; any other method is treated as nearby.
        String kind = "shake".equals(data.optString("method")) ? BaseActivityChat.shakeIt : BaseActivityChat.nearBy;
        // The chat row is created only once per sender, while every greeting adds a chat room row.
        if (!BaseActivityChat.dBChat.checkUserAvilability(from)) {
            BaseActivityChat.dBChat.insertRecord(from, name, body, BaseActivityChat.messageTypeDownload, name, time, "", "1", BaseActivityChat.newBuddiesReceiver, kind);
        }
        BaseActivityChat.dBChatroom.insertRecord(from, name, from, messageId, body, BaseActivityChat.messageTypeDownload, time, "", "1");
        updateChatAndChatRoom();
    }

    // the resource catalogue: its new rows go into resourceTable (not downloaded yet); MyDownloadIntentService fetches
    // the packs' thumbnails and the standard packs whole (<user>/<type>/<pack>.zip, as the sticker panel fetches a pack)
    private static void resources(JSONObject data) throws JSONException {
        Context context = context();
        // A catalogue without resources stores nothing and fetches nothing.
        JSONArray rows = data.optJSONArray("resources");
        // URLs already started in this catalogue, so a standard pack listed in many rows is
        // downloaded once.
        Set<String> fetch = new HashSet<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String name = r.optString("name"), pack = r.optString("pack_id"), type = r.optString("res_type");
            // A resource already stored under the same name and pack is skipped, so a repeated
            // catalogue adds nothing.
            if (BaseActivityChat.dBChatroom.checkResourceExists(name, pack)) {
                continue;
            }
            BaseActivityChat.dBChatroom.insertResourceRecord(name, pack, r.optString("pack_name"), r.optString("version"), r.optString("tags"),
                    r.optString("is_thumbnail"), type, r.optString("is_gif"), r.optString("category"), r.optString("is_standard"), "0", "0",
                    r.optString("is_active"), r.optString("creation_time"));
            // A standard pack downloads whole: user "U", type "T", pack "P" give "U/T/P.zip";
            // otherwise a thumbnail row gives "P/<name>"; other rows download nothing.
            String url = "1".equals(r.optString("is_standard")) ? BaseActivityChat.userID + "/" + type + "/" + pack + ".zip"
                    : "1".equals(r.optString("is_thumbnail")) ? pack + "/" + name : null;
            // Without a context the rows are stored but nothing is fetched.
            if (url != null && context != null && fetch.add(url)) {
                Intent intent = new Intent(context, MyDownloadIntentService.class);
                intent.putExtra("resource_model", new ResourceDownloadModel(AppConfig.Companion.getRestApiAddress() + "/" + url, type));
                context.startService(intent);
            }
        }
    }

    // ---------------------------------------------------------------- contacts and friends

    // a user's details (a group member or a sender not yet known): stored by the f0b service,
    // which then replays that user's waiting messages
    private static void userDetails(JSONObject user) {
        Context context = context();
        // Without a context the user's details are dropped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GroupContactF0BInsertIntoDBIntentService.class);
        intent.putExtra("username", user.optString("username"));
        intent.putExtra("type", "Chat");
        // pick reads either naming of a field, since answers name them as in a user object or as
        // in a nearby list.
        intent.putExtra("ProfileImg", pick(user, "ProfileImg", "pic_profile"));
        intent.putExtra("alias", user.optString("alias"));
        intent.putExtra("key", user.optString("key"));
        intent.putExtra("DisplayName", pick(user, "DisplayName", "uchat_name"));
        intent.putExtra("PhoneNum", pick(user, "PhoneNum", "number"));
        intent.putExtra("Status", pick(user, "Status", "status"));
        intent.putExtra("uchat_name", user.optString("uchat_name"));
        // A user without a blocked field is stored as not blocked.
        intent.putExtra("blocked", user.optString("blocked", "0"));
        context.startService(intent);
    }

    // the phone contacts that are users, after f0a
    private static void contactsMatched(JSONObject data) throws JSONException {
        JSONArray contacts = data.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject user = contacts.getJSONObject(i);
            // The friend flag follows each match's "friend" field, and the source is recorded as
            // "contact".
            saveUser(user, "1".equals(user.optString("friend")), "contact");
        }
        // Set only after every match is stored.
        prefs().setSocketF0cSuccess("1");
        ui(ContactChatAcitivity::refreshContact);
    }

    private static void contactAdded(JSONObject data) {
        // An f1 answer without a username is a failed search, shown as a toast.
        if (data.optString("username").length() == 0) {
            showToast(data.optString("message", "User not found"));
            return;
        }
        // A user found by search is saved as a friend and its details are also broadcast to the
        // add-friends screen.
        saveUser(data, true, "search");
        broadcast("getDataFromServerAddFriends", data);
        ui(ContactChatAcitivity::refreshContact);
    }

    private static void friendAction(String action, JSONObject data) throws JSONException {
        // friendEncryption answers carry target rather than username.
        String username = data.optString("username", data.optString("target"));
        // A known contact only gets the new key; an unknown one is saved as a non-friend; then the
        // chat's waiting messages are replayed.
        if (action.equals(BaseActivityChat.friendEncryption)) {
            if (BaseActivityChat.dBContact.checkUser(username)) {
                BaseActivityChat.dBContact.updateRecordUsingKey(DBContact.KEY_USER_KEY, data.optString("key"), username);
            } else {
                saveUser(data, false, "contact");
            }
            replayWaiting(username);
        } else if (action.equals(BaseActivityChat.friendRequest)) {
            // A friend request saves the sender as a non-friend.
            saveUser(data, false, "search");
            updateChatAndChatRoom();
        } else if (action.equals(BaseActivityChat.friendResponse) || action.equals(BaseActivityChat.friendEntry)) {
            // An accepted request or an entry saves the user as a friend and replays messages that
            // waited for the key.
            saveUser(data, true, "search");
            replayWaiting(username);
            ui(ContactChatAcitivity::refreshContact);
            updateChatAndChatRoom();
            if (action.equals(BaseActivityChat.friendEntry)) {
                String user = data.toString();
                // An entry also updates the profile screen that is open.
                if (isOpen(ViewDetails.class)) {
                    ui(ViewDetails::hideAddAsAFriendContainer);
                } else if (isOpen(FriendDetailActivity.class)) {
                    ui(() -> FriendDetailActivity.receivedFriendRequest(user));
                }
            }
        } else if (action.equals(BaseActivityChat.friendReject)) {
            // A rejection only clears the friend flag; the contact row stays.
            BaseActivityChat.dBContact.updateRecordUsingKey(DBContact.KEY_IS_FRIEND, "0", username);
            ui(ContactChatAcitivity::refreshContact);
            updateChatAndChatRoom();
        } else if (action.equals(BaseActivityChat.friendAll)) {
            JSONArray friends = data.optJSONArray("contacts");
            for (int i = 0; friends != null && i < friends.length(); i++) {
                saveUser(friends.getJSONObject(i), true, "contact");
            }
            ui(ContactChatAcitivity::refreshContact);
        } else if (action.equals(BaseActivityChat.friendFindFromUchatID)) {
            // Users found by id go through userDetails' service, which also replays their waiting
            // messages.
            JSONArray users = data.optJSONArray("contacts");
            for (int i = 0; users != null && i < users.length(); i++) {
                userDetails(users.getJSONObject(i));
            }
        }
    }

    // a user into DBContact: new users are inserted, known ones get the details the answer carries
    private static void saveUser(JSONObject user, boolean friend, String from) {
        String username = user.optString("username");
        // A user without a username is ignored.
        if (username.length() == 0) {
            return;
        }
        String image = pick(user, "ProfileImg", "pic_profile");
        String number = pick(user, "PhoneNum", "number");
        String status = pick(user, "Status", "status");
        String uchatName = user.optString("uchat_name");
        String key = user.optString("key");
        DBContact contacts = BaseActivityChat.dBContact;
        // A known user gets only the fields this answer carries non-empty; friend true sets the
        // flag, but false never clears it.
        if (contacts.checkUser(username)) {
            if (image.length() > 0) {
                contacts.updateImage(username, image);
            }
            if (key.length() > 0) {
                contacts.updateRecordUsingKey(DBContact.KEY_USER_KEY, key, username);
            }
            if (uchatName.length() > 0) {
                contacts.updateRecordUsingKey(DBContact.KEY_UCHAT_NAME, uchatName, username);
            }
            if (friend) {
                contacts.updateRecordUsingKey(DBContact.KEY_IS_FRIEND, "1", username);
            }
        } else {
            // A new user is named by DisplayName or else uchat_name, stored as a "Chat" contact
            // with the given source and blocked flag.
            contacts.insertRecord(username, pick(user, "DisplayName", "uchat_name"), "Chat", number, image, username, "",
                    status, uchatName, key, user.optString("alias"), friend, from, user.optString("blocked", "0"));
        }
    }

    // the frames of chatId kept until its key came
    private static void replayWaiting(String chatId) {
        // Rows are read and the cursor closed before the replay, so no cursor is open while
        // message() writes to the table.
        Cursor cursor = BaseActivityChat.dBChatroom.getAllUndecryptedRecord(chatId);
        List<String> frames = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                frames.add(cursor.getString(cursor.getColumnIndex("message")));
            }
        } finally {
            cursor.close();
        }
        for (String frame : frames) {
            // Each frame goes through message() again, now with the key in place.
            message(frame);
        }
    }

    private static void profileChanged(JSONObject data) {
        String username = data.optString("username");
        // Profile changes are applied only to stored contacts.
        if (username.length() == 0 || !BaseActivityChat.dBContact.checkUser(username)) {
            return;
        }
        // has() is used so a missing field leaves the stored value alone, while a present empty
        // one clears it.
        if (data.has("displayName")) {
            BaseActivityChat.dBContact.updateRecordUsingKey(DBContact.KEY_UCHAT_NAME, data.optString("displayName"), username);
        }
        if (data.has("status")) {
            BaseActivityChat.dBContact.updateStatus(username, data.optString("status"));
        }
        updateChatAndChatRoom();
    }

    // ---------------------------------------------------------------- groups

    private static void groupDetails(JSONObject group, boolean created) throws JSONException {
        String groupId = group.getString("groupId");
        String name = group.optString("name");
        JSONObject members = group.optJSONObject("members");
        String memberText = members == null ? "" : members.toString();
        String key = group.optString("key");
        String image = group.optString("image");
        String time = group.optString("time");
        String me = BaseActivityChat.dBOthers.getRecord("UserID");
        // Membership means the members object has this user's id as a key.
        boolean member = members != null && members.has(me);
        DBChat chats = BaseActivityChat.dBChat;
        // A group not yet stored is created only when this user is a member, with a "created
        // group" notice; a name of Team gives created group "Team".
        if (!chats.checkUserAvilability(groupId)) {
            if (!member) {
                return;
            }
            String by = group.optString("by");
            // Without a time from the server the corrected current time is used.
            String created_time = time.length() > 0 ? time : BaseActivityChat.timeUTC_store_considering_time_diff();
            String messageId = BaseActivityChat.generateUUID();
            String text = "created group \"" + name + "\"";
            String body = BaseActivityChat.createBodyMessage(text, BaseActivityChat.NewGroupCreated, "2", by, "", "", messageId, "");
            chats.insertRecord(groupId, name, body, BaseActivityChat.NewGroupCreated, memberText, created_time, image, "1", key, BaseActivityChat.groupFriends);
            BaseActivityChat.dBChatroom.insertRecord(groupId, groupId, by, messageId, text, BaseActivityChat.NewGroupCreated, created_time, "", "2");
        } else if (member) {
            // A member's stored group gets the new members, name, key and image.
            chats.updateGroupDetails(groupId, memberText, name, key, "", image);
        } else {
            // When this user is no longer a member, the chat is marked as deleted and its history
            // kept.
            chats.updateTableValueNew(DBChat.KEY_PRIVATE, BaseActivityChat.groupFriendsDeleted, groupId);
        }
        // The group's key may have just arrived, so its waiting messages are replayed.
        replayWaiting(groupId);
        updateChatAndChatRoom();
        if (isOpen(ChatroomActivityChat.class) && groupId.equals(BaseActivityChat.pchatID)) {
            ui(() -> ChatroomActivityChat.getResponceUserAvilability(member, groupId));
        }
        if (isOpen(ViewDetailsMultipleUser.class) && groupId.equals(BaseActivityChat.pchatID) && member) {
            ui(() -> ViewDetailsMultipleUser.refreshGroupDetails(memberText));
        }
        // Opens the new group's chat once, only for the g0 of a group this user created while
        // groupAdminOpenActivity was set.
        if (created && BaseActivityChat.groupAdminOpenActivity && me.equals(group.optString("by")) && BaseActivityChat.getActiveContext() != null) {
            BaseActivityChat.groupAdminOpenActivity = false;
            ui(() -> {
                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(BaseActivityChat.uChatID_name, groupId);
                intent.putExtra(BaseActivityChat.privateFriends, BaseActivityChat.groupFriends);
                BaseActivityChat.getActiveContext().startActivity(intent);
            });
        }
    }

    // a member or name change made by someone in a group: a notice row, and the name
    private static void groupChanged(JSONObject data) throws JSONException {
        String groupId = data.getString("groupId");
        String action = data.optString("action");
        String by = data.optString("by");
        JSONArray whom = data.optJSONArray("whom");
        StringBuilder whomText = new StringBuilder();
        // The affected members are joined with commas: ["a","b"] gives "a,b".
        for (int i = 0; whom != null && i < whom.length(); i++) {
            if (i > 0) {
                whomText.append(',');
            }
            whomText.append(whom.getString(i));
        }
        // A name change updates the name and adds no notice.
        if (BaseActivityChat.groupNameChange.equals(data.optString("kind"))) {
            BaseActivityChat.dBChat.updateGroupName(groupId, data.optString("value"));
            updateChatAndChatRoom();
            return;
        }
        String type;
        if (action.equals(BaseActivityChat.groupMemberAdd)) {
            type = BaseActivityChat.groupFriendsAdded;
        } else if (action.equals(BaseActivityChat.groupMemberRemove)) {
            type = BaseActivityChat.groupFriendsRemoved;
        } else if (action.equals(BaseActivityChat.groupMemberPromote)) {
            type = BaseActivityChat.groupFriendsPromoted;
        } else if (action.equals(BaseActivityChat.groupMemberLeave)) {
            type = BaseActivityChat.groupFriendsLeave;
        } else {
            // An unknown action adds no notice.
            return;
        }
        String time = BaseActivityChat.timeUTC_store_considering_time_diff();
        // The notice stores who acted and on whom, so the chat room can word it.
        BaseActivityChat.dBChatroom.insertRecord(groupId, groupId, by, BaseActivityChat.generateUUID(), "", type, time, "", "2",
                true, by, whomText.toString());
        if (BaseActivityChat.dBChat.checkUserAvilability(groupId)) {
            BaseActivityChat.dBChat.updateMessageBodyWithType(groupId, "", "1", type, "", time, type, by, whomText.toString());
        }
        String me = BaseActivityChat.dBOthers.getRecord("UserID");
        // Compares the whole joined list, so it matches when the removed list is this user alone;
        // the chat is then marked as deleted.
        if (type.equals(BaseActivityChat.groupFriendsRemoved) && whomText.toString().equals(me)) {
            BaseActivityChat.dBChat.updateTableValueNew(DBChat.KEY_PRIVATE, BaseActivityChat.groupFriendsDeleted, groupId);
            if (isOpen(ChatroomActivityChat.class) && groupId.equals(BaseActivityChat.pchatID)) {
                ui(() -> ChatroomActivityChat.getResponceUserAvilability(false, groupId));
            }
        }
        updateChatAndChatRoom();
    }

    // ---------------------------------------------------------------- plumbing

    private static class StatusListener extends WsStatusListener {

        @Override
        public void onOpen(Response response) {
            // Connected ("1") is written first, so only login-group frames can go out until the
            // login answer.
            setSocketState(BaseActivityChat.webSocket_Connected);
            BaseActivityChat.websocketFailuareCount = 0;
            // Queued login frames go first, then a fresh login with the latest reason.
            flushOutbox(true);
            login(connectReason);
        }

        @Override
        public void onMessage(String text) {
            // Posted so every frame is handled on the main thread, one at a time and in arrival
            // order.
            mainHandler.post(() -> message(text));
        }

        @Override
        public void onReconnect() {
            // Cleared again by loginAnswer.
            BaseActivityChat.reconnectingSocket = true;
        }

        @Override
        public void onClosed(int code, String reason) {
            // Close and failure both mark the state not connected and end the login in progress;
            // frames sent after this wait in the outbox.
            setSocketState(BaseActivityChat.webSocket_NotConnected);
            wsLoggingUnderProgress = false;
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            // Counted here and reset by onOpen and loginAnswer.
            BaseActivityChat.websocketFailuareCount++;
            setSocketState(BaseActivityChat.webSocket_NotConnected);
            wsLoggingUnderProgress = false;
        }
    }

    // sends what waited: only the login frames once the socket is open, all of it after the login
    private static void flushOutbox(boolean sessionOnly) {
        // Frames are taken out under the lock and sent outside it; a frame whose send fails is
        // queued again behind anything added meanwhile.
        List<String> waiting = new ArrayList<>();
        synchronized (outbox) {
            Iterator<String> it = outbox.iterator();
            while (it.hasNext()) {
                String json = it.next();
                // With sessionOnly, frames of other codes stay in the outbox for the flush after
                // login.
                if (!sessionOnly || json.contains("\"code\":\"0\"")) {
                    waiting.add(json);
                    it.remove();
                }
            }
        }
        for (String json : waiting) {
            // Only onOpen and loginAnswer call this, and both run after the client exists.
            if (!BaseActivityChat.webSocketClient.sendMessage(json)) {
                synchronized (outbox) {
                    outbox.add(json);
                }
            }
        }
    }

    private static void send(String json) {
        WsManager client = BaseActivityChat.webSocketClient;
        // No logged-in check: used for the login itself; a missing client or a refused send queues
        // the frame.
        if (client == null || !client.sendMessage(json)) {
            synchronized (outbox) {
                outbox.add(json);
            }
        }
    }

    private static boolean loggedIn() {
        try {
            // Read from DBOthers on each call; any error counts as not logged in, so frames are
            // queued.
            return BaseActivityChat.webSocket_LoginDone.equals(BaseActivityChat.dBOthers.getRecord(BaseActivityChat.connectedSocketString));
        } catch (Exception e) {
            return false;
        }
    }

    private static void setSocketState(String state) {
        try {
            // Delete then insert keeps a single "connectedSocket" row.
            BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
            BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String frame(String code, String type, JSONObject data) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("code", code);
            frame.put("type", type);
            frame.put("data", data);
            return frame.toString();
        } catch (JSONException e) {
            // Returns an empty string when the frame cannot be built.
            return "";
        }
    }

    private static JSONObject data0(JSONObject frame) {
        // Unlike data in message(), this may be null when the frame has no data object.
        return frame.optJSONObject("data");
    }

    private static boolean succeeded(JSONObject data) {
        // Only an exact "success" counts; a missing result is a failure.
        return "success".equals(data.optString("result"));
    }

    private static String bodyType(String body) {
        try {
            // A body that is not JSON, or has no type, counts as a text message.
            return new JSONObject(body).getString("type");
        } catch (JSONException e) {
            return BaseActivityChat.messageTypeDownload;
        }
    }

    private static String pick(JSONObject object, String name, String otherName) {
        // has() decides, so a present but empty field wins: {"Status":"","status":"hi"} gives "".
        return object.has(name) ? object.optString(name) : object.optString(otherName);
    }

    private static boolean isOpen(Class<?> screen) {
        Activity active = BaseActivityChat.getActiveContext();
        // Exact class match on the screen in front; false when no screen is active.
        return active != null && active.getClass().equals(screen);
    }

    private static Context context() {
        if (BaseActivityChat.getActiveContext() != null) {
            return BaseActivityChat.getActiveContext();
        }
        // May be null when no screen is active and the push service has no context.
        return MessagePushNew.mContext;
    }

    private static PrefManager prefs() {
        if (BaseActivityChat.prefManagerAllsetting == null) {
            // Created lazily from context(), which may be null at that moment.
            BaseActivityChat.prefManagerAllsetting = new PrefManager(context());
        }
        return BaseActivityChat.prefManagerAllsetting;
    }

    private static void broadcast(String action, JSONObject data) {
        Context context = context();
        if (context != null) {
            Intent intent = new Intent(action);
            // The data goes as JSON text under "dataFromServer" through the application context's
            // local broadcast manager.
            intent.putExtra("dataFromServer", data.toString());
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    private static void showToast(String text) {
        Context context = context();
        // Without a context the message is dropped silently.
        if (context != null) {
            ui(() -> BaseActivityChat.showToast(context, text));
        }
    }

    // view work runs on the main thread: at once when already there, else posted
    private static void ui(Runnable runnable) {
        // Already on the main thread the work runs at once, keeping it in order with the caller's
        // own steps.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
