/*
 * Drives sign-out from Settings against a live server while a SecurityManager stands in for
 * process exit. The first test confirms, declines the backup, and expects exit status 0, a restart
 * intent to the splash screen with the task cleared, emptied login records and a 401 for the old
 * token. The second only confirms and expects nothing to happen while the backup question is open.
 * Both install ExitRecorder around the clicks and restore the previous manager in finally, so
 * later tests in the JVM run without it.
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

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

/** Settings > sign out: the server session ends, the device data is wiped and the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class SettingNewLogoutTest {

    /** The app ends its process after a sign-out; here that exit is recorded instead of ending the test JVM. */
    private static final class ExitRecorder extends SecurityManager {
        /**
         * volatile because exit may be called on a thread other than the test thread that polls
         * this field.
         */
        volatile Integer status;
        /**
         * Empty overrides grant every other permission, so only exit is intercepted.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        /**
         * Throwing keeps System.exit from ending the JVM; the recorded status is what the tests
         * check.
         */
        @Override public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * SecurityManager is deprecated for removal, hence the suppressed warning.
     */
    @Test
    @SuppressWarnings("removal")
    public void signOutEndsSessionWipesDataAndRestarts() throws Exception {
        // The nanoTime suffix gives a new server user on each run.
        String id = "out" + (System.nanoTime() % 1000000);
        String token = signedIn(id);
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        AlertDialog sure = askToSignOut();
        assertEquals("Are you sure you would like to sign out?", shadowOf(sure).getMessage().toString());

        ExitRecorder exit = new ExitRecorder();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(exit);
        Intent restart = null;
        try {
            // Confirming the sign-out brings the backup question through posted work, read after
            // the looper is idled.
            sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog backup = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(backup).getMessage().toString().startsWith("Do you want to backup your chats?"));
            // Declining the backup is the path that goes on to end the session and exit.
            backup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time,
            // until an exit status is recorded.
            for (int i = 0; i < 200 && exit.status == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Restoring in finally keeps the recorder from catching exits in later tests, even
            // when an assertion here fails.
            System.setSecurityManager(before);
        }
        assertEquals(Integer.valueOf(0), exit.status);
        // The restart is looked up in the application's record of started activities.
        restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(SplashScreenChat.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Wiped records read back as empty strings.
        assertEquals("", others.getRecord("UserID"));
        assertEquals("", others.getRecord("Password"));
        // A 401 shows that the server no longer accepts the token, so the session really ended.
        assertEquals(401, status("/api/user", token));
    }

    /** Choosing to back up first must not end the session or wipe the chats before the backup is answered. */
    @Test
    @SuppressWarnings("removal")
    public void signOutWaitsForTheBackupAnswer() throws Exception {
        String id = "bk" + (System.nanoTime() % 1000000);
        String token = signedIn(id);
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        AlertDialog sure = askToSignOut();

        ExitRecorder exit = new ExitRecorder();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(exit);
        // A SecurityException from an unexpected exit is caught below, so the assertions that
        // follow report what went wrong.
        try {
            sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the backup question stays open while the user thinks
            for (int i = 0; i < 60 && exit.status == null; i++) {
                // Gives any early sign-out about three seconds (60 tries at 50 ms) to show itself
                // before the checks.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } catch (SecurityException ignored) {
        } finally {
            System.setSecurityManager(before);
        }
        AlertDialog backup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(backup).getMessage().toString().startsWith("Do you want to backup your chats?"));
        assertTrue(backup.isShowing());
        // A null status means no exit was attempted.
        assertEquals(null, exit.status);
        assertEquals(id, others.getRecord("UserID"));
        // A 200 means the token is still accepted.
        assertEquals(200, status("/api/user", token));
    }

    // a new user signed in on a fresh app, as the login leaves it; the user's session token
    private static String signedIn(String id) throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        String token = new JSONObject(WalletScreens.call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6013" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        // Storing the token in PrefManager gives the app the same session that the later status
        // checks probe.
        new PrefManager(RuntimeEnvironment.getApplication()).setPassaccessToken(token);
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        others.insertRecord("UserID", id);
        others.insertRecord("Password", "secret123");
        BaseActivityChat.userID = id;
        BaseActivityChat.userPassword = "secret123";
        return token;
    }

    // Settings > Sign out; the "are you sure" dialog
    private static AlertDialog askToSignOut() {
        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        settings.findViewById(R.id.rl_logout).performClick();
        // The confirmation dialog is shown through posted work, so the looper is idled before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int status(String path, String token) throws Exception {
        // The server address comes from the uchatpay.server system property; getResponseCode
        // returns 401 as a number instead of throwing, so both expected codes can be compared.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("uchatpay.server") + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }

}
