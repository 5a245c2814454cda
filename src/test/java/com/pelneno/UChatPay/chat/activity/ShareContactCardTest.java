/*
 * Shares a phone-book contact as a card in alice's one-to-one chat with bob, with the address book
 * faked by PhoneBook. Before each test the Picasso and contacts providers are registered and
 * ChatScreens signs alice in with bob as a contact and the needed permissions; After closes both
 * sockets. contactPicker opens the chat, reports the network as up, taps Contact and lays out the
 * picker's list. rowShowing and shows then search that list for the row with an exact name. The
 * first test checks the message bob's side receives and the copy in alice's chatroom database.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share a contact card from the phone's address book in a one-to-one chat; the other user's phone gets it. */
@RunWith(RobolectricTestRunner.class)
public class ShareContactCardTest {

    /** The phone's address book. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returns true so the provider counts as started.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort: every contacts query gets the same two
         * rows, with only the name and number columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Dina Rahman", "+60 12-555 0101"});
            c.addRow(new Object[]{"Rahman", "+60 13-777 0202"}); // another person, his name part of the first one's
            return c;
        }
        /**
         * The type and write methods return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set anew before each test.
     */
    private Application app;
    /**
     * Bob's side of the chat, whose received messages the first test reads; closed in
     * closeSockets.
     */
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers Picasso's provider under the authority its merged manifest entry would have,
        // which sets up Picasso.get for the screens.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.pelneno.UChatPay.com.squareup.picasso");
        // Under the contacts authority, every address-book query the app makes is answered by
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // alice logged in earlier (what LoginActivityChatNew stored); bob is her friend
        bob = aliceWithBob(app, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void contactCardPickedFromThePhoneBookReachesThePeer() throws Exception {
        ViewGroup list = contactPicker();
        View row = rowShowing(list, "Dina Rahman");
        assertNotNull("the phone contact is offered", row);
        row.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the contact exactly as the phone book holds it.
        assertEquals("Do you want to share Dina Rahman contact?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Bob's side waits for the message and returns it; the card's fields sit in a JSON string
        // under body.
        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.contactTypeDownload, got.getString("type"));
        JSONObject card = new JSONObject(got.getString("body"));
        assertEquals("Dina Rahman", card.getString("name"));
        assertEquals("+60 12-555 0101", card.getString("id")); // the number as the phone book holds it
        // the card is in alice's chat with bob too
        assertEquals("boblim", BaseActivityChat.dBChatroom.getParticularData(got.getString("msgID"), "chat_id"));
    }

    /** A contact whose name is part of another contact's name is offered too. */
    @Test
    public void aContactWhoseNameIsPartOfAnothersIsOffered() throws Exception {
        ViewGroup list = contactPicker();
        assertNotNull("Dina Rahman is offered", rowShowing(list, "Dina Rahman"));
        assertNotNull("Rahman is offered", rowShowing(list, "Rahman"));
    }

    /** Alice's chat with bob, online: the attachment panel's Contact opens the contact picker; its laid-out list. */
    private ViewGroup contactPicker() throws Exception {
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        // waitFor polls until the app's receiver has marked the connection as on; the Contact tap
        // is made only after that.
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        chat.findViewById(R.id.attachmentContact).performClick();

        // started returns the intent the chat recorded for ShareContact.
        ShareContact picker = Robolectric.buildActivity(ShareContact.class, started(ShareContact.class)).setup().get();
        ViewGroup list = picker.findViewById(R.id.listView);
        // An exact size of 720 by 4000 gives the list room to lay out rows for both phone
        // contacts, so both can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** The tap target (frmContact) of the list row that shows the given name. */
    private static View rowShowing(View view, String name) {
        // A row is a view directly inside a RecyclerView that holds frmContact and shows the name;
        // the match is whole-text, so searching "Rahman" skips the "Dina Rahman" row and finds the
        // other.
        if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.frmContact) != null && shows(view, name)) return view.findViewById(R.id.frmContact);
        // Searches the children depth-first and returns the first match; if no row shows the name
        // the result is null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) view).getChildAt(i), name);
                if (row != null) return row;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Whole-text equality, not containment, so "Rahman" does not match "Dina Rahman".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
