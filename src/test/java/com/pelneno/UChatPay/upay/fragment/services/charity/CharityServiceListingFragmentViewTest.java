/*
 * Tests the charity listing screen against the live server, signed in as alicetan. The first test
 * checks that the listing shows two charities and that tapping Mosque Building Fund opens
 * SelectCharityPackageFragmentView with two packages. The second test donates RM 10.00 to Food
 * Bank Malaysia through the confirm dialog and the PIN, and checks the balance drop. The third
 * test checks that typing in the search box narrows the list and clearing it brings both charities
 * back. Each test sets Build.TAGS to "release-keys", signs in and launches
 * CharityServiceBaseActivity with the listing fragment key, either through charities() or with the
 * same steps written inline.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** The charity listing from the server; a multiple-choice charity opens its package choice; a donation confirmed with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class CharityServiceListingFragmentViewTest {

    @Test
    public void listsCharitiesAndOpensPackages() throws Exception {
        // The listing is filled from a server reply, so nothing can be counted until that reply is
        // drawn.
        CharityServiceBaseActivity activity = charities();
        View root = activity.getWindow().getDecorView();
        // The boolean from waitFor is ignored here; if it times out, the assertions below fail
        // instead.
        waitFor(() -> findText(root, "Mosque Building Fund") != null);
        RecyclerView list = activity.findViewById(R.id.rv_charity_service);
        // This expects exactly the two charities the server returns; a third server entry would
        // break it.
        assertEquals(2, count(list));
        assertNotNull(findText(root, "Food Bank Malaysia"));
        View mosque = findText(root, "Mosque Building Fund");
        assertNotNull(mosque);

        // findContainingItemView climbs from the title TextView to the RecyclerView row that holds
        // it, and that row is the view carrying the click.
        list.findContainingItemView(mosque).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectCharityPackageFragmentView);
        // The package list loads on its own request after the swap, so the test waits for rows
        // before asserting that there are two.
        waitFor(() -> count(activity.findViewById(R.id.recycle_package_data)) > 0);
        assertEquals(2, count(activity.findViewById(R.id.recycle_package_data)));
    }

    @Test
    public void donatesWithPin() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // The balance is read up front, so the last assert checks the difference and not an
        // absolute figure that earlier payments would shift.
        double before = account().getDouble("available_balance");

        // The KEY_FRAGMENT extra picks which fragment the base activity shows first; here it is
        // the listing, as in charities().
        Intent intent = new Intent(app, CharityServiceBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getCHARITY_SERVICE_LISTING());
        CharityServiceBaseActivity activity = start(CharityServiceBaseActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Food Bank Malaysia") != null);
        RecyclerView list = activity.findViewById(R.id.rv_charity_service);
        list.findContainingItemView(findText(root, "Food Bank Malaysia")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CharityPayMerchantFragmentView);

        ((TextView) activity.findViewById(R.id.edtAmount)).setText("10.00");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2)); // the user pauses (the screen drops taps within a second of the last one)
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm step is a framework AlertDialog, so ShadowAlertDialog returns the last one
        // shown.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Make your payment", shadowOf(confirm).getTitle().toString());
        // The positive button is what moves the flow on to the PIN dialog.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterPin(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        waitFor(() -> findText(root, "Donation Successful") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CharityServicePayDoneFragmentView);
        assertNotNull(findText(root, "Donation Successful"));
        assertNotNull(findText(root, "RM 10.00"));
        // The delta is 0.001 because balances are doubles, e.g. 250.0 - 10.0 compared with the
        // server's 240.0.
        assertEquals(before - 10.0, account().getDouble("available_balance"), 0.001);
    }

    @Test
    public void clearedSearchListsEveryCharityAgain() throws Exception {
        CharityServiceBaseActivity activity = charities();
        RecyclerView list = activity.findViewById(R.id.rv_charity_service);
        // Here the waitFor result is asserted, so a timeout fails at once and does not surface as
        // a wrong count later.
        assertTrue(waitFor(() -> count(list) == 2));
        TextView search = activity.findViewById(R.id.rdfragReferenceEdtText);
        search.setText("Food");
        // "Food" matches only Food Bank Malaysia, so one row is left.
        assertTrue(waitFor(() -> count(list) == 1));
        search.setText("");
        // An empty query must list both charities again, which is the case this test is named for.
        assertTrue(waitFor(() -> count(list) == 2));
    }

    /** Alice signed in, on the charity listing. */
    private static CharityServiceBaseActivity charities() throws Exception {
        // This sets Build.TAGS to "release-keys", as on a release build, before the app starts.
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");

        Intent intent = new Intent(app, CharityServiceBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getCHARITY_SERVICE_LISTING());
        return start(CharityServiceBaseActivity.class, intent);
    }
}
