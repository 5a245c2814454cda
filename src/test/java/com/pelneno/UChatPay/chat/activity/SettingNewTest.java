/*
 * Checks the settings home with a fresh process and a user id and password in DBOthers, but no
 * profile record. The first test reads the name and status shown. The other two click About or
 * Help, take the intent Robolectric recorded, build PostMainActivity from it and check its
 * ViewPager pages.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The settings home (Main > More > Settings): my name and status, and the Help / About pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingNewTest {

    /**
     * Runs before each test, so every one starts from a fresh process with the same login records.
     */
    @Before
    public void signedIn() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        DBOthers others = new DBOthers(RuntimeEnvironment.getApplication());
        others.insertRecord("UserID", "alicetan");
        others.insertRecord("Password", "secret123");
        BaseActivityChat.userID = "alicetan";
        BaseActivityChat.userPassword = "secret123";
    }

    @Test
    public void showsMyUserIdAndDefaultStatusBeforeAProfileIsSet() {
        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no display-name record, the user id is shown as the name.
        assertEquals("alicetan", ((TextView) settings.findViewById(R.id.txt_display_name)).getText().toString());
        // With no status record, the screen shows this default status text.
        assertEquals("Hi, I am using UChat", ((TextView) settings.findViewById(R.id.txt_status_name)).getText().toString());
    }

    @Test
    public void aboutOpensAboutPrivacyAndTermsPages() {
        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        settings.findViewById(R.id.lin_about).performClick();
        // The click only records the intent; it is read back here to build the next screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PostMainActivity.class.getName(), next.getComponent().getClassName());

        PostMainActivity about = Robolectric.buildActivity(PostMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = about.findViewById(R.id.viewPager);
        // The About set has three pages.
        assertEquals(3, pages.getAdapter().getCount());
        // Switching to page 1 and idling lets that page create its WebView and load its address.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView privacy = pages.findViewById(R.id.webview);
        // getLastLoadedUrl gives the address the WebView was asked to load; nothing is fetched.
        assertEquals(AppConfig.Companion.getPRIVACYPOLICY_URL(), shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void helpOpensFaqAndContactPages() {
        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        settings.findViewById(R.id.lin_help).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The key_fragment extra tells PostMainActivity which set of pages to show; for help it is
        // two pages, opening on the first.
        assertEquals("help_n_support_fragment", next.getStringExtra("key_fragment"));

        PostMainActivity help = Robolectric.buildActivity(PostMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = help.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
    }

}
