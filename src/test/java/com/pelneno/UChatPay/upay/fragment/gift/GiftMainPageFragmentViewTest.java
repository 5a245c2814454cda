package com.pelneno.UChatPay.upay.fragment.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConstants;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J28: the home screen's Gifts tab lists the user's gifts; a gift opens its details page. */
@RunWith(RobolectricTestRunner.class)
public class GiftMainPageFragmentViewTest {

    /** Signs in at the server's login and keeps the token the way LoginActivityChatNew.success does. */
    private static void signIn(Application app, String user) throws Exception {
        Request request = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/uchatpay/login")
                .post(new FormBody.Builder().add("uun", user).add("up", "secret123").add("login_by", "1").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            BaseActivity.passAccessToken = new JSONObject(response.body().string()).getString("access_token");
        }
        new PrefManager(app).setPassaccessToken(BaseActivity.passAccessToken);
        // the Picasso provider the manifest declares (Robolectric does not start it by itself)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // the account details the home screen keeps (HomeScreenActivityViewModel.success)
        Request account = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/account/dt")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).build();
        try (Response response = new OkHttpClient().newCall(account).execute()) {
            BaseActivity.accountDetailsJSON = new JSONObject(response.body().string()).getJSONObject("data").getJSONObject("attributes").toString();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // bounded by real time (about 10 s): Robolectric's SystemClock does not move while the test sleeps
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // lets layout frames run too
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Starts a screen; like every app screen it is recorded as the active one before it resumes. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        com.pelneno.UChatPay.chat.activity.BaseActivityChat.setActiveContext(controller.get());
        return controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void giftsTabListsGiftsAndOpensDetails() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(app, "alice");

        Intent intent = new Intent(app, HomeScreenActivityViewNew.class)
                .putExtra("toFragment", AppConstants.Companion.getREWARD_PAGE_FRAGMENT());
        // the screen the user comes from is the active one while the home screen is created
        com.pelneno.UChatPay.chat.activity.BaseActivityChat.setActiveContext(Robolectric.buildActivity(android.app.Activity.class).create().get());
        HomeScreenActivityViewNew home = start(HomeScreenActivityViewNew.class, intent);
        View root = home.getWindow().getDecorView();
        String gift = "Welcome gift: free kopi";
        waitFor(() -> findText(root, gift) != null);
        View row = findText(root, gift);
        assertNotNull(row);
        RecyclerView list = home.findViewById(R.id.recycler_gift_list);
        list.findContainingItemView(row).performClick();

        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(AppConstants.Companion.getHISTORY_REWARDS_VOUCHER_FRAGMENT(), details.getStringExtra(AppConstants.Companion.getKEY_FRAGMENT()));
        PostMainActivity page = start(PostMainActivity.class, details);
        assertEquals(gift, ((TextView) page.findViewById(R.id.txt_gift_title)).getText().toString());
    }
}
