/*
 * Base activity for the chat screens. It holds process-wide static state (list adapters and the
 * lists behind them, database helpers, preferences, socket handles and the string codes of the
 * chat protocol) and static helpers for UTC time text, JSON message bodies, per-contact and
 * per-group encryption, phone-contact import and screen navigation. Static helpers reach Android
 * through the Activity last passed to setActiveContext, which onCreate and onResume both call, and
 * some fall back to MessagePushNew.mContext. initializeDatabase reopens any closed database helper
 * and must run before dBOthers, dBContact, dBChat or dBChatroom are read. Stored times add the
 * preference time difference, and display helpers subtract it again.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelneno.UChatPay.BaseParentActivity;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.PhoneContactModel;
import com.pelneno.UChatPay.chat.adapter.BlockContactAdapter;
import com.pelneno.UChatPay.chat.adapter.ChatAdapter;
import com.pelneno.UChatPay.chat.adapter.ChatObject;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.ContactAdapter;
import com.pelneno.UChatPay.chat.adapter.ContactAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ContactLocalAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.CreateGroupAdapter;
import com.pelneno.UChatPay.chat.adapter.CreateGroupIAdapter;
import com.pelneno.UChatPay.chat.adapter.CreateGroupNewAdapter;
import com.pelneno.UChatPay.chat.adapter.CreateGroupObject;
import com.pelneno.UChatPay.chat.adapter.CreateGroupSelectedIAdapter;
import com.pelneno.UChatPay.chat.adapter.ForwardMessageAdapter;
import com.pelneno.UChatPay.chat.adapter.ForwardMessageSelectedIAdapter;
import com.pelneno.UChatPay.chat.adapter.FunnyMonkeyAdapter;
import com.pelneno.UChatPay.chat.adapter.FunnyMonkeyObject;
import com.pelneno.UChatPay.chat.adapter.GroupContactAddMemberAdapter;
import com.pelneno.UChatPay.chat.adapter.GroupContactDetailsAdapter;
import com.pelneno.UChatPay.chat.adapter.GroupSelectedMemberToAddAdapter;
import com.pelneno.UChatPay.chat.adapter.LocationAdapter;
import com.pelneno.UChatPay.chat.adapter.LocationObject;
import com.pelneno.UChatPay.chat.adapter.PlayingPandaAdapter;
import com.pelneno.UChatPay.chat.adapter.PlayingPandaObject;
import com.pelneno.UChatPay.chat.adapter.SearchAdapter;
import com.pelneno.UChatPay.chat.adapter.SearchObject;
import com.pelneno.UChatPay.chat.adapter.SelectParticipantsAdapter;
import com.pelneno.UChatPay.chat.adapter.SettingsAdapter;
import com.pelneno.UChatPay.chat.adapter.SettingsObject;
import com.pelneno.UChatPay.chat.adapter.ShareDocumentAdapter;
import com.pelneno.UChatPay.chat.adapter.ShareDocumentObject;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryAdapter;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryObject;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.chat.others.OnVideoUploadCompleted;
import com.pelneno.UChatPay.chat.others.Utility;
import com.pelneno.UChatPay.chat.service.MyLocationListener;
import com.pelneno.UChatPay.chat.websocket.wsmanager.WsManager;
import com.pelneno.UChatPay.chat.websocket.wsmanager.listener.WsStatusListener;
import com.pelneno.UChatPay.upay.activity.business.CompanyDetails;
import com.pelneno.UChatPay.upay.activity.individual.PersonalDetails;
import com.pelneno.UChatPay.upay.activity.intro.RegType;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.NetworkChangeReceiver;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tgio.rncryptor.RNCryptorNative;

/**
 * The SensorEventListener callbacks at the end of the class have empty bodies, so sensor events
 * are accepted and ignored.
 */
public class BaseActivityChat extends BaseParentActivity implements SensorEventListener {
    public static boolean isRegisterPage = false;
    public static boolean LoginFirstTime = false;
    public static boolean SkipLoginSuccessFull = false;
    public static boolean reconnectingSocket = false;
    public static Bitmap mBitmapTrans;
    /**
     * cropBitmap reads index 0 as the x and index 1 as the y of the crop's top-left corner, so the
     * array needs at least two entries before any crop.
     */
    public static float[] mCropPoints;
    /**
     * Gives both the cleared hole in bitmapDraw and the width and height of the region cut by
     * cropBitmap.
     */
    public static Rect mCropRect;
    public static int mRotation;
    /**
     * Static lists are shared by every chat screen in the process, so one activity's edits show up
     * in the next screen without being passed between them.
     */
    public static List<ChatObject> chatObjectMain = new ArrayList<>();
    public static List<ChatObject> chatObjectTemp = new ArrayList<>();
    public static List<ChatObject> buddiesbjectTemp = new ArrayList<>();

    public static ChatAdapter chatAdapter;
    public static ChatroomAdapterNew chatroomAdapter;
    public static ContactAdapter contactAdapter;
    public static ContactAdapterNew contactAdapterNew;
    public static CreateGroupIAdapter createGroupIAdapter;
    public static ForwardMessageAdapter forwardMessageAdapter;
    public static ForwardMessageAdapter forwardMessageAdapterGroup;
    public static GroupContactAddMemberAdapter groupContactAddMemberAdapter;
    public static CreateGroupSelectedIAdapter createGroupSelectedIAdapter;
    public static GroupSelectedMemberToAddAdapter groupSelectedMemberToAddAdapter;
    public static ForwardMessageSelectedIAdapter forwardMessageSelectedIAdapter;
    public static CreateGroupNewAdapter createGroupNewAdapter;
    public static BlockContactAdapter blockContactAdapter;
    public static GroupContactDetailsAdapter groupContactDetailsAdapter;
    public static SelectParticipantsAdapter selectParticipantsAdapter;

    public static ArrayList<ContactObject> contactObjectMain = new ArrayList<>();
    public static ArrayList<ContactObject> contactObjectTemp = new ArrayList<>();
    public static ArrayList<ContactObject> contactObjectGroupMain = new ArrayList<>();
    public static ArrayList<ContactObject> contactObjectGroupTemp = new ArrayList<>();
    public static ArrayList<ContactObject> contactInviteMain = new ArrayList<>();
    public static ArrayList<ContactObject> contactInviteTemp = new ArrayList<>();
    public static ArrayList<ContactObject> friendsObject = new ArrayList<>();
    public static ArrayList<ContactObject> contactObjectLocal = new ArrayList<>();
    public static ArrayList<ContactObject> contactObjectGroupParticipant = new ArrayList<>();
    public static ArrayList<ContactObject> blockContactObject = new ArrayList<>();

    public static ArrayList<ChatroomObject> chatroomObject = new ArrayList<>();

    public static String imageID, nameID, statusID, phoneNumberID,
            upayAccountNameID, upayAccountNumberID, userID, pictureUpload, transferDoneJSON,
            pchatPrivate, pchatTime, pchatTransferFromName, pchatMessage, pchatAccountName,
            pchatAccountNumber, pchatImage, pchatTransaction, pchatName, pchatNumber, pchatType, pchatMessageID,
            pchatAmount, pchatRefID;
    /**
     * Both start as "" rather than null, so string comparisons on them work before any private
     * chat has been opened.
     */
    public static String pchatID = "", pchatIDTemp = "";
    public static int pchatPosition;
    public static int websocketFailuareCount = 0;
    public static String userPassword;
    public static String version;
    public static AlertMessage alertMessage;
    public static File VideoPath, downloadVideoPath;
    private String httpresponse;
    public static JSONObject payload;

    public static Location baseLocation;
    public static LocationAdapter locationAdapter;

    public static String replymessageID = "";
    public static int SwipeDataValue = -1;
    public static int positionSwipeData = -1;


    public static String picturePath;
    private Sensor mAccelerometer;
    public static Bitmap mSaveBitmap;
    public static int force = -1;
    public static boolean useCamera = false;
    public static boolean useAlbum = false;
    public static boolean useGallery = false;
    public static boolean viewImage = false;
    public static boolean grooupImage = false;
    public static boolean groupAdminOpenActivity = false;
    public static String originalImageBitmap = "";
    public static boolean samePageNotification = false;
    public static boolean videoFlagNotification = false;
    private SensorManager mSensorManager;
    boolean mBounded;
    public static List<SettingsObject> settingsObject = new ArrayList<>();
    public static List<FunnyMonkeyObject> funnyMonkeyObject = new ArrayList<>();
    public static List<PlayingPandaObject> playingPandaObject = new ArrayList<>();
    public static List<LocationObject> locationObject = new ArrayList<>();
    public static List<ShareDocumentObject> shareDocumentObject = new ArrayList<>();
    public static List<CreateGroupObject> createGroupObject = new ArrayList<>();

