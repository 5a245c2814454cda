package com.pelneno.UChatPay.upay.fragment.scanandpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** J12: scan a merchant's QR, enter an amount, confirm with the transaction PIN and get the receipt. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndPayMerchantTest {

    private static final String SERVER = "http://" + System.getProperty("uchatpay.server");
    private Application app;
    private String token;

    private static String call(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private double balance() throws Exception {
        return new JSONObject(call("/api/account/dt", null, token)).getJSONObject("data")
                .getJSONObject("attributes").getDouble("available_balance");
    }

    @Before
    public void alicesWalletHome() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        // what the chat login and the wallet home leave behind: the bearer token, the account details
        // and the home screen as the active screen
        token = new JSONObject(call("/api/uchatpay/login", "login_by=1&uun=alice&up=secret123", null)).getString("access_token");
        new PrefManager(app).setPassaccessToken(token);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivityChat.setActiveContext(home);
        BaseActivity.setActivecontext(home);
        BaseActivity.accountDetailsJSON = "";
        new HomeScreenActivityViewModel().callFirstWebservice(home, new ServiceCallBack() {
            @Override public void onRequestComplete(Object result, int api) { }
            @Override public void onError(String message, int api) { }
            @Override public void onRequestCancel(String message, int api) { }
        }, false, 0);
        assertTrue(waitFor(() -> !BaseActivity.accountDetailsJSON.isEmpty()));
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void payMerchantByQrWithPin() throws Exception {
        double before = balance();
        BaseActivity.qrCodeResult = "2,M1001,Kopi Corner";
        Intent intent = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment");
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        TextView merchant = activity.findViewById(R.id.txt_title_menu);
        assertTrue(waitFor(() -> merchant.getText().toString().equals("Kopi Corner")));

        ((EditText) activity.findViewById(R.id.edtAmount)).setText("12.50");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user takes a moment to type
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Make your payment", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog pin = ShadowDialog.getLatestDialog();
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScanAndPayDoneFragmentView));
        assertEquals(before - 12.50, balance(), 0.001);
        assertEquals("SUCCESS", BaseActivity.checkTransfer);
    }
}
