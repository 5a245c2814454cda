/*
 * Exercises call signalling between alice's app and bob, a connected peer stored as her friend
 * before each test. An outgoing call starts from the chat's call icon. The test builds the call
 * screen from the intent the app started and runs the renderer's surface callback on a thread of
 * its own. It then reads bob's m11 frames, first for the offer and, after alice hangs up, for the
 * cancel. Incoming calls come from bob sending an m11 offer, and the test waits until
 * callerNotification names bob before building alice's call screen. Candidate frames are skipped
 * while the test waits for the next answer or cancel.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.VideoRendererGui;

import java.lang.reflect.Field;
import java.time.Duration;

/** The call icon in a one-to-one chat opens the call screen, and the other user's phone gets the call offer (m11); an incoming call accepted is answered. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallSignallingTest {

    private Application app;
    /**
     * Connected peer returned by setup; its socket is closed after each test.
     */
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
    public void voiceCallOpensTheCallScreenAndOffersTheCallToThePeer() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        chat.findViewById(R.id.iv_voice_call).performClick();

        // The app may start other activities first, so recorded starts are drained until the call
        // screen's intent; if none matches, call ends as null and the next line fails.
        Intent call = shadowOf(app).getNextStartedActivity();
        while (call != null && !VoiceCallActivityChat.class.getName().equals(call.getComponent().getClassName())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        // "mobileNumber" carries bob's chat id here.
        assertEquals("boblim", call.getStringExtra("mobileNumber"));
        VoiceCallActivityChat screen = Robolectric.buildActivity(VoiceCallActivityChat.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob Lim", ((TextView) screen.findViewById(R.id.videoCallerName)).getText().toString());
        // The caller's reject button is visible, which marks the outgoing layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoCallRejectSender).getVisibility());
        surfaceReady(); // Robolectric draws no GL: what the GL thread does when the call screen's surface comes up
        // Waits until bob has received at least one frame before reading the offer.
        waitFor(() -> !bob.frames.isEmpty());

        JSONObject offer = bob.await("m11").getJSONObject("data");
        assertEquals("offer", offer.getString("request"));
        assertEquals("alicetan", offer.getString("caller"));
        // The payload is a JSON string, checked only for containing "sdp".
        assertTrue("the offer carries a session description", offer.getString("payload").contains("sdp"));

        // alice hangs up before bob answers: bob's phone stops ringing
        screen.findViewById(R.id.videoCallRejectSender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String request;
        // ICE candidate frames can follow the offer, so they are skipped until the next request,
        // which must be the cancel.
        do request = bob.await("m11").getJSONObject("data").getString("request"); while (request.equals("candidate"));
        assertEquals("cancel", request);
    }

    @Test
    public void anIncomingCallAcceptedSendsTheAnswerToTheCaller() throws Exception {
        VoiceCallActivityChat screen = callFromBob();
        assertEquals("Bob Lim", ((TextView) screen.findViewById(R.id.videoCallerName)).getText().toString());

        screen.findViewById(R.id.videoCallAcceptSender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer;
        // Candidate frames are skipped in the same way until the answer arrives.
        do answer = bob.await("m11").getJSONObject("data"); while (answer.getString("request").equals("candidate"));
        assertEquals("answer", answer.getString("request"));
        assertTrue("the answer carries a session description", answer.getString("payload").contains("sdp"));
    }

    @Test
    public void aCallAcceptedInItsLastSecondOfRingingGoesOn() throws Exception {
        VoiceCallActivityChat screen = callFromBob();
        // idleFor advances the clock and runs every task due by then, so half a second of ringing
        // is left when accept is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29500)); // it rings for 29.5 of its 30 s
        screen.findViewById(R.id.videoCallAcceptSender).performClick();
        // One more second passes the 30 s mark; the accepted call must not be ended by the ringing
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the accepted call goes on", screen.isFinishing());
    }

    // bob calls alice: his phone sends the offer, and hers shows the call screen
    private VoiceCallActivityChat callFromBob() throws Exception {
        // Bob's offer is addressed to alicetan, and its payload is a JSON string with type and
        // sdp, like the offers alice's app sends.
        bob.send("1", "m11", new JSONObject().put("to", "alicetan").put("request", "offer").put("time", "").put("video", false)
                .put("payload", new JSONObject().put("type", "offer").put("sdp", "v=0 bob").toString()));
        // callerNotification turning to bob's id shows that alice's app has handled the offer.
        waitFor(() -> "boblim".equals(BaseActivityChat.callerNotification));
        shadowOf(Looper.getMainLooper()).idle();
        // The call screen is built from the intent alice's app started for it.
        return Robolectric.buildActivity(VoiceCallActivityChat.class, started(VoiceCallActivityChat.class)).setup().get();
    }

    /** A call from bob that alice missed: her chat list's row for it carries his saved name. */
    @Test
    public void aMissedCallFromAContactIsListedUnderHisName() throws Exception {
        String time = BaseActivityChat.timeUTC();
        bob.send("1", "m11", new JSONObject().put("to", "alicetan").put("request", "missed").put("time", time).put("video", false));
        // Waits until bob's chat row has the voice missed-call type, then checks that the row's
        // name is the contact name "Bob Lim", not his id.
        waitFor(() -> BaseActivityChat.missedCallVoiceTypeDownload.equals(BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_TYPE, "boblim")));
        assertEquals("Bob Lim", BaseActivityChat.dBChat.getMemberKey(DBChat.KEY_NAME, "boblim"));
    }

    private static void surfaceReady() throws Exception {
        // The renderer instance is read from its private static field "instance", so get passes
        // null as the target.
        Field instance = VideoRendererGui.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // onSurfaceCreated runs on a separate thread, as a GL thread would call it, with null GL
        // and config arguments.
        Thread glThread = new Thread(() -> ((VideoRendererGui) get(instance)).onSurfaceCreated(null, null));
        glThread.start();
        // join waits at most 10 s, and the test goes on even if the thread has not finished.
        glThread.join(10000);
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is rethrown as an AssertionError so the lambda need not
            // declare a checked exception.
            throw new AssertionError(e);
        }
    }
}
