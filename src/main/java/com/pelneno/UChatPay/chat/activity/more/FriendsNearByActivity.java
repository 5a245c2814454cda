/*
 * Finds users near the stored device coordinates and lets the user send one of them a friend
 * request. onCreate builds the views, then getLocation sends the coordinates over the websocket.
 * The static responseFromServer receives a reply, drops people already saved as contacts
 * (removeFriend) and refills the shared friendsObject list through updateItemToRecyclerView. The
 * views are kept in static fields so these static methods can reach them, and onDestroy clears
 * those fields. Tapping a row either opens an existing chat, warns that a request is pending, or
 * opens a dialog that sends the request, stores the chat locally and moves to NewBuddiesActivity.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.MakeNewFriendsNearbyAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.skyfishjy.library.RippleBackground;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls onFriendClicked when a row is tapped, which is why this activity implements
 * its listener.
 */
public class FriendsNearByActivity extends BaseActivityChat implements MakeNewFriendsNearbyAdapter.MakeNewFriendListener {
    private static final String TAG = FriendsNearByActivity.class.getSimpleName();

    /**
     * Static so the static callbacks can update the list; assigned in initUI and nulled in
     * onDestroy.
     */
    public static RecyclerView rcvNearby;

    /**
     * Search animation shown while waiting; responseFromServer hides it once at least one person
     * remains after filtering.
     */
    static RippleBackground rippleBackground;

    /**
     * Backed by BaseActivityChat.friendsObject, the same list that updateItemToRecyclerView
     * rebuilds.
     */
    public static MakeNewFriendsNearbyAdapter mAdapter;

    private static JSONObject messageObject;

    public static LinearLayout noContactFoundLayout;

    public static TextView searching_text;

    private GpsTracker gpsTracker;
    private String latitudePosition, longitudePosition;

    private Activity mActivity;
    public View header;
    public RelativeLayout rl_search_tab, iconLeft, iconRight;
    public ImageView iv_contact, iv_search, iv_center, imglogo;
    public TextView txt_upaychat;
    public EditText txt_search;
    private RelativeLayout rl_back;
    private ImageView leftIcon;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private com.google.android.gms.common.api.PendingResult<LocationSettingsResult> result;
    private LocationSettingsRequest.Builder builder;
    private final int REQUEST_LOCATION = 200;
    private final int REQUEST_CHECK_SETTINGS = 300;
    private Button friendsNearByRetryBtn;
    private boolean makeApiCallOnce = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the shared list behind the adapter on every resume; it is filled again only when
        // a nearby result is processed.
        BaseActivityChat.friendsObject.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the static references to this screen's views so it can be collected, unless a
        // newer instance has already replaced them.
        if (rcvNearby != null && rcvNearby.getContext() == this) {
            rcvNearby = null;
            rippleBackground = null;
            mAdapter = null;
            noContactFoundLayout = null;
            searching_text = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_near_by);
        // initUI must run before getLocation so the static views exist before any reply tries to
        // update them.
        initUI();

        getLocation();

