/*
 * Lists the chats whose "private" column equals nearBy or shakeIt as new buddies, rebuilding the
 * list from the chat table on every resume. Tapping a row marks that chat's status "0" and copies
 * its fields into the shared pchat statics. It then opens FriendDetailActivity without intent
 * extras. The header reuses the shared header layout, showing a "New Buddies" title, the theme
 * wallpaper and a back icon.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.adapter.ChatObject;
import com.pelneno.UChatPay.chat.adapter.NewBuddiesAdapter;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONArray;

public class NewBuddiesActivity extends BaseActivityChat implements NewBuddiesAdapter.ItemListener {
    private RecyclerView recyclerView;
    private NewBuddiesAdapter mAdapter;
    private PrefManager prefManager;
    private Activity mActivity;
    private JSONArray friend_array;
    private String getData;
    /**
     * Cursor over every chat row, held only while retrieveData runs and closed at its end.
     */
    public static Cursor cCursor;
    public View header;
    String data;
    public RelativeLayout iconLeft;
    public RelativeLayout iconRight;
    public ImageView imglogo;
    public ImageView iv_center, iv_search;
    public EditText txt_search;
    public RelativeLayout rl_search_tab;
    public TextView txt_upaychat;
    public ImageView iv_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActiveContext(this);
        setContentView(R.layout.activity_new_buddies);
        // Reads the "encryption_key" member value for the chat id currently held in the shared
        // pchatID.
        data = dBChat.getMemberKey("encryption_key", pchatID);
        initUI();
        newHeaderSetup();
    }

    public void newHeaderSetup() {
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconright);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconleft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("New Buddies");
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (EditText) header.findViewById(R.id.txt_search);
        imglogo = (ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iconRight.setVisibility(View.GONE);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);
        // A black vertical gradient is drawn over the wallpaper, behind the title.
        iv_center.setForeground(ContextCompat.getDrawable(this, R.drawable.shape_vertical_gradient_black));
        new PrefManager(this);
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
        // The search-icon slot shows a back arrow, and the left icon area acts as back.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);

        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    public void retrieveData() {
        // Cleared first, so repeated resumes do not duplicate rows.
        buddiesbjectTemp.clear();
        cCursor = dBChat.getAllRecord();
        cCursor.moveToFirst();
        try {
            // On an empty table this is false, and the adapter is still set with an empty list.
            if (cCursor.moveToFirst()) {
                do {
                    try {
                        String chat_id = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                        String name = cCursor.getString(cCursor.getColumnIndex("name"));
                        String message = cCursor.getString(cCursor.getColumnIndex("message"));
                        String type = cCursor.getString(cCursor.getColumnIndex("type"));
                        String number = cCursor.getString(cCursor.getColumnIndex("number"));
                        String time = cCursor.getString(cCursor.getColumnIndex("time"));
                        String image = cCursor.getString(cCursor.getColumnIndex("image"));
                        String unread = cCursor.getString(cCursor.getColumnIndex("unread"));
                        // A row is kept only when this value equals nearBy or shakeIt. The per-row
                        // try skips a single row that has a null value or a missing column and
                        // lets the loop carry on.
                        String priavte = cCursor.getString(cCursor.getColumnIndex("private"));
                        cCursor.getString(cCursor.getColumnIndex("encryption_key"));
                        Log.d("newBuddiesDebug", "retrieveData() :: " + priavte);
                        if (priavte.equals(nearBy) || priavte.equals(shakeIt)) {
                            // Inserting at index 0 reverses cursor order: rows A, B, C become C,
                            // B, A.
                            buddiesbjectTemp.add(0, new ChatObject(chat_id, name, message, type, number, time, image, unread, priavte));
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } while (cCursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The cursor is closed in finally so that a failed read still releases it.
            cCursor.close();
        }
        dBChat.databaseClose(cCursor);
        Log.d("newbuddiesdebug", "buddies list size :: " + buddiesbjectTemp);
        mAdapter = new NewBuddiesAdapter(buddiesbjectTemp, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new NewBuddiesActivity());
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.new_buddies_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        prefManager = new PrefManager(this);
    }

    @Override
    public void onClick(View view, int position, Activity mActivity) {
        this.mActivity = mActivity;
        singleClickOnly(view);
        try {
            ChatObject mChatObject = buddiesbjectTemp.get(position);
            dBChat.updateStatus(mChatObject.chatID, "0");
            // The selected chat is carried in shared static fields rather than intent extras.
            pchatID = mChatObject.chatID;
            pchatName = mChatObject.chatName;
            pchatMessage = mChatObject.chatMessage;
            pchatType = mChatObject.chatType;
            pchatNumber = mChatObject.chatNumber;
            pchatTime = mChatObject.chatTime;
            pchatImage = mChatObject.chatImage;
            pchatPrivate = mChatObject.chatPrivate;
            Log.d("newBuddiesDebug", "private type :: " + mChatObject.chatPrivate);
            Intent intent = new Intent(mActivity, FriendDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Only finishes; super.onBackPressed is not called.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume so that status changes made in the detail screen show.
        retrieveData();
    }
}
