/*
 * Tests the change-password screen end to end against a live HTTP server whose host is read from
 * the uchatpay.server system property. Setup logs in over HTTP to get a bearer token and fills the
 * preferences and static fields that the screen reads. Each test types into the three password
 * fields and taps confirm. Teardown puts secret123 back so every test starts from the same server
 * password. login and post form a small form-encoded client: post returns null on any non-200
 * status, and login turns that into a null token.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Settings > Profile > Change password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private static final String USER = "boblim";

    @Before
    public void signedIn() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        // what the login screen leaves behind: the token, the chat user and the plain password
        new PrefManager(RuntimeEnvironment.getApplication()).setPassaccessToken(login(USER, "secret123"));
        BaseActivityChat.userID = USER;
        BaseActivityChat.userPassword = "secret123";
    }

    @After
    public void putPasswordBack() throws Exception {
        // Teardown logs in with the new password. If the change never reached the server, this
        // login yields null and nothing is undone.
        String token = login(USER, "newpass99");
        // Sets secret123 again, sending newpass99 as the current password and authorising with the
        // token just obtained.
        if (token != null) post("/api/users/cp", "up=secret123&uop=newpass99", token);
    }

    @Test
    public void newPasswordIsSavedOnServerAndDevice() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.etcurrentpwd, "secret123");
        type(activity, R.id.et_new_pwd, "newpass99");
        type(activity, R.id.et_confirm_pwd, "newpass99");
        activity.findViewById(R.id.btn_confirm).performClick();

        // The server reply arrives on another thread. The loop polls for up to 200 × 50 ms, about
        // 10 s, and idles the main looper so the callbacks posted back to it can run.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        // The device keeps its own copy of the password in DBOthers under the key "Password", so
        // that copy must change too.
        assertEquals("newpass99", new DBOthers(activity).getRecord("Password"));
        assertTrue(login(USER, "newpass99") != null);
        // Passes only when the server refuses the old password: login returns null for a non-200
        // reply or for a reply without access_token.
        assertEquals(null, login(USER, "secret123"));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedWithoutCallingServer() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.etcurrentpwd, "secret12");
        type(activity, R.id.et_new_pwd, "newpass99");
        type(activity, R.id.et_confirm_pwd, "newpass99");
        activity.findViewById(R.id.btn_confirm).performClick();
        // A single idle with no waiting is enough here, because "secret12" is refused on the
        // device before any request is made.
        shadowOf(Looper.getMainLooper()).idle();

        EditText current = activity.findViewById(R.id.etcurrentpwd);
        assertEquals("Incorrect password.", current.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_pwd_error_icon).getVisibility());
        assertFalse(activity.isFinishing());
        // The server still accepts the old password, which shows no change was sent.
        assertTrue(login(USER, "secret123") != null);
    }

    private static void type(ChangePasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String login(String user, String password) throws Exception {
        JSONObject answer = post("/api/uchatpay/login",
                "uun=" + URLEncoder.encode(user, "UTF-8") + "&up=" + URLEncoder.encode(password, "UTF-8"), null);
        // optString with a null fallback makes a 200 reply that lacks access_token count as a
        // failed login.
        return answer == null ? null : answer.optString("access_token", null);
    }

    private static JSONObject post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("uchatpay.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any non-200 status gives null, so callers cannot tell a refused password from a server
        // error.
        if (c.getResponseCode() != 200) return null;
        // The "\\A" delimiter reads the whole body as one token. An empty body becomes "{}", which
        // parses to an empty object and makes login return null.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

}
