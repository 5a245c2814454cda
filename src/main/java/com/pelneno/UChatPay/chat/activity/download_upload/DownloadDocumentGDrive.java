/*
 * Restores a backup archive from Google Drive. It finds a zip by name, records its modification
 * time and size as display strings, downloads it to a local file and extracts it into a UChat
 * subfolder of the download directory. createDriveUpload stores its parameters in fields, and its
 * search success handler chains to downLoadFile. downLoadFile reads the paths, callback and labels
 * from those fields, so it relies on createDriveUpload having run first. Results go to
 * DownloadSuccessFully as either the two labels or a prefixed failure message.
 */
package com.pelneno.UChatPay.chat.activity.download_upload;

import android.util.Log;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadDocumentGDrive {
    private static final String TAG = "UpLoadDocumentGDrive";
    private DriveServiceHelper mDriveServiceHelper;
    private String decryptFilePath;
    private String downloadFilePath;
    private String downloadFileName;
    private String searchFile;
    private String publicKey;
    private String privateKey;
    /**
     * Display labels built from the Drive metadata during the search and handed to the success
     * callback after extraction.
     */
    private String dbOtherSaveTime;
    private String dbOtherSaveSize;
    /**
     * Receives the outcome; set in createDriveUpload and used by both asynchronous chains.
     */
    private DownloadSuccessFully downloadSuccess;

    public DownloadDocumentGDrive(DriveServiceHelper driveServiceHelper) {
        this.mDriveServiceHelper = driveServiceHelper;
    }

    public void createDriveUpload(String decryptFilePath, String downloadFilePath, String downloadFileName, String searchFile,
                                  String publicKey, String privateKey, DownloadSuccessFully downloadSuccess) {
        this.decryptFilePath = decryptFilePath;
        this.downloadFilePath = downloadFilePath;
        this.downloadFileName = downloadFileName;
        this.searchFile = searchFile;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.downloadSuccess = downloadSuccess;
        // Searches by file name and zip MIME type; only the first returned match is used.
        mDriveServiceHelper.searchFile(searchFile,
                "application/zip")
                .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                    @Override
                    public void onSuccess(List<GoogleDriveFileHolder> googleDriveFileHolders) {
                        // The holders are serialized with Gson and re-read with org.json so fields
                        // can be fetched by their serialized names. An empty result makes
                        // getJSONObject(0) throw JSONException, which is reported as a JsonPars
                        // failure.
                        String stringFilesList = new Gson().toJson(googleDriveFileHolders);
                        Log.d(TAG, "onSuccess: " + stringFilesList);
                        try {
                            JSONArray filesList = new JSONArray(stringFilesList);

                            // modifiedTime is read through its serialized value field and parsed
                            // as epoch milliseconds. It is then formatted with the device's
                            // default locale and time zone.
                            String sMilliseconds = filesList.getJSONObject(0).getJSONObject("modifiedTime").getString("value");
                            Log.d(TAG, "sMilliseconds: " + sMilliseconds);
                            long milliseconds = Long.parseLong(sMilliseconds);
                            DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss"); // HH for 0-23
                            Date date = new Date(milliseconds);
                            Log.d(TAG, "date: " + simple.format(date));

                            String backupTimeMillis = "Last backup : " + simple.format(date);
                            dbOtherSaveTime = backupTimeMillis;

                            String backupFileSize = filesList.getJSONObject(0).getString("size");
                            Log.d(TAG, "backupFileSize: " + backupFileSize);

                            // Bytes become KB, and anything above 1 KB is shown in MB. For
                            // example, 2048 bytes gives 2.0 KB, so the label reads 0.001953125 Mb,
                            // while 512 bytes stays as 0.5 Kb. The doubles are printed unrounded.
                            Double sizeInKb = Double.parseDouble(backupFileSize) / 1024;
                            String size;
                            if(sizeInKb > 1) {
                                double sizeInMb = sizeInKb / 1024;
                                size = "Total size : " + sizeInMb + " Mb";
                            } else {
                                size = "Total size : " + sizeInKb + " Kb";
                            }
                            dbOtherSaveSize = size;

                            // The download starts only after both labels are set, because the
                            // download success path passes them on.
                            downLoadFile(filesList.getJSONObject(0).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloadSuccess.onFailureListener("JsonPars:" + e.getMessage());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                downloadSuccess.onFailureListener("onFailure:" + e.getMessage());
            }
        });
    }

    /**
     * Downloads the given Drive file id into downloadFilePath/downloadFileName, then unpacks it;
     * the fields set by createDriveUpload must already hold the paths and callback.
     */
    public void downLoadFile(String id){
        mDriveServiceHelper.downloadFile(new File(downloadFilePath, downloadFileName), id)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        String filePath = downloadFilePath +"/"+downloadFileName;
                        File file = new File(filePath);
                        // If the local file is missing after the download task succeeds, this is
                        // reported as a failure and no unzip is attempted.
                        if(file.exists()) {
                            try {
                                ZipFile  zipFile = new ZipFile(file.getPath());
                                // A password is supplied only when the archive reports that it is
                                // encrypted.
                                if (zipFile.isEncrypted()) {
                                    zipFile.setPassword("123456");
                                }
                                String extractPath = downloadFilePath + "/UChat";
                                // Every entry path is checked before extractAll, so an archive
                                // with any escaping entry throws before anything is extracted. The
                                // exception lands in the catch below, and its return skips the
                                // success callback.
                                checkEntriesInside(zipFile, extractPath);
                                zipFile.extractAll(extractPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                downloadSuccess.onFailureListener("onFileUnzip: " + e.getMessage());
                                return;
                            }
                            downloadSuccess.onFileSuccessfullyDownload("DecryptFileWorker successfully", dbOtherSaveTime, dbOtherSaveSize);
                        } else downloadSuccess.onFailureListener("onFile: file not exit");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                downloadSuccess.onFailureListener("onFailure:" + e.getMessage());
            }
        });
    }

    /**
     * Resolves each entry name against destDir as a canonical path and throws unless the result is
     * destDir itself or lies inside it. With destDir /d/UChat, an entry ../x resolves to /d/x and
     * fails the prefix test. The trailing separator also stops a sibling such as /d/UChatOther
     * from passing.
     */
    private static void checkEntriesInside(ZipFile zipFile, String destDir) throws Exception {
        String basePath = new File(destDir).getCanonicalPath();
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            String entryPath = new File(destDir, name).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                throw new IOException("Zip entry outside target folder: " + name);
            }
        }
    }
}
