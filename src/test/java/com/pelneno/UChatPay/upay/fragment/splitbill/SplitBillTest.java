/*
 * Tests split bill against the server for alicetan, on a tall screen so that every contact row is
 * laid out. dinner() seeds the chat user and contact tables and opens the split bill fragment with
 * "Dinner" and 30.00 typed in. The first test picks Bob, which splits the bill into 15.00 shares,
 * sends it and expects the success screen showing RM 30.00. The second test also picks Zack, who
 * has no wallet, so the server refuses. The test dismisses the refusal, removes Zack, sends again
 * and expects the same success screen.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.WalletScreens;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.utility.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Split a bill with a chat friend: the server records a share for each person and the done screen shows the bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so the friends list is laid out
public class SplitBillTest {

    @Test
    public void splitADinnerWithBob() throws Exception {
        // With false, only Bob is in the contacts, so he is the only row.
        PostMainActivity activity = dinner(false);
        RecyclerView friends = activity.findViewById(R.id.sbdRvContactList);
        // Contact rows appear once the list is laid out, not right after the activity starts.
        WalletScreens.waitFor(() -> friends.getChildCount() > 0);
        friends.getChildAt(0).findViewById(R.id.isc_main).performClick(); // Bob Lim
        activity.findViewById(R.id.sbdNextBtn).performClick(); // each person's share: 15.00
        // This lets the share screen settle before the second Next press, which sends the request.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sbdNextBtn).performClick();

        // The null check is needed because the status view exists only after the done fragment
        // replaces the split screen.
        WalletScreens.waitFor(() -> activity.findViewById(R.id.sbddTvStatus) != null
                && "Split Bill Request Successful".contentEquals(((TextView) activity.findViewById(R.id.sbddTvStatus)).getText()));
        assertEquals("Split Bill Request Successful", ((TextView) activity.findViewById(R.id.sbddTvStatus)).getText().toString());
        // The done screen shows the whole bill, not a share: 30.00 and not 15.00.
        assertEquals("RM 30.00", ((TextView) activity.findViewById(R.id.sbddTvAmount)).getText().toString());
    }

    /** The server refuses a share for a friend who has no wallet; alice removes him and sends again, and the bill goes out to Bob. */
    @Test
    public void splitSentAgainAfterRemovingAFriendWithoutWallet() throws Exception {
        // With true, Zack is added to the contacts after Bob.
        PostMainActivity activity = dinner(true);
        RecyclerView friends = activity.findViewById(R.id.sbdRvContactList);
        // More than one child means both rows are laid out; the taps below take Bob as row 0 and
        // Zack as row 1.
        WalletScreens.waitFor(() -> friends.getChildCount() > 1);
        friends.getChildAt(0).findViewById(R.id.isc_main).performClick();
        // Draining the looper between the two picks lets the first selection go through before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idle();
        friends.getChildAt(1).findViewById(R.id.isc_main).performClick();
        activity.findViewById(R.id.sbdNextBtn).performClick(); // 10.00 each
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sbdNextBtn).performClick();
        // The refusal text must match the server's message exactly, because findText looks for it
        // in the dialog.
        String refused = "Every person must be a UChatPay user with an amount.";
        // The dialog must be showing and hold the refusal; an older dialog that is dismissed or
        // unrelated does not count.
        WalletScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && WalletScreens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null);
        // The dialog is closed before the share rows are edited.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView shares = activity.findViewById(R.id.sbdRvSelectedSplitUser);
        // Zack's row is found by his upay id and not by position; clicking its radio takes him out
        // of the split.
        for (int i = 0; i < shares.getChildCount(); i++) {
            View row = shares.getChildAt(i);
            if ("zackfoo".contentEquals(((TextView) row.findViewById(R.id.contact_upayid)).getText())) row.findViewById(R.id.radio_contact).performClick();
        }
        // With Zack removed the shares are recomputed, so 30.00 split between two people gives
        // 15.00 each.
        shadowOf(Looper.getMainLooper()).idle(); // 15.00 each
        activity.findViewById(R.id.sbdNextBtn).performClick();

        // The resend must reach the same success screen as a split that was never refused.
        WalletScreens.waitFor(() -> activity.findViewById(R.id.sbddTvStatus) != null
                && "Split Bill Request Successful".contentEquals(((TextView) activity.findViewById(R.id.sbddTvStatus)).getText()));
        assertEquals("Split Bill Request Successful", ((TextView) activity.findViewById(R.id.sbddTvStatus)).getText().toString());
        assertEquals("RM 30.00", ((TextView) activity.findViewById(R.id.sbddTvAmount)).getText().toString());
    }

    /** Alice signed in, on the split bill screen with a dinner of 30.00 typed; her friend Bob, and with zack, also Zack, who has no wallet. */
    private static PostMainActivity dinner(boolean zack) throws Exception {
        // This sets Build.TAGS to "release-keys", as on a release build, before the app starts.
        ShadowBuild.setTags("release-keys");
        Application app = RuntimeEnvironment.getApplication();
        WalletScreens.signIn(app, "alicetan");
        // what the chat login and the contact sync leave behind: the user, the wallet id and the friends
        BaseActivityChat.dBOthers = new DBOthers(app);
        // This puts alicetan into the chat side's user table under the "UserID" key.
        BaseActivityChat.dBOthers.insertRecord("UserID", "alicetan");
        BaseActivityChat.dBContact = new DBContact(app);
        // This adds Bob Lim to the contact table with upay id boblim, making him the first
        // selectable friend.
        BaseActivityChat.dBContact.insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "",
                "", "Bob Lim", "k1", "", true, "contact", "0");
        // Zack's record is inserted only when asked for, so the first test lists only Bob.
        if (zack) BaseActivityChat.dBContact.insertRecord("zackfoo", "Zack Foo", "Chat", "60111111111", "", "zackfoo", "",
                "", "Zack Foo", "k2", "", true, "contact", "0");
        // The wallet's static upayID is set directly to alicetan.
        BaseActivity.upayID = "alicetan";

        // The KEY_FRAGMENT extra makes PostMainActivity open on the split bill fragment.
        PostMainActivity activity = WalletScreens.start(PostMainActivity.class, new Intent(app, PostMainActivity.class)
                .putExtra(AppConstants.Companion.getKEY_FRAGMENT(), AppConstants.Companion.getSPLIT_BILL_FRAGMENT()));
        ((EditText) activity.findViewById(R.id.sbdDescriptionEdtText)).setText("Dinner");
        ((EditText) activity.findViewById(R.id.sbdAmountEdtText)).setText("30.00");
        // The activity comes back with the description and amount already typed; no friend is
        // chosen yet.
        return activity;
    }
}
