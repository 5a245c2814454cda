package com.pelneno.UChatPay.chat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.UChatPay.chat.database.DBChatroom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/** J31: an e-wallet push in the background is kept in the transaction inbox and notified. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushNewTest {

    @Test
    public void ewalletPushIsStoredAndNotified() {
        ShadowBuild.setTags("release-keys");
        MessagePushNew push = Robolectric.buildService(MessagePushNew.class).create().get();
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
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertTrue(stored.getString(stored.getColumnIndex("message")).contains("You received RM 12.50 from Bob Lim"));
        stored.close();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("1 new message(s)", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
