/*
 * Drives a signed-in alice through a group's info screen under Robolectric, with bob, a second
 * connected chat user, on the other side. Bob creates a group and promotes alice to admin. Each
 * test then opens the group room, taps its title to reach the info screen and performs an admin
 * action there. Every action is checked on both sides: bob's "g2" frames are pulled until one with
 * the expected kind or action turns up, and alice's chat database is polled until it stores the
 * result. Alice's app is launched in setup before bob connects, and bob's socket is closed after
 * every test.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBOthers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Manage a group from its info screen: an admin renames it, adds, promotes and leaves; the server tells the members. */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailsMultipleUserTest {

    private Application app;
    /**
     * Second chat user for each test; each await call returns one received frame of the named
     * event, and the tests read its data object.
     */
    private Peer bob;

    @Before
    public void signedInAppStarts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); the launcher reconnects her chat socket
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        launch(others);
        // Bob is created only after alice's app has launched.
        bob = new Peer("boblim");
    }

    @After
    public void closeSockets() {
        // JUnit runs this after every test, including failing ones, so bob's connection does not
        // carry into the next test in this JVM.
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void adminRenamesTheGroupFromItsInfoScreen() throws Exception {
        String groupId = groupWithAliceAsAdmin();
        ViewDetailsMultipleUser info = openGroupInfo(groupId);
        info.findViewById(R.id.imgChangeName).performClick();
        // The rename prompt is an AlertDialog, so Robolectric's shadow holds it as the latest one
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the rename dialog", dialog);
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Kopi Club");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the rename has been sent
        // before bob is polled.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject change;
        // Other group changes bob is told of are skipped until one whose kind is the name change.
        do {
            change = bob.await("g2").getJSONObject("data");
        } while (!BaseActivityChat.groupNameChange.equals(change.getString("kind")));
        assertEquals("Kopi Club", change.getString("value"));
        assertEquals("alicetan", change.getString("by"));
        // Alice's own database is polled until it holds the new name, so the rename is checked on
        // her phone as well as on bob's.
        waitFor(() -> "Kopi Club".equals(BaseActivityChat.dBChat.getGroupName(groupId)));
    }

    @Test
    public void adminAddsAMemberPromotesHerAndLeaves() throws Exception {
        String groupId = groupWithAliceAsAdmin();
        // her contact sync found carol too (what f0c stored)
        BaseActivityChat.dBContact.insertRecord("carolwong", "Carol Wong", "Chat", "6581234567", "", "carolwong", "", "", "Carol Wong", "", "", true, "contact", "0");
        ViewDetailsMultipleUser info = openGroupInfo(groupId);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        // The add-participant flow starts only once alice's app has handled the broadcast and
        // turned its connectivity flag on.
        waitFor(() -> BaseActivityChat.intenetConnectionOn);

        info.findViewById(R.id.rlAddParticipant).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the picker lays out its rows
        // The picker row is found by the display name stored for carol above.
        contactRow(info, "Carol Wong").performClick();
        info.findViewById(R.id.proceedButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // "add user in group?" YES
        // "whom" is a JSON array of ids; its string form ["carolwong"] means carol, and nobody
        // else, was added.
        assertEquals("[\"carolwong\"]", change(BaseActivityChat.groupMemberAdd).getJSONArray("whom").toString());
        // The member map is stored as JSON text of id to role, so a substring check for
        // "carolwong":"member" confirms her role without parsing it.
        waitFor(() -> BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_NUMBER, groupId).contains("\"carolwong\":\"member\""));

        // carol's row in the member list > "Make group admin"
        ListView members = info.findViewById(R.id.userListDetails);
        // Scans the adapter from position 0 for carol's contactID; the loop has no upper bound and
        // relies on the previous wait having put her in the list.
        int carol = 0;
        while (!"carolwong".equals(((ContactObject) members.getAdapter().getItem(carol)).contactID)) carol++;
        // performItemClick needs a row view, so the adapter builds one for carol's position; the
        // click opens the member options dialog.
        members.performItemClick(members.getAdapter().getView(carol, null, members), carol, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_group_admin).performClick();
        // For a promotion the target id is carried in "value", not in "whom".
        assertEquals("carolwong", change(BaseActivityChat.groupMemberPromote).getString("value"));
        waitFor(() -> BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_NUMBER, groupId).contains("\"carolwong\":\"admin\""));

        // "Exit group" > YES
        info.findViewById(R.id.rlAddParticipantRemove).performClick();
        // This confirmation is a plain Dialog, so ShadowDialog finds it, as with the add
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("[\"alicetan\"]", change(BaseActivityChat.groupMemberLeave).getJSONArray("whom").toString());
        // Right after the leave, with no wait, the group's KEY_PRIVATE entry must equal
        // groupFriendsDeleted rather than groupFriends.
        assertEquals(BaseActivityChat.groupFriendsDeleted, BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_PRIVATE, groupId));
    }

    @Test
    public void adminSearchesTheMembersAndMessagesOne() throws Exception {
        String groupId = groupWithAliceAsAdmin();
        // her contact sync found bob (what f0c stored)
        BaseActivityChat.dBContact.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        ViewDetailsMultipleUser info = openGroupInfo(groupId);
        info.findViewById(R.id.iv_search_participants).performClick();
        // Robolectric records started activities instead of running them, so the search screen is
        // built from the intent the info screen started.
        SearchParticipantsInGroupActivity search = Robolectric.buildActivity(SearchParticipantsInGroupActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.rightIcon).performClick();
        ((EditText) search.findViewById(R.id.txt_search)).setText("bob");
        shadowOf(Looper.getMainLooper()).idle();
        ListView members = search.findViewById(R.id.listView);
        // The group holds alice and bob, and the query "bob" leaves exactly one row.
        assertEquals(1, members.getAdapter().getCount());
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_message).performClick();
        // The chat is started from the search screen, so that screen's shadow holds the intent;
        // its id extra is bob's, not the group's.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatroomActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("boblim", chat.getStringExtra(BaseActivityChat.uChatID_name));
    }

    // bob makes a group with alice and makes her an admin; returns its id once her phone has it
    private String groupWithAliceAsAdmin() throws Exception {
        // Bob creates the group with alice as its one invited member; his "g0" reply carries the
        // new group id in its data.
        bob.send("3", "g0", new JSONObject().put("members", new JSONArray().put("alicetan")).put("name", "Kopi Friends").put("description", ""));
        String groupId = bob.await("g0").getJSONObject("data").getString("groupId");
        // A member change with the promote action and alice in "members" makes her an admin.
        bob.send("3", "g2", new JSONObject().put("groupId", groupId).put("kind", BaseActivityChat.groupMember)
                .put("action", BaseActivityChat.groupMemberPromote).put("value", "").put("members", new JSONArray().put("alicetan")));
        // The promotion reaches alice's phone asynchronously, so her stored member map is polled
        // until it shows her as admin.
        waitFor(() -> BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_NUMBER, groupId).contains("\"alicetan\":\"admin\""));
        // Consumes bob's own copy of alice's promotion, so a later change(groupMemberPromote)
        // returns carol's promotion, not this one.
        change(BaseActivityChat.groupMemberPromote);
        return groupId;
    }

    // her group room > header > group info
    private ViewDetailsMultipleUser openGroupInfo(String groupId) {
        // Passing groupFriends as privateFriends opens the room as a group chat.
        Intent open = new Intent(app, ChatroomActivityChat.class)
                .putExtra(BaseActivityChat.uChatID_name, groupId).putExtra(BaseActivityChat.privateFriends, BaseActivityChat.groupFriends);
        ChatroomActivityChat room = Robolectric.buildActivity(ChatroomActivityChat.class, open).setup().get();
        // Runs the room's startup work before its title is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        room.findViewById(R.id.centerTitle).performClick();
        // The recorded intent is checked for the info screen's class before that screen is built
        // from it.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(ViewDetailsMultipleUser.class.getName(), next.getComponent().getClassName());
        ViewDetailsMultipleUser info = Robolectric.buildActivity(ViewDetailsMultipleUser.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    // the next member change bob's phone is told of with that action
    private JSONObject change(String action) throws Exception {
        // Idles first so a click handler's posted send has run; frames with another action, or
        // with none (optString gives ""), are skipped.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject change;
        do change = bob.await("g2").getJSONObject("data"); while (!action.equals(change.optString("action")));
        return change;
    }
}
