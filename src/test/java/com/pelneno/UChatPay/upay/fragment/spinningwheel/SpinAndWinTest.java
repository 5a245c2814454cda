package com.pelneno.UChatPay.upay.fragment.spinningwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J39: a RM50 payment earns a spin, offered in the wallet inbox; the wheel spins to the prize the server drew, credited once; the ticket receipt's wheel opens too. */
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
    public void spinsFromTheInboxAfterPayment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeScreenActivityViewNew home = home(app, "alicetan");
        // a RM50 payment at a merchant in the spend-and-win period: its spin offer comes to her wallet inbox as a push
        JSONObject receipt = post("/api/payment/newl2", new FormBody.Builder().add("company_reference", "M1001").add("ta", "50.00").build()).getJSONObject("data");
        assertEquals("1", receipt.getJSONObject("attributes").getString("spend_win"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        readyForTap();
        home.findViewById(R.id.txt_inbox).performClick();
        assertTrue(waitFor(() -> findText(home.findViewById(R.id.recycle_inbox), "Spin Now") != null));
        findText(home.findViewById(R.id.recycle_inbox), "Spin Now").performClick();
        Intent wheel = shadowOf(home).getNextStartedActivity();
        assertEquals(AppConstants.Companion.getSPINE_AND_WHEEL_FRAGMENT(), wheel.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));

        double beforeSpin = balance();
        PostMainActivity activity = start(PostMainActivity.class, wheel);
        assertTrue(waitFor(() -> activity.findViewById(R.id.play).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the wheel turns for about 11 s

        // the payment's spin is played once: asking again gives the same draw, and its prize was credited once
        JSONObject again = post("/api/spend-and-win", new FormBody.Builder().add("transaction_id", receipt.getString("id")).build()).getJSONObject("data");
        boolean cash = "cash".equals(again.getString("type"));
        assertEquals(beforeSpin + (cash ? again.getDouble("amount") : 0), balance(), 0.001);
        if (cash) {
            assertEquals("Yay, You Won RM" + again.getString("amount"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_spin_title)).getText().toString());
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
