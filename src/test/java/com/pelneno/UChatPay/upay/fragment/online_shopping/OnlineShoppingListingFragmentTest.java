/*
 * Drives the online-shopping screen. openShopList signs in and waits for the web shops, and
 * openGadgetHub clicks a shop and returns the WebView of the fragment it opens. Robolectric runs
 * no web engine, so the tests act as the page would: they call the "Android" JavaScript bridge or
 * the WebViewClient callbacks by hand. They then check the payment sheet, the PIN dialog, the
 * success fragment, the loader and the balance.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity;
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.DynamicPaymentSuccessFragmentView;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;


/** Online shopping - the web shops from the server; a shop opens in the in-app web view and its order is paid with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class OnlineShoppingListingFragmentTest {

    @Test
    public void listsWebShopsAndPaysAnOrder() throws Exception {
        MainOnlineShoppingActivity activity = openShopList();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.rv_online_shopping);
        // Exactly two shops are expected from the server.
        assertEquals(2, count(list));
        // findContainingItemView maps the shop's TextView to its row, which is then clicked.
        list.findContainingItemView(findText(root, "Gadget Hub")).performClick();
        // Idling runs the pending main-thread work, so the shop fragment is added before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        OnlineShoppingWebViewFragment shop = (OnlineShoppingWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.Companion.getONLINE_SHOPPING_INDIVIDUAL());

        // the shop's page hands its order to the app's "Android" bridge; the payment is confirmed, then the PIN asked
        double before = balance();
        ((WebAppBridge) shadowOf(shop.getWv_online_shopping()).getJavascriptInterface("Android")).showToast(
                "{\"amount\":\"49.90\",\"remark\":\"USB-C cable x2\",\"order_id\":\"ORD-1001\",\"sub_merchant_name\":\"Gadget Hub\",\"app_id\":\"M1003\"}");
        // Pending main-thread work runs before the confirmation sheet is fetched by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG")).getView().findViewById(R.id.btn_confirm).performClick();
        // The PIN dialog is recognised by its submit_pin view, since other dialogs may be the
        // latest one first.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_pin) != null));
        enterPin(ShadowDialog.getLatestDialog());

        // The success screen is the fragment tagged "UPayTransfer", and it shows the paid amount.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UPayTransfer") instanceof DynamicPaymentSuccessFragmentView));
        assertEquals("49.90", ((TextView) activity.getSupportFragmentManager().findFragmentByTag("UPayTransfer").getView().findViewById(R.id.rdcTvAmount)).getText().toString());
        // The balance drops by the order's 49.90, and 0.001 absorbs floating-point error. For
        // example, 100.00 before must give 50.10 after.
        assertEquals(before - 49.90, balance(), 0.001);
    }

    @Test
    public void aShopPageNamingThePaymentHostOpensInTheShop() throws Exception {
        MainOnlineShoppingActivity activity = openShopList();
        WebView web = openGadgetHub(activity);

        // the shop's own payment page, which mentions the payment-link host, opens as a page
        String page = "https://shop.example/gadgethub/payment?via=pay-links.example";
        // The intent URI carries the encoded page in S.browser_fallback_url. The page must be
        // loaded in the web view with no payment sheet, even though its query names the payment
        // host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://shop.example/gadgethub#Intent;scheme=https;S.browser_fallback_url=" + Uri.encode(page) + ";end");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG"));

        // a payment link to an order asks to confirm the payment
        String order = "https://pay-links.example/?link=" + Uri.encode("https://pay-links.example/payment?orderid=" + AppConstants.Companion.getPaymentAccessCodeLive() + "ORD-1002");
        // This fallback is a payment link whose own encoded link names an order id prefixed by the
        // live payment access code, and that should raise the confirmation sheet.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay-links.example/#Intent;scheme=https;S.browser_fallback_url=" + Uri.encode(order) + ";end");
        // The sheet is added through main-thread work, so the looper is idled before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialogFragment.TAG"));
    }

    /** The shop's address redirects to another page: once that page has loaded, the wait indicator is gone. */
    @Test
    public void loaderGoesWhenARedirectedShopPageHasLoaded() throws Exception {
        MainOnlineShoppingActivity activity = openShopList();
        WebView web = openGadgetHub(activity);
        // Right after the shop opens, the latest dialog is the loader shown while the page loads.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // The finished URL differs from the shop's own address, as after a redirect, and the
        // loader must close anyway.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shop.example/gadgethub/home");
        assertFalse(loader.isShowing());
    }

    // the Gadget Hub shop opened from the list: its web view
    private static WebView openGadgetHub(MainOnlineShoppingActivity activity) {
        View root = activity.getWindow().getDecorView();
        ((RecyclerView) activity.findViewById(R.id.rv_online_shopping)).findContainingItemView(findText(root, "Gadget Hub")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((OnlineShoppingWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.Companion.getONLINE_SHOPPING_INDIVIDUAL())).getWv_online_shopping();
    }

    // alice signed in, the web shops listed
    private static MainOnlineShoppingActivity openShopList() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        Intent intent = new Intent(app, MainOnlineShoppingActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getONLINE_SHOPPING_LISTING());
        // The extra picks the listing fragment inside MainOnlineShoppingActivity.
        MainOnlineShoppingActivity activity = start(MainOnlineShoppingActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Gadget Hub") != null);
        return activity;
    }
}
