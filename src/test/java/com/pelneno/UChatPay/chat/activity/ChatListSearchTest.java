/*
 * Checks that the chat list's search filters conversations by display name. Setup gives alice a
 * logged-in phone, writes two conversations straight into DBChat, then launches the app and waits
 * until the chat socket has logged in. The test reads each row's chatName through the list
 * adapter, types into the search field and compares the names it gets. Teardown stops the socket
 * and clears the shared static client.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBOthers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search in the chat list header narrows the conversations to those whose name matches. */
@RunWith(RobolectricTestRunner.class)
public class ChatListSearchTest {

    private Application app;

    @Before
    public void signedInWithTwoChats() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier and has talked with bob and with the coffee shop
        DBOthers others = aliceLoggedIn(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        DBChat chats = new DBChat(app);
        // Both rows get the same timestamp, so the test never asserts their order.
        String time = BaseActivityChat.timeUTC();
        // The chat id and display name come first; the display name ("Bob Lim") is the text the
        // list shows and the search matches.
        chats.insertRecord("boblim", "Bob Lim", BaseActivityChat.createBodyMessage("See you", "0", "2", "", "", "", "m1", ""),
                "0", "60198765432", time, "", "2", "", BaseActivityChat.privateFriends);
        chats.insertRecord("kopimerchant", "Kopi Corner Sdn Bhd", BaseActivityChat.createBodyMessage("Your order is ready", "0", "2", "", "", "", "m2", ""),
                "0", "60377778888", time, "", "2", "", BaseActivityChat.privateFriends);
        launch(others);
    }

    @After
    public void closeSocket() {
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            // Clearing the static matters because the close step checks it for null; leaving it
            // set would hand a stopped client to the next test.
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void searchNarrowsTheChatListByName() {
        MainActivityChatNew main = Robolectric.buildActivity(MainActivityChatNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listView);
        // Uses containsAll rather than equality, so the list may hold other rows and any order.
        assertTrue(names(list).containsAll(List.of("Bob Lim", "Kopi Corner Sdn Bhd")));

        main.findViewById(R.id.iconLeft).performClick(); // the search icon opens the search field
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_search_tab).getVisibility());
        ((TextView) main.findViewById(R.id.txt_search)).setText("corner");
        shadowOf(Looper.getMainLooper()).idle();
        // Lowercase "corner" still matches "Kopi Corner Sdn Bhd", so the filter ignores case, and
        // "Bob Lim" drops out.
        assertEquals(List.of("Kopi Corner Sdn Bhd"), names(list));

        ((TextView) main.findViewById(R.id.txt_search)).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Emptying the field brings back the full list.
        assertTrue(names(list).containsAll(List.of("Bob Lim", "Kopi Corner Sdn Bhd")));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so every
            // name is read, including rows not laid out on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chatName)).getText().toString());
        }
        return names;
    }
}
