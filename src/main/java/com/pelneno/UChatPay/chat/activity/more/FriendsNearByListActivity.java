/*
 * Shows nearby users parsed from a JSON string passed in the launching intent, and lets the user
 * open an existing chat or send a friend request. onCreate reads the "friend_list" extra, wires
 * the views, then turns each array entry into a ContactObject in the inherited friendsObject list,
 * which FriendsNearbyAdapter displays. A row tap goes through onClick: a known contact opens
 * ChatroomActivityChat, a user who already has a request gets an alert, and anyone else gets a
 * dialog with an editable greeting. Sending stores the request in the chat and chatroom tables,
 * then pushes it over WebSocket.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.FriendsNearbyAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsNearByListActivity extends BaseActivityChat implements FriendsNearbyAdapter.ItemListener {

    private RecyclerView recyclerView;

    private FriendsNearbyAdapter mAdapter;

    String friend_name;

    private Activity mActivity;

    public AlertMessage alertMessage;

    String discovery_id;

    AlertDialog brag_dialog;

    private RelativeLayout rl_back, badge_layout;

    private String getData;

    private static final int DIALOG_LOGIN = 1;

    private JSONArray friend_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActiveContext(this);

        setContentView(R.layout.activity_friends_near_by_list);

        // Order matters: initData fills getData and initUI creates recyclerView, and retrieveData
        // needs both.
        initData();
        initUI();
        retrieveData();
    }

    private void retrieveData() {
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        friendsObject.clear();

        try {
            // Malformed JSON or a missing key throws JSONException, which ends the loop; rows
            // already added stay in the list.
            friend_array = new JSONArray(getData);

            for (int i = 0; i < friend_array.length(); i++) {
                JSONObject item = friend_array.getJSONObject(i);

                // Every entry must carry discovery_id, uchat_name, distance, sort_metre and
                // pic_profile, because getString throws when a key is absent. The sort_metre value
                // is read only for that check.
                String friend_id = item.getString("discovery_id");
                String friend_name = item.getString("uchat_name");
                String friend_distance = item.getString("distance");
                item.getString("sort_metre");
                String picture_profile = item.getString("pic_profile");

                // friend_name fills two constructor slots, and the picture field takes the
                // pic_profile value.
                friendsObject.add(new ContactObject(friend_id, friend_name, friend_name, friend_distance, picture_profile, "", false));

                mAdapter = new FriendsNearbyAdapter(friendsObject, this);
                recyclerView.setAdapter(mAdapter);
                // the listener receives the calling activity through onClick
                mAdapter.setClickListener(new FriendsNearByListActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * init data
     */
    private void initData() {
        // If the extra is absent, getData stays null.
        if (getIntent().getStringExtra("friend_list") != null) {
            getData = getIntent().getStringExtra("friend_list");
            Log.d("nearbyFriends","data :: "+ getData);
        }
    }

    /**
     * init ui
     */
    private void initUI() {
        badge_layout = findViewById(R.id.badge_layout);
        rl_back = findViewById(R.id.rl_back);
        recyclerView = findViewById(R.id.friends_nearby_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                onBackPressed();
            }
        });

        badge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // The new activity is started through the active context that onCreate registered.
                getActiveContext().startActivity(new Intent(FriendsNearByListActivity.this, NewBuddiesActivity.class));
            }
        });
    }

    @Override
    public void onClick(View view, int position, Activity activity, Context context) {
        // position indexes friendsObject directly, so the list must stay in the same order as the
        // adapter's rows. friend_name and discovery_id are kept in fields because the dialog's
        // send handler reads them later, so a later tap overwrites them.
        ContactObject obj = friendsObject.get(position);
        friend_name = obj.contactName;
        discovery_id = obj.contactID;
        mActivity = activity;

        // There are three outcomes: the name is already a contact, a near-by request already
        // exists, or a new request dialog is shown.
        if (dBContact.getParticularDataWithKey(friend_name, "uchat_name")) {
            // All "Chat" records are scanned and uchat_name is compared exactly. Each matching row
            // starts a chatroom, so duplicate names would start more than one.
            Cursor contacts_cursor = dBContact.getAllRecord("Chat");
            try {
                String name;
                contacts_cursor.moveToFirst();
                if (contacts_cursor.moveToFirst()) {
                    do {
                        name = contacts_cursor.getString(contacts_cursor.getColumnIndex("uchat_name"));

                        if (name.equals(friend_name)) {
                            Intent intent = new Intent(activity, ChatroomActivityChat.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(uChatID_name, contacts_cursor.getString(contacts_cursor.getColumnIndex("contact_id")));
                            intent.putExtra(privateFriends, privateFriends);
                            activity.startActivity(intent);
                        }
                    } while (contacts_cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor even when reading a column throws.
                contacts_cursor.close();
            }
        } else if (dBChat.checkUserAvilabilityNearBy(friend_name)) {
            // The OK listener is empty, so the alert just closes.
            alertMessage = AlertMessage.showOneButtonAlertWithListener(this.mActivity, "You already sent a request to this user", "", "OK", view1 -> {
            });
        } else {
            // The dialog is skipped when the activity is finishing, so nothing is attached to a
            // window that is going away.
            if (!mActivity.isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                View dialogView = activity.getLayoutInflater().inflate(R.layout.friend_nearby_dialog, null);

                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setCancelable(true);

                TextView title = dialogView.findViewById(R.id.conversation_name);
                EditText et_message_input = dialogView.findViewById(R.id.txt_message_send);
                Button btn_cancel = dialogView.findViewById(R.id.cancelBtn);
                Button btn_send = dialogView.findViewById(R.id.sendBtn);

                title.setText(friend_name);

                if (et_message_input != null) {
                    // The greeting uses the display name and falls back to the UserID record when
                    // it is empty. For example, an empty display name and UserID "u1" give "u1
                    // would like to be your new friend".
                    if (dBOthers.getRecord(displayName_chat).equals("")) {
                        et_message_input.setText(dBOthers.getRecord("UserID") + " would like to be your new friend");
                    } else {
                        et_message_input.setText(dBOthers.getRecord(displayName_chat) + " would like to be your new friend");
                    }
                    // Moves the cursor to the end of the prefilled text so the user can keep
                    // typing.
                    et_message_input.setSelection(et_message_input.getText().length());
                }

                // The dialog is stored in a field before the button listeners are set, because
                // both listeners dismiss it through that field.
                brag_dialog = alertDialogBuilder.create();
                brag_dialog.show();

                if (btn_send != null) {
                    btn_send.setOnClickListener(view1 -> {
                        singleClickOnly(view1);
                        brag_dialog.dismiss();

                        if (et_message_input != null) {
                            // Whatever text the user leaves in the box becomes the display_name
                            // argument, which is sent as the request message.
                            saveContact(discovery_id, friend_name, et_message_input.getText().toString());
                        }
                    });
                }

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleClickOnly(v);
                        brag_dialog.dismiss();
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // mAdapter is only assigned inside the parse loop, so it is null when the list is
            // empty or parsing failed; the catch absorbs that case.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One message id is generated and shared by the body and the chatroom row, so both local
     * records point at the same message. Both rows are written before the request goes out.
     */
    public void saveContact(String contact_id, String contact_name, String display_name) {

        String msgId = generateUUID();

        String body = createBodyMessage(display_name, "0", "0", contact_id, contact_name, "", msgId, "");

        dBChat.insertRecord(contact_id, contact_name, body, "0", contact_name, timeUTC(), "", "2", "sender", nearBy);

        dBChatroom.insertRecord(contact_id, contact_name, userID, msgId, body, "0", timeUTC(), "", "2");

        makeApiCall(contact_id, display_name);

    }

    /**
     * Builds {"code":"1","type":newBuddiesTypeDownload,"data":{"to":contact_id,"msg":text}}. If
     * building it throws JSONException, nothing is sent and the local rows remain.
     */
    private void makeApiCall(String contact_id, String displayNameRegister) {
        try {
            JSONObject data = new JSONObject();
            data.put("to", contact_id);
            data.put("msg", displayNameRegister);

            JSONObject payload = new JSONObject();
            payload.put("code", "1");
            payload.put("type", newBuddiesTypeDownload);
            payload.put("data", data);

            WebSocket.sendWebsocket(payload.toString());

        } catch (JSONException e1) {

        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly with finish.
        finish();
    }
}
