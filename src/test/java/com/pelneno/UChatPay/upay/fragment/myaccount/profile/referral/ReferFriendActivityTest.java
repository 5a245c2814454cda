/*
 * Checks the refer-a-friend screen for a signed-in account. The campaign title loads, the copy
 * icon puts the invite code on the clipboard, and Share opens a chooser whose text holds the code
 * and a generated short link.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** Refer a friend - the invite campaign comes from /api/referral, the invite code is copied and shared with a short link. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendActivityTest {

    @Test
    public void showsCampaignAndCopiesInviteCode() throws Exception {
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alicetan");
        // Registered after signing in and before the activity is built, so Firebase is ready when
        // Share asks for the short link.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider"); // as Android does at start

        ReferFriendActivity activity = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.txt_gift_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Invite a friend", title.getText().toString());

        activity.findViewById(R.id.copy_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The invite code on the clipboard equals the account's username.
        assertEquals("alicetan", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share: the invite's short link is made, then the share sheet opens with it
        activity.findViewById(R.id.btn_share).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The chooser wraps the real share intent in EXTRA_INTENT, and the message text lives on
        // that inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* span the line breaks between the invite line and the link. \w+ requires a
        // non-empty short-link path. The text is passed as the failure message, so a mismatch
        // prints it.
        assertTrue(text, text.matches("(?s).*Use my Invite Code <alicetan>.*Zapp up now at https://links\\.example/\\w+"));
    }
}
