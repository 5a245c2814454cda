/*
 * Shows and edits the details of a group or broadcast chat: its name, picture, participant list,
 * mute and save-to-camera switches, media link, report, and leave or delete actions. onCreate sets
 * up the header, then init binds views and reads the group name and member string from dBChat,
 * then setDatailsGroup parses that string into the shared contactObjectGroup list and decides
 * whether the current user is an admin (flagGroupDataChange). The click handlers check that flag,
 * send member, name and admin changes through WebSocket.changeUsersGroupSettingDetails, and write
 * local state to dBChat, dBChatroom and SharedPreferences. Adding members uses
 * addContactObjectGroup, filtered into addContactObjectGroupTemp and grouped by first letter for
 * the indexed recycler. Picture upload, picture download and reports run as AsyncTasks whose
 * replies are handled in onPostExecute. Many views are static so the static methods can reach
 * them, which requires init to have run on the current instance first.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject;
import com.pelneno.UChatPay.chat.activity.dialogfragments.MuteDialogFragment;
import com.pelneno.UChatPay.chat.activity.more.ReportActivity;
import com.pelneno.UChatPay.chat.adapter.ContactMainRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.adapter.GroupContactDetailsAdapter;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.chat.others.OnSelectedItemClose;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.Utility;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives mute dialog results through MuteOperationListeners. Through OnSelectedItemClose it
 * receives a contact that was closed in the selected-members strip, so its check state can be
 * copied back into the add-members list.
 */
public
class ViewDetailsMultipleUser extends BaseActivityChat implements MuteDialogFragment.MuteOperationListeners, OnSelectedItemClose {


    public View header;
    /**
     * Holds the contactSelect value of the member tapped most recently, and stays false until a
     * tap. It is passed on to the participant search screen.
     */
    private boolean adminFlag;
    /**
     * Raw response body written by ImageSendAsyntask and ReportSendAsyntask on their background
     * threads and read in their onPostExecute.
     */
    public String getResult;

    public static String getImageDetails;

    private ProgressDialog accountDetailsProgress;

    /**
     * These views are static so setDatailsGroup, refreshGroupDetails and selectedListViewChanged
     * can use them without an instance. init assigns them, so they point at the views of the
     * instance created last.
     */
    public static CircleImageView detailsImage;
    public static TextView group_name;
    public static ListView userListDetails;
    public static TextView txtParticipantCount;
    public static RelativeLayout rlAddParticipant;
    public static RelativeLayout rlParticipantRemove;
    public static ImageView imgChangeName;
    /**
     * Becomes true only when setDatailsGroup finds the current user listed as creator or admin. It
     * gates renaming, the member action popups and changing the picture.
     */
    public static boolean flagGroupDataChange = false;
    public static RelativeLayout rlAddMembersGroup;
    public static RelativeLayout rlAddMemberHeader;
    public static RelativeLayout rlSelectedGroupMember;
    public static RecyclerView lvSelectedGroupMember;
    public static IndexFastScrollRecyclerView lvAddMembersGroup;
    public static ScrollView scroll;

    public ImageButton proceedButton;

    public ArrayList<String> sdCardImagesList = new ArrayList<String>();

    public static Switch sw_save_to_camera;
    /**
     * Mirrors the save-to-camera switch and the "1"/"0" value stored for this chat in settings.
     */
    public static boolean saveToCamera = false;



    /**
     * Adapter of the add-members recycler. It receives the letter-grouped rows built by
     * setupForMain or setupForSearch.
     */
    public ContactMainRecyclerAdapter contactMainRecyclerAdapter;

    /**
     * The member popup created most recently. Its click handlers read this field when clicked, so
     * each one dismisses the popup it belongs to.
     */
    AlertDialog b;

    /**
     * Request code used when opening ViewProfileActivity. onActivityResult matches it to reload
     * the picture.
     */
    public int REQUEST_FOR_CHANGE_PROFILE = 1;

    public RelativeLayout iconLeft;
    public ImageView iv_center;
    public RelativeLayout iconRight;
    public ImageView iv_contact;
    public ImageView iv_search;
    public ImageView iv_search_participants;
    public RelativeLayout rl_erase_chat;
    public RelativeLayout rl_save_camera;
    public RelativeLayout rl_mute;
    public RelativeLayout rl_media_image;
    public RecyclerView lv_media_image;
    public TextView txt_media;
    public TextView txt_upaychat;
    public ImageView imglogo;

    private ImageView iv_close_panel;
    private EditText et_search;
    private ImageView iv_back_search;
    private ImageView iv_search_panel;
    private RelativeLayout rl_search_tab_panel;
    private View headerSpace;
    public static RelativeLayout rl_report;
    private Switch switch_mute;
    /**
     * Group name and raw member string, both read from dBChat in init.
     */
    String name_group, members_group;

    private TextView loadingText;
    /**
     * Full-screen blocking dialog shown while a profile picture is fetched. loadingText carries
     * its optional label.
     */
    private Dialog loadingDialog;

