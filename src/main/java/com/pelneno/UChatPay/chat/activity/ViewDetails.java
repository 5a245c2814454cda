/*
 * Shows the details screen for one chat contact, keyed by the inherited pchatID, and reads every
 * row from the inherited contact store dBContact. onCreate wires each section in turn: picture,
 * name, status and phone, a media row found on external storage, clear chat, add friend, mute,
 * block, save-to-camera and report, while aliasSection builds the alias editor. Switch and alias
 * changes are written back to dBContact, and block, friend and alias changes are also sent through
 * WebSocket. CheckImage fetches a missing profile picture before opening ViewProfileActivity, and
 * ReportSendAsyntask posts a report, then shows a toast or the failed or nointernetConnection
 * dialog. The static view fields are set in onCreate, so hideAddAsAFriendContainer works only
 * after a screen has been created.
 */
package com.pelneno.UChatPay.chat.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.dialogfragments.MuteDialogFragment;
import com.pelneno.UChatPay.chat.activity.more.ReportActivity;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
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
import org.json.JSONObject;

public class ViewDetails extends BaseActivityChat implements MuteDialogFragment.MuteOperationListeners {
    /**
     * Static, so these point to the views of the most recently created instance; each onCreate
     * reassigns them, and reading them before any onCreate gives null.
     */
    public static CircleImageView detailsImage;
    public static String getImageDetails;
    public static TextView name, uchatid, status, phoneNumber;
    public ImageView iv_center;
    public RelativeLayout rl_media_image;
    /**
     * Absolute paths of .jpg and .png files in this contact's media folder; here only whether the
     * list is empty is used, to reveal the media row.
     */
    public ArrayList<String> sdCardImagesList = new ArrayList<String>();
    public View header;
    public TextView txt_media;
    public RelativeLayout iconLeft, iconRight, rl_erase_chat;
    /**
     * Static so that hideAddAsAFriendContainer can reach it without an instance.
     */
    public static RelativeLayout rl_add_as_a_friend;

    private RelativeLayout rl_mute, rl_report;
    private Switch switch_mute;

