/*
 * Lets the user report the current chat with a message and up to three screenshots. Tapping the
 * plus image opens a system picker. onActivityResult turns each chosen Uri into a file path
 * through UriUtil, stores the paths in imagesEncodedList and previews the first one to three of
 * them. Submitting requires a message or a preview, then ReportSendAsyntask posts the message, the
 * user's credentials, the chat id and the files as multipart form data. It passes the outcome back
 * to the UI thread through its response field and getResult. An accepted report closes the screen;
 * a failed one shows a dialog.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.others.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivityChat {
    public ImageView iv_report_plus_bg;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public TextInputEditText reportMessage;
    String imageEncoded;
    /**
     * File paths from the latest pick, in picker order. Each successful pick replaces the list,
     * and both the previews and the upload read it.
     */
    List<String> imagesEncodedList = new ArrayList<String>();
    /**
     * Request code given to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * One client per activity instance, used by every report sent from this screen.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Response body text, written by the background task and read in onPostExecute. AsyncTask
     * makes writes in doInBackground visible to onPostExecute.
     */
    public String getResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the context that the failed and nointernetConnection dialogs
        // are built on.
        setActiveContext(this);
        setContentView(R.layout.activity_report);

        iv_report_plus_bg = (ImageView) findViewById(R.id.iv_report_plus_bg);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        reportMessage = (TextInputEditText) findViewById(R.id.etText);

        iv_report_plus_bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(ReportActivity.this, "Long press for select image multiple image", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData; a single
                // choice comes back in getData instead, and onActivityResult handles both.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
            }
        });

        findViewById(R.id.reportSubmitBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // image1 having a drawable stands for "an image was chosen", since image1 is the
                // first slot filled for any non-empty pick. A report with text and no image, or an
                // image and no text, passes this check.
                if (reportMessage.getText().length() == 0 && image1.getDrawable() == null) {
                    Toast.makeText(ReportActivity.this, "Please select an image or type message for your complaints", Toast.LENGTH_SHORT).show();

                } else{
                    // intenetConnectionOn is a static flag on BaseActivityChat; without it set, no
                    // request is made and only the connection dialog appears.
                    if (BaseActivityChat.intenetConnectionOn) {
                        // The task is only started here; the success toast and finish() run in its
                        // onPostExecute, once the server has accepted the report.
                        new ReportSendAsyntask().execute(reportMessage.getText().toString());
                    }else{
                        nointernetConnection();
                    }
                }
            }
        });



        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

    }


   /**
    * Sets the active context again after the picker or another screen returns, so dialogs shown
    * later attach to this activity.
    */
   protected  void onResume(){
      super.onResume();
       setActiveContext(ReportActivity.this);
   }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK
                    && null != data) {
                // A fresh list per pick, so a second pick replaces the first selection instead of
                // adding to it.
                imagesEncodedList = new ArrayList<String>();
                imagesEncodedList.clear();

                // Multi-select results arrive as ClipData items; the getData branch covers a
                // single selection. Each Uri is resolved and appended in turn.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();

                    for (int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        getImageFilePath(imageUri);
                    }
                } else if (data.getData() != null) {
                    final String singlePhotoPath = data.getData().getPath();
                    Uri imageUri = Uri.parse(data.getData().toString());
                    getImageFilePath(imageUri);
                }
                // Previews are shown only when at least one path was collected; an empty result
                // leaves the earlier previews as they were.
                if (imagesEncodedList.size() != 0) {


                    // More than three picked, e.g. five: the first three paths are previewed, the
                    // rest are ignored here and by the upload, and the user is told about the
                    // limit. Only this branch loads with skipMemoryCache(true).
                    if (imagesEncodedList.size() > 3) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.VISIBLE);
                        File myFile = new File(imagesEncodedList.get(0).toString());
                        Glide.with(this).load(myFile).skipMemoryCache(true).into(image1);
                        File myFile2 = new File(imagesEncodedList.get(1).toString());
                        Glide.with(this).load(myFile2).skipMemoryCache(true).into(image2);
                        File myFile3 = new File(imagesEncodedList.get(2).toString());
                        Glide.with(this).load(myFile3).skipMemoryCache(true).into(image3);

                        showToast(ReportActivity.this, "You only can select max 3 pictures.");
                    } else if (imagesEncodedList.size() == 3) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.VISIBLE);
                        File myFile = new File(imagesEncodedList.get(0).toString());
                        Glide.with(this).load(myFile).into(image1);
                        File myFile2 = new File(imagesEncodedList.get(1).toString());
                        Glide.with(this).load(myFile2).into(image2);
                        File myFile3 = new File(imagesEncodedList.get(2).toString());
                        Glide.with(this).load(myFile3).into(image3);


                    } else if (imagesEncodedList.size() == 2) {
                        // Two images: path 0 goes to image1 and path 1 to image2. image3 is
                        // INVISIBLE rather than GONE, so it keeps its layout space.
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.INVISIBLE);
                        Uri yourUri = Uri.fromFile(new File(imagesEncodedList.get(1).toString()));
                        File myFile = new File(imagesEncodedList.get(1).toString());
                        Glide.with(this).load(myFile).into(image2);
                        Uri yourUri2 = Uri.fromFile(new File(imagesEncodedList.get(0).toString()));
                        File myFile2 = new File(imagesEncodedList.get(0).toString());
                        Glide.with(this).load(myFile2).into(image1);
                    } else {
                        // One image: only image1 is shown. image1 is also the view the submit
                        // check reads.
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.INVISIBLE);
                        image3.setVisibility(View.INVISIBLE);
                        File myFile = new File(imagesEncodedList.get(0).toString());
                        Glide.with(this).load(myFile).into(image1);
                    }


                }


            } else {
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Appends the path that UriUtil.getRealPathFromURI gives for the Uri. This method never fills
     * the preview views; the caller does that after collecting all paths.
     */
    public void getImageFilePath(Uri uri) {
        File imgFile = new File(uri.getPath());

        String[] filePath = imgFile.getPath().split(":");


        final String absolutePath = UriUtil.getRealPathFromURI(ReportActivity.this, uri);
        // add the absolute path of the selected image to the list
        imagesEncodedList.add(absolutePath);
    }



    /**
     * Shows a modal error dialog. An empty message is replaced by the default server-problem text.
     * setCancelable(false) means the user must press BACK, whose listener does nothing beyond
     * dismissing.
     */
    protected void failed(final String error)
    {
        String msg = error;
        if (msg.length() == 0 || msg.equalsIgnoreCase(""))
            msg = "Something wrong with Zapp server, please report this to the support team.";

        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }})
                .show();
    }
    /**
     * Modal dialog shown instead of sending when the connection flag is off; OK only dismisses it.
     */
    protected void nointernetConnection()
    {
        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Something wrong with internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }})
                .show();
    }

