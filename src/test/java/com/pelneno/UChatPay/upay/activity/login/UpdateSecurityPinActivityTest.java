/*
 * Signs up a fresh user on the server, stores its token in PrefManager, then drives
 * UpdateSecurityPinActivity through three fragments in turn: PIN entry (create, then confirm), the
 * security image grid, and the terms. The shown helper waits until the fragment with a given tag
 * is resumed and returns its view, so each step begins only after the previous tap has moved the
 * flow on. The user helper reads the account attributes from /api/user with the same token, so
 * each test can compare server state before and after the flow. The second test rebuilds the
 * activity between the PIN and image steps.
 */
package com.pelneno.UChatPay.upay.activity.login;

import static com.pelneno.UChatPay.upay.WalletScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;


/** A signed-up user with an inactive wallet activates it (transaction PIN twice, security image, terms). */
@RunWith(RobolectricTestRunner.class)
public class UpdateSecurityPinActivityTest {


    @Test
    public void pinImageAndTermsActivateTheWallet() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime modulo one million gives a suffix of at most six digits, so each run signs up a
        // new id, e.g. "act" plus 482913; the phone number gets up to seven more digits the same
        // way.
        String id = "act" + (System.nanoTime() % 1000000);
        String token = new JSONObject(call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6018" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        new PrefManager(app).setPassaccessToken(token);
        // The screens read this static field, and no launcher runs in a Robolectric test, so it
        // would otherwise be unset.
        BaseActivityChat.dBOthers = new DBOthers(app); // opened by the launcher
        // Checked before the screen starts, so the later "true" can only come from this flow.
        assertEquals("false", user(token).getString("wallet_activated"));

        UpdateSecurityPinActivity screen = WalletScreens.start(UpdateSecurityPinActivity.class, null);
        View pin = shown(screen, "ActivateWalletEnterPinFragment");
        // The same PIN fragment takes both rounds; only the second submit moves the flow to the
        // image fragment.
        for (int round = 0; round < 2; round++) { // create, then confirm
            // Keys are pressed six down to one, so the PIN is 654321, the value the confirmpin
            // call at the end checks against the server.
            for (int key : new int[] {R.id.six_btn, R.id.five_btn, R.id.four_btn, R.id.three_btn, R.id.two_btn, R.id.one_btn}) {
                pin.findViewById(key).performClick();
            }
            pin.findViewById(R.id.submit_btn).performClick();
        }

        View images = shown(screen, "ActivateWalletSecurityImageFragment"); // no fingerprint reader on this phone
        RecyclerView grid = images.findViewById(R.id.rcvSecurityImage);
        // Grid items are bound only after the main looper runs, so the holder at position 2 can be
        // null at first; waitFor polls until it exists.
        WalletScreens.waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        images.findViewById(R.id.btnSecurityImageNext).performClick();

        View terms = shown(screen, "ActivateWalletTermsCondition");
        terms.findViewById(R.id.btnTermsConditionAccept).performClick();
        // Waiting for the done button as well as a dialog makes sure the dialog read below is the
        // success dialog and not an earlier one.
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.succesDoneBtn) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Sign Up Successful", ((TextView) done.findViewById(R.id.successTvStatus)).getText().toString());
        // The app's local flag is checked together with the server's field further down, so both
        // sides must record the activation.
        assertTrue(new PrefManager(app).getActiveWallet());
        done.findViewById(R.id.succesDoneBtn).performClick();
        // The done button must be clicked first; getNextStartedActivity then returns the intent it
        // fired.
        assertEquals(HomeScreenActivityViewNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        JSONObject user = user(token);
        assertEquals("true", user.getString("wallet_activated"));
        // The server answers "Yes" only when the PIN sent matches the one stored, which proves the
        // digits typed above reached it unchanged.
        assertEquals("Yes", new JSONObject(call("/api/confirmpin", "transaction_pin=654321", token)).getJSONObject("data").getString("transaction_pin_confirm"));
    }

    /** The phone is turned while the security image is picked: the flow stays at that step and the PIN entered stays. */
    @Test
    public void turningThePhoneKeepsTheStepAndThePin() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        String id = "rot" + (System.nanoTime() % 1000000);
        String token = new JSONObject(call("/api/auth/signup-uchatpay", "uchat_id=" + id + "&up=secret123&umn=6018" + (System.nanoTime() % 10000000), null))
                .getString("access_token");
        new PrefManager(app).setPassaccessToken(token);
        BaseActivityChat.dBOthers = new DBOthers(app);

        // Built through a controller rather than WalletScreens.start, because recreate below needs
        // the controller.
        ActivityController<UpdateSecurityPinActivity> controller = Robolectric.buildActivity(UpdateSecurityPinActivity.class).setup();
        View pin = shown(controller.get(), "ActivateWalletEnterPinFragment");
        for (int round = 0; round < 2; round++) {
            for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
                pin.findViewById(key).performClick();
            }
            pin.findViewById(R.id.submit_btn).performClick();
        }
        shown(controller.get(), "ActivateWalletSecurityImageFragment");

        // recreate destroys and rebuilds the activity from saved state; the image fragment must
        // come back under the same tag, and the final confirmpin with 123456 shows the PIN typed
        // before the rebuild was kept.
        UpdateSecurityPinActivity screen = controller.recreate().get(); // the phone is turned
        View images = shown(screen, "ActivateWalletSecurityImageFragment");
        RecyclerView grid = images.findViewById(R.id.rcvSecurityImage);
        // Position 1 is picked here, unlike position 2 in the first test; the step only needs some
        // image chosen.
        WalletScreens.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        images.findViewById(R.id.btnSecurityImageNext).performClick();
        shown(screen, "ActivateWalletTermsCondition").findViewById(R.id.btnTermsConditionAccept).performClick();
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.succesDoneBtn) != null);
        assertEquals("Sign Up Successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.successTvStatus)).getText().toString());
        assertEquals("true", user(token).getString("wallet_activated"));
        assertEquals("Yes", new JSONObject(call("/api/confirmpin", "transaction_pin=123456", token)).getJSONObject("data").getString("transaction_pin_confirm"));
    }

    /**
     * Polls until the tagged fragment is resumed, then looks it up again because the lambda cannot
     * hand the fragment out; the assert names the tag when the wait ran out, before getView is
     * called.
     */
    private static View shown(UpdateSecurityPinActivity screen, String tag) {
        WalletScreens.waitFor(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " not shown", f != null && f.isResumed());
        return f.getView();
    }

    /**
     * Same token as the flow, so this reads the same account the screens changed.
     */
    private static JSONObject user(String token) throws Exception {
        return new JSONObject(call("/api/user", null, token)).getJSONObject("data").getJSONObject("attributes");
    }
}
