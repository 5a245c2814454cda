package com.pelneno.UChatPay.upay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the wallet screen tests share: a signed-in session on the stand-in server and a few view look-ups. */
public final class WalletScreens {

    private WalletScreens() {
    }

    /** Signs in at the server's login and keeps the token the way LoginActivityChatNew.success does. */
    public static void signIn(Application app, String user) throws Exception {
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

    /** A new app process signs in and leaves what the wallet home leaves: the account details it fetches and itself as the active screen. */
    public static Activity walletHome(Application app, String user) throws Exception {
        com.pelneno.UChatPay.AppProcess.fresh();
        signIn(app, user);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivityChat.setActiveContext(home);
        BaseActivity.setActivecontext(home);
        BaseActivity.accountDetailsJSON = "";
        new HomeScreenActivityViewModel().callFirstWebservice(home, new ServiceCallBack() {
            @Override public void onRequestComplete(Object result, int api) { }
            @Override public void onError(String message, int api) { }
            @Override public void onRequestCancel(String message, int api) { }
        }, false, 0);
        org.junit.Assert.assertTrue(waitFor(() -> !BaseActivity.accountDetailsJSON.isEmpty()));
        return home;
    }

    public static double balance() throws Exception {
        return account().getDouble("available_balance");
    }

    /** The user's gold coins, as the U-Point screen reads them. */
    public static int goldCoins() throws Exception {
        return new JSONObject(call("/api/loyalty-points/details", null, BaseActivity.passAccessToken)).getInt("balance_gold_coins");
    }

    /** Types the demo accounts' transaction PIN on the PIN pad dialog and submits it. */
    public static void enterPin(Dialog pin) {
        for (int key : new int[] {R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn, R.id.six_btn}) {
            pin.findViewById(key).performClick();
        }
        pin.findViewById(R.id.submit_pin).performClick();
    }

    /**
     * The shop's owner (kopimerchant) logs in with the Zapp ID on a release phone, as a new app start would; a merchant
     * account goes to the merchant dashboard, which is returned.
     */
    public static MerchantDashboardActvityView merchantLogsIn(Application app) {
        Intent next = logsIn(app, "kopimerchant");
        org.junit.Assert.assertEquals(MerchantDashboardActvityView.class.getName(), next.getComponent().getClassName());
        return start(MerchantDashboardActvityView.class, next);
    }

    /** The user logs in with the Zapp ID on a release phone, as a new app start would; returns the screen the login opens. */
    public static Intent logsIn(Application app, String user) {
        com.pelneno.UChatPay.AppProcess.fresh();
        ShadowBuild.setTags("release-keys");
        // what Android does at start: the manifests' init providers; a device has an id and the granted permissions
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelneno.UChatPay.FacebookInitProvider");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        LoginActivityChatNew login = Robolectric.buildActivity(LoginActivityChatNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.rdfragZapID).performClick();
        ((EditText) login.findViewById(R.id.txt_zapp_id)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A new app start where the user logs in: the wallet home the login opens, with its rows from the server shown. */
    public static com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew home(Application app, String user) {
        Intent next = logsIn(app, user);
        org.junit.Assert.assertEquals(com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew.class.getName(), next.getComponent().getClassName());
        com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew home = start(com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew.class, next);
        org.junit.Assert.assertTrue(waitFor(() -> count(home.findViewById(R.id.list_recycler_service)) > 0));
        return home;
    }

    /** The user scrolls the list to the row that shows the text and taps it (a second after the last tap: the app drops quicker ones). */
    public static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < count(list) && findText(list, text) == null; i++) {
            list.scrollToPosition(i);
            waitFor(() -> false, 1);
        }
        View row = findText(list, text);
        org.junit.Assert.assertNotNull(text, row);
        readyForTap();
        list.findContainingItemView(row).performClick();
    }

    /** Lets the app's one-tap-a-second guard (Utility.doubleClickPrevent) take the next tap: its last tap time outlives a test in this JVM. */
    public static void readyForTap() {
        for (int i = 0; i < 600 && !com.pelneno.UChatPay.upay.utility.Utility.Companion.getInstance().doubleClickPrevent(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** The wallet's account attributes (/api/account/dt) as the server has them now. */
    public static JSONObject account() throws Exception {
        Request request = new Request.Builder().url("http://" + System.getProperty("uchatpay.server") + "/api/account/dt")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getJSONObject("attributes");
        }
    }

    public static boolean waitFor(java.util.function.BooleanSupplier done) {
        return waitFor(done, 200);
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done, int steps) {
        // bounded by real time (about 10 s): Robolectric's SystemClock does not move while the test sleeps
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // lets layout frames run too
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Starts a screen; like every app screen it is recorded as the active one before it resumes. */
    public static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return startKeeping(cls, intent).get();
    }

    /** As start, keeping the controller so the test can pause and resume the screen. */
    public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> startKeeping(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        com.pelneno.UChatPay.chat.activity.BaseActivityChat.setActiveContext(controller.get());
        return controller.start().postCreate(null).resume().visible();
    }

    /** The next screen the app starts (waited for), checked to be the given one. */
    public static Intent next(Application app, Class<?> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The old wallet's start, the manifest's action MAIN: its checks pass and it opens its login. */
    public static com.pelneno.UChatPay.upay.activity.intro.MainLogin oldWalletLogin(Application app) {
        start(com.pelneno.UChatPay.upay.activity.intro.SplashScreen.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(app, com.pelneno.UChatPay.upay.activity.intro.SplashScreen.class.getName()));
        return start(com.pelneno.UChatPay.upay.activity.intro.MainLogin.class, next(app, com.pelneno.UChatPay.upay.activity.intro.MainLogin.class));
    }

    /** A request to the stand-in server as the app makes it: the form (when given) posted, the bearer token (when given) sent. */
    public static String call(String path, String form, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + System.getProperty("uchatpay.server") + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            try (java.io.OutputStream out = c.getOutputStream()) { out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
        }
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A request of the signed-in user (as call makes it); the answer's "data". */
    public static JSONObject data(String path, String form) throws Exception {
        return new JSONObject(call(path, form, BaseActivity.passAccessToken)).getJSONObject("data");
    }

    /** The status of the scratch card a transaction earned ("1" not scratched yet), or the failure of asking. */
    public static String cardStatus(String txn) {
        try {
            return data("/api/scratchPrize", "transaction_id=" + txn).getString("status");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The user wipes the scratch card row by row with one finger. */
    public static void scratch(View card) {
        long t = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= card.getHeight(); y += 10) {
            card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, (y / 10) % 2 == 0 ? card.getWidth() : 0, y, 0));
            card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, (y / 10) % 2 == 0 ? 0 : card.getWidth(), y + 5, 0));
        }
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, card.getHeight(), 0));
    }
}
