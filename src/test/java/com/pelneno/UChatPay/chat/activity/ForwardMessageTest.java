/*
 * Robolectric tests for forwarding a message from Bob's chat to Carol. The setup first connects a
 * Peer as carolwong and asks the server for her friendEncryption key. It stores Carol as a contact
 * with that key, writes a message from Bob into alice's chat-room table and launches the app.
 * forwardToCarol long-presses a bubble, picks Forward from its menu, builds the forward screen
 * from the started intent, ticks Carol and sends. The text test decrypts what Carol's socket
 * receives using her key. The document test checks the chat-list rows for both contacts. The video
 * test forwards a message whose file is missing. row and videoBubble search the view tree depth
 * first for the bubble to act on.
 */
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import tgio.rncryptor.RNCryptorNative;

/** Long-press a message in a chat, Forward, pick another contact: the text reaches that contact, encrypted for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the messages and contacts are all on it
public class ForwardMessageTest {

    private Application app;
    private Peer carol;
    /**
     * Carol's chat key, as the server returned it: stored in her contact row for the app to use,
     * and used by the test to decrypt what she receives.
     */
    private String carolKey;

    @Before
    public void signedInWithAMessageFromBob() throws Exception {
        app = RuntimeEnvironment.getApplication();
        carol = new Peer("carolwong");
        // Carol asks the server for the key she shares with alicetan, and the reply's data.key is
        // kept.
        carol.send("2", "friendEncryption", new JSONObject().put("target", "alicetan").put("value", ""));
        carolKey = carol.await("friendEncryption").getJSONObject("data").getString("key");
        // alice logged in earlier; her contact sync stored her friends with their chat keys, and bob wrote to her
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DBContact contacts = new DBContact(app);
        contacts.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        // Carol's row carries carolKey, while Bob's has none; her row is the one a forward is
        // encrypted for.
        contacts.insertRecord("carolwong", "Carol Wong", "Chat", "6581234567", "", "carolwong", "", "", "Carol Wong", carolKey, "", true, "contact", "0");
        // A nanoTime-based id keeps message ids apart across tests in the same run.
        String id = "m-" + System.nanoTime();
        // Bob's text goes straight into alice's chat-room table, as if it had arrived earlier.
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
        // For a text message, Forward is the second menu item (index 1); for the document and the
        // video it is the first (index 0).
        ForwardMessageActivity forward = forwardToCarol(bubble, 1);

        // Carol's socket receives the forward as an m1 event whose data has "from" and a JSON
        // string "body".
        JSONObject got = carol.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        // The body is itself a JSON string, and its own "body" field holds the ciphertext.
        String cipher = new JSONObject(got.getString("body")).getString("body");
        // Decrypting with the key stored for Carol must give back the original text, so the app
        // encrypted with her key.
        assertEquals("Meeting moved to 3pm", new RNCryptorNative().decrypt(cipher, carolKey));
        assertTrue(forward.isFinishing());
    }

    @Test
    public void forwardedDocumentUpdatesTheRecipientsChatNotTheOpenOne() throws Exception {
        // bob sent alice a PDF earlier: it is in her app's File folder, in her chat with bob and on her chat list
        File pdf = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name) + "/File/menu.pdf");
        pdf.getParentFile().mkdirs();
        // A small file with a PDF header is written under the app folder's File directory in
        // external storage.
        Files.write(pdf.toPath(), "%PDF-1.4 lunch menu".getBytes(StandardCharsets.US_ASCII));
        String id = "d-" + System.nanoTime();
        String body = BaseActivityChat.createBodyMessage("Share Document", BaseActivityChat.fileTypeDownload, "", "", "menu.pdf", "menu.pdf", id, "");
        new DBChatroom(app).insertRecord("boblim", "boblim", "boblim", id, body, BaseActivityChat.fileTypeDownload, BaseActivityChat.timeUTC(), "", "2");
        DBChat chatList = new DBChat(app);
        // Bob's chat-list row points to the document, so the test can check that forwarding leaves
        // that row in place.
        chatList.insertRecord("boblim", "Bob Lim", body, BaseActivityChat.fileTypeDownload, "60198765432", BaseActivityChat.timeUTC(), "", "0", "", BaseActivityChat.privateFriends);

        ChatroomActivityChat chat = openChat(app, "boblim");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The document bubble is found by the file name shown in its row.
        View bubble = row(chat.getWindow().getDecorView(), R.id.leftBubble_first, R.id.leftDocumentName, "menu.pdf");
        assertNotNull("bob's document is shown", bubble);
        forwardToCarol(bubble, 0);

        // carol's chat list row now shows the document; bob's row is still there
        assertTrue("carol is on the chat list", chatList.checkUserAvilability("carolwong"));
        // Carol's chat-list row gets the document's message, of type fileTypeDownload, and her
        // number from the contacts table.
        assertEquals(BaseActivityChat.fileTypeDownload, new JSONObject(chatList.getCurrentRecord("message", "chat_id", "carolwong")).getString("type"));
        assertEquals("6581234567", chatList.getCurrentRecord("number", "chat_id", "carolwong"));
        assertTrue("bob stays on the chat list", chatList.checkUserAvilability("boblim"));
    }

    @Test
    public void forwardingAVideoWhoseFileIsGoneDoesNotCrash() throws Exception {
        // bob sent alice a video earlier; its file is no longer on her phone
        String id = "v-" + System.nanoTime();
        // Only the database row is written: no clip.mp4 file exists on the device.
        new DBChatroom(app).insertRecord("boblim", "boblim", "boblim", id,
                BaseActivityChat.createBodyMessage("Shared Video", BaseActivityChat.videoTypeDownload, "", "", "", "clip.mp4", id, ""),
                BaseActivityChat.videoTypeDownload, BaseActivityChat.timeUTC(), "", "2");

        ChatroomActivityChat chat = openChat(app, "boblim");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View bubble = videoBubble(chat.getWindow().getDecorView());
        assertNotNull("bob's video is shown", bubble);
        ForwardMessageActivity forward = forwardToCarol(bubble, 0);

        // Reaching this point without an exception, and with the forward screen finishing, is the
        // result this test checks.
        assertTrue("the forward screen closes", forward.isFinishing());
    }

    // forwards the message in bubble (its menu's Forward at item) to Carol; the forward screen
    private static ForwardMessageActivity forwardToCarol(View bubble, int item) {
        bubble.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the label at the given index before clicking, so the wrong menu item is never
        // chosen without notice.
        assertEquals("Forward", menu.getListView().getAdapter().getItem(item).toString());
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the started intent, so the forward screen is built from it
        // here.
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, started(ForwardMessageActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Carol's row in the forward screen's contact list, found by her profile name.
        View carolRow = row(forward.getWindow().getDecorView(), R.id.frmContact, R.id.tvProfileName, "Carol Wong");
        assertNotNull("the contact is listed", carolRow);
        carolRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // btn_refresh_assets sends the forward to the ticked contact.
        forward.findViewById(R.id.btn_refresh_assets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return forward;
    }

    // the left bubble that shows a video
    private static View videoBubble(View view) {
        // A leftBubble_first view counts as a video bubble when its parent shows leftVideo and
        // does not show leftMessage_first.
        if (view.getId() == R.id.leftBubble_first) {
            View video = ((View) view.getParent()).findViewById(R.id.leftVideo);
            View text = ((View) view.getParent()).findViewById(R.id.leftMessage_first);
            if (video.getVisibility() == View.VISIBLE && text.getVisibility() != View.VISIBLE) return view;
        }
        // The search is depth first, parent before children, and returns the first match, or null
        // if none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = videoBubble(((ViewGroup) view).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // the next started screen of that class
    private static Intent started(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Every intent read here is taken off the queue, including ones for other screens, so each
        // call only sees intents started after the previous match.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        // Fails the test if the queue empties without an intent for that screen.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    // the view with id rowId whose row (its parent) shows text in labelId
    private static View row(View view, int rowId, int labelId, String text) {
        // The label is looked up among the row's siblings, through its parent, so the view
        // returned is the clickable bubble or row and not the label.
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
