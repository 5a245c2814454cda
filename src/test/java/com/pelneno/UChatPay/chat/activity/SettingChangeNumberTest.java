/*
 * Walks the change-number flow screen by screen with no server involved. Robolectric records each
 * startActivity instead of opening it, so next reads the recorded intent, checks its target class,
 * and the test builds the following activity from that intent. On the TAC screen a three-digit
 * code is refused by a toast. A six-digit code fills the per-digit boxes and ends in a success
 * dialog, which its confirm button closes.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Change phone number (UI only): Settings > Account > Change number > confirm > the TAC screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingChangeNumberTest {

    @Test
    public void settingsAccountLeadsToTacCheckAndSuccessMessage() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        others.insertRecord("UserID", "alicetan");
        BaseActivityChat.userID = "alicetan";

        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        settings.findViewById(R.id.lin_account).performClick();
        // Each screen is built from the intent the previous one recorded, so any extras it put
        // there reach the next screen.
        SettingAccountNew account = Robolectric.buildActivity(SettingAccountNew.class, next(settings, SettingAccountNew.class)).setup().get();
        account.findViewById(R.id.lin_change_number).performClick();
        SettingChangeNumber number = Robolectric.buildActivity(SettingChangeNumber.class, next(account, SettingChangeNumber.class)).setup().get();
        number.findViewById(R.id.btn_confirm).performClick();
        SettingChangeNumberVerifyTacActivity tac = Robolectric.buildActivity(SettingChangeNumberVerifyTacActivity.class,
                next(number, SettingChangeNumberVerifyTacActivity.class)).setup().get();

        ((EditText) tac.findViewById(R.id.fullTacNumber)).setText("123");
        tac.findViewById(R.id.btn_confrim).performClick();
        // Three digits fall short of the six boxes the code needs, so the screen answers with a
        // toast and goes no further.
        assertEquals("TAC is too short.", ShadowToast.getTextOfLatestToast());

        ((EditText) tac.findViewById(R.id.fullTacNumber)).setText("123456");
        // Text in the full TAC field is spread over the digit boxes, so "123456" puts "6" in the
        // sixth box.
        assertEquals("6", ((EditText) tac.findViewById(R.id.etTac6)).getText().toString());
        tac.findViewById(R.id.btn_confrim).performClick();
        // The success dialog is shown through posted work, so the looper is idled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) done.findViewById(R.id.tvMessage)).getText().toString().contains("succussfully changed"));
        done.findViewById(R.id.btnConfirm).performClick();
        assertFalse(done.isShowing());
    }

    private static Intent next(android.app.Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the newest
        // screen start; if nothing was started it returns null and getComponent fails the test.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }
}
