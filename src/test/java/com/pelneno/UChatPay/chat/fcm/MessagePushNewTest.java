/*
 * Robolectric tests of the push service. One test hands an e-wallet payload straight to
 * onMessageReceived, then reads the unread wallet inbox and the notification manager. The other
 * logs a user in against the server and resets her process. A second socket client then sends two
 * encrypted texts, and the test runs the services the push starts until notification 2 appears.
 * Robolectric only records service starts, so the test drains each recorded intent and creates the
 * matching service by hand. The peer's socket is closed in finally, so a failure does not leave it
 * connected.
 */
package com.pelneno.UChatPay.chat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatScreens;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;
import com.pelneno.UChatPay.chat.activity.Peer;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.helper.GroupContactF0BInsertIntoDBIntentService;
import com.pelneno.UChatPay.chat.service.UChatPersistanceService;
import com.pelneno.UChatPay.upay.WalletScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import tgio.rncryptor.RNCryptorNative;

/** An e-wallet push in the background is kept in the transaction inbox and notified; chat messages to a phone whose app is gone come as a push and notify. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushNewTest {

    @Test
    public void ewalletPushIsStoredAndNotified() {
        ShadowBuild.setTags("release-keys");
        // A created service instance with its context and no messaging connection; the push is
        // delivered by calling onMessageReceived directly.
        MessagePushNew push = Robolectric.buildService(MessagePushNew.class).create().get();
        // Every field is in the data map; type ewallet picks the wallet path, and notification
        // carries a JSON string.
        push.onMessageReceived(new RemoteMessage.Builder("uchatpay@fcm")
                .addData("type", "ewallet")
                .addData("data", "You received RM 12.50 from Bob Lim")
                .addData("title", "Transfer received")
                .addData("notification", "{\"title\":\"Transfer received\",\"body\":\"RM 12.50\"}")
                .addData("datetime", "2026-12-15 10:00:00")
                .addData("inboxType", "1")
                .addData("txn_id", "T100")
                .build());

        Cursor stored = new DBChatroom(RuntimeEnvironment.getApplication()).getAllUnreadEwalletMsgs();
        // Exactly one unread wallet message, so this push was stored once.
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertTrue(stored.getString(stored.getColumnIndex("message")).contains("You received RM 12.50 from Bob Lim"));
        stored.close();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification text counts unread messages, here the single stored one.
        assertEquals("1 new message(s)", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** alice's login gave the server her phone's push token; with her app gone, bob's two texts come as a push, notify, and the tap opens the chat list. */
    @Test
    public void textsWhileTheAppIsGoneArePushedAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent for the next screen is ignored; only the login and its socket matter here.
        WalletScreens.logsIn(app, "alicetan");
        DBOthers others = new DBOthers(app);
        ChatScreens.waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));
        Peer bob = new Peer("boblim");
        try {
            bob.send("1", "m7", new JSONObject().put("target", "alicetan")); // bob sees when she goes offline
            // The first answer is the status at subscription; the second await below reads the
            // change after the reset.
            bob.await("m7");
            AppProcess.fresh(); // her app's process is gone (the push connection is the phone's)
            // No screen is recorded as active, as after the process has died.
            BaseActivityChat.setActiveContext(null);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cleared so notification 2, checked below, can only come from these texts.
            manager.cancelAll(); // she had cleared her notifications
            // Status 0 is the offline update that follows the reset.
            assertEquals("0", bob.await("m7").getJSONObject("data").getString("status"));
            bob.send("2", "friendEncryption", new JSONObject().put("target", "alicetan"));
            // The key from the friendEncryption answer encrypts the texts as the app expects to
            // decrypt them.
            String key = bob.await("friendEncryption").getJSONObject("data").getString("key");
            for (String text : new String[] {"Are you free?", "Call me"}) {
                // nanoTime gives each message its own msgID.
                String id = "m-" + System.nanoTime();
                bob.send("1", "m1", new JSONObject().put("to", "alicetan").put("msgID", id).put("private", "private").put("type", BaseActivityChat.messageTypeDownload)
                        .put("body", BaseActivityChat.createBodyMessage(new String(new RNCryptorNative().encrypt(text, key)), BaseActivityChat.messageTypeDownload, "0", "", "", "", id, "")));
            }

            // Android runs the services the app starts: the one the push starts, then the one keeping bob's details
            ChatScreens.waitFor(() -> {
                // Drains every recorded start on each poll; services started during a pass show up
                // on the next one.
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    String name = i.getComponent().getClassName();
                    // startCommand(0, 1): no flags, start id 1.
                    if (name.equals(UChatPersistanceService.class.getName())) Robolectric.buildService(UChatPersistanceService.class, i).create().startCommand(0, 1);
                    // handleIntent runs the IntentService's work on the test thread, so its
                    // database writes are done before the check below.
                    if (name.equals(GroupContactF0BInsertIntoDBIntentService.class.getName())) Robolectric.buildIntentService(GroupContactF0BInsertIntoDBIntentService.class, i).create().handleIntent();
                }
                return shadowOf(manager).getNotification(2) != null;
            });
            Notification shown = shadowOf(manager).getNotification(2);
            // Both texts are counted in one notification rather than one each.
            assertEquals("2 new message(s)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // getSavedIntent gives the intent the tap's PendingIntent would launch; building it
            // checks that the tap opens the chat list.
            MainActivityChatNew list = Robolectric.buildActivity(MainActivityChatNew.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
            ListView rows = list.findViewById(R.id.listView);
            // The first row's name comes from the peer details the group-contact service stored.
            assertEquals("Bob Lim", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chatName)).getText().toString());
        } finally {
            ChatScreens.closeSockets(bob);
        }
    }
}