    public PrefManager prefManager;
    /**
     * Preferences file named by groupFriends. It stores one save-to-camera flag per chat, keyed by
     * pchatID.
     */
    SharedPreferences settings;

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewdetailsmultipleusers);
        setTopColor(this);
        setActiveContext(this);
        prefManager=new PrefManager(this);
        contactMainRecyclerAdapter =new ContactMainRecyclerAdapter();

        // The header is built before init because its back and search buttons do not depend on the
        // group data.
        detailHeaderSetup();

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. Only its header_space child is kept.
        headerSpace = inflater.inflate(R.layout.listview_header, null, false);
        headerSpace = headerSpace.findViewById(R.id.header_space);

        // Must run before setDatailsGroup, which uses the static views and the name_group and
        // members_group values that init loads.
        init();

        // Fills the participant list. For an admin it also reveals the add-participant row and the
        // rename icon.
        ViewDetailsMultipleUser.setDatailsGroup(name_group, members_group);

        // A chat marked groupFriendsDeleted (the leave flow below writes this value) gets a
        // reduced screen: no participant list and no leave row, only a delete row. In that case
        // onClickListenerMethod is not called, so none of the regular listeners, nor the initial
        // mute state, are set up.
        if (pchatPrivate.equals(groupFriendsDeleted)) {
            userListDetails.setVisibility(View.GONE);
            rlParticipantRemove.setVisibility(View.GONE);
            RelativeLayout rlAddParticipant = (RelativeLayout) findViewById(R.id.rlAddParticipantDelete);
            rlAddParticipant.setVisibility(View.VISIBLE);
            rlAddParticipant.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to delete the group?", "", "YES", "NO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();

                            try {
                                // Deletes the chat and its messages locally, then clears the back
                                // stack down to the main chat list. Any exception is swallowed and
                                // leaves the user on this screen.
                                dBChat.deleteRecord(pchatID);
                                dBChatroom.deleteRecord(pchatID);
                                Intent in = new Intent(ViewDetailsMultipleUser.this, MainActivityChatNew.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();
                        }
                    });

                }
            });


        } else {
            onClickListenerMethod();
        }

        // pchatImage holds the group picture as Base64 text, and its decoded bytes go straight to
        // Glide. An empty value shows the bundled default drawable, loaded with the offline-only
        // policy.
        if (!pchatImage.equals("")) {
            try {
                byte[] decodedString = Base64.decode(pchatImage, Base64.DEFAULT);
                Glide.
                        with(getActiveContext()).
                        load(decodedString).
                        into(detailsImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Picasso.get().load(R.drawable.contactnewgroup).networkPolicy(NetworkPolicy.OFFLINE).into(detailsImage);
        }

        // The flag counts as on only when the stored value is exactly "1". A missing key reads as
        // "" and counts as off.
        settings = getActiveContext().getSharedPreferences(groupFriends, Context.MODE_PRIVATE);
        String modelSaved = settings.getString(pchatID, "").toString();
        if (modelSaved.equals("1")) {

            saveToCamera = true;
            sw_save_to_camera.setChecked(true);
        } else {

            saveToCamera = false;
            sw_save_to_camera.setChecked(false);
        }

        try {
                // Broadcast lists hide the picture, media, rename, mute, save-to-camera,
                // clear-chat and report controls.
                if (pchatPrivate.equals(groupBroadcast)) {
                    detailsImage.setVisibility(View.INVISIBLE);
                    rl_media_image.setVisibility(View.GONE);
                    imgChangeName.setVisibility(View.GONE);

                    rl_mute.setVisibility(View.GONE);
                    rl_save_camera.setVisibility(View.GONE);
                    rl_erase_chat.setVisibility(View.GONE);
                    rl_report.setVisibility(View.GONE);
                }

        } catch(Exception e){
            e.printStackTrace();
        }


        // Makes the scroll content fill the viewport and starts the view at the top, even though
        // the list was resized during setDatailsGroup.
        scroll.setFillViewport(true);
        scroll.smoothScrollTo(0, 0);

    }



    public
    void init() {


        // The dialog cannot be cancelled, so only dismissLoadingDialog closes it.
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background_mask);
        loadingDialog.setCancelable(false);
        LinearLayout llLoading = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.custom_loading_background, null, false);
        loadingText = llLoading.findViewById(R.id.loadingText);
        loadingDialog.setContentView(llLoading);


        detailsImage = (CircleImageView) findViewById(R.id.detailsImage);
        group_name = (TextView) findViewById(R.id.name);
        userListDetails = (ListView) findViewById(R.id.userListDetails);
        txtParticipantCount = (TextView) findViewById(R.id.txtParticipantCount);
        rlAddParticipant = (RelativeLayout) findViewById(R.id.rlAddParticipant);
        rlParticipantRemove = (RelativeLayout) findViewById(R.id.rlAddParticipantRemove);
        imgChangeName = (ImageView) findViewById(R.id.imgChangeName);
        rl_erase_chat = (RelativeLayout) findViewById(R.id.rl_erase_chat);
        rl_save_camera = (RelativeLayout) findViewById(R.id.rl_save_camera);
        rl_mute = (RelativeLayout) findViewById(R.id.rl_mute);
        switch_mute = (Switch) findViewById(R.id.switch_mute);

        rlAddMembersGroup = (RelativeLayout) findViewById(R.id.rlAddMembersGroup);
        rlAddMemberHeader = (RelativeLayout) findViewById(R.id.rlAddMemberHeader);
        lvAddMembersGroup = (IndexFastScrollRecyclerView) findViewById(R.id.lvAddMembersGroup);
        scroll = (ScrollView) findViewById(R.id.scroll);
        rlSelectedGroupMember = (RelativeLayout) findViewById(R.id.rlSelectedGroupMember);
        lvSelectedGroupMember = (RecyclerView) findViewById(R.id.lvSelectedGroupMember);
        proceedButton = (ImageButton) findViewById(R.id.proceedButton);

        // Reset so that an admin state left by an earlier instance in this static field does not
        // carry over. setDatailsGroup sets it again if the user is an admin.
        flagGroupDataChange = false;
        name_group = dBChat.getGroupName(pchatID);
        group_name.setText(name_group);
        members_group = dBChat.getGroupMember(pchatID);
        // Hidden by default and made visible only by setDatailsGroup when the user is an admin.
        rlAddParticipant.setVisibility(View.GONE);
        imgChangeName.setVisibility(View.GONE);
        rl_media_image = (RelativeLayout) findViewById(R.id.rl_media_image);
        lv_media_image = (RecyclerView) findViewById(R.id.lv_media_image);
        txt_media = (TextView) findViewById(R.id.txt_media);
        sw_save_to_camera = (Switch) findViewById(R.id.sw_save_to_camera);
        rl_report = (RelativeLayout) findViewById(R.id.rl_report);


        iv_search_panel = (ImageView) findViewById(R.id.iv_search_panel);

        rl_search_tab_panel = (RelativeLayout) findViewById(R.id.rl_search_tab_panel);
        iv_back_search = (ImageView) findViewById(R.id.iv_back_search);
        iv_close_panel = (ImageView) findViewById(R.id.iv_close_panel);
        et_search = (EditText) findViewById(R.id.et_search);

    }

    public
    void onClickListenerMethod() {


        // The new state is taken from the current value of saveToCamera, not from isChecked, and
        // is written as "0" or "1". commit writes the change synchronously.
        sw_save_to_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if (saveToCamera) {

                    saveToCamera = false;
                    settings.edit().remove(pchatID);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(pchatID, "0");
                    editor.commit();

                } else {

                    saveToCamera = true;
                    settings.edit().remove(pchatID);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(pchatID, "1");
                    editor.commit();
                }

            }
        });

        // A report is offered only while intenetConnectionOn is set. Otherwise only a toast is
        // shown.
        rl_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intenetConnectionOn) {
                   performReport();
                } else {
                    Toast.makeText(ViewDetailsMultipleUser.this, "Please check the internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });



        imgChangeName.setOnClickListener(new View.OnClickListener() {

            @Override
            public
            void onClick(View arg0) {

                // singleClickOnly runs before the admin check, so a rename tap is handled like
                // other taps even when no dialog follows.
                singleClickOnly(arg0);
                if (flagGroupDataChange) {
                    showChangeLangDialog();
                }
            }
        });

        // The admin branch opens the action popup for any member except the user, and broadcasts
        // get the variant without promotion. Otherwise, tapping another member opens a private
        // chat with them. Tapping the user's own row does nothing.
        userListDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                if (!phoneNumberID.equals(contactObjectGroup.get(position).contactNumber.toString()) && flagGroupDataChange) {

                    adminFlag = contactObjectGroup.get(position).contactSelect;

                    if(pchatPrivate.equals(groupBroadcast)){
                        showItemClickPopUpBroadcast(position, adminFlag);
                    }
                    else {
                        showItemClickPopUp(position, adminFlag);
                    }

                } else {

                    if (!phoneNumberID.equals(contactObjectGroup.get(position).contactNumber.toString())) {
                        final String getID = contactObjectGroup.get(position).contactID;

                        // A member missing from dBContact gets a minimal contact row built from
                        // the id alone before the chat room is opened.
                        if (!dBContact.checkUser(getID)) {

                            dBContact.insertRecord(getID, "", "Chat", "", "",
                                    getID, "", "", getID, "", getID,
                                    false, "contact", "0");



                            contactObjectGroup.get(position).contactID = getID;

                        }

                        Intent in = new Intent(getActiveContext(), ChatroomActivityChat.class);
                        in.putExtra(uChatID_name, contactObjectGroup.get(position).contactID);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in
                                .putExtra(privateFriends,
                                        privateFriends);
                        startActivity(in);
                    }
                }
            }
        });

        // A broadcast is only deleted locally and the chat lists are refreshed. A group requires a
        // connection: the leave request is sent first, then the chat is marked
        // groupFriendsDeleted, which is the value onCreate checks to show the reduced screen.
        rlParticipantRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                if(pchatPrivate.equals(groupBroadcast)){
                    alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to delete broadcast?", "", "YES", "NO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();
                            try{

                                dBChat.deleteRecord(pchatID);
                                dBChatroom.deleteRecord(pchatID);

                                WebSocket.updateChatAndChatRoom();

                                Intent in = new Intent(ViewDetailsMultipleUser.this,  MainActivityChatNew.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                finish();
                            }catch(Exception e){}
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();
                        }
                    });
                }
                else {
                    if (intenetConnectionOn) {
                        alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to leave the group?", "", "YES", "NO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertMessage.dismiss();
                                try {
                                    WebSocket.changeUsersGroupSettingDetails(pchatID, userID, groupMember, groupMemberLeave, null);
                                    dBChat.updateTableValueNew("private", groupFriendsDeleted, pchatID);
                                    ChatroomActivityChat.getResponceUserAvilability(false, pchatID);

                                    // Stores a local "You left from group" entry as the chat's
                                    // last message. It is built with a fresh UUID and passed the
                                    // group's key and the current UTC time.
                                    String messageUUId = generateUUID();
                                    String bodyMessage = createBodyMessage("You left from group", messageTypeDownload, "2", "", "", "", messageUUId, "");

                                    String key = dBChat.getGroupEncryptionKey(pchatID);
                                    dBChat.updateMessageBody(pchatID, bodyMessage, "2", groupFriendsLeave, key, timeUTC());

                                    Intent in = new Intent(ViewDetailsMultipleUser.this, MainActivityChatNew.class);
                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(in);
                                    finish();
                                } catch (Exception e) {
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertMessage.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(ViewDetailsMultipleUser.this, "Please check the internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        rlAddParticipant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                selectParticipant();
            }
        });

        // Closing the add-members panel also drops any pending selection and hides the selected
        // strip.
        rlAddMembersGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                rlAddMembersGroup.setVisibility(View.GONE);
                clearSelectedMember();
                }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String msg = "Are you sure you want to add user in group?";

                // The wording is plural only when more than one member is selected.
                if (BaseActivityChat.selectedGroupMember.size() > 1) {
                    msg = "Are you sure you want to add these users in group?";
                }

                alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), msg, "", "YES", "NO", new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {
                        alertMessage.dismiss();
                        // Selected contacts are reduced to their ids and sent together in one
                        // groupMemberAdd request. The selection is then cleared and the panel
                        // closed.
                        ArrayList<String> temp = new ArrayList<String>();
                        for (int i = 0; i < BaseActivityChat.selectedGroupMember.size(); i++) {
                            temp.add(BaseActivityChat.selectedGroupMember.get(i).contactID);
                        }
                        WebSocket.changeUsersGroupSettingDetails(pchatID, null, groupMember, groupMemberAdd, temp);

                        clearSelectedMember();

                        rlAddMembersGroup.setVisibility(View.GONE);
                    }
                }, new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {
                        alertMessage.dismiss();
                    }
                });
            }
        });

        detailsImage.setOnClickListener(new ImageclickListner());

        txt_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                    Intent in = new Intent(getActiveContext(), MediaDetailsActivityChatNew.class);
                    startActivity(in);
            }
        });

        rl_erase_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // Once confirmed, this clears the chat: every chatroom row for pchatID is deleted,
                // the chat's stored message is replaced by a "Clear Chat" body of type "99", and
                // the in-memory chatroomObject list is emptied and redrawn.
                alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to clear the messages?", "", "YES", "NO", new View.OnClickListener() {
                    @Override
                    public
                    void onClick(View v) {

                        alertMessage.dismiss();
                        ChatroomActivityChat.refreshChatRoom();

                        timeUTC();
                        String messageUUId = generateUUID();
                        String jsonMessage = createBodyMessage("Clear Chat", "99", "", "", "", "", messageUUId, "");

                        dBChatroom.deleteRecord(pchatID);
                        showToast(getActiveContext(), "Clear Chat");

                        dBChat.updateTableValue("message", jsonMessage, pchatID);
                        chatroomObject.clear();
                        chatroomAdapter.notifyDataSetChanged();
                        cleanSystemGarbage();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public
                    void onClick(View v) {
                        alertMessage.dismiss();
                    }
                });
            }


        });


        iv_search_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_search_tab_panel.setVisibility(View.VISIBLE);
            }
        });

        // Leaving search clears the selection, hides the panel and empties the field. The text
        // watcher then restores the full contact list.
        iv_back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSelectedMember();
                rl_search_tab_panel.setVisibility(View.GONE);
                et_search.setText("");
            }
        });

        iv_close_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on close clears any typed text. A tap on an empty field hides the
                // panel.
                if (et_search.getText().length() == 0) {
                    rl_search_tab_panel.setVisibility(View.GONE);
                } else {
                    et_search.setText("");
                }
            }
        });



        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All filtering happens after each edit. Empty text restores the full list.
                textChangeInEditText(editable.toString());
            }
        });


        // The stored "mute" value sets the initial switch state: "1" checks it, null or "0"
        // unchecks it, and any other value leaves it as it was. This happens before the listener
        // is attached, so loading the state does not write back to dBChat.
        if (dBChat.getMemberKey("mute", pchatID) != null && !dBChat.getMemberKey("mute", pchatID).equalsIgnoreCase("0")) {

            if (dBChat.getMemberKey("mute", pchatID).equalsIgnoreCase("1")) {
                switch_mute.setChecked(true);
            }

        } else {
            switch_mute.setChecked(false);
        }


        switch_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    dBChat.updateTableValueNew("mute", "1", pchatID);
                } else {
                    dBChat.updateTableValueNew("mute", "0", pchatID);
                }
            }
        });

    }

    @Override protected
    void onResume() {
        // The active context is set before super.onResume. Any grooupImage flag left set is
        // cleared.
        setActiveContext(this);
        super.onResume();

        if (grooupImage) {

            grooupImage = false;

        }
    }


    /**
     * Decodes Base64 text into a Bitmap. It returns null when decoding throws, and BitmapFactory
     * also yields null for bytes it cannot read as an image.
     */
    public
    Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public
    void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The center image comes from the theme setting, and the left icon closes the screen. The
     * search icon passes the current participant list and adminFlag to
     * SearchParticipantsInGroupActivity.
     */
    private void detailHeaderSetup(){
        iv_center = findViewById(R.id.iv_center);

        Glide
               .with(getActiveContext()).load(PrefManager.
                getThemeSetting()).into(iv_center);

        iconLeft = (RelativeLayout) findViewById(R.id.iconLeft);
        iconLeft.setOnClickListener(view -> {
            singleClickOnly(view);
            finish();
        });

        iv_search_participants = (ImageView)findViewById(R.id.iv_search_participants);
        iv_search_participants.setOnClickListener(view -> {
            Intent intent = new Intent(this, SearchParticipantsInGroupActivity.class);
            intent.putExtra("adminFlag",adminFlag);
            intent.putParcelableArrayListExtra("participants", contactObjectGroup);
            startActivity(intent);

        });
    }

    /**
     * The dialog is prefilled with the current name. An empty entry only shows a toast and sends
     * nothing. A non-empty name is sent as groupNameChange, and the label and pchatName are
     * updated at once without waiting for a reply. The local b here is a separate variable from
     * the field b.
     */
    public
    void showChangeLangDialog() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
        edt.setText(group_name.getText().toString());
        dialogBuilder.setTitle("Group Name");
        dialogBuilder.setMessage("Change group name");
        dialogBuilder.setPositiveButton("Done",
                new DialogInterface.OnClickListener() {

                    @Override public
                    void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (!edt.getText().toString().equals("")) {

                            WebSocket.changeUsersGroupSettingDetails(pchatID, edt.getText().toString(), groupNameChange, "", null);

                            group_name.setText(edt.getText().toString());
                            pchatName = edt.getText().toString();

                        } else {
                            showToast(getActiveContext(), "Please enter group name");
                        }
                    }
                });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override public
                    void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }


    /**
     * adminFlag is the tapped member's contactSelect, which setDatailsGroup sets for creators and
     * admins, so the promote option is hidden for members who already hold that role. The message
     * option opens a private chat without closing the popup.
     */
    public
    void showItemClickPopUp(final int position, boolean adminFlag) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewDetailsMultipleUser.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog_popup, null);
        dialogBuilder.setView(dialogView);

        if(adminFlag){
            dialogView.findViewById(R.id.txt_group_admin).setVisibility(View.GONE);
        }

        dialogView.findViewById(R.id.txt_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                Intent in = new Intent(getActiveContext(), ChatroomActivityChat.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra(uChatID_name, contactObjectGroup.get(position).contactID);
                in.putExtra(privateFriends,
                        privateFriends);
                startActivity(in);
            }
        });

        dialogView.findViewById(R.id.txt_group_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                String id = contactObjectGroup.get(position).contactID;
                // Sends the promotion and closes the popup. The list is not changed here.
                WebSocket.changeUsersGroupSettingDetails(pchatID, id, groupMember, groupMemberPromote, null);
                b.dismiss();
            }
        });

        dialogView.findViewById(R.id.txt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                // The popup closes before the confirmation appears. The removal request is sent
                // only after YES.
                b.dismiss();

                alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to remove user from group?", "", "YES", "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        singleClickOnly(view);
                        alertMessage.dismiss();

                        String id = contactObjectGroup.get(position).contactID;
                        WebSocket.changeUsersGroupSettingDetails(pchatID, id, groupMember, groupMemberRemove, null);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessage.dismiss();
                    }
                });
            }
        });

        b = dialogBuilder.create();
        b.show();
    }

    /**
     * Broadcast members cannot be promoted, so that option is always hidden. Removal is done only
     * locally, by editing the stored member string instead of sending a request.
     */
    public
    void showItemClickPopUpBroadcast(final int position, boolean adminFlag) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewDetailsMultipleUser.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog_popup, null);
        dialogBuilder.setView(dialogView);

            dialogView.findViewById(R.id.txt_group_admin).setVisibility(View.GONE);

        dialogView.findViewById(R.id.txt_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                Intent in = new Intent(getActiveContext(), ChatroomActivityChat.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra(uChatID_name, contactObjectGroup.get(position).contactID);
                in.putExtra(privateFriends,
                        privateFriends);
                startActivity(in);

            }
        });

        dialogView.findViewById(R.id.txt_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                b.dismiss();

                alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to remove user from broadcast?", "", "YES", "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        singleClickOnly(view);
                        alertMessage.dismiss();

                        String id = contactObjectGroup.get(position).contactID;
                        String members = dBChat.getGroupMember(pchatID);
                        // Cuts one exact piece of text out of the stored string. For id u7 the
                        // removed text is "u7":member" with its quotes. A member stored in any
                        // other form is left unchanged.
                        members = members.replace("\""+id+"\""+":member"+"\"", "");

                        // After the stored string is updated, the list is rebuilt from the name
                        // and member string captured in init, the panel is hidden, and the
                        // activity finishes.
                        dBChat.updateGroupMembers(pchatID, members);
                        setDatailsGroup(name_group, members_group);
                        groupContactDetailsAdapter.notifyDataSetChanged();

                        rlAddMembersGroup.setVisibility(View.GONE);
                        finish();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessage.dismiss();
                    }
                });
            }
        });

        b = dialogBuilder.create();
        b.show();
    }


    /**
     * Static, so it can be called without an instance. It opens the chat room on top of whichever
     * activity is active, clearing the activities above it.
     */
    public static
    void successRemove() {
        Intent in = new Intent(getActiveContext(), ChatroomActivityChat.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(in);
    }

    /**
     * Closes the active screen, then starts this activity again with clear-top. The new instance
     * runs onCreate and reloads the member roles from dBChat.
     */
    public static
    void successAdmin() {

        getActiveContext().onBackPressed();
        Intent in = new Intent(getActiveContext(), ViewDetailsMultipleUser.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(in);
    }



    /**
     * Orders contacts by contactName, ignoring case. It is used for both the participant list and
     * the add-members list.
     */
    public static class CustomComparator implements java.util.Comparator<ContactObject> {
        @Override
        public int compare(ContactObject lhs, ContactObject rhs) {
            return lhs.contactName.compareToIgnoreCase(rhs.contactName);
        }
    }


    /**
     * Copies the selection state of the contact closed in the selected strip onto the entry with
     * the same contactID in addContactObjectGroup, then redraws the add-members list.
     */
    @Override
    public void OnSelectedItemCloseClick(ContactObject selectedContact) {

        for(ContactObject contact: addContactObjectGroup) {
            if (contact.contactID == selectedContact.contactID) {
                contact.contactSelect = selectedContact.contactSelect;
            }
        }

        contactMainRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the suffix only, and case matters: "a.jpg" and "b.png" pass, while "c.JPG" and
     * "d.jpeg" do not.
     */
    public boolean isImageFile(String path) {
        return path.endsWith(".jpg") || path.endsWith(".png");
    }

    public class ImageFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            if (isImageFile(pathname.getAbsolutePath())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Braces, quotes and spaces are stripped before splitting. For example {"a1":"creator",
     * "b2":"member"} becomes a1:creator,b2:member, which yields the entries a1:creator and
     * b2:member. Each entry adds its dBContact rows, or a placeholder named by the id when none
     * exist. The current user is left out here and appended once at the end. An entry without a
     * colon throws inside the try and is skipped.
     */
    public static
    void setDatailsGroup(String groupName, String groupDetails) {

        contactObjectGroup.clear();
        String nameUser, typeAccount, number, image, groupId;
        groupDetails = groupDetails.replace("{", "");
        groupDetails = groupDetails.replace("}", "");
        groupDetails = groupDetails.replace("\"", "");
        groupDetails = groupDetails.replace(" ", "");
        boolean isAdmin = false,isCUser = false;
        String[] getDetails = groupDetails.split(",");
        // Index passed to each member entry, wraps back to 0 at 20
        int memberIndex = 0;

        for (int i = 0; i < getDetails.length; i++) {

            try {
                boolean flag = false;

                String getuserID = getDetails[i].split(":")[0];
                String gerAccount = getDetails[i].split(":")[1];

                // Only the current user's own creator or admin role grants editing rights. Other
                // members' roles only set their admin mark.
                if (userID.equals(getuserID) && (gerAccount.equals("creator") || gerAccount.equals("admin"))) {
                    flag = isAdmin = isCUser = true;
                }

                Cursor c = dBContact.getPersonalRecord(getuserID);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    try {
                        do {

                            String userName = c.getString(c.getColumnIndex("contact_id"));
                            nameUser = dBContact.getCorrectNameOfUser(userName);

                            typeAccount = c.getString(c.getColumnIndex("type"));
                            number = c.getString(c.getColumnIndex("number"));
                            image = c.getString(c.getColumnIndex("image"));
                            groupId = c.getString(c.getColumnIndex("groupId"));

                            boolean group_flag = false;

                            if (gerAccount.equals("creator") || gerAccount.equals("admin")) {
                                group_flag = true;
                            }

                            // Only rows for other members are added, numbered with memberIndex in
                            // the third ContactObject field.
                            if (!userID.equals(getuserID)) {
                                if (memberIndex == 20){
                                    memberIndex = 0;
                                }
                                flag = true;
                                contactObjectGroup.add(new ContactObject(userName, nameUser, String.valueOf(memberIndex), number, image, groupId, group_flag));
                            }


                        } while (c.moveToNext());
                    } finally {
                        c.close();
                    }
                }

                // A member with no contact row is shown by id, with the id as its name and all
                // other fields empty.
                if (!flag && !userID.equals(getuserID)) {

                    boolean isAdminForUser = false;

                    if (gerAccount.equals("creator") || gerAccount.equals("admin")) {
                        isAdminForUser = true;
                    }
                    contactObjectGroup.add(new ContactObject("", getuserID, "", "", "", "", isAdminForUser));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The index advances for every entry, including the user's own and any skipped ones,
            // so numbering follows the entry order rather than the rows actually added.
            memberIndex++;
        }

        // The user is always appended, named by the stored display name and marked admin when
        // isCUser is set. Therefore the participant count includes the user.
        contactObjectGroup.add(new ContactObject(userID, dBOthers.getRecord(displayName_chat), "", phoneNumberID, "", "", isCUser));

        txtParticipantCount.setText("" + contactObjectGroup.size() + " participants");

        if (isAdmin) {
            rlAddParticipant.setVisibility(View.VISIBLE);

            flagGroupDataChange = true;
            imgChangeName.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on every call and attached to the static list. The list height
        // is then fixed to the height of all its rows.
        Collections.sort(contactObjectGroup, new CustomComparator());
        groupContactDetailsAdapter = new GroupContactDetailsAdapter(getActiveContext(), R.layout.contactadapter, contactObjectGroup);
        ViewDetailsMultipleUser.userListDetails.setAdapter(groupContactDetailsAdapter);
        groupContactDetailsAdapter.notifyDataSetChanged();


        Utility.setListViewHeightBasedOnChildren(ViewDetailsMultipleUser.userListDetails);
    }

    /**
     * Candidates are contacts of type "Chat" whose friend column is "A" and whose contact_id is
     * not already in contactObjectGroup. An exception while reading the cursor keeps whatever was
     * collected before it, and an empty result only shows an alert.
     */
    public
    void selectParticipant() {


        try{

            addContactObjectGroup.clear();
            Cursor c = dBContact.getAllRecord("Chat");
            c.moveToFirst();

            if (c.moveToFirst()) {
                try {
                    do {

                        String userName = c.getString(c.getColumnIndex("contact_id"));
                        String nameUser = dBContact.getCorrectNameOfUser(userName);

                        String typeAccount = c.getString(c.getColumnIndex("type"));
                        String number = c.getString(c.getColumnIndex("number"));
                        String image = c.getString(c.getColumnIndex("image"));
                        String groupId = c.getString(c.getColumnIndex("groupId"));
                        String aplhabertNo = c.getString(c.getColumnIndex("friend"));


                        if (aplhabertNo.equals("A")) {
                            boolean flag = false;
                            for (int i = 0; i < contactObjectGroup.size(); i++) {
                                if (contactObjectGroup.get(i).contactID.equals(userName)) {
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag == false) {
                                addContactObjectGroup.add(new ContactObject(userName, nameUser, typeAccount, number, image, groupId,false));
                            }

                        }
                    } while (c.moveToNext());
                } finally {
                    c.close();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        if(addContactObjectGroup.size() > 0) {

            Collections.sort(addContactObjectGroup, new CustomComparator());

            rlAddMembersGroup.setVisibility(View.VISIBLE);

            // addContactObjectGroupTemp starts as a full copy, and search later narrows this copy
            // down.
            addContactObjectGroupTemp.clear();
            addContactObjectGroupTemp.addAll(addContactObjectGroup);

            // The adapter is attached only once. The layout manager and the selected-strip adapter
            // are set again on every call.
            if(lvAddMembersGroup.getAdapter() ==  null){
                lvAddMembersGroup.setAdapter(contactMainRecyclerAdapter);
            }

            lvAddMembersGroup.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

            lvSelectedGroupMember.setAdapter(groupSelectedMemberToAddAdapter);

            if (groupSelectedMemberToAddAdapter != null) {
                groupSelectedMemberToAddAdapter.setDeselectListener(this);
            }

            contactMainRecyclerAdapter.updateData(setupForMain(), "");

            lvAddMembersGroup.setIndexBarTextColor(R.color.alphabertIndexerColor);
            lvAddMembersGroup.setIndexBarColor(R.color.whiteColor);

        }else{
            ViewDetailsMultipleUser. showAlert(ViewDetailsMultipleUser.getActiveContext(), "You don't have friend to add this group", true, false);
        }
    }

    /**
     * The selected-members strip is visible exactly when selectedGroupMember is not empty.
     */
    public static
    void selectedListViewChanged() {

        if (selectedGroupMember.size() > 0) {
            rlSelectedGroupMember.setVisibility(View.VISIBLE);
        }else {
            rlSelectedGroupMember.setVisibility(View.GONE);
        }
    }

    /**
     * This rebuilds contactObjectGroup like setDatailsGroup, with these differences: spaces are
     * kept, only "creator" counts as admin, members without a contact row are dropped, and a
     * malformed entry throws out of the method. The user is appended with an empty id and userID
     * as the name. The existing adapter is only told to redraw, and the list is not re-sorted or
     * resized.
     */
    public static
    void refreshGroupDetails(String groupDetails) {
        boolean adminFlag = false;
        contactObjectGroup.clear();
        String nameUser, typeAccount, number, image, groupId;
        groupDetails = groupDetails.replace("{", "");
        groupDetails = groupDetails.replace("}", "");
        groupDetails = groupDetails.replace("\"", "");
        String[] getDetails = groupDetails.split(",");

        for (int i = 0; i < getDetails.length; i++) {

            String getuserID = getDetails[i].split(":")[0];
            String gerAccount = getDetails[i].split(":")[1];

            if (userID.equals(getuserID) && (gerAccount.equals("creator"))) {
                adminFlag = true;
            }

            Cursor c = dBContact.getPersonalRecord(getuserID);
            c.moveToFirst();
            if (c.moveToFirst()) {
                try {
                    do {


                        String userName = c.getString(c.getColumnIndex("contact_id"));
                        nameUser = dBContact.getCorrectNameOfUser(userName);

                        typeAccount = c.getString(c.getColumnIndex("type"));
                        number = c.getString(c.getColumnIndex("number"));
                        image = c.getString(c.getColumnIndex("image"));
                        groupId = c.getString(c.getColumnIndex("groupId"));

                        boolean group_flag = false;

                        if (gerAccount.equals("creator")) {
                            group_flag = true;
                        }

                        if (!userID.equals(getuserID)) {

                            contactObjectGroup.add(new ContactObject(userName, nameUser, typeAccount, number, image, groupId, group_flag));
                        }


                    } while (c.moveToNext());
                } finally {
                    c.close();
                }
            }


        }
        contactObjectGroup.add(new ContactObject("", userID, "", phoneNumberID, "", "", adminFlag));

        txtParticipantCount.setText("" + contactObjectGroup.size() + " participants");

        groupContactDetailsAdapter.notifyDataSetChanged();

    }


    public
    void imageUpload(String uri, String userIdValue, String phoneValue) {
        try {

            // The picture is compressed to JPEG at quality 70, but the upload below works from the
            // moved file, not from these bytes.
            Bitmap bm = (Bitmap) BaseActivity.compressImage(null, uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 70, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();

            Base64.encodeToString(b, Base64.NO_WRAP);
            String mSendFileSource = moveFile(uri, uri, "");
            String time = timeUTC();
            String mPostURL = urlUploadGroupProfile;

            try {
                // The task arguments are, in order: URL, user id, password, time, file path and
                // chat id. doInBackground reads indices 0, 1, 2, 4 and 5.
                new ImageSendAsyntask().execute(mPostURL, userID, userPassword, time, mSendFileSource, pchatID);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown on the UI thread before the upload starts and is dismissed in
     * onPostExecute, whatever the outcome.
     */
    private class ImageSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setTitle("Image Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            accountDetailsProgress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... keyValue) {


            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The file is decoded again and re-encoded as JPEG at quality 60, and these bytes are
            // what gets uploaded.
            Bitmap bitmap = BitmapFactory.decodeFile(keyValue[4], bo);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(keyValue[0]);

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody banner = new ByteArrayBody(byteArray, "image/jpg", "image.jpg");

                // The multipart form fields are id, pw and group_id, and the picture is sent as
                // image.jpg in the image part.
                entity.addPart("id",
                        new StringBody(keyValue[1]));

                entity.addPart("pw",
                        new StringBody(keyValue[2]));

                entity.addPart("group_id",
                        new StringBody(keyValue[5]));


                entity.addPart("image", banner);

                post.setEntity(entity);

                HttpResponse response = client.execute(post);
                HttpEntity mEntity = response.getEntity();
                InputStream inputStream = mEntity.getContent();

                // Any network exception is swallowed, so the response field keeps whatever value
                // it held before.
                getResult = RestClientChat.convertStreamToString(inputStream);

                inputStream.close();

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            accountDetailsProgress.dismiss();

            // A non-empty "success" value means the upload worked. An empty one reports a
            // connectivity problem. A missing key or a reply that is not JSON is ignored silently.
            // An empty or null reply shows the internet error dialog.
            if (getResult != null && getResult.length() != 0) {

                try {
                    JSONObject jObject = new JSONObject(getResult);
                    String success = jObject.getString("success");

                    if (success.length() != 0) {
                        Toast.makeText(ViewDetailsMultipleUser.this, "Successfully Uploaded", Toast.LENGTH_SHORT).show();

                    } else {
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Copies the file in 1024-byte chunks to the folder named by app_folder_name on external
     * storage, at Profile/<pchatID>.jpg, then deletes the source. Each folder level is created in
     * turn with mkdir. For chat g42 the target is .../Profile/g42.jpg, so a new picture replaces
     * the previous one. Exceptions are swallowed, and the target path is returned either way.
     */
    private
    String moveFile(String uri, String image, String caption) {

        final String inputPath = uri;
        final String outputPath = Environment.getExternalStorageDirectory().toString();

        File file = new File(outputPath, getResources().getString(R.string.app_folder_name));
        file.mkdir();
        file = new File(file, "Profile");
        file.mkdir();

        file = new File(file, "" + pchatID + ".jpg");
        try {
            InputStream in = new FileInputStream(inputPath);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath).delete();


        } catch (Exception e) {
        }

        return file.getAbsolutePath();
    }


    protected
    void failed(String msg) {

        // An empty message is replaced by a generic server error text. The dialog cannot be
        // cancelled, and BACK only closes it.
        if ((msg.length() == 0 || msg.equalsIgnoreCase(""))) {
            msg = "Something wrong with Zapp server, please report this to the support team.";
        }
        new AlertDialog.Builder(
                getActiveContext()).
                setCancelable(false).
                setTitle(this.getResources().getString(R.string.app_name)).
                setMessage(msg).
                setPositiveButton("BACK", new DialogInterface.OnClickListener() {

                    @Override
                    public
                    void onClick(DialogInterface dialog, int which) {

                    }
                }).
                show();
    }

    protected
    void nointernetConnection() {
        new AlertDialog.Builder(
                getActiveContext()).
                setCancelable(false).
                setTitle(this.getResources().getString(R.string.app_name)).
                setMessage("Something wrong with internet connection.").
                setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public
                    void onClick(DialogInterface dialog, int which) {

                    }
                }).
                show();
    }

    /**
     * Parameters are the chat id, the download URL and the form field name for the id. The result
     * is used as a local file path, and "" means nothing was found. Any exception also leaves "".
     */
    public class CheckImage extends AsyncTask<String, Void, String> {

        @Override
        protected
        String doInBackground(String... params) {
            String response = "";
            try {
                RestClient client = new RestClient(params[1]);
                client.AddParam("id", userID);
                client.AddParam("pw", userPassword);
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
        protected
        void onPostExecute(String result) {
            // The loading dialog is closed on both paths. On success it closes only after
            // ViewProfileActivity has been started for a result.
            if(result.equals("")){
                dismissLoadingDialog();
                Toast.makeText(getActiveContext(),"There is no profile picture to view.",Toast.LENGTH_LONG).show();

            }else {
                File imgFile = new File(result);
                String file = String.valueOf(imgFile);


                try {
                    Intent in = new Intent(ViewDetailsMultipleUser.this, ViewProfileActivity.class);
                    in.putExtra("profileType","group");
                    in.putExtra("profilePicPath",file);
                    in.putExtra("isGroupAdmin",flagGroupDataChange);
                    startActivityForResult(in,REQUEST_FOR_CHANGE_PROFILE);
                    dismissLoadingDialog();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The views are looked up only after show(), because the dialog inflates its content then. The
     * null checks skip buttons that the layout lacks. Harassment and fraud send a report at once,
     * while Others opens ReportActivity.
     */
    private void performReport() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.report_dialog, null);

        // Create custom dialog object
        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // Show dialog
        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
           alertDialog.show();

             Button cancelBtn = alertDialog.findViewById(R.id.btn_cancel);
             Button othersBtn = alertDialog.findViewById(R.id.othersBtn);
             Button harrassmentBtn = alertDialog.findViewById(R.id.harrassBtn);
             Button fraudBtn = alertDialog.findViewById(R.id.fraudBtn);

             if (harrassmentBtn != null){
                 harrassmentBtn.setOnClickListener(v -> {
                     singleClickOnly(v);
                     alertDialog.dismiss();
                     makeHarrassmentReportApiCall();
                 });
             }

            if (fraudBtn != null){
                fraudBtn.setOnClickListener(v -> {
                    singleClickOnly(v);
                    alertDialog.dismiss();
                    makeFraudReportApiCall();
                });
            }

              if (othersBtn != null){
                  othersBtn.setOnClickListener(v -> {
                      singleClickOnly(v);
                      alertDialog.dismiss();
                      Intent in = new Intent(ViewDetailsMultipleUser.this, ReportActivity.class);
                      startActivity(in);
                  });
              }

              if (cancelBtn != null)
              cancelBtn.setOnClickListener(view -> alertDialog.dismiss());

    }

    /**
     * Arguments are URL, user id, password, chat id and report text, sent as the form fields id,
     * pw, groupId and msg. onPreExecute shows nothing.
     */
    private class ReportSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... keyValue) {

            try {


                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(keyValue[0]);

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                entity.addPart("id",
                        new StringBody(keyValue[1]));

                entity.addPart("pw",
                        new StringBody(keyValue[2]));

                entity.addPart("groupId",
                        new StringBody(keyValue[3]));

                entity.addPart("msg",
                        new StringBody(keyValue[4]));


                post.setEntity(entity);

                HttpResponse response = client.execute(post);
                HttpEntity mEntity = response.getEntity();
                InputStream inputStream = mEntity.getContent();

                getResult = RestClientChat.convertStreamToString(inputStream);

                inputStream.close();

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (getResult != null && getResult.length() != 0) {

                String error = "";
                try {
                    JSONObject jObject = new JSONObject(getResult);
                    error = jObject.getString("error");

                    // An empty error finishes whichever activity is active.
                    if (error.length() == 0) {
                        BaseActivityChat.getActiveContext().finish();

                    } else {
                        String msg = "";
                        try {
                            // Otherwise the error must be JSON with a message field, whose value
                            // is itself an object of string arrays. For message {"msg":["Too
                            // long","Bad word"]} the text shown is "Too long", a blank line, then
                            // "Bad word".
                            JSONObject jObject2 = new JSONObject(error);
                            msg = jObject2.getString("message");

                        } catch (Exception e) {

                        }

                        if (msg.length() != 0) {
                            String finalMsg = "";
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                Iterator iterator = jsonObject.keys();

                                while (iterator.hasNext()) {
                                    String key = iterator.next().toString();
                                    String value = jsonObject.getString(key);

                                    JSONArray firstNames = new JSONArray(value);
                                    int arrayLength = firstNames.length();
                                    for (int i = 0; i < arrayLength; i++) {
                                        String str = firstNames.getString(i);

                                        if (finalMsg.length() == 0) {
                                            finalMsg = finalMsg + str;
                                        } else {
                                            finalMsg = finalMsg + "\n\n" + str;
                                        }

                                    }

                                }

                                msg = finalMsg;
                            } catch (Exception e) {
                            }
                        }
                        // A missing "error" key throws and is swallowed, so no dialog appears for
                        // that case.
                        failed(msg);
                    }

                } catch (Exception e) {

                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    private void makeHarrassmentReportApiCall() {
        String mPostURL = urlUploadReport;

        new ReportSendAsyntask().execute(mPostURL, userID, userPassword, pchatID, "Harrassment");

        // The success toast appears as soon as the task starts, before any server reply.
        Toast.makeText(ViewDetailsMultipleUser.this,"Report Successfully",Toast.LENGTH_SHORT).show();
    }

    private void makeFraudReportApiCall() {
        String mPostURL = urlUploadReport;

        new ReportSendAsyntask().execute(mPostURL, userID, userPassword, pchatID, "Fraud");

        Toast.makeText(ViewDetailsMultipleUser.this,"Report Successfully",Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the contacts whose name or id contains the text, ignoring case. For example, "an"
     * keeps Anna and Dan. The list is hidden when nothing matches. With no candidates at all, the
     * filtered list is left unchanged.
     */
    private void sortContactList(String value) {

            if (addContactObjectGroup.size() > 0) {

                addContactObjectGroupTemp.clear();

                for (int i = 0; i < addContactObjectGroup.size(); i++) {
                    if (addContactObjectGroup.get(i).contactName.toLowerCase().contains(value.toLowerCase()) || addContactObjectGroup.get(i).contactID.toLowerCase().contains(value.toLowerCase())) {
                        addContactObjectGroupTemp.add(addContactObjectGroup.get(i));
                    }
                }

                contactMainRecyclerAdapter.updateData(setupForSearch(), value);

            }

            if (addContactObjectGroupTemp.size() == 0) {
                lvAddMembersGroup.setVisibility(View.GONE);
            } else {
                lvAddMembersGroup.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Restores the full candidate list and the letter-header layout.
     */
    private void setDefaultContactList() {
        addContactObjectGroupTemp.clear();
        addContactObjectGroupTemp.addAll(addContactObjectGroup);
        contactMainRecyclerAdapter.updateData(setupForMain(), "");
    }


    private void  textChangeInEditText(String text){
        if (text.length() > 0) {
            sortContactList(text.toString());
        } else {
            setDefaultContactList();
        }
    }

    public void dismissLoadingDialog() {


        // Nothing is dismissed while the activity is finishing.
        if (!ViewDetailsMultipleUser.this.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }

    }

    public void displayLoadingDialog(String text) {

        // A dialog that is already showing is left as it is, with its label unchanged. A null
        // label hides the text line.
        if (loadingDialog != null && !loadingDialog.isShowing()) {

            if (text != null) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(text);
            } else {
                loadingText.setVisibility(View.GONE);
                loadingText.setText("");
            }

            loadingDialog.show();
        }

    }

    /**
     * This sorts addContactObjectGroup in place by lowercased name, then buckets the contacts by
     * the uppercased first character. For example, bob, Alice and anna give A: [Alice, anna] and
     * B: [bob]. Because the map is a HashMap, the order of the letters is not guaranteed. A
     * contact with an empty name throws.
     */
    private static Map<String, List<ContactObject>> classNameByAlphabert() {

        Map<String, List<ContactObject>> sort_map = new HashMap<>();
        List<ContactObject> likelist = new ArrayList<>();
        Collections.sort(addContactObjectGroup, (preference1, preference2) -> preference1.contactName.toLowerCase().compareTo(preference2.contactName.toLowerCase()));
        likelist.addAll(addContactObjectGroup);

        for (ContactObject c : likelist) {

            String alphabert = String.valueOf(c.contactName.toUpperCase().toString().charAt(0));

            if (sort_map.containsKey(alphabert)) {
                List<ContactObject> list = sort_map.get(alphabert);
                list.add(c);
                sort_map.put(alphabert, list);
            } else {
                List<ContactObject> list = new ArrayList<>();
                list.add(c);
                sort_map.put(alphabert, list);
            }
        }
        return sort_map;
    }

    /**
     * Works the same way on the filtered copy, addContactObjectGroupTemp.
     */
    private static Map<String, List<ContactObject>> classNameByAlphabertForSearch() {

        Map<String, List<ContactObject>> sort_map = new HashMap<>();
        List<ContactObject> likelist = new ArrayList<>();
        Collections.sort(addContactObjectGroupTemp, (preference1, preference2) -> preference1.contactName.toLowerCase().compareTo(preference2.contactName.toLowerCase()));
        likelist.addAll(addContactObjectGroupTemp);

        for (ContactObject c : likelist) {

            String alphabert = String.valueOf(c.contactName.toUpperCase().toString().charAt(0));

            if (sort_map.containsKey(alphabert)) {
                List<ContactObject> list = sort_map.get(alphabert);
                list.add(c);
                sort_map.put(alphabert, list);
            } else {
                List<ContactObject> list = new ArrayList<>();
                list.add(c);
                sort_map.put(alphabert, list);
            }
        }
        return sort_map;
    }

    /**
     * Adds two rows per letter, of types 0 and 3, each carrying the letter and its contacts.
     * Search results use only type-3 rows.
     */
    private static List<MainRecyclerObject> setupForMain() {
        Map<String, List<ContactObject>> sorted_map = classNameByAlphabert();
        List<MainRecyclerObject> recyclerObjectList = new ArrayList<>();

        for (Map.Entry<String, List<ContactObject>> entry : sorted_map.entrySet()) {
            recyclerObjectList.add(new MainRecyclerObject(0, entry.getKey(), entry.getValue()));
            recyclerObjectList.add(new MainRecyclerObject(3, entry.getKey(), entry.getValue()));
        }

        return recyclerObjectList;
    }

    private List<MainRecyclerObject> setupForSearch() {
        Map<String, List<ContactObject>> sorted_map = classNameByAlphabertForSearch();
        List<MainRecyclerObject> recyclerObjectList = new ArrayList<>();

        for (Map.Entry<String, List<ContactObject>> entry : sorted_map.entrySet()) {
            recyclerObjectList.add(new MainRecyclerObject(3, entry.getKey(), entry.getValue()));
        }

        return recyclerObjectList;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pending Picasso work on the view is cancelled before the new file is loaded. An older
        // request could otherwise finish afterwards and show the old picture.
        if(requestCode == REQUEST_FOR_CHANGE_PROFILE && resultCode == RESULT_OK){

            String path = "";

            if(data != null && data.getStringExtra("newProfilePath") != null)
                path = data.getStringExtra("newProfilePath").toString();

            Picasso.get().cancelRequest(detailsImage);
            File imgFile = new  File(path);
            Picasso.get().load(imgFile).placeholder(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(detailsImage);

        }
    }

    /**
     * An admin with a group picture sees the local copy, or it is downloaded first; an admin
     * without one gets the camera or gallery picker. A non-admin without a picture still asks the
     * server for one. A non-admin with a picture sees the local copy, downloading it when the file
     * returned by getProfilePicture is missing.
     */
    private class ImageclickListner implements View.OnClickListener, com.pelneno.UChatPay.upay.utility.Utility.GetCameraGalleryResponse, com.pelneno.UChatPay.upay.utility.Utility.OnDeleteImageListener {


        @Override
        public void onClick(View view) {

            if (flagGroupDataChange) {
                if (!pchatImage.equals("")) {

                    File imgFile = getProfilePicture(pchatID);
                    String file = String.valueOf(imgFile);

                    if (!imgFile.exists()) {
                        displayLoadingDialog("Loading...");
                        new CheckImage().execute(pchatID, urlDownloadGroupProfile, "group_id");
                    } else {
                        Intent intent = new Intent(ViewDetailsMultipleUser.this, ViewProfileActivity.class);
                        intent.putExtra("profileType","group");
                        intent.putExtra("profilePicPath",file);
                        intent.putExtra("isGroupAdmin",flagGroupDataChange);
                        startActivityForResult(intent,REQUEST_FOR_CHANGE_PROFILE);
                    }
                } else {

                    com.pelneno.UChatPay.upay.utility.Utility.Companion.getInstance().openCameraGallary(ViewDetailsMultipleUser.this,this, false, this, "profile");

                }

            } else {
                if (pchatImage.equals("")) {
                    displayLoadingDialog("Loading...");
                    new CheckImage().execute(pchatID, urlDownloadGroupProfile, "group_id");
                } else {

                    File imgFile = getProfilePicture(pchatID);
                    String file = String.valueOf(imgFile);

                    if (!imgFile.exists()) {
                        displayLoadingDialog("Loading...");
                        new CheckImage().execute(pchatID, urlDownloadGroupProfile, "group_id");
                    } else {
                       Intent intent = new Intent(ViewDetailsMultipleUser.this, ViewProfileActivity.class);
                        intent.putExtra("profileType","group");
                        intent.putExtra("profilePicPath",file);
                        intent.putExtra("isGroupAdmin",flagGroupDataChange);
                        startActivityForResult(intent,REQUEST_FOR_CHANGE_PROFILE);
                    }
                }
            }

        }

        @Override
        public void onImageResponseReceive(String imagePath, Bitmap bitmap, String bitmapstring) {

            // The chosen file is shown at once from disk, then uploaded. The upload moves the
            // file, and the source path is deleted afterwards.
            File imgFile = new File(imagePath);
            Uri myUri = Uri.fromFile(imgFile);
            Picasso.get().load(myUri).placeholder(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(detailsImage);
            imageUpload(imagePath, userID, phoneNumberID);
        }

        @Override
        public void onDeleteImage(boolean isSuccess) {

        }
    }

    /**
     * The strip's visibility is updated only when something was actually cleared.
     */
    public void clearSelectedMember() {
        if (selectedGroupMember.size() > 0) {
            selectedGroupMember.clear();
            ViewDetailsMultipleUser.selectedListViewChanged();
        }
    }

    @Override
    public void onMuteOkListeners(String result) {
        // The mute dialog's result text is only shown as a toast, and the switch is not changed.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMuteCancelListeners() {

    }
}
