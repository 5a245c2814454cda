/*
 * Shows one incoming or sent chat request from a nearby or shake contact and lets the user accept,
 * reject, block or report it. onCreate reads the stored "encryption_key" value for pchatID into
 * data. initUI then binds the views and calls initData. initData loads the chatroom rows into the
 * inherited chatroomObject list, sets the header and source label, picks which buttons show based
 * on whether data is "receiver", and renders a preview of the last message. Button clicks go
 * through one listener to confirmation alerts, which send friend-module commands over WebSocket
 * and update the local tables. Reports go through a managed dialog and an AsyncTask multipart
 * POST, whose JSON reply either closes the active screen or shows an error alert.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;

import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited state it does not declare: pchatID, pchatName, pchatPrivate, pchatMessage,
 * pchatTime, userID, the dBChat and dBChatroom tables and the friend command constants. These must
 * be set before onCreate runs initData.
 */
public class FriendDetailActivity extends BaseActivityChat {

    /**
     * This cursor is static, so every instance shares it. initData reassigns it and closes it in
     * its finally block once the rows are read.
     */
    public static Cursor cCursor;
    private Button replyBtn, blockBtn, privateTypeBtn;
    private Button reportBtn, rejectBtn, acceptBtn;
    private RelativeLayout rl_back, rl_main;
    /**
     * Dialog IDs passed to showDialog. onCreateDialog and onPrepareDialog switch on them, so the
     * two values must stay distinct.
     */
    private static final int DIALOG_NEARBY = 1;

