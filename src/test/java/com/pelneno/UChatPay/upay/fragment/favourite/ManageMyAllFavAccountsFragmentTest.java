package com.pelneno.UChatPay.upay.fragment.favourite;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** A paid bill account kept as a favourite is listed under "manage favourites" and removed from there. */
@RunWith(RobolectricTestRunner.class)
public class ManageMyAllFavAccountsFragmentTest {

    /** The tag of the dialog that asks to confirm a removal. */
    private static final String REMOVE_DIALOG = com.pelneno.UChatPay.upay.fragment.services.billpayment.customdialogs.CustomBottomDialogFragment.Companion.getTAG();

    @Test
    public void listsAndRemovesFavouriteBillAccount() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob paid his water bill earlier and kept the account as a favourite
        BillPaymentBaseActivity activity = manageFavouritesOf(app, "merchant=AIRSEL&account_number=3300112233");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ManageMyAllFavAccountsFragment);
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(waitFor(() -> findText(list, "3300112233") != null));
        assertNotNull(findText(list, "Water"));

        RecyclerView categories = list.findViewById(R.id.rv_fav_account);
        categories.findContainingItemView(findText(list, "Water")).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRemove(activity);
        assertTrue(waitFor(() -> findText(list, "Water") == null && findText(list, "3300112233") == null));
        assertFalse(call("/api/favorite/bill_payment/all", null, BaseActivity.passAccessToken).contains("3300112233")); // gone on the server too
    }

    @Test
    public void removesAccountOfFirstOfTwoGroups() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob keeps two electricity accounts, in this order, and a water account as favourites
        call("/api/favorite/delete/bill_payment", "id=1", BaseActivity.passAccessToken);
        BillPaymentBaseActivity activity = manageFavouritesOf(app, "merchant=TNB&account_number=220011223344", "merchant=TNB&account_number=220044556677", "merchant=AIRSEL&account_number=3300778899");
        ManageMyAllFavAccountsFragment manage = (ManageMyAllFavAccountsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View list = manage.getView();
        assertTrue(waitFor(() -> findText(list, "220044556677") != null && findText(list, "3300778899") != null));

        manage.onSwipedAccounts(0, 0); // what a left swipe on the first electricity account reports
        shadowOf(Looper.getMainLooper()).idle();
        tapRemove(activity);
        assertTrue(waitFor(() -> findText(list, "220011223344") == null));
        assertNotNull(findText(list, "220044556677"));
        assertNotNull(findText(list, "3300778899"));
    }

    @Test
    public void swipedAccountsAreTheOnesRemoved() throws Exception {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "boblim");
        // bob keeps two electricity and two water accounts as favourites
        call("/api/favorite/delete/bill_payment", "id=", BaseActivity.passAccessToken);
        BillPaymentBaseActivity activity = manageFavouritesOf(app, "merchant=TNB&account_number=220011223344", "merchant=TNB&account_number=220044556677", "merchant=AIRSEL&account_number=3300778899", "merchant=AIRSEL&account_number=3300445566");
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(waitFor(() -> findText(list, "220044556677") != null && findText(list, "3300445566") != null));

        // bob swipes away one water account, then both electricity accounts, confirming each
        for (String account : new String[] {"3300778899", "220011223344", "220044556677"}) {
            swipeLeftAndRemove(activity, list, account);
            assertTrue(account, waitFor(() -> findText(list, account) == null));
        }
        assertNotNull(findText(list, "3300445566"));
        assertTrue(call("/api/favorite/bill_payment/all", null, BaseActivity.passAccessToken).contains("3300445566"));
    }

    /** The user pays these bills in this order and keeps each account as a favourite, then opens manage-favourites from the bill payment header. */
    private static BillPaymentBaseActivity manageFavouritesOf(Application app, String... bills) throws Exception {
        for (String bill : bills) {
            JSONObject paid = new JSONObject(call("/api/partner/billing/pay", bill + "&amount=5", BaseActivity.passAccessToken));
            call("/api/favorite/create", "id=" + paid.getJSONObject("data").getJSONObject("transaction").getString("id"), BaseActivity.passAccessToken);
        }
        BillPaymentBaseActivity activity = start(BillPaymentBaseActivity.class, new Intent(app, BillPaymentBaseActivity.class));
        activity.findViewById(R.id.img_home).performClick(); // the header's manage-favourites icon
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The user drags the account's row leftwards across the screen and taps "Remove" in the dialog that follows. */
    private static void swipeLeftAndRemove(BillPaymentBaseActivity activity, View list, String account) {
        RecyclerView categories = list.findViewById(R.id.rv_fav_account);
        waitFor(() -> !categories.isAnimating());
        View row = findText(list, account);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        int[] at = new int[2], top = new int[2];
        row.getLocationInWindow(at);
        categories.getLocationInWindow(top);
        categories.scrollBy(0, at[1] - top[1]); // the user scrolls the row up to the top of the list
        shadowOf(Looper.getMainLooper()).idle();
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 10; x >= 0; x -= 20) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        assertTrue(account, waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(REMOVE_DIALOG) != null));
        tapRemove(activity);
    }

    /** The user taps "Remove" in the confirm dialog that a delete or a swipe opened. */
    private static void tapRemove(BillPaymentBaseActivity activity) {
        ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(REMOVE_DIALOG)).getDialog().findViewById(R.id.btn_confirm).performClick();
    }
}
