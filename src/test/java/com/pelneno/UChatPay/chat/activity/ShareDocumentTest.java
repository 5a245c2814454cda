package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Send a document (a PDF found on the phone's storage) in a one-to-one chat; the file is uploaded and the other user is told. */
@RunWith(RobolectricTestRunner.class)
public class ShareDocumentTest {

    private Application app;
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // alice logged in earlier (what LoginActivityChatNew stored); bob is her friend
        bob = aliceWithBob(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void pickedPdfIsUploadedAndThePeerIsToldOfIt() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/menu.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 lunch menu".getBytes(StandardCharsets.US_ASCII));

        Robolectric.buildActivity(MainActivityChatNew.class).setup(); // the chat home, where chats are opened from
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("boblim").length() > 0); // opening the chat fetched the pair's key
        chat.findViewById(R.id.attachmentDocument).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !ShareDocument.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the document picker opened", next);
        ShareDocument picker = Robolectric.buildActivity(ShareDocument.class, next).setup().get();
        // the user allows storage access in the system's dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ListView files = picker.findViewById(R.id.listFile);
        waitFor(() -> files.getAdapter().getCount() > 0);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("menu.pdf", ((TextView) row.findViewById(R.id.namePdf)).getText().toString());
        files.performItemClick(row, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.fileTypeDownload, got.getString("type"));
        assertEquals("menu.pdf", new JSONObject(got.getString("body")).getString("comment"));
        // the message is in alice's chat with bob
        assertEquals(BaseActivityChat.fileTypeDownload, BaseActivityChat.dBChatroom.getParticularData(got.getString("msgID"), "type"));
    }
}
