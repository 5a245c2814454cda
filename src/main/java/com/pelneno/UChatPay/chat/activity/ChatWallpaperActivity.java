/*
 * A chat settings screen that sends taps to chat backup, to a wallpaper picker opened for a
 * result, to a camera or gallery photo picker, to a wallpaper reset confirmation and to a
 * delete-all-chats confirmation. Each wallpaper choice is saved in PrefManager as a pair: a
 * clicked type ("0" after a picker result or a reset, "1" after a photo) and a wallpaper path or
 * value. init has to run before onClickListener, because the listeners are attached to views that
 * init looks up. newHeaderSetup sets the title on the shared header and makes its left icon act as
 * back.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ChatWallpaperActivity extends BaseActivityChat {
    private Button btn_reset;
    public View header;

    public RelativeLayout iconLeft;
    public RelativeLayout iconRight;
    public ImageView imglogo;
    public ImageView iv_center;
    public ImageView iv_contact;
    public ImageView iv_search;
    private LinearLayout lin_chat_backup, lin_photo;
    private RelativeLayout rel_headermain;
    public RelativeLayout rl_search_tab;
    private PrefManager prefManager;
    public TextView txt_search;
    public TextView txt_upaychat;
    private LinearLayout lin_wallpaper_library, lin_reset_wallpaper, lin_reset_all_chat;
    boolean isSecondClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_wallpaper_library);
        cleanSystemGarbage();
        setActiveContext(ChatWallpaperActivity.this);
        // init assigns the views that onClickListener attaches listeners to, so swapping these two
        // calls would cause a NullPointerException.
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        prefManager = new PrefManager(this);

        rel_headermain = findViewById(R.id.rel_headermain);

        lin_wallpaper_library = findViewById(R.id.lin_wallpaper_library);
        lin_reset_wallpaper = findViewById(R.id.lin_reset_wallpaper);
        btn_reset = findViewById(R.id.btn_reset);

        lin_photo = findViewById(R.id.lin_photo);
        lin_reset_all_chat = findViewById(R.id.lin_reset_all_chat);
        lin_chat_backup = findViewById(R.id.lin_chat_backup);
        // Both reset controls start hidden, but btn_reset still gets its click listener below.
        lin_reset_wallpaper.setVisibility(View.GONE);
        btn_reset.setVisibility(View.GONE);
    }

    public void onClickListener() {

        lin_chat_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                Intent intent = new Intent(getActiveContext(), SettingChatBackupActivity.class);
                // With CLEAR_TOP, if the backup screen is already in the task, the activities
                // above it are removed and it is brought forward instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        lin_wallpaper_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                Intent intent = new Intent(getActiveContext(),SettingChatWallpaperActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 123 must match the check in onActivityResult, which reads only this
                // code and the string extra "result".
                startActivityForResult(intent, 123);
            }
        });

        // One object serves as the click listener and as the callback that receives the picked
        // image.
        lin_photo.setOnClickListener(new PhotoclickListner());

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                showdialog(ChatWallpaperActivity.this);
            }
        });

        lin_reset_all_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                showdialog1(ChatWallpaperActivity.this);
            }
        });
    }

    /**
     * Copies source into <external storage>/<app_folder_name>/ChatWallpaper/ and deletes source,
     * so the file is moved. The destination argument is not read, and filename is replaced. Any
     * exception is caught and dropped, so the returned absolute path names the target file even
     * when the copy failed.
     */
    private String moveFile(String source, String destination, String filename) {

        String storagePath = Environment.getExternalStorageDirectory().toString();

        File bolaStorage = new File(storagePath, getResources().getString(R.string.app_folder_name));
        // mkdir creates only this one level and returns false if the folder already exists; its
        // result is ignored.
        bolaStorage.mkdir();

        File bolaStorageChatWallpaper = new File(bolaStorage, "ChatWallpaper");
        bolaStorageChatWallpaper.mkdir();

        // The filename argument is replaced by userID plus ".jpg", for example 42 gives "42.jpg",
        // so every call writes over the same per-user file.
        filename = userID + ".jpg";
        File newFile = new File(bolaStorageChatWallpaper, filename);

        try {
            InputStream inputStream = new FileInputStream(source);
            OutputStream outputStream = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of stream, and only length bytes are written each pass. A
            // 2500-byte file is copied as 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();

            outputStream.flush();
            outputStream.close();

            // The source is deleted only after both streams have closed. If the copy throws, this
            // line is skipped and the source stays.
            new File(source).delete();
        } catch (Exception e) {
        }

        String path = newFile.getAbsolutePath();

        return path;
    }

    /**
     * Finds the views inside the header layout, titles it chat_settings, hides the logo and the
     * right icon, and wires the left icon to go back.
     */
    public void newHeaderSetup() {
        header = findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.icon_right);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.icon_left);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txtUpaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.chat_settings));
        // Passing the current typeface with NORMAL keeps its family and clears bold or italic.
        txt_upaychat.setTypeface(txt_upaychat.getTypeface(), Typeface.NORMAL);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        imglogo = header.findViewById(R.id.img_logo);
        imglogo.setVisibility(View.GONE);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);

        iv_search.setBackgroundResource(R.drawable.back_icon_black);

        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 123 is saved: type "0" marks a picker wallpaper and
        // the "result" string becomes the wallpaper path.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            String resultStr = data.getStringExtra("result");
            prefManager.setClickedType("0");
            prefManager.setChatWallpaperPath(resultStr);
        }
    }

    /**
     * Confirms a wallpaper reset. Yes writes the fixed path value "9" with type "0" and closes
     * this screen; No just cancels the dialog.
     */
    private void showdialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to reset wallpaper?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefManager.setChatWallpaperPath("9");
                        prefManager.setClickedType("0");
                        finish();
                        Toast.makeText(context, "Reset Wallpaper", Toast.LENGTH_SHORT).show();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Confirms deleting all chats. Yes clears every record from the chatroom store and then the
     * chat store, and then calls WebSocket.getAllGroupDetails. This screen stays open.
     */
    private void showdialog1(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to delete all chat?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Chatrooms are cleared before chat records, and both are cleared before
                        // the group details request runs.
                        dBChatroom.deleteAllRecord();
                        dBChat.deleteAllRecord();
                        WebSocket.getAllGroupDetails();
                        Toast.makeText(context, "All chat deleted successfully", Toast.LENGTH_SHORT).show();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * onClick passes this object as both the image response callback and the delete callback, so
     * picking a photo comes back to onImageResponseReceive. onDeleteImage does nothing.
     */
    private class PhotoclickListner implements View.OnClickListener, Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener {
        public void onClick(View v) {
            Utility.Companion.getInstance().openCameraGallary(ChatWallpaperActivity.this, this, false, this, "");
        }

        @Override
        public void onDeleteImage(boolean b) {

        }

        @Override
        public void onImageResponseReceive(String bitmap, Bitmap urlFromGallery, String thumbPath) {
            prefManager.setClickedType("1");
            prefManager.setChatWallpaperPath(bitmap);
        }
    }
}
