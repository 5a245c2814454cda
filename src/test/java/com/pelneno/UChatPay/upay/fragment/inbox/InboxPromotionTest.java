/*
 * Pushes a promotion to the wallet inbox through the push service, opens the home screen's Inbox
 * tab and taps the single entry's read-more link. It then starts the promotion screen from the
 * intent that tap records. openPromotion does all of this for both tests and stores the
 * application in the app field, which the second test uses to make intents that nothing resolves
 * fail. readyForTap runs before the Inbox tab tap, since a guard time left by an earlier test in
 * the same JVM could swallow it.
 */
package com.pelneno.UChatPay.upay.fragment.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** A promotion pushed to the wallet inbox is listed in the Inbox tab and opens its promotion page. */
@RunWith(RobolectricTestRunner.class)
public class InboxPromotionTest {

    /** Lets the app's one-tap-a-second guard (Utility.doubleClickPrevent) take the next tap: its last tap time outlives a test in this JVM. */
    private static void readyForTap() {
        // Each pass idles one second of looper time, for at most 600 passes, until the guard
        // answers true.
        for (int i = 0; i < 600 && !com.pelneno.UChatPay.upay.utility.Utility.Companion.getInstance().doubleClickPrevent(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // Then 1.1 s more, just past the one-second window, before the tap that counts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /**
     * Set by openPromotion; null until a test has called it.
     */
    private Application app;

    @Test
    public void readsPromotionFromInbox() throws Exception {
        String page = "http://" + System.getProperty("uchatpay.server") + "/static/promo-cny";
        PostMainActivity promotion = openPromotion(page);
        assertEquals("Start Sending e-Angpao", ((Button) promotion.findViewById(R.id.btn_confirm)).getText().toString());
        assertEquals(page, shadowOf((WebView) promotion.findViewById(R.id.webview_promotion)).getLastLoadedUrl());
    }

    /** A mail link tapped on the promotion page of a phone with no mail app: the page stays open instead of the app crashing. */
    @Test
    public void mailLinkWithoutMailAppKeepsPromotionOpen() throws Exception {
        String page = "http://" + System.getProperty("uchatpay.server") + "/static/promo-cny";
        PostMainActivity promotion = openPromotion(page);
        // With this on, starting an intent that nothing resolves throws ActivityNotFoundException,
        // as on a real phone.
        shadowOf(app).checkActivities(true); // nothing on this phone handles mailto:
        WebView web = promotion.findViewById(R.id.webview_promotion);
        // Describes a main-frame GET made by a user's tap, whose address is the mailto link.
        WebResourceRequest tap = new WebResourceRequest() { // what the web view hands its client for the tapped link
            @Override public Uri getUrl() { return Uri.parse("mailto:promo@uchatpay.example"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // True means the client handled the link itself, so the web view does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        assertFalse(promotion.isFinishing());
        // The web view's last load is still the promotion page.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    /** alice gets a promotion pushed to her wallet inbox, finds it in the Inbox tab and opens it. */
    private PostMainActivity openPromotion(String page) throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not start the manifest's content providers by itself, so the Firebase
        // and Facebook init providers are created by hand under the authorities built from the
        // package name.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        signIn(app, "alicetan");
        PrefManager pref = new PrefManager(app);
        pref.setRoleId("2");
        pref.setActiveWallet(true);
        pref.setIsMalaysian(true);
        BaseActivityChat.dBOthers = new DBOthers(app); // the launcher (SplashScreenChat) opens it
        BaseActivityChat.dBOthers.insertRecord("UserID", "alicetan");

        // the promotion arrives as an e-wallet push
        Robolectric.buildService(MessagePushNew.class).create().get().onMessageReceived(new RemoteMessage.Builder("uchatpay@fcm")
                .addData("type", "ewallet").addData("data", "Send an e-Angpao this CNY")
                .addData("title", "CNY e-Angpao").addData("notification", "{\"title\":\"CNY e-Angpao\",\"body\":\"Send an e-Angpao this CNY\"}")
                .addData("datetime", "2026-12-15 10:00:00").addData("inboxType", "promotions").addData("is_rm", "1")
                .addData("wb_lnk", page).addData("btn_typ", "cny_redirect").addData("sub_title", "RM2 back on your first e-Angpao")
                .addData("txn_id", "").build());

        // Started only after the push, so the Inbox tab has the stored entry to list.
        HomeScreenActivityViewNew home = start(HomeScreenActivityViewNew.class, new Intent(app, HomeScreenActivityViewNew.class));
        readyForTap();
        home.findViewById(R.id.txt_inbox).performClick();
        // A count of 1 shows the push gave exactly one entry, and the child count shows the row is
        // laid out, which getChildAt(0) below needs.
        assertTrue(waitFor(() -> home.findViewById(R.id.recycle_inbox) != null && count(home.findViewById(R.id.recycle_inbox)) == 1
                && ((RecyclerView) home.findViewById(R.id.recycle_inbox)).getChildCount() == 1));
        RecyclerView list = home.findViewById(R.id.recycle_inbox);
        assertNotNull(findText(list, "RM2 back on your first e-Angpao"));

        list.getChildAt(0).findViewById(R.id.txt_red_more).performClick();
        // Read from the home activity's shadow: the intent the read-more tap started.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(AppConstants.Companion.getINBOX_PROMOTIONAL_FRAGMENT(), opened.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
        // Launched by hand with that intent, since Robolectric only records it.
        return start(PostMainActivity.class, opened);
    }
}