    public static ArrayList<ContactObject> contactObjectGroup = new ArrayList<>();
    public static ArrayList<ContactObject> addContactObjectGroup = new ArrayList<>();
    public static ArrayList<ContactObject> addContactObjectGroupTemp = new ArrayList<>();
    public static ArrayList<ContactObject> selectedGroupMember = new ArrayList<>();
    /**
     * Filled lazily by getInstent. That object is created with new and never goes through
     * onCreate, so its width and height stay 0 and only methods that use static state are useful
     * on it.
     */
    public static BaseActivityChat chat = null;
    public static String groupName = "", type = "";

    public static boolean videoCallReceiver = false;
    public static boolean videoCallSender = false;
    public static String requestVideo = "";
    public static String callerNotification = "";
    public static boolean CheckCallFlag = false;
    public static boolean openApplicationCalling = false;

    public static ArrayList<String> commandRequestVideo = new ArrayList<>();
    public static ArrayList<String> commandCandidate = new ArrayList<>();
    public static boolean commandCandidateFlag = false;


    public static boolean startVideoCalling = false;
    public static boolean cameraPositionBackFlag = false;
    public static boolean callDisconnect = false;


    //PRIVACY
    public static int privacyLastSeen = -1;
    public static int privacyProfilePhoto = -1;
    public static int privacyStatus = -1;


    /**
     * FCM ID and Notification Message ID
     ***/
    public static String fcmID, notificationMessageId = "";

    public static String mLatitude;
    public static String mLongitude;

    public static FunnyMonkeyAdapter funnyMonkeyAdapter;

    public static String callStartTime = "";

    /**
     * Set from the default display in onCreate; bitmapDraw sizes its overlay from these two
     * values.
     */
    public int height;
    public int width;
    public static TransactionHistoryAdapter transactionHistoryAdapter;
    public static List<TransactionHistoryObject> transactionHistoryObject = new ArrayList<>();

    public static SearchAdapter searchAdapter;
    public static List<SearchObject> searchObject = new ArrayList<>();
    public static String checkTransfer;
    Dialog dialog_auto_time;

    /**
     * WEB SOCKET
     ***/
    public static WsManager webSocketClient;
    public static WsStatusListener wsManager;
    public static Toast createToast;
    public static PlayingPandaAdapter playingPandaAdapter;
    public static OnVideoUploadCompleted onVideoUploadCompleted;

    public static ShareDocumentAdapter shareDocumentAdapter;
    public static CreateGroupAdapter createGroupAdapter;
    public static ContactLocalAdapterNew contactLocalAdapterNew;

    /**
     * Database Objects
     ***/
    public static DBContact dBContact;
    public static DBChat dBChat;
    public static DBChatroom dBChatroom;
    public static DBOthers dBOthers;

    public static SettingsAdapter settingsAdapter;

    /**
     * Phone Contacts
     ***/
    public static ArrayList<PhoneContactModel> contactDetailsObject = new ArrayList<>();
    public static PhoneNumberUtil phoneUtil;

    /**
     * Settings PREF
     ***/
    public static PrefManager prefManagerAllsetting;

    /**
     * Contact Load After Login
     ****/
    public static boolean contactFlagSocket = false;
    public static boolean contactFlagLocal = false;
    public static boolean onlineStatusChange = false;

    /**
     * Flag to show Intenet is connected before or not
     **/
    public static boolean intenetConnectionOn = false;

    /**
     * Map for generating contaxct random color
     **/
    public static String dispName = "";
    public static String statusMsg = "";
    public static Map<String, String> groupNameColorMap = new HashMap<>();
    private static MainActivityChatNew mainActivityChatNew = null;
    /**
     * Twenty colour resources that group chats can be coloured from.
     */
    public static Integer[] groupColorCodes = {R.color.g_1, R.color.g_2, R.color.g_3,
            R.color.g_4, R.color.g_5, R.color.g_6, R.color.g_7, R.color.g_8, R.color.g_9,
            R.color.g_10, R.color.g_11, R.color.g_12, R.color.g_13, R.color.g_14, R.color.g_15,
            R.color.g_16, R.color.g_17, R.color.g_18, R.color.g_19, R.color.g_20};
    public NetworkChangeReceiver networkChangeReceiver;

    /***
     * Contact URL Support
     ****/
    public static String supportContactEmail = "support@company.example";
    public static String supportConytactPhone = "+603 0000 0000";
    public static String supportConytactFB = "http://www.facebook.com/examplepage";
    public static String supportConytactInstagram = "http://www.instagram.com/examplepage";

    public static String urlDeleteUserProfile;
    public static String urlDownload;
    public static String urlDownloadGroupProfile;
    public static String urlDownloadProfileAll;
    public static String urlDownloadProfileThumbAll;
    public static String urlUpload;
    public static String urlUploadGroupProfile;
    public static String urlUploadReport;
    public static String urlUploadUserProfile;

    /**
     * Group change keys
     **/
    public static String groupNameChange = "group_name";
    public static String groupImageChange = "group_image";
    public static String groupMember = "group_member";
    public static String groupMemberAdd = "group_add";
    public static String groupMemberRemove = "group_remove";
    public static String groupMemberPromote = "group_promote";
    public static String groupMemberRefresh = "group_refresh";
    public static String groupMemberLeave = "group_leave";

    public static String connectedSocketString = "connectedSocket";
    public static String backupFileDateTime = "backupFileDateTime";
    public static String backupFileSize = "backupFileSize";

    /**
     * Web socket states
     **/
    public static String webSocket_NotConnected = "0";
    public static String webSocket_Connected = "1";
    public static String webSocket_LoginDone = "2";

    public static String NewGroupCreated = "NewGroupCreated";
    public static String MemberAddedToGroup = "memberAddedToGroup";
    public static String NewBroadCastCreated = "NewBroadcastCreated";
    public static String TrasactionHistory = "TransactionHistory";
    public static String TrasactionHistoryName = "Team UChat";
    public static String ewalletKeyword = "ewallet";
    public static String recipients_broadcast = "recipients";

    /**
     * User update types
     **/
    public static String updateUserNumber = "u1";
    public static String updateUserDetails = "u2";
    public static String updateUserSetting = "u3";
    public static String updateUserNotification = "u5";

    public static String displayName_chat = "displayName";
    public static String status_chat = "status";
    public static String userName_chat = "userName";
    public static String status_chat_other = "status";
    public static String email_chat = "email";
    public static String uChatID_name = "uChatID";

    /**
     * Account privacy settings
     **/
    public static String setting_accout_privacy_lastseen = "lastSeen";
    public static String setting_accout_privacy_profilephoto = "profilePhoto";
    public static String setting_accout_privacy_status = "status";
    public static String setting_accout_privacy_readreceipts = "readReceipts";
    public static String setting_accout_privacy_everyone = "everyone";
    public static String setting_accout_privacy_contact = "contact";
    public static String setting_accout_privacy_none = "none";
    public static String setting_accout_privacy_on = "on";
    public static String setting_accout_privacy_off = "off";

    /**
     * Friend request types
     **/
    public static String friendRequest = "friendRequest";
    public static String friendResponse = "friendResponse";
    public static String friendReject = "friendReject";
    public static String friendBlockFutureRequest = "friendBlockFutureRequest";
    public static String friendBlock = "friendBlock";
    public static String friendUnBlock = "friendUnBlock";
    public static String friendEncryption = "friendEncryption";
    public static String friendEntry = "friendEntry";
    public static String friendAll = "friendAll";
    public static String friendFindFromUchatID = "friendFindFromUchatID";
    public static String friendSetAlias = "friendSetAlias";

    /**
     * Message types
     **/
    public static String messageEncryptionTypeDownloadMessage = "Your messages are secured with end-to-end encryption. Tap for more info.";
    public static String messageEncryptionTypeDownload = "z";
    public static String missedCallVoiceTypeDownload = "missed_call_voice";
    public static String missedCallVideoTypeDownload = "missed_call_video";
    public static String dateTypeInChat = "date_in_chat";
    public static String unreadTypeInChat = "unread_chat";
    public static String senderNotFriendType = "sender_not_friend";
    public static String receiverNotFriendReceiveType = "receiver_not_friend_receive_msg";
    public static String receiverNotFriendChattedType = "receiver_not_friend_send_msg";
    public static String receiverNotFriendBlockType = "receiver_not_friend_blocked";
    public static String notFriendChatType = "not_friend_type";
    /**
     * The type codes are compared as strings. "2P" and "3P" are the pending forms of the image and
     * video codes, and imageForwardSingle below also has the value "0", so the field it is read
     * from decides which meaning applies.
     */
    public static String messageTypeDownload = "0";
    public static String voiceTypeDownload = "1";
    public static String imageTypeDownload = "2";
    public static String imageTypeDownloadPending = "2P";
    public static String videoTypeDownload = "3";
    public static String videoTypeDownloadPending = "3P";
    public static String locationTypeDownload = "4";
    public static String contactTypeDownload = "5";
    public static String fileTypeDownload = "7";
    public static String stickerTypeDownload = "11";
    public static String newBuddiesTypeDownload = "m12";
    public static String searchPeopleByLocation = "f6b";
    public static String ewalletTypeDownload = "ewallet";
    public static String deletedMessageTypeDownload = "deleted_message";
    public static String imageForwardSingle = "0";

