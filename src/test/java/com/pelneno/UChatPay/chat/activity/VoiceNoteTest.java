package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelneno.UChatPay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Hold the mic in a one-to-one chat to record a voice note, send it; the recording is uploaded and the other user is told. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    private Application app;
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); bob is her friend
        bob = aliceWithBob(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void heldMicRecordsAndTheNoteReachesThePeer() throws Exception {
        Robolectric.buildActivity(MainActivityChatNew.class).setup(); // the chat home, where chats are opened from
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("boblim").length() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        // with no text typed the send button is the mic: press, speak for 3 s, release
        View mic = chat.findViewById(R.id.sendButton);
        touch(mic, MotionEvent.ACTION_DOWN);
        byte[] voice = new byte[4096];
        Arrays.fill(voice, (byte) 7);
        Files.write(new File(chat.outputFile).toPath(), voice); // what the microphone recorded
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        EditText input = chat.findViewById(R.id.inputMessage);
        // the recording timer ticks (it reposts itself at once, so run it step by step)
        for (int i = 0; i < 20 && !input.getHint().toString().startsWith("00:03"); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        touch(mic, MotionEvent.ACTION_UP);

        // the playback dialog: send
        ShadowDialog.getLatestDialog().findViewById(R.id.clickConfrim).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.voiceTypeDownload, got.getString("type"));
        assertEquals("00:03", new JSONObject(got.getString("body")).getString("comment"));
        // bob's phone fetches the recording itself
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(BaseActivityChat.urlDownload + got.getString("link")).build()).execute()) {
            assertArrayEquals(voice, file.body().bytes());
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
