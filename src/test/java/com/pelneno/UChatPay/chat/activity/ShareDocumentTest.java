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

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.sun.net.httpserver.HttpServer;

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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Send a document (a PDF found on the phone's storage) in a one-to-one chat; the file is uploaded and the other user is told. A sent document whose copy is gone is downloaded when opened. */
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

    @Test
    public void aSentDocumentWhoseDownloadFailedIsDownloadedWhenOpenedAgain() throws Exception {
        // alice sent bob menu.pdf earlier (the chat keeps its copy in her app's File folder); that copy is gone since
        File copy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name) + "/File/menu.pdf");
        String id = "d-" + System.nanoTime();
        BaseActivityChat.dBChatroom.insertRecord("boblim", "boblim", BaseActivityChat.phoneNumberID, id,
                BaseActivityChat.createBodyMessage("Share Document", BaseActivityChat.fileTypeDownload, "", "", "menu.pdf", copy.getAbsolutePath(), id, ""),
                BaseActivityChat.fileTypeDownload, BaseActivityChat.timeUTC(), "", "2");
        // the download address, here a server that is busy at the first request and sends the file at the next
        byte[] pdf = "%PDF-1.4 lunch menu".getBytes(StandardCharsets.US_ASCII);
        AtomicInteger requests = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            if (requests.getAndIncrement() == 0) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, pdf.length);
                exchange.getResponseBody().write(pdf);
            }
            exchange.close();
        });
        files.start();
        String address = BaseActivityChat.urlDownload;
        try {
            BaseActivityChat.urlDownload = "http://127.0.0.1:" + files.getAddress().getPort() + "/download/file/";
            ChatroomActivityChat chat = openChat(app, "boblim");
            openSentDocument(chat, "menu.pdf"); // the download fails
            assertEquals("%PDF-1.4 lunch menu", new String(openSentDocument(chat, "menu.pdf"), StandardCharsets.US_ASCII));
        } finally {
            BaseActivityChat.urlDownload = address;
            files.stop(0);
        }
    }

    // taps alice's sent document of that name in the chat; returns the bytes of the file its viewer is handed
    private byte[] openSentDocument(ChatroomActivityChat chat, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = chat.findViewById(R.id.rv_chatList);
        View bubble = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.rightDocumentName)).getText().toString())) bubble = row.findViewById(R.id.rightBubble_second);
        }
        assertNotNull(name + " is shown", bubble);
        bubble.performClick();
        Robolectric.buildActivity(ViewDocument.class, started(ViewDocument.class)).setup();
        Intent[] viewer = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) viewer[0] = i;
            }
            return viewer[0] != null;
        });
        File handed = new File(viewer[0].getData().getPath());
        return handed.exists() ? Files.readAllBytes(handed.toPath()) : new byte[0];
    }
}
