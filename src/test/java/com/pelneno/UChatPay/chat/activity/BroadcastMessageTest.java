/*
 * Signs alice in with two contacts whose chat keys come from the server. It then clicks through
 * the contacts screen, the recipient picker, the confirmation dialog and the broadcast room, and
 * checks that each recipient's socket receives the text from alice, marked private, and that it
 * decrypts with the key for that pair. @Before opens bob's and carol's sockets, fetches each pair
 * key and stores both contacts. @After closes every socket, including alice's static client, so
 * later tests start without it.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import tgio.rncryptor.RNCryptorNative;

/** Contacts > New broadcast: pick recipients, then one text typed in the broadcast room reaches each of them, encrypted for each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: every contact of the picker is on it
public class BroadcastMessageTest {

    private Application app;
    private Peer bob, carol;
    /**
     * Each key is stored on the contact row and later used to decrypt what that peer receives.
     */
    private final java.util.Map<Peer, String> keys = new java.util.HashMap<>();

    @Before
    public void signedInWithFriends() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bob = new Peer("boblim");
        carol = new Peer("carolwong");
        // The peers' sockets fetch the pair keys before alice's contacts are stored, since the
        // rows need the keys.
        keys.put(bob, keyWithAlice(bob));
        keys.put(carol, keyWithAlice(carol));
        // alice logged in earlier and her contact sync stored her friends with their chat keys (what f0c stored)
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DBContact contacts = new DBContact(app);
        // The pair key goes on each contact row so the room can encrypt separately for each
        // recipient.
        contacts.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", keys.get(bob), "", true, "contact", "0");
        contacts.insertRecord("carolwong", "Carol Wong", "Chat", "6581234567", "", "carolwong", "", "", "Carol Wong", keys.get(carol), "", true, "contact", "0");
        launch(others);
    }

    @After
    public void closeSockets() {
        if (bob != null) bob.socket.close(1000, "");
        if (carol != null) carol.socket.close(1000, "");
        // The client is stopped and nulled so the next test cannot reuse alice's connection.
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void broadcastTextReachesEveryRecipient() throws Exception {
        ContactChatAcitivity contacts = Robolectric.buildActivity(ContactChatAcitivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started activity without running it, so the test builds the picker
        // itself from the intent the click produced.
        contacts.findViewById(R.id.rlNewBroadcast).performClick();
        CreateGroupI pick = Robolectric.buildActivity(CreateGroupI.class, started(CreateGroupI.class)).setup().get();
        // idleFor moves the looper clock forward, which gives the list time to lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a few frames: the sections lay out their rows
        contactRow(pick, "Bob Lim").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        contactRow(pick, "Carol Wong").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // On this screen this button confirms the chosen recipients.
        pick.findViewById(R.id.btn_refresh_assets).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Matches the dialog text exactly as the app writes it.
        assertEquals("Are you sure you want to a create broadcast?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent room = started(ChatroomActivityChat.class);
        // The privateFriends extra marks the room as a broadcast rather than a group.
        assertEquals(BaseActivityChat.groupBroadcast, room.getStringExtra(BaseActivityChat.privateFriends));
        ChatroomActivityChat chat = Robolectric.buildActivity(ChatroomActivityChat.class, room).setup().get();
        ((EditText) chat.findViewById(R.id.inputMessage)).setText("Office closed on Friday");
        chat.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each member gets its own m1 marked private, instead of one shared group message.
        for (Peer member : new Peer[]{bob, carol}) {
            JSONObject got = member.await("m1").getJSONObject("data");
            assertEquals("alicetan", got.getString("from"));
            assertEquals("private", got.getString("private"));
            // The outer body is a JSON string, and its own body field holds the ciphertext.
            String cipher = new JSONObject(got.getString("body")).getString("body");
            assertEquals("Office closed on Friday", new RNCryptorNative().decrypt(cipher, keys.get(member)));
        }
    }

    // the chat key the server gives a pair of users (as the contact sync hands it to each side)
    private static String keyWithAlice(Peer peer) throws Exception {
        // Asks the server for the key it gives this peer and alicetan; the reply's data.key is
        // that key.
        peer.send("2", "friendEncryption", new JSONObject().put("target", "alicetan").put("value", ""));
        return peer.await("friendEncryption").getJSONObject("data").getString("key");
    }
}
