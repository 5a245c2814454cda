/*
 * Robolectric tests of the contacts screen's friend sync and invitations against the server that
 * WalletScreens.call reaches. setUp gives each test a new app process, release build tags, the
 * init providers, a fixed address book under the contacts authority, a device id and granted
 * permissions. The sync test logs in on the login screen, waits for the socket login, refreshes
 * and reads the laid-out list. The invite tests check the share intent, and check that each
 * confirmed invite dialog reaches the server's SMS inbox. The static web socket client outlives a
 * test, so the @After method stops it and clears it.
 */
package com.pelneno.UChatPay.chat.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.AppProcess;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatScreens;
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity;
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew;
import com.pelneno.UChatPay.chat.activity.SettingNew;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.sectionIndexer.MainActivity;
import com.pelneno.UChatPay.upay.WalletScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Sync the phone's contacts into the UChat contact list; invite a phone contact who is not on UChat. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

    /** The phone's address book: carol is on UChat, Dina and Evan are not. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort: every query gets the same three rows,
         * with only the display name and number columns, so an app lookup of any other column name
         * finds none.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Carol SG", "+65 8123 4567"});
            // A local-form number with a leading zero and separators. The invite test expects
            // +60125550101 for it: the 0 dropped, the separators removed and country code 60, from
            // the user's stored number, put in front.
            c.addRow(new Object[]{"Dina", "012-555 0101"});
            c.addRow(new Object[]{"Evan", "+65 9123 4567"});
            return c;
        }
        /**
         * Writes are no-ops returning null or 0, so nothing the app writes back changes the rows
         * query returns.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set in setUp; used for the content resolver, permission grants and the activities the app
     * records as started.
     */
    private Application app;

    @Before
    public void setUp() {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        AppProcess.fresh();
        // what Android does at start: the manifests' init providers, and the phone's contacts provider
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelneno.UChatPay.FacebookInitProvider");
        // Registered under ContactsContract.AUTHORITY, so every resolver query on a contacts uri,
        // Phone.CONTENT_URI included, lands in PhoneBook.query.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
        // With these granted, permission checks report them held for the app under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeSocket() {
        // Null when the test never logged in, as in the share-intent test.
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            // Cleared so the next test cannot pick up a client that was already stopped.
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void updateFriendsMatchesPhoneContactsWithUChatUsers() throws Exception {
        // alice logs in; the login stores her phone number, the contact sync's home country
        LoginActivityChatNew login = Robolectric.buildActivity(LoginActivityChatNew.class).setup().get();
        // Runs the work the login screen posted during setup before its views are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.rdfragZapID).performClick();
        ((EditText) login.findViewById(R.id.txt_zapp_id)).setText("alicetan");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        login.findViewById(R.id.loginButton).performClick();
        DBOthers others = new DBOthers(app);
        // The socket's login is done once DBOthers holds the login-done marker under the
        // connected-socket key; waitFor polls it for about 10 seconds.
        waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));

        ContactChatAcitivity contacts = Robolectric.buildActivity(ContactChatAcitivity.class).setup().get();
        contacts.findViewById(R.id.rlUpateFriend).performClick();
        View loading = contacts.findViewById(R.id.img_refresh_loading);
        // Checked right after the click: the refresh shows its spinner before any server answer
        // arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() != View.VISIBLE); // the server's answer ended the refresh

        ViewGroup list = contacts.findViewById(R.id.listView);
        // A ListView creates child rows only when laid out. The tall 4000 px height leaves room
        // for every row, so shows can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // The row shows the name the server holds for the matched number, not the phone book's
        // label for it.
        assertTrue("carol is listed", shows(list, "Carol Wong"));
        assertFalse("a number not on UChat is not listed", shows(list, "Dina"));
    }

    @Test
    public void inviteFriendSharesTheAppLinks() {
        // A stored UserID stands for a logged-in user without going through the login screen.
        new DBOthers(app).insertRecord("UserID", "alicetan");
        ContactChatAcitivity contacts = Robolectric.buildActivity(ContactChatAcitivity.class).setup().get();
        contacts.findViewById(R.id.rlInviteFriend).performClick();

        // Robolectric records the intent instead of starting it. ACTION_SEND is checked directly,
        // so the app starts the share itself and not through a chooser.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.pelneno.UChatPay"));
    }

    /** YES in the invite list's dialog texts the contact's phone, a local-form number in its full international form. */
    @Test
    public void inviteTextsEachPhoneContactWithoutAnAccount() throws Exception {
        ChatScreens.launch(ChatScreens.aliceLoggedIn(app)); // her stored number is Malaysian
        SettingNew settings = Robolectric.buildActivity(SettingNew.class).setup().get();
        settings.findViewById(R.id.rlChatSetting).performClick(); // Settings -> Chat lists the phone's contacts to invite
        // The click only recorded the invite screen's intent; building MainActivity from that
        // intent opens it as Android would.
        Activity invite = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each name with the number the SMS should reach: the local Dina number gains +60, and
        // Evan's +65 9123 4567 only loses its spaces.
        for (String[] contact : new String[][]{{"Dina", "+60125550101"}, {"Evan", "+6591234567"}}) {
            ChatScreens.contactRow(invite, contact[0]).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> { // the server's SMS network got the invitation for that phone
                // BooleanSupplier cannot throw checked exceptions, so a failed request becomes an
                // AssertionError that ends the test.
                try { return WalletScreens.call("/sms/inbox/" + contact[1], null, null).contains("invites you"); } catch (Exception e) { throw new AssertionError(e); }
            });
        }
    }

    private static boolean shows(View view, String text) {
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // hidden rows do not count; the text must match exactly.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        // Depth-first over the children, stopping at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 sleeps of 50 ms, about 10 seconds of real time. Each pass runs the main looper
        // so callbacks posted by network threads take effect.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is evaluated once more after the loop, so one that turns true on the last
        // pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
