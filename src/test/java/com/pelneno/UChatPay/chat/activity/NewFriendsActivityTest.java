/*
 * Tests the add-friend screen with a newly signed-up user. signedIn creates that user through the
 * signup endpoint and writes the login records and static user ID; openOnline builds the screen,
 * connects the chat socket and reports connectivity. The first test searches for an unknown ID and
 * then a known one, adds the found user and checks the contacts database. The second feeds a
 * camera grant and a scanner result back into the screen and checks that it stays open.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.login.QRScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

/** Contacts > New friends: find a user by UChat ID over the chat socket and add them. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsActivityTest {

    @Test
    public void findByUchatIdShowsUserAndAddSavesContact() throws Exception {
        // nanoTime modulo 1,000,000 keeps at most six digits, e.g. 123456789012 gives "nf789012",
        // so each run signs up an unused ID.
        DBOthers others = signedIn("nf" + (System.nanoTime() % 1000000));

        NewFriendsActivity screen = openOnline();
        // The search goes over the socket, so the test waits for the socket login to finish first.
        waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));

        ((EditText) screen.findViewById(R.id.etSearch)).setText("zqxw");
        screen.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> screen.findViewById(R.id.clNoResult).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.ivCloseSearch).performClick();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("boblim");
        screen.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> screen.findViewById(R.id.clResultFound).getVisibility() == View.VISIBLE);
        assertEquals("boblim", ((TextView) screen.findViewById(R.id.tvUserName)).getText().toString());

        // The contact is written asynchronously, so the check polls the database.
        screen.findViewById(R.id.btnAddToContact).performClick();
        DBContact contacts = new DBContact(RuntimeEnvironment.getApplication());
        waitFor(() -> contacts.checkUser("boblim"));
        assertTrue(contacts.checkUser("boblim"));
    }

    /** A scanned QR code that is not a UChat one (no comma in its text) is ignored; the screen stays open. */
    @Test
    public void scanningAForeignQrCodeKeepsTheScreen() throws Exception {
        signedIn("qr" + (System.nanoTime() % 1000000));
        // The application-level grant matches the permission result passed to the screen below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        NewFriendsActivity screen = openOnline();

        // the user allows the camera and the scanner opens
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(QRScan.class.getName(), scan.intent.getComponent().getClassName());
        // it reads a shop's QR code, a plain web address
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "https://shop.example/menu"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen did not finish and still shows its scan prompt.
        assertTrue(!screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvScanQR).getVisibility());
    }

    // a new user signed in on a fresh app, as the login leaves it
    private static DBOthers signedIn(String id) throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        // Signs up the ID with password secret123; the umn field gets a fixed prefix followed by
        // up to seven digits from nanoTime, so it differs between runs.
        WalletScreens.call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6014" + (System.nanoTime() % 10000000), null);
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        // Records under the keys the login screen fills (UserID and Password, as the login test
        // reads back), plus a device ID.
        others.insertRecord("UserID", id);
        others.insertRecord("Password", "secret123");
        others.insertRecord("DeviceID", "robolectric");
        // The static user ID is set directly, since no login screen runs here.
        BaseActivityChat.userID = id;
        return others;
    }

    // the New friends screen with the chat socket connecting and the phone online (the system's connectivity broadcast)
    private static NewFriendsActivity openOnline() throws Exception {
        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        // The socket starts after the activity exists; the connectivity broadcast then sets
        // intenetConnectionOn asynchronously.
        WebSocket.connectWebSocket("test");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        return screen;
    }

    /**
     * Up to 200 rounds of idling the main looper and then sleeping 50 ms, about 10 seconds, before
     * the final assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

}
