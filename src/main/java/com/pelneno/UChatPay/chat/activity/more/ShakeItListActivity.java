/*
 * Shows the users found by a shake, passed in as a JSON array string under the "shakeit_list"
 * extra, leaving out anyone whose username is already a contact. Tapping a row opens a
 * friend-request dialog, reports a request that was already sent, or opens the chat room of an
 * existing contact. The click stores the chosen name and id in fields that onPrepareDialog and the
 * send button read later, so the dialog only makes sense after a click. Sending a request writes
 * it to the local chat and chatroom tables and then sends it over the websocket.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.FoundFriendsAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeItListActivity
        extends BaseActivityChat
        implements FoundFriendsAdapter.ItemListener{

    public AlertMessage alertMessage;
    private RelativeLayout badge_layout, rl_back;
    private RecyclerView recyclerView;
    private FoundFriendsAdapter mAdapter;
    /**
     * Raw JSON array text from the intent; stays null when the extra is absent.
     */
    private String getData;
    private JSONArray shakeit_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActiveContext(this);
        setContentView(R.layout.activity_shake_it_list);

        // initData must run first because retrieveData parses getData, and initUI must come before
        // retrieveData because that method attaches the adapter to recyclerView.
        initData();
        initUI();
        retrieveData();
    }

    /**
     * Rebuilds the inherited friendsObject list from getData. Each element needs all four keys, or
     * getString throws and the loop stops. For example, in a three-element array whose second
     * element lacks "distance", only the first entry is shown.
     */
    private void retrieveData() {
        friendsObject.clear();
        try {
            shakeit_array = new JSONArray(getData);

            for (int i = 0; i < shakeit_array.length(); i++) {
                JSONObject jsonData = shakeit_array.getJSONObject(i);
                String discovery_id = jsonData.getString("discovery_id");
                String uchat_name = jsonData.getString("uchat_name");
                String distance = jsonData.getString("distance");
                String username = jsonData.getString("username");

                // A user already stored as a contact under this username is not listed.
                if (!dBContact.getParticularDataWithKey(username, "username")){
                    friendsObject.add(new ContactObject(discovery_id,
                            uchat_name,
                            uchat_name,
                            distance,
                            discovery_id,
                            "",
                            false));
                }

                // The adapter is attached inside the loop, so an empty array leaves the
                // RecyclerView with no adapter at all.
                mAdapter = new FoundFriendsAdapter(friendsObject, this);
                recyclerView.setAdapter(mAdapter);
                mAdapter.setClickListener(ShakeItListActivity.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initUI(){
        badge_layout = (RelativeLayout) findViewById(R.id.badge_layout);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        recyclerView = (RecyclerView) findViewById(R.id.shake_it_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                onBackPressed();
            }
        });

        badge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                // The badge opens the new-buddies screen.
                startActivity(new Intent(ShakeItListActivity.this, NewBuddiesActivity.class));
            }
        });
    }

    private void initData(){
        // Only a non-null extra replaces getData.
        if (getIntent().getStringExtra("shakeit_list") != null){
            getData = getIntent().getStringExtra("shakeit_list");
        }
    }

    /* Start of RECYCLERVIEW Implement */
    String friend_name;
    /**
     * friend_name and discovery_id are set on each row click and read later by onPrepareDialog and
     * the send button.
     */
    String discovery_id;
    private Activity mActivity;

    /**
     * Decides between three outcomes. A name not stored as a contact with no pending request gets
     * the request dialog. A name with a pending request gets a one-button alert. A stored contact
     * has its chat room opened.
     */
    @Override
    public void onClick(View view, int position, Activity activity) {
        // Get Data based on position clicked.
        ContactObject friends = friendsObject.get(position);
        friend_name = friends.contactName;
        // The row's contactImage value is what later becomes the request's "to" id.
        discovery_id = friends.contactImage;
        // The clicked row's activity, used as the context of the repeated-request alert.
        mActivity = activity;

        // Check if the selected user in database.
        if (!dBContact.getParticularDataWithKey(friend_name, "uchat_name")) {
            // Check if the selected user has already request to send add request.
            if (!dBChat.checkUserAvilabilityNearBy(friend_name)) {
                // Show dialog to the user to show alert for the friend request.
                if (!getActiveContext().isFinishing()) {
                    // The first call builds the dialog in onCreateDialog; every call then runs
                    // onPrepareDialog, which fills it with the current friend_name.
                    showDialog(DIALOG_LOGIN);
                }
            } else {
                // Pop message to the user to show that the selected friend has already send request.
                alertMessage = AlertMessage.showOneButtonAlertWithListener(mActivity,
                        "You already sent a request to this user",
                        "",
                        "OK",
                        view1 -> {});
            }
        }else {
            /* Will retrieve contact from database. */
            Cursor fetch_data = dBContact.getAllRecord("Chat");

            try {
                fetch_data.moveToFirst();

                // Walks every "Chat" record, and each row whose contact_id equals friend_name
                // starts a chat room.
                if (fetch_data.moveToFirst()){
                    do {
                        if (fetch_data.getString(fetch_data.
                                getColumnIndex("contact_id")).equals(friend_name)){
                            Intent intent = new Intent(this, ChatroomActivityChat.class);
                            intent.putExtra(uChatID_name, fetch_data.getString(fetch_data.getColumnIndex("contact_id")));
                            intent.putExtra(privateFriends,privateFriends);
                            // If a chat room is already in the back stack, the activities above it
                            // are cleared instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }while (fetch_data.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The cursor is closed even when reading a row throws.
                fetch_data.close();
            }

        }
    }
    /* End of RECYCLERVIEW Implement */



    /* Start of ALERTDIALOG Implement */
    private final static int DIALOG_LOGIN = 1;
    /**
     * Runs once per id; the activity then reuses the dialog, so per-click values are set in
     * onPrepareDialog instead. Inflating uses this activity, so it also works when restored.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null, so no dialog is shown for them.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOGIN:
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.dialog_layout, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContext());
                builder.setView(layout);

                dialog = builder.create();
                break;

            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_LOGIN:
                // The cast holds because onCreateDialog builds this dialog with
                // AlertDialog.Builder.
                AlertDialog alertDialog = (AlertDialog) dialog;

                TextView contact_name = (TextView)alertDialog.findViewById(R.id.txtNumber);
                EditText editText = (EditText)alertDialog.findViewById(R.id.txt_message_send);
                Button cancelBtn = (Button)alertDialog.findViewById(R.id.cancelBtn);
                Button sendBtn = (Button) alertDialog.findViewById(R.id.sendBtn);

                contact_name.setText(friend_name);

                if (editText != null) {
                    // The greeting uses the stored display name and falls back to "UserID" when
                    // that name is empty. For example, a display name of "Ann" gives "Ann would
                    // like to be your new friend".
                    if (dBOthers.getRecord(displayName_chat).equals("")) {
                        editText.setText(dBOthers.getRecord("UserID") + " would like to be your new friend");
                    }else {
                        editText.setText(dBOthers.getRecord(displayName_chat) + " would like to be your new friend");
                    }
                    // Puts the cursor after the prefilled text so the user can add to it.
                    editText.setSelection(editText.getText().length());
                }

                if (sendBtn != null)
                    sendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleClickOnly(v);
                            alertDialog.dismiss();
                            if (editText != null)
                                saveContact(discovery_id, friend_name, editText.getText().toString());
                        }
                    });

                cancelBtn.setOnClickListener(v -> {
                    alertDialog.dismiss();
                });
                break;

            default:
                break;
        }
    }

    /**
     * Records the request locally first, then sends it to the other user over the websocket.
     */
    public void saveContact(String discovery_id, String friend_name, String message){
        // For you
        String uuidTrans = generateUUID();
        String Body = createBodyMessage(message,
                "0", "0",
                friend_name, "",
                "", uuidTrans, "");

        // Stored with "sender" and the shakeIt tag; judging by the arguments, this is how the
        // outgoing request is marked in the chat table.
        dBChat.insertRecord(friend_name,friend_name,Body, "0",
                friend_name,
                timeUTC(),
                "", "1", "sender", shakeIt);

        dBChatroom.insertRecord(friend_name, friend_name,
                userID,uuidTrans, Body,"0",timeUTC(),"","1");

        // For your friend
        makeApiCall(discovery_id, message);
    }

    /**
     * Sends {"code":"1","type":newBuddiesTypeDownload,"data":{"to":discovery_id,"msg":message}} as
     * a string.
     */
    private void makeApiCall(String discovery_id, String message) {
        try {
            // Set friend Data
            JSONObject parameter = new JSONObject();
            parameter.put("to", discovery_id);
            parameter.put("msg", message);

            // Set message body
            JSONObject Body = new JSONObject();
            Body.put("code", "1");
            Body.put("type", newBuddiesTypeDownload);
            Body.put("data", parameter);

            // Send the request over the websocket
            WebSocket.sendWebsocket(Body.toString());

        } catch (JSONException j) {
            // On a JSON error only a log line is written and nothing is sent, while the local
            // records from saveContact remain.
            showLOG(j.getMessage());
        }
    }
}
