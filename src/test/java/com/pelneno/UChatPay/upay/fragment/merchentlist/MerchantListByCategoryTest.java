package com.pelneno.UChatPay.upay.fragment.merchentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** A home category that skips its sub-categories lists the merchants of that category, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListByCategoryTest {

    @Test
    public void listsMerchantsOfCategory() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        Activity home = walletHome(app, "alicetan");

        // the home screen's view model: its account request first, then what a tap on the "Shopping" category
        // sends (HomeScreenFragmentView.callSkipCategoryMethod)
        String[] answer = {""};
        ServiceCallBack callBack = answerInto(answer);
        HomeScreenActivityViewModel homeModel = new HomeScreenActivityViewModel();
        homeModel.callFirstWebservice(home, callBack, false, 0);
        assertTrue(waitFor(() -> !answer[0].isEmpty()));
        answer[0] = "";
        homeModel.callSkipSubCategoryWebservice(home, callBack, ServiceCallBack.Companion.getAPI_SKIP_CATEGORY_API(), "2", "3.1390", "101.6869");
        assertTrue(waitFor(() -> !answer[0].isEmpty()));
        assertEquals(app.getString(R.string.success), answer[0]);

        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getSKIP_CATEGORY_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.list_merchant_list);
        assertTrue(waitFor(() -> count(list) == 2 && list.getChildCount() == 2));
        assertNotNull(findText(list, "Gadget Hub"));
        assertNotNull(findText(list, "Book Nook Online"));
    }

    /** A category with sub-categories waits for the phone's location; the user can leave the wait when no fix comes. */
    @Test
    public void waitForLocationCanBeLeft() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        Activity home = walletHome(app, "alicetan");
        // what a tap on "Food & Beverage" sends (HomeScreenFragmentView.onCategoryClick): its sub-categories
        String[] answer = {""};
        new HomeScreenActivityViewModel().callSubCategoryWebservice(home, answerInto(answer), ServiceCallBack.Companion.getAPI_SUB_CATEGORIES_DETAILS(), "1");
        assertTrue(waitFor(() -> !answer[0].isEmpty()));
        assertEquals(app.getString(R.string.success), answer[0]);

        // location is on and allowed, but the phone has had no fix yet and gets none
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BaseActivity.mLatitude = "";
        BaseActivity.mLongitude = "";
        PostMainActivity activity = start(PostMainActivity.class, new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getSUB_CATEGORY_FRAGMENT()));
        tapRow(activity.findViewById(R.id.recycle_list), "Cafe");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue(wait.isShowing());
        wait.onBackPressed(); // the user stops waiting
        assertFalse(wait.isShowing());
    }

    /** A view model's callback that keeps the reply's text (its result, or its error's message) in answer[0]. */
    private static ServiceCallBack answerInto(String[] answer) {
        return new ServiceCallBack() {
            @Override public void onRequestComplete(Object result, int api) { answer[0] = result.toString(); }
            @Override public void onError(String message, int api) { answer[0] = message; }
            @Override public void onRequestCancel(String message, int api) { }
        };
    }
}
