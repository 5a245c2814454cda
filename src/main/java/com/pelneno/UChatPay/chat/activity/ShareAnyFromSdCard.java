/*
 * Receives content shared from another app, describes it as a JSON message and opens
 * ForwardMessageActivity with it under the "path_data" extra, then finishes. It needs a stored
 * UserID; without one it shows a toast and closes. The major part of the MIME type chooses the
 * message type and how the "body" key is filled. Text uses EXTRA_TEXT, while image, video, audio
 * and application use a file path read from MediaStore's DATA column, and images alone fall back
 * to copying the stream to external storage. Uris and paths that point into this app's own data
 * directory or content provider are dropped.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAnyFromSdCard extends BaseActivityChat {

    ArrayList<Uri> imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActiveContext(this);
        // These database helpers are fields inherited from BaseActivityChat, opened here with this
        // activity as their context.
        dBOthers = new DBOthers(ShareAnyFromSdCard.this);
        dBChat = new DBChat(ShareAnyFromSdCard.this);
        dBChatroom = new DBChatroom(ShareAnyFromSdCard.this);
        dBContact = new DBContact(ShareAnyFromSdCard.this);
        if (dBOthers.getRecord("UserID").length() == 0) {
            Toast.makeText(ShareAnyFromSdCard.this, "Please Login First", Toast.LENGTH_LONG).show();
            finish();
        } else {

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Splits the MIME type on "/": for example, "image/jpeg" gives value[0] "image". A
            // major type that matches no branch below, such as "multipart", still gets forwarded,
            // but without "body" or "type" keys.
            String value[] = type.split("/");
            Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A shared Uri that resolves to this app's private files or its own provider ends the
            // activity without forwarding anything. A null Uri, which text shares may carry,
            // passes this check.
            if (isAppPrivateUri(this, sharedUri)) {
                finish();
                return;
            }
            try {

                // The same five keys are always present with empty values; each branch below adds
                // "body" and "type".
                JSONObject path_data = new JSONObject();
                path_data.put("status", "");
                path_data.put("id", "");
                path_data.put("name", "");
                path_data.put("others", "");
                path_data.put("messageID", "");


                if (value[0].toString().equals("text")) {
                    Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // A missing EXTRA_TEXT becomes an empty body rather than an absent key.
                    path_data.put("body", sharedText != null ? sharedText : "");
                    path_data.put("type", messageTypeDownload);
                } else if (value[0].toString().equals("image")) {
                    String pathImg = "";
                    Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    pathImg = getPathNewFile(getActiveContext(), returnUri);
                    // An empty path means MediaStore gave no usable DATA value, or the path lay
                    // inside the app's data directory. In that case the image bytes are copied
                    // from the stream instead.
                    if (pathImg.equals("")) {
                        try {
                            InputStream iStream = getContentResolver().openInputStream(returnUri);
                            File SDCardRoot = Environment.getExternalStorageDirectory();
                            // The copy is named from timeUTC() plus ".jpg" and stored in <external
                            // storage root>/<app_folder_name>/Image. The mkdir results are
                            // ignored, so folders that already exist are fine.
                            String filenameimg = timeUTC() + ".jpg";
                            File fileImg = new File(SDCardRoot, getActiveContext().getResources().getString(R.string.app_folder_name));
                            fileImg.mkdir();
                            File subFolder = new File(fileImg, "Image");
                            subFolder.mkdir();
                            File file = new File(subFolder, filenameimg);
                            copyInputStreamToFile(iStream, file);
                            path_data.put("body", file.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        path_data.put("body", pathImg);
                    }
                    path_data.put("type", imageTypeDownload);
                } else if (value[0].toString().equals("video")) {
                    Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // Video, audio and application shares have no copy fallback. If getPathNewFile
                    // returns null, org.json's put removes the key, so "body" is then missing from
                    // path_data.
                    String pathVideo = getPathNewFile(getActiveContext(), returnUri);
                    path_data.put("body", pathVideo);
                    path_data.put("type", videoTypeDownload);
                } else if (value[0].toString().equals("audio")) {
                    Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String pathAudio = getPathNewFile(getActiveContext(), returnUri);
                    path_data.put("body", pathAudio);
                    path_data.put("type", voiceTypeDownload);
                } else if (value[0].toString().equals("application")) {
                    Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String pathApplication = getPathNewFile(getActiveContext(), returnUri);
                    path_data.put("body", pathApplication);
                    path_data.put("type", fileTypeDownload);
                }

                // Started from the active context; the finish call that follows closes this
                // activity, which holds no screen of its own.
                Intent intentNew = new Intent(getActiveContext(), ForwardMessageActivity.class);
                intentNew.putExtra("path_data", path_data.toString());
                getActiveContext().startActivity(intentNew);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        finish();
    }

    /**
     * Queries the Uri for the DATA column and returns the first row's value. It returns "" when
     * there is no cursor, no rows, an exception, or a path inside this app's data directory. A
     * null column value is passed on as null.
     */
    public static String getPathNewFile(Context context, Uri uri) {
        String res = "";
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                        res = cursor.getString(column_index);
                    }
                } finally {
                    // The finally block closes the cursor even if getColumnIndexOrThrow throws.
                    cursor.close();
                }
            }
            if (res != null && res.length() > 0 && isInsideAppData(context, res)) {
                res = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A null Uri counts as not private. A file Uri or one with no scheme is judged by its path,
     * and a content Uri is private when its authority resolves to a provider of this package. Any
     * other scheme returns false.
     */
    private static boolean isAppPrivateUri(Context context, Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath() != null && isInsideAppData(context, uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) && uri.getAuthority() != null) {
            ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return info != null && context.getPackageName().equals(info.packageName);
        }
        return false;
    }

    private static boolean isInsideAppData(Context context, String path) {
        try {
            // Compares canonical paths, so ".." segments and symlinks are resolved first. Adding
            // the separator stops a sibling directory whose name merely starts with the base name
            // from matching; for example, base + "/files/a.jpg" matches, but base + "x/a.jpg" does
            // not.
            String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as inside, so callers reject it.
            return true;
        }
    }

    /**
     * Returns the text after the last '/' of the Uri path, or null when the Uri is null or the
     * path has no '/'.
     */
    private String getFileNames(Uri uri) {
        if (uri == null) return null;
        String result = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            result = path.substring(cut + 1);
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Errors are printed but not rethrown, so the
     * caller is not told if the target file is only partly written.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure that both streams are closed even if there's an exception.
            try {
                if (out != null) {
                    out.close();
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