    public AlertMessage alertMessage;
    private TextView sender_message_txt;
    private TextView sender_message_timestamp_txt, txt_upaychat;
    /**
     * data holds the stored "encryption_key" value for this chat. initData calls data.equals
     * outside any try, so it must not be null when initData runs.
     */
    String chatTime, data, getchatMessage;
    private static final int DIALOG_REPORT = 101;
    /*
     * On Clicklistner object
     * */
    View.OnClickListener buttonclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View vw) {
            // singleClickOnly is called before the switch, so every registered view goes through
            // it.
            singleClickOnly(vw);
            // replyBtn runs performAccept. acceptBtn is registered but matches no case, so a click
            // on it goes only through singleClickOnly.
            switch (vw.getId()) {
                case R.id.rejectBtn:
                    performReject();
                    break;
                case R.id.reportBtn:
                    performReport();
                    break;
                case R.id.rl_back:
                    onBackPressed();
                    break;
                case R.id.blockBtn:
                    performBlock();
                    break;
                case R.id.replyBtn:
                    performAccept();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the active context. The dialogs, the progress bar and the
        // report callbacks later fetch it with getActiveContext.
        setActiveContext(FriendDetailActivity.this);
        setContentView(R.layout.activity_friend_detail);
        // This is read before initUI because initData, which initUI calls, branches on it.
        data = dBChat.getMemberKey("encryption_key", pchatID);
        initUI();
    }

    /*
     * initialize the client view
     * */
    private void initUI() {

        replyBtn = (Button) findViewById(R.id.replyBtn);
        acceptBtn = (Button) findViewById(R.id.acceptBtn);
        rejectBtn = (Button) findViewById(R.id.rejectBtn);
        reportBtn = (Button) findViewById(R.id.reportBtn);
        blockBtn = (Button) findViewById(R.id.blockBtn);
        sender_message_txt = (TextView) findViewById(R.id.sender_message_txt);
        sender_message_timestamp_txt = (TextView) findViewById(R.id.sender_message_timestamp_txt);
        txt_upaychat = (TextView) findViewById(R.id.txt_upaychat);
        privateTypeBtn = (Button) findViewById(R.id.privateTypeBtn);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        View view = findViewById(R.id.photoHeader);
        // setTranslationZ exists only from API 21, hence the version guard. It lifts the header 8
        // px so it renders above the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTranslationZ(8);
            view.invalidate();
        }
        // initData sets each button's visibility and text before the click listeners are attached.
        initData();
        replyBtn.setOnClickListener(buttonclicklistener);
        acceptBtn.setOnClickListener(buttonclicklistener);
        rejectBtn.setOnClickListener(buttonclicklistener);
        reportBtn.setOnClickListener(buttonclicklistener);
        blockBtn.setOnClickListener(buttonclicklistener);
        rl_back.setOnClickListener(buttonclicklistener);

    }

    /**
     * Reply for the contact
     */
    private void performReply() {
        showDialog(DIALOG_NEARBY);
    }

    /**
     * Block for the contact
     */
    private void performBlock() {
        // On Yes, sends the friendBlock command for pchatID from userID over WebSocket. Local
        // records and this screen are left as they are.
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(
                FriendDetailActivity.this, "Add contact to block list?",
                "", "Yes", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebSocket.sendFriendModuleMessage(
                                userID,
                                pchatID,
                                friendBlock);
                    }
                });
    }

    /**
     * Report for the contact
     */
    private void performReport() {
        showDialog(DIALOG_REPORT);
    }

    /**
     * Reject for the contact
     */
    private void performReject() {
        // On Delete, the friendReject command is sent first. Then the chatroom messages and the
        // chat record for pchatID are removed and the screen closes, so the server hears of the
        // rejection before the local data is gone.
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(
                FriendDetailActivity.this, "Confirm to reject and delete chat?",
                "", "Delete", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebSocket.sendFriendModuleMessage(
                                userID,
                                pchatID,
                                friendReject);
                        dBChatroom.deleteMessage(pchatID);
                        dBChat.deleteRecord(pchatID);
                        FriendDetailActivity.this.finish();
                    }
                });
    }

    /**
     * Accept for the contact
     */
    private void performAccept() {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(
                FriendDetailActivity.this, "Add " + pchatID
                        + " to your contacts?",
                "", "Yes", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The alert is dismissed before the progress bar opens, so the two are not
                        // shown together.
                        alertMessage.dismiss();
                        // Both tables switch the chat to messageTypeDownload, and the chat record
                        // is also marked "1" with privateFriends, before the server is told.
                        dBChatroom.updateType(pchatID, messageTypeDownload);
                        dBChat.updateType(pchatID, messageTypeDownload, "1", privateFriends);
                        AppProgressBar.getInstance().showProgress(getActiveContext());
                        // Unlike block and reject, this sends "nearby" in the sender slot instead
                        // of userID. This method does not hide the progress bar it shows.
                        WebSocket.sendFriendModuleMessage(
                                "nearby",
                                pchatID,
                                friendEntry);
                    }
                });
    }

    /**
     * Initialize for the contact details
     */
    private void initData() {
        // With zero rows, moveToFirst returns false but the do-while still reads once. getString
        // then throws, the inner catch swallows it, and chatroomObject stays empty.
        try {
            // The shared list is cleared first so that a reload does not append duplicate rows.
            chatroomObject.clear();
            cCursor = dBChatroom.getAllRecord(pchatID);
            cCursor.moveToFirst();

            try {
                do {
                    String chatID = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                    String fullName = cCursor.getString(cCursor.getColumnIndex("name"));
                    String messageFrom = cCursor.getString(cCursor.getColumnIndex("messagefrom"));
                    String messageID = cCursor.getString(cCursor.getColumnIndex("message_id"));
                    String message = cCursor.getString(cCursor.getColumnIndex("message"));
                    String messageType = cCursor.getString(cCursor.getColumnIndex("type"));
                    String time = cCursor.getString(cCursor.getColumnIndex("time"));
                    String image = cCursor.getString(cCursor.getColumnIndex("image"));
                    String status = cCursor.getString(cCursor.getColumnIndex("status"));
                    chatroomObject.add(new ChatroomObject(chatID, fullName, messageFrom, messageID, message, messageType, time, image, status));
                } while (cCursor.moveToNext());
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                // The cursor is closed here even when a column read throws partway through the
                // loop.
                cCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (pchatName != null) {
            txt_upaychat.setText(pchatName);
        }

        /**
         * set the friends desc
         */
        if (pchatPrivate != null) {
            // Any pchatPrivate value other than nearBy gets the "Shake It!" label and drawable.
            if (pchatPrivate.equals(nearBy)) {
                privateTypeBtn.setBackgroundResource(R.drawable.nearby_path);
                privateTypeBtn.setText("Friends Nearby");
            } else {
                privateTypeBtn.setBackgroundResource(R.drawable.shakeit_path);
                privateTypeBtn.setText("Shake It!");
            }
        }

        /**
         * a received request shows the action buttons,
         * otherwise only the delete button is visible
         */
        if (data.equals("receiver")) {
            replyBtn.setVisibility(View.VISIBLE);
            acceptBtn.setVisibility(View.GONE);
            reportBtn.setVisibility(View.VISIBLE);
            rejectBtn.setVisibility(View.VISIBLE);
            blockBtn.setVisibility(View.VISIBLE);
        } else {
            rejectBtn.setText("Delete Message");
            rejectBtn.setVisibility(View.VISIBLE);
            replyBtn.setVisibility(View.GONE);
            acceptBtn.setVisibility(View.GONE);
            reportBtn.setVisibility(View.GONE);
            blockBtn.setVisibility(View.GONE);
        }
        /*
         * here we want to get chat message and type
         * */
        if (pchatMessage != null && pchatTime != null) {
            chatTime = pchatTime;
            getchatMessage = pchatMessage;
            try {
                // isJSONValid is inherited. Text it rejects is shown HTML-encoded in the same blue
                // as the labels.
                if (isJSONValid(getchatMessage)) {
                    JSONObject jsonObject = new JSONObject(getchatMessage);
                    // A missing body, type or status throws JSONException. The catch then shows
                    // the stored text as plain text, with the timestamp.
                    String body = jsonObject.getString("body");
                    String type = jsonObject.getString("type");
                    String status = jsonObject.getString("status");
                    // Type "99" shows the body itself. Types "11", "1", "2", "4", "5" and "7" are
                    // replaced by fixed labels. Any other type shows the raw body without HTML
                    // styling.
                    if (type.equalsIgnoreCase("99")) {
                        // htmlEncode escapes the body, so markup inside a message shows as literal
                        // text instead of being parsed by Html.fromHtml.
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">" + TextUtils.htmlEncode(body) + "</font>"));
                    } else if (type.equalsIgnoreCase("11")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Sticker</font>"));
                    } else if (type.equalsIgnoreCase("1")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Voice Message</font>"));
                    } else if (type.equalsIgnoreCase("2")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Share Image</font>"));
                    } else if (type.equalsIgnoreCase("4")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Share Location</font>"));
                    } else if (type.equalsIgnoreCase("5")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Share Contact</font>"));
                    } else if (type.equalsIgnoreCase("6")) {
                        String balance;
                        // A body of "25" becomes "25.00", while "25.5" is kept as is. The result
                        // shows in red as "25.00 - " followed by the HTML-encoded status.
                        if (!body.contains(".")) {
                            balance = body + ".00";
                        } else {
                            balance = body;
                        }
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">" + TextUtils.htmlEncode(balance) + "</font>" +
                                "</font><font color=\"#FF0000\"> - </font>" + "</font><font color=\"#FF0000\">" + TextUtils.htmlEncode(status) + "</font>"));
                    } else if (type.equalsIgnoreCase("7")) {
                        sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">Share Document</font>"));
                    } else {
                        sender_message_txt.setText(body);
                    }
                } else {
                    sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">" + TextUtils.htmlEncode(getchatMessage) + "</font>"));
                }
                // The timestamp is set only after the message text, on both the normal path and
                // the exception path.
                sender_message_timestamp_txt.setText(convertTimeTOAMPM(chatTime));
            } catch (JSONException e) {
                // This catch shows the stored text as plain HTML-encoded text, the same way the
                // non-JSON branch does.
                sender_message_txt.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">" + TextUtils.htmlEncode(getchatMessage) + "</font>"));
                sender_message_timestamp_txt.setText(convertTimeTOAMPM(chatTime));
            }
        }
    }

    /**
     * On create dialog for the contact details
     *
     * @param id = DIALOG_NEARBY = for nearBy Type message sending
     *                    DIALOG_REPORT = for report sending as fraud or harassment
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Activity caches a managed dialog per ID. So this runs only on the first showDialog for
        // each ID, while onPrepareDialog runs on every show. An unknown ID returns null.
        Dialog dialog = null;
        View view;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_NEARBY:
                // The layout is inflated with no parent because the AlertDialog supplies the
                // container through setView.
                view = LayoutInflater.from(getActiveContext()).inflate(
                        R.layout.friend_details_dialog, null);
                builder = new AlertDialog.Builder(getActiveContext());
                builder.setView(view);
                dialog = builder.create();
                break;
            case DIALOG_REPORT:
                view = LayoutInflater.from(getActiveContext()).inflate(
                        R.layout.report_dialog, null);
                builder = new AlertDialog.Builder(getActiveContext());
                builder.setView(view);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Prepare for dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Listeners are rebound here on every show, against the cached dialog's views. The null
        // checks skip any button or field a layout lacks.
        Button btn_send;
        EditText txt_message_send;
        Button btn_cancel;
        switch (id) {
            case DIALOG_NEARBY:
                final AlertDialog mAlertDialog = (AlertDialog) dialog;
                btn_cancel = (Button) mAlertDialog
                        .findViewById(R.id.cancelBtn);
                btn_send = (Button) mAlertDialog
                        .findViewById(R.id.sendBtn);
                txt_message_send = (EditText) mAlertDialog
                        .findViewById(R.id.txt_message_send);
                if (btn_send != null) {
                    btn_send.setOnClickListener(view -> {
                        singleClickOnly(view);
                        if (txt_message_send != null) {
                            // Empty text shows a toast and keeps the dialog open. Whitespace-only
                            // text counts as not empty.
                            if (txt_message_send.getText().toString().isEmpty()) {
                                Toast.makeText(getActiveContext(), "Please enter a message",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                mAlertDialog.dismiss();
                                // saveContact receives an empty acceptStatus, pchatName as the id
                                // and the typed text.
                                saveContact(
                                        "",
                                        pchatName,
                                        txt_message_send.getText().toString());
                            }
                        }
                    });

                }
                if (btn_cancel != null) {
                    btn_cancel.setOnClickListener(view -> mAlertDialog.dismiss());

                }
                break;

            case DIALOG_REPORT:
                final AlertDialog reportDialog = (AlertDialog) dialog;
                btn_cancel = (Button) reportDialog.findViewById(R.id.btn_cancel);
                Button otherButton = (Button) reportDialog.findViewById(R.id.othersBtn);
                Button harassmentButton = (Button) reportDialog.findViewById(R.id.harrassBtn);
                Button fraudButton = (Button) reportDialog.findViewById(R.id.fraudBtn);

                // Each report option dismisses the dialog before acting. Harassment and fraud post
                // through ReportSendAsyntask, and "others" opens ReportActivity instead.
                if (harassmentButton != null) {
                    harassmentButton.setOnClickListener(view -> {
                        singleClickOnly(view);
                        reportDialog.dismiss();
                        makeHarrassmentReportApiCall();

                    });
                }
                if (fraudButton != null) {
                    fraudButton.setOnClickListener(view -> {
                        singleClickOnly(view);
                        reportDialog.dismiss();
                        makeFraudReportApiCall();

                    });
                }
                if (otherButton != null) {
                    otherButton.setOnClickListener(view -> {
                        singleClickOnly(view);
                        reportDialog.dismiss();
                        FriendDetailActivity.this.startActivity(new Intent(FriendDetailActivity.this, ReportActivity.class));
                    });
                }

                if (btn_cancel != null) {
                    btn_cancel.setOnClickListener(view -> reportDialog.dismiss());
                }
                break;
        }
    }

    /**
     * make api call to make report
     */
    private void makeHarrassmentReportApiCall() {
        ReportSendAsyntask messageStatusAsyntask = new ReportSendAsyntask();
        String url = urlUploadReport;
        // The argument order must match the params indices in doInBackground: url, id, pw,
        // friendId, then the reason text.
        messageStatusAsyntask.execute(url, FriendDetailActivity.this.userID,
                FriendDetailActivity.this.userPassword, pchatID, "Harrassment");

    }

    /**
     * make api call
     */
    private void makeFraudReportApiCall() {
        ReportSendAsyntask messageStatusAsyntask = new ReportSendAsyntask();
        String url = urlUploadReport;
        // This is the same request as the harassment report, with "Fraud" as the reason part.
        messageStatusAsyntask.execute(url, FriendDetailActivity.this.userID,
                FriendDetailActivity.this.userPassword, pchatID, "Fraud");
    }


    /*
     * Posts the report to the server; on success the active screen is closed,
     * otherwise the returned error is shown
     * */
    private class ReportSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // A new client is made for each request, and the finally block shuts down its
            // connection manager whether or not the post succeeded.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(params[0]);
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // The four text parts are sent in a BROWSER_COMPATIBLE multipart body.
                reqEntity.addPart("id", new StringBody(params[1]));
                reqEntity.addPart("pw", new StringBody(params[2]));
                reqEntity.addPart("friendId", new StringBody(params[3]));
                reqEntity.addPart("msg", new StringBody(params[4]));

                httppost.setEntity(reqEntity);
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity resEntity = httpResponse.getEntity();
                InputStream inputStream = resEntity.getContent();
                // Any exception before this assignment leaves response null. onPostExecute then
                // treats a server failure and a network failure alike, as no connection.
                response = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception ignored) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply opens the internet-connection alert.
            if (result != null && result.length() != 0) {
                try {
                    // The reply must be a JSON object with an "error" string. A missing key or
                    // non-JSON text throws, and the outer catch shows the generic failure text.
                    String error = new JSONObject(result)
                            .getString("error");

                    // An empty error string means success. It closes whichever activity is
                    // currently registered as active, not necessarily this instance.
                    if (error.length() == 0) {
                        BaseActivityChat.getActiveContext().finish();
                    } else {

                        String errorMessage = null;
                        String message = "";
                        try {
                            // error is itself parsed as a JSON object with a "message" field.
                            // Plain text throws here, errorMessage stays null, message stays "",
                            // and failed falls back to its generic text.
                            errorMessage = new JSONObject(error).getString("message");
                        } catch (Exception ex) {
                            // no readable message: the generic error text is shown
                        }

                        if (errorMessage != null) {
                            try {
                                // message is read as an object of string arrays, and every string
                                // is joined with blank lines. For example,
                                // {"pw":["a","b"],"id":["c"]} gives "a", "b" and "c" separated by
                                // blank lines, in the order keys() yields them.
                                JSONObject jsonObject = new JSONObject(errorMessage);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = jsonObject.getString(key);
                                    JSONArray jsonArray = new JSONArray(value);
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        String messageText = jsonArray.getString(i);
                                        if (message.length() == 0) {
                                            message = message + messageText;
                                        } else {
                                            message = message + "\n\n" + messageText;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any parse failure discards the partly joined text and shows the
                                // raw errorMessage instead.
                                message = errorMessage;
                            }
                        }
                        failed(message);
                    }
                } catch (Exception e) {
                    failed("");
                }
            } else {
                nointernetConnection();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * An empty message is replaced by the generic server-failure text. setCancelable(false) means
     * only the BACK button, whose listener does nothing beyond the default dismiss, closes the
     * alert.
     */
    protected void failed(String message) {
        String str;
        if ((message.length() != 0) && (!message.equalsIgnoreCase(""))) {
            str = message;
        } else {
            str = "Something wrong with Zapp server, please report this to the support team.";
        }
        new android.app.AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(str)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }).show();
    }

    /**
     * This is shown for a null or empty report reply. It is not cancelable, so only OK closes it.
     */
    protected void nointernetConnection() {
        new android.app.AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Something wrong with internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }).show();
    }

    private void saveContact(String acceptStatus, String uchatId,
                             String message) {

    }

    /**
     * This static method works without an instance. It expects JSON with a "username" field and
     * opens ChatroomActivityChat for that ID with privateFriends set to "private". CLEAR_TOP drops
     * any activities above an existing chatroom instance, and then the active screen is finished.
     */
    public static void receivedFriendRequest(String user) {
        showLOG("received friend :: " + user);
        String chatID = "";
        try {
            // If "username" is missing or the text is not JSON, the exception skips the intent
            // entirely, so nothing opens and the active screen stays.
            chatID = new JSONObject(user).getString("username");

            Intent intent = new Intent(getActiveContext(), ChatroomActivityChat.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(uChatID_name, chatID);
            intent.putExtra(privateFriends, "private");
            getActiveContext().startActivity(intent);
            getActiveContext().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
