package com.pelneno.UChatPay.upay.activity.ui.signup;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A new user signs up (personal info, UChat ID and phone with a TAC, password, transaction PIN, security image, terms) and gets a wallet. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityViewTest {


    @After
    public void closeSocket() {
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void newUserSignsUpAndLandsOnTheWalletHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long n = System.nanoTime();
        String id = "dewi" + String.format("%06d", n % 1000000), phone = "1" + String.format("%08d", n / 7 % 100000000);
        SignUpActivityView signUp = pastPersonalInfo("Dewi Lestari", id);

        // 2. account setup: UChat ID and phone, confirmed with the TAC texted to the phone, then the password
        View account = shown(signUp, "SignUpAccountSetupFragment");
        ((EditText) account.findViewById(R.id.txt_zapp_id)).setText(id);
        ((EditText) account.findViewById(R.id.txt_phone_number)).setText(phone);
        account.findViewById(R.id.btn_tac).performClick();
        WalletScreens.waitFor(() -> account.findViewById(R.id.layout_tac).getVisibility() == View.VISIBLE);
        ((EditText) account.findViewById(R.id.txt_pin_entry)).setText(tacTextedTo("60" + phone));
        WalletScreens.waitFor(() -> account.findViewById(R.id.layout_tac).getVisibility() == View.GONE);
        ((EditText) account.findViewById(R.id.txt_password)).setText("secret123");
        ((EditText) account.findViewById(R.id.txt_confirm_password)).setText("secret123");
        account.findViewById(R.id.btn_next).performClick();

        // 3. transaction PIN, entered twice on the key pad
        View pin = shown(signUp, "SignUpSecurityFragment");
        for (int round = 0; round < 2; round++) {
            for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
                pin.findViewById(key).performClick();
            }
            pin.findViewById(R.id.submit_btn).performClick();
        }

        // 4. security image (the phone has no fingerprint reader)
        View images = shown(signUp, "SignUpSecurityImageFragment");
        RecyclerView grid = images.findViewById(R.id.rcvSecurityImage);
        WalletScreens.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        images.findViewById(R.id.btnSecurityImageNext).performClick();

        // 5. terms: accept, skip the invite code; the account is made and the chat logs in
        View terms = shown(signUp, "SignUpTermsAndConditionFragment");
        terms.findViewById(R.id.btnTermsConditionAccept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.succesDoneBtn) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Sign Up Successful", ((TextView) done.findViewById(R.id.successTvStatus)).getText().toString());
        done.findViewById(R.id.succesDoneBtn).performClick();
        assertEquals(HomeScreenActivityViewNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the server has the new user with the password, phone and PIN chosen, and an active wallet
        String token = new JSONObject(call("/api/uchatpay/login", "login_by=1&uun=" + id + "&up=secret123", null)).getString("access_token");
        JSONObject user = new JSONObject(call("/api/user", null, token)).getJSONObject("data").getJSONObject("attributes");
        assertEquals("60" + phone, user.getString("phone_number"));
        assertEquals("true", user.getString("wallet_activated"));
        assertEquals("Yes", new JSONObject(call("/api/confirmpin", "transaction_pin=123456", token)).getJSONObject("data").getString("transaction_pin_confirm"));
    }

    @Test
    public void newUserPicksTheCountryOfTheirPhone() throws Exception {
        SignUpActivityView signUp = pastPersonalInfo("Sari Wulandari", "sari" + String.format("%06d", System.nanoTime() % 1000000));

        // her phone is Singaporean: she taps the country code ("MY + 60") and picks Singapore
        View account = shown(signUp, "SignUpAccountSetupFragment");
        for (int i = 0; i < 20; i++) { // she reads the screen while its country list loads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        TextView code = account.findViewById(R.id.txt_country_code);
        code.performClick();
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.reclycle_country_code);
        assertTrue(WalletScreens.waitFor(() -> WalletScreens.findText(countries, "65 Singapore (SG)") != null));
        countries.findContainingItemView(WalletScreens.findText(countries, "65 Singapore (SG)")).performClick();
        assertEquals("SG 65", code.getText().toString());
    }

    /** The sign-up step now showing, once its view is up. */
    private static View shown(SignUpActivityView signUp, String tag) {
        WalletScreens.waitFor(() -> {
            Fragment f = signUp.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        Fragment f = signUp.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " not shown", f != null && f.isResumed());
        return f.getView();
    }

    /** The TAC in the last text the server sent to the phone (the stand-in SMS network's inbox). */
    private static String tacTextedTo(String phone) throws Exception {
        JSONObject inbox = new JSONObject(call("/sms/inbox/" + phone, null, null));
        Matcher m = Pattern.compile("\\d{6}").matcher(inbox.getJSONArray("data").getJSONObject(inbox.getJSONArray("data").length() - 1).getString("text"));
        assertTrue(m.find());
        return m.group();
    }

    /** The launcher's start on this device, then the sign-up screen's first step done. */
    private static SignUpActivityView pastPersonalInfo(String name, String id) {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60719");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivityChat.intenetConnectionOn = true; // what the launcher's network receiver learnt at start
        BaseActivityChat.dBOthers = new DBOthers(app); // opened by the launcher

        SignUpActivityView signUp = WalletScreens.start(SignUpActivityView.class, new Intent(app, SignUpActivityView.class));
        // 1. personal info: the server checks that the e-mail is new
        View step = shown(signUp, "SignUpPersonalInfoFragment");
        ((EditText) step.findViewById(R.id.txt_name)).setText(name);
        ((EditText) step.findViewById(R.id.txt_email_id)).setText(id + "@mail.example");
        ((CheckBox) step.findViewById(R.id.chk_terms)).setChecked(true);
        step.findViewById(R.id.btn_next).performClick();
        return signUp;
    }
}
