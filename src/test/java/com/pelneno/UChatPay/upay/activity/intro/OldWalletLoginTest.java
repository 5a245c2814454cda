package com.pelneno.UChatPay.upay.activity.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.login.MainActivity;
import com.pelneno.UChatPay.upay.activity.login.QRRegister;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityView;
import com.pelneno.UChatPay.upay.old.payment.billpayment.activity.BilAgency;
import com.pelneno.UChatPay.upay.old.payment.billpayment.activity.BilDetails;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The old wallet's start: maintenance and version checks, then its login; an account signed up there logs in once activated. */
@RunWith(RobolectricTestRunner.class)
public class OldWalletLoginTest {

    @Test
    public void startReachesLoginAndAnAccountLogsInOnceActivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso"); // the manifest's, at start
        String id = String.format("ow%06d", System.nanoTime() % 1000000), email = id + "@mail.example";
        // what the old register screen (RegisterNewActivity) sends
        WalletScreens.call("/api/auth/signup", "uchat_id=" + id + "&up=secret123&ue=" + email + "&utp=123456&usi=1&umn=6017" + String.format("%07d", System.nanoTime() % 10000000), null);

        // the start the manifest declares (action MAIN): its maintenance and version checks pass and it opens the login
        MainLogin login = WalletScreens.oldWalletLogin(app);
        long checked = System.currentTimeMillis() + 1500; // the login's own maintenance and version checks
        WalletScreens.waitFor(() -> System.currentTimeMillis() > checked);

        // not activated yet: the server denies access and the app offers to resend the activation e-mail
        ((EditText) login.findViewById(R.id.username)).setText(id);
        login.findViewById(R.id.loginButton).performClick();
        WalletScreens.waitFor(() -> answer() != null);
        assertTrue(shadowOf(answer()).getMessage().toString().startsWith("Access denied"));
        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // RESEND
        ResendEmail resend = WalletScreens.start(ResendEmail.class, WalletScreens.next(app, ResendEmail.class));
        ((EditText) resend.findViewById(R.id.email)).setText(email);
        resend.findViewById(R.id.nextButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WalletScreens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sure && answer() != null);
        assertEquals("The activation e-mail has been sent.", shadowOf(answer()).getMessage().toString());

        // the user opens the link of the e-mail, goes back to the login and logs in with the password
        JSONArray mails = new JSONObject(WalletScreens.call("/mail/inbox/" + email, null, null)).getJSONArray("data");
        String text = mails.getJSONObject(mails.length() - 1).getString("text");
        WalletScreens.call(text.substring(text.indexOf("/activate/")), null, null);
        login.findViewById(R.id.loginButton).performClick();
        PasswordLogin password = WalletScreens.start(PasswordLogin.class, WalletScreens.next(app, PasswordLogin.class));
        password.findViewById(R.id.checkSecret).performClick(); // the user knows the secure image
        ((EditText) password.findViewById(R.id.editTextPassword)).setText("secret123");
        password.findViewById(R.id.proceedButton).performClick();
        WalletScreens.next(app, HomeScreenActivityView.class);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                assertTrue(!shadowOf((AlertDialog) d).getMessage().toString().contains("newer version"));
            }
        }
    }

    /** The old wallet's home (a finished application opens it), Others, bill payment: an amount typed with a decimal comma is refused, not a crash. */
    @Test
    public void billAmountWithADecimalCommaIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        WalletScreens.signIn(app, "alicetan");
        MainActivity home = WalletScreens.start(MainActivity.class, null);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select(); // Others
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.mybilButton).performClick();
        BilAgency agencies = WalletScreens.start(BilAgency.class, WalletScreens.next(app, BilAgency.class));
        GridView grid = agencies.findViewById(R.id.gridView);
        assertTrue(WalletScreens.waitFor(() -> grid.getAdapter().getCount() > 0));
        grid.performItemClick(null, 0, 0);
        BilDetails details = WalletScreens.start(BilDetails.class, WalletScreens.next(app, BilDetails.class));
        ((EditText) details.findViewById(R.id.accountNo)).setText("1234567890");
        ((EditText) details.findViewById(R.id.phoneNumber)).setText("0123456789");
        ((EditText) details.findViewById(R.id.bilNumber)).setText("1234567890"); // the fields the agency shows are filled
        ((EditText) details.findViewById(R.id.amount)).setText("12,50");
        details.findViewById(R.id.nextButton).performClick();
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
    }

    /** The old wallet's QR device registration: with the terms ticked, Next registers this phone by its device id. */
    @Test
    public void qrRegisterSendsTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has an id
        WalletScreens.signIn(app, "alicetan");
        QRRegister register = WalletScreens.start(QRRegister.class, null);
        register.findViewById(R.id.checkTerm).performClick();
        register.findViewById(R.id.nextButton).performClick();
        assertTrue(WalletScreens.waitFor(() -> answer() != null));
        assertEquals("Success", shadowOf(answer()).getMessage().toString());
    }

    /** The latest dialog that is not a progress dialog. */
    private static AlertDialog answer() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog ? null : d;
    }
}
