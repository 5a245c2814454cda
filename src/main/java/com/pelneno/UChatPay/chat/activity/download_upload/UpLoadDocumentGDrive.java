/*
 * Backs up a local zip to Google Drive, replacing an earlier copy with the same name.
 * createDriveUpload stores its inputs, ensures a Drive folder named UChat exists, and passes that
 * folder's id down a chain. search finds an existing zip by name, delete removes the first match,
 * and upLoadFile sends inputFile into the folder. Search or delete failures, and an empty search
 * result, fall through to the upload instead of stopping. As a result, only folder creation and
 * the upload step report failures to UploadSuccessFully.
 */
package com.pelneno.UChatPay.chat.activity.download_upload;

import android.util.Log;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadDocumentGDrive {
    private static final String TAG = "UpLoadDocumentGDrive";
    private DriveServiceHelper mDriveServiceHelper;
    private String outputFilePath;
    private String inputFile;
    private String searchFile;
    private String publicKey;
    private String privateKey;
    /**
     * Receives the final result; its methods are called from the asynchronous Drive task
     * listeners.
     */
    private UploadSuccessFully uploadSuccess;

    public UpLoadDocumentGDrive(DriveServiceHelper driveServiceHelper) {
        this.mDriveServiceHelper = driveServiceHelper;
    }

    public void createDriveUpload(String inputFile, String outputFilePath, String searchFile,
                                  String publicKey, String privateKey, UploadSuccessFully uploadSuccess) {
        this.inputFile = inputFile;
        this.outputFilePath = outputFilePath;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.uploadSuccess = uploadSuccess;
        this.searchFile = searchFile;
        // The folder holder is round-tripped through Gson into a JSONObject to read its id; a JSON
        // error stops the chain with a failure.
        mDriveServiceHelper.createFolderIfNotExist("UChat", null).addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
            @Override
            public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                String createFolder = new Gson().toJson(googleDriveFileHolder);
                Log.d(TAG, "onSuccess: " + createFolder);
                try {
                    JSONObject folderObj = new JSONObject(createFolder);
                    search(folderObj.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadSuccess.onFailureListener("onFailureCreateFolder: " + e.getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                uploadSuccess.onFailureListener("onFailureCreateFolder: " + e.getMessage());
            }
        });
    }

    /**
     * Searches by name and zip MIME type; this call is not given folder_id, which is only carried
     * through to the upload.
     */
    public void search(String folder_id) {
        mDriveServiceHelper.searchFile(searchFile,
                "application/zip")
                .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                    @Override
                    public void onSuccess(List<GoogleDriveFileHolder> googleDriveFileHolders) {
                        String stringFilesList = new Gson().toJson(googleDriveFileHolders);
                        Log.d(TAG, "onSuccess: " + stringFilesList);
                        try {
                            JSONArray filesList = new JSONArray(stringFilesList);
                            // Only the first match is deleted. With no matches, getJSONObject(0)
                            // throws, and the catch uploads directly, so an empty result leads
                            // straight to the upload.
                            delete(filesList.getJSONObject(0).getString("id"), folder_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            upLoadFile(folder_id);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                upLoadFile(folder_id);
            }
        });
    }

    /**
     * Deletes the file, then uploads whether or not the deletion succeeded, so a failed delete can
     * leave the old copy beside the new one.
     */
    public void delete(String file_id, String folder_id){
        mDriveServiceHelper.deleteFolderFile(file_id)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        upLoadFile(folder_id);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        upLoadFile(folder_id);
                    }
                });
    }

    /**
     * Uploads inputFile as a zip into the given folder; a missing local file is reported
     * immediately without contacting Drive.
     */
    public void upLoadFile(String folder_id) {
        File file = new File(inputFile);
        if(file.exists()) {
            mDriveServiceHelper.uploadFile(file, "application/zip", folder_id)
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        Log.d(TAG, "onSuccess: " + new Gson().toJson(googleDriveFileHolder));
                        uploadSuccess.onFileSuccessfullyUploaded();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        uploadSuccess.onFailureListener("onFailureUploadFile: " + e.getMessage());
                    }
                });
        } else uploadSuccess.onFailureListener("File not exists: ");
    }
}
