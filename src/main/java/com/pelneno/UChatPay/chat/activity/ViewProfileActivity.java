/*
 * Shows one profile picture full screen with pinch zoom and, for the user's own profile or a group
 * the user administers, lets a new picture be picked, stored and uploaded. Intent extras set the
 * profile path, type and admin flag before the views are bound and the picture is loaded. A picked
 * image is shown at once, then copied to a fixed file named after pchatID and posted as a
 * multipart request by a background task whose response picks a toast or an error dialog. On back,
 * the activity returns the newest picture path to its caller as the result.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.TouchImageView;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ViewProfileActivity extends BaseActivityChat {

    public ImageView ivEditIcon, ivBackIcon, ivSharedIcon;
    public TextView tvTitle;
    public TouchImageView ivProfilePic;
    /**
     * Both default to empty strings, so the equalsIgnoreCase checks on profileType never meet
     * null; profileType is compared against "own", "group" and "friend".
     */
    String profilePicPath = "", profileType = "";
    /**
     * Stays empty until a picture is picked; onBackPressed uses this to choose which path to
     * return.
     */
    String newProfilePath = "";
    private ProgressDialog accountDetailsProgress;
    /**
     * Raw response body of the last upload, shared between doInBackground and onPostExecute; null
     * means no usable response.
     */
    public String getResult;
    /**
     * Read from the intent only when profileType is "group", so it stays false for every other
     * type.
     */
    boolean isGroupAdmin = false;

    /**
     * The order matters: the extras must be read before setupUI branches on them, and init must
     * bind the views before setupUI adds listeners and loads the picture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActiveContext(ViewProfileActivity.this);
        setContentView(R.layout.activity_view_profile);
        getDataFromIntent();
        init();
        setupUI();
    }

    public void init() {
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivEditIcon = (ImageView) findViewById(R.id.ivEditIcon);
        ivSharedIcon = (ImageView) findViewById(R.id.ivSharedIcon);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivProfilePic = (TouchImageView) findViewById(R.id.ivProfilePic);
        ivSharedIcon.setVisibility(View.GONE);
        mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        // Cancels any Picasso request still aimed at this view before setupUI starts a new load
        // into it.
        Picasso.get().cancelRequest(ivProfilePic);
    }

    public void getDataFromIntent() {
        if (getIntent() != null) {
            if (getIntent().getStringExtra("profilePicPath") != null) {
                profilePicPath = getIntent().getStringExtra("profilePicPath");
            }
            if (getIntent().getStringExtra("profileType") != null) {
                profileType = getIntent().getStringExtra("profileType");
            }
            // For a non-group type, isGroupAdmin keeps its false default even if the extra is
            // present.
            if (profileType.equalsIgnoreCase("group")) {
                isGroupAdmin = getIntent().getBooleanExtra("isGroupAdmin", false);
            }
        }
    }

    public void setupUI() {
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewProfileActivity.this.onBackPressed();
            }
        });
        ivEditIcon.setOnClickListener(new ImageclickListner());
        ivSharedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Friends' pictures can't be edited, so the icon is hidden; every other type, including an
        // empty one, shows it.
        if (profileType.equalsIgnoreCase("friend")) {
            ivEditIcon.setVisibility(View.GONE);
        } else {
            ivEditIcon.setVisibility(View.VISIBLE);
        }

        // NO_CACHE skips Picasso's memory cache, so a file rewritten at the same path is read
        // again instead of showing a stale bitmap.
        if (profilePicPath != null && !profilePicPath.equals("")) {
            File file = new File(profilePicPath);
            Picasso.get().load(file).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
        } else {
            // With no path, a group gets the group placeholder and every other type gets the
            // contact placeholder.
            if (profileType.equalsIgnoreCase("friend")) {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
            } else if (profileType.equalsIgnoreCase("group")) {
                Picasso.get().load(R.drawable.contactnewgroup).networkPolicy(NetworkPolicy.OFFLINE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
            }
        }
    }

    /**
     * The result carries the picked path when one exists, else the path the screen was opened
     * with, so the caller can refresh its copy.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (newProfilePath.equalsIgnoreCase("")) {
            intent.putExtra("newProfilePath", profilePicPath);
        } else {
            intent.putExtra("newProfilePath", newProfilePath);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Running zoom level kept across gestures and applied as the view's scale on both axes.
     */
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector mScaleGestureDetector;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Each event's factor multiplies the running total and the result is clamped to 0.1 to
            // 10; for example, 8 × 1.5 = 12 is stored as 10.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            ivProfilePic.setScaleX(mScaleFactor);
            ivProfilePic.setScaleY(mScaleFactor);
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        mScaleGestureDetector.onTouchEvent(motionEvent);
        // Returning true marks every touch reaching the activity as handled once the detector has
        // seen it.
        return true;
    }

    /**
     * Handles the edit icon. The picker opens for the own picture or when isGroupAdmin is true, and
     * only when the API level is at least 21. Other users get a toast, and allowed users on older
     * APIs get no response.
     */
    private class ImageclickListner implements View.OnClickListener, Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener {

        @Override
        public void onClick(View view) {
            if (isGroupAdmin || profileType.equalsIgnoreCase("own")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Utility.Companion.getInstance().openCameraGallary(ViewProfileActivity.this, ImageclickListner.this, false, ImageclickListner.this, "profile");
                }
            } else {
                Toast.makeText(getActiveContext(), " Only group admins are allow to change the profile picture.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Asks the user to confirm deletion through showdialog.
         */
        @Override
        public void onDeleteImage(boolean b) {
            showdialog(getActiveContext());
        }

        /**
         * The picked file is shown straight away with the contact placeholder while loading, then
         * handed to imageUpload.
         */
        @Override
        public void onImageResponseReceive(String s, Bitmap bitmap, String s1) {
            newProfilePath = s;
            Uri fileUri = Uri.fromFile(new File(s));
            Picasso.get().load(fileUri).placeholder(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
            imageUpload(s, userID, phoneNumberID);
        }
    }


    /**
     * Builds the upload from the picked path: the file is moved into the profile folder,
     * profilePicPath is updated to the new location and the task is started with it. Any exception
     * during compression or moving is only logged, so no upload starts.
     */
    public void imageUpload(String imagepath, String id, String password) {
        Bitmap bmp = null;
        try {
            bmp = BaseActivity.compressImage(null, imagepath);
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
            String pathGet = moveFile(imagepath, imagepath,"");
            String timeStamp = timeUTC();
            // From here on profilePicPath names the moved copy, which the task reads through
            // params[4].
            profilePicPath = pathGet;
            String urlImage = "";
            // Own profiles and groups use different endpoints; any other type leaves the URL
            // empty.
            if (profileType.equalsIgnoreCase("own")) {
                urlImage = urlUploadUserProfile;
            } else if (profileType.equalsIgnoreCase("group")) {
                urlImage = urlUploadGroupProfile;
            }
            try {
                // Argument order is fixed by doInBackground: 0 URL, 1 user id, 2 password, 3
                // timestamp, 4 image path, 5 pchatID sent as group_id.
                new ImageSendAsyntask().execute(urlImage, userID, userPassword, timeStamp, profilePicPath, pchatID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the source into <external storage>/<app_folder_name>/Profile/<pchatID>.jpg, then
     * deletes the source. The target path is returned even when copying fails, so callers get the
     * same name either way.
     */
    private String moveFile(String sourcePath, String path, String resourceID) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir1, Directory;
        myDir1 = new File(root, getResources().getString(R.string.app_folder_name));
        // mkdir creates only one level, so the app folder must exist before the Profile folder
        // inside it.
        myDir1.mkdir();
        Directory = new File(myDir1, "Profile");
        Directory.mkdir();
        String mediaName = pchatID;
        String ProfileMediaPath = mediaName + ".jpg";
        File file = new File(Directory, ProfileMediaPath);
        // An existing picture for this pchatID is removed first, so each chat keeps at most one
        // stored profile file.
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(file);
            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            // The source is deleted only after a full copy; an exception skips this, leaving the
            // original in place.
            new File(sourcePath).delete();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Close for the finally block; null streams from a failed open are skipped, and close errors
     * are logged instead of thrown.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void failed(String msg) {

        // An empty message is replaced by a generic server-error text, so the dialog never shows a
        // blank body.
        if (msg.length() == 0 || msg.equalsIgnoreCase("")) {

            msg = "Something wrong with Zapp server, please report this to the support team.";
        }
        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    protected void nointernetConnection() {

        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Something wrong with internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Does the upload off the main thread and reports the outcome on it; a progress dialog blocks
     * the screen in between.
     */
    private class ImageSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setTitle("Image Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            accountDetailsProgress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first so a response left over from an earlier upload can't be mistaken for
            // this one's.
            getResult = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(params[4], options);
            // If the file can't be decoded, no request is sent; getResult stays null and
            // onPostExecute shows the no-internet dialog.
            if (bitmap == null) {
                return null;
            }
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = 2;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 60 so the request carries a smaller body
            // than the stored file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] byte_arr = stream.toByteArray();
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody imageBody = new ByteArrayBody(byte_arr, "image/jpg", "image.jpg");
                multipartContent.addPart("id", new StringBody(params[1]));
                multipartContent.addPart("pw", new StringBody(params[2]));
                multipartContent.addPart("group_id", new StringBody(params[5]));
                multipartContent.addPart("image", imageBody);
                httppost.setEntity(multipartContent);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                InputStream is = resEntity.getContent();
                getResult = RestClientChat.convertStreamToString(is);
                is.close();
            } catch (Exception e) {

            }
            // The result travels through getResult, not the return value; any exception from the
            // request leaves getResult null, which shows the no-internet dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            accountDetailsProgress.dismiss();
            // A null or empty body shows the no-internet dialog. Otherwise a non-empty "success"
            // value counts as an upload, and an empty one shows "Connectivity Issue". A missing
            // key or malformed JSON is caught and shows the generic failure dialog.
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    JSONObject new_res = new JSONObject(getResult);
                    String success = new_res.getString("success");
                    if (success.length() != 0) {
                        Toast.makeText(ViewProfileActivity.this, "Successfully Uploaded ", Toast.LENGTH_SHORT).show();
                    } else {
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {
                    failed("");
                }
                super.onPostExecute(s);
            }
        }
    }

    /**
     * Confirmation shown when the picker reports a delete; No cancels it, and a tap outside also
     * closes it since it is cancelable.
     */
    private void showdialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to Delele?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
