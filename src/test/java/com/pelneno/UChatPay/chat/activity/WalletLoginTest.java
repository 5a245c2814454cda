package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** J2: logging in to the wallet with a Zapp ID and password on the chat login screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletLoginTest {

    private LoginActivityChatNew typeAndLogin(String user, String pass) {
        ShadowBuild.setTags("release-keys");
        LoginActivityChatNew login = Robolectric.buildActivity(LoginActivityChatNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) login.findViewById(R.id.rdfragZapID)).setChecked(true);
        ((EditText) login.findViewById(R.id.txt_zapp_id)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void loginStoresSessionAndWalletState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        typeAndLogin("alice", "secret123");
        PrefManager pref = new PrefManager(app);
        assertTrue(waitFor(() -> pref.getRoleId1().equals("2") && new PrefManager(app).getActiveWallet()));
        assertFalse(PrefManager.getPassaccessToken().isEmpty());
        assertTrue(pref.getIsMalaysian());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        typeAndLogin("alice", "wrong-pass");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(PrefManager.getPassaccessToken().isEmpty());
    }
}
