/*
 * Runs the second login step for a user whose username is already known: it greets the user, shows
 * the secret word and image, and only lets the password be sent once the secret-word box is
 * ticked. A successful login reply gives access and refresh tokens, which are saved and then used
 * by a second background task to fetch the user profile. The profile fills shared fields (user id,
 * name, QR account number, mobile number, payment-method lists), and its redirect page id picks
 * the next screen. The progress dialog created by the login task stays open across both requests
 * and is dismissed when the profile reply or an error arrives. Replies pass from the background
 * threads to the UI thread through the getResult and getUserResult fields, not through the task
 * return values.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.business.CompanyDetails;
import com.pelneno.UChatPay.upay.activity.individual.PersonalDetails;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityView;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLogin extends BaseActivity {

    private PrefManager prefManager;
    private FrameLayout headerHeader, passwordLay;
    private View header;
    private EditText password;
    private ImageView iconleft, iconRight, centerTitle;
    private TextView titleName, secretWord, showPassword1, txtUsername;
    private TextView rightTitle;
    private CheckBox checkSecret;
    private Button proceedButton;
    private LinearLayout mainBackground;
    ImageView secretImage;
    private ProgressDialog passwordProgress;
    /**
     * getResult and getUserResult hold the raw replies written in doInBackground and read in
     * onPostExecute. getPassword holds the password read when proceed is pressed.
     */
    private String getResult, getPassword, getUserResult;
    /**
     * Mirrors the secret-word checkbox. proceed only starts the login request while it is true.
     */
    boolean secretBoolean = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginUsername, loginSecretWord, loginPassKey and the token and profile fields used below
        // are not declared here, so they come from the superclass chain and are shared with other
        // screens.
        setContentView(R.layout.subloginnew);
        setTopColor(this);
        setActivecontext(this);
        prefManager = new PrefManager(this);
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName =  (TextView) findViewById(R.id.titleName);
        secretWord = (TextView) findViewById(R.id.secretWord);
        txtUsername = (TextView) findViewById(R.id.txt_username);
        checkSecret = (CheckBox) findViewById(R.id.checkSecret);
        passwordLay = (FrameLayout) findViewById(R.id.passwordLay);
        password = (EditText) findViewById(R.id.editTextPassword);
        showPassword1 = (TextView) findViewById(R.id.showPassword1);
        proceedButton = (Button) findViewById(R.id.proceedButton);
        secretImage = (ImageView) findViewById(R.id.img_secret_image);


        // Tapping anywhere on the background closes the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });


        // The username goes into the HTML unescaped, so any markup in it is rendered as markup.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">WELCOME </font></font><font color=\"#000000\">"+loginUsername+"</font>"));
        secretWord.setText(loginSecretWord);
        // Picasso loads loginSecretWord as an image path and puts the result into secretImage. The
        // same value is also shown as text just above.
        Picasso.get().load(loginSecretWord).into(secretImage);
        txtUsername.setText("Hello, "+loginUsername+"!");

        // The password row stays hidden until the user confirms the secret word, and unticking
        // hides it again. The flag keeps proceed in step with the visible state.
        checkSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                if(checkSecret.isChecked()){
                    secretBoolean=true;
                    passwordLay.setVisibility(View.VISIBLE);
                }else{
                    secretBoolean=false;
                    passwordLay.setVisibility(View.GONE);
                }
            }
        });

        // The label text itself is the toggle state: "SHOW" reveals the typed characters and
        // switches the label to "HIDE", and any other label masks them again.
        showPassword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showPassword1.getText().toString().equalsIgnoreCase("SHOW")){
                    showPassword1.setText("HIDE");
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    showPassword1.setText("SHOW");
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is read on the UI thread before the task starts, because
                // doInBackground must not touch the EditText.
                getPassword = password.getText().toString();
                hideSoftKeyboard();
                // With the box unticked no request is made and only a toast is shown.
                if(secretBoolean){
                    new passwordAsyntask().execute();
                }else{
                    showToast(PasswordLogin.this, "Plese re-check your secret word");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // Re-registers this activity as the active context each time it returns to the foreground.
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It asks for confirmation first.
        alertConfirmLeaveApp("Are you sure?");
    }

    protected void alertConfirmLeaveApp (String messaggio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by back or an outside touch, so the user must pick Yes or
        // Back.
        builder.setCancelable(false);
        builder.setTitle("Cancel Login");
        builder.setMessage(messaggio);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(PasswordLogin.this, MainLogin.class);
                // CLEAR_TOP drops the activities above an existing MainLogin, and finish removes
                // this one, so the login flow restarts cleanly.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
            // Back does nothing beyond the dialog's own dismissal.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Finds the shared header views inside the header layout, shows only the left icon, and routes
     * it to the same confirm-leave flow as the system back key. The right icon and right title
     * have empty click handlers.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Back");

        iconleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        rightTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Called only when the login reply has no error. A reply missing either token is treated as a
     * failure.
     */
    protected void success(String response){
        try{
            JSONObject object = new JSONObject(response);
            passAccessToken = object.getString("access_token");
            passRefreshToken = object.getString("refresh_token");

            // The tokens are persisted so later screens can read them after this activity
            // finishes.
            prefManager.setPassaccessToken(passAccessToken);
            prefManager.setPassrefreshToken(passRefreshToken);


        }catch (Exception e){
            // On the failure path the dialog is dismissed here, and the return skips the profile
            // request.
            passwordProgress.dismiss();
            failed("");
            return;
        }
        // The progress dialog is left open on purpose. userAsyntask dismisses it when the profile
        // reply arrives.
        new userAsyntask().execute();
    }

    protected void failed(String response){
        // An empty message, including the "" passed after a parse failure, becomes the generic
        // connection-problem text.
        if(response.length()==0 || response.equalsIgnoreCase("")){
            response = getResources().getString(R.string.connection_problem_try_again_later);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(response).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        }).show();
    }

    protected void nointernetConnection(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.connection_problem_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                }).show();
    }



    /**
     * Parses getUserResult rather than the response argument. userAsyntask passes that same field,
     * so they hold the same text. Any exception inside the try leaves pageID as "", which later
     * maps to the no-connection dialog, and stops the remaining fields from being filled.
     */
    protected void usersuccess(String response){
        profileDetailsJSON = response;
        int checkId = 0;
        String pageID = "";
        try{
            JSONObject object = new JSONObject(getUserResult);
            String getData = object.getString("data");

            JSONObject object1 = new JSONObject(getData);
            USER_ID = object1.getString("id");
            String getAttributes = object1.getString("attributes");
            JSONObject object2 = new JSONObject(getAttributes);
            if(object2.has("username")) {
                user_name = object2.getString("username");
            }
            if(object2.has("phonecode")) {
                user_mobile_number = object2.getString("phonecode");
            }
            if(object2.has("qr_code_acc_no")){
                accountQRCode = object2.getString("qr_code_acc_no");
                // Keeps only the text after the first comma: "abc,XYZ" gives "XYZ". With no comma,
                // indexOf returns -1, so substring(0) keeps the whole string.
                accountQRCode = accountQRCode.substring(accountQRCode.indexOf(",") + 1);
            }
            if(object2.has("contact_type") && object2.has("phone_number")){
                String contactType = object2.getString("contact_type");
                String phoneNumber = object2.getString("phone_number");
                // The phone number is kept only when the contact type is Mobile, in any letter
                // case.
                if(contactType.equalsIgnoreCase("Mobile")){
                    phoneNumberTAC = phoneNumber;
                }
            }
            if(object2.has("payment_methods")){
                try {
                    // The four lists run in parallel: index m in each describes the same payment
                    // method. All four values are read before any add, so a JSON error on one
                    // entry stops the loop with the lists still equal in length.
                    USerBankID.clear();
                    UserBankName.clear();
                    UserBankImage.clear();
                    UserBankCode.clear();
                    JSONArray getAccounts = object2.getJSONArray("payment_methods");
                    for(int m=0; m<getAccounts.length(); m++){
                        JSONObject object4 = getAccounts.getJSONObject(m);
                        String bankId = object4.getString("id");
                        String bankName = object4.getString("name");
                        String bankImage = object4.getString("image");
                        String bankCode = object4.getString("code");
                        USerBankID.add(bankId);
                        UserBankName.add(bankName);
                        UserBankImage.add(bankImage);
                        UserBankCode.add(bankCode);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // Trailing entry for the "add" tile in the bank list
            USerBankID.add("99999");
            UserBankName.add("Add Image");
            UserBankImage.add("rectangle_30");
            UserBankCode.add("code");

            // getString throws when the key is missing. That lands in the catch and leaves pageID
            // empty.
            String pageId = object2.getString("redirect_page_id");
            pageID = pageId;
            prefManager.setRedirectPageId(pageId);



        }catch (Exception e){
            e.getMessage();
        }

        checkLogin = pageID;

        Intent intent=null;

        int success = 0;
            // Maps the page id string to a number. Only "0" to "7" are recognised, and anything
            // else, including "", becomes -1.
            switch (checkLogin) {
                case "0":
                    success = 0;
                    break;
                case "1":
                    success = 1;
                    break;
                case "2":
                    success = 2;
                    break;
                case "3":
                    success = 3;
                    break;
                case "4":
                    success = 4;
                    break;
                case "5":
                    success = 5;
                    break;
                case "6":
                    success = 6;
                    break;
                case "7":
                    success = 7;
                    break;
                default:
                    success = -1;
                    break;
            }

            // Example: page id "1" gives 1 and opens PersonalDetails, "2" opens CompanyDetails,
            // "0" opens RegType, and "3" to "7" all open the home screen. For -1 no intent is
            // built, so the user stays here and sees the connection dialog.
            switch (success) {
                case 0:
                    intent = new Intent(PasswordLogin.this, RegType.class);
                    break;
                case 1:
                    intent = new Intent(PasswordLogin.this, PersonalDetails.class);
                    break;
                case 2:
                    intent = new Intent(PasswordLogin.this, CompanyDetails.class);
                    break;
                case 3:
                    intent = new Intent(PasswordLogin.this, HomeScreenActivityView.class);
                    break;
                case 4:
                    intent = new Intent(PasswordLogin.this, HomeScreenActivityView.class);
                    break;
                case 5:
                    intent = new Intent(PasswordLogin.this, HomeScreenActivityView.class);
                    break;
                case 6:
                    intent = new Intent(PasswordLogin.this, HomeScreenActivityView.class);
                    break;
                case 7:
                    intent = new Intent(PasswordLogin.this, HomeScreenActivityView.class);
                    break;
                default:
                    nointernetConnection();
                    break;
            }
        if(intent!=null) {
            // Delete then insert keeps a single "userName" record holding the name just used to
            // log in.
            BaseActivityChat.dBOthers.deleteRecord("userName");
            BaseActivityChat.dBOthers.insertRecord("userName", loginUsername);
            // CLEAR_TOP plus finish keeps the login screens off the back stack of the next screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    protected void userfailed(String response){
        // Dismisses the dialog again before showing the server's error text. The caller has
        // already dismissed it once.
        passwordProgress.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(response).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        }).show();
    }


    /**
     * Fetches the profile with the access token saved by success. It must run after success has
     * set passAccessToken.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(getMainURL()+"/api/user");
            // The bearer token is the access token from the login reply, sent together with the sk
            // parameter built by getSK.
            client.AddHeader("Authorization", "Bearer "+passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("user"));
            try {
                // Network exceptions are only printed. The reply read below may then be null or
                // empty, which onPostExecute treats as no connection.
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getUserResult = client.getResponse();


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            passwordProgress.dismiss();
            if(getUserResult!=null && getUserResult.length()!=0) {
                try{
                    JSONObject object = new JSONObject(getUserResult);
                    // isNull is true both when "error" is absent and when it is JSON null, and in
                    // both cases the reply counts as a profile.
                    if(object.isNull("error")){
                        usersuccess(getUserResult);
                    }else{
                        // errorMessage starts as the generic text and is never empty, so each
                        // server message is appended after a blank line. Example: message
                        // {"a":["x"],"b":["y"]} gives "generic\n\nx\n\ny".
                        String errorMessage = getResources().getString(R.string.connection_problem_try_again_later);
                        String message_Error="";
                        try{
                            JSONObject object2 = new JSONObject(object.getString("error"));
                            message_Error = object2.getString("message");
                            JSONObject object3 = new JSONObject(message_Error);
                            for(Iterator iterator = object3.keys(); iterator.hasNext();) {
                                String key = (String) iterator.next();
                                String nextEntry = object3.getString(key);
                                // Each value under the message object must be a JSON array of
                                // strings, and the key names are ignored.
                                JSONArray jsonArray = new JSONArray(nextEntry);

                                for(int j=0;j<jsonArray.length();j++){
                                    String getMsg=jsonArray.getString(j);

                                    if(errorMessage.length()==0){
                                        errorMessage += getMsg;
                                    }else{
                                        errorMessage += "\n\n" + getMsg;
                                    }

                                }
                            }
                        }catch (Exception e){
                            // If message is not an object of arrays, the raw message string is
                            // shown instead, which can be "" when message itself is missing.
                            errorMessage = message_Error;
                        }
                        userfailed(errorMessage);
                    }
                }catch (Exception e){
                    // A reply that is not JSON at all still goes to usersuccess. Its parse fails
                    // there, pageID stays empty and the connection dialog appears.
                    usersuccess(getUserResult);
                }

                super.onPostExecute(result);
            }else{
                nointernetConnection();
            }
        }
    }

    /**
     * Posts the username, the transformed password and client values to the second-step login
     * endpoint, then hands the reply to success or failed.
     */
    private class passwordAsyntask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // The dialog is created here and kept in a field because success, failed and
            // userAsyntask each dismiss it later on different paths.
            passwordProgress = new ProgressDialog(PasswordLogin.this);
            passwordProgress.setTitle("Verify");
            passwordProgress.setMessage("Please wait..");
            passwordProgress.show();
            passwordProgress.setCancelable(false);
            passwordProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(getMainURL()+"/api/l2/login");
            client.AddParam("sk", getSK("l2"));
            client.AddParam("uun", loginUsername);
            // The typed password is passed through getCryptPassword before sending, and
            // loginPassKey goes with it as pkey.
            client.AddParam("up", getCryptPassword(getPassword));
            client.AddParam("cid", getCID());
            client.AddParam("cp", getCP());
            client.AddParam("scope", "upay-user");
            client.AddParam("pkey", loginPassKey);


            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if(getResult!=null && getResult.length()!=0) {
                try {
                    String checking = "";
                    JSONObject object2 = new JSONObject(getResult);
                    // optString returns "" when "error" is absent, so an empty string means the
                    // login succeeded.
                    checking = object2.optString("error");
                    String message_Error="";
                    if(checking.length()==0){
                        success(getResult);
                    }else{
                        // Flatten the per-field error arrays into one message
                        try{
                            // The error is expected as an object whose message is itself JSON
                            // mapping field names to arrays of strings. Unlike the profile task,
                            // newMessage starts empty, so no generic prefix is added: {"up":["x"]}
                            // gives just "x".
                            JSONObject object3 = new JSONObject(checking);
                            message_Error = object3.getString("message");
                            String newMessage="";
                            try{
                                JSONObject object4 = new JSONObject(message_Error);
                                for(Iterator iterator = object4.keys(); iterator.hasNext();) {
                                    String key = (String) iterator.next();
                                    String nextEntry = object4.getString(key);
                                    JSONArray jsonArray = new JSONArray(nextEntry);
                                    int arraySize = jsonArray.length();
                                    for(int j=0;j<arraySize;j++){
                                        String getMsg=jsonArray.getString(j);

                                        if(newMessage.length()==0){
                                            newMessage += getMsg;
                                        }else{
                                            newMessage += "\n\n" + getMsg;
                                        }

                                    }
                                }
                            }catch (Exception e){
                                // When message is plain text rather than JSON, it is shown as it
                                // is.
                                newMessage = message_Error;
                            }
                            message_Error = newMessage;
                        }catch (Exception e){
                            // If error is not an object with a message, the empty string makes
                            // failed fall back to the generic connection text.
                            message_Error = "";
                        }
                        passwordProgress.dismiss();
                        failed(message_Error);
                    }

                } catch (Exception e) {
                    // A reply that is not valid JSON is reported with the generic text.
                    passwordProgress.dismiss();
                    failed("");
                }





                super.onPostExecute(result);
            }else{
                // A null or empty reply, including one left by a swallowed network exception,
                // shows the no-connection dialog.
                passwordProgress.dismiss();
                nointernetConnection();
            }
        }
    }
}
