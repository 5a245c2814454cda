package com.pelneno.UChatPay.upay.fragment.services.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity;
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

/** J21: the charity listing from the server; a multiple-choice charity opens its package choice; a donation confirmed with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class CharityServiceListingFragmentViewTest {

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
        BaseActivity.accountDetailsJSON = account().toString(); // as the home screen keeps it
    }

    /** The wallet's account attributes (/api/account/dt) as the server has them now. */
    private static JSONObject account() throws Exception {
        Request request = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/account/dt")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getJSONObject("attributes");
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
    public void listsCharitiesAndOpensPackages() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");

        Intent intent = new Intent(app, CharityServiceBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getCHARITY_SERVICE_LISTING());
        CharityServiceBaseActivity activity = start(CharityServiceBaseActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Mosque Building Fund") != null);
        RecyclerView list = activity.findViewById(R.id.rv_charity_service);
        assertEquals(2, count(list));
        assertNotNull(findText(root, "Food Bank Malaysia"));
        View mosque = findText(root, "Mosque Building Fund");
        assertNotNull(mosque);

        list.findContainingItemView(mosque).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectCharityPackageFragmentView);
        waitFor(() -> count(activity.findViewById(R.id.recycle_package_data)) > 0);
        assertEquals(2, count(activity.findViewById(R.id.recycle_package_data)));
    }

    @Test
    public void donatesWithPin() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");
        double before = account().getDouble("available_balance");

        Intent intent = new Intent(app, CharityServiceBaseActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getCHARITY_SERVICE_LISTING());
        CharityServiceBaseActivity activity = start(CharityServiceBaseActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Food Bank Malaysia") != null);
        RecyclerView list = activity.findViewById(R.id.rv_charity_service);
        list.findContainingItemView(findText(root, "Food Bank Malaysia")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CharityPayMerchantFragmentView);

        ((TextView) activity.findViewById(R.id.edtAmount)).setText("10.00");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2)); // the user pauses (the screen drops taps within a second of the last one)
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Make your payment", shadowOf(confirm).getTitle().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog pin = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(id).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();
        waitFor(() -> findText(root, "Donation Successful") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CharityServicePayDoneFragmentView);
        assertNotNull(findText(root, "Donation Successful"));
        assertNotNull(findText(root, "RM 10.00"));
        assertEquals(before - 10.0, account().getDouble("available_balance"), 0.001);
    }
}
