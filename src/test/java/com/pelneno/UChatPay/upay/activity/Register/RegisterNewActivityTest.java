/*
 * Robolectric tests of the old wallet's sign-up against the server's SMS and mail inboxes. Each
 * test starts a new app process with release tags, the image provider and a Malaysian SIM. It
 * opens the sign-up from the login's Register and types a fresh number, then reads the TAC from
 * the SMS inbox to reach the account panel. The full test goes on through PIN, fingerprint choice,
 * secure image and terms. It then expects an activation link by mail. The others check the account
 * panel's back icon and its username-taken error.
 */
package com.pelneno.UChatPay.upay.activity.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.MainLogin;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The old wallet's sign-up, from its login's Register: mobile number and TAC, account, 6-digit PIN twice, no fingerprint, secure image, terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNewActivityTest {

    @Test
    public void signUpCreatesTheAccountAndMailsItsActivation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        // Robolectric does not start the manifest's image provider by itself.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The SIM country decides the code the app puts before a typed number: 60 here.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("my"); // a Malaysian phone
        // Starts the splash screen and then the login screen it opens.
        MainLogin login = WalletScreens.oldWalletLogin(app);
        login.findViewById(R.id.rightTitle).performClick(); // Register
        RegisterNewActivity reg = WalletScreens.start(RegisterNewActivity.class, WalletScreens.next(app, RegisterNewActivity.class));

        // Seven digits from nanoTime, zero-padded, keep the number, username and e-mail new on
        // each run. For example, nanoTime ending in 0000042 gives n = 0000042, the number
        // 120000042 and the user rg0000042.
        String n = String.format("%07d", System.nanoTime() % 10000000), id = "rg" + n, email = id + "@mail.example";
        EditText phone = reg.findViewById(R.id.txt_phone_number);
        phone.setText("12" + n);
        // Calls the field's editor action as the keyboard's Done key would.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done: a new number gets the TAC field and a TAC by SMS
        // The app sends 60 followed by the typed 12 and n, so the SMS inbox key is 6012 + n. The
        // wait needs both the shown field and an arrived TAC.
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.relative_tac_number).getVisibility() == View.VISIBLE && tac("6012" + n) != null));
        ((EditText) reg.findViewById(R.id.txt_tac_number)).setText(tac("6012" + n));
        reg.findViewById(R.id.bnt_next).performClick();
        // rl_three is the account panel: username, e-mail and password.
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.rl_three).getVisibility() == View.VISIBLE));

        ((EditText) reg.findViewById(R.id.txt_username)).setText(id);
        ((EditText) reg.findViewById(R.id.txt_email)).setText(email);
        ((EditText) reg.findViewById(R.id.txt_password)).setText("Secret123");
        ((EditText) reg.findViewById(R.id.txt_repassword)).setText("Secret123");
        reg.findViewById(R.id.bnt_next).performClick();
        // rl_two is the PIN panel.
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.rl_two).getVisibility() == View.VISIBLE));

        ((EditText) reg.findViewById(R.id.txt_pin_entry)).setText("123456"); // six digits complete the PIN and open its confirmation
        // The second PIN field appears only after six digits are typed.
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.liner_pin_2).getVisibility() == View.VISIBLE));
        ((EditText) reg.findViewById(R.id.txt_pin_entry2)).setText("123456");
        reg.findViewById(R.id.bnt_next).performClick();
        reg.findViewById(R.id.btn_no).performClick(); // no fingerprint
        GridView images = reg.findViewById(R.id.gv_security_image);
        // The grid is filled from the server later, so the test waits before picking an image.
        assertTrue(WalletScreens.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() > 0));
        // Selects position 0 without a row view.
        images.performItemClick(null, 0, 0);
        reg.findViewById(R.id.bnt_next).performClick();
        reg.findViewById(R.id.chk_terms_and_condition).performClick();
        reg.findViewById(R.id.chk_year).performClick();
        reg.findViewById(R.id.bnt_next).performClick();

        // Polls until the address has at least one mail; inbox returns the newest one.
        assertTrue(WalletScreens.waitFor(() -> !inbox(email).isEmpty()));
        assertTrue(inbox(email).contains("/activate/"));
    }

    @Test
    public void backIconOnAccountPanelReturnsToMobileNumber() throws Exception {
        RegisterNewActivity reg = atAccountPanel();
        reg.findViewById(R.id.header).findViewById(R.id.leftIcon).performClick();
        // The back icon returns to rl_one, the mobile-number panel.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_one).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.rl_two).getVisibility()); // not on to the PIN
    }

    @Test
    public void takenUsernameWithFreeEmailMarksOnlyTheUsername() throws Exception {
        RegisterNewActivity reg = atAccountPanel();
        // A fresh e-mail, so any error can only come from the taken username.
        String email = "rf" + System.nanoTime() % 10000000 + "@mail.example";
        ((EditText) reg.findViewById(R.id.txt_username)).setText("alicetan"); // a demo account's
        ((EditText) reg.findViewById(R.id.txt_email)).setText(email);
        ((EditText) reg.findViewById(R.id.txt_password)).setText("Secret123");
        ((EditText) reg.findViewById(R.id.txt_repassword)).setText("Secret123");
        reg.findViewById(R.id.bnt_next).performClick();
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.txt_username_error).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, reg.findViewById(R.id.txt_email_error).getVisibility());
        // The form stays on the account panel instead of moving on.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_three).getVisibility());
    }

    // the sign-up's account panel (username, e-mail, password), reached with a new number and its TAC
    private static RegisterNewActivity atAccountPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("my");
        MainLogin login = WalletScreens.oldWalletLogin(app);
        login.findViewById(R.id.rightTitle).performClick(); // Register
        RegisterNewActivity reg = WalletScreens.start(RegisterNewActivity.class, WalletScreens.next(app, RegisterNewActivity.class));
        // The same fresh seven-digit number as in the full sign-up, for a new number and TAC.
        String n = String.format("%07d", System.nanoTime() % 10000000);
        EditText phone = reg.findViewById(R.id.txt_phone_number);
        phone.setText("12" + n);
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.relative_tac_number).getVisibility() == View.VISIBLE && tac("6012" + n) != null));
        ((EditText) reg.findViewById(R.id.txt_tac_number)).setText(tac("6012" + n));
        reg.findViewById(R.id.bnt_next).performClick();
        assertTrue(WalletScreens.waitFor(() -> reg.findViewById(R.id.rl_three).getVisibility() == View.VISIBLE));
        return reg;
    }

    private static String tac(String phone) {
        // Scans the whole SMS inbox text; an unreachable server reads as empty and finds nothing.
        Matcher m = Pattern.compile("TAC is (\\d+)").matcher(get("/sms/inbox/" + phone));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    private static String inbox(String email) {
        try {
            JSONArray mails = new JSONObject(get("/mail/inbox/" + email)).getJSONArray("data");
            // The newest mail's text, or empty when the inbox has none; any failure also reads as
            // empty.
            return mails.length() == 0 ? "" : mails.getJSONObject(mails.length() - 1).getString("text");
        } catch (Exception e) {
            return "";
        }
    }

    // polled while the server may not have the text yet: no answer reads as empty
    private static String get(String path) {
        try {
            return WalletScreens.call(path, null, null);
        } catch (Exception e) {
            return "";
        }
    }
}
