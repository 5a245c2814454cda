package com.pelneno.UChatPay.upay.fragment.spinningwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J39: a RM50 payment earns a spin; the wheel shows the prize the server drew, and the spin is played once; the ticket receipt's wheel opens too. */
@RunWith(RobolectricTestRunner.class)
public class SpinAndWinTest {

    private static JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + path)
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void spinsAfterPayment() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // a RM50 payment at a merchant; its receipt flags the spend-and-win period, as the payment screen keeps it
        JSONObject receipt = post("/api/payment/newl2", new FormBody.Builder().add("company_reference", "M1001").add("ta", "50.00").build()).getJSONObject("data");
        BaseActivity.transactionID = receipt.getString("id");
        BaseActivity.promotionalStatus = receipt.getJSONObject("attributes").getBoolean("promotion_period");

        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getSPINE_AND_WHEEL_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        assertTrue(waitFor(() -> activity.findViewById(R.id.play).getVisibility() == View.VISIBLE));
        double afterSpin = balance();
        activity.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the wheel turns for about 11 s

        // the transaction's spin is played once: asking again gives the same draw and pays nothing more
        JSONObject again = post("/api/spend-and-win", new FormBody.Builder().add("transaction_id", BaseActivity.transactionID).build()).getJSONObject("data");
        assertEquals(afterSpin, balance(), 0.001);
        TextView prize = activity.findViewById(R.id.prize_won);
        if ("cash".equals(again.getString("type"))) {
            assertEquals("You have won 'RM " + again.getString("amount") + "' and it has been transferred into your wallet!", prize.getText().toString());
        } else {
            assertEquals(View.GONE, prize.getVisibility()); // the wheel has no segment for it: no win is claimed
        }
    }

    @Test
    public void ticketReceiptOpensTheWheel() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // the receipt keeps its transaction; its spin button opens the event wheel, whose toolbar icons take taps
        BaseActivity.transactionID = post("/api/payment/newl2", new FormBody.Builder().add("company_reference", "M1001").add("ta", "50.00").build()).getJSONObject("data").getString("id");
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getEVENT_SPINE_AND_WHEEL_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        assertTrue(waitFor(() -> activity.findViewById(R.id.play).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.img_home1).performClick();
        assertTrue(activity.isFinishing());
    }
}
