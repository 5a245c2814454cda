/*
 * Resolves a content, document or file Uri to a filesystem path string. Document Uris from the
 * external-storage, downloads and media providers are rewritten first. External storage maps
 * straight to a path, downloads to a public-downloads content Uri, and media to a media-store
 * table plus an _id selection. Any content Uri is then queried for its data column, and a file Uri
 * returns its own path. Anything else, including a failed query, yields null.
 */
package com.pelneno.UChatPay.chat.activity.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * 获取文件绝对路径
 */
public class PathUtil {
    /**
     * selection and selectionArgs stay null unless the media branch sets them, so other content
     * Uris are queried unfiltered.
     */
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String selection = null;
        String[] selectionArgs = null;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Ids have the form volume:relative/path. For example, primary:DCIM/a.jpg gives
                // split[1] = DCIM/a.jpg, which is appended to the external storage root; the
                // volume part is ignored.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {// DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id must parse as a long. The rewritten Uri then falls through to
                // the content query below.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {// MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // Ids have the form type:rowId, for example image:42. The type picks the
                // media-store table, and 42 becomes the _id argument.
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }
        // Reached by original content Uris and by the downloads and media rewrites; the
        // external-storage branch has already returned.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                // A null cursor or a missing column throws here; the catch below logs it and the
                // method returns null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                System.out.println("###"+e.getMessage());
            } finally {
                // The finally block runs on every path, including the early return inside the try,
                // so the cursor is always closed once opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri
                .getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
