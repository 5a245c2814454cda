/*
 * Shows the participants of a group, filters them by name or ID as the user types, and acts on a
 * tapped participant. The list arrives in the "participants" parcelable extra and is kept in
 * contactObjectsMain. contactObjectsTemp is the visible subset, rebuilt by setDefaultContactList
 * or sortContactList and handed to the inherited groupContactDetailsAdapter, so item positions
 * index contactObjectsTemp. Tapping another participant opens a popup with message, admin and
 * remove options when ViewDetailsMultipleUser.flagGroupDataChange is set, and otherwise opens a
 * private chat directly.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.others.AlertMessage;

import java.util.ArrayList;

public class SearchParticipantsInGroupActivity extends BaseActivityChat
{
    private ListView listView;
    private View header;
    private FrameLayout headerHeader;
    private TextView centerTitle;
    private ImageView iconleft,iconRight;
    private RelativeLayout rl_search_tab;

    private ImageView iv_back_search;
    private ImageView iv_close;
    private EditText txt_search;
   AlertDialog popupDialog;
    /**
     * contactObjectsMain holds every participant from the intent; contactObjectsTemp holds the
     * rows currently shown, and every click position indexes into it.
     */
    private ArrayList<ContactObject> contactObjectsMain = new ArrayList<>();
    private ArrayList<ContactObject> contactObjectsTemp = new ArrayList<>();
    /**
     * Overwritten on each tap with the tapped participant's contactSelect before the popup is
     * built.
     */
    private boolean adminFlag = false;
    private String groupChatID;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_participants_in_group);


        // When the "participants" list is absent, contactObjectsMain stays the empty list and
        // adminFlag stays false.
        if(getIntent().getExtras().getParcelableArrayList("participants") != null) {
            contactObjectsMain = getIntent().getExtras().getParcelableArrayList("participants");
            adminFlag = getIntent().getExtras().getBoolean("adminFlag");
        }
        setTopColor(SearchParticipantsInGroupActivity.this);

        setActiveContext(SearchParticipantsInGroupActivity.this);
        // The group ID is copied from the shared pchatID now, so it stays correct after the
        // popup's message option overwrites pchatID.
        groupChatID = pchatID;


        headerSetup();
        listView = (ListView)findViewById(R.id.listView);
        // setDefaultContactList fills the adapter with every participant before any search text
        // exists.
        listView.setAdapter(groupContactDetailsAdapter);
        setDefaultContactList();

        //ListView implementation for group participants of current group

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {

                // Rows whose number equals phoneNumberID are never acted on, in either branch. For
                // other rows the popup appears only while flagGroupDataChange is true; otherwise a
                // private chat opens directly.
                if(!phoneNumberID.equals(contactObjectsTemp.get(position).contactNumber.toString()) && ViewDetailsMultipleUser.flagGroupDataChange)
                {

                    // The tapped participant's contactSelect decides whether the popup hides its
                    // admin option.
                    adminFlag = contactObjectsTemp.get(position).contactSelect;
                    showItemClickPopUp(position,adminFlag);
                }else{


                    if(!phoneNumberID.equals(contactObjectsTemp.get(position).contactNumber.toString()))
                    {
                        // Opening the chatroom for the contact clicked
                        final Intent contactroom = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                        // This screen is not finished, so Back from the chat room returns to the
                        // participant list.
                        contactroom.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        contactroom.putExtra(privateFriends, privateFriends);
                        contactroom.putExtra(uChatID_name, contactObjectsTemp.get(position).contactID);
                        startActivity(contactroom); }


                    }
                }

        });

    }


    @Override
    protected void onResume()
    {
        setActiveContext(SearchParticipantsInGroupActivity.this);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    private void headerSetup(){

       header = (FrameLayout)findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);

        centerTitle = (TextView)header.findViewById(R.id.centerTitle);
        iconleft = (ImageView)header.findViewById(R.id.leftIcon);
        iconRight = (ImageView)header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        // The right icon becomes a search icon whose click reveals rl_search_tab.
        iconRight.setImageDrawable(getResources().getDrawable(R.drawable.new_search));

        //Search field
        rl_search_tab      = (RelativeLayout) findViewById(R.id.rl_search_tab);
        iv_back_search      = (ImageView)findViewById(R.id.iv_back_search);
        iv_close           = (ImageView)findViewById(R.id.iv_close);
        txt_search           = (EditText)findViewById(R.id.txt_search);


        centerTitle.setText("Share Contact");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rl_search_tab.setVisibility(View.VISIBLE);

            }
        });
        iv_back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text on hide fires the watcher with "", which restores the full
                // list.
                rl_search_tab.setVisibility(View.GONE);
                txt_search.setText("");

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires afterTextChanged with "", which calls setDefaultContactList.
                txt_search.setText("");
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textChangeInEditText(editable.toString());

            }
        });
    }
    /**
     * Builds a dialog with message, admin and remove options for the participant at position in
     * contactObjectsTemp; selectFlag true hides the admin option. popupDialog is only assigned
     * after create() at the end, but the handlers read it when tapped, by which point it has been
     * set.
     */
    public void showItemClickPopUp(final int position, boolean selectFlag){

        final  AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View messageView = getLayoutInflater().inflate(R.layout.custom_dialog_popup, null);
        builder.setView(messageView);
        //Hide the group admin option when the flag is set

        if(selectFlag== true){

            messageView.findViewById(R.id.txt_group_admin).setVisibility(View.GONE);

        }

        messageView.findViewById(R.id.txt_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // The shared pchat* fields are set to describe a private chat with this contact:
                // an empty message, type and private set to privateFriends, and the time from
                // timeUTC.
                pchatID      = contactObjectsTemp.get(position).contactID;
                pchatName    = contactObjectsTemp.get(position).contactName;

                pchatMessage = "";
                pchatType    = privateFriends;
                pchatNumber  = contactObjectsTemp.get(position).contactNumber;
                pchatTime    = timeUTC();
                pchatImage   = contactObjectsTemp.get(position).contactImage;
                pchatPrivate = privateFriends;

                //Creating new Intent for opening chatroom
                final Intent intent = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                intent.putExtra(uChatID_name, contactObjectsTemp.get(position).contactID);
                intent.putExtra(privateFriends, privateFriends);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The popup is dismissed before the chat room starts.
                popupDialog.dismiss();
                startActivity(intent);

            }
        });
        messageView.findViewById(R.id.txt_group_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                String selectedNumberID = contactObjectsTemp.get(position).contactID;
                // Sends a promote request over WebSocket with the group ID, the contact ID,
                // groupMember and groupMemberPromote, passing null as the last argument.
                WebSocket.changeUsersGroupSettingDetails(groupChatID, selectedNumberID, groupMember, groupMemberPromote,null);

               popupDialog.dismiss();
            }
        });
        messageView.findViewById(R.id.txt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // The popup closes first; the removal request is sent only if YES is pressed in
                // the confirm dialog.
                popupDialog.dismiss();

                alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(BaseActivityChat.getActiveContext(), "Are you sure you want to remove user from group?", "", "YES", "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        singleClickOnly(view);
                        alertMessage.dismiss();

                        String selectedNumberID = contactObjectsTemp.get(position).contactID;
                        // Same request as the admin option, but with groupMemberRemove as the
                        // action.
                        WebSocket.changeUsersGroupSettingDetails(groupChatID, selectedNumberID, groupMember, groupMemberRemove,null);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessage.dismiss();
                    }
                });


            }
        });


         popupDialog = builder.create();
        popupDialog.show();
    }
    /**
     * Rebuilds contactObjectsTemp in original order with each participant whose name or ID
     * contains the text, ignoring case; "DA" keeps a participant named "Dan". If
     * contactObjectsMain is empty, nothing is cleared or notified.
     */
    private void sortContactList(String txtWatcher){
        // sort the contact, based on the texts entered in search filed.
        if(contactObjectsMain.size() >0){
            contactObjectsTemp.clear();
            for (int i = 0; i < contactObjectsMain.size(); i++) {
                if(( contactObjectsMain.get(i).contactName.toLowerCase().contains(txtWatcher.toLowerCase())  ) || (contactObjectsMain.get(i).contactID.toLowerCase().contains(txtWatcher.toLowerCase()))){
                    contactObjectsTemp.add( contactObjectsMain.get(i));
                }

            }
            groupContactDetailsAdapter.notifyAdapter(contactObjectsTemp);
        }
    }

    /**
     * Shows every participant by copying contactObjectsMain into contactObjectsTemp.
     */
    private void setDefaultContactList(){
        contactObjectsTemp.clear();
        contactObjectsTemp.addAll(contactObjectsMain);
        groupContactDetailsAdapter.notifyAdapter(contactObjectsTemp);

    }
    private void textChangeInEditText(String string){

        // Any non-empty text filters the list; empty text restores it in full.
        if(string.length()>0)
        {
            sortContactList(string.toString());
        }else{
            setDefaultContactList();
        }
    }
}
