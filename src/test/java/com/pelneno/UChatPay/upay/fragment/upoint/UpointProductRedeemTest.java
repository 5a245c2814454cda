/*
 * Exercises U-Point product redemption. productDetails opens UpointBaseActivity and taps a product
 * tile, then each test presses btn_redeem_now, the id that moves the flow on from the details,
 * shipping information and shipping confirm screens alike. goldCoins() is read before and after,
 * so a redemption must deduct exactly the product's price and a refused one nothing. The last test
 * trims boblim's coins to exactly the tote bag's price to check the case of equal coins.
 */
package com.pelneno.UChatPay.upay.fragment.upoint;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Redeeming a U-Point product for gold coins with a shipping address; a product above the user's coins is refused. */
@RunWith(RobolectricTestRunner.class)
public class UpointProductRedeemTest {

    /**
     * The fragment currently in the container; every screen step is checked through it.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The U-Point screen, then a tap on the product's tile: its details page. */
    private static FragmentActivity productDetails(Application app, String product) {
        FragmentActivity activity = start(UpointBaseActivity.class, new Intent(app, UpointBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, product) != null));
        View tile = findText(root, product);
        while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
        tile.performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof UpointProductDetailsFragmentView));
        return activity;
    }

    @Test
    public void redeemProductWithShippingAddress() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan");
        // Read before redeeming, so the tote bag's price of 300 can be checked as the exact
        // deduction.
        int gold = goldCoins();

        FragmentActivity activity = productDetails(app, "Tote bag");
        activity.findViewById(R.id.btn_redeem_now).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof UpointShippingInformationFragment));
        // the state and country lists come from the server
        Spinner state = activity.findViewById(R.id.spi_state);
        Spinner country = activity.findViewById(R.id.txt_country_code);
        // The state and country spinners are filled by server calls, so the form is typed only
        // after both have content.
        assertTrue(waitFor(() -> state.getCount() > 0 && country.getSelectedItem() != null));
        ((EditText) activity.findViewById(R.id.edt_name)).setText("Alice Tan");
        ((EditText) activity.findViewById(R.id.edt_address)).setText("1 Jalan Ampang");
        ((EditText) activity.findViewById(R.id.edt_postcode)).setText("50450");
        ((EditText) activity.findViewById(R.id.txt_phone_number)).setText("123456789");
        activity.findViewById(R.id.btn_redeem_now).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof UpointShippingConfirmFragment));
        // The confirm screen reuses the edt_name id to show the name typed on the previous screen.
        assertEquals("Alice Tan", ((TextView) activity.findViewById(R.id.edt_name)).getText().toString());

        activity.findViewById(R.id.btn_redeem_now).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof UpointRedeemDoneFragment));
        // For example 1000 coins before leaves 700 after the 300-coin tote bag.
        assertEquals(gold - 300, goldCoins());
        assertEquals("Tote bag", ((TextView) activity.findViewById(R.id.txt_point_title)).getText().toString());
        assertEquals((gold - 300) + " Gold Coins", ((TextView) activity.findViewById(R.id.txt_confirm)).getText().toString());
    }

    @Test
    public void productAboveTheCoinsIsRefused() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "boblim"); // 400 gold coins
        int gold = goldCoins();
        // Guards the premise: if boblim held 800 or more, the refusal could not happen.
        assertTrue(gold < 800);

        FragmentActivity activity = productDetails(app, "Power bank"); // 800 gold coins
        activity.findViewById(R.id.btn_redeem_now).performClick();
        // The condition is never true, so this only lets waitFor's full time pass, giving any
        // asynchronous reaction to the tap a chance to run; the result is ignored.
        waitFor(() -> false);
        // The screen staying on the product details is the refusal, along with the toast.
        assertTrue(shown(activity) instanceof UpointProductDetailsFragmentView);
        assertEquals("You don't have sufficient Gold Coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(gold, goldCoins());
    }

    @Test
    public void productAtExactlyTheCoinsOpensShipping() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "boblim"); // 400 gold coins
        int gold = goldCoins();
        // bob converts the coins above 300 to cash (the cash converter's steps are 100), so he holds the tote bag's price
        if (gold > 300) call("/api/loyalty-points/redeem", "product_id=1&gold_coins=" + (gold - 300), BaseActivity.passAccessToken);
        assertEquals(300, goldCoins());

        FragmentActivity activity = productDetails(app, "Tote bag"); // 300 gold coins
        activity.findViewById(R.id.btn_redeem_now).performClick();
        // Holding exactly the price is enough to pass the check and move on to shipping.
        assertTrue(waitFor(() -> shown(activity) instanceof UpointShippingInformationFragment));
    }
}
