package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChatroom;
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

/** J17: long-press a message in a chat, Forward, pick another contact: the text reaches that contact, encrypted for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the messages and contacts are all on it
public class ForwardMessageTest {

    private Application app;
    private Peer carol;
    private String carolKey;

    @Before
    public void signedInWithAMessageFromBob() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carol = new Peer("carolwong");
        carol.send("2", "friendEncryption", new JSONObject().put("target", "alicetan").put("value", ""));
        carolKey = carol.await("friendEncryption").getJSONObject("data").getString("key");
        // alice logged in earlier; her contact sync stored her friends with their chat keys, and bob wrote to her
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DBContact contacts = new DBContact(app);
        contacts.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        contacts.insertRecord("carolwong", "Carol Wong", "Chat", "6581234567", "", "carolwong", "", "", "Carol Wong", carolKey, "", true, "contact", "0");
        String id = "m-" + System.nanoTime();
        new DBChatroom(app).insertRecord("boblim", "boblim", "boblim", id,
                BaseActivityChat.createBodyMessage("Meeting moved to 3pm", "0", "0", "", "", "", id, ""), "0", BaseActivityChat.timeUTC(), "", "2");
        launch(others);
    }

    @After
    public void closeSockets() {
        if (carol != null) carol.socket.close(1000, "");
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void forwardedTextReachesThePickedContact() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View bubble = row(chat.getWindow().getDecorView(), R.id.leftBubble_first, R.id.leftMessage_first, "Meeting moved to 3pm");
        assertNotNull("bob's message is shown", bubble);
        bubble.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forward", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, started(ForwardMessageActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View carolRow = row(forward.getWindow().getDecorView(), R.id.frmContact, R.id.tvProfileName, "Carol Wong");
        assertNotNull("the contact is listed", carolRow);
        carolRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        forward.findViewById(R.id.btn_refresh_assets).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = carol.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        String cipher = new JSONObject(got.getString("body")).getString("body");
        assertEquals("Meeting moved to 3pm", new RNCryptorNative().decrypt(cipher, carolKey));
        assertTrue(forward.isFinishing());
    }

    // the next started screen of that class
    private static Intent started(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    // the view with id rowId whose row (its parent) shows text in labelId
    private static View row(View view, int rowId, int labelId, String text) {
        if (view.getId() == rowId) {
            TextView label = ((View) view.getParent()).findViewById(labelId);
            if (label != null && text.equals(label.getText().toString())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = row(((ViewGroup) view).getChildAt(i), rowId, labelId, text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
