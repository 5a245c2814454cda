/*
 * Each test signs up a new user through WalletScreens.call, sets up the wallet home state in
 * @Before, then opens the account menu (PostMainActivity with the my-account fragment) through
 * myAccount. fromMyAccount taps an edit button, takes the intent the menu fired and starts that
 * screen with it, so the edit screens get the same extras as on a device. The type helper sets a
 * field and idles the main looper before the next step. Results are checked twice: in the app's
 * success dialog (assertChangeSuccessful) and on the server, through WalletScreens.account, a
 * direct login call or the SMS inbox endpoint.
 */
package com.pelneno.UChatPay.upay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.CommunicationChannelActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * From the wallet's account menu (PostMainActivity my_account_fragment: Profile, Security, Settings tabs) the user
 * changes the password, e-mail, phone number (with the TAC texted to the new number), security image and settings.
 * Each test signs up its own user, so the changes touch no account that other tests sign in with.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountChangesTest {

    /**
     * Host and port come from the uchatpay.server system property; every direct request here is
     * built on this base.
     */
    private static final String SERVER = "http://" + System.getProperty("uchatpay.server");

    private Application app;
    private String user;
    private String phone;

    @Before
    public void signedInAsNewUser() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        user = "acct" + System.nanoTime() % 1000000;
        // %07d pads the remainder to seven digits, e.g. 42 becomes "0000042", so the number is
        // always eleven characters starting with 6017.
        phone = "6017" + String.format("%07d", System.nanoTime() % 10000000);
        // utp sets the transaction PIN at signup, so the wallet is usable without running the
        // activation flow.
        WalletScreens.call("/api/auth/signup-uchatpay", "uchat_id=" + user + "&up=secret123&utp=123456&umn=" + phone, null);
        WalletScreens.walletHome(app, user);
        BaseActivityChat.dBOthers = new DBOthers(app); // as the launcher opens it
        // what the wallet home leaves: its account card keeps the upgrade status (HomeScreenFragmentView), and its
        // profile-picture tap that opens the account menu goes through the app's Utility singleton
        BaseActivity.upgradeStatusType = WalletScreens.account().getString("upgrade_status_id");
        Utility.Companion.getInstance();
    }

    @Test
    public void changesPassword() throws Exception {
        ProfilePasswordChangeActivity screen = fromMyAccount(R.id.profile_passwordEdit, ProfilePasswordChangeActivity.class);
        type(screen, R.id.profile_password_current_password, "secret123");
        type(screen, R.id.profile_new_password, "newsecret45");
        type(screen, R.id.profile_retype_password, "newsecret45");
        screen.findViewById(R.id.profile_password_confirm_button).performClick();

        assertChangeSuccessful();
        // Status 200 with the new password shows the server stored it, not just that the dialog
        // appeared.
        assertEquals(200, login("newsecret45"));
        // The app also keeps the password in its local database; this checks that copy was updated
        // too.
        assertEquals("newsecret45", BaseActivityChat.dBOthers.getRecord("Password"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        ProfilePasswordChangeActivity screen = fromMyAccount(R.id.profile_passwordEdit, ProfilePasswordChangeActivity.class);
        type(screen, R.id.profile_password_current_password, "notmine123");
        type(screen, R.id.profile_new_password, "newsecret45");
        type(screen, R.id.profile_retype_password, "newsecret45");
        screen.findViewById(R.id.profile_password_confirm_button).performClick();

        String refusal = "The current password is incorrect.";
        // The refusal text is searched anywhere in the dialog's view tree, since its layout id is
        // not fixed here.
        assertTrue(WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && WalletScreens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal) != null));
        // Logging in with the old password still succeeds, so the refused change left the account
        // as it was.
        assertEquals(200, login("secret123"));
    }

    @Test
    public void changesEmail() throws Exception {
        ProfileEmailAddressChangeActivity screen = fromMyAccount(R.id.profile_emailEdit, ProfileEmailAddressChangeActivity.class);
        // Built from the unique user id, so each run sends an address no other account holds.
        String email = user + "@mail.example";
        type(screen, R.id.profile_email_current_password, "secret123");
        type(screen, R.id.profile_new_email, email);
        type(screen, R.id.profile_retype_email, email);
        screen.findViewById(R.id.profile_email_confirm_button).performClick();

        assertChangeSuccessful();
        assertEquals(email, WalletScreens.account().getString("email"));
    }

    @Test
    public void changesPhoneNumberWithTheTacSentToIt() throws Exception {
        ProfilePhoneNumberChangeActivity screen = fromMyAccount(R.id.profile_phoneNumberEdit, ProfilePhoneNumberChangeActivity.class);
        // substring(4) keeps the seven random digits and swaps the prefix 6017 for 6018, so the
        // new number differs from the old one but has the same length.
        String newPhone = "6018" + phone.substring(4);
        confirmsTacOfNewNumber(screen, newPhone);
        screen.findViewById(R.id.profile_phone_next_button).performClick();

        assertChangeSuccessful();
        assertEquals(newPhone, WalletScreens.account().getString("mobile_number"));
    }

    @Test
    public void aNewNumberEditedAfterItsTacIsNotTaken() throws Exception {
        ProfilePhoneNumberChangeActivity screen = fromMyAccount(R.id.profile_phoneNumberEdit, ProfilePhoneNumberChangeActivity.class);
        confirmsTacOfNewNumber(screen, "6018" + phone.substring(4));
        // Same seven digits with prefix 6019; the TAC was confirmed for the 6018 number typed just
        // before.
        type(screen, R.id.profile_new_phone, "6019" + phone.substring(4)); // a number no TAC went to
        screen.findViewById(R.id.profile_phone_next_button).performClick();

        // waitFor returns false once its polling ends without the dialog, so this passes only if
        // no success dialog appears in that whole time.
        assertFalse(WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.successTvStatus) != null));
        // The server still holds the signup number, so neither the TAC'd number nor the edited one
        // was saved.
        assertEquals(phone, WalletScreens.account().getString("mobile_number"));
    }

    @Test
    public void changesSecurityImage() throws Exception {
        // Read before the change, so the last assertion can show the server value moved.
        String before = WalletScreens.account().getString("secure_image");
        SecurityImageChangeActivity screen = fromMyAccount(R.id.iv_edit, SecurityImageChangeActivity.class);
        RecyclerView images = screen.findViewById(R.id.rcvSecurityImage);
        assertTrue(WalletScreens.waitFor(() -> images.getChildCount() > 2));
        // getChildAt counts views laid out on screen, hence the wait above for more than two
        // children before index 2 is tapped.
        images.getChildAt(2).performClick();
        // Advancing the main looper's clock one second puts the Next tap after that interval
        // instead of straight after the image tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the screen takes one tap a second
        screen.findViewById(R.id.btnSecurityImageNext).performClick();

        // On success this screen finishes itself and starts the home screen instead of showing a
        // dialog.
        assertTrue(WalletScreens.waitFor(() -> screen.isFinishing()));
        assertEquals(HomeScreenActivityViewNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!before.equals(WalletScreens.account().getString("secure_image")));
    }

    @Test
    public void securityImagePickerCancelGoesBackToTheSecurityTab() {
        PostMainActivity account = myAccount();
        account.findViewById(R.id.security_image_cancel_button).performClick();
        // After cancel, the security tab's main layout must be the visible one again.
        assertEquals(android.view.View.VISIBLE, account.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void changesSettings() throws Exception {
        PostMainActivity account = myAccount();
        ((TabLayout) account.findViewById(R.id.tabs)).getTabAt(2).select();
        WalletScreens.waitFor(() -> account.findViewById(R.id.settings_confirm_button) != null);
        account.findViewById(R.id.notification_toggle).performClick(); // notifications off
        account.findViewById(R.id.settings_confirm_button).performClick();

        assertTrue(WalletScreens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Account settings changed successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The toggle started on at signup, so 0 on the server shows the tap and the confirm
        // reached it.
        assertEquals(0, WalletScreens.account().getInt("notification"));
    }

    /** The settings' communication preferences ask whether to leave and the phone is turned: leaving closes the screen. */
    @Test
    public void leavesCommunicationPreferencesAfterThePhoneIsTurned() {
        // startKeeping returns the controller, which recreate below needs.
        ActivityController<CommunicationChannelActivity> screen = WalletScreens.startKeeping(CommunicationChannelActivity.class, new Intent(app, CommunicationChannelActivity.class));
        screen.get().findViewById(R.id.imageView3).performClick();
        // Idling lets the dialog fragment commit before the rebuild, so it is part of the saved
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        CommunicationChannelActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG")).getView().findViewById(R.id.constraintLayout25).performClick();
        assertTrue(turned.isFinishing());
    }

    /** The wallet's account menu: PostMainActivity with my_account_fragment, as the home screen's profile picture opens it. */
    private PostMainActivity myAccount() {
        // The key-fragment extra selects the account fragment out of those PostMainActivity can
        // host.
        Intent open = new Intent(app, PostMainActivity.class).putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getMY_ACCOUNT_FRAGMENT());
        PostMainActivity account = WalletScreens.start(PostMainActivity.class, open);
        // Both edit buttons are waited for, because the tests tap either the password/email/phone
        // buttons or the image edit button.
        WalletScreens.waitFor(() -> account.findViewById(R.id.profile_passwordEdit) != null && account.findViewById(R.id.iv_edit) != null);
        return account;
    }

    /** Taps an edit button on the account screen and opens the screen it starts. */
    private <T extends Activity> T fromMyAccount(int button, Class<T> screen) {
        PostMainActivity account = myAccount();
        account.findViewById(button).performClick();
        // This intent is what the tapped button fired; its class is asserted and it is then used
        // to start the screen, so extras travel as on a device.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return WalletScreens.start(screen, next);
    }

    /** Fills the phone form, asks for the TAC and types the one texted to the new number. */
    private void confirmsTacOfNewNumber(ProfilePhoneNumberChangeActivity screen, String newPhone) throws Exception {
        type(screen, R.id.profile_old_phone, phone);
        type(screen, R.id.profile_new_phone, newPhone);
        type(screen, R.id.profile_phone_current_password, "secret123");
        screen.findViewById(R.id.btn_tac).performClick();
        assertTrue(WalletScreens.waitFor(() -> screen.findViewById(R.id.layout_tac).getVisibility() == android.view.View.VISIBLE));
        // A fresh number's inbox holds exactly one text only if one TAC was sent; the next line
        // then reads that message.
        assertEquals(1, inbox(newPhone).length());
        String text = inbox(newPhone).getJSONObject(0).getString("text");
        // The greedy leading .* makes the capture the last standalone six-digit group, e.g. "Your
        // TAC is 483920." becomes "483920"; text with no such group is left as it was.
        String tac = text.replaceAll(".*\\b(\\d{6})\\b.*", "$1");
        type(screen, R.id.txt_pin_entry, tac);
        // The TAC panel hides once the app accepts the code, which the Next tap that follows
        // relies on.
        assertTrue(WalletScreens.waitFor(() -> screen.findViewById(R.id.layout_tac).getVisibility() == android.view.View.GONE));
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Idling runs the work the text change posted, so the value is in place before the next
        // field or tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a dialog that has the status view, since another dialog can be showing first.
     */
    private static void assertChangeSuccessful() {
        assertTrue(WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.successTvStatus) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Change Successful", ((TextView) done.findViewById(R.id.successTvStatus)).getText().toString());
    }

    private int login(String password) throws Exception {
        // Logs in directly on the server, not through the app, so the result depends only on the
        // stored password; try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(SERVER + "/api/uchatpay/login")
                .post(new FormBody.Builder().add("uun", user).add("up", password).add("login_by", "1").build()).build()).execute()) {
            return r.code();
        }
    }

    /** The texts the phone received (the SMS network's stand-in on the server). */
    private static JSONArray inbox(String number) {
        try {
            // Any failure gives an empty array, so a missing inbox fails the length check instead
            // of throwing.
            return new JSONObject(WalletScreens.call("/sms/inbox/" + number, null, null)).getJSONArray("data");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
