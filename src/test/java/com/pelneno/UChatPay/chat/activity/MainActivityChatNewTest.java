/*
 * Checks that a group created by another user reaches the chat list and opens its room. Setup
 * marks the app user as logged in, launches the app with those records and logs a second user in
 * over its own socket. That peer creates a group with the app user as a member, and the test waits
 * for the app's chat database to hold it before building the list screen. The rows are rendered
 * through the adapter to find the group by name, the row is clicked, and the resulting intent is
 * checked for the group's ID and type.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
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

/** The chat list (home) shows the conversations the server brings in; tapping one opens its chat room. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChatNewTest {

    private Application app;
    private Peer bob;

    @Before
    public void signedInAppStarts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); the launcher reconnects her chat socket
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        launch(others);
        bob = new Peer("boblim");
    }

    @After
    public void closeSockets() {
        // 1000 is the WebSocket normal-closure code.
        if (bob != null) bob.socket.close(1000, "");
        // The static client is stopped and cleared so no later test reuses it.
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void groupMadeByAFriendShowsInTheChatListAndOpensItsRoom() throws Exception {
        // The timestamp makes the name unique, so a group left by an earlier run cannot match the
        // search below.
        String name = "Kopi Friends " + System.currentTimeMillis();
        bob.send("3", "g0", new JSONObject().put("members", new JSONArray().put("alicetan")).put("name", name).put("description", ""));
        // The g0 frame the peer receives carries the new group's groupId.
        String groupId = bob.await("g0").getJSONObject("data").getString("groupId");
        // The app learns of the group asynchronously; building the list before its row is stored
        // would miss it.
        waitFor(() -> BaseActivityChat.dBChat.checkUserAvilability(groupId));

        MainActivityChatNew main = Robolectric.buildActivity(MainActivityChatNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listView);
        View row = null;
        int position = -1;
        // Each row is built through the adapter rather than read from the screen, so rows beyond
        // the visible ones are checked too; the loop stops at the first match.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) candidate.findViewById(R.id.chatName)).getText().toString())) {
                row = candidate;
                position = i;
            }
        }
        assertNotNull("the new group is listed", row);

        // Clicks the found view at its position, as a tap on that row.
        list.performItemClick(row, position, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started earlier, so queued intents are skipped until the
        // chat room's.
        while (next != null && !ChatroomActivityChat.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("chat room opened", next);
        assertEquals(groupId, next.getStringExtra(BaseActivityChat.uChatID_name));
        assertEquals(BaseActivityChat.groupFriends, next.getStringExtra(BaseActivityChat.privateFriends));
    }
}
