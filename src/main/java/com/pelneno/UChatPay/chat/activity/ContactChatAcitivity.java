/*
 * Shows the chat contact list as an alphabetically grouped, searchable, fast-scroll list, with
 * actions to invite friends, create a group or broadcast, open new friends and re-sync contacts
 * with the server. refreshContact reloads the shared contactObjectMain list from the local
 * database, and the search or default path copies it into contactObjectTemp. classNameByAlphabert
 * groups contactObjectTemp by first letter, and setupForMain or setupForSearch turn those groups
 * into adapter rows. The sync button sends an "f0a" request over the WebSocket and shows a loading
 * animation. It is hidden when refreshContact sees the F0c success flag set to "1", or when a
 * 30-second timer runs out. Static views, the timer and its flag are shared so the static refresh
 * methods can reach this screen from outside an instance.
 */
package com.pelneno.UChatPay.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject;
import com.pelneno.UChatPay.chat.adapter.ContactMainRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most list and UI updates only run while getActiveContext() is an instance of this class, so
 * onResume must register the activity before any refresh.
 */
public class ContactChatAcitivity extends BaseActivityChat {

    /**
     * Static so the static refreshContact and setDefaultContactList can push new rows without an
     * instance reference.
     */
    @SuppressLint("StaticFieldLeak")
    public static ContactMainRecyclerAdapter contactMainRecyclerAdapter;
    @SuppressLint("StaticFieldLeak")
    public static IndexFastScrollRecyclerView listView;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    public EditText txt_search;
    private SwipeRefreshLayout swipeLayout;
    public ImageView imglogo;
    public RelativeLayout iconLeft, iconRight;
    public View header;
    public ImageView iv_center, iv_search;
    public ImageView iv_contact;
    public TextView txt_upaychat;
    public RelativeLayout rl_search_tab;
    
    /**
     * Static so the runnables posted by refreshContact and the timer can re-enable the sync button
     * and hide the loading image.
     */
    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout rlInviteFriend, rlCreateGroup, rlUpateFriend, rlNewBroadCast, rlBroadCast, rlNewFriends;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton btn_refresh_assets;
    @SuppressLint("StaticFieldLeak")
    public static ImageView img_refresh_loading;
    /**
     * Created on each sync click; refreshContact cancels it early once the server reports success.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Set true on every timer tick and false on finish or on early cancel, so refreshContact only
     * calls cancel on a timer that is still counting.
     */
    public static boolean isCountDownTimeStart = false;
    public PrefManager prefManager;