//For Chat Report

    private class ReportSendAsyntask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when the request throws
         * before a response arrives.
         */
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... sendMsg) {
            try {

                String key_id;
                // The chat id decides the form field name, e.g. "group_12" is sent as groupId and
                // any id without "group_" as friendId.
                if (pchatID.contains("group_")) {
                    key_id = "groupId";
                } else {
                    key_id = "friendId";
                }
                MultipartBody requestBody = null;
                // One media type covers every file and is chosen from the first path only. A first
                // path "a.png" sends all files as image/png, while "A.PNG" or any other ending
                // stays image/jpeg, because endsWith is case-sensitive.
                MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");

                if (!imagesEncodedList.isEmpty() && imagesEncodedList.get(0).endsWith("png"))
                    MEDIA_TYPE = MediaType.parse("image/png");


                File file = null;
                File file2 = null;
                File file3 = null;


                // Files are filled in list order; with more than three picked, the first three (the
                // ones previewed) are sent.
                if (imagesEncodedList.size() >= 3) {
                    file = new File(imagesEncodedList.get(0));
                    file2 = new File(imagesEncodedList.get(1));
                    file3 = new File(imagesEncodedList.get(2));
                } else {
                    if (imagesEncodedList.size() == 2) {
                        file = new File(imagesEncodedList.get(0));
                        file2 = new File(imagesEncodedList.get(1));
                    } else {
                        if (imagesEncodedList.size() == 1) {
                            file = new File(imagesEncodedList.get(0));
                        }
                    }
                }


                // The four builders differ only in how many "screenshot" parts they add, all under
                // that one field name. The id, pw, chat id and msg fields are the same in each.
                if (file != null && file2 != null && file3 != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("id", userID)
                            .addFormDataPart("pw", userPassword)
                            .addFormDataPart(key_id, pchatID)
                            .addFormDataPart("msg", sendMsg[0].toString())
                            .addFormDataPart("screenshot", file.getName(), RequestBody.create(file, MEDIA_TYPE))
                            .addFormDataPart("screenshot", file2.getName(), RequestBody.create(file2, MEDIA_TYPE))
                            .addFormDataPart("screenshot", file3.getName(), RequestBody.create(file3, MEDIA_TYPE))
                            .build();
                } else if (file != null && file2 != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("id", userID)
                            .addFormDataPart("pw", userPassword)
                            .addFormDataPart(key_id, pchatID)
                            .addFormDataPart("msg", sendMsg[0].toString())
                            .addFormDataPart("screenshot", file.getName(), RequestBody.create(file, MEDIA_TYPE))
                            .addFormDataPart("screenshot", file2.getName(), RequestBody.create(file2, MEDIA_TYPE))

                            .build();

                } else if (file != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("id", userID)
                            .addFormDataPart("pw", userPassword)
                            .addFormDataPart(key_id, pchatID)
                            .addFormDataPart("msg", sendMsg[0].toString())
                            .addFormDataPart("screenshot", file.getName(), RequestBody.create(file, MEDIA_TYPE))

                            .build();
                } else {
                    // No images: a text-only report.
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("id", userID)
                            .addFormDataPart("pw", userPassword)
                            .addFormDataPart(key_id, pchatID)
                            .addFormDataPart("msg", sendMsg[0].toString())
                            .build();
                }


                // Every report is a POST to BaseActivityChat.urlUploadReport.
                Request request = new Request.Builder()
                        .url(BaseActivityChat.urlUploadReport)
                        .post(requestBody)
                        .build();

                // Runs synchronously on the background thread, and so does reading the body; an
                // exception in the call is printed and leaves response null.
                response = client.newCall(request).execute();
                getResult = response.body().string();


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value goes unused; the outcome reaches onPostExecute through the response
            // field and getResult.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // the request may have failed before a response was received
            if (response == null) {
                // Empty text, so the dialog shows the default server-problem message.
                failed("");
                super.onPostExecute(result);
                return;
            }
            // Both branches parse the body read in doInBackground as JSON and discard the object;
            // parse errors are only printed. A refused report shows the failure dialog and keeps
            // the screen open; an accepted one shows the success toast and closes it.
            if (!response.isSuccessful()) {
                // Any non-2xx status counts as a refused report, whatever the JSON body says.
                try {
                    JSONObject jsn = new JSONObject(getResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                failed("");
            } else {
                try {
                    JSONObject jsn = new JSONObject(getResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(ReportActivity.this,"Report successfully",Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }
}
