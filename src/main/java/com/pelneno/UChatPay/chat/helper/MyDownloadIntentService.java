/*
 * Downloads one resource, described by the ResourceDownloadModel in the "resource_model" extra, on
 * the IntentService worker thread. It saves the file under UChat/<res_type> according to its last
 * URL segments, and unpacks .zip archives beside themselves before deleting them. On success it
 * marks the resource as downloaded in the chatroom database. In both outcomes it posts the same
 * model object on EventBus with its download status set, and any exception inside the try,
 * including a failed unpack, becomes a false status.
 */
package com.pelneno.UChatPay.chat.helper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyDownloadIntentService extends IntentService {

    public MyDownloadIntentService(String name) {
        super(name);
    }

    public MyDownloadIntentService() {
        super("download");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // This line is outside the try, so missing extras throw here and no model is posted.
        ResourceDownloadModel resModel = Objects.requireNonNull(workIntent.getExtras()).getParcelable("resource_model");
        InputStream input;
        OutputStream output;
        String res_type = resModel.getRes_type();
        String url_path = resModel.getUrl();
        File a2;
        FileWriter w2;
        try {
            URL url = new URL(url_path);
            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream());
            // The file name is the last URL segment; for example …/p12/abc_thumbnail.png gives
            // "abc_thumbnail.png".
            String filename = url_path.split("/")[url_path.split("/").length - 1];

            // Archives go straight into UChat/<res_type>, which also gets an empty .nomedia file.
            if (filename.contains(".zip")) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + res_type;
                File a1 = new File(path);
                if (!a1.isDirectory()) {
                    a1.mkdirs();
                }
                output = new FileOutputStream(path + File.separator + filename);
                File myFile = new File(a1, ".nomedia");
                FileWriter writer = new FileWriter(myFile);
                writer.flush();
                writer.close();
            } else if (filename.contains("_thumbnail")) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + res_type;
                File a1 = new File(path);
                if (!a1.isDirectory()) {
                    a1.mkdirs();
                }
                // Thumbnails go into a subfolder named after the parent segment, such as
                // UChat/<res_type>/p12/abc_thumbnail.png, while .nomedia is written in the
                // res_type folder.
                String name = url_path.split("/")[url_path.split("/").length - 2];
                path = path + File.separator + name;

                File a = new File(path);
                if (!a.isDirectory()) {
                    a.mkdirs();
                }
                File myFile = new File(a1, ".nomedia");
                FileWriter writer = new FileWriter(myFile);
                writer.flush();
                writer.close();
                output = new FileOutputStream(path + File.separator + filename);
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + res_type + File.separator + "individual";
                a2 = new File(path);
                if (!a2.isDirectory()) {
                    a2.mkdirs();
                }
                String name = url_path.split("/")[url_path.split("/").length - 2];
                path = path + File.separator + name;
                File a = new File(path);
                if (!a.isDirectory()) {
                    a.mkdirs();
                }
                File myFile = new File(a2, ".nomedia");
                w2 = new FileWriter(myFile);
                w2.flush();
                w2.close();
                output = new FileOutputStream(path + File.separator + filename);
            }

            byte data[] = new byte[1024];
            int count;

            // The nested finally closes output and then input, even if the copy or the first close
            // throws.
            try {
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } finally {
                // flushing output
                try {
                    output.close();
                } finally {
                    input.close();
                }
            }
            // The archive is deleted whether or not unpacking worked. A failure is rethrown, so
            // the catch posts false and the database is not updated.
            if (filename.contains(".zip")) {
                //this means a zip file has been downloaded, so i start the unziping
                boolean unpacked = unpackZip(Environment.getExternalStorageDirectory() + File.separator + "UChat" + File.separator + res_type + File.separator + filename);
                File zipFile = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "UChat" + File.separator + res_type + File.separator + filename);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                if (!unpacked) {
                    throw new IOException("Could not unpack " + filename);
                }
            } else if (filename.contains("_thumbnail")) {
                //if a thumpnail image is downloaded then it auto stored into its specified directory
                //no need to unzip it
            }

            // Replaces the shared static DBChatroom with a new instance bound to the application
            // context before updating it.
            BaseActivityChat.dBChatroom = new DBChatroom(getApplicationContext());

            // The lookup key depends on the name without its extension. "abc_thumbnail.png"
            // updates the row whose name is "abc_thumbnail.png", while "p12.zip" or "x.mp3"
            // updates the row whose pack_id is "p12" or "x".
            if (url_path.split("/")[url_path.split("/").length - 1].replaceFirst("[.][^.]+$", "").contains("_thumbnail")) {
                BaseActivityChat.dBChatroom.updateResTableByKey("is_downloaded", "1", "name", url_path.split("/")[url_path.split("/").length - 1]);

            } else {
                BaseActivityChat.dBChatroom.updateResTableByKey("is_downloaded", "1", "pack_id", url_path.split("/")[url_path.split("/").length - 1].replaceFirst("[.][^.]+$", ""));
            }


            // Subscribers receive this same model object, now carrying the status.
            resModel.setDownload_status(true);
            EventBus.getDefault().post(resModel);

        } catch (Exception e) {
            e.printStackTrace();
            resModel.setDownload_status(false);
            EventBus.getDefault().post(resModel);
        }
    }


    /**
     * Extracts every file entry into the folder that holds the archive and returns false on any
     * IOException, true otherwise. Entries ending in "/" are skipped, because each file's parent
     * folders are created before it is written.
     */
    public boolean unpackZip(String zipname) {
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            String file_path = new File(zipname).getParentFile().getPath();

            is = new FileInputStream(zipname);

            zis = new ZipInputStream(new BufferedInputStream(is));
            try {
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;

                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();
                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    if (!filename.endsWith("/")) {
                        // entryFile throws for a name resolving outside file_path, which ends the
                        // whole unpack with false before any folder is made for that entry.
                        File outFile = entryFile(new File(file_path), filename);
                        // The folder is the entry path up to its last "/": "pack7/img/a.png"
                        // creates file_path/pack7/img. For "a.png" the index -1 is clamped to 0,
                        // so the substring is empty and the folder is file_path itself.
                        File fmm = new File(file_path + "/" + filename.substring(0, Math.max(filename.lastIndexOf("/"), 0)));
                        if (!fmm.isDirectory()) {
                            fmm.mkdirs();
                        }

                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            // Copies in 1024-byte chunks until read returns -1 at the end of this
                            // entry.
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                        zis.closeEntry();
                    }
                }
            } finally {
                // The zip stream is closed whether extraction finishes or throws.
                zis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolves an entry under baseDir and throws IOException unless its canonical path starts with
     * baseDir's canonical path plus a separator, so "../x" and names resolving to baseDir itself
     * are rejected.
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return file;
    }
}
