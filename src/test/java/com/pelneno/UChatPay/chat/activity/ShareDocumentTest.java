package com.pelneno.UChatPay.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.utility.PrefManager;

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
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** J10: send a document (a PDF found on the phone's storage) in a one-to-one chat; the file is uploaded and the other user is told. */
@RunWith(RobolectricTestRunner.class)
public class ShareDocumentTest {

    private Application app;
    private Peer bob;

    @Before
    public void aliceSignedInWithBobAsContact() throws Exception {
        ShadowBuild.setTags("release-keys");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelneno.UChatPay.firebaseinitprovider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // alice logged in earlier (what LoginActivityChatNew stored); bob is her friend
        DBOthers others = new DBOthers(app);
        others.insertRecord("UserID", "alice");
        others.insertRecord("Password", "secret123");
        others.insertRecord("PhoneNumber", "+60123456789");
        others.insertRecord("DeviceID", "test-device");
        new DBContact(app).insertRecord("bob", "Bob Lim", "Chat", "60198765432", "", "bob", "", "", "Bob Lim", "", "", true, "contact", "0");
        PrefManager prefs = new PrefManager(app);
        prefs.setAPP_DISCLOSURE(true);
        prefs.setRoleId("2");
        prefs.setRedirectPageId("3");
        Robolectric.buildActivity(SplashScreenChat.class).setup();
        waitFor(() -> BaseActivityChat.webSocket_LoginDone.equals(others.getRecord(BaseActivityChat.connectedSocketString)));
        bob = new Peer("bob");
    }

    @After
    public void closeSockets() {
        if (bob != null) bob.socket.close(1000, "");
        if (BaseActivityChat.webSocketClient != null) {
            BaseActivityChat.webSocketClient.stopConnect();
            BaseActivityChat.webSocketClient = null;
        }
    }

    @Test
    public void pickedPdfIsUploadedAndThePeerIsToldOfIt() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/menu.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 lunch menu".getBytes(StandardCharsets.US_ASCII));

        Robolectric.buildActivity(MainActivityChatNew.class).setup(); // the chat home, where chats are opened from
        Intent open = new Intent(app, ChatroomActivityChat.class)
                .putExtra(BaseActivityChat.uChatID_name, "bob")
                .putExtra(BaseActivityChat.privateFriends, BaseActivityChat.privateFriends);
        ChatroomActivityChat chat = Robolectric.buildActivity(ChatroomActivityChat.class, open).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("bob").length() > 0); // opening the chat fetched the pair's key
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
        assertEquals("alice", got.getString("from"));
        assertEquals(BaseActivityChat.fileTypeDownload, got.getString("type"));
        assertEquals("menu.pdf", new JSONObject(got.getString("body")).getString("comment"));
        // the message is in alice's chat with bob
        assertEquals(BaseActivityChat.fileTypeDownload, BaseActivityChat.dBChatroom.getParticularData(got.getString("msgID"), "type"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
