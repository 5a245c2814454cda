/*
 * Signs in an existing account through WalletScreens and drives
 * SecurityTransactionPinChangeActivity's single keypad through its three steps: current, new and
 * confirm PIN. typePin presses one key per digit, submits and idles the main looper; instruction
 * reads the prompt that shows which step the screen is on. The shows helper searches a dialog's
 * whole view tree for the server's refusal text.
 */
package com.pelneno.UChatPay.upay.activity.ui;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;


/** Change the transaction PIN on the keypad (current, new, confirm); a wrong current PIN is refused by the server. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTransactionPinChangeActivityTest {

    private static void typePin(SecurityTransactionPinChangeActivity activity, String pin) {
        int[] keys = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
                R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
        // c - '0' maps a digit to its key, e.g. '5' to index 5, five_btn; any other character
        // would fall outside the array.
        for (char c : pin.toCharArray()) activity.findViewById(keys[c - '0']).performClick();
        activity.findViewById(R.id.submit_btn).performClick();
        // Idling lets the screen process the submit before the instruction is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(android.view.View view, String text) {
        // Searches depth-first: a TextView containing the text matches, and a ViewGroup matches if
        // any child does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String instruction(SecurityTransactionPinChangeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTransactionPinInstruction)).getText().toString();
    }

    @Test
    public void changesPin() throws Exception {
        ShadowBuild.setTags("release-keys");
        signIn(RuntimeEnvironment.getApplication(), "boblim");
        SecurityTransactionPinChangeActivity activity = Robolectric.buildActivity(SecurityTransactionPinChangeActivity.class).setup().get();

        typePin(activity, "123456");
        assertEquals("Enter New Transaction PIN", instruction(activity));
        typePin(activity, "123456"); // the demo PIN is kept, so the account stays usable for others
        assertEquals("Confirm New Transaction PIN", instruction(activity));
        typePin(activity, "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.successTvStatus) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Change Successful", ((TextView) done.findViewById(R.id.successTvStatus)).getText().toString());
    }

    @Test
    public void wrongCurrentPinIsRefused() throws Exception {
        ShadowBuild.setTags("release-keys");
        signIn(RuntimeEnvironment.getApplication(), "boblim");
        SecurityTransactionPinChangeActivity activity = Robolectric.buildActivity(SecurityTransactionPinChangeActivity.class).setup().get();

        // The wrong current PIN is not checked at this step; the keypad still moves through new
        // and confirm, and the server refuses only after the third submit.
        typePin(activity, "111111");
        typePin(activity, "222222");
        typePin(activity, "222222");
        String refusal = "The current PIN is incorrect.";
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal));
        assertEquals(true, shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal));
        // After the refusal the screen is back at its first step.
        assertEquals("Enter Current Transaction PIN", instruction(activity));
    }
}
