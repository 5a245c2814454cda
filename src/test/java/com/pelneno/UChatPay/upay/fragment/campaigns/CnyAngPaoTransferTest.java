/*
 * Tests the festive e-card screens in two ways: through the app (home, then PostMainActivity with
 * the CNY transfer fragment, a server-backed transfer and the receiver popup), and on their own,
 * where host attaches a fragment to a bare FragmentActivity and card binds one grid row directly.
 * BaseActivity.SET_RAYA is shared static state that selects the campaign. Every test that the home
 * screen sets, or that sets it itself, puts it back to "1" in finally, so tests run in any order
 * start from the same value. sendAngPao checks the balance drop, the success screen and that the
 * receiver's popup reports the transfer once.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.SendECardCNYTransferFragmentView;
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.SendECardRayaTransferFragmentView;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The wallet home shows the festive e-card button; an ang-pao sent from the CNY screen with a greeting e-card is shown to the receiver once; the e-card screens share each card's own link and preview a held card. */
@RunWith(RobolectricTestRunner.class)
public class CnyAngPaoTransferTest {

    /**
     * The server marks the popup as shown on the first call, so a repeat call for the same sender
     * returns status "0".
     */
    private static JSONObject popup(String token, String from) throws Exception {
        return new JSONObject(call("/api/transferPopup", "user_id=" + from + "&type=receiver", token)).getJSONObject("data");
    }

    /**
     * Wraps balance for use inside waitFor lambdas, which cannot throw checked exceptions. NaN
     * makes any comparison false, so polling simply continues.
     */
    private static double balanceNow() {
        try { return balance(); } catch (Exception e) { return Double.NaN; }
    }

