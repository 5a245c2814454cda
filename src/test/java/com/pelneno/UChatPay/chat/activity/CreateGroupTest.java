/*
 * Robolectric tests for creating groups and broadcasts from Contacts > New group. Before each
 * test, alice is signed in and three contacts are stored using the ChatScreens helpers. The app is
 * then launched, and a Peer socket is opened as boblim so the test can see what the server sends a
 * member. openPicker goes from the contacts screen to the member picker.
 * subjectScreenForBobAndCarol ticks two rows and taps Next, returning the intent for the subject
 * screen. The tests build CreateGroup from that intent, type a name and confirm the dialog. The
 * teardown closes Bob's socket and stops and clears the app's static websocket client.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Contacts > New group: pick members, name the group and create it; the server makes it, the members hear of it and the app opens its room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: every contact of the picker is on it
public class CreateGroupTest {

    private Application app;
    /**
     * Bob's own connection: group events that reach him are read from it with await.
     */
    private Peer bob;

    @Before
    public void signedInWithFriends() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier and her contact sync found three friends (what f0c stored)
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DBContact contacts = new DBContact(app);
        contacts.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        contacts.insertRecord("carolwong", "Carol Wong", "Chat", "6581234567", "", "carolwong", "", "", "Carol Wong", "", "", true, "contact", "0");
        // A third contact who is never picked, so the picker has more rows than the selection.
        contacts.insertRecord("kopimerchant", "Kopi Corner Sdn Bhd", "Chat", "60377778888", "", "kopimerchant", "", "", "Kopi Corner Sdn Bhd", "", "", true, "contact", "0");
        launch(others);
        // Bob connects only after the app has been launched.
        bob = new Peer("boblim");
    }

    @After
    public void closeSockets() {
        // Close code 1000 is a normal WebSocket closure.
        if (bob != null) bob.socket.close(1000, "");
        if (BaseActivityChat.webSocketClient != null) {
            // The app's client lives in a static field, so it is stopped and set to null, leaving
            // nothing connected once the test ends.
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void createdGroupReachesItsMembersAndOpensItsRoom() throws Exception {
        Intent next = subjectScreenForBobAndCarol();

        CreateGroup create = Robolectric.buildActivity(CreateGroup.class, next).setup().get();
        // The timestamp makes the name unique to this run, so the g0 event checked below belongs
        // to this group.
        String name = "Lunch " + System.currentTimeMillis();
        ((EditText) create.findViewById(R.id.groupSubject)).setText(name);
        create.findViewById(R.id.btnCreate).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to create a group?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed creation be sent before the test waits on Bob's socket.
        shadowOf(Looper.getMainLooper()).idle();

        // Bob receives the new group as a g0 event whose data holds its name, id and members.
        JSONObject group = bob.await("g0").getJSONObject("data");
        assertEquals(name, group.getString("name"));
        // Members maps each user id to a role: the signed-in user is "creator", and picked
        // contacts are "member".
        assertEquals("creator", group.getJSONObject("members").getString("alicetan"));
        assertEquals("member", group.getJSONObject("members").getString("carolwong"));
        String groupId = group.getString("groupId");
        // Waits until the chat list database has a row for the server's group id.
        waitFor(() -> BaseActivityChat.dBChat.checkUserAvilability(groupId));

        Intent room = started(ChatroomActivityChat.class);
        assertEquals(groupId, room.getStringExtra(BaseActivityChat.uChatID_name));
        // The room is opened as a group: its privateFriends extra carries the groupFriends value.
        assertEquals(BaseActivityChat.groupFriends, room.getStringExtra(BaseActivityChat.privateFriends));
    }

    @Test
    public void aBroadcastIsListedUnderTheNameTypedForIt() throws Exception {
        Intent next = subjectScreenForBobAndCarol();

        // This static switches the subject screen to broadcast mode, and the finally block resets
        // it even if an assertion fails.
        ContactChatAcitivity.flagBroadCast = true; // the subject screen in its broadcast mode
        try {
            CreateGroup create = Robolectric.buildActivity(CreateGroup.class, next).setup().get();
            ((EditText) create.findViewById(R.id.groupSubject)).setText("Family news");
            create.findViewById(R.id.btnCreate).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            String room = started(ChatroomActivityChat.class).getStringExtra(BaseActivityChat.uChatID_name);
            // Reads the chat-list name column for the room's chat id; it must equal the typed
            // name.
            assertEquals("Family news", BaseActivityChat.dBChat.getCurrentRecord(DBChat.KEY_NAME, DBChat.KEY_CHAT_ID, room));
        } finally {
            ContactChatAcitivity.flagBroadCast = false;
        }
    }

    @Test
    public void aGroupNeedsAtLeastTwoMembers() throws Exception {
        CreateGroupI pick = openPicker();
        // Only one contact is ticked, one short of the minimum the toast states.
        contactRow(pick, "Bob Lim").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // btn_refresh_assets is the picker's Next button.
        pick.findViewById(R.id.btn_refresh_assets).performClick();
        assertEquals("Group must contain at least 2 members", ShadowToast.getTextOfLatestToast());
        // Drains every started intent: none of them may be the subject screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(CreateGroup.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void clearingASearchWithNoMatchShowsTheContactsAgain() throws Exception {
        CreateGroupI pick = openPicker();
        android.widget.TextView search = pick.findViewById(R.id.txt_search);
        search.setText("nobody by this name");
        // A search that matches nobody, then the text cleared, each followed by time for the
        // filter to apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        search.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once the search is empty, the list view is visible again.
        assertEquals(android.view.View.VISIBLE, pick.findViewById(R.id.listView).getVisibility());
        contactRow(pick, "Bob Lim");
    }

    // the picker with Bob and Carol ticked, then "Next": the subject screen's intent
    private static Intent subjectScreenForBobAndCarol() {
        CreateGroupI pick = openPicker();
        contactRow(pick, "Bob Lim").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        contactRow(pick, "Carol Wong").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pick.findViewById(R.id.btn_refresh_assets).performClick();
        // Returns the intent for the subject screen, carrying the picked members for CreateGroup
        // to read.
        return started(CreateGroup.class);
    }

    // Contacts > "New group": the member picker
    private static CreateGroupI openPicker() {
        ContactChatAcitivity contacts = Robolectric.buildActivity(ContactChatAcitivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        contacts.findViewById(R.id.rlCreateGroup).performClick();
        // The picker is built from the intent the contacts screen started, because Robolectric
        // only records started activities and does not launch them.
        CreateGroupI pick = Robolectric.buildActivity(CreateGroupI.class, started(CreateGroupI.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a few frames: the sections lay out their rows
        return pick;
    }
}
