package com.pelneno.UChatPay.upay.fragment.upaytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** J11: transfer to another user found by scanning their QR, confirmed with the transaction PIN. */
@RunWith(RobolectricTestRunner.class)
public class UpayTransferByQrTest {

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

    private PostMainActivity scanBobsQr() throws Exception {
        BaseActivity.qrCodeResult = "1,bob";
        Intent intent = new Intent(app, PostMainActivity.class).putExtra("key_fragment", "scan_and_fragment");
        PostMainActivity activity = Robolectric.buildActivity(PostMainActivity.class, intent).setup().get();
        EditText recipient = activity.findViewById(R.id.edt_phone_upay_id);
        assertTrue(waitFor(() -> recipient.getText().toString().equals("bob")));
        return activity;
    }

    private static void typeAndConfirm(PostMainActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) activity.findViewById(R.id.edt_reference)).setText("Lunch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transferToScannedUserWithPin() throws Exception {
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        typeAndConfirm(activity, "25.00");

        // the server checks the transfer, then the PIN pad asks for the transaction PIN
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        Dialog pin = ShadowDialog.getLatestDialog();
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();

        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpayTransferFragmentView));
        assertEquals(before - 25.00, balance(), 0.001);
    }

    @Test
    public void amountAboveBalanceOffersTopUpAndSendsNothing() throws Exception {
        double before = balance();
        PostMainActivity activity = scanBobsQr();
        typeAndConfirm(activity, String.valueOf((int) before + 100));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG") != null);
        assertEquals(before, balance(), 0.001);
    }
}