        newHeaderSetup();
    }


    /**
     * Sends the stored coordinates over the websocket to look up nearby users.
     */
    private void getLocation() {
        // Nothing is sent if either coordinate is empty; the catch also covers a null coordinate,
        // because calling equals on null throws.
        try {
            if (BaseActivityChat.mLatitude.equals("") || BaseActivityChat.mLongitude.equals("")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            JSONObject objectData = new JSONObject();
            objectData.put("id", ShakeItActivity.randomString(9));
            // A non-numeric coordinate makes parseFloat throw, and the empty catch below swallows
            // it, so no request goes out. A float keeps about seven significant digits, so
            // 123.456789 is sent as roughly 123.45679.
            objectData.put("long", Float.parseFloat(BaseActivityChat.mLongitude));
            objectData.put("lat", Float.parseFloat(BaseActivityChat.mLatitude));

            JSONObject object = new JSONObject();
            // Websocket envelope: "code" and "type" select the operation and "data" carries the
            // payload, the same shape used by addContactToDatabase and makeApiCall.
            object.put("code", "2");
            object.put("type", "f6b");
            object.put("data", objectData);
            WebSocket.sendWebsocket(object.toString());
        } catch (Exception e) {
        }

    }


    /**
     * Acts only when the screen in front is this activity, so replies that arrive while another
     * screen is active are ignored. A null reply shows the empty layout. Otherwise the "people"
     * string is parsed and filtered: for example, three people with one already a contact yields
     * two rows. If none remain, the empty layout is shown, the list is hidden and the ripple keeps
     * running. A missing "people" key or unset static views throw, and the exception is printed
     * and swallowed.
     */
    public static void responseFromServer(JSONObject jdata) {
        try {
            if (getActiveContext().getClass().equals(FriendsNearByActivity.class)) {
                BaseActivityChat.friendsObject.clear();
                if (jdata == null) {
                    noContactFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    searching_text.setText("");
                    noContactFoundLayout.setVisibility(View.GONE);
                    rcvNearby.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = removeFriend(jdata.getString("people"));
                    if (jsonArray.length() > 0) {
                        rippleBackground.setVisibility(View.GONE);
                        updateItemToRecyclerView(jsonArray);
                    } else {
                        noContactFoundLayout.setVisibility(View.VISIBLE);
                        rcvNearby.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function will initialized ui component with its listener.
     */
    private void initUI() {

        // init UI from XML file
        searching_text = findViewById(R.id.searching_text);
        noContactFoundLayout = findViewById(R.id.noContactFoundLayout);
        friendsNearByRetryBtn = findViewById(R.id.friendsNearByRetryBtn);
        rippleBackground = findViewById(R.id.content);

        // Setup recyclerview
        rcvNearby = findViewById(R.id.rcvNearby);
        rcvNearby.setHasFixedSize(true);
        rcvNearby.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the shared list itself, so later changes to friendsObject reach it
        // through updateItem.
        mAdapter = new MakeNewFriendsNearbyAdapter(BaseActivityChat.friendsObject, FriendsNearByActivity.this);
        rcvNearby.setAdapter(mAdapter);


        // Hides the empty layout, then restarts the animation and resends the lookup.
        friendsNearByRetryBtn.setOnClickListener(view -> {
            singleClickOnly(view);
            noContactFoundLayout.setVisibility(View.GONE);
            retry();
        });

        friendsNearByRetryBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Sets the header title to "Friends Nearby", hides the logo and the right icon, and draws the
     * themed background. The left icon acts as back.
     */
    public void newHeaderSetup() {
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Friends Nearby");
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);
        imglogo = header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iconRight.setVisibility(View.GONE);

        iv_center = header.findViewById(R.id.iv_center);
        iv_center.setForeground(ContextCompat.getDrawable(this, R.drawable.shape_vertical_gradient_black));
        // The instance is not kept; it is created before the static theme setting is read.
        new PrefManager(this);
        // Loads the user's theme background; if loading fails, the wallpapereleven drawable is
        // shown instead.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting())
                .error(R.drawable.wallpapereleven)
                .into(iv_center);
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        //left icon
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                onBackPressed();
            }
        });
    }

    /**
     * Restarts the search animation and requests nearby friends again.
     */
    private void retry() {
        // If getLocation returns early because a coordinate is empty, the animation is restarted
        // but no request is sent.
        makeApiCallOnce = true;
        rippleBackground.startRippleAnimation();
        getLocation();
    }


    /**
     * Sends a websocket add-contact request ("f1") identified by the contact's name with method
     * "id". Both log lines use the "contactID::" label, the second for the name.
     */
    public void addContactToDatabase(ContactObject contactObject) {
        JSONObject object = new JSONObject();

        showLOG("contactID::" + contactObject.contactID);
        showLOG("contactID::" + contactObject.contactName);
        try {
            object.put("contact", contactObject.contactName);
            object.put("method", "id");

            JSONObject object1 = new JSONObject();
            object1.put("code", "2");
            object1.put("type", "f1");
            object1.put("data", object);
            WebSocket.sendWebsocket(object1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes the opening message to the local chat and chatroom tables, sends it to the server
     * with method "nearby", then opens NewBuddiesActivity and finishes this screen. The chat and
     * its first message share one UUID.
     */
    public void saveContact(String contactId, String contactName, String msg) {
        String chatUUID = generateUUID();
        String messageUUID = chatUUID;
        String CurrentString = createBodyMessage(msg, "0", "0", contactId, contactName, "", messageUUID, "");
        dBChat.insertRecord(contactId, contactName, CurrentString, "0", contactName,
                timeUTC(), "", "2", "sender", nearBy);
        BaseActivityChat.dBChatroom.insertRecord(contactId, contactName, userID, chatUUID, CurrentString, "0",
                timeUTC(), "", "2");
        String method = "nearby";

        makeApiCall(contactId, msg, method);

        startActivity(new Intent(FriendsNearByActivity.this, NewBuddiesActivity.class));
        FriendsNearByActivity.this.finish();
    }

    /**
     * Uses code "1", unlike the "2" used by the lookup and add-contact envelopes; the type comes
     * from newBuddiesTypeDownload. A JSONException means nothing is sent.
     */
    private void makeApiCall(String to, String msg, String method) {
        try {
            JSONObject object = new JSONObject();
            object.put("to", to);
            object.put("msg", msg);
            object.put("method", method);

            JSONObject object1 = new JSONObject();
            object1.put("code", "1");
            object1.put("type", newBuddiesTypeDownload);
            object1.put("data", object);
            WebSocket.sendWebsocket(object1.toString());
        } catch (JSONException e) {
        }
    }

    AlertDialog brag_dialog;
    String friend_name;
    String discovery_id;

    @Override
    public void onFriendClicked(final ContactObject contactObject) {
        friend_name = contactObject.contactName;
        discovery_id = contactObject.contactID;
        if (!dBContact.getParticularDataWithKey(friend_name, "uchat_name")) {
            if (!dBChat.checkUserAvilabilityNearBy(friend_name)) {
                // Skips building the dialog while the activity is finishing, because showing a
                // dialog on a closing window fails.
                if (!isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.friend_nearby_dialog, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(true);

                    TextView txt_title = dialogView.findViewById(R.id.txt_title);
                    final EditText txt_message_send = dialogView.findViewById(R.id.txt_message_send);
                    Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
                    Button sendBtn = dialogView.findViewById(R.id.sendBtn);

                    txt_title.setText(friend_name);

                    if (txt_message_send != null) {
                        // The hint uses the user's display name, falling back to the stored UserID
                        // when the display name is empty.
                        if (BaseActivityChat.dBOthers.getRecord(displayName_chat).equals("")) {
                            txt_message_send.setHint(BaseActivityChat.dBOthers.getRecord("UserID") + " would like to be your new friend");
                        } else {
                            txt_message_send.setHint(BaseActivityChat.dBOthers.getRecord(displayName_chat) + " would like to be your new friend");
                        }
                        txt_message_send.setSelection(txt_message_send.getText().length());
                    }

                    brag_dialog = dialogBuilder.create();
                    brag_dialog.show();

                    if (sendBtn != null) {
                        sendBtn.setOnClickListener(v -> {
                            singleClickOnly(v);
                            if (txt_message_send != null) {
                                String msg = txt_message_send.getText().toString();
                                // A hint is not text, so an empty field is replaced with the same
                                // default sentence the hint showed.
                                if (msg.equals("")) {
                                    if (BaseActivityChat.dBOthers.getRecord(displayName_chat).equals("")) {
                                        msg = BaseActivityChat.dBOthers.getRecord("UserID") + " would like to be your new friend";
                                    } else {
                                        msg = BaseActivityChat.dBOthers.getRecord(displayName_chat) + " would like to be your new friend";
                                    }
                                }
                                // The add-contact request is sent before saveContact, which
                                // finishes this activity.
                                addContactToDatabase(contactObject);
                                saveContact(discovery_id, friend_name, msg);
                            }
                            brag_dialog.dismiss();
                        });
                    }

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            singleClickOnly(view);
                            brag_dialog.dismiss();
                        }
                    });
                }

            } else {
                alertMessage = AlertMessage.showOneButtonAlertWithListener(this, "You already sent a request to this user", "", "OK", v -> alertMessage.dismiss());
            }

        } else {
            // Scans every "Chat" contact and opens the chatroom for a row whose uchat_name
            // matches, passing that row's contact_id.
            Cursor cursor = BaseActivityChat.dBContact.getAllRecord("Chat");
            try {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(cursor.getColumnIndex("uchat_name")).equals(friend_name)) {
                            Intent intent = new Intent(FriendsNearByActivity.this, ChatroomActivityChat.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(uChatID_name, cursor.getString(cursor.getColumnIndex("contact_id")));
                            intent.putExtra(privateFriends, privateFriends);
                            startActivity(intent);
                            FriendsNearByActivity.this.finish();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even if reading a column throws.
                cursor.close();
            }
        }
    }

    /**
     * An empty message is replaced with a generic one. The dialog cannot be cancelled, so the user
     * must press OK, which runs retry.
     */
    private void requestFailed(String result) {
        if (result.length() == 0 || result.equalsIgnoreCase("")) {
            result = "Something went wrong, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(result)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retry();
                    }
                }).show();
    }

    /**
     * Shows a generic error; pressing Okay starts a new search through retry.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        retry();
                    }
                }).show();
    }


    /**
     * Handles a REST response: filters out saved contacts and shows the rest. Unlike
     * responseFromServer, it hides the ripple and shows the list even when nothing remains after
     * filtering. Parse errors are swallowed.
     */
    protected void successLogin(String friends) {
        try {
            noContactFoundLayout.setVisibility(View.GONE);
            rcvNearby.setVisibility(View.VISIBLE);
            JSONArray jsonArray = removeFriend(friends);
            rippleBackground.setVisibility(View.GONE);
            updateItemToRecyclerView(jsonArray);

        } catch (Exception e) {
        }
    }

    /**
     * Caps the list at 45% of the screen height, multiplying before dividing in integer math: a
     * 1920 px screen gives 1920*45/100 = 864 px.
     */
    public static void setRecyclerviewMaxSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActiveContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mHeight = displayMetrics.heightPixels * 45 / 100;
        rcvNearby.getLayoutParams().height = mHeight;
    }

    /**
     * This function will fetch JSONArray and get and update its data to recyclerview
     * @param jsonArray this is friends present in range
     */
    public static void updateItemToRecyclerView(JSONArray jsonArray) {
        // Rebuilds the list from scratch. A JSONException part way through leaves the entries
        // added so far in the list, and the adapter is not told about them.
        BaseActivityChat.friendsObject.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every key is required; a missing key throws a JSONException and stops the loop.
                String discoveryId = jsonObject.getString("discovery_id");
                String uchatName = jsonObject.getString("uchat_name");
                String distance = jsonObject.getString("distance");
                String sortMetre = jsonObject.getString("sort_metre");
                String picProfile = jsonObject.getString("pic_profile");
                // uchat_name fills both the second and third arguments, and sort_metre rather than
                // distance is passed to the ContactObject.
                ContactObject contactObject = new ContactObject(discoveryId, uchatName, uchatName, sortMetre, picProfile, "", false);
                BaseActivityChat.friendsObject.add(contactObject);
            }
            mAdapter.updateItem(BaseActivityChat.friendsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function removes users who are already saved as contacts
     * from the nearby list.
     * @param friends this contain Jsonarray string get from API
     */
    private static JSONArray removeFriend(String friends){
        try {
            JSONArray array1 = new JSONArray(friends);
            JSONArray array2 = new JSONArray();

            for(int i=0; i<array1.length(); i++){
                JSONObject jsonObject = array1.getJSONObject(i);
                String uchat_name = jsonObject.getString("uchat_name");

                if(!dBContact.getParticularDataWithKey(uchat_name, "username")){
                    array2.put(jsonObject);
                }
            }

            return array2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }


    @Override
    public void onBackPressed() {
        try {
            // The task field is null unless a task was assigned; the resulting exception is
            // caught, so back still finishes the screen.
            friendsNearbyAPIAsyntask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public FriendsNearbyAPIAsyntask friendsNearbyAPIAsyntask = null;

    /**
     * onPreExecute starts the ripple. doInBackground POSTs the bearer token, sk and coordinates to
     * the nearby endpoint and stores the body in getResult. onPostExecute stops the ripple and
     * then shows the empty layout, the results, or the error dialog.
     */
    private class FriendsNearbyAPIAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            rippleBackground.startRippleAnimation();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String service = BaseActivity.getMainURL() + "/api/users/nearby";
            RestClient restClient = new RestClient(service);
            String bearerToken = "Bearer " + PrefManager.getPassaccessToken();
            Log.d("bearertokenasd", "latitude :: " + BaseActivity.mLatitude);
            Log.d("bearertokenasd", "longitude :: " + BaseActivity.mLongitude);
            restClient.AddHeader("Authorization", bearerToken);
            restClient.AddHeader("Accept", "application/json");
            restClient.AddParam("sk", BaseActivity.getSK("confirmtacr"));
            restClient.AddParam("lat", BaseActivity.mLatitude);
            restClient.AddParam("lng", BaseActivity.mLongitude);

            try {
                restClient.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The response is handed over through the getResult field, not the return value;
            // onPostExecute reads it on the main thread after doInBackground has finished.
            getResult = restClient.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            rippleBackground.stopRippleAnimation();
            if (getResult != null && getResult.length() != 0) {
                // An empty array, with or without a trailing newline, means nobody is nearby,
                // while a null or empty body goes to the error dialog.
                if (getResult.equals("[]\n") || getResult.equals("[]")) {
                    noContactFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    successLogin(getResult);
                }
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Written by doInBackground and read by onPostExecute.
     */
    private String getResult;
}
