/*
 * Stores one contact taken from the intent's extras in the contact database and refreshes the
 * contact list. It then passes each of this user's undecrypted chatroom messages to
 * WebSocket.message. It needs the static BaseActivityChat.dBContact and dBChatroom to be non-null
 * when the intent is handled.
 */
package com.pelneno.UChatPay.chat.helper;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ContactChatAcitivity;
import com.pelneno.UChatPay.chat.activity.WebSocket;

public class GroupContactF0BInsertIntoDBIntentService extends IntentService {

    public GroupContactF0BInsertIntoDBIntentService(String name) {
        super(name);
    }

    public GroupContactF0BInsertIntoDBIntentService() {
        super("GroupContactF0BInsertIntoDBIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        String username = workIntent.getExtras().getString("username");
        String type= workIntent.getExtras().getString("type");
        String profileimg= workIntent.getExtras().getString("ProfileImg");
        String alias= workIntent.getExtras().getString("alias");
        String key = workIntent.getExtras().getString("key");

        String displayname= workIntent.getExtras().getString("DisplayName");


        String phnNo= workIntent.getExtras().getString("PhoneNum");
        String status= workIntent.getExtras().getString("Status");
        String uchatname= workIntent.getExtras().getString("uchat_name");
        String blocked = "0";

        // blocked defaults to "0" when the extra is absent.
        if (workIntent.hasExtra("blocked")) {
            blocked = workIntent.getExtras().getString("blocked");
        }

        // For an existing user only the profile image, alias and key are refreshed; name, phone,
        // status and blocked keep their stored values.
        if (BaseActivityChat.dBContact.checkUser(username)) {

            //user already exists

            BaseActivityChat.dBContact.updateRecord(username, "Chat", profileimg, alias);
            BaseActivityChat.dBContact.updateRecordUsingKey("user_key", key, username);

        } else {
            // Removes any row with this username before the full insert.
            BaseActivityChat.dBContact.deleteRecord(username);
            BaseActivityChat.dBContact.insertRecord(username, displayname, type, phnNo, profileimg, username, "", status, uchatname, key, alias, false, "contact", blocked);
        }

        ContactChatAcitivity.refreshContact();

        BaseActivityChat.showLOG("f0b");
        // The replay runs after the key update or insert above, so the user's key is already in
        // the database when each message is handled.
        Cursor cursor = BaseActivityChat.dBChatroom.getAllUndecryptedRecord(username);
        try {
            // An empty cursor is skipped; moveToFirst is needed before the do-while reads the
            // first row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    WebSocket.message(cursor.getString(cursor.getColumnIndex("message")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The cursor is closed even when replaying a message throws.
            cursor.close();

        }
    }
}
