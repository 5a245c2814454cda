package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** Share my current location, or a place near it, in a one-to-one chat; the other user's phone gets the location message. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    private Application app;
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); bob is her friend
        bob = aliceWithBob(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void currentLocationIsSentToThePeer() throws Exception {
        LocationSendActivity picker = openLocationPicker();
        picker.findViewById(R.id.llCurrentLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.locationTypeDownload, got.getString("type"));
        assertEquals("3.139,101.6869", new JSONObject(got.getString("body")).getString("id"));
        assertEquals("boblim", BaseActivityChat.dBChatroom.getParticularData(got.getString("msgID"), "chat_id"));
    }

    @Test
    public void nearbyPlaceIsSentToThePeer() throws Exception {
        LocationSendActivity picker = openLocationPicker();

        // the map is ready, and the places the server knows around the fix are listed, nearest first
        RecyclerView places = picker.findViewById(R.id.rcvNearByPlaces);
        waitFor(() -> places.getChildCount() > 0);
        View nearest = places.getChildAt(0);
        assertEquals("Kopi Corner", ((TextView) nearest.findViewById(R.id.tvNearByName)).getText().toString());
        nearest.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals(BaseActivityChat.locationTypeDownload, got.getString("type"));
        JSONObject body = new JSONObject(got.getString("body"));
        assertEquals("3.139,101.6869", body.getString("id"));
        assertEquals("Kopi Corner", body.getString("name"));
        assertEquals("Jalan Sultan, Kuala Lumpur", body.getString("others"));
    }

    @Test
    public void aSearchCutOffByALostConnectionLeavesThePickerWorking() throws Exception {
        LocationSendActivity picker = openLocationPicker();
        RecyclerView places = picker.findViewById(R.id.rcvNearByPlaces);
        waitFor(() -> places.getChildCount() > 0);
        // the search's background work runs within the tap, so what it lets out (on the phone, the end of the app) reaches here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProxySelector network = ProxySelector.getDefault();
        try {
            ProxySelector.setDefault(lostConnection()); // the phone loses its connection and the user refreshes
            picker.findViewById(R.id.ivRefresh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ProxySelector.setDefault(network); // back online, the user refreshes again
            picker.findViewById(R.id.ivRefresh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ProxySelector.setDefault(network);
            ShadowPausedAsyncTask.reset();
        }
        assertEquals(View.GONE, picker.findViewById(R.id.pbNearbyList).getVisibility()); // the places came in
    }

    // her chat with bob, online, the phone's GPS has reported a fix; the attachment panel's Location opens the picker
    private LocationSendActivity openLocationPicker() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        fix(app, 3.1390, 101.6869);
        chat.findViewById(R.id.attachmentLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(LocationSendActivity.class, started(LocationSendActivity.class)).setup().get();
    }

    // no web request gets through: each goes by way of a port where nothing listens, and its connection is refused
    private static ProxySelector lostConnection() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getScheme().startsWith("http") ? List.of(nowhere) : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
