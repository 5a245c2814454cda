package com.pelneno.UChatPay.upay.fragment.onlinedeposit;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.fragment.scratchcard.ScratchCardFragmentView;
import com.pelneno.UChatPay.upay.old.payment.deposit.UpayDeposit;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Top up by online banking - choose a bank, enter the amount, pay on the gateway page in the web view,
 * and the app reads the top-up status when the page returns to the callback address it watches; the receipt offers the
 * scratch card the top-up earned, and scratching it shows the prize, credited once.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDepositTopUpTest {


    @Test
    public void topsUpThroughGatewayPage() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        walletHome(app, "alicetan"); // top-up starts from the wallet home, which keeps the account's type and upgrade status
        double before = balance();
        // a fresh process has listed no banks yet (Robolectric keeps static fields from earlier tests)
        for (java.util.List<?> list : java.util.Arrays.asList(BaseActivity.UserBankName, BaseActivity.UserBankImage, BaseActivity.USerBankID,
                BaseActivity.UserBankCode, BaseActivity.UserBankSelected)) list.clear();

        PostMainActivity activity = start(PostMainActivity.class, new Intent(app, PostMainActivity.class).putExtra("key_fragment", "deposit_fragment"));
        // the online-banking page lists the user's banks and an "add bank" tile last
        assertTrue(waitFor(() -> BaseActivity.UserBankName.contains("Add Image")
                && count(activity.findViewById(R.id.item_picker)) == BaseActivity.UserBankName.size()
                && ((RecyclerView) activity.findViewById(R.id.item_picker)).findViewHolderForAdapterPosition(BaseActivity.UserBankName.size() - 1) != null));
        RecyclerView picker = activity.findViewById(R.id.item_picker);
        picker.findViewHolderForAdapterPosition(count(picker) - 1).itemView.performClick(); // the "add bank" tile
        assertTrue(waitFor(() -> { // the bank chooser (the progress dialog shows first)
            Dialog chooser = ShadowDialog.getLatestDialog();
            RecyclerView list = chooser == null ? null : chooser.findViewById(R.id.listView_bank);
            return list != null && chooser.isShowing() && list.findViewHolderForAdapterPosition(0) != null;
        }));
        RecyclerView banks = ShadowDialog.getLatestDialog().findViewById(R.id.listView_bank);
        banks.findViewHolderForAdapterPosition(0).itemView.performClick(); // Maybank
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // use it once, don't keep it
        assertTrue(waitFor(() -> "Maybank".equals(BaseActivity.UserBankName.get(0)) && BaseActivity.UserBankName.size() > 1
                && count(picker) == BaseActivity.UserBankName.size()));
        picker.scrollToPosition(0); // the user swipes back to the chosen bank, listed first
        assertTrue(waitFor(() -> picker.findViewHolderForAdapterPosition(0) != null));
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Maybank", ((TextView) activity.findViewById(R.id.txt_bank_name)).getText().toString());
        ((TextView) activity.findViewById(R.id.edtAmount)).setText("50.00");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent gateway = shadowOf(app).getNextStartedActivity();
        assertEquals(UpayDeposit.class.getName(), gateway.getComponent().getClassName());

        // the gateway screen posts the order to the payment page in its web view
        UpayDeposit page = Robolectric.buildActivity(UpayDeposit.class, gateway).setup().get();
        java.lang.reflect.Field posted = UpayDeposit.class.getDeclaredField("PARAM_UPAYGATEWAY");
        posted.setAccessible(true);
        assertTrue(waitFor(() -> { try { return posted.get(page) != null; } catch (IllegalAccessException e) { return false; } }));
        // Robolectric has no web engine: do what the web view does - load the page, press "Pay", follow the redirect
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        Document payPage;
        try (Response response = browser.newCall(new Request.Builder().url(AppConfig.Companion.getPAYMENT_URL())
                .post(RequestBody.create((String) posted.get(page), MediaType.get("application/x-www-form-urlencoded"))).build()).execute()) {
            payPage = Jsoup.parse(response.body().string(), AppConfig.Companion.getPAYMENT_URL());
        }
        Element form = payPage.selectFirst("form");
        FormBody.Builder pay = new FormBody.Builder();
        for (Element input : form.select("input")) pay.add(input.attr("name"), input.attr("value"));
        pay.add("RESULT", "paid");
        String returned;
        try (Response response = browser.newCall(new Request.Builder().url(form.absUrl("action")).post(pay.build()).build()).execute()) {
            returned = response.header("Location");
        }
        WebView web = page.findViewById(R.id.webView1);
        shadowOf(web).getWebViewClient().onPageStarted(web, returned, null);

        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("deposit_done_fragment", done.getStringExtra("key_fragment"));
        assertEquals("64", BaseActivity.depositStatusID); // paid
        assertEquals(before + 50.0, balance(), 0.001);

        // the receipt offers the card the top-up earned; Scratch Now opens the scratch screen, and wiping the card shows the prize
        String txn = BaseActivity.transactionID;
        int gold = goldCoins();
        org.robolectric.android.controller.ActivityController<PostMainActivity> receiptScreen = startKeeping(PostMainActivity.class, done);
        PostMainActivity receipt = receiptScreen.get();
        TextView cards = receipt.findViewById(R.id.txt_scratch_count);
        assertTrue(waitFor(() -> cards.getVisibility() == View.VISIBLE));
        assertEquals("1", cards.getText().toString());
        receipt.findViewById(R.id.spin_button).performClick();
        receiptScreen.pause(); // the scratch screen covers the receipt
        Intent scratchNow = next(app, PostMainActivity.class);
        assertEquals(AppConstants.Companion.getSCRATCH_CARD_FRAGMENT(), scratchNow.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
        PostMainActivity screen = start(PostMainActivity.class, scratchNow);
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScratchCardFragmentView
                && !((ScratchCardFragmentView) screen.getSupportFragmentManager().findFragmentById(R.id.container)).getScratchResult().isEmpty()));
        scratch(screen.findViewById(R.id.scratch_view));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_scratch_title) != null));
        JSONObject card = data("/api/scratchPrize", "transaction_id=" + txn);
        assertEquals(card.getString("title1"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_scratch_title)).getText().toString());

        // the popup claimed the prize once: a second claim credits nothing, and the card can't be scratched again
        assertTrue(waitFor(() -> "0".equals(cardStatus(txn))));
        JSONObject prize = data("/api/scratchSuccess", "uuid4=" + card.getString("uuid4"));
        assertEquals("0", prize.getString("status"));
        assertEquals(before + 50.0 + prize.getJSONObject("prizes").getDouble("amount"), balance(), 0.001);
        assertEquals(gold + prize.getJSONObject("prizes").getInt("gold"), goldCoins());
        assertEquals("0", data("/api/scratchGenerate", "transaction_id=" + txn).getString("status"));

        // back on the receipt, the top-up still reads as successful
        receiptScreen.resume();
        assertEquals("Top up Successful", ((TextView) receipt.findViewById(R.id.txt_transfer_status)).getText().toString());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.layout_success).getVisibility());
    }
}
