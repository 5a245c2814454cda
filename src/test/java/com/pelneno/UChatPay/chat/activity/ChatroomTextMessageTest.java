package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tgio.rncryptor.RNCryptorNative;

/** A text message typed in a one-to-one chat reaches the other user encrypted, and the other user's answer lands in the open chat; a chat muted in its details doesn't notify. */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTextMessageTest {

    private Application app;
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); her contact sync found bob (no chat key yet)
        bob = aliceWithBob(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void textGoesToThePeerAndThePeersReplyShowsInTheOpenChat() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        // opening the chat asked the server for the pair's key
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("boblim").length() > 0);
        String key = BaseActivityChat.dBContact.getMemberKey("boblim");

        ((EditText) chat.findViewById(R.id.inputMessage)).setText("Lunch at 1?");
        chat.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.messageTypeDownload, got.getString("type"));
        JSONObject body = new JSONObject(got.getString("body"));
        assertEquals("Lunch at 1?", new RNCryptorNative().decrypt(body.getString("body"), key));

        // bob answers with a message encrypted by the same pair key
        String replyId = "m-" + System.nanoTime();
        String replyBody = BaseActivityChat.createBodyMessage(new String(new RNCryptorNative().encrypt("Sure, see you", key)),
                BaseActivityChat.messageTypeDownload, "0", "", "", "", replyId, "");
        bob.send("1", "m1", new JSONObject().put("to", "alicetan").put("msgID", replyId).put("body", replyBody)
                .put("type", BaseActivityChat.messageTypeDownload).put("private", "private"));
        waitFor(() -> BaseActivityChat.dBChatroom.checkDublicateMessage(replyId));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("boblim", BaseActivityChat.dBChatroom.getParticularData(replyId, "chat_id"));
        assertEquals("Sure, see you", new JSONObject(BaseActivityChat.dBChatroom.getParticularData(replyId, "message")).getString("body"));
        ViewGroup list = chat.findViewById(R.id.rv_chatList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertTrue("the reply shows in the chat", shows(list, R.id.leftMessage_first, "Sure, see you"));
        assertTrue("the sent text shows in the chat", shows(list, R.id.rightMessage_second, "Lunch at 1?"));
        // bob's phone was told the reply was delivered
        assertEquals(replyId, bob.await("m2").getJSONObject("data").getString("msgID"));
    }

    @Test
    public void aChatMutedInTheContactsDetailsDoesNotNotify() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        chat.findViewById(R.id.centerTitle).performClick();
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class, started(ViewDetails.class)).setup().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        locationFrom(bob);
        assertEquals(1, shadowOf(notifications).size());
        notifications.cancelAll(); // alice swipes it away

        ((Switch) details.findViewById(R.id.switch_mute)).setChecked(true);
        locationFrom(bob);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Clear Chat (options menu, YES) empties the chat: reopened, it shows none of the old messages. */
    @Test
    public void clearChatKeepsTheMessagesAwayWhenTheChatIsOpenedAgain() throws Exception {
        locationFrom(bob);
        ChatroomActivityChat chat = openChat(app, "boblim");
        assertTrue("bob's message shows", locations() > 0);
        chat.onCreateOptionsMenu(null); // the menu key opens the chat's option list
        android.widget.ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listOption);
        options.performItemClick(null, 0, 0); // Clear Chat
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // YES
        shadowOf(Looper.getMainLooper()).idle();

        chat.finish();
        openChat(app, "boblim");
        assertEquals(0, locations());
    }

    private static int locations() {
        int n = 0;
        for (ChatroomObject row : BaseActivityChat.chatroomObject) if (BaseActivityChat.locationTypeDownload.equals(row.chatType)) n++;
        return n;
    }

    /** The login brought the sticker catalogue; alice downloads a pack in the chat's sticker panel, its two stickers show and she sends the second. */
    @Test
    public void aStickerFromThePanelReachesThePeer() throws Exception {
        runDownloads(app, 3); // the catalogue's thumbnails and standard packs
        ChatroomActivityChat chat = openChat(app, "boblim");
        chat.findViewById(R.id.smileyButton).performClick();
        androidx.recyclerview.widget.RecyclerView packs = chat.findViewById(R.id.rv_sticker_header);
        shown(packs);
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick(); // the Smiles pack, not downloaded
        chat.findViewById(R.id.iv_sticker_download).performClick();
        runDownloads(app, 1);
        androidx.recyclerview.widget.RecyclerView stickers = chat.findViewById(R.id.rv_sticker);
        // the phone draws frames: a cell's picture loads once its first frame gives it a size
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return stickers.getChildCount() == 2 && pictured(stickers.getChildAt(0)) && pictured(stickers.getChildAt(1));
        });
        stickers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performClick();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals(BaseActivityChat.stickerTypeDownload, got.getString("type"));
        assertEquals("smiles/wink.png", new JSONObject(got.getString("body")).getString("body"));
    }

    /** A stranger's message: his room shows Add and Block; Add makes kopimerchant alice's friend, Block blocks dianalee. */
    @Test
    public void aStrangersRoomAddsOrBlocksHim() throws Exception {
        Peer aliceTablet = new Peer("alicetan");
        for (String stranger : new String[]{"kopimerchant", "dianalee"}) {
            Peer peer = new Peer(stranger);
            locationFrom(peer);
            peer.socket.close(1000, "");
            ChatroomActivityChat chat = openChat(app, stranger);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
            shadowOf(Looper.getMainLooper()).idle();
            shown(chat.findViewById(R.id.rv_chatList));
            shownView(chat.findViewById(R.id.rv_chatList), stranger.equals("kopimerchant") ? R.id.clAddContact : R.id.clBlockContact).performClick();
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // BLOCK
        shadowOf(Looper.getMainLooper()).idle();
        serverShows(aliceTablet, "kopimerchant", "friend");
        serverShows(aliceTablet, "dianalee", "blocked");
        aliceTablet.socket.close(1000, "");
    }

    // waits until the server tells alice's other device that user is her friend / blocked by her
    private static void serverShows(Peer alice, String user, String field) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            alice.send("2", "f5", new JSONObject().put("name", user));
            if (alice.await("f5").getJSONObject("data").getJSONArray("contacts").getJSONObject(0).getString(field).equals("1")) return;
        }
        throw new AssertionError(user + " is not " + field);
    }

    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = shownView(((ViewGroup) view).getChildAt(i), id);
            if (hit != null) return hit;
        }
        return null;
    }

    private static boolean pictured(View cell) {
        return ((android.widget.ImageView) cell.findViewById(R.id.iv)).getDrawable() != null;
    }

    private static void shown(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 800);
    }

    private static boolean shows(View view, int id, String text) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), id, text)) return true;
            }
        }
        return false;
    }
}