    private TextView loadingText;
    /**
     * Mirrors the stored block flag. The block listener flips this value instead of reading the
     * switch's new state, and uses it to put the switch back when offline.
     */
    public boolean blockUnblock = false;
    /**
     * Mirrors the stored save_camera flag; its listener flips this value on every change event.
     */
    public boolean saveToCamera = false;
    private Button btn_done;
    private TextView tv_alias, tv_alias_length;
    private EditText et_alias;
    private LinearLayout ll_alias, ll_alias_add;
    private Dialog loadingDialog;
    public PrefManager prefManager;
    /**
     * Limit enforced by the alias TextWatcher and the base of the remaining-count label, e.g. 12
     * characters typed shows 38.
     */
    private int max_alias_length = 50;
    /**
     * str_alias is the saved alias; str_alias_new is the last accepted, trimmed editor text, used
     * both as the rollback value and as what Done sends.
     */
    private String str_alias = "", str_alias_new = "";
    private Switch sw_block, sw_save_to_camera;
    public TextView txt_upaychat, txt_search;
    public RelativeLayout rl_search_tab;
    public ImageView iv_search, iv_contact, imglogo;
    /**
     * Response body written by ReportSendAsyntask on its worker thread and read in its
     * onPostExecute; null after a failed request.
     */
    public String getResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewdetails);
        setTopColor(this);
        // Registered before detailHeaderSetup, because that method and the Glide and dialog calls
        // below use getActiveContext().
        setActiveContext(this);
        prefManager = new PrefManager(this);

        detailHeaderSetup();

        detailsImage = (CircleImageView) findViewById(R.id.detailsImage);
        name = (TextView) findViewById(R.id.name);
        uchatid = (TextView) findViewById(R.id.uchatid);
        status = (TextView) findViewById(R.id.status);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);

        // Full-screen, non-cancelable overlay shown while a profile picture is fetched;
        // loadingText is kept so displayLoadingDialog can set the message.
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background_mask);
        loadingDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        @SuppressLint("InflateParams") LinearLayout loadingView = (LinearLayout) inflater.inflate(R.layout.custom_loading_background, null, false);
        loadingText = (TextView) loadingView.findViewById(R.id.loadingText);
        loadingDialog.setContentView(loadingView);

        aliasSection();

        // Starts empty, so a lookup that throws falls through to the placeholder branch.
        String str_image = "";
        try {
            str_image = dBContact.getImage(pchatID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!str_image.equals("")) {
            try {
                // The stored image is a Base64 string; the decoded bytes go straight to Glide, and
                // any failure is only logged, leaving the view as the layout set it.
                byte[] decodedString = Base64.decode(str_image, Base64.DEFAULT);
                Glide.with(getActiveContext()).load(decodedString).into(detailsImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No stored image: show the bundled placeholder drawable, with Picasso's network
            // policy set to offline.
            Picasso.get()
                    .load(R.drawable.contactnew)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(detailsImage);
        }

        // Name comes from the uchat_name key, but when getContactName is empty the raw pchatID
        // replaces it, even if uchat_name had a value.
        name.setText(dBContact.getKeyValue(pchatID, "uchat_name"));

        if (dBContact.getContactName(pchatID).equals("")) {
            name.setText(pchatID);
        }
        uchatid.setText("Zapp ID : " + pchatID);

        // Status and phone rows are hidden when the stored value is an empty string.
        if (!dBContact.getKeyValue(pchatID, "status").equalsIgnoreCase("")) {
            status.setText(dBContact.getKeyValue(pchatID, "status"));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        if (!dBContact.getContactNumber(pchatID).equalsIgnoreCase("")) {
            phoneNumber.setText(dBContact.getContactNumber(pchatID));
            phoneNumber.setVisibility(View.VISIBLE);
        } else {
            phoneNumber.setVisibility(View.GONE);
        }


        // Cleared before scanning so the list holds only this folder's files.
        sdCardImagesList.clear();
        rl_media_image = (RelativeLayout) findViewById(R.id.rl_media_image);
        txt_media = (TextView) findViewById(R.id.txt_media);
        try {
            // Folder path is external storage root / app folder name / Image / the displayed name,
            // so it depends on the name chosen above; when that fell back to pchatID, the folder
            // is looked up by the id.
            String path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "Image" + File.separator + name.getText().toString();
            File f = new File(path);
            if (f.exists() && f.isDirectory()) {
                File dir = new File(path);
                // ImageFileFilter keeps only .jpg and .png paths. If listFiles returns null, the
                // loop throws, the catch below logs it, and the list stays empty.
                File[] files = dir.listFiles(new ImageFileFilter());
                for (File file : files) {
                    sdCardImagesList.add(file.getAbsolutePath().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The media row is only made visible here and never hidden, so its default state comes
        // from the layout.
        if (sdCardImagesList.size() != 0) {
            rl_media_image.setVisibility(View.VISIBLE);
        }
        txt_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                // Opens the media screen with no extras.
                Intent intent = new Intent(getActiveContext(), MediaDetailsActivityChatNew.class);
                startActivity(intent);
            }
        });
        detailsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no local picture file exists for the contact, show the loading overlay and
                // fetch it; CheckImage reads its arguments by position as value, URL and parameter
                // name.
                File file = getProfilePicture(pchatID);
                String mPath = String.valueOf(file);
                if (!file.exists()) {
                    displayLoadingDialog("Loading...");
                    new CheckImage().execute(pchatID, urlDownloadProfileAll, "target_id");
                } else {
                    Intent intent = new Intent(ViewDetails.this, ViewProfileActivity.class);
                    intent.putExtra("profileType", "friend");
                    intent.putExtra("profilePicPath", mPath);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.rl_erase_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                // On YES the chat for pchatID is wiped and replaced by a single local record; the
                // chatroom entry is removed, then the websocket state, chatroom screen and shared
                // chatroom list are refreshed.
                BaseActivityChat.alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(BaseActivityChat.getActiveContext(), "Are you sure you want to clear the messages?", "",
                        "YES", "NO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                BaseActivityChat.alertMessage.dismiss();
                                String actualDateTime = timeUTC();
                                String text = "Clear Chat";
                                // Builds the body of that record with a fresh UUID; it becomes the
                                // only stored message for this contact.
                                String userMSG = createBodyMessage(text, "99", "", "", "", "", BaseActivityChat.generateUUID(), "");
                                String newReceiverID;
                                String responseGroupKey = BaseActivityChat.dBChat.getGroupEncryptionKey(pchatID);
                                newReceiverID = pchatID;
                                // Delete runs before insert, so the newly inserted record is not
                                // removed with the old ones.
                                dBChat.deleteRecord(pchatID);
                                BaseActivityChat.dBChat.insertRecord(pchatID, newReceiverID, userMSG, BaseActivityChat.messageTypeDownload, "", actualDateTime, "", "2", "", BaseActivityChat.privateFriends);
                                BaseActivityChat.dBChatroom.deleteRecord(pchatID);
                                showToast(getActiveContext(), "Clear Chat");
                                WebSocket.updateChatAndChatRoom();
                                ChatroomActivityChat.refreshChatRoom();
                                chatroomObject.clear();
                                chatroomAdapter.notifyDataSetChanged();
                                cleanSystemGarbage();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseActivityChat.alertMessage.dismiss();
                            }
                        });
            }
        });

        rl_add_as_a_friend = (RelativeLayout) findViewById(R.id.rl_add_as_a_friend);
        // The add-friend row shows only when checkFriend is false; a click sends friendEntry with
        // an empty first argument, and the row stays visible until hideAddAsAFriendContainer hides
        // it.
        if (dBContact.checkFriend(pchatID)) {
            rl_add_as_a_friend.setVisibility(View.GONE);
        } else {
            rl_add_as_a_friend.setVisibility(View.VISIBLE);
        }
        rl_add_as_a_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebSocket.sendFriendModuleMessage("", pchatID, BaseActivityChat.friendEntry);
            }
        });

        rl_mute = (RelativeLayout) findViewById(R.id.rl_mute);
        switch_mute = (Switch) findViewById(R.id.switch_mute);
        // The switch is set only for stored "0" or "1"; any other value leaves the layout's
        // default state.
        if (dBContact.getParticularData(pchatID, "mute").equalsIgnoreCase("0")) {
            switch_mute.setChecked(false);
        } else if (dBContact.getParticularData(pchatID, "mute").equalsIgnoreCase("1")) {
            switch_mute.setChecked(true);
        }
        // Writes "1" or "0" on each change, including changes made by setChecked in
        // onMuteOkListeners.
        switch_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dBContact.updateData(pchatID, "mute", "1");
                } else {
                    dBContact.updateData(pchatID, "mute", "0");
                }
            }
        });

        sw_block = (Switch) findViewById(R.id.sw_block);
        if (dBContact.getKeyValue(pchatID, "block").equalsIgnoreCase("1")) {
            blockUnblock = true;
            sw_block.setChecked(true);
        } else {
            blockUnblock = false;
            sw_block.setChecked(false);
        }
        sw_block.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Offline, nothing is stored or sent, and the switch returns to its previous position.
                if (!intenetConnectionOn) {
                    BaseActivityChat.showToast(getActiveContext(), intenetConnectionString);
                    // The listener is detached while the switch is reset, so setChecked does not
                    // call this method again; it is then reattached.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(blockUnblock);
                    compoundButton.setOnCheckedChangeListener(this);
                } else if (blockUnblock) {
                    blockUnblock = false;
                    dBContact.updateData(pchatID, "block", "0");
                    WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, pchatID, BaseActivityChat.friendUnBlock);
                } else {
                    blockUnblock = true;
                    dBContact.updateData(pchatID, "block", "1");
                    WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, pchatID, BaseActivityChat.friendBlock);
                }
            }
        });

        sw_save_to_camera = (Switch) findViewById(R.id.sw_save_to_camera);
        if (dBContact.getKeyValue(pchatID, "save_camera").equalsIgnoreCase("1")) {
            saveToCamera = true;
            sw_save_to_camera.setChecked(true);
        } else {
            saveToCamera = false;
            sw_save_to_camera.setChecked(false);
        }
        sw_save_to_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the local flag changes here; nothing is sent over the network.
                if (saveToCamera) {
                    saveToCamera = false;
                    dBContact.updateData(pchatID, "save_camera", "0");
                } else {
                    saveToCamera = true;
                    dBContact.updateData(pchatID, "save_camera", "1");
                }
            }
        });

        rl_report = findViewById(R.id.rl_report);
        rl_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performReport();
            }
        });

    }

    @Override
    protected void onResume() {
        // Restores this screen as the active context when returning from another activity, before
        // any dialog or toast uses getActiveContext().
        setActiveContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void detailHeaderSetup() {
        iv_center = (ImageView) findViewById(R.id.iv_center);
        // Loads the theme image from PrefManager.getThemeSetting into the header; the left icon
        // closes the screen.
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);

        iconLeft = (RelativeLayout) findViewById(R.id.iconLeft);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                finish();
            }
        });
    }

    /**
     * Suffix match is case-sensitive, so "photo.JPG" is rejected while "photo.jpg" is accepted.
     */
    public boolean isImageFile(String path) {
        return (path.endsWith(".jpg") || (path.endsWith(".png")));
    }

    /**
     * Inner, non-static class, so it can call the outer isImageFile.
     */
    public class ImageFileFilter implements FileFilter {
        public boolean accept(File file) {
            if (isImageFile(file.getAbsolutePath())) {
                return true;
            }
            return false;
        }
    }

    /**
     * The dialog is shown before its buttons are looked up, because an AlertDialog installs its
     * content view when first shown; the null checks let each button be absent from the layout.
     */
    private void performReport() {
        View reportView = LayoutInflater.from(this).inflate(R.layout.report_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(reportView);
        AlertDialog reportDialog = builder.create();

        reportDialog.show();
        Button btn_cancel = reportDialog.findViewById(R.id.btn_cancel);
        Button othersBtn = reportDialog.findViewById(R.id.othersBtn);
        Button harrassBtn = reportDialog.findViewById(R.id.harrassBtn);
        Button fraudBtn = reportDialog.findViewById(R.id.fraudBtn);


        if (harrassBtn != null) {
            harrassBtn.setOnClickListener(view -> {
                BaseActivityChat.singleClickOnly(view);
                reportDialog.dismiss();
                makeHarrassmentReportApiCall();

            });
        }
        if (fraudBtn != null) {
            fraudBtn.setOnClickListener(view -> {
                BaseActivityChat.singleClickOnly(view);
                reportDialog.dismiss();
                makeFraudReportApiCall();

            });
        }

        if (othersBtn != null) {
            othersBtn.setOnClickListener(view -> {
                BaseActivityChat.singleClickOnly(view);
                reportDialog.dismiss();
                // Opens ReportActivity without passing pchatID.
                startActivity(new Intent(this, ReportActivity.class));
            });
        }

        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(view -> reportDialog.dismiss());
        }
    }

    /**
     * Parameters go in the order URL, userID, userPassword, pchatID, reason; ReportSendAsyntask
     * reads them by index.
     */
    private void makeHarrassmentReportApiCall() {
        final String url = urlUploadReport;
        new ReportSendAsyntask().execute(url, userID, userPassword, pchatID, "Harrassment");

    }

    private void makeFraudReportApiCall() {
        final String url = urlUploadReport;
        new ReportSendAsyntask().execute(url, userID, userPassword, pchatID, "Fraud");
    }

    /**
     * Expects params as the target value, the URL and the parameter name. It returns a local file
     * path, or an empty string when the download yields nothing or throws.
     */
    public class CheckImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            try {
                RestClient client = new RestClient(params[1]);
                client.AddParam("id", BaseActivityChat.userID);
                client.AddParam("pw", BaseActivityChat.userPassword);
                // Adds the target under the caller-supplied key, here target_id.
                client.AddParam(params[2], params[0]);

                try {
                    response = client.Executenewdownload(RestClient.RequestMethod.POST, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // A non-empty response is treated as the path of the downloaded picture. The overlay
            // is dismissed after the viewer starts; an empty response dismisses it and shows a
            // toast.
            if (!response.equals("")) {
                File file = new File(response);
                String mPath = String.valueOf(file);
                try {
                    Intent intent = new Intent(ViewDetails.this, ViewProfileActivity.class);
                    intent.putExtra("profileType", "friend");
                    intent.putExtra("profilePicPath", mPath);
                    startActivity(intent);
                    dismissLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                dismissLoadingDialog();
                Toast.makeText(BaseActivityChat.getActiveContext(), "There is no profile picture to view.", Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Posts a report as a multipart form and turns the JSON reply into a success toast, an error
     * dialog or a connection dialog.
     */
    private class ReportSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                // Form fields id, pw, friendId and msg come from params 1 to 4.
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                multipartEntity.addPart("id", new StringBody(params[1]));
                multipartEntity.addPart("pw", new StringBody(params[2]));
                multipartEntity.addPart("friendId", new StringBody(params[3]));
                multipartEntity.addPart("msg", new StringBody(params[4]));
                httpPost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                // The reply is kept in the getResult field and doInBackground returns null.
                // onPostExecute therefore reads the field, not its parameter. When the request
                // throws, the field is cleared so a connection problem is reported.
                getResult = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();


            } catch (Exception e) {
                getResult = null;
            } finally {
                if (httpClient != null) {
                    // Runs whether or not the request threw; httpClient is null here only if
                    // constructing it failed.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Stays empty unless an error message is parsed, in which case failed() shows its
            // default text.
            String errormsg = "";
            if (getResult != null) {
                if (getResult.length() != 0) {
                    try {
                        // A reply whose "error" string is empty counts as success: toast, finish
                        // the active context, and return before super.onPostExecute.
                        JSONObject jsonObject = new JSONObject(getResult);
                        String error = jsonObject.getString("error");
                        if (error.length() == 0) {
                            Toast.makeText(ViewDetails.this, "Report Successfully", Toast.LENGTH_SHORT).show();
                            BaseActivityChat.getActiveContext().finish();
                            return;
                        } else {
                            try {
                                // The "error" string is parsed as JSON holding "message", which
                                // may itself be an object mapping keys to string arrays, all
                                // joined with blank lines, e.g. {"friendId":["a","b"]} gives
                                // "a\n\nb".
                                jsonObject = new JSONObject(error);
                                String msg = jsonObject.getString("message");
                                try {
                                    jsonObject = new JSONObject(msg);
                                    for (Iterator<String> iter = jsonObject.keys();
                                         iter.hasNext(); ) {
                                        String key = iter.next();
                                        String value = jsonObject.getString(key);
                                        JSONArray jsonArray = new JSONArray(value);
                                        int lenJson = jsonArray.length();
                                        for (int i = 0; i < lenJson; i++) {
                                            value = jsonArray.getString(i);
                                            if (errormsg.length() == 0) {
                                                errormsg += value;
                                            } else {
                                                errormsg += "\n\n" + value;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // If "message" is not such an object, or one of its arrays
                                    // fails to parse, the raw message text replaces any partly
                                    // built text.
                                    errormsg = msg;
                                }
                            } catch (Exception e) {
                            }
                            // If "error" is not JSON, errormsg is still empty here and the default
                            // text is shown.
                            failed(errormsg);
                        }
                    } catch (Exception e) {
                        // Reached when the body is not JSON or has no "error" key; errormsg is
                        // empty, so the default text appears.
                        failed(errormsg);
                    }
                } else {
                    // An empty body is handled the same way as a failed request.
                    nointernetConnection();
                }
            } else {
                nointernetConnection();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Empty text becomes the default server message; the BACK button only closes the dialog, which
     * is built on the active context and cannot be cancelled.
     */
    protected void failed(String msg) {
        if (msg.length() == 0 || msg.equalsIgnoreCase("")) {
            msg = "Something wrong with UCHATPAY server, please report this to the support team.";
        }
        new android.app.AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getActiveContext().getResources().getString(R.string.app_name)).setMessage(msg).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Shown for a null or empty report reply; OK only closes it.
     */
    protected void nointernetConnection() {
        new android.app.AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getActiveContext().getResources().getString(R.string.app_name)).setMessage("Something wrong with internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Has no effect while the activity is finishing or when the overlay isn't showing, so a second
     * call does nothing.
     */
    public void dismissLoadingDialog() {
        if (!isFinishing()) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Does nothing if the overlay is already showing, so the text is not updated then; a null
     * message hides the text line.
     */
    public void displayLoadingDialog(String message) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            if (message != null) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(message);
            } else {
                loadingText.setVisibility(View.GONE);
                loadingText.setText("");
            }
            loadingDialog.show();
        }
    }

    /**
     * Called from MuteDialogFragment. An empty value is ignored, "0" unchecks the switch and any
     * other value checks it. The switch listener may store "0" or "1" first, and then value is
     * stored as given.
     */
    @Override
    public void onMuteOkListeners(String value) {
        if (!value.equals("")) {
            if (value.equals("0")) {
                switch_mute.setChecked(false);
            } else {
                switch_mute.setChecked(true);
            }

            dBContact.updateData(pchatID, "mute", value);
        }
    }

    @Override
    public void onMuteCancelListeners() {

    }

    /**
     * Reads the saved alias, shows it if non-empty, and wires the expand toggle, the length limit
     * and the Done button.
     */
    private void aliasSection() {
        str_alias = dBContact.getKeyValue(pchatID, "alias");
        ll_alias = (LinearLayout) findViewById(R.id.ll_alias);
        ll_alias_add = (LinearLayout) findViewById(R.id.ll_alias_add);

        tv_alias = (TextView) findViewById(R.id.tv_alias);
        et_alias = (EditText) findViewById(R.id.et_alias);

        tv_alias_length = (TextView) findViewById(R.id.tv_alias_length);
        btn_done = (Button) findViewById(R.id.btn_done);

        if (str_alias.equals("")) {
            tv_alias.setVisibility(View.GONE);
        } else {
            tv_alias.setText(str_alias);
            tv_alias.setVisibility(View.VISIBLE);
        }

        // Each tap toggles the editor's visibility between VISIBLE and GONE.
        ll_alias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_alias_add.getVisibility() == View.VISIBLE) {
                    ll_alias_add.setVisibility(View.GONE);
                } else {
                    ll_alias_add.setVisibility(View.VISIBLE);
                }
            }
        });

        et_alias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Within the limit, the counter updates and the trimmed text is remembered. Past
                // it, the last accepted text is restored and the caret moved to the end; e.g. a
                // paste reaching 55 characters reverts, and setText re-enters this method with the
                // shorter text. The restored text is trimmed, so trailing spaces are lost.
                if (s.length() <= max_alias_length) {
                    tv_alias_length.setText(String.valueOf(max_alias_length - s.length()));
                    str_alias_new = et_alias.getText().toString().trim();
                } else {
                    et_alias.setText(str_alias_new);
                    et_alias.setSelection(et_alias.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This setText fires the watcher, so str_alias_new starts equal to the trimmed saved
        // alias, and Done with unchanged text sends it again.
        et_alias.setText(str_alias);
        et_alias.setSelection(et_alias.getText().toString().length());

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming only shows a toast. Otherwise the alias is
                // sent with friendSetAlias, stored under "alias", shown in the label, and the
                // editor is collapsed.
                if (!str_alias_new.equals("")) {
                    WebSocket.sendFriendModuleMessage(str_alias_new, pchatID, BaseActivityChat.friendSetAlias);
                    dBContact.updateRecordUsingKey("alias", str_alias_new, pchatID);
                    str_alias = str_alias_new;
                    ll_alias_add.setVisibility(View.GONE);
                    tv_alias.setVisibility(View.VISIBLE);
                    tv_alias.setText(str_alias);
                } else {
                    Toast.makeText(ViewDetails.this, getResources().getString(R.string.alias_empty), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Needs an onCreate to have assigned rl_add_as_a_friend; the toast uses whatever context is
     * currently active.
     */
    public static void hideAddAsAFriendContainer() {
        rl_add_as_a_friend.setVisibility(View.GONE);
        Toast.makeText(getActiveContext(), "Added as a Friend", Toast.LENGTH_SHORT).show();
    }
}
