package com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral;

import static com.pelneno.UChatPay.upay.WalletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;


/** J34: refer a friend - the invite campaign comes from /api/referral and the invite code is copied. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendActivityTest {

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
