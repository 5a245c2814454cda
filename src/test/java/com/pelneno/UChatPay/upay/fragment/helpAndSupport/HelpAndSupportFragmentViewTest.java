/*
 * Both tests open Help and support on its contact page, with the static help type set to "2"
 * before start. Each taps the call row and expects an ACTION_CALL intent for the support number.
 * The first test grants CALL_PHONE beforehand, so the call is the first intent started. The second
 * leaves it ungranted and uses answerCallPermission to answer two permission requests, first
 * denied and then allowed. All started intents come off one queue, so each request must be taken
 * off before the call intent can be read.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Help and support opened on the contact page; the call row dials the support line. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportFragmentViewTest {

    @Test
    public void contactPageCallsSupportLine() {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page opens, so no permission request is expected ahead of the call
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        BaseActivity.HelpType = "2"; // as HelpActivity sets it for "contact us"

        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getHELP_N_SUPPORT_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();

        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        // Pager page 1 is the contact page for help type "2".
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.lin_contact).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+603 0000 0000", call.getData().toString());
    }

    @Test
    public void callRowDialsOnceTheUserAllowsCalls() {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity.HelpType = "2";

        Intent intent = new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getHELP_N_SUPPORT_FRAGMENT());
        PostMainActivity activity = start(PostMainActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        answerCallPermission(app, activity, PackageManager.PERMISSION_DENIED); // asked as the page opens: not now
        activity.findViewById(R.id.lin_contact).performClick();
        // The shadow's grant is set before the answer, so a permission check made after it sees
        // the permission as granted.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        answerCallPermission(app, activity, PackageManager.PERMISSION_GRANTED); // asked on the tap: allowed

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+603 0000 0000", call.getData().toString());
    }

    /** The system's permission dialog, the next screen the app starts, answered by the user. */
    private static void answerCallPermission(Application app, Activity activity, int answer) {
        // Takes the next started intent off the queue, which must be the permission request.
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The platform starts this action when an activity requests runtime permissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // Delivered back as the request's activity result; the activity passes the names and
        // results arrays on to its permission-result callback.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
    }
}
