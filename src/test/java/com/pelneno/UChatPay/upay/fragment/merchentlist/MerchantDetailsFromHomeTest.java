/*
 * Drives the wallet home screen from a category tile to a merchant's details page and checks that
 * page against the server. Each test resets the process, initialises Firebase and builds the home
 * activity with aliceHome. It then clicks rows found by their text and builds a PostMainActivity
 * from the intent the click started. The first test first posts a 5-star review as boblim, so the
 * page's rating and review count can be compared with what merchantDetails returns for company 3.
 * Both tests end in showsPageAndOutlet, which expects the details page to be showing already.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatScreens;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The home category grid -> "Shopping" -> its merchant list -> a merchant's details page (name, rating, reviews). */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailsFromHomeTest {

    @Test
    public void homeCategoryToMerchantDetails() throws Exception {
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app); // FirebaseInitProvider does this on a device
        // bob has reviewed Gadget Hub: 5 stars
        signIn(app, "boblim");
        // The bearer token is read from BaseActivity.passAccessToken at this point, right after
        // signing in as boblim. company_id 3 is the same company that merchantDetails reads later.
        Request review = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/review/create")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken)
                .post(new FormBody.Builder().add("company_id", "3").add("rating", "5").add("message", "Good cables").build()).build();
        // try-with-resources closes the response, and only the status is checked.
        try (Response response = new OkHttpClient().newCall(review).execute()) {
            assertEquals(200, response.code());
        }

        HomeScreenActivityViewNew home = aliceHome(app);
        RecyclerView categories = home.findViewById(R.id.list_merchant_category);
        // waitFor's result is asserted, so a grid that never fills fails here. Otherwise row would
        // get a null view and throw.
        assertTrue(waitFor(() -> count(categories) == 3 && findText(categories, "Shopping") != null));

        // tap "Shopping": it skips sub-categories, so the merchant list opens
        // (a second after the screen came up: the app takes one tap a second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // row climbs from the matching TextView to the list's direct child, so the click goes to
        // the item view rather than the inner text.
        row(categories, "Shopping").performClick();
        // peekNextStartedActivity leaves the intent in place while polling. getNextStartedActivity
        // then removes it, so a later check sees only newer starts.
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the started intent and launches nothing, so the list screen is
        // built from that intent here.
        PostMainActivity list = start(PostMainActivity.class, next);
        RecyclerView merchants = list.findViewById(R.id.list_merchant_list);
        assertTrue(waitFor(() -> count(merchants) == 2 && findText(merchants, "Gadget Hub") != null));

        // tap Gadget Hub: its details page
        row(merchants, "Gadget Hub").performClick();
        // A one-element array lets the lambda keep the view it found, because lambdas capture only
        // effectively final locals. The lookup runs inside the wait because the details fragment
        // appears in the same activity only after the click.
        TextView[] title = {null};
        assertTrue(waitFor(() -> (title[0] = list.findViewById(R.id.txt_merchant_title)) != null
                && "Gadget Hub".contentEquals(title[0].getText())));
        // the rating and review count the server has now (bob's review included)
        JSONObject details = merchantDetails();
        // The expected count comes from the server's reply, not a constant. The check requires
        // only that the review posted above is counted, so one or more.
        int reviews = details.getJSONArray("reviews").length();
        assertTrue(reviews >= 1);
        RatingBar stars = list.findViewById(R.id.ratingBar);
        // The server gives the rating as a string, and the tolerance is one step of the bar. For
        // example, 4.5 with a step of 0.5 passes for any bar value from 4.0 to 5.0.
        assertEquals(Float.parseFloat(details.getJSONObject("company").getString("rating")), stars.getRating(), stars.getStepSize());
        // The label is the count plus " reviews": three entries must read "3 reviews".
        assertEquals(reviews + " reviews", ((TextView) list.findViewById(R.id.merchant_review_count)).getText().toString());
        assertEquals("Shopping", ((TextView) list.findViewById(R.id.tag_category)).getText().toString());
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("MerchantDetailsFragment"));
        showsPageAndOutlet(list, "Phones and accessories.", "Shah Alam, Selangor", "10:00 AM - 9:00 PM");
    }

    /** The home grid -> "Food & Beverage" -> its sub-category "Cafe" (at the phone's position) -> Kopi Corner's page. */
    @Test
    public void cafeMerchantShowsItsOutlet() throws Exception {
        // This test follows the same setup as the first but posts no review, so it needs no second
        // sign-in.
        AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        HomeScreenActivityViewNew home = aliceHome(app);
        RecyclerView categories = home.findViewById(R.id.list_merchant_category);
        assertTrue(waitFor(() -> findText(categories, "Food & Beverage") != null));
        readyForTap();
        row(categories, "Food & Beverage").performClick();
        // The sub-category list opens in its own PostMainActivity, built from the intent the
        // category tap started.
        PostMainActivity screen = start(PostMainActivity.class, next(app, PostMainActivity.class));
        tapRow(screen.findViewById(R.id.recycle_list), "Cafe");
        // The location is reported only after tapping Cafe, while that screen waits for one. The
        // merchant list is then awaited.
        ChatScreens.fix(app, 3.1390, 101.6869); // the phone's GPS reports where alice is
        assertTrue(waitFor(() -> screen.findViewById(R.id.list_merchant_list) != null && findText(screen.findViewById(R.id.list_merchant_list), "Kopi Corner") != null));
        tapRow(screen.findViewById(R.id.list_merchant_list), "Kopi Corner");
        // The title view is looked up again on every poll, because it exists only once the details
        // fragment is shown.
        assertTrue(waitFor(() -> screen.findViewById(R.id.txt_merchant_title) != null && "Kopi Corner".contentEquals(((TextView) screen.findViewById(R.id.txt_merchant_title)).getText())));
        showsPageAndOutlet(screen, "Local coffee and toast.", "Jalan Sultan, Kuala Lumpur", "7:00 AM - 6:00 PM");
    }

    /** alice's wallet home, as the chat login leaves it. */
    private static HomeScreenActivityViewNew aliceHome(Application app) throws Exception {
        // Permissions are granted before the activity is built, including fine location, which the
        // sub-category flow needs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(app, "alicetan");
        PrefManager pref = new PrefManager(app);
        // The account flags are stored before setup(), so the home screen has them when it is
        // created.
        pref.setRoleId("2");
        pref.setActiveWallet(true);
        pref.setIsMalaysian(true);
        // dBOthers is a static field. A fresh database gets the UserID record that a chat login
        // would leave.
        BaseActivityChat.dBOthers = new DBOthers(app);
        BaseActivityChat.dBOthers.insertRecord("UserID", "alicetan");
        // setup() takes the activity through create, start, resume and visible, so the category
        // list can lay out.
        return Robolectric.buildActivity(HomeScreenActivityViewNew.class).setup().get();
    }

    /** The page shows the merchant's name and description, and the Outlets row opens the outlet's address and hours. */
    private static void showsPageAndOutlet(PostMainActivity screen, String description, String address, String hours) {
        // A height above zero means the title was laid out and shown, not merely inflated.
        assertTrue(screen.findViewById(R.id.txt_merchant_title).getHeight() > 0);
        TextView text = screen.findViewById(R.id.txt_description);
        assertTrue(waitFor(() -> description.contentEquals(text.getText()) && text.getHeight() > 0));
        // The arrow layout stands for the Outlets row. Clicking it shows the outlet list in
        // map_list, which is then searched for the address and hours.
        screen.findViewById(R.id.merchant_hide_arrow_layout).performClick();
        RecyclerView outlets = screen.findViewById(R.id.map_list);
        assertTrue(waitFor(() -> findText(outlets, address) != null && findText(outlets, hours) != null && findText(outlets, hours).getHeight() > 0));
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // If findText finds nothing, row is null and the loop's getParent call throws.
        View row = findText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    private static JSONObject merchantDetails() throws Exception {
        // The query is sent form-encoded with the same token. The "data" object it returns holds
        // "company" with its "rating" and the "reviews" array that the first test reads.
        return new JSONObject(call("/api/merchant-deals", "company_id=3", BaseActivity.passAccessToken)).getJSONObject("data");
    }
}
