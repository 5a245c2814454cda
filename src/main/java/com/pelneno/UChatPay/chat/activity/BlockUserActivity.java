/*
 * Shows the user's blocked contacts and links to the screen for blocking more. onCreate binds the
 * list and the header. Each onResume reloads the blocked rows from the contact database into the
 * shared blockContactObject list, hands them to blockContactAdapter, and then switches between the
 * list and the empty-state view. setupData and setupUIForList are static and reach the views
 * through static fields, so they must run after init has bound those views. setupData must also
 * run before setupUIForList, because the visibility choice depends on the list size.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.ArrayList;

public class BlockUserActivity extends BaseActivityChat {

    PrefManager prefManager;

    static ArrayList<ContactObject> contactListTemp = new ArrayList<>();
    public int REQUSET_fOR_BLOCK_CONTACT = 1;
    /**
     * Static so the static setupData and setupUIForList can reach the views. They point at the
     * views of the most recently created instance, until that instance is destroyed.
     */
    public static RecyclerView lv_block_user;
    public static LinearLayout lnEmptyList;

    public LinearLayout linUnblockList;
    public RelativeLayout linListForBlock;
    public RelativeLayout iconLeft, iconRight;
    public ImageView iv_contact, iv_search, iv_search_participants,iv_center;
    public ImageView imglogo;
    public TextView txt_upaychat,txt_upaychat_uat, txt_search;
    public static TextView tvNoresult ;

    public RelativeLayout rl_search_tab;
    public Button btnBlock;
    public View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        setActiveContext(this);
        prefManager = new PrefManager(this);
        init();
        newHeaderSetup();


    }

    /**
     * Reloads on every return to the foreground, so the list reflects blocks made on other
     * screens. The data is loaded first because setupUIForList decides visibility from
     * blockContactObject's size.
     */
    protected void onResume() {
        super.onResume();
        setupData();
        setupUIForList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViewById returns this instance's own view. If a newer instance has already replaced
        // the static reference, the comparison fails and the newer instance's views stay in place.
        if (lv_block_user != null && lv_block_user == findViewById(R.id.lv_block_user)) {
            lv_block_user = null;
            lnEmptyList = null;
        }
    }

    private static String getColumnString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    public void init() {
        lv_block_user = (RecyclerView) findViewById(R.id.lv_block_user);

        lnEmptyList = (LinearLayout) findViewById(R.id.lnEmptyList);
        // If the layout lacks lv_block_user, setAdapter throws on null and the exception is only
        // printed. The list is then left without an adapter or layout manager.
        try {
            lv_block_user.setAdapter(blockContactAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BlockUserActivity.this,
                    LinearLayoutManager.VERTICAL, false);
            lv_block_user.setLayoutManager(linearLayoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears blockContactObject in place and refills it from dBContact.getBlockRecord(). Since
     * these members are used from a static method, they are static and shared by every instance.
     */
    public static void setupData() {
        Cursor cursor = null;

        if(blockContactObject.size()>0){
            blockContactObject.clear();
        }
        try {

            cursor = dBContact.getBlockRecord();

            // An empty cursor makes moveToFirst return false, which leaves the list empty. A null
            // cursor throws here; the catch prints it, and finally skips close but still notifies
            // the adapter.
            if (cursor.moveToFirst()) {
                do {
                    // A null column is read as an empty string.
                    String contact_id = getColumnString(cursor, "contact_id");

                    String name = getColumnString(cursor, "uchat_name");
                    if (name.equals("")) {
                        name = getColumnString(cursor, "name");
                    }
                    String type = getColumnString(cursor, "type");
                    String number = getColumnString(cursor, "number");
                    String image = getColumnString(cursor, "image");
                    String groupId = getColumnString(cursor, "groupId");

                    // The name stored in the object comes from getCorrectNameOfUser(contact_id),
                    // not from the uchat_name or name columns read above.
                    ContactObject contactObject_new = new ContactObject(contact_id, BaseActivityChat.dBContact.getCorrectNameOfUser(contact_id), type, number, image, groupId, false);
                    blockContactObject.add(contactObject_new);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally, so the adapter is refreshed even when a read fails partway. In that
            // case it shows whatever rows were added before the failure.
            blockContactAdapter.notifyAdapter(blockContactObject);
        }
    }

    public void newHeaderSetup() {
        header = (RelativeLayout) findViewById(R.id.header);

        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_image);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search_participants);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        txt_upaychat_uat = (TextView) header.findViewById(R.id.txt_upaychat_uat);
        // the title is shown on the UAT label view
        txt_upaychat = txt_upaychat_uat;
        txt_upaychat_uat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Blocked contacts");
        imglogo=(ImageView)header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (EditText) header.findViewById(R.id.txt_search);

        iv_center = (ImageView) header.findViewById(R.id.iv_center);

        iv_contact.setBackgroundResource(R.drawable.add_block_contact_icon);

        // The right header icon, drawn with the add-block image, opens the screen for choosing a
        // contact to block.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSelectUserToBlockActivity();
            }
        });

        // The search-participants view is reused as the back arrow for the left icon.
        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();

            }
        });
    }

    private void toSelectUserToBlockActivity() {

        Intent in = new Intent(this, SelectUserToBlockActivity.class);
        // If SelectUserToBlockActivity is already in the back stack, CLEAR_TOP removes the
        // activities above it instead of stacking another copy on top.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);

    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view; with nothing focused, the method does
        // nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the unblocked-list container, hides the block list, search tab and block button, then
     * recomputes list versus empty-state visibility.
     */
    public void closeList() {


        linUnblockList.setVisibility(View.VISIBLE);
        linListForBlock.setVisibility(View.GONE);
        rl_search_tab.setVisibility(View.GONE);
        btnBlock.setVisibility(View.GONE);
        setupUIForList();

    }

    public static void setupUIForList() {
        // Does nothing when no instance's views are bound, either before init or after onDestroy
        // has cleared them.
        if (lv_block_user == null || lnEmptyList == null) {
            return;
        }

        // For example, three blocked rows show the list and hide the empty view; zero rows do the
        // reverse.
        if (blockContactObject.size() > 0) {
            lv_block_user.setVisibility(View.VISIBLE);
            lnEmptyList.setVisibility(View.GONE);
        } else {
            lv_block_user.setVisibility(View.GONE);
            lnEmptyList.setVisibility(View.VISIBLE);
        }
    }
}
