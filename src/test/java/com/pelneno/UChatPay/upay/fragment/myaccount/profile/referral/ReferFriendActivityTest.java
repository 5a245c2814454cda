package com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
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

/** J34: refer a friend - the invite campaign comes from /api/referral and the invite code is copied. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendActivityTest {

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

    @Test
    public void showsCampaignAndCopiesInviteCode() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");

        ReferFriendActivity activity = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.txt_gift_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Invite a friend", title.getText().toString());

        activity.findViewById(R.id.copy_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
