/*
 * Lists the device's phone contacts that can be invited, sorted by name, in a fast-scroll list
 * under a back-only header. contactAddLocal reads the contacts provider, cleans and validates each
 * number with libphonenumber, drops numbers that dBContact.checkNumber accepts and drops repeats,
 * then fills contactObjectLocal, the list the adapter shows. That list, the adapter, phoneUtil and
 * the database helpers are static members inherited from the base activity, so the static
 * contactAddLocal works on state beyond this instance and needs getActiveContext and the adapter
 * set first.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ContactLocalAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InviteFriendActivityChat extends BaseActivityChat{

    public static RecyclerView listView;
    public TextView txt_search,txt_upaychat;
    public ImageView iv_search;
    public View header;
    public RelativeLayout iconLeft,iconRight,rl_search_tab;
    public  ImageView iv_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friend);
        setActiveContext(this);


        contactObjectLocal.clear();
        // The adapter is built before contactAddLocal because that method ends by notifying it;
        // the list view gets the adapter only after the list is filled.
        contactLocalAdapterNew = new ContactLocalAdapterNew();
        contactAddLocal();

        newHeaderSetup();


        listView = findViewById(R.id.listView);
        listView.setAdapter(contactLocalAdapterNew);

        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) findViewById(R.id.fastscroller);

        // After each layout, visibility is decided only while row 0 is the first visible row; once
        // the list is scrolled further the scroller keeps the state it was given at the top.
        LinearLayoutManager linearlayout= new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == -1)
                        //not initialized, or no items shown, so hide fast-scroller
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                final int lastVisibleItemPosition = findLastVisibleItemPosition();
                // For example, rows 0 to 11 on screen give 12 shown, so 40 contacts exceed that
                // and the scroller appears, while exactly 12 contacts fit and it is hidden.
                int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                //if there aren't enough items, hide the fast scroller
                if (contactLocalAdapterNew.getItemCount() > itemsShown)
                    fastScroller.setVisibility(View.VISIBLE);
                else
                    fastScroller.setVisibility(View.GONE);
            }
        };

        listView.setLayoutManager(linearlayout);

        fastScroller.setRecyclerView(listView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

    }

    public void newHeaderSetup()
    {
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);


        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        // The same back-only header as the help screen, but with no resizing and no theme image.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }


    public static void contactAddLocal() {
        Cursor phones = null;
        try {
            // Every column of every phone row is queried; a contact with several numbers yields
            // several rows, and each is judged on its own below.
            phones = getActiveContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            phoneUtil = PhoneNumberUtil.getInstance();
            contactObjectLocal.clear();
            phones.moveToFirst();

            if (phones.moveToFirst()) {
                do {

                    Boolean flag = true;
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String contNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces, dashes and question marks are stripped so the number can be parsed
                    // and compared as one string; for example "080-123 4567" becomes "0801234567".
                    contNumber = contNumber.replace(" ","");
                    contNumber = contNumber.replace("-","");
                    contNumber = contNumber.replace("?","");
                    contNumber = contNumber.replace("[|?*<\":>+\\[\\]/']","");
                    String international = contNumber;

                    // An empty number gives an empty prefix and so takes the country-code branch,
                    // where it is rejected and the row is skipped.
                    String prefix = contNumber.isEmpty() ? "" : contNumber.substring(0, 1);

                    // A leading "+" means the number carries its own country code. Other numbers
                    // are parsed against the country stored in FACECHAT preferences, or without
                    // them the country of the user's own number.
                    if (prefix.equalsIgnoreCase("+")) {

                        try {

                            String line1 = "";

                            // An empty default region works here because the leading + supplies
                            // the country; a number that cannot be parsed throws into the catch
                            // below.
                            Phonenumber.PhoneNumber number = phoneUtil.parse(contNumber, line1);


                            if (!phoneUtil.isValidNumber(number)) {
                                flag = false;
                            } else if (dBContact.checkNumber(contNumber.toString())) {
                                flag = false;
                            }


                        } catch (Exception e) {
                            //this means phone number was not valid, or some other issue ...
                            e.getMessage();

                            flag = false;
                        }
                    } else {
                        try {

                            SharedPreferences preferencesPhoneVerify = getActiveContext().getSharedPreferences
                                    ("FACECHAT", Context.MODE_PRIVATE);
                            String code = preferencesPhoneVerify.getString("countryCodePlusLocal", null);
                            String norm = preferencesPhoneVerify.getString("countryCodeLocal", null);
                            // Without those settings (VerifyPhone wrote them), the country is the
                            // one of the user's own stored number, as contactAdd takes it.
                            if (code == null) {
                                // Parsing with a null region needs the stored number to start with
                                // +; otherwise it throws and the catch below skips this contact.
                                int own = phoneUtil.parse(dBOthers.getRecord("PhoneNumber"), null).getCountryCode();
                                code = "+" + own;
                                norm = phoneUtil.getRegionCodeForCountryCode(own);
                            }

                            // With code "+1" and contNumber "5551234567", line1 is "+15551234567",
                            // and international becomes the E.164 string "+15551234567".
                            String line1 = code + contNumber;

                            Phonenumber.PhoneNumber number = phoneUtil.parse(line1, norm);
                            international = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);


                            if (!phoneUtil.isValidNumber(number)) {

                                flag = false;
                            } else if (dBContact.checkNumber(contNumber.toString())) {

                                flag = false;
                            }


                        } catch (Exception e) {
                            //this means phone number was not valid, or some other issue ...
                            e.getMessage();
                            flag = false;
                        }
                    }

                    if (flag) {

                        Boolean tak = false;

                        // Repeats are found by a linear scan comparing contNumber with each stored
                        // contactNumber; if an entry already matches, that entry keeps its place
                        // and this row is dropped.
                        for (int i = 0; i < contactObjectLocal.size(); i++) {

                            String NumberMatch = contactObjectLocal.get(i).contactNumber;


                            if (contNumber.equals(NumberMatch)) {

                                tak = true;

                            }

                        }

                        if (!tak) {
                            // The ID is the number in full international form, the one an
                            // invitation goes to.
                            contactObjectLocal.add(new ContactObject
                                    (international, name, "phone",
                                            contNumber, "", "", false));
                        }

                    }

                } while (phones.moveToNext());
            }

        } catch (Exception e) {
            // Any failure here, such as a null cursor or a refused contacts permission, ends the
            // scan early; rows added so far stay, the cursor is closed in finally, and sorting
            // still runs.
            e.printStackTrace();
        } finally {
            if (phones != null) phones.close();
        }

        // Entries are ordered by display name ignoring case, so "alice" comes before "Bob"
        // whatever the capitalisation.
        Collections.sort(contactObjectLocal, new Comparator<ContactObject>() {
            public int compare(ContactObject v1, ContactObject v2) {
                return v1.contactName.compareToIgnoreCase(v2.contactName);
            }
        });



        try {
            // The notify call is guarded so that a null or failing adapter only prints a stack
            // trace instead of throwing to the caller.
            contactLocalAdapterNew.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares every pair of entries by contactNumber, n(n-1)/2 checks in all, and returns true at
     * the first equal pair; an empty or one-item list gives false. For example, 4 entries take up
     * to 6 comparisons.
     */
    public static boolean hasDuplicatesInArrayList(ArrayList<ContactObject> inputList) {

        //Here, the outerloop indicates the index of first element
        // and the inner loop denotes the index of second element
        for(int i=0;i<inputList.size();i++)
            for(int j=i+1;j<inputList.size();j++){

                if((inputList.get(i).contactNumber).equals(inputList.get(j).contactNumber))
                    return true;
            }
        return false;
    }
}