    /**
     * Chat kinds
     **/
    public static String privateFriends = "private";
    public static String groupFriends = "group";
    public static String groupFriendsAdded = "group_member_added";
    public static String groupFriendsDeleted = "group_deleted";
    public static String groupFriendsPromoted = "group_member_promoted";
    public static String groupFriendsRemoved = "group_member_removed";
    public static String groupFriendsLeave = "group_member_leave";
    public static String groupBroadcast = "broadcast";
    public static String privateFriendsPending = "private_pending";
    public static String groupFriendsPending = "group_pending";
    public static String nearBy = "nearbyFriend";
    public static String shakeIt = "shakeItFriend";
    public static String newBuddiesReceiver = "receiver";
    public static String newBuddiesSender = "sender";
    public static String replymessageIDString = "replymessageID";
    public static String intenetConnectionString = "Please Check Your internet connection";

    public static ProgressDialog resetProgress;

    /**
     * Returns whichever Activity last registered itself. Every screen built on this class
     * registers in onCreate and again in onResume, so this follows the most recently resumed one.
     */
    public static Activity getActiveContext() {
        return activeContext;
    }

    public static void setActiveContext(Activity activeContext) {
        BaseActivityChat.activeContext = activeContext;
    }

    //For chat open and close activity
    public static int chatPosition;


    //returns the instance of the singleton object
    public static BaseActivityChat getInstent() {
        // Lazily creates the shared instance on first call and hands back the same object after
        // that.
        if (chat == null) {
            chat = new BaseActivityChat();
        }
        return chat;
    }

    public static JSONArray jsonObjectContactLocal;


    /**
     * Colours the navigation bar and the status bar only on API 21 and later, and ignores any
     * failure so a theming problem never stops a screen from opening.
     */
    public static void setTopColor(Activity activity) {
        try {
            // Check if the API level is 21 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.colorPrimary));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
        }
    }


    public static FusedLocationProviderClient mFusedLocationClient;
    public LocationListener locationListener;


