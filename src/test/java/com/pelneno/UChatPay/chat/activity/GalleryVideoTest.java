/*
 * Drives a one-to-one chat through attaching a gallery video, then checks the result from the
 * receiving side. A media store row supplies the picked content URI and its file path. The test
 * writes bytes to that path and registers a track, metadata and a frame for it with Robolectric's
 * media shadows, so the extractor and retriever see a one-second 64×48 clip. The chat is then
 * opened and brought online, and the attachment panel, permission prompt, chooser and picker
 * result are played through in order. Finally the peer's frames and the download endpoint are
 * inspected.
 */
package com.pelneno.UChatPay.chat.activity;

import static com.pelneno.UChatPay.chat.activity.ChatScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelneno.UChatPay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A video picked from the gallery in a one-to-one chat is copied, uploaded, and the other user can fetch it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoTest {

    private Peer bob;

    @After
    public void closeSockets() {
        ChatScreens.closeSockets(bob);
    }

    @Test
    public void galleryVideoReachesThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned Peer is the receiving side, whose queued frames the final assertions read.
        bob = aliceWithBob(app, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // a clip in the phone's gallery (the media store keeps its file), whose track and frames the platform reads
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "beach.mp4");
        Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String clip;
        // The inserted row's DATA column gives the file path the media store assigned; the clip's
        // bytes are written there so the picked URI leads to real content.
        try (Cursor c = app.getContentResolver().query(picked, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            clip = c.getString(0);
        }
        // 3000 bytes of value 5 serve as both the file content and the track's sample data, so the
        // downloaded file can be compared byte for byte.
        byte[] frames = new byte[3000];
        Arrays.fill(frames, (byte) 5);
        // The parent directories may not exist yet, and Files.write fails on a missing directory.
        new File(clip).getParentFile().mkdirs();
        Files.write(new File(clip).toPath(), frames);
        // The shadows key their fake data by this DataSource, so it is built from the same path
        // string the media store row reports.
        DataSource source = DataSource.toDataSource(clip);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        // Duration is in microseconds here: 1_000_000 µs is one second, matching the retriever's
        // 1000 ms below.
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        video.setInteger(MediaFormat.KEY_ROTATION, 90); // filmed upright
        // Registers the single video track, whose samples are the 3000 bytes, for MediaExtractor
        // reads of this source.
        ShadowMediaExtractor.addTrack(source, video, frames);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // A 64×48 frame at 500_000 µs, half-way through the one-second clip, for any frame grab
        // made on this source.
        ShadowMediaMetadataRetriever.addFrame(source, 500_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        Robolectric.buildActivity(MainActivityChatNew.class).setup(); // the chat home, where chats are opened from
        ChatroomActivityChat chat = openChat(app, "boblim");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone is online, as the system reports
        // The flag is set asynchronously after the connectivity broadcast, so the test polls
        // instead of checking once.
        waitFor(() -> BaseActivityChat.intenetConnectionOn);
        waitFor(() -> BaseActivityChat.dBContact.getMemberKey("boblim").length() > 0); // opening the chat fetched the pair's key
        chat.findViewById(R.id.subIcon).performClick(); // the attachment panel
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.attachmentVideo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // Answers the request the chat just made, reusing its code and permission names, with a
        // grant result; the latest dialog after this is taken as the source chooser.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The item is picked by the index of its label, so the test does not depend on the
        // chooser's item order.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Gallery Video"));
        // the system's picker returns the chosen clip
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker's reply carries the media store URI inserted above, which is what points to
        // the written file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Only peeks at the queue without removing anything, so the await below can still take the
        // frame.
        waitFor(() -> bob.frames.stream().anyMatch(f -> "m1".equals(f.optString("type"))));

        // await discards any earlier frames of other types while searching.
        JSONObject got = bob.await("m1").getJSONObject("data");
        assertEquals("alicetan", got.getString("from"));
        assertEquals(BaseActivityChat.videoTypeDownload, got.getString("type"));
        // bob's phone fetches the video: the clip's track, copied into a new file
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(BaseActivityChat.urlDownload + got.getString("link")).build()).execute()) {
            assertArrayEquals(frames, file.body().bytes());
        }
    }
}
