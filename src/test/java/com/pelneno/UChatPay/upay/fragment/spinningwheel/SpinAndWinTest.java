package com.pelneno.UChatPay.upay.fragment.spinningwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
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
import java.util.List;

/** A RM50 payment earns a spin, offered in the wallet inbox; the wheel spins to the prize the server drew, credited once; the ticket receipt's wheel opens too. */
@RunWith(RobolectricTestRunner.class)
public class SpinAndWinTest {

    @Test
    public void spinsFromTheInboxAfterPayment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeScreenActivityViewNew home = home(app, "alicetan");
        // RM200 cash reloaded at a merchant's counter (by scanning its reload QR), so the four payments don't depend on what she spent before
        call("/api/user/top-up", "qr_id=M1001-200-" + System.nanoTime(), BaseActivity.passAccessToken);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Dialog shown = null;
        for (int i = 0; i < 4; i++) {
            // a RM50 payment at a merchant in the spend-and-win period: its spin offer comes to her wallet inbox as a push, listed
            // first (the inbox orders by the phone's real time to the second; the wheel's seconds here pass on Robolectric's clock)
            Thread.sleep(1000);
            JSONObject receipt = data("/api/payment/newl2", "company_reference=M1001&ta=50.00");
            assertEquals("1", receipt.getJSONObject("attributes").getString("spend_win"));
            assertTrue(waitFor(() -> "Your RM50.00 payment earns a spin.".equals(newest(notifications))));
            readyForTap();
            home.findViewById(R.id.txt_inbox).performClick();
            assertTrue(waitFor(() -> findText(home.findViewById(R.id.recycle_inbox), "Spin Now") != null));
            findText(home.findViewById(R.id.recycle_inbox), "Spin Now").performClick();
            assertEquals(receipt.getString("id"), BaseActivity.transactionID);
            Intent wheel = shadowOf(home).getNextStartedActivity();
            assertEquals(AppConstants.Companion.getSPINE_AND_WHEEL_FRAGMENT(), wheel.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));

            double beforeSpin = balance();
            PostMainActivity activity = start(PostMainActivity.class, wheel);
            assertTrue(waitFor(() -> activity.findViewById(R.id.play).getVisibility() == View.VISIBLE));
            activity.findViewById(R.id.play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the wheel turns for about 11 s

            // every draw ends in a new prize message naming what was credited once (asking again gives the same draw, no more money)
            JSONObject again = data("/api/spend-and-win", "transaction_id=" + receipt.getString("id"));
            assertNotSame(shown, ShadowDialog.getLatestDialog());
            shown = ShadowDialog.getLatestDialog();
            assertEquals("Yay, You Won RM" + again.getString("amount"), ((TextView) shown.findViewById(R.id.txt_spin_title)).getText().toString());
            assertEquals(beforeSpin + again.getDouble("amount"), balance(), 0.001);
            // the inbox then tells of the same prize (before the next payment's offer)
            assertTrue(waitFor(() -> ("Alice Tan won RM" + again.optString("amount") + " cashback").equals(newest(notifications))));
            shown.findViewById(R.id.btn_close).performClick();
        }
    }

    /** The newest message the wallet's notification lists (its lines are the unread inbox messages, newest first). */
    private static String newest(NotificationManager notifications) {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        CharSequence[] lines = all.isEmpty() ? null : all.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        return lines == null || lines.length == 0 ? "" : lines[0].toString();
    }

    @Test
    public void ticketReceiptOpensTheWheel() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // the receipt keeps its transaction; its spin button opens the event wheel, whose toolbar icons take taps
        BaseActivity.transactionID = data("/api/payment/newl2", "company_reference=M1001&ta=50.00").getString("id");
        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getEVENT_SPINE_AND_WHEEL_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        assertTrue(waitFor(() -> activity.findViewById(R.id.play).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.img_home1).performClick();
        assertTrue(activity.isFinishing());
    }
}