    @Test
    public void sendsAngPaoWithGreetingCard() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity home = home(app, "alicetan");
        android.view.View button = home.findViewById(R.id.img_btn_floating);
        assertTrue(waitFor(() -> button.getVisibility() == android.view.View.VISIBLE));
        // The home screen has set this static from the account details by now; the finally block
        // below restores it.
        assertEquals("2", BaseActivity.SET_RAYA); // the CNY campaign, as the home screen keeps it from the account details
        try {
            sendAngPao(new Intent(app, PostMainActivity.class)
                    .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getTRANSFER_CNY_FRAGMENT()));
        } finally {
            BaseActivity.SET_RAYA = "1";
        }
    }

    @Test
    public void heldCardPreviewShowsItsGreeting() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity home = home(app, "alicetan");
        assertTrue(waitFor(() -> home.findViewById(R.id.img_btn_floating).getVisibility() == android.view.View.VISIBLE));
        try {
            PostMainActivity activity = start(PostMainActivity.class, new Intent(app, PostMainActivity.class)
                    .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getTRANSFER_CNY_FRAGMENT()));
            RecyclerView cards = activity.findViewById(R.id.recycler_filter_data);
            // Waits for all six cards in the adapter and at least one laid-out row, so that
            // getChildAt(0) is not null.
            assertTrue(waitFor(() -> count(cards) == 6 && cards.getChildCount() > 0));
            // A long press opens the preview, where a plain click would select the card.
            cards.getChildAt(0).performLongClick(); // holding a card opens its preview
            Dialog preview = ShadowDialog.getLatestDialog();
            assertEquals("Happy Chinese New Year!", ((TextView) preview.findViewById(R.id.txt_category_name)).getText().toString());
        } finally {
            BaseActivity.SET_RAYA = "1";
        }
    }

    /**
     * With the second card set selected, positions 1 and 2 must each share a different link, on
     * both the CNY and the Raya screen.
     */
    @Test
    public void secondSetCardsShareTheirOwnLinks() {
        BaseActivity.SET_RAYA = "2";
        try {
            assertEquals("https://cards.example/card-6", sharedLink(new SendECardCNYTransferFragmentView(), 1));
            assertEquals("https://cards.example/card-7", sharedLink(new SendECardCNYTransferFragmentView(), 2));
            assertEquals("https://ecard.example/card-6", sharedLink(new SendECardRayaTransferFragmentView(), 1));
            assertEquals("https://ecard.example/card-7", sharedLink(new SendECardRayaTransferFragmentView(), 2));
        } finally {
            BaseActivity.SET_RAYA = "1";
        }
    }

    @Test
    public void heldRayaCardShowsItsPreview() {
        // SET_RAYA is left at its default here, so the Raya screen shows its default set.
        card(host(new SendECardRayaTransferFragmentView()), 0).performLongClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview != null && preview.isShowing());
        assertEquals("Have a Blessed Ramadan", ((TextView) preview.findViewById(R.id.txt_category_name)).getText().toString());
    }

    /** An e-card screen shown on its own. */
    private static FragmentActivity host(Fragment screen) {
        // Registered before the fragment loads images, because a bare FragmentActivity does not
        // run the manifest's providers.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelneno.UChatPay.com.squareup.picasso"); // the manifest's, at start
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set before the fragment is added, so the screen finds this host as the active context
        // from its first callbacks.
        BaseActivity.setActivecontext(host);
        // commitNow attaches the fragment synchronously, so its views can be found right after
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return host;
    }

    /** The card at pos as the screen's grid makes and binds its row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View card(FragmentActivity host, int pos) {
        RecyclerView cards = host.findViewById(R.id.recycler_filter_data);
        RecyclerView.Adapter adapter = cards.getAdapter();
        // Creates and binds the row directly with view type 0, so the test does not depend on the
        // grid having been measured or laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(row, pos);
        new FrameLayout(host).addView(row.itemView); // a row sits in its grid
        return row.itemView;
    }

    /** The user taps the card at pos and confirms; the link handed to the share sheet. */
    private static String sharedLink(Fragment screen, int pos) {
        FragmentActivity host = host(screen);
        card(host, pos).performClick();
        host.findViewById(R.id.btn_confirm).performClick();
        // Sharing starts a chooser, whose EXTRA_INTENT wraps the real share intent that carries
        // the link in EXTRA_TEXT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void sendAngPao(Intent intent) throws Exception {
        // Read before the screen starts, so the transfer is the only change measured.
        double before = balance();
        PostMainActivity activity = start(PostMainActivity.class, intent);
        RecyclerView cards = activity.findViewById(R.id.recycler_filter_data);
        assertTrue(waitFor(() -> count(cards) == 6 && cards.getChildCount() > 0));
        cards.getChildAt(0).performClick();
        // Choosing a card fills the reference field with that card's greeting.
        assertEquals("Happy Chinese New Year!", ((EditText) activity.findViewById(R.id.edt_reference)).getText().toString());
        ((EditText) activity.findViewById(R.id.edt_phone_upay_id)).setText("boblim");
        ((EditText) activity.findViewById(R.id.edtAmount)).setText("8.88");
        // Advances the main looper by two seconds, so work queued with a delay by the edits runs
        // before confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_confirm).performClick();

        // the server checks the transfer, the PIN pad asks for the PIN, the ang-pao animation plays, then it is sent
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());
        // For example, a starting balance of 100.00 must fall to 91.12; the 0.001 tolerance
        // absorbs double rounding in the subtraction.
        assertTrue(waitFor(() -> Math.abs(before - 8.88 - balanceNow()) < 0.001));
        assertTrue(waitFor(() -> activity.findViewById(R.id.txt_transfer_text) != null));
        assertEquals("Fund Transfer Successful", ((TextView) activity.findViewById(R.id.txt_transfer_text)).getText().toString());
        assertEquals("RM 8.88", ((TextView) activity.findViewById(R.id.txt_amount)).getText().toString());

        // bob is shown alice's ang-pao once
        String bob = new JSONObject(call("/api/uchatpay/login", "uun=boblim&up=secret123&login_by=1", null)).getString("access_token");
        // The receiver's first check sees status "1" with the amount sent, and the second check
        // sees "0".
        JSONObject first = popup(bob, "alicetan");
        assertEquals("1", first.getString("status"));
        assertEquals("8.88", first.getString("amount"));
        assertEquals("0", popup(bob, "alicetan").getString("status"));
    }
}
