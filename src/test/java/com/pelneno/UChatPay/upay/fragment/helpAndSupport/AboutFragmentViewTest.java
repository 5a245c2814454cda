/*
 * Opens the About screen in PostMainActivity and checks that the version label is set and laid
 * out, then selects the second and third tabs in turn. For each tab, page() searches the child
 * fragments of the activity's fragments for that tab's fragment and checks its web view was asked
 * to load the configured address. It then downloads that address itself so the page title can be
 * checked, which means the test needs network access to those pages.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport;

import static com.pelneno.UChatPay.upay.WalletScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.URL;
import java.util.Scanner;

/** The About pages (chat settings' "About"): the app's version, then the privacy policy and terms tabs open the server's pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentViewTest {

    @Test
    public void aboutShowsVersionAndTheTabsOpenPrivacyAndTerms() throws Exception {
        ShadowBuild.setTags("release-keys");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostMainActivity.class).putExtra("key_fragment", "about_fragment");
        PostMainActivity about = start(PostMainActivity.class, intent);
        // Runs the main looper's pending work so the fragment is attached and its views are bound
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = about.findViewById(R.id.txt_version);
        assertEquals("Version 2.3.39", version.getText().toString());
        // A height above zero shows the label was laid out, not only given text.
        assertTrue(version.getHeight() > 0);

        TabLayout tabs = about.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(about, PrivacyPolicyFragment.class, AppConfig.Companion.getPRIVACYPOLICY_URL()).contains("<title>Privacy Policy</title>"));
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(about, TermsofServiceFragment.class, AppConfig.Companion.getTERMSOFSERVICE_URL()).contains("<title>Terms of Service</title>"));
    }

    /** The page the tab's web view loaded (it must be the given address), as the server gives it. */
    private static String page(PostMainActivity about, Class<? extends Fragment> tab, String url) throws Exception {
        // Stays null when no fragment of that class is found, and the getView call below then
        // fails the test with a NullPointerException.
        Fragment shown = null;
        for (Fragment host : about.getSupportFragmentManager().getFragments()) // the pages are the About screen's own
            for (Fragment f : host.getChildFragmentManager().getFragments()) if (tab.isInstance(f)) shown = f;
        // The shadow web view records the address it was asked to load without fetching it, hence
        // the separate download below.
        assertEquals(url, shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // "\A" matches only at the start of input, so next() returns the whole body as one token;
        // an empty body makes next() throw. The try-with-resources block closes the stream.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
