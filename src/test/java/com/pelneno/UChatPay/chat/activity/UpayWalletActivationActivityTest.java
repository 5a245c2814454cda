/*
 * A Robolectric test that runs wallet activation against a live wallet server reached through
 * WalletScreens. It signs up a new user and stores the returned token in PrefManager. It sets the
 * static BaseActivityChat.dBOthers, sets up Firebase and Picasso, and only then builds the
 * activation screen. The screen is then driven through the PIN check, the fingerprint prompt and
 * the choice of a security image. The result is checked twice: the server's account status, and
 * the Zapp ID header of the wallet home that gets opened.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityView;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** A chat user with an inactive wallet activates it from the chat (PIN, security image); the wallet home it opens reads the account. */
@RunWith(RobolectricTestRunner.class)
public class UpayWalletActivationActivityTest {

    @Test
    public void pinAndSecurityImageActivateTheWallet() throws Exception {
        ShadowBuild.setTags("release-keys");
        // Creates the Firebase init provider under the app's authority, so the default Firebase
        // app exists before the screen is built.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        picassoAsTheLibraryManifestSetsItUp();
        // a freshly signed-up user whose wallet is not active yet
        String id = "wal" + (System.nanoTime() % 1000000);
        // The nanoTime remainders give each run a new user id and phone number, so runs against
        // the same server don't collide; a nanoTime ending in 1234567 gives id "wal234567".
        String token = new JSONObject(WalletScreens.call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6011" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        // The token goes into preferences before the activity is built, so it is there when the
        // screen starts.
        new PrefManager(RuntimeEnvironment.getApplication()).setPassaccessToken(token);
        // A static field, so the DBOthers set here stays in place for later tests in the same JVM.
        BaseActivityChat.dBOthers = new DBOthers(RuntimeEnvironment.getApplication());
        // This precondition makes the later "Active" check show that activation itself changed the
        // account.
        assertEquals("Inactive", account(token).getString("account_status"));

        UpayWalletActivationActivity activity = Robolectric.buildActivity(UpayWalletActivationActivity.class).setup().get();
        GridView images = activity.findViewById(R.id.security_image_gridview);
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper so an
        // adapter set from background loading can land.
        for (int i = 0; i < 200 && images.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(images.getAdapter());

        // mismatching PINs are refused on the spot
        ((EditText) activity.findViewById(R.id.txt_pin_entry)).setText("123456");
        ((EditText) activity.findViewById(R.id.txt_pin_entry2)).setText("123465");
        activity.findViewById(R.id.btn_confirm_pin).performClick();
        // The two PINs differ only in their last two digits; the toast must appear with no server
        // round trip.
        assertEquals("Transaction PINs do not match.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.txt_pin_entry2)).setText("123456");
        activity.findViewById(R.id.btn_confirm_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fingerprint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to enable fingerprint?", shadowOf(fingerprint).getMessage().toString());
        // Declining fingerprint is what moves the screen on to the security image grid checked
        // next.
        fingerprint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.security_image_gridlayout).getVisibility());

        // Passing a null view still fires the grid's item listener, which picks the image at
        // position 1.
        images.performItemClick(null, 1, images.getAdapter().getItemId(1));
        activity.findViewById(R.id.security_image_confirm_button).performClick();
        Intent next = null;
        // Idles, checks the activity's started intents and sleeps, up to about 10 seconds, while
        // the confirm call completes.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(next);
        assertEquals(HomeScreenActivityView.class.getName(), next.getComponent().getClassName());
        // The activation screen closes itself after handing off to the wallet home.
        assertTrue(activity.isFinishing());
        assertEquals("Active", account(token).getString("account_status"));

        // the wallet home it opens reads the now fully active account
        HomeScreenActivityView home = WalletScreens.start(HomeScreenActivityView.class, next);
        TextView zappId = home.findViewById(R.id.nav_header_displayName);
        // WalletScreens.waitFor returns whether the header reached "Zapp ID: " plus the signed-up
        // id.
        assertTrue(WalletScreens.waitFor(() -> ("Zapp ID: " + id).equals(zappId.getText().toString())));
    }

    /**
     * Sends the token to /api/account/dt and returns the attributes object inside data.
     */
    private static JSONObject account(String token) throws Exception {
        return new JSONObject(WalletScreens.call("/api/account/dt", null, token)).getJSONObject("data").getJSONObject("attributes");
    }

    /** Picasso's own manifest declares PicassoProvider, which a Gradle build merges in and which sets up Picasso.get(). */
    private static void picassoAsTheLibraryManifestSetsItUp() {
        try {
            // Picasso refuses a second singleton with IllegalStateException, which the catch below
            // absorbs.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySetUp) {
            // set up by an earlier test in this JVM
        }
    }
}
