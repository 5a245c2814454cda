/*
 * Shows the chat conversation list, backed by the static lists and adapter in BaseActivityChat.
 * The list is built from rows of BaseActivityChat.dBChat, each turned into a ChatObject. onCreate
 * does a first load straight into chatObjectTemp. refreshChat rebuilds chatObjectMain, rewrites
 * chats with pending messages through pendingMessage, and then copies the result into
 * chatObjectTemp. Tapping a row opens ChatroomActivityChat for that chat, and long-pressing a
 * private chat offers deletion after a yes/no confirmation.
 */
package com.pelneno.UChatPay.chat.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;
import com.pelneno.UChatPay.chat.adapter.ChatObject;
import com.pelneno.UChatPay.chat.others.AlertMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {
     /**
      * Pull-to-refresh container; its spinner is stopped by a fixed timer, not when the reload
      * finishes.
      */
     private SwipeRefreshLayout swipeLayout;
      /**
       * Used only by onCreate's first load and closed in that method's finally block, so it holds
       * a closed cursor afterwards.
       */
      public static Cursor cCursor;
    /**
     * True while refreshChat is rewriting pending chats and calling itself again; while it is set,
     * the nested pass collects no pending IDs, so the recursion goes only one level deep.
     */
    private static boolean pendingRunning;
    public ChatFragment() {
    }

    /**
     * Set in onCreateView and used by onResume to attach the adapter, so onResume depends on
     * onCreateView having run first.
     */
    public static ListView listView;
    /**
     * The first load keeps every row except those whose kind is nearBy, shakeIt or
     * TrasactionHistory, and fills only chatObjectTemp, while refreshChat keeps just four listed
     * kinds. Any exception, such as a null kind value, ends the load at that row and keeps the
     * rows already added.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try{
            // Clearing the adapter and the temp list first stops a re-created fragment from
            // showing each conversation twice.
            BaseActivityChat.chatAdapter.clear();
             BaseActivityChat.chatObjectTemp.clear();
            cCursor = BaseActivityChat.dBChat.getAllRecord();

            // iterate to get each value.
            cCursor.moveToFirst();
            // moveToFirst returns false on an empty result, so an empty chat table adds nothing
            // and only the notify runs.
            if (cCursor.moveToFirst()) {
                do{
                    String chatID = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                    String name = cCursor.getString(cCursor.getColumnIndex("name"));
                    String chat = cCursor.getString(cCursor.getColumnIndex("message"));
                    String type = cCursor.getString(cCursor.getColumnIndex("type"));
                    String number = cCursor.getString(cCursor.getColumnIndex("number"));
                    String time = cCursor.getString(cCursor.getColumnIndex("time"));
                    String image = cCursor.getString(cCursor.getColumnIndex("image"));
                    String unReadMessage = cCursor.getString(cCursor.getColumnIndex("unread"));
                    String isPrivate = cCursor.getString(cCursor.getColumnIndex("private"));
                    String group_operation_by = cCursor.getString(cCursor.getColumnIndex("group_operation_by"));
                    String group_operation_to_whom = cCursor.getString(cCursor.getColumnIndex("group_operation_to_whom"));
                    if(!(isPrivate.equals(BaseActivityChat.nearBy)) &&  !(isPrivate.equals(BaseActivityChat.shakeIt)) && !(isPrivate.equals(BaseActivityChat.TrasactionHistory))) {
                        // Inserting at index 0 reverses the cursor order: rows read as A, B, C end
                        // up listed as C, B, A, so the last row the query returns is shown on top.
                        BaseActivityChat.chatObjectTemp.add(0, new ChatObject(chatID, name, chat, type, number, time, image, unReadMessage, isPrivate,group_operation_by,group_operation_to_whom));
                    }

                } while (cCursor.moveToNext());
            }
            BaseActivityChat.chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        } finally {
            // Runs whether the loop finished or threw, so the cursor is released on every path
            // past getAllRecord.
            if (cCursor != null) {
                cCursor.close();
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.chatfragment, container, false);

         listView = (ListView) rootView.findViewById(R.id.listView);
        swipeLayout = (SwipeRefreshLayout)(rootView.findViewById(R.id.swipe_container));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search field is attempted first; a failure there is ignored so the
                // reload still runs.
                try {
                    MainActivityChatNew.txt_search.setText("");
                }catch(Exception ex){
                }
                refreshChat();
                // The spinner is cleared three seconds after the pull, however long refreshChat
                // actually took.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BaseActivityChat.showLOG("---------------- ## just after clicked-----------------");

                BaseActivityChat.singleClickOnly(view);

                // The tapped row is found by its position in chatObjectTemp, so this relies on
                // that list being in the same order as the rows the list view shows.
                ChatObject listObject = BaseActivityChat.chatObjectTemp.get(position);
                Intent nextScreen = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing ChatroomActivityChat in the task is
                // brought forward and the activities above it are closed, instead of another copy
                // being stacked.
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextScreen.putExtra(BaseActivityChat.uChatID_name,listObject.chatID);
                nextScreen.putExtra(BaseActivityChat.privateFriends,listObject.chatPrivate);
                startActivity(nextScreen);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it even when no
                // menu is shown.
                ChatObject listObject = BaseActivityChat.chatObjectTemp.get(position);
                final String getchatID = listObject.chatID;
                final String getchatName = listObject.chatName;
                final String getMessage = listObject.chatMessage;
                final String getType = listObject.chatType;
                final String getNumber = listObject.chatNumber;
                final String getTime = listObject.chatTime;
                final String getImage = listObject.chatImage;
                final String chatPrivate = listObject.chatPrivate;

                // The chat's kind is read fresh from the database instead of from
                // listObject.chatPrivate. Only a stored kind equal to privateFriends opens the
                // menu, so group rows get no menu on long press.
                final String checkforChatOrGroup = BaseActivityChat.dBChat.getCurrentRecord("private","chat_id", listObject.chatID);

                if(checkforChatOrGroup.equals(BaseActivityChat.privateFriends)){

                    final String sOptions[] = new String[2];
                    sOptions[0] = "Delete";
                    sOptions[1] = "Cancel";

                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                    builder.setCancelable(true);
                    // Only index 0, Delete, is handled. Cancel, or tapping outside the cancelable
                    // dialog, just closes it.
                    builder.setItems(sOptions,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        dialog.dismiss();

                                        BaseActivityChat.alertMessage = AlertMessage.showTwoButtonAlertWithYesNoListener(BaseActivityChat.getActiveContext(),
                                                "Are you sure you want to delete " + getchatName + " conversation?", "",
                                                "YES", "NO", new
                                                        View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                BaseActivityChat.alertMessage.dismiss();
                                                                // Chatroom messages are removed for every kind. A
                                                                // private chat also loses its chat row, while a
                                                                // group keeps its row but has its status changed to
                                                                // "group1".
                                                                BaseActivityChat.dBChatroom.deleteRecord(getchatID);
                                                                if(chatPrivate.equalsIgnoreCase("private")){
                                                                    BaseActivityChat.dBChat.deleteRecord(getchatID);
                                                                    if (BaseActivityChat.dBContact.checkUser(getchatID)){
                                                                        // The contact is changed only if it exists and its
                                                                        // origin is "search"; its "friend_from" value then
                                                                        // becomes "contact".
                                                                        if(BaseActivityChat.dBContact.getContactFrom(getchatID).equals("search")){
                                                                            BaseActivityChat.dBContact.updateData(getchatID, "friend_from", "contact");
                                                                        }
                                                                    }
                                                                }else if(chatPrivate.equalsIgnoreCase("group")){
                                                                    BaseActivityChat.dBChat.changeGroupRecordStatus(getchatID, "group1");
                                                                }
                                                                // Both this list and the main activity's view are
                                                                // rebuilt so that the deleted conversation
                                                                // disappears from each.
                                                                refreshChat();
                                                                MainActivityChatNew.refreshChatMain();
                                                            }
                                                        }, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {

                                                                BaseActivityChat.alertMessage.dismiss();
                                                            }
                                                        });

                                    }
                                }
                            });

                    builder.show();
                }


                return true;
            }
        });
        return rootView;
    }


    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The active context is set first; the dialogs, intents and UI-thread post in this class
        // all reach the activity through getActiveContext.
        BaseActivityChat.setActiveContext(getActivity());
        BaseActivityChat.initializeDatabase();
    }


    @Override
    public void onResume() {
        super.onResume();


        BaseActivityChat.initializeDatabase();
        // The shared adapter is bound again to this fragment's list view on each resume. A full
        // reload happens only when chatObjectTemp is empty, so a resume with rows already loaded
        // keeps them as they are.
        listView.setAdapter(BaseActivityChat.chatAdapter);
        BaseActivityChat.chatAdapter.notifyDataSetChanged();
        try{
            if(BaseActivityChat.chatObjectTemp.size()==0){
                refreshChat();
                MainActivityChatNew.refreshChatMain();
            }
            ;}
        catch(Exception ex){
        }

    }
    /**
     * Rebuilds chatObjectMain from every chat row whose kind is privateFriends, groupFriends,
     * groupBroadcast or groupFriendsDeleted, with the last row read at the top. Chats that have
     * pending messages are rewritten and the method reruns once. Otherwise it copies the result
     * into chatObjectTemp, notifies the adapter and refreshes the main activity. A null cursor
     * leaves both lists empty with no notify.
     */
    public static void refreshChat(){
    try {
        BaseActivityChat.chatObjectMain.clear();
        BaseActivityChat.chatObjectTemp.clear();
        final List<String> pendingIDs = new ArrayList<String>();
        Cursor allRecord = BaseActivityChat.dBChat.getAllRecord();
        if (allRecord != null) {
            allRecord.moveToFirst();
            try {
                // iterate to get each value.
                if (allRecord.moveToFirst()) {
                    do {
                        // One unreadable row is skipped so the other conversations stay listed.
                        try {
                        String chatID = allRecord.getString(allRecord.getColumnIndex("chat_id"));
                        String name = allRecord.getString(allRecord.getColumnIndex("name"));
                        String chat = allRecord.getString(allRecord.getColumnIndex("message"));
                        String type = allRecord.getString(allRecord.getColumnIndex("type"));
                        String number = allRecord.getString(allRecord.getColumnIndex("number"));
                        String time = allRecord.getString(allRecord.getColumnIndex("time"));
                        String image = allRecord.getString(allRecord.getColumnIndex("image"));
                        String unReadMessage = allRecord.getString(allRecord.getColumnIndex("unread"));
                        String isPrivate = allRecord.getString(allRecord.getColumnIndex("private"));
                        Log.i("tag", "database data::" + name + "," + type +",");
                        String group_operation_by = allRecord.getString(allRecord.getColumnIndex("group_operation_by"));
                        String group_operation_to_whom = allRecord.getString(allRecord.getColumnIndex("group_operation_to_whom"));

                        // A row of any other kind, for example nearBy, is read but not listed; it
                        // can still be queued for pending rewrite below.
                        if (isPrivate.equals(BaseActivityChat.privateFriends) || isPrivate.equals(BaseActivityChat.groupFriends)|| isPrivate.equals(BaseActivityChat.groupBroadcast) || isPrivate.equals(BaseActivityChat.groupFriendsDeleted)) {
                            BaseActivityChat.chatObjectMain.add(0, new ChatObject(chatID, name, chat, type, number, time, image, unReadMessage, isPrivate,group_operation_by,group_operation_to_whom));
                        }
                        // Pending chats are collected here and rewritten after the cursor is closed;
                        // the list is then built once more from the rewritten rows.
                        if (!pendingRunning && BaseActivityChat.dBChat.pendingMessageUser(chatID)) {
                            pendingIDs.add(chatID);
                        }
                        } catch (Exception e) {
                            Log.e("ChatFragment", "refreshChat skipped an unreadable chat row", e);
                        }
                    } while (allRecord.moveToNext());
                }

            } catch (Exception e) {
                Log.e("ChatFragment", "refreshChat failed while reading chat rows", e);
            } finally {
                if (allRecord != null) {
                    allRecord.close();
                }
            }
            // Example: if chats X and Y have pending messages, both are rewritten, then one nested
            // refreshChat runs with pendingRunning true, builds and publishes the list, and the
            // outer call returns. The finally block clears the flag even if the nested call
            // throws.
            if (!pendingIDs.isEmpty()) {
                pendingRunning = true;
                try {
                    for (String pendingID : pendingIDs) {
                        pendingMessage(pendingID);
                    }
                    refreshChat();
                } finally {
                    pendingRunning = false;
                }
                // Returning here stops the outer call from adding chatObjectMain into
                // chatObjectTemp again after the nested call has already done so, which would list
                // every conversation twice.
                return;
            }
            try {
                BaseActivityChat.chatObjectTemp.addAll(BaseActivityChat.chatObjectMain);
                // runOnUiThread lets refreshChat be called from any thread; on the UI thread the
                // notify runs at once, and otherwise it is posted there.
                BaseActivityChat.getActiveContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseActivityChat.chatAdapter != null) {
                            BaseActivityChat.chatAdapter.notifyDataSetChanged();
                        }
                    }
                });
                MainActivityChatNew.refreshChatMain();
                }
            catch(Exception ex){
            ex.printStackTrace();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * For each row that getAllRecordUsingKey returns for user_id and whose kind equals
     * privateFriends, the stored message is parsed as JSON with the keys body, status, type,
     * others, id and name. The body is decrypted with chatID and rebuilt by createBodyMessage. The
     * chat row is then replaced and the message is added to the chatroom table. A row with
     * unparsable JSON or a missing key throws, and only that row is skipped.
     */
    public static void pendingMessage(String user_id){
        Cursor allRecord = BaseActivityChat.dBChat.getAllRecordUsingKey(user_id);
        if (allRecord != null) {
            allRecord.moveToFirst();
            try {
                // iterate to get each value.
                if (allRecord.moveToFirst()) {
                    do {
                        try {
                        String chatID = allRecord.getString(allRecord.getColumnIndex("chat_id"));
                        String name = allRecord.getString(allRecord.getColumnIndex("name"));
                        String chat = allRecord.getString(allRecord.getColumnIndex("message"));
                        String type = allRecord.getString(allRecord.getColumnIndex("type"));
                        String number = allRecord.getString(allRecord.getColumnIndex("number"));
                        String time = allRecord.getString(allRecord.getColumnIndex("time"));
                        String image = allRecord.getString(allRecord.getColumnIndex("image"));
                        String unReadMessage = allRecord.getString(allRecord.getColumnIndex("unread"));
                        String isPrivate = allRecord.getString(allRecord.getColumnIndex(BaseActivityChat.privateFriends));

                        if (isPrivate.equals(BaseActivityChat.privateFriends)) {
                            JSONObject jObj = new JSONObject(chat);
                            String msg = jObj.getString("body");
                            String status = jObj.getString("status");
                            String contentType = jObj.getString("type");
                            String contentShare = jObj.getString("others");
                            String from = jObj.getString("id");
                            String fromName = jObj.getString("name");
                            // Decryption must come before createBodyMessage, because the rebuilt
                            // message wraps the plain text together with type, status, sender and
                            // shared content.
                            msg = BaseActivityChat.decryptMessage(chatID, msg);
                            msg =  BaseActivityChat.createBodyMessage(msg, contentType,  status,  from,  fromName, contentShare, from, "");
                            // The image is read before deleteRecord removes the row, so the
                            // reinserted row keeps the same picture.
                            String oldImage = BaseActivityChat.dBChat.getImage(chatID);
                            BaseActivityChat.dBChat.deleteRecord(chatID);
                            // The row is reinserted with chatID in the name and number slots, an
                            // unread value of "1", and the kind set to privateFriends.
                            BaseActivityChat.dBChat.insertRecord(chatID, chatID, msg, type, chatID, time, oldImage, "1", "", BaseActivityChat.privateFriends);
                            // The JSON "id" value is passed as the sender, so the chatroom entry
                            // is attributed to whoever the message says sent it.
                            BaseActivityChat.dBChatroom.insertRecord(chatID, chatID, chatID, from,msg, type, time, "", "1");
                        }
                    }catch (Exception e){
                    e.getMessage();
                    }
                    } while (allRecord.moveToNext());
                }

            } catch (Exception e) {
                e.getMessage();
            } finally {
                    // The cursor is closed whether the loop finished, skipped rows or failed
                    // outright.
                    allRecord.close();
            }

        }
    }


}