    /**
     * True when the broadcast action started selectParticipants and false for group creation; both
     * actions open the same participant screen.
     */
    public static boolean flagBroadCast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_chat_acitivity);
        prefManager = new PrefManager(this);
        contactMainRecyclerAdapter = new ContactMainRecyclerAdapter();
        listView = findViewById(R.id.listView);
        btn_refresh_assets = findViewById(R.id.btn_refresh_assets);
        img_refresh_loading = findViewById(R.id.img_refresh_loading);
        swipeLayout = findViewById(R.id.swipe_container);

        listView.setAdapter(contactMainRecyclerAdapter);
        listView.setLayoutManager(layoutManager);
        listView.setIndexBarTextColor(R.color.alphabertIndexerColor);
        listView.setIndexBarColor(R.color.whiteColor);

        // Allows pull-to-refresh only while the list is scrolled to its top (scrollY 0), so a
        // downward swipe inside the list scrolls it instead of refreshing.
        swipeLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (listView.getScrollY() == 0)
                    swipeLayout.setEnabled(true);
                else
                    swipeLayout.setEnabled(false);
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the work below does not report back to the
                // layout.
                swipeLayout.setRefreshing(false);
                // Clearing the text also fires afterTextChanged, which resets contactObjectTemp to
                // the full list before the explicit calls below.
                txt_search.setText("");
                sortContactList("");
                setDefaultContactList();
                hideSoftKeyboard();
                // Asks the server for the contact list; the local list shown here is rebuilt from
                // the database by refreshContact.
                WebSocket.contactList();
            }
        });
        rlInviteFriend = findViewById(R.id.rlInviteFriend);
        rlInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey you!\nI'm on UChat, an awesome messaging and e-wallet app. Click the link below and connect with me.\nSee you there!\niOS: https://apple.co/2QPYUcJ\nAndroid : https://play.google.com/store/apps/details?id=com.pelneno.UChatPay");
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        });

        rlCreateGroup = findViewById(R.id.rlCreateGroup);
        rlCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this as group creation rather than broadcast before the shared participant
                // flow starts.
                flagBroadCast = false;
                singleClickOnly(view);
                if (contactObjectMain.size() != 0)
                    selectParticipants();
                else
                    Toast.makeText(ContactChatAcitivity.this, "Cannot create group your contact list empty.", Toast.LENGTH_SHORT).show();
            }
        });
        rlUpateFriend = findViewById(R.id.rlUpateFriend);
        rlUpateFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabling the button blocks repeat sync requests until refreshContact sees
                    // success or the 30-second timer finishes.
                    if (rlUpateFriend.isEnabled()) {
                        rlUpateFriend.setEnabled(false);
                    }
                    Toast.makeText(ContactChatAcitivity.this, "Refreshing...", Toast.LENGTH_LONG).show();
                    contactAdd();
                    img_refresh_loading.setVisibility(View.VISIBLE);
                    Glide.with(getActiveContext()).load(R.drawable.logo_gif).into(img_refresh_loading);
                    // Both success flags are reset to "0" so onResume keeps showing the loading
                    // image and refreshContact keeps waiting until the server reply sets F0c back
                    // to "1".
                    prefManager.setSocketF0aSuccess("0");
                    prefManager.setSocketF0cSuccess("0");
                    JSONObject jsonObjectContact = new JSONObject();
                    // Wraps the local contacts gathered by contactAdd under "contacts", giving a
                    // payload of {"code":"2","type":"f0a","data":{"contacts":...}}.
                    jsonObjectContact.put("contacts", jsonObjectContactLocal);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "2");
                    jsonObject.put("type", "f0a");
                    jsonObject.put("data", jsonObjectContact);
                    WebSocket.sendWebsocket(jsonObject.toString());
                    // Runs 30 000 ms with a 1 000 ms interval, about 30 ticks, and acts as a
                    // timeout for the sync request if no success arrives.
                    countDownTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            isCountDownTimeStart = true;
                        }

                        @Override
                        public void onFinish() {
                            isCountDownTimeStart = false;
                            // The button and loading image are only touched while this screen is
                            // still the active one; otherwise the timer ends without UI changes.
                            if (getActiveContext().getClass().equals(ContactChatAcitivity.class)) {
                                if (getActiveContext().getClass().equals(ContactChatAcitivity.class)) {
                                    getActiveContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!rlUpateFriend.isEnabled()) {
                                                rlUpateFriend.setEnabled(true);
                                            }
                                            img_refresh_loading.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    }.start();
                } catch (Exception e) {
                }
            }
        });
        rlNewBroadCast = findViewById(R.id.rlNewBroadcast);
        rlNewBroadCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the participant flow as a broadcast; an empty contact list shows a message
                // instead.
                flagBroadCast = true;
                singleClickOnly(view);
                if (contactObjectMain.size() != 0) {
                    selectParticipants();
                } else
                    Toast.makeText(ContactChatAcitivity.this, "Cannot create broadcast your contact list empty.", Toast.LENGTH_SHORT).show();

            }
        });
        rlNewFriends = findViewById(R.id.rlNewFriends);
        rlNewFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactChatAcitivity.this, NewFriendsActivity.class);
                // CLEAR_TOP reuses an existing new-friends screen in the task instead of stacking
                // a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        newHeaderSetup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WebSocket.updateChatAndChatRoom();
        finish();
    }

    public void newHeaderSetup() {
        // Wires the shared header for this screen: the logo and right icon are hidden, the app
        // name is shown as title and the search tab is made visible.
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.menu_gift_card);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.search);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);
        txt_search.clearFocus();
        imglogo = header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.app_name));
        // The search-slot image shows the back icon here, while the left icon area handles the
        // actual back navigation.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebSocket.updateChatAndChatRoom();
                finish();
            }
        });
        rl_search_tab.setVisibility(View.VISIBLE);
        // Each edit refilters the list through textChangeInEditText; an empty text restores the
        // full list.
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChangeInEditText(s.toString());
            }
        });
    }

    public void selectParticipants() {
        // Clears any participants left over from an earlier selection before the participant
        // screen opens.
        createGroupObject.clear();
        try {
            if (contactObjectMain.size() != 0) {
                Intent intent = new Intent(this, CreateGroupI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // This screen is finished after launching, so returning from group creation does
                // not come back here.
                finish();
            } else {
                Toast.makeText(this, "You can not create. Because your contact list empty.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception w) {
            w.printStackTrace();
            Toast.makeText(this, "You can not create. Because your contact list empty.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing from the shared progress helper, if one exists.
        if (AppProgressBar.getInstance() != null) {
            AppProgressBar.getInstance().cancelProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must come first: setDefaultContactList and refreshContact compare getActiveContext()
        // with this class before posting UI updates.
        setActiveContext(this);

        // A "0" F0c flag means a sync is still pending, so the loading animation is shown again
        // after returning to the screen.
        if (prefManager.getSocketF0cSuccess().equals("0")) {
            try {
                img_refresh_loading.setVisibility(View.VISIBLE);
                Glide.with(getActiveContext()).load(R.drawable.logo_gif).into(img_refresh_loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            img_refresh_loading.setVisibility(View.GONE);
        }

        try {
            // Loads the saved theme wallpaper into the header, falling back to a bundled wallpaper
            // if loading fails.
            Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reloads contacts from the database before the current search text is reapplied, so the
        // filter runs on fresh data.
        refreshContact();
        try {
            textChangeInEditText(txt_search.getText().toString().trim());
        } catch (Exception w) {
            w.printStackTrace();
        }
        // Builds the grouped, letter-headed layout from whatever contactObjectTemp holds after the
        // search was reapplied, with no highlight text.
        contactMainRecyclerAdapter.updateData(setupForMain(), "");
    }

    /**
     * Public and static so it can be called without this activity; the UI parts run only when this
     * screen is active.
     */
    public static void refreshContact() {
        try {
            Cursor cursor = dBContact.getAllFriends("Chat");
            if (cursor != null) {
                // Both lists are emptied only when the cursor is non-null, so a failed query keeps
                // the previous contacts.
                contactObjectMain.clear();
                contactObjectTemp.clear();
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    try {
                        do {
                            String contactId = cursor.getString(cursor.getColumnIndex("contact_id")).toString();
                            String number = cursor.getString(cursor.getColumnIndex("type")).toString();
                            String contactnumber = cursor.getString(cursor.getColumnIndex("number")).toString();
                            String image = cursor.getString(cursor.getColumnIndex("image")).toString();
                            String groupId = cursor.getString(cursor.getColumnIndex("groupId")).toString();
                            // Display names come from getCorrectNameOfUser rather than the row, so
                            // they follow the name rules of the contact database.
                            String UserID = BaseActivityChat.dBOthers.getRecord("UserID");
                            // skip the logged-in user's own entry
                            if (!contactId.equals(UserID))
                                contactObjectMain.add(new ContactObject(contactId, BaseActivityChat.dBContact.getCorrectNameOfUser(contactId), number, contactnumber, image, groupId, false));
                        } while (cursor.moveToNext());
                    } finally {
                        cursor.close();
                    }
                }
                // The temp list starts as a full copy, so an unfiltered view needs no extra step.
                contactObjectTemp.addAll(contactObjectMain);
                dBContact.databaseClose(cursor);
                try {
                    setDefaultContactList();
                    if (getActiveContext().getClass().equals(ContactChatAcitivity.class)) {
                        // F0c success "1" means the server sync has finished, so the sync button
                        // is re-enabled and the loading image hidden before the timeout.
                        if (prefManagerAllsetting.getSocketF0cSuccess().equals("1")) {
                            if (getActiveContext().getClass().equals(ContactChatAcitivity.class)) {
                                getActiveContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!rlUpateFriend.isEnabled()) {
                                            rlUpateFriend.setEnabled(true);
                                        }
                                        // Cancels the timeout only if it is still counting, so its
                                        // onFinish does not repeat the same UI reset.
                                        if (isCountDownTimeStart) {
                                            isCountDownTimeStart = false;
                                            countDownTimer.cancel();
                                        }
                                        img_refresh_loading.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters contactObjectMain into contactObjectTemp by case-insensitive substring match on name
     * or contact ID, then shows the result as search rows.
     */
    private void sortContactList(String string) {
        contactObjectTemp.clear();
        if (contactObjectMain.size() > 0) {
            for (int i = 0; i < contactObjectMain.size(); i++) {
                // Example: the query "al" matches "Alan" and "Sally"; an empty query matches every
                // contact because every string contains "".
                if (contactObjectMain.get(i).contactName.toLowerCase().contains(string.toLowerCase()) || contactObjectMain.get(i).contactID.toLowerCase().contains(string.toLowerCase())) {
                    contactObjectTemp.add(contactObjectMain.get(i));
                }
            }
            // Old row views are removed before the adapter gets the new rows; the query is passed
            // so the adapter receives the search term.
            listView.removeAllViews();
            contactMainRecyclerAdapter.updateData(setupForSearch(), string);
        }
        // Hides the list when nothing matches, including when contactObjectMain itself is empty
        // and the adapter was not updated.
        if (contactObjectTemp.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets contactObjectTemp to every contact and rebuilds the grouped layout; runOnUiThread
     * lets it be called from any thread.
     */
    private static void setDefaultContactList() {
        contactObjectTemp.clear();
        contactObjectTemp.addAll(contactObjectMain);
        // Skipped when another screen is active, so only the list copy is updated then.
        if (getActiveContext().getClass().equals(ContactChatAcitivity.class)) {
            getActiveContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.removeAllViews();
                    contactMainRecyclerAdapter.updateData(setupForMain(), "");
                }
            });
        }
    }

    /**
     * Non-empty text filters the list; empty text restores the full grouped list.
     */
    private void textChangeInEditText(String val) {
        if (val.length() > 0) {
            sortContactList(val.toString());
        } else {
            setDefaultContactList();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Groups a copy of contactObjectTemp by the upper-cased first character of each name; within a
     * letter, contacts keep list order.
     */
    private static Map<String, List<ContactObject>> classNameByAlphabert() {
        Map<String, List<ContactObject>> map = new HashMap<String, List<ContactObject>>();
        List<ContactObject> classes = new ArrayList<>();
        classes.addAll(contactObjectTemp);
        for (ContactObject className : classes) {
            // Example: "amy", "Bob", "alan" give {"A": [amy, alan], "B": [Bob]}.
            String firstLetter = String.valueOf(className.contactName.toUpperCase().toString().charAt(0));
            if (map.containsKey(firstLetter)) {
                List<ContactObject> valueList = map.get(firstLetter);
                valueList.add(className);
                map.put(firstLetter, valueList);
            } else {
                List<ContactObject> valueList = new ArrayList<>();
                valueList.add(className);
                map.put(firstLetter, valueList);
            }
        }
        return map;
    }

    /**
     * Emits two rows per letter, type 0 and type 2, with the same title and contact list, then
     * sorts them by title.
     */
    private static List<MainRecyclerObject> setupForMain() {
        List<MainRecyclerObject> mainRecyclerObjectList = new ArrayList<>();
        Map<String, List<ContactObject>> classNameByAlpbObj = classNameByAlphabert();
        for (Map.Entry<String, List<ContactObject>> entry : classNameByAlpbObj.entrySet()) {
            mainRecyclerObjectList.add(new MainRecyclerObject(0, entry.getKey(), entry.getValue()));
            // Collections.sort is stable, so after sorting, each letter's type 0 row stays just
            // before its type 2 row, e.g. (0,A),(2,A),(0,B),(2,B).
            mainRecyclerObjectList.add(new MainRecyclerObject(2, entry.getKey(), entry.getValue()));
        }
        // Sorting is needed because HashMap iteration order does not follow the alphabet.
        Collections.sort(mainRecyclerObjectList, new Comparator<MainRecyclerObject>() {
            @Override
            public int compare(MainRecyclerObject o1, MainRecyclerObject o2) {
                return (o1.getTitle().compareTo(o2.getTitle()));
            }
        });
        return mainRecyclerObjectList;
    }

    /**
     * Emits one type 2 row per letter and does not sort them, so the letter order follows HashMap
     * iteration.
     */
    private List<MainRecyclerObject> setupForSearch() {
        List<MainRecyclerObject> mainRecyclerObjectList = new ArrayList<>();
        Map<String, List<ContactObject>> classNameByAlpbObj = classNameByAlphabert();
        for (Map.Entry<String, List<ContactObject>> entry : classNameByAlpbObj.entrySet()) {
            mainRecyclerObjectList.add(new MainRecyclerObject(2, entry.getKey(), entry.getValue()));
        }
        return mainRecyclerObjectList;
    }

    /**
     * Uses the focused view's window token to close the keyboard; does nothing when no view has
     * focus.
     */
    public void hideSoftKeyboard() {
        if (getActiveContext().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActiveContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActiveContext().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