    /**
     * Show the fast Toast Message
     **/
    public static void showToast(Context context, String text) {

        // A null context does nothing. Any earlier toast is cancelled first, so quick repeated
        // calls replace the message on screen instead of queueing behind it.
        if (context != null) {

            try {

                if (createToast != null) {
                    createToast.cancel();
                }

                createToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                createToast.show();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Show the alert with it's title and message
     **/
    public static void showAlert(Context context, String text, boolean positive, boolean negative) {

        // The dialog cannot be cancelled, and both buttons only dismiss it. A call with positive
        // and negative both false therefore shows a dialog that back and outside taps cannot
        // close.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);

        alertDialog.setMessage(text);

        if (positive) {

            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        if (negative) {

            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        alertDialog.show();

    }


    /**
     * A random UUID in its usual 36-character text form, used as the messageID of the delete
     * bodies below.
     */
    public static String generateUUID() {

        return UUID.randomUUID().toString();

    }

    /**
     * Current time as "yyyy-MM-dd HH:mm:ss" in UTC, whatever the device's own time zone.
     */
    public static String timeUTC() {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date());

    }

    /**
     * Formats the UTC time, parses it back (which drops milliseconds) and adds the stored time
     * difference in milliseconds. A stored "-5000" gives a stamp 5 seconds behind UTC.
     * Long.parseLong runs outside the try, so a non-numeric stored value throws to the caller,
     * while a parse failure returns "".
     */
    public static String timeUTC_store_considering_time_diff() {

        //INPUT THE UTC TIME
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(tz);
        String utc_time = df.format(new Date());

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        formatter.setTimeZone(timeZone);
        String time = "";
        // The preferences are created on demand from the active activity, or else from the
        // push-message context, so this helper also works when it is called from message handling
        // with no chat screen open.
        if (prefManagerAllsetting == null) {
            if (getActiveContext() != null) {
                prefManagerAllsetting = new PrefManager(getActiveContext());
            } else if (MessagePushNew.mContext != null) {
                prefManagerAllsetting = new PrefManager(MessagePushNew.mContext);
            }
        }
        long time_diff = Long.parseLong(prefManagerAllsetting.getTimeDiff());

        try {
            long UTC_time = formatter.parse(utc_time).getTime() + time_diff;
            time = formatter.format(new Date(UTC_time));
        } catch (Exception e) {
        }
        return time;

    }

    /**
     * The same offset calculation as timeUTC_store_considering_time_diff, but it returns epoch
     * milliseconds, with 0 on a parse failure. It does not create prefManagerAllsetting, so that
     * must already be set.
     */
    public static long getTimeMillUTC_considering_time_diff() {

        //INPUT THE UTC TIME
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(tz);
        String utc_time = df.format(new Date());

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        formatter.setTimeZone(timeZone);
        long time_diff = Long.parseLong(prefManagerAllsetting.getTimeDiff());
        long UTC_time = 0;

        try {
            UTC_time = formatter.parse(utc_time).getTime() + time_diff;

        } catch (Exception e) {
        }
        return UTC_time;

    }

    /**
     * Compact "yyyyMMddHHmmss" UTC text of 14 digits. Because every field is fixed-width and
     * ordered largest first, string order matches time order.
     */
    public static String timeUTCTemp() {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(tz);
        return df.format(new Date());

    }

    public static String timeUTCCall() {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date());

    }

    public static String convertDateTimeUTC(String date) {

        String dateToStr = "";
        String timeToStr = "";
        // The input is parsed as UTC, but the two output formats keep the device's default zone.
        // In UTC+8, a stamp of 23:30:00 UTC becomes 07:30 AM on the next day, so both the day
        // shown and the today check use local time.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat DateFormat = new SimpleDateFormat("EEE d MMM");
        DateFormat TimeFormat = new SimpleDateFormat("h:mm a");
        try {

            Date dateObject = format.parse(date);
            dateToStr = DateFormat.format(dateObject);
            timeToStr = TimeFormat.format(dateObject);

        } catch (Exception e) {

        }

        TimeZone tz = TimeZone.getDefault();
        DateFormat df = new SimpleDateFormat("EEE d MMM");
        df.setTimeZone(tz);
        String tempTime = df.format(new Date());

        // The time of day is returned when the message date equals today's "EEE d MMM" in the
        // device's time zone.
        // Otherwise the date is returned, and a parse failure returns "".
        if (tempTime.equalsIgnoreCase(dateToStr))
            return timeToStr;
        else
            return dateToStr;

    }


    /**
     * Returns only the local "h:mm a" time of a UTC stamp, such as "7:30 AM", or "" when the input
     * does not parse.
     */
    public static String convertOnlyTimeUTC(String date) {

        String dateToStr = "";
        String timeToStr = "";
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat DateFormat = new SimpleDateFormat("EEE d MMM");
        DateFormat TimeFormat = new SimpleDateFormat("h:mm a");
        try {

            Date dateObject = format.parse(date);
            dateToStr = DateFormat.format(dateObject);
            timeToStr = TimeFormat.format(dateObject);

        } catch (Exception e) {

        }

        return timeToStr;

    }

    /**
     * The stamp is parsed as UTC and the stored difference is subtracted, which undoes the offset
     * that timeUTC_store_considering_time_diff added. The result is formatted in the device zone.
     * Only a str of exactly "chatAdapter" can return a date in place of a time.
     */
    public static String convertOnlyTimeUTC_considering_time_diff(String date1, String str) {

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time_diff = Long.parseLong(prefManagerAllsetting.getTimeDiff());

        String dateToStr = "";
        String timeToStr = "";
        DateFormat DateFormat = new SimpleDateFormat("EEE dd-MMM");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm aa");
        DateFormat TimeFormat = new SimpleDateFormat("hh:mm a");
        long dateString = 0;
        long hoursInMilli = 0;

        try {

            long currentTime = System.currentTimeMillis();
            Date dateObject = format.parse(date1);
            dateString = dateObject.getTime();
            // Whole hours since the stamp, truncated by integer division. 30 hours gives 30, so
            // the chat list shows "EEE dd-MMM". 23 hours 59 minutes gives 23, so it still shows
            // "hh:mm a". The age is measured from the parsed stamp before the difference is
            // subtracted.
            hoursInMilli = (currentTime - dateString) / (60 * 60 * 1000);

            Date dateObject1 = new Date(dateString - time_diff);
            if (str.equals("chatAdapter")) {
                if (hoursInMilli >= 24) {
                    dateToStr = DateFormat.format(dateObject1);
                    timeToStr = dateToStr;
                } else {
                    timeToStr = TimeFormat.format(dateObject1).toUpperCase();
                }
            } else {
                timeToStr = TimeFormat.format(dateObject1).toUpperCase();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeToStr;

    }

    /**
     * Subtracts the stored time difference and returns a local "dd-MMM-yy" date, or "" when the
     * input does not parse. As with the other readers of the difference, a non-numeric stored
     * value throws before the try.
     */
    public static String convertOnlyDateUTC_considering_time_diff(String date) {

        String timeToStr = "";
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time_diff = Long.parseLong(prefManagerAllsetting.getTimeDiff());
        DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yy");

        try {
            long UTC_time = format.parse(date).getTime() - time_diff;
            timeToStr = DateFormat.format(new Date(UTC_time));

        } catch (Exception e) {

        }

        return timeToStr;

    }

    /**
     * Works like convertDateTimeUTC but pads the hour to two digits, so a same-day message shows
     * "07:30 AM" where that method would show "7:30 AM".
     */
    public static String convertTimeTOAMPM(String date) {

        String dateToStr = "";
        String timeToStr = "";
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat DateFormat = new SimpleDateFormat("EEE d MMM");
        DateFormat TimeFormat = new SimpleDateFormat("hh:mm a"); // h for 12 formates and H for 24 format
        try {

            Date dateObject = format.parse(date);
            dateToStr = DateFormat.format(dateObject);
            timeToStr = TimeFormat.format(dateObject);

        } catch (Exception e) {

        }

        TimeZone tz = TimeZone.getDefault();
        DateFormat df = new SimpleDateFormat("EEE d MMM");
        df.setTimeZone(tz);
        String tempTime = df.format(new Date());

        if (tempTime.equalsIgnoreCase(dateToStr))
            return timeToStr;
        else
            return dateToStr;

    }


    /**
     * The body is empty, so every call does nothing. Callers still build their concatenated
     * argument strings before the call.
     */
    public static void showLOG(String str) {
    }

    /**
     * Keeps the same pattern but moves the stamp from UTC into the device zone, so "… 10:00:00"
     * UTC becomes "… 18:00:00" on a UTC+8 device. A parse failure returns "".
     */
    public static String convertFullTimeUTC(String date) {

        String dateToStr = "";
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date dateObject = format.parse(date);
            dateToStr = TimeFormat.format(dateObject);

        } catch (Exception e) {

        }

        return dateToStr;

    }

    /**
     * Builds the JSON text of a chat message. filesize is stored under "others" and the reply link
     * under the replymessageID key. On Android, putting a null value removes that key, so null
     * arguments are left out of the text rather than sent as null.
     */
    public static String createBodyMessage(String msg, String type, String status, String numberFrom,
                                           String name, String filesize, String messageID, String replymessageID) {

        String finalMessage = "";
        JSONObject joMessage = new JSONObject();
        try {
            joMessage.put("body", msg);
            joMessage.put("type", type);
            joMessage.put("status", status);
            joMessage.put("id", numberFrom);
            joMessage.put("name", name);
            joMessage.put("others", filesize);
            joMessage.put("messageID", messageID);
            joMessage.put(replymessageIDString, replymessageID);

            finalMessage = joMessage.toString();

        } catch (JSONException e) {
        }

        return finalMessage;
    }

    /**
     * Same keys as createBodyMessage plus "comment". The filsize argument goes under "others" and
     * the argument named others goes under "comment", so callers must match on the keys, not on
     * the parameter names.
     */
    public static String createBodyMessageMedia(String msg, String type, String status, String numberFrom,
                                                String name, String filsize, String messageID, String others, String replymessageID) {

        String finalMessage = "";
        JSONObject joMessage = new JSONObject();
        try {
            joMessage.put("body", msg);
            joMessage.put("type", type);
            joMessage.put("status", status);
            joMessage.put("id", numberFrom);
            joMessage.put("name", name);
            joMessage.put("others", filsize);
            joMessage.put("messageID", messageID);
            joMessage.put("comment", others);
            joMessage.put(replymessageIDString, replymessageID);

            finalMessage = joMessage.toString();

        } catch (JSONException e) {
        }

        return finalMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size is captured before anything else, so bitmapDraw on this instance always has
        // real dimensions.
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();

        // Must come before initializeDatabase, which builds nothing while no active activity is
        // set.
        setActiveContext(this);

        //Initializing the Database
        initializeDatabase();

        /**
         * Chat, Buddies, Chatroom and Contact Adapter Object
         **/
        chatAdapter = new ChatAdapter(getApplicationContext(), R.layout.chatadapter);
        // Each creation replaces these static adapters. Several share the same static list
        // (contactObjectTemp backs four of them), so changing that list and notifying any one of
        // them changes the data all of them show.
        contactAdapter = new ContactAdapter(getApplicationContext(), R.layout.contactadapter, contactInviteTemp);
        contactAdapterNew = new ContactAdapterNew(contactObjectTemp);
        createGroupIAdapter = new CreateGroupIAdapter(contactObjectTemp);
        forwardMessageAdapter = new ForwardMessageAdapter(contactObjectTemp, ForwardMessageAdapter.typeContact);
        forwardMessageAdapterGroup = new ForwardMessageAdapter(contactObjectGroupTemp, ForwardMessageAdapter.typeGroup);
        groupContactAddMemberAdapter = new GroupContactAddMemberAdapter(addContactObjectGroup);
        createGroupSelectedIAdapter = new CreateGroupSelectedIAdapter();
        groupSelectedMemberToAddAdapter = new GroupSelectedMemberToAddAdapter();
        forwardMessageSelectedIAdapter = new ForwardMessageSelectedIAdapter();
        createGroupNewAdapter = new CreateGroupNewAdapter();
        //null check
        if (blockContactAdapter == null) {
            blockContactAdapter = new BlockContactAdapter(blockContactObject);
        }

        try {
            prefManagerAllsetting = new PrefManager(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String baseDir = Environment.getExternalStorageDirectory().toString();
            File appFolder = new File(baseDir, getResources().getString(R.string.app_folder_name));

            // From KitKat on, the app folder is handed to the media scanner so its images show up
            // in galleries; older versions send the media-mounted broadcast instead. Only a
            // missing string resource is caught here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                //MediaScanner is used to get the image from SD Card
                BaseActivityChat.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appFolder)));

            } else {

                BaseActivityChat.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(appFolder)));

            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Location work runs only when the fine or the coarse permission is granted; otherwise
        // baseLocation keeps whatever value it already had.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {


            // The last known fix fills baseLocation at once. A null fix leaves the earlier value
            // in place.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Logic to handle location object
                                baseLocation = location;
                            }
                        }
                    });

            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            /**Declare the locationlistener object**/
            locationListener = new MyLocationListener();
            // A 0 ms interval and 0 m distance ask for every GPS fix. The listener is kept in a
            // field so onDestroy can unregister it.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

            // Register the listener with the Location Manager to receive location updates if Gps not enabled
            if (mlocManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }


        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Resets the temporary notification count whenever a chat screen leaves the foreground. It
        // relies on onCreate having set prefManagerAllsetting.
        prefManagerAllsetting.setNotificationCountTemp(0);
        showLOG("base Activity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActiveContext(this);
        //Initializing the Database
        initializeDatabase();

        // initializeDatabase just above guarantees an open dBOthers before this read. The record
        // is read, and the old handle closed, before the field is replaced with a fresh instance.
        phoneNumberID = dBOthers.getRecord("PhoneNumber");
        if (dBOthers.db != null) {
            dBOthers.db.close();
        }
        dBOthers = new DBOthers(this);
        // Coming back to any chat screen clears every notification the app has posted.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears Glide's memory cache through the active activity, which may be a different screen
        // from the one being detached.
        Glide.get(getActiveContext()).clearMemory();
    }


    /**
     * Reads the auto-time flag from Settings.Global on API 17 and later and from Settings.System
     * before that. A missing value counts as 0, which means not automatic.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        else
            return android.provider.Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
    }


    /**
     * The dialog can be cancelled. Its one button opens the system date settings from the active
     * activity and then closes the dialog.
     */
    public void showAutomaticTimeDialog(Context context) {
        try {
            dialog_auto_time = new Dialog(context, android.R.style.Theme_DeviceDefault);
            dialog_auto_time.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_auto_time.setCancelable(true);
            dialog_auto_time.setContentView(R.layout.dialog_automatic_time);
            Button btnSettings = dialog_auto_time.findViewById(R.id.btntryagain);
            btnSettings.setOnClickListener(view -> {
                BaseActivityChat.getActiveContext().startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                dialog_auto_time.dismiss();
            });
            dialog_auto_time.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {

        // Unregisters the listener added in onCreate. The listener is null when no location
        // permission was granted.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }

        try {

            // The launcher badge is cleared only when the chatroom table reports zero unread
            // messages. Any failure, including a missing database helper, is printed and ignored
            // so destruction still finishes.
            if (dBChatroom.getAllUnreadMsgsCount() == 0) {

                ShortcutBadger.removeCount(this);

            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {

        super.onStop();

        try {

            // The same badge check as in onDestroy, done on every stop so the badge is also
            // cleared when the app goes to the background.
            if (dBChatroom.getAllUnreadMsgsCount() == 0) {

                ShortcutBadger.removeCount(this);

            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Rebuilds contactDetailsObject and jsonObjectContactLocal from the device phone book as E.164
     * numbers, then sorts the list by number. That order is what getUserNameFromPhoneDirectory's
     * binary search depends on. Duplicate numbers are not removed.
     */
    public static void contactAdd() {

        Cursor phones = null;
        try {

            phones = getActiveContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            contactDetailsObject = new ArrayList<>();
            phoneUtil =  PhoneNumberUtil.getInstance();
            jsonObjectContactLocal = new JSONArray();
            contactDetailsObject.clear();

            // The user's own stored number is parsed with no default region, so it must already
            // start with "+". A stored "+44…" gives country code 44, the prefix "+44" and the
            // region "GB", which are used for every contact below.
            String prefixNumberLocal = dBOthers.getRecord("PhoneNumber");
            Phonenumber.PhoneNumber countryCodeProtoType = new Phonenumber.PhoneNumber();
            countryCodeProtoType = phoneUtil.parse(prefixNumberLocal, null);
            String countryCodeLocal = String.valueOf(countryCodeProtoType.getCountryCode());
            String countryCodePlusLocal = "+" + countryCodeLocal;
            String countryCodeLocalString = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCodeLocal));

            phones.moveToFirst();

            if (phones.moveToFirst()) {

                do {

                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); //displayName
                    // Spaces, dashes and question marks are removed from the raw number before its
                    // first character is checked.
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).
                            replace(" ", "").
                            replace("-", "").
                            replace("?", "").
                            replace("[|?*<\":>+\\[\\]/']", "");

                    // An empty number gives an empty prefix, so it falls into the local-number
                    // branch, where the parse fails and the contact is skipped.
                    String checkPrefix = phoneNumber.isEmpty() ? "" : phoneNumber.substring(0, 1);

                    showLOG("contact got" + phoneNumber);

                    if (checkPrefix.equalsIgnoreCase("+")) {

                        try {
                            Phonenumber.PhoneNumber phoneObj = phoneUtil.parse(phoneNumber, countryCodeLocalString);
                            // Numbers that already start with "+" are kept only when
                            // libphonenumber classes them as mobile. Landlines and numbers of
                            // unknown type are dropped.
                            if (phoneUtil.getNumberType(phoneObj) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                                String code = convertPhoneNumberToE164(getActiveContext(), phoneNumber, countryCodeLocalString);
                                contactDetailsObject.add(new PhoneContactModel(name, code));
                                jsonObjectContactLocal.put(code);
                                // The existing contact record stored under the cleaned raw number
                                // is deleted once the number has been added in E.164 form.
                                dBContact.deleteRecord(phoneNumber);
                            } else {
                                showLOG("invalid number" + phoneObj.toString());
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    } else {

                        try {

                            SharedPreferences uchatpayPref = getActiveContext().getSharedPreferences("UCHATPAY", Context.MODE_PRIVATE);
                            uchatpayPref.getString("countryCodePlusLocal", countryCodeLocalString);
                            uchatpayPref.getString("countryCodeLocal", countryCodeLocalString);
                            // Numbers without a leading "+" get the user's own calling code in
                            // front. These skip the mobile-type filter and are kept whenever they
                            // parse.
                            String phoneNumber1 = countryCodePlusLocal + phoneNumber;
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber motherNumberProto = phoneUtil.parse(phoneNumber1, countryCodeLocalString);

                            contactDetailsObject.add(new PhoneContactModel(name, phoneUtil.format(motherNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164)));
                            jsonObjectContactLocal.put(phoneUtil.format(motherNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));

                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                } while (phones.moveToNext());
            }
            if (phones != null) {
                phones.close();
            }
            // The case-insensitive comparison on the number gives the ascending order that
            // getListContainingVal expects.
            Collections.sort(contactDetailsObject, new Comparator<PhoneContactModel>() {
                public int compare(PhoneContactModel obj1, PhoneContactModel obj2) {
                    // Note: this is comparing the numbers
                    return obj1.getNumber().compareToIgnoreCase(obj2.getNumber());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }

    /**
     * Rebuilds contactInviteMain from the phone book, sorted by name without regard to case. It
     * also empties contactDetailsObject and jsonObjectContactLocal, so phone-book name lookups
     * find nothing until contactAdd runs again.
     */
    public static void inviteContactAdd() {

        Cursor phones = null;
        try {

            contactInviteMain.clear();
            phones = getActiveContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            contactDetailsObject = new ArrayList<>();
            phoneUtil =  PhoneNumberUtil.getInstance();
            jsonObjectContactLocal = new JSONArray();
            contactDetailsObject.clear();

            phones.moveToFirst();

            if (phones.moveToFirst()) {

                do {

                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); //displayName
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim();

                    // The display name goes into both name fields and the number is trimmed. The
                    // last argument is true for every invite entry.
                    ContactObject contactObject = new ContactObject(name, name, "", phoneNumber.trim(), "", "", true);
                    boolean duplicate = false;
                    // Duplicate check: the same trimmed number, or the same name.
                    // The scan is quadratic in the contact count.
                    for (int i = 0; i < contactInviteMain.size(); i++) {
                        if (contactInviteMain.get(i).contactNumber.trim().equals(contactObject.contactNumber.trim())
                                || contactInviteMain.get(i).contactName.equals(contactObject.contactName)) {
                            duplicate = true;
                        }
                    }

                    if (!duplicate) {
                        contactInviteMain.add(contactObject);
                    }

                } while (phones.moveToNext());

                Collections.sort(contactInviteMain, new Comparator<ContactObject>() {
                    public int compare(ContactObject obj1, ContactObject obj2) {
                        // Note: this is comparing the words on name
                        return obj1.contactName.compareToIgnoreCase(obj2.contactName);
                    }
                });

            }

            if (phones != null) {
                phones.close();
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }

    /**
     * Parses with the given region first. On failure it tries again with the SIM's country code,
     * and it returns null when both attempts fail. A national number parsed with region "GB" comes
     * back as "+44…" with no spaces.
     */
    public static String convertPhoneNumberToE164(Context context, String phoneNumber, String countryCode) {

        String e164 = null;
        PhoneNumberUtil phoneInst = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber phone = phoneInst.parse(phoneNumber, countryCode);
            e164 = phoneInst.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);

        } catch (Exception e) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String myCountryCode = tm.getSimCountryIso().toUpperCase();
                Phonenumber.PhoneNumber phone = phoneInst.parse(phoneNumber, myCountryCode);
                e164 = phoneInst.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);

            } catch (Exception e1) {
                e1.getMessage();
            }
        }

        return e164;
    }

    /**
     * Keeps at most the last six characters: "abcdefgh" gives "cdefgh", and a string of six or
     * fewer is returned unchanged.
     */
    public String getLastCharacter(String character) {
        return character.length() > 6 ? character.substring(character.length() - 6) : character;
    }

    /**
     * Sorts contactObjectMain by contactID, ignoring case.
     */
    public static void SortPhoneNumaber() {
        Collections.sort(contactObjectMain, new Comparator<ContactObject>() {
            public int compare(ContactObject obj1, ContactObject obj2) {
                // Note: this is comparing the contact IDs
                return obj1.contactID.compareToIgnoreCase(obj2.contactID);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses the key stored for that contact. With an empty key it returns "", not the plain text,
     * and any failure also returns "", so callers cannot tell a missing key from an encryption
     * error. The cipher output is turned into a String with the default charset.
     */
    public static String encryptMessage(String number, String message) {

        String encrypted = "";

        try {

            RNCryptorNative rnCryptorNative = new RNCryptorNative();
            String key = dBContact.getMemberKey(number);

            if (!key.equals("")) {

                encrypted = new String(rnCryptorNative.encrypt(message, key));

            }

        } catch (Exception e) {
            e.getMessage();
        }

        return encrypted;

    }

    public static String decryptMessage(String number, String message) {

        String decrypted = "";

        try {

            RNCryptorNative rnCryptorNative = new RNCryptorNative();
            String key = dBContact.getMemberKey(number);

            // With no key on file, decryption is tried once more only if DBContact reports it was
            // updated. That flag is cleared first, so only one retry runs per update.
            if (!key.equals("")) {

                decrypted = new String(rnCryptorNative.decrypt(message, key));

            } else {

                if (DBContact.isDbContactUpatedFlag()) {

                    DBContact.setDbContactUpatedFlag(false);
                    String keyNew = dBContact.getMemberKey(number);
                    decrypted = new String(rnCryptorNative.decrypt(message, keyNew));

                }

            }

        } catch (Exception e) {
            e.getMessage();
        }

        return decrypted;

    }

    /**
     * The group key comes from dBChat. There is no empty-key check here; any failure in the cipher
     * returns "".
     */
    public static String encryptMessageForGroup(String group_id, String message) {

        String encrypted = "";

        try {

            RNCryptorNative rnCryptorNative = new RNCryptorNative();
            String key = dBChat.getGroupEncryptionKey(group_id);
            encrypted = new String(rnCryptorNative.encrypt(message, key));

        } catch (Exception e) {
            e.getMessage();
        }

        return encrypted;

    }


    /**
     * Mirrors encryptMessageForGroup. Any failure, including a wrong key, returns "".
     */
    public static String decryptMessageForGroup(String group_id, String message) {

        String decrypted = "";

        try {

            RNCryptorNative rnCryptorNative = new RNCryptorNative();
            String key = dBChat.getGroupEncryptionKey(group_id);
            decrypted = new String(rnCryptorNative.decrypt(message, key));

        } catch (Exception e) {
            e.getMessage();
        }

        return decrypted;

    }

    /**
     * Each of the four helpers is replaced only when it is missing or its database handle is
     * closed, so open helpers are kept across screens. Nothing is built while no active activity
     * is set, and errors are printed, not thrown.
     */
    public static void initializeDatabase() {

        try {

            if (getActiveContext() != null) {

                if (dBOthers == null || dBOthers.db == null || !dBOthers.db.isOpen()) {
                    dBOthers = new DBOthers(getActiveContext());
                }
                if (dBContact == null || dBContact.db == null || !dBContact.db.isOpen()) {
                    dBContact = new DBContact(getActiveContext());
                }
                if (dBChat == null || dBChat.db == null || !dBChat.db.isOpen()) {
                    dBChat = new DBChat(getActiveContext());
                }
                if (dBChatroom == null || dBChatroom.db == null || !dBChatroom.db.isOpen()) {
                    dBChatroom = new DBChatroom(getActiveContext());
                }

            }

        } catch (Exception c) {

            c.printStackTrace();

        }


    }

    /**
     * Builds the path of the database folder under the app folder on external storage. It does not
     * create the folder.
     */
    public static File getDatabasePath() {

        String baseDir = Environment.getExternalStorageDirectory().toString();
        File ZappFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
        File database = new File(ZappFolder, "database");

        return database;

    }

    /**
     * When both contexts exist, the push-message context wins over the active activity. With
     * neither set, reading the folder name fails.
     */
    public static File getPicturePathWebSocket(String fileNameURL) {


        Context mcontext = null;

        if (getActiveContext() != null) {

            mcontext = getActiveContext();

        }

        if (MessagePushNew.mContext != null) {
            mcontext = MessagePushNew.mContext;
        }

        String baseDir = Environment.getExternalStorageDirectory().toString();
        File appFolder = new File(baseDir, mcontext.getString(R.string.app_folder_name));
        File imagePath = new File(appFolder, "Image");
        File imageFile = new File(imagePath, fileNameURL);

        return imageFile;

    }

    /**
     * Profile pictures are stored as <app folder>/Profile/<fileName>.jpg on external storage.
     */
    public static File getProfilePicture(String fileName) {

        String baseDir = Environment.getExternalStorageDirectory().toString();
        File appFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
        File profilePath = new File(appFolder, "Profile");
        File imageFile = new File(profilePath, fileName + ".jpg");

        return imageFile;

    }

    /**
     * The file sits in the Audio folder and is named by fileName alone.
     */
    public static File getAudioFile(String fileID, String fileName) {

        File audioFile = null;
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File appFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
        File audioFilePath = new File(appFolder, "Audio");
        audioFile = new File(audioFilePath, fileName);

        return audioFile;

    }

    /**
     * Documents of any kind go in the File folder under their own name.
     */
    public static File getPdfFile(String fileID, String fileName) {

        File pdfFile = null;
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File appFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
        File pdfFilePath = new File(appFolder, "File");
        pdfFile = new File(pdfFilePath, fileName);

        return pdfFile;

    }

    /**
     * Shared by showNoInternetDialog and hideDialog. hideDialog requires showNoInternetDialog to
     * have created the dialog first.
     */
    public Dialog dialog = null;

    public void hideDialog() {
        dialog.dismiss();
    }

    public void showNoInternetDialog(Context context) {

        try {

            // The dialog is built and shown when the field is null or the previous dialog is no
            // longer showing.
            if (dialog == null || !dialog.isShowing()) {

                dialog = new Dialog(context, android.R.style.Theme_DeviceDefault);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.no_internet);
                Button btnTryAgain = dialog.findViewById(R.id.btntryagain);
                // Try again closes the dialog only when Utility.isOnline reports a connection;
                // otherwise it shows a toast and the dialog stays open.
                btnTryAgain.setOnClickListener(view -> {

                    if (!Utility.isOnline(context)) {
                        Toast.makeText(context, R.string.not_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                    }

                });
                dialog.show();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns the view off and posts a re-enable to it 1000 ms later, so a second tap within one
     * second is ignored.
     */
    public static void singleClickOnly(View v) {

        try {

            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Base64.DEFAULT decoding followed by a bitmap decode. Bytes that are not an image give a null
     * bitmap.
     */
    public static Bitmap fromBase64ToBitmap(String base64) {

        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

    }

    /**
     * The chat home opens with CLEAR_TOP, and the current screen is finished, when the app was
     * opened for a call or the config puts chat first. Otherwise gotoUpayActivity picks the
     * screen.
     */
    public static void skip() {

        if (openApplicationCalling) {

            Intent intent = new Intent(getActiveContext(), MainActivityChatNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActiveContext().startActivity(intent);
            getActiveContext().finish();

        } else if (AppConfig.Companion.isChatComesFirst()) {

            Intent intent = new Intent(getActiveContext(), MainActivityChatNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActiveContext().startActivity(intent);
            getActiveContext().finish();

        } else {

            gotoUpayActivity();

        }

    }

    /**
     * Opens the chat login screen with CLEAR_TOP and finishes the current activity.
     */
    public static void LoginPage() {

        Intent intent = new Intent(getActiveContext(), LoginActivityChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(intent);
        getActiveContext().finish();

    }

    public static void cleanSystemGarbage() {

        try {
            // System.gc only asks the runtime to collect garbage; it does not promise that any
            // memory is freed.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends {"code":"1","type":"m6","data":{"status":1 or 0}} over the socket, but only when a
     * UserID is stored. Every failure, socket errors included, is ignored.
     */
    public static void setOnlineOffline(boolean onoff) {

        try {

            initializeDatabase();
            String number = dBOthers.getRecord("UserID");

            if (number.length() != 0) {

                JSONObject online = new JSONObject();
                online.put("status", onoff ? 1 : 0);

                JSONObject onlineData = new JSONObject();
                onlineData.put("code", "1");
                onlineData.put("type", "m6");
                onlineData.put("data", online);

                WebSocket.sendWebsocket(onlineData.toString());

            }

        } catch (Exception e) {

        }

    }

    /**
     * The given time becomes the body, with the deleted-message type and a fresh UUID; status, id,
     * name, others and the reply link are all empty.
     */
    public static String createSenderDeleteMessageBody(String time) {

        String type = BaseActivityChat.deletedMessageTypeDownload;
        String filesize = timeUTC();
        String messageID = BaseActivityChat.generateUUID();
        String replymessageID = "";
        String finalBody = BaseActivityChat.createBodyMessage(time, type, "", "", "", "", messageID, replymessageID);

        return finalBody;

    }

    /**
     * Same shape as the sender body, but the body is the fixed notice text shown in place of the
     * deleted message.
     */
    public static String createReceiverDeleteMessageBody() {

        String msg = "This message was deleted";
        String type = BaseActivityChat.deletedMessageTypeDownload;
        String filesize = timeUTC();
        String messageID = BaseActivityChat.generateUUID();
        String replymessageID = "";
        String finalBody = BaseActivityChat.createBodyMessage(msg, type, "", "", "", "", messageID, replymessageID);

        return finalBody;

    }

    public static void updateChatMessage(String sourceNumber, String time, String messageID) {

        boolean contactAvailability = dBContact.checkUser(sourceNumber);

        // For a known contact whose message exists, that contact's chat row is deleted and
        // inserted again with the deleted-message type, status "2" and the static pchatImage. For
        // an unknown sender, the row is updated in place.
        if (contactAvailability) {

            boolean chat = dBChat.checkMessageAvilability(messageID, sourceNumber);

            if (chat) {

                dBChat.deleteRecord(sourceNumber);
                dBChat.insertRecord(sourceNumber, sourceNumber, time, BaseActivityChat.deletedMessageTypeDownload, sourceNumber, messageID, pchatImage, "2", "", BaseActivityChat.privateFriends);

            }
        } else {

            boolean chat = dBChat.checkMessageAvilability(messageID, sourceNumber);

            if (chat) {

                dBChat.updateTableValueAfterDelete("message", time, sourceNumber, BaseActivityChat.deletedMessageTypeDownload, messageID);

            }

        }

    }


    /**
     * Walks the chatroom rows of the sender and rewrites the chat list row the same way
     * updateChatMessage does. The cursor starts at the last row, and moveToNext from the last row
     * returns false, so one row is handled. An empty cursor throws on the first read, which is
     * caught. The cursor is always closed.
     */
    public static void updateChatMessageNew(String sourceNumber) {

        ChatroomActivityChat.cCursor = dBChatroom.getAllRecord(sourceNumber);

        if (ChatroomActivityChat.cCursor != null) {
            try {
                ChatroomActivityChat.cCursor.moveToLast();

                do {

                    String chatID = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("chat_id"));
                    String chatName = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("name"));
                    String chatFrom = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("messagefrom"));
                    String chatMessageID = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message_id"));
                    String chatMessage = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message"));
                    String chatType = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("type"));
                    String chatTime = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("time"));
                    String chatImage = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("image"));
                    String chatStatus = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("status"));

                    boolean contactAvailability = dBContact.checkUser(sourceNumber);

                    if (contactAvailability) {

                        boolean chat = dBChat.checkMessageAvilability(chatTime, sourceNumber);

                        if (chat) {

                            dBChat.deleteRecord(chatID);
                            dBChat.insertRecord(chatID, chatName, chatMessage, chatType, chatFrom, chatTime, chatImage, "2", "", BaseActivityChat.privateFriends);

                        }
                    } else {

                        boolean chat = dBChat.checkMessageAvilability(chatTime, sourceNumber);

                        if (chat) {

                            dBChat.updateTableValueAfterDelete("message", chatMessage, chatID, BaseActivityChat.deletedMessageTypeDownload, chatTime);

                        }

                    }

                } while (ChatroomActivityChat.cCursor.moveToNext());

            } catch (Exception e) {
                e.getMessage();
            } finally {
                ChatroomActivityChat.cCursor.close();
            }
        }

        // The open chatroom is redrawn and scrolled to the bottom only when it is the active
        // screen.
        if (getActiveContext().getClass().equals(ChatroomActivityChat.class)) {
            ChatroomActivityChat.refreshChatRoom();
            ChatroomActivityChat.makeChatroomListBottom();
        }

    }

    /**
     * Rebuilds the group lists from the chat table. A failed or null query returns early and
     * leaves both lists untouched, and rows that fail to read are skipped one by one.
     */
    public static void getAllGroups() {

        Cursor groups = null;

        try {

            groups = dBChat.getAllRecord();

            if (groups == null)
                return;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String name, date, message, type, number, unread, strPrivate, propic, chatID;

        try {

            contactObjectGroupMain.clear();
            contactObjectGroupTemp.clear();

            groups.moveToFirst();

            try {

                if (groups.moveToFirst()) {

                    do {

                        try {

                            chatID = groups.getString(groups.getColumnIndex("chat_id"));
                            name = groups.getString(groups.getColumnIndex("name")); //displayname
                            message = groups.getString(groups.getColumnIndex("message"));
                            type = groups.getString(groups.getColumnIndex("type"));
                            number = groups.getString(groups.getColumnIndex("number"));
                            date = groups.getString(groups.getColumnIndex("time"));
                            propic = groups.getString(groups.getColumnIndex("image"));
                            unread = groups.getString(groups.getColumnIndex("unread"));
                            strPrivate = groups.getString(groups.getColumnIndex("private"));


                            // Only rows whose private column equals "group" are kept. The chat ID
                            // fills the ID, the number and the sixth field of each group object.
                            if (strPrivate.equals(BaseActivityChat.groupFriends)) {

                                contactObjectGroupMain.add(new ContactObject(chatID, name, "", chatID, propic, chatID, false));

                            }

                        } catch (Exception e) {
                            e.getMessage();
                        }

                    } while (groups.moveToNext());
                }

            } catch (Exception e) {
                e.getMessage();
            } finally {
                groups.close();
            }

            // The Temp list begins as a full copy of Main and is the one given to
            // forwardMessageAdapterGroup.
            contactObjectGroupTemp.addAll(contactObjectGroupMain);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getUserNameFromPhoneDirectory(String number) {

        return getListContainingVal(contactDetailsObject, number);

    }

    // binary search over the number-sorted phone contacts
    private static String getListContainingVal(ArrayList<PhoneContactModel> arrList, String val_to_find) {

        final int data_size = arrList.size()-1;

        int start_index = 0;
        int end_index = data_size;
        int middle_index = (end_index + start_index)/2;
        String name = "";

        while(start_index <= end_index) {

            try {

                if (arrList.get(middle_index).getNumber().compareToIgnoreCase(val_to_find) < 0){
                    start_index = middle_index + 1;
                } else if (arrList.get(middle_index).getNumber().compareToIgnoreCase(val_to_find) == 0){

                    System.out.println("Element is found at index: "+middle_index);
                    name = arrList.get(middle_index).getName();
                    break;

                } else{
                    end_index = middle_index - 1;
                }
                middle_index = (start_index + end_index)/2;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (start_index > end_index){

            System.out.println("Element is not found!");
            name = "";
        }

        return name;
    }

    //get non uchat User In group
    public String getNonFriendsUChatIDInGroup(String groupID) {

        String stored_user_id = dBChat.getMemberKey("number", groupID);
        // The user's own ID is loaded from dBOthers on first use so it can be left out of the
        // result.
        if (BaseActivityChat.userID == null) {
            BaseActivityChat.userID = BaseActivityChat.dBOthers.getRecord("UserID");
        }

        String strName = stored_user_id.substring(1, stored_user_id.length() - 1).replace("\"", "");
        String[] nameList = strName.split(",");
        String NonFriendUChatID = "";

        for (String instance: nameList){

            String[] nameNumber_list = instance.split(":");

            if (!BaseActivityChat.dBContact.checkUser(nameNumber_list[0].trim())) {

                if (!userID.equalsIgnoreCase(nameNumber_list[0].trim())) {

                    if (NonFriendUChatID.equalsIgnoreCase("")) {
                        NonFriendUChatID = nameNumber_list[0].trim();
                    } else {
                        NonFriendUChatID = NonFriendUChatID + "," + nameNumber_list[0].trim();
                    }
                }

            }
        }

        return NonFriendUChatID;
    }


    public static void setFirstTimeThemeWallpaper(String type) {

        // Uses the first row stored for that resource type. The file path is <app
        // folder>/<type>/<pack_id>/<name>. The cursor is closed on both branches, and a path is
        // saved only when a row exists.
        Cursor wallpaper = dBChatroom.getFirstDataOnResType(type);

        if (wallpaper != null) {

            if (wallpaper.moveToFirst()) {

                try {

                    String baseDir = Environment.getExternalStorageDirectory().toString();
                    File appFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
                    File ZipLocationDir = new File(appFolder, type);
                    File ExtractLocationDir = new File(ZipLocationDir, wallpaper.getString(wallpaper.getColumnIndex("pack_id")));

                    // The "theme" type writes the theme setting; every other type writes the chat
                    // wallpaper path.
                    if (type.equals("theme")) {
                        File file_extracted = new File(ExtractLocationDir, wallpaper.getString(wallpaper.getColumnIndex("name")));
                        BaseActivityChat.prefManagerAllsetting.setThemeSetting(file_extracted.getAbsolutePath());
                    } else {
                        File file_extracted = new File(ExtractLocationDir, wallpaper.getString(wallpaper.getColumnIndex("name")));
                        showLOG("setfirsttimewallpaper :: " + file_extracted.getAbsolutePath());
                        BaseActivityChat.prefManagerAllsetting.setChatWallpaperPath(file_extracted.getAbsolutePath());
                    }

                } finally {
                    wallpaper.close();
                }

            } else {
                wallpaper.close();
            }
        }

    }

    /**
     * Works like setFirstTimeThemeWallpaper but takes a random row. A theme file whose path
     * contains "footer" is swapped for its matching header file.
     */
    public static void setFirstTimeThemeWallpaperRandom(String type) {

        if (BaseActivityChat.prefManagerAllsetting==null && BaseActivityChat.getActiveContext() != null) {
            BaseActivityChat.prefManagerAllsetting = new PrefManager(BaseActivityChat.getActiveContext());
        }

        Cursor wallpaper = dBChatroom.getFirstDataOnResTypeRandom(type);

        if (wallpaper != null) {

            if (wallpaper.moveToFirst()) {

                try {

                    String baseDir = Environment.getExternalStorageDirectory().toString();
                    File appFolder = new File(baseDir, getActiveContext().getResources().getString(R.string.app_folder_name));
                    File ZipLocationDir = new File(appFolder, type);
                    File ExtractLocationDir = new File(ZipLocationDir, wallpaper.getString(wallpaper.getColumnIndex("pack_id")));
                    File file_extracted = new File(ExtractLocationDir, wallpaper.getString(wallpaper.getColumnIndex("name")));

                    showLOG("setfirsttimewallpaperRandom :: " + file_extracted.getAbsolutePath());

                    if (type.equals("theme")) {

                        String getAbsPath = file_extracted.getAbsolutePath();
                        // For …/p1/blue_footer.png, fileName is "blue"; the header row found for
                        // "blue" with "_header" gives blue_header.png, so the saved path is
                        // …/p1/blue_header.png. With no header row, headerName stays "" and the
                        // path ends at the folder separator.
                        if(getAbsPath.indexOf("footer") > 0){

                            int lio = getAbsPath.lastIndexOf("/");
                            String path = getAbsPath.substring(0,lio);
                            String[] splitName = getAbsPath.split("/");
                            String[] splitName2 = splitName[splitName.length-1].split("_");
                            String fileName = splitName2[0];
                            String last4char = getAbsPath.substring(getAbsPath.lastIndexOf("."));
                            String headerName = "";

                            Cursor header = dBChatroom.getParticularHeaderAndFooter("theme",
                                    fileName,
                                    "_header");

                            if (header != null) {
                                if (header.moveToFirst()) {

                                    try {

                                        headerName = header.getString(header.getColumnIndex("name")).toString();

                                    } finally {
                                        header.close();
                                    }

                                } else {
                                    header.close();
                                }
                            }

                            getAbsPath = path + File.separator + headerName;

                        }

                        BaseActivityChat.prefManagerAllsetting.setThemeSetting(getAbsPath);

                    } else {

                        BaseActivityChat.prefManagerAllsetting.setChatWallpaperPath(file_extracted.getAbsolutePath());

                    }

                } finally {
                    wallpaper.close();
                }
            } else {
                wallpaper.close();
            }
        }

    }


    /**
     * Takes the text after the first dot as the extension. For …/blue_footer.gif, the text before
     * the first underscore plus "_header.gif" is loaded; other extensions load the URL as given. A
     * URL with no dot loads nothing. A load error shows the default wallpaper.
     */
    public void setHeader(String url, ImageView themeViewHeader) {


        String[] last4char_s = url.split("\\.");

        if(last4char_s.length > 1){

            String last4char = last4char_s[1];

            if(last4char.equals("gif")){

                String[] getFileName = url.split("_");
                String getUrl_new = getFileName[0]+"_header.gif";

                Glide.with(getActiveContext()).load(getUrl_new).error(R.drawable.wallpapereleven).into(themeViewHeader);

            }else{

                Glide.with(getActiveContext()).load(url).error(R.drawable.wallpapereleven).into(themeViewHeader);

            }

        }

    }

    /**
     * A full-screen overlay in the rectangle colour with mCropRect punched out by the CLEAR
     * transfer mode, so the crop region is transparent. It needs mCropRect set and the width and
     * height filled by onCreate.
     */
    public Bitmap bitmapDraw() {

        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmOverlay.eraseColor(0);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawColor(getResources().getColor(R.color.colorRectangle));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(mCropRect, paint);

        return bmOverlay;

    }

    public Bitmap cropBitmap(Bitmap getImage) {

        // The crop points are read before the null check on mCropRect, so mCropPoints must exist
        // even when no rectangle is set.
        float x = mCropPoints[0];
        float y = mCropPoints[1];

        if (mCropRect != null) {
            Bitmap bitmapBitmapcropped = null;
            // With x=10, y=20 and a 100×50 rectangle, source pixels 10..109 across and 20..69 down
            // are copied. A rectangle that runs past the source makes createBitmap throw.
            bitmapBitmapcropped = Bitmap.createBitmap(getImage, (int) x, (int) y, mCropRect.width(), mCropRect.height());
            return bitmapBitmapcropped;
        } else {
            return getImage;
        }

    }

    public static String getFCMTokenNewImplementation() {

        // The one-element array lets the anonymous listener write a result. The method returns
        // whatever the array holds when it returns, while the listener fills it and fcmID only
        // when the Firebase task finishes.
        final String[] fcmToken = {""};

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {

                            showLOG("getInstanceId failed " + task.getException());
                            return;

                        } else {

                            /***
                             * GET the FCM - TOKEN ID
                             **/
                            String token = task.getResult().getToken();
                            fcmToken[0] = token;
                            fcmID = task.getResult().getToken();
                            showLOG("FCM_token" + " " + fcmToken[0]);

                        }

                    }
                });

        return fcmToken[0];

    }

    public static void gotoUpayActivity() {

        Context context = getActiveContext();
        Intent intent = null;

        if (prefManagerAllsetting == null) {
            prefManagerAllsetting = new PrefManager(getActiveContext());
        }

        // Role "2" follows the stored redirect ID. Any other role opens the merchant dashboard,
        // and the current screen is not finished.
        if (PrefManager.getRoleId().equalsIgnoreCase("2")) {

            String redirectID = prefManagerAllsetting.getRedirectPageId();

            switch (redirectID) {
                // "0" to "2" open the registration steps. "3" to "7" open the home screen unless
                // it is already active, in which case the intent stays null and nothing starts.
                // Any other value always opens home.
                case "0":

                    intent = new Intent(getActiveContext(), RegType.class);

                    break;
                case "1":

                    intent = new Intent(getActiveContext(), PersonalDetails.class);

                    break;
                case "2":

                    intent = new Intent(getActiveContext(), CompanyDetails.class);

                    break;
                case "3":

                    if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class)) {
                        intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
                case "4":

                    if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class)) {
                        intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
                case "5":

                    if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class)) {
                        intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
                case "6":

                    if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class)) {
                        intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
                case "7":

                    if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class)) {
                        intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    break;
                default:

                    intent = new Intent(getActiveContext(), HomeScreenActivityViewNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
            }

            if (intent != null) {
                // The current screen is finished unless it is the home screen itself.
                intent.setData(getActiveContext().getIntent().getData()); // a link the app was opened with, for the home to read
                context.startActivity(intent);
                if (!getActiveContext().getClass().equals(HomeScreenActivityViewNew.class))
                    getActiveContext().finish();
            }

        } else {

            context.startActivity(new Intent(getActiveContext(), MerchantDashboardActvityView.class));
        }

    }

    /**
     * True when the text parses as a JSON object or as a JSON array: "[1,2]" fails as an object
     * but passes as an array, while "abc" fails both and gives false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Block values are checked only for private chats, so group and broadcast sends always pass.
     * "2" means the other user blocked this one and "1" means this user blocked them; either shows
     * a toast and returns false.
     */
    public static boolean checkUserBlockUnblock(String sourceNumber, Activity activity, String from) {
        String key = dBContact.getKeyValue(sourceNumber, "block");

        if (from.equals(privateFriends)) {
            if (key.equals("2")) {
                Toast.makeText(activity, "This user block you. You cannot send message.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (key.equals("1")) {
                Toast.makeText(activity, "Unblock this user and then you can send message.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;

    }

    /**
     * The dialog cannot be cancelled. Its only button opens this app's system details page, where
     * permissions are granted, and finishes the active activity.
     */
    public static void goToSettings() {
        String message = "To proceed, please authorize relevant permission(s) via phone settings";
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActiveContext());
        builder1.setCancelable(false);
        builder1.setTitle("Permission");
        builder1.setMessage(message);
        builder1.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getActiveContext().getPackageName(), null);
                        intent.setData(uri);
                        getActiveContext().startActivity(intent);
                        getActiveContext().finish();
                    }
                });
        AlertDialog dAlert = builder1.create();
        dAlert.show();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

}
