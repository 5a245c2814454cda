/*
 * A Robolectric test of the app's first launch. It starts the splash screen from the package's
 * launch intent and checks that the disclosure panel shows the privacy text. It then taps continue
 * and checks that the login screen is started and that a new PrefManager reads the disclosure as
 * accepted.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenChatTest {

    @Test
    public void launcherShowsDisclosureAndContinueOpensLogin() throws Exception {
        ShadowBuild.setTags("release-keys"); // a release device that isn't rooted
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the merged manifest, so the next assertion pins which
        // activity is the launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenChat.class.getName(), launcher.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreenChat.class, launcher).setup().get();
        // Runs whatever the splash posted to the main thread before the panel's visibility and
        // text are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_disclosure).getVisibility());
        assertEquals("Privacy Policy & Terms of Service",
                ((TextView) splash.findViewById(R.id.text_disclosure)).getText().toString());

        splash.findViewById(R.id.bnt_continue).performClick();
        // Takes the first activity the application started after the tap.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivityChatNew.class.getName(), next.getComponent().getClassName());
        // A separate PrefManager is used, so this checks the stored preference, not state held by
        // the screen.
        assertTrue(new PrefManager(app).getAPP_DISCLOSURE());
    }
}
