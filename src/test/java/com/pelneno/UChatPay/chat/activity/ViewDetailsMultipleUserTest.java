package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;
import com.pelneno.UChatPay.R;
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

/** J15: manage a group: an admin renames it from the group's info screen; the server tells the members. */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailsMultipleUserTest {

    private Application app;
    private Peer bob;

    @Before
    public void signedInAppStarts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelneno.UChatPay.com.squareup.picasso");
        // alice logged in earlier (what LoginActivityChatNew stored); the launcher reconnects her chat socket
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        launch(others);
        bob = new Peer("bob");
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void adminRenamesTheGroupFromItsInfoScreen() throws Exception {
        // bob makes a group with alice and makes her an admin
        bob.send("3", "g0", new JSONObject().put("members", new JSONArray().put("alice")).put("name", "Kopi Friends").put("description", ""));
        String groupId = bob.await("g0").getJSONObject("data").getString("groupId");
        bob.send("3", "g2", new JSONObject().put("groupId", groupId).put("kind", BaseActivityChat.groupMember)
                .put("action", BaseActivityChat.groupMemberPromote).put("value", "").put("members", new JSONArray().put("alice")));
        waitFor(() -> BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_NUMBER, groupId).contains("\"alice\":\"admin\""));

        // her group room > header > group info > change name
        Intent open = new Intent(app, ChatroomActivityChat.class)
                .putExtra(BaseActivityChat.uChatID_name, groupId).putExtra(BaseActivityChat.privateFriends, BaseActivityChat.groupFriends);
        ChatroomActivityChat room = Robolectric.buildActivity(ChatroomActivityChat.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        room.findViewById(R.id.centerTitle).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(ViewDetailsMultipleUser.class.getName(), next.getComponent().getClassName());
        ViewDetailsMultipleUser info = Robolectric.buildActivity(ViewDetailsMultipleUser.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.imgChangeName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the rename dialog", dialog);
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Kopi Club");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject change;
        do {
            change = bob.await("g2").getJSONObject("data"); // after the promotion's own g2
        } while (!BaseActivityChat.groupNameChange.equals(change.getString("kind")));
        assertEquals("Kopi Club", change.getString("value"));
        assertEquals("alice", change.getString("by"));
        waitFor(() -> "Kopi Club".equals(BaseActivityChat.dBChat.getGroupName(groupId)));
    }
}
