/*
 * Contact picker that opens group and broadcast creation. It lists contacts in an alphabet-indexed
 * fast-scroll list grouped by first letter, and a search box filters contactObjectTemp out of the
 * full contactObjectMain. Picked contacts live in the shared createGroupObject list and appear in
 * a separate selected strip. The static selectedListViewChanged keeps that strip, the count and
 * the tick button in step with the list. The tick button needs at least two picks. In group mode
 * it then hands over to CreateGroup; in broadcast mode it confirms and writes the broadcast
 * locally. Removing a contact from the strip comes back through OnSelectedItemCloseClick, which
 * updates the main list to match.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject;
import com.pelneno.UChatPay.chat.adapter.ContactMainRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.chat.others.OnSelectedItemClose;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressWarnings("all")
public class CreateGroupI extends BaseActivityChat implements OnSelectedItemClose {

    /**
     * Static so the static selectedListViewChanged can toggle these views; they refer to the views
     * bound by the most recent onCreate.
     */
    public static IndexFastScrollRecyclerView listView;
    public static RecyclerView lvSelectedGroup;
    public static RelativeLayout rlSelectedGroup, rlInviteFriend,rlBroadCastText,rlCreateGroup  ;
    public static TextView txt_group_member_count,create_group;
    public PrefManager prefManager;

    /**
     * Filled only inside createBroadCast, from the current selection.
     */
    public JSONArray jsonArray;
    public static ImageButton btn_refresh_assets;

    public View header;

    public RelativeLayout iconLeft, iconRight;
    public ImageView iv_contact, iv_search, iv_center;
    public TextView txt_upaychat,txt_search;
    public RelativeLayout rl_search_tab;
    public ContactMainRecyclerAdapter contactMainRecyclerAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before newHeaderSetup, which loads the header image through getActiveContext().
        setActiveContext(this);

        setContentView(R.layout.activity_create_group_i_chat);
        contactMainRecyclerAdapter = new ContactMainRecyclerAdapter();
        prefManager = new PrefManager(this);

        rlSelectedGroup = (RelativeLayout)findViewById(R.id.rlSelectedGroup);
        // The selected strip starts hidden; selectedListViewChanged shows it once at least one
        // contact is picked.
        rlSelectedGroup.setVisibility(View.GONE);

        listView = (IndexFastScrollRecyclerView) findViewById(R.id.listView);
        lvSelectedGroup = (RecyclerView) findViewById(R.id.lvSelectedGroup);
        txt_group_member_count = (TextView)findViewById(R.id.txt_group_member_count);
        create_group = (TextView)findViewById(R.id.create_group);
        rlBroadCastText = (RelativeLayout) findViewById(R.id.rlBroadCastText);
        btn_refresh_assets = (ImageButton) findViewById(R.id.btn_refresh_assets);

        // Called before setupForMain reads contactObjectTemp further down.
        ContactChatAcitivity.refreshContact();

        // Broadcast mode changes the title, shows the explanation text and gives the action button
        // a tick icon.
        if (ContactChatAcitivity.flagBroadCast){
            create_group.setText("New Broadcast");
            rlBroadCastText.setVisibility(View.VISIBLE);
            btn_refresh_assets.setImageResource(R.drawable.ic_orange_tick);
        }

        listView.setAdapter(contactMainRecyclerAdapter);
        lvSelectedGroup.setAdapter(createGroupSelectedIAdapter);
        // Registers this activity as the close listener only when the shared adapter exists;
        // without it, removals from the strip never reach OnSelectedItemCloseClick.
        if (createGroupSelectedIAdapter != null)
            createGroupSelectedIAdapter.setOnSelectedItemClose(this);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listView.setIndexBarTextColor(R.color.alphabertIndexerColor);
        listView.setIndexBarColor(R.color.whiteColor);

        // First fill uses the letter-header layout and an empty search string.
        contactMainRecyclerAdapter.updateData(setupForMain(), "");

        btn_refresh_assets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // Example: 0 picks shows "Please select at least 2 member", 1 pick shows the
                // mode-specific tip, and 2 or more continue.
                if (createGroupObject.size() > 0){

                    String tips = ContactChatAcitivity.flagBroadCast ? "Broadcast must contain at least 2 members" : "Group must contain at least 2 members";

                    if (createGroupObject.size() < 2) {
                        Toast.makeText(CreateGroupI.this, tips, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!ContactChatAcitivity.flagBroadCast){
                        // The selection reaches CreateGroup through the shared createGroupObject,
                        // not through the intent; this screen finishes so back does not return
                        // here.
                        Intent intent = new Intent(CreateGroupI.this, CreateGroup.class);
                        startActivity(intent);
                        finish();
                    }else{
                        alertCreateBroadcast();
                    }

                } else
                    Toast.makeText(CreateGroupI.this, "Please select at least 2 member",Toast.LENGTH_SHORT).show();
            }
        });

        // Initial count uses contactObjectTemp, while selectedListViewChanged later uses
        // contactObjectMain for the total.
        txt_group_member_count.setText("0 / "+contactObjectTemp.size());

        newHeaderSetup();
    }

    private void alertCreateBroadcast(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure you want to a create broadcast?");
        builder.setPositiveButton("YES",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                createBroadCast();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Unlike the naming screen, the broadcast name is the member count plus recipients_broadcast.
     * Example: 3 picks give "3 " + recipients_broadcast. jsonArray is rebuilt first so it matches
     * the current selection.
     */
    private void createBroadCast() {
        try {
            jsonArray = new JSONArray();
            String contactID;
            for(int i = 0 ; i < createGroupObject.size() ; i++){
                contactID = createGroupObject.get(i).contactID;
                jsonArray.put(contactID);
            }

            String roomName = groupBroadcast + "_" + timeUTC();
            String TotalMember = jsonArray.length() + " " + recipients_broadcast;

            // member map: each contact as "member", the current user as "creator"
            String mb = "";
            // Example: picks "12" and "34" with userID "7" give
            // {"12":"member","34":"member","7":"creator"}. The creator entry closes the list, so
            // no trailing comma is left.
            mb += "{";
            for(int i = 0 ; i < jsonArray.length() ; i++){
                mb += "\""+jsonArray.get(i).toString()+"\":\"member\",";
            }
            mb += "\""+userID+"\":\"creator\"";
            mb += "}";

            String LeaveTime = timeUTC();

            dBChat.insertRecord(roomName
                    ,TotalMember
                    ,NewBroadCastCreated
                    ,"0"
                    ,mb
                    ,LeaveTime
                    ,""
                    ,"1"
                    ,""
                    ,groupBroadcast);

            // Refreshed after the insert, so the chat list can pick up the new room.
            ChatFragment.refreshChat();

            // Finishes before opening the room, so back from the room skips the picker.
            CreateGroupI.this.finish();

            goToChatRoomActivity(roomName);
        } catch (Exception e) {
        }
    }

    private void goToChatRoomActivity(String uChatID) {
        Intent intent = new Intent(this, ChatroomActivityChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(uChatID_name, uChatID);
        intent.putExtra(privateFriends, groupBroadcast);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // After the normal back handling, flagBroadCast is cleared so the next creation flow
        // starts in group mode unless it is set again.
        super.onBackPressed();
        ContactChatAcitivity.flagBroadCast = false;
        finish();
    }

    /**
     * Same header setup as the naming screen, plus a visible search tab whose text drives the
     * contact filter.
     */
    public void newHeaderSetup(){

        header = (RelativeLayout) this.findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);

        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);

        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });

        rl_search_tab.setVisibility(View.VISIBLE);

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence search, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable search) {
                // Non-empty text filters the list. Clearing the text restores contactObjectTemp
                // from contactObjectMain and rebuilds it with letter headers, since search results
                // have none.
                if (search.length() > 0) {
                    sortContactList(search.toString());
                } else {
                    contactObjectTemp.clear();
                    contactObjectTemp.addAll(contactObjectMain);
                    contactMainRecyclerAdapter.updateData(setupForMain(), "");
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Updates the strip, the "picked / total" label and the tick button after a selection change.
     * Example: 2 of 40 contacts shows "2 / 40" with strip and tick visible. With no picks both are
     * hidden, and the broadcast hint returns only in broadcast mode.
     */
    public static void selectedListViewChanged(){
        createGroupSelectedIAdapter.notifyDataSetChanged();
        txt_group_member_count.setText(createGroupObject.size()+" / "+contactObjectMain.size());
        if (createGroupObject.size() > 0){
            rlSelectedGroup.setVisibility(View.VISIBLE);
            btn_refresh_assets.setVisibility(View.VISIBLE);
            rlBroadCastText.setVisibility(View.GONE);
        }else{
            rlSelectedGroup.setVisibility(View.GONE);
            btn_refresh_assets.setVisibility(View.GONE);
            if (ContactChatAcitivity.flagBroadCast)
                rlBroadCastText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Case-insensitive substring match on contactName. Example: "AL" keeps "Alice" and "Sal". When
     * contactObjectMain is empty, contactObjectTemp and the adapter are left as they were. The
     * list is hidden whenever contactObjectTemp ends up empty.
     */
    private void sortContactList(String search) {
        if (contactObjectMain.size() > 0){
            contactObjectTemp.clear();
            for (int i = 0; i < contactObjectMain.size(); i++) {
                if (contactObjectMain.get(i).contactName.toLowerCase().contains(search.toLowerCase())) {
                    contactObjectTemp.add(contactObjectMain.get(i));
                }
            }
            contactMainRecyclerAdapter.updateData(setupForSearch(), search);
        }
        if (contactObjectTemp.size() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Groups contactObjectTemp by the upper-cased first character of contactName; every name must
     * be non-null and non-empty. Example: "alice", "Bob", "amy" give "A" -> [alice, amy] and "B"
     * -> [Bob]. The sort also reorders contactObjectTemp itself. Letter sections come out in
     * alphabetical order.
     */
    private static Map<String, List<ContactObject>> classNameByAlphabert() {
        Map<String, List<ContactObject>> map = new TreeMap<>();
        List<ContactObject> list = new ArrayList<>();
        // Sorting before grouping keeps each letter's list in case-insensitive name order.
        Collections.sort(contactObjectTemp, (a, b) -> a.contactName.toLowerCase().compareTo(b.contactName.toLowerCase()));
        list.addAll(contactObjectTemp);
        for (ContactObject item : list) {
            String key = String.valueOf(item.contactName.toUpperCase().toString().charAt(0));
            if (map.containsKey(key)) {
                List<ContactObject> tmpList = map.get(key);
                tmpList.add(item);
                map.put(key, tmpList);
            } else {
                List<ContactObject> tmpList = new ArrayList<>();
                tmpList.add(item);
                map.put(key, tmpList);
            }
        }
        return map;
    }

    /**
     * Two entries per letter, built with 0 and 4 as the first argument and sharing the same key
     * and contacts. Example: letters A and B give [0 A, 4 A, 0 B, 4 B].
     */
    private static List<MainRecyclerObject> setupForMain() {
        List<MainRecyclerObject> mainItemList = new ArrayList<>();
        for (Map.Entry<String, List<ContactObject>> targetEntry : classNameByAlphabert().entrySet()) {
            mainItemList.add(new MainRecyclerObject(0, targetEntry.getKey(), targetEntry.getValue()));
            mainItemList.add(new MainRecyclerObject(4, targetEntry.getKey(), targetEntry.getValue()));
        }
        return mainItemList;
    }

    /**
     * Only the entries built with 4, so search results have no separate header entries. Example: A
     * and B give [4 A, 4 B].
     */
    private List<MainRecyclerObject> setupForSearch() {
        List<MainRecyclerObject> mainItemList = new ArrayList<>();
        for (Map.Entry<String, List<ContactObject>> targetEntry : classNameByAlphabert().entrySet()) {
            mainItemList.add(new MainRecyclerObject(4, targetEntry.getKey(), targetEntry.getValue()));
        }
        return mainItemList;
    }

    @Override
    public void OnSelectedItemCloseClick(ContactObject pModel) {
        for (ContactObject data : contactObjectTemp){
            if (data.contactID == pModel.contactID)
                data.contactSelect = pModel.contactSelect;
        }

        contactMainRecyclerAdapter.updateData(setupForMain(), "");
    }
}
