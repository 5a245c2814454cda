/*
 * Tests the request-money form of PostMainActivity through one helper, requests, which opens the
 * form, fills the ID, amount and reference, and taps Next. On success paths the test enters the
 * PIN in the latest dialog and waits until the container holds the completion fragment. It then
 * reads what was sent from the static BaseActivity.requestDoneJSON. Refusal paths check the toast
 * text and that no PIN pad appeared. Every test starts from alice's wallet home, set up in the
 * before-hook.
 */
package com.pelneno.UChatPay.upay.fragment.request;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Request money from another Zapp user, confirmed with the transaction PIN. */
@RunWith(RobolectricTestRunner.class)
public class RequestMoneyTest {

    /**
     * Assigned afresh before each test; requests builds its intent from it.
     */
    private Application app;

    @Before
    public void alicesWalletHome() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan");
    }

    @Test
    public void requestMoneyByZappIdWithPin() throws Exception {
        PostMainActivity activity = requests("kopimerchant", "18.00", "Team lunch");

        enterPin(ShadowDialog.getLatestDialog());

        // The JSON is read only after the completion fragment shows, the point by which this test
        // expects the static field to hold this request's response.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RequestDetailsCompleteFragmentView));
        JSONObject sent = new JSONObject(BaseActivity.requestDoneJSON).getJSONObject("data").getJSONObject("attributes");
        assertEquals("18.00", sent.getString("amount"));
        assertEquals("kopimerchant", sent.getString("upay_id"));
        assertEquals("Request Sent", sent.getString("message_status"));
    }

    @Test
    public void shortZappIdIsRefusedBeforeAnyPinOrCall() throws Exception {
        PostMainActivity activity = requests("bob", "5.00", "Coffee");
        assertEquals("Zapp ID should be between 6 to 20 character", ShadowToast.getTextOfLatestToast());
        // Passes when no dialog was shown at all, or when the latest dialog has no submit_pin
        // button, so it is not the PIN pad.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) == null);
    }

    @Test
    public void sharedRequestLabelsTheRecipientsAccountName() throws Exception {
        PostMainActivity activity = requests("kopimerchant", "7.00", "Cake");
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RequestDetailsCompleteFragmentView));

        activity.findViewById(R.id.rdcShareBtn).performClick();
        // The share button starts an activity carrying the message in EXTRA_TEXT, and Robolectric
        // records that intent so its text can be read.
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        String name = new JSONObject(BaseActivity.requestDoneJSON).getJSONObject("data").getJSONObject("attributes").getString("recipient_acc_name");
        // The shared text is passed as the failure message, so a mismatch prints the whole
        // message.
        assertTrue(text, text.contains("Recipient Account Name : " + name));
    }

    @Test
    public void amountBelowOneRinggitIsRefusedBeforeAnyPin() throws Exception {
        PostMainActivity activity = requests("kopimerchant", "0.50", "Sweets");
        // 0.50 is below the minimum of 1, so as with the short ID the form stops at a toast before
        // any PIN pad.
        assertEquals("Amount should be at least 1", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) == null);
    }

    /** The request screen opened, filled in with the Zapp ID, amount and reference, and Next tapped. */
    private PostMainActivity requests(String zappId, String amount, String reference) {
        // key_fragment chooses the fragment PostMainActivity shows; request_fragment gives the
        // request-money form.
        Intent intent = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "request_fragment");
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        // Runs the work posted during setup so the form is in place before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.rdfragPhoneNumberEdtText)).setText(zappId);
        ((EditText) activity.findViewById(R.id.rdfragAmountEdtText)).setText(amount);
        ((EditText) activity.findViewById(R.id.rdfragReferenceEdtText)).setText(reference);
        activity.findViewById(R.id.rdfragNextBtn).performClick();
        // Runs the work posted by the click, so any toast or PIN dialog already exists when the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
