/*
 * Checks the Profile screen end to end against a live server: a fresh user is signed up over HTTP,
 * the device database is seeded as a login would leave it, and the screen then edits name and
 * status. The first test follows the change into the local DBOthers records and, by polling the
 * user endpoint with the sign-up token, onto the server. The second shows that a blank name is
 * refused and the screen stays open. Each test calls AppProcess.fresh and sets up Picasso before
 * building the activity.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Settings > Profile: a new display name and status go to the device and, over the chat socket, to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNewTest {

    @Test
    public void newNameAndStatusAreStoredAndSentToServer() throws Exception {
        // Build.TAGS reports "release-keys", as on a signed release build, for any code under test
        // that reads it.
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        picassoAsTheLibraryManifestSetsItUp();
        // The suffix is nanoTime modulo one million, so each run signs up a new user on the shared
        // server; a nanoTime ending in 123456789 gives "prof456789".
        String id = "prof" + (System.nanoTime() % 1000000);
        // The sign-up response carries the access token that the later user lookups send as the
        // bearer.
        String token = new JSONObject(WalletScreens.call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6012" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        // what the login leaves on the device
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        others.insertRecord("UserID", id);
        others.insertRecord("Password", "secret123");
        others.insertRecord("DeviceID", "robolectric");
        others.insertRecord(BaseActivityChat.displayName_chat, id);
        others.insertRecord(BaseActivityChat.status_chat_other, "Hi, I am using UChat");
        BaseActivityChat.userID = id;
        BaseActivityChat.userPassword = "secret123";

        // The user records must exist before setup, since the name field is filled from them, as
        // the assertion below checks.
        ProfileNew profile = Robolectric.buildActivity(ProfileNew.class).setup().get();
        // The socket is opened before the confirm click, because the server update is expected to
        // travel over it.
        WebSocket.connectWebSocket("test");
        EditText name = profile.findViewById(R.id.et_dispname);
        EditText status = profile.findViewById(R.id.et_status);
        assertEquals(id, name.getText().toString());

        name.setText("Dora Lee");
        status.setText("At the beach");
        profile.findViewById(R.id.btn_confirm).performClick();
        // Running the main looper's queued tasks lets the toast and finish posted by the click
        // take effect before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("Dora Lee", others.getRecord(BaseActivityChat.displayName_chat));
        assertEquals("At the beach", others.getRecord(BaseActivityChat.status_chat_other));

        JSONObject me = null;
        // Tries up to 200 times at 50 ms apart, about ten seconds, because the update reaches the
        // server asynchronously; each try idles the main looper so posted socket work can run. If
        // the name never changes, me holds the last response and the assertion below fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            me = new JSONObject(WalletScreens.call("/api/user", null, token)).getJSONObject("data").getJSONObject("attributes");
            if ("Dora Lee".equals(me.getString("uchat_name"))) break;
            Thread.sleep(50);
        }
        assertEquals("Dora Lee", me.getString("uchat_name"));
        assertEquals("At the beach", me.getString("uchat_status"));
    }

    @Test
    public void blankDisplayNameIsRefused() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        picassoAsTheLibraryManifestSetsItUp();
        ProfileNew profile = Robolectric.buildActivity(ProfileNew.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_dispname)).setText("");
        profile.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Display Name can't be blank", ShadowToast.getTextOfLatestToast());
        // isFinishing being false means the screen stays open for a corrected name.
        assertTrue(!profile.isFinishing());
    }

    /** Picasso's own manifest declares PicassoProvider, which a Gradle build merges in and which sets up Picasso.get(). */
    private static void picassoAsTheLibraryManifestSetsItUp() {
        try {
            // Picasso allows its singleton to be set once per JVM; a second set throws
            // IllegalStateException, which is caught below.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySetUp) {
            // set up by an earlier test in this JVM
        }
    }

}
