/*
 * Robolectric tests for the UPay button in the chat's attachment panel and for the chat's own
 * transfer screen. The setup stores Bob as a contact, makes alicetan the signed-in user, and saves
 * her nationality and role in preferences. Each test then sets the account type and wallet state
 * before tapping. tapUpay opens the chat with Bob, shows the attachment panel, taps UPay and
 * returns the next activity that was started, or null if none was. The transfer tests open the
 * chat first, then build UPayTransfer directly and check its labels, its confirm dialog and how
 * many SMS receivers are registered over its lifecycle.
 */
package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The chat's attachment panel "UPay" button opens the wallet to pay the chat partner. */
@RunWith(RobolectricTestRunner.class)
public class ChatroomUpayTransferTest {

    /**
     * These are the preferences the app reads when UPay is tapped; the setup gives them the shared
     * baseline and each test changes only the flags it is about.
     */
    private PrefManager prefs;

    @Before
    public void privateChatWithBob() {
        // Build.TAGS reports release-keys, as it does on a production build.
        ShadowBuild.setTags("release-keys");
        AppProcess.fresh();
        try {
            // Picasso allows one singleton per JVM, and setting it a second time throws
            // IllegalStateException, so later tests keep the first instance.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySetUp) {
            // set up by an earlier test in this JVM
        }
        // Bob's display name "Bob Lim" is the name the transfer screen's reference line shows.
        new DBContact(RuntimeEnvironment.getApplication()).insertRecord("boblim", "Bob Lim", "Chat", "60198765432", "", "boblim", "",
                "Out for lunch", "Bob Lim", "k1", "", true, "contact", "0");
        // This static is the signed-in user's id, read by the chat screens.
        BaseActivityChat.userID = "alicetan";
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Every test starts as a Malaysian user; nonMalaysianIsRefused turns this off to reach the
        // refusal branch.
        prefs.setIsMalaysian(true);
        prefs.setRoleId("2");
    }

    @Test
    public void premiumUserWithActiveWalletGoesToWalletHome() {
        prefs.setAccountType("Premium");
        prefs.setActiveWallet(true);
        Intent next = tapUpay();
        assertNotNull(next);
        assertEquals(HomeScreenActivityViewNew.class.getName(), next.getComponent().getClassName());
        assertEquals("from_uchat", next.getStringExtra("coming"));
        // The UPay tap also copies the chat partner's id into BaseActivity's static friendsID, so
        // the wallet knows whom to pay.
        assertEquals("boblim", BaseActivity.friendsID);
    }

    @Test
    public void inactiveWalletGoesToActivation() {
        prefs.setAccountType("Premium");
        prefs.setActiveWallet(false);
        Intent next = tapUpay();
        assertEquals(UpayWalletActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nonMalaysianIsRefused() {
        prefs.setAccountType("Premium");
        prefs.setActiveWallet(true);
        prefs.setIsMalaysian(false);
        Intent next = tapUpay();
        // On refusal no activity is started, so tapUpay returns null and only the toast shows.
        assertEquals(null, next);
        assertEquals("Sorry, this feature is not available to Non-Malaysians", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatTransferScreenOpensForANewAmountToTheChatPartner() {
        UPayTransfer transfer = openTransfer().get();
        // No amount has been entered yet, so the reference reads RM0.00.
        assertEquals("Transfer RM0.00 to Bob Lim", ((TextView) transfer.findViewById(R.id.textReference)).getText().toString());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.amountLayout).getVisibility());
    }

    @Test
    public void chatTransferNextBeforeTheBalanceIsKnownAsksToConfirm() {
        UPayTransfer transfer = openTransfer().get(); // no wallet session: no balance loaded
        ((EditText) transfer.findViewById(R.id.amount)).setText("10");
        transfer.findViewById(R.id.nextButton).performClick();
        // With no balance loaded, Next still asks for confirmation instead of checking the amount
        // against a balance.
        assertEquals("Are you sure you want transfer money?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chatTransferListensForTheTacSmsOnlyWhileShown() {
        // The baseline includes any SMS receiver declared in the manifest, so only receivers the
        // screen registers at runtime change the count.
        int manifests = smsReceivers(); // the manifest's own
        ActivityController<UPayTransfer> transfer = openTransfer();
        // Two pause and resume cycles: a screen that registered on every resume without
        // unregistering on pause would reach the baseline plus two.
        transfer.pause().resume().pause().resume(); // the user leaves the screen and comes back, twice
        assertEquals(manifests + 1, smsReceivers());
        transfer.pause().stop().destroy();
        // After destroy, the count must be back to the baseline, leaving no runtime receiver
        // registered.
        assertEquals(manifests, smsReceivers());
    }

    private Intent tapUpay() {
        ChatroomActivityChat chat = openChat();
        // subIcon opens the attachment panel; idling the main looper lets it finish showing before
        // the UPay button is tapped.
        chat.findViewById(R.id.subIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue of started activities means the value returned below can only come
        // from the UPay tap.
        shadowOf(chat).clearNextStartedActivities();
        chat.findViewById(R.id.imgattachment_upay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(chat).getNextStartedActivity();
    }

    private ChatroomActivityChat openChat() {
        ChatroomActivityChat chat = ChatScreens.openChat(RuntimeEnvironment.getApplication(), "boblim");
        // The chat receives a connectivity-change broadcast, and the looper is idled so it is
        // handled before the test continues.
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    // the chat's own transfer screen, over the chat with Bob; nothing in the app starts it, the manifest declares it
    private ActivityController<UPayTransfer> openTransfer() {
        openChat();
        // Robolectric does not start activities from recorded intents, so the transfer screen is
        // built here and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(UPayTransfer.class).setup();
    }

    private static int smsReceivers() {
        // Counts the receivers currently registered for the SMS_RECEIVED action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)).size();
    }

}
