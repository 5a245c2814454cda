/*
 * Walks alicetan through converting gold coins to wallet cash. It records coins and balance, opens
 * UpointBaseActivity, taps the "Convert to cash" tile, raises the amount one step and confirms. It
 * then checks both the done screen and the server's balances, and finally opens the activity again
 * to find the conversion in the history. The reference read from the done screen is what links the
 * two halves.
 */
package com.pelneno.UChatPay.upay.fragment.upoint;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** Converting gold coins to wallet cash on the U-Point screen, then seeing it in the U-Point history. */
@RunWith(RobolectricTestRunner.class)
public class UpointCashConversionTest {

    @Test
    public void convertGoldCoinsToCashAndSeeItInHistory() throws Exception {
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // Baselines taken before the screen opens, so the later checks measure only this
        // conversion.
        int gold = goldCoins();
        double cash = balance();

        FragmentActivity activity = start(UpointBaseActivity.class, new Intent(app, UpointBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Convert to cash") != null));
        View product = findText(root, "Convert to cash");
        while (!(product.getParent() instanceof RecyclerView)) product = (View) product.getParent();
        product.performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpointCashConvertionCalFragment));

        // the minimum (100 coins = RM1) plus one step
        activity.findViewById(R.id.increase).performClick();
        // One step above the 100-coin minimum is 200 coins, shown as RM 2.
        assertEquals("RM 2", ((TextView) activity.findViewById(R.id.edit_cash)).getText().toString());
        activity.findViewById(R.id.btn_redeem_now).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The conversion is sent only after the positive button of the confirm alert is tapped.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpointCashConversionDoneFragment));
        // Coins fall by the 200 converted, for example 1000 to 800, and the wallet rises by RM 2.
        assertEquals(gold - 200, goldCoins());
        assertEquals(cash + 2, balance(), 0.001);
        assertEquals("RM 2.00", ((TextView) activity.findViewById(R.id.txt_cash)).getText().toString());
        assertEquals((gold - 200) + " Gold Coins", ((TextView) activity.findViewById(R.id.txt_confirm)).getText().toString());
        // The "Ref ID : " prefix is stripped so that the bare reference can be searched for in the
        // history list.
        String reference = ((TextView) activity.findViewById(R.id.txt_reference_id)).getText().toString().replace("Ref ID : ", "");

        // the history tab lists the conversion under its reference
        FragmentActivity again = start(UpointBaseActivity.class, new Intent(app, UpointBaseActivity.class));
        View history = again.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(history, reference) != null));
        assertNotNull(findText(history, "- 200 Gold Coins Redeemed"));
    }
}
