package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/** What the chat screen tests share: a phone on which alice logged in earlier, its app started from the launcher. */
public final class ChatScreens {

    private ChatScreens() {
    }

    /**
     * A new app process on a release phone (with its device id and the permissions the user granted) on which alice
     * logged in earlier: what LoginActivityChatNew stored. The test adds her contacts and chats, then {@link #launch}.
     */
    public static DBOthers aliceLoggedIn(Application app, String... permissions) {
        newPhone(app);
        deviceTones(app);
        shadowOf(app).grantPermissions(permissions);
        DBOthers others = new DBOthers(app);
        others.insertRecord("UserID", "alicetan");
        others.insertRecord("Password", "secret123");
        others.insertRecord("PhoneNumber", "+60123456789");
        others.insertRecord("DeviceID", "test-device");
        PrefManager prefs = new PrefManager(app);
        prefs.setAPP_DISCLOSURE(true);
        prefs.setRoleId("2");
        prefs.setRedirectPageId("3");
        return others;
    }

    /** A new app process on a release phone that has its device id, with the manifest's init providers created. */
    public static void newPhone(Application app) {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        // what Android does at start: the manifest's init providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelneno.UChatPay.com.squareup.picasso");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
    }

    /** A phone has a default ringtone and notification tone: the settings name them, the media player can play them. */
    public static void deviceTones(Application app) {
        String[][] tones = {{Settings.System.RINGTONE, "content://media/internal/audio/media/1"},
                {Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/2"}};
        for (String[] tone : tones) {
            Settings.System.putString(app.getContentResolver(), tone[0], tone[1]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone[1])), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    /** Starts the app from its launcher screen and waits until its chat socket has logged in. */
    public static void launch(DBOthers others) throws InterruptedException {
        Robolectric.buildActivity(SplashScreenChat.class).setup();
        waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));
    }

    /** Alice's app, launched, with bob in her contacts as a friend (no chat key yet); returns bob's own phone. */
    public static Peer aliceWithBob(Application app, String... permissions) throws Exception {
        DBOthers others = aliceLoggedIn(app, permissions);
        new DBContact(app).insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "", "", "Bob Lim", "", "", true, "contact", "0");
        launch(others);
        return new Peer("boblim");
    }

    /** Opens the one-to-one chat with user, as a tap on the chat list does. */
    public static ChatroomActivityChat openChat(Application app, String user) {
        Intent open = new Intent(app, ChatroomActivityChat.class)
                .putExtra(BaseActivityChat.uChatID_name, user)
                .putExtra(BaseActivityChat.privateFriends, BaseActivityChat.privateFriends);
        return Robolectric.buildActivity(ChatroomActivityChat.class, open).setup().get();
    }

    /** The phone's GPS is on and reports a fix at that position, as the OS does. */
    public static void fix(Application app, double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android runs the downloads the app starts (MyDownloadIntentService), once count of them are started. */
    public static void runDownloads(Application app, int count) throws InterruptedException {
        java.util.List<Intent> downloads = new java.util.ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (MyDownloadIntentService.class.getName().equals(i.getComponent().getClassName())) downloads.add(i);
            }
            return downloads.size() >= count;
        });
        for (Intent i : downloads) Robolectric.buildIntentService(MyDownloadIntentService.class, i).create().handleIntent();
    }

    /** Closes the peer's socket and the app's chat socket. */
    public static void closeSockets(Peer peer) {
        if (peer != null) peer.socket.close(1000, "");
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    /** Bounded by real time (about 10 s): the app's socket and HTTP calls answer on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The peer shares a place with alice; returns once her phone has handled it (on its main thread, notification included). */
    public static void locationFrom(Peer peer) throws Exception {
        String id = "m-" + System.nanoTime();
        String body = BaseActivityChat.createBodyMessage("Shared Location", BaseActivityChat.locationTypeDownload, "", "3.139,101.6869", "", "", id, "");
        peer.send("1", "m1", new org.json.JSONObject().put("to", "alicetan").put("msgID", id).put("body", body)
                .put("type", BaseActivityChat.locationTypeDownload).put("private", "private"));
        waitFor(() -> BaseActivityChat.dBChatroom.checkDublicateMessage(id));
    }

    // the next started screen of that class (the launcher's own start may come in between)
    public static Intent started(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    // the clickable row of a contact in a contact picker's sectioned list
    public static View contactRow(android.app.Activity screen, String name) {
        View row = find(screen.getWindow().getDecorView(), name);
        assertNotNull(name + " is listed", row);
        return row;
    }

    private static View find(View view, String name) {
        if (view.getId() == R.id.frmContact) {
            TextView label = ((View) view.getParent()).findViewById(R.id.contactName);
            if (label != null && name.equals(label.getText().toString())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), name);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
