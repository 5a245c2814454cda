/*
 * Runs a profile screen where the user edits a display name and status, changes or deletes the
 * profile picture, and picks a theme wallpaper. onCreate finds the views through init, attaches
 * listeners in onClickListener and sets up the header in newHeaderSetup. onResume then loads the
 * picture from the local Profile folder, or runs CheckImage to download it when that file is
 * missing, and fills the two text fields from dBOthers records. A picked picture flows from
 * ImageclickListner through imageUpload into ImageSendAsyntask, and a successful upload reruns
 * CheckImage to refresh the view. Confirm sends the edited name and status as a JSON request
 * through WebSocket.sendWebsocket and closes the screen.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNew extends BaseActivityChat {

    private EditText et_dispname;

    private EditText et_status;

    private LinearLayout lin_edit_container;
    /**
     * Created in DeleteProfileAsyntask.onPreExecute and dismissed in its onPostExecute; it is
     * non-cancelable, so it stays up until the delete request returns.
     */
    private ProgressDialog deleteProgress;
    /**
     * Created in ImageSendAsyntask.onPreExecute and dismissed in its onPostExecute, blocking the
     * screen while the picture uploads.
     */
    private ProgressDialog accountDetailsProgress;
    /**
     * Raw upload response. It is reset to null before each upload, so a request that throws leaves
     * it null and onPostExecute shows the connection dialog instead of parsing stale text.
     */
    public String getResult;
    /**
     * Raw delete response, written by DeleteProfileAsyntask.doInBackground and read in its
     * onPostExecute; it is left untouched when the request throws.
     */
    public String deletegetResult;
    /**
     * Static so that the static CheckImage task can write into it. The target is the view of
     * whichever ProfileNew last ran init(), until that screen is destroyed.
     */
    public static CircleImageView civProfilePic;
    private Button btn_confirm;

    private TextView txtdispcount;
    private TextView txtstatuscount;
    private LinearLayout lin_change_password;

    private PrefManager prefManager;
    /**
     * Request code sent with the camera permission request made in EditClickListner.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    public View header;
    public RelativeLayout iconRight, iconLeft, rl_search_tab;
    public ImageView iv_search, iv_contact;
    public ImageView iv_center, imglogo;
    public TextView txt_upaychat, txt_search;
    private ImageView img_profilechange_icon;
    /**
     * Static copy of the last CheckImage download response, assigned in doInBackground next to its
     * return value.
     */
    public static String getResulta;

    /**
     * The order matters: init must assign civProfilePic before Picasso loads into it, and the
     * listeners in onClickListener attach to views that init found. onResume, which runs after
     * this, reads iv_center, which newHeaderSetup assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);
        setActiveContext(this);
        init();
        // Default avatar shown until onResume replaces it with the stored or downloaded picture.
        Picasso.get().load(R.drawable.contactnew).into(civProfilePic);
        onClickListener();
        newHeaderSetup();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // NO_CACHE makes Picasso re-read the file instead of serving a cached bitmap for the same
        // path, because each upload rewrites the same file name. Any exception here falls back to
        // the default drawable.
        try {
            if (!getProfilePicture(userID).exists()) {
                // The three strings map to CheckImage's parameters: target user ID, download
                // endpoint, and the name of the form field that carries the target.
                new CheckImage().execute(new String[]{userID, BaseActivityChat.urlDownloadProfileAll, "target_id"});
            } else {
                Uri imageUri =
                        Uri.fromFile(new File(getProfilePicture(userID).toURI()));
                Picasso.get().load(imageUri).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(civProfilePic);
            }
        } catch (Exception e) {
            Picasso.get().load(R.drawable.contactnew).into(civProfilePic);
            e.printStackTrace();
        }

        try {
            // Reapplies the stored theme wallpaper on every resume, so a choice made in
            // WallpaperLibraryActivity shows when the user returns.
            Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
            et_dispname.setAllCaps(false);
            // An empty display-name record falls back to the "UserID" record, and an empty status
            // falls back to a fixed greeting. Because onResume runs after onCreate, these values
            // replace what init seeded from dispName and statusMsg.
            if (dBOthers.getRecord(displayName_chat).equals("")) {
                et_dispname.setText(dBOthers.getRecord("UserID"));
            } else {
                et_dispname.setText(dBOthers.getRecord(displayName_chat));
            }

            if (dBOthers.getRecord(status_chat_other).equals("")) {
                et_status.setText("Hi, I'm using UChat");
            } else {
                et_status.setText(dBOthers.getRecord(status_chat_other));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still points at this activity's own view. If a
        // newer ProfileNew has since run init, that screen keeps its reference.
        if (civProfilePic == findViewById(R.id.civProfilePic)) {
            civProfilePic = null;
        }
        super.onDestroy();
    }

    /**
     * Static so that a pending download holds no reference to the activity; results reach the
     * screen only through the static civProfilePic. urls[0] is the target user ID, urls[1] the
     * endpoint and urls[2] the field name for the target, sent together with this user's id and
     * pw.
     */
    public static class CheckImage extends AsyncTask<String, Void, String> {
        /**
         * Starts empty, so a request that throws returns "" rather than null.
         */
        String responseDownload = "";

        protected String doInBackground(String... urls) {

            try {
                RestClient clientDownload = new RestClient(urls[1]);
                clientDownload.AddParam("id", userID);
                clientDownload.AddParam("pw", userPassword);
                clientDownload.AddParam(urls[2], urls[0]);
                try {
                    // The returned string is used as a local file path in onPostExecute, and the
                    // target ID is passed along to Executenewdownload.
                    responseDownload = clientDownload.Executenewdownload(RestClient.RequestMethod.POST, urls[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getResulta = responseDownload;
                return responseDownload;
            } catch (Exception e) {
                e.printStackTrace();
                return responseDownload;
            }
        }

        /**
         * Loads whatever civProfilePic points to when the task finishes, which may belong to a
         * newer screen. Exceptions from the load, such as when onDestroy has cleared the field,
         * are swallowed and leave the view as it was.
         */
        protected void onPostExecute(String resultd) {
            Uri imageUri =
                    Uri.fromFile(new File(resultd.toString()));
            try {
                Picasso.get().load(imageUri).placeholder(R.drawable.contactnew).memoryPolicy(MemoryPolicy.NO_CACHE).into(civProfilePic);
            } catch (Exception e) {

            }
        }
    }

    /**
     * INVISIBLE hides the edit container but keeps its space in the layout.
     */
    public void init() {

        img_profilechange_icon = (ImageView) findViewById(R.id.img_profilechange_icon);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        lin_change_password = (LinearLayout) findViewById(R.id.lin_change_password);

        lin_edit_container = (LinearLayout) findViewById(R.id.lin_edit_container);
        lin_edit_container.setVisibility(View.INVISIBLE);

        et_dispname = (EditText) findViewById(R.id.et_dispname);
        et_status = (EditText) findViewById(R.id.et_status);
        civProfilePic = (CircleImageView) findViewById(R.id.civProfilePic);
        txtdispcount = (TextView) findViewById(R.id.txtdispcount);
        txtstatuscount = (TextView) findViewById(R.id.txtstatuscount);

        // Seeds the fields from dispName and statusMsg; onResume overwrites both from the dBOthers
        // records.
        et_dispname.setText(dispName);
        et_status.setText(statusMsg);

        // Used by onActivityResult to store the chosen wallpaper.
        prefManager = new PrefManager(this);

    }

    public void onClickListener() {

        img_profilechange_icon.setOnClickListener(new ImageclickListner());
        et_dispname.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            // Shows the characters left out of 25, for example "Alice" gives 25 - 5 = 20. An empty
            // field shows "25" directly.
            public void afterTextChanged(Editable s) {
                if (et_dispname.getText().toString().length() > 0) {
                    int length = 25;
                    try {
                        length = 25 - Integer.parseInt(String.valueOf(et_dispname.getText().toString().length()));
                    } catch (Exception e) {
                        txtdispcount.setText("25");
                    }
                    txtdispcount.setText(String.valueOf(length));
                } else {
                    txtdispcount.setText("25");
                }
            }
        });

        et_status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            // Same counter for the status with a budget of 50; a 12-character status shows 38.
            public void afterTextChanged(Editable s) {
                if (et_status.getText().toString().length() > 0) {
                    int length = 50;
                    try {
                        length = 50 - Integer.parseInt(String.valueOf(et_status.getText().toString().length()));
                    } catch (Exception e) {
                        txtstatuscount.setText("50");
                    }
                    txtstatuscount.setText(String.valueOf(length));
                } else {
                    txtstatuscount.setText("50");
                }
            }
        });
        lin_change_password.setOnClickListener(new ChangePasswordClickListener());
        // The edit container opens the theme menu through EditClickListner, and the confirm button
        // saves through ConfirmListner.
        lin_edit_container.setOnClickListener(new EditClickListner());
        btn_confirm.setOnClickListener(new ConfirmListner());

    }

    /**
     * Reuses the shared header as a titled back bar: the right icon and logo are hidden, the title
     * shows the profile string, and the left icon, drawn with the back drawable, calls
     * onBackPressed.
     */
    public void newHeaderSetup() {
        iv_center = findViewById(R.id.iv_center);
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.profile));
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        imglogo = (ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);

        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });

    }

    /**
     * Updates the local dBOthers records before sending, so they change even if the socket send
     * does not go through. The request wraps displayName, status and fcmId in a code "4", type
     * "u2" envelope. A JSONException skips the toast and finish, leaving the screen open.
     */
    private void updatedisplayName() {
        try {
            JSONObject data = new JSONObject();

            data.put("displayName", et_dispname.getText().toString());
            data.put("status", et_status.getText().toString());
            data.put("fcmId", fcmID);

            dBOthers.updateRecord(displayName_chat, et_dispname.getText().toString());
            dBOthers.updateRecord(status_chat_other, et_status.getText().toString());

            JSONObject request = new JSONObject();
            request.put("code", "4");
            request.put("type", "u2");
            request.put("data", data);
            WebSocket.sendWebsocket(request.toString());

            Toast.makeText(ProfileNew.this, "Profile Updated", Toast.LENGTH_SHORT).show();
            finish();
        } catch (JSONException e) {

        }
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Request 123 is the wallpaper library started from EditClickListner. Its "result" extra is
     * stored through prefManager, then iv_center is reloaded from PrefManager.getThemeSetting().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            prefManager.setSetting_wallpaper_postion(result);
            Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        }
    }


    /**
     * Copies the picked file to <external storage>/<app_folder_name>/Profile/<userID>.jpg,
     * deleting the source, and starts ImageSendAsyntask on the copy. onImageResponseReceive passes
     * userID and phoneNumberID as fdURI and fuserId.
     */
    public void imageUpload(String path, String fdURI, String fuserId) {

        Bitmap bitmapsend = null;
        try {

            // If compressImage returns null, the compress call below throws, and the outer catch
            // ends the method before anything is copied or uploaded.
            bitmapsend = BaseActivity.compressImage(null, path);
            //convert image to string

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapsend.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byte_arr = stream.toByteArray();
            String imgString = Base64.encodeToString(byte_arr, Base64.NO_WRAP);

            String filePath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(filePath, getResources().getString(R.string.app_folder_name));
            // mkdir results are ignored; an existing folder is fine. If the folder could not be
            // created, opening the target in moveFile fails, which returns null and shows the
            // failure dialog.
            dir.mkdir();
            File profileDIR = new File(dir, "Profile");
            profileDIR.mkdir();
            File fileF = null;

            // A fixed name per user means each new picture overwrites the previous one;
            // DeleteProfileAsyntask removes the same path.
            fileF = new File(profileDIR, userID.toString() + ".jpg");
            String files = moveFile(path, fileF, "");
            // A failed copy leaves no new picture at that path, so nothing is uploaded.
            if (files == null) {
                failed("The picture could not be saved. Please try again.");
                return;
            }

            String profileDate = timeUTC();

            String serverUrl = urlUploadUserProfile;

            JSONObject jobj = new JSONObject();
            try {
                jobj.put(userID, userID);

                Bitmap bitmapf = BitmapFactory.decodeFile(files);
                // Task parameters: 0 URL, 1 user ID, 2 password, 3 UTC timestamp, 4 copied file
                // path, 5 JSON keyed by the user ID, 6 "friends". ImageSendAsyntask reads indices
                // 0, 1, 2, 4 and 5.
                new ImageSendAsyntask().execute(new String[]{serverUrl, userID, userPassword, profileDate, files, jobj.toString(), "friends"});
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves by copying and then deleting the source. The target path is returned once the copy
     * is written, whether or not the source could be deleted; null when opening or copying throws.
     */
    private String moveFile(String inputPath, File file, String inputFile) {

        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(file);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Setting the stream to null after closing it stops the finally block from closing it
            // again.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath).delete();

        } catch (Exception fnfe1) {
            // The message is discarded; callers see only the null return.
            fnfe1.getMessage();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Inner, not static: it writes the activity's getResult and accountDetailsProgress and calls
     * its failed and nointernetConnection dialogs.
     */
    private class ImageSendAsyntask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

            getResult = null;
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setTitle("Image Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            accountDetailsProgress.show();

            super.onPreExecute();
        }

        protected String doInBackground(String... params) {

            Bitmap b = null;
            // The file is decoded and re-encoded as JPEG at quality 60, so the bytes sent differ
            // from the stored copy.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null when the file cannot be decoded; the upload is then skipped.
            b = BitmapFactory.decodeFile(params[4], options);
            // Returning here leaves getResult null, so onPostExecute shows the connection dialog.
            if (b == null) {
                return null;
            }
            BitmapFactory.Options options_new = new BitmapFactory.Options();
            options_new.inSampleSize = 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] imagebyte = baos.toByteArray();
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);

                // Multipart body with text parts id and pw and a file part named image.jpg typed
                // image/jpg. Parsing params[5] happens inside the try, so malformed JSON also
                // leaves getResult null.
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody fileBody = new ByteArrayBody(imagebyte, "image/jpg", "image.jpg");
                JSONObject jobj = new JSONObject(params[5]);
                multipartEntity.addPart("id", new StringBody(params[1]));
                multipartEntity.addPart("pw", new StringBody(params[2]));
                multipartEntity.addPart("image", fileBody);
                httppost.setEntity(multipartEntity);
                // Any exception from the request or the read is swallowed, leaving getResult null.
                InputStream instream1 = httpclient.execute(httppost).getEntity().getContent();
                getResult = RestClientChat.convertStreamToString(instream1);
                instream1.close();
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * A null or empty response is reported as a connection problem; any other response is
         * parsed for its "success" field.
         */
        protected void onPostExecute(String results) {

            accountDetailsProgress.dismiss();

            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {


                try {

                    JSONObject jsonObject = new JSONObject(getResult);
                    String success = jsonObject.getString("success");

                    // Any non-empty "success" value counts as success, and the picture is then
                    // downloaded again to refresh the view. A missing key throws and shows the
                    // generic failure dialog.
                    if (success.length() != 0) {
                        new CheckImage().execute(new String[]{userID, BaseActivityChat.urlDownloadProfileAll, "target_id"});
                    } else {
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {
                    failed("");
                }
                super.onPostExecute(results);
            }
        }
    }


    /**
     * An empty message is replaced with a generic server-error text. Shown callers always pass a
     * non-null string, since null would throw on length().
     */
    protected void failed(String mesg) {
        String msg = (mesg.length() == 0 || mesg.equalsIgnoreCase("")) ?
                "Something wrong with Zapp server, please report this to the support team." : mesg;
        // Non-cancelable, so the user must press BACK; the button's own handler does nothing
        // beyond the dialog's default dismissal.
        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg).setPositiveButton("BACK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * Same non-cancelable pattern as failed, with a fixed connection message.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Something wrong with internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Checks run in order: blank name, then blank status, then connectivity. An empty name with no
     * network shows only the name toast.
     */
    private class ConfirmListner implements View.OnClickListener {
        private ConfirmListner() {
        }

        public void onClick(View v) {
            singleClickOnly(v);
            if (et_dispname.getText().toString().length() == 0) {
                Toast.makeText(ProfileNew.this, "Display Name can't be blank", Toast.LENGTH_SHORT).show();
            } else if (et_status.getText().toString().length() == 0) {
                Toast.makeText(ProfileNew.this, "Status can't be blank", Toast.LENGTH_SHORT).show();
            } else if (isNetworkAvailable()) {
                updatedisplayName();
            } else {
                Toast.makeText(ProfileNew.this, "Connection issue, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ChangePasswordClickListener implements View.OnClickListener {
        private ChangePasswordClickListener() {
        }

        public void onClick(View v) {
            singleClickOnly(v);
            Intent intent = new Intent(getActiveContext(), ChangePasswordActivity.class);
            // CLEAR_TOP reuses an existing ChangePasswordActivity in the task and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Asks for CAMERA permission, then checks it at once. The theme menu opens only if the
     * permission is held at the moment of the check.
     */
    private class EditClickListner implements View.OnClickListener {
        private EditClickListner() {
        }

        public void onClick(View v) {
            singleClickOnly(v);
            ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
                final CharSequence[] menuItem = new CharSequence[]{"Select Theme", "Cancel"};
                AlertDialog.Builder alertDailog = new AlertDialog.Builder(ProfileNew.this);
                alertDailog.setCancelable(true);
                alertDailog.setItems( menuItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens WallpaperLibraryActivity for result 123, which
                        // onActivityResult handles; item 1 just dismisses the menu.
                        if (which == 0) {
                            Intent i = new Intent(getActiveContext(), WallpaperLibraryActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(i, 123);
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                });
                alertDailog.show();
            }

        }
    }

    private class DispDoneButtonClickListener implements TextView.OnEditorActionListener {
        private DispDoneButtonClickListener() {
        }

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter or Done triggers the update, but only when the text has at least 2 characters. Returning
            // false leaves the action unconsumed, so the default IME handling still runs.
            if (((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) || et_dispname.getText().toString().length() < 2) {
                return false;
            }
            updatedisplayName();
            return false;
        }
    }

    /**
     * Same rule as the display-name listener, measured on the status field: a one-character status
     * such as "a" with Done returns false without updating.
     */
    private class StatusDoneButtonClickListener implements TextView.OnEditorActionListener {
        private StatusDoneButtonClickListener() {
        }

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) || et_status.getText().toString().length() < 2) {
                return false;
            }
            updatedisplayName();
            return false;
        }
    }

    /**
     * The delete request sends id and pw read from BaseActivityChat, not from the task parameters.
     */
    private class DeleteProfileAsyntask extends AsyncTask<String, String, String> {
        private DeleteProfileAsyntask() {
        }

        protected void onPreExecute() {
            deleteProgress = new ProgressDialog(BaseActivityChat.getActiveContext());
            deleteProgress.setTitle("Deleting Profile Picture");
            deleteProgress.setMessage("Please wait..");
            deleteProgress.setCancelable(false);
            deleteProgress.setCanceledOnTouchOutside(false);
            deleteProgress.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String serverURI = BaseActivityChat.urlDeleteUserProfile;
                HttpPost httppost = new HttpPost(serverURI);
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("id", new StringBody(BaseActivityChat.userID));
                multipartEntity.addPart("pw", new StringBody(BaseActivityChat.userPassword));
                httppost.setEntity(multipartEntity);
                InputStream instream = httpclient.execute(httppost).getEntity().getContent();
                deletegetResult = RestClientChat.convertStreamToString(instream);
                instream.close();
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null or empty response gives the connection dialog. A non-empty "success" value
         * removes the local picture and resets the view to the default avatar. Parse errors and a
         * missing key are swallowed without a dialog.
         */
        protected void onPostExecute(String result) {
            deleteProgress.dismiss();
            if (deletegetResult == null || deletegetResult.length() == 0) {
                nointernetConnection();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(deletegetResult);
                String success = jsonObject.getString("success");
                if (success.length() != 0) {
                    // Existence is checked on the file from getProfilePicture, but the file
                    // deleted is the Profile/<userID>.jpg path that imageUpload writes.
                    File fl = BaseActivityChat.getProfilePicture(BaseActivityChat.userID);
                    if (fl.exists()) {
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(filePath, getActiveContext().getResources().getString(R.string.app_folder_name));
                        File profileDIR = new File(dir, "Profile");
                        new File(profileDIR, userID.toString() + ".jpg").delete();
                    }
                    // NO_CACHE keeps Picasso from serving a cached image for this view.
                    Picasso.get().load(R.drawable.contactnew).memoryPolicy(MemoryPolicy.NO_CACHE).into(civProfilePic);
                    Toast.makeText(ProfileNew.this, "Successfully Deleted", Toast.LENGTH_SHORT).show();
                } else {
                    failed("Connectivity Issue");
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }


    /**
     * One object serves three roles: it is the click listener on the change icon, the picture
     * callback and the delete callback, which is why onClick passes this twice to
     * openCameraGallary.
     */
    private class ImageclickListner implements View.OnClickListener, Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener {
        private ImageclickListner() {
        }


        /**
         * Shows the picked file as a preview before imageUpload moves it into the Profile folder
         * and starts the upload.
         */
        @Override
        public void onImageResponseReceive(String filePath, Bitmap bitmap, String s) {
            Uri imageUri =
                    Uri.fromFile(new File(filePath));
            Picasso.get().load(imageUri).placeholder(R.drawable.contactnew).memoryPolicy(MemoryPolicy.NO_CACHE).into(civProfilePic);
            imageUpload(filePath, BaseActivityChat.userID, BaseActivityChat.phoneNumberID);
        }

        /**
         * The boolean passed to openCameraGallary is true when a local profile picture exists and
         * false otherwise. On API levels below Lollipop, nothing opens.
         */
        public void onClick(View v) {
            singleClickOnly(v);
            if (BaseActivityChat.getProfilePicture(BaseActivityChat.userID).exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Utility.Companion.getInstance().openCameraGallary(ProfileNew.this, this, true, this, "profile");
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Utility.Companion.getInstance().openCameraGallary(ProfileNew.this, this, false, this, "profile");
                }
            }
        }

        /**
         * The isDelete flag is ignored; every call asks for confirmation before deleting.
         */
        @Override
        public void onDeleteImage(boolean isDelete) {
            showdialog(ProfileNew.this);
        }
    }

    private void showdialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage("Do you want to Delete?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only Yes starts the delete. The array's contents are not read by
                        // DeleteProfileAsyntask.doInBackground.
                        new DeleteProfileAsyntask().execute(new String[]{"", BaseActivityChat.userID, BaseActivityChat.userPassword, "", "", "", "friends"});
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


}
