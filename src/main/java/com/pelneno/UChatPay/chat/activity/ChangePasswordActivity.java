/*
 * Lets the signed-in user change their password and shows their profile picture. Three fields get
 * live feedback from text watchers and are checked again on confirm. Only then does ChangePassword
 * post the current and new passwords to the server. On success it replaces the shared userPassword
 * and the stored "Password" record, then closes the screen. On failure it builds a message from
 * the server's error and shows it in a dialog. onResume loads the picture from a local file, or
 * downloads it through CheckImage. Tapping the picture container can open a wallpaper library,
 * whose result is saved in preferences.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import static com.pelneno.UChatPay.upay.activity.intro.BaseActivity.*;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivityChat {
    private EditText etcurrentpwd, et_new_pwd, et_confirm_pwd;

    private LinearLayout lin_edit_container;
    private CircleImageView civProfilePic;
    private PrefManager prefManager;
    /**
     * Holds the last raw result of a CheckImage download, shared statically across instances.
     */
    public static String getResulta;
    /**
     * Response text of the password change request, written in the background and read in
     * onPostExecute instead of being passed as the task result.
     */
    private String getResult;
    /**
     * Modal dialog created in ChangePassword.onPreExecute and dismissed at the start of its
     * onPostExecute.
     */
    private ProgressDialog loginProgress;

    private Button btn_confirm;
    public ImageView iv_center, imglogo,  iv_search;
    public TextView txt_search,  txt_upaychat;
    public RelativeLayout rl_search_tab;
    public RelativeLayout iconRight, iconLeft;
    public TextInputLayout currentPwdInput, newPwdInput, confirmPwdInput;
    public ImageView current_pwd_error_icon, new_pwd_error_icon, confirm_pwd_error_icon;
    public ImageView currentPwdGreenTick, newPwdGreenTick, confirmPwdGreenTick;
    public ImageView iv_contact;

    /**
     * Request code that tags the camera permission request made in EditClickListner.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    public View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init() and newHeaderSetup() call findViewById, or every
        // lookup returns null. setActiveContext runs first so dialogs built from
        // getActiveContext() attach to this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setActiveContext(this);
        init();
        textListener();
        onClickListener();
        newHeaderSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();



        try {
            // Looks for a locally saved picture for the current user. When none exists, CheckImage
            // downloads it with its arguments in the order id value, URL, parameter name.
            File CurrentProfileImage = getProfilePicture(userID);

            if(!CurrentProfileImage.exists()){
                new CheckImage().execute(userID, urlDownloadProfileAll, "target_id");
            }else {


                // Passing the URI with MemoryPolicy.NO_CACHE makes Picasso reread the file each
                // resume, so a picture replaced at the same path is not served from its memory
                // cache.
                Uri uri = Uri.fromFile(new File(CurrentProfileImage.toURI()));


                Picasso.get().load(uri).memoryPolicy(MemoryPolicy.NO_CACHE).into(civProfilePic);
            }


        } catch (Exception e) {
            // Any failure while finding or loading the picture falls back to the default contact
            // drawable.
            Picasso.get().load(R.drawable.contactnew).into(civProfilePic);

            e.printStackTrace();
        }


    }

    public void init(){
        prefManager = new PrefManager(this);
        btn_confirm = findViewById(R.id.btn_confirm);
        lin_edit_container = findViewById(R.id.lin_edit_container);
        etcurrentpwd = findViewById(R.id.etcurrentpwd);
        et_new_pwd= findViewById(R.id.et_new_pwd);
        et_confirm_pwd = findViewById(R.id.et_confirm_pwd);
        // The picture container starts hidden when the screen opens.
        lin_edit_container.setVisibility(View.INVISIBLE);
        civProfilePic = findViewById(R.id.civProfilePic);
        current_pwd_error_icon = findViewById(R.id.current_pwd_error_icon);
        new_pwd_error_icon = findViewById(R.id.new_pwd_error_icon);
        confirm_pwd_error_icon = findViewById(R.id.confirm_pwd_error_icon);
        currentPwdGreenTick = findViewById(R.id.currentPwdGreenTickIcon);
        newPwdGreenTick = findViewById(R.id.newPwdGreenTickIcon);
        confirmPwdGreenTick = findViewById(R.id.confirmPwdGreenTickIcon);
        currentPwdInput = findViewById(R.id.currentPwdInput);
        newPwdInput = findViewById(R.id.newPwdInput);
        confirmPwdInput = findViewById(R.id.confirmPwdInput);
    }

    public void onClickListener(){
        lin_edit_container.setOnClickListener(new EditClickListner());
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The request is sent only when every check in validationForm passes; otherwise
            // nothing is posted and the failing field already shows its error.
            if(validationForm()) {
                singleClickOnly(view);
                new ChangePassword().execute();
            }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one field is flagged
     * per tap. A failing field shows its error icon and takes its message as a hint. When the
     * entered text was wrong rather than empty, the field is cleared so the hint is visible.
     * Example: a new password "abc" has length 3, fails the 8–12 range, is cleared and shows "Must
     * be between 8-12 characters."; lengths 8 and 12 both pass.
     */
    public boolean validationForm(){
        if(etcurrentpwd.getText().toString().equals("")){
            current_pwd_error_icon.setVisibility(View.VISIBLE);
            etcurrentpwd.setHint("Please enter current password");
            return  false;
        }
        else if(!etcurrentpwd.getText().toString().equals(userPassword)){
            current_pwd_error_icon.setVisibility(View.VISIBLE);
            etcurrentpwd.setText("");
            etcurrentpwd.setHint("Incorrect password.");
            return false;
        }
        else if(et_new_pwd.getText().toString().equals("")){
            new_pwd_error_icon.setVisibility(View.VISIBLE);
            et_new_pwd.setHint("Please enter new password");

            return  false;
        }else if((et_new_pwd.getText().toString().length() < 8) || (et_new_pwd.getText().toString().length() > 12)){
            new_pwd_error_icon.setVisibility(View.VISIBLE);
            et_new_pwd.setText("");
            et_new_pwd.setHint("Must be between 8-12 characters.");
            return false;
        }
        else if(et_confirm_pwd.getText().toString().equals("")) {
            confirm_pwd_error_icon.setVisibility(View.VISIBLE);
            et_confirm_pwd.setHint("Please re-enter password");
            return false;
        }
        else if(!et_new_pwd.getText().toString().equals(et_confirm_pwd.getText().toString())){
            confirm_pwd_error_icon.setVisibility(View.VISIBLE);
            et_confirm_pwd.setText("");
            et_confirm_pwd.setHint("Incorrect password.");
            return false;
        }

        return true;
    }

    /**
     * Attaches live feedback to the three fields; only afterTextChanged does any work.
     */
    public void textListener(){
        etcurrentpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText("") inside this watcher triggers it again with empty text, which
                // lands in the outer else and hides the tick.
                if(editable.length() > 0){
                    current_pwd_error_icon.setVisibility(View.GONE);

                    // The entry is compared only once it reaches the stored password's length.
                    // Example: with a 10-character stored password, typing 9 characters just hides
                    // the tick. At 10 characters a match shows the tick and a mismatch clears the
                    // field. An 11th character clears it too, through the next branch.
                    if(editable.toString().length() == userPassword.length()) {
                        if (editable.toString().equals(userPassword)) {
                            currentPwdGreenTick.setVisibility(View.VISIBLE);

                        } else {
                            currentPwdGreenTick.setVisibility(View.GONE);
                            current_pwd_error_icon.setVisibility(View.VISIBLE);
                            etcurrentpwd.setText("");
                            etcurrentpwd.setHint("Incorrect password.");

                        }
                    }
                    else if(editable.toString().length() > userPassword.length()){

                        currentPwdGreenTick.setVisibility(View.GONE);
                        current_pwd_error_icon.setVisibility(View.VISIBLE);
                        etcurrentpwd.setText("");
                        etcurrentpwd.setHint("Incorrect password.");

                    }
                    else {
                        currentPwdGreenTick.setVisibility(View.GONE);
                    }
                }else {
                    currentPwdGreenTick.setVisibility(View.GONE);
                }

            }
        });

        et_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the tick only inside the same 8–12 range that validationForm enforces; an
                // empty field hides it.
                if(editable.length() > 0){
                    new_pwd_error_icon.setVisibility(View.GONE);
                    if(editable.length() < 8 || editable.length() > 12 ){
                        newPwdGreenTick.setVisibility(View.GONE);
                    }
                    else {
                        newPwdGreenTick.setVisibility(View.VISIBLE);
                    }
                }
                else {
                newPwdGreenTick.setVisibility(View.GONE);
                }

            }
        });

        et_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing into the field hides its error icon, and emptying it hides the tick.
                if(editable.length() > 0){
                    confirm_pwd_error_icon.setVisibility(View.GONE);
                }
                else{
                    confirmPwdGreenTick.setVisibility(View.GONE);
                }

                // Compares the two fields only once they are the same length. Example: new
                // "password1" has 9 characters; a 9-character confirm that differs is cleared and
                // flagged, while an equal one shows the tick.
                if(et_confirm_pwd.getText().toString().length() == et_new_pwd.getText().toString().length()){

                    if(et_confirm_pwd.getText().toString().equals(et_new_pwd.getText().toString())){
                     confirm_pwd_error_icon.setVisibility(View.GONE);
                     confirmPwdGreenTick.setVisibility(View.VISIBLE);
                    }
                    else{
                        confirm_pwd_error_icon.setVisibility(View.VISIBLE);
                        confirmPwdGreenTick.setVisibility(View.GONE);
                        et_confirm_pwd.setText("");
                        et_confirm_pwd.setHint("Incorrect password.");
                    }

                }

            }
        });
    }

    /**
     * Downloads a profile picture in the background. args[0] is the target id, args[1] the
     * endpoint URL and args[2] the name of the parameter that carries args[0]. It posts the
     * current id and password alongside them. The string returned by Executenewdownload is handed
     * to onPostExecute and treated there as a local file path.
     */
    public class CheckImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String data = "";
            try {

                String URL = args[1];
                RestClient publicRC = new RestClient(URL);

                publicRC.AddParam("id", userID);
                publicRC.AddParam("pw", userPassword);
                publicRC.AddParam(args[2], args[0]);

                // A failed download is only logged; data keeps its initial value and is still
                // returned.
                try {
                    data = publicRC.Executenewdownload(RestClient.RequestMethod.POST, args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getResulta = data;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The downloaded path is loaded with the contact drawable as placeholder, and any load
            // error is only logged.
            Uri uri = Uri.fromFile(new File(file_url));
            try {
                Picasso.get().load(uri).placeholder(R.drawable.contactnew).into(civProfilePic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles taps on the picture container by asking for the camera permission and then offering
     * a menu.
     */
    private class EditClickListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            singleClickOnly(v);

            // The permission request is asynchronous, so the check below sees the state from
            // before this request's answer. The menu appears only when the permission was already
            // granted.
            ActivityCompat.requestPermissions(ChangePasswordActivity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);

            if (ContextCompat.checkSelfPermission(ChangePasswordActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                return;
            } else {
                final String[] menu_items = new String[]{"WallPaper Gallery", "Cancel"};
                AlertDialog.Builder adb = new AlertDialog.Builder(ChangePasswordActivity.this);
                adb.setCancelable(true);
                adb.setItems(menu_items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Index 0 opens the wallpaper library for result code 123, handled
                                // in onActivityResult; index 1 just closes the menu.
                                if (item == 0) {

                                    Intent intent = new Intent(getActiveContext(), WallpaperLibraryActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, 123);

                                } else if (item == 1) {

                                    dialog.dismiss();
                                }
                            }
                        });
                adb.show();
            }
        }
    }
    /**
     * Adapts the shared header for this screen. It hides the right icon and the logo, sets the
     * title to the change-password string, and draws the back icon on the search image. The left
     * icon is wired to act as Back.
     */
    public void newHeaderSetup(){

        iv_center = findViewById(R.id.iv_center);
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);
        iv_search.setBackgroundResource(R.drawable.back_icon);
        iconRight.setVisibility(View.GONE);

        //Text
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.change_pwd));
        //Image
        imglogo = header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used when the wallpaper library is opened from the picture menu.
        // Only an OK result's "result" string is stored as the wallpaper setting.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            prefManager.setSetting_wallpaper_postion(result);
        }
    }
    /**
     * Shows a non-cancelable dialog with the given text, replacing an empty message with a generic
     * server error. Pressing BACK only closes the dialog; the screen stays open so the user can
     * retry.
     */
    protected void failed(String errorMsg) {
        if (errorMsg.length() == 0 || errorMsg.equalsIgnoreCase("")) {
            errorMsg = "Something wrong with Zapp server, please report this to the support team.";
        }


        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage(errorMsg).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        }).show();


    }

    /**
     * Shown when the password request produced no response text at all.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage("Something wrong with internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();


    }

    /**
     * Sends the password change. onPreExecute blocks the screen with a progress dialog.
     * doInBackground posts the request and stores the raw response in getResult. onPostExecute
     * reads that response to decide between success and an error dialog.
     */
    private class ChangePassword extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loginProgress = new ProgressDialog(ChangePasswordActivity.this);
            loginProgress.setTitle(getResources().getString(R.string.app_name));
            loginProgress.setMessage("Please wait..");
            loginProgress.show();
            loginProgress.setCancelable(false);
            loginProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // POST to the main server's "/api/users/cp" with the saved access token as a bearer
            // header. The token from getSKChat("l1") goes in "sk", the new password in "up" and
            // the current one in "uop".
            RestClient post = new RestClient(BaseActivity.getMainURL() + "/api/users/cp");
            String bearer = "Bearer " + PrefManager.getPassaccessToken();
            post.AddHeader("Authorization", bearer);
            post.AddHeader("Accept", "application/json");

            post.AddParam("sk", getSKChat("l1"));
            post.AddParam("up", et_new_pwd.getText().toString());
            post.AddParam("uop", etcurrentpwd.getText().toString());

            try {
                // An exception is only logged; the response read next can then be null or empty,
                // which onPostExecute treats as a connection problem.
                post.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = post.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            String finalValue = "";
            loginProgress.dismiss();

            // A null or empty response leads to the no-connection dialog. Anything else is parsed
            // as JSON, and text that is not valid JSON ends in the "Server issue" dialog.
            if (getResult != null && getResult.length() != 0) {

                try {

                    JSONObject jsonObject = new JSONObject(getResult);
                    // The absence of an "error" key counts as success. The new password replaces
                    // the in-memory value. The stored "Password" record is deleted before
                    // insertion so only one remains, and the screen closes.
                    if (!jsonObject.has("error")) {
                        userPassword = et_new_pwd.getText().toString();
                        dBOthers.deleteRecord("Password");
                        dBOthers.insertRecord("Password", userPassword);
                        Toast.makeText(ChangePasswordActivity.this, "Password Changed Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String errorMsg = "";
                        try {
                            // The "error" value is read as text and parsed again as an object
                            // whose "message" holds the error.
                            String errorOBJ = jsonObject.getString("error");
                            JSONObject jsonObjectError = new JSONObject(errorOBJ);
                            errorMsg = jsonObjectError.getString("message");

                            try {
                                // When the message is itself a JSON object mapping field names to
                                // arrays of texts, every text is joined with blank lines between
                                // them. Example: {"up":["Too short","Needs a digit"]} becomes "Too
                                // short\n\nNeeds a digit".
                                JSONObject jsonObje = new JSONObject(errorMsg);
                                Iterator<String> iter = jsonObje.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = jsonObje.getString(key);
                                    JSONArray jsonArray = new JSONArray(value);
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        String internalMsg = jsonArray.getString(i);
                                        if (finalValue.length() == 0) {
                                            finalValue = finalValue + internalMsg;
                                        } else {
                                            finalValue = finalValue + "\n\n" + internalMsg;
                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                // message is plain text, show it as is
                                finalValue = errorMsg;
                            }

                        } catch (Exception ex) {
                            // no readable message, failed() falls back to the default text
                        }
                        failed(finalValue);

                    }
                } catch (Exception e) {

                    failed("Server issue");

                }

                // Reached only for a non-empty response, whichever dialog or success path ran
                // above.
                super.onPostExecute(s);
            } else {
                nointernetConnection();
            }
        }
    }

}
