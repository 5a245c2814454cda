/*
 * Opens the home screen on its rewards page as a signed-in user, finds a known gift row by its
 * text, taps it and follows the intent that tap starts. Robolectric only records a started
 * activity, so the test takes the intent off the application's queue and checks its target and
 * fragment key. It then starts PostMainActivity with that intent itself and reads the gift title,
 * the deal text and the voucher code shown there.
 */
package com.pelneno.UChatPay.upay.fragment.gift;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** The home screen's Gifts tab lists the user's gifts; a gift opens its details page. */
@RunWith(RobolectricTestRunner.class)
public class GiftMainPageFragmentViewTest {

    @Test
    public void giftsTabListsGiftsAndOpensDetails() throws Exception {
        // Build.TAGS reads "release-keys", as on a production build, for any code that checks it.
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the screens run as if the user had already
        // allowed them.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(app, "alicetan");

        // The toFragment extra makes the home screen open on the rewards page.
        Intent intent = new Intent(app, HomeScreenActivityViewNew.class)
                .putExtra("toFragment", AppConstants.Companion.getREWARD_PAGE_FRAGMENT());
        // the screen the user comes from is the active one while the home screen is created
        com.pelneno.UChatPay.chat.activity.BaseActivityChat.setActiveContext(Robolectric.buildActivity(android.app.Activity.class).create().get());
        HomeScreenActivityViewNew home = start(HomeScreenActivityViewNew.class, intent);
        View root = home.getWindow().getDecorView();
        String gift = "Welcome gift: free kopi";
        // waitFor's result is not checked here; the assertNotNull below is what fails if the row
        // never appears.
        waitFor(() -> findText(root, gift) != null);
        View row = findText(root, gift);
        assertNotNull(row);
        RecyclerView list = home.findViewById(R.id.recycler_gift_list);
        // The found view is the text inside a row; findContainingItemView climbs to the list's
        // direct child, so the tap lands on the row itself.
        list.findContainingItemView(row).performClick();

        // Taken off the recorded queue here and launched by hand below, since Robolectric does not
        // start it.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(AppConstants.Companion.getHISTORY_REWARDS_VOUCHER_FRAGMENT(), details.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
        PostMainActivity page = start(PostMainActivity.class, details);
        assertEquals(gift, ((TextView) page.findViewById(R.id.txt_gift_title)).getText().toString());
        // Only the start of the deal text is fixed; whatever follows is not checked.
        assertTrue(((TextView) page.findViewById(R.id.txt_deal_data)).getText().toString().startsWith("Key in voucher code upon making payment at Kopi Corner"));
        // Any non-empty code passes; its value is not checked.
        assertTrue(((TextView) page.findViewById(R.id.voucher_code)).getText().length() > 0);
    }
}
