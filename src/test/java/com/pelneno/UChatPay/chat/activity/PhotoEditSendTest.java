/*
 * Covers sending and receiving photos in a one-to-one chat. Setup signs the app user in with the
 * peer as a contact, and the @After method closes the sockets. The first test registers a camera
 * app and goes from the chat's camera button through WhatsappCameraActivity. It writes a JPEG into
 * the file the camera intent names, then adds an emoji and a caption in the editor and sends; the
 * peer's frame and the app's chat database are checked. The second turns on saving in the
 * contact's details, uploads a photo as the peer over HTTP and checks the saved file's size.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity;
import com.pelneno.UChatPay.chat.activity.more.UChatPhotoEditorActivity;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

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

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A photo taken from the chat's camera button opens the photo editor; with a caption added it is uploaded and the other user is told. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditSendTest {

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
    public void photoFromTheChatCameraIsEditedAndSent() throws Exception {
        // the phone has a camera app
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        // Without a resolvable ACTION_IMAGE_CAPTURE activity the package manager finds no camera
        // app; this entry makes the query resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        Robolectric.buildActivity(MainActivityChatNew.class).setup(); // the chat home, where chats are opened from
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("boblim").length() > 0); // opening the chat fetched the pair's key
        chat.findViewById(R.id.cameraButton).performClick();

        // The camera button starts WhatsappCameraActivity, built from that intent so its extras
        // reach it.
        Intent next = startedAfter(WhatsappCameraActivity.class);
        WhatsappCameraActivity camera = Robolectric.buildActivity(WhatsappCameraActivity.class, next).setup().get();
        // the camera app takes the picture into the file the app asked for
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the URI where the app expects the picture.
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the app's external Pictures directory under the URI's last
        // segment, so the app finds it by that name.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A solid-colour JPEG at quality 90 gives a small, valid image file.
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With EXTRA_OUTPUT the camera returns no data intent; the picture exists only in the
        // file.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // The editor is started after the camera result, so its intent is searched for among the
        // started ones.
        UChatPhotoEditorActivity editor = Robolectric.buildActivity(UChatPhotoEditorActivity.class, startedAfter(UChatPhotoEditorActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ivEmoji).performClick(); // the emoji and sticker sheet opens over the photo
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a fragment in the container view; finding it confirms it opened.
        assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.container));
        RecyclerView emojis = editor.findViewById(R.id.rcvEmojiPicker);
        emojis.findViewHolderForAdapterPosition(0).itemView.performClick(); // the first emoji goes onto the photo
        ViewGroup photoView = editor.findViewById(R.id.pevPreviewImage);
        // The emoji is added as the photo view's last child, a TextView holding it.
        assertEquals("\uD83D\uDE00", ((TextView) photoView.getChildAt(photoView.getChildCount() - 1)).getText().toString());
        ((EditText) editor.findViewById(R.id.edMessage)).setText("Our table");
        editor.findViewById(R.id.sendMedia).performClick();
        // This only peeks at the queue; await then takes the frame.
        waitFor(() -> bob.frames.stream().anyMatch(f -> "m1".equals(f.optString("type"))));

        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.imageTypeDownload, got.getString("type"));
        // The caption travels inside body, itself a JSON string with a comment field.
        assertEquals("Our table", new JSONObject(got.getString("body")).getString("comment"));
        // The sent message is also stored locally under the same msgID with the image type.
        assertEquals(BaseActivityChat.imageTypeDownload, BaseActivityChat.dBChatroom.getParticularData(got.getString("msgID"), "type"));
    }

    /** With "Save to camera roll" on in bob's details, a photo bob sends comes down whole and shows in the chat. */
    @Test
    public void aPhotoFromAContactSavedToTheCameraRollArrivesWhole() throws Exception {
        // Tapping the title starts ViewDetails, whose intent started(...) returns.
        ChatroomActivityChat chat = openChat(app, "boblim");
        chat.findViewById(R.id.centerTitle).performClick();
        // The save switch is set on this details screen before any photo arrives.
        ViewDetails details = Robolectric.buildActivity(ViewDetails.class, started(ViewDetails.class)).setup().get();
        ((Switch) details.findViewById(R.id.sw_save_to_camera)).setChecked(true);

        // bob's phone uploads a photo for alice, as his chat does
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // 640×480 JPEG; its exact byte count is compared with the saved file at the end.
        picture.eraseColor(Color.rgb(30, 90, 160));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A nanoTime-based message ID keeps the saved file's name and the database row unique to
        // this run.
        String id = "m-" + System.nanoTime();
        // The form carries the peer's credentials, the message ID and type, a friends object keyed
        // by the recipient ID with an empty value, and the JPEG.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("id", "boblim")
                .addFormDataPart("pw", "secret123").addFormDataPart("msgID", id).addFormDataPart("type", BaseActivityChat.imageTypeDownload)
                .addFormDataPart("friends", new JSONObject().put("alicetan", "").toString())
                .addFormDataPart("file", "lunch.jpg", RequestBody.create(jpeg.toByteArray(), MediaType.get("image/jpeg"))).build();
        // Closing the response releases the connection; the body is not read.
        new OkHttpClient().newCall(new Request.Builder().url(AppConfig.Companion.getRestApiAddress() + "/upload/file").post(form).build()).execute().close();

        // The app hears of the upload asynchronously; the file check waits until the row for this
        // ID has the image type.
        waitFor(() -> BaseActivityChat.imageTypeDownload.equals(BaseActivityChat.dBChatroom.getParticularData(id, "type")));
        // The file name is "sent" followed by the msgID, inside the Image folder under the app's
        // folder on external storage.
        File image = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name) + "/Image/sent" + id);
        // Equal length shows the whole file was saved, not a partial or re-encoded copy.
        assertEquals(jpeg.size(), image.length());
    }

    /**
     * Consumes started intents until one targets the given class, discarding the others; fails if
     * the queue empties first.
     */
    private Intent startedAfter(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " opened", next);
        return next;
    }
}
