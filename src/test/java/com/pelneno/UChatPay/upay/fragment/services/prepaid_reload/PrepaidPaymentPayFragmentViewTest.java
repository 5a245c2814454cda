/*
 * Tests the prepaid reload screen, signed in as alicetan before each test. The operator menu lists
 * local operators such as Hotlink and international ones such as Telkomsel (Indonesia). A local
 * reload needs a phone number, which is checked with the operator before the RM10 amount is
 * confirmed with the PIN. An IDD reload skips the number and shows a how-to-redeem step before the
 * PIN. The other two tests pass a hand-built operator reply straight to
 * SelectOperatorFragmentView, and check that a number edited while its check is pending is not
 * marked as checked.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The reload screen lists local and international (IDD) operators; a prepaid line is reloaded with the PIN, an IDD reload PIN is bought. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidPaymentPayFragmentViewTest {

    /**
     * Walks up from a text view to the nearest ancestor with a click listener; reaching the window
     * root without one throws on the cast.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private Application app;

    @Before
    public void aliceSignedIn() throws Exception {
        ShadowBuild.setTags("release-keys");
        // AppProcess.fresh() runs before signing in, so each test starts from the state it leaves.
        AppProcess.fresh();
        app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
    }

    @Test
    public void reloadsPrepaidLineWithPin() throws Exception {
        double before = balance();
        PrepaidReloadBaseActivity activity = start(PrepaidReloadBaseActivity.class, new Intent(app, PrepaidReloadBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        // Both kinds of operator must be listed before any tap, so the menu has received its data.
        assertTrue(waitFor(() -> findText(root, "Hotlink") != null && findText(root, "Telkomsel (Indonesia)") != null));

        clickable(findText(root, "Hotlink")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PrepaidPaymentPayFragmentView);
        TextView phone = activity.findViewById(R.id.rdfragAccountText);
        phone.setText("123456789"); // the number is checked with the operator once the user stops typing
        // Index 2 of getCompoundDrawables is the right-hand drawable; it only appears once the
        // operator has accepted the number.
        assertTrue(waitFor(() -> phone.getCompoundDrawables()[2] != null));
        // The search is limited to the amount list, so a "10" elsewhere on screen cannot match.
        View amount = findText(activity.findViewById(R.id.list_amount_reload), "10");
        assertNotNull(amount);
        clickable(amount).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PrepaidPaymentSuccessFragmentView));
        // The chosen amount of 10 is the exact debit, e.g. 80.0 before and 70.0 after.
        assertEquals(before - 10.0, balance(), 0.001);
    }

    @Test
    public void buysIddReloadPin() throws Exception {
        double before = balance();
        PrepaidReloadBaseActivity activity = start(PrepaidReloadBaseActivity.class, new Intent(app, PrepaidReloadBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Telkomsel (Indonesia)") != null));
        clickable(findText(root, "Telkomsel (Indonesia)")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An international operator opens its own pay fragment, which has no phone field to fill
        // in.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IDDPaymentPayFragmentView);
        clickable(findText(activity.findViewById(R.id.list_amount_reload), "10")).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // how to redeem the PIN, then confirm with the transaction PIN: no phone number is asked
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IDDPaymentHowToRedeemFragmentView);
        // This btn_confirm belongs to the how-to-redeem fragment, which now fills the container.
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PrepaidPaymentSuccessFragmentView));
        assertEquals(before - 10.0, balance(), 0.001);
    }

    @Test
    public void listsTheInternationalOperatorsOfEveryCategory() throws Exception {
        PrepaidReloadBaseActivity activity = start(PrepaidReloadBaseActivity.class, new Intent(app, PrepaidReloadBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Hotlink") != null));
        // The first template takes an operator code and a name, and the second a category name and
        // its extra_service_data array. For example, Asia gets one operator with code IDD-PH named
        // Smart (Philippines), and services_data is left empty.
        String idd = "{\"code\":\"%s\",\"image\":\"\",\"is_active\":\"1\",\"is_check_account\":\"0\",\"services_name\":\"%s\",\"allow_amount\":[\"10\"]}";
        String category = "{\"category_name\":\"%s\",\"services_data\":[],\"extra_service_data\":[%s]}";
        String reply = "{\"data\":[" + String.format(category, "Asia", String.format(idd, "IDD-PH", "Smart (Philippines)"))
                + "," + String.format(category, "Europe", String.format(idd, "IDD-GB", "Vodafone (UK)")) + "]}";
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The menu's child fragments are looped, and each operator page gets the reply as if the
        // operator-list API had answered it.
        for (Fragment page : menu.getChildFragmentManager().getFragments())
            if (page instanceof SelectOperatorFragmentView) ((SelectOperatorFragmentView) page).onRequestComplete(reply, ServiceCallBack.Companion.getAPI_LIST_OPERATOR_RELOAD());

        // Operators from two different categories must both show, so every category's extra
        // services are read and not just the first.
        assertTrue(waitFor(() -> findText(root, "Vodafone (UK)") != null));
        assertNotNull(findText(root, "Smart (Philippines)"));
    }

    @Test
    public void numberChangedWhileItsCheckIsOnTheWayIsNotMarkedChecked() throws Exception {
        PrepaidReloadBaseActivity activity = start(PrepaidReloadBaseActivity.class, new Intent(app, PrepaidReloadBaseActivity.class));
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "Hotlink") != null));
        clickable(findText(root, "Hotlink")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView phone = activity.findViewById(R.id.rdfragAccountText);
        phone.setText("123456789");
        // she types on, past the operator's length, just as this number goes to the operator
        new Handler(Looper.getMainLooper()).postDelayed(() -> phone.setText("1234567890123"), 1500);
        // Advancing the clock by 1500 ms runs the delayed edit along with anything the first edit
        // scheduled in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Sixty rounds of idling with a real 50 ms sleep give about three seconds for the first
        // number's reply to come back from another thread and post to the main looper.
        for (int i = 0; i < 60; i++) { // the answer for the first number arrives
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The reply was for the old number, so the right-hand drawable must still be absent.
        assertNull(phone.getCompoundDrawables()[2]);
    }
}
