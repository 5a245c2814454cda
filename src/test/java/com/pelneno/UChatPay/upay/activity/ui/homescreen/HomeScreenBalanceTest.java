/*
 * Signs in an existing account and opens HomeScreenActivityViewNew. The first test builds the
 * sign-in state itself: library singletons, token and flags in PrefManager, the user id in the
 * chat database. It then waits until the balance view shows "RM " plus the balance read from the
 * account endpoint. The second test taps the scan button, answers the camera permission request by
 * hand and expects a PostMainActivity intent naming the QR scan fragment.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The wallet home shows the account's balance from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenBalanceTest {

    /**
     * Polls up to 200 times; each round advances the main looper 50 ms and sleeps 50 ms so server
     * replies on other threads can land, then checks once more after the loop.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void homeShowsBalance() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build()); // Picasso's manifest provider does this on a device
        } catch (IllegalStateException alreadySet) {
            // set up by an earlier test in this JVM
        }
        FirebaseApp.initializeApp(app); // FirebaseInitProvider (merged from the Firebase manifests) does this on a device
        // what the chat login stores for alice (a Malaysian Premium account with an active wallet)
        String token = new JSONObject(call("/api/uchatpay/login", "login_by=1&uun=alicetan&up=secret123", null)).getString("access_token");
        PrefManager pref = new PrefManager(app);
        pref.setPassaccessToken(token);
        pref.setRoleId("2");
        pref.setActiveWallet(true);
        pref.setIsMalaysian(true);
        BaseActivityChat.dBOthers = new DBOthers(app); // the launcher (SplashScreenChat) opens it
        // The screen looks the user up by this record in the chat database.
        BaseActivityChat.dBOthers.insertRecord("UserID", "alicetan");
        // Read straight from the server, so the expected text matches whatever balance the account
        // holds now.
        String balance = new JSONObject(call("/api/account/dt", null, token)).getJSONObject("data")
                .getJSONObject("attributes").getString("available_balance");

        HomeScreenActivityViewNew home = Robolectric.buildActivity(HomeScreenActivityViewNew.class).setup().get();
        TextView shown = home.findViewById(R.id.txt_balance);
        // The balance arrives from a server call after setup, so the text is polled rather than
        // read once.
        assertTrue(waitFor(() -> ("RM " + balance).equals(shown.getText().toString())));
    }

    @Test
    public void scanButtonOpensTheScannerOnceTheCameraIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeScreenActivityViewNew home = WalletScreens.home(app, "alicetan");
        WalletScreens.readyForTap();
        home.findViewById(R.id.fab).performClick();
        // the system asks for the camera and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is called directly with GRANTED, as the system would after the user
        // allows the camera.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent scan = WalletScreens.next(app, PostMainActivity.class);
        // The started intent's key-fragment extra must name the QR scan fragment.
        assertEquals(AppConstants.Companion.getSCAN_QR_CODE(), scan.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
    }
}
