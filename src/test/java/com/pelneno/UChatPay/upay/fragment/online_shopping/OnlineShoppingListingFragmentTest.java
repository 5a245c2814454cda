package com.pelneno.UChatPay.upay.fragment.online_shopping;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** J22: online shopping - the web shops from the server; a shop opens in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class OnlineShoppingListingFragmentTest {

    @Test
    public void listsWebShopsAndOpensOne() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");

        Intent intent = new Intent(app, MainOnlineShoppingActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getONLINE_SHOPPING_LISTING());
        MainOnlineShoppingActivity activity = start(MainOnlineShoppingActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Gadget Hub") != null);
        RecyclerView list = activity.findViewById(R.id.rv_online_shopping);
        assertEquals(2, count(list));
        list.findContainingItemView(findText(root, "Gadget Hub")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AppConstants.Companion.getONLINE_SHOPPING_INDIVIDUAL()) instanceof OnlineShoppingWebViewFragment);
    }
}
