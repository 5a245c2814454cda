package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

/** In-chat UPay balance: the legacy UPayBalance screen signs in to the wallet in two steps and shows the balance and history. */
@RunWith(RobolectricTestRunner.class)
public class UPayBalanceTest {

    @Test
    public void twoStepLoginShowsAccountBalanceAndHistory() throws Exception {
        UPayBalance screen = openSignedOut();
        askSecretWord(screen);

        screen.findViewById(R.id.checkSecret).performClick(); // "this is my secure word"
        ((EditText) screen.findViewById(R.id.fieldPassword)).setText("secret123");
        screen.findViewById(R.id.passwordButton).performClick();

        ListView history = balanceShown(screen);
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            String type = ((TextView) row.findViewById(R.id.type)).getText().toString();
            String amount = ((TextView) row.findViewById(R.id.amount)).getText().toString();
            assertTrue(type + " " + amount, (type.equals("Credit") || type.equals("Debit")) && !amount.equals("RM0.00 "));
        }
        assertEquals("alicetan", new DBOthers(RuntimeEnvironment.getApplication()).getRecord("userNameUPay"));
    }

    @Test
    public void changeLoginAfterTickingSecretWordThenLoginAgainShowsBalance() throws Exception {
        UPayBalance screen = openSignedOut();
        askSecretWord(screen);
        CheckBox checkSecret = screen.findViewById(R.id.checkSecret);
        checkSecret.performClick(); // ticked

        screen.findViewById(R.id.changeButton).performClick(); // Change Login? YES
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        askSecretWord(screen);
        if (!checkSecret.isChecked()) {
            checkSecret.performClick(); // the box must read ticked before the password goes
        }
        ((EditText) screen.findViewById(R.id.fieldPassword)).setText("secret123");
        screen.findViewById(R.id.passwordButton).performClick();

        balanceShown(screen);
    }

    // a fresh app with no wallet session; nothing in the app starts this screen, the manifest declares it
    private static UPayBalance openSignedOut() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        BaseActivity.passAccessToken = "";
        return Robolectric.buildActivity(UPayBalance.class).setup().get();
    }

    // alice's user name sent: her secure word is shown
    private static void askSecretWord(UPayBalance screen) throws Exception {
        ((EditText) screen.findViewById(R.id.username)).setText("alicetan");
        screen.findViewById(R.id.loginButton).performClick();
        TextView secretWord = screen.findViewById(R.id.secretWord);
        waitFor(() -> secretWord.getText().length() > 0);
    }

    // the history loaded and the header showing the account number and its balance on the server; the history
    private static ListView balanceShown(UPayBalance screen) throws Exception {
        ListView history = screen.findViewById(R.id.listView);
        waitFor(() -> history.getAdapter().getCount() > 0);
        JSONObject account = serverAccount("alicetan");
        assertEquals(account.getString("account_number") + "\nAvailable Balance : RM" + account.getString("available_balance"),
                ((TextView) screen.findViewById(R.id.headerTitle)).getText().toString());
        return history;
    }

    // what the server holds for the user's account now (other tests move money)
    private static JSONObject serverAccount(String user) throws Exception {
        String token = new JSONObject(WalletScreens.call("/api/uchatpay/login", "uun=" + user + "&up=secret123", null)).getString("access_token");
        return new JSONObject(WalletScreens.call("/api/account/dt", null, token)).getJSONObject("data").getJSONObject("attributes");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

}
