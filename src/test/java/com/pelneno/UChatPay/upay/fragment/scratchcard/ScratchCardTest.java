/*
 * Covers the scratch-card flow from end to end, plus a rotation check on the campaign page. The
 * first test makes a payment and a card through the API, records the card's prize title, and
 * reaches the scratch screen from the wallet home through the deals page. After scratching, it
 * compares the popup title with that prize and checks the card status went from 1 to 0. screen and
 * prizePage find fragments by type, and prizePage also searches child fragment managers depth
 * first. The second test recreates the deals activity and checks that a prize page shows again
 * with its next button visible.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static com.pelneno.UChatPay.chat.activity.ChatScreens.started;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.ExcitingDealsBaseActivity;
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.PrizesMonthPagesFragmentView;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** A payment earns a scratch card; the scratch deal on the wallet home opens the campaign page, it opens the scratch screen, scratching shows the prize, and it is claimed once. */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest {

    /**
     * Looks only at the activity's top-level fragments and returns null until the scratch fragment
     * is added, which the wait treats as not ready yet.
     */
    private static ScratchCardFragmentView screen(PostMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScratchCardFragmentView) return (ScratchCardFragmentView) f;
        }
        return null;
    }

    @Test
    public void scratchesCardOfPayment() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // a RM5 payment, and the card its receipt screen asks for (scratchGenerate)
        String txn = data("/api/payment/newl2", "company_reference=M1001&ta=5.00").getString("id");
        assertEquals("1", data("/api/scratchGenerate", "transaction_id=" + txn).getString("status"));
        String prize = data("/api/scratchPrize", "transaction_id=" + txn).getString("title1");
        // The card starts at status 1; the claim below must move it to 0.
        assertEquals("1", cardStatus(txn));

        // the scratch deal on the wallet home opens the campaign page; it offers "scratch now", which opens the scratch screen
        tapRow(home(app, "alicetan").findViewById(R.id.list_recycle_exciting_deals), "A scratch card for every top-up or payment of RM5 or more.");
        ExcitingDealsBaseActivity deals = start(ExcitingDealsBaseActivity.class, started(ExcitingDealsBaseActivity.class));
        assertTrue(waitFor(() -> deals.findViewById(R.id.btn_confirm) != null && deals.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE));
        readyForTap();
        deals.findViewById(R.id.btn_confirm).performClick();
        Intent intent = shadowOf(deals).getNextStartedActivity();
        // The recorded intent must select the scratch-card fragment through the key-fragment extra
        // before it is launched.
        assertEquals(AppConstants.Companion.getSCRATCH_CARD_FRAGMENT(), intent.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
        PostMainActivity activity = start(PostMainActivity.class, intent);
        // Scratching waits for a non-empty scratch result, so the card's prize is loaded before
        // the view is scratched.
        waitFor(() -> screen(activity) != null && !screen(activity).getScratchResult().isEmpty());
        scratch(activity.findViewById(R.id.scratch_view));
        // Runs delayed work queued by the scratch, up to one second ahead, before waiting for the
        // popup.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertEquals(prize, ((TextView) popup.findViewById(R.id.txt_scratch_title)).getText().toString());
        // the popup claimed the card: it is scratched now, and the payment earns no second card
        waitFor(() -> "0".equals(cardStatus(txn)));
        assertEquals("0", cardStatus(txn));
        // Asking again for the same payment returns status 0, so a payment earns one card only.
        assertEquals("0", data("/api/scratchGenerate", "transaction_id=" + txn).getString("status"));
    }

    private static PrizesMonthPagesFragmentView prizePage(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Each fragment is either a prize page or searched through its child manager. A page
            // counts only once its view exists, so a page that is created but has no view is
            // skipped.
            PrizesMonthPagesFragmentView page = f instanceof PrizesMonthPagesFragmentView ? (PrizesMonthPagesFragmentView) f : prizePage(f.getChildFragmentManager());
            if (page != null && page.getView() != null) return page;
        }
        return null;
    }

    /** The campaign page's prizes tab is shown again when the phone is turned. */
    @Test
    public void prizesPageOutlivesRotation() throws Exception {
        ShadowBuild.setTags("release-keys");
        // Resets process state before signing in, so state left by other tests does not reach this
        // activity.
        com.pelneno.UChatPay.AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // The controller is kept because recreate needs it below.
        ActivityController<ExcitingDealsBaseActivity> deals = startKeeping(ExcitingDealsBaseActivity.class, new Intent(app, ExcitingDealsBaseActivity.class));
        assertTrue(waitFor(() -> prizePage(deals.get().getSupportFragmentManager()) != null));

        // recreate destroys and rebuilds the activity as a configuration change does, so
        // deals.get() afterwards returns the new instance.
        deals.recreate();
        assertTrue(waitFor(() -> prizePage(deals.get().getSupportFragmentManager()) != null));
        PrizesMonthPagesFragmentView page = prizePage(deals.get().getSupportFragmentManager());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_button_next).getVisibility()); // the first of the prize pages
        // No assertion follows this click; the restored page's next button only has to handle a
        // tap without throwing.
        page.getView().findViewById(R.id.layout_button_next).performClick();
    }
}
