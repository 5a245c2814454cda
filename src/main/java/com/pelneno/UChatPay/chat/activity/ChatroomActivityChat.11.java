package com.pelneno.UChatPay.chat.activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.Models.ResourceElementModel;
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.upay.utility.Utility;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener,
        StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener,ChatroomAdapterNew.onAddContactListener,ChatroomAdapterNew.onBlockContactListener,ChatroomAdapterNew.onUnBlockContactListener {
    public static int leftMsg = 0, rightMsg = 0;
    private FrameLayout flAddBlock;
    public static String fromActivity ="";
    public static String isFriend = "";

    private LinearLayout ll_emojiView;
    private ImageView smileyButton;
    RelativeLayout rl_reply_tab;
    ImageView iv_reply_background;

    private RecyclerView rv_sticker, rv_sticker_header, rv_sticker_search;
    private ArrayList<ResourceMasterModel> stickerMasterModels;
    private StickerRecyclerAdapter stickerRecyclerAdapter, stickerSearchRecyclerAdapter;
    private TextView tv_no_sticker_available;
    private ImageView iv_sticker_download;
    private StickerHeaderRecyclerAdapter stickerHeaderRecyclerAdapter;
    private LinearLayout ll_search_sticker;
    private EditText et_search_sticker;
    private ProgressBar pb_sticker;
    private Point size;

    /**
     * Rebuilds stickerMasterModels from the database: one ResourceMasterModel per pack header row,
     * each holding its stickers and their tags. Thumbnail and sticker paths are relative, in the
     * form "packId/name". An empty header cursor leaves the list empty. An exception in the pack
     * loop keeps the packs added before it.
     */
    private void manipulateStickersFromDB() {
        stickerMasterModels.clear();
        //get the master sticker repo
        String destinationPath = Environment.getExternalStorageDirectory()
                + File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "sticker";

        ArrayList<ResourceElementModel> resourceElementMasterModels;
        Cursor cursor = dBChatroom.getStickerPacksHeader("sticker");
        try {
            if (cursor.moveToFirst()) {
                do {
                    //Add pack headers
                    ResourceMasterModel resourceMasterModel = new ResourceMasterModel();

                    resourceMasterModel.setId(cursor.getString(cursor.getColumnIndex("pack_id")));
                    resourceMasterModel.setName(cursor.getString(cursor.getColumnIndex("pack_name")));
                    resourceMasterModel.setThumbnail(resourceMasterModel.getId() + File.separator + cursor.getString(cursor.getColumnIndex("name")));
                    //Add pack stickers
                    resourceElementMasterModels = new ArrayList<>();
                    Cursor cursor1 = dBChatroom.getStickersByPackId(resourceMasterModel.getId());
                    try {
                        if (cursor1.moveToFirst()) {
                            do {
                                ResourceElementModel resourceElementModel = new ResourceElementModel();

                                resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                resourceElementModel.setPath(resourceMasterModel.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                // Add tags
                                Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), resourceMasterModel.getId());
                                // A failure reading tags is only logged, and the sticker is still
                                // added with whatever tags were set so far.
                                try {
                                    if (cursor2.moveToFirst()) {
                                        do {
                                            // This is called once per tag row. A sticker with no
                                            // tag rows never has setTags called.
                                            resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                        } while (cursor2.moveToNext());
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    cursor2.close();
                                }

                                resourceElementMasterModels.add(resourceElementModel);
                            } while (cursor1.moveToNext());
                        }
                    } finally {
                        cursor1.close();
                    }
                    resourceMasterModel.setResourceElement(resourceElementMasterModels);
                    stickerMasterModels.add(resourceMasterModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
    }

    @Override
    public void onStickerHeaderClick(int pos) {
        // pos indexes stickerMasterModels, so the header adapter must list packs in the same
        // order.
        stickerRecyclerAdapter.notifyAdapter(stickerMasterModels.get(pos).getResourceElement());
        // An empty pack has not been downloaded yet. The download button is shown and tagged with
        // pos so its click can find the pack.
        if (stickerMasterModels.get(pos).getResourceElement().size() == 0) {
            iv_sticker_download.setVisibility(View.VISIBLE);
            iv_sticker_download.setTag(pos);
            pb_sticker.setVisibility(View.GONE);
        } else {
            iv_sticker_download.setVisibility(View.GONE);
            pb_sticker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickerClick(ResourceElementModel resourceElementModel) {
        // body is the relative path "packId/name". It is sent as the message body and split on "/"
        // below. For example, "42/smile.png" gives packId "42".
        String body = resourceElementModel.getPath();
        String type = ChatroomActivityChat.stickerTypeDownload;
        String msgDate = timeUTC_store_considering_time_diff();
        String msgID = generateUUID();
        String reply = replymessageID;

        String createMsgBody = createBodyMessage(body, ChatroomActivityChat.stickerTypeDownload, "", "",
                "", "", msgID, reply);

        // A group broadcast takes the broadcast path; every other chat type sends through
        // sendMessage.
        if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupBroadcast))
            sendBroadCastMessageSticker(body, msgDate, type, false, msgID);
        else
            sendMessage(createMsgBody, msgDate, type, false, BaseActivityChat.pchatPrivate, msgID);


        //Update count
        String[] path = body.split("/");
        String packId = path[0];
        String stickerId = resourceElementModel.getId();

        int countOfSticker = 0;

        String stickerCount = BaseActivityChat.dBChatroom.getCountOfSticker(packId, stickerId);

        // An empty result means no stored count and is taken as 0, so the first use stores "1". A
        // non-numeric value makes parseInt throw.
        if (!stickerCount.equalsIgnoreCase(""))
            countOfSticker = Integer.parseInt(stickerCount);

        // Rows are matched on the sticker name alone; packId is not part of the key.
        BaseActivityChat.dBChatroom.updateResTableByKey("used_count", countOfSticker + 1 + "", "name", stickerId);

        //Hide sticker panel and reply view
        smileyButton.setImageResource(R.drawable.new_chat_smile);
        ll_emojiView.setVisibility(View.GONE);
        // Clearing the reply id stops the next message from being sent as a reply.
        replymessageID = "";
        rl_reply_tab.setVisibility(View.GONE);
        iv_reply_background.setVisibility(View.GONE);
    }

    /**
     * Builds sticker models from a cursor that has pack_id and name columns, using the same
     * "packId/name" path form. A cursor with no rows gives an empty list.
     */
    private ArrayList<ResourceElementModel> getStickersFromCursor(ArrayList<ResourceElementModel> stickerModels, Cursor cursor) {

        ArrayList<ResourceElementModel> resourceElementMasterModels = new ArrayList<>();
        if (cursor.moveToFirst())
            try {
                do {
                    ResourceElementModel resourceElementModel = new ResourceElementModel();
                    resourceElementModel.setId(cursor.getString(cursor.getColumnIndex("name")));
                    resourceElementModel.setPath(cursor.getString(cursor.getColumnIndex("pack_id")) + File.separator + cursor.getString(cursor.getColumnIndex("name")));

                    resourceElementMasterModels.add(resourceElementModel);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }

        return resourceElementMasterModels;
    }

    /**
     * show swaps the pack grid for the search list, clears old results and shrinks the panel to
     * sticker_row_height_temp. It also shows the "no sticker" text until results arrive and forces
     * the keyboard up. hide reverses this and restores the _250sdp height.
     */
    private void showStickerSearchPanel(boolean show) {
        if (show) {
            stickerSearchRecyclerAdapter.notifyAdapter(new ArrayList<ResourceElementModel>());
            rv_sticker_header.setVisibility(View.GONE);
            ll_search_sticker.setVisibility(View.VISIBLE);
            rv_sticker.setVisibility(View.GONE);
            rv_sticker_search.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.sticker_row_height_temp));

            ll_emojiView.setLayoutParams(layoutParams);

            tv_no_sticker_available.setVisibility(View.VISIBLE);
            et_search_sticker.setText("");
            et_search_sticker.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(et_search_sticker, InputMethodManager.SHOW_FORCED);
        } else {
            hideSoftKeyboard();
            rv_sticker_header.setVisibility(View.VISIBLE);
            ll_search_sticker.setVisibility(View.GONE);
            rv_sticker.setVisibility(View.VISIBLE);
            rv_sticker_search.setVisibility(View.GONE);

            tv_no_sticker_available.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen._250sdp));

            ll_emojiView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is balanced by the unregister in onStop. pchatIDTemp holds the open
        // chat id only while this screen is started.
        EventBus.getDefault().register(this);
        BaseActivityChat.pchatIDTemp = BaseActivityChat.pchatID;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        BaseActivityChat.pchatIDTemp = "";
    }

    public void onEvent(final ResourceDownloadModel resourceDownloadModel) {
        // Events that arrive while another screen is the active context are ignored. This screen
        // only receives events between onStart and onStop.
        if (BaseActivityChat.getActiveContext().getClass().equals(ChatroomActivityChat.class)) {
            if (resourceDownloadModel.getRes_type().equalsIgnoreCase("sticker")) {
                // The pack id is the last URL path segment with its final extension removed. For
                // example, ".../packs/42.zip" gives "42". It must equal a pack_id already in
                // stickerMasterModels for the single-pack branch below to find it.
                String pack_id = resourceDownloadModel.getUrl().split("/")[resourceDownloadModel.getUrl().split("/").length - 1].replaceFirst("[.][^.]+$", "");

                int single_pack_download_pos = -1;
                ResourceMasterModel single_pack_download_master = null;
                for (int p = 0; p < stickerMasterModels.size(); p++)
                    if (stickerMasterModels.get(p).getId().equalsIgnoreCase(pack_id)) {
                        single_pack_download_master = stickerMasterModels.get(p);
                        single_pack_download_pos = p;
                        break;
                    }

                // UI changes go through runOnUiThread because onEvent runs on whatever thread
                // posted the event. The database reads below stay on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_sticker.setVisibility(View.GONE);
                    }
                });

                if (resourceDownloadModel.isDownload_status()) {

                    Cursor cursor = dBChatroom.getStickerPacksHeader("sticker");
                    // A header count larger than the in-memory list means a new pack row now
                    // exists, so the whole list is rebuilt. Otherwise only the stickers of the
                    // downloaded pack are reloaded, and its position in the list stays the same.
                    if (cursor.getCount() > stickerMasterModels.size()) {
                        stickerMasterModels.clear();
                        ArrayList<ResourceElementModel> resourceElementMasterModels;
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    //Add pack headers
                                    ResourceMasterModel resourceMasterModel = new ResourceMasterModel();

                                    resourceMasterModel.setId(cursor.getString(cursor.getColumnIndex("pack_id")));
                                    resourceMasterModel.setName(cursor.getString(cursor.getColumnIndex("pack_name")));
                                    resourceMasterModel.setThumbnail(resourceMasterModel.getId() + File.separator + cursor.getString(cursor.getColumnIndex("name")));
                                    //Add pack stickers
                                    resourceElementMasterModels = new ArrayList<>();
                                    Cursor cursor1 = dBChatroom.getStickersByPackId(resourceMasterModel.getId());
                                    try {
                                        if (cursor1.moveToFirst()) {
                                            do {
                                                ResourceElementModel resourceElementModel = new ResourceElementModel();

                                                resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                                resourceElementModel.setPath(resourceMasterModel.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                                // Add tags
                                                Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), resourceMasterModel.getId());
                                                try {
                                                    if (cursor2.moveToFirst()) {
                                                        do {
                                                            resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                                        } while (cursor2.moveToNext());
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                } finally {
                                                    cursor2.close();
                                                }

                                                resourceElementMasterModels.add(resourceElementModel);
                                            } while (cursor1.moveToNext());
                                        }
                                    } finally {
                                        cursor1.close();
                                    }
                                    resourceMasterModel.setResourceElement(resourceElementMasterModels);
                                    stickerMasterModels.add(resourceMasterModel);
                                } while (cursor.moveToNext());
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerHeaderRecyclerAdapter != null) {
                                        stickerHeaderRecyclerAdapter.notifyAdapter(stickerMasterModels);
                                    }
                                }
                            });
                        } catch (Exception ex) {

                        } finally {
                            cursor.close();
                        }
                    } else {
                        // If no loaded pack matches pack_id, this branch changes nothing: no
                        // database flags and no adapter refresh.
                        if (single_pack_download_master != null) {
                            // The pack is flagged downloaded and active before its stickers are
                            // read back, so the rows written by the download are picked up.
                            BaseActivityChat.dBChatroom.updateResTableByKey("is_downloaded", "1", "pack_id", single_pack_download_master.getId());
                            BaseActivityChat.dBChatroom.updateResTableByKey("is_active", "1", "pack_id", single_pack_download_master.getId());

                            ArrayList<ResourceElementModel> resourceElementMasterModels = new ArrayList<>();
                            Cursor cursor1 = dBChatroom.getStickersByPackId(single_pack_download_master.getId());
                            try {
                                if (cursor1.moveToFirst()) {
                                    do {
                                        ResourceElementModel resourceElementModel = new ResourceElementModel();

                                        resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                        resourceElementModel.setPath(single_pack_download_master.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                        // Add tags
                                        Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), single_pack_download_master.getId());
                                        try {
                                            if (cursor2.moveToFirst()) {
                                                do {
                                                    resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                                } while (cursor2.moveToNext());
                                            }
                                        } finally {
                                            cursor2.close();
                                        }

                                        resourceElementMasterModels.add(resourceElementModel);
                                    } while (cursor1.moveToNext());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                cursor1.close();
                            }
                            // This replaces the sticker list of the existing entry in place, so
                            // header positions held by the adapters and by iv_sticker_download's
                            // tag stay valid.
                            stickerMasterModels.get(single_pack_download_pos).setResourceElement(resourceElementMasterModels);

                            final int finalSingle_pack_download_pos = single_pack_download_pos;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerRecyclerAdapter != null && finalSingle_pack_download_pos != -1)
                                        stickerRecyclerAdapter.notifyAdapter(stickerMasterModels.get(finalSingle_pack_download_pos).getResourceElement());
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_no_sticker_available.setText("Try again.");
                            iv_sticker_download.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDeleteImage(boolean isDelete) {

    }
    /**
     * The fields are static and are only written when the extra is present. A missing extra keeps
     * the value left by an earlier chat screen.
     */
    public void getIntentData(){

        if(getIntent().hasExtra("from")){

            fromActivity = getIntent().getStringExtra("from");

        }
        if(getIntent().hasExtra("isFriend")){

            isFriend = getIntent().getStringExtra("isFriend");


        }
    }

    /**
     * For chats other than private friends, flAddBlock keeps whatever visibility it already had.
     */
    public void checkFriendStatus(){

        // Add/block buttons show only for a non-friend private chat opened from the new friends screen with no messages yet
        if (BaseActivityChat.pchatPrivate.toString().equals(BaseActivityChat.privateFriends)){

            if (fromActivity.equals("newFriendsActivity")){

                if (isFriend.equals("1")){

                    flAddBlock.setVisibility(View.GONE);

                }else {

                    // leftMsg and rightMsg are static counts; both zero means the chat has no
                    // messages yet.
                    if (leftMsg == 0 && rightMsg == 0){

                        flAddBlock.setVisibility(View.VISIBLE);

                    }else {
                        flAddBlock.setVisibility(View.GONE);
                    }
                }

            }else {

                flAddBlock.setVisibility(View.GONE);

            }

        }


    }

    /**
     * Sends a friend request over the websocket as
     * {"code":"2","type":"f1","data":{"contact":id,"method":"id"}}. A JSON error is only logged,
     * and nothing is sent.
     */
    public void addFriendToUchatContact(String contactId){

        JSONObject data = new JSONObject();
        showLOG("contactID::"+contactId);
        try {
            data.put("contact", contactId);
            data.put("method", "id");

            JSONObject json = new JSONObject();
            json.put("code", "2");
            json.put("type", "f1");
            json.put("data", data);

            WebSocket.sendWebsocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline this only shows a toast and changes nothing. Otherwise the order is local
     * contact row, in-memory chat row, server message, then adapter refresh. position must be a
     * valid index into chatroomObject.
     */
    public void blockUchatID(String id,int position) {
        if (!intenetConnectionOn) {
            showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
        } else {
            dBContact.updateData(id, "block", "1");
            chatroomObject.get(position).isBlock = true;
            WebSocket.sendFriendModuleMessage(userID, id, friendBlock);
            chatroomAdapter.notifyAdapter(chatroomObject);

        }
    }
    /**
     * Mirrors blockUchatID with block "0" and friendUnBlock. It has the same offline behavior and
     * the same rule on position.
     */
    public void unBlockUchatID(String id,int position) {
        if (!intenetConnectionOn) {
            showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
        } else {
            dBContact.updateData(id, "block", "0");
            chatroomObject.get(position).isBlock = false;
            WebSocket.sendFriendModuleMessage(userID, id, friendUnBlock);
            chatroomAdapter.notifyAdapter(chatroomObject);
        }
    }

    @Override
    public void onAddContactListenerClick(String contactId) {
        addFriendToUchatContact(contactId);
    }

    /**
     * Rewrites a stored message as imageTypeDownload with "others" set to data. It keeps body,
     * status, id, name, replymessageID and comment from the stored JSON. It is static, so it works
     * on the shared chatroomObject list and adapter.
     */
    public  static  void updateContentForMedia(String sendid,String data,String pchatId){
        String msgBody = BaseActivityChat.dBChatroom.getParticularData(sendid, "message");
        String body = "", status = "",id="", name = "",commentMsg="",replyMsgid ="";
        Log.i("tag", "msgBody" + msgBody);
        showLOG("check data ::" + data);
        if (!msgBody.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(msgBody);
                body = jsonObject.getString("body");
                // getString throws when a key is missing, so these unused reads still work as
                // presence checks. A missing key skips the remaining reads and leaves those fields
                // as "".
                jsonObject.getString("type");
                status = jsonObject.getString("status");
                jsonObject.getString("others");
                name = jsonObject.getString("name");
                id = jsonObject.getString("id");
                jsonObject.getString("messageID");

                if(jsonObject.has("replymessageID")) replyMsgid = jsonObject.getString("replymessageID");
                if(jsonObject.has("comment")) commentMsg = jsonObject.getString("comment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("body", body);
            json.put("type", imageTypeDownload);
            json.put("status", status);
            json.put("id", id);
            json.put("name",name);
            json.put("others", data);
            // The rebuilt message always carries sendid as messageID, whatever the stored one
            // held.
            json.put("messageID", sendid);
            json.put("replymessageID", replyMsgid);
            json.put("comment",commentMsg);
            String finalMsgBody = json.toString();
            Log.i("tag", "finalMsgBody" + finalMsgBody);
            // The database row is rewritten before the in-memory list, so a reload shows the same
            // content.
            BaseActivityChat.dBChatroom.updateMsgForMedia(finalMsgBody, sendid, pchatId, imageTypeDownload);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject json1 = new JSONObject();
        String chatMessage = "";
        // There is no break, so every list entry with this message id is rewritten.
        for (int a = 0; a < chatroomObject.size(); a++) {
            if (chatroomObject.get(a).chatMessageID.equalsIgnoreCase(sendid)) {
                try {
                    // the stored message must be valid JSON before it is rebuilt
                    new JSONObject(chatroomObject.get(a).chatMessage);
                    json1.put("body", body);
                    json1.put("type", imageTypeDownload);
                    json1.put("status", status);
                    json1.put("id", id);
                    json1.put("name", name);
                    json1.put("others", data);
                    json1.put("messageID", sendid);
                    json1.put("replymessageID", replyMsgid);
                    json1.put("comment", commentMsg);
                    chatMessage = json1.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatroomObject.get(a).chatMessage = chatMessage;
                chatroomObject.get(a).chatType = imageTypeDownload;
                chatroomObject.set(a, chatroomObject.get(a));
            }
        }
        // The adapter can be null when no chat screen has been created.
        if (ChatroomActivityChat.chatroomAdapter != null)
            ChatroomActivityChat.chatroomAdapter.notifyDataSetChanged();

    }


}
