/*
 * Checks the theme settings against the packs a chat login downloads. ChatScreens logs alice in
 * and runs the downloads; the Header tab of the theme screen then lists the Sunset theme, and
 * choosing it stores its path in PrefManager. Turning on the automatic switch sets a PrefManager
 * flag. The After method closes the sockets the launch opened.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.fragment.SettingThemeImageFragment;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings > Theme: pick a downloaded theme, and the automatic-theme switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingThemeActivityTest {

    @After
    public void closeSocket() {
        // Passes null because no peer was connected in this test.
        ChatScreens.closeSockets(null);
    }

    @Test
    public void downloadedThemeIsListedAndChosenAsTheme() throws Exception {
        // alice's app starts: the chat login brings the resource catalogue; its standard packs (the Sunset theme) and
        // the sticker and wallpaper thumbnails are downloaded
        ChatScreens.launch(ChatScreens.aliceLoggedIn(RuntimeEnvironment.getApplication()));
        // The downloads must finish before the theme screen is built, since the list shows only
        // packs already on the device.
        ChatScreens.runDownloads(RuntimeEnvironment.getApplication(), 3);

        SettingThemeActivity themes = Robolectric.buildActivity(SettingThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = themes.findViewById(R.id.viewpager);
        // Page 1 is the Header tab, whose fragment lists the theme images.
        assertEquals("Header", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by type among the activity's fragments; get throws if none is
        // attached.
        RecyclerView list = ((SettingThemeImageFragment) themes.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingThemeImageFragment).findFirst().get()).getRecycler_view();
        assertEquals(1, list.getAdapter().getItemCount());
        // A measure spec of 0 is UNSPECIFIED; measuring and laying out at 1000 by 1000 makes the
        // RecyclerView create its row views, without which getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.frmTheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Set as theme?", ((TextView) confirm.findViewById(R.id.txt_set)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
        // The stored setting is the downloaded file's path, checked by its ending only.
        assertTrue(PrefManager.getThemeSetting().endsWith("/theme/sunset/sunset.png"));

        ((Switch) themes.findViewById(R.id.switch_message_show_notification)).setChecked(true);
        assertTrue(new PrefManager(themes).getThemeWallpaperAutomaticCheck());
    }

}
