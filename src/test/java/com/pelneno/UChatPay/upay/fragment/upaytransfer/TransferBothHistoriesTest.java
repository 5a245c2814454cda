/*
 * Tests wallet transfers end to end on a tall screen. In the first test alicetan scans bob's QR,
 * sends RM 7.31 and enters her PIN. The test then checks her balance drop through the home's
 * account read, her history row "To: boblim", and bob's row "From: alicetan" after he signs in. In
 * the second test bob posts a RM 4.20 transfer straight to the server with his own HTTP client,
 * and the test waits for the message in alice's wallet inbox. homeReadsBalance and historyShows
 * read the results the same way for both parties.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Alice transfers to bob in the app; her history shows the debit to bob, his the credit from alice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the day's list is laid out
public class TransferBothHistoriesTest {

    /** True when the daily list has a row titled {@code title} with the amount {@code amount}. */
    private static boolean historyShows(PostMainActivity history, String title, String amount) {
        // The list is null until the history fragment is laid out, so the loop guard returns false
        // and waitFor keeps polling.
        RecyclerView list = history.findViewById(R.id.rv_history);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the laid-out children are checked, so a row must fit on screen; that is why the
            // tall screen qualifier is set.
            if (title.contentEquals(((TextView) row.findViewById(R.id.transHstTvDescrp)).getText())
                    && amount.contentEquals(((TextView) row.findViewById(R.id.transHstTvAmount)).getText())) return true;
        }
        // No row matched both the title and the amount, including when the list is empty.
        return false;
    }

    /** What the wallet home does on start: reads the account (and its balance) through the app's view model. */
    private static double homeReadsBalance() throws Exception {
        // A bare Activity set up by Robolectric stands in as the context the view model calls
        // into.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The chat base and the wallet base each keep their own active context, so both are set.
        BaseActivityChat.setActiveContext(home);
        BaseActivity.setActivecontext(home);
        // The JSON is cleared, so the wait below sees only the reply to this call and not an
        // earlier account.
        BaseActivity.accountDetailsJSON = "";
        // The callback does nothing because the result is read from
        // BaseActivity.accountDetailsJSON.
        new HomeScreenActivityViewModel().callFirstWebservice(home, new ServiceCallBack() {
            @Override public void onRequestComplete(Object result, int api) { }
            @Override public void onError(String message, int api) { }
            @Override public void onRequestCancel(String message, int api) { }
        }, false, 0);
        // The account JSON becomes non-empty once the reply has been stored.
        WalletScreens.waitFor(() -> !BaseActivity.accountDetailsJSON.isEmpty());
        // For example, 100.00 before the transfer is expected to read 92.69 after it.
        return new JSONObject(BaseActivity.accountDetailsJSON).getDouble("available_balance");
    }

    private static PostMainActivity openHistory(Application app) {
        // The KEY_FRAGMENT extra opens PostMainActivity on the transaction history.
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getTRANSACTION_HISTORY_FRAGMENT());
        return WalletScreens.start(PostMainActivity.class, intent);
    }

    @Test
    public void transferShowsAsDebitForSenderAndCreditForReceiver() throws Exception {
        ShadowBuild.setTags("release-keys");
        // AppProcess.fresh() runs before signing in, so this test starts from the state it leaves.
        com.pelneno.UChatPay.AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        WalletScreens.signIn(app, "alicetan");
        new PrefManager(app).setRoleId("2"); // a user, not a merchant
        // This is the baseline for the debit check after the transfer.
        double before = homeReadsBalance();

        // alice scans bob's QR, sends RM 7.31 and confirms with her PIN
        BaseActivity.qrCodeResult = "1,boblim";
        PostMainActivity pay = WalletScreens.start(PostMainActivity.class,
                new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment"));
        EditText recipient = pay.findViewById(R.id.edt_phone_upay_id);
        // The recipient field must read boblim before an amount is typed, so the scan has been
        // applied.
        WalletScreens.waitFor(() -> recipient.getText().toString().equals("boblim"));
        ((EditText) pay.findViewById(R.id.edtAmount)).setText("7.31");
        ((EditText) pay.findViewById(R.id.edt_reference)).setText("Dinner");
        // This advances the main clock by two seconds before the confirm tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pay.findViewById(R.id.btn_confirm).performClick();
        // The PIN dialog is identified by its submit button, so other dialogs are skipped.
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null);
        Dialog pin = ShadowDialog.getLatestDialog();
        // The six digit keys are pressed in order before submit.
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();
        // After the PIN is accepted, the container shows UpayTransferFragmentView again.
        WalletScreens.waitFor(() -> pay.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpayTransferFragmentView);
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpayTransferFragmentView);
        // The balance must drop by exactly 7.31, within 0.001 for double rounding.
        assertEquals(before - 7.31, homeReadsBalance(), 0.001);

        // alice's history: the debit to bob
        PostMainActivity alices = openHistory(app);
        // The sender's row carries a minus sign on the amount.
        WalletScreens.waitFor(() -> historyShows(alices, "To: boblim", "- RM 7.31"));
        assertTrue(historyShows(alices, "To: boblim", "- RM 7.31"));

        // bob signs in: the credit from alice
        WalletScreens.signIn(app, "boblim");
        // The return value is unused; the account read runs as the home would run it, before bob's
        // history opens.
        homeReadsBalance();
        PostMainActivity bobs = openHistory(app);
        // The receiver's row shows the amount without a minus sign.
        WalletScreens.waitFor(() -> historyShows(bobs, "From: alicetan", "RM 7.31"));
        assertTrue(historyShows(bobs, "From: alicetan", "RM 7.31"));
    }

    /** Alice logs in on her phone; money bob sends her comes as a push and is listed in her wallet inbox. */
    @Test
    public void moneyReceivedShowsInTheWalletInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // home() gives alice's wallet home after she logs in, and its inbox view is tapped below.
        HomeScreenActivityViewNew home = WalletScreens.home(app, "alicetan");

        // bob, on his own phone, sends alice RM 4.20
        OkHttpClient bob = new OkHttpClient();
        // The server host comes from the uchatpay.server system property.
        String server = "http://" + System.getProperty("uchatpay.server");
        // bob logs in with no prior token, and the access_token is taken from the JSON reply.
        String token = new JSONObject(WalletScreens.call("/api/uchatpay/login", "uun=boblim&up=secret123&login_by=1", null)).getString("access_token");
        // The transfer is posted as form fields with the Bearer token; try-with-resources closes
        // the response.
        try (Response r = bob.newCall(new Request.Builder().url(server + "/api/transfer/newl2").header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("upay_id", "alicetan").add("ta", "4.20").add("trf", "Lunch").build()).build()).execute()) {
            // A 200 status means the server accepted the transfer before the test looks at the
            // inbox.
            assertEquals(200, r.code());
        }

        WalletScreens.readyForTap();
        home.findViewById(R.id.txt_inbox).performClick();
        // The inbox must list the push message, named and worded with the amount as RM4.20.
        assertTrue(WalletScreens.waitFor(() -> WalletScreens.findText(home.findViewById(R.id.recycle_inbox), "Bob Lim sent you RM4.20.") != null));
    }
}
