package com.pelneno.UChatPay.upay.fragment.online_shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity;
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

/** J22: online shopping - the web shops from the server; a shop opens in the in-app web view. */
@RunWith(RobolectricTestRunner.class)
public class OnlineShoppingListingFragmentTest {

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
