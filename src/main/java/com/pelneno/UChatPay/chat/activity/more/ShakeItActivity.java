/*
 * Runs the "shake to find new friends" screen. A shake sends one search request with the device
 * location over the WebSocket and starts a blinking animation. The server reply arrives through
 * the static responseFromServer, which parses the "people" list and either shows a retry panel or
 * fills a RecyclerView whose rows call back into onFriendClicked. A tapped person is opened as a
 * chat if already a contact, reported if a request is pending, or else offered a dialog that sends
 * a friend request, stores the first message locally and moves to NewBuddiesActivity. Views, the
 * reply and the shake flag are static so the static reply path can reach them, which means initUI
 * must have run before a reply arrives.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.MakeNewFriendsShakeAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import safety.com.br.android_shake_detector.core.ShakeCallback;
import safety.com.br.android_shake_detector.core.ShakeDetector;
import safety.com.br.android_shake_detector.core.ShakeOptions;

public class ShakeItActivity extends BaseActivityChat implements MakeNewFriendsShakeAdapter.MakeNewFriendListener {

    /**
     * Held statically, like the view fields below, so the static chain responseFromServer,
     * initData, setRecyclerviewMaxSize can reach it without an instance; they refer to the views
     * of the most recently created instance.
     */
    private static MakeNewFriendsShakeAdapter mAdapter;
    /**
     * Static and public, so one value is shared by every instance; true means the next shake may
     * start a search.
     */
    public static boolean shake_once = true;
    public View header;
    public ImageView imglogo;
    /**
     * Filled by onFriendClicked from the tapped row and handed on to saveContact when the request
     * is sent.
     */
    String discovery_id, friend_name;
    public RelativeLayout iconRight, iconLeft;
    public ImageView iv_contact;
    public ImageView iv_center;
    public ImageView iv_search;
    AlertDialog brag_dialog;
    public TextView txt_upaychat;
    static BottomSheetDialog dialog;
    static JSONArray jsonArray;

    private static ImageView leftCenterImage;
    private static TextView first_text;
    private static ImageView rightCenterImage;
    private static RecyclerView rcvShakeIt;
    private static RelativeLayout content;
    /**
     * The alphabet randomString draws from: 52 letters, no digits.
     */
    static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();
    private ShakeDetector shakeDetector;
    private static RecyclerView recyclerView;
    /**
     * Last non-null server reply; a null reply keeps this value, so initData shows the previous
     * result again.
     */
    private static JSONObject messageObject;
    private static BottomSheetBehavior behavior;
    private static LinearLayout noContactFoundLayout;
    private static ArrayList<ContactObject> contactList;
    private Button friendsNearByRetryBtn;
    public EditText txt_search;
    public RelativeLayout rl_search_tab;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because the shake callback and every static method below look up views and
        // system services through getActiveContext.
        setActiveContext(this);
        setContentView(R.layout.activity_shake_it);
        // Must run before the detector starts, since the shake callback uses first_text and the
        // two centre images that initUI assigns.
        initUI();
        newHeaderSetup();

        // Reset here because the static flag may still be false from an earlier instance.
        shake_once = true;

        // Library options: background set off, a 1000 ms interval, a single shake required and a
        // sensibility of 2.0.
        ShakeOptions options = new ShakeOptions()
                .background(false)
                .interval(1000)
                .shakeCount(1)
                .sensibility(2.0f);

        // The returned detector is kept so onStop, onRestart and onDestroy can stop, resume and
        // release it.
        this.shakeDetector = new ShakeDetector(options).start(ShakeItActivity.this, new ShakeCallback() {
            @Override
            public void onShake() {
                try {
                    // Only one search runs per shake. The flag is cleared here, and only the retry
                    // button, a request that could not be built or a new onCreate sets it true
                    // again. After a non-empty result it stays false, so further shakes are ignored.
                    if (shake_once) {
                        shake_once = false;
                        Vibrator v = (Vibrator) BaseActivityChat.getActiveContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(100);
                        // MessageStatuschanged rethrows when it cannot build the request, so the
                        // blink and the "Searching..." text only follow once a request was sent.
                        // initData clears the blink when a reply arrives.
                        MessageStatuschanged();
                        makeBlinkEffect(leftCenterImage, rightCenterImage);
                        first_text.setText("Searching...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up the shared header: title "Shake It!", logo and right icon hidden, background taken
     * from the theme preference, and the left icon used as back.
     */
    public void newHeaderSetup() {

        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Shake It!");
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        imglogo = header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iconRight.setVisibility(View.GONE);

        iv_center = header.findViewById(R.id.iv_center);
        iv_center.setForeground(ContextCompat.getDrawable(this, R.drawable.shape_vertical_gradient_black));
        new PrefManager(this);
        // Loads whatever getThemeSetting returns; if loading fails, the wallpapereleven drawable
        // is shown instead.
        Glide.with(BaseActivityChat.getActiveContext())
                .load(PrefManager.getThemeSetting())
                .error(R.drawable.wallpapereleven)
                .into(iv_center);

        iv_search.setBackgroundResource(R.drawable.back_icon_chat);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    /**
     * Builds the search request {"code":"2","type":"f6","data":{"id","long","lat"}} and sends it.
     * Location strings are parsed as floats, e.g. mLatitude "6.52" gives 6.52f; a null or
     * non-numeric value throws, the catch re-enables shaking and rethrows so onShake skips the
     * searching UI.
     */
    private void MessageStatuschanged() {

        try {
            JSONObject userData = new JSONObject();
            // A new 9-letter id from randomString for each request.
            userData.put("id", randomString(9));
            userData.put("long", (Float.parseFloat(mLongitude)));
            userData.put("lat", (Float.parseFloat(mLatitude)));

            JSONObject js = new JSONObject();
            js.put("code", "2");
            js.put("type", "f6");
            js.put("data", userData);

            WebSocket.sendWebsocket(js.toString());

        } catch (Exception e) {
            shake_once = true;
            throw new IllegalStateException(e);
        }
    }

    /**
     * Static entry for the search reply. A null reply still re-renders from the stored
     * messageObject. friendsObject is cleared after rendering; the adapter was given the separate
     * contactList, so the shown rows stay.
     */
    public static void responseFromServer(JSONObject obj) {

        if (obj != null) {
            messageObject = obj;
        }

        initData();
        friendsObject.clear();
    }

    /**
     * Binds the views the static methods use; the retry button re-arms shaking and restores the
     * prompt after an empty result.
     */
    private void initUI() {

        first_text = findViewById(R.id.first_text);
        noContactFoundLayout = findViewById(R.id.noContactFoundLayout);
        friendsNearByRetryBtn = findViewById(R.id.friendsNearByRetryBtn);
        rightCenterImage = findViewById(R.id.rightCenterImage);
        leftCenterImage = findViewById(R.id.leftCenterImage);
        content = findViewById(R.id.content);

        friendsNearByRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shake_once = true;
                singleClickOnly(v);
                noContactFoundLayout.setVisibility(View.GONE);
                first_text.setVisibility(View.VISIBLE);
                first_text.setText("Shake Your Phone to find New Friends");
            }
        });
    }

    /**
     * Reads "people" as text and parses it as a JSON array. An empty array stops the blink, shows
     * the retry panel and leaves shake_once false, so only retry allows another search. A
     * non-empty one vibrates 300 ms, stops the blink, hides content and builds the list. Missing
     * keys or bad JSON are only logged, leaving the blink running.
     */
    private static void initData() {

        if (messageObject != null) {

            try {
                // The value is not kept; the call only requires an "id" key, and without it
                // JSONException skips all of the rendering below.
                messageObject.getString("id");

                String onlineFriends = messageObject.getString("people");

                JSONArray onlineFrdsArray = new JSONArray(onlineFriends);
                jsonArray = onlineFrdsArray;

                // An empty JSONArray serialises as "[]", so this text comparison detects an empty
                // result.
                if (jsonArray.toString().equals("[]")) {

                    leftCenterImage.clearAnimation();
                    rightCenterImage.clearAnimation();
                    noContactFoundLayout.setVisibility(View.VISIBLE);
                    first_text.setVisibility(View.GONE);
                    shake_once = false;

                } else if (jsonArray.toString().equals("[]")) {
                    leftCenterImage.clearAnimation();
                    rightCenterImage.clearAnimation();
                    noContactFoundLayout.setVisibility(View.VISIBLE);
                    first_text.setVisibility(View.GONE);
                    shake_once = false;

                } else {
                    noContactFoundLayout.setVisibility(View.GONE);
                    first_text.setVisibility(View.VISIBLE);
                    Vibrator v = (Vibrator) getActiveContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(300);
                    leftCenterImage.clearAnimation();
                    rightCenterImage.clearAnimation();
                    // Hides the search area so the list takes its place.
                    content.setVisibility(View.GONE);
                    updateItemToRecyclerView(jsonArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each array element into a ContactObject, using uchat_name as both name and username
     * and sort_metre as the distance field. Every element needs discovery_id, uchat_name,
     * distance, sort_metre and pic_profile; one missing key throws, the catch skips
     * setRecyclerviewMaxSize, and no list is shown.
     */
    private static void updateItemToRecyclerView(JSONArray jsonArray) {

        // Cleared so friendsObject holds only this reply's contacts.
        friendsObject.clear();

        try {
            contactList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String uChat_id = jsonObject.getString("discovery_id");
                String username = jsonObject.getString("uchat_name");
                String name = username;
                jsonObject.getString("distance");
                String sort_metre = jsonObject.getString("sort_metre");
                String image_url = jsonObject.getString("pic_profile");

                ContactObject object = new ContactObject(uChat_id, name, username, sort_metre, image_url, "", false);

                friendsObject.add(object);
                contactList.add(object);
            }

            setRecyclerviewMaxSize(contactList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list with a fresh adapter each time. The active context must be this activity,
     * since it is cast to ShakeItActivity to act as the row listener; another activity would throw
     * ClassCastException.
     */
    private static void setRecyclerviewMaxSize(ArrayList<ContactObject> contactList) {

        rcvShakeIt = getActiveContext().findViewById(R.id.rcvShakeIt);
        rcvShakeIt.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(BaseActivityChat.getActiveContext());
        rcvShakeIt.setLayoutManager(mLayoutManager);

        mAdapter = new MakeNewFriendsShakeAdapter(contactList, (ShakeItActivity) getActiveContext());
        rcvShakeIt.setAdapter(mAdapter);
        rcvShakeIt.setVisibility(View.VISIBLE);
        TextView first_text = (TextView) getActiveContext().findViewById(R.id.first_text);

        first_text.setText("Shake Your Phone to find New Friends");

        // Lists of more than 4 rows are capped at 45% of the screen height, e.g. 2000 px gives 900
        // px; shorter lists keep the layout's own height.
        if (contactList.size() > 4) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActiveContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            rcvShakeIt.getLayoutParams().height = (height * 45) / 100;
        }

    }

    private static JSONArray removeFriend(String removeFriend) {

        try {
            JSONArray jsonArrayFriends = new JSONArray(removeFriend);
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < jsonArrayFriends.length(); i++) {
                JSONObject jsonObject = jsonArrayFriends.getJSONObject(i);

                String username = jsonObject.getString("username");
                boolean record = BaseActivityChat.dBContact.getParticularDataWithKey(username, "username");

                if (!record) {
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray;

        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Starts two independent infinite fades from alpha 1 to 0 over 1000 ms, reversing, so both
     * images fade out and back every 2 s in step. Each view needs its own Animation object; only
     * clearAnimation in initData stops them.
     */
    private static void makeBlinkEffect(ImageView onView, ImageView offView) {

        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(1000);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.REVERSE);

        onView.startAnimation(animation1);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        offView.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops listening whenever the screen is not visible. onRestart starts it again.
        shakeDetector.stopShakeDetector(getBaseContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with the stop in onStop so detection resumes when the screen returns.
        shakeDetector.start(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the detector before the activity is torn down.
        shakeDetector.destroy(getBaseContext());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Picks each of len characters uniformly from AB with the shared SecureRandom; len 0 returns
     * an empty string.
     */
    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Sends {"code":"2","type":"f1","data":{"contact":contactName,"method":"id"}} over the
     * WebSocket; nothing is written locally here, and a JSON error is only logged.
     */
    public void addContactToDatabase(ContactObject contactObject) {

        JSONObject userData = new JSONObject();

        showLOG("contactID::" + contactObject.contactID);
        showLOG("contactID::" + contactObject.contactName);

        try {
            userData.put("contact", contactObject.contactName);
            userData.put("method", "id");

            JSONObject js = new JSONObject();
            js.put("code", "2");
            js.put("type", "f1");
            js.put("data", userData);

            WebSocket.sendWebsocket(js.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the first message locally in dBChat and dBChatroom under friend_name with a fresh
     * message id, then sends it through makeApiCall, then opens NewBuddiesActivity. Local rows are
     * written before sending, and a send error is only logged, so they remain either way.
     */
    public void saveContact(String discovery_id, String friend_name, String message) {

        String messageID = generateUUID();

        String body_exit = createBodyMessage(message, "0", "0", friend_name, "", "", messageID, "");

        dBChat.insertRecord(friend_name, friend_name, body_exit, "0", friend_name, timeUTC(), "", "2", "sender", shakeIt);

        dBChatroom.insertRecord(friend_name, friend_name, userID, messageID, body_exit,
                "0", timeUTC(), "", "2");

        makeApiCall(discovery_id, message);

        getActiveContext().startActivity(new Intent(getActiveContext(), NewBuddiesActivity.class));
        // Closes the active activity, which here is this screen, so back does not return to the
        // search.
        getActiveContext().finish();

    }

    /**
     * Sends
     * {"code":"1","type":newBuddiesTypeDownload,"data":{"to":discovery_id,"msg":message,"method":"shake"}}.
     */
    private void makeApiCall(String discovery_id, String message) {

        try {

            JSONObject userData = new JSONObject();
            userData.put("to", discovery_id);
            userData.put("msg", message);
            userData.put("method", "shake");

            JSONObject js = new JSONObject();
            js.put("code", "1");
            js.put("type", newBuddiesTypeDownload);
            js.put("data", userData);

            WebSocket.sendWebsocket(js.toString());

        } catch (JSONException e) {
            showLOG(e.getMessage());
        }
    }

    /**
     * Handles a tapped row in order: a saved contact with that uchat_name opens its chatroom;
     * otherwise a pending nearby request in dBChat shows a notice; otherwise a dialog offers to
     * send a request. A saved contact never reaches the pending-request check.
     */
    @Override
    public void onFriendClicked(ContactObject contactObject) {

        friend_name = contactObject.contactName;
        discovery_id = contactObject.contactID;

        new ShakeItActivity();

        if (dBContact.getParticularDataWithKey(friend_name, "uchat_name")) {

            // All rows are read because the matching contact_id must be found by scanning the
            // uchat_name column.
            Cursor cursor = dBContact.getAllRecord("Chat");

            try {
                boolean found = cursor.moveToFirst();

                // Rows are compared in turn until the matching contact is found.
                while (found && !friend_name.equals(cursor.getString(cursor.getColumnIndex("uchat_name")))) {
                    found = cursor.moveToNext();
                }
                if (found) {
                    Intent intent = new Intent(getActiveContext(), ChatroomActivityChat.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The chatroom is opened with the matching row's contact_id under the
                    // uChatID_name key.
                    intent.putExtra(uChatID_name, cursor.getString(cursor.getColumnIndex("contact_id")));
                    intent.putExtra(privateFriends, privateFriends);
                    getActiveContext().startActivity(intent);
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

        } else if (dBChat.checkUserAvilabilityNearBy(friend_name)) {

            // The lambda dismisses through the alertMessage field, which holds this dialog once
            // the call returns.
            alertMessage = AlertMessage.showOneButtonAlertWithListener(getActiveContext(), "You already sent a request to this user", "", "OK",
                    view -> alertMessage.dismiss());

        } else {

            // No dialog is built once this activity is finishing.
            if (!isFinishing()) {

                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActiveContext());
                LayoutInflater li = ((Activity) getActiveContext()).getLayoutInflater();
                @SuppressLint("InflateParams") View view = li.inflate(R.layout.friend_nearby_dialog, null);

                alert.setView(view);
                alert.setCancelable(true);

                TextView textView = (TextView) view.findViewById(R.id.friendTitle);
                EditText editText = (EditText) view.findViewById(R.id.txt_message_send);
                Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
                Button sendBtn = (Button) view.findViewById(R.id.sendBtn);

                sendBtn.setBackground(ContextCompat.getDrawable(getActiveContext(), R.drawable.friend_shake_send_icon));
                cancelBtn.setTextColor(ContextCompat.getColor(getActiveContext(), R.color.blueColor));

                textView.setText(friend_name);

                if (editText != null) {
                    // Suggested text uses the stored display name and falls back to the UserID
                    // record when it is empty, giving "<name> would like to be your new friend".
                    if (BaseActivityChat.dBOthers.getRecord(displayName_chat).equals("")) {
                        editText.setHint(BaseActivityChat.dBOthers.getRecord("UserID") + " would like to be your new friend");
                    } else {
                        editText.setHint(BaseActivityChat.dBOthers.getRecord(displayName_chat) + " would like to be your new friend");
                    }
                    // Places the cursor after any text already in the field.
                    int textlength = editText.getText().length();
                    editText.setSelection(textlength);
                }

                androidx.appcompat.app.AlertDialog aDialog = alert.create();
                aDialog.show();

                if (sendBtn != null) {
                    // An empty message is replaced by the same default text as the hint, so a
                    // request always carries a message. The "f1" request goes first; saveContact
                    // then sends the message and leaves this screen.
                    sendBtn.setOnClickListener(view1 -> {
                        singleClickOnly(view1);
                        if (editText != null) {
                            String friendMsg = editText.getText().toString();

                            if (friendMsg.equals("")) {
                                if (BaseActivityChat.dBOthers.getRecord(displayName_chat).equals("")) {
                                    editText.setText(BaseActivityChat.dBOthers.getRecord("UserID") + " would like to be your new friend");
                                } else {
                                    editText.setText(BaseActivityChat.dBOthers.getRecord(displayName_chat) + " would like to be your new friend");
                                }
                                friendMsg = editText.getText().toString();
                            }

                            addContactToDatabase(contactObject);
                            saveContact(discovery_id, friend_name, friendMsg);
                        }
                        // Dismissed even when the field is missing, so the dialog never stays open
                        // after Send.
                        aDialog.dismiss();
                    });
                }

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleClickOnly(v);
                        aDialog.dismiss();
                    }
                });
            }
        }
    }
}
