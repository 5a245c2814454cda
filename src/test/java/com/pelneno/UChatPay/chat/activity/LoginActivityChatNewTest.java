/*
 * Exercises the login screen end to end. Each test builds a fresh activity through logIn, which
 * selects the ID mode, fills both fields and taps login. setUp resets the process state, runs the
 * two manifest init providers by hand and gives the device an Android ID and permissions; the
 * @After method stops the static socket client the login created. Outcomes are read from the
 * DBOthers records, the started-activity queue, dialogs and the error label, polling through the
 * file's own waitFor where results arrive from other threads.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

/** Log in with a UChat/Zapp ID and password; the app then logs the chat socket in and opens the wallet home. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityChatNewTest {

    private Application app;

    @Before
    public void setUp() {
        // Build.TAGS reads release-keys for the whole test.
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        // what Android does at start: the manifests' init providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelneno.UChatPay.FacebookInitProvider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeSocket() {
        // The client lives in a static field, so without stopping and clearing it a later test
        // would find the previous test's connection.
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    /**
     * Shared by all three tests; returns the activity so a test can inspect its views after the
     * tap.
     */
    private LoginActivityChatNew logIn(String id, String password) {
        LoginActivityChatNew login = Robolectric.buildActivity(LoginActivityChatNew.class).setup().get();
        // Runs main-thread work posted during setup before the views are touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Chooses the ID mode before the ID field is filled.
        login.findViewById(R.id.rdfragZapID).performClick();
        ((EditText) login.findViewById(R.id.txt_zapp_id)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void idAndPasswordLogChatInAndOpenWalletHome() throws Exception {
        logIn("alicetan", "secret123");
        DBOthers others = new DBOthers(app);
        // Login is complete once the socket state record reaches webSocket_LoginDone; that happens
        // off the test thread, hence the polling.
        waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));

        assertEquals("alicetan", others.getRecord("UserID"));
        assertEquals("secret123", others.getRecord("Password"));
        // The home screen starts after the socket login, so the test waits for an intent to be
        // queued before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreenActivityViewNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        logIn("alicetan", "wrong-password");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Invalid login details."));
        // An unstored UserID reads back as an empty string here, not null.
        assertEquals("", new DBOthers(app).getRecord("UserID"));
        // No activity was started at all, so the queue is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyIdIsRefusedBeforeAnyRequest() throws Exception {
        // An empty ID with a valid password isolates the ID check.
        LoginActivityChatNew login = logIn("", "secret123");
        TextView error = login.findViewById(R.id.loginTvPhoneNumberErr);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Zapp ID cannot be empty", error.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.clTransparent).getVisibility());
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper after each
     * sleep so posted callbacks run; the final check fails with "timed out" if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
