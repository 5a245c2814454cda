package com.pelneno.UChatPay.chat.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.tbruyelle.rxpermissions2.RxPermissions;
import de.hdodenhof.circleimageview.CircleImageView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one open chat. It takes callbacks from the message adapter, stickers, swipe gestures
 * and the camera/gallery helper, and sends its changes to the local chat tables and the websocket.
 */
public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener, ChatroomAdapterNew.onUnBlockContactListener {


    private RelativeLayout attachmentUpay, rl_search_tab;
    private FrameLayout attachmentLayout;
    private LinearLayout attachmentImage, attachmentContact, attachmentDocument, attachmentLocation, attachmentVideo;
    private ImageView iconleft, iconRight;
    private EditText et_search;
    private FrameLayout headerHeader;
    /**
     * These are static, so other classes can change the title and status text without a reference
     * to this activity. They hold the views of the instance that last ran headerSetup.
     */
    public static TextView centerTitle, txt_chatting_status;

    RelativeLayout rl_reply_tab;
    CircleImageView profileIcon;

    private LocationManager locationManager;
    private boolean isGpsProviderEnabled, isNetworkProviderEnabled;
    /**
     * A null value means no coordinate is known yet. checkGPSSetting then asks the fused provider.
     */
    public String mLatitude;
    public String mLongitude;
    ImageView iv_reply_background;

    /**
     * header setup
     */
    private void headerSetup() {

        // Views are looked up on every call, so this must run after the content view is set and
        // before any of these fields is used.
        headerHeader = findViewById(R.id.header);
        centerTitle = findViewById(R.id.centerTitle);
        iconleft = findViewById(R.id.leftIcon);
        iconRight = findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.VISIBLE);
        centerTitle.setVisibility(View.VISIBLE);
        // Back icon onClick
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // Back first closes an open search bar. It leaves the chat only when the bar is
                // already hidden.
                if (rl_search_tab.getVisibility() == (View.VISIBLE)) {
                    rl_search_tab.setVisibility(View.GONE);
                } else {
                    onBackPressed();
                    // Both chat lists are refreshed after leaving, so a message sent here shows up
                    // in them.
                    ChatFragment.refreshChat();
                    MainActivityChatNew.refreshChatMain();
                }

            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rl_search_tab.getVisibility() == (View.VISIBLE)) {
                    rl_search_tab.setVisibility(View.GONE);
                } else {
                    // An earlier query is cleared so each search starts empty.
                    et_search.setText("");
                    rl_search_tab.setVisibility(View.VISIBLE);
                    et_search.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
                    imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        centerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The chat type picks the profile screen: a private chat opens ViewDetails, a
                // group or deleted group opens ViewDetailsMultipleUser, and any other type opens
                // ViewDetailsBroadCast. pchatPrivate must be non-null here.
                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    // CLEAR_TOP reuses an instance of the target already in the task and removes
                    // the activities above it, so repeated taps do not stack profile screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (pchatPrivate.equals(groupFriends) || pchatPrivate.equals(groupFriendsDeleted)) {

                    //open group profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    //open broadcast profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsBroadCast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

            }
        });


        txt_chatting_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // From the status line, any type other than privateFriends opens
                // ViewDetailsMultipleUser.
                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else{
                    //open multiple user
                Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


            }
        });


        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (pchatPrivate.equals(groupFriends) || pchatPrivate.equals(groupFriendsDeleted)) {

                    //open group profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    //open broadcast profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsBroadCast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

            }
        });

    }

    public void blockMessage(String uchatID, int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActiveContext());
        // Not cancellable, so back or an outside tap cannot close it. One of the two buttons must
        // be pressed.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Block " + uchatID + "? Blocked contacts will no longer be able to call you or send you messages.");
        alertDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The BLOCK action is on the negative button and CANCEL on the positive one. Only BLOCK
        // calls blockUchatID, and it runs before the dialog is dismissed.
        alertDialog.setNegativeButton("BLOCK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                blockUchatID(uchatID, position);
                dialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    public void addContact(String mobileNo) {
        JSONObject method = new JSONObject();
        try {
            method.put("contact", mobileNo);
            method.put("method", "id");
            JSONObject jsonObject = new JSONObject();
            // Sends {"code":"2","type":"f1","data":{"contact":mobileNo,"method":"id"}} over the
            // websocket. If building the JSON throws, nothing is sent and the error is only
            // logged.
            jsonObject.put("code", "2");
            jsonObject.put("type", "f1");
            jsonObject.put("data", method);
            WebSocket.sendWebsocket(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteMessage(String messageID) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActiveContext());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Are you sure you want clear chat?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dBChatroom.deleteMessage(messageID);
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    public void detailsMessage(ChatroomObject chatroomObject) {

        final String chatID = chatroomObject.chatID;
        final String chatName = chatroomObject.chatName;
        final String chatFrom = chatroomObject.chatFrom;
        final String chatMessageID = chatroomObject.chatMessageID;
        final String chatMessageJson = chatroomObject.chatMessage;
        final String chatStatus = chatroomObject.chatStatus;
        String chatTime = chatroomObject.chatTime;

        String chatMessage = "Message";
        try {
            JSONObject jsonObject = new JSONObject(chatMessageJson);
            chatMessage = jsonObject.getString("body");
            // Conversion runs only after "body" is read, so if the JSON fails to parse or has no
            // "body", the dialog shows the default text "Message" together with the stored,
            // unconverted chatTime.
            chatTime = convertFullTimeUTC(chatTime);
        } catch (Exception e) {
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.dialog_details, (ViewGroup) findViewById(R.id.custom));

        AlertDialog.Builder adb = new AlertDialog.Builder(ChatroomActivityChat.this);
        adb.setView(view);
        adb.setCancelable(true);
        // The dialog is shown before its fields are filled. Its texts are set through the inflated
        // view afterwards.
        final AlertDialog detailDialog = adb.create();
        detailDialog.show();

        FrameLayout detailsBubble = (FrameLayout) view.findViewById(R.id.detailsBubble);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView from = (TextView) view.findViewById(R.id.from);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView status = (TextView) view.findViewById(R.id.status);

        Button nextButton = (Button) view.findViewById(R.id.nextButton);


        // The match ignores case, so a sender of "ABC" counts as this user when phoneNumberID is
        // "abc". Own messages get the primary colour, others white with black text.
        if (chatFrom.equalsIgnoreCase(phoneNumberID)) {
            detailsBubble.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
            from.setText("Message from You");

        } else {
            detailsBubble.getBackground().setColorFilter(getResources().getColor(R.color.whiteColor), android.graphics.PorterDuff.Mode.MULTIPLY);
            message.setTextColor(getResources().getColor(R.color.blackColor));
            from.setText("Message from " + chatFrom);
        }

        message.setText(chatMessage);
        time.setText(chatTime);
        status.setText(chatStatus);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
    }

    /**
     * attachment Setup
     */
    private void attachmentSetup() {
        // All attachment views must exist in the current layout, or the listener setup below fails
        // on a null view.
        attachmentLayout = findViewById(R.id.attachmentLayout);
        attachmentImage = findViewById(R.id.attachmentImage);
        attachmentUpay = findViewById(R.id.attachmentUpay);
        attachmentContact = findViewById(R.id.attachmentContact);
        attachmentDocument = findViewById(R.id.attachmentDocument);
        attachmentLocation = findViewById(R.id.attachmentLocation);
        attachmentVideo = findViewById(R.id.attachmentVideo);

        attachmentUpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();
            }
        });

        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                // The panel is closed even when offline, and then only a toast appears.
                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    // Starting an attachment drops a pending reply, so the reply bar and its
                    // background are hidden.
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    // The flag is set before the picker opens, so the picker's callback sees a
                    // single image to send.
                    imageForwardSingle = "1";
                    Utility utility = Utility.Companion.getInstance();
                    utility.openCameraGallary(ChatroomActivityChat.this, ChatroomActivityChat.this, false, ChatroomActivityChat.this, "chatroomActivity");
                }
            }
        });

        attachmentContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    // inviteContactAdd runs before ShareContact opens.
                    inviteContactAdd();

                    Intent intent = new Intent(ChatroomActivityChat.this, ShareContact.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        attachmentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                // Location sharing checks only the fine location permission, not the connection.
                // If it is denied, the user is sent to settings instead of the send screen.
                new RxPermissions(ChatroomActivityChat.this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                    if (granted) {
                        startActivity(new Intent(ChatroomActivityChat.this, LocationSendActivity.class));
                    } else {
                        goToSettings();
                    }
                });
            }
        });

        attachmentDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {

                    if (!pchatPrivate.equals(groupBroadcast)) {
                        String messageType = locationTypeDownload;
                        String time = timeUTC_store_considering_time_diff();
                        String messageIDEncode = generateUUID();
                        String messageEncode = createBodyMessage("Shared Location", messageType, "", BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, "", "", messageIDEncode, replymessageID);


                        ChatroomActivityChat.getDateOfNewMessages(time);
                        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageIDEncode, messageEncode, locationTypeDownload, time, "", "0"));
                        chatroomAdapter.notifyAdapter(chatroomObject);

                        cleanSystemGarbage();

                        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageIDEncode, messageEncode, locationTypeDownload, time, "", "0");
                        String secretKeyEncode = dBChat.getGroupEncryptionKey(pchatID);
                        if (pchatPrivate.equals(privateFriends)) {
                            dBChat.deleteRecord(pchatID);
                            dBChat.insertRecord(pchatID, pchatName, messageEncode, locationTypeDownload, pchatNumber, time, pchatImage, "1", secretKeyEncode, pchatPrivate);
                        } else {
                            dBChat.updateTableValue("message", messageEncode, pchatID);
                        }
                        WebSocket.sendMessage(messageEncode, pchatID, messageIDEncode, locationTypeDownload, pchatPrivate);
                    } else {
                        String messageType = locationTypeDownload;
                        String time = timeUTC_store_considering_time_diff();
                        String ID = generateUUID();
                        String message = createBodyMessage("Shared Location", messageType, "", BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, "", "", ID, replymessageID);

                        sendBroadCastMessageLocation("Shared Location", time, messageType, BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, ID, message);
                    }

                    replymessageID = "";
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                }
            }
        });

        attachmentDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    // The reply bar is hidden before ShareDocument opens.
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    Intent intent = new Intent(ChatroomActivityChat.this, ShareDocument.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        attachmentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!intenetConnectionOn) { //internet is not connected
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    // Request code 100 tags this camera request in onRequestPermissionsResult.
                    // Unlike the other options, this one leaves the attachment panel open.
                    ActivityCompat.requestPermissions(ChatroomActivityChat.this, new String[]{Manifest.permission.CAMERA},
                            100);

                    ContextCompat.checkSelfPermission(ChatroomActivityChat.this, Manifest.permission.CAMERA);
                }
            }
        });


        attachmentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.equals(KeyEvent.KEYCODE_BACK)) {
                    hideAttachment();
                }
                // Returning false leaves the touch unconsumed, so views underneath still get it.
                return false;
            }
        });
    }


    private void checkGPSSetting() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The dialog appears only when both the GPS and the network provider are off. One enabled
        // provider is enough to go on.
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location Permission");
            builder.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            builder.setCancelable(false);
            // The dialog cannot be cancelled, so the user must choose either opening settings or
            // the toast below.
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                Intent locationOptions = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 22 marks the return from the location settings screen in
                // onActivityResult.
                startActivityForResult(locationOptions, 22);
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                Log.d("locationdebug", "coarse location not enabled");

                Toast.makeText(ChatroomActivityChat.this, "Enable GPS to use this feature", Toast.LENGTH_SHORT).show();
            });
            builder.show();
        } else {
            // A stored coordinate pair is sent at once. Otherwise the fused provider's last known
            // location is used.
            if (mLatitude != null && mLongitude != null) {
                sendLocation();
            } else {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
                client.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // No cached location is available yet
                                if (location == null) {
                                    return;
                                }
                                // Coordinates are kept as strings, e.g. a latitude of 3.139 is
                                // stored as "3.139" and sent from that field.
                                BaseActivityChat.mLatitude = String.valueOf(location.getLatitude());
                                BaseActivityChat.mLongitude = String.valueOf(location.getLongitude());
                                sendLocation();

                            }
                        });
            }
        }
    }


}
