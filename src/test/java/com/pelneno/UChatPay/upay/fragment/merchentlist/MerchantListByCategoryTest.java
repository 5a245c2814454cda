package com.pelneno.UChatPay.upay.fragment.merchentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneno.UChatPay.upay.WalletScreens.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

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
        ServiceCallBack callBack = new ServiceCallBack() {
            @Override public void onRequestComplete(Object result, int api) { answer[0] = result.toString(); }
            @Override public void onError(String message, int api) { answer[0] = message; }
            @Override public void onRequestCancel(String message, int api) { }
        };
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
}
