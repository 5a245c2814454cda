package com.pelneno.UChatPay.upay.fragment.upoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.text.DecimalFormat;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J29: the U-Point screen shows the user's gold and silver coin balances from the loyalty server. */
@RunWith(RobolectricTestRunner.class)
public class UpointMainScreenViewTest {

    private static final String SERVER = "http://" + System.getProperty("uchatpay.server");

    /** Signs in at the server's login and keeps the token the way LoginActivityChatNew.success does. */
    private static void signIn(Application app, String user) throws Exception {
        Request request = new Request.Builder().url(SERVER + "/api/uchatpay/login")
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

    /** Starts a screen; like every app screen it is recorded as the active one before it resumes. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        com.pelneno.UChatPay.chat.activity.BaseActivityChat.setActiveContext(controller.get());
        return controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void showsCoinBalances() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");
        JSONObject points;
        Request details = new Request.Builder().url(SERVER + "/api/loyalty-points/details")
                .header("Authorization", "Bearer " + BaseActivity.passAccessToken).build();
        try (Response response = new OkHttpClient().newCall(details).execute()) {
            points = new JSONObject(response.body().string());
        }

        Activity activity = start(UpointBaseActivity.class, new Intent(app, UpointBaseActivity.class));
        DecimalFormat format = new DecimalFormat("#,###,###");
        String gold = format.format(points.getDouble("balance_gold_coins"));
        waitFor(() -> {
            TextView shown = activity.findViewById(R.id.txt_upoint);
            return shown != null && gold.contentEquals(shown.getText());
        });
        assertEquals(format.format(points.getDouble("balance_gold_coins")), ((TextView) activity.findViewById(R.id.txt_upoint)).getText().toString());
        assertEquals(format.format(points.getDouble("balance_silver_coins")), ((TextView) activity.findViewById(R.id.txt_silver)).getText().toString());
    }
}
