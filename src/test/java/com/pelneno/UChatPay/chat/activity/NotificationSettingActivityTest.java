/*
 * Covers the notification settings screen and its effect on incoming messages. The setup registers
 * the default notification tone with ShadowMediaPlayer so playing it finds media info. One test
 * toggles switches and answers the tone picker, reading PrefManager after each step, then resets.
 * Another opens the in-app style screen from the intent the settings screen started. The last
 * picks a private tone, has a peer send a message and reads the sound of the channel the resulting
 * notification went to.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Settings > Notifications: switches and tones are kept in PrefManager; the in-app style shows the one picked; a private message sounds the private tone. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Before
    public void phoneWithDefaultTone() {
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        // the phone has a playable default notification tone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void switchesAndSilentToneAreStoredAndResetRestoresDefaults() {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        PrefManager prefs = new PrefManager(activity);
        Switch privateSwitch = activity.findViewById(R.id.switch_message_show_notification);
        Switch preview = activity.findViewById(R.id.switch_show_preview);
        // The initial switch state must mirror the stored preference.
        assertEquals(prefs.getShowNotificationPrivate(), privateSwitch.isChecked());

        privateSwitch.setChecked(false);
        // The preview switch is backed by the in-app preference, as the next assertions show.
        preview.setChecked(false);
        // Unchecking writes through to PrefManager at once, with no separate save step.
        assertFalse(prefs.getShowNotificationPrivate());
        assertFalse(prefs.getShowNotificationInApp());

        // the group tone row opens the system tone picker; the user picks "Silent"
        activity.findViewById(R.id.rl_group_sound_show_notification).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // An empty result Intent has no EXTRA_RINGTONE_PICKED_URI, the same as a Silent pick; the
        // app then stores and shows "None".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None", ((TextView) activity.findViewById(R.id.tv_noti_sound_name_group)).getText().toString());
        assertEquals("None", prefs.getNotificationToneUriGroup());

        // Reset restores both switches and sets the group tone to the string form of the default
        // notification URI.
        activity.findViewById(R.id.btn_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getShowNotificationPrivate());
        assertTrue(prefs.getShowNotificationInApp());
        assertTrue(privateSwitch.isChecked());
        assertEquals(String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                prefs.getNotificationToneUriGroup());
        // The label shows the default tone's name, whatever it is, rather than "None".
        assertNotEquals("None", ((TextView) activity.findViewById(R.id.tv_noti_sound_name_group)).getText().toString());
    }

    @Test
    public void inAppStyleTappedIsTheOneHighlighted() {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // The in-app row starts SettingsInAppNotification, which is built from that very intent so
        // its extras carry over.
        activity.findViewById(R.id.lin_inapp_notification).performClick();
        SettingsInAppNotification inApp = Robolectric.buildActivity(SettingsInAppNotification.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        inApp.findViewById(R.id.ll_banner).performClick();
        // Selection shows only as text colour: the tapped style turns orange_color and the other
        // does not.
        int orange = inApp.getResources().getColor(R.color.orange_color);
        assertEquals(orange, ((TextView) inApp.findViewById(R.id.tv_banner)).getCurrentTextColor());
        assertNotEquals(orange, ((TextView) inApp.findViewById(R.id.tv_alerts)).getCurrentTextColor());
    }

    @Test
    public void privateMessageNotifiesWithThePickedTone() throws Exception {
        // The peer sends the messages that raise the notifications checked below.
        Peer bob = ChatScreens.aliceWithBob(RuntimeEnvironment.getApplication());
        try {
            NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // With no tone picked, the channel used must have no sound.
            pickPrivateTone(activity, null); // "None"
            // After ChatScreens.locationFrom(bob), notification id 2 is looked up and its
            // channel's sound compared.
            ChatScreens.locationFrom(bob);
            assertNull(manager.getNotificationChannel(shadowOf(manager).getNotification(2).getChannelId()).getSound());

            Uri tone = Uri.parse("content://media/internal/audio/media/1"); // one of the phone's tones
            pickPrivateTone(activity, tone);
            ChatScreens.locationFrom(bob);
            // A channel's sound cannot change once the channel exists, so this passes only if the
            // second notification goes to a channel created with the new tone.
            assertEquals(tone, manager.getNotificationChannel(shadowOf(manager).getNotification(2).getChannelId()).getSound());
        } finally {
            // Sockets are closed in finally, as this class has no @After.
            ChatScreens.closeSockets(bob);
        }
    }

    // the private tone row opens the system tone picker; the user picks that tone (null: "Silent")
    private static void pickPrivateTone(Activity activity, Uri tone) {
        // The private tone row; the group tone row is a different view.
        activity.findViewById(R.id.rl_sound_show_notification).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null URI is stored as a null extra, which the app reads as Silent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
