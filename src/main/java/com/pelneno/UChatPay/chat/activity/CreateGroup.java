/*
 * Second step of creating a group or broadcast: it shows the participants already in the shared
 * createGroupObject list, takes a name and an optional picture, and acts once the user confirms.
 * ContactChatAcitivity.flagBroadCast picks the mode, which sets the hint, the empty-name toast and
 * the confirm dialog. A group is requested by one websocket message from createGroup. A broadcast
 * is written locally by createBroadCast, which then opens its chat room. jsonArray mirrors the
 * selected contact IDs; onCreate builds it and the static changeCount rebuilds it. The static view
 * fields let changeCount update the screen, so it may run only after onCreate has bound them.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.upay.old.others.UploadCroppingImage;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class CreateGroup extends BaseActivityChat {
    private String getSubject;
    private EditText groupSubject ;
    private Button btnCreate;
    /**
     * Static so the static showParticipantCount and changeCount can reach the label; it refers to
     * the view bound by the most recent onCreate.
     */
    public static TextView countParticipant;
    public static ImageView groupImage;
    public static RecyclerView listView;
    /**
     * Contact IDs of the selected participants, in createGroupObject order, as strings.
     * createGroup sends it as "members", and createBroadCast turns it into the member map.
     */
    public static JSONArray jsonArray;
    public View header;
    public RelativeLayout iconLeft, iconRight;
    public ImageView iv_contact, iv_search,iv_center;
    public TextView txt_upaychat,txt_search;
    public RelativeLayout rl_search_tab;
    public PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creategroup);
        setTopColor(this);
        // Set before newHeaderSetup, which passes getActiveContext() to Glide.
        setActiveContext(this);

        prefManager = new PrefManager(this);

        newHeaderSetup();

        groupImage = (ImageView) findViewById(R.id.groupImage);
        groupSubject = findViewById(R.id.groupSubject);
        countParticipant = (TextView) findViewById(R.id.countParticipant);
        btnCreate = (Button) findViewById(R.id.btnCreate);
        listView = (RecyclerView) findViewById(R.id.listView);

        listView.setAdapter(createGroupNewAdapter);

        // Runs after countParticipant is bound just above; calling it earlier would dereference a
        // null label.
        showParticipantCount();

        if (ContactChatAcitivity.flagBroadCast){
            groupSubject.setHint("Type broadcast name here...");
        }

        // Example: selected contacts with IDs "12" and "34" give ["12","34"]; an empty selection
        // gives [].
        jsonArray = new JSONArray();
        String contactID;
        for(int i = 0 ; i < createGroupObject.size() ; i++){
            contactID = createGroupObject.get(i).contactID;
            jsonArray.put(contactID);
        }

        // Picker dialog: item 0 is gallery and item 1 is camera. Each sets the
        // useCamera/useGallery pair before starting UploadCroppingImage, clears pictureUpload and
        // resets the preview to the camera placeholder. "Cancel" (item 2) matches neither branch,
        // so it only closes the dialog.
        groupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                String[] items = {"Gallery","Camera","Cancel"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CreateGroup.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            useCamera = false;
                            useGallery = true;
                            pictureUpload = "";
                            groupImage.setImageResource(R.drawable.camera_icon);
                            Intent intent = new Intent(CreateGroup.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if(item == 1){
                            useCamera = true;
                            useGallery = false;
                            pictureUpload = "";
                            groupImage.setImageResource(R.drawable.camera_icon);
                            Intent intent = new Intent(CreateGroup.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
                builder.show();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // Only an exactly empty name is rejected; the text is not trimmed, so a name of
                // spaces passes to the confirm dialog.
                if (!groupSubject.getText().toString().equals("")){
                    if (ContactChatAcitivity.flagBroadCast){
                        alertCreateBroadcast();
                    }else
                        alertCreate();
                } else {
                    if (ContactChatAcitivity.flagBroadCast)
                        Toast.makeText(CreateGroup.this, "Please enter broadcast name" ,Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(CreateGroup.this, "Please enter group name" ,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        setActiveContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish();
    }

    /**
     * Binds the shared header, turns the search icon into a back arrow, hides the right icon and
     * makes the left icon act as back.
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
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);

        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);

        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });

    }

    /**
     * The dialog cannot be dismissed by touching outside it; only YES continues, and NO closes it
     * without creating anything.
     */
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

    private void alertCreate(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure you want to create a group?");
        builder.setPositiveButton("YES",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                createGroup();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * A broadcast is only written to dBChat, under the name typed in groupSubject; no websocket
     * message is sent.
     */
    private void createBroadCast() {
        try {
            // The room ID combines the groupBroadcast prefix with the current UTC time, so two
            // broadcasts made at different times get different IDs.
            String roomName = groupBroadcast + "_" + timeUTC();
            String broadcastName = groupSubject.getText().toString();

            // member map: each contact as "member", the current user as "creator"
            String mb = "";
            // Example: jsonArray ["12","34"] and userID "7" give
            // {"12":"member","34":"member","7":"creator"}. The creator entry is always written
            // last, so no trailing comma remains; with no contacts the map holds only the creator.
            mb += "{";
            for(int i = 0 ; i < jsonArray.length() ; i++){
                mb += "\""+jsonArray.get(i).toString()+"\":\"member\",";
            }
            mb += "\""+userID+"\":\"creator\"";
            mb += "}";

            String LeaveTime = timeUTC();

            dBChat.insertRecord(roomName
                    ,broadcastName
                    ,NewBroadCastCreated
                    ,"0"
                    ,mb
                    ,LeaveTime
                    ,""
                    ,"1"
                    ,""
                    ,groupBroadcast);

            // Runs after the insert, so the chat list is refreshed once the new room exists.
            ChatFragment.refreshChat();

            // This screen finishes before the chat room starts, so going back from the room does
            // not return to the naming form.
            CreateGroup.this.finish();

            goToChatRoomActivity(roomName);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the chat room for uChatID with CLEAR_TOP and marks it as a broadcast through the
     * privateFriends extra.
     */
    private void goToChatRoomActivity(String uChatID) {
        Intent intent = new Intent(this, ChatroomActivityChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(uChatID_name, uChatID);
        intent.putExtra(privateFriends, groupBroadcast);
        startActivity(intent);
    }

    /**
     * Sends {"code":"3","type":"g0","data":{"members":[ids],"name":typed
     * name,"description":"testing"}} over the websocket. No room is created locally here.
     * groupAdminOpenActivity is set before sending, and super.onBackPressed() is called rather
     * than this class's own override.
     */
    private void createGroup() {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("members", jsonArray);
            dataObject.put("name", groupSubject.getText().toString());
            dataObject.put("description", "testing");

            JSONObject creategroupCode = new JSONObject();
            creategroupCode.put("code", "3");
            creategroupCode.put("type", "g0");
            creategroupCode.put("data", dataObject);
            groupAdminOpenActivity = true;
            WebSocket.sendWebsocket(creategroupCode.toString());
            super.onBackPressed();
        } catch (Exception e){

        }
    }

    /**
     * Singular label only for exactly one participant. Example: 1 gives "Participant : 1", while 0
     * or 3 give "Participants : 0" and "Participants : 3".
     */
    private static void showParticipantCount() {
        if(createGroupObject.size() == 1)
            countParticipant.setText("Participant : "+createGroupObject.size());
        else
            countParticipant.setText("Participants : "+createGroupObject.size());
    }

    /**
     * Called when the selection changes. It refreshes the selected-participant adapter and the
     * label, then rebuilds jsonArray so a later create sends the current members. It needs
     * countParticipant from an earlier onCreate.
     */
    public static void changeCount(){
        createGroupSelectedIAdapter.notifyDataSetChanged();
        showParticipantCount();

        jsonArray = new JSONArray();
        String contactID;
        for(int i = 0 ; i < createGroupObject.size() ; i++){
            contactID = createGroupObject.get(i).contactID;
            jsonArray.put(contactID);
        }
    }

}
